/*
 * Implements the authentication manager on top of an Authenticator and a table of UI providers
 * keyed by auth type. The constructor checks its arguments, loads the providers registered with
 * ProviderManager (initializing the login configuration first if ProviderManager is not ready),
 * and wraps them in a ProviderDispatcher that builds the "XG-AdminToolLogin" and "XG-ProjectLogin"
 * screen documents. Login copies the settings map, removes the password and encryption key from
 * it, and may set up auth server lists for admin-tool logins. It also forwards SSO system types
 * from a previous subject and delegates to Authenticator.login. Logout passes only the profile ID.
 * Plugin attributes are read through a PluginData that is created on first use and then reused.
 */
package jp.co.velralio.xgp.sdip.authentication;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Authenticator;
import jp.co.velralio.xgp.common.authentication.AuthenticatorInfo;
import jp.co.velralio.xgp.common.authentication.ConfigurationByGC;
import jp.co.velralio.xgp.common.authentication.GSNXConfiguration;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.ProviderManager;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.sdip.authentication.spi.UIProvider;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

/**
 * 認証マネージャの実装クラス。
 * 
 */
public class AuthManager implements AuthManagement {
    /** LoginContextAPIのManagerクラス。 */
    private final Authenticator authenticator;
    
    /** JAAS モジュール共通のダイアログUIデータ取得用統合ディスパッチャ。 */
    private final ProviderDispatcher providerDispatcher;
    
    /** GlobalConfigurationを格納する。 */
    private final GlobalConfiguration globalConfiguration;
    
    /** PluginAttributeを格納する。 */
    private PluginData pluginData = null;
    
    /**
     * Settings-map keys. USER_SETTING_ENCRYPTION_KEY is removed from the settings copy in doLogin
     * and passed to the authenticator as a separate argument. USER_SETTING_DOMAIN is the suffix of
     * the per-auth-type domain keys, such as "A:domain".
     */
    public static final String USER_SETTING_ACCOUNT = "account";
    public static final String USER_SETTING_PASSWORD = "password";
    public static final String USER_SETTING_DOMAIN = "domain";
    public static final String USER_SETTING_ENCRYPTION_KEY =
        "encryption_key";
    
    /**
     * IDs of the login screen fields, which LoginDialog uses for its labels and edit boxes.
     * doLogin reads the settings map under the same strings (USER_NAME_ID for the user name,
     * PASSWORD_ID for the password), so a field ID and its settings key must stay equal.
     */
    public static final String USER_NAME_ID = "user_name";
    public static final String USER_NAME_LABEL_ID = "user_name_label";
    public static final String PASSWORD_ID = "password";
    public static final String PASSWORD_LABEL_ID = "password_label";
    
    /**
     * コンストラクタ。
     * 
     * @param config 設定情報を扱うインスタンス
     * @param authenticator 認証APIマネージャ
     * @throws NullPointerException 引数がnullの場合
     */
    public AuthManager(GlobalConfiguration config, Authenticator authenticator)
        throws NullPointerException {
        // The authenticator is checked before config, and either null ends construction with a
        // NullPointerException before any provider is loaded.
        if (authenticator == null) {
            AuthenticationLog.debug("authenticator is null!", null);
            throw new NullPointerException(
                    "There is a parameter which is null.");
        }
        this.authenticator = authenticator;
        
        if (config == null) {
            throw new NullPointerException("config is null.");
        }
        this.globalConfiguration = config;
        
        // Loading can initialize the shared login configuration as a side effect, so it runs only
        // after both arguments are accepted.
        List list = loadUIProviders(config);
        
        // With no UI providers the dispatcher still exists, backed by an empty map.
        if (list.isEmpty()) {
            providerDispatcher = new ProviderDispatcher(Collections.EMPTY_MAP);
            
        } else {
            // Providers are keyed by getAuthType(). If two providers report the same auth type,
            // the one met later in the list replaces the earlier one.
            Map map = new HashMap();
            for (Iterator itr = list.iterator(); itr.hasNext();) {
                UIProvider provider = (UIProvider) itr.next();
                map.put(provider.getAuthType(), provider);
            }
            // The map is wrapped as unmodifiable, so the provider table cannot be changed through
            // the dispatcher.
            providerDispatcher = new ProviderDispatcher(
                    Collections.unmodifiableMap(map));
        }
    }
    
