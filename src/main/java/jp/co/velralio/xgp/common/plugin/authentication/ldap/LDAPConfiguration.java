/*
 * Builds the single shared Configuration of the LDAP authentication type from two property arrays.
 * The authentication array mixes two per-domain flags from the base class with the nested
 * AuthenticationProperty fields. The directory array lists every DirectoryProperty field,
 * including three server list entries keyed by the nested Key names. Each nested field is created
 * once, when its class first initializes, and the arrays only refer to those objects.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import jp.co.velralio.xgp.common.authentication.AbstractConfiguration;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.Property;

/**
 * Authentication and directory property set of the "LDAP" authentication type; every property
 * name is prefixed with "LDAP:". The authentication property names, with that prefix cut, are the
 * login module options that LDAPProvider.setUpProfile hands on (e.g. "providerUrl", "base_dn").
 * Directory properties are kept under the single domain "localdomain".
 */
public class LDAPConfiguration extends AbstractConfiguration
{
    /**
     * Declared above INSTANCE, though as a compile-time constant it would hold its value in either
     * order. The literal names below are built from it.
     */
    public static final String AUTHENTICATION_TYPE = "LDAP";

    /**
     * The only instance, since the constructor is private. Creating it calls both factory methods
     * and thereby initializes the nested property classes.
     */
    public static final Configuration INSTANCE = new LDAPConfiguration();

    private LDAPConfiguration()
    {
        // The only place this class hands its two property lists to AbstractConfiguration.
        super(createAuthenticationProperties(), createDirectoryProperties());
    }

    public final String getAuthType()
    {
        // Returns "LDAP", the same string the literal property names start with.
        return AUTHENTICATION_TYPE;
    }

    private static Property[] createAuthenticationProperties()
    {
        // The first two entries come straight from base class getters and have no field in the
        // nested AuthenticationProperty. PROVIDER_URL and PRINCIPAL_CONVERTER there are made by
        // DirectoryProperty getters.
        return new Property[] {
            AbstractConfiguration.AuthenticationProperty.getUseDefaultForDomainProperty(AUTHENTICATION_TYPE),
            AbstractConfiguration.AuthenticationProperty.getUseOptionsForDomainProperty(AUTHENTICATION_TYPE),
            AuthenticationProperty.PROVIDER_URL,
            AuthenticationProperty.BASE_DN,
            AuthenticationProperty.USE_SSL,
            AuthenticationProperty.USE_START_TLS,
            AuthenticationProperty.SEARCH_SCOPE,
            AuthenticationProperty.PROXY_AUTHENTICATION,
            AuthenticationProperty.PROXY_USERNAME,
            AuthenticationProperty.PROXY_SEARCH_FILTER,
            AuthenticationProperty.AUTHENTICATION_NAME_PREFIX,
            AuthenticationProperty.AUTHENTICATION_NAME_SUFFIX,
            AuthenticationProperty.DISALLOW_EMPTY_PASSWORD,
            AuthenticationProperty.NOT_NORMALIZE_DN,
            AuthenticationProperty.PRINCIPAL_CONVERTER,
            AuthenticationProperty.SOCKET_TIMEOUT,
        };
    }

    private static Property[] createDirectoryProperties()
    {
        // NA_CONDITION_INCLUDE and the three server list properties appear in this array only, not
        // in the authentication array.
        return new Property[] {
            DirectoryProperty.PROVIDER_URL,
            DirectoryProperty.USE_SSL,
            DirectoryProperty.USE_START_TLS,
            DirectoryProperty.BASE_DN,
            DirectoryProperty.SEARCH_SCOPE,
            DirectoryProperty.KEY_STORE_PATH,
            DirectoryProperty.KEY_STORE_PASSWORD,
            DirectoryProperty.NORMALIZE_DN,
            DirectoryProperty.TIME_LIMIT,
            DirectoryProperty.OBJECT_CLASS_FOR_USER,
            DirectoryProperty.OBJECT_CLASS_QUERY_FOR_USER,
            DirectoryProperty.NAME_FOR_USER,
            DirectoryProperty.BASE_DN_FOR_USER,
            DirectoryProperty.OBJECT_CLASS_FOR_GROUP,
            DirectoryProperty.OBJECT_CLASS_QUERY_FOR_GROUP,
            DirectoryProperty.NAME_FOR_GROUP,
            DirectoryProperty.BASE_DN_FOR_GROUP,
            DirectoryProperty.GROUP_MEMBER,
            DirectoryProperty.GROUP_MEMBERSHIP,
            DirectoryProperty.MAIL_ADDRESS,
            DirectoryProperty.HOME_DIRECTORY,
            DirectoryProperty.FAX_NUMBER,
            DirectoryProperty.DISPLAY_NAME,
            DirectoryProperty.PRINCIPAL_KEY,
            DirectoryProperty.PRINCIPAL_CONVERTER,
            DirectoryProperty.SEARCH_RESULT_ATTRIBUTES,
            DirectoryProperty.NA_CONDITION_INCLUDE,
            DirectoryProperty.PRIMARY_SERVER,
            DirectoryProperty.SECONDARY_SERVERS,
            DirectoryProperty.AUTHENTICATION_SERVER_LIST,
            DirectoryProperty.LOGIN_TIMESTAMP,
            DirectoryProperty.CONNECTION_TIMEOUT,
        };
    }

