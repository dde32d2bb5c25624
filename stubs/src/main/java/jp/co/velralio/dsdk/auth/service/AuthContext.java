/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AuthContext): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The device's authentication: keeps the auth listeners (one list for the device) and the
 * log-out locks. A log-in or log-out handed to it is passed on to the listeners; a log-out is
 * refused while any log-out lock is held.
 */
public class AuthContext {

    private static final List listeners = new ArrayList();

    private static final Set logoutLocks = new HashSet();

    public AuthContext() throws AuthContextException {
    }

    public void addAuthListener(AuthListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeAuthListener(AuthListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean lockLogout(Object token) {
        if (token == null) {
            return false;
        }
        synchronized (logoutLocks) {
            logoutLocks.add(token);
        }
        return true;
    }

    public void unlockLogout(Object token) {
        synchronized (logoutLocks) {
            logoutLocks.remove(token);
        }
    }

    /** A log-in on the device (result 0: success). */
    public void login(AuthSubject subject, int result) {
        LoginEvent event = new LoginEvent(this, result, subject);
        Iterator it = copy().iterator();
        while (it.hasNext()) {
            ((AuthListener) it.next()).login(event);
        }
    }

    /** A log-out on the device; false when a log-out lock refuses it. */
    public boolean logout(int result) {
        synchronized (logoutLocks) {
            if (!logoutLocks.isEmpty()) {
                return false;
            }
        }
        LogoutEvent event = new LogoutEvent(this, result);
        Iterator it = copy().iterator();
        while (it.hasNext()) {
            ((AuthListener) it.next()).logout(event);
        }
        return true;
    }

    private List copy() {
        synchronized (listeners) {
            return new ArrayList(listeners);
        }
    }
}
