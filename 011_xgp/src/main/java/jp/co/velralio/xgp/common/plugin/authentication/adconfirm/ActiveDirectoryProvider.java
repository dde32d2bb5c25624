/*
 * Supplies the Active Directory plugin to the authentication framework: it turns a profile's
 * authentication properties into a settings map, names the login module, principal and supporter
 * classes, and builds directory tools over an open directory context. getDirectoryTool resolves
 * the profile and proxy setting, adds the subject's Kerberos principal to the subject only while
 * createContext opens the context, then wraps that context with a principal converter.
 * createContext binds with GSSAPI inside a Kerberos environment when isGSS allows it, and
 * otherwise binds simply with the proxy account's name and password. Class objects are looked up
 * once and cached in static fields shared by every instance.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryTool;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.impl.PrincipalConverterBuilder;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

public class ActiveDirectoryProvider implements InternalProvider {
    /**
     * 内部属性：認証元の別名（alias）を表す属性名。
     */
    static final String ALIAS_KEY = "Authentication:alias";
    
    /**
     * 内部属性ATTR_PURPOSEキーに用いる属性名
     */
    static final String ATTR_PURPOSE = "xgp.authentication.attribute.internal.purpose";
    /**
     * 内部属性ATTR_PURPOSEに与える値：一時的な認証情報である事を表す
     */
    static final String ATTR_PURPOSE_TEMPORARY = "temporary";
    
    /**
     * Length of the authentication type prefix; setUpProfile cuts this many characters plus one
     * separator character off each property key, so a key is taken to start with the type name and
     * one separator.
     */
    private static final int AUTHENTICATION_TYPE_LENGTH =
                                 "ActiveDirectoryConfirm".length();
    
    /**
     * Filled lazily by classForName on first use; a missing class surfaces as NoClassDefFoundError
     * at that point, not at load time.
     */
    private static Class loginModuleClassCache;
    private static Class principalClassCache;
    private static Class loginSupporterClassCache;
    
    /**
     * Shared by the provider and the converter so both compare principals in lower case; a null
     * principal is rejected rather than passed through.
     */
    static String normalizePrincipalImpl(String principal) {
        if (null == principal) {
            throw new NullPointerException("principal is null.");
        }
        return principal.toLowerCase();
    }


    /**
     * Deletes the per-profile Kerberos config file built by getKrb5ConfFile; the result of delete
     * is ignored, so a file that does not exist is not an error.
     */
    public void cleanUpProfile(Profile profile) {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }

        File krb5confFile = getKrb5ConfFile(profile);
        krb5confFile.delete();
    }


    public Configuration getConfiguration() {
        return ActiveDirectoryConfiguration.INSTANCE;
    }


    /**
     * Returns the name, not the Class, but the lookup still proves the class can be loaded before
     * the name is handed out.
     */
    public String getLoginModuleClass() {
        if (null == loginModuleClassCache) {
            loginModuleClassCache = classForName("jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryLoginModule");
        }
        return loginModuleClassCache.getName();
    }

    public Class getPrincipalClass() {
        if(null == principalClassCache) {
            principalClassCache = classForName("jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryPrincipal");
        }
        return principalClassCache;
    }

    public PrincipalConverter newConverter(DirectoryDataAccessor dataAccessor, Object context) {
            return new ActiveDirectoryPrincipalConverter(dataAccessor, context);
    }

    public String normalizePrincipal(String principal) {
        return normalizePrincipalImpl(principal);
    }
    
    
    /**
     * Example: a key whose tail after the prefix and separator is "krbprop:kdc" is stored as
     * "kdc", a tail "timeout" is stored as "timeout", and a tail "x:y" is dropped because it still
     * holds a colon.
     */
    public Map setUpProfile(Profile profile) {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        
        // プロファイルの認証プロパティを読み出す
        Map info = new HashMap();
        Iterator itProp = profile.getAuthenticationPropertyIterator("ActiveDirectoryConfirm");
        while (itProp.hasNext()) {
            Map.Entry entry = (Map.Entry)itProp.next();

            String key = ((String)entry.getKey()).substring(AUTHENTICATION_TYPE_LENGTH + 1);
            if (key.startsWith("krbprop:")) {
                // 8 is the length of "krbprop:", so only the Kerberos property name is kept as the
                // key.
                info.put(key.substring(8), entry.getValue());
            } else if (0 > key.indexOf(':')) {
                info.put(key, entry.getValue());
            }
        }
        return info;
    }


    /**
     * The path is plain concatenation of storage root, profile id and ".conf"; no separator is
     * inserted between root and id.
     */
    static File getKrb5ConfFile(Profile profile) {
        return new File(ProfileManager.INSTANCE.getTemporaryProfileStorageRoot() + profile.getId() + ".conf");
    }

    /**
     * Opens a context for the given domain as the subject, then builds a DefaultDirectoryTool from
     * it; on success the tool owns the context, on failure here the context is closed.
     */
    public DirectoryTool getDirectoryTool(Subject subject, String domain,
                                          String namespace, String id,
                                          Map detectedProperties) throws NamingException {
        DirectoryDataAccessor dataAccessor = new DefaultDirectoryDataAccessor(namespace, domain, id);
        Profile profile = ProfileUtil.getProfile(id, dataAccessor.getAuthType());
        ProxySetting proxy_setting = new ProxySetting(profile);
        
        DirContext context;
        KerberosPrincipal principal = getKrbPrincipal(subject);
        try {
        	// The Kerberos principal sits in the subject's principal set only while the context is
        	// created; the finally block takes it out again, so the subject ends as it started
        	// even when createContext throws.
        	if (null != principal) {
        		subject.getPrincipals().add(principal);
        	}
        	context = createContext(dataAccessor, subject, new ActiveDirectoryServer(id, domain), proxy_setting);
        } finally {
        	if (null != principal) {
        		subject.getPrincipals().remove(principal);
        	}
        }
        
        // The converter is built after the context because its constructor reads the context's
        // name in the namespace.
        PrincipalConverter converter = getConverter(dataAccessor, context);
        // If the tool constructor throws an unchecked exception or error, the freshly opened
        // context is closed before rethrowing so the connection is not left open.
        try {
        	return new DefaultDirectoryTool(context, dataAccessor, converter);
        } catch (RuntimeException e) {
            context.close();
            throw e;
        } catch (Error e) {
            context.close();
            throw e;
        }
    }
    
    /**
     * Uses the first ActiveDirectoryPrincipal found in the subject and returns its wrapped
     * Kerberos principal, or null when the subject holds none; it fills the same class cache as
     * getPrincipalClass.
     */
    private KerberosPrincipal getKrbPrincipal(Subject subject) {
    	Iterator it = 
            subject.getPrincipals(null != principalClassCache ? principalClassCache
                    : (principalClassCache = classForName("jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryPrincipal"))).iterator();
        if (it.hasNext()) {
            return (KerberosPrincipal)(((ActiveDirectoryPrincipal)it.next()).getPrincipal());
        } else {
        	return null;
        }
    }

    /**
     * Simple-bind path: the environment is a copy of the accessor's properties, with the provider
     * URL replaced only for a no-retry server that carries a URL; the proxy account's credentials
     * and the ssl_enabled and start_tls_enabled flags drive the bind.
     */
    static DirContext createContext(DirectoryDataAccessor dataAccessor, ActiveDirectoryServer server, ProxySetting proxy_setting)
    		throws NamingException {
        AuthenticationLog.debug("Use simple authentication.");
    
        DirContext context;
        Hashtable env = new Hashtable();
        env.putAll(dataAccessor.getEnvProperties());
        if (server instanceof ActiveDirectoryServerNoRetry) {
        	if (null != ((ActiveDirectoryServerNoRetry)server).getProviderURL()) {
        		env.put(DirContext.PROVIDER_URL, ((ActiveDirectoryServerNoRetry)server).getProviderURL());
        	}
        }
    
        DefaultDirectoryConnector connector = new DirectoryConnector(server);
        try {
            context = connector.createDirContext(env, proxy_setting.getUserPrincipalName(), proxy_setting.getPassword(),
            		getBooleanProperty(dataAccessor, "ssl_enabled"), 
            		getBooleanProperty(dataAccessor, "start_tls_enabled"));
        } catch (IOException e) {
            // IOException from the connector is rethrown as the framework's NamingException so
            // callers see a single failure type.
            throw NamingFactory.newNamingException(e);
        }
        return context;
    }
    
    /**
     * GSS is used only when "Authentication.gss" is true; when the system property
     * "dsdk.dsdk.version" is set, the server's domain must also equal the user's domain ignoring
     * case. Example: flag true, property set, server domain "a.example", user domain "b.example"
     * gives false, so simple bind is used.
     */
    static boolean isGSS(ActiveDirectoryServer server, String userDomainName) {
    	if (!ConfigurationHolder.getConfig().getBoolean("Authentication.gss", false)) {
    		return false;
    	}
    	String domainName = ((ConnectionServer)server).getDomainName();
    	if ((null != System.getProperty("dsdk.dsdk.version"))
        		&& !domainName.equalsIgnoreCase(userDomainName)) {
    		AuthenticationLog.debug("domainName: " + domainName);
    		AuthenticationLog.debug("userDomainName: " + userDomainName);
        	return false;
        }
    	return true;
    }
    
    private static DirContext createContext(final DirectoryDataAccessor dataAccessor, final Subject subject, 
    		ActiveDirectoryServer server, ProxySetting proxy_setting) throws NamingException {
        DirContext context;
        if (isGSS(server, proxy_setting.getDomainName())) {
        	AuthenticationLog.debug("Use GSS authentication.");
        	
            Hashtable env = new Hashtable();
            env.putAll(dataAccessor.getEnvProperties());
            // Copy held in a final local so the anonymous KerberosClient.Action below can reach
            // it.
            final Hashtable finalEnv = env;
    
            final DirectoryConnector connector = new DirectoryConnector(server);
            try {
            	// Call chain: Krb5Environment.executeAction runs DoAsAction, which refreshes the
            	// Kerberos config and runs the KerberosClient action with the server's Krb5Config;
            	// that action runs ActiveDirectoryAction via Subject.doAs, so the GSSAPI bind uses
            	// the subject's credentials.
            	Krb5Environment.Action action = new DoAsAction(
            			new Krb5Config(server),
            			new KerberosClient.Action() {
            				public Object run(String canonicalKdc) throws Exception {
            					return Subject.doAs(subject, new ActiveDirectoryAction(
            							finalEnv, connector));
            				}
            			});
                context = (DirContext) Krb5Environment.executeAction(action);
            } catch (PrivilegedActionException e) {
                Exception nested = e.getException();
                if (nested instanceof RuntimeException) {
                    throw (RuntimeException)nested;
                } else if (nested instanceof NamingException) {
                	AuthenticationLog.debugParam("Subject: ", subject);
                    throw (NamingException)nested;
                } else {
                    throw NamingFactory.newNamingException(nested);
                }
            } catch (RuntimeException e) {
                AuthenticationLog.debug("Failed to create DirContext.", e);
                throw e;
            } catch (Exception e) {
                throw NamingFactory.newNamingException(e);
            }
        } else {
        	context = createContext(dataAccessor, server, proxy_setting);
        }
        return context;
    }
    /**
     * A Boolean value is used as is, any other value is parsed from its toString with
     * Boolean.valueOf, and a missing value means false; for example "TRUE" gives true while "yes"
     * or "1" give false.
     */
    private static boolean getBooleanProperty(DirectoryDataAccessor dataAccessor, String name) {
    	Object o = dataAccessor.getProperty(name);
    	if (o instanceof Boolean) {
    		return ((Boolean)o).booleanValue();
    	} else if (null != o) {
    		return (Boolean.valueOf(o.toString())).booleanValue();
    	} else {
    		return false;
    	}
    }
    
    
    /**
     * A "principalConverter" property names a custom converter built by PrincipalConverterBuilder;
     * when it is absent or the builder returns null, the Active Directory converter is used.
     */
    private PrincipalConverter getConverter(DirectoryDataAccessor dataAccessor, DirContext context) {
    	String custom = (String)dataAccessor.getProperty("principalConverter");
    	if (null != custom) {
    		PrincipalConverter converter = PrincipalConverterBuilder.getBuilder().newConverter(custom, dataAccessor, context);
    		if (null != converter) {
    			return converter;
    		}
    	}
    	return newConverter(dataAccessor, context);
    }
    
    
    public boolean hasDirectoryTool() {
        return true;
    }
    

	public Failover getFailover(Profile profile) {
		return new ActiveDirectoryFailover(profile);
	}

	public String getPrepareLoginModuleClass() {
        if (null == loginSupporterClassCache) {
            loginSupporterClassCache = classForName("jp.co.velralio.xgp.common.plugin.authentication.adconfirm.LoginModuleSupporter");
        }
        return loginSupporterClassCache.getName();
	}


	/**
	 * Passes the profile's proxy setting to the supporter login module under KEY_PROXY_SETTING.
	 */
	public Map getPrepareLoginModuleOptions(Profile profile) {
		HashMap options = new HashMap();
		options.put(LoginModuleSupporter.KEY_PROXY_SETTING, new ProxySetting(profile));
		return options;
	}


	public boolean isKerberos() {
		return true;
	}


	public DomainInfo getDomainInfo() {
		return new ActiveDirectoryDomainInfo();
	}


	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked exception
	 * handling.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
	}

    /**
     * Copies the caller's table at construction, so the GSSAPI setting added in run changes only
     * this action's copy, not the environment shared with other code.
     */
    static class ActiveDirectoryAction implements PrivilegedExceptionAction {
    	final Hashtable env = new Hashtable();
        final DirectoryConnector connector;
        
        ActiveDirectoryAction(final Hashtable env, DirectoryConnector connector) {
        	this.env.putAll(env);
            this.connector = connector;
        }

		public Object run() throws Exception {
            env.put(DirContext.SECURITY_AUTHENTICATION, "GSSAPI"); // kerberos authentication
            return ((DefaultDirectoryConnector)connector).createDirContext(env);
        }
    }
    
    /**
     * Pairs the server's Kerberos config with the client action so both run inside the Kerberos
     * environment after its config is refreshed.
     */
    private static class DoAsAction implements Krb5Environment.Action {
    	private final Krb5Config conf;
    	private final KerberosClient.Action action;
    	
    	private DoAsAction(Krb5Config conf, KerberosClient.Action action) {
    		this.conf = conf;
    		this.action = action;
    	}
    	
    	public Object run(Krb5Environment env) throws Exception {
        	if (!env.refreshKrb5Conf()) {
        	}
        	return KerberosClient.executeAction(conf, action);
    	}
    }
}
