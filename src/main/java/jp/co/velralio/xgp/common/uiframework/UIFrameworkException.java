package jp.co.velralio.xgp.common.uiframework;

import java.util.Date;

import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;

/**
 * UI framework exception.
 */
public class UIFrameworkException extends Exception {

	/**
	 * Explicit serial version keeps serialized form stable if fields change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Cause of the error
	 */
	private Throwable _errorCause;

	/**
	 * Constructor.
	 * @param message message
	 */
	public UIFrameworkException(String message) {
		super(message);
	}

	/**
	 * Constructor that also writes a debug log.
	 * @param errorCode error code
	 * @param errorClass class where the error occurred
	 * @param errorMethod method where the error occurred
	 * @param message message
	 * @param cause cause of the error
	 */
	public UIFrameworkException(int errorCode, String errorClass,
			String errorMethod, String message, Throwable cause) {
		// The cause is kept in its own field instead of being passed to super, so getCause() stays
		// null; use getErrorCause().
		super(message);
		this._errorCause = cause;

		// The log message is built and written here, so every exception made with this constructor
		// leaves a debug log entry.
		String systemlogMessage = message;

		// Append the cause's class and message to the log message
		if(this._errorCause != null){
			// Cause class and message are joined to the text with no separator; a null cause
			// message appears as "null".
			systemlogMessage = message + this._errorCause.getClass().getName() + this._errorCause.getMessage();
		}

		SystemLogWriter.writeDebugLog(errorClass,errorMethod, systemlogMessage);
	}

	/**
	 * Tells whether a cause is set.
	 * @return  true if a cause is set
	 */
	public boolean hasErrorCause() {
		return this._errorCause != null;
	}

	/**
	 * Returns the cause of the error.
	 * @return  cause of the error
	 */
	public Throwable getErrorCause() {
		return this._errorCause;
	}

	/**
	 * Prints the stack traces of the cause and of this exception.
	 */
	public void printStackTrace() {
		// Timestamp helps match console output against the debug log.
		Date date = new Date();
		System.out.println("The exception date is " + date.toString());

		// The cause trace is printed first because it is not chained through super and
		// super.printStackTrace() would leave it out.
		if (_errorCause != null) {
			System.out.println("cause exception ----------");
			_errorCause.printStackTrace();
			System.out.println("--------------------------");
		}
		System.out.println("this exception ----------");
		super.printStackTrace();
		System.out.println("-------------------------");
	}

}
