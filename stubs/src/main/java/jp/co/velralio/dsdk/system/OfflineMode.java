/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.OfflineMode): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

/**
 * The offline mode the device reports (0 online, 1 service, 2 user, 3 extra, 4 system,
 * 5 network...).
 */
public class OfflineMode {

    private final int mode;

    public OfflineMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
