package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * プラグイン情報設定 APIクラス
 * <p>
 * コンフィグレーション値の参照、変更を行う際に必要なAPIを提供する。
 * </p>
 */
public class PluginConfiguration {

    /** コンポーネント名：グローバルコンフィグレーション */
    private static final String GLOBALCONFIGURATION_COMPONENT_NAME =
            "GlobalConfiguration";

    /** コンフィグレーションキー名：プラグインホームのベースディレクトリ名＜Javaプラグイン用＞ */
    private static final String GCKEY_BASE_HOME_FOLDER =
            "PluginSDKForJava.base_home_folder";

    /** コンフィグレーションキー名：プラグインデータのベースディレクトリ名＜Javaプラグイン用＞ */
    private static final String GCKEY_BASE_DATA_FOLDER_NAME =
            "PluginSDKForJava.base_data_folder";

    /** システムプロパティ：装置アプリケーションのインストールア先パス */
    private static final String XGP_INSTALL_PATH = "xgp.installPath";

    /** システムプロパティ：XGPで利用するデータを格納するディレクトリのパス */
    private static final String XGP_DATA_PATH = "xgp.dataPath";

    /** ディレクトリ区切り文字 */
    private static final String DIRECTORY_SEPARATOR = "/";

    /** 
     * Pluginの配置ディレクトリを返す。
     * 
     * @param pluginID プラグインID
     * @return String Pluginの配置ディレクトリ（pluginIDがnullの場合null）
     */
    public static String getPluginHomeDirPath(String pluginID) {

        // instance を通常使用として渡す
        return _getPluginHomeDirPath(pluginID, null);
    }

    /**
     * Pluginのデータディレクトリを返す。<br>
     * データ格納ディレクトリの作成に失敗した場合、nullを返す。<br>
     * ※パラメータチェックはプラグインIDにのみ行う
     * @param pluginID プラグインID
     * @return Pluginのデータディレクトリ（ディレクトリ作成失敗時null）
     */
    public static String getPluginDataDirPath(String pluginID) {

        // instance を通常使用として渡す
        return _getPluginDataDirPath(pluginID, null);
    }

    /**
     * キーが存在ししているか否かを判定する。
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @return 存在判定
     */
    public static boolean isExist(java.lang.String key) {

        // instance を通常使用として渡す
        return _isExist(key, null);
    }

    /**
     * booleanを取得する.<br>
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param defaultValue コンフィグレーション値に値が存在しない場合の戻り値
     * @return キーに対する值（真偽値）
     */
    public static boolean getBoolean(java.lang.String key, boolean defaultValue) {

        // instance を通常使用として渡す
        return _getBoolean(key, defaultValue, null);
    }

    /**
     * booleanをセットする.<br>
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @return 処理結果（真偽値）
     */
    public static boolean setBoolean(String key, boolean value) {

        // instance を通常使用として渡す
        return _setBoolean(key, value, null);
    }

    /**
     * longを取得する。
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param defaultValue コンフィグレーション値に値が存在しない場合の戻り値
     * @return キーに対する値（long値）
     */
    public static long getLong(String key, long defaultValue) {

        // instance を通常使用として渡す
        return _getLong(key, defaultValue, null);
    }

    /**
     * longをセットする.<br>
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @return 処理結果（真偽値）
     */
    public static boolean setLong(String key, long value) {

        // instance を通常使用として渡す
        return _setLong(key, value, null);
    }

    /**
     * Stringを取得する。
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @return 該当する文字列
     */
    public static String getString(String key) {

        // instance を通常使用として渡す
        return _getString(key, null);
    }

    /**
     * Stringをセットする.<br>
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @return 処理結果（真偽値）
     */
    public static boolean setString(String key, String value) {

        // instance を通常使用として渡す
        return _setString(key, value, null);
    }

    /**
     * String配列を取得する。
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @return 該当する文字列配列
     */
    public static String[] getStringArray(String key) {

        return _getStringArray(key, null);
    }

    /**
     * String配列をセットする.<br>
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @return 処理結果（真偽値）
     */
    public static boolean setStringArray(String key, String[] value) {

        // instance を通常使用として渡す
        return _setStringArray(key, value, null);
    }

