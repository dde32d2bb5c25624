package jp.co.velralio.xgp.sdip.ssa.type;

import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.sdip.plugin.common.SystemParameterConstants;

/**
 * 連携プリント用サポートサーバーの定数を表すクラスです。
 *
 */
public class SSAConstants {
    
    /* システムプロパティ */
    /** 
     * システムプロパティ：XiGaPaインストールパス
     */
    public static final String SYSTEM_INSTALL_PATH_PROP =
        "xgp.installPath";
    /** 
     * システムプロパティ：XiGaPaデータパス
     */
    public static final String SYSTEM_DATA_PATH_PROP       =
        "xgp.dataPaht";
    
    /**
     * 配信情報のkey：短いID
     */
    public static final String DIST_ITEM_SHORT_ID           =
        "SHORTID";
    
    /**
     * 配信情報のkey(type)：プロファイルManager
     */
    public static final String DIST_ITEM_TYPE_PROFILE           =
        "profile";
    
    /**
     * 配信情報のkey (type) ：プロジェクトManager
     */
    public static final String DIST_ITEM_TYPE_PROJECT           =
        "project";
    
    /**
     * 配信情報のkey (type) ：デバイス
     */
    public static final String DIST_ITEM_TYPE_DEVICE           =
        "device";

    /**
     * 配信情報のkey ：次原稿待ち時間
     */
    public static final String DIST_PROFILE_PROP_ID_NEXT_DOCUMENT_TIME   =
        "nextDocumentTime";

    /**
     * 配信情報のkey ：次原稿待ちタイムアウト時の処理
     */
    public static final String DIST_PROFILE_PROP_ID_PROCESSING_IF_NEXT_DOCUMENT_TIMEOUT   =
        "processingIfNextDocumentTimeout";

    /**
     * 配信情報のkey ：デバイス管理者名
     */
    public static final String DIST_DEVICE_DEVICE_ADMIN_NAME   =
        "deviceAdminName";

    /**
     * 配信情報のkey ：デバイス管理者の認証情報
     */
    public static final String DIST_DEVICE_DEVICE_ADMIN_CREDENTIAL   =
        "deviceAdminCredential";

    /**
     * 配信情報のkey ：logoffTime
     */
    public static final String DIST_PROFILE_PROP_ID_LOG_OFF_TIME   =
        "logoffTime";
    
    /**
     * 配信情報のkey ：ジョブログ
     */
    public static final String DIST_PROFILE_PROP_ID_JOB_LOG_MODE   =
        "jobLogMode";
    
    /**
     * 配信情報のkey ：ジョブログマスクモード
     */
    public static final String DIST_PROFILE_PROP_ID_JOB_LOG_MASK_MODE   =
        "jobLogMaskMode";
    
    /**
     * 配信情報の項目: ドキュメント名種別
     */
    public static final String DIST_PROFILE_PROP_ID_DOC_NAME_TYPE   =
        "docNameType";
    
    /**
     * 配信情報の項目:画面サイズ
     */
    public static final String DIST_PROFILE_PROP_ID_SCREEN_SIZE      =
        "screenSize";
    
    /**
     * 配信情報の項目：バージョン
     */
    public static final String DIST_PROFILE_PROP_ID_VERSION      =
        "version";
    
    /**
     * 配信情報の項目：日時形式
     */
    public static final String DIST_PROFILE_PROP_ID_DATE_FORMAT      =
        "dateFormat";
    
    /**
     * 配信情報の項目：プロジェクト種別
     */
    public static final String DIST_PROJECT_PROP_ID_PROJECT_TYPE      =
        "projectType";
    
    /**
     * 配信情報の項目：認証設定
     */
    public static final String DIST_PROJECT_PROP_ID_AUTH_SETTING      =
        "authSetting";
    
    /**
     * 配信情報の項目：システムバージョン
     */
    public static final String DIST_SYSTEM_PROP_ID_VERSION         =
        "systemVersion";

    // グローバルコンフィグのカテゴリ
    /** グローバルコンフィグCategory：配信設定 */
    public static final String CATEGORY_ID_DIST_SETTING = "dist-setting";

    /** グローバルコンフィグCategory：出力プラグインManager */
    public static final String CATEGORY_ID_XG_OUTPUT_PLUGIN_MANAGER =
        "output";

    /** グローバルコンフィグCategory：フィルタプラグインManager */
    public static final String CATEGORY_ID_XG_FILTER_PLUGIN_MANAGER =
        "filter";

