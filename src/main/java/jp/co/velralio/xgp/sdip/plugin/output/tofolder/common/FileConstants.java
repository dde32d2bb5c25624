package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

/**
 * 定数クラス
 *
 *
 */
public class FileConstants {
    /***********************  変数名  START   ***************************/
    /** ロード情報デバッグ出力フラグ */
    public static boolean DEBUGLOG_PERFORMANCE = false;
    static {
        // Any Throwable from reading the setting is swallowed so that loading this class can never
        // fail; if the read throws, the flag keeps its initial value of false.
        try {
            // The flag is set to the configured value, so a missing key
            // (default false) leaves the flag false.
            DEBUGLOG_PERFORMANCE =
                PluginConfiguration.getBoolean("toFolder.native.debuglog-performance", false);
        } catch (Throwable th) {
        }
    }

    /** プラグインのインスタンスID */
    public static final String PLUGIN_ID = "@ToFolder";

    /** ベースUrl */
    public static final String BASE_URL = "baseUrl";
    /** ベースUrl使用 flg */
    public static final String IS_BASE_URL = "isBaseUrl";
    /** 保存フォルダノード */
    public static final String TARGET_FOLDERS = "targetFolders";
    /** 保存開始地点一覧Id */
    public static final String START_POINTS = "startPoints";

    /** 認証モード */
    public static final String AUTHMODE = "authMode";

    /** ファイル名 */
    public static final String FILE_NAME = "fileName";

    /** フォルダ名の最大長 */
    public static final int FOLDER_LEN = 150;

    /** ファイル名の最大長 */
    public static final int FILE_LEN = 245;
    /** ファイル名所に使えない文字 */
    public static final String INVALID_CHARS = "\\/:*?\"<>|";
    /** 区切り文字 */
    public static final char SEPARATOR = '\u0014';

    /** フォルダ選択画面 IPv4用セパレータ */
    public static final String IPV4_SEPARATOR = ".";

    /** システム予約名 */
    public static final String[] SYSRESERVERNAME = { "CON", "AUX", "COM1", "COM2", "COM3", "COM4", "COM5",
            "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7",
            "LPT8", "LPT9", "PRN", "NUL" };

    /***********************  変数名    END   ***************************/

    /***********************  モード    START   ***************************/
    /** アクションファンクション　ファイル検索　モード */
    public static final String SEARCH = "onSearch";

    /** アクションファンクション　オープンノードモード */
    public static final String NODE_OPEN = "onNodeOpen";

    /** アクションファンクション　リターンモード */
    public static final String RETURN = "onReturn";

    /** アクションファンクション　ルートモード */
    public static final String ROOT = "onRoot";

    /** アクションファンクション　初期化モード */
    public static final String INIT = "onInit";

    /** アクションファンクション　フォルダ選択確認モード */
    public static final String SELECTED = "onSelectDest";
    /***********************  モード    END   ***************************/

    /***********************  パーツ名  START   **************************/
    /** フォルダタイトル */
    public static final String SHARED_FOLDER_SETTING = "Shared_Folder_setting";

    /** ファイル名ツキパーツ　ADD用 */
    public static final String PARTS_FILENAME_ADD = "fileName_UI_0";
    /** フォルダ名使用フラグパーツ　ADD用 */
    public static final String PARTS_FOLDERNAME_ADD = "foldername_0";

    /** フォルダ名使用パーツ */
    public static final String PARTS_FOLDERNAME_EDIT = "foldername_1";
    /** ファイル名ツキパーツ */
    public static final String PARTS_FILENAME_EDIT = "fileName_UI_1";

    /** 基点フォルダ */
    public static final String BASE_FOLDER = "baseFolder";

    /** 値 */
    public static final String VALUE = "value";
    /** ラベル */
    public static final String LABEL = "label";
    /** リーフ判定 */
    public static final String LEAF = "isLeaf";
    /** パス */
    public static final String PATH = "path";
    /** ノードID */
    public static final String ID = "id";
    /** ノード登録Url */
    public static final String URL = "url";
    /** コマンド */
    public static final String COMMONDS = "commands";

