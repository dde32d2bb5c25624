package jp.co.velralio.xgp.common.job.util;

/**
 * 内部定数クラス。
 * 
 */
public interface InnerConstants {
    /** コンポーネントID */
    String COMPONENT_ID = "platform";
    /** メッセージコードベース */
    int MSG_BASE_CODE = 11700000;
    /** 空き容量が逼迫した場合のエラー番号 */
    int MSG_DISK_ALERT = MSG_BASE_CODE + 1;
    /** 空き容量が枯渇した場合のエラー番号 */
    int MSG_DISK_SUSPEND = MSG_BASE_CODE + 2;
    /** 空き容量が回復した場合のエラー番号 */
    int MSG_DISK_RECOVERY = MSG_BASE_CODE + 3;
    /** エラージョブ削除エラーの場合のエラー番号 */
    int MSG_ERROR_JOB_DELETE = MSG_BASE_CODE + 4;
    /** 内部エラーの場合のエラー番号 */
    int MSG_INTERNAL_ERROR = MSG_BASE_CODE + 100;
    /** アクションコードベース */
    int ACT_BASE_CODE = 11701000;
    /** ディスク空き不足アクション */
    int ACT_DISK_INSUFFICIENCY = ACT_BASE_CODE + 1;
    /** リトライ待ちの内部ステータス名 */
    String JOB_READY_RETRY = "ready-retry";
    /** リトライなしエラーの内部ステータス名 */
    String JOB_ERROR_NO_RETRY = "error-no-retry";
    /* ==== グローバル設定 ==== */
    /** ジョブコントローラーXMLファイルパスキー */
    String GC_JOB_CONTROLLER_XML_FILE_PATH = "job-controller.xml-file-path";
    /** リトライ回数のキー */
    String GC_RETRY_COUNT = "job-controller.retry-count";
    /** 初期待ち時間のキー */
    String GC_INIT_WAIT_TIME = "job-controller.init-wait-time";
    /** リトライインターバルのキー */
    String GC_RETRY_INTERVAL_SECOND = "job-controller.retry-interval-second";
    /** Faxエラージョブ自動削除モードキー */
    String GC_AUTO_DELETE_FAX_JOB_ERROR_MODE = "system-settings.joblog.auto-delete-error-mode-fax";
    /** Faxエラージョブ自動削除以外のモードキー */
    String GC_AUTO_DELETE_OTHER_JOB_ERROR_MODE = "system-settings.joblog.auto-delete-error-mode-other";
    /** エラージョブ自動削除のタイマー設定(時間)キー */
    String GC_MAX_ERROR_STORAGE_HOUR = "system-settings.joblog.max-error-storage-time-hour";
    /** エラージョブ自動削除のタイマー設定(分)の設定キー */
    String GC_MAX_ERROR_STORAGE_MINUTE = "system-settings.joblog.max-error-storage-time-minute";
    /** 停止ジョブの再実行(レジューム)間隔キー */
    String GC_JOB_GET_INTERVAL_SECOND = "job-controller.job-get-interval-second";
    /** システムレポートのスケジュール設定キー */
    String GC_SYSTEM_REPORT_SEND_REPORT = "system-settings.administrator.system-report.send-report";
    /** システムレポートの送信時間設定キー */
    String GC_SYSTEM_REPORT_TIME = "system-settings.administrator.system-report.time";
    /** 前回システムレポートの送信日時キー */
    String GC_LAST_SEND_REPORT_TIME = "job-controller.last-send-report-time";
    /** システムタイプキューのジョブリトライ回数キー */
    String GC_SYSTEM_TYPE_RETRY_COUNT = "job-controller.system-type-retry-count";
    /** ジョブ制御定義キー */
    String GC_JOB_EXEC_DEFINITION = "job-controller.queue-settings.job-exec-definition.";
    /** ワーカースレッド件数キー */
    String GC_THREAD_COUNT = ".thread-count";
    /** 作業用フォルダユーザー定義パス */
    String GC_JOB_TEMP_FOLDER = "job-controller.job-temp-path";
    /** シェルターフォルダユーザー定義パス */
    String GC_JOB_SHELTER_FOLDER = "job-controller.job-shelter-path";
    /** 日時指定実行設定キーのベース(Spool・Print) */
    String GC_SCHEDULED_EXECUTION_BASE_KEY = "job-controller.scheduled-execution.";
    /** 時間指定された日時配下固定の設定項目 : 使用メニューキー */
    String GC_SCHEDULED_EXECUTION_TIME_SELECTED = ".time.selected";
    /** 時間指定された日時配下固定の設定項目 : 開始時間キー */
    String GC_SCHEDULED_EXECUTION_START_TIME = ".time.start-time";
    /** 時間指定された日時配下固定の設定項目 : 終了時間キー */
    String GC_SCHEDULED_EXECUTION_STOP_TIME = ".time.stop-time";
    /** 日付指定された日時配下固定の設定項目 : 使用メニューキー */
    String GC_SCHEDULED_EXECUTION_DAY_SELECTED = ".day.selected";
    /** 日付指定された日時配下固定の設定項目 : 曜日キー */
    String GC_SCHEDULED_EXECUTION_DAY_OF_WEEK = ".day.week";
    /** システム空きエリア逼迫時間隔キー */
    String GC_DISK_SPACE_ALERT = "job-controller.watch-disk-space.alert";
    /** システム空きエリア枯渇時間隔キー */
    String GC_DISK_SPACE_SUSPEND = "job-controller.watch-disk-space.suspend";
    /* ==== ローカル設定 ==== */
    /** インストールパスプロパティーキー */
    String SYS_PROP_INSTALL_PATH = "xgp.installPath";
    /** データパスプロパティーキー */
    String SYS_PROP_DATA_PATH = "xgp.dataPath";
    /** XMLエンコーディング */
    String XML_ENCODING = "UTF-8";
    /** XML key : ルート要素【更新なし】 */
    String XML_JOB_CONTROLLER_CONF = "job-controller-conf";
    /** XML key : ルート要素【更新なし】 */
    String XML_JOB_GETTER_CONF = "job-getter-conf";
    /** XML key : 要素【更新なし】 */
    String XML_JOB_GETTER = "job-getter";
    /** XML key : ID【更新なし】 */
    String XML_ID = "id";
    /** XML key : 要素【更新なし】 */
    String XML_QUEUES = "queues";
    /** XML key : 要素【更新なし】 */
    String XML_QUEUE = "queue";
    /** XML key : priority（優先度）【更新なし】 */
    String XML_PRIORITY = "priority";
    /** XML key : 要素【更新なし】 */
    String XML_WORKERS = "workers";
    /** XML key : 要素【更新なし】 */
    String XML_WORKER = "worker";
    /** XML key : 要素【更新なし】 */
    String XML_THREAD = "thread";
    /** XML key : 要素【更新なし】 */
    String XML_COUNT = "count";
    /** XML key : 要素【更新なし】 */
    String XML_QUEUE_CONF = "queue-conf";
    /** XML key : 要素【更新なし】 */
    String XML_JOB_TYPE_CONF = "job-type-conf";
    /** XML key : 要素【更新なし】 */
    String XML_JOB = "job";
    /** XML key : type（ジョブ種別）【更新なし】 */
    String XML_TYPE = "type";
    /** デバッグログレベル【更新なし】 */
    String LOG_DEBUG = "debug";
    /** 情報ログレベル【更新なし】 */
    String LOG_INFO = "info";
    /** 警告ログレベル【更新なし】 */
    String LOG_WARNING = "warning";
    /** エラーログレベル【更新なし】 */
    String LOG_ERROR = "error";
    /** 致命的ログレベル【更新なし】 */
    String LOG_FATAL = "fatal";
    /** 文字列初期サイズ */
    int STR_BUF_SIZE = 200;
    /** ファイルパス初期サイズ */
    int PATH_BUF_SIZE = 100;
    /** エラージョブ自動削除のタイマー設定(時間)のデフォルト値 */
    int GC_MAX_ERROR_STORAGE_HOUR_DEFAULT = 1;
    /** エラージョブ自動削除のタイマー設定(分)のデフォルト値 */
    int GC_MAX_ERROR_STORAGE_MINUTE_DEFAULT = 0;
}
