package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

/**
 * This class corresponds to the type of exception.
 */
public final class ExceptionType {

	
	/**
	 * Exception with code "30600040"
	 */
    public static final ExceptionType FILE_IO_FAILED = new ExceptionType("FILE_IO_FAILED", 30600040);
    
    /**
     * Exception with code "30600070"
     */
    public static final ExceptionType INSTALL_PATH_NOT_FOUND = new ExceptionType("INSTALL_PATH_NOT_FOUND", 30600070);
    
	/**
	 * Exception with code "30600030"
	 */
    public static final ExceptionType FILE_NOT_FOUND = new ExceptionType("FILE_NOT_FOUND", 30600030);
    
	/**
	 * Exception with code "30600010"
	 */
    public static final ExceptionType CONNECTION_TO_GSNX_FAILED = new ExceptionType("CONNECTION_TO_GSNX_FAILED", 30600010);
    
	/**
	 * Exception with code "30600060"
	 */
    public static final ExceptionType INAPPROPRIATE_INSTALL_MODE = new ExceptionType("INAPPROPRIATE_INSTALL_MODE", 30600060);
    
	/**
	 * Exception with code "30600050"
	 */
    public static final ExceptionType INAPPROPRIATE_DELIVERY_STATUS = new ExceptionType("INAPPROPRIATE_DELIVERY_STATUS", 30600050);
    
	/**
	 * Exception with code "30600020"
	 */
    public static final ExceptionType EVENT_PLUGIN_DENIED = new ExceptionType("EVENT_PLUGIN_DENIED", 30600020);
    
	/**
	 * Exception with code "30600080"
	 */
    public static final ExceptionType INVALID_FILE_FORMAT = new ExceptionType("INVALID_FILE_FORMAT", 30600080);
    
	/**
	 * Exception with code "30600090"
	 */
    public static final ExceptionType INVALID_PARAMETER = new ExceptionType("INVALID_PARAMETER", 30600090);
    
	/**
	 * Exception with code "30600100"
	 */
    public static final ExceptionType LIBRARY_LINKAGE_ERROR = new ExceptionType("LIBRARY_LINKAGE_ERROR", 30600100);
    
	/**
	 * Exception with code "30600110"
	 */
    public static final ExceptionType SERVER_STOP_FAILED = new ExceptionType("SERVER_STOP_FAILED", 30600110);

	/**
	 * Exception with code "30600120"
	 */
    public static final ExceptionType SERVER_START_FAILED = new ExceptionType("SERVER_START_FAILED", 30600120);
    
	/**
	 * Exception with code "30600130"
	 */
    public static final ExceptionType UNEXPECTED = new ExceptionType("UNEXPECTED", 30600130);
    
    /**
     * The name matches the constant's field name, so getName() can be used to identify the type in
     * messages or logs.
     */
    private final String name;
    /**
     * Each number is a distinct eight-digit code; adding a type needs a code not already used
     * above.
     */
    private final int    number;
    
    /**
     * The constructor is private, so the constants above are the only instances and can be
     * compared with ==.
     */
    private ExceptionType(final String name, final int number) {
        this.name   = name;
        this.number = number;
    }

    /**
     * Gets exception name
     * 
     * @return exception name (String)
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Gets an exception code.
     * 
     * @return The exception code of the exception.
     */
    int getNumber() {
        // Package-private, so only classes in this package can read the numeric code; public
        // callers see only the name.
        return this.number;
    }
}