    /** ノード：フォルダ名 */
    public static final String DISPLAY_NAME = "displayName";
    /** ノード：FileSystem */
    public static final String FILE_SYSTEM = "fileSys";
    /** ノード：uuid */
    public static final String UUID = "uuid";
    /** ノード：プロキシーユーザ */
    public static final String PROXY_USER = "proxyUser";

    /** 部品：サブフォルダに保存 */
    public static final String MOVE_INTO_SUB_FOLDER = "moveIntoSubFolder";
    /** 部品：保存フォルダ英数検索条件 */
    public static final String SEARCH_CONDITION = "searchCondition";
    /** 部品：検索開始位置 */
    public static final String START_POINT = "startP";
    /** 部品：保存サブフォルダの名前 */
    public static final String SUB_FOLDER_NAME = "subFolderName";
    /** 部品：保存サブフォルダ作成 */
    public static final String CREATE_SUB_FOLDER = "createSubFolder";

    /** 部品：Sendto Home */
    public static final String SCAN_TO_HOME = "scanToHome";
    /** 部品：Domain */
    public static final String DOMAIN = "domainName";
    /** 部品：パスワード */
    public static final String PASSWORD = "password";
    /** 部品：ユーザID */
    public static final String USER_NAME = "userName";
    /** 部品：ログインユーザ */
    public static final String LOGIN_USER = "loginUser";
    /** 部品：Sharefolder　サブフォルダ「日付時刻サフィックス」 */
    public static final String ADD_SUFFIX_FOR_SUB_FOLDER = "addSuffixForSubFolder";

    /***********************  パーツ名    END   ***************************/
    /*********************** Properties START ****************************/
    /** Scan to folder プロパティ名 */
    public static final String SCAN_TO_FOLDER = "ScanToFolder";

    /** Send to folder プロパティ名 */
    public static final String SEND_TO_FOLDER = "SendToFolder";

    /** スキャン保存URL */
    public static final String RESULT_URL = "resultURL";

    /** time out */
    public static final int TIME_OUT = 300000;

    /** コンポーネントID */
    public static final String COMPONENT_ID = "plgousmb";

    /***********************  Properties    END   ***************************/

    /*********************** EXCEPTION  START ****************************/
    /** フォルダリスト取得失敗 */
    public static final int FAILED_LIST_FOLDERS = 54010002;
    /** データ送信失敗 */
    public static final int FAILED_DELIVER_DATA = 54010003;
    /** パラメータのフォーマット不正 */
    public static final int INVALID_PARAMETER = 54010005;
    /** フォルダ検索失敗 */
    public static final int FAILED_SEARCH_FOLDERS = 54010008;
    /** ユーザー認証失敗 */
    public static final int AUTHENTICATION_ERROR = 54010009;
    /** フォルダが存在しない */
    public static final int FOLDER_NOT_EXIST = 54010011;
    /** アクセス権なし */
    public static final int NO_ACCESS_RIGHT = 54010013;
    /** フォルダ書き込み不可 */
    public static final int NO_RIGHTS_WRITE = 54010015;
    /** 長すぎるフォルダ名 */
    public static final int FOLDER_NAME_TOO_LONG = 54010019;
    /** 名前重複 */
    public static final int FAILED_NAME_UNIQUE = 54010030;
    /** 既存する */
    public static final int AL_EXIST = 54010022;
    /** フォルダ作成失敗 */
    public static final int FAILED_CREATE_FOLDER = 54010023;
    /** 削除失敗 */
    public static final int FAILED_DELETE = 54010024;
    /** Send to Home */
    public static final int SEND_TO_HOME = 54010025;
    /** 接続エラーが発生した */
    public static final int FAIL_CONNECT_SERVER = 54010026;
    /** メモリ不足 */
    public static final int OUT_OF_MEMORY = 54010031;
    /** windowsネットワークスラッシュ */
    public static final String SLASH_WINDOWS = "\\";
    /** JCIFSスラッシュ */
    public static final String SLASH_SMB = "/";

    /*********************** EXCEPTION  END ****************************/
    /*********************** URL START *********************************/
    /** スキャン保存先フォルダ */
    public static final String TARGET_FOLDER_PATH = "targetFolderPath";
    /*********************** URL END *********************************/

