/*
 * Reads, writes and clears application settings in the global configuration, turning each caller
 * key into a stored key and a value type. Keys starting with ClientInfo. are treated as high-level
 * text properties, and other keys come from the Property catalog. The application version is
 * answered from the app info manager rather than storage. Writes go through applyProperty, which
 * keeps remote sites only in server mode, so setProperties stores the mode before the rest. Flag,
 * text and list values are converted to and from strings, so callers exchange maps of strings.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * GlobalConfigurationを用いたプロパティ管理を行う。
 */
public class ApplicationProperty {

    /**
     * Keys that getKeyList reports but the catalog does not hold; the version is answered by the
     * fallback branch of getPropertyValue.
     */
    private static List extraKeys;

    static {
        extraKeys = new ArrayList(1);
        extraKeys.add(XgSdipAppConsts.PropertyKey.APP_VERSION);
    }

    /* インスタンス化禁止 */
    private ApplicationProperty() {
    }

    private static GlobalConfiguration getConfiguration() {
        GlobalConfigurationExtension conf = null;
        try {
            // Returns null when the factory throws, after printing the stack trace.
            conf = GlobalConfigurationFactory.getInstance();
        }
        catch (GlobalConfigurationException e) {
            e.printStackTrace();
        }
        return conf;
    }

    /**
     * データベースからエントリを削除する
     */
    public static void clearProperty(String key) {
        Property prop = findProperty(key);
        if (prop != null) {
            String globalConfKey = prop.getLookupKey();
            // The catalog's lookup key is used when present; otherwise the name is prefixed, so a
            // name Mode becomes XG-SDiP_Application.Mode. Keys the catalog does not know are
            // ignored.
            if (globalConfKey == null) {
                globalConfKey = toFullKey(prop.getKeyName());
            }
            getConfiguration().clearProperty(globalConfKey);
        }
    }

    /**
     * データベースからエントリを削除する。
     * keysに設定された属性のみを対象とする。
     */
    public static void clearProperties(List keys) {
        // A null list means every key from getKeyList.
        if (keys == null) {
            keys = getKeyList();
        }
        for (int i = 0 ; i < keys.size() ; i++) {
            String key = (String)keys.get(i);
            clearProperty(key);
        }
    }

    private static void applyProperty(String key, String value) {
        // リモート宛先の設定はサーバーモードの場合のみ登録する
        if (XgSdipAppConsts.PropertyKey.REMOTE_SITES.equals(key)) {
            // This reads the stored mode, not an incoming one, which is why setProperties applies
            // MODE before the other entries.
            String mode = getPropertyValue(XgSdipAppConsts.PropertyKey.MODE);
            if (!XgSdipAppConsts.PropertyValue.MODE_SERVER.equals(mode)) {
                return;
            }
        }

        //サーバーモードの設定が変更された場合の処理
        if (XgSdipAppConsts.PropertyKey.MODE.equals(key)
                && !XgSdipAppConsts.PropertyValue.MODE_SERVER.equals(value)) {
            //クライアントモードに変更されている場合はあらかじめ
            //返信先表示設定、宛先・返信先削除設定の値をリセットしておく。
            clearProperty(XgSdipAppConsts.PropertyKey.REMOTE_SITES);
        }

        Property prop = findProperty(key);
        if (prop != null) {
            // LEVEL_LOWのプロパティは登録しない
            if (prop.getLevel() == Property.LEVEL_LOW) {
            	return;
            }

            String globalConfKey = prop.getLookupKey();
            if (globalConfKey == null) {
                globalConfKey = toFullKey(prop.getKeyName());
            }
            if (prop.getType() == Property.TYPE_FLAG) {
                // Boolean.valueOf gives true only for the text true in any letter case; null or
                // any other text stores false.
                boolean b = Boolean.valueOf(value).booleanValue();
                getConfiguration().setBoolean(globalConfKey, b);
            } else if (prop.getType() == Property.TYPE_TEXT) {
                getConfiguration().setString(globalConfKey, value);
            } else if (prop.getType() == Property.TYPE_LIST) {
                String[] values = Property.splitStringArray(value);
                getConfiguration().setStringArray(globalConfKey, values);
            }
        }
    }

