/*
 * Two XGPEnergyControl objects lock and unlock in turn. The shared LockMachineState and
 * EnergyStatus singletons show that energy save stays refused while either lock is held, and is
 * allowed only after both are released.
 */
package jp.co.velralio.xgp.common.pal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.dsdk.system.LockMachineState;
import jp.co.velralio.dsdk.util.EnergyStatus;

import org.junit.After;
import org.junit.Test;

/**
 * What every XGPServlet request does: lock() keeps the device out of energy save until the last
 * unlock().
 */
public class XGPEnergyControlTest {

    /**
     * enterEnergySave succeeds at the end of the test, so setSensOn is called on the shared
     * EnergyStatus to keep that state from reaching other tests.
     */
    @After
    public void wake() {
        EnergyStatus.getInstance().setSensOn();
    }

    @Test
    public void lockHoldsDeviceAwakeUntilLastUnlock() {
        XGPEnergyControl first = new XGPEnergyControl();
        XGPEnergyControl second = new XGPEnergyControl();
        first.lock();
        second.lock();
        assertTrue(LockMachineState.getInstance().isLockedPowerOff());
        assertFalse(EnergyStatus.getInstance().enterEnergySave(3));

        first.unlock();
        // second still holds its lock, so energy save is still refused.
        assertFalse(EnergyStatus.getInstance().enterEnergySave(3));

        second.unlock();
        assertFalse(LockMachineState.getInstance().isLockedPowerOff());
        assertTrue(EnergyStatus.getInstance().enterEnergySave(3));
    }
}
