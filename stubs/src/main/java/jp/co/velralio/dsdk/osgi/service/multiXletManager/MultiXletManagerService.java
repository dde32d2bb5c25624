/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.multiXletManager.MultiXletManagerService): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.multiXletManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import jp.co.velralio.dsdk.core.dalp.DalpInfo;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.xlet.Xlet;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.dsdk.xlet.XletStateChangeException;

/**
 * The device's Xlet manager: loads an Xlet class from a DalpInfo, creates its context and runs
 * its life cycle (init, start, destroy) in order on a thread of its own, as the device does.
 */
public class MultiXletManagerService {

    private static final List running = new ArrayList();

    private static String visibleProductId = null;

    /** Called when the panel is handed to an Xlet (SysEventManager.requestVisibleXlet). */
    public static synchronized void setVisibleProductId(String productId) {
        visibleProductId = productId;
    }

    /** Prepares the other Xlets' listeners for a new Xlet; a PC runs no others. */
    public void preInitXletMultiXletListener(DalpInfo info) {
    }

    /** Tells the other Xlets' listeners how a creation went; a PC runs no others. */
    public void initXletMultiXletLietener(RunningXlet rx, boolean created) {
    }

    public RunningXlet createXlet(DalpInfo info, ClassLoader cl) throws Exception {
        Class c = Class.forName(info.xlet_class, true, cl);
        RunningXlet rx = new RunningXlet(info, cl);
        rx.xlet = (Xlet) c.getDeclaredConstructor().newInstance();
        final ThreadGroup group = new ThreadGroup("xlet-" + info.product_id);
        final RunningXlet target = rx;
        rx.context = new XletContext(Frame.getRootFrame()) {
            public void notifyDestroyed() {
                super.notifyDestroyed();
                destroyed(target);
            }
        };
        rx.context.setXletProperty("jp.co.velralio.dsdk.xlet.home", info.home);
        rx.context.setXletProperty("jp.co.velralio.dsdk.xlet.installedPath", info.installed_path);
        rx.context.setXletProperty("jp.co.velralio.dsdk.xlet.productID", info.product_id);
        rx.context.setXletProperty("jp.co.velralio.dsdk.xlet.args", info.args);
        rx.context.setXletProperty("jp.co.velralio.dsdk.xlet.threadGroup", group);
        synchronized (MultiXletManagerService.class) {
            running.add(rx);
        }
        rx.setState(XletState.LOADED);
        return rx;
    }

    public void initXlet(final RunningXlet rx) {
        run(rx, new Step() {
            void perform() throws XletStateChangeException {
                if (rx.xm.bundleContext != null) {
                    rx.context.setXletProperty("jp.co.velralio.dsdk.xlet.bundleContext", rx.xm.bundleContext);
                }
                rx.xlet.initXlet(rx.context);
                rx.setState(XletState.PAUSED);
            }
        });
    }

    public void startXlet(final RunningXlet rx) {
        run(rx, new Step() {
            void perform() throws XletStateChangeException {
                rx.xlet.startXlet();
                rx.setState(XletState.ACTIVE);
            }
        });
    }

    public void destroyXlet(final RunningXlet rx, final boolean unconditional) {
        run(rx, new Step() {
            void perform() throws XletStateChangeException {
                if (rx.getXletState() == XletState.DESTROYED) {
                    return;
                }
                rx.xlet.destroyXlet(unconditional);
                destroyed(rx);
            }
        });
    }

    public Collection getRunningXlet() {
        synchronized (MultiXletManagerService.class) {
            return new ArrayList(running);
        }
    }

    public XletState getState(DalpInfo info) {
        RunningXlet rx = find(info.product_id);
        return rx == null ? XletState.UNLOADED : rx.getXletState();
    }

    public RunningXlet getVisibleXlet() {
        String pid;
        synchronized (MultiXletManagerService.class) {
            pid = visibleProductId;
        }
        return pid == null ? null : find(pid);
    }

    private static RunningXlet find(String productId) {
        synchronized (MultiXletManagerService.class) {
            Iterator it = running.iterator();
            while (it.hasNext()) {
                RunningXlet rx = (RunningXlet) it.next();
                if (productId != null && productId.equals(rx.getDALPFile().product_id)) {
                    return rx;
                }
            }
        }
        return null;
    }

    /** The Xlet is gone: it leaves the running ones and its state becomes DESTROYED. */
    private static void destroyed(RunningXlet rx) {
        synchronized (MultiXletManagerService.class) {
            running.remove(rx);
        }
        rx.setState(XletState.DESTROYED);
    }

    private abstract static class Step {
        abstract void perform() throws XletStateChangeException;
    }

    /**
     * Runs one life-cycle step on the Xlet's own thread, after the steps asked for before it. A
     * step that the Xlet refuses destroys it.
     */
    private void run(final RunningXlet rx, final Step step) {
        final ThreadGroup group = (ThreadGroup) rx.context.getXletProperty("jp.co.velralio.dsdk.xlet.threadGroup");
        final Thread previous;
        synchronized (rx) {
            previous = rx.lastStep;
        }
        Thread t = new Thread(group, "xlet-lifecycle") {
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                try {
                    step.perform();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        rx.xlet.destroyXlet(true);
                    } catch (Exception ignored) {
                    }
                    destroyed(rx);
                }
            }
        };
        t.setContextClassLoader(rx.xm.xletCL);
        synchronized (rx) {
            rx.lastStep = t;
        }
        t.start();
    }
}
