/*
 * Connects the LDAP authentication settings form to the stored profile, and checks the settings
 * against the live server before saving them. The outer provider hands a common-layer LDAP
 * provider to its wrapping superclass and adds the settings UI, the login UI and event routing.
 * The nested Manipulator converts in both directions between the form's flat key map ("server",
 * "port", "security", "base_dn" and so on) and profile properties, keeping directory properties
 * under DOMAIN. getProperties only reads the profile. setProperties first makes network checks
 * (reachability, proxy bind or anonymous search, base DN discovery), and only after those pass
 * does it clear and rewrite the properties.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.ldapconfirm;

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
import jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm.DominoPrincipalConverter;
import jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm.LDAPConfiguration;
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
 * Most behaviour comes from the wrapping superclass; this class overrides the display name, the UI
 * builders, event routing and the manipulator factory.
 */
public class LDAPProvider extends WrappingInternalProvider {

	/**
	 * Domain key passed to every directory-property read and write in the Manipulator helpers, so
	 * the form and the stored profile always agree on where those values live.
	 */
	public static final String DOMAIN = "localdomain";

	public LDAPProvider() {
		super(new jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm.LDAPProvider());
	}

	public String getDisplayName(String language) {
		return UIUtil.getDisplayText(language, "SDiP_Admin_02283");
	}

	public boolean isCreatable() {
		return true;
	}

	/**
	 * A null language is rejected up front. Any model, null included, gets the settings UI built
	 * for "XG2020+", because both branches pass the same arguments.
	 */
	public Document getUI(String model, String language) {
		if (language == null) {
			throw new NullPointerException("language is null");
		}
		if ("XG2020+".equals(model)) {
			return AuthSettingUIHelper.createUI("LDAP",
			    "XG2020+", LDAPProfileSettingUI
			        .getUI(language));
		} else {
			return AuthSettingUIHelper.createUI("LDAP", "XG2020+",
			    LDAPProfileSettingUI.getUI(language));
		}
	}

	public Element[] getLoginUI(Profile profile, String language) {
		// The login dialog asks only for a user name element; both arguments must be non-null even
		// though the profile is not otherwise used.
		if (null == profile || language == null) {
			throw new NullPointerException("Some parameters are null.");
		}
		return new Element[] { LoginDialog.USERNAME_ID };
	}

	public EventResult uiEvent(String model, String componentId,
	    String eventType, Map contentsMap, Subject user, String language)
	    throws PluginException {
		// Only events for the "XG2020+" model go to LDAPProfileSettingUI; other models keep the
		// superclass handling.
		if ("XG2020+".equals(model)) {
			return LDAPProfileSettingUI.uiEvent(model, componentId, eventType,
			    contentsMap, user, language);
		} else {
			return super.uiEvent(model, componentId, eventType, contentsMap,
			    user, language);
		}
	}

	// //// Manipulator

	protected ProfileManipulator doGetManipulator(Profile profile, String model,
	    String language) {
		// A new Manipulator is built on each call and is bound to this profile and language; the
		// model argument is not passed on.
		return new Manipulator(profile, language);
	}

