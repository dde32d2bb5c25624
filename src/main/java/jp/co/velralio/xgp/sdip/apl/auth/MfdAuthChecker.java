package jp.co.velralio.xgp.sdip.apl.auth;

import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

/**
 * Tells whether the device offers its authentication service (device SDK 4.15 or later).
 */
public final class MfdAuthChecker {

    private MfdAuthChecker() {
    }

    /**
     * Asked of XGPSystem on every call; nothing is cached here.
     */
    public static boolean isSupported() {
        return XGPSystem.isAuthServiceSupported();
    }
}
