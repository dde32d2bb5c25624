/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.auth.service.AuthContext): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.auth.service;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's authentication: keeps the auth listeners (one list for the device). A log-in
 * handed to it is passed on to the listeners; a log-out lock is granted to any token.
 */
public class AuthContext {

    private static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public AuthContext() throws AuthContextException {
    }

    public void addAuthListener(AuthListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeAuthListener(AuthListener listener) {
        listeners.remove(listener);
    }

    public boolean lockLogout(Object token) {
        return token != null;
    }

    public void unlockLogout(Object token) {
    }

    /** A log-in on the device (result 0: success). */
    public void login(AuthSubject subject, int result) {
        LoginEvent event = new LoginEvent(this, result, subject);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((AuthListener) it.next()).login(event);
        }
    }
}
