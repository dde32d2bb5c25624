package jp.co.velralio.xgp.common.authentication;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * Answers questions about the loaded providers by auth type (a face over
 * {@link ProviderManager}).
 */
public class ConfigurationManager {

    public ConfigurationManager() {
    }

    /**
     * Uses the given configuration when the library has not been initialized yet.
     */
    public ConfigurationManager(GlobalConfiguration config) {
        // The try/catch fills the holder only when it is empty, so an already set configuration is
        // never replaced.
        if (null != config) {
            try {
                ConfigurationHolder.getConfig();
            } catch (IllegalStateException e) {
                ConfigurationHolder.setConfig(config);
            }
        }
    }

    /** The provider of the auth type, or null. */
    public static Provider getProvider(String authType) {
        // Null means no provider is loaded for authType.
        return ProviderManager.getInstance().getProvider(authType);
    }

    /**
     * The provider of the auth type.
     *
     * @throws IllegalArgumentException no provider is loaded for it
     */
    public static Provider getAuthenticator(String authType) {
        Provider p = getProvider(authType);
        if (null == p) {
            throw new IllegalArgumentException("No provider for " + authType);
        }
        return p;
    }

    /** The principal class of the auth type, or null if no provider has it. */
    public Class getPrincipalClass(String authType) {
        // A null authType gives null without asking ProviderManager.
        Provider p = null != authType ? getProvider(authType) : null;
        return null != p ? p.getPrincipalClass() : null;
    }

    /** Whether the auth type's provider offers a DirectoryTool. */
    public boolean hasDirectoryAccessFunction(String authType) {
        Provider p = null != authType ? getProvider(authType) : null;
        return null != p && p.hasDirectoryTool();
    }

    /**
     * The principal's name normalized by the provider whose principal class it has, or null
     * when no provider has it.
     */
    public String normalizePrincipal(Principal principal) {
        Provider p = findProvider(principal);
        // A null principal gives null through findProvider, before getName is called.
        return null != p ? p.normalizePrincipal(principal.getName()) : null;
    }

    /**
     * A name normalized by the provider of the given principal; the name itself when no provider
     * has it.
     */
    public String normalizePrincipal(Principal principal, String name) {
        Provider p = findProvider(principal);
        // With no matching provider the name is returned unchanged, null included.
        return null != p ? p.normalizePrincipal(name) : name;
    }

    private static Provider findProvider(Principal principal) {
        if (null == principal) {
            return null;
        }
        Map providers = ProviderManager.getInstance().getProviders();
        // The first provider whose principal class accepts the principal wins. With overlapping
        // classes the result follows the map's iteration order.
        for (Iterator i = providers.values().iterator(); i.hasNext();) {
            Provider p = (Provider) i.next();
            Class c = p.getPrincipalClass();
            if (null != c && c.isInstance(principal)) {
                return p;
            }
        }
        return null;
    }
}
