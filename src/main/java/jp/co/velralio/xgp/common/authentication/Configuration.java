package jp.co.velralio.xgp.common.authentication;

/**
 * What a provider declares about its auth type: the type name and the authentication and
 * directory properties a profile may hold for it.
 */
public interface Configuration {

    String getAuthType();

    Property[] getAuthenticationProperties();

    Property[] getDirectoryProperties();
}
