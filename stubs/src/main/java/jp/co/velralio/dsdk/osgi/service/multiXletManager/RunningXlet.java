/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.multiXletManager.RunningXlet): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.multiXletManager;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import jp.co.velralio.dsdk.core.dalp.DalpInfo;
import jp.co.velralio.dsdk.xlet.Xlet;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.dsdk.xlet.XletStateEnum;
import org.osgi.framework.BundleContext;

/**
 * One Xlet that the manager has created: its DALP info, Xlet, context and state. Every state
 * change is sent to the listeners as an XletEvent whose source is the new XletState.
 */
public class RunningXlet {

    /** The Xlet's loader side: its class loader and the bundle context it is handed. */
    public final XletManager xm;

    private final DalpInfo dalp;

    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    private XletState state = XletState.LOADED;

    Xlet xlet;

    XletContext context;

    Thread lastStep;

    RunningXlet(DalpInfo dalp, ClassLoader cl) {
        this.dalp = dalp;
        this.xm = new XletManager(cl);
    }

    public DalpInfo getDALPFile() {
        return dalp;
    }

    public synchronized XletState getXletState() {
        return state;
    }

    public void addListener(XletListener listener) {
        listeners.add(listener);
    }

    public void removeListener(XletListener listener) {
        listeners.remove(listener);
    }

    void setState(XletState newState) {
        synchronized (this) {
            state = newState;
        }
        if (context != null) {
            context.setXletProperty(XletContext.STATE, toEnum(newState));
        }
        XletEvent event = new XletEvent(newState);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((XletListener) it.next()).process(event);
        }
    }

    private static XletStateEnum toEnum(XletState s) {
        if (s == XletState.ACTIVE) {
            return XletStateEnum.ACTIVE;
        } else if (s == XletState.PAUSED) {
            return XletStateEnum.PAUSED;
        } else if (s == XletState.DESTROYED) {
            return XletStateEnum.DESTROYED;
        }
        return XletStateEnum.LOADED;
    }

    public static class XletManager {

        public ClassLoader xletCL;

        BundleContext bundleContext;

        XletManager(ClassLoader cl) {
            this.xletCL = cl;
        }

        public void setBundleContext(BundleContext context) {
            this.bundleContext = context;
        }
    }
}
