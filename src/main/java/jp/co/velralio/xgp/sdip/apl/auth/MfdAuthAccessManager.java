package jp.co.velralio.xgp.sdip.apl.auth;

import jp.co.velralio.dsdk.auth.service.AuthContext;
import jp.co.velralio.dsdk.auth.service.AuthListener;
import jp.co.velralio.dsdk.auth.service.AuthReleaseEvent;
import jp.co.velralio.dsdk.auth.service.AuthSetUpEvent;
import jp.co.velralio.dsdk.auth.service.LoginEvent;
import jp.co.velralio.dsdk.auth.service.LogoutEvent;

/**
 * Access to the device's authentication: holds the device log-out lock while a scan runs, and
 * follows whether personal authentication is set up on the device (set-up / release events).
 */
public final class MfdAuthAccessManager {

    /**
     * Guards authContext use and logoutLock. personalAuthOn is read and written without it.
     */
    private static final Object lockObject = new Object();

    private static AuthContext authContext = null;

    /** Token of the held log-out lock; null when none is held. */
    private static Object logoutLock = null;

    /**
     * Written only by the listener's set-up and release callbacks.
     */
    private static boolean personalAuthOn = false;

    static {
        // If the context cannot be made or the listener cannot be added, authContext stays null.
        // lockLogout then returns false and unlockLogout returns true.
        try {
            authContext = new AuthContext();
            authContext.addAuthListener(new AuthListener() {
                // Log-in and log-out events do not change any state here.
                public void login(LoginEvent event) {
                }

                public void logout(LogoutEvent event) {
                }

                public void release(AuthReleaseEvent event) {
                    personalAuthOn = false;
                }

                public void setUp(AuthSetUpEvent event) {
                    personalAuthOn = true;
                }
            });
        } catch (Exception e) {
            authContext = null;
        }
    }

    private MfdAuthAccessManager() {
    }

    public static boolean isPersonalAuthOn() {
        return personalAuthOn;
    }

    /**
     * Locks the device log-out.
     * @return true when the lock is held
     */
    public static boolean lockLogout() {
        synchronized (lockObject) {
            if (authContext == null) {
                return false;
            }
            // While a lock is held, further calls reuse it and return true without asking the
            // device again.
            if (logoutLock == null) {
                // A fresh object identifies this lock; the same object is passed back to
                // unlockLogout.
                Object token = new Object();
                try {
                    if (authContext.lockLogout(token)) {
                        logoutLock = token;
                    }
                } catch (Exception e) {
                    // A request that throws is treated like a refused one: no lock is held.
                    logoutLock = null;
                }
            }
            return logoutLock != null;
        }
    }

    /**
     * Releases the device log-out lock.
     * @return false when the release failed
     */
    public static boolean unlockLogout() {
        synchronized (lockObject) {
            // Having nothing to release counts as success.
            if (authContext == null || logoutLock == null) {
                return true;
            }
            try {
                authContext.unlockLogout(logoutLock);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                // The token is dropped even when the release throws, so the next lockLogout asks
                // for a new lock.
                logoutLock = null;
            }
        }
    }

    public static boolean isLockLogout() {
        synchronized (lockObject) {
            return logoutLock != null;
        }
    }
}
