package jp.co.velralio.xgp.common.datastore.data;

/**
 * データ保存の定数定義クラス.<br>
 * <br>
 * あるデータの保存情報を保存するためのタグとともに、ステータスとして取りうる値を保持する.<br>
 * <br>
 * 
 */
public class DataConsts {
    
    /** 保存データIDを示すタグ. */
    public static final String TAG_DATA_ID = "DataID";
    
    /** データステータスを示すタグ. */
    public static final String TAG_DATAWITHSTATUS_STATUS = "DataStatus";

    /** 添付ファイルステータスを示すタグ. */
    public static final String TAG_ATTACHED_FILES_STATUS = "AttachedFilesStatus";

    /** 添付ファイルフォルダ情報を示すタグ. */
    public static final String TAG_ATTACHED_FILES_FOLDERPATH = "AttachedFilesFolderPath";
    
    /** 保存データステータス：wait(未完). */
    public static final String DATAWITHSTATUS_STATUS_WAIT = "wait";
    /** 保存データステータス：ready（完成し、使用可）. */
    public static final String DATAWITHSTATUS_STATUS_READY = "ready";
    /** 保存データステータス：processing(更新中). */ 
    public static final String DATAWITHSTATUS_STATUS_PROCESSING = "processing";

    /** 添付ファイルステータス：correct(正常). */
    public static final String ATTACHED_FILES_STATUS_CORRECT = "correct";
    /** 添付ファイルステータス：error(異常). */ 
    public static final String ATTACHED_FILES_STATUS_ERROR = "error";
}
