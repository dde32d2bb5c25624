/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.SysEventManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import jp.co.velralio.dsdk.osgi.service.multiXletManager.MultiXletManagerService;

/**
 * Keeps the system event listeners. A request to make an Xlet visible makes it the panel owner:
 * the listeners get an owner request whose source is its product ID.
 */
public class SysEventManager {

    private static final SysEventManager instance = new SysEventManager();

    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public static SysEventManager getInstance() {
        return instance;
    }

    public void addListener(SysEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SysEventListener listener) {
        listeners.remove(listener);
    }

    public void requestVisibleXlet(String productId) {
        MultiXletManagerService.setVisibleProductId(productId);
        fireOwnerRequest(productId);
    }

    private void fireOwnerRequest(String productId) {
        SystemEvent event = new SystemEvent(productId);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((SysEventListener) it.next()).ownerRequest(event);
        }
    }

    /** What the device does when its language is switched. */
    public void fireChangeLocale(Locale locale) {
        SystemEvent event = new SystemEvent(locale.toString());
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((SysEventListener) it.next()).changeLocale(event);
        }
    }
}
