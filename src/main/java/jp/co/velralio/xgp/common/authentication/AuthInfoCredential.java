package jp.co.velralio.xgp.common.authentication;

/**
 * A credential telling how the user was authenticated outside this library.
 */
public interface AuthInfoCredential {

    /** @return true when the user was authenticated by Kerberos */
    boolean isKrbAuthentication();
}
