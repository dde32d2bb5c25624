package jp.co.velralio.xgp.common.authentication.krb5;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * Runs actions one at a time, restoring system properties after each and reloading the Kerberos
 * configuration.
 */
public class Krb5Environment
{

    private static final Krb5Environment instance = new Krb5Environment();
    private final Object lock;

    private Krb5Environment()
    {
        lock = new Object();
    }

    public static Object executeAction(Action action)
        throws Exception
    {
        return instance.runWithSunConfig(action);
    }

    public boolean refreshKrb5Conf()
        throws LoginException
    {
        try {
            // Makes the Kerberos library read the krb5.conf named by the current system
            // properties.
            Config.refresh();
            return true;
	    }catch(KrbException krbex) {
	        AuthenticationLog.debug("Failed to refresh Kerberos configurations.", krbex);
	        LoginException lex = new LoginException(krbex.getMessage());
            ExceptionHelper.initCause(lex, krbex);
            throw lex;
    	}catch(NoClassDefFoundError norepex) {
    		// Sun Kerberos パッケージ不使用
    		AuthenticationLog.debug("No Sun Kerberos package.", norepex);
    	}
        return false;
    }

    static void applyKrb5Conf(Krb5Config protocol)
    {
        try
        {
            String krb5_conf_path = krb5ConfPath(protocol.getProfileId());
            File krb5_conf = new File(protocol.writeKrb5Conf(krb5_conf_path));
            if(krb5_conf.isFile())
            {
                AuthenticationLog.debug((new StringBuffer(String.valueOf(krb5_conf.getAbsolutePath()))).append(" exists.").toString());
                // Both properties are set only after the file exists and are reset when the action
                // ends.
                System.setProperty("java.security.krb5.conf", krb5_conf.getAbsolutePath());
                System.setProperty("xgp.auth.timeout", String.valueOf(protocol.getTimeout()));
            } else
            {
                AuthenticationLog.warn((new StringBuffer(String.valueOf(krb5_conf.getAbsolutePath()))).append(" does not exist.").toString());
            }
        }
        catch(IOException e)
        {
            AuthenticationLog.warn("Failed to create krb5.conf", e);
        }
    }

    private Object runWithSunConfig(Action action)
        throws Exception
    {
        // Locking on the Config class covers other users of that class in the same JVM; the
        // private lock is used only when the class is absent.
        Object semaphore = getKrb5SynSemaphore();
        synchronized(semaphore)
        {
            // A copy of the properties is saved before the action and put back afterwards, so the
            // per-KDC settings end with the action.
            Properties orig = (Properties) System.getProperties().clone();
            Object result;
            try
            {
                result = action.run(this);
            }
            finally
            {
                System.setProperties(orig);
                // The system configuration is reloaded only when one is found.
                if(findSystemKrb5Conf() != null)
                {
                    try
                    {
                        refreshKrb5Conf();
                    }
                    catch(LoginException e)
                    {
                        AuthenticationLog.debug("exception occured - ", e);
                    }
                }
            }
            return result;
        }
    }

    /**
     * The lock that guards the JVM-wide Kerberos configuration, the same one executeAction
     * holds: the Sun Config class when it is present, this environment's own lock otherwise.
     */
    public static Object getKrb5SynSemaphore()
    {
        try
        {
            return Class.forName("sun.security.krb5.Config");
        }
        catch (ClassNotFoundException e)
        {
            AuthenticationLog.debug("No Sun Kerberos package.", e);
            return instance.lock;
        }
    }

    /**
     * Whether the Kerberos configuration is JVM-wide (the Sun implementation), so that a bind for
     * one server must set it and run under {@link #getKrb5SynSemaphore()}.
     */
    public static boolean isKrb5SynMode()
    {
        return getKrb5SynSemaphore() != instance.lock;
    }

    /**
     * Writes the krb5.conf of the configuration, makes it the JVM's and reloads it.
     */
    public static void setupKrb5Config(Krb5Config conf)
        throws LoginException
    {
        applyKrb5Conf(conf);
        instance.refreshKrb5Conf();
    }

    /**
     * Makes the krb5.conf written for the profile the subject logged in with the JVM's
     * configuration and reloads it.
     *
     * @throws LoginException the subject has no log-in information or no such file exists
     */
    public static void setKrb5Config(Subject subject)
        throws LoginException
    {
        AuthenticatedInfo info = AuthenticatedInfo.retrieveInstance(subject);
        if(info == null || info.getProfileId() == null)
            throw new LoginException("No authenticated profile in the subject.");
        File conf = new File(krb5ConfPath(info.getProfileId()));
        if(!conf.isFile())
            throw new LoginException(conf.getAbsolutePath() + " does not exist.");
        System.setProperty("java.security.krb5.conf", conf.getAbsolutePath());
        instance.refreshKrb5Conf();
    }

    /** The krb5.conf written for a profile: in the temporary profile storage, named after its id. */
    private static String krb5ConfPath(String profileId)
    {
        return ProfileManager.INSTANCE.getTemporaryProfileStorageRoot() + profileId + ".conf";
    }

    static String findSystemKrb5Conf()
    {
        // The JRE's own file is checked first, then the usual Windows and Unix locations.
        File conf = new File(System.getProperty("java.home"), "lib/security/krb5.conf");
        if(conf.exists() && conf.isFile())
            return conf.getAbsolutePath();
        String candidates[] = {
            "C:/winnt/krb5.ini", "C:/windows/krb5.ini", "/etc/krb5.conf", "/etc/krb5/krb5.conf"
        };
        for(int i = 0; i < candidates.length; i++)
        {
            conf = new File(candidates[i]);
            if(conf.isFile())
                return conf.getAbsolutePath();
        }

        return null;
    }

    public static interface Action
    {

        public abstract Object run(Krb5Environment krb5env)
            throws Exception;
    }

}
