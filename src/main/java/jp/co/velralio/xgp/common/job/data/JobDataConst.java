/*
 * Defines the map keys used by JobData, together with isDataProp, which tests whether a name is
 * one of them. The keys are assigned once in the static initializer. The attached-files key is
 * taken from AttachedFilesHandler, so both classes use the same name. isDataProp compares the name
 * with each of the nineteen keys in turn and returns false for any name that matches none.
 */
package jp.co.velralio.xgp.common.job.data;

import jp.co.velralio.xgp.common.datastore.AttachedFilesHandler;

/**
 * ジョブデータのTag名などを定数として定義<BR>
 */
public class JobDataConst {

    /**
    * タグ・属性名の定義
    */

    public static final String TAG_DATA_ID;
    public static final String TAG_ATTACHED_FILES_FOLDERPATH;
    public static final String TAG_JOB_TYPE;
    public static final String TAG_USER_NAME;
    public static final String TAG_TARGET_NAME;
    public static final String TAG_REGISTRATION_DATE;
    public static final String TAG_LAST_MODIFIED_DATE;
    public static final String TAG_JOB_STATUS;
    public static final String TAG_TARGET_COUNT;
    public static final String TAG_TARGET_SIZE;
    public static final String TAG_RETRY_COUNT;
    public static final String TAG_GENERATION_DATE;
    public static final String TAG_EXTENSION_PROPERTY;
    public static final String TAG_CURRENT_QUEUE_ID; 
    public static final String TAG_ORIGINAL_QUEUE_ID; 
    public static final String TAG_USER_PRINCIPAL;
    public static final String TAG_MACHINE_NAME;
    /**
     * Typed Object but assigned String literals, so the equals tests in isDataProp still compare
     * text.
     */
    public static final Object TAG_CURRENT_RETRY_COUNT;
    public static final Object TAG_SUBJECT_PATH;


    static {
    	// The static block runs once when the class loads, assigning each final key exactly once.
    	TAG_DATA_ID = "DataId";
        // 添付ファイルのフォルダパスを表すタグ名
        TAG_ATTACHED_FILES_FOLDERPATH = AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH;
        TAG_JOB_TYPE = "JobType";
        TAG_USER_NAME = "UserName";
        TAG_TARGET_NAME = "TargetName";
    	TAG_REGISTRATION_DATE = "RegistrationDate";
        TAG_LAST_MODIFIED_DATE = "LastModifiedDate";
        TAG_JOB_STATUS = "JobStatus";
        TAG_TARGET_COUNT = "TargetCount";
        TAG_TARGET_SIZE = "TargetSize";
        TAG_RETRY_COUNT = "RetryCount";
        TAG_CURRENT_RETRY_COUNT = "CurrentRetryCount";
        TAG_GENERATION_DATE = "GenerationDate";
        TAG_EXTENSION_PROPERTY = "ExtensionProperty";
        TAG_CURRENT_QUEUE_ID = "CurrentQueueId";
        TAG_ORIGINAL_QUEUE_ID = "OriginalQueueId";
        TAG_USER_PRINCIPAL = "UserPrincipal";
        TAG_MACHINE_NAME = "MachineName";
        TAG_SUBJECT_PATH = "SubjectPath";
    }

	/**
	 * PropertyNameはデータプロパティか？
	 * @param propertyName プロパティ名
	 * @return PropertyNameがデータプロパティの場合true
	 */
	public static boolean isDataProp( String propertyName ){

		// propertyName must not be null, since equals is called on it. Matching is exact and
		// case-sensitive: "JobType" returns true, "jobtype" returns false.
		if( propertyName.equals(JobDataConst.TAG_DATA_ID) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_ATTACHED_FILES_FOLDERPATH) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_REGISTRATION_DATE) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_TARGET_COUNT) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_TARGET_SIZE) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_JOB_STATUS) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_JOB_TYPE) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_LAST_MODIFIED_DATE) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_RETRY_COUNT) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_USER_NAME) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_TARGET_NAME) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_CURRENT_RETRY_COUNT) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_GENERATION_DATE) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_EXTENSION_PROPERTY) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_CURRENT_QUEUE_ID) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_ORIGINAL_QUEUE_ID) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_USER_PRINCIPAL) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_MACHINE_NAME) ){
			return true;
		}else if( propertyName.equals(JobDataConst.TAG_SUBJECT_PATH) ){
			return true;
		}
		// Reached only when the name equals none of the nineteen keys.
		return false;
	}
   
    
}
