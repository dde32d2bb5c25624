/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.panel.VerticalAlignment): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.panel;

import jp.co.velralio.dsdk.util.Enum;

public class VerticalAlignment extends Enum {

    public static final VerticalAlignment TOP = new VerticalAlignment("TOP");
    public static final VerticalAlignment MIDDLE = new VerticalAlignment("MIDDLE");

    protected VerticalAlignment(String name) {
        super(name);
    }
}
