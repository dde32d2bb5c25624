package jp.co.velralio.xgp.sdip.authentication.sdk;

/**
 * A mark interface for an external SDK login module.
 */
public interface GSNXLoginModule extends jp.co.velralio.xgp.common.pal.auth.GSNXLoginModule {
    // mark interface
}
