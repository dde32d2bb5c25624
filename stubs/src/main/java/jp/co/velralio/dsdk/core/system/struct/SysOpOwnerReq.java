/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.SysOpOwnerReq): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/** Event 3083: panel owner request; byte 0 is the mode. */
public class SysOpOwnerReq {

    private final ByteArrayEvent event;

    public SysOpOwnerReq(ByteArrayEvent event) {
        this.event = event;
    }

    public int getMode() {
        return event.get(0);
    }
}
