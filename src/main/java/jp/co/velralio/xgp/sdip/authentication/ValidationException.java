package jp.co.velralio.xgp.sdip.authentication;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;

/**
 * The exception indicate the data validation error.<br>
 */
public abstract class ValidationException extends AuthenticationException {

	private final String screenID;

	private final String partID;

	private final String localizedMessage;


	/**
	 * Constructor.<br>
	 *
	 * @param reason the failure reason
	 * @param message error message
	 * @param screenID screen id
	 * @param partID part id
	 * @param localizedMessage localized message
	 * @throws NullPointerException if partID is null
	 */
	protected ValidationException(AuthenticationException.Reason reason, String message,
			String screenID, String partID, String localizedMessage) {
		this(reason, message, null, screenID, partID, localizedMessage);
	}

	/**
	 * Constructor.<br>
	 *
	 * @param reason the failure reason
	 * @param message error message
	 * @param cause cause
	 * @param screenID screen id
	 * @param partID part id
	 * @param localizedMessage localized message
	 * @throws NullPointerException if partID is null
	 */
	protected ValidationException(AuthenticationException.Reason reason, String message, Throwable cause, String screenID,
			String partID, String localizedMessage) {
		// The super call must come first, so the partID check can only run after the base
		// exception is built.
		super(reason, message, cause);

		// partID is required while screenID and localizedMessage may be null.
		if (partID == null) {
			throw new NullPointerException("partID is null.");
		}

		this.screenID = screenID;
		this.partID = partID;
		this.localizedMessage = localizedMessage;
	}

	/**
	 * component id.<br>
	 *
	 * @return component id
	 */
	public final String getComponentID() {
		// Every validation error reports the fixed "platform" component id.
		return UIUtil.COMPONENT_ID;
	}

	/**
	 * screen id.<br>
	 *
	 * @return screen id
	 */
	public String getScreenID() {
		return screenID;
	}

	/**
	 * part id.<br>
	 *
	 * @return part id
	 */
	public String getPartID() {
		return partID;
	}

	/**
	 * localized message.<br>
	 *
	 * @return localized message
	 */
	public String getLocalizedMessage() {
		// With no localized message, this falls back to the base exception's localized message.
		if (localizedMessage == null) {
			return super.getLocalizedMessage();
		}
		return localizedMessage;
	}

}
