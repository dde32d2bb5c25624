package jp.co.velralio.xgp.common.log.appender.notification;

import java.util.List;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * {@link Configuration}は、通知Appenderの実装に依存しない設定値を提供する客体です。
 * 
 *
 */
public abstract class Configuration {
    
    /** デフォルトのGlobal Configurationクラスへの参照 */
    private GlobalConfiguration globalConfiguration = null;
    
    /**
     * 既定ロケールを取得します。
     * 
     * @return 既定ロケール
     */
    public abstract String getDefaultLocale();
    
    /**
     * 日付表示の書式を取得します。
     * 
     * @return 日付表示の書式
     */
    public abstract String getDateFormat();
    
    /**
     * 管理者メールアドレスを取得します。
     * 
     * @return 管理者メールアドレス（Stringの{@link List}）
     */
    public abstract List getAdminMailAddress();
    
    /**
     * 管理者メールアドレスの先頭要素を取得します。
     * 
     * @return 先頭の管理者メールアドレス
     */
    public abstract String getFirstAdminMailAddress();
    
    /**
     * 指定したユーザに対するメールアドレスを取得します。
     * 
     * @param ID
     *            ユーザのSubject
     * @return メールアドレス（Stringの{@link List}）
     */
    public abstract List getUserMailAddress(Subject ID);
    
    /**
     * 通知メールの件名を取得します。
     * 
     * @param locale
     *            リソースバンドルのロケール属性値
     * @return 通知メールの件名
     */
    public abstract String getSubject(String locale);
    
    /**
     * 通知メール本文のヘッダーを取得します。
     * 
     * @param locale
     *            リソースバンドルのロケール属性値
     * @return 通知メール本文ヘッダー（StringBuffer）
     */
    public abstract StringBuffer getBodyHeader(String locale);
    
    /**
     * スプールの最大サイズを取得します。
     * 
     * @return メッセージ数
     */
    public abstract long getMaxSpoolSize();
    
    /**
     * フラッシュ処理のインターバルを取得します。
     * 
     * @return 間隔[msec]
     */
    public abstract long getInterval();

    /**
     * 通知メールにジョブの詳細ログを付加するかを返します。
     * 
     * @return 付加する場合 true
     */
    public boolean addDetailLog() {
        return getBoolean("NotificationSetting.notify.addDetailLog", false);
    }
    
    /**
     * Global Configurationへの参照が存在するか調べます。
     * 
     * @return true：存在する、false：存在しない
     */
    private boolean hasGlobalConfiguration() {

        if( null == this.globalConfiguration ) {
            try {
                this.globalConfiguration = GlobalConfigurationFactory.getInstance();
            } catch( Exception e ) {
                this.globalConfiguration = null;
            }
        }

        if( null != this.globalConfiguration ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Global Configurationから文字列設定を取得します 。Global Configurationが使用出来ない場合には、defaultValueが返ります。
     * 
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public String getString(String key, String defaultValue) {
        // Global Configuration依存
        if( this.hasGlobalConfiguration() ) {
            return this.globalConfiguration.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Global Configurationから論理値設定を取得します 。Global Configurationが使用出来ない場合には、defaultValueが返ります。
     * 
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Global Configuration依存
        if( this.hasGlobalConfiguration() ) {
            return this.globalConfiguration.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Global Configurationから数値設定を取得します 。<br>
     * Global Configurationが使用出来ない場合、既定値が返ります。<br>
     * 
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public long getLong(String key, long defaultValue) {
        // Global Configuration依存
        if( this.hasGlobalConfiguration() ) {
            return this.globalConfiguration.getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Global Configurationから文字列値配列設定を取得します 。<br>
     * Global Configurationが使用出来ない場合、既定値が返ります。<br>
     * 
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public String[] getStringArray(String key, String[] defaultValue) {
        // Global Configuration依存
        if( this.hasGlobalConfiguration() ) {
            return this.globalConfiguration.getStringArray(key, defaultValue);
        } else {
            return defaultValue;
        }
    }
    
    /**
     * 指定発送先の文字列値設定を取得します。
     * 
     * @param sender 発送先名
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public String getSenderStringConfig(String sender, String key,
            String defaultValue) {
        
        if( null == sender || null == key ) {
            return defaultValue;
        } else {
            return this.getString("tmp.NotificationSetting" +
                    ".senderConfig." + sender + "." + key,
                    defaultValue);
        }
    }
    
    /**
     * 指定発送先の論理値設定を取得します。
     * 
     * @param sender 発送先名
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public boolean getSenderBooleanConfig(String sender, String key,
            boolean defaultValue) {
        
        if( null == sender || null == key ) {
            return defaultValue;
        } else {
            return this.getBoolean("tmp.NotificationSetting" +
                    ".senderConfig." + sender + "." + key,
                    defaultValue);
        }
    }
    
    /**
     * 指定発送先の数値設定を取得します。<br>
     * sender名またはキー名がnullだった場合、既定値が返ります。<br>
     * 
     * @param sender 発送先名
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public long getSenderLongConfig(String sender, String key,
            long defaultValue) {
        
        if( null == sender || null == key ) {
            return defaultValue;
        } else {
            return this.getLong("tmp.NotificationSetting" +
                    ".senderConfig." + sender + "." + key,
                    defaultValue);
        }
    }
    
    /**
     * 指定発送先の文字列値配列設定を取得します。<br>
     * sender名またはキー名がnullだった場合、既定値が返ります。<br>
     * 
     * @param sender 発送先名
     * @param key 設定キー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値
     */
    public String[] getSenderStringArrayConfig(String sender, String key,
            String[] defaultValue) {
        
        if( null == sender || null == key ) {
            return defaultValue;
        } else {
            return this.getStringArray("tmp.NotificationSetting" +
                    ".senderConfig." + sender + "." + key,
                    defaultValue);
        }
    }
}
