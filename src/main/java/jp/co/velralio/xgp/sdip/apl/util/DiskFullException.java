package jp.co.velralio.xgp.sdip.apl.util;

/**
 * DiskFullException custom exception class.
 * <p>
 * Thrown when operations are not possible because the available disk space is insufficient.
 */
public class DiskFullException extends Exception
{
    /**
     * Fixed serial version UID, so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -6875587712406376852L;

	/**
	 * Constructor.
	 * <p>
	 * Constructor.<br>
	 */ 
	public DiskFullException() {
		super("Unable to process as disk is full.");
	}
	
	/**
	 * Constructor.
	 * <p>
	 * Constructor.<br>
	 *
	 * @param message Message
	 */ 
	public DiskFullException(String message) {
		super(message);
	}
	
	/**
	 * Error code acquisition.
	 *
	 * @return Error code
	 */
	public String getErrorCode() {
		// The same code that DiskChecker.writeAdminLog writes to the system log.
		return "40200001";
	}
}
