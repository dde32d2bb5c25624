/*
 * Gathers the fixed strings and defaults that the application's screens, dialogs and settings
 * lookups share, so that each name is spelled in one place. GC settings keys are built by joining
 * path segments with GC_PATH_DELIMITER under GC_PATH_TO_APPLICATION. For example,
 * GC_PATH_TO_SCREEN becomes XG-SDiP_Application.ScreenInfo, and most of the keys under the
 * uiaction, Authentication, ssologin, logout and aplswitch branches are paired with a typed
 * default. Screen names, dialog element IDs, UI action names and dialog close types are plain
 * literals, so any code that matches on them depends on the exact spelling kept here. The nested
 * classes group element IDs per dialog and hold only string literals, so their members are read
 * through the class name without an instance.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;

/**
 * 定数を提供します。
 */
public final class XgSDiPConstants {

	/** コンポーネントID */
	public static final String COMPONENT_ID = "sdipesac";
	/** GC用コンポーネントIDS */
	public static final String COMPNENTID_GC = "GlobalConfiguration";
	/** GCのアプリケーション情報パス */
	public static final String GC_PATH_TO_APPLICATION = "XG-SDiP_Application";
	/** GCの現在画面情報パス */
	public static final String GC_PATH_TO_SCREEN = GC_PATH_TO_APPLICATION + ".ScreenInfo";
	/** GCのスキャンable情報パス */
	public static final String GC_SCREEN_PROP_SCANABLE = "Scanable";

	/**
	 * Unlike the keys built further down, this is a complete dotted path of its own. It does not
	 * start with GC_PATH_TO_APPLICATION, so it names a setting outside the XG-SDiP_Application
	 * branch.
	 */
	public static final String GC_DEFAULT_LANGUAGE = "system-settings.general.default-language";

	/** GCのキャッシュ属性情報パス */
	public static final String GC_SCREEN_PROP_ISCACHE = "IsCache";

	/** GCのOpenMode属性情報パス */
	public static final String GC_SCREEN_PROP_OPEN_MODE = "OpenMode";

	/** GCの画面キャッシュサイズ情報パス */
	public static final String GC_APPLI_PROP_SCREEN_CACHE_COUNT = "ScreenCacheSize";
	/** GCのプロジェクトキャッシュサイズ（サーバープロジェクト用）情報パス */
	public static final String GC_APPLI_PROP_PROJECT_CACHE_COUNT_SERVER = "ProjectCacheSizeForServer";
	/** GCのプロジェクトキャッシュサイズ（組み込みプロジェクト用）情報パス */
	public static final String GC_APPLI_PROP_PROJECT_CACHE_COUNT_EMBEDDED = "ProjectCacheSizeForEmbedded";
	/** GC情報のパス区切り文字 */
	public static final String GC_PATH_DELIMITER = ".";

	/** GC USB Keyboardタイプ */
	public static final String GC_MFP_KEYBOARD_TYPE = "mfp.keyboard.type";
	/** GC USB Key ベンダーID */
	public static final String GC_MFP_USBKEY_VENDOR_ID = "mfp.keyboard.vendorId";
	/** GC USB Key プロダクトID */
	public static final String GC_MFP_USBKEY_PRODUCT_ID = "mfp.keyboard.productId";
	/** GC USB Key レイアウト */
	public static final String GC_MFP_USBKEY_LAYOUT_MAP = "mfp.keyboard.layout";
	/** GC Softkeyboard種類 */
	public static final String GC_MFP_SOFTKEY_KIND_MAP = "mfp.softkeyboard.kind";

	/** GCログイン画面 */
	public static final String GC_LOGIN_SCREEN = "login-screen";

	/** GCカスタム画面 */
	public static final String GC_CREG_SCREEN = "creg-screen";

	/** GCカスタム画面利用 */
	public static final String GC_USE_CUSTOM_SCREEN = "use-custom-screen";

	/** GCカスタム画面ファイル配置パス */
	public static final String GC_CUSTOM_FILES = "files";



	/** GC Jpegファイル圧縮率 */
	public static final String GC_MFP_JPEGCOMP = "mfp.JpegComp";

	/** アプリケーションパス */
	public static final String CUSTOM_SCREEN_PATH = "etc/customize/";

	/** イメージファイルパス */
	public static final String CUSTOM_IMAGE_PATH = "etc/icons/customize/";

	/** ログインカスタム画面パス */
	public static final String CUSTOM_AUTH_SCREEN_PATH = "etc/customize/AuthScreen/";

	/** ログインカスタム画面のイメージパス */
	public static final String CUSTOM_AUTH_SCREEN_IMAGE_PATH = "etc/icons/customize/AuthScreen/";

	/** カスタム登録画面パス */
	public static final String CUSTOM_CREG_SCREEN_PATH = "etc/customize/CregScreen/";

	/** カスタム登録画面のイメージパス */
	public static final String CUSTOM_CREG_SCREEN_IMAGE_PATH = "etc/icons/customize/CregScreen/";

	/** TOP画面ID */
	public static final String TOP_SCREEN_ID = UnifiedClientConstants.PROPERTY_TOP_SCREEN_ID;
	/** 画面属性のIDキー */
	public static final String SCREEN_ATTR_ID = "id";
	/** 画面属性のMODEキー */
	public static final String SCREEN_ATTR_MODE = "mode";

	/** システム環境設定 prop key */
	public static final String PROP_FONT_SIZE = "fontSize";

	/**
	 * The font identifiers are bare literals with no path or prefix, and they are separate values
	 * from the fontSize key above.
	 */
	public static final String PROP_FONT_F12 = "F12";

	public static final String PROP_FONT_F16 = "F16";

	public static final String PROP_FONT_RMF13 = "RMF13";

	public static final String PROP_FONT_RMF17W = "RMF17W";

	/**
	 * Both suffixes begin with an underscore, so joining one to a name keeps the base visible. For
	 * example, "Screen" + MULTIBYTE_LANG_SUFFIX gives Screen_MBL.
	 */
	public static final String MULTIBYTE_LANG_SUFFIX = "_MBL";

