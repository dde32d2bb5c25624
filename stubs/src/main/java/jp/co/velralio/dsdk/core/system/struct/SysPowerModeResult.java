/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.system.struct.SysPowerModeResult): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.system.struct;

/** Event 3098: power mode result; byte 0 is the result, byte 1 the save mode. */
public class SysPowerModeResult {

    private final ByteArrayEvent event;

    public SysPowerModeResult(ByteArrayEvent event) {
        this.event = event;
    }

    public byte getResult() {
        return (byte) event.get(0);
    }

    public int getSaveMode() {
        return event.get(1);
    }
}
