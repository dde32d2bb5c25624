package jp.co.velralio.xgp.common.job;

/**
 * JobControllerの定数定義。
 */
public class JobControllerConsts {

    /**
     * コンストラクタ。
     */
    private JobControllerConsts() {
    }

    /** Job ステータス：実行可能 */
    public static final String JOB_READY = "ready";

    /** Job ステータス：実行中 */
    public static final String JOB_PROCESSING = "processing";

    /** Job ステータス：エラー */
    public static final String JOB_ERROR = "error";

    /** Job ステータス：致命的エラー */
    public static final String JOB_FATAL = "fatal";

    /** Job ステータス：一時停止状態 */
    public static final String JOB_SUSPENDED = "suspended";

    /** Job ステータス：完了 */
    public static final String JOB_COMPLETE = "complete";

    /** Job ステータス：削除 */
    public static final String JOB_DELETE = "delete";

    /** Queue Type: 通常Queue */
    public static final String QUEUE_TYPE_NORMAL = "normal";

    /** Queue Type: その他のQueue */
    public static final String QUEUE_TYPE_ETC = "etc";

    /** Queue Type: 拒否Queue */
    public static final String QUEUE_TYPE_REJECT = "reject";

    /** Queue Type: システムQueue */
    public static final String QUEUE_TYPE_SYSTEM = "system";

}
