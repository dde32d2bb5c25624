package jp.co.velralio.dsdk.document.pdf.exceptions;

/**
 * Exception during Document Conversion
 */
public class RpdfSyntaxException extends RpdfException {

	/**
	 * Constructor
	 * 
	 * @param message
	 *            Exception message
	 */
	public RpdfSyntaxException(final String message) {
		// Message is passed up unchanged to Exception.
		super(message);
	}

	/**
	 * Constructor
	 */
	public RpdfSyntaxException() {

	}
}
