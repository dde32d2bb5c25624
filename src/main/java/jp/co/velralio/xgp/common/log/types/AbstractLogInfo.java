package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;

/**
 *
 * Abstract log information superclass
 */
public abstract class AbstractLogInfo implements LogInfo {

    /**
     * Primary key defaults to 0 and is kept as a primitive, so getPkey never returns null.
     */
    private int      pkey = 0;
    private String   logId = "";
    private Calendar createDate = Calendar.getInstance();

    /**
     * constructor
     */
    public AbstractLogInfo() {
    }

    /**
     * Copy constructor.
     *
     * @param info the object to be copied.
     */
    public AbstractLogInfo(AbstractLogInfo info) {
        setPkey(info.getPkey());
        setLogId(info.getLogId());
        // The date setter clones the value, so the copy never shares a Calendar with the source.
        setCreateDate(info.getCreateDate());
    }

    public Integer getPkey() {
        return (new Integer(pkey));
    }

    /**
     * Ignores null.
     *
     * @param pkey primary key
     */
    public void setPkey(Integer pkey) {
        if (null == pkey) {
            return;
        }
        this.pkey = pkey.intValue();
    }

    public String getLogId() {
        return logId;
    }

    /**
     * @param id log id, null is stored as an empty string
     */
    public void setLogId(String id) {
        this.logId = (null != id) ? id : "";
    }

    /**
     * @return a copy of the creation date
     */
    public Calendar getCreateDate() {
        // A clone is returned so callers cannot change the stored date through the returned
        // object.
        return ((null == createDate) ? null : (Calendar) createDate.clone());
    }

    /**
     * Stores a copy of the date; ignores null.
     *
     * @param date creation date
     */
    public void setCreateDate(Calendar date) {
        if (null == date) {
            return;
        }
        this.createDate = (Calendar) date.clone();
    }

    /**
     * Subclasses return a new instance that holds copies of the dates, maps and subject.
     */
    public abstract LogInfo shallowCopy();
}
