/*
 * Creates one AuthContext at class load, turning an AuthContextException into an
 * IllegalStateException, and adds or removes the shared StandardAuthBridge as its listener.
 * setAuthListener gives the bridge its thread group before adding it, and removeAuthListener
 * removes it before clearing the bridge's state.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.device;

import jp.co.velralio.dsdk.auth.service.AuthContext;
import jp.co.velralio.dsdk.auth.service.AuthContextException;

/**
 * StandardAuthBridgeをAuthListenerとして登録・解除します。
 */
public class StandardAuthRegister {

    private static AuthContext _authContext;

    static {
        try {
            _authContext = new AuthContext();
        } catch (AuthContextException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setAuthListener(ThreadGroup tg) {
        StandardAuthBridge.getInstance().initialize(tg);
        if (null != _authContext) {
            _authContext.addAuthListener(StandardAuthBridge.getInstance());
        }
    }

    public static void removeAuthListener() {
        if (null != _authContext) {
            _authContext.removeAuthListener(StandardAuthBridge.getInstance());
        }
        StandardAuthBridge.getInstance().destroy();
    }

}
