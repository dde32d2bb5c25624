/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.xlet.XletStateEnum): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.xlet;

import jp.co.velralio.dsdk.util.Enum;

/** Life-cycle state of an Xlet, as its context reports it ("jp.co.velralio.dsdk.xlet.state"). */
public class XletStateEnum extends Enum {

    public static final XletStateEnum LOADED = new XletStateEnum("LOADED");
    public static final XletStateEnum PAUSED = new XletStateEnum("PAUSED");
    public static final XletStateEnum ACTIVE = new XletStateEnum("ACTIVE");
    public static final XletStateEnum DESTROYED = new XletStateEnum("DESTROYED");

    protected XletStateEnum(String name) {
        super(name);
    }
}