    /**
     * Bare key suffixes of the server list directory properties.
     */
    public static class Key
    {
        /**
         * Gives the property "LDAP:primary_server".
         */
        public static final String PRIMARY_SERVER = "primary_server";

        /**
         * Gives the property "LDAP:secondary_servers", which holds one String.
         */
        public static final String SECONDARY_SERVERS = "secondary_servers";

        /**
         * The key is "server_list", so the full name is "LDAP:server_list", not the constant's
         * name.
         */
        public static final String AUTHENTICATION_SERVER_LIST = "server_list";

        /**
         * Private, so Key only holds constants.
         */
        private Key()
        {
        }
    }

    /**
     * Authentication properties; the part after "LDAP:" is the login module option name.
     */
    public static class AuthenticationProperty
        extends AbstractConfiguration.AuthenticationProperty
    {
        /**
         * Built with the same directory getter and type as DirectoryProperty.PROVIDER_URL, so both
         * arrays carry a provider URL property made by the same call.
         */
        public static final Property PROVIDER_URL =
            AbstractConfiguration.DirectoryProperty.getProviderUrlProperty(AUTHENTICATION_TYPE);

        /**
         * Full name "LDAP:base_dn", built as a String here. DirectoryProperty.BASE_DN instead
         * comes from the base getter.
         */
        public static final Property BASE_DN =
            newStringProperty(AUTHENTICATION_TYPE + ":base_dn", false);

        /**
         * Typed String, as are start_tls_enabled and search_scope below. Only
         * DISALLOW_EMPTY_PASSWORD and NOT_NORMALIZE_DN use Boolean.
         */
        public static final Property USE_SSL =
            newStringProperty(AUTHENTICATION_TYPE + ":ssl_enabled", false);

        public static final Property USE_START_TLS =
            newStringProperty(AUTHENTICATION_TYPE + ":start_tls_enabled", false);

        public static final Property SEARCH_SCOPE =
            newStringProperty(AUTHENTICATION_TYPE + ":search_scope", false);

        /** "none", "proxy_user" or "anonymous_user". */
        public static final Property PROXY_AUTHENTICATION =
            newProperty(AUTHENTICATION_TYPE + ":proxy_authentication", String.class, false,
                "none", new String[] {"none", "proxy_user", "anonymous_user"});

        /**
         * Not required, whatever PROXY_AUTHENTICATION holds, since the required flag is fixed per
         * property.
         */
        public static final Property PROXY_USERNAME =
            newStringProperty(AUTHENTICATION_TYPE + ":proxy_username", false);

        /** A filter in which "^" stands for the user name, e.g. "(uid=^)". */
        public static final Property PROXY_SEARCH_FILTER =
            newStringProperty(AUTHENTICATION_TYPE + ":proxy_search_filter", false);

        /**
         * Optional String "LDAP:auth_name_prefix", paired with AUTHENTICATION_NAME_SUFFIX below.
         */
        public static final Property AUTHENTICATION_NAME_PREFIX =
            newStringProperty(AUTHENTICATION_TYPE + ":auth_name_prefix", false);

        public static final Property AUTHENTICATION_NAME_SUFFIX =
            newStringProperty(AUTHENTICATION_TYPE + ":auth_name_suffix", false);

        /**
         * Boolean, with no default or value list given.
         */
        public static final Property DISALLOW_EMPTY_PASSWORD =
            newProperty(AUTHENTICATION_TYPE + ":disallow_empty_password", Boolean.class, false);

        /**
         * This is the authentication option. DirectoryProperty.NORMALIZE_DN is a separate
         * directory setting made by the base getter.
         */
        public static final Property NOT_NORMALIZE_DN =
            newProperty(AUTHENTICATION_TYPE + ":not_normalize_dn", Boolean.class, false);

        /**
         * Made by the DirectoryProperty getter, the same call that builds
         * DirectoryProperty.PRINCIPAL_CONVERTER.
         */
        public static final Property PRINCIPAL_CONVERTER =
            AbstractConfiguration.DirectoryProperty.getPrincipalConverterProperty(AUTHENTICATION_TYPE);

        /**
         * Besides the two per-domain flags, this is the only authentication property built by a
         * base AuthenticationProperty getter.
         */
        public static final Property SOCKET_TIMEOUT =
            AbstractConfiguration.AuthenticationProperty.getSocketTimeout(AUTHENTICATION_TYPE);

        /**
         * Private, so the class only holds constants.
         */
        private AuthenticationProperty()
        {
        }
    }

