/*
 * Converts between principal names and directory names relative to an LDAP context. The
 * constructor parses the context's full name and the user base DN, which sits under the context or
 * equals it when no user base is set, and caches their sizes and the parser. convertToName strips
 * the user base from a principal to get a search name. convertToPrincipal does the reverse and
 * prepends the user base to a relative DN. isUser checks an entry's object classes against the
 * person classes.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.Name;
import jp.co.velralio.xgp.common.authentication.naming.NameParser;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * {@link PrincipalConverter}のLDAP用の実装。
 */
public class LDAPPrincipalConverter implements PrincipalConverter {

    private final Name contextDN;
    private final int contextDNSize;
    private final Name userBaseDN;
    private final int userBaseDNSize;
    private final NameParser parser;

    /**
     * コンストラクタ。
     * 
     * @param directoryAccessor
     *            ディレクトリアクセサ。
     * @param ctx
     *            ディレクトリのコンテキスト。
     * @throws NamingException
     *             ディレクトリアクセスでエラーが発生した場合。
     */
    public LDAPPrincipalConverter(DirectoryDataAccessor directoryAccessor,
        Object ctx) throws NamingException {
        DirContext ds = (DirContext) ctx;
        this.parser = ds.getNameParser("");
        this.contextDN = this.parser.parse(ds.getNameInNamespace());
        this.contextDNSize = this.contextDN.size();

        String userBase = directoryAccessor.getUserBaseDN();
        // A null or empty user base makes the user base the context itself.
        if ((null == userBase) || ("".equals(userBase))) {
            this.userBaseDN = this.contextDN;
        } else {
            Name parsedUserBase = this.parser.parse(userBase);
            // A configured user base is combined with the context name, so userBaseDN is the full
            // name of the user subtree.
            this.userBaseDN = ds.composeName(parsedUserBase, this.contextDN);
        }

        this.userBaseDNSize = this.userBaseDN.size();

        AuthenticationLog.debugParam("Context: ", this.contextDN);
        AuthenticationLog.debugParam("User base DN: ", this.userBaseDN);
    }

    /**
     * Principal名をディレクトリからの検索用Name(基本的にフルDN)に変換する。
     * 
     * @param principal
     *            Principal名。
     * @return ディレクトリからの検索用Name。
     * @throws NamingException
     *             NamingExceptionのサブクラスのエラーが発生した場合。
     */
    public String convertToName(String principal) throws NamingException {

        if (null == principal) {
            throw new NullPointerException("principal is null.");
        }

        AuthenticationLog.debugParam("Converting principal: ", principal);

        // When userBaseDN has no components, principals pass through unchanged.
        if (0 < this.userBaseDNSize) {
            try {
                Name name = this.parser.parse(principal);
                // Names outside the user base are returned as given. Names inside it lose their
                // userBaseDN components, so a 5-component name under a 3-component base keeps 2
                // components.
                if (!name.startsWith(this.userBaseDN)) {
                    return principal;
                }

                return name.getSuffix(this.userBaseDNSize).toString();
            } catch (NamingException ne) {
                AuthenticationLog.warn(
                    new StringBuffer(256).append("Failed to parse principal:").append(
                        principal).toString(),
                    ne);
                // A principal that cannot be parsed is logged and returned unchanged rather than
                // failing the lookup.
                return principal;
            }
        }

        return principal;
    }

    /**
     * ディレクトリから検索されたエントリのDNをPrincipal名(フル/ハーフDN or ログイン名)に変換する。
     * 
     * @param dn
     *            ディレクトリから検索されたエントリの相対DN。
     * @param ats
     *            ディレクトリから検索されたエントリの属性値。
     * @return Principal名。
     * @throws NamingException
     *             NamingExceptionのサブクラスのエラーが発生した場合。
     */
    public String convertToPrincipal(String dn, Attributes ats)
        throws NamingException {

        if (null == dn) {
            throw new NullPointerException("dn is null.");
        }

        AuthenticationLog.debugParam("Converting dn: ", dn);

        if (0 < this.userBaseDNSize) {
            try {
                Name parsedDN = this.parser.parse(dn);
                // A DN that already begins with the context name is treated as full and returned
                // as is.
                if (0 < this.contextDNSize
                    && parsedDN.startsWith(this.contextDN)) {
                    return dn;
                }
                // The work is done on a clone, because addAll would otherwise extend the cached
                // userBaseDN that every call shares.
                Name name = (Name) this.userBaseDN.clone();
                name.addAll(parsedDN);

                return name.toString();
            } catch (NamingException ne) {
                String detail = ne.getDetail();

                AuthenticationLog.debug(
                    new StringBuffer(256).append("NamingException occurred - ").append(
                        ne.getDetail())
                        .append(" - ").append(ne.getMessage()).toString(),
                    ne);

                // INVALID_NAME and NAME_NOT_FOUND errors are rethrown unchanged. Every other
                // naming error is turned into a NameNotFoundException that keeps the original as
                // its cause.
                if (("INVALID_NAME".equals(detail))
                    || ("NAME_NOT_FOUND".equals(detail))) {
                    throw ne;
                }

                NamingException ne2 = NamingFactory.newNamingException("javax.naming.NameNotFoundException", ne
                    .getExplanation());
                ExceptionHelper.initCause(ne2, ne);

                throw ne2;
            }
        }

        return dn;
    }

    /**
     * {@inheritDoc}
     */
    public String normalizePrincipal(String principal) {
        return LDAPProvider.normalizePrincipalImpl(principal);
    }

    /**
     * @param objAttrs
     *            ディレクトリから検索されたエントリの属性値。
     * @return 対象エントリがユーザ or ユーザ相当のエントリかのチェック結果。
     * @throws NamingException
     *             ディレクトリアクセスでエラーが発生した場合。
     */
    protected static boolean isUser(Attributes objAttrs) throws NamingException {

        // An entry without an objectclass attribute is an error, not a plain false.
        Attribute objClassAttr = objAttrs.get("objectclass");
        if (null == objClassAttr) {
            throw NamingFactory.newNamingException("javax.naming.NameNotFoundException", "NO object class.");
        }
        try {
            NamingEnumeration ne = objClassAttr.getAll();
            while (ne.hasMore()) {
                // Class names are lowercased before comparing, so "inetOrgPerson" matches
                // "inetorgperson".
                String classStr = ((String) ne.next()).toLowerCase();
                if (("person".equals(classStr))
                    || ("organizationalperson".equals(classStr))
                    || ("inetorgperson".equals(classStr))) {
                    return true;
                }
            }
        } catch (NamingException ne) {
            // An error while reading the class values is logged and makes the result false.
            AuthenticationLog.warn("Failed to get attributes.", ne);
        }

        return false;
    }
}