    /*********************** クラス Name START ****************************/
    /** ToFolder.java */
    public static final String TOFOLDER = "ToFolder.java";
    /** SmbFileSystem.java */
    public static final String SMBFILE_SYSTEM = "SmbFileSystem.java";
    /** NativeSmbFileSystem.java */
    public static final String NATIVESMBFILE_SYSTEM = "NativeSmbFileSystem.java";

    /** CommonFolder.java */
    public static final String COMMON_FOLDER = "CommonFolder.java";
    /*********************** クラス Name END ****************************/
    // プロパティ設定
    /** 一覧表示可能な数 */
    public static final String VIEWABLE_ITEM = "viewableItemNum";
    /** 遷移ページ=移転先フォルダ Idx */
    public static final String CURRENT_PAGE = "nextPage";
    /** 1ページ内フォルダ個数 */
    public static final int DEFAULT_PAGE_NUM = 10;
    /** JCIFS[time out] */
    public static final String GC_CONNECT_TIME_OUT = "toFolder.smbTimeout";
    /** 1ページ内フォルダ個数 （生カウント回数） */
    public static final String GC_PAGE_ONE_RETURN = "toFolder.pages4OneReturn";
    /** フォルダ比較 */
    public static final String GC_COMPARE_FOLDER = "toFolder.compareFolder";
    /*********************************************************************/
    /** 保存開始地点一覧 名前 */
    public static final String START_POINTS_SELECTED = START_POINTS + "_selected";

    /*********************************************************************/
    /** CTRL_フォルダ選択 */
    public static final String FOLDER_SELECTOR = "FolderSelector";
    /** パラメータシェアドフォルダ */
    public static final String SHARED_FOLDER = "Shared_Folder";

    /** 保存開始地点 編集ダイアログ */
    public static final String STARTPOINT_EDIT_DLG = "editDialog_General";
    /** シェアフォルダ 設定画面 */
    public static final String SHARED_FOLDER_PRESET = "Shared_Folder_preset";
    /** HOMEフォルダ */
    public static final String MY_HOMEFOLDER = "Send to Home";
    /** OK遷移Act */
    public static final String ON_CLOSE_OK = "onCloseOK";
    /** 管理者設定 All */
    public static final String TO_FOLDER_ADMIN_ALL = "ToFolder_Admin_All";

    /** 置き換え変数名 */
    public static final String REWRITE_PARAMETER = "rewriteParameter";

    /*********************************************************************/
    /** サーバー */
    public static final String SERVER = "server";

    /** gsnx.type */
    public static final String GSNX_TYPE = "gsnx.type";
    /** \\ */
    public static final String SMB_PATH_PREFIX = "\\" + "\\";

    /** smb://Prefix */
    public static final String SMB_PREFIX = "smb://";

    /** 管理者tool変数変更 */
    public static final String SET_VALUES = "#setValues";

    /** アンダースコア */
    public static final String UNDER_SCORE = "_";
    /*********************************************************************/

    /*********************************************************************/
    /** 検索 */
    public static final String SRCH = "search";
    /************** Kerberos ***************************/
    /** Kerberos設定モードキー */
    public static final String KRB_SETTING_MODE_KEY = "krb-setting.to-folder-plg.mode";
    /** Krb5オンリー */
    public static final String KRB_ONLY = "KrbOnly";
    /** Kerberos use first */
    public static final String KRB_FIRST = "KrbFirst";
    /** Kerberos property name */
    public static final String KRB_OPTION = "krbAuthOption";
    /** Kerberos mode */
    public static final String KRB_MODE = "krbAuthMode";

    /*********************************************************************/

    /*********************************************************************/
    /** Region  属性名 */
    public static final String REGION_SCHIME = "gsnx.region";
    /** Region   */
    public static final String REGION_DOM = "dom";
    /** Region   */
    public static final String REGION_EXP = "exp";
    /*********************************************************************/
    // 画面毎ID
    /** 確認接続テスト */
    public static final String ON_CLICK = "onClick";

    /** OK確認接続テストボタン */
    public static final String CHECK_CONN_ADD = "checkConn0";
    /** 編集接続確認ボタン */

    public static final String CHECK_CONN_EDIT = "checkConn1";
    /** 接続成功 */
    public static final int CONNECTION_OK = 54010032;

    /** 接続先空エラー */
    public static final int PATH_BLANK = 54010033;
    /** 接続 ファイルタイプエラー */
    public static final int PATH_IS_FILE = 54010034;

