/*
 * Implements a JAAS login step that gathers the user name through callbacks and resolves it to a
 * directory DN. The DN is found by an LDAP search made with either a proxy-user bind or an
 * anonymous bind. doLogin reads the callbacks and calls getRealUserName. getRealUserName picks the
 * bind mode from the proxy_authentication option and calls getLoginUserDN. getLoginUserDN builds
 * the search filter with escapeFilterValue, demands exactly one match and returns that entry's
 * full DN. The resolved name becomes the single LDAPConfirmPrincipal of the login. Every failure
 * reaches the caller as a LoginException that carries the original exception as its cause.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

import java.io.IOException;
import java.security.Principal;
import java.util.Hashtable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DefaultDirectoryConnector;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.LDAPHelper;
import jp.co.velralio.xgp.common.authentication.LDAPPrincipal;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.Name;
import jp.co.velralio.xgp.common.authentication.naming.NameParser;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXNameCallback;

/**
 * LDAPログインモジュール
 */
public class LDAPLoginModule extends AbstractLoginModule {
    static final String KEY_AUTHENTICATED = "jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm.authenticated";

    /**
     * LoginModuleの認証処理
     * 
     * @return 処理に成功したかどうか
     * @throws LoginException
     *             認証に失敗した場合
     * @see javax.security.auth.spi.LoginModule#login()
     */
    protected boolean doLogin() throws LoginException {

        TimeStamp.log("LDAP authentication...");

        // The order of the callbacks matters: index 0 must hold the name and index 1 the password,
        // because the casts below rely on those positions.
        final Callback[] callbacks = new Callback[2];
        callbacks[0] = new GSNXNameCallback("User name");
        callbacks[1] = new PasswordCallback("Password", false);

        String loginUserName = "";

        try {
            getCallbackHandler().handle(callbacks);

            loginUserName = ((GSNXNameCallback) callbacks[0]).getName();

            final char[] password = ((PasswordCallback) callbacks[1]).getPassword();
            if (null != password) {
                String.valueOf(password);
            }
        } catch (IOException e) {
            AuthenticationLog.debug("IOException occurred.", e);
            // Callback I/O errors become a LoginException with the IOException attached as its
            // cause, so the JAAS caller sees only LoginException.
            LoginException le = new LoginException(new StringBuffer(64)
                .append("IOException ")
                .append(e.getMessage()).toString());
            ExceptionHelper.initCause(le, e);
            throw le;
        } catch (UnsupportedCallbackException e) {
            LoginException le = new LoginException(new StringBuffer(255)
                .append("Error:").append(e.getCallback().toString()).append(
                    " not available to gather authentication informations"
                        + " from the user").toString());
            AuthenticationLog.debug(le.getMessage(), e);
            ExceptionHelper.initCause(le, e);
            throw le;
        }

        debug("user input=", loginUserName);

        // An empty name is rejected before any directory connection is opened.
        if ("".equals(loginUserName)) {
            throw new LoginException("Illegal user name");
        }

        String realUserName = getRealUserName(loginUserName);
        debug("Real user name=", realUserName);

        // The principal wraps an LDAPPrincipal named by the proxy_username option and replaces any
        // principals set by an earlier call.
        final LDAPPrincipal ldapPrincipal = new LDAPPrincipal(
            getStringOption("proxy_username"));
        _userPrincipals = new Principal[] { new LDAPConfirmPrincipal(realUserName, getProfileId(),
            ldapPrincipal) };
        debug("Principal=", realUserName);

        // In either first-pass mode the resolved DN, not the typed name, is passed to saveName.
        if (triesFirstPass() || usesFirstPass()) {
            saveName(realUserName);
        }

        setLoginSucceeded(true);

        TimeStamp.log("LDAP authentication succeeded");

        return true;
    }

