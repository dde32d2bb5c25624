package jp.co.velralio.xgp.common.authentication;

import java.util.Collections;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * Reads the directory settings of one auth type and domain from a profile: property "name" is
 * the directory property "authType:name" of the domain.
 */
public abstract class AbstractDirectoryDataAccessor implements DirectoryDataAccessor {

    private final String authType;

    private final String domainName;

    private final String profileId;

    protected AbstractDirectoryDataAccessor(String authType, String domainName, String profileId) {
        // authType and profileId are required; domainName may be null, and then every property
        // reads as null.
        if (null == authType || null == profileId) {
            throw new NullPointerException("some parameters are null.");
        }
        this.authType = authType;
        this.domainName = domainName;
        this.profileId = profileId;
    }

    /**
     * @return the value, or null when the profile, the domain or the property is missing
     */
    public Object getProperty(String key) {
        Profile profile = getProfile();
        // With no profile or no domain, every getter below falls back: the DN getters give null
        // and getSearchScope gives 2.
        if (null == profile || null == key || null == this.domainName) {
            return null;
        }
        return profile.getDirectoryProperty(this.authType, this.domainName, key);
    }

    /** The domain controller (directory property "dc"). */
    public String getDCName() {
        Object dc = getProperty("dc");
        return null != dc ? dc.toString() : null;
    }

    /** The base DN (directory property "base_dn"). */
    public String getRootDN() {
        // The value must be a String; any other type throws ClassCastException here.
        return (String) getProperty("base_dn");
    }

    /** "user_base_dn", or the base DN when unset. */
    public String getUserBaseDN() {
        String dn = (String) getProperty("user_base_dn");
        return null != dn ? dn : getRootDN();
    }

    /** "group_base_dn", or the base DN when unset. */
    public String getGroupBaseDN() {
        String dn = (String) getProperty("group_base_dn");
        return null != dn ? dn : getRootDN();
    }

    /** The attribute holding the log-in name ("principalKey"). */
    public String getPrincipalKey() {
        return (String) getProperty("principalKey");
    }

    /** "search_scope" (a number or its text); subtree when unset. */
    public int getSearchScope() {
        Object scope = getProperty("search_scope");
        if (scope instanceof Number) {
            return ((Number) scope).intValue();
        }
        // A value that is not a decimal integer throws NumberFormatException. 2 is
        // SearchControls.SUBTREE_SCOPE, and "1" would give ONELEVEL_SCOPE.
        return null != scope ? Integer.parseInt(scope.toString()) : 2;
    }

    /** No JNDI environment by default; LDAP accessors give theirs. */
    public Map getEnvProperties() {
        return Collections.EMPTY_MAP;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getAuthType() {
        return this.authType;
    }

    public String getProfileId() {
        return this.profileId;
    }

    protected Profile getProfile() {
        // The profile is looked up again on every call, so each property read sees the profile as
        // it is now.
        return ProfileUtil.getProfile(this.profileId, this.authType);
    }
}
