package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

/**
 * In order to perform inquiry of entry to directory service, data is acquired from this object.<br>
 * 
 */
public interface DirectoryDataAccessor {

    /**
     * Gets the data associated with a particular key.<br>
     * 
     * @param key Target key
     * @return Property associated with particular key
     */
    Object getProperty(String key);

    /**
     * Returns the RootDN.
     * @return The RootDN
     */
    String getRootDN();

    /**
     * Returns the UserBaseDN.
     * @return The UserBaseDN
     */
    String getUserBaseDN();

    /**
     * Returns the GroupBaseDN.
     * @return The GroupBaseDN
     */
    String getGroupBaseDN();

    /**
     * Returns the PrincipalKey.
     * @return The PrincipalKey
     */
    String getPrincipalKey();

    /**
     * Returns the SearchScope.
     * @return The SearchScope
     */
    int getSearchScope();

    /**
     * Returns the environment properties.
     * @return The environment.
     */
    Map getEnvProperties();

    /**
     * Returns DC name.
     * @return The DC name.
     */
    String getDCName();

    /**
     * Returns DC domain name.
     * @return The DC domain name.
     */
    String getDomainName();

    /**
     * Returns the auth type.
     * @return The auth type.
     */
    String getAuthType();
}