    /** グローバルコンフィグCategory：認証管理 */
    public static final String CATEGORY_ID_AUTH_MANAGEMENT   = "auth";

    /** グローバルコンフィグCategory：ログ出力制御 */
    public static final String CATEGORY_ID_LOG_CONTROLLER    = "log";
    
    /** グローバルコンフィグCategory：プラグイン連携 */
    public static final String CATEGORY_ID_PLUGIN           = "plugin";
    
    /** グローバルコンフィグCategory：配信 */
    public static final String CATEGORY_ID_DISTRIBUTION     = "distribution";
    
    /** グローバルコンフィグCategory：事前配信設定 */
    public static final String CATEGORY_ID_PRE_DISTRIBUTION = "pre-distribution";
    
    /** グローバルコンフィグCategory：メンテナンス動作設定 */
    public static final String CATEGORY_ID_MAINTENANCE      = "maintenance";
    
    /** グローバルコンフィグCategory：グローバルコンフィグ設定 */
    public static final String CATEGORY_ID_GC               = "global-configuration";

    /** グローバルコンフィグCategory：常駐ジョブ設定 */
    public static final String CATEGORY_ID_JOBCON = "job-controller";

    /** グローバルコンフィグCategory：イベントプラグイン連携 */
    public static final String CATEGORY_ID_EVENT_PLUGIN_MANAGER = "event";
    
    /** 画面変更時のパラメータ：プロファイルID */
    public static final String CHANGE_SCREEN_PARAM_PROFILE_ID = "profileId";

    /** 画面変更時のパラメータ：プロジェクトID */
    public static final String CHANGE_SCREEN_PARAM_PROJECT_ID = "projectId";
    
    /** 画面変更時のパラメータ：言語設定 */
    public static final String CHANGE_SCREEN_PARAM_LANGUAGE = "language";
    
    /**
     * 画面変更時のパラメータ：機器固有ID
     */
    public static final String CHANGE_SCREEN_PARAM_MACHINE_SN = "machineSN";
    
    /**
     * 画面変更時のパラメータ：画面種別
     */
    public static final String CHANGE_SCREEN_PARAM_SCREEN_TYPE = "screenType";
    
    /**
     * 画面変更時のパラメータ：画面ID
     */
    public static final String CHANGE_SCREEN_PARAM_SCREEN_ID = "screenId";
    
    /**
     * 画面変更時の保存するパラメータ：データ保存フォルダ
     */
    public static final String CHANGE_SCREEN_SAVE_DATA_PATH = "xgp.dataPath";
    
    /**
     * プロジェクトIDのキー
     */
    public static final String DO_ACTION_PARAM_PROJECT_ID = "projectId";
    
    /**
     * 言語設定のキー
     */
    public static final String DO_ACTION_PARAM_LANGUAGE = "language";
    
    /**
     * 画面IDのキー
     */
    public static final String DO_ACTION_PARAM_SCREEN_ID = "screenId";
    
    /**
     * アクションIDのキー
     */
    public static final String DO_ACTION_PARAM_ACTION_ID = "actionId";
    
    /**
     * プラグインパートIDのキー
     */
    public static final String DO_ACTION_PARAM_PLUGIN_PART_ID = "pluginPartId";
    
    /**
     * プラグインIDのキー
     */
    public static final String DO_ACTION_PARAM_PLUGIN_ID = "pluginId";
    
    /**
     * プラグイン種別のキー
     */
    public static final String DO_ACTION_PARAM_PLUGIN_TYPE = "pluginType";
    
    /**
     * アイコンファイルロードのユーティリティメソッドの共通のパラメータ：インストールパス
     */
    public static final String LOAD_ICON_FILE_INSTALL_PATH = "xgp.installPath";
    
    /**
     * アイコンファイルロードのユーティリティメソッドの共通のパラメータ：HOME
     */
    public static final String LOAD_ICON_FILE_PLUGIN_HOME_FOLDER =
        "PluginSDKForJava.base_home_folder";

    /** 接続タイムアウト値設定 */
    public static final String CONNECTION_TIME_OUT = "xgp.connectionTimeout";

    /** 通信タイムアウト値設定 */
    public static final String COMMUNICATION_TIME_OUT = "xgp.soTimeout";
    
    /** スレッドプールタイムアウト値設定 */
    public static final int THREADPOOL_TIMEOUT = 30000;