	public static final String GWP_SUFFIX = "_GWP";

	/** スクリーンパスのプロパティキー */
	public static final String PROP_SCREEN_PATH = "screen_path";

	/** デフォルトの作業ディレクトリ名 */

	public static final String DEF_WORK_DIR_NAME = "tmp/xg-apl/work/";
	/** デフォルトアイコンキャッシュディレクトリ名 */
	public static final String DEF_ICON_CACHE_DIR_NAME = "tmp/xg-apl/icons/";
	/** デフォルトスクリ―ーンキャッシュディレクトリ名 */
	public static final String DEF_SCREEN_CACHE_DIR_NAME = "tmp/xg-apl/screen/";
	/** プロダクトID */
	public static final String PROP_PRODUCT_ID = "productID";

	/**
	 * Property key for the scan work path, followed by its default folder. The folder shares the
	 * tmp/xg-apl/ root with the work, icon and screen cache folders above and ends in a slash, so
	 * a file name can be appended directly: adding page1.jpg gives tmp/xg-apl/scanData/page1.jpg.
	 */
	public static final String PROP_SCAN_WORK_PATH = "scanWorkPath";
	public static final String DEF_SCAN_OUTPUT_DIR_NAME = "tmp/xg-apl/scanData/";

	/**
	 * The value is spelled fax_supportted exactly as written. It is a literal, separate from
	 * PROP_ENABLE_FAX and PROP_SUPPORT_FAX below, which are taken from UnifiedClientConstants.
	 */
	public static final String PROP_FAX_SUPPORT = "fax_supportted";

	/** FAX使用可否判定のためのキー。ResourceInfoに格納される。 */
	public static final String PROP_ENABLE_FAX = UnifiedClientConstants.PROPERTY_ENABLE_FAX;
	/** スキャン使用可否判定のためのキー。ResourceInfoに格納される。 */
	public static final String PROP_ENABLE_SCAN = UnifiedClientConstants.PROPERTY_ENABLE_SCANNER;
	/** プロファイル ID */
	public static final String PROP_PROFILE_ID = UnifiedClientConstants.PROPERTY_PROFILE_ID;
	/** Profile 画面 FAX 設定 */
	public static final String PROP_FAX_LINE_TYPE = UnifiedClientConstants.CAPABILITY_FAX_LINE_TYPE;
	/** FAX サポートキー */
	public static final String PROP_SUPPORT_FAX = UnifiedClientConstants.CAPABILITY_FAX_SUPPORT;
	/** SACAN サポートキー */
	public static final String PROP_SUPPORT_SCAN = UnifiedClientConstants.CAPABILITY_SCAN_SUPPORT;
	/** Profile 画面 FAX Capabilities */
	public static final String PROP_FAX = UnifiedClientConstants.CAPABILITY_CATAGORY_FAX;
	/** Profile 画面 SCAN Capabilities */
	public static final String PROP_SCAN = UnifiedClientConstants.CAPABILITY_CATAGORY_SCAN;
	/** Profile 画面 SupportedFunctions Capabilities */
	public static final String PROP_SUPPORTED_FUNCTIONS = UnifiedClientConstants.CAPABILITY_CATAGORY_SUPPORTED_FUNCTION;

	/**
	 * The six line-enable keys here are aliases of UnifiedClientConstants fields rather than
	 * literals, so their values follow that class. They cover three G3 lines, G4, internet and IP.
	 */
	public static final String PROP_ENABLE_LINE_G3_1 = UnifiedClientConstants.PROPERTY_ENABLE_LINE_G3_1;

	public static final String PROP_ENABLE_LINE_G3_2 = UnifiedClientConstants.PROPERTY_ENABLE_LINE_G3_2;

	public static final String PROP_ENABLE_LINE_G3_3 = UnifiedClientConstants.PROPERTY_ENABLE_LINE_G3_3;

	public static final String PROP_ENABLE_LINE_G4 = UnifiedClientConstants.PROPERTY_ENABLE_LINE_G4;

	public static final String PROP_ENABLE_LINE_INTERNET = UnifiedClientConstants.PROPERTY_ENABLE_LINE_INTERNET;

	public static final String PROP_ENABLE_LINE_IP = UnifiedClientConstants.PROPERTY_ENABLE_LINE_IP;

	/**
	 * A bare file name with no folder part.
	 */
	public static final String BOOT_LOAD_CONF_FILE = "boot-loader.dicon";
	/**
	 * A component name, alongside COMPONENT_ID and COMPNENTID_GC above.
	 */
	public static final String COM_NAME_MESSGE_BUS = "MessageBus";
	/** アイコンファイルの格納フォルダ */
	public static final String ICON_PATH = "etc/icons";

	/** スクリーンファイルのタイプ_認証画面 */
	public static final String SCREEN_TYPE_AUTH_SCREEN = "AuthScreen";
	/** スクリーンファイルのタイプ_ユーザ登録画面 */
	public static final String SCREEN_TYPE_CREG_SCREEN = "CregScreen";
	/** スクリーンファイルのタイプ_プロファイル画面 */
	public static final String SCREEN_TYPE_PROFILE_SCREEN = "ProfileScreen";
	/** スクリーンファイルのタイプ_プロジェクト画面 */
	public static final String SCREEN_TYPE_PROJECT_SCREEN = "ProjectScreen";
	/** 全部のアプリで使う共通のパラメータのキー */
	public static final String GLOBAL_PARAM_KEY = "_global";

	/** ChangeDeviceLanguage GC key */
	public static final String CHANGE_DEVICE_LANGUAGE = "XG-SDiP_Application" + GC_PATH_DELIMITER + "Function"
			+ GC_PATH_DELIMITER + "ChangeDeviceLanguage";

	/** CorrectRotation GC key */
	public static final String CORRECT_ROTATION = "XG-SDiP_Application" + GC_PATH_DELIMITER + "Function"
			+ GC_PATH_DELIMITER + "CorrectRotation";

