/*
 * Holds an obligation identifier with its name/value supplements; the fields are final, but the
 * array is stored and returned as given, so its elements stay changeable.
 */
package jp.co.velralio.xgp.common.authorization;

public class Obligation {
    private final String obligationId;
    private final Property[] supplements;

    public Obligation(String obligationId, Property[] supplements) {
        this.obligationId = obligationId;
        this.supplements = supplements;
    }

    public final String getObligationId() {
        return this.obligationId;
    }
    public final Property[] getSupplements() {
        return this.supplements;
    }
}
