/*
 * Registers a new job: it validates the job, picks its queue from the job type, fills in the id,
 * queue, retry count and status, wraps it, and attaches the subject resolved from its path. When
 * event notification is enabled for the queue, a before-create plugin can veto the job, which then
 * goes toward the reject queue in an error state instead of its target queue. An after-create
 * notification follows once the put is attempted. setJobQueue and setEventPluginManager must be
 * called before putJob.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.Calendar;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.JobControllerExceptionType;
import jp.co.velralio.xgp.common.job.conf.QueueConfHolder;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.wrapper.AuthenticationWrapper;
import jp.co.velralio.xgp.common.job.wrapper.EventPluginManagerWrapper;
import jp.co.velralio.xgp.common.job.wrapper.JobQueueWrapper;
import jp.co.velralio.xgp.common.job.wrapper.WrappedJobData;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;

/**
 * JobThrowerクラス
 */
public class JobThrower {

    /** ジョブキュー */
    private JobQueueWrapper jobQueue;

    /** イベント通知用プラグイン */
    private EventPluginManagerWrapper eventPluginManager;

    /**
     * ジョブの登録(ジョブ実行依頼)を行います。
     *
     * @param job ジョブ
     * @throws JobControllerException JobControllerException
     */
    public void putJob(Job job) throws JobControllerException {

        // ジョブ情報チェック
        if ((job.getPath() == null) || (job.getPath().trim().equals(""))
                || (job.getJobType() == null)) {
            // A null or blank path or a null job type is rejected before any queue lookup or id
            // generation.
            throw new JobControllerException(JobControllerExceptionType.PARAMETER_ERROR,
                    new StringBuffer()
                            .append("[JobController] Job data is invalid, ").append(job).toString());
        }

        // キューIDの取得
        QueueConfHolder qConf = JobConfHolder.getAccessor().getQueueConf();
        // When no queue matches the job type, the job falls back to the queue of the etc type. If
        // that is also not configured, the job type is reported as unsupported.
        String queueId = qConf.correspondingQueue(job.getJobType());
        if (queueId == null) {
            // 該当キューがない場合、その他キューを設定
            queueId = qConf.getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_ETC);
            if (queueId == null) {
                throw new JobControllerException(JobControllerExceptionType.PARAMETER_ERROR,
                        new StringBuffer().append("[JobController] ")
                                .append("Specified Job type is not supported [")
                                .append(job.getJobType()).append("]").toString());
            }
        }

        // 共通情報のUUIDを作成
        String jobId = InnerUtility.generateUuid();

        // リトライ回数登録
        job.setRetryCount(0);

        // JobInfo準備
        job.setJobId(jobId);
        // The caller's job object itself is updated, so it carries the new id, queue, ready status
        // and a retry count reset to 0.
        job.setQueueId(queueId);
        job.setJobStatus(JobControllerConsts.JOB_READY); // ジョブ実行可能に設定

        // 内部用ジョブデータに変換
        WrappedJobData data = new WrappedJobData(job);

        // 実行ユーザーの取得
        data.setSubject(AuthenticationWrapper.getSubject(job.getPath(), data.getSubjectPath()));

        // ジョブ追加前プラグイン実行
        boolean isCreate = true;
        // Without notification enabled, isCreate stays true and no plugin is asked.
        boolean isNotify = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), queueId);
        if (isNotify) {
            isCreate = eventPluginManager.notifyJobCreateBefore(data, job.getPath(), data.getSubject());
        }

        // 日付
        Calendar timestamp = InnerUtility.getCurrentTime();
        // One timestamp is used for both the registration date and the last modified date.
        data.setRegistrationDate(timestamp); // 日付設定
        data.setLastModifiedDate(timestamp);

        // ジョブ登録
        String result = EventParameter.RESULT_FAILURE;
        // result becomes success only after a normal put returns. A vetoed job, or a put that
        // throws, is reported as failure to the after-create plugin.
        try {
            if (isCreate) {
                // ログ書き込むかどうか
                boolean isWriteLog = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), queueId);
                jobQueue.putJob(data, job.getPath(), isWriteLog); // put
                result = EventParameter.RESULT_SUCCESS;
            } else {
                // rejectキューに入れる
                data.setJobStatus(JobControllerConsts.JOB_ERROR);

                // rejectキューID 取得
                String rejectQueueId = JobConfHolder.getAccessor().getQueueConf()
                        .getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);

                // queueID、jobStatus変更
                if (rejectQueueId != null) {
                    // rejectキューへの登録可能の場合
                    data.setCurrentQueueId(rejectQueueId);
                    // With a reject queue the job is made ready there; without one it is set to
                    // waiting, and in both cases it is still put.
                    data.letStatusReady(); // 実行可能
                } else {
                    data.letStatusWait(); // 実行待ちへ
                }
                // Rejected jobs are always logged, whereas logging for accepted jobs follows the
                // queue setting.
                jobQueue.putJob(data, job.getPath(), true);
            }
        } finally {
            if (isNotify) {
                // Runs even when the put throws, so each before-create notification made here is
                // paired with an after-create one.
                eventPluginManager.notifyJobCreateAfter(job.getJobId(), result, data.getSubject());
            }
        }

    }

    /**
     * JobQueueWrapperを設定します。
     *
     * @param jobQueue JobQueueWrapper
     */
    public void setJobQueue(JobQueueWrapper jobQueue) {
        this.jobQueue = jobQueue;
    }

    /**
     * EventPluginManagerWrapperを設定します。
     *
     * @param eventPluginManager EventPluginManagerWrapper
     */
    public void setEventPluginManager(EventPluginManagerWrapper eventPluginManager) {
        this.eventPluginManager = eventPluginManager;
    }

}
