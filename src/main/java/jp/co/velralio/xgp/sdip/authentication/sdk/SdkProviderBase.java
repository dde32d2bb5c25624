/*
 * Base for SDK providers that build their own Configuration from just an authentication type
 * instead of delegating to another provider. The constructor wraps the type in a
 * SimpleConfiguration with no authentication or directory properties, and getAuthType and
 * getConfiguration both read from that one instance, so they always agree. Every other Provider
 * and UIProvider method is redeclared abstract and left to subclasses such as Collaboration,
 * Combination and Standalone, which fix some of them as final.
 */
package jp.co.velralio.xgp.sdip.authentication.sdk;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.spi.UIProvider;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * abstract implementation class for some methods of a SDK Provider.
 */
abstract class SdkProviderBase implements Provider, UIProvider {
    
    /**
     * Created once per provider and never replaced; its property arrays are empty, so it carries
     * only the auth type.
     */
    private final Configuration configuration;

    /**
     * Construct instance.
     * 
     * @param authType authentication type
     */
    protected SdkProviderBase(String authType) {
        // Rejecting null here means getAuthType can never return null.
        if (null == authType) {
            throw new NullPointerException("AuthType is null!");
        }
        // For example, a subclass constructed with "abc" gets getAuthType() returning "abc" and a
        // configuration listing no properties.
        this.configuration = new SimpleConfiguration(authType);
    }


    /**
     * Returns internal authentication type.
     */
    public final String getAuthType() {
        // Final, so subclasses cannot report a type different from the configuration's.
        return configuration.getAuthType();
    }
    
    /**
     * {@inheritDoc}
     */
    public final Configuration getConfiguration() {
        // Returns the same instance on every call.
        return configuration;
    }


    /**
     * {@inheritDoc}
     */
    public abstract boolean hasDirectoryTool();


    /**
     * {@inheritDoc}
     */
    public abstract DirectoryTool getDirectoryTool(Subject subject, String name,
            String baseDN, String anonymousDN, Map authProps) throws NamingException;


    /**
     * {@inheritDoc}
     */
    public abstract Map setUpProfile(Profile profile);


    /**
     * {@inheritDoc}
     */
    public abstract String normalizePrincipal(String principal);


    /**
     * {@inheritDoc}
     */
    public abstract Class getPrincipalClass();


    /**
     * {@inheritDoc}
     */
    public abstract String getLoginModuleClass();


    /**
     * {@inheritDoc}
     */
    public abstract void cleanUpProfile(Profile profile) throws IOException;


    /**
     * {@inheritDoc}
     */
    public abstract Element[] getLoginUI(Profile profile, String locale);


    /**
     * {@inheritDoc}
     */
    public abstract EventResult uiEvent(String eventType, String evtTarget,
            String evtHook, Map values, Subject subject, String locale)
            throws PluginException;


    /**
     * {@inheritDoc}
     */
    public abstract boolean isCreatable();
    
    
    /**
     * {@inheritDoc}
     */
    public abstract Document getUI(String uiType, String locale);


    /**
     * {@inheritDoc}
     */
    public abstract ProfileManipulator getManipulator(Profile profile, String uiType, String locale);


    /**
     * {@inheritDoc}
     */
    public abstract String getDisplayName(String locale);
}
