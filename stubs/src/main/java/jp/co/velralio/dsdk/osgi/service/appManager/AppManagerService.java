/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.appManager.AppManagerService): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.appManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import jp.co.velralio.dsdk.core.dalp.DalpInfo;

/**
 * The device's application registry: the applications installed on it, by product ID.
 */
public class AppManagerService {

    private final List installed = new ArrayList();

    /** Installs an application (what the device does when an application is added). */
    public synchronized void install(DalpInfo info) {
        installed.add(info);
    }

    /** The installed applications; kind 1 is Xlet applications, the only kind a PC has. */
    public synchronized List getInstalledDalpInfos(int kind) {
        return kind == 1 ? new ArrayList(installed) : new ArrayList();
    }

    public synchronized Registry getRegistry(int productId) {
        Iterator it = installed.iterator();
        while (it.hasNext()) {
            DalpInfo info = (DalpInfo) it.next();
            try {
                if (info.product_id != null && Integer.parseInt(info.product_id.trim()) == productId) {
                    return new Registry(info);
                }
            } catch (NumberFormatException e) {
                // not a numeric product ID: not this one
            }
        }
        throw new IllegalArgumentException("no application installed with product ID " + productId);
    }

    /** The registry entry of one installed application. */
    public static class Registry {

        private final DalpInfo info;

        Registry(DalpInfo info) {
            this.info = info;
        }

        public DalpInfo getDalpInfo() {
            return info;
        }
    }
}