	/**
	 * Each Manipulator works on one profile. getProperties and setProperties are the two entry
	 * points and the private helpers below serve them.
	 */
	private static class Manipulator extends
	    WrappingProvider.Manipulator {

		/**
		 * Records which directory preset was last applied ("ActiveDirectory", "Novell", "Domino"
		 * or "custom"); getProperties reports "custom" when it is missing.
		 */
		private static final String LDAP_SERVER_TYPE =
		    "LDAP:serverType";

		private Manipulator(Profile profile, String language) {
			super(profile, language);
		}

		// <Getter>

		public Map getProperties() {
			// A key is added only when its source property exists. "server_type" is the exception
			// and always has a value. "server", "port", "ssl" and "security" appear only when the
			// provider URL is a String.
			Map map = new HashMap();

			Object providerUrl =
			    getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.PROVIDER_URL);

			if (providerUrl instanceof String) {
				String urlSub = null;
				String url = (String) providerUrl;
				boolean ssl =
				    getBooleanValue(getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.USE_SSL));

				if (ssl && url.startsWith("ldaps://")) {
					urlSub = url.substring("ldaps://".length());
				} else if (url.startsWith("ldap://")) {
					urlSub = url.substring("ldap://".length());
				} else {
					urlSub = url;
				}

				String server;
				String port;
				String secondaryServerList = "";
				// Everything from the first slash onward is dropped. That part is the DN that
				// setProperties appended to the URL, and it is reported separately as "base_dn".
				int slashIndex = urlSub.indexOf('/');
				int delimiterIndex = 0;

				if (0 <= slashIndex) {
					server = urlSub.substring(0, slashIndex);
				} else {
					server = urlSub;
				}

				delimiterIndex = server.indexOf(':');

				String secondaryServers = (String) getDirectoryProperty(LDAPConfiguration.DirectoryProperty.SECONDARY_SERVERS.getName());
				// Secondary servers follow the primary after a comma, so the single "server" field
				// shows the whole list that setProperties receives back as one string.
				if (secondaryServers != null && secondaryServers.length() >= 1) {
					secondaryServerList = new StringBuffer().append(",")
					    .append(secondaryServers).toString();
				}

				// When the host has no colon the port is reported as "389", the same default
				// createProviderURL uses when saving with an empty port.
				if (0 <= delimiterIndex) {
					map.put("server", new StringBuffer().append(
					    server.substring(0, delimiterIndex)).append(
					    secondaryServerList).toString());
					map.put("port", server.substring(delimiterIndex + 1));
				} else {
					map.put("server", new StringBuffer().append(server).append(
					    secondaryServerList).toString());
					map.put("port", "389");
				}

				// ssl
				map.put("ssl", parseBoolean(ssl));

				// STARTTLS takes priority over SSL in the "security" value. When both flags are
				// false the value is "none", which matches the three cases setProperties decodes.
				boolean tls =
				    getBooleanValue(getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.USE_START_TLS));

