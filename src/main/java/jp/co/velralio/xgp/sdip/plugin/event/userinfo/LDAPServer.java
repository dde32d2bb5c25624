package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.LDAPHelper;
import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.LdapContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.lang.StringUtils;

/**
 * LDAP access manager.<br>
 */
public class LDAPServer {

	/**
	 * LDAP host name address parameter.<br>
	 */
	public static final String LDAP_HOST = "LdapServerAddress";

	/**
	 * LDAP account parameter.<br>
	 */
	public static final String LDAP_AUTH_ACCOUNT = "LdapUsername";

	/**
	 * LDAP auth password parameter.<br>
	 */
	public static final String LDAP_AUTH_PASSWD = "LdapPassword";

	/**
	 * LDAP port number parameter.<br>
	 */
	public static final String LDAP_HOST_PORT = "LdapServerPort";

	/**
	 * LDAP authentication mode parameter.<br>
	 */
	public static final String LDAP_AUTH_MODE = "LdapAuthMode";

	/**
	 * LDAP connection type parameter.<br>
	 */
	public static final String LDAP_CONNECTION_TYPE = "LdapConnectionType";

	/**
	 * LDAP connection type parameter. SSL.<br>
	 */
	public static final String CONNECTION_TYPE_SSL = "ssl";

	/**
	 * LDAP connection type parameter. Start TLS.<br>
	 */
	public static final String CONNECTION_TYPE_START_TLS = "tls";

	/**
	 * LDAP connection type parameter. Not encrypted.<br>
	 */
	public static final String CONNECTION_TYPE_NONE = "none";

	/**
	 * JNDI ldap context instance.<br>
	 */
	private LdapContext context = null;

	/**
	 * This method initializes (connect) LDAP server.<br>
	 * 
	 * @param param
	 *            parameters.
	 * @return connected server URL and connected account. null if failed to
	 *         find connectable host.
	 */
	public String[] init(Map param) {
		// The port number that is specified by default setting.
		// This must be specified.
		String defaultPort = (String) param.get(LDAP_HOST_PORT);
		if (!isValidPort(defaultPort)) {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"init", 0, 0, "[LDAPServer] Missing server port number.");
			return null;
		}

		// The password used commonly.
		String commonPasswd = (String) param.get(LDAP_AUTH_PASSWD);
		if (commonPasswd == null) {
			commonPasswd = "";
		}

		Hashtable env = new Hashtable();

