/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.osgi.service.multiXletManager.XletState): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.osgi.service.multiXletManager;

import jp.co.velralio.dsdk.util.Enum;

/** States of an Xlet that the Xlet manager runs. */
public class XletState extends Enum {

    public static final XletState UNLOADED = new XletState("UNLOADED");
    public static final XletState LOADED = new XletState("LOADED");
    public static final XletState PAUSED = new XletState("PAUSED");
    public static final XletState ACTIVE = new XletState("ACTIVE");
    public static final XletState DESTROYED = new XletState("DESTROYED");

    protected XletState(String name) {
        super(name);
    }
}
