/*
 * Adapts the common LDAP authentication provider to the settings UI by wrapping it, and supplies a
 * manipulator that converts between a flat map of form fields and the profile's stored
 * authentication and directory properties. getProperties reads the stored provider URL, security
 * flags, proxy settings and directory attribute names back into form keys. setProperties goes the
 * other way: it may first probe the servers, then writes every property again. The probes open
 * directory contexts through LDAPHelper to check that servers answer, to find a naming context for
 * the base DN, and to test the proxy lookup account. Every directory property goes under the
 * DOMAIN constant.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.ldap;

import com.novell.ldap.LDAPDN;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.LDAPHelper;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.Property;
import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.Name;
import jp.co.velralio.xgp.common.authentication.naming.NameParser;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.plugin.authentication.ldap.LDAPConfiguration;
import jp.co.velralio.xgp.sdip.authentication.LoginDialog;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.impl.AuthSettingUIHelper;
import jp.co.velralio.xgp.sdip.authentication.impl.ServerAddress;
import jp.co.velralio.xgp.sdip.authentication.impl.WrappingInternalProvider;
import jp.co.velralio.xgp.sdip.authentication.impl.WrappingProvider;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Wrapper class for LDAP provider.
 */
public class LDAPProvider extends WrappingInternalProvider
{
	/**
	 * Domain for LDAP settings.
	 */
	public static final String DOMAIN = "localdomain";

	/**
	 * Builds the key from the class's own name plus ".validate", so the key follows the class name
	 * if it is renamed.
	 */
	static final String PROP_KEY_VALIDATE = new StringBuffer().
		append(LDAPProvider.class.getName()).
		append(".validate").toString();

	/**
	 * Creates SDK LDAP provider.
	 */
	public LDAPProvider()
	{
		// Hands a new instance of the common-package class with the same simple name to the
		// wrapping superclass, which is why the fully qualified name is needed here.
		super(new jp.co.velralio.xgp.common.plugin.authentication.ldap.LDAPProvider()
		);
	}

	/**
	 * Gets the display name of this provider.
	 * @return the display name of this provider.
	 */
	public String getDisplayName(String language)
	{
		// The label comes from a fixed text key, localized for the requested language.
		return UIUtil.getDisplayText(language, "SDiP_Admin_00257");
	}

	/**
	 * Checks if a user can create a setting of this provider or not.
	 * @return true if a user can create a setting of this provider, otherwise
	 * false
	 */
	public boolean isCreatable()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.authentication.impl.WrappingInternalProvider
	 *  #getUI(java.lang.String, java.lang.String)
	 */
	public Document getUI(String device, String language)
	{
		// Only language is checked; device may be null because it is only compared by calling
		// equals on a literal.
		if (language == null)
		{
			throw new NullPointerException("language is null");
		}
		Document ui;
		// Both branches build the same "LDAP" layout for "XG2020+", so any device value gets that
		// UI.
		if ("XG2020+".equals(device))
		{
			ui = AuthSettingUIHelper.createUI("LDAP", "XG2020+",
				LDAPProfileSettingUI.getUI(language));
		}
		else
		{
			ui = AuthSettingUIHelper.createUI("LDAP", "XG2020+",
				LDAPProfileSettingUI.getUI(language));
		}
		return ui;
	}