		// Add the SSL, TLS and None parameter.
		boolean ssl = false;
		boolean startTLS = false;
		String connectionType = (String) param.get(LDAP_CONNECTION_TYPE);
		if (CONNECTION_TYPE_SSL.equals(connectionType)) {
			ssl = true;
			startTLS = false;
		} else if (CONNECTION_TYPE_START_TLS.equals(connectionType)) {
			ssl = false;
			startTLS = true;
		} else if (CONNECTION_TYPE_NONE.equals(connectionType)) {
			ssl = false;
			startTLS = false;
		} else {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"init", 0, 0, "[LDAPServer] Unknown connection type ["
							+ connectionType + "]");
			return null;
		}

		// The host name addresses that is specified by default setting.(It may 
		// be plural that splits with a comma name.)
		// If no server address is given, this method returns null.
		String defaultServers = (String) param.get(LDAP_HOST);
		String[] servers = StringUtils.split(defaultServers, ",");
		if (servers == null) {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"init", 0, 0,
					"[LDAPServer] The LDAP server address does not exist.");
			return null;
		}

		// Sets the authentication method.
		String authenticationMode = (String) param.get(LDAP_AUTH_MODE);
		if ("anonymous".equals(authenticationMode)) {
			env.put(DirContext.SECURITY_AUTHENTICATION, "none");
		} else if ("ldapProxyUser".equals(authenticationMode)
				|| "ldapLoginUser".equals(authenticationMode)) {
			env.put(DirContext.SECURITY_AUTHENTICATION, "simple");
			env.put(DirContext.SECURITY_CREDENTIALS, commonPasswd);
		} else {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"init", 0, 0,
					"[LDAPServer] Unknown authentication mode ["
							+ authenticationMode + "]");
			return null;
		}

		// Substitute specified connected host name.
		String node = null;

		// Successed connected user account.
		String user = null;

		// Flag for connect to server.
		boolean connected = false;

		// The array stored informations of LDAP accounts.
		// When getting multiple supervisor, this contains the multiple 
		// informations.
		// Form of the LDAP account information is "cn=Manager,dc=example
		// ,dc=com".
		String[] userDNs = (String[]) param.get(LDAP_AUTH_ACCOUNT);
		if ((userDNs == null) || (userDNs.length == 0)) {
			userDNs = new String[1];
			userDNs[0] = "";
		}

		// Attempt to connect all server.
		for (int serverIndex = 0; serverIndex < servers.length && !connected;
				++serverIndex) {

			for (int i = 0; i < userDNs.length && !connected; i++) {

				if ("ldapProxyUser".equals(authenticationMode)
						|| "ldapLoginUser".equals(authenticationMode)) {
					String userDn = userDNs[i];
					if (userDn == null) {
						userDn = "";
					}
					env.put(DirContext.SECURITY_PRINCIPAL, userDn);
				}

				if (!StringUtils.isBlank(servers[serverIndex])) {
					String host = new StringBuffer("ldap://").append(
							servers[serverIndex]).append(":")
							.append(defaultPort).toString();
					env.put(DirContext.INITIAL_CONTEXT_FACTORY, 
							"com.sun.jndi.ldap.LdapCtxFactory");
					env.put(DirContext.PROVIDER_URL, host);
					env.put(DirContext.REFERRAL, "ignore");
					try {
						context = (LdapContext) LDAPHelper.createDirContext(
								env, ssl, startTLS);

						// If this is successful, stop the loop and save 
						// connected information.
						connected = true;
						node = host;
						user = userDNs[i];
					} catch (NamingException ne) {
						SystemLog.writeDebug("", "", LDAPServer.class
								.getSimpleName(), "init", 0, 0,
								"[LDAPServer] Failed to connect to the LDAP Server ["
										+ host + "]", ne);
						connected = false;
					} catch (IOException ioe) {
						SystemLog.writeDebug("", "", LDAPServer.class
								.getSimpleName(), "init", 0, 0,
								"[LDAPServer] Failed to connect to the LDAP Server ["
										+ host + "]", ioe);
						connected = false;
					}
				} else {
					SystemLog.writeDebug("", "", LDAPServer.class
							.getSimpleName(), "init", 0, 0,
							"[LDAPServer] Missing LDAP server address");
				}
			}
		}

		// Creates return information.
		String[] info = null;
		if (connected) {
			info = new String[2];
			info[0] = node;
			info[1] = user;
		}

		if (SystemLog.isDebugEnabled()) {
			if (node != null) {
				SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
						"init", 0, 0,
						"[LDAPServer] Connected to the LDAP Server [" + node
								+ "]");
			} else {
				SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
						"init", 0, 0,
						"[LDAPServer] Failed to connect to the specifed LDAP server ["
								+ defaultServers + "]");
			}
		}

		return info;
	}

	/**
	 * Closes the connection to the LDAP server, if any.<br>
	 * 
	 */
	public void release() {
		if (context == null) {
			return;
		}

		// release directory (disconnect )
		try {
			((DirContext) context).close();
			context = null;
		} catch (NamingException e) {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"release", 0, 0, "[LDAPServer] Failed disconnect", e);
		}
	}

	/**
	 * Paging processing is not supported.<br>
	 * 
	 * @param tenantID
	 *            word substituted for the placeholder in the filter.
	 * @param dn
	 *            root distinguish name.
	 * @param filter
	 *            filter of this search.
	 * @param placeholder
	 *            placeholder in the filter to be replaced.
	 * @param attributesToRetrieve
	 *            target attributes.
	 * @param timeLimit
	 *            time limit for this search in millisecconds.
	 * @return the list including object array which filled by the attribute
	 *         content specified "attributesToRetrieve".<br>
	 */
	public List retrieveAttributes(String tenantID, String dn, String filter,
			String placeholder, String[] attributesToRetrieve, int timeLimit) {

		if (context == null) {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"retrieveAttributes", 0, 0,
					"[LDAPServer] The instance not initialized");
			return null;
		}

		if ((placeholder != null) && (!"".equals(placeholder))) {
			// filter = template (replace $SEARCHWORD ( PLACEHOLDER ) with
			// tenantID)

			// Replaces the original placeholder with specified user ID.
			if (tenantID == null || "".equals(tenantID.trim())) {
				tenantID = "*";
			} else {
				tenantID = escapeFilterValue(tenantID);
			}
			String tmp = replace(filter, placeholder, tenantID);

			// Replaces '**' with '*'. 
			while (tmp.indexOf("**") != -1) {
				tmp = replace(tmp, "**", "*");
			}

			// Saves a made filter with replaced word.
			filter = tmp;
		}

		// Performs search.
		NamingEnumeration ret = null;
		try {
			// Creates the search controls.
			Object controls = JNDIWrapper.newSearchControls(0L, 2);

			// Fixes a time limit
			if (timeLimit <= 0) {
				timeLimit = 2 * 60 * 1000; //millisec.(2 min.)
			}
			JNDIWrapper.setReturningAttributes(controls, attributesToRetrieve);
			JNDIWrapper.setTimeLimit(controls, timeLimit);

			// Searches user information with a specified filter.
			ret = ((DirContext) context).search(dn, filter, controls);
		} catch (NamingException ne) {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"retrieveAttributes", 0, 0,
					"[LDAPServer] Failed to search with spcified condition. BaseDN["
							+ dn + "] filter [" + filter + "]", ne);
		}

		List result = new ArrayList();
		if (ret != null) {
			try {
				while (ret.hasMore()) {
					Object sr = ret.next();

					String[] columns = new String[attributesToRetrieve.length];
					for (int col = 0; col < attributesToRetrieve.length; col++) {
						// Retrieves a target attribute from search results.
						Attribute attr = JNDIWrapper.getAttributes(sr).get(
								attributesToRetrieve[col]);

						if (attr != null) {
							Object value = attr.get();
							if (value instanceof String) {
								columns[col] = (String) value;
							} else {
								SystemLog.writeDebug("", "", LDAPServer.class
										.getSimpleName(),
										"retrieveAttributes", 0, 0,
										"[LDAPServer] The retrieved object is not String.");
								columns[col] = "";
							}
						} else {
							SystemLog.writeDebug("", "", LDAPServer.class
									.getSimpleName(),
									"retrieveAttributes", 0, 0,
									"[LDAPServer] No attribute.");
							columns[col] = "";
						}
					}
					result.add(columns);
				}
			} catch (NamingException ne) {
				SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
						"retrieveAttributes", 0, 0,
						"[LDAPServer] The attribute retrieval failed.", ne);
			}
		} else {
			SystemLog.writeDebug("", "", LDAPServer.class.getSimpleName(),
					"retrieveAttributes", 0, 0,
					"[LDAPServer] No seach result.");
		}
		return result;
	}

	/**
	 * Replaces every occurrence of chr1 in the text with chr2.
	 * 
	 * @param text
	 *            source string.
	 * @param chr1
	 *            string to be replaced.
	 * @param chr2
	 *            replacement string.
	 * @return the text that did replacement.
	 */
	private static String replace(String text, String chr1, String chr2) {
		String temporary = text;
		int ptd_pos = text.indexOf(chr1);
		while (ptd_pos != -1) {
			if (ptd_pos == 0) {
				temporary = new StringBuffer().append(chr2).append(
						temporary.substring((ptd_pos + chr1.length())))
						.toString();
			} else {
				temporary = new StringBuffer().append(
						temporary.substring(0, ptd_pos)).append(chr2).append(
						temporary.substring((ptd_pos + chr1.length())))
						.toString();
			}
			ptd_pos = temporary.indexOf(chr1, (ptd_pos + chr2.length()));
		}
		return temporary;
	}

	/**
	 * Escapes the special characters of an LDAP filter value (RFC 4515).
	 * 
	 * @param value
	 *            value to be placed in a filter.
	 * @return the escaped value.
	 */
	private static String escapeFilterValue(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Checks that the given string is a positive port number.<br>
	 * 
	 * @param port
	 *            target string.
	 * @return <code>true</code> if it is a positive integer, otherwise
	 *         <code>false</code>.
	 */
	private static boolean isValidPort(String port) {
		try {
			int tmp = Integer.parseInt(port);
			if (tmp > 0) {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}

		return false;
	}
}
