package jp.co.velralio.xgp.sdip.authentication.sdk;

import jp.co.velralio.xgp.common.authentication.AbstractConfiguration;
import jp.co.velralio.xgp.common.authentication.Property;

/**
 * Simple Configuration implementation for AuthType only.
 */
final class SimpleConfiguration extends AbstractConfiguration {

    private final String authType;


    /**
     * Construct empty properties configuration.
     * 
     * @param authType
     *            authentication type.
     */
    SimpleConfiguration(String authType) {
        // A configuration built here has no authentication or directory properties, only the auth
        // type.
        this(authType, new Property[0], new Property[0]);
    }


    /**
     * Construct instance.
     * 
     * @param authType
     *            authentication type.
     * @param authpProps
     *            authentication properties.
     * @param dirProps
     *            directory properties.
     */
    private SimpleConfiguration(String authType, Property[] authpProps, Property[] dirProps) {
        super(authpProps, dirProps);

        // authType is stored exactly as given. The null check happens in SdkProviderBase, not
        // here.
        this.authType = authType;
    }


    /**
     * {@inheritDoc}
     */
    public final String getAuthType() {
        return authType;
    }
}
