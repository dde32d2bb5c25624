/*
 * Holds the string and integer constants shared across the application: configuration paths and
 * keys, screen and dialog names, button action IDs, property keys and values, and attribute keys
 * for UI parts. Fields with literal initializers are compile-time constants that the compiler
 * copies into calling classes, so changing one means recompiling those callers. The PropertyKey
 * and PropertyValue fields are instead assigned in static blocks, so they are read at run time and
 * cannot serve as case labels in a switch. Configuration paths are formed by joining
 * GC_PATH_TO_APPLICATION, GC_PATH_DELIMITER and a property name, as XgAppUtil does.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;

/**
 * アプリケーション固有の定数を保持します。
 * 
 */
public final class XgSDiPConstants {

    /**
     * コンポーネントID
     */
    public static final String COMPONENT_ID = "sdipesac";
    
    /**
     * アプリケーションテータノードパス
     */
    public static final String GC_PATH_TO_APPLICATION = "XG-SDiP_Application";

    /**
     * スクリーン情報ノードパス
     */
    public static final String GC_PATH_TO_SCREEN = GC_PATH_TO_APPLICATION + ".ScreenInfo";

    /**
     * アプリケーションデータノードパス内のキャッシュ保持数のプロパティ
     */
    public static final String GC_APPLI_PROP_PROJECT_CACHE_COUNT_SERVER = "ProjectCacheSizeForServer";

    /**
     * パスの区切り文字
     */
    public static final String GC_PATH_DELIMITER = ".";


    /**
     * アプリケーションXMLキャッシュディレクトリ名
     */
    public static final String DEF_SCREEN_CACHE_DIR_NAME = "tmp/xg-apl/screen/";

    // プロジェクト判定
    public static final String PROP_ENABLE_FAX			= UnifiedClientConstants.PROPERTY_ENABLE_FAX;
    /**
     * These re-export names from UnifiedClientConstants, so their values follow that class;
     * whether callers get them inlined depends on how UnifiedClientConstants declares them.
     */
    public static final String PROP_SUPPORT_FAX			= UnifiedClientConstants.CAPABILITY_FAX_SUPPORT;
    public static final String PROP_SUPPORT_SCAN		= UnifiedClientConstants.CAPABILITY_SCAN_SUPPORT;
        
    /**
     * These three come from the CAPABILITY_CATAGORY_ names of UnifiedClientConstants, while the
     * two support constants above come from CAPABILITY_..._SUPPORT names, so category and support
     * keys are separate values.
     */
    public static final String PROP_FAX					= UnifiedClientConstants.CAPABILITY_CATAGORY_FAX;
    public static final String PROP_SCAN				= UnifiedClientConstants.CAPABILITY_CATAGORY_SCAN;
    public static final String PROP_SUPPORTED_FUNCTIONS = UnifiedClientConstants.CAPABILITY_CATAGORY_SUPPORTED_FUNCTION;

    
    /**
     * Item types are plain ints with no enum behind them, so any int can be passed where one is
     * expected; -1 marks an unknown type and the known types run from 0 to 2, so a new type needs
     * a value distinct from these four.
     */
    public static final int ITEM_TYPE_UNKNOWN	= -1;	// ItemType 不明
    public static final int ITEM_TYPE_PROFILE	= 0;	// ItemType アドレス帳
    public static final int ITEM_TYPE_PROJECT	= 1;	// ItemType プロジェクト
    public static final int ITEM_TYPE_AUTH		= 2;	// ItemType 認証
    
    /**
     * スクリーン名：プロジェクト一覧
     */
    public static final String SCREEN_NAME_PROJECT_SELECTOR = "ProjectSelector";

    /**
     * スクリーン名：ジョブログ
     */
    public static final String SCREEN_NAME_JOB_LOG = "JobLog";

    /**
     * スクリーン名：プロジェクトトップ
     */
    public static final String SCREEN_NAME_PROJECT_TOP = "ProjectTop";
    
