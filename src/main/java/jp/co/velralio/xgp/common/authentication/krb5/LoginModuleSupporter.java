/*
 * Fetches the user name and password in one callback round and saves both through the base class;
 * handler rejections and I/O failures become LoginException via wrapException.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;

public class LoginModuleSupporter extends AbstractSimpleLoginModule
{

    protected boolean doLogin()
        throws LoginException
    {
        try
        {
            Callback callbacks[] = {
                new NameCallback("user name"), new PasswordCallback("password", false)
            };
            // Both callbacks go to the handler in a single call, which fills them in place before
            // they are read.
            getCallbackHandler().handle(callbacks);
            saveName(((NameCallback)callbacks[0]).getName());
            savePassword(((PasswordCallback)callbacks[1]).getPassword());
            return false;
        }
        catch(UnsupportedCallbackException e)
        {
            throw AbstractSimpleLoginModule.wrapException(e);
        }
        catch(IOException e)
        {
            throw AbstractSimpleLoginModule.wrapException(e);
        }
    }
}