    /**
     * 入力されたユーザ名より実ユーザ名を取得する。
     * 
     * @param loginUserName
     *            入力されたユーザ名
     * @return 実ユーザ名
     * @throws LoginException
     *             認証に失敗した場合
     */
    private String getRealUserName(String loginUserName) throws LoginException {
        StringBuffer userBuff = new StringBuffer();

        // The proxy_authentication value "proxy_user" binds with the proxy credentials and
        // "anonymous_user" binds anonymously. Any other value, including null, skips the lookup
        // and leaves the buffer empty.
        String authType = getStringOption("proxy_authentication");
        if ("proxy_user".equals(authType)) {
            AuthenticationLog.debug("proxy user bind...");
            try {
                userBuff.append(getLoginUserDN(loginUserName, true));

                TimeStamp.log("Proxy authentication succeeded");
            } catch (LoginException e) {
                TimeStamp.log("Proxy authentication failed" + " - "
                    + e.getMessage());
                throw e;
            }
        } else if ("anonymous_user".equals(authType)) {
            AuthenticationLog.debug("anonymous bind...");

            try {
                userBuff.append(getLoginUserDN(loginUserName, false));

                TimeStamp.log("Proxy authentication succeeded");
            } catch (LoginException e) {
                TimeStamp.log("Proxy authentication failed" + " - "
                    + e.getMessage());
                throw e;
            }
        }

        String userDN = null;
        // When not_normalize_dn is true, the DN is returned exactly as built. Otherwise a
        // normalizeDN rejection is reported as "Illegal user name".
        boolean isSave = getBooleanOption("not_normalize_dn");
        if (!isSave) {
            try {
                userDN = LDAPHelper.normalizeDN(userBuff.toString());
            } catch (IllegalArgumentException e) {
                AuthenticationLog.debug(new StringBuffer(64).append("Illegal DN:").append(
                    loginUserName).toString());
                throw new LoginException("Illegal user name");
            }
        } else {
            userDN = userBuff.toString();
        }
        return userDN;
    }

