/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.manager.SystemEventManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.manager;

/**
 * Panel state of the device that the Xlets ask about: whether this Xlet owns the panel and
 * whether a system or authentication screen limits the display. A PC runs one Xlet, which owns
 * the panel, and shows no such screen unless told to.
 */
public class SystemEventManager {

    private static final SystemEventManager instance = new SystemEventManager();

    private boolean owner = true;

    private boolean scrnDisplayStatus = false;

    private boolean keyEventLockEnable = false;

    private boolean limitScrnDisplay = false;

    private boolean authScrnDisplay = false;

    public static SystemEventManager getInstance() {
        return instance;
    }

    public synchronized boolean isOwner() {
        return owner;
    }

    public synchronized boolean getScrnDisplayStatus() {
        return scrnDisplayStatus;
    }

    public synchronized boolean getKeyEventLockEnable() {
        return keyEventLockEnable;
    }

    public synchronized boolean getLimitScrnDisplay() {
        return limitScrnDisplay;
    }

    public synchronized boolean getAuthScrnDisplay() {
        return authScrnDisplay;
    }

    /** What the device does when it shows (true) or closes its authentication screen. */
    public synchronized void setAuthScrnDisplay(boolean shown) {
        authScrnDisplay = shown;
        limitScrnDisplay = shown;
        scrnDisplayStatus = shown;
        keyEventLockEnable = shown;
    }
}