	// ファイル名
	public static final String FILE_NAME_JOB_LOG = "JobLog";
	/**
	 * Base file names here carry no extension.
	 */
	public static final String FILE_NAME_PROMPT_DIALOG = "PromptDialog";
	/**
	 * The file is LanguageSetting while SCREEN_NAME_LANGUAGE_SELECTOR is LanguageSelector, so the
	 * file constant and the screen constant are not interchangeable.
	 */
	public static final String FILE_NAME_LANGUAGE_SELECTOR = "LanguageSetting";

	// スクリーン名
	public static final String SCREEN_NAME_AUTH_SCREEN = "AuthScreen";
	/**
	 * Same value as SCREEN_TYPE_CREG_SCREEN, just as SCREEN_NAME_AUTH_SCREEN equals
	 * SCREEN_TYPE_AUTH_SCREEN, so for these two screens the type string and the screen name
	 * compare equal.
	 */
	public static final String SCREEN_NAME_CREG_SCREEN = "CregScreen";
	public static final String SCREEN_NAME_NO_SVR_REGISTERED = "NoServerRegistered";
	public static final String SCREEN_NAME_ENV_ERROR = "EnvError";
	public static final String SCREEN_NAME_USER_INFO = "UserInfo";
	public static final String SCREEN_NAME_PWDCONFIRM = "PwdConfirm";
	public static final String SCREEN_NAME_PROJECT_SELECTOR = "ProjectSelector";
	/**
	 * Same string as FILE_NAME_JOB_LOG, so the job log screen name and file name hold one value.
	 */
	public static final String SCREEN_NAME_JOB_LOG = "JobLog";
	public static final String SCREEN_NAME_PROJECT_TOP = "ProjectTop";
	public static final String SCREEN_NAME_AUTHENTICATION = "Authentication";
	public static final String SCREEN_NAME_METADATA = "Metadata";
	public static final String SCREEN_NAME_SERVICE_HOME = "ServiceHome";
	public static final String SCREEN_NAME_CONFIGURATION = "Configuration";
	public static final String SCREEN_NAME_SERVICE = "Service";
	public static final String SCREEN_NAME_SERVICE_OPTION = "ServiceOption";
	public static final String SCREEN_NAME_SERVICE_DETAIL = "ServiceDetail";
	public static final String SCREEN_NAME_LANGUAGE_SELECTOR = "LanguageSelector";
	public static final String SCREEN_NAME_SLASH_DLG = "SlashDialog";
	public static final String SCREEN_NAME_QUERY_DLG = "QueryDialog";
	public static final String SCREEN_NAME_WARN_DLG = "WarningDialog";
	public static final String SCREEN_NAME_ERROR_DLG = "ErrorDialog";
	/**
	 * AuthErrorDialog, BillingCodeAuthErrorDialog, ErrorDialogRIS and ErrorDialogForMixBatch are
	 * distinct names from ErrorDialog, each naming its own screen.
	 */
	public static final String SCREEN_NAME_ERROR_DLG_AUTH = "AuthErrorDialog";
	public static final String SCREEN_NAME_WARN_DLG_CREGRESULT = "CregResultDialog";
	public static final String SCREEN_NAME_ERROR_DLG_BILLING_CODE_AUTH = "BillingCodeAuthErrorDialog";
	public static final String SCREEN_NAME_ERROR_DLG_RIS = "ErrorDialogRIS";
	public static final String SCREEN_NAME_ERROR_DLG_FOR_MIXBATCH = "ErrorDialogForMixBatch";
	/**
	 * These two warning dialog names drop the SCREEN_NAME_ prefix, and the popup variant is the
	 * base value plus _Popup.
	 */
	public static final String EMPTY_PROJECT_WARN_DLG = "Warn_EmptyProject";
	public static final String EMPTY_PROJECT_WARN_DLG_POPUP = "Warn_EmptyProject_Popup";
	/**
	 * Same string as UpdateProfileDlgID.SCREEN_ID_BTN_UPDATE, the button ID inside that dialog, so
	 * the value alone does not tell the dialog from its button.
	 */
	public static final String SCREEN_NAME_UPDATE_PROFILE_DLG = "UpdateProfile";
	public static final String SCREEN_NAME_PROCESSING_DIALOG = "ProcessDialog";
	/**
	 * Authentication has its own processing dialog name, AuthenticatingDialog, separate from the
	 * general ProcessDialog.
	 */
	public static final String SCREEN_NAME_PROCESSING_DIALOG_AUTH = "AuthenticatingDialog";
	public static final String SCREEN_NAME_MIX_BATCH_CS_DLG = "MixBatchCSDialog";
	public static final String SCREEN_NAME_SCAN_COMPLETE_DLG = "ScanCompletionDialog";
	/**
	 * Each PIN dialog (login, edit, device) has an error dialog whose name inserts Error before
	 * Dialog. For example, PinLoginDialog pairs with PinLoginErrorDialog.
	 */
	public static final String SCREEN_NAME_PIN_LOGIN_DLG = "PinLoginDialog";
	public static final String SCREEN_NAME_PIN_EDIT_DLG = "PinEditDialog";
	public static final String SCREEN_NAME_DLG_PIN_DEVICE = "PinDeviceDialog";
	public static final String SCREEN_NAME_ERROR_DLG_PIN_LOGIN = "PinLoginErrorDialog";
	public static final String SCREEN_NAME_ERROR_DLG_PIN_EDIT = "PinEditErrorDialog";
	public static final String SCREEN_NAME_ERROR_DLG_PIN_DEVICE = "PinDeviceErrorDialog";
	/**
	 * Language registration screen, a separate name from LanguageSelector.
	 */
	public static final String SCREEN_NAME_LANGUAGE_REGISTER = "LanguageRegister";

