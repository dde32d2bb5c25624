/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.HorizontalAlignment): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

public class HorizontalAlignment extends Enum {

    public static final HorizontalAlignment LEFT = new HorizontalAlignment("LEFT");
    public static final HorizontalAlignment CENTER = new HorizontalAlignment("CENTER");

    protected HorizontalAlignment(String name) {
        super(name);
    }
}
