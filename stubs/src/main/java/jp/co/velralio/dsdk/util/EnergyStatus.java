/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.EnergyStatus): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util;

import jp.co.velralio.dsdk.system.LockLowPower;
import jp.co.velralio.dsdk.system.LockMachineState;

/**
 * The device's energy state: 0 standby (operation part only), 1 normal, 2 low power, 3 energy
 * save, 4 panel off, 5 sleep. A PC starts in 1. It enters a saving state only while no energy or
 * power-off lock is held (low power also needs no low-power lock).
 */
public class EnergyStatus {

    private static final EnergyStatus instance = new EnergyStatus();

    private int status = 1;

    public static EnergyStatus getInstance() {
        return instance;
    }

    public synchronized int getEnergyStatus() throws EnergyStatusException {
        return status;
    }

    /** Wakes the device through its sensor. */
    public synchronized boolean setSensOn() {
        status = 1;
        return true;
    }

    /** Puts the device in standby with the operation part on. */
    public synchronized boolean setStbyOpeOn() {
        status = 0;
        return true;
    }

    /** What the device does on its energy timer: refused while a lock is held. */
    public synchronized boolean enterEnergySave(int saveStatus) {
        if (EnergyControl.getInstance().isLocked()
                || LockMachineState.getInstance().isLockedPowerOff()
                || (saveStatus == 2 && LockLowPower.getInstance().isLockedLowPower())) {
            return false;
        }
        status = saveStatus;
        return true;
    }
}