    /**
     * プロパティグループをデータベースに登録する。
     * propertiesの有効な属性は全てデータベースに登録される。
     */
    public static void setProperties(Map properties) {
        try {
            // モードの設定値を先に登録するようにする。
            if(properties.containsKey(XgSdipAppConsts.PropertyKey.MODE)){
                // Removing MODE keeps it from being applied twice, and it also changes the
                // caller's map. An exception from any entry ends the loop, so later entries are
                // not written.
                String mode = (String)properties.get(XgSdipAppConsts.PropertyKey.MODE);
                applyProperty(XgSdipAppConsts.PropertyKey.MODE, mode);
                properties.remove(XgSdipAppConsts.PropertyKey.MODE);
            }

            Iterator iter = properties.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                String value = (String)properties.get(key);
                applyProperty(key, value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定された属性値をデータベースから取得する。
     */
    public static String getPropertyValue(String key) {
        Property prop = findProperty(key);
        if (prop != null) {
            String globalConfKey = prop.getLookupKey();
            if (globalConfKey == null) {
                globalConfKey = toFullKey(prop.getKeyName());
            }
            if (prop.getType() == Property.TYPE_FLAG) {
                boolean b = getConfiguration().getBoolean(globalConfKey);
                return String.valueOf(b);
            } else if (prop.getType() == Property.TYPE_TEXT) {
                return getConfiguration().getString(globalConfKey);
            } else if (prop.getType() == Property.TYPE_LIST) {
                String[] values = getConfiguration().getStringArray(globalConfKey);
                return Property.combineStringArray(values);
            }
        } else if (XgSdipAppConsts.PropertyKey.APP_VERSION.equalsIgnoreCase(key)) {
            // アプリケーションのバージョン
            return XgSDiPApplication.getAppInforMgr().getAppVersion();
        }
        return null;
    }

    /**
     * プロパティの値をデータベースから取得する。
     * keysに指定された属性のみを取得する。
     */
    public static Map getProperties(List keys) {
        if (keys == null) {
            keys = getKeyList();
        }
        Iterator iter = keys.iterator();
        Map result = new HashMap();
        while (iter.hasNext()) {
            // A key whose lookup throws IllegalArgumentException is left out of the map. A key
            // that resolves to no value is kept, mapped to null.
            try {
                String key = (String)iter.next();
                result.put(key, getPropertyValue(key));
            }
            catch (IllegalArgumentException e) {
                // 取得できない属性は無視する
            }
        }
        return result;
    }

    private static Property findProperty(String key) {
        // ClientInfo keys are not in the catalog, so a high-level text property is built on each
        // call; because it is high level, applyProperty never skips it.
        if (key.startsWith("ClientInfo.")) {
            return new Property(key, Property.TYPE_TEXT, Property.LEVEL_HIGH);
        }
        return Property.findByKey(key);
    }

    /**
     * 保持中のプロパティ名のリストを取得する。
     */
    public static List getKeyList() {
        List result = new ArrayList();
        List clientInfo = getClientInfoKeys();
        // The order is catalog keys, then stored ClientInfo keys, then the extra keys.
        result.addAll(Property.getAllKeys());
        result.addAll(clientInfo);
        result.addAll(extraKeys);
        return result;
    }

    private static List getClientInfoKeys() {
        GlobalConfiguration conf = getConfiguration();
        String[] keys = conf.getKeys("XG-SDiP_Application.ClientInfo");
        List result = new ArrayList();
        for (int i=0;i<keys.length;i++) {
            // Drops everything before ClientInfo., so XG-SDiP_Application.ClientInfo.host becomes
            // ClientInfo.host, the form findProperty recognises.
            int indexOf = keys[i].indexOf("ClientInfo.");
            result.add(keys[i].substring(indexOf));
        }
        return result;
    }

    private static String toFullKey(String name) {
        return "XG-SDiP_Application."+name;
    }
}