    /**
     * キーと値を削除する。
     * 
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @return 削除したか否かの真偽値
     */
    public static boolean remove(String key) {

        // instance を通常使用として渡す
        return _remove(key, null);
    }

    /**
     * キー配列を取得する。
     * 
     * @param prefix コンフィグレーション値から値を取得時に使用するキー
     * @return キー配列
     */
    public static String[] getKeyList(String prefix) {

        // instance を通常使用として渡す
        return _getKeyList(prefix, null);
    }

    /** 
     * Pluginの配置ディレクトリを返す。<br>
     * getPluginHomeDirPath内部での実態。
     * 
     * @param pluginID プラグインID
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return String 該当するPluginのホームディレクトリパス（pluginIDがnullの場合null）
     */
    static String _getPluginHomeDirPath(String pluginID, GlobalConfiguration instance) {

        // 戻り値：Pluginのホームディレクトリのフルパス
        String homePath = null;

        // プラグインID未指定なら、ホームディレクトリ未定値
        if (pluginID == null) {
            // A null ID gives null without the configuration being read.
            return null;
        }

        // コンフィグレーション値取得キー
        String key = null;

        // 文字列バッファ
        StringBuffer sb = null;

        // プラグインホームディレクトリ
        String home = null;

        // プラグインホーム用ベースディレクトリ
        String homeFolder = null;

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {

            // システムプロパティより、アプリケーションのインストール先パスを取得
            try {
                // アプリケーションのインストール先パス
                String installPath = System.getProperty(XGP_INSTALL_PATH);

                // プラグインホームディレクトリ
                key = PluginConfiguration.GCKEY_BASE_HOME_FOLDER;

                // Both the install path system property and the configured base folder are
                // required; if either is missing the result is null.
                homeFolder = gConfig.getString(key);
                if ((installPath == null) || (homeFolder == null)) {
                    return null;
                }

                // A separator is added only where one is missing, so a trailing "/" is not
                // doubled. For example, "/opt/xgp", "plugins" and "p1" give
                // "/opt/xgp/plugins/p1/".
                sb = new StringBuffer(installPath);
                if (!installPath.endsWith(DIRECTORY_SEPARATOR)) {
                    sb.append(DIRECTORY_SEPARATOR);
                }
                sb.append(homeFolder);
                if (!homeFolder.endsWith(DIRECTORY_SEPARATOR)) {
                    sb.append(DIRECTORY_SEPARATOR);
                }
                sb.append(pluginID).append(DIRECTORY_SEPARATOR);
                home = sb.toString();

                homePath = home;

            } catch (NullPointerException npe) {
                // Runtime failures while reading the configuration are turned into a null result,
                // so callers see the same value as for missing settings.
                return null;
            } catch (IllegalArgumentException ne) {
                return null;
            }
        }
        // Stays null when the GlobalConfiguration instance cannot be obtained.
        return homePath;
    }

    /**
     * Pluginのデータディレクトリを返す。<br>
     * データ格納ディレクトリの作成に失敗した場合、nullを返す。<br>
     * ※パラメータチェックはプラグインIDにのみ行う<br>
     * getPluginDataDirPath内部での実態。
     * @param pluginID プラグインID
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return Pluginのデータディレクトリ（ディレクトリ作成失敗時null）
     */
    static String _getPluginDataDirPath(String pluginID, GlobalConfiguration instance) {

        // 戻り値：Pluginのデータディレクトリのフルパス
        String dataPath = null;

        // プラグインID未指定なら、データディレクトリ未定値
        if (pluginID == null) {
            return null;
        }

        // コンフィグレーション値取得キー
        String key = null;

        // 文字列バッファ
        StringBuffer sb = null;

        // プラグインデータディレクトリ
        String home = null;

        // プラグインデータ用ベースディレクトリ
        String homeFolder = null;

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {

            // システムプロパティより、データ格納先パスを取得
            try {
                // データ格納先パス
                String installPath = System.getProperty(XGP_DATA_PATH);

                // プラグインデータ用ベースディレクトリ
                key = PluginConfiguration.GCKEY_BASE_DATA_FOLDER_NAME;

                // The data path uses the data-path system property and the data base folder key,
                // but joins them in the same way as the home path.
                homeFolder = gConfig.getString(key);
                if ((installPath == null) || (homeFolder == null)) {
                    return null;
                }

                sb = new StringBuffer(installPath);
                if (!installPath.endsWith(DIRECTORY_SEPARATOR)) {
                    sb.append(DIRECTORY_SEPARATOR);
                }
                sb.append(homeFolder);
                if (!homeFolder.endsWith(DIRECTORY_SEPARATOR)) {
                    sb.append(DIRECTORY_SEPARATOR);
                }
                sb.append(pluginID).append(DIRECTORY_SEPARATOR);
                home = sb.toString();

                // ディレクトリがなければ作成する。
                File homeFile = new File(home);
                // The directory is created, including parent directories, when it is missing. If
                // it exists as a file, or creation fails, the result is null.
                if ((homeFile.isDirectory()) || (homeFile.mkdirs())) {
                    dataPath = home;
                } else {
                    dataPath = null;
                }

            } catch (NullPointerException npe) {
                return null;
            } catch (IllegalArgumentException ne) {
                return null;
            }
        }
        return dataPath;
    }

