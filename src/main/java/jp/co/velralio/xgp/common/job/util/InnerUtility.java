/*
 * Static helpers shared by the job controller code. They cover argument null checks, random job
 * IDs, one-line exception descriptions, and the UTC clock. They also read path system properties,
 * map statuses, and format timestamps. Three per-queue decisions (write a job log, remove error
 * jobs, notify events) all come from the single queue-type check in isSystemTypeQueue. User and
 * admin queues get logging and notification, while system queues get error-job removal instead.
 * Each method is stateless, so callers may use them in any order from any thread.
 */
package jp.co.velralio.xgp.common.job.util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.JobControllerExceptionType;
import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueException;
import jp.co.velralio.xgp.common.job.wrapper.WrappedJobData;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.safehaus.uuid.UUID;
import org.safehaus.uuid.UUIDGenerator;

/**
 * 各種ユーティリティメソッド。
 * 
 */
public class InnerUtility {
    /**
     * コンストラクタ。
     */
    private InnerUtility() {

    }

    /**
     * Nullチェック。
     * 
     * @param obj 値
     * @throws NullPointerException
     *             Null検出
     */
    public static void checkNull(Object obj) {
        // Passes an empty message, so the thrown text ends in a bare ", " after the exception
        // name.
        checkNull(obj, "");
    }

    /**
     * Nullチェック。
     * 
     * @param obj 値
     * @param message
     *            メッセージ
     * @throws NullPointerException
     *             Null検出
     */
    public static void checkNull(Object obj, String message) {
        if (obj == null) {
            // For example, checkNull(null, "jobId") throws with the text "[JobController]
            // NullPointerException, jobId"; any non-null value returns without effect.
            StringBuffer errMsg = new StringBuffer("[JobController]"
                    + " NullPointerException" + ", " + message);
            throw new NullPointerException(errMsg.toString());
        }
    }

    /**
     * UUID(ジョブID)生成。
     * 
     * @return UUID(ジョブID)
     */
    public static String generateUuid() {
        UUIDGenerator uuidGen = UUIDGenerator.getInstance();
        // Each call asks the shared generator for a new random-based UUID, so IDs come from
        // randomness rather than from time or host.
        UUID uuid = uuidGen.generateRandomBasedUUID();
        return uuid.toString();
    }

    /**
     * 例外情報取得。
     * 
     * @param ex 例外
     * @return 例外情報
     */
    public static String getExceptionInfo(Throwable ex) {
        // ex must be non-null; a null message is appended as the text "null".
        StringBuffer exceptionInfo = new StringBuffer(InnerConstants.STR_BUF_SIZE);
        exceptionInfo.append(" Exception is [")
                .append(ex.getClass().getName()).append("], exception message is [")
                .append(ex.getMessage()).append("]");
        // Only these three exception types add a type name, and the first matching branch wins.
        // For example, a queue exception named X gives "... message is [m], exception type is
        // [X]".
        if (ex instanceof JobControllerException) {
            JobControllerException jobException = (JobControllerException) ex;
            exceptionInfo.append(", exception type is [")
                    .append(jobException.getName())
                    .append("]");
        } else if (ex instanceof JobQueueException) {
            JobQueueException queueException = (JobQueueException) ex;
            exceptionInfo.append(", exception type is [")
                    .append(queueException.getName())
                    .append("]");
        } else if (ex instanceof EventPluginManagerException) {
            EventPluginManagerException eventPluginManagerException = (EventPluginManagerException) ex;
            exceptionInfo.append(", exeption type is [")
                    .append(eventPluginManagerException.getName())
                    .append("]");
        }

        return exceptionInfo.toString();
    }

    /**
     * 例外生成。<br>
     * 渡された例外原因とともに指定の例外を生成する。
     * 
     * @param type
     *            例外種別
     * @param cause
     *            例外原因
     * @return 生成された例外
     */
    public static JobControllerException createException(JobControllerExceptionType type,
            Throwable cause) {

        JobControllerException exception = new JobControllerException(type);
        // The exception is built from the type alone and then gets its cause through
        // ExceptionHelper.
        ExceptionHelper.initCause(exception, cause);

        return exception;
    }

    /**
     * キュータイプ判定。<br>
     * システムタイプ→true、ユーザ/管理タイプ→falseを返す。
     * 
     * @param jobConf
     *            ジョブコントローラー設定
     * @param queueId
     *            キューID
     * @return システムタイプ：true、ユーザ/管理タイプ：false
     */
    public static boolean isSystemTypeQueue(AbstractJobConfAccessor jobConf, String queueId) {
        // キュータイプ取得
        String type = jobConf.getQueueConf().getQueueInfo(queueId).getQueueType();
        // The stored queue type must be non-null, since equals is called on it; the match is exact
        // and case-sensitive.
        if (type.equals(JobControllerConsts.QUEUE_TYPE_SYSTEM)) {
            return true;
        }
        return false;
    }

