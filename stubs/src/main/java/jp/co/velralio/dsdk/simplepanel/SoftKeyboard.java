/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.SoftKeyboard): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import java.util.ArrayList;
import java.util.List;
import jp.co.velralio.dsdk.simplepanel.event.KeyEvent;
import jp.co.velralio.dsdk.simplepanel.event.KeyListener;

/**
 * The 4-line panel's text entry. show() opens it (getShown()); enter(text) is a person typing the
 * text and pressing OK (key 250), cancel() pressing Cancel (key 251).
 */
public class SoftKeyboard {

    public static final int KEY_OK = 250;

    public static final int KEY_CANCEL = 251;

    private static SoftKeyboard shown;

    private final Window owner;
    private String title = "";
    private String strdata = "";
    private int maxLength;
    private Language language;
    private boolean passwordMode;
    private final List keyListeners = new ArrayList();

    public SoftKeyboard(Window owner) {
        this.owner = owner;
    }

    public static synchronized SoftKeyboard getShown() {
        return shown;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEcho(String echo) {
        strdata = echo == null ? "" : echo;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
    }

    public String getStrdata() {
        return strdata;
    }

    public void addKeyListener(KeyListener listener) {
        synchronized (keyListeners) {
            keyListeners.add(listener);
        }
    }

    public void removeKeyListener(KeyListener listener) {
        synchronized (keyListeners) {
            keyListeners.remove(listener);
        }
    }

    public void show() throws SoftKeyboardOpenException, NotSupportedException {
        synchronized (SoftKeyboard.class) {
            shown = this;
        }
    }

    /** A person types the text (cut to the maximum length) and presses OK. */
    public void enter(String text) {
        String t = text == null ? "" : text;
        strdata = maxLength > 0 && t.length() > maxLength ? t.substring(0, maxLength) : t;
        fire(KEY_OK);
    }

    /** A person presses Cancel. */
    public void cancel() {
        fire(KEY_CANCEL);
    }

    private void fire(int code) {
        synchronized (SoftKeyboard.class) {
            if (shown == this) {
                shown = null;
            }
        }
        KeyEvent e = new KeyEvent(this, code);
        Object[] l;
        synchronized (keyListeners) {
            l = keyListeners.toArray();
        }
        for (int i = 0; i < l.length; i++) {
            ((KeyListener) l[i]).keyPressed(e);
        }
    }
}
