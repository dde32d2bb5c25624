package jp.co.velralio.xgp.sdip.security;

/**
 * SDiP-SecurityモジュールAPIで発生した例外
 *
 *
 */
public class SDiPSecurityException extends RuntimeException {
	/**
	 * This is unchecked, so its throws clauses are informational only and callers are not forced
	 * to handle it.
	 */
	private static final long serialVersionUID = -5584665211362957699L;

	/**
	 * {@link RuntimeException#RuntimeException()}を行う。
	 */
	public SDiPSecurityException() {
		super();
	}

	/**
	 * {@link RuntimeException#RuntimeException(String)}を行う。
	 *
	 * @param str
	 */
	public SDiPSecurityException(String str) {
		super(str);
	}

	/**
	 * {@link RuntimeException#RuntimeException(Throwable)}を行う。
	 *
	 * @param cause
	 */
	public SDiPSecurityException(Throwable cause) {
		super(cause);
	}

	/**
	 * {@link RuntimeException#RuntimeException(String, Throwable)}を行う。
	 *
	 * @param message
	 * @param cause
	 */
	public SDiPSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

}
