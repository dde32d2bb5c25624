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
            // The stored password is assumed to be present when a proxy setting exists.
            savePassword(proxy.getPassword().toCharArray());
        }

        return false;
    }
}
