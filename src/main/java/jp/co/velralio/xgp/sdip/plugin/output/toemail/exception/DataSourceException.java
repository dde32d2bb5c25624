package jp.co.velralio.xgp.sdip.plugin.output.toemail.exception;

/**
 * Thrown by a ToSMTP address data source (LDAPDataSource) when it can't be set up or searched.
 * The error code is 0 when none was given.
 */
public class DataSourceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Zero means no specific code was given. ToSMTPNotEmbedded turns 0 into CONNECTION_FAIL.
     */
    private final int errorCode;

    public DataSourceException(String message) {
        this(message, 0);
    }

    public DataSourceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
