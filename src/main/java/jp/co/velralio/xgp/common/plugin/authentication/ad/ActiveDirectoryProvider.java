/*
 * Provides Active Directory authentication and keys most of its choices on the system property
 * xgp.embedded.sdk.type: the exact value "ssdk" selects the SSDK login module, principal class and
 * context factory, and any other value or no value selects the J2SE ones. setUpProfile turns a
 * profile's "ActiveDirectory" authentication properties into a flat map. cleanUpProfile deletes
 * the per-profile file that getKrb5ConfFile names. getDirectoryTool builds an accessor and server,
 * opens a DirContext through the SSDK or J2SE utility, picks a principal converter, and wraps all
 * three in a DefaultDirectoryTool.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.impl.PrincipalConverterBuilder;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosPrincipalSsdk;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

public class ActiveDirectoryProvider implements InternalProvider
{
    /**
     * Equals 15, the length of the type name, so adding one for the separator strips the
     * "ActiveDirectory:" prefix from property keys.
     */
    private static final int AUTHENTICATION_TYPE_LENGTH = "ActiveDirectory".length();

    static final String ALIAS_KEY = "Authentication:alias";

    static final String ATTR_PURPOSE = "xgp.authentication.attribute.internal.purpose";

    static final String ATTR_PURPOSE_TEMPORARY = "temporary";

    public void cleanUpProfile(Profile profile)
    {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        // The boolean result of delete is ignored, so a file that is already gone is not treated
        // as an error.
        getKrb5ConfFile(profile).delete();
    }

    public Configuration getConfiguration()
    {
        return ActiveDirectoryConfiguration.INSTANCE;
    }

    public String getLoginModuleClass()
    {
        // Only an exact "ssdk" value selects the SSDK login module.
        if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
            return ActiveDirectoryLoginModuleSsdk.class.getName();
        } else {
            return ActiveDirectoryLoginModule.class.getName();
        }
    }

    public Class getPrincipalClass()
    {
        if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
            return KerberosPrincipalSsdk.class;
        } else {
            return ActiveDirectoryJ2seUtility.getPrincipalClass();
        }
    }

    public PrincipalConverter newConverter(DirectoryDataAccessor accessor, Object context)
    {
        return new ActiveDirectoryPrincipalConverter(accessor, context);
    }

    public String normalizePrincipal(String principal)
    {
        return normalizePrincipalImpl(principal);
    }

    public Map setUpProfile(Profile profile)
    {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }

        Map map = new HashMap();

        for (Iterator it = profile.getAuthenticationPropertyIterator("ActiveDirectory"); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();

            // Expects every key from the iterator to begin with the 15-character type name and one
            // separator; for example "ActiveDirectory:krbprop:kdc" becomes "krbprop:kdc".
            String key = ((String) entry.getKey()).substring(AUTHENTICATION_TYPE_LENGTH + 1); // plus ':'

            if (key.startsWith("krbprop:")) { //$NON-NLS-1$
                // "krbprop:" is 8 characters, so "krbprop:kdc" is stored under "kdc"; a plain key
                // with the same stripped name overwrites it or is overwritten, whichever comes
                // later in iteration.
                map.put(key.substring(8), entry.getValue());
            } else if (-1 < key.indexOf(':')) {
                // context property, such as alias
            } else { // auth property also.
                // Keys without a colon are copied unchanged; keys that still contain one after
                // stripping are skipped.
                map.put(key, entry.getValue());
            }
        }

        return map;
    }

    static String normalizePrincipalImpl(String principal)
    {
        if (null == principal) {
            throw new NullPointerException("principal is null.");
        }
        // Uses the default locale's lowercase rules.
        return principal.toLowerCase();
    }

    static File getKrb5ConfFile(Profile profile)
    {
        // No separator is inserted, so the storage root must end with one; for example a root of
        // "/tmp/p/" and id "a1" give "/tmp/p/a1.conf".
        return new File(new StringBuffer().append(ProfileManager.INSTANCE.getTemporaryProfileStorageRoot()).append(
            profile.getId()).append(".conf").toString());
    }

    public DirectoryTool getDirectoryTool(Subject krb5Subject, String domainName, String alias, String profileId,
        Map options)
        throws NamingException
    {
        DefaultDirectoryDataAccessor accessor =
            new DefaultDirectoryDataAccessor(alias, domainName, profileId);

        ActiveDirectoryServer server = new ActiveDirectoryServer(profileId, domainName);

        // Only a Boolean.TRUE value enables GSSAPI; a missing key, a string "true" or
        // Boolean.FALSE all select simple authentication.
        boolean useGSS = Boolean.TRUE.equals(options.get("GSSAPI"));
        DirContext dirContext;
        if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
            dirContext =
                ActiveDirectorySsdkUtility.createContext(accessor, krb5Subject, server, useGSS);
        } else {
            dirContext =
                ActiveDirectoryJ2seUtility.createContext(accessor, krb5Subject, server, useGSS);
        }
        PrincipalConverter converter = getConverter(accessor, dirContext);

        // If building the tool throws an unchecked exception or an Error, the context is closed
        // before rethrowing so the open connection is not leaked; on success the tool holds the
        // context.
        try {
            return new DefaultDirectoryTool(dirContext, accessor, converter);
        } catch (RuntimeException e) {
            dirContext.close();
            throw e;
        } catch (Error e) {
            dirContext.close();
            throw e;
        }
    }

    static DirContext createContext(Subject krb5Subject, ActiveDirectoryServer server, boolean useGSS)
        throws NamingException
    {
        // Reads the profile id and domain from the server itself, and uses the fixed alias
        // "ActiveDirectory" instead of a caller-supplied one.
        String profileId = ((ConnectionServer) server).getProfile().getId();
        String domainName = ((ConnectionServer) server).getDomainName();
        DefaultDirectoryDataAccessor accessor =
            new DefaultDirectoryDataAccessor("ActiveDirectory", domainName, profileId);

        if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
            return ActiveDirectorySsdkUtility.createContext(accessor, krb5Subject, server, useGSS);
        } else {
            return ActiveDirectoryJ2seUtility.createContext(accessor, krb5Subject, server, useGSS);
        }
    }

    private PrincipalConverter getConverter(DirectoryDataAccessor accessor, DirContext context)
    {
        // A class name in the "principalConverter" property is tried first; if it is absent or the
        // builder returns null, the default ActiveDirectoryPrincipalConverter from newConverter is
        // used.
        String converterClazz = (String) accessor.getProperty("principalConverter");
        if (null != converterClazz) {
            PrincipalConverter converter = PrincipalConverterBuilder.getBuilder().newConverter(converterClazz, accessor, context);
            if (null != converter) {
                return converter;
            }
        }
        return newConverter(accessor, context);
    }

    public boolean hasDirectoryTool()
    {
        return true;
    }

    public Failover getFailover(Profile profile)
    {
        return new ActiveDirectoryFailover(profile);
    }

    /** {@inheritDoc} */
    public String getPrepareLoginModuleClass()
    {
        return "jp.co.velralio.xgp.common.authentication.krb5.LoginModuleSupporter";
    }

    /** {@inheritDoc} */
    public Map getPrepareLoginModuleOptions(Profile profile)
    {
        return Collections.EMPTY_MAP;
    }

    /** {@inheritDoc} */
    public boolean isKerberos()
    {
        // Reports Kerberos only outside SSDK mode.
        if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
            return false;
        } else {
            return true;
        }
    }

    /** {@inheritDoc} */
    public DomainInfo getDomainInfo()
    {
        return new ActiveDirectoryDomainInfo();
    }
}
