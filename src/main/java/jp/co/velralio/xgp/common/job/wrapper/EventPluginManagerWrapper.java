/*
 * Sends job create, delete and status-change events to an event plugin manager, and reports
 * whether processing should continue. Each public method builds an event-specific parameter
 * creator and passes it to notifyEvent. notifyEvent builds parameters only when a plugin is
 * registered for the event, and turns a plugin manager failure into a system log entry plus a
 * false result. Only the create-before event reads back the plugin's returned map: there, a
 * Subject supplied by a plugin replaces the job's subject.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.util.InnerConstants;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.plugin.manager.event.ItemProperty;

/**
 * イベントPlugin関連のAPIをラップするクラス。<br>
 * 発生した例外に関しては内部でログに記録し、 呼び出し側には、成功・失敗を真偽値で返す。<br>
 */
public class EventPluginManagerWrapper {

    /**
     * イベントPlugin管理
     */
    private EventPluginManagement eventPluginManager;

    /**
     * イベントPlugin管理をセットします。
     * 
     * @param eventPluginManager
     *            イベントPlugin管理
     */
    public void setEventPluginManager(EventPluginManagement eventPluginManager) {
        // This may be left null, and then every notification succeeds without doing anything.
        this.eventPluginManager = eventPluginManager;
    }

    /**
     * ジョブ保存（ジョブログ記録）前の通知を行う。<br>
     * 
     * @param jobData
     *            発生したイベントに紐づくジョブ
     * @param jobDataPath
     *            ジョブデータのDirパス
     * @param subject
     *            Subjectオブジェクト
     * @return イベントの通知先でエラーが発生しても後続処理を継続する：true、後続しない：false
     * @throws JobControllerException 失敗したとき
     */
    public boolean notifyJobCreateBefore(WrappedJobData jobData, String jobDataPath, Subject subject) throws JobControllerException {
        NotifyResult result = notifyEvent(subject, jobData.getJobId(),
                EventID.JOB_CREATE_BEFORE, new JobPropertyParamCreator(jobData),
                "notifyJobCreateBefore");

        // The result map is null when no manager is set, no plugin is registered or the
        // notification failed, so the subject swap below happens only after a successful plugin
        // call.
        if ((result.getResult() != null)) {
            Object object = result.getResult().get(ItemProperty.JOB_USER_INFO);

            // A value that is not a Subject is ignored, and the job keeps its current subject.
            if ((object != null) && (object instanceof Subject)) {
                Subject eventSubject = (Subject) object;

                String subjectFilePath = jobData.getSubjectPath();
                // Jobs without a subject path get the default "subject.obj" path, and it is
                // recorded on the job so that later reads find the file.
                if ((subjectFilePath == null) || subjectFilePath.trim().equals("")) {
                    subjectFilePath = AuthenticationWrapper.DEFAULT_SUBJECT_REL_PATH;
                    jobData.setSubjectPath(subjectFilePath);
                }
                jobData.setSubject(eventSubject);
                // The new subject is set in memory first and then written under jobDataPath; a
                // failed write is not reported and does not change the return value.
                AuthenticationWrapper.saveSubject(eventSubject, jobDataPath, subjectFilePath);
            }
        }

        return result.isSuccess();
    }

    /**
     * ジョブ保存（ジョブログ記録）後の通知を行う。<br>
     * 
     * @param jobId
     *            発生したイベントに紐づくジョブID
     * @param result
     *            保存（記録）結果
     * @param subject
     *            Subjectオブジェクト
     * @return イベントの通知先でエラーが発生しても後続処理を継続する：true、後続しない：false
     */
    public boolean notifyJobCreateAfter(String jobId, String result, Subject subject) {
        NotifyResult notifyResult = notifyEvent(subject, jobId, EventID.JOB_CREATE_AFTER,
                new JobResultParamCreator(jobId, result), "notifyJobCreateAfter");
        return notifyResult.isSuccess();
    }

    /**
     * ジョブ削除（ジョブログ削除）前の通知を行う。<br>
     * 
     * @param jobId
     *            発生したイベントに紐づくジョブID
     * @param subject
     *            Subjectオブジェクト
     * @return イベントの通知先でエラーが発生しても後続処理を継続する：true、後続しない：false
     */
    public boolean notifyJobDeleteBefore(String jobId, Subject subject) {
        NotifyResult result = notifyEvent(subject, jobId, EventID.JOB_DELETE_BEFORE,
                new JobIdParamCreator(jobId), "notifyJobDeleteBefore");
        return result.isSuccess();
    }

    /**
     * ジョブ削除（ジョブログ削除）後の通知を行う。<br>
     * 
     * @param jobId
     *            発生したイベントに紐づくジョブID
     * @param result
     *            削除結果
     * @param subject
     *            Subjectオブジェクト
     * @return イベントの通知先でエラーが発生しても後続処理を継続する：true、後続しない：false
     */
    public boolean notifyJobDeleteAfter(String jobId, String result, Subject subject) {
        NotifyResult notifyResult = notifyEvent(subject, jobId, EventID.JOB_DELETE_AFTER,
                new JobOutcomeParamCreator(jobId, result), "notifyJobDeleteAfter");
        return notifyResult.isSuccess();
    }

