/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.Frame): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

/**
 * The panel's root window. getRootFrame() is the one the device hands to the Xlets; its size is
 * the panel size (system property dsdk.panel.panelsize, "WIDTHxHEIGHT", default 800x480).
 */
public class Frame extends Window {

    private static Frame root;

    public Frame() {
        super();
    }

    public static synchronized Frame getRootFrame() {
        if (root == null) {
            root = new Frame();
            int w = 800;
            int h = 480;
            String size = System.getProperty("dsdk.panel.panelsize");
            if (size != null) {
                int p = size.toLowerCase().indexOf('x');
                try {
                    if (p > 0) {
                        w = Integer.parseInt(size.substring(0, p).trim());
                        h = Integer.parseInt(size.substring(p + 1).trim());
                    }
                } catch (NumberFormatException e) {
                    // keep the default size
                }
            }
            root.setBounds(0, 0, w, h);
            root.setVisible(true);
        }
        return root;
    }
}
