/*
 * Stand-in for the device SDK's scan attribute "ScanReqConfirm" (pause for thumbnail confirmation); javax.print pattern.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.EnumSyntax;

public class ScanReqConfirm extends EnumSyntax implements Attribute {

    private static final long serialVersionUID = 1L;

    public static final ScanReqConfirm PAUSE_OFF = new ScanReqConfirm(0);
    public static final ScanReqConfirm PAUSE_ON = new ScanReqConfirm(1);

    protected ScanReqConfirm(int value) {
        super(value);
    }

    public Class getCategory() {
        return ScanReqConfirm.class;
    }
}
