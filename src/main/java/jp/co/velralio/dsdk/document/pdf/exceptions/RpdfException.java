package jp.co.velralio.dsdk.document.pdf.exceptions;

/**
 * Exception during PDF Preparation
 */
public abstract class RpdfException extends Exception {

	/**
	 * Constructor
	 * 
	 * @param message
	 *            Exception Message
	 */
	public RpdfException(final String message) {
		// Checked exception; callers must catch or declare it.
		super(message);
	}

	/**
	 * Constructor
	 */
	public RpdfException() {

	}

}
