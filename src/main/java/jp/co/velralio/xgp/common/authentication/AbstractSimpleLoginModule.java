package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * Base of the library's JAAS login modules. Subclasses implement {@link #doLogin()} (and call
 * {@link #setLoginSucceeded(boolean)} on success); commit, abort and logout call the other hooks
 * only after a successful login. The name and password can be shared with the next modules
 * under the standard JAAS shared-state keys (as Krb5LoginModule's tryFirstPass reads them).
 */
public abstract class AbstractSimpleLoginModule implements LoginModule {

    /** Shared-state key of the user name (JAAS convention). */
    public static final String SHARED_NAME = "javax.security.auth.login.name";

    /** Shared-state key of the password (JAAS convention). */
    public static final String SHARED_PASSWORD = "javax.security.auth.login.password";

    private Subject subject;

    private CallbackHandler callbackHandler;

    /**
     * Non-null defaults, so saveName and getOptions work even before initialize.
     */
    private Map sharedState = new HashMap();

    private Map options = Collections.EMPTY_MAP;

    private boolean loginSucceeded;

    private boolean committed;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        // A null shared state is replaced by a private map, so saved names then reach no other
        // module.
        this.sharedState = null != sharedState ? sharedState : new HashMap();
        this.options = null != options ? options : Collections.EMPTY_MAP;
        this.loginSucceeded = false;
        this.committed = false;
    }

    public boolean login() throws LoginException {
        // Both flags are reset on every attempt. Commit after a failed re-login therefore returns
        // false even if an earlier login succeeded.
        this.loginSucceeded = false;
        this.committed = false;
        // Returning true is not enough; doLogin must also call setLoginSucceeded(true) or commit
        // will return false.
        return doLogin();
    }

    public boolean commit() throws LoginException {
        // False tells JAAS to ignore this module, for a failed or ignored login.
        if (!this.loginSucceeded) {
            return false;
        }
        doCommit();
        // The committed flag is set only after doCommit returns; if doCommit throws, abort takes
        // the uncommitted path.
        this.committed = true;
        return true;
    }

    public boolean abort() throws LoginException {
        if (!this.loginSucceeded) {
            return false;
        }
        // A committed login is undone through logout, so doLogout removes what doCommit added.
        if (this.committed) {
            logout();
        } else {
            doAbortSucceededLogin();
            this.loginSucceeded = false;
        }
        return true;
    }

    public boolean logout() throws LoginException {
        // doLogout runs even without a successful login, so the hooks must cope with empty state.
        doLogout();
        this.loginSucceeded = false;
        this.committed = false;
        return true;
    }

    /**
     * Authenticates; returns false when this module is to be ignored.
     */
    protected abstract boolean doLogin() throws LoginException;

    /** Puts the result into the subject after a successful login. */
    protected void doCommit() throws LoginException {
    }

    /** Removes what doCommit put into the subject. */
    protected void doLogout() throws LoginException {
    }

    /** Drops the state of a login that succeeded but is not committed. */
    protected void doAbortSucceededLogin() throws LoginException {
    }

    protected final Subject getSubject() {
        return this.subject;
    }

    protected final CallbackHandler getCallbackHandler() {
        return this.callbackHandler;
    }

    protected final Map getSharedState() {
        return this.sharedState;
    }

    protected final Map getOptions() {
        return this.options;
    }

    protected final String getProfileId() {
        return getProfileId(this.options);
    }

    protected final void setLoginSucceeded(boolean succeeded) {
        this.loginSucceeded = succeeded;
    }

    protected final void saveName(String name) {
        this.sharedState.put(SHARED_NAME, name);
    }

    protected final void savePassword(char[] password) {
        // A copy is stored as char[], as the JAAS shared-state convention expects; the caller may
        // clear its own array afterwards.
        this.sharedState.put(SHARED_PASSWORD, null != password ? password.clone() : null);
    }

    /** The profile ID the configuration gave this module (option "profileID"). */
    public static String getProfileId(Map options) {
        // A non-String "profileID" option throws ClassCastException.
        return null != options ? (String) options.get("profileID") : null;
    }

    public static LoginException wrapException(UnsupportedCallbackException e) {
        LoginException le = new LoginException("Error:" + e.getCallback()
            + " not available to gather authentication information from the user");
        ExceptionHelper.initCause(le, e);
        return le;
    }

    public static LoginException wrapException(IOException e) {
        LoginException le = new LoginException("IOException " + e.getMessage());
        ExceptionHelper.initCause(le, e);
        return le;
    }
}
