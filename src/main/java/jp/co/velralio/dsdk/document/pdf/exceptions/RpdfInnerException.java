package jp.co.velralio.dsdk.document.pdf.exceptions;

/**
 * Internal Exception during PDF Preparation
 */
public class RpdfInnerException extends RpdfException {

	/**
	 * Constructor
	 */
	public RpdfInnerException() {

	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            exception message
	 */
	public RpdfInnerException(final String message) {
		// Message is passed up unchanged to Exception.
		super(message);
	}

}
