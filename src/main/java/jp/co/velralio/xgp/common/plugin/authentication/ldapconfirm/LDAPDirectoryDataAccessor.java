package jp.co.velralio.xgp.common.plugin.authentication.ldapconfirm;

/**
 * Directory settings of an LDAPConfirm profile: read as those of an LDAP profile (the
 * authentication properties back the keys that the domain does not hold).
 */
public class LDAPDirectoryDataAccessor
        extends jp.co.velralio.xgp.common.plugin.authentication.ldap.LDAPDirectoryDataAccessor {

    /**
     * All arguments go straight to the LDAP accessor; this type adds no behaviour of its own.
     */
    public LDAPDirectoryDataAccessor(String authType, String domainName, String profileId) {
        super(authType, domainName, profileId);
    }
}
