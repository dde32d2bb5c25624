/*
 * Gathers the string literals this package shares into one holder: method identifiers, parameter
 * and result keys, request and response file names, document property keys and a few settings
 * keys. The class has only public static final String fields and no methods or mutable state, so
 * there is no call order to keep. Each field except the two distribution-setting item types is set
 * from a literal and is therefore a compile-time constant that Java copies into every class
 * reading it, so a changed value reaches those callers only after they are recompiled as well.
 */
package jp.co.velralio.xgp.sdip.ssa;

import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;

/**
 * Fields are grouped by name prefix, and their values are compared as case-sensitive strings, so
 * even a change of letter case in one value makes it a different key.
 */
public class CommonConsts {


    /**
     * The value of METHODNAME_LOGIN is a prefix of METHODNAME_LOGIN_WITH_SUBJECT ("login" and
     * "loginWithSubject"), so only an exact equality test tells the two method names apart.
     */
    public static final  String METHODNAME_CHANGESCREEN = "changeScreen";

    public static final  String METHODNAME_DOACTION = "doAction";

    public static final  String METHODNAME_LOGIN = "login";
    
    public static final String METHODNAME_LOGIN_WITH_SUBJECT = "loginWithSubject";

    public static final  String METHODNAME_LOGOUT = "logout";

    public static final  String METHODNAME_EXECUTE = "execute";

    public static final  String METHODNAME_TRANSMIT = "transmit";

    public static final  String METHODNAME_GETTRANSMITEDFILEINFO = "GetTransmitedFileInfo";

    public static final  String METHODNAME_GETDISTSETTINGITEMPROP = "getDistSettingItemProp";

    public static final  String METHODNAME_GETJOBLOGINFOLIST = "getJobLogInfoList";

    public static final  String METHODNAME_GETCONFIRMTEXT = "getConfirmText";

    public static final  String METHODNAME_LOADICONFILEFROMPLUGIN= "loadIconFileFromPlugin";
    
    public static final  String METHODNAME_LOADICONFILEFROMDISTSETTINGITEM = "loadIconFileFromDistSettingItem";

    public static final  String METHODNAME_GETMAINTENANCETYPE = "getMaintenanceType";

    public static final  String METHODNAME_GETDEFAULTLANGUAGE = "getDefaultLanguage";

    public static final  String METHODNAME_GETDOCCOUNT = "getDocCount";

    public static final  String METHODNAME_GETLOADINFO = "getLoadInfo";

    public static final  String METHODNAME_GETERRORJOBLIST = "getErrorJobList";

    /**
     * The value of METHODNAME_GETLOADBALANCETARGETURL is this value without its final "s", so a
     * prefix match on the shorter one would also accept this one.
     */
    public static final  String METHODNAME_GETLOADBALANCETARGETURLS = "getLoadBalanceTargetUrls";

    public static final  String METHODNAME_GETLOADBALANCETARGETURL = "getLoadBalanceTargetUrl";

    public static final  String METHODNAME_DETECTSERVER = "detectServer";

    public static final  String METHODNAME_ISACCESSIBLEWITHACL = "isAccessibleWithACL";

    public static final  String PARAMNAME_ISSUBJECTREQUIRED = "isSubjectRequired";

    public static final  String PARAMNAME_SUBJECTCACHE = "subjectCache";
    /** パラメータ名:Armadaモード */
    public static final  String PARAMNAME_ISARMADAMODE = "isArmadaMode";

    public static final  String METHODNAME_ISTRIGGEREVENTREQUIRED = "isTriggerEventRequired";

    public static final  String METHODNAME_TRIGGEREVENT = "triggerEvent";

    public static final  String METHODNAME_GETINITIALPARAMETERS = "getInitialParameters";

    public static final  String METHODNAME_GETUI = "getUI";

    public static final  String METHODNAME_LOADAUTHSCREEN = "loadAuthScreen";
    
    public static final  String METHODNAME_GETACCESSIBLEPRJIDS = "getAccessiblePrjIds";


