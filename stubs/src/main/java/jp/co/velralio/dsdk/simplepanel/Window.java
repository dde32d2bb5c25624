/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Window): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import java.util.ArrayList;
import java.util.List;
import jp.co.velralio.dsdk.util.Enum;

/**
 * A window on the 4-line panel. Shown windows form a stack; the top one is what the panel shows
 * (getShownWindow), and a key press goes to it and then to its owners.
 */
public class Window extends Container {

    private static final List shown = new ArrayList();

    private Window owner;

    public Window(Window owner) {
        this.owner = owner;
        setVisible(false);
    }

    public static Window getShownWindow() {
        synchronized (shown) {
            return shown.isEmpty() ? null : (Window) shown.get(shown.size() - 1);
        }
    }

    /** The text of the shown window's tree (empty when none is shown). */
    public static String dumpShown() {
        Window w = getShownWindow();
        return w == null ? "" : w.dump();
    }

    /** A key pressed on the panel: the shown window's listeners get it, then its owners'. */
    public static void pressPanelKey(int keyCode) {
        Window w = getShownWindow();
        while (w != null) {
            w.pressKey(keyCode);
            w = w.getOwner();
        }
    }

    public Window getOwner() {
        return owner;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        synchronized (shown) {
            shown.remove(this);
            if (visible) {
                shown.add(this);
            }
        }
    }

    public void show() {
        setVisible(true);
    }

    public void toFront() {
        if (isVisible()) {
            setVisible(true);
        }
    }

    public void dispose() {
        setVisible(false);
    }

    public void setAppearance(Appearance appearance) {
    }

    public static class Appearance extends Enum {

        public static final Appearance NONE = new Appearance("NONE");
        public static final Appearance NO_FRAME = new Appearance("NO_FRAME");
        public static final Appearance ALERT_A = new Appearance("ALERT_A");
        public static final Appearance ALERT_B = new Appearance("ALERT_B");
        public static final Appearance BANNER = new Appearance("BANNER");
        public static final Appearance BLACK = new Appearance("BLACK");
        public static final Appearance SIN_EDGE = new Appearance("SIN_EDGE");

        protected Appearance(String name) {
            super(name);
        }
    }
}