    /** 接続先 ファイルないエラー */
    public static final int PATH_NOT_EXIST = 54010035;

    /** 接続先セット ファイルタイプエラー */
    public static final int ERR_PATH_IS_FILE = 54010036;

    /** 接続先 ファイルないエラー */
    public static final int ERR_PATH_NOT_EXIST = 54010037;

    /** window 専用⇔Unix専用エラー */
    public static final int PATH_FORMAT = 54010038;

    /** windows 専用エラーセット */
    public static final int ERR_PATH_FORMAT = 54010039;

    /** 認証失敗 or ネットワーク接続失敗 */
    public static final int AUTH_ERROR = 54010040;

    /** 認証エラーセット */
    public static final int ERR_AUTH_ERROR = 54010041;

    /** ネットワークエラーセット Network error, please check the setting values and retry */
    public static final int CONNECTION_ERROR = 54010042;

    /** ネットワークエラーセット */
    public static final int ERR_CONNECTION_ERROR = 54010043;

    /** ドメイン接続失敗 */
    public static final int HOST_ERROR = 54010044;
    /** ドメイン セットエラー */
    public static final int ERR_HOST_ERROR = 54010045;
    /** シェアIP 正しい接続先を設定して下さい。 */
    public static final int SHARE_ERROR = 54010046;
    /** シェアIP セットエラー */
    public static final int ERR_SHARE_ERROR = 54010047;
    /** 不明エラー */
    public static final int UNKNOWN = 54010048;
    /** 不明エラーセット */
    public static final int ERR_UNKNOWN = 54010049;

    /** ローカルエラー　ログイン処理のように、ネットワークアクセスする前に発生したエラーはこのエラーにする。 */
    public static final int LOCAL_FOLDER = 54010053;

    /** ローカルエラーセット:システムエラーと同じ(元errに置き換え) */
    public static final int ERR_LOCAL_FOLDER = 54010054;

    /** FQDNエラー Due to regional property FQDN is not allowed for DSDK in Europe. */
    public static final int FAIL_FQDN = 54010055;
    /*********************************************************************/

    /*********************************************************************/
    /** パーツ名 */
    public static final String PARTS_ENCODING_ADD = "encoding_edit0";
    /** パーツ名 */
    public static final String PARTS_ENCODING_EDIT = "encoding_edit1";

    /** エンコーディング */
    public static final String ENCODING = "encoding";
    /** 項目選択Act */
    public static final String ON_SELECT = "onItemSelect";
    /** LastSelect */
    public static final Object SELECT_ITEM = "lastSelectedItem";
    /** OK書き込みエラー */
    public static final int NO_WRITE = 54010050;
    /** セットエラー */
    public static final int ERR_NO_WRITE = 54010052;
    /** フォルダ：削除失敗 */
    public static final int FAIL_DELETE = 54010051;

    /** フォルダ：権限確認、ファイル操作可否 */
    public static final String CHECK_PRIVILEGE = "checkPrivilege";

    /** Tree選択項目 */
    public static final String SELECTED_ITEM = "selectedItems";

    /*********************************************************************/

    // FolderSelector
    /** nodeList */
    public static final String NODE_LIST = "nodeList";

    /***********************  Properties    END   ***************************/
    /** 左カッコ */
    public static final String LEFT_SQUA_BRACKET = "[";
    /** 右カッコ */
    public static final String RIGHT_SQUA_BRACKET = "]";

    /** 開始パス */
    public static final String START_PATH = "startPath";

    /** Systemparameters */
    public static final String SYS_PARA_ADMINTOOL = "AdminTool";
    /** Systemparameters */
    public static final String SYS_PARA_REQUESTEDBY = "@RequestedBy";

    /** 保存開始地点 追加ダイアログ */
    public static final String STARTPOINT_ADD_DLG = "addDialog_General";

    /** GetSystem 情報 Region */
    public static final String SYSTEMINFO_KEY_REGION = "Region";

    /** SystemInfo取得関係 */
    public static final String SYSTEMINFO_VALUE_DOM = "dom";

    /** ファイル名用 時刻 日付　生成タグ */
    public static final String FILENAME_TSI_DATETIME = "{tsi}_{generationEpoch:DMMddHHmmss}";