    /**
     * Parameter keys start here; "partsID" and "eventID" end in an upper-case ID while "partId"
     * and "itemId" do not, so each key must be spelled exactly as stored here.
     */
    public static final  String PARAMNAME_CATEGORY = "category";

    public static final  String PARAMNAME_TARGETID = "targetid";

    public static final  String PARAMNAME_TARGETPARAM = "targetparam";

    public static final  String PARAMNAME_SYSTEMPARAMETERS = "systemParameters";

    public static final  String PARAMNAME_UIPARTS = "uiParts";

    public static final  String PARAMNAME_TRANSMITSTATUSMAP = "transmitStatusMap";

    public static final  String PARAMNAME_FILEID = "fileid";

    public static final  String PARAMNAME_CURRENTPROJECTID = "currentProjectId";

    public static final  String PARAMNAME_PLUGINID = "pluginId";

    public static final  String PARAMNAME_PLUGINTYPE = "pluginType";

    public static final  String PARAMNAME_PLUGININDEX = "pluginIndex";

    public static final  String PARAMNAME_PARTSID = "partsID";

    public static final  String PARAMNAME_EVENTID = "eventID";

    public static final  String PARAMNAME_AUTHPROFILEID = "authProfileId";

    public static final  String PARAMNAME_USERINFO = "userInfo";

    public static final  String PARAMNAME_LANGUAGE = "language";

    public static final  String PARAMNAME_ID = "id";

    public static final  String PARAMNAME_FILEORDER = "fileOrder";

    public static final  String PARAMNAME_DOCBASICPROP = "docBasicProp";

    public static final  String PARAMNAME_FILEPROP = "fileProp";

    public static final  String PARAMNAME_ITEMID = "itemId";

    public static final  String PARAMNAME_ITEMTYPE = "itemType";

    public static final  String PARAMNAME_GETSYSTEMVERSION = "getSystemVersion";

    public static final  String PARAMNAME_SEARCHPARAM = "searchParam";

    public static final  String PARAMNAME_OPTIONPARAM = "optionParam";

    public static final  String PARAMNAME_OPTIONPARAM_LOGREADEROPTIONKEY = "logReaderOptionKey";

    public static final  String PARAMNAME_OPTIONPARAM_LOGREADEROPTIONVALUE = "logReaderOptionValue";

    public static final  String PARAMNAME_OPTIONPARAM_STRINGKEY = "stringKey";

    public static final  String PARAMNAME_OPTIONPARAM_STRINGVALUE = "stringValue";

    public static final  String PARAMNAME_PARAMETER = "parameter";

    public static final  String PARAMNAME_LINELENGTH = "lineLength";

    public static final  String PARAMNAME_LINECOUNT = "lineCount";

    /**
     * Holds the same string as RETURNVALUE_SIMPLERESULT_SCREENID, so in one string-keyed map an
     * entry stored under either constant is read back under the other.
     */
    public static final  String PARAMNAME_SCREENID = "screenId";

    public static final  String PARAMNAME_PARTID = "partId";

    public static final  String PARAMNAME_ICONNAME = "iconName";

    public static final  String PARAMNAME_MAINSERVERURL = "mainServerUrl";

    public static final  String PARAMNAME_FILE_SIZE = "fileSize";
    
    public static final  String PARAMNAME_FILE_NAME = "fileName";
    
    public static final  String PARAMNAME_KEY_INFO = "keyInfo";
    
    public static final  String PARAMNAME_SAVE_PATH = "savePath";

    public static final  String PARAMNAME_SYNC_TYPE = "syncType";
    
    public static final  String PARAMNAME_DEVICES = "devices";
    
    public static final  String PARAMNAME_SETTING_DATA = "settindData";
    
    public static final  String PARAMNAME_PROFILE_ID = "profileId";
    
    public static final  String PARAMNAME_IS_SECONDARY_SERVER = "isSecondaryServer";


