/*
 * Passes acquire and release straight to the EnergyControl singleton; the token returned by lock
 * must be handed back to unlock.
 */
package jp.co.velralio.xgp.common.pal;

import jp.co.velralio.dsdk.util.EnergyControl;

final class NormalEnergyControl implements EnergyControlBase {
	public final Object acquire() {
		EnergyControl ec = EnergyControl.getInstance();
		return ec.lock();
	}
	public final void release(Object lock) {
		EnergyControl ec = EnergyControl.getInstance();
		ec.unlock(lock);
	}
}
