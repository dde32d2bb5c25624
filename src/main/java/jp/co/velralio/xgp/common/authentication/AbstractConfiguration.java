/*
 * Gives each provider configuration two fixed Property arrays, one for authentication settings and
 * one for directory settings. Both are copied on the way in and on the way out, so callers cannot
 * replace or reorder the stored entries. Every Property built here goes through the newProperty
 * overloads, which all end in the immutable SimpleProperty. The nested AuthenticationProperty and
 * DirectoryProperty classes build shared properties named as the auth type, a colon and a fixed
 * suffix, so keys of different auth types never clash.
 */
package jp.co.velralio.xgp.common.authentication;

/**
 * Base of the providers' configurations: holds the declared property arrays and makes the
 * {@link Property} objects, including the properties every directory auth type shares.
 */
public abstract class AbstractConfiguration implements Configuration {

    /**
     * Declared authentication settings; never null after construction.
     */
    private final Property[] authenticationProperties;

    /**
     * Declared directory settings; never null after construction.
     */
    private final Property[] directoryProperties;

    protected AbstractConfiguration(Property[] authenticationProperties, Property[] directoryProperties) {
        // Both arrays are required, though an empty array is accepted.
        if (null == authenticationProperties || null == directoryProperties) {
            throw new NullPointerException("some parameters are null.");
        }
        // Copied so later edits to the caller's array do not reach this configuration; the
        // Property elements themselves are shared.
        this.authenticationProperties = (Property[]) authenticationProperties.clone();
        this.directoryProperties = (Property[]) directoryProperties.clone();
    }

    public abstract String getAuthType();

    public Property[] getAuthenticationProperties() {
        // A fresh copy on each call, so writing into the result leaves the stored array intact.
        return (Property[]) this.authenticationProperties.clone();
    }

    public Property[] getDirectoryProperties() {
        return (Property[]) this.directoryProperties.clone();
    }

    /**
     * Shortcut for a String property with no default value and no list of allowed values.
     */
    public static Property newStringProperty(String name, boolean required) {
        return newProperty(name, String.class, required);
    }

    public static Property newProperty(String name, Class type, boolean required) {
        return newProperty(name, type, required, null, null);
    }

    /**
     * Full form: defaultValue and values may be null, but a null name or type makes SimpleProperty
     * throw NullPointerException.
     */
    public static Property newProperty(String name, Class type, boolean required, Object defaultValue,
            Object[] values) {
        return new SimpleProperty(name, type, required, defaultValue, values);
    }

    /**
     * Authentication properties that several auth types share, keyed "authType:name".
     */
    public static class AuthenticationProperty {

        /**
         * Protected so only subclasses can instantiate it; all members are static.
         */
        protected AuthenticationProperty() {
        }

        /** Socket timeout of the authentication server in milliseconds. */
        public static Property getSocketTimeout(String authType) {
            // For authType "ldap" this yields an optional Long property named
            // "ldap:socket_timeout".
            return newProperty(authType + ":socket_timeout", Long.class, false);
        }

        /** Whether the default domain is used when the user gives none. */
        public static Property getUseDefaultForDomainProperty(String authType) {
            // Same naming scheme: the auth type plus ":useDefaultForDomain", an optional Boolean.
            return newProperty(authType + ":useDefaultForDomain", Boolean.class, false);
        }

        /** Whether the user chooses the domain from the listed options. */
        public static Property getUseOptionsForDomainProperty(String authType) {
            return newProperty(authType + ":useOptionsForDomain", Boolean.class, false);
        }
    }

    /**
     * Directory properties that several auth types share, keyed "authType:name"; the names are
     * the ones DefaultDirectoryDataAccessor and DefaultDirectoryTool read.
     */
    public static class DirectoryProperty {

        protected DirectoryProperty() {
        }

        public static Property getProviderUrlProperty(String authType) {
            // Required, as is base_dn; every other shared directory property here is optional.
            return newStringProperty(authType + ":providerUrl", true);
        }

        public static Property getUseSslProperty(String authType) {
            // ssl_enabled and start_tls_enabled are separate Boolean flags, and nothing here stops
            // both being set.
            return newProperty(authType + ":ssl_enabled", Boolean.class, false);
        }

        public static Property getUseStartTlsProperty(String authType) {
            return newProperty(authType + ":start_tls_enabled", Boolean.class, false);
        }

        public static Property getBaseDnProperty(String authType) {
            return newStringProperty(authType + ":base_dn", true);
        }

        public static Property getSearchScopeProperty(String authType) {
            // Declared as Long, like time_limit, login_timestamp and connection_timeout.
            return newProperty(authType + ":search_scope", Long.class, false);
        }

