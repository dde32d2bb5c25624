package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Job log record.
 */
public class JobLogInfo extends AbstractLogInfo {

    /**
     * Job ID
     */
    private String   jobId = "";
    /**
     * Job Status identifier
     */
    private String   jobStatus = "";
    /**
     * Job Type
     */
    private String   jobType = "";
    /**
     * user name related at log record
     */
    private String   userName = "";
    /**
     * document naem (document title,file name etc)
     */
    private String   targetName = "";
    /**
     * registration page count related at log record
     */
    private int      targetCount = 0;
    /**
     * registration job data size related at log record
     */
    private int      targetSize = 0;
    /**
     * generation date related at log record
     */
    private Calendar generationDate = null;
    /**
     * registration date related at log record
     */
    private Calendar registrationDate = null;
    /**
     * update date (last modified date) related at log record
     */
    private Calendar lastModifiedDate = null;
    /**
     * retry count related at log record
     */
    private int      retryCount = 0;
    /**
     * machine name related at log record
     */
    private String   machineName = "";
    /**
     * user principal
     */
    private String   userPrincipal = null;
    /**
     * JobLog extension properties
     */
    private Map      extensionProperties = null;
    /**
     * Held as a read-only copy made by copySubject; the caller's Subject is never stored.
     */
    private Subject  subject = null;
    /**
     * default key of JobLog metadata
     */
    public static final String METADATA = "METADATA";
    /**
     * notification flag
     */
    private boolean  notify = true;

    /**
     * remote log flag
     */
    private boolean  remoteLog = false;

    /**
     * Default contructor.
     *
     */
    public JobLogInfo() {
        super();
    }

    /**
     * Copy constructor.
     *
     * @param copyFrom the object to be copied.
     */
    public JobLogInfo(JobLogInfo copyFrom) {
        // Each setter below copies or null-guards its value, so a null date or map in the source
        // leaves this object's default in place.
        super(copyFrom);
        setJobId(copyFrom.getJobId());
        setJobStatus(copyFrom.getJobStatus());
        setJobType(copyFrom.getJobType());
        setUserName(copyFrom.getUserName());
        setTargetName(copyFrom.getTargetName());
        setTargetCount(copyFrom.getTargetCount());
        setTargetSize(copyFrom.getTargetSize());
        setRegistrationDate(copyFrom.getRegistrationDate());
        setLastModifiedDate(copyFrom.getLastModifiedDate());
        setGenerationDate(copyFrom.getGenerationDate());
        setRetryCount(copyFrom.getRetryCount());
        setUserPrincipal(copyFrom.getUserPrincipal());
        setMachineName(copyFrom.getMachineName());
        // The getter already returns a new HashMap and the setter copies again, so the two objects
        // never share a map; the keys and values themselves are shared.
        setExtensionProperty(copyFrom.getExtensionProperty());
        setNotify(copyFrom.getNotify());
        // The getter and the setter each build a new read-only Subject, so the principal and
        // credential sets are copied twice but their elements are shared.
        setSubject(copyFrom.getSubject());
        setRemoteLog(copyFrom.getRemoteLog());
    }

    /**
         * {@inheritDoc}
     */
    public LogInfo shallowCopy() {
        return new JobLogInfo(this);
    }

    /**
     * Get the <code>jobID</code>;
     *
     * @return Returns the job ID.
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * Set the <code>jobID</code>.
     *
     * @param jobId the job ID to set.
     */
    public void setJobId(String jobId) {
        this.jobId = (null != jobId) ? jobId : "";
    }

    /**
     * Get the <code>jobStatus</code>.
     *
     * @return Returns the job status identifier.
     */
    public String getJobStatus() {
        return jobStatus;
    }

    /**
     * Set the <code>jobSatus</code>.
     *
     * @param jobStatus The job status identifier to set.
     */
    public void  setJobStatus(String jobStatus) {
        this.jobStatus = (null != jobStatus) ? jobStatus : "";
    }

    /**
     * Get the <code>jobType</code>.
     *
     * @return Returns the <code>jobType</code>.
     */
    public String getJobType() {
        return jobType;
    }

    /**
     * Set the <code>jobType</code>.
     *
     * @param jobType the <code>jobType</code> to set.
     */
    public void  setJobType(String jobType) {
        this.jobType = (null != jobType) ? jobType : "";
    }

