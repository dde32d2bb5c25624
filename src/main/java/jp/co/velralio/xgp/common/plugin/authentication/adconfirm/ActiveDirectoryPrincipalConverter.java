/*
 * Maps between Active Directory principals of the form name@domain and distinguished names. The
 * constructor works out, once, from the context's name and the accessor's user base DN: the
 * context DN, an upper-case DNS suffix made from the dc= components, and whether the base starts
 * with "cn=users,". convertToName builds a "cn=" DN from a principal, and convertToPrincipal
 * prefers directory attributes (sAMAccountName for user objects, distinguishedName otherwise)
 * before falling back to parsing the DN. Fields are final, so an instance does not change after
 * construction.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import com.novell.ldap.LDAPDN;

import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

/**
 * An implementation of {@link jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter}
 * for the Active Directory.
 * @see jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryProvider#newConverter(jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor, java.lang.Object)
 */
public class ActiveDirectoryPrincipalConverter implements PrincipalConverter {
	
	/**
	 * Holds only the context's own name, not the combined user base; convertToName uses its
	 * emptiness to decide whether a principal without '@' may pass unchanged.
	 */
	private final String contextDN;
	private final String contextPrincipalSuffix;
	private final int contextPrincipalSuffixLength;
	private final boolean userBaseDNstartsWithCN;
	
	/**
	 * Creates new ActiveDirectoryPrincipalConverter.
	 * @param dataAccessor the data accessor from which ActiveDirectoryPrincipalConverter get the properties.
	 *                     This object is used only in the method invocation.
	 * @param context a {@link jp.co.velralio.xgp.common.authentication.naming.DirContext} for the directory
	 *                which ActiveDirectoryPrincipalConverter connected.
	 *                Converter is created for the principal formed in this domain.
	 *                This object is used only in the method invocation.
	 */
	public ActiveDirectoryPrincipalConverter(DirectoryDataAccessor dataAccessor, Object context) {
		DirContext ctx = (DirContext)context;
		String contextName = "";
		String userBaseDN = dataAccessor.getUserBaseDN();
		// An empty user base DN is treated the same as an absent one.
		if ("".equals(userBaseDN)) {
			userBaseDN = null;
		}
		String principalSuffix = "";
		try {
			contextName = ctx.getNameInNamespace();
			// The configured base is made absolute by appending the context name; for example base
			// "ou=staff" and context "dc=corp,dc=example" give "ou=staff,dc=corp,dc=example".
			if (0 < contextName.length()) {
				if (null != userBaseDN) {
					userBaseDN = (new StringBuffer(userBaseDN)).append(',').append(contextName).toString();
				} else {
					userBaseDN = contextName;
				}
			} else {
				if (null == userBaseDN) {
					userBaseDN = "";
				}
			}
			String contextDN = userBaseDN;
			if (!"".equals(contextDN)) {
				// Each dc= RDN adds one dot-separated label, so "ou=staff,dc=corp,dc=example"
				// gives suffix "corp.example", stored upper-case as "CORP.EXAMPLE"; other RDN
				// types are skipped.
				String[] rdns = LDAPDN.explodeDN(contextDN, false);
				if ((null != rdns) && (0 < rdns.length)) {
					StringBuffer suffix = new StringBuffer();
					String rdn;
					for (int i=0; i<rdns.length; i++) {
						rdn = rdns[i];
						if (rdn.substring(0, 3).equalsIgnoreCase("dc=")) {
							if (0 < suffix.length()) {
								suffix.append('.');
							}
							suffix.append(rdn.substring(3));
						}
					}
					principalSuffix = suffix.toString();
				}
			}
		} catch (NamingException e) {
			// If the context name cannot be read, the context DN and suffix stay empty and the
			// converter still gets built.
			AuthenticationLog.warn("Failed to get context name.", e);
		}
		
		this.contextDN = contextName;
		this.contextPrincipalSuffix = principalSuffix.toUpperCase();
		this.contextPrincipalSuffixLength = contextPrincipalSuffix.length();
		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug("Context: " + contextDN);
			AuthenticationLog.debug("Principal suffix: " + contextPrincipalSuffix);
		}
		
