/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.event.KeyEvent): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel.event;

/** A key of the 4-line panel; the source is what the key was pressed on. */
public class KeyEvent extends java.util.EventObject {

    private final int keyCode;

    public KeyEvent(Object source, int keyCode) {
        super(source);
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
