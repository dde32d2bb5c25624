package jp.co.velralio.xgp.common.authorization.impl;

import jp.co.velralio.xgp.common.authentication.ConfigurationHolder;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * 
 * Configuration class for authorization role db.
 *
 */
final class AuthorizationRoleDbConfig {
    /**
     * Set once in the constructor and never null afterwards, so every read goes to the same
     * configuration object.
     */
    private final GlobalConfiguration configuration;

    AuthorizationRoleDbConfig(GlobalConfiguration gc) {
        if (null == gc) {
            throw new NullPointerException("gc is null.");
        }
        this.configuration = gc;
    }

    /**
     * build key string.
     * 
     * @param key key string
     * @return built key
     * - If key string starts with ".", returned string will be like "base.key"
     * - If key string starts with not ".", returned string will be like "base.key"
     */
    final String buildKey(String key) {
        // 0x002E is '.', so a key that already begins with a dot is appended directly. Any other
        // key gets a dot inserted, and both forms yield "root.key". An empty key throws
        // StringIndexOutOfBoundsException here.
        if (0x002E == key.charAt(0)) {
            return new StringBuffer().append(
                    ConfigurationHolder.getAuthrozationRootKey(configuration))
                    .append(key).toString();
        } else {
            return new StringBuffer().append(
                    ConfigurationHolder.getAuthrozationRootKey(configuration))
                    .append(".").append(key).toString();
        }
    }

    /**
     * get role-db.password setting
     * @return password.
     */
    final String getPassword() {
        return readValue(".role-db.password", "");
    }

    final String getUri() {
        return readValue(".role-db.uri", "jdbc:hsqldb:hsql://localhost/testdb");
    }
    
    final String getUser() {
        return readValue(".role-db.user", "sa");
    }

    /**
     * read setting from global configuration.
     * 
     * @param key key string
     * @param defaultValue default value of setting.
     * @return setting.
     */
    private String readValue(String key, String defaultValue) {
        // Each call rebuilds the key from the root key, so a change in the configuration's root is
        // picked up on the next read.
        return configuration.getString(buildKey(key), defaultValue);
    }
}
