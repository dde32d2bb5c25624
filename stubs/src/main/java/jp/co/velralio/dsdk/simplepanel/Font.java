/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel.Font): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.util.Enum;

public class Font extends Enum {

    public static final Font F12 = new Font("F12");
    public static final Font F16 = new Font("F16");
    public static final Font NUM9 = new Font("NUM9");
    public static final Font NUM20 = new Font("NUM20");

    protected Font(String name) {
        super(name);
    }
}