	/**
	 * Element IDs inside the prompt dialog. The nested classes here are non-static inner classes,
	 * but their fields are constant string literals, which Java allows as static members of an
	 * inner class. They are therefore read as XgSDiPConstants.PromptDlgID.SCREEN_ID_TIP_MSG with
	 * no instance needed.
	 */
	public final class PromptDlgID {
		/** スクリーンID_tipメッセージ */
		public static final String SCREEN_ID_TIP_MSG = "mes";
		/** スクリーンID_errdesc */
		public static final String SCREEN_ID_ERRDESC_MSG = "errmes";
		/**
		 * The error code label and the error code value are separate elements, errcodelbl and
		 * errcode, so label text and code are set on different IDs.
		 */
		public static final String SCREEN_ID_ERRCODELBL_MSG = "errcodelbl";
		public static final String SCREEN_ID_ERRCODE_MSG = "errcode";
		/** スクリーンID_続き。。。ボタン */
		public static final String SCREEN_ID_BTN_CONTINUE = "continue";
		/** スクリーンID_停止ボタン */
		public static final String SCREEN_ID_BTN_STOP = "stop";
		/** スクリーンID_エラー回復ボタン */
		public static final String SCREEN_ID_BTN_RECOVER = "recoverError";

		/** スクリーンID_認証キャンセル */
		public static final String SCREEN_ID_BTN_AUTH_CANCEL = "cancel";
		/** スクリーンID_再入力ボタン */
		public static final String SCREEN_ID_BTN_AUTH_REENTER = "reEnter";
		/** スクリーンID_確認ボタン */
		public static final String SCREEN_ID_BTN_AUTH_OK = "ok";

	}

	/**
	 * Element IDs in the language setting dialog. The title ID is the same string, title, used in
	 * UserInfoDlgID and JobLogDlgID.
	 */
	public final class LangSettingDlgID {
		/** スクリーンID_tipメッセージ */
		public static final String SCREEN_ID_TIP_MSG = "displayArea";
		/** スクリーンID_title */
		public static final String SCREEN_ID_TITLE = "title";
		/** スクリーンID_OKボタン */
		public static final String SCREEN_ID_BTN_OK = "OKBtn";
		/** スクリーンID_キャンセルボタン */
		public static final String SCREEN_ID_BTN_CANCEL = "CancelBtn";

		/**
		 * ID parts in language_COUNTRY form, the same shape java.util.Locale.toString gives; for
		 * example, new Locale("ja", "JP").toString() is ja_JP. Seven locales are listed.
		 */
		public static final String SCREEN_ID_PART_JP = "ja_JP";
		public static final String SCREEN_ID_PART_US = "en_US";
		public static final String SCREEN_ID_PART_DE = "de_DE";
		public static final String SCREEN_ID_PART_FR = "fr_FR";
		public static final String SCREEN_ID_PART_IT = "it_IT";
		public static final String SCREEN_ID_PART_ES = "es_ES";
		public static final String SCREEN_ID_PART_NL = "nl_NL";
	}

	/**
	 * Element IDs in the user info dialog. The OK button's ID is button rather than ok, and
	 * JobLogDlgID uses the same title and button pair.
	 */
	public final class UserInfoDlgID {
		/** スクリーンID_title */
		public static final String SCREEN_ID_TITLE = "title";
		/** スクリーンID_OK ボタン */
		public static final String SCREEN_ID_BTN_OK = "button";
	}

	/**
	 * Element IDs in the job log dialog: title and button as in UserInfoDlgID, one label ID for
	 * each job field, and the list ID JOB_LOG_PART_ID.
	 */
	public final class JobLogDlgID {
		/** スクリーンID_title */
		public static final String SCREEN_ID_TITLE = "title";
		/** スクリーンID_OK ボタン */
		public static final String SCREEN_ID_BTN_OK = "button";
		/** スクリーンID_実行時間 ラベル */
		public static final String SCREEN_ID_DATE_TIME = "dateTime";
		/** スクリーンID_プロジェクト名 ラベル */
		public static final String SCREEN_ID_PROJ_NAME = "projectName";
		/** スクリーンID_ページ数 ラベル */
		public static final String SCREEN_ID_PAGE = "page";
		/**
		 * Label ID for the document name. The UI action value getDocumentName uses the same word
		 * after get.
		 */
		public static final String SCREEN_ID_DOC_NAME = "documentName";
		/** スクリーンID_状態 ラベル */
		public static final String SCREEN_ID_STATUS = "status";
		/** スクリーンID_ユーザ名 ラベル */
		public static final String SCREEN_ID_USERNAME = "userName";
		/** スクリーンID_Jobリスト */
		public static final String SCREEN_ID_JOBLIST = "JOB_LOG_PART_ID";
	}

	/**
	 * Element IDs in the update profile dialog. The button ID UpdateProfile equals
	 * SCREEN_NAME_UPDATE_PROFILE_DLG.
	 */
	public final class UpdateProfileDlgID {
		/** スクリーンID_tipメッセージ */
		public static final String SCREEN_ID_TIP_MSG = "FeedBackArea";
		/** スクリーンID_OK ボタン */
		public static final String SCREEN_ID_BTN_UPDATE = "UpdateProfile";
	}

	// アイコンタイプ
	public final class IconType {
		/** topBarアイコンタイプ */
		public static final String TYPE_ICON = "icon";
		/** topBarアイコンタイプ(On) */
		public static final String TYPE_ENABLED_ICON = "enabledIcon";
		/** topBarアイコンタイプ(OFF) */
		public static final String TYPE_DISABLED_ICON = "disabledIcon";
		/** topBarアイコンタイプ */
		public static final String TYPE_SELECTED_ICON = "selectedIcon";
		/**
		 * Selected-and-disabled has a type string of its own rather than combining selectedIcon
		 * and disabledIcon, giving five icon type values in all.
		 */
		public static final String TYPE_SELECTED_DISABLED_ICON = "selectedDisabledIcon";
	}

	// スクリーンスキーマ
	public final class UISchema {
		/** スクリーンスキーマ_方向 */
		public static final String CHANGE_SCREEN_DIRECTION = "changeScreen_direction";
		/** スクリーンスキーマ_目的スクリーンID */
		public static final String CHANGE_SCREEN_DEST = "changeScreen_destnation";
		/** スクリーンスキーマ_スクリーンID */
		public static final String CHANGE_SCREEN_SCREENID = "changeScreen_screenId";
	}

