/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.SysApliOfflineResult): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/** Event 3077: offline result; byte 0 is the mode (0 online, 1..7 offline kinds). */
public class SysApliOfflineResult {

    private final ByteArrayEvent event;

    public SysApliOfflineResult(ByteArrayEvent event) {
        this.event = event;
    }

    public int getMode() {
        return event.get(0);
    }
}
