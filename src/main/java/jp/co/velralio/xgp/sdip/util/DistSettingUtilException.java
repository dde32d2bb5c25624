/*
 * A checked exception that carries an ExceptionType category, a component id, an error code and an
 * action code alongside the message. ExceptionType works as a fixed set of named instances with
 * private constructors, so categories can be compared by reference or by getName. The error code,
 * action code and component id can be changed through setters after the exception is thrown.
 * getName delegates to the stored type.
 */
package jp.co.velralio.xgp.sdip.util;

public class DistSettingUtilException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so every instance built outside this class comes through a constructor that assigns
	 * a type and codes.
	 */
	private DistSettingUtilException() {
		type = null;
		component_ID = null;
		error_Code = 0;
		action_Code = 0;
	}

	/**
	 * With this constructor the action code keeps its field default of 0.
	 */
	public DistSettingUtilException(ExceptionType _type, String _component_ID,
			int _error_Code, String message) {
		super(message);
		type = _type;
		component_ID = _component_ID;
		error_Code = _error_Code;
	}

	public DistSettingUtilException(ExceptionType _type, String _component_ID,
			int _error_Code, int _action_Code, String message) {
		super(message);
		type = _type;
		component_ID = _component_ID;
		error_Code = _error_Code;
		action_Code = _action_Code;
	}

	public ExceptionType getType() {
		return type;
	}

	/**
	 * Throws NullPointerException if the exception was built with a null type.
	 */
	public String getName() {
		return type.getName();
	}

	public String getComponentID() {
		return component_ID;
	}

	public void setComponentID(String _component_ID) {
		component_ID = _component_ID;
	}

	public int getErrorCode() {
		return error_Code;
	}

	public void setErrorCode(int _error_Code) {
		error_Code = _error_Code;
	}

	public int getActionCode() {
		return action_Code;
	}

	public void setActionCode(int _action_Code) {
		action_Code = _action_Code;
	}

	private ExceptionType type;

	private String component_ID;

	private int error_Code;

	private int action_Code;

	/**
	 * No instances exist beyond the constants below, because both constructors are private.
	 */
	public static class ExceptionType {
		public static final ExceptionType DISTSETTING_NON_EXECUTABLE_OPERATION = new ExceptionType(
				"DISTSETTING_NON_EXECUTABLE_OPERATION");

		public static final ExceptionType DISTSETTING_ITEM_NOT_EXIST = new ExceptionType(
				"DISTSETTING_ITEM_NOT_EXIST");

		public static final ExceptionType FAIL_TO_SAVE_XMLS = new ExceptionType(
			"FAIL_TO_SAVE_XMLS");

		public static final ExceptionType DISTSETTING_FILE_NOT_FOUND = new ExceptionType(
				"DISTSETTING_FILE_NOT_FOUND");

		public static final ExceptionType DISTSETTING_IO_EXCEPTION = new ExceptionType(
				"DISTSETTING_IO_EXCEPTION");

		public static final ExceptionType DISTSETTING_UNKNOWN_DATASTORE_EXCEPTION = new ExceptionType(
				"DISTSETTING_UNKNOWN_DATASTORE_EXCEPTION");

		public static final ExceptionType DISTSETTING_ITEM_ALREADY_EXIST = new ExceptionType(
				"DISTSETTING_ITEM_ALREADY_EXIST");

		public static final ExceptionType DISTSETTING_PARAMETER_ERROR = new ExceptionType(
				"DISTSETTING_PARAMETER_ERROR");

		public static final ExceptionType DISTSETTING_UNEXPECTED_EXCEPTION = new ExceptionType(
				"DISTSETTING_UNEXPECTED_EXCEPTION");

		public static final ExceptionType INTERNAL_ERROR = new ExceptionType(
				"INTERNAL_ERROR");

		public static final ExceptionType UNEXPECTED_EXCEPTION = new ExceptionType(
				"UNEXPECTED_EXCEPTION");

		/**
		 * Always throws, so no ExceptionType can exist without a name.
		 */
		private ExceptionType() throws Exception {
			throw new Exception("The exception name not specified.");
		}

		private ExceptionType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		private final String name;
	}
}
