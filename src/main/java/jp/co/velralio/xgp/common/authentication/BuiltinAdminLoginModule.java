/*
 * Gets a user name and password through the JAAS callback handler and checks them against the
 * password bytes that the current profile holds for the builtin auth type. On a match it records
 * one BuiltinAdminPrincipal as the user principal and marks the login succeeded. Each failing step
 * ends in a LoginException.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.impl.BuiltinAdminConfiguration;

/**
 * Login module of the "builtin" auth type (the default provider): the built-in administrator.
 * The password is checked against the encrypted authentication property "builtin"/"password"
 * of the profile; a profile without one lets nobody in.
 */
public class BuiltinAdminLoginModule extends AbstractLoginModule {

    /** Property name of the administrator password in the profile (auth type "builtin"). */
    static final String PASSWORD_PROPERTY = "password";

    /** Principal name used when the caller gives no user name. */
    static final String ADMIN_NAME = "BuiltinAdministrator";

    protected boolean doLogin() throws LoginException {
        TimeStamp.log("builtin authentication...");
        Callback[] callbacks = { new NameCallback("User name"), new PasswordCallback("Password", false) };
        try {
            // Both callbacks are handled in one call; a handler that cannot supply them, or that
            // fails with I/O, aborts the login through wrapException.
            getCallbackHandler().handle(callbacks);
        } catch (UnsupportedCallbackException e) {
            throw wrapException(e);
        } catch (IOException e) {
            throw wrapException(e);
        }
        String name = ((NameCallback) callbacks[0]).getName();
        // PasswordCallback.getPassword returns a copy, so clearing the callback's own array on the
        // next line leaves this local copy usable for the comparison and for savePassword.
        char[] password = ((PasswordCallback) callbacks[1]).getPassword();
        ((PasswordCallback) callbacks[1]).clearPassword();

        Profile profile = getProfile();
        // A missing profile is treated like a profile without a stored password: both lead to the
        // FailedLoginException below.
        byte[] stored = null != profile ? profile.getEncryptedAuthenticationProperty(
                BuiltinAdminConfiguration.AUTHENTICATION_TYPE, PASSWORD_PROPERTY) : null;
        if (null == stored) {
            TimeStamp.log("builtin authentication failed - no password set");
            throw new FailedLoginException("No administrator password is set in profile " + getProfileId());
        }
        byte[] given;
        try {
            // A null password is compared as an empty one; the characters are encoded as UTF-8 so
            // they can be matched byte for byte with the stored value.
            given = new String(null != password ? password : new char[0]).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LoginException(e.getMessage());
        }
        // MessageDigest.isEqual returns false whenever the two arrays differ in length or in any
        // byte.
        if (!MessageDigest.isEqual(stored, given)) {
            TimeStamp.log("builtin authentication failed");
            throw new FailedLoginException("Error:Login failed! Invalid password.");
        }
        // A null or empty user name logs in as BuiltinAdministrator; any other name is kept as
        // typed.
        String principalName = (null == name || "".equals(name)) ? ADMIN_NAME : name;
        this._userPrincipals = new Principal[] { new BuiltinAdminPrincipal(principalName) };
        // The name and password are saved only when one of the first-pass options is on.
        if (triesFirstPass() || usesFirstPass()) {
            saveName(principalName);
            savePassword(password);
        }
        setLoginSucceeded(true);
        TimeStamp.log("builtin authentication succeeded");
        return true;
    }
}
