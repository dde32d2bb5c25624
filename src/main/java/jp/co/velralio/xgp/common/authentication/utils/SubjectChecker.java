package jp.co.velralio.xgp.common.authentication.utils;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import jp.co.velralio.xgp.common.authentication.AuthInfoCredential;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;

/**
 * SubjectChecker is utility class of checking Subject object.
 *
 */
public class SubjectChecker
{

    /**
     * Return endTime which is value of Kerberos Ticket.endTime in Subject
     * object.
     * <br><br>
     * The endTime is expired date and time of Kerberos.
     *
     * @param subject Subject object.
     *
     * @return An endTime of the Kerberos Ticket that is set in the specified
     *         subject.
     */
    public static Date getKrbTicketEndTime(Subject subject)
    {

        // Private credentials are searched before public ones; the first KerberosTicket found is
        // used, and null means neither set holds one.
        Set privateCredentials = subject.getPrivateCredentials();

        for (Object credential : privateCredentials)
        {

            if (credential instanceof KerberosTicket)
            {

                return ((KerberosTicket) credential).getEndTime();

            }

        }

        Set publicCredentials = subject.getPublicCredentials();

        for (Object credential : publicCredentials)
        {

            if (credential instanceof KerberosTicket)
            {

                return ((KerberosTicket) credential).getEndTime();

            }

        }

        return null;

    }

    /**
     * Return whether the subject object includes Kerberos ticket or not.
     * <P>
     * If method returns <code>true</code>, it means external authentication is
     * succeeded and Kerberos ticket has been issued.
     * <P>
     * Otherwise, If method returns <code>false</code>, it means external
     * authentication is succeeded, but Kerberos ticket has not be issued, or
     * external authentication is failed.
     *
     * @param subject Subject object.
     *
     * @return Returns <code>true</code> if Kerberos ticket has been issued.
     *         Otherwise returns <code>false</code>.
     */
    public static boolean hasKerberosTicket(Subject subject)
    {

        // Checks the same sets in the same order as getKrbTicketEndTime, so a true here means that
        // method finds a ticket.
        Set privateCredentials = subject.getPrivateCredentials();

        for (Object object : privateCredentials)
        {

            if (object instanceof KerberosTicket)
            {

                return true;

            }

        }

        Set publicCredentials = subject.getPublicCredentials();

        for (Object object : publicCredentials)
        {

            if (object instanceof KerberosTicket)
            {

                return true;

            }

        }

        return false;

    }

    /**
     * Return whether the external authentication is done by Kerberos or not. If
     * returned value is <code>true</code>, login operation uses Kerberos
     * configuration. Otherwise returned value is <code>false</code>, login
     * operation uses
     * non-Kerberos configuration.
     *
     * @param subject Subject object.
     *
     * @return Returns <code>true</code> if the external authentication is done
     *         by Kerberos.
     *         Otherwise returns <code>false</code>
     */
    public static boolean isExternalAuthByKerberos(Subject subject)
    {

        // Only the first AuthInfoCredential decides the result, and private credentials win over
        // public ones. With none present the answer is false.
        Set privateCredentials = subject.getPrivateCredentials();

        for (Object object : privateCredentials)
        {

            if (object instanceof AuthInfoCredential)
            {

                return ((AuthInfoCredential) object)
                    .isKrbAuthentication();

            }

        }

        Set publicCredentials = subject.getPublicCredentials();

        for (Object object : publicCredentials)
        {

            if (object instanceof AuthInfoCredential)
            {

                return ((AuthInfoCredential) object)
                    .isKrbAuthentication();

            }

        }

        return false;

    }

