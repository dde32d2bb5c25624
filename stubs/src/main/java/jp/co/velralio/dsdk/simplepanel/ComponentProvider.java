/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.ComponentProvider): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.xlet.XletContext;

/** Hands an Xlet the 4-line panel's root window. */
public class ComponentProvider {

    public ComponentProvider(XletContext context) {
    }

    public Frame getRootWindow() {
        return Frame.getRootFrame();
    }
}
