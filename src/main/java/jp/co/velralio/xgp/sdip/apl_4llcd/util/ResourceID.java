package jp.co.velralio.xgp.sdip.apl_4llcd.util;

/**
 * Utility class collects all resource IDs of the application.
 */
public final class ResourceID
{
    /**
     * resource label of application version
     */
    public static final String LABEL_VERSION = "SDiP_LCD_B6";
    
    /**
     * resource label of project mode
     */
    public static final String LABEL_PROJECT_MENU = "SDiP_LCD_B3";

    /**
     * resource label of metadata mode
     */
    public static final String LABEL_METADATA_UI_NEXT = "SDiP_LCD_B25";
    
    /**
     * resource label of Service -> Home ( 1eme niveau )
     */
    public static final String LABEL_SERVICE_HOME_1 = "SDiP_LCD_B33";

    /**
     * resource label of Service -> Machine state
     */
    public static final String LABEL_SERVICE_HOME = "SDiP_LCD_B34";

    /**
     * resource label of Configuration
     */
    public static final String LABEL_CONFIGURATION_1 = "SDiP_LCD_B43";

    /**
     * resource label of Service -> Add App
     */
    public static final String LABEL_SERVICE = "SDiP_LCD_B90";

    /**
     * resource label of Service -> Option
     */
    public static final String LABEL_SERVICE_OPTION = "SDiP_LCD_B92";

    /**
     * resource label of Configuration
     */
    public static final String LABEL_CONFIGURATION = "SDiP_LCD_B171";
    
    /**
     * resource label of Metadata UI List item
     */
    public static final String LABEL_METADATA_UI = "SDiP_LCD_B341";

    /**
     * resource label of scanning states in the status window (Scanning: No.
     * separator)
     */
    public static final String SCAN_STATUS_CONTINUE = "SDIP_LCD_B183_B184";

    /**
     * resource label of scanning states in the status window (Scanning: No.
     * (SADF) separator)
     */
    public static final String SCAN_STATUS_SADF_CONTINUE = "SDIP_LCD_B186";
    
    /**
     * resource label of scanning button in the status window (Scan Continue)
     */
    public static final String SCAN_BTN_CONTINUE = "SDiP_4LLCD_B8";

    /**
     * resource label of scanning button in the status window (Finish the scanning)
     */
    public static final String SCAN_BTN_STOP = "SDiP_4LLCD_B9";

    /**
     * resource label of the message displayed in the status window after the scanning is completed
     */
    public static final String SCAN_STATUS_COMPLETE = "SDiP_4LLCD_B17";

    /**
     * enable scanning message(scan button text)
     */
    public static final String SCAN_ENABLE_MSG = "SDiP_LCD_B245";

    /**
     * label on scanning button when application launched.
     */
    public static final String AUTO_LOGOFF_MSG = "SDiP_LCD_B246";

    /**
     * resource label of tip for the profile update window
     */
    public static final String UPDATE_PROFILE_DLG_TIP = "SDiP_LCD_B326";

    /**
     * resource label of update button label
     */
    public static final String UPDATE_BTN_LABEL = "SDiP_4LLCD_B2";

    /**
     * resource label of trial message (the fee body) att end of Xof
     */
    public static final String TRIAL_ISTRIAL = "SDiP_4LLCD_B22";
    /**
     * Prefix and suffix keys go with TRIAL_ISTRIAL and share its "B22" stem.
     */
    public static final String TRIAL_ISTRIAL_PREFIX = "SDiP_4LLCD_B22_1";
    public static final String TRIAL_ISTRIAL_SUFFIX = "SDiP_4LLCD_B22_3";
    /**
     * resource label of trial message (the end of the fee body) att end of Xof
     */
    public static final String TRIAL_FINISHED = "SDiP_4LLCD_B24";

    /**
     * resource label of trial message in case that trial server has not a count for this device.
     */
    public static final String TRIAL_UNABLE_TO_COUNT = "SDiP_4LLCD_B25";

    /** 
     * resource label of message displayed in the login window when connecting to server  
     */
    public static final String LOGIN_CONNECT = "SDiP_LCD_B363";

    /**
     * resource label of cancel button
     */
    public static final String WIND_CANCEL = "SDiP_4LLCD_B3";
    
    /**
     * resource label of login button
     */
    public static final String WIND_LOGIN = "SDiP_4LLCD_B4";

