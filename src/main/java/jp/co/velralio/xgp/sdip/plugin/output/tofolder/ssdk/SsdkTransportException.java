package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

/**
 * Class for exceptions in CIFS/SMB communication.
 */
public class SsdkTransportException extends Exception {
    private int status;

    /**
     * @param message
     *            String
     */
    public SsdkTransportException(String message) {
        super(message);
        // Status 0 means the exception was built without an NT status.
        this.status = 0;
    }

    /**
     * @param status
     *            int
     * @param message
     *            String
     */
    public SsdkTransportException(int status, String message) {
        super(message);
        this.status = status;
    }

    /**
     * get NtStatus.
     * 
     * @return int
     */
    public int getNtStatus() {
        return this.status;
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Get Root cause.
     * 
     * @return Throwable
     */
    public Throwable getRootCause() {
        // Same as getCause. Neither constructor sets a cause, so this is null unless initCause was
        // called.
        return super.getCause();
    }

}
