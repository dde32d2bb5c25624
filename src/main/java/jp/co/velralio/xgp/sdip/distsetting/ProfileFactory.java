/*
 * Saves and restores Profile items. collectDataInfo takes the common element set from
 * BaseDataFactory, builds a second set from the profile's localized names and profile settings,
 * and merges it into the first. restoreData reads the same keys back, so a key added on one side
 * needs the same key and value type on the other. Most settings travel as Strings; the per-page
 * child count travels as an Integer.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

/**
 *  プロファイルアイテムクラスを格納するためのデータファクトリです。
 *  @see Data 
 */
public class ProfileFactory extends BaseDataFactory implements DataFactory {

    /**
     * data must be a Profile; the casts below throw ClassCastException otherwise.
     */
    public ElemSet collectDataInfo(Data data) {
        ElemSet eset = super.collectDataInfo(data);
        Map map = new HashMap();
        // getNames returns a read-only view of the names map, and that view is what gets stored
        // under NAME.
        map.put(DistSettingConsts.Common_Schema.NAME, ((Profile) data)
                .getNames());
        map.put(DistSettingConsts.Profile_Schema.LOGOFF_TIME,
                ((Profile) data).getLogoffTime());
        map.put(DistSettingConsts.Profile_Schema.NEXT_DOCUMENT_TIME,
                ((Profile) data).getNextDocumentTime());
        map.put(DistSettingConsts.Profile_Schema.PROCESSING_IF_NEXT_DOCUMENT_TIMEOUT,
                        ((Profile) data).getProcessingIfNextDocumentTimeout());
        map.put(DistSettingConsts.Profile_Schema.JOB_LOG_MODE,
                ((Profile) data).getJobLogMode());
        map.put(DistSettingConsts.Profile_Schema.JOB_LOG_MASK_MODE,
                ((Profile) data).getJobLogMaskMode());
        map.put(DistSettingConsts.Profile_Schema.DOC_NAME_TYPE,
                ((Profile) data).getDocNameType());
        map.put(DistSettingConsts.Profile_Schema.SCREEN_SIZE,
                ((Profile) data).getScreenSize());
        map.put(DistSettingConsts.Profile_Schema.DATE_FORMAT,
                ((Profile) data).getDateFormat());
        map.put(DistSettingConsts.Profile_Schema.AUTHENTICATION_SETTING,
                ((Profile) data).getAuthSetting());
        map.put(DistSettingConsts.Profile_Schema.TITLE,
                ((Profile) data).getTitle());
        // The count is turned into its decimal text and parsed back with Integer.valueOf, so it is
        // stored as an Integer that restoreData casts straight back. For example, 20 is stored as
        // Integer 20.
        map.put(DistSettingConsts.Profile_Schema.MAX_CHINDREN_COUNT_PER_PAGE,
                Integer.valueOf(String.valueOf(((Profile) data).getMaxChildrenCountPerPage())));
        // Profile elements are added after the common ones into the same ElemSet, and that set is
        // returned.
        return mergeElemSet(eset, formatDataElemSetForSave(map));
    }

    public Data restoreData(ElemSet eset) {
        Map map = formatDataElemSetForRestore(eset);
        // The UUID is read first because the item is constructed with it before any other property
        // is set.
        String uuid = (String) map.get(DistSettingConsts.Common_Schema.UUID);
        Profile item = new Profile(uuid);
        super.restoreData(item, map);
        Map names = (Map) map.get(DistSettingConsts.Common_Schema.NAME);
        // The restored map object itself becomes the names map. It is null when the set had no
        // NAME element.
        item.setNames(names);
        String logofTime = (String) map
                .get(DistSettingConsts.Profile_Schema.LOGOFF_TIME);
        item.setLogoffTime(logofTime);
        String nexDocTime = (String) map
                .get(DistSettingConsts.Profile_Schema.NEXT_DOCUMENT_TIME);
        item.setNextDocumentTime(nexDocTime);
        String processingIfNextDocTimeout = (String) map
                .get(DistSettingConsts.Profile_Schema.PROCESSING_IF_NEXT_DOCUMENT_TIMEOUT);
        item.setProcessingIfNextDocumentTimeout(processingIfNextDocTimeout);
        String jobLogMode = (String) map
                .get(DistSettingConsts.Profile_Schema.JOB_LOG_MODE);
        item.setJobLogMode(jobLogMode);
        String jobLogMaskMode = (String) map
                .get(DistSettingConsts.Profile_Schema.JOB_LOG_MASK_MODE);
        item.setJobLogMaskMode(jobLogMaskMode);
        String docNameType = (String) map
                .get(DistSettingConsts.Profile_Schema.DOC_NAME_TYPE);
        item.setDocNameType(docNameType);
        String screenSize = (String) map
                .get(DistSettingConsts.Profile_Schema.SCREEN_SIZE);
        item.setScreenSize(screenSize);
        String dateformat = (String) map
                .get(DistSettingConsts.Profile_Schema.DATE_FORMAT);
        item.setDateFormat(dateformat);
        String authSetting = (String) map
                .get(DistSettingConsts.Profile_Schema.AUTHENTICATION_SETTING);
        item.setAuthSetting(authSetting);
        String title = (String) map
                .get(DistSettingConsts.Profile_Schema.TITLE);
        item.setTitle(title);
        // An absent element leaves maxCount null, and that null is passed on unchanged.
        Integer maxCount = (Integer) map
                .get(DistSettingConsts.Profile_Schema.MAX_CHINDREN_COUNT_PER_PAGE);
        item.setMaxChildrenCountPerPage(maxCount);

        return item;
    }

}