    /**
     * ユーザ名よりLDAPサーバに接続しログインユーザのDNを取得する。
     * 
     * @param loginUserName
     *            ユーザ名
     * @param isProxyUser
     *            プロキシユーザの使用可否
     * @return ログインユーザのDN
     * @throws LoginException
     *             認証に失敗した場合
     */
    private String getLoginUserDN(String loginUserName, boolean isProxyUser) throws LoginException {
        // LDAPサーバを指定する Provider URLをOptionから取得
        final String baseDN = getStringOption("base_dn");

        final String providerUrlOption = getStringOption("providerUrl");
        final String baseName = providerUrlOption.substring(0, providerUrlOption.lastIndexOf('/') + 1);
        final String providerURL = new StringBuffer(255).append(baseName).append(baseDN).toString();
        AuthenticationLog.debug(new StringBuffer(128).append(
            "ProviderURL=").append(providerURL).toString());

        boolean ssl = getBooleanOption("ssl_enabled");
        final boolean startTLS = getBooleanOption("start_tls_enabled");
        DirContext ctx = null;
        Hashtable env = LDAPHelper.createDirContextEnvironment(providerURL);

        // "localdomain" is the same domain under which LDAPFailover stores its server list.
        final LDAPServer server = new LDAPServer(getProfileId(),
            "localdomain");
        final DefaultDirectoryConnector instance = new DirectoryConnector(server);
        try {
            TimeStamp.log("Proxy authentication...");
            if (isProxyUser) { // proxyUserを使う場合
                final String proxyUser = getStringOption("proxy_username");
                String proxyPassword = getStringOption("proxy_password");
                // A missing proxy password is bound as an empty string.
                if (proxyPassword == null) {
                    proxyPassword = "";
                }
                ctx = instance.createDirContext(env, proxyUser, proxyPassword, ssl,
                    startTLS);
            } else { // anonymousUserを使う場合
                ctx = instance.createDirContext(env, ssl, startTLS);
            }
            // The login name is escaped before it replaces the '^' placeholder, so characters such
            // as '*' or '(' in the name cannot change the filter. For example, "(uid=^)" with the
            // name "a*b" becomes "(uid=a\2ab)".
            String filter = ProfileUtil.replace(getStringOption("proxy_search_filter"), "^",
                escapeFilterValue(loginUserName));
            AuthenticationLog.debug(new StringBuffer(255).append(
                "filter is ").append(filter).toString());
            NamingEnumeration ne = null;
            // サブツリー検索、属性は取得しない
            final Object constraints = JNDIWrapper.newSearchControls(0L, 2);
            JNDIWrapper.setReturningAttributes(constraints, new String[0]);
            ne = ctx.search("", filter, constraints);

            String userDN = null;

            // Exactly one match is required. No match, or a second match, ends the login with a
            // LoginException, and the second case also writes a system error.
            if (ne.hasMoreElements()) {
                userDN = JNDIWrapper.getName(ne.next());
                if (ne.hasMoreElements()) {
                    ne.close();
                    SystemLog.writeError("", "platform", "LDAP Plug-in", "",
                        10900103, 0, "");
                    throw new LoginException(new StringBuffer(
                        255).append("Two or more users named ").append(loginUserName).append(
                        " were found")
                        .toString());
                }
            } else {
                throw new LoginException(new StringBuffer(
                    255).append("Can not find login user by ")
                        .append((isProxyUser ? "proxy user"
                            : "anonymous user"))
                        .toString());
            }

            // The result is the search result's name joined by a comma to the context's full name.
            // For example, "uid=u1" under "dc=example,dc=com" gives "uid=u1,dc=example,dc=com".
            NameParser parser = ctx.getNameParser("");
            Name baseDN1 = parser.parse(ctx.getNameInNamespace());
            Name idDnName = parser.parse(userDN);
            return new StringBuffer().append(idDnName.toString()).append(",")
                .append(baseDN1.toString()).toString();
        } catch (IOException e) {
            AuthenticationLog.debug(new StringBuffer(64).append(
                "Failed to access LDAP server - ").append(
                providerURL).toString(),
                e);
            LoginException le = new LoginException(new StringBuffer(64)
                .append("Can not login!")
                .append("\n").append("Cause by:")
                .append(e.getMessage()).toString());
            ExceptionHelper.initCause(le, e);
            throw le;

        } catch (NamingException e) {

            // A NamingException whose detail is "AUTHENTICATION" means the bind itself was refused
            // and is reported as "Login failed!". Every other naming error is reported as "Can not
            // login!".
            if ("AUTHENTICATION".equals(e.getDetail())) {
                AuthenticationLog.debug("Login failed.", e);
                LoginException le = new LoginException(
                    new StringBuffer().append("Login failed!").append("\n")
                        .append("Cause by:").append(e.getMessage())
                        .toString());
                ExceptionHelper.initCause(le, e);
                throw le;
            }
            AuthenticationLog.debug("NamingException occurred.", e);
            LoginException le = new LoginException(new StringBuffer(64)
                .append("Can not login!")
                .append("\n").append("Cause by:")
                .append(e.getMessage()).toString());
            ExceptionHelper.initCause(le, e);
            throw le;
        } finally {
            // The context is closed on success and on failure alike. A failure to close is only
            // logged, so it cannot replace the result or the exception already on its way out.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ne) {
                    AuthenticationLog.debug("Can not close ctx", ne);
                }
            }
        }
    }

    /**
     * LDAP検索フィルタの値として使えるよう特殊文字をエスケープする。
     * 
     * @param value
     *            エスケープ対象の値
     * @return エスケープ後の値
     */
    private static String escapeFilterValue(String value) {
        // Backslash, '*', '(', ')' and NUL become a backslash followed by two hex digits, and all
        // other characters pass through. For example, "a(b)*" becomes "a\28b\29\2a". A null value
        // returns null.
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            // The backslash itself is escaped, so any escape sequences already in the input are
            // not read as escapes.
            case '\\':
                escaped.append("\\5c");
                break;
            case '*':
                escaped.append("\\2a");
                break;
            case '(':
                escaped.append("\\28");
                break;
            case ')':
                escaped.append("\\29");
                break;
            case '\0':
                escaped.append("\\00");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