    /**
     * Get the <code> userName</code>;
     *
     * @return Returns the user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Set the <code>userName</code>.
     *
     * @param userName The user name to set.
     */
    public void  setUserName(String userName) {
        this.userName = (null != userName) ? userName : "";
    }

    /**
     * Get the <code>targetName</code>;
     *
     * @return Returns the document naem (document title,file name etc).
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Set the <code>targetName</code>.
     *
     * @param  targetName document naem (document title,file name etc)
     */
    public void  setTargetName(String targetName) {
        this.targetName = (null != targetName) ? targetName : "";
    }


    /**
     * Returns the <code>targetCount</code>.
     *
     * @return Returns registration page count
     */
    public int getTargetCount() {
        return this.targetCount;
    }

    /**
     * Set the <code>targetCount</code>.
     *
     * @param targetCount Registration page count.
     */
    public void  setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }


    /**
     * Returns the <code>targetSize</code>.
     *
     * @return Returns registration job data size.
     */
    public int getTargetSize() {
        return this.targetSize;
    }

    /**
     * Set the <code>targetSize</code>.
     *
     * @param targetSize Registration job data size.
     */
    public void  setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    /**
     * Returns the <code>generationDate</code>.
     *
     * @return Returns generation date related at registration joblog.
     */
    public Calendar getGenerationDate() {
        // A clone is returned, or null when no date has been set.
        return (null == generationDate) ? null : (Calendar) generationDate.clone();
    }

    /**
     * Set the <code>generationDate</code>.
     *
     * @param generationDate generation date related at registration joblog.
     */
    public void setGenerationDate(Calendar generationDate) {
        // Null is ignored, so a date that has been set can never be cleared back to null.
        if (null == generationDate) {
            return;
        }
        this.generationDate = (Calendar) generationDate.clone();
    }

    /**
     * Returns the <code>registrationDate</code>.
     *
     * @return Returns registration date related at registration joblog.
     */
    public Calendar getRegistrationDate() {
        return (null == registrationDate) ? null : (Calendar) registrationDate.clone();
    }

    /**
     * Set the <code>registrationDate</code>.
     *
     * @param registrationDate registration date related at registration joblog.
     */
    public void  setRegistrationDate(Calendar registrationDate) {
        // Null is ignored, as with generationDate.
        if (null == registrationDate) {
            return;
        }
        this.registrationDate = (Calendar) registrationDate.clone();
    }

    /**
     * Returns the <code>lastModifiedDate</code>.
     *
     * @return Returns last modified date.
     */
    public Calendar getLastModifiedDate() {
        return (null == lastModifiedDate) ? null : (Calendar) lastModifiedDate.clone();
    }

    /**
     * Set the <code>lastModifiedDate</code>.
     *
     * @param lastModifiedDate last modified date.
     */
    public void  setLastModifiedDate(Calendar lastModifiedDate) {
        // Null is ignored, as with generationDate.
        if (null == lastModifiedDate) {
            return;
        }
        this.lastModifiedDate = (Calendar) lastModifiedDate.clone();
    }

    /**
     * Returns the <code>retryCount</code>.
     *
     * @return Returns retry count related at registration joblog.
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Set the <code>retryCount</code>.
     *
     * @param retryCount Retry count related at registration joblog.
     */
    public void  setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    /**
     * Get the <code>machineName</code>;
     *
     * @return Returns the machine name.
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * Set the <code>machineName</code>.
     *
     * @param machineName The machine name to set.
     */
    public void  setMachineName(String machineName) {
        this.machineName = (null != machineName) ? machineName : "";
    }


    /**
     * Returns the <code>userPrincipal</code>.
     *
     * @return Returns user principal.
     */
    public String getUserPrincipal() {
        return this.userPrincipal;
    }

    /**
     * Set the <code>userPrincipal</code>.
     *
     * @param userPrincipal user principal.
     */
    public void  setUserPrincipal(String userPrincipal) {
        // Unlike the other string fields, null is stored as it is and is not turned into an empty
        // string.
        this.userPrincipal = userPrincipal;
    }


    /**
     * Get the extension properties.
     *
     * @return extension properties
     */
    public Map getExtensionProperty() {
        Map map;
        // Null means no property has ever been set; it is different from an empty map.
        if (null == this.extensionProperties) {
            return null;
        }
        // A new HashMap is built so that callers cannot change the stored map.
        map = new HashMap();
        map.putAll(this.extensionProperties);
        return (map);
    }


    /**
     * Set the extension properties.
     *
     * @param extensionProperties properties to copy; null is ignored
     */
    public void setExtensionProperty(Map extensionProperties) {
        // Null leaves the current map untouched; a non-null map replaces it completely, which also
        // drops any METADATA entry.
        if (null == extensionProperties) {
            return;
        }
        this.extensionProperties = new HashMap();
        this.extensionProperties.putAll(extensionProperties);
    }


    /** 
     * Get the subject 
     * 
     * @return subject 
     */ 
    public Subject getSubject() { 
        return (copySubject(this.subject)); 
    } 

    /** 
     * Set the subject 
     * 
     * @param subject 
     */ 
    public void setSubject(Subject subject) { 
        this.subject = copySubject(subject); 
    } 

    /** 
     * Copy the subject 
     * 
     * @param subject 
     * @return copyied subject 
     */ 
    private static Subject copySubject(Subject subject) { 
        if (null == subject) { 
            return (null); 
        } 
        // Principals and both credential sets are copied into a new Subject that is then made
        // read-only, so later changes to the source do not show here and the copy cannot be
        // changed.
        final Subject newSubject = new Subject(); 
        final Set newPrincipals = newSubject.getPrincipals(); 
        newPrincipals.addAll(subject.getPrincipals()); 
        final Set newPublicCredentials = newSubject.getPublicCredentials(); 
        newPublicCredentials.addAll(subject.getPublicCredentials()); 
        final Set newPrivateCredentials = newSubject.getPrivateCredentials(); 
        newPrivateCredentials.addAll(subject.getPrivateCredentials()); 
        newSubject.setReadOnly(); 
        return (newSubject); 
    } 

    /**
     * Get the joblog metadata map.
     *
     * @return joblog metadata map
     */
    public Map getMetadata() {
        // The METADATA entry is expected to hold a String; any other type makes this cast throw
        // ClassCastException.
        final String source = (String) getExtensionProperty(METADATA);
        return (Metadata.toMap(source));
    }

    /**
     * Set the joblog metadata.
     *
     * @param metadata the joblog metadata map
     */
    public void setMetadata(Map metadata) {
        // Null removes only the METADATA entry; all other extension properties stay.
        if (null == metadata) {
            if (null != this.extensionProperties) {
                this.extensionProperties.remove(METADATA);
            }
            return;
        }
        // The map is stored as the encoded string that Metadata.toString builds, not as a map.
        final String content = Metadata.toString(metadata);
        setExtensionProperty(METADATA, content);
    }

    /**
     * Get the extension properties for the key.
     *
     * @return extension properties
     */
    protected Object getExtensionProperty(String key) {
        if (null == key) {
            return (null);
        }
        if (null == this.extensionProperties) {
            return (null);
        }
        return (this.extensionProperties.get(key));
    } 

    /**
     * Set the extension property for the key.
     *
     * @param key a key
     * @param value a value
     */
    protected void setExtensionProperty(String key,
                                        Object value) {
        if (null == key) {
            return;
        }
        // The map is created on the first write, so a null map means that nothing has been set.
        if (null == this.extensionProperties) {
            this.extensionProperties = new HashMap();
        }
        this.extensionProperties.put(key, value);
    }

    /**
     * Set the notify flag.
     *
     * @param notify a new flag
     */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Get the notify flag
     *
     * @return boolean
     */
    public boolean getNotify() {
        return this.notify;
    }

    /**
     * Set the remoteLog flag.
     *
     * @param remoteLog a new flag
     */
    public void setRemoteLog(boolean remoteLog) {
        this.remoteLog = remoteLog;
    }

    /**
     * Get the remoteLog flag
     *
     * @return boolean
     */
    public boolean getRemoteLog() {
        return this.remoteLog;
    }

    /**
     * Returns an empty string.
     *
     * @return empty string
     */
    public String toString() {
        // Always returns an empty string; it does not show the field values.
        StringBuffer result = new StringBuffer("");
        return result.toString();
    }
}
