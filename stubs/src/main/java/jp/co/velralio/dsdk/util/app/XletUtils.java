/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.app.XletUtils): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util.app;

import jp.co.velralio.dsdk.system.SysEventManager;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * Switches the panel display to the application of a shortcut. An Xlet is made visible; a PC has
 * no built-in applications, so switching to one is refused.
 */
public class XletUtils {

    public static void switchDisplay(XletContext context, Shortcut shortcut) {
        if (shortcut.getProductId() == null) {
            throw new IllegalStateException("no built-in application " + shortcut.getAppType());
        }
        SysEventManager.getInstance().requestVisibleXlet(shortcut.getProductId());
    }
}
