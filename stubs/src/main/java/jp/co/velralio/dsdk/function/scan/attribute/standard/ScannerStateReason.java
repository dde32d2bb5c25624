/*
 * Stand-in for the device SDK's scan attribute "ScannerStateReason" (scanner state reason); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScannerStateReason extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScannerStateReason OTHER = new ScannerStateReason(0);
    public static final ScannerStateReason MEDIA_JAM = new ScannerStateReason(1);
    public static final ScannerStateReason COVER_OPEN = new ScannerStateReason(2);
    public static final ScannerStateReason LIFT_UP = new ScannerStateReason(3);
    public static final ScannerStateReason ORIGINAL_SET = new ScannerStateReason(4);
    public static final ScannerStateReason ORIGINAL_LEFT = new ScannerStateReason(5);
    public static final ScannerStateReason PAUSED = new ScannerStateReason(6);
    public static final ScannerStateReason DOWN = new ScannerStateReason(7);
    public static final ScannerStateReason ORG_SIZE_UNKNOWN = new ScannerStateReason(8);
    public static final ScannerStateReason CONNECTING_TO_DEVICE = new ScannerStateReason(9);

    protected ScannerStateReason(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScannerStateReason.class;
    }
}
