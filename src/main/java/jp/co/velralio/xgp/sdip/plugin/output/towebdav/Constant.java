/*
 * Holds the plugin's shared names and settings: request and screen parameter keys, screen action
 * and tag ids, global configuration keys, Kerberos and region values, default ports and
 * authentication profile ids. Every public field is static final, and each one except UUIDSPLIT is
 * a compile-time constant. UUIDSPLIT is built at class initialization from the non-final split
 * field, so split must stay declared above it, because a simple-name forward reference in that
 * initializer does not compile. CONNECT_TIME_OUT of 300000 ms is 300 seconds, or five minutes.
 * KRB_SETTING_LABEL_VALUE joins "plgoudav", DELIMITER and "PluginName" into "plgoudav@PluginName".
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

/**
 * 常量类
 */
public class Constant {
    /** 目标路径参数名 */
    public static final String PARA_TARGET_FOLDERS = "targetFolders";
    /** 开始点参数名 */
    public static final String PARA_STARTPOINTS = "startPoints";
    /** url地址 */
    public static final String PARA_URL = "url";
    /** URL添加子文件夹名称 */
    public static final String PARA_CREATE_SUBFOLDER = "createSubFolder";
    /** 子文件夹添加后缀 */
    public static final String PARA_ADD_SUFFIX_FOR_SUBFOLDER = "addSuffixForSubFolder";
    /** 子文件夹名称 */
    public static final String PARA_SUBFOLDER_NAME = "subFolderName";
    /** True */
    public static final String PARA_TRUE = "1";
    /** False */
    public static final String PARA_FALSE = "0";
    /** 认证方式 */
    public static final String PARA_AUTH_MODE = "authMode";
    /** 用户名 */
    public static final String PARA_USERNAME = "userName";
    /** 密码 */
    public static final String PARA_PASSWORD = "password";
    /** 浏览文件夹 */
    public static final String PARA_BASE_FOLDER = "baseFolder";
    /** 搜索条件 */
    public static final String PARA_SEARCH_CONDITION = "searchCondition";
    /** 私钥路径 */
    public static final String PARA_PRIVATE_KEY_PATH = "privateKeyPath";
    /** 通行短语 */
    public static final String PARA_PASS_PHRASE = "passPhrase";
    /** 移动到子目录 */
    public static final String PARA_MOVE_INTO_SUBFOLDER = "moveIntoSubFolder";
    /** UUID */
    public static final String PARA_UUID = "uuid";
    /** 重写 */
    public static final String PARA_REWRITE = "rewriteParameter";
    /** 元数据 */
    public static final String PARA_WEBDAV_PROPERTY = "webdavProperty";
    /** 命名空间 */
    public static final String PARA_NAMESPACE = "namespace";
    /** 动态哈希表 */
    public static final String PARA_DH_PROPERTY = "dhProperty";
    /** UUID分隔字符 */
    private static char split = 20;
    /** UUID分隔符 */
    public static final String UUIDSPLIT = "" + split;
    /** 命名空间 */
    public static final String NAMESPACE = "OutputJava";
    /** 分割符 */
    public static final String DELIMITER = "@";
    /** 连接超时时间（ms） */
    public static final int CONNECT_TIME_OUT = 300000;
    /** 非法字符 */
    public static final String INVALID_CHAR = "\\/:*?\"<>|";
    /** 取代字符 */
    public static final String REPL_CHAR = "_";
    /** 字符集 */
    public static final String CHARSET = "UTF-8";
    /** 登录用户 */
    public static final String LOGIN_USER = "loginUser";
    /** 代理用户 */
    public static final String PROXY_USER = "proxyUser";
    /** 匿名 */
    public static final String ANONYMOUS = "anonymous";
    /** 公开密钥 */
    public static final String PUBLIC_KEY = "publicKey";
    /** label */
    public static final String LABEL = "label";
    /** value */
    public static final String VALUE = "value";
    /** id */
    public static final String ID = "id";
    /** 路径 */
    public static final String PATH = "path";
    /** 判断末节点 */
    public static final String ISLEAF = "isLeaf";
    /** internalValue */
    public static final String INTERNAL_VALUE = "internalValue";
    /** 输出画面快捷方式ID */
    public static final String TO_WEBDAV_SCREEN_ID = "ToWebdavService_setting";
    /** 初始化画面 */
    public static final String INIT_ACTION = "onInit";
    /** 路径打开 */
    public static final String LIST_ACTION = "onNodeOpen";
    /** 搜索 */
    public static final String SEARCH_ACTION = "onSearch";
    /** 根路径 */
    public static final String ROOT_ACTION = "onRoot";
    /** *退回路径 */
    public static final String RETURN_ACTION = "onReturn";
    /** 确定目标文件 */
    public static final String CONFIRM_TARGET_ACTION = "onSelectDest";
    /** 用户元数据中文件名（用于新建时） */
    public static final String FILE_NAME_TAG_FOR_ADD = "filen_cb_add";
    /** 用户元数据中文件名（用于编辑时） */
    public static final String FILE_NAME_TAG_FOR_EDIT = "filen_cb_edit";
    /** 用户元数据中子文件夹名称（用于新建时） */
    public static final String SUBFOLDER_NAME_TAG_FOR_ADD = "subn_cb_add";
    /** 用户元数据中子文件夹名称（用于编辑时） */
    public static final String SUBFOLDER_NAME_TAG_FOR_EDIT = "subn_cb_edit";
    /** 原始文件属性信息（用于新建时） */
    public static final String ORTGINAL_PROPERTY_FOR_ADD_PADD = "oriPro_co_add_padd";
    /** 原始文件属性信息（用于编辑时） */
    public static final String ORTGINAL_PROPERTY_FOR_EDIT_PADD = "oriPro_co_edit_padd";
    /** 原始pdf文件属性（用于新建时） */
    public static final String ORTGINAL_PROPERTY_FOR_ADD_PEDIT = "oriPro_co_add_pedit";
    /** 原始pdf文件属性（用于编辑时） */
    public static final String ORTGINAL_PROPERTY_FOR_EDIT_PEDIT = "oriPro_co_edit_pedit";
    /** 使用encode（用于新建时） */
    public static final String ENCODE_TAG_FOR_ADD = "encode_cb_add";
    /** 使用encode（用于编辑时） */
    public static final String ENCODE_TAG_FOR_EDIT = "encode_cb_edit";
    /** https协议默认端口 */
    public static final int HTTPS_DEFAULT_PORT = 443;
    /** http协议默认端口 */
    public static final int HTTP_DEFAULT_PORT = 80;

