/*
 * Runs a background loop that, once per poll interval, reloads settings, sends the system report
 * mail during its configured hour, and deletes jobs left in error in the reject queue once they
 * have aged past a limit. start creates and starts the worker thread only when none is held.
 * startService and stopService change only the flag reported in the mail. shutdown sets
 * stopRequested and waits for the thread unless it is sleeping. Auto deletion can be switched on
 * only when the gsnx.type system property is p2p.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;
import jp.co.velralio.xgp.common.job.conf.QueueConfHolder;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.wrapper.EventPluginManagerWrapper;
import jp.co.velralio.xgp.common.job.wrapper.JobQueueWrapper;
import jp.co.velralio.xgp.common.job.wrapper.LogWrapper;
import jp.co.velralio.xgp.common.job.wrapper.WrappedJobData;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.sdip.util.AdminMailSender;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

import org.apache.commons.lang.time.FastDateFormat;

public class ErrorJobDeleteThread implements Runnable {

    /**
     * Worker thread; it is null before start and after shutdown, and that null check is what lets
     * start create a new one.
     */
    private Thread thread;

    /**
     * Name given to the worker thread and put at the front of its debug and error log messages.
     */
    private final String threadName;

    /**
     * Set by shutdown and read by the worker before and after each pass; volatile so the worker
     * sees a write made from another thread.
     */
    private volatile boolean stopRequested;

    /**
     * True while the worker is inside Thread.sleep between passes; shutdown skips join while it is
     * set.
     */
    private volatile boolean sleeping;

    /**
     * Object on which shutdown calls notify; the worker pauses with Thread.sleep and does not wait
     * on it.
     */
    private final Object waitLock = new Object();

    /** JobQueueWrapperインスタンス */
    private JobQueueWrapper jobQueue;

    /** 拡張イベントプラグイン特有処理を提供 */
    private EventPluginManagerWrapper eventPluginManager;

    /**
     * Whether fax jobs in error may be deleted automatically; reloaded on every pass and forced to
     * false unless gsnx.type is p2p.
     */
    private boolean autoDeleteFaxJobError;

    /**
     * Same as the fax flag, but for every job type other than fax.
     */
    private boolean autoDeleteOtherJobError;

    /**
     * Age in milliseconds, measured from a job's last modified date, that a job must exceed before
     * deletion; built from the configured hours plus minutes.
     */
    private long maxErrorStorageMillis;

    /**
     * Pause between passes, one minute (60,000 ms); run sets the same value again on every pass.
     */
    private long checkIntervalMillis = 1 * 60 * 1000;

    /**
     * Whether the system report mail is sent at all; reloaded on every pass.
     */
    private boolean systemReportSendEnabled;

    /**
     * Hour of day for the report; it is written into HOUR_OF_DAY of a calendar for the current
     * local time.
     */
    private long systemReportTime;

    /**
     * yyyyMMddHH stamp in UTC of the last report sent; start loads it from configuration and each
     * successful send writes it back, so a restart within the same hour does not send a second
     * mail.
     */
    private String lastSendReportTime;

    /**
     * Chooses only which delivery state key goes into the report mail; reporting and deletion run
     * whatever its value.
     */
    private boolean serviceStarted;

    /**
     * コンストラクタです。
     *
     * @param threadName スレッド名称
     * @param jobQueue JobQueue
     * @param eventPluginManager EventPluginManager
     */
    public ErrorJobDeleteThread(String threadName, JobQueueWrapper jobQueue,
            EventPluginManagerWrapper eventPluginManager) {
        super();

        this.threadName = threadName;
        this.jobQueue = jobQueue;
        this.eventPluginManager = eventPluginManager;
        this.serviceStarted = false;
    }

    /**
     * (処理起動) 停止中の処理を起動します。
     */
    public void start() {
        final String METHOD_NAME = "start";

        AbstractJobConfAccessor accessor = JobConfHolder.getAccessor();
        QueueConfHolder queues = accessor.getQueueConf();

        String rejectQueueId = queues.getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);

        // The last report stamp is reloaded on every call, even when the thread is already
        // running.
        this.lastSendReportTime = accessor.getLastSendReportTime();

        // A thread is created only when none is held; otherwise start does nothing beyond the
        // reload above.
        if (this.thread == null) {
            // Cleared before the thread starts, so a start after shutdown runs the loop again.
            this.stopRequested = false;
            this.thread = new Thread(this, threadName);
            this.thread.start();
            this.sleeping = false;
            // [log]
            if (LogWrapper.isDebug()) {
                StringBuffer logMsg = new StringBuffer(200);
                logMsg.append(this.threadName).append(" :: Start thread");
                LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), METHOD_NAME, 0,
                        logMsg.toString(), 0);
            }
        }
    }

    /**
     * サービスを開始状態にして処理を起動します。
     */
    public void startService() {
        // The flag is set before start, so a report sent in the very first pass already shows the
        // started state.
        this.serviceStarted = true;
        this.start();
    }

    /**
     * サービスを停止状態にします。
     */
    public void stopService() {
        // The thread keeps running; only the delivery state in later reports changes.
        this.serviceStarted = false;
    }

    /**
     * シャットダウン処理（Join()待ち）です。<BR>
     */
    public void shutdown() {

        if (this.thread != null) {
            // スレッド停止指示設定
            this.stopRequested = true;

            // 待機中のスレッドへ通知する
            synchronized (this.waitLock) {
                this.waitLock.notify();
            }

            // スレッド終了待ち（待機中でなければ）
            try {
                // When the worker is sleeping, join is skipped and shutdown returns at once; the
                // worker sees stopRequested when its sleep ends and leaves the loop.
                if (!this.sleeping) {
                    this.thread.join();
                }
            } catch (InterruptedException e) {
                // 停止に向かっているので特に処理をしない
            }

            // スレッド破棄
            this.thread = null;
        }

    }

    /**
     * スレッド本体
     */
    public void run() {
        final String METHOD_NAME = "run";

        // [log]
        if (LogWrapper.isDebug()) {
            StringBuffer logMsg = new StringBuffer(200);
            logMsg.append(this.threadName).append(" :: Thread running");
            LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), METHOD_NAME, 0,
                    logMsg.toString(), 0);
        }

        // Each pass reloads settings, may send the report and may then delete jobs; stopRequested
        // is checked again after the pass so that no sleep follows a stop request.
        while (!this.stopRequested) {
            try {
                // プロパティから必要な情報を収集
                AbstractJobConfAccessor accessor = null;
                try {
                    accessor = JobConfHolder.getAccessor();
                    // Any value other than p2p, including the default server, turns auto deletion
                    // off and sets the age limit to zero.
                    String gsnxType = System.getProperty("gsnx.type", "server");
                    if (gsnxType.equals("p2p")) {
                        this.autoDeleteFaxJobError = accessor.getAutoDeleteOfFaxJobErrorMode();
                        this.autoDeleteOtherJobError = accessor.getAutoDeleteOfOtherJobErrorMode();
                        // The cast to long comes before the multiplication so large hour values do
                        // not overflow int; for 2 hours and 30 minutes this line and the next give
                        // 7,200,000 plus 1,800,000, so 9,000,000 ms.
                        this.maxErrorStorageMillis = (long) accessor.getMaxErrorStorageHour() * 60 * 60 * 1000;

                        this.maxErrorStorageMillis += (long) accessor.getMaxErrorStorageMinute() * 60 * 1000;
                    } else {
                        this.autoDeleteFaxJobError = false;
                        this.autoDeleteOtherJobError = false;
                        this.maxErrorStorageMillis = 0;
                    }
                    this.checkIntervalMillis = 1 * 60 * 1000;

                    // A failure in this block is swallowed, and the values from the last
                    // successful pass stay in use; before the first success they are false or
                    // zero, except the poll interval, which starts at one minute.
                    this.systemReportSendEnabled = accessor.getSystemReportSendReport();
                    this.systemReportTime = accessor.getSystemReportTime();
                } catch (Throwable t1) {
                }

                // システム通報メール送信処理
                if (this.systemReportSendEnabled) {
                    // 起動時間を「yyyyMMddHH」形式に変換
                    Calendar sendTime = Calendar.getInstance();
                    // Keeps today's date and the current minutes in the default time zone and
                    // replaces only the hour, so for a report hour of 9 the calendar falls in
                    // today's 9 o'clock hour, local time.
                    sendTime.set(Calendar.HOUR_OF_DAY, (int) this.systemReportTime);

                    int sendTimeHour = sendTime.get(Calendar.HOUR_OF_DAY);

                    // Both stamps are formatted in UTC to the hour, so the report condition holds
                    // on every pass inside the one hour whose UTC stamp matches; when the default
                    // zone is not UTC, that is the UTC equivalent of the local report hour.
                    String sendTimeStamp = FastDateFormat.getInstance("yyyyMMddHH", TimeZone.getTimeZone("UTC"))
                            .format(sendTime);
                    String currentTimeStamp = FastDateFormat.getInstance("yyyyMMddHH", TimeZone.getTimeZone("UTC"))
                            .format(Calendar.getInstance());
                    // 現在時間とシステム通知時刻が一致して、且つシステム通知時刻と最終送信時間が一致しない場合
                    if (currentTimeStamp.equals(sendTimeStamp) && !sendTimeStamp.equals(this.lastSendReportTime)) {

                        Map reportParams = new HashMap();
                        // Both counts are taken just before sending; each method returns whatever
                        // it managed to count and does not pass on a JobControllerException.
                        int numOfWaitingJobs = countWaitingJobs();
                        int numOfErrorJobs = countErrorJobs();
                        reportParams.put("numOfWaitingJobs", numOfWaitingJobs);
                        reportParams.put("numOfErrorJobs", numOfErrorJobs);
                        // One of two message keys is chosen by serviceStarted.
                        if (this.serviceStarted) {
                            reportParams.put("deliveryState", "SDiP_Admin_00658");
                        } else {
                            reportParams.put("deliveryState", "SDiP_Admin_00659");
                        }
                        AdminMailSender mailSender = new AdminMailSender();
                        try {
                            // システム通報メール投入
                            mailSender.sendSystemReportMail(reportParams);
                            // The stamp is stored and persisted only after the mail call returns
                            // normally, so a failed send is tried again on the next pass within
                            // the same hour.
                            this.lastSendReportTime = sendTimeStamp;
                            accessor = JobConfHolder.getAccessor();
                            accessor.setLastSendReportTime(this.lastSendReportTime);
                        } catch (IllegalArgumentException e) {
                            StringBuffer idOnlyMsg = new StringBuffer(200);
                            idOnlyMsg.append("IllegalArgumentException to sendSystemReportMail() : ").append(
                                    reportParams.toString());
                            LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(),
                                    "doProcessSendReport()", 0, idOnlyMsg.toString(), 0);

                        } catch (EmailException e) {
                            StringBuffer idOnlyMsg = new StringBuffer(200);
                            idOnlyMsg.append("EmailException to sendSystemReportMail() : ").append(
                                    reportParams.toString());
                            LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(),
                                    "doProcessSendReport()", 0, idOnlyMsg.toString(), 0);
                        }
                    }
                }

                // エラージョブの自動削除設定を参照して必要な処理を実行する。
                if (this.autoDeleteFaxJobError || this.autoDeleteOtherJobError) {
                    // 削除処理実施
                    deleteErrorJobs();
                }

            } catch (Throwable t) {
                // 予期せぬ例外でスレッドが停止しないよう、すべて捕捉してログに出力する。
                t.printStackTrace();
                // Catching Throwable keeps the loop alive after any failure in reporting or
                // deletion; the rest of the pass is dropped and the next pass starts after the
                // usual sleep.
                StringBuffer errMsg = new StringBuffer(200);
                errMsg.append(this.threadName).append(" is catched exception.").append(
                        InnerUtility.getExceptionInfo(t));
                LogWrapper.writeSystemLog(null, "error", this.getClass().getName(), METHOD_NAME,
                        11700100, errMsg.toString(), 0);
            }

            if (stopRequested) {
                break;
            } else {
                // 停止指示がなければ待機状態に入る
                this.sleeping = true;
                try {
                    // An interrupt ends the sleep early, and the loop then goes on to check
                    // stopRequested.
                    Thread.sleep(this.checkIntervalMillis);
                } catch (InterruptedException e) {
                    // 特に処理なし。
                }
                this.sleeping = false;
            }
        }

    }

    /**
     * エラーとなった保留ジョブを指定条件で自動削除します。
     */
    private void deleteErrorJobs() {
        final String METHOD_NAME = "deleteErrorJobs";

        List jobIds = null;

        // [step1]全ジョブID取得
        AbstractJobConfAccessor accessor = JobConfHolder.getAccessor();
        QueueConfHolder queues = accessor.getQueueConf();
        // Only jobs in the queue of the reject type are considered for deletion.
        String rejectQueueId = queues.getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);
        try {
            jobIds = jobQueue.getJobIds(rejectQueueId);
        } catch (JobControllerException e) {
            // 通常ありえないが、指定されたキューが存在しない場合
            StringBuffer errMsg = new StringBuffer(200);
            errMsg.append(this.threadName).append(" : queue [").append(rejectQueueId).append(
                    "] is not found, configuration file is invalid.").append(InnerUtility.getExceptionInfo(e));
            LogWrapper.writeSystemLog(null, "error", this.getClass().getName(), "doProcess",
                    11700100, errMsg.toString(), 0);
        }

        // A missing reject queue has already been logged above; nothing is deleted on this pass.
        if (jobIds == null) {
            return;
        }

        // [step2]対象リストを確認して必要ならば削除処理
        if (jobIds.size() > 0) {
            // ログを書くかどうか
            boolean doWriteLog = false;
            // One timestamp is used for the whole loop, so every job's age is measured against the
            // same instant.
            long nowTime = System.currentTimeMillis();
            for (int i = 0; i < jobIds.size(); i++) {
                String jobId = (String) jobIds.get(i);
                try {
                    // A null job is skipped, and so is any job whose status, type or age does not
                    // pass the three checks below.
                    WrappedJobData job = jobQueue.getJob(jobId);
                    // 設定変更によりスレッドの動作変更があり得るので全条件確認する。
                    boolean canDeleteFlag = false;
                    if (job != null) {
                        // 条件1：ジョブステータスがエラー
                        if (JobControllerConsts.JOB_ERROR.equals(job.getJobStatus())) {
                            // 条件2：パラメータでジョブ種別によって許可されている
                            if ((this.autoDeleteFaxJobError && job.getJobType().equals("fax"))
                                    || (this.autoDeleteOtherJobError && !job.getJobType().equals("fax"))) {
                                // 条件3：パラメータで設定したエラー状態の経過時間が過ぎている
                                long delta = nowTime - job.getLastModifiedDate().getTime().getTime();
                                // The comparison is strictly greater: with a 9,000,000 ms limit, a
                                // job last modified exactly 9,000,000 ms before nowTime is kept
                                // and one modified a millisecond earlier is deleted; with a zero
                                // limit, any job modified before nowTime qualifies.
                                if (delta > this.maxErrorStorageMillis) {
                                    canDeleteFlag = true;
                                }
                            }
                        }
                    }
                    if (canDeleteFlag) {
                        String id = jobId;
                        boolean lockFlag = false;
                        // 削除済みかどうか
                        boolean deleted = false;
                        // 賞味期限切れのジョブを削除します。
                        // ジョブロックを要求する
                        try {
                            // Deletion goes ahead only if the lock is obtained; a false result
                            // skips the job, and a JobControllerException from lock or from the
                            // work inside it is swallowed by the catch below.
                            lockFlag = this.jobQueue.lock(id);
                            if (lockFlag) {
                                // The job is read again after locking, and this copy is the one
                                // that is changed and removed.
                                WrappedJobData workJob = this.jobQueue.getJob(id);
                                // 削除処理イベント通知
                                boolean deleteExecuteFlag = true;
                                // イベント通知対象か判断
                                boolean execNotifyFlag = InnerUtility.doNotifyEvent(
                                        JobConfHolder.getAccessor(), workJob.getCurrentQueueId());
                                // A listener that returns false from notifyJobDeleteBefore cancels
                                // the deletion, and the after-notification then reports failure.
                                if (execNotifyFlag) {
                                    deleteExecuteFlag = this.eventPluginManager.notifyJobDeleteBefore(id, workJob
                                            .getSubject());
                                }

                                // the result value used at the notify event
                                String result = EventParameter.RESULT_FAILURE;

                                try {
                                    if (deleteExecuteFlag) {
                                        // ジョブ削除
                                        // 1-1.ジョブ状態を変更します。
                                        workJob.setJobStatus(JobControllerConsts.JOB_DELETE);
                                        // Status and modified date are set before removeJob, so
                                        // the removed job carries the delete state; doWriteJobLog
                                        // decides, per current queue, whether removeJob writes a
                                        // job log.
                                        workJob.setLastModifiedDate(InnerUtility.getCurrentTime());
                                        boolean writeJobLog = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(),
                                                workJob.getCurrentQueueId());
                                        // 1-2.キューからジョブを削除します。
                                        this.jobQueue.removeJob(workJob, writeJobLog);
                                        deleted = true;

                                        // Success is reported only when removeJob returned without
                                        // an exception.
                                        result = EventParameter.RESULT_SUCCESS;
                                    }
                                } catch (JobControllerException e) {
                                    // ログを出力しておく。
                                    StringBuffer errMsg = new StringBuffer(200);
                                    errMsg.append(this.threadName).append(" : Can not delete Job from queue.").append(
                                            InnerUtility.getExceptionInfo(e));
                                    LogWrapper.writeSystemLog(workJob.getJobId(), "debug", this
                                            .getClass().getName(), "deleteJob", 11700100,
                                            errMsg.toString(), 0);
                                    e.printStackTrace();
                                } finally {
                                    // ジョブ削除処理イベント通知
                                    if (execNotifyFlag) {
                                        // This runs in finally, so every before-notification is
                                        // paired with an after-notification whatever happened in
                                        // between.
                                        this.eventPluginManager.notifyJobDeleteAfter(id, result, workJob.getSubject());
                                    }
                                }
                            }
                        } catch (JobControllerException e) {
                            // 特に処理なし（ロック解除のみ行う）
                        } finally {
                            // ジョブロック解除
                            if (lockFlag) {
                                try {
                                    // Unlock runs whenever the lock was obtained; a failure here
                                    // is logged only when the job was not deleted.
                                    this.jobQueue.unlock(id);
                                } catch (JobControllerException e) {
                                    // ログにだけ出力する
                                    if (!deleted) {
                                        StringBuffer errMsg = new StringBuffer(200);
                                        errMsg.append("Can not unlock").append(InnerUtility.getExceptionInfo(e));
                                        LogWrapper.writeSystemLog(id, "error", this.getClass().getName(),
                                                "deleteJob", 11700100,
                                                errMsg.toString(), 0);
                                    }
                                }
                            }
                        }

                        // Set for every job that passed the checks, whether or not it was actually
                        // removed; it triggers one summary log after the loop.
                        doWriteLog = true;
                    }
                } catch (JobControllerException e) {
                    // ログを出力しておく。
                    StringBuffer errMsg = new StringBuffer(200);
                    // A JobControllerException from getJob drops only this job, and the loop goes
                    // on with the next id.
                    errMsg.append(this.threadName).append(" : queue [").append(rejectQueueId).append(
                            "] is not found, configuration file is invalid.").append(
                            InnerUtility.getExceptionInfo(e));
                    LogWrapper.writeSystemLog(null, "error", this.getClass().getName(), "getJob",
                            11700100, errMsg.toString(), 0);
                }
            }
            if (doWriteLog) {
                // The summary log carries an empty message, and at most one is written per call.
                StringBuffer idOnlyMsg = new StringBuffer("");
                // [log]
                LogWrapper.writeSystemLog(null, "info", this.getClass().getName(), "normally",
                        11700004, idOnlyMsg.toString(), 0);
            }
        }
    }

    /**
     * 待ち状態ジョブを計数します。
     */
    private int countWaitingJobs() {
        int count = 0;
        // Sums the ready jobs over every configured queue except those of system and reject type.
        QueueConfHolder queues = JobConfHolder.getAccessor().getQueueConf();
        List queueIds = queues.getQueueIds();
        try {
            for (int i = 0; i < queueIds.size(); i++) {
                String queueId = (String) queueIds.get(i);
                if (JobControllerConsts.QUEUE_TYPE_SYSTEM.equals(queues.getQueueInfo(queueId).getQueueType())) {
                    continue;
                }
                if (JobControllerConsts.QUEUE_TYPE_REJECT.equals(queues.getQueueInfo(queueId).getQueueType())) {
                    continue;
                }
                // A JobControllerException ends the loop and the count reached so far is returned;
                // for example, 3 and 2 ready jobs in the first two queues and a failure on the
                // third give 5.
                count += this.jobQueue.getReadyJobInfo(queueId).size();
            }
        } catch (JobControllerException e) {
        }
        return count;
    }

    /**
     * エラー状態ジョブを計数します。
     */
    private int countErrorJobs() {
        List jobIds = null;
        AbstractJobConfAccessor accessor = JobConfHolder.getAccessor();
        QueueConfHolder queues = accessor.getQueueConf();
        String rejectQueueId = queues.getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);
        try {
            jobIds = this.jobQueue.getJobIds(rejectQueueId);
        } catch (JobControllerException e) {
            // 通常ありえないが、指定されたキューが存在しない場合
        }

        // Counts every id in the reject queue whatever its status, and returns 0 when the ids
        // cannot be read.
        if (jobIds == null) {
            return 0;
        } else {
            return jobIds.size();
        }

    }

}
