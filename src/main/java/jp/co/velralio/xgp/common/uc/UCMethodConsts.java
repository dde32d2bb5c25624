/*
 * Groups string constants for method, parameter and return-value names in three abstract nested
 * classes, whose static fields are read through the class name and never need an instance.
 */
package jp.co.velralio.xgp.common.uc;

/**
 * UnifiedClientのmethod定数
 */
public class UCMethodConsts
{

	/**
	 * 定数 - メソッド名
	 */
	public static abstract class MethodName
	{

		/**
		 * Each method-name string equals the name of the matching UnifiedClient method, for
		 * example getApplicationIdList.
		 */
		public static final String GET_APPLICATION_ID_LIST = "getApplicationIdList";

		public static final String GET_PROPERTY_NAME_LIST = "getPropertyNameList";

		public static final String GET_PROPERTY_VALUE = "getPropertyValue";

		public static final String GET_PROPERTIES = "getProperties";

		public static final String SET_PROPERTY = "setProperty";

		public static final String SET_PROPERTIES = "setProperties";

		public static final String CLEAR_PROPERTIES = "clearProperties";

		public static final String GET_DEVICE_PROPERTIES = "getDeviceProperties";

		public static final String GET_CAPABILITIES = "getCapabilities";

		public static final String SEND_MESSAGE = "sendMessage";
		
		public static final String GET_REQUESTER_ADDRESS = "getRequesterAddress";
	}

	/**
	 * 定数 - 引数名
	 */
	public static abstract class ParameterName
	{

		/**
		 * Several of these strings equal parameter names of UnifiedClient methods, such as
		 * applicationId, name, value and categories.
		 */
		public static final String APPLICATION_ID = "applicationId";

		public static final String NAME = "name";

		public static final String PROPERTIES = "properties";

		public static final String VALUE = "value";

		public static final String NAMES = "names";

		public static final String CATEGORIES = "categories";

		public static final String MESSAGE = "message";

		public static final String REQUESTER_ADDRESS = "requesterAddress";

		public static final String SUBJECT = "subject";
	}

	/**
	 * 定数 - 戻り値名
	 */
	public static abstract class ReturnValueName
	{

		public static final String ID_LIST = "idList";

		public static final String NAME_LIST = "nameList";

		/**
		 * Same literal as ParameterName.VALUE, so the two constants compare equal as strings.
		 */
		public static final String VALUE = "value";

		public static final String PROPERTIES = "properties";

		public static final String CAPABILITIES = "capabilities";

	}
}
