/*
 * Constants naming resource IDs for exception messages; several share a value, so
 * CREATE_APP_SCREEN_FAIL and SWITCH_SCREEN_FAIL, for example, show the same text.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

/**
 * Resource keys and identifiers for exception messages.
 */
public final class ExceptionType {

	public final static String CREATE_APP_SCREEN_FAIL = "SDiP_LCD_B295";

	public final static String LOAD_PROFILE_FAIL = "SDiP_LCD_B304";
	
	public final static String CREATE_PROFILE_SCREEN_FAIL = "SDiP_LCD_B295";

	public final static String SWITCH_SCREEN_FAIL = "SDiP_LCD_B295";
	
	public final static String LOAD_PROFILE_PROPERTY_FAIL = "SDiP_LCD_B304";

	public final static String LOAD_PROJECT_FAIL = "SDiP_LCD_B303";

	public final static String UNEXPECTED_EXCEPTION = "SDiP_LCD_B307";
	
	public final static String GET_JOG_LOG_FAIL = "SDiP_LCD_B298";
	
	public final static String LOGIN_ERROR = "SDiP_LCD_B342";
	
	/**
	 * These two hold plain names rather than SDiP_LCD_ resource IDs.
	 */
	public final static String SSA_EXCEPTION = "SSA_EXCEPTION";
	
	public final static String ACL_EXCEPTION = "ACL_EXCEPTION";

}