	/** PropertyKey: ジョブログモード */
	public static final String PROP_JOBLOG_MODE = "jobLogMode";

	// UIEvent Types Start.
	public final static String ACTION_AUTH_UI_EVENT = "authUiEvent";

	/**
	 * Its value, changeScreen, is also the start of every UISchema key. For example,
	 * changeScreen_direction is this value plus an underscore and a suffix.
	 */
	public static final String ACTION_CHANGE_SCEEN = "changeScreen";

	/**
	 * Generic UI event action. authUiEvent above is a separate value for authentication events.
	 */
	public static final String ACTION_UI_EVENT = "uiEvent";

	public static final String ACTION_GET_RESOURCE = "getResource";

	/**
	 * The on-prefixed values name UI callbacks (select, click, search, return and node open), each
	 * a distinct literal.
	 */
	public static final String ACTION_ON_SELECT = "onSelect";

	public static final String ACTION_ON_CLICK = "onClick";

	public static final String ACTION_ON_SEARCH = "onSearch";

	public static final String ACTION_ON_RETURN = "onReturn";

	public static final String ACTION_ON_NODEOPEN = "onNodeOpen";

	/**
	 * PIN actions: availability, login, edit and reading the user's PIN. Three of them have
	 * SecondaryPin counterparts near the end of the class; loginPin has none.
	 */
	public static final String UIACTION_GET_PIN_AVAILABILITY = "getPinAvailability";

	public static final String UIACTION_LOGIN_PIN = "loginPin";

	public static final String UIACTION_EDIT_PIN = "editPin";

	public static final String UIACTION_GET_USER_PIN = "getUserPin";

	public static final String UIACTION_AUTH_GUEST_LOGIN = "guestLogin";

	public static final String UIACTION_AUTH_GUEST_VISIBLITY = "guestVisiblity";
	/**
	 * Two application switch actions, switchStdApl and switchApl. UIACTION_CHANGE_APPLICATION
	 * further down also holds switchApl.
	 */
	public static final String UIACTION_STDAPPSWITCH = "switchStdApl";
	public static final String UIACTION_APPSWITCH = "switchApl";

	/**
	 * Keyboard open and close actions, followed by the registration start and quit actions.
	 */
	public static final String UIACTION_AUTH_KBD_OPEN = "kbdOpen";

	public static final String UIACTION_AUTH_KBD_CLOSE = "kbdClose";

	public static final String UIACTION_AUTH_REG_START = "regStart";

	public static final String UIACTION_AUTH_REG_QUIT = "regQuit";

	public static final String UIACTION_VERSION = "version";

	public static final String UIACTION_GETUSER = "getUser";

	public static final String UIACTION_SHOW_USERINFO = "showUserInfo"; // *必要？*

	public static final String UIACTION_GET_USERINFO = "getUserInfo";

	public static final String UIACTION_AVAILABLE_PRJ = "isAvailableProject";

	public static final String UIACTION_CONFIRMPWD = "confirmPwd"; // *必要？*

	/**
	 * Sets the job log toggle. PROP_JOBLOG_MODE below is the property key jobLogMode, a separate
	 * string.
	 */
	public static final String UIACTION_SET_JOBLOG_TOGGLE = "setJobLogToggle";

	public static final String UIACTION_LOGIN = "login";

	public static final String UIACTION_LOGOUT = "logout";

	public static final String UIACTION_GET_JOBLOG = "getJobLog"; // *必要？*

	public static final String UIACTION_GET_DOC_NAME = "getDocumentName"; // *必要？*

	public static final String UIACTION_HAS_SCREEN = "hasScreen"; // *必要？*

	public static final String UIACTION_UPDATE_SCREEN = "updateScreen"; // *必要？*

	/**
	 * The three plugin actions share the plugin prefix in their values: plugin, pluginData and
	 * pluginConfirmText.
	 */
	public static final String UIACTION_PLUGIN = "plugin";

	public static final String UIACTION_PLUGIN_DATA = "pluginData";

	public static final String UIACTION_PLUGIN_CONF_TEXT = "pluginConfirmText";// *必要？*

	/**
	 * The CLOSEDIALOG_TYPE_ values below share the closeDialog stem in their constant names.
	 */
	public static final String UIACTION_CLOSE_DIALOG = "closeDialog";

	/**
	 * Icon actions for generic, profile and project icons. getButtonIcon and getBackgroundImage
	 * further down are the other image actions.
	 */
	public static final String UIACTION_GET_ICON = "getIcon";

	public static final String UIACTION_GET_PROFILE_ICON = "getProfileIcon";

	public static final String UIACTION_GET_PROJECT_ICON = "getProjectIcon";

	/**
	 * Language actions: language, registLanguage, setAppLanguage and updateLangScreen. Three more
	 * language actions sit near the end of the class.
	 */
	public static final String UIACTION_LANGUAGE = "language";

	public static final String UIACTION_REG_LANGUAGE = "registLanguage";

	public static final String UIACTION_SCANPREVIEW = "scanPreview";

	public static final String UIACTION_LANGUAGE_SET_LANG = "setAppLanguage";

	public static final String UIACTION_LANGUAGE_UPDATE_LANG_SCREEN = "updateLangScreen";

	public static final String UIACTION_IS_AVAILABLE = "isAvailable";

	public static final String UIACTION_GET_BUTTON_ICON = "getButtonIcon";

	public static final String UIACTION_GET_BACKGROUND_IMAGE = "getBackgroundImage";

	public static final String UIACTION_REQUEST_SYNC = "requestSync";

	public static final String UIACTION_REQUEST_Regist = "requestRegist";

	/**
	 * Holds switchApl, the same value as UIACTION_APPSWITCH, so both constants produce the
	 * identical string.
	 */
	public static final String UIACTION_CHANGE_APPLICATION = "switchApl";

