package jp.co.velralio.dsdk.simplepanel;

import jp.co.velralio.dsdk.util.Enum;

/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.simplepanel): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
public class Language extends Enum {

    protected Language(String name) {
        super(name);
    }
}