        public static Property getKeyStorePathProperty(String authType) {
            return newStringProperty(authType + ":keystore_path", false);
        }

        public static Property getKeyStorePasswordProperty(String authType) {
            return newStringProperty(authType + ":keystore_password", false);
        }

        public static Property getNormalizeDnProperty(String authType) {
            return newProperty(authType + ":normalize_dn", Boolean.class, false);
        }

        public static Property getTimeLimitProperty(String authType) {
            return newProperty(authType + ":time_limit", Long.class, false);
        }

        public static Property getObjectClassForUserProperty(String authType) {
            return newStringProperty(authType + ":user_objclass", false);
        }

        public static Property getObjectClassQueryForUserProperty(String authType) {
            return newStringProperty(authType + ":user_objclass_query", false);
        }

        public static Property getNameForUserProperty(String authType) {
            return newStringProperty(authType + ":user_name", false);
        }

        public static Property getBaseDnForUserProperty(String authType) {
            return newStringProperty(authType + ":user_base_dn", false);
        }

        public static Property getObjectClassForGroupProperty(String authType) {
            return newStringProperty(authType + ":group_objclass", false);
        }

        public static Property getObjectClassQueryForGroupProperty(String authType) {
            return newStringProperty(authType + ":group_objclass_query", false);
        }

        public static Property getNameForGroupProperty(String authType) {
            return newStringProperty(authType + ":group_name", false);
        }

        public static Property getBaseDnForGroupProperty(String authType) {
            return newStringProperty(authType + ":group_base_dn", false);
        }

        public static Property getGroupMemberProperty(String authType) {
            return newStringProperty(authType + ":group_member_objclass", false);
        }

        public static Property getGroupMembershipProperty(String authType) {
            return newStringProperty(authType + ":member_group_objclass", false);
        }

        public static Property getMailAddressProperty(String authType) {
            return newStringProperty(authType + ":mail_address", false);
        }

        public static Property getHomeDirectoryProperty(String authType) {
            return newStringProperty(authType + ":homeDirectory", false);
        }

        public static Property getFaxNumberProperty(String authType) {
            return newStringProperty(authType + ":fax_number", false);
        }

        public static Property getDisplayNameProperty(String authType) {
            return newStringProperty(authType + ":display_name", false);
        }

        public static Property getPrincipalKeyProperty(String authType) {
            return newStringProperty(authType + ":principalKey", false);
        }

        public static Property getPrincipalConverterProperty(String authType) {
            return newStringProperty(authType + ":principalConverter", false);
        }

        public static Property getSearchResultAttributesProperty(String authType) {
            // The only array-typed shared property, declared as String[].
            return newProperty(authType + ":searchResult", String[].class, false);
        }

        public static Property getNotAvailableConditionIncludeProperty(String authType) {
            return newProperty(authType + ":not_available_condition_include", Boolean.class, false);
        }

        public static Property getLoginTimeStampProperty(String authType) {
            return newProperty(authType + ":login_timestamp", Long.class, false);
        }

        public static Property getConnectionTimeoutProperty(String authType) {
            return newProperty(authType + ":connection_timeout", Long.class, false);
        }
    }

    /**
     * Immutable: every field is final, and the value list is copied both in the constructor and in
     * getValues.
     */
    private static final class SimpleProperty implements Property {

        private final String name;

        private final Class type;

        private final boolean required;

        private final Object defaultValue;

        /**
         * Null means no list of allowed values, and it stays distinct from an empty array.
         */
        private final Object[] values;

        SimpleProperty(String name, Class type, boolean required, Object defaultValue, Object[] values) {
            // Checking name and type here rather than in newProperty means every creation path
            // enforces them.
            if (null == name || null == type) {
                throw new NullPointerException("name or type is null.");
            }
            this.name = name;
            this.type = type;
            this.required = required;
            this.defaultValue = defaultValue;
            // Cloning keeps the caller's later edits out; a null list stays null rather than
            // becoming empty.
            this.values = null == values ? null : (Object[]) values.clone();
        }

        public String getName() {
            return this.name;
        }

        public Class getType() {
            return this.type;
        }

        public boolean isRequired() {
            return this.required;
        }

        /**
         * Returned as stored, not copied, unlike values.
         */
        public Object getDefaultValue() {
            return this.defaultValue;
        }

        public Object[] getValues() {
            // Each call returns a new copy, so callers cannot alter the stored list.
            return null == this.values ? null : (Object[]) this.values.clone();
        }

        /**
         * The name alone, so a Property prints as its key, for example "ldap:base_dn".
         */
        public String toString() {
            return this.name;
        }
    }
}
