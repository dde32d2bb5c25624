/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.SysEventManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.MultiXletManagerService;

/**
 * Keeps the system event listeners. A request to make an Xlet visible makes it the panel owner:
 * the listeners get an owner request whose source is its product ID.
 */
public class SysEventManager {

    private static final SysEventManager instance = new SysEventManager();

    private final List listeners = new ArrayList();

    public static SysEventManager getInstance() {
        return instance;
    }

    public void addListener(SysEventListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(SysEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void requestVisibleXlet(String productId) {
        MultiXletManagerService.setVisibleProductId(productId);
        fireOwnerRequest(productId);
    }

    private void fireOwnerRequest(String productId) {
        SystemEvent event = new SystemEvent(productId);
        Iterator it = copy().iterator();
        while (it.hasNext()) {
            ((SysEventListener) it.next()).ownerRequest(event);
        }
    }

    /** What the device does when its language is switched. */
    public void fireChangeLocale(Locale locale) {
        SystemEvent event = new SystemEvent(locale.toString());
        Iterator it = copy().iterator();
        while (it.hasNext()) {
            ((SysEventListener) it.next()).changeLocale(event);
        }
    }

    private List copy() {
        synchronized (listeners) {
            return new ArrayList(listeners);
        }
    }
}
