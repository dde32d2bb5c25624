package jp.co.velralio.xgp.common.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * User information attached to a subject: the auth type that found the user, the e-mail address
 * and the home directory (both may be null).
 */
public interface UserInfoPrincipal extends Principal, Serializable {

    String getAuthType();

    String getEMail();

    /**
     * May be null, like getEMail, so check it before building a path from it.
     */
    String getHomeDirectory();
}