    /**
     * 管理ツールのログイン画面情報を取得する。
     * 
     * @param parameter 認証情報への引数
     * @return UI情報をもつXMLドキュメント
     * @throws NullPointerException 引数がnullの場合
     * @throws LoginException 処理に失敗した場合
     */
    public Document getLoginInfo(AuthParameter parameter)
        throws LoginException {
        if (parameter == null) {
            AuthenticationLog.debug("parameter is null!", null);
            throw new NullPointerException(
                    "There is a parameter which is null.");
        }
        
        // The admin tool gets the raw document, while the project login at 222 is converted to
        // UIData.
        return providerDispatcher.createLoginDocument(
                "XG-AdminToolLogin", parameter);
    }
    
    /**
     * プロジェクトのログイン画面情報を取得する。
     * 
     * @param parameter 認証情報への引数
     * @return UI入力画面情報
     * @throws NullPointerException 引数がnullの場合
     * @throws LoginException 処理に失敗した場合
     */
    public UIData getLoginUIData(AuthParameter parameter)
        throws LoginException {
        if (parameter == null) {
            AuthenticationLog.debug("parameter is null!", null);
            throw new NullPointerException(
                    "There is a parameter which is null.");
        }
        
        // The project login screen is built under its own screen name and then parsed into UIData.
        Document xml = providerDispatcher.createLoginDocument("XG-ProjectLogin",
                parameter);
        
        try {
            // ParameterParser reads the generated document, and an IOException while parsing is
            // reported as a LoginException.
            return new ParameterParser(xml);
        } catch (IOException e) {
            // initCause returns Throwable, so the cast restores the LoginException type for the
            // throw.
            throw (LoginException) new LoginException().initCause(e);
        }
    }
    
    /**
     * 認証処理を行う。
     * 
     * @param parameter 認証情報への引数
     * @param setting 認証情報を含むマップ
     * @return 認証時に取得、生成されたサブジェクトクラス
     * @throws NullPointerException 引数がnullの場合
     * @throws LoginException 処理に失敗した場合
     */
    public Subject login(AuthParameter parameter, Map setting)
        throws LoginException {
        // A null previous subject makes this a plain login, so doLogin adds no SSO system-type
        // list.
        return this.login(parameter, null, setting);
    }
    
    /**
     * Switch User機能の認証処理を行う。
     * 
     * @param parameter 認証情報への引数
     * @param previousSubject 前回認証時のサブジェクトクラス
     * @param setting 認証情報を含むマップ
     * @return 認証時に取得、生成されたサブジェクトクラス
     * @throws NullPointerException 引数が１つでもnullの場合
     * @throws LoginException 処理に失敗した場合
     */
    public Subject login(AuthParameter parameter, Subject previousSubject,
            Map setting) throws LoginException {
        // previousSubject may be null; only parameter and setting are required.
        if (parameter == null || setting == null) {
            throw new NullPointerException(
                    "There is a parameter which is null.");
        }
        
        final Subject subject = doLogin(parameter, setting, previousSubject);
        // The returned Subject is a new, non-read-only one whose private credentials are a copy of
        // the authenticator's, plus the authenticator's own subject. The constructor copies the
        // given sets, so later changes by the caller do not touch the authenticator's subject.
        final Set set = new HashSet(subject.getPrivateCredentials());
        set.add(subject);
        return new Subject(false, subject.getPrincipals(), subject
                .getPublicCredentials(), set);
    }
    
