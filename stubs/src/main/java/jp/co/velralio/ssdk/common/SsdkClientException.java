/*
 * Stand-in for the device SDK client library's error (device SMB/Kerberos client). It carries
 * the name and message of the underlying library exception (jcifs, JAAS, GSS) and an error code
 * (the SMB NT status for jcifs errors, else -1).
 */
package jp.co.velralio.ssdk.common;

public class SsdkClientException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SsdkClientException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
        this.errorCode = cause instanceof jcifs.smb.SmbException ? ((jcifs.smb.SmbException) cause).getNtStatus() : -1;
    }

    public SsdkClientException(String message) {
        super(message);
        this.errorCode = -1;
    }

    /** Class name of the underlying exception (this class when there is none). */
    public String getCauseName() {
        return getCause() != null ? getCause().getClass().getName() : getClass().getName();
    }

    public String getCauseMessage() {
        return getCause() != null ? getCause().getMessage() : getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
