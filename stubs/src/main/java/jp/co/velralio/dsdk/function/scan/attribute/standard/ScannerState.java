/*
 * Stand-in for the device SDK's scan attribute "ScannerState" (scanner state); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScannerState extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScannerState IDLE = new ScannerState(3);
    public static final ScannerState PROCESSING = new ScannerState(4);
    public static final ScannerState STOPPED = new ScannerState(5);

    protected ScannerState(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScannerState.class;
    }
}