	/**
	 * Gets UI elements which are used to create a login panel.
	 * @param profile a profile created by this provider
	 * @return an array of XML UI elements
	 */
	public Element[] getLoginUI(Profile profile, String language)
	{
		// The profile is only null-checked; the returned fields never depend on its contents.
		if (profile == null || language == null)
		{
			throw new NullPointerException("Some parameters are null.");
		}

		return new Element[]{LoginDialog.USERNAME_ID, LoginDialog.PASSWORD_ID};
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * jp.co.velralio.xgp.sdip.authentication.impl.WrappingInternalProvider #
	 * uiEvent(java.lang.String, java.lang.String, java.lang.String,
	 * java.util.Map, javax.security.auth.Subject, java.lang.String)
	 */
	public EventResult uiEvent(String device, String pageName,
		String callerId, Map inputFields, Subject subject, String language)
		throws PluginException
	{

		EventResult result = null;
		// Only "XG2020+" events go to LDAPProfileSettingUI; any other device, null included, falls
		// back to the superclass handler.
		if ("XG2020+".equals(device))
		{
			result = LDAPProfileSettingUI.uiEvent(device, pageName, callerId,
				inputFields, subject, language);
		}
		else
		{
			result = super.uiEvent(device, pageName, callerId, inputFields,
				subject, language);
		}

		return result;
	}

	protected ProfileManipulator doGetManipulator(Profile profile,
		String device, String language)
	{
		// Each call creates a new Manipulator bound to this profile and language; the device
		// argument is not used.
		return new Manipulator(profile, language);
	}

	/**
	 * Converts between form-field maps and the profile's stored LDAP settings. Its
	 * directory-property helpers always pass DOMAIN, and setProperties may contact the configured
	 * servers before it writes anything.
	 */
	private static class Manipulator extends WrappingProvider.Manipulator
	{
		/**
		 * Directory property under which setProperties records the chosen server type;
		 * getProperties shows "custom" when it is absent.
		 */
		private static final String LDAP_SERVER_TYPE =
			"LDAP:serverType";

		private Manipulator(Profile profile, String language)
		{
			super(profile, language);
		}

		public Map getProperties()
		{
			Map settings = new HashMap();

			// The server, port, ssl and security keys are produced only when the stored URL is a
			// String; otherwise they are left out of the map.
			Object providerURLProp = super.getAuthenticationProperty
				(LDAPConfiguration.AuthenticationProperty.PROVIDER_URL);
			if (providerURLProp instanceof String)
			{
				String providerURL = (String) providerURLProp;

				boolean useSsl = getBooleanValue(
					super.getAuthenticationProperty(
						LDAPConfiguration.AuthenticationProperty.USE_SSL));

				String ldapPath;
				if ((useSsl) && (providerURL.startsWith("ldaps://")))
				{
					ldapPath = providerURL.substring(8);
				}
				else if (providerURL.startsWith("ldap://"))
				{
					ldapPath = providerURL.substring(7);
				}
				else
				{
					ldapPath = providerURL;
				}
				int pathIndex = ldapPath.indexOf('/');
				String hostPort;
				if (0 <= pathIndex)
				{
					hostPort = ldapPath.substring(0, pathIndex);
				}
				else
				{
					hostPort = ldapPath;
				}
				int portIndex = hostPort.indexOf(':');

				// Secondary servers are appended after a comma, so the form shows one list with
				// the primary first; a null or empty value adds nothing.
				String secondaryServers = (String) this.getDirectoryProperty(
					LDAPConfiguration.DirectoryProperty.SECONDARY_SERVERS.
					getName());
				String secondaryServersStr = (secondaryServers == null || secondaryServers.length() < 1)
					? "" : new StringBuffer().append(",").
					append(secondaryServers).toString();

				// Split at the first colon. Example: hostPort "dir1:636" with secondaries "dir2"
				// gives server "dir1,dir2" and port "636"; hostPort "dir1" gives port "389".
				if (0 <= portIndex)
				{
					settings.put("server", new StringBuffer().
						append(hostPort.substring(0, portIndex)).
						append(secondaryServersStr).toString());
					settings.put("port", hostPort.substring(portIndex + 1));
				}
				else
				{
					settings.put("server", new StringBuffer().append(hostPort).
						append(secondaryServersStr).toString());
					settings.put("port", "389");
				}
				settings.put("ssl", parseBoolean(useSsl));

				boolean useStartTLS = getBooleanValue(
					super.getAuthenticationProperty(
						LDAPConfiguration.AuthenticationProperty.USE_START_TLS)
					);
				// StartTLS wins when both flags are stored, and neither flag gives "none";
				// setProperties maps these three values back to the two flags.
				if (useStartTLS)
				{
					settings.put("security", "tls");
				}
				else
				{
					if (useSsl)
					{
						settings.put("security", "ssl");
					}
					else
					{
						settings.put("security", "none");
					}
				}
			}

			// Scope is copied as text only when present, so a missing scope leaves the form key
			// absent.
			Object scopeValue =
				super.getAuthenticationProperty(
					LDAPConfiguration.AuthenticationProperty.SEARCH_SCOPE);
			if (null != scopeValue)
			{
				settings.put("scope", scopeValue.toString());
			}

			Object proxyValue =
				super.getAuthenticationProperty(
					LDAPConfiguration.AuthenticationProperty.PROXY_AUTHENTICATION);
			// A missing or "none" proxy mode maps to "user_dn_affix", and both lookup modes map to
			// "user_dn_ldap_lookup"; any other stored value leaves user_dn out. setProperties
			// tells the two lookup modes apart again by whether proxy_user is empty.
			if (proxyValue == null ||
				"none".equals(proxyValue))
			{
				settings.put("user_dn", "user_dn_affix");
			}
			else if ("anonymous_user".equals(proxyValue)
				|| "proxy_user".equals(proxyValue))
			{
				settings.put("user_dn", "user_dn_ldap_lookup");
			}

			super.retrieveStringProperty(settings,
				LDAPConfiguration.AuthenticationProperty.
				PROXY_SEARCH_FILTER, "proxy_search_filter");

			String proxyUser = (String) super.getAuthenticationProperty(
				LDAPConfiguration.AuthenticationProperty.PROXY_USERNAME);
			if (proxyUser != null)
			{
				settings.put("proxy_user", proxyUser);

				// The password is read only when a proxy user is stored. It is decoded as UTF-8 to
				// match the encoding in setProperties; the platform charset is only a fallback.
				byte[] rawPass = super.getProfile().getEncryptedAuthenticationProperty(
					"LDAP", "proxy_password");
				if (rawPass != null)
				{
					String pass;
					try
					{
						pass = new String(rawPass, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						pass = new String(rawPass);
					}
					settings.put("proxy_password", pass);
				}
			}

			super.retrieveStringProperty(settings,
				LDAPConfiguration.AuthenticationProperty.
				AUTHENTICATION_NAME_PREFIX, "prefix");
			super.retrieveStringProperty(settings,
				LDAPConfiguration.AuthenticationProperty.
				AUTHENTICATION_NAME_SUFFIX, "suffix");

			String serverType = (String) this.getDirectoryProperty(
				LDAP_SERVER_TYPE);
			// A missing type shows as "custom", the same way setProperties treats a missing or
			// unknown type.
			settings.put("server_type", (null != serverType) ? serverType :
				"custom");
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
				"display_name");
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
				"user_objclass");
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
				"group_objclass");
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.NAME_FOR_USER, "user_name");
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP, "group_name"
				);
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.GROUP_MEMBER,
				"group_member_objclass");
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP,
				"member_group_objclass");

			// base_dn is taken from the directory property, not from the URL, because the URL may
			// end in a discovered naming context instead of the entered DN.
			retrieveStringDirectoryProperty(settings,
				LDAPConfiguration.DirectoryProperty.BASE_DN, "base_dn");
			return settings;
		}

		public void setProperties(Map properties)
			throws AuthenticationException
		{
			boolean useSsl;
			Boolean useStartTLS;
			// When "security" is present, "ssl" turns on SSL only, "tls" turns on StartTLS only,
			// and any other value such as "none" turns on neither. Without it, the boolean "ssl"
			// key is read and StartTLS is off.
			String securityType = (String) properties.get("security");
			if (null != securityType)
			{
				useSsl = "ssl".equals(securityType);
				useStartTLS = "tls".equals(securityType) ? Boolean.TRUE :
					Boolean.FALSE;
			}
			else
			{
				useSsl = getBooleanValue(properties, "ssl");
				useStartTLS = Boolean.FALSE;
			}
			String port = (String) properties.get("port");
			// ServerAddress is built from the comma list in the server field. More entries than
			// getConnectServerLimit allows rejects the whole call before any probe or write.
			ServerAddress srv = new ServerAddress(
				(String) properties.get("server"));
			if (srv.deserialized().length > this.getConnectServerLimit())
			{
				throw new AuthenticationException(
					AuthenticationException.Reason.CONFIGURATION_ERROR);
			}

			boolean validate;
			// validate defaults to true. Mapping PROP_KEY_VALIDATE to Boolean.FALSE skips every
			// network check; then no naming context is looked up, so the entered base DN is
			// appended to the URL as is.
			if (properties.containsKey(PROP_KEY_VALIDATE))
			{
				validate = ((Boolean) properties.get(PROP_KEY_VALIDATE)).
					booleanValue();
			}
			else
			{
				validate = true;
			}
			if (validate)
			{
				// A failure on the primary throws and stops the save; failures on secondaries are
				// only logged (see the overload below).
				validateServer(srv, port, useSsl, useStartTLS.booleanValue());
			}

			StringBuffer providerURL = new StringBuffer(createProviderURL(
				srv.getPrimary(), port, useSsl));
			
			String baseDNs = (String) properties.get("base_dn");

			String loginMode = (String) properties.get("user_dn");
			String proxySearchFilter = (String) properties.get(
				"proxy_search_filter");
			String proxyUser = (String) properties.get(
				"proxy_user");
			String proxyPasswordStr;
			// A missing password becomes "", so an empty value is what gets encrypted and stored
			// below.
			if (properties.containsKey("proxy_password"))
			{
				proxyPasswordStr = (String) properties.get(
					"proxy_password");
			}
			else
			{
				proxyPasswordStr = "";
			}

            String proxyAuthentication;
            if ((loginMode != null) &&
                (loginMode.equals("user_dn_ldap_lookup")))
            {	
            	/* モード<ユーザのDNを特定>の場合、
            	 * 接続サーバー確認時にも検索ベースDNを含める確認
             	 */
            	if (validate)
                {
                    // In lookup mode the probe runs against the URL with the base DN appended, so
                    // the proxy bind or anonymous search is checked inside the entered base.
                    String baseURL = providerURL.toString()+baseDNs;
                    tryLogin(baseURL, proxyUser,
                        proxyPasswordStr, useSsl, useStartTLS.booleanValue(), proxySearchFilter
                        );
                }
                // A null or empty proxy user means anonymous lookup; getProperties maps both
                // lookup modes back to the same form value.
                if ((proxyUser != null) &&
                    (!"".equals(proxyUser)))
                {
                    proxyAuthentication = "proxy_user";
                }
                else
                {
                    proxyAuthentication = "anonymous_user";
                }
            }
            else
            {
                proxyAuthentication = "none";
            }
            String baseNameForUsers = null;
			String baseNameForGroups = null;
			if (null != baseDNs && 0 < baseDNs.length())
			{
				// If the server reports a default naming context, or some suffix of the base DN
				// answers, the URL ends at that context and the full base DN becomes the user and
				// group search base. Otherwise the base DN goes into the URL and both bases stay
				// null.
				String namingContext = "";
				if (validate)
				{
					namingContext = getDefaultNamingContext(providerURL.
						toString(), useSsl, useStartTLS.booleanValue());
					AuthenticationLog.debug("DefaultNamingContext : " +
						namingContext);

					if ("".equals(namingContext))
					{
						// Fallback when the root entry gives no defaultNamingContext: use the
						// shortest suffix of the base DN that accepts a connection, or "" if none
						// does.
						namingContext = getConnectableDN(baseDNs, providerURL.
							toString(), useSsl, useStartTLS);
					}
				}
				if (0 < namingContext.length())
				{
					providerURL.append(namingContext);
					baseNameForUsers = baseDNs;
					baseNameForGroups = baseDNs;

				}
				else
				{
					providerURL.append(baseDNs);
				}
			}
			// Every property write in this method comes after this call.
			super.clearProperties();
			this.setDirectoryProperty(
				LDAPConfiguration.DirectoryProperty.BASE_DN,
				(baseDNs == null) ? "" : baseDNs);
			this.setDirectoryProperty(
				LDAPConfiguration.DirectoryProperty.BASE_DN_FOR_USER,
				baseNameForUsers);
			this.setDirectoryProperty(
				LDAPConfiguration.DirectoryProperty.BASE_DN_FOR_GROUP,
				baseNameForGroups);

			// The stored URL may end in the discovered naming context rather than the entered base
			// DN, which is why the base DN is also stored separately.
			super.setAuthenticationProperty(
				LDAPConfiguration.
				AuthenticationProperty.PROVIDER_URL,
				providerURL.toString());
			super.setAuthenticationProperty(
				LDAPConfiguration.AuthenticationProperty.USE_SSL,
				parseBoolean(useSsl));
			// Stored as the text "true" or "false", the same form parseBoolean gives USE_SSL, so
			// getBooleanValue can read both back.
			super.setAuthenticationProperty(
				LDAPConfiguration.
				AuthenticationProperty.USE_START_TLS,
				useStartTLS.toString());
			super.reflectStringProperty(properties,
				LDAPConfiguration.AuthenticationProperty.SEARCH_SCOPE, "scope"
				);

			super.setAuthenticationProperty(
				LDAPConfiguration.
				AuthenticationProperty.PROXY_AUTHENTICATION,
				proxyAuthentication);
			if (null != proxySearchFilter)
			{
				super.setAuthenticationProperty(
					LDAPConfiguration.
						AuthenticationProperty.PROXY_SEARCH_FILTER,
					proxySearchFilter);
			}
			if (null != proxyUser)
			{
				super.setAuthenticationProperty(
					LDAPConfiguration.
					AuthenticationProperty.PROXY_USERNAME,
					proxyUser);
			}
			byte[] proxyPass;
			try
			{
				// Encoded as UTF-8 to match the decoding in getProperties.
				proxyPass = proxyPasswordStr.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				proxyPass = proxyPasswordStr.getBytes();
			}

			if (proxyPass != null)
			{
				super.getProfile().setEncryptedAuthenticationProperty(
					"LDAP", "proxy_password", proxyPass);
			}

			super.reflectStringProperty(properties,
				LDAPConfiguration.AuthenticationProperty.
				AUTHENTICATION_NAME_PREFIX, "prefix");
			super.reflectStringProperty(properties,
				LDAPConfiguration.AuthenticationProperty.
				AUTHENTICATION_NAME_SUFFIX, "suffix");
			super.setAuthenticationProperty(
				LDAPConfiguration.AuthenticationProperty.BASE_DN,
				(baseDNs == null) ? "" : baseDNs);
			// A missing or unknown type is treated as custom and takes its attribute names from
			// the map. Each named type ignores those map entries and applies its own fixed preset.
			String typeStr = (String) properties.get("server_type");
			if (null == typeStr)
			{
				setCustomDirectorySetting(properties);
				this.setDirectoryProperty(LDAP_SERVER_TYPE, "custom");
			}
			else if ("ActiveDirectory".equals(typeStr))
			{
				setActiveDirectorySetting();
				this.setDirectoryProperty(LDAP_SERVER_TYPE, typeStr);
			}
			else if ("Novell".equals(typeStr))
			{
				setNovellDirectorySetting();
				this.setDirectoryProperty(LDAP_SERVER_TYPE, typeStr);
			}
			else if ("Domino".equals(typeStr))
			{
				setDominoDirectorySetting();
				this.setDirectoryProperty(LDAP_SERVER_TYPE, typeStr);
			}
			else
			{
				setCustomDirectorySetting(properties);
				this.setDirectoryProperty(LDAP_SERVER_TYPE, "custom");
			}

			// The display string, primary, secondaries and expanded list all come from the same
			// ServerAddress, so they describe the same servers.
			super.setAuthenticationProperty("display_server_name", srv.
				serialized());
			this.setDirectoryProperty(LDAPConfiguration.DirectoryProperty.PRIMARY_SERVER,
				srv.getPrimary());
			this.setDirectoryProperty(LDAPConfiguration.DirectoryProperty.SECONDARY_SERVERS,
				srv.getSecondaries());
			this.setDirectoryProperty(LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST,
				srv.deserialized());
			// Runs last, after every other property has been written.
			ProfileUtil.updateTimeout(super.getConfig(), super.getProfile());
		}

		/**
		 * Any non-null value is read through toString, so Boolean.TRUE and the text "true" in any
		 * letter case count as true; null and any other text count as false.
		 */
		private static boolean getBooleanValue(Object value)
		{
			return (null == value) ? false : Boolean.valueOf(value.toString()).
				booleanValue();
		}

		private static boolean getBooleanValue(Map properties, String name)
		{
			return getBooleanValue(properties.get(name));
		}

		/**
		 * Produces the "true" or "false" text that getBooleanValue reads back.
		 */
		private static String parseBoolean(boolean value)
		{
			return value ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
		}

		/**
		 * Adds DOMAIN so callers pass only the property name; the reflect, retrieve and set
		 * helpers below do the same.
		 */
		private Object getDirectoryProperty(String name)
		{
			return super.getDirectoryProperty(DOMAIN, name);
		}

		private void reflectStringDirectoryProperty(Map properties,
			Property prop, String name)
		{
			super.reflectStringProperty(properties, DOMAIN, prop.getName(),
				name);
		}

		private void retrieveStringDirectoryProperty(Map properties,
			Property prop, String name)
		{
			super.retrieveStringProperty(properties, DOMAIN, prop.getName(),
				name);
		}

		/**
		 * Fixed attribute names for the "ActiveDirectory" type. The user query excludes entries
		 * with objectClass computer and entries whose sAMAccountType has the listed value.
		 */
		private void setActiveDirectorySetting()
		{
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
				"organizationalPerson");
			setDirectoryProperty
				(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_QUERY_FOR_USER,
				"(&(objectClass=organizationalPerson)(!(objectClass=computer))(!(sAMAccountType=805306370)))"
				);
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
				"group");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.NAME_FOR_USER,
				"sAMAccountName");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP,
				"sAMAccountName");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				GROUP_MEMBER, "member");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				GROUP_MEMBERSHIP, "memberOf");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
				"displayName");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.FAX_NUMBER.
				getName(), "facsimilleNumber");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.
				getName(), "homeDirectory");
		}

		/**
		 * The custom type copies the user, group, membership and display attribute names from the
		 * form, but the mail, fax and home directory names are set to fixed values.
		 */
		private void setCustomDirectorySetting(Map properties)
		{
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
				"user_objclass");
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
				"group_objclass");
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.NAME_FOR_USER, "user_name");
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP, "group_name"
				);
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.GROUP_MEMBER,
				"group_member_objclass");
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP,
				"member_group_objclass");
			reflectStringDirectoryProperty(properties,
				LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
				"display_name");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				FAX_NUMBER.getName(), "facsimileTelephoneNumber");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				HOME_DIRECTORY.getName(), "homeDirectory");
		}

		private void setDirectoryProperty(Property prop, Object value)
		{
			setDirectoryProperty(prop.getName(), value);
		}

		protected void setDirectoryProperty(String name, Object value)
		{
			super.setDirectoryProperty(DOMAIN, name, value);
		}

		/**
		 * Besides fixed attribute names, this preset leaves group membership empty, enables the NA
		 * condition include flag, disallows empty passwords, turns off DN normalization and names
		 * a principal converter class.
		 */
		private void setDominoDirectorySetting()
		{
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
				"dominoPerson");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
				"dominoGroup");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.NAME_FOR_USER,
				"cn");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP,
				"cn");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				GROUP_MEMBER, "member");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				GROUP_MEMBERSHIP, "");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
				"displayName");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.FAX_NUMBER.
				getName(), "facsimiletelephonenumber");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.
				getName(), "homeDirectory");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				NA_CONDITION_INCLUDE, new Boolean(true));
			super.setAuthenticationProperty
				(LDAPConfiguration.AuthenticationProperty.
				DISALLOW_EMPTY_PASSWORD, new Boolean(true));
			super.setAuthenticationProperty
				(LDAPConfiguration.AuthenticationProperty.
				NOT_NORMALIZE_DN, new Boolean(true));
			// The converter key comes from AuthenticationProperty but is stored as a directory
			// property under DOMAIN.
			setDirectoryProperty
				(LDAPConfiguration.AuthenticationProperty.PRINCIPAL_CONVERTER,
				"jp.co.velralio.xgp.common.plugin.authentication.ldap.DominoPrincipalConverter");
		}

		/**
		 * Like the custom type's fixed mail, fax and home directory names, plus group membership
		 * left empty and empty passwords disallowed; no principal converter is set.
		 */
		private void setNovellDirectorySetting()
		{
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
				"inetOrgPerson");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
				"groupOfNames");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.NAME_FOR_USER,
				"cn");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP,
				"cn");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				GROUP_MEMBER, "member");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				GROUP_MEMBERSHIP, "");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
				"displayName");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.
				MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.FAX_NUMBER.
				getName(), "facsimileTelephoneNumber");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.
				getName(), "homeDirectory");
			super.setAuthenticationProperty
				(LDAPConfiguration.AuthenticationProperty.
				DISALLOW_EMPTY_PASSWORD, new Boolean(true));
		}

		private String createProviderURL(String host, String port, boolean useSsl)
		{
			StringBuffer retVal;
			if (!useSsl)
			{
				retVal = new StringBuffer("ldap://");
			}
			else
			{
				retVal = new StringBuffer("ldaps://");
			}
			retVal.append(host);
			if (null != port && 0 < port.length())
			{
				retVal.append(':');
				retVal.append(port);
				retVal.append('/');
			}
			else
			{
				retVal.append(":389/");
			}
			return retVal.toString();
		}

		/**
		 * Only the primary must answer. A failure on any secondary is written to the system log
		 * and skipped, so an unreachable secondary does not block the save.
		 */
		private void validateServer(ServerAddress server, String port, boolean useSsl, boolean useStartTLS
			)
			throws AuthenticationException
		{
			validateServer(createProviderURL(server.getPrimary(), port, useSsl),
				useSsl, useStartTLS);
			String[] secondaries = server.getTrimmedSecondaryList();
			for (int i = 0; i < secondaries.length; i++)
			{
				try
				{
					validateServer(createProviderURL(secondaries[i],
						port, useSsl), useSsl, useStartTLS);
				}
				catch (AuthenticationException e)
				{
					SystemLog.writeError("", "platform", "Authentication", "",
						10901000, e.getMessage());
				}
			}
		}

		/**
		 * Opens a context and closes it at once, only to prove a connection. An IOException, or a
		 * NamingException whose detail is "COMMUNICATION", becomes SERVER_NOT_FOUND; any other
		 * NamingException becomes CONFIGURATION_PARAMETER_ERROR.
		 */
		private void validateServer(String providerURL, boolean useSsl, boolean useStartTLS)
			throws AuthenticationException
		{
			try
			{
				LDAPHelper.createDirContext(LDAPHelper.
					createDirContextEnvironment(providerURL),
					useSsl, useStartTLS).close();
			}
			catch (IOException e)
			{
				throw new AuthenticationException(
					AuthenticationException.Reason.SERVER_NOT_FOUND, new StringBuffer().
					append(providerURL).append(" is not found.").toString(), e
					);
			}
			catch (NamingException e)
			{
				if ("COMMUNICATION".equals(e.getDetail()))
				{
					throw new AuthenticationException(
						AuthenticationException.Reason.SERVER_NOT_FOUND, new StringBuffer().
						append(providerURL).append(" is not found.").
						toString(), e);
				}
				throw new AuthenticationException(
					AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
					e.getMessage(), e);
			}
		}

		/**
		 * Tries twice, first following referrals and then with the default environment. A
		 * NamingException on either attempt is only logged, and "" after both means no context was
		 * found. SERVER_NOT_FOUND from the inner method is not caught here, so it ends the search.
		 */
		private static String getDefaultNamingContext(
			String providerURL, boolean useSsl, boolean useStartTLS)
			throws AuthenticationException
		{
			try
			{
				Hashtable env = LDAPHelper.createDirContextEnvironment(
					providerURL);
				env.put(DirContext.REFERRAL, "follow");
				return getDefaultNamingContext(env, useSsl, useStartTLS);
			}
			catch (NamingException re)
			{
				AuthenticationLog.debug(
					"Failed to get DefaultNamingContext with \"referral=follow\"");
			}
			try
			{
				Hashtable env = LDAPHelper.createDirContextEnvironment(
					providerURL);
				return getDefaultNamingContext(env, useSsl, useStartTLS);
			}
			catch (NamingException ne)
			{
				AuthenticationLog.debug("Failed to get DefaultNamingContext");
			}
			return "";
		}

		/**
		 * Reads defaultNamingContext from the entry at the empty name; a missing attribute or a
		 * null value gives "". The context is closed in finally even when the read fails.
		 */
		private static String getDefaultNamingContext(Hashtable env,
			boolean useSsl, boolean useStartTLS)
			throws AuthenticationException, NamingException
		{
			DirContext dc = null;
			try
			{
				dc = LDAPHelper.createDirContext(env, useSsl, useStartTLS);
				String namingContext;
				Attribute attr = dc.getAttributes("",
					new String[]{"defaultNamingContext"}).get("defaultNamingContext");
				if (attr != null)
				{
					namingContext = (String) attr.get();
				}
				else
				{
					namingContext = "";
				}
				return (namingContext == null) ? "" : namingContext;
			}
			catch (IOException e)
			{
				throw new AuthenticationException(
					AuthenticationException.Reason.SERVER_NOT_FOUND, new StringBuffer().
					append(env.get(DirContext.PROVIDER_URL)).append(" is not found.").
					toString(), e);
			}
			catch (NamingException e)
			{
				// Communication failures become SERVER_NOT_FOUND; other naming errors are rethrown
				// so the caller can retry or give up.
				if ("COMMUNICATION".equals(e.getDetail()))
				{
					throw new AuthenticationException(
						AuthenticationException.Reason.SERVER_NOT_FOUND, new StringBuffer().
						append(env.get(DirContext.PROVIDER_URL)).append(" is not found.")
						.toString(), e);
				}
				throw e;
			}
			finally
			{
				if (dc != null)
				{
					dc.close();
				}
			}
		}

		/**
		 * Tries suffixes of the base DN from shortest to longest. Example: "ou=a,dc=ex,dc=com"
		 * tries "dc=com", then "dc=ex,dc=com", then the full DN, and returns the first one that
		 * answers.
		 */
		private String getConnectableDN(
			String baseDN, String providerURL, boolean useSsl, boolean useStartTLS)
			throws AuthenticationException
		{
			try
			{
				// false keeps the attribute types, so each element is a full component such as
				// "dc=ex".
				String[] dns = LDAPDN.explodeDN(baseDN, false);
				for (int i = dns.length - 1; i >= 0; i--)
				{
					StringBuffer buffer = new StringBuffer(dns[i]);
					for (int n = i + 1; n < dns.length; n++)
					{
						buffer.append(",");
						buffer.append(dns[n]);
					}
					AuthenticationLog.debug("BaseDN is " + buffer.toString() +
						", connect..." );
					// The URL ends in "/", so each candidate is simply concatenated onto it.
					if (checkConnectableDN(providerURL + buffer.toString(),
						useSsl, useStartTLS))
					{
						AuthenticationLog.debug("Connection to " + providerURL +
							buffer.toString() + " succeeded");
						return buffer.toString();
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				// A base DN that LDAPDN cannot split is reported as a configuration error naming
				// that DN.
				throw new AuthenticationException(
					AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
					new StringBuffer().append(baseDN).
					append(" does not adhere to the syntax described in RFC 2253."
					).toString(), e);
			}
			catch (RuntimeException e)
			{
				throw new AuthenticationException(
					AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
					new StringBuffer().append(baseDN).
					append(" does not adhere to the syntax described in RFC 2253."
					).toString(), e);
			}
			// Reached when no suffix answers, or when the DN has no components at all.
			return "";
		}

		/**
		 * Never throws for connection problems; a failure is logged and reported as false, so
		 * getConnectableDN moves on to the next, longer suffix.
		 */
		private boolean checkConnectableDN(String providerURL, boolean useSsl, boolean useStartTLS)
		{
			DirContext dc = null;
			boolean validated = false;
			try
			{
				dc = LDAPHelper.createDirContext(LDAPHelper.
					createDirContextEnvironment(providerURL), useSsl, useStartTLS);

				dc.getAttributes("");
				validated = true;
			}
			catch (NamingException ex)
			{
				AuthenticationLog.debug(ex.getMessage(), ex);
			}
			catch (IOException ex)
			{
				AuthenticationLog.debug(ex.getMessage(), ex);
			}
			finally
			{
				try
				{
					if (dc != null)
					{
						dc.close();
					}
				}
				catch (NamingException ex)
				{
					AuthenticationLog.debug(ex.getMessage(), ex);
				}
			}
			return validated;
		}

		/**
		 * Checks the lookup settings. With no proxy user it searches anonymously with the filter;
		 * with a proxy user it binds as that DN and reads that user's own entry. Every failure is
		 * raised as a ValidationException tied to the "server" field.
		 */
		private void tryLogin(String providerURL, String userDN, String pass,
			boolean useSsl, boolean useStartTLS, String filter)
			throws AuthenticationException
		{
			DirContext dc = null;
			try
			{
				Hashtable env = LDAPHelper.createDirContextEnvironment
					(providerURL);
				if ((userDN == null) || ("".equals(userDN)))
				{
					dc = LDAPHelper.createDirContext(env, useSsl, useStartTLS);
					// Any "^" in the stored filter is turned into "*" before the search.
					filter = ProfileUtil.replace(filter, "^", "*");

					AuthenticationLog.debug("filter is " + filter);
					Object sctls =
						JNDIWrapper.newSearchControls(0L, 2);
					// No attributes are requested, because only whether any entry matches is
					// checked.
					JNDIWrapper.setReturningAttributes(sctls, new String[0]);
					Enumeration results =
						(Enumeration) dc.search("", filter, sctls);
					boolean found = results.hasMoreElements();
					if (!found)
					{
						// An anonymous search that matches nothing is treated as a configuration
						// error and shown against the "server" field.
						throw new LDAPProfileSettingUI.ValidationException(
							AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
							UIUtil.getDisplayText
							(this.getLanguage(), "10900018"), "server",
							UIUtil.getDisplayText(this.getLanguage(),
							"10900015"));
					}
				}
				else
				{
					// A failed bind with these credentials surfaces as a NamingException in the
					// handler below.
					dc = LDAPHelper.createDirContext(env,
						userDN, pass, useSsl, useStartTLS);

					// Falls back to the raw DN string when it cannot be parsed
					Object name = userDN;
					try
					{
						// When the user DN begins with the context's own DN, only the remaining
						// components are kept, so the lookup is relative to the context. If the
						// parser fails, this is only a warning and the raw string is used.
						NameParser parser = dc.getNameParser("");
						Name contextName =
							parser.parse(dc.getNameInNamespace());
						AuthenticationLog.debugParam("context DN: ", contextName);
						Name parsedName = parser.parse(userDN);
						name = parsedName.startsWith(contextName)
							? parsedName.getSuffix(contextName.size()) : parsedName;
					}
					catch (NamingException ne)
					{
						AuthenticationLog.warn(
							"Failed to get NameParser.", ne);
					}
					AuthenticationLog.debugParam("Checking DN: ", name);
					// Reading the proxy user's own entry confirms that the DN exists and can be
					// read with these credentials.
					dc.getAttributes(name);
				}
			}
			catch (IOException e)
			{
				throw new LDAPProfileSettingUI.ValidationException(
					AuthenticationException.Reason.SERVER_NOT_FOUND, new StringBuffer().
					append(providerURL).append(" is not found.").toString(), e,
					"server",
					UIUtil.getDisplayText(this.getLanguage(),
					"10901000"));
			}
			catch (NamingException e)
			{
				// A communication failure is reported as an unreachable server; any other naming
				// error is reported as wrong settings.
				if ("COMMUNICATION".equals(e.getDetail()))
				{
					throw new LDAPProfileSettingUI.ValidationException(
						AuthenticationException.Reason.SERVER_NOT_FOUND, new StringBuffer().
						append(providerURL).append(" is not found.").toString(), e,
						"server",
						UIUtil.getDisplayText(this.getLanguage(),
						"10901000"));
				}
				AuthenticationLog.debug(e);
				throw new LDAPProfileSettingUI.ValidationException(
					AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
					UIUtil.getDisplayText(this.getLanguage(),
					"10900018"), "server",
					UIUtil.getDisplayText(this.getLanguage(),
					"10900015"));
			}
			finally
			{
				if (dc != null)
				{
					// A failure to close is only logged, so it cannot hide the outcome of the
					// check.
					try
					{
						dc.close();
					}
					catch (NamingException ex)
					{
						AuthenticationLog.debug(ex.getMessage(), ex);
					}
				}
			}
		}
	}
}
