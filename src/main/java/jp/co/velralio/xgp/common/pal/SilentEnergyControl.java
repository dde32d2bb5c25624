/*
 * Takes a power-off lock through LockMachineState and keeps it only when the energy status read
 * right afterwards is not 3, 4 or 5. acquire tries once. If that fails, it calls setSensOn until
 * it returns true and then retries the lock. Each of these loops makes up to 30 attempts one
 * second apart, so a failing acquire can block for about a minute before returning null.
 */
package jp.co.velralio.xgp.common.pal;

import jp.co.velralio.dsdk.system.LockMachineState;
import jp.co.velralio.dsdk.util.EnergyStatus;
import jp.co.velralio.dsdk.util.EnergyStatusException;

final class SilentEnergyControl implements EnergyControlBase {

	/**
	 * These are attempt counts: each failed attempt is followed by a 1000 ms sleep, so 30 attempts
	 * spend about 30 seconds.
	 */
	private static int sensOnRetries = 30; // wait 30 sec.
	private static int lockRetries = 30;   // wait 30 sec.

	private static boolean waitForSensorOn(int retries) {
		int count = 0;
		boolean sensOn = false;

		// sensor ON
		EnergyStatus energy = EnergyStatus.getInstance();
		for (count = 0; count < retries; count++) {
			sensOn = energy.setSensOn();
			if (sensOn) {
				break;
			}
			// wait
			try { Thread.sleep(1000); } catch (InterruptedException e) {}
		}

		return sensOn;
	}

	private static int readEnergyStatus() {
		// This value is kept when getEnergyStatus throws, so a failed read counts as one of the
		// statuses that refuse the lock.
		int energyStatus = 3;
		EnergyStatus energy = EnergyStatus.getInstance();

		try {
			energyStatus = energy.getEnergyStatus();
		} catch (EnergyStatusException e) {}
		return energyStatus;
	}

	private Object tryLockPowerOff() {
		Object obj = null;
		boolean lockFlag = false;
		try {
			// try lockPowerOff
			obj = new Object();
			LockMachineState lock = LockMachineState.getInstance();
			lock.lockPowerOff(obj);
			// Set only after lockPowerOff returns, so the catch releases only a lock that was
			// actually taken.
			lockFlag = true;
			// check: the lock is refused while the energy status is 3, 4 or 5
			int energyStatus = readEnergyStatus();
			if ((energyStatus == 3) ||
				(energyStatus == 4) ||
				(energyStatus == 5)) {
				throw new IllegalStateException();
			}
			return obj;
		} catch (Throwable t) {
			// undo the lock taken above
			if (null != obj) {
				if (lockFlag) {
					release(obj);
				}
			}
			obj = null;
		}

		return null;
	}

	private Object lockWithRetry(int retries) {
		int count = 0;
		Object obj = null;

		for (count = 0; count < retries; count++) {
			obj = tryLockPowerOff();
			if (null != obj) {
				break;
			}
			// wait
			try { Thread.sleep(1000); } catch (InterruptedException e) {}
		}

		return obj;
	}

	public final Object acquire() {
		Object obj = null;

		// try lock power off
		obj = tryLockPowerOff();
		if (null != obj) {
			return obj;
		}

		// indicate SensOn
		if (!waitForSensorOn(sensOnRetries)) {
			// give up
			return null;
		}

		// lock power off (with retry)
		obj = lockWithRetry(lockRetries);

		// Null means every retry failed; callers must check for it before calling release.
		return obj;
	}

	public final void release(Object lock) {
		LockMachineState.getInstance().unlockPowerOff(lock);
	}
}