	/**
	 * Confirmation types: configuration, summary and detail.
	 */
	public static final String CONFIRM_TYPE_CONFIGURATION = "configuration";

	public static final String CONFIRM_TYPE_SUMMARY = "summary";

	public static final String CONFIRM_TYPE_DETAIL = "detail";

	/**
	 * stop and continue equal PromptDlgID.SCREEN_ID_BTN_STOP and SCREEN_ID_BTN_CONTINUE, the
	 * prompt dialog's button IDs, so the button ID and the close type carry the same string.
	 */
	public static final String CLOSEDIALOG_TYPE_STOP = "stop";

	/**
	 * Mixed batch close types come in three forms (stop, cancel job and continue job), each a
	 * separate value from the plain stop and continue.
	 */
	public static final String CLOSEDIALOG_TYPE_MIXBATCHSTOP = "mixbatchstop";

	public static final String CLOSEDIALOG_TYPE_CANCEL_MIXBATCHJOB = "cancelMixBatchJob";

	public static final String CLOSEDIALOG_TYPE_CONTINUE = "continue";

	public static final String CLOSEDIALOG_TYPE_CONT_MIXBATCHJOB = "continueMixBatchJob";

	/**
	 * recovery is not equal to the prompt dialog's recoverError button ID.
	 */
	public static final String CLOSEDIALOG_TYPE_RECOVERY = "recovery";

	public static final String CLOSEDIALOG_TYPE_CLOSE = "close";

	/**
	 * authCancel and authReEnter differ from the prompt dialog button IDs cancel and reEnter by
	 * their auth prefix, unlike stop and continue above.
	 */
	public static final String CLOSEDIALOG_TYPE_AUTH_CANCEL = "authCancel";

	public static final String CLOSEDIALOG_TYPE_AUTH_REENTER = "authReEnter";

	public static final String CLOSEDIALOG_TYPE_AUTH_CREGRESULTCLOSE = "cregResultClose";

	public static final String CLOSEDIALOG_TYPE_POPUP = "closePopUp";

	// スキャン完了画面ボタン．
	public static final String CLOSEDIALOG_TYPE_SCAN_COMPLETE = "scanComplete";

	// 禁止文字．
	public static final String FORBIDDEN_CHAR = "&#x1;";

	// UIEvent Types End.

	// Key Name of Plugin.
	public static final String PLUGIN_DISPLAY_NAME = "displayName";

	// Key Name of ProductId
	public static final String PRODUCT_ID = "productId";

	/**
	 * 一時キャッシュデータのUUID 認証パラメータ用。
	 */
	public static final String UUID_TEMP_CACHED_DATA_AUTH = "auth-require-parameters";
	/**
	 * A second temporary cache ID. Like auth-require-parameters it is a fixed hyphenated name, so
	 * the same ID names the same cached entry every time.
	 */
	public static final String UUID_TEMP_CACHED_SCREENPROPS = "screen-props";

	/**
	 * Project screen keys: index, the ScreenSetting name, and the XML element name screen.
	 */
	public static final String PROJECT_SCREENS_INDEX = "index";
	public static final String PROJEXT_SCREEN_SETTING = "ScreenSetting";
	public static final String XML_SCREEN_TAG = "screen";

	/**
	 * ProjectId, ProjectDistMode and GroupId are upper camel case values, while isAuth and itemId
	 * below start in lower case.
	 */
	public static final String PROJECT_ID = "ProjectId";

	/** プロジェクト配信モードのキー */
	public static final String PROJECT_DIST_MODE = "ProjectDistMode";

	public static final String GROUP_ID = "GroupId";

	public static final String PROJECT_AUTH = "isAuth";

	public static final String PROJECT_AUTH_ITEM_ID = "itemId";

	// OpenMode
	/** The modal mode of the screen. */
	public static final String OPEN_MODE_MODAL = "modal";

	/** The normal mode of the screen. */
	public static final String OPEN_MODE_NORMAL = "normal";

	/** The modaless mode of the screen. */
	public static final String OPEN_MODE_MODALESS = "modaless";

	/** 画面オーブンまでのキー抑止キーのStatus */
	public static final String DIALOG_OPEN_START_KEY_STATUS = "dialogOpenStartKeyStatus";

	// Switch Screen Id At Present: Project Top Screen or Service Home Screen
	/** LocalMapキー */
	public static final String SWITCH_SCREEN_ID = "switchScreenId";

	/** LocalMapキー */
	public static final String CURRENTSCREEN_ACTION_STATUS = "currentScreenActionStatus";

	/**
	 * Screen action status values for dispose, destroy and normal. The destroy value is spelled
	 * currentScreenDestory, and that spelling is what any match must use.
	 */
	public static final String CURRENTSCREEN_DISPOSE = "currentScreenDispose";

	public static final String CURRENTSCREEN_DESTORY = "currentScreenDestory";

	public static final String CURRENTSCREEN_NORMAL = "currentScreenNormal";

	/** LocalMapキー */
	public static final String LOADING_DIALOG = "loadigDialog";

	/** LocalMapキー */
	public static final String PROMPT_DIALOG_SCREEN = "promptDialogScreen";

	/** LocalMapキー */
	public static final String SCREEN_ID_CACHED_FOR_IDMAPPING = "screenIDCachedForIDMapping";

	/** LocalMapキー */
	public static final String RECOVERY_AUTO_LOGOFF_FOR_UIEVENT = "recoveryAutoLogoffForUIEvent";

	// Iceland上で動作する場合のクラス名
	public static final String CLASSNAME_ICELAND = "com.velralio.iceland.embedded.api.Iceland";

	// MiniCAP上で動作する場合のクラス名
	public static final String CLASSNAME_MINICAP = "com.velralio.cap.core.device.Device";

	/** ログプレフィックス */
	public static final String LOGPREFIX = "[XG-SD], xg-sdip-application, ";

