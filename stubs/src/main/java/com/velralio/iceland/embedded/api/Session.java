/*
 * Stand-in for the device's embedded log-in/accounting service API (the panel session; nobody is ever logged in). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class Session {

    Session() {
    }

    /** The session id (billing user code), or null when nobody is logged in. */
    public String getId() {
        return null;
    }

    /** The logged-in user's Subject, or null. */
    public javax.security.auth.Subject getSubject() {
        return null;
    }

    /** The logged-in user, or null. */
    public UserInfo getUserInfo() {
        return null;
    }

    public void login(AuthInfo[] authInfos) throws IceErrorCodeException {
        login(authInfos, null);
    }

    public void login(AuthInfo[] authInfos, LoginOptions options) throws IceErrorCodeException {
        throw new AuthExtFaildException(IcelandImpl.NO_SERVICE, "no log-in service on this machine", null);
    }

    public void login(UserInfo userInfo, LoginOptions options, SessionAttributes attributes) throws IceErrorCodeException {
        throw new AuthExtFaildException(IcelandImpl.NO_SERVICE, "no log-in service on this machine", null);
    }

    public void logout() throws LogoutException {
        throw new AlreadyLoggedOutException(IcelandImpl.NO_SERVICE, "nobody is logged in");
    }

    public void addSessionListener(SessionListener listener) {
    }

    public void removeSessionListener(SessionListener listener) {
    }
}
