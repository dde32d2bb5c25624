/*
 * Keeps the printer out of energy-save with a reference-counted lock that all instances share,
 * since the state is static. SilentEnergyControl is used when
 * jp.co.velralio.dsdk.util.EnergyStatus loads, and NormalEnergyControl otherwise. The first lock
 * acquires a handle, later locks only count, and the unlock reaching zero releases it.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.IOException;

import jp.co.velralio.dsdk.util.PowerMode;

public class XGPEnergyControl {
	private static EnergyControlBase energyControl;
	static {
		try {
			Class.forName("jp.co.velralio.dsdk.util.EnergyStatus");
			energyControl = new SilentEnergyControl();
			System.out.println("[XGP] SilientEnergyControl.");
		} catch (Exception ex) {
			energyControl = new NormalEnergyControl();
			System.out.println("[XGP] NormalEnergyControl.");
		}
	}

	private static Object lockedObject = null;
	private static int lockCount = 0;
	private static Object lockMonitor = new Object();

	/**
	 * プリンターにエネルギーセーブへの移行を許可しないようにします。
	 */
	public void lock() {
		synchronized (lockMonitor) {
			if (null == lockedObject) {
				try {
					lockedObject = energyControl.acquire();
					// A null handle or a failed acquire throws IllegalStateException without
					// raising the count.
					if (null == lockedObject)
						throw new IllegalStateException();
				} catch (final Exception ex) {
					lockedObject = null;
					throw new IllegalStateException();
				}
			}
			lockCount += 1;
		}
	}

	/**
	 * 電源状態を確認したうえでlock()を行います。
	 * 電源状態が取得できない場合や特定の状態の場合はIOExceptionを発生します。
	 */
	public void lockPowerOff() throws IOException {
		switch (readEnergyStatus()) {
		// -1 is the fallback when the status cannot be read. It and statuses 2 and 6 refuse to
		// lock.
		case -1:
		case 2:
		case 6:
			throw new IOException();
		default:
			lock();
		}
	}

	/**
	 * lock()の回数を減らし、0になったらロックを解除します。
	 */
	public void unlock() {
		synchronized (lockMonitor) {
			if (0 < lockCount) {
				lockCount -= 1;
				if (0 == lockCount) {
					try {
						energyControl.release(lockedObject);
					} catch (final Exception ex) {
						throw new IllegalStateException();
					} finally {
						// The handle is cleared even when release fails, so the next lock acquires
						// anew.
						lockedObject = null;
					}
				}
			}
		}
	}

	/**
	 * lock()の回数に関わらずロックを強制的に解除します。
	 */
	public void forceUnlock() {
		synchronized (lockMonitor) {
			if (null != lockedObject) {
				// Setting the count to 1 lets one unlock reach zero and release. Nothing happens
				// when no handle is held.
				lockCount = 1;
				unlock();
			}
		}
	}

	private static int readEnergyStatus() {
		int energyStatus = -1;
		try {
			energyStatus = PowerMode.getInstance().getEnergyStatus();
		} catch (final Exception ex) {
		}
		return energyStatus;
	}
}
