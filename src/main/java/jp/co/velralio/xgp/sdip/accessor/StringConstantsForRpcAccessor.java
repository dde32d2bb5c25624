/*
 * Holds the shared string names for XML attributes, argument type tags and log fields used by the
 * RPC accessors; RpcResponseSetter, for example, tags a return value by setting TYPE to
 * STRING_TYPE.
 */
package jp.co.velralio.xgp.sdip.accessor;

public class StringConstantsForRpcAccessor {
	public static final String TYPE = "type";
	public static final String INDEX = "index";
	public static final String ID = "id";
	
	public static final String LIST_TYPE ="list";
	public static final String MAP_TYPE = "map";
	public static final String STRING_TYPE = "string";
	public static final String CDATA_TYPE = "cdata";
	public static final String SUBJECT_TYPE = "subject";
	public static final String INT_TYPE = "int";
	public static final String LONG_TYPE = "long";
	public static final String BOOLEAN_TYPE = "boolean";

	public static final String ELEMENT = "element";
	public static final String KEY = "key";

	public static final String NAME = "name";
	public static final String ENCRYPT = "encrypt";
	public static final String ENCRYPTED_BLOCK = "encryptedBlock";

	public static final String TRUE_STR = "true";
	public static final String FALSE_STR = "false";
	
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String DUMMY_JOB_ID = "";
	/**
	 * Passed as the component identifier in each SystemLog.writeError call of the accessors.
	 */
	public static final String COMPONENT_ID = "sdipprsc";
	public static final int ERROR_CODE_NOT_SPECIFIED_ERROR = 0;
	public static final int ACTION_CODE_NOT_SPECIFIED_ACTION = 0;
	/**
	 * Three fields share the value 0, and the initialize, encryption and internal codes below
	 * share one number, so a log code alone does not identify which of them applied.
	 */
	public static final int ERROR_CODE_IGNORABLE_ERROR = 0;
	public static final int ERROR_CODE_INITIALIZE_ERROR = 30200998;
	public static final int ERROR_CODE_ENCRYPTION_ERROR = 30200998;
	public static final int ERROR_CODE_INTERNAL_ERROR = 30200998;
	public static final int ERROR_CODE_UNEXPECTED_ERROR = 30200999;
}
