/*
 * Loads authentication Provider instances once, keyed by auth type, and hands them out.
 * getInstance builds the single instance lazily from ConfigurationHolder's configuration, and the
 * map is not changed after construction. getProviders exposes a read-only view, getProvider
 * returns any provider, and getInternalProvider returns only providers implementing
 * InternalProvider.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.impl.BuiltinAdminProvider;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/** Providerの読み込みと提供を行うクラス。
 */
public class ProviderManager {
    
    /**
     * Created on the first getInstance call and reused afterwards, so configuration read later has
     * no effect on the loaded providers.
     */
    private static ProviderManager instance = null;
    private final Map providers;
    
    private ProviderManager(GlobalConfiguration config) {
        providers = loadProviders(config);
    }
    
    /** ProviderManagerクラスのインスタンスを返します。
     * 通常はこのクラスのインスタンスを使用する必要はありません。
     * @return ProviderManagerクラスのインスタンス。
     */
    public static ProviderManager getInstance() {
        if (instance == null) {
            instance = new ProviderManager(ConfigurationHolder.getConfig());
        }
        return instance;
    }
    
    /** このAPサーバーに存在するProviderを、
     * 認証方式別に配置したMapを返します。
     * @return このAPサーバーに存在するProviderを、
     * 認証方式別に配置したMap。Of String(auth type), Provider。
     */
    public Map getProviders() {
        // A read-only view over the loaded map; callers cannot add or remove providers through it.
        return Collections.unmodifiableMap(providers);
    }
    
    /** Get the provider of the specified authType.
     * @param authType 取得したい認証方式。
     * @return providerもしくはnull. providerが無ければnull。
     */
    final Provider getProvider(String authType) {
        // Unlike getInternalProvider, a null auth type throws here; an unknown auth type returns
        // null in both methods.
        if (null == authType) {
            throw new NullPointerException("authType is null.");
        }
        
        return (Provider)providers.get(authType);
    }
    /** Get the internal provider of the specified authType.
     * @param authType 取得したい認証方式。
     * @return internal providerもしくはnull. providerがないか、internalでなければnull。
     */
    public InternalProvider getInternalProvider(String authType) {
        if (null == authType) {
            return null;
        }

        Provider p = (Provider)providers.get(authType);
        // instanceof is false for null, so an unknown auth type also yields null.
        if (p instanceof InternalProvider) {
            return (InternalProvider)p;
        }
        return null;
    }
    
    /**
     * The map is immutable and holds a single entry under "builtin".
     */
    private static Map defaultProviders() {
        // デフォルトはBuiltinAdminProviderのみ
        return Collections.singletonMap(
                "builtin", new BuiltinAdminProvider());
    }
    
    /**Providersを次の順に読み込みます。 
     * 
     * <li>設定ファイルにproviderが指定されている場合、これを読み込みます。</li>
     * <li>上記以外の場合、BuiltinAdminProviderだけが登録されます。</li>
     */
    private static Map loadProviders(
            final GlobalConfiguration config) {
        
        Map toReturn;
        final String key = "Authentication.providers";
        // Both a missing key and an empty list fall back to the built-in default.
        if (!config.containsKey(key)) {
            return defaultProviders();
        }
        
        final String[] classNames = config.getStringArray(key);
        
        if (null == classNames || 0 == classNames.length) {
            return defaultProviders();
        }
        
        // Each class is loaded by name, created through its no-arg constructor and registered
        // under the auth type its configuration reports; a later class with the same auth type
        // replaces the earlier one.
        toReturn = new HashMap();
        for (int i = 0; i < classNames.length; i++) {
            try {
                Class clazz = Class.forName(classNames[i]);
                Provider provider = (Provider)clazz.newInstance();
                toReturn.put(
                        provider.getConfiguration().getAuthType(),
                        provider);
            } catch (ClassNotFoundException ex) {
                // A failing class is logged and skipped, and the rest still load. If every class
                // fails, the result is an empty map, not the defaults.
                AuthenticationLog.log.warn(
                        new StringBuffer().append(classNames[i])
                                .append(" is not found.").toString());
                // For a missing class, the stack trace appears only at debug level.
                AuthenticationLog.log.debug("", ex);
            } catch (IllegalAccessException ex) {
                AuthenticationLog.warn(
                        new StringBuffer().append(classNames[i])
                                .append(" is not accessible.").toString(),
                        ex);
            } catch (InstantiationException ex) {
                AuthenticationLog.warn(
                        new StringBuffer().append("Failed to instanciate ")
                            .append(classNames[i]).toString(),
                        ex);
            }
        }
        return toReturn;
    }
}
