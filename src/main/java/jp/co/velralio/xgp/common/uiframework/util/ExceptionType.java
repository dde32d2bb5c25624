/*
 * Integer error codes for UI framework failures, one constant per failure kind, such as missing
 * resources or XML, parse errors, executor and parts creation failures, and an unexpected-error
 * code. The eleven values run consecutively in a single range.
 */
package jp.co.velralio.xgp.common.uiframework.util;

public class ExceptionType {
	public static final int RESOURCE_NOT_FOUND     = 20100001;
	public static final int CREATE_EXECUTOR_FAIL   = 20100002;
	public static final int CREATE_UIPARTS_FAIL    = 20100003;
	public static final int XML_NOT_FOUND          = 20100004;
	public static final int PARSE_XML_ERROR        = 20100005;
	public static final int SCREEN_NOT_FOUND       = 20100006;
	public static final int UIPARTS_NOT_FOUND      = 20100007;
	public static final int GET_SCREEN_DATA_ERROR  = 20100008;
	public static final int BUILD_UIPARTS_FAIL     = 20100009;
	public static final int EXECUTOR_ACTION_FAIL   = 20100010;
	public static final int UNEXPECTED_ERROR       = 20100011;
}
