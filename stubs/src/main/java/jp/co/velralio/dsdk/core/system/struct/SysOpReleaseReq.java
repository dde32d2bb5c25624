/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.SysOpReleaseReq): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/** Event 3084: panel release request; byte 0 is the application ID, byte 1 the reason. */
public class SysOpReleaseReq {

    private final ByteArrayEvent event;

    public SysOpReleaseReq(ByteArrayEvent event) {
        this.event = event;
    }

    public int getApliId() {
        return event.get(0);
    }

    public int getReason() {
        return event.get(1);
    }
}
