/*
 * Authenticates a user against Active Directory by wrapping a Krb5LoginModule. initialize passes
 * the JAAS inputs to the wrapped module and reads a profile ID from the options. login looks that
 * profile up and asks the callback handler for a domain name. It then runs the wrapped module's
 * login through KerberosClient.executeAction, using a Krb5Config built for that profile and
 * domain. commit, abort and logout go to whichever wrapped instance is current, since LoginAction
 * may replace it after a failed login. initialize must run before login, because login needs the
 * profile ID and callback handler that initialize stores.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * JAAS を用いた Active Directory プロバイダの {@link LoginModule} クラス。
 */
public class ActiveDirectoryLoginModule implements LoginModule {
    /**
     * The wrapped module that performs the real Kerberos login; LoginAction can swap it for a new
     * instance, so every delegating method acts on the current one.
     */
    private Krb5LoginModule loginModule;
    /**
     * Set from the JAAS options in initialize; it stays null until then.
     */
    private String profileId = null;

    /** JAAS callback handler */
    private CallbackHandler callbackHandler;
    /** JAAS options */
    private Map options;
    /** JAAS Subject */
    private Subject subject;
    /** JAAS shared state */
    private Map sharedState;

    /**
     * コンストラクタ。
     */
    public ActiveDirectoryLoginModule() {
        // Created up front so that setLoginModule can swap it before initialize is called.
        this.loginModule = new Krb5LoginModule();
        this.profileId = null;
    }

    /*
     * @see javax.security.auth.spi.LoginModule#abort()
     */
    public boolean abort() throws LoginException {
        // After LoginAction has replaced the wrapped module, this aborts the replacement and not
        // the instance whose login failed.
        return this.loginModule.abort();
    }

    /*
     * @see javax.security.auth.spi.LoginModule#commit()
     */
    public boolean commit() throws LoginException {
        return this.loginModule.commit();
    }

    /*
     * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject,
     *      javax.security.auth.callback.CallbackHandler, java.util.Map,
     *      java.util.Map)
     */
    public final void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
    {
        // The four JAAS inputs are kept so that LoginAction can initialize a replacement
        // Krb5LoginModule with exactly the same inputs.
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
        this.loginModule.initialize(subject, callbackHandler, sharedState, options);
        // login uses this ID to find the "ActiveDirectory" profile; a missing or unknown ID makes
        // login fail.
        this.profileId = AbstractSimpleLoginModule.getProfileId(options);
        AuthenticationLog.debug("[ActiveDirectoryLoginModule]Getting profile ID: " + this.profileId);
    }

    /*
     * @see javax.security.auth.spi.LoginModule#login()
     */
    public boolean login() throws LoginException {
        TimeStamp.log("ActiveDirectory authentication...");
        AuthenticationLog.debug("ActiveDirectoryLoginModule - " + this.profileId);
        boolean result;
        Profile profile = ProfileUtil.getProfile(profileId, "ActiveDirectory");
        // Fails before any callback is made, so the handler is never asked for a domain when the
        // profile is invalid.
        if (null == profile) {
            throw new LoginException("authentication profile is invalid.");
        }
        AuthenticationLog.debug("profile for ActiveDirectory: " + profile.getId());

        
        // A single TextInputCallback labelled "domain" asks the handler for the domain name; if
        // the handler leaves the text unset, getText returns null.
        Callback[] callbacks = new Callback[1];
        callbacks[0] = new TextInputCallback("domain");
        String domainName = "";
        try {
            this.callbackHandler.handle(callbacks);
            domainName = ((TextInputCallback) callbacks[0]).getText();
        } catch (IOException e) {
            AuthenticationLog.debug("IOException occurred.", e);
            final LoginException le = new LoginException("IOException " + e.getMessage());
            ExceptionHelper.initCause(le, e);
            throw le;
        } catch (UnsupportedCallbackException e) {
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Some callback doesn't handled - " + e.getCallback().getClass(), e);
            }
            final LoginException le =
                new LoginException("Error:" + e.getCallback().toString()
                    + " not available to garner authentication information from the user");
            ExceptionHelper.initCause(le, e);
            throw le;
        }
        AuthenticationLog.debug("domainName=" + domainName);