    /**
     * resource label of OK button
     */
    public static final String WIND_OK = "SDiP_4LLCD_B10";

    /**
     * resource label of project button(public key)
     */
    public static final String WIND_PROJECT = "SDiP_4LLCD_B6";

    /**
     * resource label of top button (utilisé par le projet comme bouton pour
     * refresh la liste des projets)
     */
    public static final String WIND_TOP = "SDiP_4LLCD_B15";

    /**
     * resource label of the select language button(for select language window)
     */
    public static final String WIND_LANGUAGE = "SDiP_4LLCD_B14";

    /**
     * resource label of project search dialog title
     */
    public static final String PROJ_SEARCH_DLG_TITLE = "SDiP_4LLCD_B19";

    /**
     * resource label of no project matche found message
     */
    public static final String PROJ_SEARCH_NO_MATCHE_MSG = "SDiP_4LLCD_B20";

    /**
     * resource label of project search result title
     */
    public static final String PROJ_SEARCH_RESULT_TITLE = "SDiP_4LLCD_B21";

    /**
     * resource label of project job message
     */
    public static final String PROJECT_JOB_MSG = "SDiP_LCD_B330";
    
    /**
     * resource label of Job window title
     */
    public static final String JOB_WIND_TITLE = "SDiP_LCD_B15";

    /**
     * resource label of Job table column "status"
     */
    public static final String JOB_COLUMN_STATUS = "SDiP_LCD_B17";

    /**
     * resource label of Job table column "project name"
     */
    public static final String JOB_COLUMN_PROJ_NAME = "SDiP_LCD_B18";

    /**
     * resource label of Job table column "Date"
     */
    public static final String JOB_COLUMN_DATE = "SDiP_LCD_B19";

    /**
     * resource label of Job table column "Scanned by"
     */
    public static final String JOB_COLUMN_USER_NAME = "SDiP_LCD_B20";

    /**
     * resource label of Job table column "Document name"
     */
    public static final String JOB_COLUMN_DOC_NAME = "SDiP_LCD_B21";

    /**
     * resource label of Job table column "Pages"
     */
    public static final String JOB_COLUMN_PAGES = "SDiP_LCD_B22";
    
    /** 
     * resource label of job state Ready
     */
    public static final String JOB_STATUS_READY = "SDiP_LCD_B317";
    
    /** 
     * resource label of job state processing
     */
    public static final String JOB_STATUS_PROCESSING = "SDiP_LCD_B318";
    
    /** 
     * resource label of job state Error (Warning): 3
     */
    public static final String JOB_STATUS_ERROR = "SDiP_LCD_B319";
    
    /** 
     * resource label of job state Fatal (Error): 4
     */
    public static final String JOB_STATUS_FATAL = "SDiP_LCD_B320";
    
    /** 
     * resource label of job state Suspend
     */
    public static final String JOB_STATUS_SUSPEND = "SDiP_LCD_B321";
    
    /** 
     * resource label of job state Complete: 6
     */
    public static final String JOB_STATUS_COMPLETE = "SDiP_LCD_B322";
    
    /** 
     * resource label of job state Job delete: 7
     */
    public static final String JOB_STATUS_DELETE = "SDiP_LCD_B323";
    
    /**
     * resource label of language window title
     */
    public static final String LANG_WIND_TITLE = "SDiP_4LLCD_B1";
    
    /**
     * resource label of language window JP button
     */
    public static final String LANG_TYPE_JP = "SDiP_LCD_B192";

    /**
     * resource label of language window English button
     */
    public static final String LANG_TYPE_EN = "SDiP_LCD_B193";

    /**
     * resource label of language window German button
     */
    public static final String LANG_TYPE_DE = "SDiP_LCD_B194";

    /**
     * resource label of language window French button
     */
    public static final String LANG_TYPE_FR = "SDiP_LCD_B195";

    /**
     * resource label of language window Italian button
     */
    public static final String LANG_TYPE_IT = "SDiP_LCD_B196";

    /**
     * resource label of language window Spanish button
     */
    public static final String LANG_TYPE_ES = "SDiP_LCD_B197";

    /**
     * resource label of language window Dutch button
     */
    public static final String LANG_TYPE_NL = "SDiP_LCD_B198";

