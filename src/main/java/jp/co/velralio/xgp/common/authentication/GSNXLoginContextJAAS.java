/*
 * Adapts a JAAS LoginContext to the GSNXLoginContext interface: each constructor either builds a
 * new LoginContext from a configuration name plus a Subject, a CallbackHandler or both, or adopts
 * a ready one, and login, logout and getSubject then pass straight through to it.
 */
package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * JAAS の LoginContext の wrapper.
 */
public class GSNXLoginContextJAAS implements GSNXLoginContext {

    /** the actual login context. */
    private LoginContext loginContext;

    /**
     * The name picks the JAAS configuration entry; JAAS throws LoginException if neither that
     * entry nor an "other" entry exists.
     */
    public GSNXLoginContextJAAS(String name, Subject subject) throws LoginException {
        this.loginContext = new LoginContext(name, subject);
    }

    public GSNXLoginContextJAAS(String name, CallbackHandler callbackHandler) throws LoginException {
        this.loginContext = new LoginContext(name, callbackHandler);
    }

    public GSNXLoginContextJAAS(String name,
            Subject subject,
            CallbackHandler callbackHandler) throws LoginException {
        this.loginContext = new LoginContext(name, subject, callbackHandler);
    }

    public GSNXLoginContextJAAS(LoginContext loginContext) throws LoginException {
        this.loginContext = loginContext;
    }

    /**
     * {@inheritDoc}
     */
    public void login() throws LoginException {
        this.loginContext.login();
    }

    /**
     * {@inheritDoc}
     */
    public void logout() throws LoginException {
        this.loginContext.logout();
    }

    /**
     * {@inheritDoc}
     */
    public Subject getSubject() {
        // When no Subject was passed to the constructor, JAAS returns null here until login
        // succeeds.
        return this.loginContext.getSubject();
    }
}
