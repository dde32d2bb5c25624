/*
 * Reads device items from the distribution settings store and reshapes them into flat maps for
 * plugins. The list path asks the store for each device's UUID, short ID and attribute map, then
 * swaps the attribute map for a single IP entry. The single-device path fetches one device by
 * short ID and copies its type, versions and chosen attributes under plugin-facing keys. Both
 * paths build a fresh DistSetting when none is passed, and turn a DistSettingException into a
 * logged PluginException.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

public class DeviceConfig {
    /** IP Addressのattribute */
    private final static String ATTRIBUTE_IP = "ip";

    /** デバイスのFAX保有(true/false)を意味するattribute */
    private final static String ATTRIBUTE_ENABLED_FAX =
        "enabled_fax";

    /** デバイスの表示タイプ(スモール/ラージ)を意味するattribute */
    private final static String ATTRIBUTE_DISPLAY_SIZE =
        "displaySize";

    /** モデル名のattribute */
    private final static String ATTRIBUTE_MODEL_NAME =
        "model_name";

    /** デバイスのスキャナ使用可否(true/false)を意味するattribute */
    private final static String ATTRIBUTE_ENABLED_SCANNER =
        "enabled_scanner";

    /** プロファイルIDのattribute */
    private final static String ATTRIBUTE_BINDED_PROFILE_ID =
        "profile_id";

    /** デバイス名のattribute */
    private final static String ATTRIBUTE_DEVICE_NAME =
        "device_name";

    /** シリアルコードのattribute */
    private final static String ATTRIBUTE_SERIAL_CODE =
        "serial_code";

    /** プロジェクトIDのattribute */
    private final static String ATTRIBUTE_PROJECT_ID =
        "project_id";

    /** プロファイル名のattribute */
    private final static String ATTRIBUTE_PROFILE_UNIQUENAME =
        "profile_UniqueName";

    /*
    ** Constant members.
    */
    /** Source name. */
    private static final String SOURCE_NAME = "DeviceConfig.java";

    /** ShortID attribute key. */
    private static final String SHORT_ID =
        DistSettingConsts.Common_Schema.SHORTID;

    /** Type attribute key. */
    private static final String TYPE =
        DistSettingConsts.Device_Schema.DEVICE_TYPE;

    /** Profile Version key. */
    private static final String PROFILE_VERSION =
        DistSettingConsts.Device_Schema.PROFILE_VERSION;

    /** File Version key. */
    private static final String SYSTEM_SETTING_VERSION =
        DistSettingConsts.Device_Schema.SYSTEM_SETTINGS_VERSION;

    /** ProfileID key. */
    private static final String PROFILE_ID =
        "ProfileID";

    /** NAME key. */
    private static final String NAME =
        "NAME";

    /** FaxEnabled key. */
    private static final String FAX_ENABLED =
        "EnabledFax";

    /** DisplaySize key. */
    private static final String DISPLAY_SIZE =
        "DisplaySize";

    /** ModelName key. */
    private static final String MODEL_NAME =
        "ModelName";

    /** ScannerEnabled key. */
    private static final String SCANNER_ENABLED =
        "EnabledScanner";

    /** IPAddress key. */
    private static final String IP_ADDRESS =
        "IP";

    /** SirialCode key. */
    private static final String SERIAL_CODE =
        "SerialCode";

    /** ProjectID key. */
    private static final String PROJECT_ID =
        "ProjectID";

    /** ProfileName key. */
    private static final String PROFILE_NAME =
        "ProfileName";

    // ----------------------------------------------------------------------------------------------
    // For all users method
    // ----------------------------------------------------------------------------------------------
    /**
     * デバイス一覧を取得する
     *
     * @return デバイスのリスト
     *  -- Map
     *    Key：UUID, SHORTID, IP
     * @exception 
     *   PluginException発生時にはExceptionTypeを含むPluginExceptionを投げる。
     *    ExceptionType.UNEXPECTED_EXCEPTION ・・・ 予期せぬエラー時
     */
    public static List getDeviceList() throws PluginException{

        // Passing null makes the helper create its own DistSetting through getDistSettingInstance.
        return _getDeviceList(null);
    }

    /**
     * Returns the maps that getItemsProps hands back, changed in place rather than copied, one per
     * device item in the store's order.
     */
    private static List _getDeviceList(DistSetting distSetting1) throws PluginException{
        List attributeList = new ArrayList();
        // set argument.
        attributeList.add(DistSettingConsts.Common_Schema.UUID);
        attributeList.add(DistSettingConsts.Common_Schema.SHORTID);
        attributeList.add(DistSettingConsts.Device_Schema.ATTRIBUTE);
        // Only these three properties are requested, so each item map holds at most the UUID, the
        // short ID and the attribute map before reshaping.
        List attributeNameList = attributeList;
        DistSetting distSetting = distSetting1;
        // check argument.
        if (distSetting == null) {
            // A new DistSetting is created on each call when the caller supplies none.
            distSetting = getDistSettingInstance();
        }
        // get the device list
        List itemList = null;
        try {
            // The device item type and the string argument are passed to the store as they are;
            // any DistSettingException is handled below.
            itemList = distSetting.getItemsProps(DistSettingConsts.ItemType.DEVICE,
                attributeNameList, "@UCInputPlugin");
        } catch (DistSettingException ex) {
            // Both branches throw UNEXPECTED_EXCEPTION; only the debug message tells a parameter
            // error apart from other store failures.
            if (ex.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                // writing log in case PARAMETER_ERROR.
                _writeDebug("getDeviceList", "getItemList has thrown DistSettingException PARAMETER_ERROR.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            } else {
                // writing log in case other DistSettingException.
                _writeDebug("getDeviceList", "getItemList has thrown DistSettingException.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        }
        // replace the attribute map of each item with its IP address.
        List returnList = new ArrayList();

        Map itemContent = null;
        Map attributeData = null;
        // Every item goes through the same steps, so each returned map ends up with an IP key and
        // without the attribute map.
        for (int i=0; i<itemList.size(); i++) {
            itemContent = (Map)itemList.get(i);
            if (itemContent.containsKey(DistSettingConsts.Device_Schema.ATTRIBUTE)) {
                attributeData = (Map)itemContent.get(DistSettingConsts.Device_Schema.ATTRIBUTE);
                // For example, an attribute map holding ip and model_name gives an IP entry set to
                // the ip value, and model_name is lost when the attribute map is removed.
                if (attributeData.containsKey(ATTRIBUTE_IP)) {
                    itemContent.put(IP_ADDRESS, attributeData.get(ATTRIBUTE_IP));
                } else {
                    // A device with attributes but no ip gets an empty string, so callers never
                    // see the IP key missing.
                    itemContent.put(IP_ADDRESS, "");
                }
            } else {
                // Items returned without an attribute map also get an empty IP.
                itemContent.put(IP_ADDRESS, "");
            }
            // The attribute map is removed only after the IP has been copied out, so the returned
            // maps keep just the UUID, short ID and IP.
            itemContent.remove(DistSettingConsts.Device_Schema.ATTRIBUTE);
            returnList.add(itemContent);               
        }
        return returnList;  
    }

    // ----------------------------------------------------------------------------------------------
    // For all users method
    // ----------------------------------------------------------------------------------------------
    /**
     * デバイス情報を取得する
     * @param shortID
     * @return デバイス情報
     *  Key：SHORTID, TYPE, PROFILE_VERSION, SYSTEM_SETTING_VERSION と、
     *  attributeに存在する EnabledFax, DisplaySize, ModelName, EnabledScanner, ProfileID, NAME, IP, SerialCode, ProfileName, ProjectID からなるMap
     * @exception 
     *   PluginException発生時にはExceptionTypeを含むPluginExceptionを投げる。
     *    ExceptionType.INVALID_PARAMETER ・・・ パラメータが不正
     *    ExceptionType.UNEXPECTED_EXCEPTION ・・・ 上記以外の予期せぬエラー時
     */
    public static Map getDevice(String shortID) throws PluginException{
        // Passing null makes the helper create its own DistSetting.
        return _getDevice(shortID, null);
    }

    /**
     * Builds a new map, so unlike the list path the store's data is not changed.
     */
    private static Map _getDevice(String shortID1, DistSetting distSetting1) throws PluginException{
        String shortID = shortID1;
        DistSetting distSetting = distSetting1;
        // check argument.
        if (shortID == null) {
            _writeDebug("getDevice", "The argument is null.");
            // A null short ID is rejected before any store access.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        if (distSetting == null) {
            distSetting = getDistSettingInstance();
        }

        // get the device item
        Device deviceData = null;
        try {
           // The item found by short ID is treated as a Device and used for its type, versions and
           // attributes.
           deviceData = (Device)distSetting.getItem(shortID);
        } catch (DistSettingException ex) {
            // Here a store parameter error becomes INVALID_PARAMETER, whereas the list path
            // reports it as UNEXPECTED_EXCEPTION.
            if (ex.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                // writing log in case PARAMETER_ERROR.
                _writeDebug("getDevice", "getItem has thrown DistSettingException PARAMETER_ERROR.");
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            } else {
                // writing log in case other DistSettingException.
                _writeDebug("getDevice", "getItem has thrown DistSettingException.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        }
        // build the device information.
        Map returnMap = new HashMap();
        // getShortID is reached through the Item type, while the remaining fields come from
        // Device.
        returnMap.put(SHORT_ID, ((Item)deviceData).getShortID());
        returnMap.put(TYPE, deviceData.getType());
        returnMap.put(PROFILE_VERSION, deviceData.getProfileVersion());
        returnMap.put(SYSTEM_SETTING_VERSION, deviceData.getSystemSettingsVersion());

        // Each attribute below is copied under a new key only when it is present. For example,
        // device_name becomes NAME, profile_id becomes ProfileID and profile_UniqueName becomes
        // ProfileName. An absent attribute leaves its key out entirely, unlike the empty IP that
        // the list path inserts.
        Map attributeData = deviceData.getAttributeList();

        if (attributeData.containsKey(ATTRIBUTE_ENABLED_FAX)) {
            returnMap.put(FAX_ENABLED, attributeData.get(ATTRIBUTE_ENABLED_FAX));
        }
        if (attributeData.containsKey(ATTRIBUTE_DISPLAY_SIZE)) {
            returnMap.put(DISPLAY_SIZE, attributeData.get(ATTRIBUTE_DISPLAY_SIZE));
        }
        if (attributeData.containsKey(ATTRIBUTE_MODEL_NAME)) {
            returnMap.put(MODEL_NAME, attributeData.get(ATTRIBUTE_MODEL_NAME));
        }
        if (attributeData.containsKey(ATTRIBUTE_ENABLED_SCANNER)) {
            returnMap.put(SCANNER_ENABLED, attributeData.get(ATTRIBUTE_ENABLED_SCANNER));
        }
        if (attributeData.containsKey(ATTRIBUTE_BINDED_PROFILE_ID)) {
            returnMap.put(PROFILE_ID, attributeData.get(ATTRIBUTE_BINDED_PROFILE_ID));
        }
        if (attributeData.containsKey(ATTRIBUTE_DEVICE_NAME)) {
            returnMap.put(NAME, attributeData.get(ATTRIBUTE_DEVICE_NAME));
        }
        if (attributeData.containsKey(ATTRIBUTE_IP)) {
            returnMap.put(IP_ADDRESS, attributeData.get(ATTRIBUTE_IP));
        }
        if (attributeData.containsKey(ATTRIBUTE_SERIAL_CODE)) {
            returnMap.put(SERIAL_CODE, attributeData.get(ATTRIBUTE_SERIAL_CODE));
        }
        if (attributeData.containsKey(ATTRIBUTE_PROFILE_UNIQUENAME)) {
            returnMap.put(PROFILE_NAME, attributeData.get(ATTRIBUTE_PROFILE_UNIQUENAME));
        }
        if (attributeData.containsKey(ATTRIBUTE_PROJECT_ID)) {
            returnMap.put(PROJECT_ID, attributeData.get(ATTRIBUTE_PROJECT_ID));
        }
        return returnMap;
    }

    /**
     * Looks up the manager under the name DistSettingManager and asks it for a new DistSetting. A
     * null from either step is logged and turned into FATAL_ERROR, so callers never get a null
     * setting.
     */
    private static DistSetting getDistSettingInstance()
        throws PluginException {
        DistSettingManager manager = (DistSettingManager)InstanceProvider.getInstance(
            "DistSettingManager");
        if (manager == null) {
            // The error log entry is tagged with the label PluginUtilities, not with this method's
            // name.
            _writeError("PluginUtilities",
                "Failed to get DistSettingManager instance.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }
        DistSetting obj = manager.createDistSetting();
        if (obj == null) {
            _writeError("PluginUtilities",
                "Failed to get DistSetting instance.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }
        return obj;
    }
    /**
     * Write debug to system log.
     */
    private static void _writeDebug(String method, String message) {
        // Every debug entry carries this file's SOURCE_NAME with empty first two arguments and 0
        // as the fifth argument.
        SystemLog.writeDebug("", "", 
            SOURCE_NAME, method, 0, message);
    }
    /**
     * Write error to system log.
     */
    private static void _writeError(String method, String message) {
        // Error entries use the same fixed arguments as _writeDebug, only at error level.
        SystemLog.writeError("", "", 
            SOURCE_NAME, method, 0, message);
    }
}
