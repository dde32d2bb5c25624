/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.SoftKeyboard): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.concurrent.CopyOnWriteArrayList;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.dsdk.util.Enum;

/**
 * The panel's on-screen keyboard. show() opens it (getShown()); getStrdata() gives the text it
 * holds (the echo); enter(text) is the operator typing on the shown keyboard and pressing its OK key.
 */
public class SoftKeyboard {

    private static SoftKeyboard shown;

    private String title;

    private String echo;

    private boolean password;

    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    /** The code of the keyboard's OK key. */
    public static final int OK = 250;

    public SoftKeyboard(Window owner, Text title, String echo, int maxLength, Language language, boolean password) {
        this.title = title == null ? "" : title.toString();
        this.echo = echo;
        this.password = password;
    }

    public SoftKeyboard(Window owner, Text title, String echo, int maxLength, Language language, boolean password,
            Subset subset) {
        this(owner, title, echo, maxLength, language, password);
    }

    public static synchronized SoftKeyboard getShown() {
        return shown;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEcho(String echo) {
        this.echo = echo;
    }

    public void setMaxLength(int maxLength) {
    }

    public void setLanguage(Language language) {
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public String getStrdata() {
        return echo;
    }

    public void addKeyListener(KeyListener listener) {
        listeners.add(listener);
    }

    /** Types the text on the shown keyboard and presses OK, which closes it; false if none is shown. */
    public static boolean enter(String text) {
        SoftKeyboard k;
        synchronized (SoftKeyboard.class) {
            k = shown;
            shown = null;
        }
        if (k == null) {
            return false;
        }
        k.echo = text;
        Object[] l = k.listeners.toArray();
        for (int i = 0; i < l.length; i++) {
            ((KeyListener) l[i]).keyPressed(new KeyEvent(k, OK));
        }
        return true;
    }

    public void show() throws SoftKeyboardOpenException {
        synchronized (SoftKeyboard.class) {
            shown = this;
        }
    }

    /** Closes the keyboard without a key (SoftKeyboardCloseOption). */
    public void cancelQuietly() {
        synchronized (SoftKeyboard.class) {
            if (shown == this) {
                shown = null;
            }
        }
    }

    public String toString() {
        return "SoftKeyboard \"" + title + "\"" + (password ? " password" : " \"" + echo + "\"");
    }

    /** Key subsets a keyboard can be limited to. */
    public static class Subset extends Enum {

        public static final Subset EXP_SHIFT_OFF = new Subset("EXP_SHIFT_OFF");

        protected Subset(String name) {
            super(name);
        }
    }
}