    /**
     * ジョブのステータス変更前通知を行う。
     * 
     * @param jobId
     *            発生したイベントに紐づくジョブID
     * @param formerStatus
     *            現在のステータス
     * @param afterStatus
     *            変更後のステータス
     * @param subject
     *            Subjectオブジェクト
     * @return イベントの通知先でエラーが発生しても後続処理を継続する：true、後続しない：false
     */
    public boolean notifyJobStatusChangeBefore(String jobId,
            String formerStatus, String afterStatus, Subject subject) {
        // Both statuses are normalized first, so plugins see JOB_READY or JOB_ERROR instead of the
        // internal retry statuses.
        NotifyResult result = notifyEvent(subject, jobId, EventID.JOB_STATUS_CHANGE_BEFORE,
                new JobStatusChangeParamCreator(jobId, InnerUtility
                        .normalizeJobStatus(formerStatus), InnerUtility
                        .normalizeJobStatus(afterStatus)),
                "notifyJobStatusChangeBefore");
        return result.isSuccess();
    }

    /**
     * ジョブのステータス変更後通知を行う。
     * 
     * @param jobId
     *            発生したイベントに紐づくジョブID
     * @param formerStatus
     *            現在のステータス
     * @param afterStatus
     *            変更後のステータス
     * @param result
     *            結果
     * @param subject
     *            Subjectオブジェクト
     * @return イベントの通知先でエラーが発生しても後続処理を継続する：true、後続しない：false
     */
    public boolean notifyJobStatusChangeAfter(String jobId, String formerStatus,
            String afterStatus, String result, Subject subject) {
        // The normalization matches the before-change event, so the before and after notifications
        // report the same status values to plugins.
        NotifyResult notifyResult = notifyEvent(subject, jobId, EventID.JOB_STATUS_CHANGE_AFTER,
                new JobStatusChangeResultParamCreator(jobId, InnerUtility
                        .normalizeJobStatus(formerStatus), InnerUtility
                        .normalizeJobStatus(afterStatus), result),
                "notifyJobStatusChangeeAfter");
        return notifyResult.isSuccess();
    }

    /**
     * 通知処理メソッド。<br>
     * パラメータを生成しイベントを通知。 エラーが発生した場合は例外をログに記録する。
     * 
     * @param jobId ジョブID
     * @param eventId
     *            イベントID
     * @param paramCreator
     *            パラメータ生成クラス
     * @param methodName
     *            呼び出しメソッド名
     * @param subject
     *            Subjectオブジェクト
     * @return 通知結果（パラメータとステータス）
     */
    private NotifyResult notifyEvent(Subject subject, String jobId, int eventId,
            EventParamCreator paramCreator, String methodName) {

        NotifyResult result = new NotifyResult();
        // Success is assumed from the start, so "no manager" and "no registered plugin" both count
        // as success.
        result.setSuccess(true);

        // イベントPlugin管理がnullの場合
        if (eventPluginManager == null) {
            return result;
        }

        // The param is declared outside the try so the error log can include it. It stays null in
        // the log when isRequired itself throws.
        Map param = null;
        try {
            // 該当イベントに登録されているPluginが存在する場合
            if (eventPluginManager.isRequired(eventId)) {
                // パラメータ作成
                param = paramCreator.createParam();
                // The manager receives a null fourth argument, and its returned map becomes the
                // result.
                result.setResult(eventPluginManager.notify(eventId, subject, param, null));
            }
        } catch (EventPluginManagerException e) {
            // Only EventPluginManagerException is caught; other runtime exceptions propagate to
            // the caller.
            StringBuffer addnMsg = new StringBuffer(InnerConstants.STR_BUF_SIZE);
            addnMsg.append(
                    "Event notify error. Notify parameter is ").append(
                    param).append(".").append(
                    InnerUtility.getExceptionInfo(e));
            // ログ出力
            LogWrapper.writeSystemLog(
                    jobId, InnerConstants.LOG_ERROR,
                    getClass().getName(),
                    methodName, e.getComponentID(),
                    e.getErrorCode(),
                    addnMsg.toString(), e.getActionCode());
            // On failure the result map stays null, so callers see no plugin output.
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * 通知結果クラス。<br>
     * 通知結果（パラメータとステータス）を内包する。
     */
    private final class NotifyResult {
        /**
         * イベントPlugin呼び出し時のパラメータ
         */
        private Map result;

        /**
         * 通知処理のステータス
         */
        private boolean success;

        /**
         * コンストラクタ。
         */
        public NotifyResult() {

        }

        /**
         * 通知パラメータ設定。
         * 
         * @param resultValue 通知パラメータ
         */
        public final void setResult(Map resultValue) {
            // This map comes from the plugin manager's notify call; it stays null unless a
            // registered plugin was called without error.
            this.result = resultValue;
        }

        /**
         * 通知パラメータ取得。
         * 
         * @return 通知パラメータ
         */
        public final Map getResult() {
            return result;
        }

        /**
         * 通知ステータス設定。
         * 
         * @param successValue 通知ステータス
         */
        public final void setSuccess(boolean successValue) {
            this.success = successValue;
        }

        /**
         * 通知ステータス取得。
         * 
         * @return 通知ステータス
         */
        public final boolean isSuccess() {
            return success;
        }
    }

}
