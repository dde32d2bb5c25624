/*
 * Converts between Active Directory principals in the form user@domain and directory DNs. The
 * constructor joins the user base DN with the context's namespace name. From the dc= parts of that
 * result it builds an upper-case dotted suffix, and it records whether the DN begins with
 * "cn=users,". convertToName turns user@domain into a cn=... DN, dropping any part of the domain
 * that matches the suffix. convertToPrincipal prefers the entry's sAMAccountName or
 * distinguishedName, and otherwise parses the DN with convertByDefaultRule. normalizePrincipal is
 * handed to ActiveDirectoryProvider.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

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
 * Active Directory認証のプリンシパルの変換を行う{@link PrincipalConverter} 実装クラス。
 */
public class ActiveDirectoryPrincipalConverter implements PrincipalConverter {

    /** DN コンテキストでの名前。 */
    private final String contextDN;

    /** コンテキストのプリンシパル接尾語。 */
    private final String contextPrincipalSuffix;
    /** プリンシパル接尾語の長さ。 */
    private final int contextPrincipalSuffixLength;

    /** ユーザー ベース DN */
    private final String userBaseDN;
    /**
     * True when the full user base DN starts with "cn=users," in any case; convertToName then
     * returns only "cn=<user>", and convertByDefaultRule accepts a DN with a single RDN.
     */
    private final boolean userBaseDNstartsWithCN;

    /**
     * コンストラクタ。
     * 
     * @param dda
     *            ディレクトリのデータアクセッサ。
     * @param context
     *            ディレクトリのコンテキスト。
     */
    public ActiveDirectoryPrincipalConverter(DirectoryDataAccessor dda, Object context) {
        // The context must be a DirContext; any other object causes a ClassCastException here.
        DirContext dirContext = (DirContext) context;
        String name = "";
        String userDn = dda.getUserBaseDN();
        // An empty base DN is treated the same as no base DN.
        if ("".equals(userDn)) {
            userDn = null;
        }
        String suffix = "";
        try {
            // Example: base "ou=x" with context name "dc=example,dc=com" gives
            // "ou=x,dc=example,dc=com"; an empty context name leaves the base DN alone, or "" when
            // both are missing.
            name = dirContext.getNameInNamespace();
            if (0 < name.length()) {
                if (null != userDn) {
                    userDn = userDn + "," + name; 
                } else {
                    userDn = name;
                }
            } else if (null == userDn) { 
                userDn = "";
            }
            if (! "".equals(userDn)) {
                // explodeDN with false keeps attribute types, so the parts look like "dc=example";
                // "cn=users,dc=example,dc=com" yields "example.com", which is later upper-cased to
                // "EXAMPLE.COM".
                final String[] parts = LDAPDN.explodeDN(userDn, false);
                if ((null != parts)&&(0 < parts.length)) {
                    final StringBuffer sb = new StringBuffer();
                    for(int i = 0; i < parts.length; i++) {
                        if(parts[i].substring(0,3).equalsIgnoreCase("dc=")) {
                            if (0 < sb.length()) {
                                sb.append('.');
                            }
                            sb.append(parts[i].substring(3));
                        }
                    }
                    suffix = sb.toString();
                }
            }
        } catch (NamingException e) {
            // On failure, construction continues with whatever name and suffix had been reached,
            // and only a warning is logged.
            AuthenticationLog.warn("Failed to get context name.", e);
        }
        this.contextDN = name;
        this.contextPrincipalSuffix = suffix.toUpperCase();
        this.contextPrincipalSuffixLength = this.contextPrincipalSuffix.length();
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Context: "+ name);
            AuthenticationLog.debug("Principal suffix: "+ this.contextPrincipalSuffix);
        }
        