    /** 默认每次请求页内容数 */
    public static final long DEFAULT_PAGE_4_ONE_RETURN = 1;

    /** 每次查询页数配置项key */
    public static final String PAGE_4_ONE_RETURN = "toWebdav.pages4OneReturn";

    /** 画面显示条数 */
    public static final String VIEWABLE_ITEM_NUM = "viewableItemNum";

    /** 下一页数 */
    public static final String CURRENT_PAGE = "nextPage";

    /** 动态哈希表 */
    public static final String DH_PROPERTY = "dhProperty";

    /** 选择内容 */
    public static final String SELECTED = "selected";

    /** 请求时间key */
    public static final String GC_CONNECT_TIME_OUT = "toWebdav.connectTimeOut";

    /** 开始点画面目录列表下拉框选中项 */
    public static final String SELECT_STARTPOINT_INDEX = "webdav_startPoints_selected";

    /** 元数据画面新增按钮点击失败时记录新增元数据的字段选择值 */
    public static final String SELECT_BIND_INDEX_ADDS = "bindProperty_adds";

    /** 元数据设定值查找样式 */
    public static final String BIND_PROPERTY = "bindProperty";

    /** KerberosSetting in GlobalConfiguration key（单点连接设定） */
    public static final String KRB_SETTING_MODE_KEY = "krb-setting.to-webdav-plg.mode";
    /** PluginId in GlobalConfiguration value（单点连接设定） @参数（对象） */
    public static final String KRB_SETTING_PLUGINID_KEY = "to-webdav-plg";
    /** PluginName in GlobalConfiguration value（单点连接设定） @值（对象） */
    public static final String KRB_SETTING_LABEL_VALUE = "plgoudav" + DELIMITER
            + "PluginName";
    /** 连接设定KrbOnly */
    public static final String KRB_ONLY = "KrbOnly";
    /** 连接设定KrbFirst */
    public static final String KRB_FIRST = "KrbFirst";
    /** 连接设定条件值key */
    public static final String KRB_OPTION = "krbAuthOption";
    /** IWSH单点连接设定key */
    public static final String KRB_MODE = "krbAuthMode";

