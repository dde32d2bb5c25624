/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.ButtonLabel): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

/** A label that stands for a hard key's function on the 4-line panel. */
public class ButtonLabel extends Label {

    public ButtonLabel(String text) {
        super(text);
    }
}
