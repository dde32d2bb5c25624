/*
 * Converts Device items to and from the data store's ElemSet form. collectDataInfo starts from the
 * base factory's element set and puts the name, type, bound profile, attribute map and three
 * version strings into a map under the DistSettingConsts keys. It then formats that map and merges
 * it in. restoreData turns the element set back into a map, builds a Device with the stored UUID
 * and lets the base factory restore the shared fields. It then copies the same seven values back
 * through the setters.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

public class DeviceFactory extends BaseDataFactory implements DataFactory {
    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.xgp.common.datastore.datafactory.DataFactory#collectDataInfo
     * ( jp.co.velralio.xgp.common.datastore.data.Data)
     */
    public ElemSet collectDataInfo(final Data data) {
        ElemSet elemSet = super.collectDataInfo(data);

        Map dataMap = new HashMap();

        // デバイス名称
        dataMap.put(DistSettingConsts.Common_Schema.NAME, ((Device) data)
                .getName());

        // 機器種別
        dataMap.put(DistSettingConsts.Device_Schema.DEVICE_TYPE,
                ((Device) data).getType());

        // バインドされたプロファイル
        dataMap.put(DistSettingConsts.Device_Schema.bindedProfileUuid,
                ((Device) data).getProfile());

        // 属性リスト
        dataMap.put(DistSettingConsts.Device_Schema.ATTRIBUTE,
                ((Device) data).getAttributeList());

        // プロファイルバージョン
        dataMap.put(DistSettingConsts.Device_Schema.PROFILE_VERSION,
                ((Device) data).getProfileVersion());

        // システムバージョン
        dataMap.put(DistSettingConsts.Device_Schema.SYSTEM_VERSION,
                ((Device) data).getSystemVersion());

        // システム設定バージョン
        dataMap.put(DistSettingConsts.Device_Schema.SYSTEM_SETTINGS_VERSION,
                ((Device) data).getSystemSettingsVersion());

        // The Device-specific set is merged onto the base set, so the shared fields and these
        // seven keys are saved together.
        elemSet = this.mergeElemSet(elemSet, this.formatDataElemSetForSave(dataMap));

        return elemSet;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.xgp.common.datastore.datafactory.DataFactory#restoreData(jp
     * .co.ricoh.xgp.common.datastore.accessor.ElemSet)
     */
    public Data restoreData(final ElemSet elemSet) {
        Map dataMap = this.formatDataElemSetForRestore(elemSet);

        String uuid = (String) dataMap.get(DistSettingConsts.Common_Schema.UUID);

        // The package-private constructor hands the stored UUID to the item rather than using the
        // public constructor.
        Device data = new Device(uuid);
        // Base restoration runs first, and the Device-specific setters below then fill in the
        // remaining fields.
        super.restoreData(data, dataMap);

        // デバイス種別
        String type = (String) dataMap
                .get(DistSettingConsts.Device_Schema.DEVICE_TYPE);
        data.setType(type);

        // デバイス名称
        String name = (String) dataMap.get(DistSettingConsts.Common_Schema.NAME);
        data.setName(name);

        // バインドされたプロファイル
        String profile = (String) dataMap
                .get(DistSettingConsts.Device_Schema.bindedProfileUuid);
        data.setProfile(profile);

        // 属性リスト
        Map attributeMap = (Map) dataMap
                .get(DistSettingConsts.Device_Schema.ATTRIBUTE);
        data.addAttributeList(attributeMap);

        // プロファイルバージョン
        String profileVersion = (String) dataMap
                .get(DistSettingConsts.Device_Schema.PROFILE_VERSION);
        data.setProfileVersion(profileVersion);

        // システムバージョン
        String systemVersion = (String) dataMap
                .get(DistSettingConsts.Device_Schema.SYSTEM_VERSION);
        data.setSystemVersion(systemVersion);

        // システム設定バージョン
        String systemSettingsVersion = (String) dataMap
                .get(DistSettingConsts.Device_Schema.SYSTEM_SETTINGS_VERSION);
        data.setSystemSettingsVersion(systemSettingsVersion);

        return data;
    }
}
