package jp.co.velralio.xgp.common.authorization;

import jp.co.velralio.xgp.common.authentication.AbstractException;

/**
  * exception in Admin classes (exceptions other than SQLException)
  */
public class AdministrationException extends AbstractException {
	public AdministrationException(Reason r) {
		super(r);
	}
	public AdministrationException(Reason r, String message) {
		super(r, message);
	}
	public AdministrationException(Reason r, Throwable cause) {
		super(r, cause);
	}
	public AdministrationException(Reason r, String message, Throwable cause) {
		super(r, message, cause);
	}
	
	public static final class Reason extends AbstractReason {
		/**
		 * This counter is used only while the constants below are built: INVALID_ROLE_ID gets 0,
		 * ROLE_NAME_EXISTS 1 and UNKNOWN_USER_NAME 2.
		 */
		private static int nextCode = 0;
		private Reason() {
			// Each new constant takes the next code in declaration order, so inserting or
			// reordering constants shifts the codes of those after it.
			this(nextCode++);
		}
		private Reason(int code) {
			super(11102000, code);
		}
		/**
		 * role_id has not useful value.
		 */
		public static final Reason INVALID_ROLE_ID = new Reason();
		/**
		 * the role name already exists.
		 */
		public static final Reason ROLE_NAME_EXISTS = new Reason();
		/**
		 * the user name is unknown.
		 */
		public static final Reason UNKNOWN_USER_NAME = new Reason();
	}
}
