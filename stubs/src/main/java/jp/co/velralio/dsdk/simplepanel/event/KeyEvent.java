package jp.co.velralio.dsdk.simplepanel.event;

/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.event): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
public class KeyEvent extends java.util.EventObject {

    public KeyEvent(Object source) {
        super(source);
    }
}
