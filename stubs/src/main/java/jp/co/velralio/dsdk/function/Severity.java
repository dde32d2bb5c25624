/*
 * Stand-in for the device SDK's reason severity (javax.print pattern).
 */
package jp.co.velralio.dsdk.function;

public final class Severity extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final Severity REPORT = new Severity(0);
    public static final Severity WARNING = new Severity(1);
    public static final Severity ERROR = new Severity(2);

    protected Severity(int value) {
        super(value);
    }

    public Class getCategory() {
        return Severity.class;
    }
}