        this.userBaseDN = userDn;
        final int length = "cn=users,".length();
        // "CN=Users,DC=a" gives true; "cn=users" without a trailing comma is shorter than the
        // prefix and gives false.
        this.userBaseDNstartsWithCN = (userDn.length() >= length) &&
                                     (userDn.substring(0, length).equalsIgnoreCase("cn=users,"));
    }

    /**
     * {@inheritDoc}<br>
     * Principal　は sAMAccount形式の user@domain 形式であるとする。
     */
    public String convertToName(String principal) throws NamingException {
        if (null == principal) {
            throw new NullPointerException("principal is null.");
        }
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Converting principal: "+ principal);
        }

        final int index = principal.indexOf('@');
        // A positive index requires at least one character before '@', and no comma may follow it;
        // "@x" and "a@b,c" take the else branch.
        if (0 < index && principal.indexOf(",", index) < 0) {
            // 指定された principal は 単一の @ がある、かつ後方にカンマがない。
            // つまり user@domain である。
            final String user = principal.substring(0, index);
            final String target = ((0 < this.contextPrincipalSuffixLength) &&
                                   (principal.toUpperCase().endsWith(this.contextPrincipalSuffix))) ?
                                   principal.substring(index + 1, principal.length() - this.contextPrincipalSuffixLength)
                                   : principal.substring(index + 1);
            final StringTokenizer tokens = new StringTokenizer(target, ".");
            final StringBuffer sb = new StringBuffer("cn=");
            sb.append(user);
            if(! this.userBaseDNstartsWithCN){
                sb.append(",cn=Users");
                while (tokens.hasMoreTokens()) {
                    final String token = tokens.nextToken();
                    // Empty tokens, which come from consecutive or trailing dots, add no dc=
                    // component.
                    if (0 < token.length()) {
                        sb.append(",dc=");
                        sb.append(token);
                    }
                }
            }
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Converted: " + sb.toString());
            }
            return sb.toString();
        } else {
            // 指定された名前が user@domain 形式でない場合。
            // コンテキストに DN が設定されていたらそのまま名前として扱う。
            if (0 < this.contextDN.length()) {
                return principal;
            }
            throw NamingFactory.newNamingException(
                    "javax.naming.InvalidNameException",
                    "principal has no '@' or user name :" + principal);
        }
    }

    /**
     * {@inheritDoc}<br>
     * 
     * <p>
     * ユーザーでないエントリの場合は <code>distinguishedName</code> 属性の値を返す。
     * ユーザーの場合は <code>sAMAccountName</code> 属性の値にコンテキストのプリンシパル接尾語を付けて返す。
     * 属性から取得できない場合は、DN 文字列から既定の規則で変換する。
     */
    public String convertToPrincipal(final String dn, final Attributes directory) throws NamingException {
        if (null == dn) {
            throw new NullPointerException("dn is null.");
        }
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Converting dn: "+ dn);
        }
        
        if (null == directory) {
            // Without attributes, the principal can only be derived by parsing the DN.
            return convertByDefaultRule(dn);
        }

        // Non-user entries map to their distinguishedName value; if that attribute is absent, a
        // NameNotFoundException is thrown instead of falling back to the DN.
        if (isUser(directory) == false) {
            final String distinguishedName = (String) getPrimaryAttribute(directory, "distinguishedName");
            if (null != distinguishedName) {
                AuthenticationLog.debugParam(
                        "Principal in the directory:", distinguishedName);
                return distinguishedName;
            }
            throw NamingFactory.newNamingException(
                    "javax.naming.NameNotFoundException",
                    dn + " is not a user.");
        }
        
        final String account = (String) getPrimaryAttribute(directory, "sAMAccountName");
        if (null != account) {
            AuthenticationLog.debugParam("Account in the directory:", account);
            return account + '@' + this.contextPrincipalSuffix;
        }
        return convertByDefaultRule(dn);
    }

    /**
     * {@inheritDoc}<br>
     * 
     * <p>
     * 正規化は {@link ActiveDirectoryProvider} の処理に委譲する。
     * </p>
     */
    public String normalizePrincipal(String principal) {
        return ActiveDirectoryProvider.normalizePrincipalImpl(principal);
    }

    private static Object getPrimaryAttribute(final Attributes attrs, final String attrName) throws NamingException {
        // A missing attribute gives null; otherwise the value from the attribute's get() is
        // returned.
        final Attribute attr = attrs.get(attrName);
        return (null != attr) ? attr.get() : null;
    }

    private static boolean isUser(final Attributes attrs) throws NamingException {
        // A missing objectclass attribute is an error; an enumeration failure is only logged and
        // counts as not a user.
        final Attribute oc = attrs.get("objectclass");
        if (null == oc) {
            throw NamingFactory.newNamingException(
                    "javax.naming.NameNotFoundException",
                    "NO object class.");
        }
        NamingEnumeration valueEnum;
        try {
            valueEnum = oc.getAll();
            while (valueEnum.hasMore()) {
                String value = ((String)valueEnum.next()).toLowerCase();
                // Values are lower-cased first, so person, organizationalPerson and inetOrgPerson
                // match in any case.
                if(("person".equals(value))||("organizationalperson".equals(value))||("inetorgperson".equals(value))) {
                    return true;
                }
            }
            return false;
        } catch (NamingException e) {
            AuthenticationLog.warn("Failed to get attributes.", e);
            return false;
        }
    }
    
    /**
     * 属性値に頼らない DN 文字列からの Principal 逆引きを試みる
     * 
     * @param dn 変換する DN
     * @return principal
     * @throws NamingException 変換できない場合
     */
    private String convertByDefaultRule(final String dn) throws NamingException {
        final String lowercaseBaseDN = dn.toLowerCase();
        String[] arrayBaseDN;
        final int index = lowercaseBaseDN.indexOf(",cn=users");
        if(0 < index) {
            arrayBaseDN = LDAPDN.explodeDN(lowercaseBaseDN.substring(index + 1), true);
	        // The first component must be exactly "users"; ",cn=usersx" passes indexOf but fails
	        // here, which leads to InvalidNameException.
	        if (null != arrayBaseDN && "users".equals(arrayBaseDN[0])) {
	        	StringBuffer sb = new StringBuffer(LDAPDN.explodeDN(lowercaseBaseDN.substring(0, index), true)[0]);
	        	sb.append('@');
	        	final int prefixLength = sb.toString().length();
	        	if(1 < arrayBaseDN.length) {
                    sb.append(arrayBaseDN[1]);
	        	}
	            for(int i = 2; i < arrayBaseDN.length; i++) {
                    sb.append('.');
                    sb.append(arrayBaseDN[i]);
	            }
	            if(0 < this.contextPrincipalSuffixLength) {
	            	if(sb.toString().length() > prefixLength) {
                        sb.append('.');
	            	}
                    sb.append(this.contextPrincipalSuffix);
	            }
	            return sb.toString();
	        }
            throw NamingFactory.newNamingException(
                    "javax.naming.InvalidNameException",
                    "Invalid dn:" + dn);
        }
        // default base dn cn=users,が指定されている場合限定処理。
        // cn=user という形式から user@<プリンシパル接尾語> へ変換することを試みる。
        if(this.userBaseDNstartsWithCN) {
	        arrayBaseDN = LDAPDN.explodeDN(dn, true);
	        if((1 == arrayBaseDN.length)) {
	        	return arrayBaseDN[0] + '@' + this.contextPrincipalSuffix;
	        }
        }
        // A DN that no rule above handled is reported as not found.
        throw NamingFactory.newNamingException(
                "javax.naming.NameNotFoundException",
                "Failed to convert DN:" + dn);
    }
}