    /**
     * resource label of language window set default language tip
     */
    public static final String LANG_WIND_TIP = "SDiP_LCD_B324";

    /**
     * resource label of metadata window title
     */
    public static final String METADATA_TITLE = "SDiP_4LLCD_B5";

    /**
     * resource label of scanning start message
     */
    public static final String METADATA_SCAN_START_MESSAGE = "SDiP_4LLCD_B13";

    /**
     * resource label of authentication window title
     */
    public static final String AUTH_TITLE = "SDiP_4LLCD_B12";

    /**
     * resource label of message displayed when the logoff button is clicked
     */
    public static final String LOGOUT_CONFIRM_MESSAGE = "SDiP_4LLCD_B11";
    
    /**
     * resource label of error message displayed when Change Screen are failed.
     */
    public static final String ERROR_CHANGE_SCREEN = "SDiP_LCD_B295";
    
    /**
     * resource label of logoff message displayed when the application is closed.
     */
    public static final String ERROR_AUTO_LOGOUT = "SDiP_LCD_B296";
    
    /**
     * resource label of error message displayed when GetSummary fails
     */
    public static final String ERROR_GET_SUMMARY = "SDiP_LCD_B297";

    /**
     * resource label of error message displayed when getting the job log fails
     */
    public static final String ERROR_GET_JOBLOG = "SDiP_LCD_B298";

    /**
     * resource label of error message displayed when Deploy service stil fails.
     */
    public static final String ERROR_INVOKE_SERVICE = "SDiP_LCD_B299";

    /**
     * resource label of error message displayed when Delivery service still fails after deploy service.
     */
    public static final String ERROR_DELIVERY_SCAN_DOC = "SDiP_LCD_B300";
    
    /**
     * resource label of error message displayed when app fails to load icons.
     */
    public static final String ERROR_IMPORT_ICONS = "SDiP_LCD_B301";
    
    /**
     * resource label of error message displayed when SDiPResource fails to
     * transmit images via appkit. 
     */
    public static final String ERROR_DELIVERY_FAX_DOC = "SDiP_LCD_B302";
    
    /**
     * resource label of error message displayed when project.xml fails to be loaded.
     */
    public static final String ERROR_LOAD_PROJECT = "SDiP_LCD_B303";
    
    /**
     * resource label of error message displayed when profile.xml fails to be loaded
     */
    public static final String ERROR_LOAD_PROFILE = "SDiP_LCD_B304";

    /**
     * resource label of error message displayed when failed to define the MIME type of an image.
     */
    public static final String ERROR_ANALYZE_IMAGE_FILE = "SDiP_LCD_B305";

    /**
     * resource label of label of error message displayed when failed to define the paper size of an image.
     */
    public static final String ERROR_SPECIFY_PAPER_SIZE = "SDiP_LCD_B306";
    
    /**
     * resource label of error message displayed when an unexpected error occurs 
     * (Exception occurs at the point where is not covered by the code, 
     * or data which causes exception detected when resource data or some other data is loaded)
     */
    public static final String ERROR_UNEXPECTED = "SDiP_LCD_B307";
    
    /**
     * resource label of error message displayed when failed to communiate with server
     */
    public static final String ERROR_CONN_SERVER = "SDiP_LCD_B314";
    
    /**
     * the error message when GMS Appkit authentification failed
     */
    public static final String ERROR_AUTH = "SDiP_LCD_B342";
    
    /**
     * the tip for listing all projects.
     */
    public static final String TIP_LISTING_MSG = "SDiP_LCD_B365";                  

    /**
     * the text to the "Start the application" tip
     */
    public static final String TIP_STARING_APP_MSG = "SDiP_LCD_B368";

    /**
     * the tip for searching.
     */
    public static final String TIP_SEARCHING_MSG = "SDiP_LCD_B369";                  

    /**
     * the tip for the subfolder.
     */
    public static final String TIP_BROSE_SUBFOLDER_MSG = "SDiP_LCD_B371";
    
    /**
     * the tip for return to upper folder.
     */
    public static final String TIP_RETURN_PARENT_MSG = "SDiP_LCD_B372";
    
    /**
     * No other constant here holds this key.
     */
    public static final String ERROR_DELIVERY_DATA = "SDiP_LCD_B333";

    /**
     * the tip for refresh the list of Project jobs.
     */
    public static final String TIP_REFRESHING_MSG = "SDiP_LCD_B345";
    
