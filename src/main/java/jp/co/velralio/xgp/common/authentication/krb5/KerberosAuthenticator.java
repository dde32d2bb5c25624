/*
 * Logs a user into Kerberos through JAAS, naming the login configuration entry by the profile's
 * id. When the global UPN setting reads "true", a name of the form name@domain is split: the part
 * before the last "@" becomes the login name and the rest goes into the options map under a domain
 * key. The login name, password, key and options then go to a RealmCallbackHandler inside
 * Krb5Environment.executeAction, which runs the login under the Kerberos configuration lock and
 * restores the system properties afterwards. Checked failures reach the caller as LoginException.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.security.Key;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.common.util.InstanceProvider;

public class KerberosAuthenticator
{

    /**
     * Global configuration key whose value turns name splitting on only when it equals
     * DEFAULT_UPN_SETTING; a missing setting defaults to on.
     */
    private String userPrincipalNameKey = "Authentication.kerberos.userprincipalname";
    public static final String DEFAULT_UPN_SETTING = "true";
    private final Profile profile;

    public KerberosAuthenticator(final Profile p)
    {
        if(p == null)
            throw new NullPointerException("profile is null");
        else
        {
            profile = p;
            return;
        }
    }

    /**
     * options must not be null: it is read for the debug log on every call and, when a domain is
     * split off, written in place, so the caller's map carries the domain afterwards.
     */
    public LoginContext login(String userName, final String password, final Key key, final Subject subject, Map options)
        throws LoginException, AuthenticationException
    {
        final String userName1;
        final Map options1;
        final Subject subject1;
        try
        {
            GlobalConfiguration config = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
            String userPrincipalName = config.getString(userPrincipalNameKey, DEFAULT_UPN_SETTING);

            // Final copies let the anonymous action below capture these values, since userName
            // itself is reassigned.
            userName1 = userName;
            options1 = options;
            subject1 = subject;

            String domainKey = "ActiveDirectory:domain";

            AuthenticationLog.debug((new StringBuffer("name - ")).append(userName).toString());
            if(DEFAULT_UPN_SETTING.equals(userPrincipalName)) {
                List authList = (List)options1.get("jp.co.velralio.xgp.common.authentication.AuthenticationTypeList");
                // authListがnullの場合にはActiveDirectoryに対する認証をおこなうものとみなす。
                if ((authList != null) && !authList.contains("ActiveDirectory")) {
                    domainKey = "ActiveDirectoryConfirm:domain";
                }
                if(userName1 != null)
                {
                    int at_mark = userName1.lastIndexOf("@");
                    // The "@" must have text on both sides; with lastIndexOf, "a@b@c" gives
                    // at_mark 3, login name "a@b" and domain "c", while "@c" or "a@" keep the
                    // whole name.
                    if(at_mark > 0 && at_mark < userName1.length() - 1)
                    {
                        userName = userName1.substring(0, at_mark);
                        options1.put(domainKey, userName1.substring(at_mark + 1));
                    } else
                    {
                        userName = userName1;
                    }
                } else
                {
                    userName = userName1;
                }
            }
            AuthenticationLog.debug((new StringBuffer("userName - ")).append(userName).append(", domain - ").append(options1.get(domainKey)).toString());
            final String loginName = userName;
            return (LoginContext)Krb5Environment.executeAction(new Krb5Environment.Action() {

                public final Object run(Krb5Environment env)
                    throws LoginException
                {
                    LoginContext lc;
                    // Without a subject JAAS creates a fresh Subject; with one, the login modules
                    // fill the caller's subject.
                    if(subject1 == null)
                        lc = new LoginContext(getProfile(KerberosAuthenticator.this).getId(), new RealmCallbackHandler(loginName, password, key, options1));
                    else
                        lc = new LoginContext(getProfile(KerberosAuthenticator.this).getId(), subject1, new RealmCallbackHandler(loginName, password, key, options1));
                    lc.login();
                    return lc;
                }

            }
);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // Any other checked exception from executeAction is wrapped in a LoginException that
            // keeps the original as its cause.
            if(e instanceof LoginException)
                throw (LoginException)e;
            LoginException ex = new LoginException(e.getMessage());
            ExceptionHelper.initCause(ex, e);
            throw ex;
        }
    }

    static Profile getProfile(KerberosAuthenticator authenticator)
    {
        return authenticator.profile;
    }
}