    /** 待ち時間タイムアウト値設定 */
    public static final int WAITTIME_TIMEOUT = 30000;    
    
    /** 負荷分散機能で負荷情報取得の接続/通信タイムアウト値設定 */
    public static final int LOADBALANCE_GET_LOAD_INFO_TIMEOUT = 10000;     
    
    /**
     * メンテナンス種別：入力なし
     */
    public static final int MAINTENANCE_TYPE_NONE =
        MaintenanceConsts.MAINTENANCE_TYPE_NONE;
    /**
     * メンテナンス種別：バックアップ
     */
    public static final int MAINTENANCE_TYPE_BACKUP =
        MaintenanceConsts.MAINTENANCE_TYPE_BACKUP;
    /**
     * メンテナンス種別：リストア
     */
    public static final int MAINTENANCE_TYPE_RESTORE =
        MaintenanceConsts.MAINTENANCE_TYPE_RESTORE;
    /**
     * メンテナンス種別：初期化
     */
    public static final int MAINTENANCE_TYPE_INITIALIZE =
        MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE;
    /**
     * メンテナンス種別：リカバリ
     */
    public static final int MAINTENANCE_TYPE_RECOVERY =
        MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY;
    /**
     * メンテナンス種別：ダウンロード
     */
    public static final int MAINTENANCE_TYPE_DOWNLOAD =
        MaintenanceConsts.MAINTENANCE_TYPE_DOWNLOAD;
    /**
     * メンテナンス種別：アップロード
     */
    public static final int MAINTENANCE_TYPE_UPLOAD =
        MaintenanceConsts.MAINTENANCE_TYPE_UPLOAD;
    
    /** システムのモードの設定を表わします。 */
    public static final String SYSTEM_MODE = "XG-SDiP_Application.Environment.Mode";
    
    /** サーバーモード : embedded */
    public static final String SYSTEM_MODE_EMBEDDED = "embedded";
    /** サーバーモード : server */
    public static final String SYSTEM_MODE_SERVER = "server";
    /**
     * 連携可能システム(ETPかどうか)の設定値。
     */
    public static final String SYSTEM_MODE_IS_ETP = "ssa.isETP";
    
    /**システムのプロファイル参照形態の設定を表わします*/
    public static final String PROFILE_REFERENCE = "XG-SDiP_Application.Environment.ProfileReference";
    
    /**プロファイル参照形態：serverAndEmbedded*/
    public static final String PROFILE_REFERENCE_SERVER_AND_EMBEDDED = "serverAndEmbedded";    
    
    /**
     * URL接続先関連設定。
     */
    /** 全接続先のURL設定。 */
    public static final String URL_SERVER_URLS = "common.remoteSites";
    
    /** 全接続先のURL設定中サーバーの配列の中でメインサーバーのURLのキー。 */
    public static final String URL_MAIN_SERVER_URL = "mainServerUrl";
    
    /** 全接続先のURL設定中サーバーの配列の中でセカンダリサーバーのURLのキー。 */
    public static final String URL_SECONDARY_SERVER_URL = "secondaryServerUrl";

    /** 負荷分散サーバーのURLのキー。 */
    public static final String URL_LOADBALANCE_SERVER_URL =
        "local.load-balancing.load-balance-servers";
    
    /** 上記で設定された接続先のうち、実際に接続するURLを上の設定から組み立てる場合の最終的な文字列。 */
    public static final String URL_PATH = "ssa/adapter";
    
    
    /* 冗長化関連 */
    /**
     * キー：自分はセカンダリーかどうか
     */
    public static final String IS_SECONDARY_SERVER_KEY =
        "local.secondary.is-secondary-server";
    
    /**
     * キー：自分はプライマリーかどうか
     */
    public static final String IS_PRIMARY_SERVER_KEY =
        "local.secondary.is-primary-server";
    
    /**
     * キー：最後に管理者に通知した時間(冗長化のみ)
     */
    public static final String LAST_NOTIFICATION_TIME  =
        "local.ssa.last-notification-time";

    /**
     * キー：プライマリーサーバーのURL
     */
    public static final String PRIMARY_SERVER_URL_KEY =
        "local.secondary.primary-server-url";
    /**
     * キー：セカンダリーサーバーのURL
     */
    public static final String SECONDARY_SERVER_URLS_KEY =
        "local.secondary.secondary-servers";
    
