package jp.co.velralio.xgp.common.authentication;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * Holds the GlobalConfiguration the library was initialized with (by ConfigurationByGC or
 * GSNXConfiguration) and the key names it uses there.
 */
public final class ConfigurationHolder {

    private static final ConfigurationHolder holder = new ConfigurationHolder();

    /**
     * Static and shared by every caller. ConfigurationManager(GlobalConfiguration) sets it only
     * while it is still null.
     */
    private static GlobalConfiguration config;

    private ConfigurationHolder() {
    }

    /**
     * Overwrites any earlier value. Passing null makes getConfig throw IllegalStateException
     * again.
     */
    public static synchronized void setConfig(GlobalConfiguration cfg) {
        config = cfg;
    }

    /**
     * @throws IllegalStateException when the library has not been initialized yet
     */
    public static synchronized GlobalConfiguration getConfig() {
        if (null == config) {
            throw new IllegalStateException("The authentication configuration is not initialized.");
        }
        return config;
    }

    public static ConfigurationHolder getHolder() {
        return holder;
    }

    /** Root key of the stored profiles: "Authentication.profiles.&lt;id&gt;...". */
    public String getProfileRootKey() {
        return "Authentication.profiles";
    }

    /** Key of the flag that makes getBelongingPrincipals collect the user's groups too. */
    public static String getBelongingPrincipals() {
        return "Authentication.belongingPrincipals";
    }

    /** Root key of the authorization settings (e.g. "&lt;root&gt;.role-db.uri"). */
    public static String getAuthrozationRootKey(GlobalConfiguration cfg) {
        return "Authorization";
    }
}
