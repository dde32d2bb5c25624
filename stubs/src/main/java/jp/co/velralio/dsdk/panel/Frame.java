/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Frame): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/**
 * The panel's root window. getRootFrame() is the one the device hands to the Xlets; its size is
 * 800x480.
 */
public class Frame extends Window {

    private static Frame root;

    public Frame() {
        super();
    }

    public static synchronized Frame getRootFrame() {
        if (root == null) {
            root = new Frame();
            root.setBounds(0, 0, 800, 480);
            root.setVisible(true);
        }
        return root;
    }
}