    /**
     * 冗長化：管理者通知のしきい値
     */
    public static final String ADMINI_NOTIFICATION_TIME_THRESHOLD =
        "ssa.adminNotificationTimeThreshold";
    
    /**
     * デフォルト言語のキー
     */
    public static final String DEFAULT_LANGUAGE =
        "system-settings.general.default-language";
    
    /**
     * Httpsポート
     */
    public static final String HTTPS_PORT = "ssa.httpsPort";
    
    /**
     * セカンダリアップロード系関連
     */
    /** ファイルの参照パスキー */
    public static final String UPLOAD_INFO_FILE_KEY = "file";
    
    /** ファイルのプロパティパスキー */
    public static final String UPLOAD_INFO_FILE_PROP_KEY = "fileProp";

    /** ファイル名リストのキー */
    public static final String UPLOAD_INFO_SAVE_FILE_LIST = "file";
    
    /** ファイルプロパティのリストのキー */
    public static final String UPLOAD_INFO_SAVE_FILE_PROP_LIST = "fileProp";
    
    /** ドキュメント基本情報のキー */
    public static final String UPLOAD_INFO_SAVE_DOC_BASIC_PROP = "docBasicProp";
    
    /** 配信情報のキー */
    public static final String UPLOAD_INFO_SAVE_DIST_DATA = "distData";
    
    /** 転送先サーバーのキー */
    public static final String UPLOAD_INFO_SAVE_TARGET_PARAM = "targetParam";
    
    /** Subjectのキー */
    public static final String UPLOAD_INFO_SAVE_SUBJECT = "subject";
    
    /** 最後アップロードしたシステムモードのキー */
    public static final String UPLOAD_INFO_SAVE_LAST_SYSTEM_MODE = "systemMode";
    
    /** 最後アップロードしたサーバーURLのキー（値の内容はURLまたはnullの文字列） */
    public static final String UPLOAD_INFO_SAVE_LAST_SERVER_URL = "serverUrl";
    
    /** 最後アップロードしたサーバーURLの値がurl以外即ちEmbeddedに行った際の値 */
    public static final String UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL = "null";
    
    /** データ保存フォルダのキー */
    public static final String UPLOAD_INFO_SAVE_DATA_PATH =
        CHANGE_SCREEN_SAVE_DATA_PATH;
    
    /** キー：アップロード再送機能の対応可否 */
    public static final String IS_REUPLOAD_SUPPORTED = "ssa.isReupLoadSupported";
    
    /** デフォルト値：アップロード再送機能の対応可否 */
    public static final boolean IS_REUPLOAD_SUPPORTED_DEFAULT_VALUE = true;
    
    /** 旧サーバーに接続する試し回数 */
    public static final String TRY_TIMES_WITH_OLD_URL = "ssa.tryTimesWithOldUrl";
    
    /** 旧サーバーに接続する試し回数のデフォルト値 */
    public static final long DEFAULT_TRY_TIMES_WITH_OLD_URL = 3;
    
    /** 通信用一時フォルダパス */
    public static final String COMMUNICATION_TEMP_FOLDER_PATH = "tmp/ssa";
    
    /*
     * 冗長化・負荷分散機能
     */
    /** 負荷分散機能で取得されたジョブ数が不正の場合 */
    public static final int LOADBALANCE_INCORRECT_JOB_COUNT = -1;
    /** 負荷分散機能で取得された負荷情報が不正の場合 */
    public static final double LOADBALANCE_INCORRECT_LOAD_INFO = -1;
    /* スレッド・キューサイズキャップ設定 */
    /** SSA：配信スレッドキャップ */
    public static final String TRANSMIT_THREAD_CEILING =
        "ssa.transmitThreadCeiling";
    /** SSA：再送スレッドキューサイズキャップ */
    public static final String REUPLOAD_CEILING = "ssa.reuploadCeiling";
    
    /** SSA：実行スレッドキューサイズ */
    public static final String EXECUTE_THREAD_CEILING =
        "ssa.executeThreadCeiling";
    
    /** SSA：滞留ジョブキューサイズキャップ */
    public static final String BLOCKED_JOB_CEILING =
        "ssa.blockedJobCeiling";
    
    /* 一括実行設定 */
    /** SSA：絵柄ごみ取りインターバル */
    public static final String PICTURE_GARBAGE_CHECK_INTERVAL =
        "ssa.pictureGarbageCheckInterval";
    
