/*
 * Models a named device item with a type, a bound profile, three version strings and an attribute
 * map. The scalar fields are plain setters and getters. The attribute map is owned by the device:
 * callers see it only through a read-only view and change it only by merging, removing keys or
 * clearing. DeviceFactory reads these values when saving and sets them again on a fresh Device
 * when restoring.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Device extends NamedItem {
    private String type = null;
    /**
     * This map is never replaced, only mutated, so views already handed out by getAttributeList
     * keep reflecting later changes.
     */
    private Map attributeList = new HashMap();
    private String profile = null;
    private String profileVersion = null;
    private String systemVersion = null;
    private String systemSettingsVersion = null;

    /**
     * コンストラクタ
     */
    public Device() {
        super(DistSettingConsts.ItemType.DEVICE);
    }

    /**
     * コンストラクタ(DataStore用)
     */
    Device(final String pUUID) {
        super(DistSettingConsts.ItemType.DEVICE, pUUID);
    }

    /**
     * 属性リストを取得します。
     * @return 属性リスト
     */
    public Map getAttributeList() {
        // The view is not a copy: writes through it throw UnsupportedOperationException, and later
        // merges or removals show up in it.
        return Collections.unmodifiableMap(attributeList);
    }

    /**
     * バインドされたプロファイルを設定します。
     * @param pProfile プロファイル
     */
    public void setProfile(final String pProfile) {
        this.profile = pProfile;
    }

    /**
     * バインドされたプロファイルを取得します。
     * @return プロファイル
     */
    public String getProfile() {
        return profile;
    }

    /**
     * 属性リストに追加します。
     * @param pAttrList 属性リスト
     */
    public void addAttributeList(final Map pAttrList) {
        // A null map is ignored, leaving the existing attributes as they are.
        if (pAttrList == null) {
            return;
        }
        // This merges rather than replaces: with {a=1} held, adding {a=2, b=3} leaves {a=2, b=3}.
        this.attributeList.putAll(pAttrList);
    }

    /**
     * 機器種別を設定します。
     * @param pType 機器種別
     */
    public void setType(final String pType) {
        this.type = pType;
    }

    /**
     * 機器種別を取得します。
     * @return 機器種別
     */
    public String getType() {
        return type;
    }

    /**
     * プロファイルバージョンを設定します。
     * @param pProfileVersion プロファイルバージョン
     */
    public void setProfileVersion(final String pProfileVersion) {
        this.profileVersion = pProfileVersion;
    }

    /**
     * プロファイルバージョンを取得します。
     * @return プロファイルバージョン
     */
    public String getProfileVersion() {
        return profileVersion;
    }

    /**
     * システム設定バージョンを設定します。
     * @param pSystemSettingsVersion システム設定バージョン
     */
    public void setSystemSettingsVersion(final String pSystemSettingsVersion) {
        this.systemSettingsVersion = pSystemSettingsVersion;
    }

    /**
     * システム設定バージョンを取得します。
     * @return システム設定バージョン
     */
    public String getSystemSettingsVersion() {
        return systemSettingsVersion;
    }

    /**
     * 属性リストから指定されたキーの値を削除します。
     * @param pKeyList 属性リストから削除するキーのリスト
     */
    public void removeAttributeList(final List pKeyList) {
        if (pKeyList != null) {
            // Elements are cast to String while iterating, so a non-String element throws
            // ClassCastException after earlier keys were already removed. Null keys are skipped,
            // and keys that are absent change nothing.
            for (String key : (List<String>)pKeyList) {
                if (key != null) {
                    this.attributeList.remove(key);
                }
            }
        }
    }

    /**
     * 属性リストをクリアします。
     */
    public void removeAllAttributes() {
        this.attributeList.clear();
    }

    /**
     * システムバージョンを設定します。
     * @param systemVersion システムバージョン
     */
    public void setSystemVersion(final String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * システムバージョンを取得します。
     * @return システムバージョン
     */
    public String getSystemVersion() {
        return systemVersion;
    }
}
