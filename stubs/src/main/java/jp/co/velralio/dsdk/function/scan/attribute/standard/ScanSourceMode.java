/*
 * Stand-in for the device SDK's scan attribute "ScanSourceMode" (original feed mode); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanSourceMode extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanSourceMode ADF_MODE = new ScanSourceMode(0);
    public static final ScanSourceMode SADF_MODE = new ScanSourceMode(1);
    public static final ScanSourceMode MANUAL_MODE = new ScanSourceMode(2);

    protected ScanSourceMode(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanSourceMode.class;
    }
}
