/*
 * Plugs LDAP-confirm authentication into the provider framework: it names the login module and
 * principal class, turns a profile's "LDAPConfirm" properties into a flat settings map, and builds
 * a directory tool for a user. getDirectoryTool opens a directory context through an LDAPServer
 * built from the profile and domain, logging in with the proxy credentials read by ProxySetting.
 * It then wraps that context with a principal converter chosen by getConverter. The proxy password
 * is kept encrypted in the profile as UTF-8 bytes, and setUpProfile and ProxySetting decode it the
 * same way.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.impl.IdentityConverter;
import jp.co.velralio.xgp.common.authentication.impl.PrincipalConverterBuilder;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

public class LDAPProvider implements InternalProvider
{
    /**
     * Length of the authentication type prefix that setUpProfile strips, together with one
     * separator character, from each property key.
     */
    private static final int AUTHENTICATION_TYPE_LENGTH
        = "LDAPConfirm".length();

    /**
     * Holds no per-profile resources, so cleanup only rejects a null profile.
     */
    public void cleanUpProfile(Profile profile) throws IOException
    {
        if (null == profile)
        {
            throw new NullPointerException("profile is null.");
        }
    }

    public Configuration getConfiguration()
    {
        return LDAPConfiguration.INSTANCE;
    }

    public String getLoginModuleClass()
    {
        return "jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm.LDAPLoginModule";
    }

    public Class getPrincipalClass()
    {
        return LDAPConfirmPrincipal.class;
    }

    /**
     * A NamingException while building the LDAP converter is logged as a warning and answered with
     * IdentityConverter, so the failure does not reach the caller.
     */
    public PrincipalConverter newConverter(DirectoryDataAccessor dda, Object dirctx)
    {
        try
        {
            return new LDAPPrincipalConverter(dda, dirctx);
        } catch (NamingException e)
        {
            AuthenticationLog.warn("Failed to get LDAPPrincipalConverter", e);
            return IdentityConverter.INSTANCE;
        }
    }

    public String normalizePrincipal(String principal)
    {
        return normalizePrincipalImpl(principal);
    }

    public Map setUpProfile(Profile profile)
    {
        if (null == profile)
        {
            throw new NullPointerException("profile is null.");
        }

        Map settings = new HashMap();

        Iterator itr = profile
                .getAuthenticationPropertyIterator("LDAPConfirm");
        while (itr.hasNext())
        {
            Map.Entry property = (Map.Entry) itr.next();
            // Drops the type prefix and one separator character, so a key made of LDAPConfirm, one
            // separator and "ldapauth:host" becomes "ldapauth:host".
            String key = ((String) property.getKey())
                    .substring(AUTHENTICATION_TYPE_LENGTH + 1);

            // Keys under the nine-character "ldapauth:" prefix are stored without it, so
            // "ldapauth:host" is stored as "host"; any other key is kept only if it contains no
            // colon, so other namespaced keys are left out.
            if (key.startsWith("ldapauth:"))
            {
                settings.put(key.substring(9), property.getValue().toString());
            }
            else if (0 > key.indexOf(':'))
            {
                settings.put(key, property.getValue().toString());
            }
        }

        // The proxy password sits in the encrypted store, so it is fetched on its own, decoded as
        // UTF-8 (or the platform charset if UTF-8 is reported unsupported) and added as text under
        // "proxy_password".
        byte[] buff = profile.getEncryptedAuthenticationProperty(
                "LDAPConfirm",
                "proxy_password");

        if (null != buff)
        {
            String password;
            try
            {
                password = new String(buff, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                password = new String(buff);
            }
            settings.put("proxy_password", password);
        }

        return settings;
    }

    /**
     * Lower-cases with the default locale so that, for example, "Alice" and "ALICE" both become
     * "alice"; a null principal is rejected rather than passed through.
     */
    static String normalizePrincipalImpl(String principal)
    {
        if (null == principal)
        {
            throw new NullPointerException("principal is null.");
        }

        return principal.toLowerCase();
    }

    public DirectoryTool getDirectoryTool(Subject subject,
            String domainName, String authenticationId, String profileName,
            Map options) throws NamingException
    {
        DirectoryDataAccessor dda = new LDAPDirectoryDataAccessor(
                authenticationId, domainName, profileName);
        // Copies the accessor's environment properties into a new Hashtable that is handed to the
        // connector.
        Hashtable jndienv = new Hashtable();
        jndienv.putAll(dda.getEnvProperties());
        AuthenticationLog.debug("Use simple authentication.");

        // options is read only for this debug log; the connection itself logs in with the proxy
        // user name and password taken from the profile.
        AuthenticationLog.debugParam("principal - ",
                (String) options.get(DirContext.SECURITY_PRINCIPAL));
        DirContext dc;
        try
        {
            // Any IOException from reading the profile or connecting is rethrown as a
            // NamingException, the only checked exception this method declares.
            LDAPServer ldap = new LDAPServer(profileName, domainName);
            DefaultDirectoryConnector connector = new DirectoryConnector(ldap);
            ProxySetting proxySetting = new ProxySetting(ProfileUtil.getProfile(
                    profileName,
                    "LDAPConfirm"));
            dc = connector.createDirContext(jndienv,
                    proxySetting.getUserName(), proxySetting.getPassword(),
                    getBooleanProperty(dda, "ssl_enabled"),
                    getBooleanProperty(dda, "start_tls_enabled"));
        } catch (IOException e)
        {
            throw NamingFactory.newNamingException(e);
        }

        PrincipalConverter pc = getConverter(dda, dc);
        // If building the tool fails with an unchecked exception or an error, the context is
        // closed before rethrowing so the open connection is not left behind.
        try
        {
            return new DefaultDirectoryTool(dc, dda, pc);
        } catch (RuntimeException e)
        {
            dc.close();
            throw e;
        } catch (Error e)
        {
            dc.close();
            throw e;
        }
    }

    /**
     * Accepts a Boolean, or any object whose string form parses as true ignoring case; "TRUE"
     * gives true, while "yes", "1" or a missing key give false.
     */
    private static boolean getBooleanProperty(DirectoryDataAccessor dda,
            String key)
    {
        Object obj = dda.getProperty(key);
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).booleanValue();
        }
        else
        {
            return null != obj && Boolean.valueOf(obj.toString()).booleanValue();
        }
    }

    /**
     * A converter named by the principalConverter property is used when the builder can create it;
     * if the name is unset or the builder returns null, newConverter supplies the LDAP converter.
     */
    private PrincipalConverter getConverter(DirectoryDataAccessor dda, DirContext dc)
    {
        String converterName = (String) dda.getProperty("principalConverter");
        if (null != converterName)
        {
            PrincipalConverter converter = PrincipalConverterBuilder.getBuilder()
                    .newConverter(converterName, dda, dc);
            if (null != converter)
            {
                return converter;
            }
        }

        return newConverter(dda, dc);
    }

    public boolean hasDirectoryTool()
    {
        return true;
    }

    public Failover getFailover(Profile profile)
    {
        return new LDAPFailover(profile);
    }

    /**
     * No preparatory login module is used, so the class name is null and its options are empty.
     */
    public String getPrepareLoginModuleClass()
    {
        return null;
    }

    public Map getPrepareLoginModuleOptions(Profile profile)
    {
        return Collections.EMPTY_MAP;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.authentication.spi.InternalProvider#isKerberos()
     */
    public boolean isKerberos()
    {
        return false;
    }

    public DomainInfo getDomainInfo() {
        return null;
    }
}
