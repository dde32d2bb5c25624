package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;

/**
 * <p>LoginModuleSupporterクラス。</p>
 */
public class LoginModuleSupporter extends AbstractSimpleLoginModule {

    /** オプションのキー. */
    static String KEY_PROXY_SETTING = "proxy_setting";

    /**
     * ユーザ名、パスワードをセットする
     * @return 認証結果 常に false
     * @throws LoginException ログイン失敗時
     */
    protected boolean doLogin() throws LoginException {
        // Only the proxy credentials are stored here; returning false means this module never
        // reports a successful login itself.
        ProxySetting proxy = (ProxySetting) getOptions().get(KEY_PROXY_SETTING);
        if (proxy != null) {
            saveName(proxy.getUserPrincipalName());
            // The stored password may be absent even when a proxy setting exists.
            String password = proxy.getPassword();
            savePassword(password != null ? password.toCharArray() : null);
        }

        return false;
    }
}
