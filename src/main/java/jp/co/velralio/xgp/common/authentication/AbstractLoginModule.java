package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;
import java.util.Arrays;

import javax.security.auth.login.LoginException;

/**
 * Base of the login modules that authenticate a user against one auth type: doLogin fills
 * {@link #_userPrincipals}, commit adds them to the subject and logout removes them. Options are
 * the strings the provider's setUpProfile made.
 */
public abstract class AbstractLoginModule extends AbstractSimpleLoginModule {

    /** The principals of the authenticated user, set by doLogin. */
    protected Principal[] _userPrincipals;

    protected void doCommit() throws LoginException {
        // Principals are added only when doLogin set them and a subject exists; commit reports
        // success either way.
        if (null != this._userPrincipals && null != getSubject()) {
            getSubject().getPrincipals().addAll(Arrays.asList(this._userPrincipals));
        }
    }

    protected void doLogout() throws LoginException {
        // A read-only subject keeps its principals, but the field is cleared in both cases.
        if (null != this._userPrincipals && null != getSubject() && !getSubject().isReadOnly()) {
            getSubject().getPrincipals().removeAll(Arrays.asList(this._userPrincipals));
        }
        this._userPrincipals = null;
    }

    protected void doAbortSucceededLogin() throws LoginException {
        this._userPrincipals = null;
    }

    protected final String getStringOption(String name) {
        Object value = getOptions().get(name);
        return null != value ? value.toString() : null;
    }

    protected final boolean getBooleanOption(String name) {
        // Only "true", in any letter case, counts; a missing option or any other text is false.
        return "true".equalsIgnoreCase(getStringOption(name));
    }

    /** Option "tryFirstPass": use the shared name and password, prompt if they fail. */
    protected final boolean triesFirstPass() {
        return getBooleanOption("tryFirstPass");
    }

    /** Option "useFirstPass": use only the shared name and password. */
    protected final boolean usesFirstPass() {
        return getBooleanOption("useFirstPass");
    }

    protected final boolean isDebugMode() {
        // Either the module's "debug" option or the logger's debug level turns tracing on.
        return getBooleanOption("debug") || AuthenticationLog.isDebugEnabled();
    }

    protected final void debug(String message, Object value) {
        AuthenticationLog.debugParam(message, value);
    }

    /** Writes a trace line of this module to the authentication log. */
    protected final void logMessage(String message) {
        AuthenticationLog.debug("[" + getClass().getName() + "] " + message);
    }

    /** The profile this module was configured for. */
    protected final Profile getProfile() {
        String id = getProfileId();
        // Without a "profileID" option there is no profile and the result is null.
        return null != id ? ProfileManager.INSTANCE.getProfile(id) : null;
    }
}
