package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;

/**
 * SystemLog object for the system logs.
 */
public class SystemLogInfo extends AbstractLogInfo {

    /**
     * job Id of syslog
     */
    private String   jobId = "";
    /**
     * level of syslog
     */
    private String   level = "";
    /**
     * registration date of syslog
     */
    private Calendar registrationDate = Calendar.getInstance();
    /**
     * component id of syslog
     */
    private String   componentId = "";
    /**
     * error code of syslog
     */
    private int      errorCode = 0;
    /**
     * action code of syslog
     */
    private int      actionCode = 0;
    /**
     * note of syslog
     */
    private String   note = "";
    /**
     * source of syslog
     */
    private String   source = "";
    /**
     * position of syslog
     */
    private String   position = "";
    /**
     * notification flag
     */
    private boolean  notify = false;
    /**
     * remote log flag
     */
    private boolean  remoteLog = false;

    /**
     * Default constructor.
     */
    public SystemLogInfo() {
        super();
    }

    /**
     * Copy constructor.
     *
     * @param copyfrom the object to be copied.
     */
    public SystemLogInfo(SystemLogInfo copyfrom) {
        super(copyfrom);
        setJobId(copyfrom.getJobId());
        setLevel(copyfrom.getLevel());
        // The date setter clones the value; a null source date leaves this object's current time
        // in place.
        setRegistrationDate(copyfrom.getRegistrationDate());
        setComponentID(copyfrom.getComponentID());
        setErrorCode(copyfrom.getErrorCode());
        setActionCode(copyfrom.getActionCode());
        setNote(copyfrom.getNote());
        setSource(copyfrom.getSource());
        setPosition(copyfrom.getPosition());
        setNotify(copyfrom.getNotify());
        // The copy ends up holding equal values in new String and Calendar fields.
        setRemoteLog(copyfrom.getRemoteLog());
    }

    /**
     * Returns a copy of this object.
     *
     * @return Returns new object which has same instance variables.
     */
    public LogInfo shallowCopy() {
        return new SystemLogInfo(this);
    }

    /**
     * Returns the <code>jobId</code>.
     *
     * @return Returns the <code>jobId</code>.
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * Set the <code>jobId</code>.
     *
     * @param jobId Related at the <code>jobId</code>.
     */
    public void setJobId(String jobId) {
        this.jobId = (null != jobId) ? jobId : "";
    }


    /**
     * Returns the <code>level</code>.
     *
     * @return Returns syslog output level
     */
    public String getLevel() {
        return level;
    }

    /**
     * Set the <code>level</code>.
     *
     * @param level level of related at record.
     */
    public void setLevel(String level) {
        this.level = (null != level) ? level : "";
    }

    /**
     * Returns the <code>registrationDate</code>.
     *
     * @return Returns date related at the record.
     */
    public Calendar getRegistrationDate() {
        // Never null in practice: it starts as the current time and the setter ignores null.
        return (null == registrationDate) ? null : (Calendar) registrationDate.clone();
    }

    /**
     * Set the <code>registrationDate</code>.
     *
     * @param registrationDate date Related at the record.
     */
    public void setRegistrationDate(Calendar registrationDate) {
        // Null is ignored, so the date cannot be cleared.
        if (null == registrationDate) {
            return;
        }
        this.registrationDate = (Calendar) registrationDate.clone();
    }

    /**
     * Returns the <code>componentID</code>.
     *
     * @return Returns component id output the record.
     */
    public String getComponentID() {
        return componentId;
    }

    /**
     * Set the <code>componentID</code>.
     *
     * @param componentId Component id output the record.
     */
    public void setComponentID(String componentId) {
        this.componentId = (null != componentId) ? componentId : "";
    }

    /**
     * Returns the <code>errorCode</code>.
     *
     * @return Returns error code related at syslog record.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Set the <code>errorCode</code>.
     *
     * @param errorCode Error code related at syslog record.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the <code>actionCode</code>.
     *
     * @return Returns action code related at syslog record.
     */
    public int getActionCode() {
        return actionCode;
    }

    /**
     * Set the <code>actionCode</code>.
     *
     * @param actionCode Action code related at syslog record.
     */
    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Returns the <code>source</code>.
     *
     * @return Returns source information of related at syslog record.
     */
    public String getSource() {
        return source;
    }

    /**
     * Set the <code>source</code>.
     *
     * @param source source information of related at syslog record.
     */
    public void setSource(String source) {
        this.source = (null != source) ? source : "";
    }


    /**
     * Returns the <code>position</code>.
     *
     * @return Returns position information of related at syslog record.
     */
    public String getPosition() {
        return position;
    }

    /**
     * Set the <code>position</code>.
     *
     * @param position position information of related at syslog record.
     */
    public void setPosition(String position) {
        this.position = (null != position) ? position : "";
    }

    /**
     * Returns the <code>note</code>.
     *
     * @return Returns free information of related at syslog record.
     */
    public String getNote() {
        return note;
    }

    /**
     * Set the <code>note</code>.
     *
     * @param note free information of related at syslog record.
     */
    public void setNote(String note) {
        this.note = (null != note) ? note : "";
    }


    /**
     * Returns an empty string.
     *
     * @return empty string
     */
    public String toString() {
        // Always returns an empty string.
        StringBuffer result = new StringBuffer("");

        return result.toString();
    }

    /**
     * Set the notify 
     *
     * @param notify notification flag of syslog
     */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Get the notify 
     *
     * @return notify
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

}
