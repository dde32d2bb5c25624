/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.PowerMode): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util;

/**
 * Power mode of the device: the same state as EnergyStatus (1 normal).
 */
public class PowerMode {

    private static final PowerMode instance = new PowerMode();

    public static PowerMode getInstance() {
        return instance;
    }

    /** @throws java.io.IOException the device's power service can't be reached (callers catch it) */
    public int getEnergyStatus() throws java.io.IOException {
        try {
            return EnergyStatus.getInstance().getEnergyStatus();
        } catch (EnergyStatusException e) {
            return -1;
        }
    }
}
