/*
 * LoginModule whose phases all log a message and return true without reading credentials or
 * changing the Subject. As a child of a GroupLoginModule it always counts as a success, and during
 * commit its auth type is recorded in the ResultCollector.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class PassoireLoginModule implements LoginModule
{
    /** {@inheritDoc} */
    public boolean abort() throws LoginException {
        AuthenticationLog.debug("PassoireLoginModule#abort()");
        return true;
    }

    /** {@inheritDoc} */
    public boolean commit() throws LoginException {
        AuthenticationLog.debug("PassoireLoginModule#commit()");
        return true;
    }

    /** {@inheritDoc} */
    public final void initialize(final Subject subject, final CallbackHandler callbackHandler,
            final Map sharedState, final Map options) {
        // do nothing
    }

    /** {@inheritDoc} */
    public boolean login() throws LoginException {
        AuthenticationLog.debug("PassoireLoginModule#login()");
        return true;
    }

    /** {@inheritDoc} */
    public boolean logout() throws LoginException {
        AuthenticationLog.debug("PassoireLoginModule#logout()");
        return true;
    }
}