		String cn = "cn=users,";
		int length = cn.length();
		// Case-insensitive prefix check; when true, DNs are built and read relative to the users
		// container without dc= parts.
		this.userBaseDNstartsWithCN = ((length <= userBaseDN.length()) && userBaseDN.substring(0, length).equalsIgnoreCase(cn));
	}
	
	/**
	 * Converts a principal to dn(distinguished name).
	 * @see jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryProvider#normalizePrincipal(java.lang.String)
	 */
	public String convertToName(String principal) throws NamingException {
		if (null == principal) {
			throw new NullPointerException("principal is null.");
		}
		
		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug("Converting principal: " + principal);
		}
		
		// cut domain suffix of the principal
		int idx = principal.indexOf('@');
		// The DN path is taken only when '@' is past the first character and no comma follows it;
		// otherwise the principal is treated as a name already.
		if (0 < idx) {
			if (0 > principal.indexOf(",", idx)) {
				String userName = principal.substring(0, idx);
				String base;
				if ((0 < contextPrincipalSuffixLength) 
					&& principal.regionMatches(true, principal.length() - contextPrincipalSuffixLength,
						contextPrincipalSuffix, 0, contextPrincipalSuffixLength)) {
					base = principal.substring(idx + 1, principal.length() - contextPrincipalSuffixLength);
				} else {
					base = principal.substring(idx + 1);
				}
				// Empty tokens are skipped below, so the trailing dot left after cutting the
				// suffix adds nothing.
				StringTokenizer tokenizer = new StringTokenizer(base, ".");
				
				StringBuffer dn = new StringBuffer("cn=");
				dn.append(userName);
				// if the user is under cn=users
				if (!userBaseDNstartsWithCN) {
					dn.append(",cn=Users");
					while (tokenizer.hasMoreTokens()) {
						base = tokenizer.nextToken();
						if (0 < base.length()) {
							dn.append(",dc=").append(base);
						}
					}
				}
				if (AuthenticationLog.isDebugEnabled()) {
					AuthenticationLog.debug("Converted: " + dn.toString());
				}
				return dn.toString();
			}
		}
		// Input that is not name@domain passes through unchanged when the context has a DN, and
		// otherwise is rejected as an invalid name.
		if (0 < contextDN.length()) {
			return principal;
		} else {
			throw NamingFactory.newNamingException(
					"javax.naming.InvalidNameException",
					"principal has no '@' or user name :" + principal);
		}
	}

	/**
	 * Converts a distinguished name to a principal.
	 */
	public String convertToPrincipal(String dn, Attributes attr)
		throws NamingException {
		
		if (null == dn) {
			throw new NullPointerException("dn is null.");
		}
		
		if (AuthenticationLog.isDebugEnabled()) {
			AuthenticationLog.debug("Converting dn: " + dn);
		}
		
		if (null != attr) {
			if (!isUser(attr)) {
				String principal = (String)getPrimaryAttribute(attr, "distinguishedName");
				if (null != principal) {
					AuthenticationLog.debugParam("Principal in the directory:", principal);
					return principal;
				} else {
					throw NamingFactory.newNamingException(
                            "javax.naming.NameNotFoundException", dn + " is not a user.");
				}
			} else {
				String account = (String)getPrimaryAttribute(attr, "sAMAccountName");
				if (null != account) {
					AuthenticationLog.debugParam("Account in the directory:", account);
					return account + '@' + contextPrincipalSuffix;
				}
			}
		}
		return convertByDefaultRule(dn);
	}
	
	public String normalizePrincipal(String principal) {
		return ActiveDirectoryProvider.normalizePrincipalImpl(principal);
	}

	/**
	 * Returns only the first value of the attribute, or null when the entry lacks it.
	 */
	private static Object getPrimaryAttribute(
			Attributes attr, String attrName) throws NamingException {
		Object v = null;
		Attribute a = attr.get(attrName);
		if (null != a) {
			v = a.get();
		}
		return v;
	}
	
	/**
	 * A missing objectclass attribute is an error, but a failure while reading its values is
	 * logged and the entry counts as not a user; the class names are compared in lower case.
	 */
	private static boolean isUser(Attributes attr) throws NamingException {
		Attribute class_attr = attr.get("objectclass");
		if (null == class_attr) {
			throw NamingFactory.newNamingException(
					"javax.naming.NameNotFoundException",
					"NO object class.");
		}
		try {
			NamingEnumeration e = class_attr.getAll();
			String obj_class;
			while (e.hasMore()) {
				obj_class = ((String)e.next()).toLowerCase();
				if ("person".equals(obj_class)
						|| "organizationalperson".equals(obj_class)
						|| "inetorgperson".equals(obj_class)) {
					return true;
				}
			}
		} catch (NamingException e) {
			AuthenticationLog.warn("Failed to get attributes.", e);
		}
		return false;
	}
	
	private String convertByDefaultRule(String dn) throws NamingException {
		String lc_dn = dn.toLowerCase();
		int idx = lc_dn.indexOf(",cn=users");
		if (0 < idx) {
			// under cn=users
			String[] akb = LDAPDN.explodeDN(lc_dn.substring(idx+1), true);
			if ((null != akb) && ("users".equals(akb[0]))) {
				StringBuffer upn = new StringBuffer(LDAPDN.explodeDN(lc_dn.substring(0, idx), true)[0]);
				upn.append('@');
				// set the length of the name
				int name_length = upn.toString().length();
				
				if (1 < akb.length) {
					upn.append(akb[1]);
				}
				for (int i=2; i<akb.length; i++) {
					upn.append('.');
					upn.append(akb[i]);
				}
				// add domain suffix
				if (0 < contextPrincipalSuffixLength) {
					if (upn.toString().length() > name_length) {
						upn.append('.');
					}
					upn.append(contextPrincipalSuffix);
				}
				return upn.toString();
			} else {
				throw NamingFactory.newNamingException(
					"javax.naming.InvalidNameException",
					"Invalid dn:" + dn);
			}
		} else if (userBaseDNstartsWithCN) {
			String[] akb = LDAPDN.explodeDN(dn, true);
			if (1 == akb.length) {
				return akb[0] + '@' + contextPrincipalSuffix;
			}
		}
		// Any DN not matched by the rules above is reported as not found rather than guessed.
		throw NamingFactory.newNamingException(
				"javax.naming.NameNotFoundException",
				"Failed to convert DN:" + dn);
	}
}
