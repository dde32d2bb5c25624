/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.SysRebootControl): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import jp.co.velralio.dsdk.core.manager.Session;

/**
 * Reboot requests. The control is handed only to a key registered in Session.rebootApli. A PC is
 * not rebooted: the request is logged and answered as accepted (0).
 */
public class SysRebootControl {

    private SysRebootControl() {
    }

    public static SysRebootControl getSysRebootControl(Object key) throws RebootException {
        if (key == null || !Session.rebootApli.contains(key)) {
            throw new RebootException("reboot key not registered");
        }
        return new SysRebootControl();
    }

    public int rebootReq() {
        System.out.println("[device] reboot requested");
        return 0;
    }
}
