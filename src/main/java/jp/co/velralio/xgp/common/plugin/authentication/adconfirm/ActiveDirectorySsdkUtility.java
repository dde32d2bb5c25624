/*
 * Builds the directory context that the ActiveDirectoryConfirm provider uses when running on SSDK,
 * and wraps a user name in a KerberosPrincipalSsdk. createContext takes one of two paths, chosen
 * by ActiveDirectoryProvider.isGSS. For GSS, it copies the accessor's environment, adds the
 * subject's SSDK token, and runs ActiveDirectoryProvider.ActiveDirectoryAction as the subject
 * inside KerberosClientSsdk.executeAction. Otherwise it hands the work to
 * ActiveDirectoryProvider.createContext. The private constructor keeps the class static-only.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.security.PrivilegedActionException;
import java.util.Hashtable;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClientSsdk;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosPrincipalSsdk;
import jp.co.velralio.xgp.common.authentication.krb5.SsdkToken;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * SSDKでのActiveDirectory処理のためのUtilityクラス。
 */
public class ActiveDirectorySsdkUtility {
    // コンストラクタ
    private ActiveDirectorySsdkUtility() {
    }

    /**
     * Subject.doAs時に必要となるKerberosPrincipalを作成して取得する。
     * 
     * @param userName
     *            ユーザ名。（例：xxx@ドメイン名 または　ドメイン名\xxx　または　xxx）
     * @return ユーザ名からKerberosPrincipalSsdkを作成して返す。
     */
    public static KerberosPrincipalSsdk getPrincipal(String userName) {
        // ADのユーザ名（例：xxx@ドメイン名 または　ドメイン名\xxx　または　xxx）から、
        // KerberosPrincipalSsdkを作成して返す。
        return new KerberosPrincipalSsdk(userName);
    }

    /**
     * activeDirectoryConfirmプロバイダのコンテキストを作成して返す。
     * 
     * @param accessor
     *            ダイレクトリーデータアクセッサー。
     * @param subject
     *            ユーザの認証済みSubject。
     * @param server
     *            サーバ情報。
     * @param setting
     *            ProxySettingインスタンス。
     * @return DirContextインスタンスを返す。
     * @throws NamingException
     *             ディレクトリサービスの接続に失敗した場合。
     */
    public static DirContext createContext(final DirectoryDataAccessor accessor, final Subject subject,
            final ActiveDirectoryServer server, final ProxySetting setting) throws NamingException {
        // Both branches assign this, so it has no default value.
        DirContext context;

        // GSNXのプロバイダがGSS認証を利用するかどうか。
        boolean isGss = ActiveDirectoryProvider.isGSS(server, setting.getDomainName());
        // The decision uses the server and the domain name from the setting, not from the server.
        if (isGss) {
            AuthenticationLog.debug("Use GSS authentication.");

            // The properties go into a new table, so the token entry added below does not change
            // the map that the accessor returned.
            final Hashtable env = new Hashtable();
            env.putAll(accessor.getEnvProperties());

            // A null subject or a missing token is only logged, and the connection attempt still
            // goes ahead without the "securitySsdkToken" entry.
            if (null != subject) {
                // SDKトークンを取得する。
                final SsdkToken ssdkToken = SsdkToken.retrieveInstance(subject);
                if (ssdkToken != null) {
                    // SDKトークンをセキュリティパラメーターとして追加する。
                    env.put("securitySsdkToken", ssdkToken.getToken());
                } else {
                    AuthenticationLog.error("createContext() No SsdkToken found in subject = " + subject);
                }
            } else {
                AuthenticationLog.error("createContext() subject is null");
            }
            AuthenticationLog.debug("createContext() env = " + env);

            // The connector wraps the same server that was passed to executeAction, and the action
            // uses it to open the context.
            final DirectoryConnector connector = new DirectoryConnector(server);
            // The Action callback ignores the realm, login and password it receives and simply
            // runs the directory action as the subject; its Object result is cast to DirContext.
            try {
                // KerberosClientSsdkクラスを利用して KRB5で認証する。
                context = (DirContext) KerberosClientSsdk.executeAction(server, "", "", new KerberosClientSsdk.Action() {
                    /*
                     * (非 Javadoc)
                     *
                     * @see
                     * jp.co.velralio.xgp.common.authentication.krb5.KerberosClientSsdk.Action#run
                     * (java.lang.String, java.lang.String, java.lang.String)
                     */
                    public Object run(final String realmName, final String loginName, final String password)
                            throws Exception {
                        return Subject.doAs(subject, new ActiveDirectoryProvider.ActiveDirectoryAction(env, connector));
                    }
                });
            } catch (PrivilegedActionException pe) {
                // This unwraps the cause thrown inside doAs. RuntimeExceptions pass through
                // unchanged, NamingExceptions are rethrown after the subject is logged, and
                // anything else is wrapped so that callers only ever see NamingException.
                Exception e = pe.getException();
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else if (e instanceof NamingException) {
                    AuthenticationLog.debugParam("Subject: ", subject);
                    throw (NamingException) e;
                } else {
                    throw NamingFactory.newNamingException(e);
                }
            } catch (RuntimeException re) {
                // Runtime failures are logged at debug level and rethrown unchanged.
                AuthenticationLog.debug("Failed to create DirContext.", re);
                throw re;
            } catch (Exception e) {
                // Any other checked exception, for example from executeAction itself, becomes a
                // NamingException. This catch must stay after the PrivilegedActionException
                // clause.
                throw NamingFactory.newNamingException(e);
            }
        } else {
            // The non-GSS path does not use the subject at all.
            context = ActiveDirectoryProvider.createContext(accessor, server, setting);
        }
        return context;
    }
}
