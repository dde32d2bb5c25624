/*
 * Immutable pairing of a decision string with an obligations array; every Effect the shown role
 * controllers create carries a null obligations array.
 */
package jp.co.velralio.xgp.common.authorization;

public class Effect {
    private final String decision;
    private final Obligation[] obligations;
    
    public Effect(String decision, Obligation[] obligations) {
        this.decision = decision;
        this.obligations = obligations;
    }

    public final String getDecision() {
        return this.decision;
    }

    public final Obligation[] getObligations() {
        return this.obligations;
    }
}
