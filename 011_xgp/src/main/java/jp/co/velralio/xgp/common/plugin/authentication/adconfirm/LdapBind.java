/*
 * Resolves a user in Active Directory after Kerberos login has already produced an authenticated
 * Subject. searchUser pins the connection to the given host with ActiveDirectoryServerNoRetry,
 * then createLoginUserPrincipal takes the KerberosPrincipal from the Subject, opens a DirContext
 * and runs the profile's search filter with the escaped login name. The search must match exactly
 * one entry; zero or several matches raise NamingException. createContext either delegates to
 * ActiveDirectoryProvider or, for GSS, opens the context inside Subject.doAs so the Subject's
 * Kerberos credentials are used.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.security.PrivilegedActionException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.SystemLog;

/**
 * LDAPバインド時に必要な処理を行うDAOクラス。
 */
class LdapBind {

    /** KerberosPrincipal.class. */
    static Class kerberosPrincipalClass;

    /**
     * 指定ホストへ接続し、ユーザーのサーチ処理を行う。
     * @param subject 認証が完了した Subject
     * @param hostName 接続ホストアドレス
     * @param accountName ユーザーのログイン名
     * @param domainName ドメイン名
     * @param proxySetting プロキシ設定
     * @return 認証済み ProxyPrincipal
     * @throws NamingException 通信エラーが発生した場合、またはユーザーが一意に見つからない場合
     * @throws NullPointerException subject or hostName or accountName or proxySetting is null.
     */
    public ProxyPrincipal searchUser(Subject subject, String hostName, String accountName, String domainName, ProxySetting proxySetting) throws NamingException {
        // All four references are checked before any work; domainName is the only optional
        // argument.
        if ((subject == null) || (hostName == null) || (accountName == null) || (proxySetting == null)) {
            throw new NullPointerException(
                    new StringBuffer().append("some parameters are null. ").append(subject).append(", ").append(hostName).
                        append(", ").append(accountName).append(", ").append(proxySetting).toString()
            );
        }

        StringBuffer identity = new StringBuffer();
        identity.append(accountName);
        
        if (domainName != null) {
            // SearchNameではドメイン名を大文字にする
            identity.append('@').append(domainName.toUpperCase());
        }
        
        // The server object makes the search go only to hostName, with the provider URL rewritten
        // to that host.
        ActiveDirectoryServerNoRetry server = new ActiveDirectoryServerNoRetry(hostName,
                proxySetting.getProfile().getId(),
                domainName);

        ProxyPrincipal principal = createLoginUserPrincipal(proxySetting, subject, identity.toString(), server);

        return principal;
    }

    /**
     * ユーザーを検索し、認証済み Principal を作成する。
     * @param proxySetting プロキシユーザ設定
     * @param subject Subject
     * @param searchName 検索用ユーザーのログイン名
     * @param server DomainControllerの情報
     * @return 認証済み Principal
     * @throws NamingException ユーザーが見つからない場合、複数人見つかった場合、または通信エラーが発生した場合
     */
    private ActiveDirectoryPrincipal createLoginUserPrincipal(
            ProxySetting proxySetting, Subject subject, String searchName, ActiveDirectoryServer server)
            throws NamingException {

        // The Kerberos principal is required before any connection is made, because the returned
        // principal wraps it.
        KerberosPrincipal principal = getPrincipal(subject);
        if (principal == null) {
            throw NamingFactory.newNamingException("KerberosPrincipal instance is not found in Subject");
        }

        DirContext context = null;
        try {
            // The GSS decision is made with the proxy setting's domain name, not the server's
            // domain name.
            boolean gss = ActiveDirectoryProvider.isGSS(server, proxySetting.getDomainName());
            context = createContext(subject, server, proxySetting, gss);
            // The escaped login name is put in place of the "^" placeholder. With the filter
            // "(userPrincipalName=^)" and the name "a*b@X", the result is
            // "(userPrincipalName=a\2ab@X)". Escaping keeps characters in the name from changing
            // the filter's structure.
            String filter = ProfileUtil.replace(proxySetting.getSearchFilter(), "^", escapeFilterValue(searchName));
            AuthenticationLog.debug(new StringBuffer().append("filter is ").append(filter).toString());

            Object searchControls = JNDIWrapper
                    .newSearchControls(2L, 2);
            JNDIWrapper.setReturningAttributes(searchControls,null);

            // The empty name searches from the context's own base.
            NamingEnumeration searchResults = context.search("",
                    filter, searchControls);

            // An empty result means no matching account, so login fails and the message names the
            // proxy user that ran the search.
            if (!((Enumeration) searchResults).hasMoreElements()) {
                throw NamingFactory.newNamingException(
                        new StringBuffer().append(searchName).append(" was not found or is an invalid account. ").
                            append("proxyuser is ").append(proxySetting.getUserPrincipalName()).toString()
                );
            }

            // The first entry is read only so the next check can see whether a second one follows;
            // its attributes are not used.
            searchResults.next();
            boolean multiUser = false;
            if (((Enumeration) searchResults).hasMoreElements()) {
                multiUser = true;
            }

            // A name matching several entries is ambiguous, so it is logged as an error and
            // rejected rather than choosing one.
            if (multiUser) {
                searchResults.close();
                // 同じ名前のアカウントが複数見つかった場合は認証に失敗
                SystemLog.writeError("", "platform", "ActiveDirectoryConfirm Authentication Plug-in", "", 10900103, 0, "");
                throw NamingFactory.newNamingException("Two or more users named "
                        + searchName + " were found");
            }

            // Exactly one match: the principal combines the search name, the profile id and the
            // Kerberos principal from the Subject.
            return new ActiveDirectoryPrincipal(searchName, proxySetting.getProfile().getId(), principal);
        } finally {
            // The context is closed on every path, including thrown exceptions; it stays null only
            // if createContext itself failed.
            if (context != null) {
                context.close();
            }
        }
    }

