package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Map;

/**
 * UIActionHandlerFactory.java 
 * This interface acts as a factory
 * which acts builds the event handler
 * for various events based on the parameters.
 * <p>The interface defines constants for event categories
 * and actions.
 * 
 */
public interface UIActionHandlerFactory 
{
	/** Name of the change screen category  */
	public static final String CATEGORY_CHANGESCREEN	= "changeScreen";
	/** Name of the other UI category */
	public static final String CATEGORY_UIEVENT			= "uiEvent";
	
	/** Name of the get version action */
	public static final String ACTION_GET_VERSION			= "version";
	/** Name of the get user infor action */
	public static final String ACTION_GET_USER				= "getUser";
	/** Name of the show user info action */
	public static final String ACTION_SHOW_USERINFO			= "showUserInfo";
	/** Name of the get user information action */
	public static final String ACTION_GET_USERINFO			= "getUserInfo";
	/** Name of the set job log toggle action */
	public static final String ACTION_SET_JOBLOG_TOGGLE		= "setJobLogToggle";
	/** Name of the is available project action */
	public static final String ACTION_AVAILABLE_PRJ		    = "isAvailableProject";
	/** Name of the login action */
    public static final String ACTION_LOGIN                 = "login";
    /** Name of the logout action */
	public static final String ACTION_LOGOUT				= "logout";
	/** Name of the get job log action */
	public static final String ACTION_GET_JOBLOG			= "getJobLog";
	/** Name of the screen check action*/
	public static final String ACTION_SCREEN_CHECK				= "screenCheck";
	/** Name of the update screen action */
	public static final String ACTION_UPDATE_SCREEN			= "updateScreen";

	/** Name of the plugin action */
	public static final String ACTION_DO_PLUGIN	= "doPlugin";

	/** Name of the confirm plugin text action */
	public static final String ACTION_CONFIRM_TEXT	= "pluginConfirmText";
	
        /** Name of the close dialog action */
        public static final String ACTION_CLOSE_DIALOG = "closeDialogAction";

	/** Name of the reset language action */
	public static final String ACTION_RESET_LANGUAGE = "resetLanguageAction";
	
        /** Name of the regist language action */
        public static final String ACTION_REGIST_LANGUAGE = "registLanguageAction";
	
	/** Name of the get document name action */
	public static final String ACTION_GET_DOCUMENT_NAME = "getDocumentName";
	
	/** Name of the change application action */
	public static final String ACTION_CHANGE_APPLICATION = "changeApplication";

	/** Name of the plugin id optional value */
	public static final String OPTIONAL_PLUGINID = "pluginId";
	
	/** Name of the plugin index optional value */
    public static final String OPTIONAL_PLUGININDEX = "pluginIndex";
    
    /** Name of the service screen id optional value */
    public static final String OPTIONAL_SERVICE_SCREEN_ID = "ServiceSID";
    
    /** Name of the text type optional value */
    public static final String OPTIONAL_TEXT_TYPE = "textType";
    
    /** Name of the close dialog type optional value */
    public static final String OPTIONAL_CLOSE_TYPE = "closeDialogType";
    
    /** Name of the screen id optional value */
    public static final String OPTIONAL_SCREEN_ID = "screenId";
    
    /** Name of the screen type optional value */
    public static final String OPTIONAL_SCREEN_TYPE = "screnType";
    
    /** Name of the updateLangType optional value */
    public static final String OPTIONAL_UPDATE_LANG_TYPE 		= "updateLanguageType";

	/** Name of the joblog display item optional value */
	public static final String OPTIONAL_JOBLOG_DISPLAY_ITEM = "displayItem";
	
	/**
	 * This API creates custom plugin action handler
	 * for the specific category,action and optional
	 *
	 * @param categoryId Name of the event ID
	 * @param actionId Name of the action ID
	 * @param optional Hashmap object with parameter dependent on the event.
	 * @return Custom action handler built accordingly
	 */
	public UIActionHandler createHandler( String categoryId, String actionId, Map optional );
}