        try {
            // executeAction receives the domain-specific Krb5Config and runs LoginAction; its
            // Object result is the Boolean that LoginAction boxes.
            ActiveDirectoryServer server =
                new ActiveDirectoryServer(profile.getId(), domainName);
            result =
                ((Boolean) KerberosClient.executeAction(new Krb5Config(server), new LoginAction()))
                    .booleanValue();
            TimeStamp.log("ActiveDirectory authentication succeeded");
        } catch (RuntimeException e) {
            TimeStamp.log("ActiveDirectory authentication failed");
            throw e;
        } catch (Exception e) {
            TimeStamp.log("ActiveDirectory authentication failed");
            // A LoginException from the wrapped module passes through as is; any other checked
            // exception is wrapped, keeping its message and cause.
            if (e instanceof LoginException) {
                throw ((LoginException) e);
            } else {
                final LoginException le = new LoginException(e.getMessage());
                ExceptionHelper.initCause(le, e);
                throw le;
            }
        }

        return result;
    }

    /*
     * @see javax.security.auth.spi.LoginModule#logout()
     */
    public boolean logout() throws LoginException {
        return this.loginModule.logout();
    }

    /**
     * Krb5LoginModule を設定します。
     * 
     * @param loginModule 設定する Krb5LoginModule
     */
    void setLoginModule(Krb5LoginModule loginModule) {
        // Package-private, so the wrapped module can be swapped; a module set after initialize is
        // not initialized by this class.
        this.loginModule = loginModule;
    }
    
    /**
     * Krb5LoginModule を取得します。
     * 
     * @return Krb5LoginModule
     */
    Krb5LoginModule getLoginModule() {
        return this.loginModule;
    }
    
    /**
     * Krb5LoginModule によるログインを実行する Action。
     */
    private class LoginAction implements KerberosClient.Action {
        
        /*
         *  (non-Javadoc)
         * @see jp.co.velralio.xgp.common.authentication.krb5.KerberosClient.Action#run(java.lang.String)
         */
        public Object run(final String domain) throws Exception {

            // Only logs where the krb5.conf system property points and whether that path is a
            // file; it has no effect on the login.
            final String filePath = System.getProperty("java.security.krb5.conf");
            if (null != filePath) {
                final File file = new File(filePath);
                AuthenticationLog.debug("java.security.krb5.conf "
                    + filePath
                    + " => "
                    + file.getAbsolutePath()
                    + " "
                    + file.isFile());
            } else {
                AuthenticationLog.debug("java.security.krb5.conf is null.");
            }

            boolean result;
            // Start time of the attempt, so that the elapsed milliseconds can be passed to
            // KerberosClient.isTimeout.
            long time = System.currentTimeMillis();
            try {
                result = loginModule.login();
            } catch (LoginException e) {
                long elapsed = System.currentTimeMillis() - time;
                AuthenticationLog.debug(e);
                // On a timeout, the failed module is aborted and replaced by a fresh one with the
                // stored JAAS inputs; the assignment writes the outer class's field, so later
                // calls use the new module.
                if (KerberosClient.isTimeout(e, elapsed)) {
                    AuthenticationLog.debug("timeout occurred.");
                    loginModule.abort();
                    loginModule = new Krb5LoginModule(); // login module を再生成。
                    loginModule.initialize(subject, callbackHandler, sharedState, options);
                } else {
                    // DSDK 環境下で実行されている場合も login module を再生成する。
                    if (null != System.getProperty("dsdk.dsdk.version")) {
                        loginModule.abort();
                        loginModule = new Krb5LoginModule(); // login module を再生成。
                        loginModule.initialize(subject, callbackHandler, sharedState, options);
                    }
                }
                // The original exception is always rethrown; any replacement only affects later
                // calls.
                throw e;
            }

            // Boxed because run returns Object; login unboxes it with booleanValue.
            return new Boolean(result);
        }
    }
}