	/** NEXTSCAN_NORMALGLASS_TIMEOUT GC key */
	public static final String GC_KEY_NEXTSCAN_NORMALGLASS_TIMEOUT = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "uiaction" + GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "NormalGlass" + GC_PATH_DELIMITER
			+ "timeOut";
	/** NEXTSCAN_NORMALGLASS_TIMEOUTのデフォルト */
	public static final int GC_VAL_NEXTSCAN_NORMALGLASS_TIMEOUT_DEFAULT = 60;

	/** NEXTSCAN_BATCH_DO_COUNTDOWN GC key */
	public static final String GC_KEY_NEXTSCAN_BATCH_DO_COUNTDOWN = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "uiaction" + GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "Batch" + GC_PATH_DELIMITER
			+ "doCountDown";
	/** NEXTSCAN_BATCH_DO_COUNTDOWNのデフォルト */
	public static final boolean GC_VAL_NEXTSCAN_BATCH_DO_COUNTDOWN_DEFAULT = false;

	/** NEXTSCAN_BATCH_TIMEOUT GC key */
	public static final String GC_KEY_NEXTSCAN_BATCH_TIMEOUT = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "uiaction"
			+ GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "Batch" + GC_PATH_DELIMITER + "timeOut";
	/** NEXTSCAN_BATCH_TIMEOUTのデフォルト */
	public static final int GC_VAL_NEXTSCAN_BATCH_TIMEOUT_DEFAULT = 60;

	/** NEXTSCAN_SADF_DO_COUNTDOWN GC key */
	public static final String GC_KEY_NEXTSCAN_SADF_DO_COUNTDOWN = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "uiaction" + GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "SADF" + GC_PATH_DELIMITER
			+ "doCountDown";
	/** NEXTSCAN_SADF_DO_COUNTDOWNのデフォルト */
	public static final boolean GC_VAL_NEXTSCAN_SADF_DO_COUNTDOWN_DEFAULT = true;

	/** NEXTSCAN_SADF_TIMEOUT GC key */
	public static final String GC_KEY_NEXTSCAN_SADF_TIMEOUT = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "uiaction"
			+ GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "SADF" + GC_PATH_DELIMITER + "timeOut";
	/** NEXTSCAN_SADF_TIMEOUTのデフォルト */
	public static final int GC_VAL_NEXTSCAN_SADF_TIMEOUT_DEFAULT = 60;

	/** NEXTSCAN_MIXEDBATCH_DO_COUNTDOWN GC key */
	public static final String GC_KEY_NEXTSCAN_MIXEDBATCH_DO_COUNTDOWN = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "uiaction" + GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "MixedBatch" + GC_PATH_DELIMITER
			+ "doCountDown";
	/** NEXTSCAN_MIXEDBATCH_DO_COUNTDOWNのデフォルト */
	public static final boolean GC_VAL_NEXTSCAN_MIXEDBATCH_DO_COUNTDOWN_DEFAULT = false;

	/** NEXTSCAN_MIXEDBATCH_TIMEOUT GC key */
	public static final String GC_KEY_NEXTSCAN_MIXEDBATCH_TIMEOUT = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "uiaction" + GC_PATH_DELIMITER + "nextScan" + GC_PATH_DELIMITER + "MixedBatch" + GC_PATH_DELIMITER
			+ "timeOut";
	/** NEXTSCAN_MIXEDBATCH_TIMEOUTのデフォルト */
	public static final int GC_VAL_NEXTSCAN_MIXEDBATCH_TIMEOUT_DEFAULT = 60;

	/** PREVIEW_DO_COUNTDOWN GC key */
	public static final String GC_KEY_PREVIEW_DO_COUNTDOWN = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "uiaction"
			+ GC_PATH_DELIMITER + "preview" + GC_PATH_DELIMITER + "doCountDown";
	/** PREVIEW_DO_COUNTDOWNのデフォルト */
	public static final boolean GC_VAL_PREVIEW_DO_COUNTDOWN_DEFAULT = false;

	/** PREVIEW_TIMEOUT GC key */
	public static final String GC_KEY_PREVIEW_TIMEOUT = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "uiaction"
			+ GC_PATH_DELIMITER + "preview" + GC_PATH_DELIMITER + "timeOut";
	/** PREVIEW_TIMEOUTのデフォルト */
	public static final int GC_VAL_PREVIEW_TIMEOUT_DEFALT = 60;

	/** PREVIEW_TIMEOUT_MODE GC key */
	public static final String GC_KEY_PREVIEW_TIMEOUT_MODE = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "uiaction"
			+ GC_PATH_DELIMITER + "preview" + GC_PATH_DELIMITER + "timeOut" + GC_PATH_DELIMITER + "mode";
	/** Previewタイムアウト・モード 実行 */
	public static final String GC_VAL_PREVIEW_TIMEOUT_MODE_PROCESS = "process";
	/** Previewタイムアウト・モード キャンセル */
	public static final String GC_VAL_PREVIEW_TIMEOUT_MODE_CANCEL = "cancel";
	/** PREVIEW_TIMEOUT_MODEのデフォルト */
	public static final String GC_VAL_PREVIEW_TIMEOUT_MODE_DEFAULT = GC_VAL_PREVIEW_TIMEOUT_MODE_CANCEL;

	/** AUTHENTICATION_SSOFAILURE_IS_USERNAME_ENDITABLE GC key */
	public static final String GC_KEY_AUTHENTICATION_SSO_FAILURE_IS_USERNAME_ENDITABLE = GC_PATH_TO_APPLICATION
			+ GC_PATH_DELIMITER + "Authentication" + GC_PATH_DELIMITER + "SSOFailure" + GC_PATH_DELIMITER
			+ "isUserNameEditable";
	/** AUTHENTICATION_SSOFAILURE_IS_USERNAME_ENDITABLEのデフォルト */
	public static final boolean GC_VAL_AUTHENTICATION_SSO_FAILURE_IS_USERNAME_ENDITABLE_DEFAULT = false;

