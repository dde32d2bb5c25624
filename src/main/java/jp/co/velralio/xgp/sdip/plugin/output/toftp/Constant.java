/*
 * Gathers the fixed strings and numbers the FTP/SFTP output plugin shares: parameter keys read
 * from job settings, field and action identifiers for the settings screen, configuration keys,
 * default values, auth-mode codes and node-type codes. It holds only static members and no
 * behavior. Several names carry the same string, so code that matches on a value cannot tell which
 * constant it came from.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

public class Constant {
	public final static String DH_PROCCESSED_BY_XML_TRANSFORMER = "processedByXmlTransformer";

	public final static String CONVERT_FILE_NAME = "cr_fileName";

	public final static String pluginName = "ToFtp";

	// 分隔符
	private static char split = 20;

	/**
	 * Builds a one-character string from the char value of split, so UUIDSPLIT is exactly that
	 * single character. split must stay declared above this field, because a forward reference by
	 * simple name in a static initializer does not compile.
	 */
	public final static String UUIDSPLIT = new StringBuffer("").append(split)
			.toString();

	public static final String PARA_REWRITE = "rewriteParameter";

	public static final String PARA_TARGET_FOLDERS = "targetFolders";

	public static final String PARA_STARTPOINTS = "startPoints";

	public static final String PARA_URL = "url";

	public static final String PARA_CREATE_SUBFOLDER = "createSubFolder";

	public static final String PARA_ADD_SUFFIX_FOR_SUBFOLDER = "addSuffixForSubFolder";

	public static final String PARA_SUBFOLDER_NAME = "subFolderName";

	/**
	 * Flags travel as the strings "1" and "0", so compare them with equals against these
	 * constants; Boolean.parseBoolean would read "1" as false.
	 */
	public static final String PARA_TRUE = "1";

	public static final String PARA_FALSE = "0";

	public static final String PARA_AUTH_MODE = "authMode";

	public static final String PARA_USERNAME = "userName";

	public static final String PARA_PASSWORD = "password";

	public static final String PARA_BASE_FOLDER = "baseFolder";

	public static final String PARA_SEARCH_CONDITION = "searchCondition";

	public static final String PARA_PRIVATE_KEY_PATH = "privateKeyPath";

	public static final String PARA_PASS_PHRASE = "passPhrase";

	public static final String PARA_MOVE_INTO_SUBFOLDER = "moveIntoSubFolder";

	public static final String PARA_UUID = "uuid";

	public static final String PARA_ENCODING = "encoding";

	/**
	 * 5 * 60 * 1000 is folded at compile time into the constant 300000.
	 */
	public static final int CONNECT_TIME_OUT = 5 * 60 * 1000;

	/**
	 * Holds nine characters as one string: backslash, slash, colon, asterisk, question mark,
	 * double quote, less-than, greater-than and vertical bar; REPL_CHAR below is a one-character
	 * underscore.
	 */
	public static final String INVALID_CHAR = "\\/:*?\"<>|";

	public static final String REPL_CHAR = "_";

	/**
	 * Same value as DEF_ENCODING further down, so both names yield "UTF-8".
	 */
	public static final String CHARSET = "UTF-8";

	public static final String LOGIN_USER = "loginUser";

	public static final String PROXY_USER = "proxyUser";

	public static final String ANONYMOUS = "anonymous";

	public static final String PUBLIC_KEY = "publicKey";

	public static final String LABEL = "label";

	public static final String SELECTED = "selected";

	public static final String VALUE = "value";

	public static final String ID = "id";

	public static final String PATH = "path";

	public static final String DISPALYNAME = "displayName";

	public static final String ISLEAF = "isLeaf";

	public static final String INTERNAL_VALUE = "internalValue";

	// Constant for XML
	public final static String TO_FTP_SCREEN_ID = "ToFtpService_setting";
	public final static String INIT_ACTION = "onInit";
	public final static String LIST_ACTION = "onNodeOpen";
	public final static String SEARCH_ACTION = "onSearch";
	public final static String ROOT_ACTION = "onRoot";
	public final static String RETURN_ACTION = "onReturn";
	public final static String CONFIRM_TARGET_ACTION = "onSelectDest";
	public final static String FILE_NAME_TAG_FOR_ADD = "filen_cb_add";
	public final static String FILE_NAME_TAG_FOR_EDIT = "filen_cb_edit";
	public final static String SUBFOLDER_NAME_TAG_FOR_ADD = "subn_cb_add";
	public final static String SUBFOLDER_NAME_TAG_FOR_EDIT = "subn_cb_edit";
	public final static String PRIVATE_KEY_TAG_FOR_ADD = "pkp_cb_add";
	public final static String PRIVATE_KEY_TAG_FOR_EDIT = "pkp_cb_edit";

	/**
	 * An int default of 0, while the key on the next line is a string, so whatever reads that key
	 * has to convert the value before comparing.
	 */
	public static final int DEFAULT_USE_FTP_XML = 0;
	public static final String GC_KEY_USE_FTP_XML_FN_CONV = "useFtpXmlFileNameConversion";
	public static final String XML_FILE_NAME_TAG_FOR_ADD = "crfnFileName_add";
	public static final String XML_FILE_NAME_TAG_FOR_EDIT = "crfnFileName_edit";
	public static final String LAB_XML_FILE_NAME_TAG_FOR_ADD = "crfn_lab_add";
	public static final String LAB_XML_FILE_NAME_TAG_FOR_EDIT = "crfn_lab_edit";

	// 认证模式，代理用户方式
	public static final int PROXY_AUTH_MODE = 2;

	// 认证模式，公钥方式
	public static final int PUBLIC_KEY_AUTH_MODE = 3;

	// FTP的默认端口
	public static final int FTP_DEFAULT_PORT = 21;

	// SFTP的默认端口
	public static final int SFTP_DEFAULT_PORT = 22;

	// 返回按钮默认折叠的阶层数量
	public static final int DEFAULT_PAGE_4_ONE_RETURN = 1;

	// 返回按钮折叠阶层数量的配置键
	public static final String PAGE_4_ONE_RETURN = "toFtp.pages4OneReturn";

	// 子目录参数之一
	public static final String FILE_NAME = "fileName";

	// 子目录参数之一
	public static final String SUB_FOLDER_NAME = "subFolderName";

	// 数据保持之一：每页滚动的项目数
	public static final String VIEWABLE_ITEM_NUM = "viewableItemNum";

	// 数据保持之一：当前页数
	public static final String CURRENT_PAGE = "nextPage";

	// 私钥路径
	public static final String PRIVATE_KEY_PATH = "privateKeyPath";

	// 节点类型之一：文件夹
	public static final int FOLDER = 1;

	// 节点类型之一：文件
	public static final int FILE = 2;

	// 连接超时时间的配置键
	public static final String GC_CONNECT_TIME_OUT = "toFtp.connectTimeOut";

	// 数据超时时间的配置键
	public static final String GC_DATA_TIME_OUT = "toFtp.dataTimeOut";

	/**
	 * Fixed at 30000, one tenth of CONNECT_TIME_OUT.
	 */
	public static final int DATA_TIME_OUT = 30000;

	public static final String SELECT_STARTPOINT_INDEX = "ftp_startPoints_selected";

	public static final String TEST_BUT_ADD = "test_but_add";

	public static final String TEST_BUT_EDIT = "test_but_edit";

	public static final String CLICK_ACTION = "onClick";

	// 輸送先Encoding
	public static final String ENCODING_CB_ADD = "encoding_cb_add";
	public static final String ENCODING_CB_EDIT = "encoding_cb_edit";
	
	public final static String DEF_ENCODING = "UTF-8";
	public static final String IS_CHECK = "isCheck";
	/**
	 * Same string as PARA_ENCODING, and DEF_ENCODING above has the same value as CHARSET.
	 */
	public static final String ENCODING = "encoding";


	public static final String SYS_PARA_REQUESTEDBY = "@RequestedBy";

	public static final String SYS_PARA_ADMINTOOL = "AdminTool";

	public static final String CLOSE_OK = "onCloseOK";

	public static final String STARTPOINT_EDIT_DLG = "editDialog_General";

	public static final String PARA_SETCELLS = "setCells";

	public static final String PARA_INDEX = "index";

	public static final String PARA_DATANAME = "dataName";

	/**
	 * Same string as VALUE above.
	 */
	public static final String PARA_VALUE = "value";

	public static final String SELECTED_ITEM = "selectedItems";

	public static final String NODE_LIST = "nodeList";

	public static final String FTP_PROTOCOL = "ftp";

	public static final String LEFT_SQUA_BRACKET = "[";

	public static final String RIGHT_SQUA_BRACKET = "]";

	public static final String PATH_SLASH = "/";

	public static final String SEND_TO_FTP = "SendToFTP";

	public static final String RESULT_URL = "resultURL";
}
