package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * Exception carrying a UIPartsExceptionType and an optional cause. The constructors that take a
 * message also print it to standard output.
 */
public class UIPartsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The type.
	 */
	private UIPartsExceptionType type = UIPartsExceptionType.UNEXPLAINED_EXCEPTION;

	/**
	 * The throwable.
	 */
	private Throwable throwable = null;

	/**
	 * Instantiates a new UIPartsException.
	 *
	 * @param type the type
	 */
	public UIPartsException(UIPartsExceptionType type) {
		this.type = type;
	}

	/**
	 * Instantiates a new UIPartsException.
	 *
	 * @param type the type
	 * @param message the message
	 */
	public UIPartsException(UIPartsExceptionType type, String message) {
		super(message);
		// A null type keeps UNEXPLAINED_EXCEPTION here, but the constructors without a message
		// store null, and getName then throws.
		if (type != null) {
			this.type = type;
		}

		System.out.println("[SDK_F_UIPAT]UIParts Exception logging:" + this.type.getName() + ":" + message);
	}

	/**
	 * Instantiates a new UIPartsException.
	 *
	 * @param type the type
	 * @param ex the exception
	 */
	public UIPartsException(UIPartsExceptionType type, Throwable ex) {
		this.type = type;
		this.throwable = ex;
	}

	/**
	 * Instantiates a new UIPartsException.
	 *
	 * @param type the type
	 * @param ex the exception
	 * @param message the message
	 */
	public UIPartsException(UIPartsExceptionType type, Throwable ex, String message) {
		super(message);
		if (type != null) {
			this.type = type;
		}

		System.out.println("[SDK_F_UIPAT]UIParts Exception logging:" + this.type.getName() + ":" + message);
		this.throwable = ex;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public UIPartsExceptionType getType() {
		return type;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return type.getName();
	}

	/**
	 * Gets the exception.
	 *
	 * @return the exception
	 */
	public Throwable getException() {
		return throwable;
	}
}
