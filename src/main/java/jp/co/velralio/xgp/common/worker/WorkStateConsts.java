package jp.co.velralio.xgp.common.worker;

/**
 * ワーカー状態を表す定数を管理するクラス。
 * ワーカー状態(WorkState)に定数を設定する場合はこのクラスのメンバを使用する事。
 */
public class WorkStateConsts {

	/** ワーカー完了を示す。 */
    public static final String WORK_COMPLETE = "complete";

    /** ワーカーエラーを示す。 */
    public static final String WORK_ERROR = "error";

    /** ワーカー致命的エラーを示す。 */
    public static final String WORK_FATAL = "fatal";

    /** ワーカー途中を示す。 */
    public static final String WORK_INCOMPLETE = "incomplete";

    /** ワーカーエラー（リトライなし）を示す。 */
    public static final String WORK_ERROR_NO_RETRY = "errorNoRetry";
}
