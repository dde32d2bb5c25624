/*
 * Stand-in for the device SDK's fax unit status.
 */
package jp.co.velralio.dsdk.function.fax;

import jp.co.velralio.dsdk.function.EnumSyntax;

public class FaxStatus extends EnumSyntax {

    private static final long serialVersionUID = 1L;

    public static final FaxStatus FAX_READY = new FaxStatus(0);
    public static final FaxStatus FAX_NOT_READY = new FaxStatus(1);
    public static final FaxStatus FAX_DISCONNECTED = new FaxStatus(2);
    public static final FaxStatus FAX_RESET = new FaxStatus(3);

    protected FaxStatus(int value) {
        super(value);
    }
}
