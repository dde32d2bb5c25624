/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.SoftKeyboard): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import java.util.ArrayList;
import java.util.List;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.dsdk.util.Enum;

/**
 * The panel's on-screen keyboard. show() opens it (getShown()); enter(text) is a person typing
 * the text and pressing OK (key 250), cancel() pressing Cancel (key 251): the key listeners get
 * the key with this keyboard as source, and getStrdata() then gives the text.
 */
public class SoftKeyboard {

    public static final int KEY_OK = 250;

    public static final int KEY_CANCEL = 251;

    private static SoftKeyboard shown;

    private final Window owner;

    private String title;

    private String echo;

    private String strdata;

    private int maxLength;

    private Language language;

    private boolean password;

    private final List keyListeners = new ArrayList();

    public SoftKeyboard(Window owner, Text title, String echo, int maxLength, Language language, boolean password) {
        this.owner = owner;
        this.title = title == null ? "" : title.toString();
        this.echo = echo;
        this.strdata = echo;
        this.maxLength = maxLength;
        this.language = language;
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
        this.strdata = echo;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setPassword(boolean password) {
        this.password = password;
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

    public void show() throws SoftKeyboardOpenException {
        synchronized (SoftKeyboard.class) {
            shown = this;
        }
    }

    /** Closes the keyboard without a key (SoftKeyboardCloseOption). */
    public void cancelQuietly() {
        close();
    }

    private void close() {
        synchronized (SoftKeyboard.class) {
            if (shown == this) {
                shown = null;
            }
        }
    }

    /** A person types the text (cut to the maximum length) and presses OK. */
    public void enter(String text) {
        String t = text == null ? "" : text;
        strdata = maxLength > 0 && t.length() > maxLength ? t.substring(0, maxLength) : t;
        close();
        fire(KEY_OK);
    }

    /** A person presses Cancel. */
    public void cancel() {
        close();
        fire(KEY_CANCEL);
    }

    private void fire(int code) {
        KeyEvent e = new KeyEvent(this, code);
        Object[] l;
        synchronized (keyListeners) {
            l = keyListeners.toArray();
        }
        for (int i = 0; i < l.length; i++) {
            ((KeyListener) l[i]).keyPressed(e);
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
