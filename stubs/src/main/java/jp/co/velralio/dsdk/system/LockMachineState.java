package jp.co.velralio.dsdk.system;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.LockMachineState): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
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

    private synchronized void unlock(String kind, Object owner) {
        Set set = (Set) holders.get(kind);
        if (set != null) {
            set.remove(owner);
        }
    }

    private synchronized boolean isLocked(String kind) {
        Set set = (Set) holders.get(kind);
        return set != null && !set.isEmpty();
    }

    public boolean lockPowerOff(Object owner) {
        return lock("powerOff", owner);
    }

    public void unlockPowerOff(Object owner) {
        unlock("powerOff", owner);
    }

    public boolean isLockedPowerOff() {
        return isLocked("powerOff");
    }

    public boolean lockPanelOff(Object owner) {
        return lock("panelOff", owner);
    }

    public void unlockPanelOff(Object owner) {
        unlock("panelOff", owner);
    }

    public boolean isLockedPanelOff() {
        return isLocked("panelOff");
    }

    public boolean lockAppliChange(Object owner) {
        return lock("appliChange", owner);
    }

    public void unlockAppliChange(Object owner) {
        unlock("appliChange", owner);
    }

    public boolean lockIntShift(Object owner) {
        return lock("intShift", owner);
    }

    public void unlockIntShift(Object owner) {
        unlock("intShift", owner);
    }

    public boolean lockOffline(Object owner) {
        return lock("offline", owner);
    }

    public void unlockOffline(Object owner) {
        unlock("offline", owner);
    }

    public boolean lockPanelRelease(Object owner) {
        return lock("panelRelease", owner);
    }

    public void unlockPanelRelease(Object owner) {
        unlock("panelRelease", owner);
    }
}