    /** 地区key */
    public static final String REGION_SCHIME = "gsnx.region";
    /** 地区值dom */
    public static final String REGION_DOM = "dom";
    /** 地区值exp */
    public static final String REGION_EXP = "exp";

    /** 版本key */
    public static final String EDITION_SCHIME = "gsnx.edition";
    /** 版本值ris */
    public static final String EDITION_RIS = "ris";

    /** New属性页测试按钮tag */
    public static final String TEST_BUT_ADD = "test_but_add";
    /** Edition属性页测试按钮Tag */
    public static final String TEST_BUT_EDIT = "test_but_edit";
    /** StartPointEdit属性页测试按钮 */
    public static final String TEST_BUT_PS = "test_but_ps";

    /** 按钮单击事件值 */
    public static final String CLICK_ACTION = "onClick";

    /** 区别是否显示控件（输出插件接口获取设定画面请求来源区别key） */
    public static final String SYS_PARA_REQUESTEDBY = "@RequestedBy";

    /** 区别是否显示控件（输出插件接口获取设定画面请求来源区别key） */
    public static final String SYS_PARA_ADMINTOOL = "AdminTool";

    /** 切换XML关闭按钮事件 */
    public static final String CLOSE_OK = "onCloseOK";
    /** StartPoint单条数据画面id */
    public static final String STARTPOINT_EDIT_DLG = "editDialog_General";
    /** clob属性页setCells标识 */
    public static final String PARA_SETCELLS = "setCells";
    /** clob属性页setCells参数索引标识 */
    public static final String PARA_INDEX = "index";
    /** clob属性页setCells参数列标签名称 */
    public static final String PARA_DATANAME = "dataName";
    /** clob属性页setCells参数列值 */
    public static final String PARA_VALUE = "value";

    /** Proxy主机 */
    public static final String PARA_PROXY_HOST = "proxyHost";

    /** Proxy端口 */
    public static final String PARA_PROXY_PORT = "proxyPort";

    /** Proxy用户名 */
    public static final String PARA_PROXY_USER_NAME = "proxyUserName";

    /** Proxy密码 */
    public static final String PARA_PROXY_USER_PASS = "proxyPassword";

    /** Proxy非主机 */
    public static final String PARA_NON_PROXY_HOST = "nonProxyHost";

    /** 选中项 */
    public static final String SELECTED_ITEM = "selectedItems";

    /** 列表 */
    public static final String NODE_LIST = "nodeList";

    /** https协议 */
    public static final String HTTPS_PROTOCOL = "https";

    /**
     * Like every constant here except UUIDSPLIT, this one-character string is a compile-time
     * constant that javac copies into each class that references it. A changed value therefore
     * takes effect in those classes only after they are recompiled.
     */
    public static final String LEFT_SQUA_BRACKET = "[";

    /**
     * Closing partner of LEFT_SQUA_BRACKET: LEFT_SQUA_BRACKET + "abc" + RIGHT_SQUA_BRACKET gives
     * "[abc]".
     */
    public static final String RIGHT_SQUA_BRACKET = "]";

    /** 路径分隔符 */
    public static final String PATH_SLASH = "/";

    /** domain key（认证设定画面中的domain名称） */
    public static final String USER_INFO_DOMAIN = "domain";

    /** 认证优先级配置项key */
    public static final String GC_AUTH_PRIORITY_ARRAY = "Plugins.authPriorityArray";

    /** 插件名称（用于认证设定取得config文件中配置的认证方式以使用各认证方式的接口） */
    public static final String SEND_TO_WEBDAV = "SendToWebDAV";

    /** 跳转至输出插件JSP画面时request保存返回画面值的key */
    public static final String RESULT_URL = "resultURL";

    /** 为空设置 */
    public static final String INVALID_AUTH_PROFILE_ID = "invalidId";

    /** test接口 */
    public static final String FUNCTION_TEST = "Test";

    /** browser接口 */
    public static final String FUNCTION_BROWSE = "Browser";

    /** search接口 */
    public static final String FUNCTION_SEARCH = "Search";

    /** delivery接口 */
    public static final String FUNCTION_DELIVERY = "Delivery";

    /** CAPES认证 */
    public static final String CAPES_AUTH = "ris_capes_profile";

    /** 认证类型 */
    public static final String AUTHENTICATION_TYPE_CAPES = "CAPES";

}
