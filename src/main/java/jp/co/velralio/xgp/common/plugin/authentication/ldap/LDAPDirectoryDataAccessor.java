package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import jp.co.velralio.xgp.common.authentication.DefaultDirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.Profile;

/**
 * Directory settings of an LDAP profile. The settings screen stores the connection settings
 * (providerUrl, ssl_enabled, start_tls_enabled, search_scope, ...) as authentication properties
 * and the attribute mapping as directory properties of "localdomain", so a key that the domain
 * does not hold is read from the authentication properties.
 */
public class LDAPDirectoryDataAccessor extends DefaultDirectoryDataAccessor {

    public LDAPDirectoryDataAccessor(String authType, String domainName, String profileId) {
        super(authType, domainName, profileId);
    }

    /**
     * A null profile or key gives null. With no domain name only authentication properties are
     * read, and a domain value wins whenever it is not null.
     */
    public Object getProperty(String key) {
        Profile profile = getProfile();
        if (null == profile || null == key) {
            return null;
        }
        Object value = null == getDomainName() ? null
                : profile.getDirectoryProperty(getAuthType(), getDomainName(), key);
        return null != value ? value : profile.getAuthenticationProperty(getAuthType(), key);
    }
}
