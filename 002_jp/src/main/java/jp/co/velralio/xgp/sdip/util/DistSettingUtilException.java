package jp.co.velralio.xgp.sdip.util;

/**
 * <p>
 * このクラスは例外ユーティリティクラスです。
 * </p>
 */
public class DistSettingUtilException extends Exception {

	/**
	 * Exception is Serializable, so a fixed identifier keeps serialized forms compatible while the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1;	// Serializable のバージョン識別子


// フィールド変数 ---------------------------------------------------------------------------
	/**
	 * 例外種別
	 */
	private ExceptionType type;
	/**
	 * component ID
	 */
	private String component_ID = null;
	/**
	 * error code
	 */
	private int error_Code = 0;
	/**
	 * action code
	 */
	private int action_Code = 0;

// <Methods> ----------------------------------------------------------------------------------------
	/**
	 * コンストラクタです。
	 */
	private DistSettingUtilException() {
		// Being private, this cannot be called from outside. Every public constructor requires a
		// type and a message.
		this.type = null;
		this.component_ID = null;
		this.error_Code = 0;
		this.action_Code = 0;
	}

	/**
	 * 例外を構築します。
	 * @param p_ecl 例外種別
	 * @param p_comp component の ID
	 * @param p_errc ErrorCode
	 * @param p_msg メッセージ
	 */
	public DistSettingUtilException(ExceptionType p_ecl, String p_comp, int p_errc, String p_msg) {
		// The action code stays 0 when this constructor is used.
		super(p_msg);
		this.type = p_ecl;
		this.component_ID = p_comp;
		this.error_Code = p_errc;
	}

	/**
	 * 例外を構築します。
	 * @param p_ecl 例外種別
	 * @param p_comp component の ID
	 * @param p_errc ErrorCode
	 * @param p_actc ActionCode
	 * @param p_msg メッセージ
	 */
	public DistSettingUtilException(ExceptionType p_ecl, String p_comp, int p_errc, int p_actc, String p_msg) {
		super(p_msg);
		this.type = p_ecl;
		this.component_ID = p_comp;
		this.error_Code = p_errc;
		this.action_Code = p_actc;
	}

	/**
	 * 例外種別を返します。
	 * @return ExceptionType 例外種別
	 */
	public ExceptionType getType() {
		return type;
	}

	/**
	 * 例外種別の名前を返します。
	 * @return String 例外種別の名前
	 */
	public String getName() {
		// Throws NullPointerException if the exception was built with a null type, because the
		// constructors accept null.
		return type.getName();
	}

	/**
	 * component ID getter
	 * @return String this.component_ID
	 */
	public String getComponentID() {
		return component_ID;
	}
	/**
	 * component ID setter
	 * @param p_comp component の ID
	 */
	public void setComponentID(String p_comp) {
		this.component_ID = p_comp;
	}

	/**
	 * error code getter
	 * @return int this.error_Code
	 */
	public int getErrorCode() {
		return error_Code;
	}
	/**
	 * error code setter
	 * @param p_code ErrorCode
	 */
	public void setErrorCode(int p_code) {
		this.error_Code = p_code;
	}

	/**
	 * action code getter
	 * @return int this.action_Code
	 */
	public int getActionCode() {
		return action_Code;
	}
	/**
	 * action code setter
	 * @param p_code ActionCode
	 */
	public void setActionCode(int p_code) {
		this.action_Code = p_code;
	}


	/**
	 * 例外種別を表す列挙クラスです。
	 */
	public static class ExceptionType {
		/**
		 * The constructors are private, so these constants are the only instances that can exist.
		 * Two types are therefore the same exactly when they are the same object, and comparing
		 * them with == is enough.
		 */
		public static final ExceptionType DISTSETTING_NON_EXECUTABLE_OPERATION =
				new ExceptionType("DISTSETTING_NON_EXECUTABLE_OPERATION");
		public static final ExceptionType DISTSETTING_ITEM_NOT_EXIST =
			new ExceptionType("DISTSETTING_ITEM_NOT_EXIST");
		public static final ExceptionType FAIL_TO_SAVE_XMLS =
			new ExceptionType("FAIL_TO_SAVE_XMLS");
		public static final ExceptionType DISTSETTING_FILE_NOT_FOUND =
				new ExceptionType("DISTSETTING_FILE_NOT_FOUND");
		public static final ExceptionType DISTSETTING_IO_EXCEPTION =
				new ExceptionType("DISTSETTING_IO_EXCEPTION");
		public static final ExceptionType DISTSETTING_UNKNOWN_DATASTORE_EXCEPTION =
			new ExceptionType("DISTSETTING_UNKNOWN_DATASTORE_EXCEPTION");
		public static final ExceptionType DISTSETTING_ITEM_ALREADY_EXIST =
			new ExceptionType("DISTSETTING_ITEM_ALREADY_EXIST");
		public static final ExceptionType DISTSETTING_PARAMETER_ERROR =
			new ExceptionType("DISTSETTING_PARAMETER_ERROR");
		public static final ExceptionType DISTSETTING_UNEXPECTED_EXCEPTION =
			new ExceptionType("DISTSETTING_UNEXPECTED_EXCEPTION");
		public static final ExceptionType INTERNAL_ERROR =
			new ExceptionType("INTERNAL_ERROR");
		public static final ExceptionType UNEXPECTED_EXCEPTION =
			new ExceptionType("UNEXPECTED_EXCEPTION");

		///例外種別の名前
		private final String exception_name;

		/**
		 * コンストラクタです。名前なしでの生成は許可しません。
		 */
		private ExceptionType() throws Exception{
			// This blocks creating a type without a name. Nothing in the class calls it.
			throw new Exception("The exception name not specified.");
		}

		/**
		 * 例外種別を名前とともに生成します。
		 * @param p_typ 例外種別の名前
		 */
		private ExceptionType(String p_typ) {
			this.exception_name = p_typ;
		}

		/**
		 * exception name getter
		 * @return String this.exception_name
		 */
		public String getName() {
			return exception_name;
		}

	}

}
