/*
 * Holds one job's attributes in a single map whose keys are JobDataConst tag names plus the
 * DataWithStatus status tag, with typed getters and setters that cast values as they come out. The
 * id and attached-files path passed to the constructors are stored in the same map, so
 * setAllProperties replaces every attribute at once; JobDataFactory.restoreData relies on this to
 * rebuild a job. getAllProperties returns a read-only view of the current map, which
 * JobDataFactory.collectDataInfo walks to store the job. The int getters return 0 when no value is
 * stored rather than failing.
 */
package jp.co.velralio.xgp.common.job.data;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.data.DataWithStatus;

//
// クラス定義部
//
/**
 * ジョブデータ情報を保持するデータクラス.<BR>
 *
 */
public class JobData implements DataWithStatus{

    /**
     * Values are of mixed types (String, Calendar, Integer, Map), and each getter casts. A value
     * of the wrong type under a key therefore causes a ClassCastException on read, not on write.
     */
    private Map properties = new HashMap();

    //
    // コンストラクタ定義部
    //
    /**
     * コンストラクタ.<BR>
     *
     * @param dataID このデータを識別するユニークID
     * @param attachedFilesFolderPath 添付ファイルフォルダパス
     */
    JobData(String dataID, String attachedFilesFolderPath) {
        // An id is required, but attachedFilesFolderPath may be null and is then stored as a null
        // entry.
        if (dataID == null ) {
            //dataIDがnullの場合
            throw new NullPointerException("ERROR: the value of dataId can not be null!");
        }
        // Both values go into the map rather than fields, so they are carried along with every
        // other property.
        this.properties.put( JobDataConst.TAG_DATA_ID, dataID );
        this.properties.put( JobDataConst.TAG_ATTACHED_FILES_FOLDERPATH, attachedFilesFolderPath );
    }
    
    public JobData(String dataID) {
        if (dataID == null ) {
        	//dataIDがnullの場合
            throw new NullPointerException("ERROR: the value of dataId can not be null!");
        }
        this.properties.put( JobDataConst.TAG_DATA_ID, dataID );

    }

    //
    // メソッド定義部
    //

    /**
     * データのIDを返す.<BR>
     *
     * @return このDataのDataID
     */
    public String getDataID() {
    	// This can return null after setAllProperties is given a map without the id key.
    	return (String)this.properties.get(JobDataConst.TAG_DATA_ID);
    }

    /**
     * 添付ファイルフォルダパスを返す.<BR>
     *
     * @return このDataの添付ファイルフォルダパス
     */
    public String getAttachedFilesPath() {
    	return (String)this.properties.get(JobDataConst.TAG_ATTACHED_FILES_FOLDERPATH);
    }
    
    public String getJobType() {
        return (String)this.properties.get(JobDataConst.TAG_JOB_TYPE);
    }
    
    public void setJobType(String jobType) {
    	this.properties.put(JobDataConst.TAG_JOB_TYPE,jobType);
    }
    
    public void setRegistrationDate(Calendar registrationDate) {
    	this.properties.put(JobDataConst.TAG_REGISTRATION_DATE,registrationDate);
    }
    
    public Calendar getRegistrationDate() {
        return (Calendar) this.properties.get(JobDataConst.TAG_REGISTRATION_DATE);
    }
    
    public Calendar getGenerationDate() {
        return (Calendar) this.properties.get(JobDataConst.TAG_GENERATION_DATE);
    }
    public void setGenerationDate(Calendar generationDate) {
    	this.properties.put(JobDataConst.TAG_GENERATION_DATE,generationDate);
    }
    
    public void setLastModifiedDate(Calendar lastModifiedDate) {
    	this.properties.put(JobDataConst.TAG_LAST_MODIFIED_DATE,lastModifiedDate);
    }
    
    public Calendar getLastModifiedDate() {
        return (Calendar) this.properties.get(JobDataConst.TAG_LAST_MODIFIED_DATE);
    }
    
    public String getUserName() {
        return (String) this.properties.get(JobDataConst.TAG_USER_NAME);
    }

    public Map getExtensionProperty() {
        return (Map) this.properties.get(JobDataConst.TAG_EXTENSION_PROPERTY);
    }

    public void setExtensionProperty(Map extensionProperty) {
    	this.properties.put(JobDataConst.TAG_EXTENSION_PROPERTY,extensionProperty);
    }

    public void setUserName(String userName) {
    	this.properties.put(JobDataConst.TAG_USER_NAME,userName);
    }
    
    public String getTargetName() {
        return (String) this.properties.get(JobDataConst.TAG_TARGET_NAME);
    }
    
    public void setTargetName(String targetName) {
    	this.properties.put(JobDataConst.TAG_TARGET_NAME,targetName);
    }
    
	
	public void setJobStatus(String jobStatus) {
		this.properties.put(JobDataConst.TAG_JOB_STATUS,jobStatus);
	}
	
	public String getJobStatus() {
		return (String) this.properties.get(JobDataConst.TAG_JOB_STATUS);
	}
	
