/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Window): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;
import jp.co.velralio.dsdk.util.Enum;

/**
 * A window on the panel. Shown windows form a stack; the top one is what the panel shows
 * (getShownWindow), and a key press goes to it and then to its owners.
 */
public class Window extends Container {

    private static final List shown = new ArrayList();

    private Window owner;

    private final List owned = new ArrayList();

    private Appearance appearance = Appearance.NONE;

    private Color windowBGColor;

    private Color windowFGColor;

    private boolean highlight;

    public Window(Window owner) {
        setOwnerWindow(owner);
        setVisible(false);
    }

    Window() {
        setVisible(false);
    }

    /** The window the panel shows now: the last one shown that is still visible. */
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

    /** A tap on the shown window's button whose id, name or text is the key; false if none. */
    public static boolean tap(String key) {
        Window w = getShownWindow();
        Component c = w == null ? null : w.find(key);
        if (c instanceof Button) {
            return ((Button) c).tap();
        }
        return false;
    }

    /** A tap at the point (x, y) of the panel on the shown window's button there; false if none. */
    public static boolean tapAt(int x, int y) {
        Window w = getShownWindow();
        Button b = w == null ? null : w.buttonAt(x - w.getX(), y - w.getY());
        return b != null && b.tap();
    }

    public Window getOwner() {
        return owner;
    }

    /** As on the device, a window's parent is its owner. */
    public Container getParent() {
        return owner != null ? owner : super.getParent();
    }

    public void setOwnerWindow(Window newOwner) {
        if (owner != null) {
            synchronized (owner.owned) {
                owner.owned.remove(this);
            }
        }
        owner = newOwner;
        if (owner != null) {
            synchronized (owner.owned) {
                owner.owned.add(this);
            }
        }
    }

    public Window[] getOwnedWindows() {
        synchronized (owned) {
            return (Window[]) owned.toArray(new Window[owned.size()]);
        }
    }

    public void show() {
        setVisible(true);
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

    public void toFront() {
        if (isVisible()) {
            setVisible(true);
        }
    }

    public void dispose() {
        setVisible(false);
        Window[] w = getOwnedWindows();
        for (int i = 0; i < w.length; i++) {
            w[i].dispose();
        }
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }

    public Color getWindowBGColor() {
        return windowBGColor;
    }

    public void setWindowBGColor(Color color) {
        windowBGColor = color;
    }

    public Color getWindowFGColor() {
        return windowFGColor;
    }

    public void setWindowFGColor(Color color) {
        windowFGColor = color;
    }

    public void setHighlightOn() throws HilightDuplicationException {
        highlight = true;
    }

    /** Highlights this window over the given ones; refused when one of them is highlighted. */
    public void setHighlightOn(Window[] others) throws HilightDuplicationException {
        for (int i = 0; others != null && i < others.length; i++) {
            if (others[i] != this && others[i] != null && others[i].highlight) {
                throw new HilightDuplicationException("already highlighted");
            }
        }
        highlight = true;
    }

    public void setHighlightOff() {
        highlight = false;
    }

    public String describe() {
        String d = super.describe();
        return appearance == Appearance.NONE ? d : d + " " + appearance;
    }

    /** Frame style of a window. */
    public static class Appearance extends Enum {

        public static final Appearance NONE = new Appearance("NONE");
        public static final Appearance NO_FRAME = new Appearance("NO_FRAME");
        public static final Appearance SIN_EDGE = new Appearance("SIN_EDGE");
        public static final Appearance BLACK = new Appearance("BLACK");
        public static final Appearance BANNER = new Appearance("BANNER");
        public static final Appearance ALERT_A = new Appearance("ALERT_A");
        public static final Appearance ALERT_B = new Appearance("ALERT_B");
        public static final Appearance COL_XW_D_01B = new Appearance("COL_XW_D_01B");

        protected Appearance(String name) {
            super(name);
        }
    }
}