    /**
     * Return whether the authentication is done by Kerberos or not by
     * subject object.
     * <P>
     * Returns <code>true</code> if a Kerberos configuration path is set, or
     * if the authentication setting of the subject is marked as Kerberos.
     *
     * @param subject Subject object.
     *
     * @return Returns <code>true</code> if the authentication is done by
     *         Kerberos. Otherwise returns <code>false</code>.
     */
    public static boolean isKrb(Subject subject)
    {

        // A configured krb5 confPath forces true for every subject, before the subject is looked
        // at.
        String confPath = ConfigurationHolder.getConfig()
            .getString("common.auth.krb5.confPath", null);

        if (confPath != null)
        {

            return true;

        }

        boolean isKerberos = false;

        String authName = getAuthSettingName(subject);

        if (authName != null)
        {

            // Settings are stored as keys like krbAuthentication.X.name and
            // krbAuthentication.X.isKrb. The entry whose name equals the subject's authname
            // supplies the flag.
            String[] subKeys = GCAdapter.getSubKeys(
                "krbAuthentication");

            if (subKeys != null)
            {

                for (int i = 0; i < subKeys.length; i++)
                {

                    String subKey = subKeys[i];

                    if (subKey.endsWith(".name"))
                    {

                        String name = GCAdapter.getStringWithFullId(subKey);

                        if (authName.equals(name))
                        {

                            // Swaps the trailing ".name" for ".isKrb". For example,
                            // "krbAuthentication.a.name" becomes "krbAuthentication.a.isKrb".
                            String isKerberosKey
                                = subKey.substring(0,
                                    subKey.lastIndexOf("."))
                                + ".isKrb";

                            isKerberos = GCAdapter.getBooleanWithFullId(
                                isKerberosKey);
                            // The first matching entry wins, and any later entries with the same
                            // name are ignored.
                            break;

                        }

                    }

                }

            }

        }

        return isKerberos;

    }

    /**
     * Return ID for setting(configuration file). ID use MetaComponent as
     * "krbAuthentication" subs.
     *
     * @param subject Subject object.
     * @return ID for setting(configuration file) or <code>null</code> that no
     *         effective configuration file exists.
     */
    public static String getKrbConfigId(Subject subject)
    {

        String prefixKey = "krbAuthentication";

        String authName = getAuthSettingName(subject);

        if (authName != null)
        {

            String[] subKeys = GCAdapter.getSubKeys(
                prefixKey);

            if (subKeys != null)
            {

                for (int i = 0; i < subKeys.length; i++)
                {

                    String subKey = subKeys[i];

                    if (subKey.endsWith(".name"))
                    {

                        String name = GCAdapter.getStringWithFullId(subKey);

                        if (authName.equals(name))
                        {

                            // Takes the text between the first and last dot. For example,
                            // "krbAuthentication.a.name" gives "a". A middle part that contains
                            // dots is kept whole.
                            int startIndex = subKey.indexOf(".");
                            int endIndex = subKey.lastIndexOf(".");
                            String configId = subKey.substring(startIndex
                                + 1,
                                endIndex);
                            return configId;

                        }

                    }

                }

            }

        }

        return null;

    }

    /**
     * Gets user.authname from SSOOptionalInfo.
     *
     * @param subject subject
     * @return user.authname
     */
    private static String getAuthSettingName(Subject subject)
    {

        if (subject == null)
        {

            return null;

        }

        // get SSOOptionalInfo from SSOPrincipal.
        try
        {

            // The principal class is loaded by name, so this method has no compile-time dependency
            // on it. If the class is missing, the error is logged and null is returned.
            Class cls = Class
                .forName("jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal");
            Method getOptInfoMethod = cls.getMethod("getOptionalInfo",
                new Class[ ] {});
            Object principal;

            // Iterates over a copy of the principal set, and the first principal of that class
            // decides the result.
            HashSet set = new HashSet(subject.getPrincipals());

            for (Iterator it = set.iterator(); it.hasNext();)
            {

                principal = it.next();
                if (cls.isInstance(principal))
                {

                    Map optInfo = (Map) getOptInfoMethod.invoke(principal,
                        new Object[ ] {});
                    // Returns null when the optional info has no "user.authname" entry.
                    return (String) optInfo.get("user.authname");

                }

            }

        }
        catch (Exception e)
        {

            AuthenticationLog.error(
                "Failed to getAuthSettingName. ErrMsg: " + e.getMessage(), e);

        }
        return null;

    }

}