	public void setTargetCount(int targetCount) {
		// Boxed because the map holds only objects; getTargetCount unboxes it.
		Integer itc =new Integer(targetCount); 
		this.properties.put(JobDataConst.TAG_TARGET_COUNT,itc);
	}
	
	public int getTargetCount() {
		// A missing value reads as 0, so "never set" and "set to 0" cannot be told apart.
		Integer dsi =(Integer) this.properties.get(JobDataConst.TAG_TARGET_COUNT);
		if (dsi != null) {
			return dsi.intValue();
		} else {
			return 0;
		}
	}
	
	public void setTargetSize(int targetSize) {
		Integer itc =new Integer(targetSize); 
		this.properties.put(JobDataConst.TAG_TARGET_SIZE,itc);
	}
	
	public int getTargetSize() {
		Integer dsi =(Integer) this.properties.get(JobDataConst.TAG_TARGET_SIZE);
		if (dsi != null) {
			return dsi.intValue();
		} else {
			return 0;
		}
		 
	}
	public int getRetryCount() {
		Integer dsi =(Integer) this.properties.get(JobDataConst.TAG_RETRY_COUNT);
		if (dsi != null) {
			return dsi.intValue();
		} else {
			return 0;
		}
		
	}
	public void setRetryCount(int retryCount) {
		Integer itc =new Integer(retryCount); 
		this.properties.put(JobDataConst.TAG_RETRY_COUNT,itc);
	}
	/**
	 * Stored under its own key, separate from RetryCount, and likewise defaults to 0.
	 */
	public int getCurrentRetryCount() {
		Integer dsi =(Integer) this.properties.get(JobDataConst.TAG_CURRENT_RETRY_COUNT);

		if (dsi != null) {
			return dsi.intValue();
		} else {
			return 0;
		}
		
	}
	public void setCurrentRetryCount(int currentRetryCount) {
		Integer itc =new Integer(currentRetryCount); 
		this.properties.put(JobDataConst.TAG_CURRENT_RETRY_COUNT,itc);
	}
	public String getCurrentQueueId() {
        return (String) this.properties.get(JobDataConst.TAG_CURRENT_QUEUE_ID);

		
	}
	public void setCurrentQueueId(String queueId) {
		this.properties.put(JobDataConst.TAG_CURRENT_QUEUE_ID,queueId);
	}
	public String getOriginalQueueId() {
        return (String) this.properties.get(JobDataConst.TAG_ORIGINAL_QUEUE_ID);
	}
	public void setOriginalQueueId(String queueId) {
		this.properties.put(JobDataConst.TAG_ORIGINAL_QUEUE_ID,queueId);
	}

	public String getUserPrincipal() {
        return (String) this.properties.get(JobDataConst.TAG_USER_PRINCIPAL);
	}
	public void setUserPrincipal(String userPrincipal) {
		this.properties.put(JobDataConst.TAG_USER_PRINCIPAL,userPrincipal);
	}
    public String getMachineName() {
        return (String) this.properties.get(JobDataConst.TAG_MACHINE_NAME);
	}
    
	public void setMachineName(String machineName) {
		this.properties.put(JobDataConst.TAG_MACHINE_NAME,machineName);
	}
	
	/**
	 * プロパティを返す。<BR>
	 *
	 * @return プロパティ
	 */
	public Map getAllProperties() {
	    // 本物を返すと変更される可能性があるのでかえってumodifiableをつける
		return Collections.unmodifiableMap(properties );
	}
    /**
     * The caller's map itself is stored, not a copy, so later changes to it show through. Entries
     * that are absent from it, the id included, are dropped.
     */
    public void setAllProperties(Map properties){
    	this.properties = properties;
    }
	/**
	 * The status key and values come from DataConsts, shared with the other DataWithStatus types.
	 */
	public void letStatusWait(){
		this.properties.put(DataConsts.TAG_DATAWITHSTATUS_STATUS , DataConsts.DATAWITHSTATUS_STATUS_WAIT);
    }
    public void letStatusReady(){
    	this.properties.put(DataConsts.TAG_DATAWITHSTATUS_STATUS , DataConsts.DATAWITHSTATUS_STATUS_READY);
    }
    public boolean isStatusProcessing(){
    	String status = (String)this.properties.get(DataConsts.TAG_DATAWITHSTATUS_STATUS);
        // This throws NullPointerException if no status has been stored yet, since equals is
        // called on the stored value.
        return status.equals(DataConsts.DATAWITHSTATUS_STATUS_PROCESSING);
    }
	public String getSubjectPath() {
		return (String)this.properties.get(JobDataConst.TAG_SUBJECT_PATH);
	}
	public void setSubjectPath(String subjectPath) {
    	this.properties.put(JobDataConst.TAG_SUBJECT_PATH, subjectPath);

	}
	
	public String toString() {
	    // Gives Object's default form, then "=", then the map's contents, so every stored property
	    // appears.
	    return new StringBuffer().append(super.toString()).append("=").append(properties).toString();
	}
	
}// end of class
