package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

/**
 * User account information of each directory service.<br>
 * 
 */
public class DirectoryInfo {

    /**
     * Constructor.
     * 
     * @param providerUrl Provider URL
     * @param factoryName Name of factory class which creates InitialDirContext
     * @param rootDN RootDN
     * @param userBaseDN userBaseDN
     * @param groupBaseDN groupBaseDN
     */
    public DirectoryInfo(final String providerUrl, final String factoryName, final String rootDN, final String userBaseDN,
            final String groupBaseDN) {
        this.providerUrl = providerUrl;
        this.factoryName = factoryName;
        this.rootDN = rootDN;
        this.userBaseDN = userBaseDN;
        this.groupBaseDN = groupBaseDN;

    }

    /**
     * Constructor.
     * 
     * @param profileID Profile ID
     */
    public DirectoryInfo(String profileID) {
        // This constructor leaves URL, factory and DN fields null; the settings come from the
        // profile when needed.
        if (profileID == null)
            throw new NullPointerException("Profile ID is null!");
        this.profileId = profileID;
    }

    /**
     * Provider URL
     */
    private String providerUrl;
    /**
     * Name of factory class which creates InitialDirContext
     */
    private String factoryName;

    /**
     * Profile ID
     */
    private String profileId;

    /**
     * RootDN
     */
    private String rootDN;
    /**
     * GroupBaseDN
     */
    private String groupBaseDN;
    /**
     * UserBaseDN
     */
    private String userBaseDN;

    /**
     * Gets name of factory class which creates InitialDirContext.
     * 
     * @return factory class
     */
    public final String getFactoryName() {
        return this.factoryName;
    }

    /**
     * Gets provider URL.<br>
     * 
     * @return Provider URL
     */
    public final String getProviderUrl() {
        return this.providerUrl;
    }

    /**
     * Gets profile ID.<br>
     * 
     * @return Profile ID
     */
    public final String getProfileId() {
        return this.profileId;
    }

    /**
     * Gets rootDN.<br>
     * 
     * @return rootDN
     */
    public final String getRootDN() {
        return this.rootDN;
    }

    /**
     * Gets groupBaseDN.<br>
     * 
     * @return groupBaseDN
     */
    public final String getGroupBaseDN() {
        return this.groupBaseDN;
    }

    /**
     * Gets userBaseDN.<br>
     * 
     * @return userBaseDN
     */
    public final String getUserBaseDN() {
        return this.userBaseDN;
    }

    /**
     * Gets useSSL.<br>
     * 
     * @return Whether or not you use SSL
     */
    public final boolean isUseSSL() {
        // Without a profile ID the answer is false. With an ID, an unknown profile throws
        // IllegalStateException, and only a "true" value in any case enables SSL.
        if (null != getProfileId()) {
            final Profile p = ProfileManager.INSTANCE.getProfile(getProfileId());
            if (null == p) {
                throw new IllegalStateException("Profile is not found: " + getProfileId());
            }
            final Object value = p.getProperty("ssl_enabled");
            if (value != null && Boolean.TRUE.toString().equalsIgnoreCase(value.toString()))
                return true;
        }
        return false;
    }

    /**
     * Gets useStartTls.<br>
     * 
     * @return Whether or not Start TLS is used
     */
    public final boolean isUseStartTls() {
        if (null != getProfileId()) {
            final Profile p = ProfileManager.INSTANCE.getProfile(getProfileId());
            if (null == p) {
                throw new IllegalStateException("Profile is not found: " + getProfileId());
            }
            final Object value = p.getProperty("start_tls_enabled");
            if (value != null && Boolean.TRUE.toString().equalsIgnoreCase(value.toString()))
                return true;
        }
        return false;
    }

    /**
     * Creates environment properties.<br>
     * 
     * @return environment properties
     */
    protected final Map toEnvProperties() {
        // When set, the profile's "providerUrl" property is used over the constructor URL.
        if (null != getProfileId()) {
            final Profile p = ProfileManager.INSTANCE.getProfile(getProfileId());
            if (null == p) {
                throw new IllegalStateException("Profile is not found: " + getProfileId());
            }
            return LDAPHelper.createDirContextEnvironment((String)p.getProperty("providerUrl"));
        } else {
            return LDAPHelper.createDirContextEnvironment(this.getProviderUrl());
        }
    }
}
