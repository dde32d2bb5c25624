package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Principal;

/**
 * A user found through a proxy account: the principal of the user, and the proxy account's
 * domain, name and password used to reach the directory.
 */
public interface ProxyPrincipal extends Principal, Serializable {

    String getDomain();

    String getPassword(Key key) throws GeneralSecurityException;

    /**
     * This is the user's own principal, separate from the proxy account named by getDomain and
     * getUserName.
     */
    Principal getPrincipal();

    String getUserName();
}
