/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.util.EnergyControl): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the device from entering energy save while any lock is held. lock() hands out a new
 * token; unlock(token) gives it back.
 */
public class EnergyControl {

    private static final EnergyControl instance = new EnergyControl();

    private final Set tokens = new HashSet();

    public static EnergyControl getInstance() {
        return instance;
    }

    public synchronized Object lock() {
        Object token = new Object();
        tokens.add(token);
        return token;
    }

    public synchronized void unlock(Object token) {
        tokens.remove(token);
    }

    public synchronized boolean isLocked() {
        return !tokens.isEmpty();
    }
}