				if (tls) {
					map.put("security", "tls");
				} else if (ssl) {
					map.put("security", "ssl");
				} else {
					map.put("security", "none");
				}
			}

			Object obj =
			    getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.SEARCH_SCOPE);
			if (null != obj) {
				map
				    .put("scope", obj.toString());
			}

			obj =
			    getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.PROXY_AUTHENTICATION);
			// Mapping: null or "none" gives "user_dn_affix"; "anonymous_user" or "proxy_user"
			// gives "user_dn_ldap_lookup". Any other stored value leaves "user_dn" out of the map.
			if ((obj == null) || "none".equals(obj)) {
				map.put("user_dn", "user_dn_affix");
			} else if ("anonymous_user".equals(obj)
			    || "proxy_user".equals(obj)) {
				map.put("user_dn", "user_dn_ldap_lookup");
			}

			retrieveStringProperty(
			    map,
			    LDAPConfiguration.AuthenticationProperty.PROXY_SEARCH_FILTER,
			    "proxy_search_filter");

			String proxyUser =
			    (String) getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.PROXY_USERNAME);
			if (proxyUser != null) {
				map
				    .put("proxy_user", proxyUser);

				// The password is read only when a proxy user exists. It comes from the encrypted
				// "LDAPConfirm"/"proxy_password" entry that setProperties writes, and is decoded
				// as UTF-8, falling back to the platform charset.
				byte[] proxyPassword =
				    getProfile().getEncryptedAuthenticationProperty(
				        "LDAPConfirm",
				        "proxy_password");
				String password;
				if (proxyPassword != null) {
					try {
						password = new String(proxyPassword, "UTF-8");
					} catch (UnsupportedEncodingException ex) {
						password = new String(proxyPassword);
					}
					map.put("proxy_password",
					    password);

				}
			}

			retrieveStringProperty(
			    map,
			    LDAPConfiguration.AuthenticationProperty.AUTHENTICATION_NAME_PREFIX,
			    "prefix");
			retrieveStringProperty(
			    map,
			    LDAPConfiguration.AuthenticationProperty.AUTHENTICATION_NAME_SUFFIX,
			    "suffix");

			// Server type and objects
			String serverType = (String) getDirectoryProperty(LDAP_SERVER_TYPE);

			// Profiles saved without a recorded preset are shown as "custom", so the form's
			// attribute fields are taken from the stored values below.
			map.put("server_type",
			    (null != serverType) ? serverType : "custom");

			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
			    "display_name");

			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
			    "user_objclass");
			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
			    "group_objclass");
			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_USER,
			    "user_name");
			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP,
			    "group_name");
			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBER,
			    "group_member_objclass");
			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP,
			    "member_group_objclass");
			retrieveStringDirectoryProperty(map,
			    LDAPConfiguration.DirectoryProperty.BASE_DN,
			    "base_dn");

			return map;
		}

		// </Getter>

		// <Setter>

		public void setProperties(Map map) throws AuthenticationException {
			// If "security" is present it decides everything: "ssl" sets ssl, "tls" sets tls, and
			// anything else leaves both off, so the two flags are never both true. Without it, the
			// older boolean "ssl" key is read and tls is false.
			boolean ssl;
			Boolean tls;
			String security = (String) map.get("security");
			if (null != security) {
				ssl = "ssl".equals(security);
				tls = "tls".equals(security) ? Boolean.TRUE : Boolean.FALSE;
			} else {
				ssl = getBooleanValue(map, "ssl");
				tls = Boolean.FALSE;
			}

			// validate URL

			String port = (String) map.get("port");
			// The address count is checked before any connection is made; more addresses than
			// getConnectServerLimit() fails with CONFIGURATION_ERROR.
			ServerAddress server = new ServerAddress((String) map.get("server"));

			if (server.deserialized().length > getConnectServerLimit()) {
				throw new AuthenticationException(
				    AuthenticationException.Reason.CONFIGURATION_ERROR);
			}

			// A primary that cannot be reached aborts the save. Secondary failures are only logged
			// inside validateServer.
			validateServer(server, port, ssl, tls.booleanValue());

			// Holds "ldap(s)://primary:port/" with a trailing slash, so a DN can be appended
			// directly later on.
			StringBuffer url =
			    new StringBuffer(createProviderURL(server.getPrimary(), port, ssl));

			String baseDN = (String) map.get("base_dn");
			String proxySearchFilter = (String) map.get("proxy_search_filter");
			String proxyUser = (String) map.get("proxy_user");
			// A missing password becomes the empty string, so the UTF-8 encoding further down
			// always has a value to store.
			String proxyPassword =
			    (map.containsKey("proxy_password")) ? (String) map
			        .get("proxy_password") : "";

			// validation
			try {
				// explodeDN is called only as a syntax check on the proxy user DN; its result is
				// discarded, and a parse failure is logged and becomes CONFIGURATION_ERROR.
				LDAPDN.explodeDN(proxyUser, true);
			} catch (IllegalArgumentException e) {
				AuthenticationLog.debug(new StringBuffer().append("Illegal DN:")
				    .append(proxyUser).toString());
				throw new AuthenticationException(
				    AuthenticationException.Reason.CONFIGURATION_ERROR);
			}
			tryLogin(new StringBuffer().append(url.toString()).append(baseDN)
			    .toString(), proxyUser, proxyPassword, ssl, tls.booleanValue(),
			    proxySearchFilter);

			// proxy authentication
			String proxyAuthentication = null;
			// A null or empty proxy user means the later lookups run anonymously; this matches the
			// two branches in tryLogin.
			if (proxyUser != null && !"".equals(proxyUser)) {
				proxyAuthentication = "proxy_user";
			} else {
				proxyAuthentication = "anonymous_user";
			}

			// baseDN
			String dnForUser = null;
			String dnForGroup = null;

			// When a base DN was given, the URL gets a DN the server accepts. Example: base
			// "ou=Sales,dc=ex,dc=com" with server defaultNamingContext "dc=ex,dc=com" gives URL
			// ".../dc=ex,dc=com", and user and group searches start at "ou=Sales,dc=ex,dc=com". If
			// nothing is found, the typed DN goes into the URL and the user and group base DNs
			// stay null.
			if (null != baseDN && 0 < baseDN.length()) {
				String dn = getDefaultNamingContext(url.toString(), ssl, tls.booleanValue());
				AuthenticationLog.debug(new StringBuffer().append("DefaultNamingContext : ").append(
				    dn).toString());
				// An empty naming context falls back to probing each ancestor of the base DN in
				// turn (see getConnectableDN).
				if ("".equals(dn)) {
					dn = getConnectableDN(baseDN, url.toString(), ssl, tls);
				}
				if (0 < dn.length()) {
					url.append(dn);

					dnForUser = baseDN;
					dnForGroup = baseDN;
				} else {
					url.append(baseDN);
				}
			}

			// Every check above only reads or connects, so an exception before this point leaves
			// the profile untouched. From here on, every value is written fresh, including null
			// user and group base DNs.
			clearProperties();
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.BASE_DN, baseDN == null ? "" : baseDN);
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.BASE_DN_FOR_USER,
			        dnForUser);
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.BASE_DN_FOR_GROUP,
			    dnForGroup);

			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.PROVIDER_URL,
			    url.toString());
			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.USE_SSL,
			    parseBoolean(ssl));
			// Stored as the text "true" or "false", which getBooleanValue reads back without
			// regard to case.
			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.USE_START_TLS,
			    tls.toString());

			reflectStringProperty(
			    map,
			    LDAPConfiguration.AuthenticationProperty.SEARCH_SCOPE,
			    "scope");

			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.PROXY_AUTHENTICATION,
			    proxyAuthentication);

			// The search filter and proxy user are written only when the form supplied them; after
			// clearProperties, a missing key simply means no value.
			if (proxySearchFilter != null) {
				setAuthenticationProperty(
				    LDAPConfiguration.AuthenticationProperty.PROXY_SEARCH_FILTER,
				    proxySearchFilter);
			}

			if (proxyUser != null) {
				setAuthenticationProperty(
				    LDAPConfiguration.AuthenticationProperty.PROXY_USERNAME,
				    proxyUser);
			}

			// save for proxy password
			byte[] proxyPasswordB;
			// The password is always rewritten, as the empty string when the form had none, so an
			// earlier password never survives a save.
			try {
				proxyPasswordB = proxyPassword.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				proxyPasswordB = proxyPassword.getBytes();
			}

			if (proxyPasswordB != null) {
				getProfile().setEncryptedAuthenticationProperty(
				    "LDAPConfirm",
				    "proxy_password",
				    proxyPasswordB);
			}

			reflectStringProperty(
			    map,
			    LDAPConfiguration.AuthenticationProperty.AUTHENTICATION_NAME_PREFIX,
			    "prefix");
			reflectStringProperty(
			    map,
			    LDAPConfiguration.AuthenticationProperty.AUTHENTICATION_NAME_SUFFIX,
			    "suffix");

			// NA
			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.BASE_DN, baseDN == null ? "" : baseDN);

			// Server type
			String serverType = (String) map.get("server_type");

			// A null or unknown server type copies the form's attribute fields and records
			// "custom". The three named types apply fixed attribute sets and ignore those form
			// fields.
			if (null == serverType) {
				setCustomDirectorySetting(map);
				setDirectoryProperty(LDAP_SERVER_TYPE, "custom");
			} else if ("ActiveDirectory".equals(serverType)) {
				setActiveDirectorySetting();
				setDirectoryProperty(LDAP_SERVER_TYPE, serverType);
			} else if ("Novell".equals(serverType)) {
				setNovellDirectorySetting();
				setDirectoryProperty(LDAP_SERVER_TYPE, serverType);
			} else if ("Domino".equals(serverType)) {
				setDominoDirectorySetting();
				setDirectoryProperty(LDAP_SERVER_TYPE, serverType);
			} else {
				setCustomDirectorySetting(map);
				setDirectoryProperty(LDAP_SERVER_TYPE, "custom");
			}

			// Display text and the split address parts are stored separately: serialized for
			// display, then primary, secondaries and the full deserialized list as directory
			// properties.
			setAuthenticationProperty("display_server_name", server.serialized());
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.PRIMARY_SERVER, server.getPrimary());
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.SECONDARY_SERVERS,
			    server.getSecondaries());
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST,
			    server.deserialized());
			// The timeout update runs last, after the profile holds all the values just written.
			ProfileUtil.updateTimeout(getConfig(), getProfile());
		}

		/**
		 * Null gives false. Otherwise the value's text must equal "true" ignoring case, so both
		 * Boolean.TRUE and "TRUE" give true and anything else gives false.
		 */
		private static boolean getBooleanValue(Object object) {
			return null != object && Boolean.valueOf(object.toString()).booleanValue();
		}

		private static boolean getBooleanValue(Map map, String key) {
			return getBooleanValue(map.get(key));
		}

		/**
		 * Produces exactly "true" or "false", the text form stored for USE_SSL and reported as
		 * "ssl".
		 */
		private static String parseBoolean(boolean bool) {
			return bool ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
		}

		/**
		 * The directory-property helpers below all fix the domain to DOMAIN, so callers pass only
		 * the property name.
		 */
		private Object getDirectoryProperty(String property) {
			return super.getDirectoryProperty(DOMAIN, property);
		}

		private void retrieveStringDirectoryProperty(Map map,
		    Property property, String key) {
			super.retrieveStringProperty(map, DOMAIN, property.getName(), key);
		}

		private void reflectStringDirectoryProperty(Map map,
		    Property property, String key) {
			super.reflectStringProperty(map, DOMAIN, property.getName(), key);
		}

		/**
		 * Active Directory preset: fixed user and group attribute names. The user query keeps
		 * organizationalPerson entries, excludes computer objects and excludes one sAMAccountType
		 * value.
		 */
		private void setActiveDirectorySetting() {
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
			    "organizationalPerson");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_QUERY_FOR_USER,
			    "(&(objectClass=organizationalPerson)(!(objectClass=computer))(!(sAMAccountType=805306370)))");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP, "group");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_USER,
			        "sAMAccountName");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP,
			        "sAMAccountName");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBER, "member");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP,
			    "memberOf");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.DISPLAY_NAME, "displayName");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.FAX_NUMBER.getName(), "facsimilleNumber");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.getName(), "homeDirectory");
		}

		/**
		 * Custom preset: the seven attribute fields come from the form map, while mail, fax and
		 * home directory attributes are fixed.
		 */
		private void setCustomDirectorySetting(Map map) {
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
			    "user_objclass");
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
			    "group_objclass");
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_USER,
			    "user_name");
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP,
			    "group_name");
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBER,
			    "group_member_objclass");
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP,
			    "member_group_objclass");
			reflectStringDirectoryProperty(
			    map,
			    LDAPConfiguration.DirectoryProperty.DISPLAY_NAME,
			    "display_name");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.MAIL_ADDRESS.getName(),
			    "mail");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.FAX_NUMBER.getName(), "facsimileTelephoneNumber");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.getName(), "homeDirectory");
		}

		private void setDirectoryProperty(Property property, Object value) {
			setDirectoryProperty(property.getName(), value);
		}

		/**
		 * Every directory write in this class goes through here and lands in DOMAIN.
		 */
		protected void setDirectoryProperty(String property, Object value) {
			super.setDirectoryProperty(DOMAIN, property, value);
		}

		/**
		 * Domino preset: membership attribute empty, plus flags that the Novell preset does not
		 * set: NA condition include, no empty passwords, no DN normalization, and the Domino
		 * principal converter class name, stored as a directory property.
		 */
		private void setDominoDirectorySetting() {
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
			    "dominoPerson");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
			    "dominoGroup");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_USER, "cn");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP, "cn");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBER, "member");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP, "");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.DISPLAY_NAME, "displayName");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.FAX_NUMBER.getName(),
			    "facsimiletelephonenumber");
			setDirectoryProperty(LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.getName(), "homeDirectory");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NA_CONDITION_INCLUDE,
			    new Boolean(true));

			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.DISALLOW_EMPTY_PASSWORD,
			    new Boolean(true));
			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.NOT_NORMALIZE_DN,
			    new Boolean(true));
			setDirectoryProperty(
			    LDAPConfiguration.AuthenticationProperty.PRINCIPAL_CONVERTER,
			        DominoPrincipalConverter.class.getName());
		}

		/**
		 * Novell preset: the same layout as Domino but with inetOrgPerson and groupOfNames; the
		 * only extra flag is disallowing empty passwords.
		 */
		private void setNovellDirectorySetting() {
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_USER,
			    "inetOrgPerson");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
			    "groupOfNames");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_USER, "cn");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.NAME_FOR_GROUP, "cn");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBER, "member");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.GROUP_MEMBERSHIP, "");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.DISPLAY_NAME, "displayName");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.MAIL_ADDRESS.getName(), "mail");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.FAX_NUMBER.getName(), "facsimileTelephoneNumber");
			setDirectoryProperty(
			    LDAPConfiguration.DirectoryProperty.HOME_DIRECTORY.getName(), "homeDirectory");

			setAuthenticationProperty(
			    LDAPConfiguration.AuthenticationProperty.DISALLOW_EMPTY_PASSWORD,
			    new Boolean(true));
		}

		private String createProviderURL(String server, String port, boolean ssl) {
			StringBuffer url;
			if (!ssl) {
				url = new StringBuffer("ldap://");
			} else {
				url = new StringBuffer("ldaps://");
			}
			url.append(server);

			if ((null != port) && (0 < port.length())) {
				url.append(':');
				url.append(port);
				url.append('/');
			} else {
				url.append(":389/");
			}

			return url.toString();
		}

		// //// validation

		private void validateServer(ServerAddress server, String port, boolean ssl,
		    boolean tls) throws AuthenticationException {
			// (0) primary address validation
			validateServer(createProviderURL(server.getPrimary(), port, ssl), ssl, tls);
			// (1) secondary address validation; failures are only logged
			String[] secondaryList = server.getTrimmedSecondaryList();
			// Secondaries reuse the primary's port and SSL flag. A secondary that cannot be
			// reached is written to the system log and does not stop the save.
			for (int i = 0; i < secondaryList.length; i++) {
				try {
					validateServer(
					    createProviderURL(secondaryList[i], port, ssl), ssl, tls);
				} catch (AuthenticationException e) {
					SystemLog.writeError("", "platform", "Authentication", "",
					    10901000, e.getMessage());
				}
			}
		}

		/**
		 * Opens and at once closes an unauthenticated context just to prove the server answers.
		 * IOException or a "COMMUNICATION" detail gives SERVER_NOT_FOUND; any other naming error
		 * gives CONFIGURATION_PARAMETER_ERROR.
		 */
		private void validateServer(String providerUrl, boolean ssl, boolean tls)
		    throws AuthenticationException {
			try {
				Hashtable env = LDAPHelper.createDirContextEnvironment(providerUrl);
				LDAPHelper.createDirContext(env, ssl, tls).close();
			} catch (IOException e) {
				throw new AuthenticationException(
				    AuthenticationException.Reason.SERVER_NOT_FOUND,
				    new StringBuffer().append(providerUrl).append(" is not found.")
				        .toString(), e);
			} catch (NamingException e) {
				if ("COMMUNICATION".equals(e.getDetail())) {
					throw new AuthenticationException(
					    AuthenticationException.Reason.SERVER_NOT_FOUND,
					    new StringBuffer().append(providerUrl).append(" is not found.")
					        .toString(), e);
				}
				throw new AuthenticationException(
				    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR, e.getMessage(),
				    e);
			}
		}

		/**
		 * First tries with referral "follow", then once with the default environment; if the
		 * second try also fails with a naming error, "" is returned and the caller falls back to
		 * getConnectableDN. SERVER_NOT_FOUND from the inner method is not retried.
		 */
		private static String getDefaultNamingContext(String providerUrl, boolean ssl,
		    boolean tls) throws AuthenticationException {
			try {
				Hashtable env = LDAPHelper.createDirContextEnvironment(providerUrl);
				env.put(DirContext.REFERRAL, "follow");
				return getDefaultNamingContext(env, ssl, tls);
			} catch (NamingException e) {
				AuthenticationLog.debug("Failed to get DefaultNamingContext with \"referral=follow\"");
				try {
					Hashtable env = LDAPHelper.createDirContextEnvironment(providerUrl);
					return getDefaultNamingContext(env, ssl, tls);
				} catch (NamingException ne) {
					AuthenticationLog.debug("Failed to get DefaultNamingContext");
					return "";
				}
			}
		}

		/**
		 * Reads the defaultNamingContext attribute of the entry named "" relative to the provider
		 * URL; the URL passed in here carries no DN. A missing attribute gives "", and the context
		 * is closed in every case.
		 */
		private static String getDefaultNamingContext(Hashtable env, boolean ssl, boolean tls)
		    throws AuthenticationException, NamingException {
			String dn = null;
			DirContext context = null;
			try {
				context = LDAPHelper.createDirContext(env, ssl, tls);
				Attribute naming =
				    context.getAttributes("", new String[] { "defaultNamingContext" })
				        .get("defaultNamingContext");
				dn = (naming != null) ? (String)naming.get() : "";
			} catch (IOException e) {
				throw new AuthenticationException(
				    AuthenticationException.Reason.SERVER_NOT_FOUND,
				    new StringBuffer().append(
				        env.get(DirContext.PROVIDER_URL)).append(" is not found.")
				        .toString(), e);
			} catch (NamingException e) {
				if ("COMMUNICATION".equals(e.getDetail())) {
					throw new AuthenticationException(
					    AuthenticationException.Reason.SERVER_NOT_FOUND,
					    new StringBuffer().append(
					        env.get(DirContext.PROVIDER_URL)).append(" is not found.")
					        .toString(), e);
				} else {
					throw e;
				}
			} finally {
				if (null != context) {
					context.close();
				}
			}

			return (dn != null) ? dn : "";
		}

		/**
		 * Probes from the top of the DN downward. For "ou=Sales,dc=ex,dc=com" it tries "dc=com",
		 * then "dc=ex,dc=com", then the full DN, and returns the first that answers, or "" if none
		 * does. Any parse error becomes CONFIGURATION_PARAMETER_ERROR.
		 */
		private String getConnectableDN(String baseDN, String url, boolean ssl, boolean tls)
		    throws AuthenticationException {
			try {
				String[] rdns = LDAPDN.explodeDN(baseDN, false);
				StringBuffer parentDN;
				for (int index = rdns.length - 1; 0 <= index; index--) {
					parentDN = new StringBuffer(rdns[index]);

					for (int i = index + 1; i < rdns.length; i++) {
						parentDN.append(",");
						parentDN.append(rdns[i]);
					}

					AuthenticationLog.debug(new StringBuffer("BaseDN is ").append(
					    parentDN.toString()).append(", connect...").toString());

					if (checkConnectableDN(new StringBuffer().append(url).append(
					    parentDN.toString()).toString(), ssl, tls)) {
						AuthenticationLog.debug(new StringBuffer("Connection to ").append(
						    url).append(parentDN.toString()).append(" succeeded").toString());
						return parentDN.toString();
					}
				}
			} catch (IllegalArgumentException e) {
				throw new AuthenticationException(
				    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR, new StringBuffer()
				        .append(baseDN)
				        .append(" does not adhere to the syntax described in RFC 2253.")
				        .toString(), e);
			} catch (RuntimeException e) {
				throw new AuthenticationException(
				    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR, new StringBuffer()
				        .append(baseDN)
				        .append(" does not adhere to the syntax described in RFC 2253.")
				        .toString(), e);
			}
			return "";
		}

		/**
		 * True only when a context opens and the read of its own entry succeeds; errors are only
		 * logged, and a failed close never changes the result.
		 */
		private boolean checkConnectableDN(String url, boolean ssl, boolean tls) {
			DirContext context = null;
			try {
				Hashtable env = LDAPHelper.createDirContextEnvironment(url);
				context = LDAPHelper.createDirContext(env, ssl, tls);
				context.getAttributes("");
				return true;
			} catch (NamingException e) {
				AuthenticationLog.debug(e.getMessage(), e);
			} catch (IOException e) {
				AuthenticationLog.debug(e.getMessage(), e);
			} finally {
				try {
					if (context != null) {
						context.close();
					}
				} catch (NamingException e) {
					AuthenticationLog.debug(e.getMessage(), e);
				}
			}
			return false;
		}

		/**
		 * Login operation to LDAP server
		 */
		private void tryLogin(String url, String proxyUser, String proxyPassword,
		    boolean ssl, boolean tls, String proxySearchFilter)
		    throws AuthenticationException {
			DirContext context = null;
			try { // login with user name and password
				// Two modes. With a proxy user it binds as that user and reads the user's own
				// entry. Without one it connects anonymously and requires the search filter to
				// match at least one entry.
				Hashtable env = LDAPHelper.createDirContextEnvironment(url);
				if ((proxyUser != null) && (!"".equals(proxyUser))) {
					context = LDAPHelper.createDirContext(env, proxyUser, proxyPassword, ssl, tls);
					Name contextDN;
					Object dnSetting = proxyUser;
					try {
						NameParser parser = context.getNameParser("");
						contextDN = parser.parse(context.getNameInNamespace());
						AuthenticationLog.debugParam("context DN: ", contextDN);
						Name dnName = parser.parse(proxyUser);
						// The proxy DN is made relative to the context's DN: with context
						// "dc=ex,dc=com" and proxy "cn=admin,dc=ex,dc=com" the lookup is
						// "cn=admin". A DN outside the context is looked up as parsed.
						if (dnName.startsWith(contextDN)) {
							dnSetting = dnName.getSuffix(contextDN.size());
						} else {
							dnSetting = dnName;
						}
					} catch (NamingException e) {
						// A parse failure only logs a warning; the raw proxy user string is then
						// looked up unchanged.
						AuthenticationLog.warn("Failed to get NameParser.", e);
					}

					AuthenticationLog.debugParam("Checking DN: ", dnSetting);
					context.getAttributes(dnSetting);
				} else {
					context = LDAPHelper.createDirContext(env, ssl, tls);
					// Each "^" in the stored filter becomes "*", so "(uid=^)" searches "(uid=*)".
					// No attributes are requested, because only whether a match exists matters.
					String filter =
					    ProfileUtil.replace(proxySearchFilter,
					        "^", "*");
					AuthenticationLog.debug(new StringBuffer().append("filter is ").append(
					    filter).toString());
					Object controls = JNDIWrapper.newSearchControls(0L, 2);

					// not retrieve attributes
					JNDIWrapper.setReturningAttributes(controls, new String[0]);
					Enumeration result = (Enumeration) context.search("", filter, controls);
					// An empty result is reported like a failed bind, as
					// CONFIGURATION_PARAMETER_ERROR tied to the "server" field.
					if (!result.hasMoreElements()) {
						throw new LDAPProfileSettingUI.ValidationException(
						    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
						    UIUtil.getDisplayText(getLanguage(),
						        "10900018"),
						    "server", UIUtil.getDisplayText(getLanguage(),
						        "10900015"));
					}
				}
			} catch (IOException e) {
				throw new LDAPProfileSettingUI.ValidationException(
				    AuthenticationException.Reason.SERVER_NOT_FOUND,
				    new StringBuffer().append(url).append(" is not found.").toString(), e,
				    "server",
					UIUtil.getDisplayText(getLanguage(),
					    "10901000"));
			} catch (NamingException e) {
				// A "COMMUNICATION" detail means the server cannot be reached. Any other naming
				// failure, including one during bind or lookup, is reported as a configuration
				// error on the "server" field.
				if ("COMMUNICATION".equals(e.getDetail())) {
					throw new LDAPProfileSettingUI.ValidationException(
					    AuthenticationException.Reason.SERVER_NOT_FOUND,
					    new StringBuffer().append(url).append(" is not found.").toString(), e,
					    "server",
						UIUtil.getDisplayText(getLanguage(),
						    "10901000"));
				}
				AuthenticationLog.debug(e);
				throw new LDAPProfileSettingUI.ValidationException(
				    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
				    UIUtil.getDisplayText(getLanguage(),
				        "10900018"),
				    "server", UIUtil.getDisplayText(getLanguage(),
				        "10900015"));
			} finally {
				// A failed close is only logged, so it never replaces the validation exception
				// thrown above.
				try {
					if (null != context) {
						context.close();
					}
				} catch (NamingException e) {
					AuthenticationLog.debug(e.getMessage(), e);
				}
			}
		}
		// </Setter>
	}
}