    /**
     * スクリーン名：認証画面
     */
    public static final String SCREEN_NAME_AUTHENTICATION = "Authentication";
	/**
	 * スクリーン名：メタデータ設定画面
	 */
	public static final String SCREEN_NAME_METADATA = "Metadata";
	/**
	 * Like the documented screen names above, each value is the screen name in CamelCase, e.g.
	 * SCREEN_NAME_SERVICE_OPTION is "ServiceOption"; "Service" is a prefix of "ServiceHome",
	 * "ServiceOption" and "ServiceDetail", so only exact comparison tells them apart.
	 */
	public static final String SCREEN_NAME_SERVICE_HOME = "ServiceHome";
	public static final String SCREEN_NAME_CONFIGURATION = "Configuration";
	public static final String SCREEN_NAME_SERVICE = "Service";
	public static final String SCREEN_NAME_SERVICE_OPTION = "ServiceOption";
	// スキャン詳細情報表示
	public static final String SCREEN_NAME_SERVICE_DETAIL = "ServiceDetail";
	//
	//　言語選択画面
	public static final String SCREEN_NAME_LANGUAGE_SELECTOR = "LanguageSelector";

    /**
     * スクリーン名：SlashDialog.
     */
    public static final String SCREEN_NAME_SLASH_DLG = "SlashDialog";
    
    /**
     * スクリーン名：QueryDialog.
     */    
    public static final String SCREEN_NAME_QUERY_DLG = "QueryDialog";
    
    /**
     * スクリーン名：WarningDialog.
     */
    public static final String SCREEN_NAME_WARN_DLG = "WarningDialog";
    
    /**
     * スクリーン名：ErrorDialog.
     */
    public static final String SCREEN_NAME_ERROR_DLG = "ErrorDialog";
    
    /**
     * スクリーン名：プロジェクト未設定ダイアログ.
     */
    public static final String EMPTY_PROJECT_WARN_DLG = "Warn_EmptyProject";
    
    /**
     * スクリーン名：プロファイル一括更新確認ダイアログ.
     */
    public static final String SCREEN_NAME_UPDATE_PROFILE_DLG = "UpdateProfile";
    
    /**
     * スクリーン名：処理中ダイアログ.
     */
    public static final String SCREEN_NAME_PROCESSING_DIALOG = "ProcessDialog";
    
    /**
     * スクリーン名：ScanReady.
     */
    public static final String SCREEN_NAME_SCAN_READY = "ScanReady";

    /**
     * スクリーン種別：スクリーン.
     */
    public static final String KEY_TYPE_SCREEN = "Screen";
    
    /**
     * スクリーン種別：ダイアログ.
     */
    public static final String KEY_TYPE_DIALOG = "Dialog";
    
    /**
     * スクリーン種別：スキャンダイアログ.
     */
    public static final String KEY_TYPE_SCAN_DIALOG= "ScanDialog";

    /**
     * ダイアログ名：バージョン情報ダイアログ.
     */
    public static final String DIALOG_NAME_VERSION = "versionDlg";
    
    /**
     * ダイアログ名：ログアウト確認ダイアログ.
     */
    public static final String DIALOG_NAME_LOGOUT_CONFIRM = "logOutConfirmDlg";
    
    /**
     * ダイアログ名：スキャン枚数入力ダイアログ.
     */
    public static final String DIALOG_NAME_SCAN_PAGE_COUNT = "scanPageCountDlg";
    
    /**
     * ダイアログ名：スキャン中止確認ダイアログ.
     */
    public static final String DIALOG_NAME_SCAN_ABORT = "scanAbortDlg";
    
    /**
     * ダイアログ名：スキャンエラーダイアログ.
     */
    public static final String DIALOG_NAME_SCAN_ERROR = "scanErrorDlg";
    
    /**
     * ダイアログ名：スキャン完了ダイアログ.
     */
    public static final String DIALOG_NAME_SCAN_COMPLETE = "scanCompleteDlg";
    
    /**
     * ダイアログ名：Refreshダイアログ.
     */
    public static final String DIALOG_NAME_REFRESH = "RefreshDlg";
    
    /**
     * ダイアログ名：Loadingダイアログ.
     */
    public static final String DIALOG_NAME_LOADING = "loadingDlg";
    
    /**
     * ダイアログ名：処理中ダイアログ.
     */
    public static final String DIALOG_NAME_PROCESSING = "processingDlg";

