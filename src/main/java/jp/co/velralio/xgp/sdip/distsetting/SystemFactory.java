/*
 * Saves and restores System items using only the common item properties from BaseDataFactory.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

/**
 * システムアイテムを格納するためのデータファクトリです。
 * @see Data 
 */

public class SystemFactory extends BaseDataFactory implements DataFactory {

    public ElemSet collectDataInfo(Data data) {
        ElemSet eset = super.collectDataInfo(data);
        Map map = new HashMap();
        // The map is empty, so the merge adds nothing and the common element set is returned
        // unchanged.
        return mergeElemSet(eset, formatDataElemSetForSave(map));
    }

    public Data restoreData(ElemSet eset) {
        Map map = formatDataElemSetForRestore(eset);
        String uuid = (String) map.get(DistSettingConsts.Common_Schema.UUID);
        // Within this package, System names the item class, not java.lang.System. The common
        // fields, including version, are then set by restoreData.
        System item = new System(uuid);
        super.restoreData(item, map);
        return item;
    }

}