    /**
     * the error message displayed when scanning fails.
     */
    public static final String ERROR_SCAN_FAILED_MSG = "SDiP_LCD_B349_B350";
    
    /**
     * the message for switching to metadata ui screen.
     */
    public static final String TIP_SWITCHING_SCREEN_MSG = "SDiP_LCD_B351_B352";
    
    /**
     * the error message "Failed to start the application."
     */
    public static final String ERROR_START_APP = "SDiP_LCD_B94";
    
    /**
     * the error message "Event failed."
     */
    public static final String ERROR_EVENT_FAILED = "SDiP_LCD_B291";

    /**
     * the error message "Refresh the list failed."
     */
    public static final String ERROR_REFRESH_MSG = "SDiP_LCD_B346";    
    
    
    /**
     * the error message for invalid server info
     */
    public static final String ERROR_INVALID_SERVER_INFO = "SDiP_LCD_B347";
    
    /**
     * the reply error code of Hard disk full is detected when scanning
     */
    public static final String HARD_DISK_FULL = "40200001";
    
    /**
     * These constants are named after their own key, so the name gives no separate meaning.
     */
    public static final String SDiP_LCD_B96 = "SDiP_LCD_B96";

    /**
     * Its error code is MEMORY_ERROR_ERRCODE below.
     */
    public static final String MEMORY_ERROR = "SDiP_LCD_B97";

    public static final String SDiP_LCD_B145 = "SDiP_LCD_B145";

    public static final String SDiP_LCD_B147 = "SDiP_LCD_B147";

    public static final String SDiP_LCD_B289 = "SDiP_LCD_B289";

    public static final String SDiP_LCD_B312 = "SDiP_LCD_B312";

    public static final String SDiP_LCD_B313 = "SDiP_LCD_B313";
    
    /**
     * Holds the same key as ERROR_CONN_SERVER, so editing one leaves the other unchanged.
     */
    public static final String SDiP_LCD_B314 = "SDiP_LCD_B314";
    
    public static final String SDiP_LCD_B332 = "SDiP_LCD_B332";
    
    /**
     * Holds the same key as ERROR_AUTH.
     */
    public static final String SDiP_LCD_B342 = "SDiP_LCD_B342";

    /**
     * Holds the same key as TIP_REFRESHING_MSG.
     */
    public static final String SDiP_LCD_B345 = "SDiP_LCD_B345";
    
    public static final String SDiP_LCD_B348 = "SDiP_LCD_B348";
    
    public static final String SDiP_LCD_B375 = "SDiP_LCD_B375";
    
    public static final String SDiP_LCD_B377 = "SDiP_LCD_B377";

    /**
     * Holds the same key as LABEL_SERVICE_HOME_1.
     */
    public static final String REQUIRED_OUTPUT_SAMMARY = "SDiP_LCD_B33";

    public static final String REQUIRED_FILTER_SAMMARY = "SDiP_LCD_B181";

    public static final String OPTIONAL_OUTPUT_SUMMARY = "SDiP_LCD_B37";
    
    public static final String SDiP_Plgin_00067 = "SDiP_Plgin_00067";
    
    /**
     * Each _ERRCODE pairs with the message constant of the same prefix. The codes run from
     * 40200010 to 40200020, apart from HARD_DISK_FULL, which is 40200001.
     */
    public static final String SDiP_LCD_B96_ERRCODE = "40200010";
    
    public static final String MEMORY_ERROR_ERRCODE = "40200011";

    public static final String SDiP_LCD_B145_ERRCODE = "40200012";

    public static final String SDiP_LCD_B289_ERRCODE = "40200013";

    public static final String SDiP_LCD_B312_ERRCODE = "40200014";

    public static final String SDiP_LCD_B313_ERRCODE = "40200015";
    
    public static final String SDiP_LCD_B314_ERRCODE = "40200016";
    
    public static final String SDiP_LCD_B332_ERRCODE = "40200017";
    
    public static final String SDiP_LCD_B342_ERRCODE = "40200018";
    
    public static final String SDiP_Plgin_00067_ERRCODE = "40200019";
    
    /**
     * Pairs with ERROR_INVOKE_SERVICE, which holds the "SDiP_LCD_B299" key.
     */
    public static final String SDiP_LCD_B299_ERRCODE = "40200020";
    
}
