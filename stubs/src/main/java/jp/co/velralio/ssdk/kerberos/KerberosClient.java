/*
 * Stand-in for the device SDK's Kerberos client. Hands on to the JDK's Kerberos: setup takes
 * the log-in properties (common.Property), login logs in with JAAS Krb5LoginModule against the
 * KDC of the krb5.conf named by java.security.krb5.conf, and the SSDK token is a handle to that
 * log-in (see common.SsdkClient). Without setup there is nobody to log in: login answers false.
 */
package jp.co.velralio.ssdk.kerberos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.velralio.ssdk.common.Property;
import jp.co.velralio.ssdk.common.SsdkClient;
import jp.co.velralio.ssdk.common.SsdkClientException;

public class KerberosClient extends SsdkClient {

    private String user;
    private String password;
    private LoginContext loginContext;
    private String token;

    public KerberosClient() {
    }

    public boolean setup(Map loginProperty) throws SsdkClientException {
        if (loginProperty == null || loginProperty.get(Property.USER) == null) {
            return false;
        }
        user = String.valueOf(loginProperty.get(Property.USER));
        Object pw = loginProperty.get(Property.PASSWORD);
        password = pw == null ? "" : pw.toString();
        return true;
    }

    public synchronized boolean login() throws SsdkClientException {
        if (user == null) {
            return false;
        }
        logout();
        Subject subject = new Subject();
        try {
            LoginContext lc = new LoginContext("ssdk", subject, new CallbackHandler() {
                public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                    for (int i = 0; i < callbacks.length; i++) {
                        if (callbacks[i] instanceof NameCallback) {
                            ((NameCallback) callbacks[i]).setName(user);
                        } else if (callbacks[i] instanceof PasswordCallback) {
                            ((PasswordCallback) callbacks[i]).setPassword(password.toCharArray());
                        } else {
                            throw new UnsupportedCallbackException(callbacks[i]);
                        }
                    }
                }
            }, new Configuration() {
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    Map<String, String> options = new HashMap<String, String>();
                    options.put("refreshKrb5Config", "true");
                    options.put("storeKey", "true");
                    return new AppConfigurationEntry[] {new AppConfigurationEntry(
                        "com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
                }
            });
            lc.login();
            loginContext = lc;
        } catch (LoginException e) {
            throw new SsdkClientException(e);
        }
        token = UUID.randomUUID().toString();
        register(token, new Login(subject, user, password));
        return true;
    }

    public synchronized boolean logout() throws SsdkClientException {
        if (loginContext == null) {
            return false;
        }
        unregister(token);
        token = null;
        try {
            loginContext.logout();
        } catch (LoginException e) {
            throw new SsdkClientException(e);
        } finally {
            loginContext = null;
        }
        return true;
    }

    /** The token of the current log-in, or null. */
    public synchronized String getSsdkToken() {
        return token;
    }

    /** The Kerberos principal name of a token's log-in (null when it has none). */
    public String getKrbClientPrincipalName(String ssdkToken) throws SsdkClientException {
        Login login = lookup(ssdkToken);
        if (login == null) {
            throw new SsdkClientException("not logged in");
        }
        for (Iterator it = login.subject.getPrincipals(KerberosPrincipal.class).iterator(); it.hasNext();) {
            return ((KerberosPrincipal) it.next()).getName();
        }
        return null;
    }
}
