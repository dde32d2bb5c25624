/*
 * Describes the "NT" authentication type to the shared configuration base: one instance hands the
 * superclass an authentication property array and a per-domain directory property array. Property
 * names are built by joining "NT", sometimes "ntauth", and a key from Key with colons. For
 * example, DOMAIN_CONTROLLER is named "NT:ntauth:dc", while its directory counterpart
 * DOMAIN_CONTROLLER_DIRECTORY is "NT:dc". Key holds the bare key strings and KeyProperty the
 * Property objects built from them, and neither can be instantiated.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import jp.co.velralio.xgp.common.authentication.AbstractConfiguration;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.Property;

public class NTConfiguration extends AbstractConfiguration
{
    public static final String AUTHENTICATION_TYPE = "NT";

    /**
     * Created when the class initializes; with the constructor private, this is the only instance.
     */
    public static final Configuration INSTANCE = new NTConfiguration();

    private NTConfiguration()
    {
        // Both arrays are built by static helpers because the superclass constructor needs them
        // before any instance state exists.
        super(createAuthenticationProperties(), createDirectoryProperties());
    }

    @Override
    public final String getAuthType()
    {
        return AUTHENTICATION_TYPE;
    }

    public String getLoginModuleClass()
    {
        // Given as a string, so naming the login module here does not load its class.
        return "jp.co.velralio.xgp.common.plugin.authentication.nt.NTLoginModuleImpl";
    }

    private static Property[] createAuthenticationProperties()
    {
        // The two domain entries come from shared AuthenticationProperty helpers keyed by the auth
        // type; the rest are NT-specific entries from KeyProperty.
        Property[] properties = {
            AuthenticationProperty.getUseDefaultForDomainProperty(AUTHENTICATION_TYPE),
            AuthenticationProperty.getUseOptionsForDomainProperty(AUTHENTICATION_TYPE),
            KeyProperty.DOMAIN_CONTROLLER,
            KeyProperty.DOMAIN_LIST,
            KeyProperty.DEFAULT_DOMAIN,
            KeyProperty.SOCKET_TIMEOUT,
        };
        return properties;
    }

    private static Property[] createDirectoryProperties()
    {
        // Per-domain settings: the domain's controller, secondary controllers, controller list,
        // and the shared login timestamp and connection timeout entries.
        Property[] dcProperties = {
            KeyProperty.DOMAIN_CONTROLLER_DIRECTORY,
            KeyProperty.SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY,
            KeyProperty.DOMAIN_CONTROLLER_LIST_DIRECTORY,
            KeyProperty.LOGIN_TIMESTAMP,
            KeyProperty.CONNECTION_TIMEOUT,
        };
        return dcProperties;
    }

    public static class Key
    {
        public static final String DOMAIN_CONTROLLER = "dc";

        public static final String SECONDARY_DOMAIN_CONTROLLERS = "secondary_dcs";

        public static final String DEFAULT_DOMAIN = "default_domain";

        public static final String DOMAIN_LIST = "domain_list";

        public static final String DOMAIN_CONTROLLER_LIST = "dc_list";

        private Key()
        {
        }
    }

    public static class KeyProperty
    {
        /**
         * The "ntauth" segment separates this profile-wide controller name, "NT:ntauth:dc", from
         * the per-domain "NT:dc" below; NTDomainInfo compares the two values to find the primary
         * domain.
         */
        public static final Property DOMAIN_CONTROLLER =
            newStringProperty(AUTHENTICATION_TYPE + ":" +
                "ntauth" + ":" +
                Key.DOMAIN_CONTROLLER, true);

        public static final Property DOMAIN_CONTROLLER_DIRECTORY =
            newStringProperty(AUTHENTICATION_TYPE + ":" +
                Key.DOMAIN_CONTROLLER, true);

        public static final Property SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY =
            newStringProperty(AUTHENTICATION_TYPE + ":" +
                Key.SECONDARY_DOMAIN_CONTROLLERS, false);

        public static final Property DEFAULT_DOMAIN =
            newStringProperty(AUTHENTICATION_TYPE + ":" +
                "ntauth" + ":" +
                Key.DEFAULT_DOMAIN, false);

        /**
         * Typed as String[] rather than a single string, unlike the other ntauth entries.
         */
        public static final Property DOMAIN_LIST =
            newProperty(AUTHENTICATION_TYPE + ":" +
                "ntauth" + ":" +
                Key.DOMAIN_LIST, String[].class, false);

        public static final Property DOMAIN_CONTROLLER_LIST_DIRECTORY =
            newProperty(AUTHENTICATION_TYPE + ":" +
                Key.DOMAIN_CONTROLLER_LIST, String[].class, true);

        /**
         * The timestamp and both timeout entries come from shared helpers parameterised by the
         * auth type rather than from Key.
         */
        public static final Property LOGIN_TIMESTAMP =
            DirectoryProperty.getLoginTimeStampProperty(AUTHENTICATION_TYPE);

        public static final Property CONNECTION_TIMEOUT =
            DirectoryProperty.getConnectionTimeoutProperty(AUTHENTICATION_TYPE);

        public static final Property SOCKET_TIMEOUT =
            AuthenticationProperty.getSocketTimeout(AUTHENTICATION_TYPE);

        private KeyProperty()
        {
        }
    }
}