    /**
     * Directory properties of the domain "localdomain", all bound to AUTHENTICATION_TYPE.
     */
    public static class DirectoryProperty
        extends AbstractConfiguration.DirectoryProperty
    {
        /**
         * Every field here is built by an inherited static getter given AUTHENTICATION_TYPE,
         * except the three server list properties, which are named from Key.
         */
        public static final Property PROVIDER_URL =
            getProviderUrlProperty(AUTHENTICATION_TYPE);

        public static final Property USE_SSL =
            getUseSslProperty(AUTHENTICATION_TYPE);

        public static final Property USE_START_TLS =
            getUseStartTlsProperty(AUTHENTICATION_TYPE);

        public static final Property BASE_DN =
            getBaseDnProperty(AUTHENTICATION_TYPE);

        public static final Property SEARCH_SCOPE =
            getSearchScopeProperty(AUTHENTICATION_TYPE);

        public static final Property KEY_STORE_PATH =
            getKeyStorePathProperty(AUTHENTICATION_TYPE);

        public static final Property KEY_STORE_PASSWORD =
            getKeyStorePasswordProperty(AUTHENTICATION_TYPE);

        public static final Property NORMALIZE_DN =
            getNormalizeDnProperty(AUTHENTICATION_TYPE);

        public static final Property TIME_LIMIT =
            getTimeLimitProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_FOR_USER =
            getObjectClassForUserProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_QUERY_FOR_USER =
            getObjectClassQueryForUserProperty(AUTHENTICATION_TYPE);

        public static final Property NAME_FOR_USER =
            getNameForUserProperty(AUTHENTICATION_TYPE);

        public static final Property BASE_DN_FOR_USER =
            getBaseDnForUserProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_FOR_GROUP =
            getObjectClassForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_QUERY_FOR_GROUP =
            getObjectClassQueryForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property NAME_FOR_GROUP =
            getNameForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property BASE_DN_FOR_GROUP =
            getBaseDnForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property GROUP_MEMBER =
            getGroupMemberProperty(AUTHENTICATION_TYPE);

        public static final Property GROUP_MEMBERSHIP =
            getGroupMembershipProperty(AUTHENTICATION_TYPE);

        public static final Property MAIL_ADDRESS =
            getMailAddressProperty(AUTHENTICATION_TYPE);

        public static final Property HOME_DIRECTORY =
            getHomeDirectoryProperty(AUTHENTICATION_TYPE);

        public static final Property FAX_NUMBER =
            getFaxNumberProperty(AUTHENTICATION_TYPE);

        public static final Property DISPLAY_NAME =
            getDisplayNameProperty(AUTHENTICATION_TYPE);

        public static final Property PRINCIPAL_KEY =
            getPrincipalKeyProperty(AUTHENTICATION_TYPE);

        public static final Property PRINCIPAL_CONVERTER =
            getPrincipalConverterProperty(AUTHENTICATION_TYPE);

        public static final Property SEARCH_RESULT_ATTRIBUTES =
            getSearchResultAttributesProperty(AUTHENTICATION_TYPE);

        /**
         * Listed in the directory array here; the Active Directory configuration does not list it.
         */
        public static final Property NA_CONDITION_INCLUDE =
            getNotAvailableConditionIncludeProperty(AUTHENTICATION_TYPE);

        /**
         * The optional String "LDAP:primary_server".
         */
        public static final Property PRIMARY_SERVER =
            newStringProperty(AUTHENTICATION_TYPE + ":" + Key.PRIMARY_SERVER, false);

        /**
         * The optional String "LDAP:secondary_servers", one String, while the server list below
         * holds an array.
         */
        public static final Property SECONDARY_SERVERS =
            newStringProperty(AUTHENTICATION_TYPE + ":" + Key.SECONDARY_SERVERS, false);

        /** Holds a String array: the primary server first, then the secondaries. */
        public static final Property AUTHENTICATION_SERVER_LIST =
            newProperty(AUTHENTICATION_TYPE + ":" + Key.AUTHENTICATION_SERVER_LIST, String[].class, false);

        /**
         * LOGIN_TIMESTAMP and CONNECTION_TIMEOUT close the directory array, in the same order as
         * in the Active Directory configuration.
         */
        public static final Property LOGIN_TIMESTAMP =
            getLoginTimeStampProperty(AUTHENTICATION_TYPE);

        public static final Property CONNECTION_TIMEOUT =
            getConnectionTimeoutProperty(AUTHENTICATION_TYPE);

        /**
         * Private, so the class only holds constants.
         */
        private DirectoryProperty()
        {
        }
    }
}