    /**
     * ダイアログ名：自動ログオフダイアログ.
     */
    public static final String DIALOG_NAME_AUTO_LOGOFF = "autoLogOffDlg";

    /**
     * ボタンアクションID
     */
    public final class ScreenActionID{
        
        /** OK */
        public static final String ACTION_OK = "OK";
        
        /** Cancel */
        public static final String ACTION_CANCEL = "Cancel";
        
        /** ChangeSelect */
        public static final String ACTION_CHANGE_SELECT = "changeSelect";
        
        /** menu1 */
        public static final String ACTION_MENU1 = "menu1";

        /** menu2 */
        public static final String ACTION_MENU2 = "menu2";

        /** menu3 */
        public static final String ACTION_MENU3 = "menu3";
        
        /** All Button */
        public static final String ACTION_ALL = "all";

        /** Soft OK */
        public static final String ACTION_SOFT_OK = "softOK";
        
    }
    
    /**
     * Property用キーを定義します。
     */
    public abstract static class PropertyKey {
    	
    	/*
    	 *  動作モードキー. <br />
    	 *  値 モードは、PropertyValue参照.
    	 */
        public static final String MODE;

        /*
         *  画面IDキー. <br />
         *  ホーム画面を固定している場合のみ設定. <br />
         *  ※設定値: PropertyValue.MODE_EMBEDDED の場合のみ有効.
         */
        public static final String TOP_SCREEN_ID;

        /*
         * プロファイルIDキー. <br />
         * ファイリング先のプロファイルID. <br />
         * ※当該キーが設定されている場合は360.xml のLite版として画面表示.
         */
        public static final String PROFILE_ID;
        
        /*
         *  顧客システムフラグキー. <br />
         *  Trueの場合、スキャンBoxおよびファイリング先ダイアログのファイ名フィールドを非表示とする. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False.
         */
        public static final String ENABLED_SCANNER;
        
        /*
         *  Faxフラグキー.
         *  Trueの場合、Faxプロファイルを送信先に追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         *  ※例えば、このフラグがTrueの状態で、宛先に2つのFaxプロファイルを選択した場合、APLから[ プロファイル.start ] への送信Packetは1つ.
         */
        public static final String ENABLED_FAX;
        
        /*
         *  Fax G31回線フラグキー. <br />
         *  Trueの場合、宛先に"G31回線"を追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         */
        public static final String ENABLED_FAX_G3_1;
        
        /*
         *  Fax G32回線フラグキー. <br />
         *  Trueの場合、宛先に"G32回線"を追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         */
        public static final String ENABLED_FAX_G3_2;
        
        /*
         *  Fax G33回線フラグキー. <br />
         *  Trueの場合、宛先に"G33回線"を追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         */
        public static final String ENABLED_FAX_G3_3;
        
        /*
         *  Fax G4回線キー. <br />
         *  Trueの場合、宛先に"G4回線"を追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         */
        public static final String ENABLED_FAX_G4;
        
        /*
         *  IP Fax回線フラグキー. <br />
         *  Trueの場合、宛先に"IP Fax"を追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         */
        public static final String ENABLED_FAX_IP;

        /*
         *  Internet Fax回線フラグキー. <br />
         *  Trueの場合、宛先に"Internet Fax"を追加する. <br />
         *  ※設定値 1 の場合にTrue、それ以外の場合False. <br />
         */
        public static final String ENABLED_FAX_INTERNET;
        
        /*
         *  ソリューションサーバSSLスタートアップアドレスキー. <br />
         *  各エントリの形式は、<br />
         *  \tag_name[/attr_name]=value.<br />
         *  ・\(バックスラッシュ)は区切り文字. <br />
         *  ・value の先頭と末尾の空白は無視. <br />
         *  ・attr_nameを省略すると、tag_name の&lt;value /&gt;を解釈. <br />
         *  ・attr_nameがあると、tag_name[attr_name] の&lt;value /&gt;を解釈. <br />
         *  ・tag_nameは子タグを持っていなければならない. <br />
         *  ・attr_nameを持ったtag_nameは、必ずattr_name を持っていなければならない. <br />
         *  ・attr_name="name"の場合、値は空白を含んではいけない.
         */
        public static final String REMOTE_SITES;
        
