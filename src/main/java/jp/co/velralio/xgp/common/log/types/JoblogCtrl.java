package jp.co.velralio.xgp.common.log.types;

/**
 * Class JoblogCtrl is the wrapper class for the Joblog control.
 */
public class JoblogCtrl {
    /**
     * 0 sync, 1 resize, 2 delete, 3 checkConfig, 4 purge; only one state holds at a time.
     */
    private int state = 0;
    private boolean unlimited = false;
    /**
     * Starts at 30 entries; unlimit sets it to -1.
     */
    private int size = 30;
    private boolean fullDelete = false;

    /**
     * Constructor
     */
    public JoblogCtrl() {
    }

    /**
     * Set mark of JoblogCtrlDb synchronization.
     */
    public void sync() {
        state = 0;
    }

    /**
     * Set mark of JoblogCtrlDb unlimit of resize.
     */
    public void unlimit() {
        state = 1;
        unlimited = true;
        // -1 marks "no limit" here, while SyslogCtrl uses 0 for the same thing.
        size = -1;
    }

    /**
     * Set mark of JoblogCtrlDb resize to specified size.
     *
     * @param size resizing entries
     */
    public void resize(int size) {
        state = 1;
        unlimited = false;
        // The size is stored as given, with no range check or rounding.
        this.size = size;
    }

    /**
     * Set delete mark to JoblogCtrlDb according to retry count.
     */
    public void delete() {
        state = 2;
        // false means only jobs whose retry count is exceeded are deleted.
        fullDelete = false;
    }

    /**
     * Set delete mark to JoblogCtrlDb related jobs.
     *
     * @param all true ... all jobs, false ... retry count exceeded jobs
     */
    public void delete(boolean all) {
        state = 2;
        // fullDelete is only changed by the delete methods; sync, resize, checkConfig and purge
        // leave the previous value.
        fullDelete = all;
    }

    /**
     *  Test and set mark of JoblogCtrlDb for config validation.
     */
    public void checkConfig() {
        state = 3;
    }

    /**
     * Set mark of JoblogCtrlDb purge.
     */
    public void purge() {
        state = 4;
    }

    /**
     * Verify the control state is sync.
     *
     * @return true=sync, false not sync
     */
    public boolean isSync() {
        return (0 == state) ? true : false;
    }

    /**
     * Verify the control state is resize.
     *
     * @return true=resize, false not resize
     */
    public boolean isResize() {
        return (1 == state) ? true : false;
    }

    /**
     * Verify the control state is delete.
     *
     * @return true=delete, false not delete
     */
    public boolean isDelete() {
        return (2 == state) ? true : false;
    }

    /**
     * Verify the control state is check.
     *
     * @return true=check, false not check
     */
    public boolean isCheckConfig() {
        return (3 == state) ? true : false;
    }

    /**
     * Verify the control state is purge.
     *
     * @return true=purge, false not purge
     */
    public boolean isPurge() {
        return (4 == state) ? true : false;
    }

    /**
     * Get the size
     *
     * @return size
     */
    public int getSize() {
        return size;
    }

    /**
     * Verify the control state is resize unlimit.
     *
     * @return true=resize unlimit, false not resize unlimit
     */
    public boolean getUnlimit() {
        return unlimited;
    }

    /**
     * Verify the full delete flag.
     *
     * @return true=full delete, false not full delete
     */
    public boolean getFullDelete() {
        return fullDelete;
    }

    /**
     * Returns an empty string.
     *
     * @return empty string
     */
    public String toString() {
        StringBuffer result = new StringBuffer("");
        return result.toString();
    }
}
