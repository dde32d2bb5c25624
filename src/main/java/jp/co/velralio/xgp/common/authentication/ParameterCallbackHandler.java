/*
 * Answers JAAS callbacks from values fixed at construction: a username, password, key and a map of
 * user inputs. An AuthTypeCallback, sent by GroupLoginModule before each child runs, sets the
 * current auth type, and later input lookups read keys of the form "authType:name". For a Kerberos
 * provider, the name given may carry a domain suffix.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;

public class ParameterCallbackHandler implements CallbackHandler
{

    /**
     * username.
     */
    private final String username;
    /**
     * password.
     */
    private final String password;
    /**
     * key.
     */
    private final Key    key;
    /**
     * input data.
     */
    private final Map userInputs;
    /**
     * authentication type.
     */
    private String              authType;

    /**
     * Create a ParameterCallbackHandler instance.
     * 
     * @param username username.
     * @param password password.
     * @param key key.
     */
    protected ParameterCallbackHandler(final String username, final String password, final Key key,
            final Map userParam) {
        this.username = username;
        this.password = password;
        this.key = key;
        // Private copy of the inputs; a null userParam gives an empty map.
        this.userInputs = new HashMap();
        if (userParam != null) {
            this.userInputs.putAll(userParam);
        }
    }

    /** {@inheritDoc} */
    /**
     * CallbackHandler handle.
     * 
     * @param callbacks target callbacks.
     * @throws IOException cause unknown.
     * @throws UnsupportedCallbackException not supported callback.
     */
    public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // If any callback in the batch is an AuthTypeCallback, only the auth type is updated, and
        // the rest of that batch is not handled.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof AuthTypeCallback) {
                authType = ((AuthTypeCallback) callbacks[i]).authType;
                return;
            }
        }
        for (int i = 0; i < callbacks.length; i++) {
            // Output callbacks need no answer and are skipped.
            if (callbacks[i] instanceof TextOutputCallback) {
                continue;
            } else if (callbacks[i] instanceof NameCallback) {
                // The provider is looked up for the current auth type; only a Kerberos provider
                // gets the name built by doGetName, and others get the plain username.
                final InternalProvider p = ProviderManager.getInstance().getInternalProvider(
                        getAuthType());
                final String name = ((p != null && p.isKerberos())) ? doGetName(callbacks)
                        : username;
                ((NameCallback) callbacks[i]).setName(name);
                AuthenticationLog.debug("Handle NameCallback:" + name);
            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback password = (PasswordCallback) callbacks[i];
                // A new char array is made on each call; a null password leaves the callback's
                // password null.
                password.setPassword(null != this.password ? this.password.toCharArray() : null);
                AuthenticationLog.debug("Handle PasswordCallback.");
            } else if (callbacks[i] instanceof TextInputCallback) {
                TextInputCallback textInput = (TextInputCallback) callbacks[i];
                // The stored input is cast to String, so a non-String value under that prompt
                // throws ClassCastException.
                String textInputString = (String) getUserInput(textInput.getPrompt());
                textInput.setText(textInputString);
            } else if (callbacks[i] instanceof SsoLoginModule.KeyCallback) {
                ((SsoLoginModule.KeyCallback) callbacks[i]).setKey(this.key);
                AuthenticationLog.debug("Handle KeyCallback:");
            } else if (callbacks[i] instanceof SsoLoginModule.UserInfoCallback) {
                ((SsoLoginModule.UserInfoCallback) callbacks[i]).setUserInfo(userInputs);
                AuthenticationLog.debug("Handle UserInfoCallback:");
            } else if (callbacks[i] instanceof ObjectCallback) {
                ObjectCallback objectCallback = (ObjectCallback) callbacks[i];
                Object obj = getUserInput(objectCallback.getPrompt());
                objectCallback.setObject(obj);
            } else {
                // Any other callback type ends the batch with an exception; earlier callbacks in
                // the array have already been filled.
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }

    /**
     * Get user name.
     * 
     * @param callbacks target callbacks.
     * @return user name.
     */
    protected String doGetName(final Callback[] callbacks) {
        // Example: username "user1", auth type "krb", input "krb:domain" = "corp" gives
        // "user1@corp", but gives "user1" if the batch also holds a TextInputCallback or no domain
        // is set.
        final String domain = getDomain();
        if (null == domain || "".equals(domain)) {
            return username;
        }
        boolean b = false;
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof TextInputCallback) {
                b = true;
                break;
            }
        }
        return b ? username : username + "@" + domain;
    }

    /**
     * Get domain.
     * 
     * @return domain.
     */
    protected final String getDomain() {
        return (String) getUserInput("domain");
    }

    /**
     * Get user name.
     * 
     * @return user name.
     */
    protected final String getName() {
        return username;
    }

    /**
     * Get target intput value.
     * 
     * @param key target key.
     * @return value
     */
    protected final Object getUserInput(final String key) {
        // Before the first AuthTypeCallback there is no auth type, so every lookup returns null.
        final String s = getAuthType();
        if (null == s) {
            return null;
        } else {
            // Inputs are scoped per auth type; for example, key "domain" under auth type "ldap"
            // reads "ldap:domain".
            return userInputs.get(s + ":" + key);
        }
    }

    /**
     * Get authentication type.
     * 
     * @return authentication type.
     */
    protected final String getAuthType() {
        return authType;
    }

    /**
     * Carries the auth type to handle; its constructor is package-private, so only code in this
     * package can create one.
     */
    public static class AuthTypeCallback implements Callback
    {
        AuthTypeCallback(final String authType) {
            this.authType = authType;
        }

        private final String authType;
    }
}