        /*
         *  Booterバージョン1キー.
         */
        public static final String BOOTER_V1;

        /*
         *  Booterバージョン2キー.
         */
        public static final String BOOTER_V2;
        
        /*
         *  プライマリーホストキー.
         */
        public static final String PRIMARY_HOST;

        /*
         *  プライマリーホストポートキー.
         */
        public static final String PRIMARY_HOST_PORT;
        
        /*
         *  アプリケーションバージョンキー.
         */
        public static final String APP_VERSION;
        
        static {
            // Every field of PropertyKey is a blank final and must be assigned exactly once in
            // this block, or compilation fails, so a new key needs both a declaration above and an
            // assignment here. The values are lower case with underscores, e.g. MODE is "mode",
            // and the values expected for it are the PropertyValue strings.
            MODE = "mode";    
            TOP_SCREEN_ID = "top_screen_id";
            PROFILE_ID = "profile_id";
            ENABLED_SCANNER = "enabled_scanner";  
            ENABLED_FAX = "enabled_fax";
            // The line flags use an "enabled_line_" prefix, not the "enabled_fax" of the Fax flag
            // above, so constant name and key text differ: ENABLED_FAX_G3_1 is
            // "enabled_line_g3_1".
            ENABLED_FAX_G3_1 = "enabled_line_g3_1";
            ENABLED_FAX_G3_2 = "enabled_line_g3_2";
            ENABLED_FAX_G3_3 = "enabled_line_g3_3";
            ENABLED_FAX_G4 = "enabled_line_g4";
            ENABLED_FAX_IP = "enabled_line_ip";
            ENABLED_FAX_INTERNET = "enabled_line_internet";
            // This is only the key name; nothing in this class checks the entry format described
            // in the declaration comment.
            REMOTE_SITES = "remote_sites";
            // The two booter keys are "version1" and "version2", separate from APP_VERSION's
            // "app_version".
            BOOTER_V1 = "version1";
            BOOTER_V2 = "version2";
            // Host and port are kept under two separate keys, "primary_host" and
            // "primary_host_port".
            PRIMARY_HOST = "primary_host";
            PRIMARY_HOST_PORT = "primary_host_port";
            APP_VERSION = "app_version";
        }
     }
    
    /**
     * Property値を定義します。
     */
    public abstract static class PropertyValue {
    	/** 
    	 * 組み込みモード. <br />
    	 * 他アプリケーションと組み込み動作する場合 <br />
    	 */
    	public static final String MODE_EMBEDDED;
    	
    	/** サーバーモード. */
    	public static final String MODE_SERVER;
    	
    	static {
    		// As with PropertyKey, these are assigned here rather than in the declarations, so
    		// they are not compile-time constants; the two values are the expected contents of the
    		// PropertyKey.MODE property, "embedded" or "server".
    		MODE_EMBEDDED = "embedded";    
    		MODE_SERVER = "server";    
    	}
    }
    
    /**
     * NetCarePartsのAttirbute用キーを定義します。
     */
    public static final class PartsAttirbuteKey {
    	/*  ラベルキー. */
        public static final String LABEL = "label";
        /*  パラメータ種別キー. */
        public static final String TYPE = "type";
        /*  利用可否キー. */
        public static final String ENABLED = "enabled";
        /*  表示可否キー. */
        public static final String VISIBLE = "visible";
        /*  必須可否キー. */
        public static final String REQUIRED = "required";
        /*  位置キー. */
        public static final String ALIGN = "align";
        /*  パスワード入力キー. */
        public static final String IS_PASSWORD = "isPassword";
        /*  最小文字数キー. */
        public static final String MIN_LENGTH = "minLength";
        /*  最大文字数キー. */
        public static final String MAX_LENGTH = "maxLength";
        /*  入力規約キー. */
        public static final String VALIDATION_RULE = "validationRule";
        /*  暗号化可否キー. */
        public static final String ENCRYPT = "encrypt";
        /*  値キー. */
        public static final String VALUE = "value";
        /*  手動入力可否キー. */
        public static final String MANUAL_ENTRY = "manualEntry";
    }

}
