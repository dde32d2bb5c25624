/*
 * Answers JAAS callbacks with the proxy account stored in a ProxySetting. handle puts the
 * setting's user name into each GSNXNameCallback and its password into each PasswordCallback.
 * Other callback types are skipped silently rather than rejected with
 * UnsupportedCallbackException.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXNameCallback;

/**
 * Proxy情報の設定を行うハンドラー。
 */
class ProxyCallbackHandler implements CallbackHandler {
    /**
     * This is never null, because the constructor rejects null.
     */
    private final ProxySetting setting;

    /**
     * 使用するプロファイルを元にコンストラクトする。
     * 
     * @param setting
     *            Proxyに関するセッティング情報の入ったオブジェクト。
     */
    ProxyCallbackHandler(final ProxySetting setting) {
        if (setting == null) {
            throw new NullPointerException("setting is null");
        }
        this.setting = setting;
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.security.auth.callback.CallbackHandler#handle(javax.security
     * .auth.callback.Callback[])
     */
    public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof GSNXNameCallback) {
                ((GSNXNameCallback) callbacks[i]).setName(setting.getUserName());
            } else if (callbacks[i] instanceof PasswordCallback) {
                // A null password is passed on as a null char array. Otherwise the string is
                // converted to a new char array.
                String password = setting.getPassword();
                ((PasswordCallback) callbacks[i]).setPassword(null != password ? password
                        .toCharArray() : null);
            }
        }
    }
}
