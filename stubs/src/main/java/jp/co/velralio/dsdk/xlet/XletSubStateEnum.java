/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.xlet.XletSubStateEnum): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.xlet;

import jp.co.velralio.dsdk.util.Enum;

/** Energy-save sub-state handed to a SaveEnergyMode Xlet. */
public class XletSubStateEnum extends Enum {

    protected XletSubStateEnum(String name) {
        super(name);
    }
}