    /** SSA：アップロードインターバル */
    public static final String UPLOAD_INTERVAL = "ssa.uploadInterval";
    
    /** SSA：再送インターバル */
    public static final String REUPLOAD_INTERVAL = "ssa.reuploadInterval";
    
    /** SSA：接続チェックインターバル */
    public static final String CONNECTION_DETECT_INTERVAL =
        "ssa.connectionDetectInterval";
    
    /** SSA：管理者通知キューのしきい値 */
    public static final String ADMIN_NOTIFICATION_THRESHOLD =
        "ssa.adminNotificationThreshold";
    
    /** アップロード結果：成功 */
    public static final String UPLOAD_STATUS_SUCCESS = "uploadSuccess";
    
    /** アップロード結果：UCPluginError */
    public static final String UPLOAD_STATUS_FAILED_UCPLUGIN_ERROR =
        "UCPluginError";
    
    /** アップロード結果：再送失敗 */
    public static final String UPLOAD_STATUS_FAILED_REUPLOAD_FAILED =
        "reuploadFailed";      
    
    /** アップロード結果：その他不明なエラー */
    public static final String UPLOAD_STATUS_FAILED_UNKNOWN_ERROR =
        "unknownUploadError";
    
    /** 負荷分散振り分け設定用のカスタマイズパラメータキー（メインサーバー）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_MAIN_SERVER_SHARE =
        "local.loadBalance-customize.mainServer-share";
    
    /** 負荷分散振り分け設定用のカスタマイズパラメータキー（負荷分散サーバー）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_BALANCE_SERVER_SHARE =
        "local.loadBalance-customize.balanceServer-share";
    
    /** 負荷分散（負荷情報）用のカスタマイズパラメータキー（使用組み込みの負荷情報）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_LOAD_INFO_USE_BUILTIN =
        "common.loadBalance-customize.loadInfo-useBuiltin";
    /** 負荷分散（負荷情報）用のカスタマイズパラメータキー（カスタマイズJARパス）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_LOAD_INFO_CUSTOMIZE_JAR_PATH =
        "common.loadBalance-customize.loadInfo-customizeJarPath";
    /** 負荷分散（負荷情報）用のカスタマイズパラメータキー（カスタマイズクラス名）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_LOAD_INFO_CUSTOMIZE_CLASS_NAME =
        "common.loadBalance-customize.loadInfo-customizeClassName";
    /** 負荷分散振り分け設定用のカスタマイズパラメータキー（メインサーバー優先判断閾値）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_MAIN_SERVER_PRECEDED =
        "local.loadBalance-customize.mainServerPreceded";
    /** 負荷分散振り分け設定用のカスタマイズパラメータキー（ジョブ数閾値又は負荷閾値）*/
    public static final String LOAD_BALANCE_CUSTOMIZE_LOAD_BALANCE_THRESHOLD =
        "local.loadBalance-customize.loadBalanceThreshold";
    
    /** adapterから遠隔UIサーバーにリクエストの際のパラメータリストのキー */
    public static final String GET_UI_REQUIRED_PARAMS_LIST = "paramsList";
    
    /** adapterから遠隔UIサーバーにリクエストの際のパラメータのキー */
    public static final String GET_UI_PARAMS = "params";

    /** デバッグモードの有効かどうか */
    public static final String  IS_DEBUG = "ssa.debug";

    /**  ログインイベントの事前に定義されたイベントID */
    public static final int  EVENT_ID_PROJECT_LOGIN = EventID.PROJECT_LOGIN;

    /**  セッション維持イベントの事前に定義されたイベントID */
    public static final int EVENT_ID_PROJECT_KEEP_SESSION =
        EventID.PROJECT_KEEP_SESSION;

    /**  ログアウトイベントの事前に定義されたイベントID */
    public static final int  EVENT_ID_PROJECT_LOGOUT = EventID.PROJECT_LOGOUT;

    /** イベント発行で用いるパラメータキー：セッションID */
    public static final String  EVENT_PARAM_SESSION_ID = EventParameter.SESSION_ID;

    /** イベント発行で用いるパラメータキー：端末ID */
    public static final String  EVENT_PARAM_DEVICE_ID = EventParameter.DEVICE_ID;

    /** イベント発行で用いるパラメータキー：シリアル番号 */
    public static final String  EVENT_PARAM_SERIAL_NO = EventParameter.SERIAL_NO;

