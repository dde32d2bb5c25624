/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.core.manager.SystemEventManager): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.core.manager;

/**
 * Panel state of the device that the Xlets ask about: whether this Xlet owns the panel and
 * whether a system or authentication screen limits the display. A PC runs one Xlet, which owns
 * the panel, and shows no such screen.
 */
public class SystemEventManager {

    private static final SystemEventManager instance = new SystemEventManager();

    public static SystemEventManager getInstance() {
        return instance;
    }

    public boolean isOwner() {
        return true;
    }

    public boolean getScrnDisplayStatus() {
        return false;
    }

    public boolean getKeyEventLockEnable() {
        return false;
    }

    public boolean getLimitScrnDisplay() {
        return false;
    }

    public boolean getAuthScrnDisplay() {
        return false;
    }
}
