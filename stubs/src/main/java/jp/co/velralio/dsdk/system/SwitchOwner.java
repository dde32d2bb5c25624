/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.SwitchOwner): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

/**
 * Hands the panel to a built-in function. A PC has no copier or fax, so the switch is refused.
 */
public class SwitchOwner {

    public static boolean switchToCopy() {
        return false;
    }

    public static boolean switchToFax() {
        return false;
    }
}
