/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.LockMachineState): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The device's machine-state locks. Each kind of lock is held by a set of owner objects; it is
 * locked while that set is not empty. Locking with an owner that already holds it succeeds.
 */
public class LockMachineState {

    private static final LockMachineState instance = new LockMachineState();

    private final Map holders = new HashMap();

    public static LockMachineState getInstance() {
        return instance;
    }

    private synchronized boolean lock(String kind, Object owner) {
        if (owner == null) {
            throw new IllegalArgumentException("lock owner is null");
        }
        Set set = (Set) holders.get(kind);
        if (set == null) {
            set = new HashSet();
            holders.put(kind, set);
        }
        set.add(owner);
        return true;
    }

    private synchronized boolean unlock(String kind, Object owner) {
        Set set = (Set) holders.get(kind);
        return set != null && set.remove(owner);
    }

    private synchronized boolean isLocked(String kind) {
        Set set = (Set) holders.get(kind);
        return set != null && !set.isEmpty();
    }

    public boolean lockPowerOff(Object owner) {
        return lock("powerOff", owner);
    }

    public boolean unlockPowerOff(Object owner) {
        return unlock("powerOff", owner);
    }

    public boolean isLockedPowerOff() {
        return isLocked("powerOff");
    }

    public boolean lockPanelOff(Object owner) {
        return lock("panelOff", owner);
    }

    public boolean unlockPanelOff(Object owner) {
        return unlock("panelOff", owner);
    }

    public boolean isLockedPanelOff() {
        return isLocked("panelOff");
    }

    public boolean lockAppliChange(Object owner) {
        return lock("appliChange", owner);
    }

    public boolean unlockAppliChange(Object owner) {
        return unlock("appliChange", owner);
    }

    public boolean lockIntShift(Object owner) {
        return lock("intShift", owner);
    }

    public boolean unlockIntShift(Object owner) {
        return unlock("intShift", owner);
    }

    public boolean lockOffline(Object owner) {
        return lock("offline", owner);
    }

    public boolean unlockOffline(Object owner) {
        return unlock("offline", owner);
    }

    public boolean lockPanelRelease(Object owner) {
        return lock("panelRelease", owner);
    }

    public boolean unlockPanelRelease(Object owner) {
        return unlock("panelRelease", owner);
    }
}