    /**
     * Jobログ記録要否チェック。<br>
     * システムタイプキュー以外の場合にのみジョブログ記録する。
     * 
     * @param jobConf
     *            ジョブコントローラー設定
     * @param queueId
     *            キューID
     * @return 判定結果
     */
    public static boolean doWriteJobLog(AbstractJobConfAccessor jobConf, String queueId) {
        // This is the inverse of isSystemTypeQueue: user and admin queues are logged, system
        // queues are not.
        if (!isSystemTypeQueue(jobConf, queueId)) {
            return true;
        }
        return false;
    }

    /**
     * エラージョブ削除要否チェック。<br>
     * システムタイプキューの場合にのみエラージョブ削除する。
     * 
     * @param jobConf
     *            ジョブコントローラー設定
     * @param queueId
     *            キューID
     * @return 判定結果
     */
    public static boolean doRemoveErrorJob(AbstractJobConfAccessor jobConf, String queueId) {
        // This is the same test as isSystemTypeQueue, so only system-type queues have their error
        // jobs removed.
        return isSystemTypeQueue(jobConf, queueId);
    }

    /**
     * イベント通知要否チェック。<br>
     * システムタイプキュー以外の場合にのみイベント通知を行う。
     * 
     * @param jobConf
     *            ジョブコントローラー設定
     * @param queueId
     *            キューID
     * @return 判定結果
     */
    public static boolean doNotifyEvent(AbstractJobConfAccessor jobConf, String queueId) {
        // This follows the same rule as doWriteJobLog: only queues that are not system-type send
        // events.
        if (!isSystemTypeQueue(jobConf, queueId)) {
            return true;
        }
        return false;
    }

    /**
     * 現在日時の取得(UTC)。
     * 
     * @return 現在日時(UTC)。
     */
    public static Calendar getCurrentTime() {
        // Each call returns a new Calendar set to the current instant, with its zone fixed to UTC.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * インストールパス取得。
     * 
     * @return インストールパス
     */
    public static String getInstallPath() {
        // Returns null when the JVM was started without this property.
        return System.getProperty(InnerConstants.SYS_PROP_INSTALL_PATH);
    }

    /**
     * データパス取得。
     * 
     * @return データパス
     */
    public static String getDataPath() {
        return System.getProperty(InnerConstants.SYS_PROP_DATA_PATH);
    }

    /**
     * ジョブステータスの正規化。<br>
     * ステータスを外部操作が可能な定数値に変換
     * 
     * @param status ステータス
     * @return ジョブステータス
     */
    public static String normalizeJobStatus(String status) {
        // A null status passes through unchanged. Only the two internal statuses are mapped:
        // "ready-retry" becomes JOB_READY and "error-no-retry" becomes JOB_ERROR, and any other
        // value comes back as given.
        if (status != null) {
            if (status.equals(InnerConstants.JOB_READY_RETRY)) {
                return JobControllerConsts.JOB_READY;
            } else if (status.equals(InnerConstants.JOB_ERROR_NO_RETRY)) {
                return JobControllerConsts.JOB_ERROR;
            }
        }
        return status;
    }

    /**
     * カレンダーを文字列に変換
     * 
     * @param calendar 時間情報
     * @return String 変換後文字列
     */
    public static String convCalendar2String(final Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // The pattern gives 8 date digits, a literal T, 6 time digits and a literal Z. The fields
        // use the calendar's own zone, so the Z suffix is accurate only for a UTC calendar such as
        // getCurrentTime().
        FastDateFormat dataFormat = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'");
        return dataFormat.format(calendar);
    }

    /**
     * ジョブデータをコピー(デバック用)
     * 
     * @param jobData ラッパー
     * @param destinationDir コピー先フォルダ
     */
    public static void debugJobData(final WrappedJobData jobData, final String destinationDir) {
        // A null destination turns the copy off. Otherwise the job directory is copied as a
        // subdirectory of destinationDir/<current queue ID>, and any IOException is printed and
        // swallowed.
        if (destinationDir != null) {
            try {
                FileUtils.copyDirectoryToDirectory(new File(jobData.getPath()),
                        new File(destinationDir + "/" + jobData.getCurrentQueueId()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