    /** 固定リソース ベース名 */
    public static final String MY_PROPERTY_BASENAME = "plgousmb" + "_" + "local";
    /** アンダーバー */
    public static final String MY_PROPERTY_SPLITTER = "_";
    /** ファイル拡張子 */
    public static final String MY_PROPERTY_EXT = ".properties";
    /** ファイル名用 時刻 日付　生成タグ */
    public static final String MY_PROPERTY_TSI_DATETIME = "tsi_datetime";

    /** ゲストユーザー名 */
    public static final String USERNAME_GUEST = "Guest";

    /** 空パスワード */
    public static final String PASSWORD_EMPTY = "";

    /** 空ドメイン */
    public static final String DOMAIN_EMPTY = "";

    /** ユーザー情報 */
    public static final String USER_INFO_DOMAIN = "domain";

    /** GC Properties */
    public static final String GC_AUTH_PRIORITY_ARRAY = "Plugins.authPriorityArray";

    /** ケルベロス認証 */
    public static final String KRB_AUTH_NAME = "Kerberos Authentication";

    /**AuthTypeの配列、ログイン画面用*/
    public static final String AUTH_TYPE_LIST = "authTypeList";
    /** 現在AuthType */
    public static final String CURRENT_AUTH_TYPE = "currentAuthType";

    /** Kerberos 認証失敗 */
    public static final String KRB_FAILED = "kerbrosFailed";
    /** TRUE */
    public static final String TRUE = "true";

    /** 複数アップファイル 連番修正 */
    public static final String UPLOAD_FAILED_INDEX = "uploadFailedIndex";

    /** 同ファイル名存在 アップロード成功 */
    public static final int UPLOAD_SUCCEEDED_FILE_EXIST = 54010074;
    /** 同ファイル名存在 アップロード失敗 */
    public static final int UPLOAD_FAILED_FILE_EXIST = 54010075;

    /** セッションID */
    public static final String SYSPARAM_KEY_SESSION_ID = "@SessionID";

    /** インスタンスID */
    public static final String SYSPARAM_KEY_INSTANCE_ID = "@InstanceID";

    /** Properties ホームフォルダ */
    public static final String MY_PROPERTY_HOME_FOLDER = "home_folder";

    /** ICCard AuthType ログイン画面用*/
    public static final String AUTHENTICATION_TYPE_LDAP = "LDAP";

    /** ICCard AuthType ユーザーログイン画面・バリデーション用*/
    public static final String AUTHENTICATION_TYPE_LDAP_CONFIRM = "LDAPConfirm";

    /** Properties 利用権限確認Act */
    public static final String MY_PROPERTY_LDAP_CONFIRM = "ldap_confirm";
    /** ホームフォルダ読み込みエラー。権限メッセージ用 */
    public static final String LEFT_PARENTHESIS = "(";

    /** ホームフォルダ読み込みエラー。権限メッセージ用 */
    public static final String RIGHT_PARENTHESIS = ")";
    /** ホームフォルダ読み込みエラー。権限メッセージ用 */
    public static final int NO_ACCESS_TO_HOME_FOLDER = 54010076;
    /** ホームフォルダ読み込みエラー。権限メッセージ用 */
    public static final int FAILED_TO_GET_HOME_FOLDER = 54010077;

    /** ドメイン補完：GCキー名：デフォルトドメイン */
    public static final String GC_DEFAULT_DOMAIN = "toFolder.defaultDomain";

    /** ドメイン補完：GCキー名：逆引き */
    public static final String GC_PRIORITY_USE_DNS = "toFolder.priorityForFQDNConversion.useDNS";

    /** ドメイン補完：GCキー名：デフォルトドメイン */
    public static final String GC_PRIORITY_USE_DEFAULT_DOMAIN =
        "toFolder.priorityForFQDNConversion.useDefaultDomain";

    /** ドメイン補完：GCキー名：ログインユーザーのドメイン */
    public static final String GC_PRIORITY_USE_USERS_DOMAIN =
        "toFolder.priorityForFQDNConversion.useLoginUsersDomain";

    /** GC変換設定：key:methodname */
    public static final String KEY_METHOD_NAME = "methodName";

    /** GC変換設定：key:priorityOrder */
    public static final String KEY_PRIORITY_ORDER = "priorityOrder";