    /**
     * キーが存在ししているか否かを判定する。
     * _isExist内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 存在判定
     */
    static boolean _isExist(String key, GlobalConfiguration instance) {

        // 戻り値
        boolean exist = false;

        // キー未指定なら、未存在
        if (key == null) {
            return false;
        }

        // コンフィグレーション値 存在判定
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);

        if (gConfig != null) {
            exist = gConfig.containsKey(key);
        }

        return exist;
    }

    /**
     * booleanを取得する。<br> 
     * _getBoolean内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param defaultValue コンフィグレーション値に値が存在しない場合の戻り値
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return キーに対する值（真偽値）
     */
    static boolean _getBoolean(java.lang.String key, boolean defaultValue, GlobalConfiguration instance) {

        // 戻り値
        boolean value = defaultValue;

        // キー未指定なら、デフォルト値を返す。
        if (key == null) {
            return value;
        }

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {
            try {
                // The configured default is also passed to the store, so a missing key and a null
                // or failed lookup give the same value.
                value = gConfig.getBoolean(key, defaultValue);
            } catch (NullPointerException ne) {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }

        return value;
    }

    /**
     * booleanをセットする.<br> 
     * _setBoolean内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 処理結果（真偽値）
     */
    static boolean _setBoolean(String key, boolean value, GlobalConfiguration instance) {

        // 戻り値（セット成功/失敗）
        boolean success = true;

        // キー未指定なら、失敗
        if (key == null) {
            return false;
        }
        // コンフィグレーション値 設定
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);

        if (gConfig != null) {
            try {
                gConfig.setBoolean(key, value);
            } catch (NullPointerException ne) {
                success = false;
            } catch (IllegalArgumentException ie) {
                success = false;
            } catch (RuntimeException re) {
                // Any runtime failure from the store counts as a failed set and is not thrown on;
                // the narrower catch blocks above give the same result.
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * longを取得する。 <br>
     * _getLong内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param defaultValue コンフィグレーション値に値が存在しない場合の戻り値
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return キーに対する値（long値）
     */
    static long _getLong(String key, long defaultValue, GlobalConfiguration instance) {

        // 戻り値（long）
        long value = defaultValue;

        // キー未指定なら、デフォルト値
        if (key == null) {
            return value;
        }

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {
            try {
                value = gConfig.getLong(key, value);
            } catch (NullPointerException ne) {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }

        return value;
    }

    /**
     * longをセットする.<br> 
     * _setLong内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 処理結果（真偽値）
     */
    static boolean _setLong(String key, long value, GlobalConfiguration instance) {

        // 戻り値（セット成功/失敗）
        boolean success = true;

        // キー未指定なら、失敗
        if (key == null) {
            return false;
        }
        // コンフィグレーション値 設定
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);

        if (gConfig != null) {
            try {
                gConfig.setLong(key, value);
            } catch (NullPointerException ne) {
                success = false;
            } catch (IllegalArgumentException ie) {
                success = false;
            } catch (RuntimeException re) {
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Stringを取得する。<br> 
     * _getString内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 該当する文字列
     */
    static String _getString(String key, GlobalConfiguration instance) {

        // 戻り値（文字列）
        String value = null;

        // キー未指定なら、デフォルト値
        if (key == null) {
            return value;
        }

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {
            try {
                // Failures are swallowed and give null, the same as a missing key or a null key.
                value = gConfig.getString(key);
            } catch (NullPointerException ne) {
            } catch (IllegalArgumentException ae) {
            }
        }
        return value;
    }

    /**
     * Stringをセットする.<br> 
     * _setString内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 処理結果（真偽値）
     */
    static boolean _setString(String key, String value, GlobalConfiguration instance) {

        // 戻り値（セット成功/失敗）
        boolean success = true;

        // キー未指定なら、失敗
        if (key == null) {
            return false;
        }
        // コンフィグレーション値 設定
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);

        if (gConfig != null) {
            try {
                gConfig.setString(key, value);
            } catch (NullPointerException ne) {
                success = false;
            } catch (IllegalArgumentException ie) {
                success = false;
            } catch (RuntimeException re) {
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * String配列を取得する。<br> 
     * _getStringArray内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 該当する文字列配列
     */
    static String[] _getStringArray(String key, GlobalConfiguration instance) {

        // 戻り値（文字列配列）
        String[] value = null;

        // キー未指定なら、デフォルト値
        if (key == null) {
            return value;
        }

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {
            try {
                value = gConfig.getStringArray(key);
            } catch (NullPointerException ne) {
            } catch (IllegalArgumentException re) {
            }
        }
        return value;
    }

    /**
     * String配列をセットする.<br> 
     * _setStringArray内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param value セットするValue
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 処理結果（真偽値）
     */
    static boolean _setStringArray(String key, String[] value, GlobalConfiguration instance) {

        // 戻り値（セット成功/失敗）
        boolean success = true;

        // キーまたは値が未指定なら、失敗
        if ((key == null) || (value == null)) {
            // Unlike the other setters, a null value is rejected here before the store is reached.
            return false;
        }

        // コンフィグレーション値 設定
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);

        if (gConfig != null) {
            try {
                gConfig.setStringArray(key, value);
            } catch (NullPointerException ne) {
                success = false;
            } catch (IllegalArgumentException ie) {
                success = false;
            } catch (RuntimeException re) {
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * キーと値を削除する。<br> 
     * _remove内部での実態。
     * @param key コンフィグレーション値から値を取得時に使用するキー
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return 削除したか否かの真偽値
     */
    static boolean _remove(String key, GlobalConfiguration instance) {

        // キー未指定なら戻り値失敗
        if (key == null) {
            return false;
        }

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);

        // 戻り値（削除したか否か）
        boolean success = false;

        if (gConfig != null) {
            // Success only means a configuration was available; it does not show that the key
            // existed.
            gConfig.clearProperty(key);
            success = true;
        }

        return success;
    }

    /**
     * キー配列を取得する。<br>
     * _getKeyList内部での実態。
     * @param prefix コンフィグレーション値から値を取得時に使用するキー
     * @param instance GlobalConfigurationのインスタンス（仮想）
     * @return キー配列
     */
    static String[] _getKeyList(String prefix, GlobalConfiguration instance) {

        // 戻り値（キー配列）
        String[] value = null;

        // キープレフィックス未指定なら、デフォルト値
        if (prefix == null) {
            return value;
        }

        // コンフィグレーション値 取得
        GlobalConfiguration gConfig = (instance == null ? getGlobalConfigInstance() : instance);
        if (gConfig != null) {
            // Unlike the other accessors, exceptions from the store are not caught here and reach
            // the caller.
            value = gConfig.getKeys(prefix);
        }
        return value;
    }

    /**
     * GlobalConfigurationのインスタンスを返す。
     * @return GlobalConfigurationのインスタンス
     */
    static GlobalConfiguration getGlobalConfigInstance() {

        // May return null when no component is registered under that name; every caller checks for
        // that case.
        return (GlobalConfiguration) InstanceProvider.getInstance(GLOBALCONFIGURATION_COMPONENT_NAME);
    }
}