    /**
     * LDAP検索フィルターの値として使用できるよう特殊文字をエスケープする。
     * @param value フィルターに埋め込む値
     * @return エスケープ後の値
     */
    private static String escapeFilterValue(String value) {
        // Each character is handled once, so a backslash produced by escaping is never escaped
        // again. For example, "a(b)*" becomes "a\28b\29\2a". A null value throws
        // NullPointerException.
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
            case '\0':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Subject から KerberosPrincipal を取得し返す。
     * @param subject プリンシパル一覧を持つ Subject
     * @return KerberosPrincipal
     */
    private KerberosPrincipal getPrincipal(Subject subject) {
        // The Class object is looked up on the first call and kept in the static field for later
        // calls.
        Set principals = subject.getPrincipals(
                kerberosPrincipalClass == null
                    ? (kerberosPrincipalClass =
                        classForName("javax.security.auth.kerberos.KerberosPrincipal"))
                    : kerberosPrincipalClass
        );
        Iterator it = principals.iterator();
        // If the Subject holds several Kerberos principals, which one is returned depends on the
        // set's iteration order. If it holds none, null is returned.
        if (it.hasNext()) {
            return (KerberosPrincipal)it.next();
        } else {
            return null;
        }
    }

    /**
     * 指定のドメインに接続する DirContext を作成する。
     * GSS-APIでの接続の場合は Subject の権限で接続する。
     * @param subject Subject
     * @param server 接続先サーバー
     * @param proxySetting イニシャルコンテキストから必要なセッティングを取得
     * @param gss GSS-APIで接続する場合 true
     * @return DirContext
     * @throws NamingException 接続に失敗した場合
     */
    private DirContext createContext(Subject subject, ActiveDirectoryServer server, ProxySetting proxySetting, boolean gss) throws NamingException {
        AuthenticationLog.debug(new StringBuffer().append("GSS is ").append(gss).toString());

        final String profileId = server.getProfile().getId();
        final String domainName = server.getDomainName();
        // The accessor supplies the environment properties for this profile and domain in both
        // branches.
        final DirectoryDataAccessor dataAccessor = new DefaultDirectoryDataAccessor("ActiveDirectoryConfirm", domainName, profileId);

        // Without GSS the connection is made by ActiveDirectoryProvider with the proxy account's
        // settings.
        if (!gss) { // GSSを使用しない場合
            return ActiveDirectoryProvider.createContext(dataAccessor, server, proxySetting);
        }

        AuthenticationLog.debug("Use GSS authentication.");
        final Hashtable props = new Hashtable();
        props.putAll(dataAccessor.getEnvProperties());
        
        // The server's provider URL overrides any configured one. For ActiveDirectoryServerNoRetry
        // this is the URL already rewritten to the single host.
        if (server.getProviderURL() != null) {
            props.put(DirContext.PROVIDER_URL, server.getProviderURL());
        }
        
        DirectoryConnector helper = new DirectoryConnector(server);
        final ActiveDirectoryProvider.ActiveDirectoryAction action = new ActiveDirectoryProvider.ActiveDirectoryAction(props, helper);

        try {
            // Running the action as the Subject lets the GSS bind use the Subject's Kerberos
            // credentials.
            return (DirContext) Subject.doAs(subject, action);
        } catch (PrivilegedActionException e) {
            // Checked exceptions from the action arrive wrapped in PrivilegedActionException and
            // are unwrapped here. Naming errors are rethrown as they are, and any other cause is
            // wrapped in a new NamingException.
            Exception cause = e.getException();
            if (cause instanceof RuntimeException){
                throw (RuntimeException)cause;
            } else if (cause instanceof NamingException) {
                AuthenticationLog.debugParam("Subject: ", subject);
                throw (NamingException)cause;
            } else {
                throw NamingFactory.newNamingException(cause);
            }
        }
    }

    /**
     * クラスネームから Class インスタンスを作成して返す。
     * @param className クラスネーム
     * @return Class
     * @throws Error ClassNotFoundException が発生した場合
     */
    static Class classForName(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an Error, so callers do not have to
            // handle a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
