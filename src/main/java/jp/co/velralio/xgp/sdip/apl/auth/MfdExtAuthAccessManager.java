package jp.co.velralio.xgp.sdip.apl.auth;

import jp.co.velralio.dsdk.auth.service.AuthContext;

/**
 * Log-out lock of the external (RIS) authentication, held while a scan runs: a log-out lock of
 * its own on the device's authentication.
 */
public final class MfdExtAuthAccessManager {

    /**
     * This lock is separate from MfdAuthAccessManager's, so the external lock and the device lock
     * are taken and released independently.
     */
    private static final Object lockObject = new Object();

    private static Object extLogoutLock = null;

    private MfdExtAuthAccessManager() {
    }

    public static void lockExtLogout() {
        synchronized (lockObject) {
            // Does nothing while a lock is held. A refused or failing request leaves no lock, and
            // the caller learns of it only through isLockExtLogout.
            if (extLogoutLock == null) {
                Object token = new Object();
                try {
                    if (new AuthContext().lockLogout(token)) {
                        extLogoutLock = token;
                    }
                } catch (Exception e) {
                    extLogoutLock = null;
                }
            }
        }
    }

    public static void unlockExtLogout() {
        synchronized (lockObject) {
            if (extLogoutLock != null) {
                try {
                    new AuthContext().unlockLogout(extLogoutLock);
                } catch (Exception e) {
                    // the lock is dropped in any case
                } finally {
                    extLogoutLock = null;
                }
            }
        }
    }

    public static boolean isLockExtLogout() {
        synchronized (lockObject) {
            return extLogoutLock != null;
        }
    }
}
