package jp.co.velralio.dsdk.document.pdf.exceptions;

/**
 * Unsupported Exception
 */
public class RpdfUnsupportedException extends RpdfException {

	/**
	 * Constructor
	 * 
	 */
	public RpdfUnsupportedException() {

	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            Exception Message
	 */
	public RpdfUnsupportedException(final String message) {
		// Message is passed up unchanged to Exception.
		super(message);

	}
}
