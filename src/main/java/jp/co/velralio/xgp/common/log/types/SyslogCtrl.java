package jp.co.velralio.xgp.common.log.types;

/**
 * Class SyslogCtrl is the wrapper class for the Syslog control.
 */
public class SyslogCtrl {
    /**
     * 0 sync, 1 resize, 2 delete, 3 checkConfig.
     */
    private int state = 0;
    private boolean unlimited = false;
    private int size = 512;

    /**
     * Constructor
     */
    public SyslogCtrl() {
    }

    /**
     * Set mark of SyslogCtrl synchronization.
     */
    public void sync() {
        state = 0;
    }

    /**
     * Set mark of SyslogCtrl unlimit of resize.
     */
    public void unlimit() {
        state = 1;
        unlimited = true;
        // 0 marks "no limit" here, while JoblogCtrl uses -1.
        size = 0;
    }

    /**
     * Set mark of SyslogCtrl resize to specified size,
     * rounded up to a multiple of 64.
     *
     * @param size resizing entries
     */
    public void resize(int size) {
        state = 1;
        unlimited = false;
        // Rounds up to a multiple of 64, for example 100 gives 128 and 64 stays 64; zero and
        // negative values round toward zero.
        this.size = (size + 64 - 1) / 64 * 64;
    }

    /**
     * Set delete mark to SyslogCtrl.
     */
    public void delete() {
        state = 2;
    }

    /**
     *  Test and set mark of SyslogCtrl for config validation.
     */
    public void checkConfig() {
        state = 3;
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
     * Returns an empty string.
     *
     * @return empty string
     */
    public String toString() {
        StringBuffer result = new StringBuffer("");
        return result.toString();
    }
}
