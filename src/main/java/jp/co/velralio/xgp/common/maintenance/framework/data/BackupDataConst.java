package jp.co.velralio.xgp.common.maintenance.framework.data;

import jp.co.velralio.xgp.common.datastore.data.DataConsts;

/**
 * BackupData constants definition class.
 */
public class BackupDataConst {
    /** Data information key */
    public static final String TAG_DATA_INFO = "DataInfo";

    /** Data identification information */
    public static final String TAG_DATA_ID = DataConsts.TAG_DATA_ID;

    /** Attached files folder path */
    public static final String TAG_ATTACHED_FILES_FOLDERPATH =
            DataConsts.TAG_ATTACHED_FILES_FOLDERPATH;

    /** Backup system time */
    public static final String TAG_BACKUP_TIME = "BackupTime";
}
