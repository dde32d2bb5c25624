package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.security.Principal;
import java.security.PrivilegedActionException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.ProxyPrincipal;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.SystemLog;

/**
 * 認証するユーザーをディレクトリサーバーから検索する。
 */
class LdapBind {
    /**
     * 指定されたProxy情報から認証するユーザーを検出し、見つかったユーザをシステムと関連付ける。
     * 設定された検索フィルタで検索し、ユーザを一意に特定する。
     * 
     * @param subject
     *            クライアントで認識された認証済みSubject。
     * @param authenticatedServer
     *            実際に認証に使用したサーバ情報。
     * @param loginUserName
     *            クライアントで入力されたログイン名。
     * @param loginDomainName
     *            クライアント側で選択されたログインドメイン名。
     * @param setting
     *            ProxySetting インスタンス。
     * @return 認証するユーザー。
     * @throws NamingException
     *             ディレクトリサービス接続エラー、またはユーザが一意に特定できなかった場合。
     */
    public ProxyPrincipal searchUser(final Subject subject, final String authenticatedServer, final String loginUserName,
            final String loginDomainName, final ProxySetting setting) throws NamingException {
        if (subject == null || authenticatedServer == null || loginUserName == null || setting == null) {
            throw new NullPointerException("some parameters are null. " + subject + ", " + authenticatedServer + ", "
                    + loginUserName + ", " + setting);
        }

        // User principal name で検索する。
        StringBuffer buf = new StringBuffer();
        buf.append(loginUserName);
        if (loginDomainName != null) {
            buf.append('@');
            buf.append(loginDomainName.toUpperCase());
        }

        final ActiveDirectoryServerNoRetry server = new ActiveDirectoryServerNoRetry(authenticatedServer, setting
                .getProfile().getId(), loginDomainName);

        return createLoginUserPrincipal(setting, subject, buf.toString(), server);
    }

    private ActiveDirectoryPrincipal createLoginUserPrincipal(final ProxySetting setting, final Subject subject,
            final String loginUserName, final ActiveDirectoryServer server) throws NamingException {
        ActiveDirectoryPrincipal proxyPrincipal = null;
        Principal principal = getPrincipal(setting, subject);
        if (principal == null) {
            throw NamingFactory.newNamingException("KerberosPrincipal instance is not found in Subject");
        }
        DirContext ctx = null;
        try {
            final String userSchema = "^";

            // GSSを利用するかどうか。
            boolean isGss = ActiveDirectoryProvider.isGSS(server, setting.getDomainName());
            // コンテキストを生成する。
            ctx = createContext(subject, server, setting, isGss);
            // 検索フィルタ中のプレースホルダーをログイン名で置換する。
            String name = ProfileUtil.replace(setting.getSearchFilter(), userSchema, escapeFilterValue(loginUserName));

            AuthenticationLog.debug("filter is " + name);

            // 検索条件を作成（返す属性の指定なし、つまり全属性）
            Object controls = JNDIWrapper.newSearchControls(2L, 2);
            JNDIWrapper.setReturningAttributes(controls, null);
            NamingEnumeration answer = ctx.search("", name, controls);
            // 戻ってきたものがない、もしくは二つ以上存在する場合は一意に特定できないため例外をスロー。
            if (!((Enumeration) answer).hasMoreElements()) {
                throw NamingFactory.newNamingException(loginUserName + " was not found or is an invalid account. " + "proxyuser is "
                        + setting.getUserPrincipalName());
            }
            answer.next();
            if (((Enumeration) answer).hasMoreElements()) {
                answer.close();
                SystemLog.writeError(
                        "", "platform",
                        "ActiveDirectoryConfirm Authentication Plug-in", "", 10900103, 0,
                        "");
                throw NamingFactory.newNamingException("Two or more users named " + loginUserName + " were found");
            }

            proxyPrincipal = new ActiveDirectoryPrincipal(loginUserName, setting.getProfile().getId(), principal);
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }

        return proxyPrincipal;
    }

    // 検索フィルタの値として使用する文字列をRFC 4515に従ってエスケープする。
    private static String escapeFilterValue(final String value) {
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

    // SDKの種類を判断して処理を切り替える。
    private Principal getPrincipal(final ProxySetting setting, final Subject subject) {
        Principal principal;
        String sdkType = System.getProperty("xgp.embedded.sdk.type");
        if ("ssdk".equals(sdkType)) {
            // SSDKのKRB5認証を利用する場合。
            principal = ActiveDirectorySsdkUtility.getPrincipal(setting.getUserName());
        } else {
            // J2SE・T-SDKのKRB5認証を利用する場合。
            principal = ActiveDirectoryJ2seUtility.getPrincipal(subject);
        }
        return principal;
    }

    /**
     * activeDirectoryConfirmプロバイダのコンテキストを作成して返す。
     * 
     * @param subject
     *            ユーザの認証済みSubject。
     * @param server
     *            アクセスしたServerインスタンス。
     * @param setting
     *            ProxySettingインスタンス。
     * @param isGss
     *            GSNXのプロバイダがGSS認証を利用するかどうか。
     * @return DirContextインスタンスを返す。
     * @throws NamingException
     *             ディレクトリサービスの接続に失敗した場合。
     */
    private DirContext createContext(final Subject subject, final ActiveDirectoryServer server,
            final ProxySetting setting, boolean isGss) throws NamingException {
        DirectoryDataAccessor accessor = null;

        AuthenticationLog.debug("GSS is " + isGss);

        String profileId = ((ConnectionServer) server).getProfile().getId();
        String domainName = ((ConnectionServer) server).getDomainName();
        accessor = new DefaultDirectoryDataAccessor("ActiveDirectoryConfirm",
                domainName, profileId);

        DirContext context;
        if (isGss) {
            AuthenticationLog.debug("Use GSS authentication.");
            final Hashtable env = new Hashtable();
            env.putAll(accessor.getEnvProperties());
            if (server.getProviderURL() != null) {
                env.put(DirContext.PROVIDER_URL, server.getProviderURL());
            }

            final DirectoryConnector connector = new DirectoryConnector(server);
            final ActiveDirectoryProvider.ActiveDirectoryAction action = new ActiveDirectoryProvider.ActiveDirectoryAction(
                    env, connector);
            try {
                if (!Krb5Environment.isKrb5SynMode()) {
                    context = (DirContext) Subject.doAs(subject, action);
                } else {
                    synchronized (Krb5Environment.getKrb5SynSemaphore()) {
                        try {
                            Krb5Environment.setupKrb5Config(new Krb5Config(server));
                        } catch (Exception e) {
                            AuthenticationLog.warn(
                                    "[LdapBind#createContext()] ActiveDirectoryConfirm: Failed to setKrb5Config().", e);
                        }
                        context = (DirContext) Subject.doAs(subject, action);
                    }
                }
            } catch (PrivilegedActionException pe) {
                Exception e = pe.getException();
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else if (e instanceof NamingException) {
                    AuthenticationLog.debugParam("Subject: ", subject);
                    throw (NamingException) e;
                } else {
                    throw NamingFactory.newNamingException(e);
                }
            }

        } else {
            context = ActiveDirectoryProvider.createContext(accessor, server, setting);
        }
        return context;
    }
}
