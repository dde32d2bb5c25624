/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.manager.Session): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.manager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Device session requests of a PC-like device.
 */
public class Session {

    /** Keys of the applications allowed to ask for a reboot. */
    public static final Set rebootApli = Collections.synchronizedSet(new HashSet());

    /** Status requests; 3 restarts the energy-save timer, which a PC accepts. */
    public static boolean sysStatReq(int request) {
        return request == 3;
    }

    /** The MAC address of the first network interface that has one, as "xx:xx:...". */
    public static String getMACAddress() throws java.io.IOException {
        Iterator it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
        while (it.hasNext()) {
            NetworkInterface ni = (NetworkInterface) it.next();
            byte[] mac = ni.getHardwareAddress();
            if (mac != null && mac.length > 0 && !ni.isLoopback()) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0) {
                        sb.append(':');
                    }
                    sb.append(Integer.toHexString((mac[i] & 0xff) | 0x100).substring(1));
                }
                return sb.toString();
            }
        }
        return null;
    }
}
