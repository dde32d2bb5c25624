/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Frame): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

/** The 4-line panel's root window (4 lines of 20 columns, shown). */
public class Frame extends Window {

    private static Frame root;

    Frame() {
        super(null);
    }

    static synchronized Frame getRootFrame() {
        if (root == null) {
            root = new Frame();
            root.setBounds(0, 0, 160, 64);
            root.setVisible(true);
        }
        return root;
    }
}