    /** イベント発行で用いるパラメータキー：IPアドレス */
    public static final String  EVENT_PARAM_IP_ADDRESS = EventParameter.IP_ADDRESS;

    /** イベント発行で用いるパラメータキー：プロファイルID*/
    public static final String  EVENT_PARAM_PROFILE_ID = EventParameter.PROFILE_ID;

    /** イベント発行で用いるパラメータキー：グループID */
    public static final String  EVENT_PARAM_GROUP_ID = EventParameter.GROUP_ID;

    /** イベント発行で用いるパラメータキー：プロジェクトID */
    public static final String  EVENT_PARAM_PROJECT_ID = EventParameter.PROJECT_ID;

    /** イベント発行で用いるパラメータキー：処理結果*/
    public static final String  EVENT_PARAM_RESULT = EventParameter.RESULT;

    /** イベント発行で用いるパラメータキー：タイムアウトイベント */
    public static final String  EVENT_PARAM_TIMEOUT = EventParameter.TIMEOUT;

    /** イベント発行で用いるパラメータキー：タイムアウトイベントTrueまたはFalse */
    public static final String  EVENT_PARAM_IS_TIMEOUT = EventParameter.IS_TIMEOUT;

    //---------------------PluginManager関連---------------------------//

    /** SystemParameterのコンポーネント ID。 */
    public static final String COMPONENT_ID = "sdipprsc";
    
    // その他のシステムで使用されたパラメータ名
    /**
     * システムパラメータのキー：リクエスターの種類(ユーザーの種類)
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_REQUESTED_BY =
        SystemParameterConstants.KEY_REQUESTED_BY;

    /**
     * システムパラメータのキー：ユーザー情報
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_REQUESTER_INFO =
        SystemParameterConstants.KEY_REQUESTER_INFO;

    /**
     * システムパラメータのキー：ユーザーセッションID
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_SESSION_ID =
        SystemParameterConstants.KEY_SESSION_ID;

    /**
     * システムパラメータのキー：ユーザープロファイルID
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_PROFILE_ID =
        SystemParameterConstants.KEY_PROFILE_ID;

    /**
     * システムパラメータのキー：ユーザーアクセス先グループID
     */
    
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_GROUP_ID = 
        SystemParameterConstants.KEY_GROUP_ID;

    /**
     * システムパラメータのキー：アクセス先プロジェクトID
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_PROJECT_ID =
        SystemParameterConstants.KEY_PROJECT_ID;

    /**
     * システムパラメータのキー：プロジェクトのインスタンスID
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_INSTANCE_ID =
        SystemParameterConstants.KEY_INSTANCE_ID;

    /**
     * システムパラメータのキー：IP
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_IP =
        SystemParameterConstants.KEY_IP;

    /**
     * システムパラメータのキー：ユーザーに訪問する機器シリアル番号
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_SERIAL_NUMBER =
        SystemParameterConstants.KEY_SERIAL_NUMBER;

    /**
     * システムパラメータのキー：プロジェクト配信モード
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_KEY_PROJECT_DIST_MODE =
        "ProjectDistMode";
    /**
     * システムパラメータのキー：要求者がMFDから来た証明
     */
    public static final String PLUGIN_MANAGER_SYSPARAM_VALUE_MFD =
        SystemParameterConstants.VALUE_MFD;

    /** プラグインに渡すSystemParameterのMap中指定キーが暗号化データのフラグ */
    public static final String MAP_PARAMETER_ENCRYTION_FLAG = "@EncrytKeys";

    /** アクセス種別（許可・拒否）のキー */
    public static final String ACCESSIBLE_PRJ_TYPE_KEY = "accessible.prj.type";
    /** アクセス種別：許可 */
    public static final String ACCESSIBLE_PRJ_TYPE_ALLOW = "allow";
    /** アクセス種別：拒否 */
    public static final String ACCESSIBLE_PRJ_TYPE_DENY = "deny";
    /** アクセスを許可・拒否するIDのキーです。 */
    public static final String ACCESSLBLE_PRJ_IDS_KEY = "accessible.prj.ids";

    /** アクセス先がセカンダリーサーバーの場合のエラーコード */
    public static final int ERRORCODE_ACCESS_TO_SECONDARY_SERVER = 30500002;    
    /** 他のサーバーに転送された場合に、プライマリーサーバーだと確認するエラーコード */
    public static final int ERRORCODE_CONFIRM_PRIMARY_SERVER = 30500003;       
}
