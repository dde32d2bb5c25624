/*
 * Runs a background worker that polls job queues in a configured priority order, claims one
 * runnable job at a time, and executes it through workers tried in priority order. Based on the
 * resulting work state, the job is removed as complete, sent back to wait for a retry, moved to
 * the reject queue, or left waiting. Control moves from run through pollNextJob and nextJobInQueue
 * to processJob, and then to deleteJob, waitAutoRetry or overAutoRetry. Other threads steer the
 * loop through start, stop, restart and shutdown, which share the two volatile flags and the lock
 * monitor. Retry and polling settings are re-read from JobConfHolder on every pass of the loop.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.JobControllerExceptionType;
import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;
import jp.co.velralio.xgp.common.job.conf.JobGetterConf;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.wrapper.AuthenticationWrapper;
import jp.co.velralio.xgp.common.job.wrapper.EventPluginManagerWrapper;
import jp.co.velralio.xgp.common.job.wrapper.JobQueueWrapper;
import jp.co.velralio.xgp.common.job.wrapper.LogWrapper;
import jp.co.velralio.xgp.common.job.wrapper.WrappedJobData;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.worker.WorkState;
import jp.co.velralio.xgp.common.worker.WorkStateConsts;

public class JobGetterThread implements Runnable {
	/**
	 * Key passed to getJobGetterConf in start to look up this getter's queue and worker priority
	 * lists.
	 */
	private final String confId;
	private final String threadName;
	/**
	 * Set by start and cleared by shutdown after join, so a later start creates and starts a fresh
	 * thread.
	 */
	private Thread thread;
	/**
	 * Written by control methods on other threads and read by the loop, hence volatile; while it
	 * is true the loop parks in waitWhileStopped.
	 */
	private volatile boolean stopRequested;
	private volatile boolean shutdownRequested;
	/**
	 * Monitor shared by restart, shutdown and waitWhileStopped; notify on it is what wakes a
	 * parked loop.
	 */
	private final Object lock = new Object();
	private final JobRunState stateMachine = new JobRunState();
	private JobQueueWrapper jobQueue;
	private EventPluginManagerWrapper eventManager;
	private List queuePriority;
	private final JobExecutorBundle executorBundle;
	private List workerPriority;
	/**
	 * Error retry limit for ordinary queues, refreshed by run on each iteration; a negative value
	 * means unlimited retries in doWorkErrorProcess.
	 */
	private long retryCount;
	/**
	 * Minimum age, in milliseconds, that a ready-retry job must reach before nextJobInQueue runs
	 * it again.
	 */
	private long retryIntervalMillis;
	private long jobGetIntervalMillis;
	/**
	 * Error retry limit used instead of retryCount when the job's current queue is a system-type
	 * queue.
	 */
	private long systemTypeRetryCount;
	/**
	 * Target queue for jobs that fail past their retries or are suspended; when it is null those
	 * jobs stay in their queue in the wait state.
	 */
	private String rejectQueueId;

	public JobGetterThread(String confId, String threadName, JobQueueWrapper jobQueue,
			JobExecutorBundle executorBundle, EventPluginManagerWrapper eventPluginManager) {
		this.confId = confId;
		this.threadName = threadName;

		this.jobQueue = jobQueue;
		this.executorBundle = executorBundle;
		this.eventManager = eventPluginManager;
	}

	public String getName() {
		return this.threadName;
	}

	public int getThreadState() {
		return this.stateMachine.getState();
	}

	/**
	 * Reports whether the state machine is idle. The loop sets this state while it is running
	 * normally.
	 */
	public boolean isActive() {
		return this.stateMachine.isIdle();
	}

	/**
	 * Loads the priority lists and the reject queue id on every call, so calling start on a thread
	 * that already exists refreshes them and then delegates to restart.
	 */
	public void start() {
		AbstractJobConfAccessor conf = JobConfHolder.getAccessor();
		JobGetterConf jobGetterConf = conf.getJobGetterConf(confId);
		this.queuePriority = jobGetterConf.getPriorityOfQueue();
		this.workerPriority = jobGetterConf.getPriorityOfWorker();
		this.rejectQueueId = conf.getQueueConf().getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);
		if (this.thread != null) {
			this.restart();
		} else {
			this.stopRequested = false;
			this.shutdownRequested = false;
			this.thread = new Thread(this, this.threadName);
			this.thread.start();
			if (LogWrapper.isDebug()) {
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" :: Start thread");
				LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "start", 0, sb
						.toString(), 0);
			}
		}
	}

	/**
	 * Only raises the flag. The loop notices it at the top of its next iteration, so a job already
	 * being processed finishes first.
	 */
	public void stop() {
		if (!this.stopRequested) {
			this.stopRequested = true;
			if (LogWrapper.isDebug()) {
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" :: Stop thread");
				LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "stop", 0, sb
						.toString(), 0);
			}
		} else if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" :: already stopped");
			LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "stop", 0, sb
					.toString(), 0);
		}
	}

	/**
	 * Blocks the caller until the loop exits. Calling it before start only logs at debug level.
	 */
	public void shutdown() {
		if (this.thread != null) {
			this.shutdownRequested = true;

			// スレッド待ち状態を回避
			synchronized (this.lock) {
				this.lock.notify();
			}

			try {
				// If the join is interrupted, the wait ends early and the field is still cleared,
				// even though the thread may still be running.
				this.thread.join();
			} catch (InterruptedException ie) {
				// 割り込み例外時はその時点で終わりとする。
			}
			this.thread = null;

		} else if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" :: not started yet");
			LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "shutdown", 0, sb
					.toString(), 0);
		}
	}

	/**
	 * Has an effect only after stop. The flag is cleared while holding the lock, so the waiting
	 * loop cannot miss the change between its check and its wait.
	 */
	public void restart() {
		if (this.stopRequested) {
			synchronized (this.lock) {
				this.stopRequested = false;
				this.lock.notify();
				if (LogWrapper.isDebug()) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" :: Restart thread");
					LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "restart", 0,
							sb.toString(), 0);
				}
			}
		} else if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" :: already processing");
			LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "restart", 0, sb
					.toString(), 0);
		}
	}

	/*
	 * JobGetterThreadの中を実行する方法
	 */
	public void run() {
		if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" :: Thread running");
			LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "run", 0, sb
					.toString(), 0);
		}
		// The state is idle while jobs are being polled and processed. At exit it becomes stopped.
		this.stateMachine.setIdle();
		while (!this.shutdownRequested) {
			try {
				if (this.stopRequested) {
					this.waitWhileStopped();

				} else {
					// Settings are read on each pass, so changed retry or interval values take
					// effect without restarting the thread. For example, a setting of 30 seconds
					// becomes 30000 ms.
					AbstractJobConfAccessor conf = JobConfHolder.getAccessor();
					this.retryCount = conf.getRetryCount();
					this.retryIntervalMillis = conf.getRetryIntervalSecond() * 1000L;
					this.jobGetIntervalMillis = conf.getJobGetIntervalSecond() * 1000L;
					this.systemTypeRetryCount = conf.getSystemTypeRetryCount();

					WrappedJobData data = this.pollNextJob();
					if (data != null) {
						// 関数 processJob 中に例外が発生した場合は Catch 部で受け取る。
						String jobID = data.getJobId();
						// Becomes true only when processJob returns true, which happens only after
						// deleteJob removed the job, and deleteJob unlocks the job itself.
						boolean isProcess = false;
						try {
							// 取得したサブジェクトをジョブに設定する
							data.setSubject(AuthenticationWrapper.getSubject(data.getPath(), data.getSubjectPath()));

							// A JobControllerException escaping here comes from the status update
							// to processing in processJob, and it is logged below as a missing
							// job.
							isProcess = this.processJob(data);
						} catch (JobControllerException jce) {
							// ジョブが存在しない場合
							StringBuffer sb = new StringBuffer(200);
							sb.append(this.threadName).append(" : Job does not exist.")
									.append(InnerUtility.getExceptionInfo(jce));
							LogWrapper.writeSystemLog(jobID, "error", this.getClass().getName(),
									"doProcess", 11700100, sb.toString(), 0);
						} catch (Throwable t) {
							t.printStackTrace();

							// システムエラーが発生した場合
							StringBuffer sb = new StringBuffer(200);
							sb.append(this.threadName).append(" : Internal error occured, try to recovery job.")
									.append(InnerUtility.getExceptionInfo(t));
							LogWrapper.writeSystemLog(jobID, "error", this.getClass().getName(),
									"doProcess", 11700100, sb.toString(), 0);
							// Any other failure sends the job back to ready, so a later poll can
							// pick it up.
							this.recoverJob(data);
						} finally {
							// Runs on every outcome and releases the hold on the job data that
							// pollNextJob set up when it attached the energy control.
							data.unlock();
							try {
								// ジョブが正常に処理されなかった場合のみアンロックする
								if (!isProcess) {
									this.jobQueue.unlock(jobID);
								}
							} catch (JobControllerException e) {
								e.printStackTrace();
							} finally {
								// A delete request that arrived while the job was running is
								// recorded only as a delayed operation, so its entry is cleared
								// here once the job is done.
								if (this.jobQueue.containsDelayOperationJob(jobID)) {
									// 遅延ジョブの削除
									String operation = this.jobQueue.getDelayOperation(data.getJobId());
									if (JobControllerConsts.JOB_DELETE.equals(operation)) {
										// ジョブの削除要求を受けている場合
										this.jobQueue.clearDelayOperationJob(jobID);
									}
								}
							}
						}
					} else {
						// ジョブを一つも取得できなかった場合、空回りしないようウェイトする。
						// （値はプロパティより取得する）
						try {
							// This sleep runs only when no queue produced a job, which stops the
							// loop from spinning. An interrupt just ends the sleep early.
							Thread.sleep(this.jobGetIntervalMillis);
						} catch (InterruptedException ie) {
							// スリープ中のInterrupt。
						}
					}
				}
			} catch (Throwable t) {
				// This outer catch keeps the loop alive after any unexpected error, including
				// errors from configuration reads or from the stop wait.
				t.printStackTrace();

				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" is catched exception.").append(InnerUtility.getExceptionInfo(t));
				LogWrapper.writeSystemLog(null, "error", this.getClass().getName(), "run",
						11700100, sb.toString(), 0);
			}
		}
		this.stateMachine.setStopped();
		if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" :: Shutdown thread");
			LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "doShutdown", 0, sb
					.toString(), 0);
		}
	}

	/**
	 * ジョブの復帰処理を行う。
	 *
	 * @param data
	 *            取得ジョブデータ
	 */
	private void recoverJob(WrappedJobData data) {

		// Used after an unexpected failure during processing. The job is reset to ready so it can
		// be picked up again, and its retry counters are not changed.
		String queueId = data.getCurrentQueueId();
		boolean doNotifyEvent = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), queueId);

		String oldStatus = data.getJobStatus();
		String newStatus = JobControllerConsts.JOB_READY;

		if (doNotifyEvent) {
			// 変更前
			this.eventManager.notifyJobStatusChangeBefore(data.getJobId(), oldStatus, newStatus, data.getSubject());
		}

		// 実施結果
		String result = EventParameter.RESULT_FAILURE;

		try {
			data.setJobStatus(newStatus);
			data.letStatusReady();
			this.jobQueue.updateJob(data, InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), queueId));
			result = EventParameter.RESULT_SUCCESS;

		} catch (JobControllerException je) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" : The job was not able to be restored normal state.").append(
					InnerUtility.getExceptionInfo(je));
			LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass().getName(),
					"recoveryJob", 11700100, sb.toString(), 0);
		} finally {
			if (doNotifyEvent) {
				// 変更後
				this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus, newStatus, result, data
						.getSubject());
			}
		}
	}

	/**
	 * ジョブを実行する。 <br>
	 *
	 * @param data
	 *            処理しようとするジョブ情報
	 * @return true:ジョブ実行要求成功 false:ジョブ実行要求失敗
	 * @throws JobControllerException
	 *             ジョブの更新に失敗した場合
	 */
	private boolean processJob(WrappedJobData data) throws JobControllerException {
		// Moves the job to processing, runs it, and then routes it according to the work state. It
		// returns true only when the job was removed from the queue.
		String queueId = data.getCurrentQueueId();
		boolean doNotifyEvent = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), queueId);

		String oldStatus = data.getJobStatus();
		String newStatus = JobControllerConsts.JOB_PROCESSING;

		boolean isProceed = true;
		if (doNotifyEvent) {
			// 変更前
			isProceed = this.eventManager.notifyJobStatusChangeBefore(data.getJobId(), oldStatus, newStatus, data
					.getSubject());
		}

		String result = EventParameter.RESULT_FAILURE;

		if (isProceed) {

			// ステータスの変更
			try {
				data.setJobStatus(newStatus);
				data.setLastModifiedDate(InnerUtility.getCurrentTime());
				// If this update throws, the finally block below still sends the after-event with
				// failure, and the exception propagates to run without the job being executed.
				this.jobQueue.updateJob(data, InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), queueId));
				result = EventParameter.RESULT_SUCCESS;

				if (LogWrapper.isDebug()) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" : Get Job[").append(data.getPath()).append("]");
					LogWrapper.writeSystemLog(data.getJobId(), "debug", this.getClass().getName(),
							"notifyEventAfterGetJob", 0, sb.toString(), 0);
				}
			} finally {
				if (doNotifyEvent) {
					// 変更後
					this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus, newStatus, result,
							data.getSubject());
				}
			}

			// ジョブ実行
			String state = null;
			try {
				// A fresh iterator is created for every job, so each execution starts again from
				// the highest-priority worker.
				state = this.executeWork(data, this.workerPriority.iterator());
			} catch (Throwable t) {
				t.printStackTrace();

				// ワークオブジェクトの実行に予期しない例外が発生した場合
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" : Unknown error occured at job execution").append(
						InnerUtility.getExceptionInfo(t));
				LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass().getName(),
						"executeJob", 11700100, sb.toString(), 0);
				// A throwable escaping the workers is treated like an ordinary work error, which
				// makes it eligible for an automatic retry.
				state = WorkStateConsts.WORK_ERROR;
			}

			// ジョブの実行結果を元にして、次の処理を決定する
			if (WorkStateConsts.WORK_COMPLETE.equals(state)) {
				// ジョブの完了処理実行
				return this.deleteJob(data, JobControllerConsts.JOB_COMPLETE);
			} else if (WorkStateConsts.WORK_INCOMPLETE.equals(state)) {
				// ジョブが未完了の場合
				this.waitAutoRetry(data, false);
				return false;
			} else if (WorkStateConsts.WORK_ERROR.equals(state)) {
				return this.doWorkErrorProcess(data, JobControllerConsts.JOB_ERROR);
			} else if (WorkStateConsts.WORK_ERROR_NO_RETRY.equals(state)) {
				// The error-no-retry status is retried only when the retry limit is negative,
				// because doWorkErrorProcess retries a limited count only for JOB_ERROR.
				return this.doWorkErrorProcess(data, "error-no-retry");
			} else if (WorkStateConsts.WORK_FATAL.equals(state)) {
				return this.doWorkErrorProcess(data, JobControllerConsts.JOB_FATAL);
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append(this.threadName).append(" : Unsupported work state : ").append(state);
				LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass().getName(),
						"executeJob", 11700100, sb.toString(), 0);
				// Any state not listed above, including null, is logged and handled as fatal.
				return this.doWorkErrorProcess(data, JobControllerConsts.JOB_FATAL);
			}
		} else {
			try {
				return this.overAutoRetry(data, JobControllerConsts.JOB_ERROR);
			} finally {
				if (doNotifyEvent) {
					// 変更後
					this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus, newStatus, result, null);
				}
			}
		}
	}

	/**
	 * 停止指示中のウェイト状態。
	 */
	private void waitWhileStopped() {
		// The wait condition checks both flags, so either restart or shutdown ends the wait. The
		// loop re-checks after every wakeup or interrupt, so a spurious return from wait does not
		// resume the loop.
		synchronized (this.lock) {
			while (this.stopRequested && !this.shutdownRequested) {
				if (LogWrapper.isDebug()) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" :: Stoped thread");
					LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "doStop",
							0, sb.toString(), 0);
				}
				this.stateMachine.setRunning();
				try {
					this.lock.wait();
				} catch (InterruptedException ie) {
					// 割り込み時は停止指示が続く限り待ち状態を続ける。
				}
			}
			this.stateMachine.setIdle();
			if (LogWrapper.isDebug()) {
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" :: Restarted thread");
				LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "doStop", 0, sb
						.toString(), 0);
			}
		}
	}

	/**
	 * ジョブを取得する。
	 * スケジュール判定を行った後にジョブを取得する。<br>
	 *
	 * @return 正常 取得したジョブの情報<br> 異常 null
	 */
	private WrappedJobData pollNextJob() {
		// Queues are scanned in the configured priority order, and the scan stops at the first
		// queue that yields a job.
		Iterator iter = this.queuePriority.iterator();
		WrappedJobData nextJob = null;
		while (nextJob == null && iter.hasNext()) {
			String queueId = (String) iter.next();
			int count = 0;
			try {
				// If the queue lookup fails, count stays 0 and the queue is skipped after the
				// error is logged.
				count = this.jobQueue.getJobCount(queueId);
			} catch (JobControllerException jce) {
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" : queue [").append(queueId).append(
						"] is not found, configuration file is invalid.").append(
						InnerUtility.getExceptionInfo(jce));
				LogWrapper.writeSystemLog(null, "error", this.getClass().getName(), "getJob",
						11700100, sb.toString(), 0);
			}

			if (count > 0) {
				// The energy-control lock is taken only for queues that report jobs. On success it
				// is handed to the job through setEnergyControl, so it stays held after this
				// method returns.
				XGPEnergyControl control = new XGPEnergyControl();
				boolean isLock = false;
				try {
					// ロック開始
					control.lock();
					isLock = true;

					// ロック成功時のみ実行
					// ジョブの実行スケジュール判定
					boolean isScheduledNow = JobGetJudgement.isScheduledNow(queueId, null);
					if (isScheduledNow) {
						nextJob = this.nextJobInQueue(queueId);
						if (nextJob != null) {
							nextJob.setEnergyControl(control);
						}
					}
				} catch (IllegalStateException ise) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" : Disk lock failed.").append(
							InnerUtility.getExceptionInfo(ise));
					LogWrapper.writeSystemLog(null, "error", this.getClass().getName(),
							"getJob", 11700100, sb.toString(), 0);
					// A lock failure abandons the whole poll, including any lower-priority queues
					// not yet checked, and run then sleeps for the get interval.
					return null;
				} finally {
					// 対象ジョブが取得できなかった場合はアンロック
					if (isLock && nextJob == null) {
						control.unlock();
					}
				}
			}
		}
		return nextJob;
	}

	/**
	 * キューから実際に実行するジョブを取得する。
	 *
	 * @param currentQueueID 現在のキューＩＤ
	 * @return 実行するジョブの情報、なければ null
	 */
	private WrappedJobData nextJobInQueue(String currentQueueID) {
		// Walks the queue until it finds a job that can run now. Along the way it skips jobs with
		// pending delete or suspend requests and jobs still inside their retry interval.
		WrappedJobData nextJob = null;
		WrappedJobData deletedJob = null;
		WrappedJobData suspendedJob = null;
		boolean isExecute = false;
		while (!isExecute) {
			try {
				// The job examined in the previous pass, or null on the first pass, is passed back
				// into nextJob.
				nextJob = this.jobQueue.nextJob(currentQueueID, nextJob);

			} catch (JobControllerException jce) {

				// When no job is found, nextJob is reset to null and the loop queries the queue
				// again. The finally block still runs before the loop continues.
				if (jce.getName().equals(JobControllerExceptionType.JOB_NOT_FOUND.getName())) {
					// ジョブがないために例外発生の場合、キューを繰り返し探索するため、whileループを回す
					isExecute = false;
					nextJob = null;
					continue;
				} else {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" : queue [").append(currentQueueID).append(
							"] is not found, configuration file is invalid.").append(
							InnerUtility.getExceptionInfo(jce));
					LogWrapper.writeSystemLog(null, "error", this.getClass().getName(), "nextJob",
							11700100, sb.toString(), 0);
				}
			} finally {
				// 前回のループで遅延されたジョブ削除やジョブ停止の処理を行う。
				this.doDelayOperationJobs(deletedJob, suspendedJob);
				deletedJob = null;
				suspendedJob = null;
			}

			if (nextJob != null) {
				if (this.jobQueue.containsDelayOperationJob(nextJob.getJobId())) {
					// すでにジョブの一時停止または削除指示が出ている場合
					String operation = this.jobQueue.getDelayOperation(nextJob.getJobId());
					if (JobControllerConsts.JOB_DELETE.equals(operation)) {
						// ジョブの削除要求を受けている場合
						deletedJob = nextJob;
						continue;
					} else if (JobControllerConsts.JOB_SUSPENDED.equals(operation)) {
						// ジョブの一時停止要求を受けている場合
						suspendedJob = nextJob;
						continue;
					}
				}
				// ジョブの再試行待ち処理の場合
				boolean isRetryWaiting = false;
				if (nextJob.getJobStatus().equals("ready-retry")) {
					// Example: with a 30000 ms interval, a job last modified 20000 ms ago gives
					// 20000 <= 30000, so it keeps waiting. At 31000 ms it runs.
					long lastModifiedDate = nextJob.getLastModifiedDate().getTime().getTime();
					long now = System.currentTimeMillis();
					if (now - lastModifiedDate <= this.retryIntervalMillis) {
						isRetryWaiting = true;
					}
				}
				if (isRetryWaiting) {
					// リトライ間隔が経過していないジョブは実行せず、次のジョブを探す
					isExecute = false;
					try {
						// A delete or suspend request may have arrived since the first check. If
						// so, the job is recorded for the next pass instead of being put back to
						// ready.
						if (this.jobQueue.containsDelayOperationJob(nextJob.getJobId())) {
							// ロックを取得していた場合にすでにジョブ削除・停止が処理されている場合
							String operation = this.jobQueue.getDelayOperation(nextJob.getJobId());
							if (JobControllerConsts.JOB_DELETE.equals(operation)) {
								// ジョブの削除要求を受けている場合
								deletedJob = nextJob;
							} else if (JobControllerConsts.JOB_SUSPENDED.equals(operation)) {
								// ジョブの一時停止要求を受けている場合
								suspendedJob = nextJob;
							}
						} else {
							// The status is set back to ready without writing a job log, so this
							// skip leaves no log entry.
							nextJob.letStatusReady();
							this.jobQueue.updateJob(nextJob, false);
						}
					} catch (JobControllerException jce2) {
						StringBuffer sb = new StringBuffer(200);
						sb.append(this.threadName).append(" : Failed retry waiting job's processing.").append(
								InnerUtility.getExceptionInfo(jce2));
						LogWrapper.writeSystemLog(nextJob.getJobId(), "error", this.getClass()
								.getName(), "nextJob", 11700100, sb.toString(), 0);
					} finally {
						try {
							// The job is always unlocked so the queue can offer it again later.
							// The loop then continues, using this job as the previous one.
							this.jobQueue.unlock(nextJob.getJobId());
						} catch (JobControllerException jce) {
							StringBuffer sb = new StringBuffer(200);
							sb.append(this.threadName).append(" : Can not unlock]").append(
									InnerUtility.getExceptionInfo(jce));
							LogWrapper.writeSystemLog(nextJob.getJobId(), "error", this
									.getClass().getName(), "nextJob", 11700100, sb
									.toString(), 0);
						}
					}
				} else {
					// 実行するジョブが決まったため、遅延操作の情報をクリアする
					isExecute = true;
					// Once a job is chosen, any delayed-operation entry for it is removed so that
					// a stale request does not act on it while it runs.
					this.jobQueue.clearDelayOperationJob(nextJob.getJobId());
				}
			} else {
				// ジョブを取得できなかった場合
				isExecute = true;
			}
		}
		return nextJob;
	}

	/**
	 * nextJob()でロックを保持している場合において、遅延されたジョブ削除や一時停止処理を行う。
	 *
	 * @param deletedJob 削除処理するべきラップドジョブ
	 * @param suspendedJob 停止処理するべきラップドジョブ
	 */
	private void doDelayOperationJobs(WrappedJobData deletedJob, WrappedJobData suspendedJob) {
		// 遅延されている削除処理があれば実行する。
		if (deletedJob != null) {
			try {
				this.deleteJob(deletedJob, JobControllerConsts.JOB_DELETE);
			} catch (RuntimeException re) {
				// 削除処理で例外が発生した場合
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" : Can not deleteJob]").append(InnerUtility.getExceptionInfo(re));
				LogWrapper.writeSystemLog(deletedJob.getJobId(), "error", this.getClass()
						.getName(), "doDelayOperationJobs", 11700100, sb.toString(),
						0);

			} finally {
				this.jobQueue.clearDelayOperationJob(deletedJob.getJobId());
			}
		}

		// 遅延されている停止処理があれば実行する。
		if (suspendedJob != null) {
			try {
				this.suspendJob(suspendedJob);
			} catch (RuntimeException re) {
				// 停止処理で例外が発生した場合
				StringBuffer sb = new StringBuffer(200);
				sb.append(this.threadName).append(" : Can not suspendJob]").append(InnerUtility.getExceptionInfo(re));
				LogWrapper.writeSystemLog(suspendedJob.getJobId(), "error", this.getClass()
						.getName(), "doDelayOperationJobs", 11700100, sb.toString(),
						0);
			} finally {
				this.jobQueue.clearDelayOperationJob(suspendedJob.getJobId());
			}
		}
	}

	/**
	 * 優先順位の順に従ってWorkを実行し、ワークオブジェクトが正常に生成されなければ下位のプライオリティの
	 * ワークを実行する。<br>
	 *
	 * @param data :
	 *            実行ジョブのデータ
	 * @param executors :
	 *            ジョブ実行オブジェクトのイテレータ
	 * @return 実行処理に基づくジョブの処理結果
	 */
	private String executeWork(WrappedJobData data, Iterator executors) {
		String result = WorkStateConsts.WORK_ERROR;
		if (executors.hasNext()) {
			String workerID = (String) executors.next();
			WorkState state;
			try {
				state = this.executorBundle.execute(workerID, data);
				result = state.getState();
			} catch (Exception e) {
				e.printStackTrace();
				result = this.executeWork(data, executors);
			}
		}
		return result;
	}

	/**
	 * ワークエラー発生時の処理。（自動リトライ）
	 *
	 * @param data :
	 *            対象のジョブのデータ
	 * @param orgJobState :
	 *            発生したエラーに応じたジョブエラーのステータス
	 *
	 * @return true:ジョブ削除成功 false:それ以外
	 */
	private boolean doWorkErrorProcess(WrappedJobData data, String orgJobState) {
		if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" : Job Execute Error. Error Job is [").append(data.getJobId()).append(
					"]");
			LogWrapper.writeSystemLog(data.getJobId(), "debug", this.getClass().getName(),
					"doWorkErrorProcess", 0, sb.toString(), 0);
		}
		String queueId = data.getCurrentQueueId();
		long retryCount = -1;
		// System-type queues use their own limit. The choice depends on the job's current queue,
		// not on the getter's configuration.
		if (InnerUtility.isSystemTypeQueue(JobConfHolder.getAccessor(), queueId)) {
			retryCount = this.systemTypeRetryCount;
		} else {
			retryCount = this.retryCount;
		}

		// リトライ可能回数が無限の場合 or リトライ回数が設定上限値に達していない場合
		if (retryCount < 0
				|| (JobControllerConsts.JOB_ERROR.equals(orgJobState) && data.getCurrentRetryCount() < retryCount)) {
			this.waitAutoRetry(data, true);
			return false;
		}
		// 上限回数をリトライオーバーした場合
		return this.overAutoRetry(data, orgJobState);
	}

	/**
	 * 再実行待ちに移動する。
	 *
	 * @param data 対処ジョブのデータ
	 * @param isErrorRetry エラーリトライの場合はtrue それ以外の場合はfalse
	 */
	private void waitAutoRetry(WrappedJobData data, boolean isErrorRetry) {
		// Only error retries advance the counters. Incomplete results re-queue the job without
		// counting.
		if (isErrorRetry) {
			// リトライ回数のカウントアップ
			data.incrementalCurrentRetryCount();
			data.incrementalRetryCount();
		}

		boolean isProceed = true;
		boolean doNotifyEvent = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), data.getCurrentQueueId());
		String oldStatus = data.getJobStatus();
		String newStatus = "ready-retry";
		if (doNotifyEvent) {
			// 変更前
			isProceed = this.eventManager.notifyJobStatusChangeBefore(data.getJobId(), oldStatus, newStatus, data
					.getSubject());
		}

		String result = EventParameter.RESULT_FAILURE;
		try {
			if (isProceed) {
				data.setJobStatus(newStatus);
				data.setLastModifiedDate(InnerUtility.getCurrentTime());

				try {
					data.letStatusReady();
					this.jobQueue.updateJob(data, InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), data
							.getCurrentQueueId()));
					// Moving the job to the tail of the queue lets other jobs in the same queue
					// run before the retry.
					this.jobQueue.changeJobExecutionOrderToLast(data);
					result = EventParameter.RESULT_SUCCESS;
				} catch (JobControllerException jce) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" : Job was not able to be moved to queue's tail.").append(
							InnerUtility.getExceptionInfo(jce));
					LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass()
							.getName(), "waitAutoRetry", 11700100, sb.toString(), 0);
				}
			} else {
				// If a plugin vetoes the retry, the job takes the final error path instead. The
				// after-event still reports ready-retry with failure.
				this.overAutoRetry(data, JobControllerConsts.JOB_ERROR);
			}
		} finally {
			if (doNotifyEvent) {
				// 変更後
				this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus, newStatus, result, data
						.getSubject());
			}
		}
	}

	/**
	 * エラー発生時の後処理 リトライ回数が定義回数に達している場合、または発生したエラーがリトライ不可能なエラーである場合に実行される。
	 *
	 * @param data :
	 *            対象のジョブのデータ
	 * @param orgJobState :
	 *            発生したエラーに応じたジョブのステータス
	 *
	 * @return true:ジョブ削除成功 false:それ以外
	 */
	private boolean overAutoRetry(WrappedJobData data, String orgJobState) {

		try {
			boolean doWriteJobLog = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), data.getCurrentQueueId());
			boolean remove = InnerUtility
					.doRemoveErrorJob(JobConfHolder.getAccessor(), data.getCurrentQueueId());
			if (remove) {
				return this.deleteJob(data, JobControllerConsts.JOB_DELETE);
			} else {
				boolean doNotifyEvent = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), data
						.getCurrentQueueId());
				String oldStatus = data.getJobStatus();
				if (doNotifyEvent) {
					// 変更前
					this.eventManager
							.notifyJobStatusChangeBefore(data.getJobId(), oldStatus, orgJobState, data
									.getSubject());
				}
				String result = EventParameter.RESULT_FAILURE;
				try {
					// The error status given by the caller, such as error or fatal, is saved on
					// the job before it is moved or left waiting.
					data.setJobStatus(orgJobState);
					data.setLastModifiedDate(InnerUtility.getCurrentTime());

					// The job's current queue is switched before moveJob, so the job's data
					// already names the reject queue when it is stored.
					if (this.rejectQueueId != null) {
						// 退避キューが存在する場合、移動する。
						data.setCurrentQueueId(this.rejectQueueId);
						data.letStatusReady();
						this.jobQueue.moveJob(data, this.rejectQueueId, doWriteJobLog);
						if (LogWrapper.isDebug()) {
							StringBuffer sb = new StringBuffer(200);
							sb.append(this.threadName).append(" : Moved reject queue, Job ID [").append(
									data.getJobId()).append("], Retry count = [").append(data.getRetryCount())
									.append("]");
							LogWrapper.writeSystemLog(data.getJobId(), "debug", this.getClass()
									.getName(), "overAutoRetry", 0, sb.toString(), 0);
						}
					} else {
						// 退避キューが存在しない場合は、キュー移動しない。
						data.letStatusWait();
						this.jobQueue.updateJob(data, doWriteJobLog);
					}
					result = EventParameter.RESULT_SUCCESS;
				} finally {
					if (doNotifyEvent) {
						// 変更後
						this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus,
								orgJobState, result, data.getSubject());
					}
				}

			}
		} catch (JobControllerException jce) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" : Can not execute Job's error process.").append(
					InnerUtility.getExceptionInfo(jce));
			LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass().getName(),
					"overAutoRetry", 11700100, sb.toString(), 0);
		}
		return false;
	}

	/**
	 * ジョブの削除処理を行う。
	 *
	 * @param data
	 *            削除するジョブの情報
	 * @param status
	 *            変更後のジョブのステータス
	 * @return true:ジョブ削除成功 false:ジョブ削除失敗
	 */
	private boolean deleteJob(WrappedJobData data, String status) {
		// For JOB_DELETE it sends delete events, and for any other status it sends status-change
		// events. A veto of completion sends the job to the error path, and a veto of deletion
		// puts it back to ready.
		boolean isSuccess = false;
		boolean doNotifyEvent = false;
		boolean isProceed = true;
		String oldStatus = data.getJobStatus();

		doNotifyEvent = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), data.getCurrentQueueId());
		if (doNotifyEvent) {
			if (JobControllerConsts.JOB_DELETE.equals(status)) {
				isProceed = this.eventManager.notifyJobDeleteBefore(data.getJobId(), data.getSubject());
			} else {
				isProceed = this.eventManager.notifyJobStatusChangeBefore(data.getJobId(), oldStatus,
						status, data.getSubject());
			}
		}

		String result = EventParameter.RESULT_FAILURE;

		try {
			if (isProceed) {
				// ステータスを変更
				data.setJobStatus(status);
				data.setLastModifiedDate(InnerUtility.getCurrentTime());

				// Job data is written to the temp folder only for completed jobs, before they are
				// removed.
				if (JobControllerConsts.JOB_COMPLETE.equals(status)) {
					// Job削除前にデータ出力
					InnerUtility.debugJobData(data, JobConfHolder.getAccessor().getJobTempFolder());
				}

				// ジョブログを書き込むかどうか
				boolean doWriteJobLog = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), data
						.getCurrentQueueId());

				this.jobQueue.removeJob(data, doWriteJobLog);
				isSuccess = true;
				result = EventParameter.RESULT_SUCCESS;

			} else {
				if (JobControllerConsts.JOB_COMPLETE.equals(status)) {
					// When removal of a completed job is vetoed, it is handled as an error that
					// exhausted its retries, not as a retry.
					this.overAutoRetry(data, JobControllerConsts.JOB_ERROR);
				} else if (JobControllerConsts.JOB_DELETE.equals(status)) {
					data.letStatusReady();
					this.jobQueue.updateJob(data, false);
				}
			}
		} catch (JobControllerException jce) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" : Can not delete Job from queue.").append(
					InnerUtility.getExceptionInfo(jce));
			LogWrapper.writeSystemLog(data.getJobId(), "debug", this.getClass().getName(),
					"deleteJob", 11700100, sb.toString(), 0);
			jce.printStackTrace();
		} finally {
			if (doNotifyEvent) {
				if (JobControllerConsts.JOB_DELETE.equals(status)) {
					this.eventManager.notifyJobDeleteAfter(data.getJobId(), result, data.getSubject());
				} else {
					this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus, status, result, data
							.getSubject());
				}
			}

			// The job is unlocked on every path. An unlock failure is logged only when the removal
			// did not succeed.
			try {
				this.jobQueue.unlock(data.getJobId());
			} catch (JobControllerException jce) {
				if (!isSuccess) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" : Can not unlock. ").append(
							InnerUtility.getExceptionInfo(jce));
					LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass()
							.getName(), "deleteJob", 11700100, sb.toString(), 0);
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * ジョブの一時停止処理を行う。
	 *
	 * @param data
	 *            一時停止するジョブの情報
	 * @return true:ジョブ一時停止成功 false:ジョブ一時停止失敗
	 */
	private boolean suspendJob(WrappedJobData data) {
		boolean isSuccess = false;
		boolean doNotifyEvent = false;
		boolean isProceed = true;
		String oldStatus = data.getJobStatus();
		String newStatus = JobControllerConsts.JOB_SUSPENDED;

		doNotifyEvent = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), data.getCurrentQueueId());
		if (doNotifyEvent) {
			isProceed = this.eventManager.notifyJobStatusChangeBefore(data.getJobId(), oldStatus, newStatus,
					data.getSubject());
		}

		String result = EventParameter.RESULT_FAILURE;

		try {
			if (isProceed) {
				// 一時停止状態に変更
				data.setJobStatus(newStatus);
				data.setLastModifiedDate(InnerUtility.getCurrentTime());

				// ジョブログを書き込むかどうか
				boolean doWriteJobLog = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), data
						.getCurrentQueueId());

				if (this.rejectQueueId != null) {
					// 退避キューが存在する場合、移動する。
					data.setCurrentQueueId(this.rejectQueueId);
					data.letStatusReady();
					this.jobQueue.moveJob(data, this.rejectQueueId, doWriteJobLog);
				} else {
					// 退避キューが存在しない場合は、キュー移動しない。
					data.letStatusWait();
					this.jobQueue.updateJob(data, doWriteJobLog);
				}
				isSuccess = true;
				result = EventParameter.RESULT_SUCCESS;
			} else {
				// A plugin veto is turned into a JobControllerException, so it is handled in the
				// catch below, logged at debug level, and gives false.
				throw new JobControllerException(JobControllerExceptionType.UNABLE_EXECUTE_OPERATION);
			}
		} catch (JobControllerException jce) {
			StringBuffer sb = new StringBuffer(200);
			sb.append(this.threadName).append(" : Can not suspend Job from queue.").append(
					InnerUtility.getExceptionInfo(jce));
			LogWrapper.writeSystemLog(data.getJobId(), "debug", this.getClass().getName(),
					"suspendJob", 11700100, sb.toString(), 0);
			jce.printStackTrace();
		} finally {
			if (doNotifyEvent) {
				this.eventManager.notifyJobStatusChangeAfter(data.getJobId(), oldStatus, newStatus, result, data
						.getSubject());
			}

			// The job is unlocked on every path. An unlock error is logged only when the suspend
			// failed.
			try {
				this.jobQueue.unlock(data.getJobId());
			} catch (JobControllerException jce) {
				if (!isSuccess) {
					StringBuffer sb = new StringBuffer(200);
					sb.append(this.threadName).append(" : Can not unlock. ").append(
							InnerUtility.getExceptionInfo(jce));
					LogWrapper.writeSystemLog(data.getJobId(), "error", this.getClass()
							.getName(), "suspendJob", 11700100, sb.toString(), 0);
				}
			}
		}
		return isSuccess;
	}
}