    /**
     * The first three values are capitalized type names while RETURNVALUE_BOOLEAN holds the
     * lower-case "boolean", so a lookup by type name has to use exactly these spellings.
     */
    public static final  String RETURNVALUE_MAP = "Map";

    public static final  String RETURNVALUE_LIST = "List";

    public static final  String RETURNVALUE_STRING = "String";

    public static final  String RETURNVALUE_BOOLEAN = "boolean";

    /**
     * All seven following SimpleResult_ values share the prefix "SimpleResult_", but
     * RETURNVALUE_SIMPLERESULT_SCREENID is plain "screenId" and falls outside it;
     * "SimpleResult_result" is itself a prefix of "SimpleResult_resultType".
     */
    public static final  String RETURNVALUE_SIMPLERESULT_RESULTTYPE = "SimpleResult_resultType";

    public static final  String RETURNVALUE_SIMPLERESULT_RESULT = "SimpleResult_result";

    public static final  String RETURNVALUE_SIMPLERESULT_MODATTRIBUTES = "SimpleResult_modAttributes";

    public static final  String RETURNVALUE_SIMPLERESULT_PARAMETERDATA = "SimpleResult_parameterData";

    /**
     * Both encryption variants are the parameterData value followed by "_parameter_...", for
     * example "SimpleResult_parameterData" plus "_parameter_with_encryption", so a startsWith test
     * on the parameterData key matches these two and the requiredParameter key as well.
     */
    public static final  String RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITH_ENCRYPTION = "SimpleResult_parameterData_parameter_with_encryption";

    public static final  String RETURNVALUE_SIMPLERESULT_PARAMETERDATA_PARAMETER_WITHOUT_ENCRYPTION = "SimpleResult_parameterData_parameter_without_encryption";

    public static final  String RETURNVALUE_SIMPLERESULT_PARAMETERDATA_REQUIREDPARAMETER = "SimpleResult_parameterData_requiredParameter";

    public static final  String RETURNVALUE_SIMPLERESULT_SCREENID = "screenId";

    public static final  String RETURNVALUE_JOBLOGRESULT = "jobLogResult";

    /**
     * Six keys, from year down to second, one for each calendar field; each value is a distinct
     * short word, so the six never collide with one another.
     */
    public static final  String RETURNVALUE_CALENDER_YEAR = "year";

    public static final  String RETURNVALUE_CALENDER_MONTH = "month";

    public static final  String RETURNVALUE_CALENDER_DAY = "dat";

    public static final  String RETURNVALUE_CALENDER_HOUR = "hour";

    public static final  String RETURNVALUE_CALENDER_MINUTE = "minute";

    public static final  String RETURNVALUE_CALENDER_SECOND = "second";

    /**
     * The three message keys differ in a leading word ("exceptionMessage",
     * "pluginExceptionMessage", "nonPluginExceptionMessage"), so none of them is a prefix of
     * another and each must be asked for separately.
     */
    public static final  String RETURNVALUE_EXCEPTION_MAP = "exceptionMap";

    public static final  String RETURNVALUE_EXCEPTION_TYPE_STRING = "exceptionType";

    public static final  String RETURNVALUE_EXCEPTION_MESSAGE_STRING = "exceptionMessage";

    public static final  String RETURNVALUE_EXCEPTION_PLUGIN_MESSAGE_STRING = "pluginExceptionMessage";

    public static final  String RETURNVALUE_EXCEPTION_NON_PLUGIN_MESSAGE_STRING = "nonPluginExceptionMessage";

    public static final  String RETURNVALUE_EXCEPTION_COMPONENT_ID_STRING = "exceptionComponentID";

    public static final  String RETURNVALUE_EXCEPTION_ERROR_CODE_STRING = "exceptionErrorCode";

    public static final  String RETURNVALUE_EXCEPTION_ACTION_CODE_STRING = "exceptionActionCode";

