/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.OfflineManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the offline listeners and tells them when the device goes offline or online.
 */
public class OfflineManager {

    private static final OfflineManager instance = new OfflineManager();

    private final List listeners = new ArrayList();

    public static OfflineManager getInstance() {
        return instance;
    }

    public void addListener(OfflineListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OfflineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** What the device does when it goes offline. */
    public void setOffline(OfflineMode offlineMode) {
        Iterator it = copy().iterator();
        while (it.hasNext()) {
            ((OfflineListener) it.next()).notifyOffline(offlineMode);
        }
    }

    /** What the device does when it comes back online. */
    public void setOnline() {
        Iterator it = copy().iterator();
        while (it.hasNext()) {
            ((OfflineListener) it.next()).notifyOnline();
        }
    }

    private List copy() {
        synchronized (listeners) {
            return new ArrayList(listeners);
        }
    }
}