	/** AUTHENTICATION_SSOFAILURE_FILL_USERNAME GC key */
	public static final String GC_KEY_AUTHENTICATION_SSO_FAILURE_FILL_USERNAME = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "Authentication" + GC_PATH_DELIMITER + "SSOFailure" + GC_PATH_DELIMITER + "fillUserName";
	/** AUTHENTICATION_SSOFAILURE_FILL_USERNAMEのデフォルト */
	public static final boolean GC_VAL_AUTHENTICATION_SSO_FAILURE_FILL_USERNAME_DEFAULT = true;

	/** SSOLOGIN_IMMEDIATE GC key */
	public static final String GC_KEY_SSOLOGIN_IMMEDIATE = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "ssologin"
			+ GC_PATH_DELIMITER + "immediate";
	/** GLOBAL_CONFIG_SSOLOGIN_IMMEDIATEのデフォルト */
	public static final boolean GC_VAL_SSOLOGIN_IMMEDIATE_DEFAULT = false;

	/** LOGOUT_SCANCOMPLETE GC key */
	public static final String GC_KEY_LOGOUT_SCANCOMPLETE = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "logout"
			+ GC_PATH_DELIMITER + "scancomplete";
	/** LOGOUT_SCANCOMPLETEのデフォルト */
	public static final boolean GC_VAL_LOGOUT_SCANCOMPLETE_DEFAULT = false;

	/** LOGOUT_USERCANCELED GC key */
	public static final String GC_KEY_LOGOUT_USERCANCELED = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "logout"
			+ GC_PATH_DELIMITER + "usercanceled";
	/** LOGOUT_USERCANCELEDのデフォルト */
	public static final boolean GC_VAL_LOGOUT_USERCANCELED_DEFAULT = false;

	/** APLSWITCH_PROJECT_LOGOUT_ENABLED GC key */
	public static final String GC_KEY_APLSWITCH_PROJECT_LOGOUT_ENABLED = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "aplswitch" + GC_PATH_DELIMITER + "project" + GC_PATH_DELIMITER + "logout" + GC_PATH_DELIMITER + "enabled";
	/** APLSWITCH_PROJECT_LOGOUT_ENABLEDのデフォルト */
	public static final boolean GC_VAL_APLSWITCH_PROJECT_LOGOUT_ENABLED_DEFAULT = false;

	/** APLSWITCH_PROJECT_LOGOUT_PRODUCTID GC key */
	public static final String GC_KEY_APLSWITCH_PROJECT_LOGOUT_PRODUCTID = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER
			+ "aplswitch" + GC_PATH_DELIMITER + "project" + GC_PATH_DELIMITER + "logout" + GC_PATH_DELIMITER + "productId";
	/** APLSWITCH_PROJECT_LOGOUT_PRODUCTIDのデフォルト */
	public static final String GC_VAL_APLSWITCH_PROJECT_LOGOUT_PRODUCTID_DEFAULT = "";

	/** ENVIRONMENT_MODE GC key */
	public static final String GC_KEY_ENVIRONMENT_MODE = GC_PATH_TO_APPLICATION + GC_PATH_DELIMITER + "Environment"
			+ GC_PATH_DELIMITER + "Mode";

	/** switchFaxApp GC key */
	public static final String GC_KEY_SWITCH_FAXAPP = "ris.xg-apl.switchFaxApp";

	/**
	 * Secondary PIN dialogs for login, edit and register, each with an error dialog that inserts
	 * Error before Dialog. For example, SecondaryPinEditDialog pairs with
	 * SecondaryPinEditErrorDialog, but the register error dialog uses Regist rather than Register.
	 */
	public static final String SCREEN_NAME_DLG_LOGIN_SECONDARYPIN = "SecondaryPinLoginDialog";
	public static final String SCREEN_NAME_DLG_EDIT_SECONDARYPIN = "SecondaryPinEditDialog";
	public static final String SCREEN_NAME_DLG_REGISTER_SECONDARYPIN = "SecondaryPinRegisterDialog";
	public static final String SCREEN_NAME_ERROR_DLG_SECONDARYPIN_EDIT = "SecondaryPinEditErrorDialog";
	public static final String SCREEN_NAME_ERROR_DLG_SECONDARYPIN_LOGIN = "SecondaryPinLoginErrorDialog";
	public static final String SCREEN_NAME_ERROR_DLG_SECONDARYPIN_REGIST = "SecondaryPinRegistErrorDialog";
	/**
	 * Secondary PIN actions matching editPin, getUserPin and getPinAvailability above. No
	 * secondary counterpart of loginPin is defined here.
	 */
	public static final String UIACTION_EDIT_SECONDARYPIN = "editSecondaryPin";
	public static final String UIACTION_GET_USER_SECONDARYPIN = "getUserSecondaryPin";
	public static final String UIACTION_GET_SECONDARYPIN_AVAILABILITY = "getSecondaryPinAvailability";

	// "40200112" エラーコードは「不一致」
	public static final String SECONDARYPIN_ERROR_CODE_NOT_MATCH = "40200112";

	/**
	 * User language actions, plus changeLanguage below. They add to the language actions in the
	 * middle of the class.
	 */
	public static final String UIACTION_GET_USERLANGUAGE = "getUserLanguage";

	public static final String UIACTION_GET_REGISTERUSERLANGUAGE = "getRegisterUserLanguage";

	public static final String UIACTION_CHANGELANGUAGE = "changeLanguage";

	/**
	 * Billing code and matter code screens, followed by the reverse sync and reverse registration
	 * screens.
	 */
	public static final String SCREEN_NAME_BILLINGCODE_SCREEN = "BillingCodeScreen";

	public static final String SCREEN_NAME_MATTERCODE_SCREEN = "MatterCodeScreen";

	public static final String SCREEN_NAME_REVERSE_SYNC = "ReverseSyncScreen";

	public static final String SCREEN_NAME_REVERSE_REGIST = "ReverseRegistScreen";

	/**
	 * loginWithBillingCode is a separate action value from login, so a login that carries a
	 * billing code has its own string.
	 */
	public static final String UIACTION_BILLINGCODE = "billingCode";

	public static final String UIACTION_LOGIN_WITH_BILLINGCODE = "loginWithBillingCode";
}
