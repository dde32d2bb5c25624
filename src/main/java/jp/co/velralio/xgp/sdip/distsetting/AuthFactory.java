/*
 * Converts Auth items to and from the data store's ElemSet form. collectDataInfo takes the element
 * set built by the base factory, puts the authentication profile ID and static flag into a map,
 * formats that map for saving and merges the two sets. restoreData formats the element set back
 * into a map, creates the Auth with the stored UUID, lets the base factory restore the shared
 * fields, then sets the two Auth fields.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

public class AuthFactory extends BaseDataFactory implements DataFactory {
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

        // 認証プロファイルID
        dataMap.put(DistSettingConsts.Auth_Schema.AUTH_PROFILE_ID,
                ((Auth) data).getAuthProfileID());

        // 静的フラグ
        dataMap.put(DistSettingConsts.Auth_Schema.IS_STATIC,
                (((Auth) data).isStatic() ? Boolean.TRUE : Boolean.FALSE));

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
    @SuppressWarnings("boxing")
    public Data restoreData(final ElemSet elemSet) {
        Map dataMap = this.formatDataElemSetForRestore(elemSet);

        String uuid = (String) dataMap.get(DistSettingConsts.Common_Schema.UUID);

        Auth data = new Auth(uuid);
        super.restoreData(data, dataMap);

        // 認証プロファイルID
        String authProfileID = (String) dataMap
                .get(DistSettingConsts.Auth_Schema.AUTH_PROFILE_ID);
        data.setAuthProfileID(authProfileID);

        // 静的フラグ
        boolean staticFlag = (Boolean) dataMap
                .get(DistSettingConsts.Auth_Schema.IS_STATIC);
        data.setStatic(staticFlag);

        return data;
    }
}
