package jp.co.velralio.xgp.common.maintenance.framework.exception;

/**
 * Maintenance exception
 */
public class MaintenanceException extends Exception {
    /** Serial versionUID */
    private static final long serialVersionUID = 4522044431264596985L;

    // Exception type
    private MaintenanceExceptionType type;

    // Exception details information
    private Object extraInfo;

    /**
     * Constructor
     *
     * @param type
     *            exception type
     */
    public MaintenanceException(MaintenanceExceptionType type) {
        this.type = type;
    }

    /**
     * Constructor
     *
     * @param type
     *            exception type
     * @param message
     *            More detailed exception description
     */
    public MaintenanceException(MaintenanceExceptionType type, String message) {
        // Passing a null message is allowed; getMessage then falls back to the type name.
        super(message);
        this.type = type;
    }

    /**
     * Constructor
     *
     * @param type
     *            exception type
     * @param message
     *            More detailed exception description
     * @param extraInfo
     *            Exception details information
     */
    public MaintenanceException(MaintenanceExceptionType type, String message,
            Object extraInfo) {
        super(message);
        // extraInfo is only set here; the other constructors leave it null.
        this.extraInfo = extraInfo;
        this.type = type;
    }

    /**
     * Constructor
     *
     * @param type
     *            exception type
     * @param message
     *            More detailed exception description
     * @param extraInfo
     *            Exception details information
     * @param cause
     *            the cause
     */
    public MaintenanceException(MaintenanceExceptionType type, String message,
            Object extraInfo, Throwable cause) {
        super(message, cause);
        this.extraInfo = extraInfo;
        this.type = type;
    }

    /**
     * Get the exception type
     *
     * @return type
     */
    public MaintenanceExceptionType getType() {
        return this.type;
    }

    /**
     * Get the exception type name.
     *
     * @return name
     */
    public String getName() {
        // Throws NullPointerException if the exception was built with a null type.
        return this.type.getName();
    }

    /**
     * Get the exception description.
     *
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        // With no message given, the type name is used instead, so for example FILE_NOT_FOUND
        // reports "FILE_NOT_FOUND".
        if (super.getMessage() == null) {
            return this.type.getName();
        }
        return super.getMessage();
    }

    /**
     * Get exception details information.
     *
     * @return exception details information
     */
    public Object getExtraInfo() {
        return this.extraInfo;
    }
}