    /** GC変換設定：value:逆引き */
    public static final String METHOD_NAME_USE_DNS = "useDNS";

    /** GC変換設定：value:デフォルトドメイン */
    public static final String METHOD_NAME_USE_DEFAULT_DOMAIN = "useDefaultDomain";

    /** GC変換設定：value:ユーザーのドメイン */
    public static final String METHOD_NAME_USE_USERS_DOMAIN = "useUsersDomain";

    /** Scan to HomeFolder 選択ID */
    public static final String SCAN_TO_HOME_BEFORE_check = "scanToHomeBefore_check";
    /** Scan to HomeFolder */
    public static final String SCAN_TO_HOME_BEFORE = "scanToHomeBefore";
    /** Scan to HomeFolder 「サブフォルダ保存」 */
    public static final String HF_MOVE_INTO_SUB_FOLDER_label = "moveIntoSubFolder_label_HF";
    /** Scan to HomeFolder 「サブフォルダ保存」 選択エリア */
    public static final String HF_MOVE_INTO_SUB_FOLDER_check = "moveIntoSubFolder_check_HF";
    /** Scan to HomeFolder 「サブフォルダ保存」 全部エリア */
    public static final String HF_MOVE_INTO_SUB_FOLDER = "moveIntoSubFolder_HF";
    /** Scan to HomeFolder 「既存のサブフォルダに保存」 */
    public static final String HF_CREATE_SUB_FOLDER_label = "createSubFolder_label_HF";
    /** Scan to HomeFolder 「既存のサブフォルダに保存」　選択エリア*/
    public static final String HF_CREATE_SUB_FOLDER_check = "createSubFolder_check_HF";
    /** Scan to HomeFolder 「既存のサブフォルダに保存」　全部エリア*/
    public static final String HF_CREATE_SUB_FOLDER = "createSubFolder_HF";

    /** Scan to HomeFolder「コンボボックス表示テキスト」 */
    public static final String HF_SUB_FOLDER_NAME_label = "subFolderName_label_HF";
    /** Scan to HomeFolder「サブフォルダ名新規短記テキストボックス」 */
    public static final String HF_SUB_FOLDER_NAME_combo = "subFolderName_combo_HF";
    /** Scan to HomeFolder「サブフォルダ名補完テキストボックス」*/
    public static final String HF_SUB_FOLDER_NAME = "subFolderName_HF";
    /** Scan to HomeFolder「コンボボックス」全部エリア */
    public static final String HF_SUB_FOLDER_NAME_COMBO_SET = "subFolderName_combo_set_HF";

    /** Scan to HomeFolder「日付時刻サフィックス付加 */
    public static final String HF_ADD_SUB_FOLDER_SUFFIX_check = "addSubFolderSuffix_check_HF";
    /** Scan to HomeFolder「日付時刻サフィックス付加ボックス」 */
    public static final String HF_ADD_SUB_FOLDER_SUFFIX = "addSubFolderSuffix_HF";

    /** Scan to HomeFolder「ファイル名表示タイトル」 */
    public static final String HF_FILE_NAME_label = "fileName_label_HF";
    /** Scan to HomeFolder「ファイル名入力ボックス」 */
    public static final String HF_FILE_NAME_combo = "fileName_combo_HF";
    /** Scan to HomeFolder「ファイル名補完ボックス」 */
    public static final String HF_FILE_NAME = "fileName_HF";
    /** Scan to HomeFolder「ファイル名エリア」 */
    public static final String HF_FILE_NAME_COMBO_SET = "fileName_combo_set_HF";

