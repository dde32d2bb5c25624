/*
 * AuthSetting over the UI providers known to ProviderManager. It lists their auth types and
 * display names, and routes settings UI, profile manipulators and UI events to the provider
 * registered for an auth type. The provider list is loaded once in the constructor, which first
 * sets up the authentication configuration if ProviderManager is not ready. The list and the
 * lookup map are read-only afterwards. An unknown auth type logs the registered providers at debug
 * level and raises IllegalArgumentException.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConfigurationByGC;
import jp.co.velralio.xgp.common.authentication.GSNXConfiguration;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProviderManager;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.sdip.authentication.AuthSetting;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.spi.UIProvider;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.kxml2.kdom.Document;

public class DefaultAuthSetting implements AuthSetting {

    /**
     * Every ProviderManager entry that implements UIProvider, in the map's iteration order.
     */
    private final List/*<UIProvider>*/uiProviders;

    /**
     * Auth type to provider; if two providers share an auth type, the later one in the list
     * replaces the earlier.
     */
    private final Map/*<String,UIProvider>*/providersByType;

    public DefaultAuthSetting(GlobalConfiguration configuration) {
        if (null == configuration) {
            throw new NullPointerException("Some parameters are null.");
        }

        this.uiProviders = loadProviders(configuration);

        if (this.uiProviders.isEmpty()) {
            this.providersByType = Collections.EMPTY_MAP;
        } else {
            Map map = new HashMap();
            for (Iterator itor = this.uiProviders.iterator(); itor.hasNext();) {
                UIProvider up = (UIProvider) itor.next();
                map.put(up.getAuthType(), up);
            }

            this.providersByType = Collections.unmodifiableMap(map);
        }
    }

    /**
     * Keys are auth types and values are display names for the locale, in a new map on each call.
     */
    public Map enumerateAuthTypes(String locale) {
        if (null == locale) {
            throw new NullPointerException("language is null.");
        }
        Map result = new HashMap();
        for (Iterator itor = this.uiProviders.iterator(); itor.hasNext();) {
            UIProvider p = (UIProvider) itor.next();
            result.put(p.getAuthType(), p.getDisplayName(locale));
        }

        return result;
    }

    /**
     * Same as enumerateAuthTypes but only for providers whose isCreatable is true, so e.g.
     * BuiltinAdminProvider is left out.
     */
    public Map enumerateCreatableAuthTypes(String locale) {
        if (null == locale) {
            throw new NullPointerException("language is null.");
        }
        Map result = new HashMap();
        for (Iterator itor = this.uiProviders.iterator(); itor.hasNext();) {
            UIProvider p = (UIProvider) itor.next();
            if (p.isCreatable()) {
                result.put(p.getAuthType(), p.getDisplayName(locale));
            }
        }

        return result;
    }

    public ProfileManipulator getManipulator(
        Profile profile,
        String authType,
        String locale,
        String system_rule) {
        if (null == profile) {
            throw new NullPointerException("Some parameters are null.");
        }

        if (null == authType) {
            throw new NullPointerException("Some parameters are null.");
        }

        if (null == locale) {
            throw new NullPointerException("Some parameters are null.");
        }

        if (null == system_rule) {
            throw new NullPointerException("Some parameters are null.");
        }

        UIProvider v = getProvider(authType);
        if (null == v) {
            AuthenticationLog.debugParam("providers=", this.providersByType);
            throw new IllegalArgumentException("Unavailable authType: " + authType);
        }

        // The rule comes before the locale in the provider call, unlike in this method's own
        // parameters.
        return v.getManipulator(profile, system_rule, locale);
    }

    public Document getUI(String authType, String category, String locale) {
        // category is not checked and is passed on even when null.
        if (null != authType && null != locale) {
            UIProvider v = getProvider(authType);

            if (null == v) {
                AuthenticationLog.debugParam("providers=", this.providersByType);
                throw new IllegalArgumentException("Unavailable authType: " + authType);
            }
            return v.getUI(category, locale);
        } else {
            throw new NullPointerException("Some parameters are null.");
        }
    }

    public EventResult uiEvent(
        String authType,
        String category,
        String componentID,
        String event,
        Map attributes,
        Subject subject,
        String language) throws PluginException {
        // The non-short-circuit ors check all five values; category and attributes are not checked
        // and may be null.
        if (!(null == authType
            | null == componentID
            | null == event
            | null == subject
            | null == language)) {
            UIProvider v = getProvider(authType);

            if (null == v) {
                AuthenticationLog.debugParam("providers=", this.providersByType);
                throw new IllegalArgumentException("Unavailable authType: " + authType);
            }
            try {
                return v.uiEvent(category, componentID, event, attributes, subject, language);
            } catch (PluginException e) {
                SystemLog.writeError("", "platform", "Authentication", "", e.getErrorCode(), e
                        .getMessage());
                throw e;
            }
        }

        throw new NullPointerException("Some parameters are null.");
    }

    private static List loadProviders(GlobalConfiguration configuration) {
        List providers = new ArrayList();

        // True when the JAAS LoginContext class can be loaded; any Throwable while loading leaves
        // it false.
        boolean useLoginModule = false;
        try {
            Class.forName("javax.security.auth.login.LoginContext");
            useLoginModule = true;
        } catch (ClassNotFoundException cnfe) {
            //Unused
        } catch (NoClassDefFoundError ncdfe) {
            //Unused
        } catch (Throwable e) {
        }

        // A throw from getInstance is taken to mean ProviderManager is not set up yet. It is then
        // set up through ConfigurationByGC when JAAS is present, otherwise through
        // GSNXConfiguration. If getInstance still fails below, the exception leaves the
        // constructor.
        try {
            ProviderManager.getInstance();
        } catch (Exception e) {
            if (useLoginModule) {
                ConfigurationByGC.initialize(configuration);
            } else {
                GSNXConfiguration.initialize(configuration);
            }
        }
        Map pm = ProviderManager.getInstance().getProviders();
        for (Iterator itor = pm.entrySet().iterator(); itor.hasNext();) {
            Map.Entry e = (Map.Entry) itor.next();

            // Non-UI providers are logged as warnings and left out.
            if (e.getValue() instanceof UIProvider) {
                providers.add(e.getValue());
            } else {
                AuthenticationLog.warn("[Auth]NOT UIProvider: " + e);
            }
        }
        return Collections.unmodifiableList(providers);
    }

    private UIProvider getProvider(String authType) {
        return (UIProvider) this.providersByType.get(authType);
    }
}
