/*
 * Collects string names used with the unified client. These are device property names, which the
 * UnifiedClient documentation lists for getDeviceProperties results, and capability category names
 * for getCapabilities. It also holds fax line identifiers, application property names, and two
 * local message strings in a nested class. The class is final and holds only static fields, so its
 * values are read directly by name.
 */
package jp.co.velralio.xgp.common.uc;

/**
 * UnifiedClientへ渡す定数を定義するクラス。
 * 
 */
public final class UnifiedClientConstants
{
	/**
	 * DEVICE_PROPS_ names are requested from getDeviceProperties as a list and come back as keys
	 * of the returned map, with values of whatever type suits each property.
	 */
	public static String DEVICE_PROPS_SERIAL_Code = "serialCode";

	public static String DEVICE_PROPS_HOST_ADDRESS = "hostAddress";

	public static String DEVICE_PROPS_HOST_NAME = "hostName";

	public static String DEVICE_PROPS_SYSTEM_VERSION = "systemVersion";

	public static String DEVICE_PROPS_CVM_VERSION = "cvmVersion";

	public static String DEVICE_PROPS_VAS_VERSION = "vasVersion";

	public static String DEVICE_PROPS_DSDK_VERSION = "dsdkVersion";

	public static String DEVICE_PROPS_DISPLAY_SIZE = "displaySize";

	/**
	 * The field name ends in COLOR_MODE while its string is displayColorMode; lookups go by the
	 * string.
	 */
	public static String DEVICE_PROPS_COLOR_MODE = "displayColorMode";

	public static String DEVICE_PROPS_DEVICE_TYPE = "deviceType";

	/** スキャナの状態　利用可、利用不可 **/
	public static String DEVICE_PROPS_SCANNER_STATUS = "scannerStatus";

	/**
	 * スキャナの状態の理由 SCN_SMP_ERROR_STACKCOLOR
	 * スキャン中にカラーとモノクロが混在したためにエラーが発生
	 * SCN_FAX_ERROR_OTHERERROR スキャン中にサービスモード（FAX)以外の理由でエラーが発生
	 * SCN_FAX_ERROR_USERCANCEL スキャン中にユーザーが Cancelを押してジョブを止めた
	 * SCN_FAX_ERROR_OPTION_EXCEEDED_MAXRES FAXで許容できる矩形解像度を超えたために読み込めなかった
	 * SCN_FAX_ERROR_DOCUMENTTOOLARGE FAXで許容できるページ数を超えたために読み込めなかった
	 * SCN_FAX_ERROR_TIMEOUT FAXで読み込み中にタイムアウトになった
	 */
	public static String DEVICE_PROPS_SCANNER_STATUS_REASON = "scannerStatusReason";

	/** ファクスの状態 利用可、利用不可 **/
	public static String DEVICE_PROPS_FAX_STATUS = "faxStatus";

	public static String DEVICE_PROPS_MAC_ADDRESS = "macAddress";

	// カテゴリ

	// 利用可能なファンクション一式
	public static String CAPABILITY_CATAGORY_SUPPORTED_FUNCTION = "supportedFunctions";

	// カテゴリ
	public static String CAPABILITY_CATAGORY_FAX = "fax";

	/**
	 * Category strings such as this one and fax are passed in the categories list of
	 * getCapabilities and name the entries of the returned map.
	 */
	public static String CAPABILITY_CATAGORY_SCAN = "scan";

	public static String CAPABILITY_SCAN_SUPPORT = "supportedScan";

	public static String CAPABILITY_FAX_SUPPORT = "supportedFax";

	public static String CAPABILITY_FAX_LINE_TYPE = "faxLineType";

	/**
	 * Each of the six line identifiers that follow has a matching PROPERTY_ENABLE_LINE_ name
	 * below, for example G3-1 and enabled_line_g3_1.
	 */
	public static String CAPABILITY_FAX_LINE_G3_1 = "G3-1";

	public static String CAPABILITY_FAX_LINE_G3_2 = "G3-2";

	public static String CAPABILITY_FAX_LINE_G3_3 = "G3-3";

