/*
 * Saves and restores Project items. collectDataInfo takes the common element set from
 * BaseDataFactory plus a second set with the localized names, the authentication and ACL settings,
 * the project type and the authentication group, all merged into one. restoreData reads these keys
 * back as Strings, except the names, which come back as a Map.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

/**
 * Projectを格納するためのデータファクトリです。
 * @see Data 
 */
public class ProjectFactory extends BaseDataFactory implements DataFactory {

    /**
     * data must be a Project; any other type fails at the casts.
     */
    public ElemSet collectDataInfo(Data data) {
        ElemSet eset = super.collectDataInfo(data);
        Map map = new HashMap();
        map.put(DistSettingConsts.Common_Schema.NAME, ((Project) data)
                .getNames());
        map.put(DistSettingConsts.Project_Schema.AUTHENTICATION_SETTING,
                ((Project) data).getAuthSetting());
        map.put(DistSettingConsts.Project_Schema.ACL_AUTHENTICATION_SETTING, 
                ((Project) data).getAclAuthSetting());
        map.put(DistSettingConsts.Project_Schema.PROJECT_TYPE, 
                ((Project) data).getProjectType());
        map.put(DistSettingConsts.Project_Schema.AUTH_GROUP_PRINCIPAL_NAME, 
                ((Project) data).getAuthGroupPrincipalName());
        return mergeElemSet(eset, formatDataElemSetForSave(map));
    }

    public Data restoreData(ElemSet eset) {
        Map map = formatDataElemSetForRestore(eset);
        String uuid = (String) map.get(DistSettingConsts.Common_Schema.UUID);
        Project item = new Project(uuid);
        // Common properties are restored onto the new Project before its own fields. A missing key
        // leaves the matching field null.
        super.restoreData(item, map);
        Map names = (Map) map.get(DistSettingConsts.Common_Schema.NAME);
        // The restored map object itself becomes the names map, and it is null when NAME was not
        // saved.
        item.setNames(names);
        String authSetting = (String) map
                .get(DistSettingConsts.Project_Schema.AUTHENTICATION_SETTING);
        item.setAuthSetting(authSetting);
        
        String aclAuthSetting = (String) map
                .get(DistSettingConsts.Project_Schema.ACL_AUTHENTICATION_SETTING);
        item.setAclAuthSetting(aclAuthSetting);
        
        String projectType = (String) map
                .get(DistSettingConsts.Project_Schema.PROJECT_TYPE);        
        item.setProjectType(projectType);
        
        String authGroup = (String) map
                .get(DistSettingConsts.Project_Schema.AUTH_GROUP_PRINCIPAL_NAME);
        item.setAuthGroupPrincipalName(authGroup);
        return item;
    }
}