    /** Scan to HomeFolder ベースUrlサブフォルダ指定する 選択エリア */
    public static final String HF_IS_BASE_URL_label = "isBaseUrl_label_HF";
    /** Scan to HomeFolder ベースUrlサブフォルダ指定する 選択ID */
    public static final String HF_IS_BASE_URL_check = "isBaseUrl_check_HF";
    /** Scan to HomeFolder ベースUrlサブフォルダ指定する」 選択ID */
    public static final String HF_IS_BASE_URL = "isBaseUrl_HF";
    /** Scan to HomeFolder ベースUrl サブフォルダタイトル */
    public static final String HF_BASE_URL_label = "baseUrl_label_HF";
    /** Scan to HomeFolder ベースUrl サブフォルダ列 */
    public static final String HF_BASE_URL_edit = "baseUrl_edit_HF";
    /** Scan to HomeFolder ベースUrl サブフォルダ」列 */
    public static final String HF_BASE_URL = "baseUrl_HF";
    /** Scan to HomeFolder エンコーディングタイトル */
    public static final String HF_ENCORDING_label = "encoding_label_HF";
    /** Scan to HomeFolder エンコーディングComBox */
    public static final String HF_ENCORDING_combo = "encoding_combo_HF";
    /** Scan to HomeFolder エンコーディングComBox*/
    public static final String HF_ENCORDING = "encoding_HF";

    /** Scan to HomeFolder 転送先認証モード」TilePanel */
    public static final String HF_AUTHMODETITLE = "authModeTitle_HF";
    /** Scan to HomeFolder  転送先認証モード」コンボ */
    public static final String HF_AUTHCOMBOBOX = "authcomboBox_HF";
    /** Scan to HomeFolder 転送先認証モード」コンボFlagSet */
    public static final String HF_AUTHMODE = "authMode_HF";
    /** Scan to HomeFolder ユーザID」TilePanel */
    public static final String HF_USERNAMETILE = "userNameTile_HF";
    /** Scan to HomeFolder ユーザID」セット */
    public static final String HF_USERNAME = "userName_HF";
    /** Scan to HomeFolder パスワード」TilePanel */
    public static final String HF_PASSWORDTILE = "passwordTile_HF";
    /** Scan to HomeFolder パスワード」セット */
    public static final String HF_PASSWORD = "password_HF";

    /** Scan to HomeFolder ドメイン」TilePanel */
    public static final String HF_DOMAINNAMETILE = "domainNameTile_HF";
    /** Scan to HomeFolder ドメイン」セット */
    public static final String HF_DOMAINNAME = "domainName_HF";

    /** Scan to HomeFolder ネイティブファイルシステムを使用する」NativeFileSystemUse タイトル */
    public static final String HF_NATIVECHECK_label = "nativecheckLabel_HF";
    /** Scan to HomeFolder ネイティブファイルシステムを使用する」NativeFileSystemUse チェックボックス */
    public static final String HF_NATIVECHECK_check = "nativecheckBox_HF";
    /** Scan to HomeFolder ネイティブファイルシステムを使用する」NativeFileSystemUse チェックボックス */
    public static final String HF_NATIVECHECK = "nativeCheck_HF";
    /** 一時フォルダ：tmp */
    public static final String TEMP_FOLDER_NAME = "tmp";

    /** NativeFileSystemUse タイトル */
    public static final String PARTS_NATIVECHECKLABEL = "nativecheckLabel";

    /** NativeFileSystemUse */
    public static final String PARTS_NATIVECHECK = "nativecheckBox";

    /** NativeFileSystemUse */
    public static final String NATIVECHECK = "nativeCheck";
    /** プロキシー */
    public static final String USER_NAME_PROXY = "userNameProxy";
    /** プロキシー */
    public static final String PASSWORD_PROXY = "passwordProxy";
    /** プロキシー */
    public static final String DOMAIN_PROXY = "domainNameProxy";
    /** AuthProfileタイトル */
    public static final String PARTS_AUTHPROFILELABEL = "authProfileTile";
    /** AuthProfileコンボボックス */
    public static final String PARTS_AUTHPROFILE = "authProfileComboBox";

    /** 認証モードコンボボックス */
    public static final String PARTS_AUTHCOMBOBOX = "authcomboBox";

    /** アド用 */
    public static final String PARTS_ADD = "_0";

    /** エディット用 */
    public static final String PARTS_EDIT = "_1";
    /** 選択Act */
    public static final String SELECT = "onSelect";
    /** 「FALSE」 */
    public static final String FALSE = "false";
    /** Act Directory */
    public static final String ACTIVEDIRECTORY_AUTH = "ActiveDirectory";
    /** Act Directory＿ConFirm */
    public static final String ACTIVEDIRECTORYCONFIRM_AUTH = "ActiveDirectoryConfirm";