	public static String CAPABILITY_FAX_LINE_G4 = "G4";

	public static String CAPABILITY_FAX_LINE_IP = "IPFax";

	public static String CAPABILITY_FAX_LINE_INTERNET = "InternetFax";

	// プロパティの種別
	public static String PROPERTY_ENABLE_FAX = "enabled_fax";

	/**
	 * Scanner and fax enable names sit beside the scannerStatus and faxStatus device properties
	 * but are distinct strings.
	 */
	public static String PROPERTY_ENABLE_SCANNER = "enabled_scanner";

	public static String PROPERTY_ENABLE_LINE_G3_1 = "enabled_line_g3_1";

	public static String PROPERTY_ENABLE_LINE_G3_2 = "enabled_line_g3_2";

	public static String PROPERTY_ENABLE_LINE_G3_3 = "enabled_line_g3_3";

	public static String PROPERTY_ENABLE_LINE_G4 = "enabled_line_g4";

	public static String PROPERTY_ENABLE_LINE_INTERNET = "enabled_line_internet";

	public static String PROPERTY_ENABLE_LINE_IP = "enabled_line_ip";

	/** クライアント情報プロパティ名の接頭辞 */
	public static String PROPERTY_CLIENT_INFO_PREFIX = "ClientInfo.";

	/**
	 * ThinClientの現在モードを示すプロパティ
	 * MFP Appの場合はThinClient, VM Appの場合はVMtoVM
	 * のいずれかを示す
	 */
	public static String PROPERTY_MODE = "mode";

	/**
	 * Primary and secondary host settings each come as a host name and a separate port name,
	 * primary_host with primary_host_port and secondary_host with secondary_host_port.
	 */
	public static String PROPERTY_PRIMARY_HOST = "primary_host";

	public static String PROPERTY_PRIMARY_HOST_PORT = "primary_host_port";
	
	public static String PROPERTY_URL_PATH = "url_path";

	/**
	 * Proxy connection settings span five names: host, port, user name, password and
	 * non_proxy_hosts.
	 */
	public static String PROPERTY_PROXY_HOST = "proxy_host";

	public static String PROPERTY_PROXY_PORT = "proxy_port";

	public static String PROPERTY_PROXY_USERNAME = "proxy_user_name";

	public static String PROPERTY_PROXY_PASSWORD = "proxy_password";

	public static String PROPERTY_NON_PROXY_HOST = "non_proxy_hosts";
	
	public static String PROPERTY_CURRENT_LANGUAGE="current_language";

	public static String PROPERTY_TOP_SCREEN_ID="top_screen_id";

	public static String PROPERTY_PROFILE_ID="profile_id";

	public static String PROPERTY_SECONDARY_HOST="secondary_host";

	public static String PROPERTY_SECONDARY_HOST_PORT="secondary_host_port";

	/** デバイスが対応しているデータのやりとりプロトコル(FTPまたはSMB)の文字列表現 */
	public static String PROPERTY_DATA_TRANSFER_PROTOCOL = "data_transfer_protocol";

	/** APPSがデータのやりとりをする FTPまたはSMBのベースとなるパスの文字列表現 */
	public static String PROPERTY_DATA_TRANSFER_PATH = "data_transfer_path";

	/** 機器がサポートする言語の一覧を”XX,YY”の形式で入れている。JPの場合”ja”,EnUsの場合”en,us”という形式となる。機器のパネルで設定可能な言語の一覧と考えてよい*/
	public static String PROEPRTY_SUPPORT_LANGUAGES = "support_languages";

	/** 自動ログオフ時間の設定値。書き込みのみを対応とする。*/
	public static String PROPERTY_AUTOLOGOFF_TIME = "auto_logoff_time";
	
	/** ローカルメッセージ */
	public static abstract class LocalMessage
	{

		/** ONLINEを表す意味のローカルメッセージ */
		public static final String ONLINE = "online";

		/** OFFLINEを表す意味のローカルメッセージ */
		public static final String OFFLINE = "offline";

	}
}
