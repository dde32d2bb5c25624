/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.SoftKeyboard): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.simplepanel.event.KeyListener;

/**
 * The 4-line panel's text entry. getStrdata() gives the text it holds (the echo).
 */
public class SoftKeyboard {

    private String strdata = "";

    public SoftKeyboard(Window owner) {
    }

    public void setTitle(String title) {
    }

    public void setEcho(String echo) {
        strdata = echo == null ? "" : echo;
    }

    public void setMaxLength(int maxLength) {
    }

    public void setLanguage(Language language) {
    }

    public void setPasswordMode(boolean passwordMode) {
    }

    public String getStrdata() {
        return strdata;
    }

    public void addKeyListener(KeyListener listener) {
    }

    public void removeKeyListener(KeyListener listener) {
    }

    public void show() throws SoftKeyboardOpenException, NotSupportedException {
    }
}
