/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.LockLowPower): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the device out of its low-power mode while any owner holds the lock.
 */
public class LockLowPower {

    private static final LockLowPower instance = new LockLowPower();

    private final Set owners = new HashSet();

    public static LockLowPower getInstance() {
        return instance;
    }

    public synchronized boolean lockLowPower(Object owner) {
        if (owner == null) {
            return false;
        }
        owners.add(owner);
        return true;
    }

    public synchronized void unlockLowPower(Object owner) {
        owners.remove(owner);
    }

    public synchronized boolean isLockedLowPower() {
        return !owners.isEmpty();
    }
}
