/*
 * Defines the fixed set of configuration properties for the ActiveDirectory authentication type
 * and hands them to AbstractConfiguration through a single shared instance. The constructor builds
 * two arrays, authentication properties and directory properties, and passes both to the
 * superclass constructor. Every property name starts with the type string followed by a colon, so
 * keys of this type stay apart from keys of other types. The nested AuthenticationProperty and
 * DirectoryProperty classes expose individual Property objects as constants, most of them made by
 * inherited static factories given the type string. The private helpers at the end wrap
 * newProperty with a fixed value class.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import jp.co.velralio.xgp.common.authentication.AbstractConfiguration;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.Property;

public class ActiveDirectoryConfiguration extends AbstractConfiguration {

    /**
     * The one shared instance, created during class initialization and typed as Configuration.
     * AUTHENTICATION_TYPE below is a compile-time constant, so its value is already usable while
     * this instance is built, even though it is declared later.
     */
    public static final Configuration INSTANCE = new ActiveDirectoryConfiguration();

    /**
     * Prefix of every property name built in this class, as in
     * ActiveDirectory:krb:libdefaults:default_realm, and the value getAuthType returns.
     */
    public static final String AUTHENTICATION_TYPE = "ActiveDirectory";

    /**
     * Private, so INSTANCE stays the only object; building the arrays also triggers initialization
     * of the nested classes whose constants they read.
     */
    private ActiveDirectoryConfiguration() {
        super(createAuthenticationProperties(), createDirectoryProperties());
    }

    public final String getAuthType() {
        return AUTHENTICATION_TYPE;
    }

    /**
     * Builds the authentication properties in a fixed order: the domain option flags and socket
     * timeout, then Kerberos settings grouped by section (krb:libdefaults, krb:login, krb:realms,
     * krb:domain_realm, krb:logging, krb:capaths), then krbprop settings. Names follow
     * ActiveDirectory:<group>:<section>:<key>. The boolean argument matches the parameter named
     * required in the helpers below; for example default_realm, the three enctype lists,
     * forwardable and storeKey pass true.
     */
    private static Property[] createAuthenticationProperties() {
		
		// Shared list of permitted values for the three checksum-type properties below, each of
		// which is given null as its default.
		String[] enctype = {"1", "2", "3", "4", "7", "8", "9", "12","-138"};

        // The krb:realms and krb:capaths names contain a literal backslash, because the Java
        // escape \\ yields one character, so the first realm key is
        // ActiveDirectory:krb:realms:*\kdc. ccache_type gets the Long values 1, 2 and 4 as its
        // permitted values and no default.
        return new Property[]{
                AuthenticationProperty.getUseDefaultForDomainProperty(AUTHENTICATION_TYPE),
                AuthenticationProperty.getUseOptionsForDomainProperty(AUTHENTICATION_TYPE),
                AuthenticationProperty.SOCKET_TIMEOUT,
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:default_realm", true), 
				newStringProperty(AUTHENTICATION_TYPE + ":system:java.security.krb5.conf", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:default_keytab_name", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:default_tgs_enctypes", true), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:default_tkt_enctypes", true), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:permitted_enctypes", true), 
				newLongProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:clockskew", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:kdc_timesync", false), 
				        newStringArrayProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:kdc_req_checksum_type", false, null, enctype),
				        newStringArrayProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:ap_req_checksum_type", false, null, enctype),
				        newStringArrayProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:safe_req_checksum_type", false, null, enctype),
				newLongProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:ccache_type", false, null, new Long[] {new Long(1), new Long(2),new Long(4)}), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:krb4_srvtab", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:krb4_config", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:krb4_realms", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:dns_lookup_kdc", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:dns_lookup_realm", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:dns_fallback", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:extra_address", false), 
				newLongProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:udp_preference_limit", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:verify_ap_req_nofail", false), 
				newLongProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:renew_lifetime", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:noaddresses", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:forwardable", true), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:libdefaults:proxiable", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:login:krb5_get_tickets", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:login:krb4_get_tickets", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:login:krb4_convert", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:login:krb_run_aklog", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:login:aklog_path", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krb:login:accept_password", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\kdc", true), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\master_kdc", true), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\admin_server", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\default_domain", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\v4_instance_convert", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\v4_realm", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\auth_to_local_names", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:realms:*\\auth_to_local", false), 
                newStringProperty(AUTHENTICATION_TYPE + ":krb:domain_realm:*", 
				        false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:logging:kdc", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:logging:admin_server", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:logging:default", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krb:capaths:*\\*", false), 

				newBooleanProperty(AUTHENTICATION_TYPE + ":krbprop:useTicketCache", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krbprop:ticketCache", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krbprop:doNotPrompt", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krbprop:useKeyTab", false), 
				newStringProperty(AUTHENTICATION_TYPE + ":krbprop:keyTab", false), 
				newBooleanProperty(AUTHENTICATION_TYPE + ":krbprop:storeKey", true), 
				newStringProperty(AUTHENTICATION_TYPE + ":krbprop:principal", false),
        };
    }

    /**
     * Collects the directory properties, all taken from the DirectoryProperty constants below. A
     * constant added there must also be listed here to reach the superclass constructor.
     */
    private static Property[] createDirectoryProperties() {
        return new Property[]{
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
                DirectoryProperty.MASTER_KDC,
                DirectoryProperty.SLAVE_KDC,
                DirectoryProperty.KDC_LIST,
                DirectoryProperty.LOGIN_TIMESTAMP,
                DirectoryProperty.CONNECTION_TIMEOUT,
        };
    }

    /**
     * Key suffixes for the three KDC directory properties. Each is appended to the type prefix,
     * giving for example ActiveDirectory:master_kdc.
     */
    public static class Key {

        public static final String MASTER_KDC = "master_kdc";

        public static final String SLAVE_KDC = "skdc";

        public static final String KDC_LIST = "kdc_list";

        private Key() {
            // do nothing
        }
    }

    /**
     * Holder class, so callers can reach the inherited static factories, such as
     * getUseDefaultForDomainProperty, and the constant below through this type's name.
     */
    public static class AuthenticationProperty
            extends AbstractConfiguration.AuthenticationProperty {

        /**
         * Socket timeout property made by the inherited factory for the ActiveDirectory prefix.
         */
        public static final Property SOCKET_TIMEOUT =
                AbstractConfiguration.AuthenticationProperty.getSocketTimeout(AUTHENTICATION_TYPE);

        private AuthenticationProperty() {
            // do nothing
        }
    }

    /**
     * Constant holder for every directory property of this type. Most constants come from the
     * inherited static factories given AUTHENTICATION_TYPE; the three KDC constants are built here
     * from Key. Because the factories are inherited, other code can also call them through this
     * class with a different type string, as ActiveDirectoryDomainInfo does with its authType.
     */
    public static class DirectoryProperty
            extends AbstractConfiguration.DirectoryProperty {

        public static final Property BASE_DN =
                AbstractConfiguration.DirectoryProperty.getBaseDnProperty(AUTHENTICATION_TYPE);

        public static final Property BASE_DN_FOR_GROUP =
                AbstractConfiguration.DirectoryProperty.getBaseDnForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property BASE_DN_FOR_USER =
                AbstractConfiguration.DirectoryProperty.getBaseDnForUserProperty(AUTHENTICATION_TYPE);

        public static final Property DISPLAY_NAME =
                AbstractConfiguration.DirectoryProperty.getDisplayNameProperty(AUTHENTICATION_TYPE);

        public static final Property FAX_NUMBER =
                AbstractConfiguration.DirectoryProperty.getFaxNumberProperty(AUTHENTICATION_TYPE);

        public static final Property GROUP_MEMBER =
                AbstractConfiguration.DirectoryProperty.getGroupMemberProperty(AUTHENTICATION_TYPE);

        public static final Property GROUP_MEMBERSHIP =
                AbstractConfiguration.DirectoryProperty.getGroupMembershipProperty(AUTHENTICATION_TYPE);

        public static final Property HOME_DIRECTORY =
                AbstractConfiguration.DirectoryProperty.getHomeDirectoryProperty(AUTHENTICATION_TYPE);

        public static final Property KEY_STORE_PATH =
                AbstractConfiguration.DirectoryProperty.getKeyStorePathProperty(AUTHENTICATION_TYPE);

        public static final Property KEY_STORE_PASSWORD =
                AbstractConfiguration.DirectoryProperty.getKeyStorePasswordProperty(AUTHENTICATION_TYPE);

        public static final Property MAIL_ADDRESS =
                AbstractConfiguration.DirectoryProperty.getMailAddressProperty(AUTHENTICATION_TYPE);

        public static final Property NAME_FOR_GROUP =
                AbstractConfiguration.DirectoryProperty.getNameForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property NAME_FOR_USER =
                AbstractConfiguration.DirectoryProperty.getNameForUserProperty(AUTHENTICATION_TYPE);

        public static final Property NORMALIZE_DN =
                AbstractConfiguration.DirectoryProperty.getNormalizeDnProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_FOR_GROUP =
                AbstractConfiguration.DirectoryProperty.getObjectClassForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_FOR_USER =
                AbstractConfiguration.DirectoryProperty.getObjectClassForUserProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_QUERY_FOR_GROUP =
                AbstractConfiguration.DirectoryProperty.getObjectClassQueryForGroupProperty(AUTHENTICATION_TYPE);

        public static final Property OBJECT_CLASS_QUERY_FOR_USER =
                AbstractConfiguration.DirectoryProperty.getObjectClassQueryForUserProperty(AUTHENTICATION_TYPE);

        public static final Property PRINCIPAL_CONVERTER =
                AbstractConfiguration.DirectoryProperty.getPrincipalConverterProperty(AUTHENTICATION_TYPE);

        public static final Property PRINCIPAL_KEY =
                AbstractConfiguration.DirectoryProperty.getPrincipalKeyProperty(AUTHENTICATION_TYPE);

        public static final Property PROVIDER_URL =
                AbstractConfiguration.DirectoryProperty.getProviderUrlProperty(AUTHENTICATION_TYPE);

        public static final Property SEARCH_RESULT_ATTRIBUTES =
                AbstractConfiguration.DirectoryProperty.getSearchResultAttributesProperty(AUTHENTICATION_TYPE);

        public static final Property SEARCH_SCOPE =
                AbstractConfiguration.DirectoryProperty.getSearchScopeProperty(AUTHENTICATION_TYPE);

        public static final Property TIME_LIMIT =
                AbstractConfiguration.DirectoryProperty.getTimeLimitProperty(AUTHENTICATION_TYPE);

        public static final Property USE_SSL =
                AbstractConfiguration.DirectoryProperty.getUseSslProperty(AUTHENTICATION_TYPE);

        public static final Property USE_START_TLS =
                AbstractConfiguration.DirectoryProperty.getUseStartTlsProperty(AUTHENTICATION_TYPE);
        
        /**
         * Required String property named ActiveDirectory:master_kdc.
         */
        public static final Property MASTER_KDC = 
                newStringProperty(AUTHENTICATION_TYPE + ":" + Key.MASTER_KDC, true);

        /**
         * Optional counterpart of MASTER_KDC, named ActiveDirectory:skdc.
         */
        public static final Property SLAVE_KDC = 
                newStringProperty(AUTHENTICATION_TYPE + ":" + Key.SLAVE_KDC, false);

		/**
		 * Built with newProperty directly because it holds a String[] rather than a single string.
		 * It is required and has no default or value list.
		 */
		public static final Property KDC_LIST = newProperty(AUTHENTICATION_TYPE 
		        + ":" + Key.KDC_LIST, String[].class, true);
		
        public static final Property LOGIN_TIMESTAMP =
            AbstractConfiguration.DirectoryProperty.getLoginTimeStampProperty(AUTHENTICATION_TYPE);		

	    public static final Property CONNECTION_TIMEOUT =
	    	AbstractConfiguration.DirectoryProperty.getConnectionTimeoutProperty(AUTHENTICATION_TYPE);

        private DirectoryProperty() {
            // do nothing
        }
    }
    /**
     * Helpers that fix the value class so the property lists above stay short. The four-argument
     * forms also take a default value and an array of permitted values; the lists above pass null
     * for the default.
     */
    private static Property newLongProperty(String name, boolean required) {
        return AbstractConfiguration.newProperty(name, Long.class, required);
    }

    /**
     * Used only for ccache_type, with the values 1, 2 and 4 boxed as Long.
     */
    private static Property newLongProperty(String name, boolean required, Object defaultValue, Object[] values) {
        return AbstractConfiguration.newProperty(name, Long.class, required, defaultValue, values);
    }
    
    private static Property newBooleanProperty(String name, boolean required) {
        return AbstractConfiguration.newProperty(name, Boolean.class, required);
    }

    /**
     * Used for the three checksum-type properties, which all share the enctype array as their
     * values.
     */
    private static Property newStringArrayProperty(String name, boolean required, Object defaultValue,Object[] values) {
		return AbstractConfiguration.newProperty(name,
        String[].class, required, defaultValue, values);
    }

}