    /**
     * Six FILENAME_ values end in an extension (.xml, .obj or .zip), while
     * FILENAME_RESPONSE_GET_UI_XML and FILENAME_RESPONSE_AUTH_FILE have no dot at all, so a check
     * of the text after the last dot finds nothing for those two.
     */
    public static final  String FILENAME_REQUEST_XML = "Request.xml";
    public static final  String FILENAME_REQUEST_SUBJECT = "RequestSubject.obj";

    public static final  String FILENAME_REQUEST_DISTDATA_XML = "DistData.xml";

    /**
     * Shares the base name "Response" with FILENAME_RESPONSE_ZIP; only the extension tells the two
     * files apart.
     */
    public static final  String FILENAME_RESPONSE_XML = "Response.xml";

    public static final  String FILENAME_RESPONSE_ZIP = "Response.zip";

    public static final  String FILENAME_RESPONSE_SUBJECT = "ResponseSubject.obj";

    public static final String FILENAME_RESPONSE_GET_UI_XML = "getUIXml";

    public static final String FILE_NAME_ORDER_REFERENCE = "fileNameOrderReference";

    public static final  String FILENAME_RESPONSE_AUTH_FILE = "authFile";
    
    public static final  String TRANSMITTED_FILE_COUNT = "transmittedFileCount";

    /**
     * Unlike its neighbours, this value is the constant's own name, upper case with underscores,
     * rather than a camel-case word.
     */
    public static final  String PICTURE_GARBAGE_CLEAN_TIME = "PICTURE_GARBAGE_CLEAN_TIME";

    public static final  String RESPONSE_FILEPATH = "responseFilePath";

    public static final  String RESPONSE_ANALYZER = "responseAnalyzer";

    public static final  String RESPONSE_XML = "responseXML";

    /**
     * The mode key "loadScreenMode" is a prefix of both mode values, "loadScreenModeAll" and
     * "loadScreenModeById", so the key and the two values can be told apart only by exact
     * comparison.
     */
    public static final  String LOAD_SCREEN_MODE = "loadScreenMode";

    public static final  String LOAD_SCREEN_MODE_ALL = "loadScreenModeAll";

    public static final  String LOAD_SCREEN_MODE_BY_ID = "loadScreenModeById";

    /**
     * The key holds "application", and the three constants after it hold the strings "scan", "fax"
     * and "other".
     */
    public static final String DOC_BASIC_PROP_APPLICATION_KEY = "application";

    public static final String DOC_BASIC_PROP_APPLICATION_SCAN = "scan";

    public static final String DOC_BASIC_PROP_APPLICATION_FAX = "fax";
    
    public static final String DOC_BASIC_PROP_APPLICATION_OTHER = "other";

    public static final String DOC_BASIC_PROP_FAX_JOB_ID = "faxJobId";

    public static final String DOC_BASIC_PROP_GENERATION_DATE = "generationDate";

    public static final String DOC_BASIC_PROP_SCAN_PAGE_COUNT = "scanPageCount";

    public static final String DOC_BASIC_PROP_HOST_NAME = "hostName";
    
    public static final String CONNECTION_DETECT_TASK = "connectionDetectTask";

    /**
     * Begins with a slash and has none at the end, so it is appended straight after host and port:
     * a base ending in ":8080" becomes ":8080/ssa/adapter", while a base that already ends in "/"
     * would give a double slash.
     */
    public static final String SSA_URL_DIR = "/ssa/adapter";

    /**
     * This field and DISTSETTING_ITEM_TYPE_PROJECT take their values from
     * DistSettingConsts.ItemType instead of a literal, so their strings are defined in that class
     * and change with it.
     */
    public static final String DISTSETTING_ITEM_TYPE_PROFILE = DistSettingConsts.ItemType.PROFILE;

    public static final String DISTSETTING_ITEM_TYPE_PROJECT = DistSettingConsts.ItemType.PROJECT;

    /**
     * The value is a dotted key, "xgp.dataPath", rather than a single camel-case word like the
     * parameter keys above.
     */
    public static final String GC_DATAPATH = "xgp.dataPath";

}