    /**
     * ログアウトをする。
     * 
     * @param parameter 認証情報への引数
     * @param subject ログイン時に取得、生成された認証情報
     * @throws NullPointerException 引数がnullの場合
     * @throws LoginException 処理に失敗した場合
     */
    public void logout(AuthParameter parameter, Subject subject)
        throws LoginException {
        if (parameter == null || subject == null) {
            AuthenticationLog.debug("There is a parameter which is null.",
                    null);
            throw new NullPointerException(
                    "There is a parameter which is null.");
        }
        
        // Only the profile ID reaches the authenticator; the session and language in the parameter
        // are not used for logout.
        authenticator.logout(toAuthenticatorInfo(parameter), subject);
    }
    
    /**
     * Pluginに関連付けられた属性値を取得する。
     * 
     * @param pluginUuid Pluginのuuid
     * @param attributeName 属性値の要素名
     * @return 属性値を格納したMapのインスタンス
     * @throws PluginManagerException 取得処理に失敗した場合
     * @throws NullPointerException 引数がnullの場合
     */
    public Map getPluginAttribute(String pluginUuid, String attributeName)
        throws PluginManagerException {
        // The message includes both values, so the log shows which one was null.
        if (pluginUuid == null || attributeName == null) {
            throw new NullPointerException("Some parameters are null. "
                + pluginUuid + ", " + attributeName);
        }
        
        Map map = null;
        
        try {
            PluginData data = null;
            // The PluginData built on the first call is kept in the field and reused by every
            // later call.
            if (this.pluginData != null) {
                data = this.pluginData;
            } else {
                // The plugin home comes from configuration (default "lib/auth-plugins/") and is
                // resolved under the xgp.installPath system property. For example, "/opt/xgp"
                // gives "/opt/xgp/lib/auth-plugins". If the property is unset, File treats the
                // parent as absent and resolves the path against the working directory.
                String home = this.globalConfiguration.getString(
                        "Authentication.plugin-home",
                        "lib/auth-plugins/");
                String property = System.getProperty("xgp.installPath");
                File pluginHome = new File(property, home);
                String pluginRootPath = pluginHome.getAbsolutePath();
                
                // The field is assigned only after the PluginData constructor returns, so a
                // failing construction leaves it null and the next call tries again.
                this.pluginData = new PluginData(pluginRootPath);
                data = this.pluginData;
            }
            map = data.getAttribute(pluginUuid, attributeName);
            
        } catch (PluginManagerUtilityException e) {
            AuthenticationLog.debug("getPluginAttribute() failed. ", e);
            // A utility exception is reported as "attribute not found". Every other Throwable,
            // including errors, is reported as fatal; both are logged first.
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND, "sdipprsc",
                    54000013, 0);
        } catch (Throwable t) {
            AuthenticationLog.debug("getPluginAttribute() failed. ", t);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        return map;
    }
    
    /**
     * 認証APIへのパラメータを変換する。
     * 
     * @param parameter 認証情報
     * @return 認証APIへのパラメータ
     */
    private static AuthenticatorInfo toAuthenticatorInfo(
            AuthParameter parameter) {
        // Only the profile ID is copied into the authenticator's parameter object.
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.setProfileID(parameter.getProfileID());
        
        return info;
    }
    