    /** authinfoクラス名 */
    public static final String AUTHINFO = "AuthInfo.java";
    /** アカウント認証エラー */
    public static final int ERR_AUTH_ERROR_ACCOUNT = 54010061;
    /** 認証プロファイル設定有効性 */
    public static final int ERR_NO_AUTHPROFILE = 54010078;
    /** ネイティブエラーコード */
    public static final int ERR_NO_PERMISSION = 54010072;
    /** ネイティブエラーコード */
    public static final int NATIVE_BAD_NETPATH = 54010042;
    /** 接続確認失敗 エラーコード */
    public static final int CHECKCONN_FAILED = 54010002;

    /** DCタイムアウトのGCキー */
    public static final String GC_DC_TIMEOUT = "toFolder.dcTimeout";

    /**
     * システム設定・SMBサービスホスト名キャッシュタイムアウト
     */
    public static final String SYSTEM_PROP_KEY = "jcifs.smb.client.dcResponseTimeout";

    /** デフォルト値は5000ミリ秒 */
    public static final String DC_TIMEOUT_DEFAULT = "5000";

    /**
     * Configuration key name, kept here beside the other "toFolder." keys so that every lookup
     * uses the same string.
     */
    public static final String CHECK_CHILD_FOLDERS = "toFolder.check-child-folders";

    /** ログレベル（ログ書き込みを行う）のシステム設定値キー名 */
    public static final String GC_KEY_JCIFS_LOGLEVEL = "toFolder.jcifs-debug-level";

    /** ログレベルデフォルト値（"1"）（エラーログ） */
    public static final long DEFAULT_JCIFS_LOGLEVEL = 1l;

    /**
     * JCIFSプロパティ設定のGCキー
     */
    public static final String GC_SYSTEM_CIFS_PROPERTIES = "toFolder.jcifs-properties";

    /** JCIFSプロパティキー */
    public static final String JCIFS_UTIL_LOGLEVEL = "jcifs.util.loglevel";

    /** JCIFSプロパティキー */
    public static final String JCIFS_ENCODING = "jcifs.encoding";

    /** JCIFSプロパティキー */
    public static final String JCIFS_SMB_CLIENT_USEBATCHING = "jcifs.smb.client.useBatching";

    /** JCIFSプロパティキー */
    public static final String JCIFS_SMB_CLIENT_RESPONSETIMEOUT =
            "jcifs.smb.client.responseTimeout";

    /**
     * Scan To HomeFolder FQDN使用のGCキー
     */
    public static final String GC_SCAN_TO_HOME_USE_FQDN = "toFolder.scanToHomeUseFQDN";

    /** SDK種別：SSDK */
    public static final String SYSTEM_PROP_SDKTYPE_SSDK = "ssdk";

    /** NTLM強制使用のGCキー */
    public static final String GC_FORCED_NTLM = "toFolder.forcedNTLM";

    /*STD embedded search-time-out*/
    /** 埋め込み用検索Timeout指定 */
    public static final long EMBEDDED_SEARCH_TIME_OUT_DEFAULT = 30000;
    /** 埋め込み用検索件数指定 */
    public static final long EMBEDDED_SEARCH_MAX_VALUE_DEFAULT = 2147483647L;
    /** 埋め込み用タイムアウト最大値デフォルト */
    public static final long EMBEDDED_SEARCH_TIME_OUT_MAX_VALUE_DEFAULT = 2147483647L;


    /** GC：埋め込み：タイムアウト */
    public static final String GC_EMBEDDED_SEARCH_TIME_OUT =
        "toFolder.embedded.search-time-out";
    /** GC：埋め込み：検索件数 */
    public static final String GC_EMBEDDED_SEARCH_MAX_VALUE =
        "toFolder.embedded.search-max-value";
    /**
     * 検索件数超過時のエラーコード
     */
    public static final int FAILED_SEARCH_EXCEED_LIMIT = 99999999;

    /**
     * DSDKのメジャーバージョンのキー
     */
    public static final String DSDK_MAJOR_VERSION_KEY = "major_version";
    /**
     * DSDKのマイナーバージョンのキー
     */
    public static final String DSDK_MINOR_VERSION_KEY = "minor_version";
    /**
     * DSDKのバージョンの値（12S）
     */
    public static final int DSDK_MAJOR_VERSION_12S = 10;
}
