/*
 * Supplies a JAAS login configuration that always yields one REQUIRED Krb5LoginModule entry, whose
 * options come from global configuration keys, plus static helpers that point the JVM at a
 * krb5.conf under the data path and reload the Kerberos settings. The static initializer reads the
 * global configuration once and sets the debug flag; every other static method reads through that
 * shared instance. initialize() rebuilds the Kerberos environment only until one rebuild succeeds,
 * and the rebuild is a no-op when delegation SSO is off. ImplicitCallbackHandler answers login
 * name and password prompts from the same configuration.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import com.sun.security.auth.callback.TextCallbackHandler;
import com.sun.security.auth.module.Krb5LoginModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import sun.security.krb5.Config;

/**
 * Kerberos Login用JAAS設定クラス
 * 
 */
public class DelegationConfiguration extends Configuration {
    /**
     * GlobalConfiguration
     */
    private static GlobalConfiguration globalConfig;

    /** デバッグ有効フラグ */
    public static final boolean _DEBUG;

    /** Kerberos環境再構築済みフラグ */
    private static boolean krb5Initialized = false;

    static {
        // _DEBUG is final and must be assigned on every path that completes normally, so the catch
        // block rethrows instead of continuing; the class then fails to initialize and no other
        // member can be used.
        try {
            globalConfig = GlobalConfigurationFactory.getInstance();
            _DEBUG = globalConfig.getBoolean("common.auth.deleg.debug", false);
        } catch (GlobalConfigurationException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.toString());
        }
        if (_DEBUG) {
            // This is a JVM-wide system property, so debug output is switched on for all Kerberos
            // use in the process, not just this class.
            System.setProperty("sun.security.krb5.debug", "true");
        }
    }

    /**
     * プログラムで定義されたログインコンテキストに関係する
     * AppConfigurationEntryオブジェクトの配列を取得します。
     * 
     * @param appName 指定が必須のログインコンテキストの名前
     * @return 取得したAppConfigurationEntryの配列
     * @see javax.security.auth.login.Configuration#getAppConfigurationEntry(java.lang.String)
     */
    public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
        if (_DEBUG) {
            System.out.println("[XGSD]Entered DelegationConfiguration"
                    + ".getAppConfigurationEntry with name=" + appName);
        }
        List<AppConfigurationEntry> entries =
                new ArrayList<AppConfigurationEntry>();

        // Every key under this prefix becomes one option of the login module.
        String[] keys =
                globalConfig
                        .getKeys("common.auth.deleg.login.jaas.config");

        Map<String, String> options = new HashMap<String, String>();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                String value = globalConfig.getString(keys[i]);
                // The option name is the text after the last dot, e.g.
                // "common.auth.deleg.login.jaas.config.principal" becomes "principal". A key
                // without a dot gives lastIndexOf -1, so substring(0) keeps the whole key. Two
                // keys with the same last segment share one option, and the later key in the array
                // wins.
                options.put(keys[i].substring(keys[i].lastIndexOf(".") + 1),
                        value);
            }
        }
        if (_DEBUG) {
            System.out.println("[XGSD]AppConfigurationEntry options="
                    + options);
        }

        // appName is only logged, so every login context name gets this same single entry.
        AppConfigurationEntry ace =
                new AppConfigurationEntry(Krb5LoginModule.class
                        .getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
        entries.add(ace);
        return entries.toArray(new AppConfigurationEntry[entries.size()]);
    }

    /**
     * 実装なし
     * 
     * @see javax.security.auth.login.Configuration#refresh()
     */
    public void refresh() {
    }

    /**
     * XGPで使用されるKerberos環境を再構築します。<br>
     * 
     * @return true:処理成功/false:処理失敗
     */
    public static boolean initialize() {

        boolean success = true;
        // Only a successful refresh sets the flag, so a failed refresh is tried again on the next
        // call. After one success, later calls return true without reloading.
        if (!krb5Initialized) {
            success = DelegationConfiguration.refreshKrb5conf();
            if (success) {
                krb5Initialized = true;
            }
        }
        return success;
    }

    /**
     * NameServiceのRound Robin機能を有効とするかの判定を行います<br>
     * 
     * @return true:有効とする/false: 無効
     */
    public static boolean isEnabledNameServiceRoundRobin() {
        // Round robin counts as enabled once at least one host is listed; the empty default array
        // makes a missing key mean disabled.
        if (globalConfig.getStringArray(
                "common.rdns-nameservice.tcp-connection.hosts",
                new String[] {}).length > 0) {
            return true;
        }
        return false;
    }

    /**
     * krb5.confを再構築します。
     * 
     * @return true:処理成功/false:処理失敗
     */
    public static boolean refreshKrb5conf() {
        // With delegation SSO off, nothing is touched and success is reported, so initialize()
        // still marks the environment as built.
        if (!isDelegationSSO()) {
            return true;
        }

        boolean result = false;
        try {
            // Kerberos設定ファイルパスの取得
            String krb5confPath = getKrb5confPath();
            // The property has to be set before Config.refresh(), because the reload reads the
            // path from it.
            System.setProperty("java.security.krb5.conf",
                    krb5confPath);
            if (_DEBUG) {
                String confPath =
                        System.getProperty("java.security.krb5.conf");
                System.out.println("[XGSD]Entered"
                        + " DelegationConfiguration.refreshKrb5conf. path = "
                        + confPath);
                dumpFile(confPath);
            }
            // リロード
            Config.refresh();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            SystemLog.writeError(null, "", DelegationConfiguration.class
                    .getName(), "refreshKrb5conf", 0,
                    "Refreshing krb5.conf failed, e = " + e.toString());
        }

        return result;
    }

    /**
     * Kerberos設定ファイルパスを取得します
     * 
     * @return Kerberos設定ファイルパス
     */
    public static String getKrb5confPath() {
        // Kerberos設定ファイルパスの取得
        String krb5confPath =
                globalConfig.getString(
                        "common.auth.krb5.confPath", "etc/krb5.conf");
        // xgp.dataPath must be set: endsWith is called on it directly.
        String basePath = System.getProperty("xgp.dataPath");
        // Joins the two parts with exactly one slash. "/data/" + "/etc/krb5.conf" drops the second
        // slash, giving "/data/etc/krb5.conf". "/data" + "etc/krb5.conf" gets one inserted, giving
        // the same path. When exactly one side carries the slash, the parts are concatenated as
        // they are. An absolute confPath is still prefixed with basePath.
        if (basePath.endsWith("/") || krb5confPath.startsWith("/"))
        {
            if (basePath.endsWith("/") && krb5confPath.startsWith("/")) {
                krb5confPath = krb5confPath.substring(1);
            }
        }else{
            basePath = basePath + "/";
        }
        return basePath + krb5confPath;
    }


    /**
     * ファイルの内容をダンプ出力します。
     * 
     * @param path ファイルパス
     */
    private static void dumpFile(String path) {
        
        File inFile = null;

        // Used only for debug output. A null path or a missing file prints nothing, and read
        // errors are only printed.
        if( path != null )
        {
            inFile = new File( path );
            if( inFile.exists() ) 
            {
                FileReader fileReader = null;
                BufferedReader reader = null;
                try {
                    fileReader = new FileReader( inFile );
                    
                    reader = new BufferedReader( fileReader, 4096 );
                    
                    String read;
                    while ((read = reader.readLine()) != null) {
                        System.out.println("[XGSD]" +  read );
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                } finally {
                    // Closing the BufferedReader also closes the FileReader it wraps, so the
                    // second close is redundant; any error from either close is ignored.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignore) {
                        }
                    }
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
    }

    /**
     * サービスのPrincipal名を取得します。
     * 
     * @return サービスのPrincipal名
     */
    public static String getServicePricinpal() {
        // Returns null when no principal is configured, and NameCallback receives that null
        // unchanged.
        String sp =
                globalConfig.getString(
                		"common.auth.deleg.login.jaas.config.principal",
                        null);
        return sp;
    }

    /**
     * Kerberos Ticket Delegationを行うかの判定を行います 
     * 
     * @return true:Delegationを行う / false: 行わない
     */
    public static boolean isDelegationSSO() {
        return globalConfig.getBoolean("common.auth.deleg.sso", false);
    }

    public static boolean isUseSystemSyncObject() {
        // Defaults to true, so unless it is set to false, the acceptor and initiator lock on the
        // JDK Kerberos Config class instead of their own class objects.
        return globalConfig.getBoolean("common.auth.krb5.systemsync",true);
    }

    /**
     * パスワードがConfigurationに設定されていない場合、パスワードをCallbackメカニズムによって通知します。
     * 
     * @return パスワードをCallbackメカニズムによって通知するクラス
     */
    public static CallbackHandler getCallbackHandler() {
        // Returns a new handler each time; it keeps no state and reads the configuration only when
        // handle() runs.
        return new ImplicitCallbackHandler();
    }

    /**
     * パスワードをCallbackメカニズムによって通知するクラス
     * 
     */
    public static class ImplicitCallbackHandler implements CallbackHandler {

        /**
         * Callbackメカニズムを実装します。
         * 
         * @param callbacks 具象Callbackの配列
         * @throws IOException 入出力例外
         * @throws UnsupportedCallbackException サポートされている以外のCallbackが渡されたことを表す例外
         * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
         */
        public void handle(Callback[] callbacks)
                throws IOException, UnsupportedCallbackException {
            // Callbacks that are neither name nor password are skipped rather than raising
            // UnsupportedCallbackException.
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] instanceof NameCallback) {
                    String principal = getServicePricinpal();
                    ((NameCallback) callbacks[i]).setName(principal);
                } else if (callbacks[i] instanceof PasswordCallback) {
                    String password =
                            DelegationConfiguration
                                    .getGlobalConfig()
                                    .getString(
                                            "common.auth.deleg.login.jaas.callback.pwd",
                                            null);
                    PasswordCallback pc = (PasswordCallback) callbacks[i];
                    // With no configured password, the JDK TextCallbackHandler prompts for it on
                    // the terminal and reads standard input.
                    if (null == password) {
                        TextCallbackHandler tcbh = new TextCallbackHandler();
                        tcbh.handle(new Callback[] { pc });
                    } else {
                        pc.setPassword(null != password
                                ? password.toCharArray() : null);
                    }
                }
            }

        }

    };

    /**
     * GlobalConfigurationを取得します。
     * 
     * @return GlobalConfiguration
     */
    static GlobalConfiguration getGlobalConfig() {
        // Package-private so the nested handler and classes in this package share the one
        // configuration read at class load.
        return globalConfig;
    }
}
