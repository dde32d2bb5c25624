/*
 * Collects a user name and a password from the callback handler and passes them to the base
 * module's saveName and savePassword. Handler failures become LoginException through
 * wrapException.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.GSNXNameCallback;

public class LoginModuleSupporter extends AbstractSimpleLoginModule {

    @Override
    protected boolean doLogin() throws LoginException {
        try {
            Callback[] callbacks = new Callback[] {
                new GSNXNameCallback("user name"),
                new PasswordCallback("password", false)
            };
            // One handle call fills both callbacks; the casts below rely on index 0 holding the
            // name and index 1 the password.
            getCallbackHandler().handle(callbacks);

            String name = ((GSNXNameCallback) callbacks[0]).getName();
            saveName(name);
            char[] password = ((PasswordCallback) callbacks[1]).getPassword();
            savePassword(password);
            return false;

        } catch (UnsupportedCallbackException ex) {
            throw wrapException(ex);
        } catch (IOException ex) {
            throw wrapException(ex);
        }
    }
}
