/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Text): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/** A line of text shown on the panel. */
public class Text {

    private final String string;

    public Text(String string) {
        this.string = string == null ? "" : string;
    }

    public String toString() {
        return string;
    }
}