    /**
     * 認証処理を行う。
     * 
     * @param parameter 認証情報
     * @param setting 認証情報を含むマップ
     * @param previousSubject 既存のSubject。なければnull可。
     * @return 認証時に取得、生成されたサブジェクトクラス
     * @throws LoginException 認証処理時に回復不可能な例外が発生した場合
     */
    private Subject doLogin(final AuthParameter parameter, Map setting,
            Subject previousSubject) throws LoginException {
        
        // The copy keeps the caller's map unchanged when the password and key are removed and the
        // SSO list is added.
        setting = new HashMap(setting);
        // The user name stays in the map. The password and encryption key are removed, so they
        // reach the authenticator only as separate arguments and not inside the settings.
        String username = (String) setting
                .get(USER_NAME_ID);
        
        String password = (String) setting
                .remove(PASSWORD_ID);
        
        Key emailPasswordKey = (Key) setting
                .remove(USER_SETTING_ENCRYPTION_KEY);
        
        // For admin-tool logins only, each auth type of the profile gets its server list
        // initialized with the domain stored under "<type>:domain". For type "A" the key is
        // "A:domain", and the domain is null if that key is absent.
        if (AuthParameter.Message.ADMIN_TOOL_LOGIN.equals(parameter
                .getMessage())) {
            Profile prof = ProfileManager.INSTANCE.getProfile(parameter
                    .getProfileID());
            // An unknown profile ID skips server-list initialization and login proceeds.
            if (prof != null) {
                String[] types = prof.getAuthTypes();
                for (int i = 0; i < types.length; i++) {
                    String key = types[i] + ":"
                            + USER_SETTING_DOMAIN;
                    String domain = (String) setting.get(key);
                    ProfileUtil.initAuthServerList(prof.getId(), types[i],
                            domain, true);
                }
            }
        }
        
        // For a switch-user login, the system type of each SSOPrincipal in the previous subject is
        // collected. The list is stored under "builtin:SSO_SYSTYPE_LIST" only when at least one
        // such principal exists.
        if (previousSubject != null) {
            final List list = new ArrayList();
            final Set set = previousSubject
                    .getPrincipals(SSOPrincipal.class);
            
            if (set != null && !set.isEmpty()) {
                for (final Iterator iter = set.iterator(); iter.hasNext();) {
                    final SSOPrincipal sso = (SSOPrincipal) iter.next();
                    list.add(sso.getSystemType());
                }
                
                setting.put("builtin:SSO_SYSTYPE_LIST", list);
            }
        }
        
        final AuthenticatorInfo info = toAuthenticatorInfo(parameter);
        // A missing password is sent as an empty string rather than null.
        final String pass = password == null ? "" : password;
        return authenticator.login(info, username, pass, emailPasswordKey,
                previousSubject, setting);
    }
    
    /**
     * ロードすべきJAAS モジュールをロードする。
     * 
     * @param config 利用するGlobalConfiguration
     * @return プロバイダーのリスト
     */
    private static List loadUIProviders(final GlobalConfiguration config) {
        final List providers = new ArrayList();
        boolean loginContextIsAvailable = false;
        try {
            // Probes whether the JAAS LoginContext class can be loaded; the result picks which
            // configuration initializer runs below.
            Class.forName("javax.security.auth.login.LoginContext");
            loginContextIsAvailable = true;
        } catch (final ClassNotFoundException e) {
            // ここでは何もしない
        } catch (final NoClassDefFoundError e) {
            // ここでは何もしない
        } catch (final Throwable t) {
            // Unexpected failures are logged and printed, and the JAAS path is then treated as
            // unavailable.
            AuthenticationLog.warn(t.getMessage());
            t.printStackTrace();
        }
        
        try {
            // An exception from getInstance is taken to mean the provider manager is not yet set
            // up. After initialization, the second getInstance call must succeed, and if it
            // throws, the exception leaves the constructor.
            ProviderManager.getInstance();
        } catch (final Exception e) {
            if (loginContextIsAvailable) {
                ConfigurationByGC.initialize(config);
            } else {
                GSNXConfiguration.initialize(config);
            }
        }
        
        final Map providerMap = ProviderManager
                .getInstance().getProviders();
        
        for (final Iterator iter = providerMap.entrySet().iterator(); iter
                .hasNext();) {
            final Map.Entry entry = (Map.Entry) iter.next();
            // Only UIProvider values are kept; any other registered provider is logged and
            // skipped.
            if (entry.getValue() instanceof UIProvider) {
                providers.add(entry.getValue());
            } else {
                AuthenticationLog.warn("[Auth]NOT UIProvider: " + entry);
            }
        }
        
        // The caller receives a read-only list.
        return Collections.unmodifiableList(providers);
    }
}
