/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.OfflineManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

/**
 * Takes the offline listeners; a PC never goes offline, so none is ever told.
 */
public class OfflineManager {

    private static final OfflineManager instance = new OfflineManager();

    public static OfflineManager getInstance() {
        return instance;
    }

    public void addListener(OfflineListener listener) {
    }

    public void removeListener(OfflineListener listener) {
    }
}
