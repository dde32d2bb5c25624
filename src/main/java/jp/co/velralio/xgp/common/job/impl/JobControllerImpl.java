/*
 * Implements the job controller facade and receives its lifecycle from a message bus. GLOBAL_INIT
 * creates the job queues through a shared JobQueueWrapper and repairs jobs left in processing.
 * LOCAL_INIT loads configuration into JobConfHolder, builds the JobThrower and one JobGetterUnit
 * per configured getter id, and starts the error-job delete thread. START_SERVICE, STOP_SERVICE
 * and SHUTDOWN drive those threads. Most public job operations first wait in awaitInit for both
 * init flags. Batch delete, suspend and restart lock each job, check its status, let event plugins
 * veto, apply the change, and then throw one exception listing every job that failed.
 */
package jp.co.velralio.xgp.common.job.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.job.ExceptionInfo;
import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobConfiguration;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.JobControllerExceptionType;
import jp.co.velralio.xgp.common.job.QueueInfo;
import jp.co.velralio.xgp.common.job.conf.AbstractJobConfAccessor;
import jp.co.velralio.xgp.common.job.conf.QueueConfHolder;
import jp.co.velralio.xgp.common.job.queue.JobQueue;
import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.wrapper.EventPluginManagerWrapper;
import jp.co.velralio.xgp.common.job.wrapper.JobQueueWrapper;
import jp.co.velralio.xgp.common.job.wrapper.LogWrapper;
import jp.co.velralio.xgp.common.job.wrapper.WrappedJobData;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.safehaus.uuid.UUIDGenerator;

/**
 * A class implementing the JobController interface.
 */
public class JobControllerImpl implements JobController, MessageReceiver {

	/**
	 * An instance for putting new jobs.
	 */
	private JobThrower jobThrower;

	/**
	 * An instance which wraps JobQueue instance.
	 */
	private JobQueueWrapper jobQueueWrapper;
	
	/**
	 * A bundle class for external worker specification.
	 */
	private JobExecutorBundle executorBundle;
	
	/**
	 * An accessor for EventPlugin.
	 */
	private EventPluginManagerWrapper eventPluginManager;
	
	/**
	 * A map object which has job getter threads.
	 */
	private Map jobGetterUnits;

	/**
	 * A flag for judging if start method is first time to call or not.
	 */
	private boolean firstStart = true;
	
	/**
	 * An accessor class for job-controller.xml file.
	 */
	private AbstractJobConfAccessor jobConfAccessor;
	
	/**
	 * A thread for error job delete.
	 */
	private ErrorJobDeleteThread errorJobDeleteThread = null;
	
    /**
     * A flag for judging if configuration initialization finished.
     */
    private boolean globalInitDone = false;
    /**
     * Set true only at the end of LOCAL_INIT handling, and globalInitDone only after GLOBAL_INIT
     * finishes; awaitInit keeps waiting while either flag is false, so an exception during either
     * init leaves its flag false.
     */
    private boolean localInitDone = false;
    /**
     * The default applies only until LOCAL_INIT replaces it with the configured value. awaitInit
     * counts down from it with one-second sleeps, so 8 means at most eight sleeps, about eight
     * seconds, before it gives up and warns.
     */
    private long initWaitTime = 8; //[sec]
    
	/**
	 * Constructor.
	 * <p/>
	 */
	public JobControllerImpl() {
		// Keyed by getter id and filled in initJobGetterUnits. The start, stop and shutdown paths
		// iterate its values, and a HashMap gives no fixed order for that iteration.
		jobGetterUnits = new HashMap();
		// The wrapper exists from construction so that setEventPluginManager can hand it the real
		// manager later. The same wrapper instance is passed to the JobThrower, the getter units
		// and the error-job delete thread, so all of them see whichever manager was set last.
		eventPluginManager = new EventPluginManagerWrapper();
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#putJob(jp.co.velralio.xgp.common.job.Job)
	 */
	public void putJob(Job input) throws JobControllerException {
		// The argument check runs before awaitInit, so a null job does not first pay the
		// initialization wait.
		InnerUtility.checkNull(input, "Job instance should be not-null");
		// awaitInit only waits and logs a warning; it never blocks the call, so the code below
		// runs even when initialization has not finished.
		awaitInit();
		
		if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append("Put Job Info [");
			sb.append(input);
			sb.append("]");
			LogWrapper.writeSystemLog(null, "debug",
					this.getClass().getName(), "putJob", 0, sb.toString(), 0);
		}
		
		// jobThrower is created only on LOCAL_INIT, where it is wired to the shared queue wrapper
		// and the event plugin manager.
		jobThrower.putJob(input);
		// This second debug record is written only after jobThrower.putJob returns normally; if it
		// throws, only the first record exists.
		if (LogWrapper.isDebug()) {
			StringBuffer sb = new StringBuffer(200);
			sb.append("Put Job(").append(input.getPath()).append(")");
			LogWrapper.writeSystemLog(null, "debug",
					this.getClass().getName(), "putJob", 0, sb.toString(), 0);
		}
	}
	
	/* (non-Javadoc)
     * @see jp.co.velralio.xgp.common.job.JobController#putFailureJob(java.lang.String, jp.co.velralio.xgp.common.log.types.SystemLogInfo)
     */
    public void putFailureJob(String path,SystemLogInfo systemLogApi) throws JobControllerException {
        InnerUtility.checkNull(path, "folderPath should be not-null");
        InnerUtility.checkNull(systemLogApi, "SystemLogInfo instance should be not-null");
        awaitInit();
        
        // The random UUID does two jobs: it names the new shelter subfolder, so every call gets a
        // distinct folder, and it serves as the job id in every log record this call writes.
        String jobId = UUIDGenerator.getInstance().generateRandomBasedUUID().toString();
        
        StringBuffer sb = new StringBuffer(100);
        // The destination is the configured shelter folder plus "/" plus the id; for a shelter
        // folder "shelter" the result is "shelter/<uuid>". sb is kept so the same path can be
        // normalized and logged at the end.
        sb.append(JobConfHolder.getAccessor().getJobShelterFolder()).append("/").append(jobId);
        File dest = new File(sb.toString());
        
        File src = new File(path);

        // The recursive listing runs only when debug logging is on, because it walks the whole
        // source tree just to log it.
        if (LogWrapper.isDebug()) {
            StringBuffer tmp = new StringBuffer(200);
            // The list holds absolute paths of regular files only; subdirectories are descended
            // into but not listed themselves.
            List fileList = listFilesRecursively(src);
            tmp.append("putFailureJob process start, move file is ")
                .append(fileList);
            LogWrapper.writeSystemLog(jobId, "debug", this.getClass().getName(), 
                    "putFailureJob", 0, 
                    tmp.toString(), 0);
        }
        
        // A rename is tried first as the cheap move. java.io.File.renameTo returns false rather
        // than throwing, for example across file systems, and then the copy-and-delete path below
        // takes over.
        if (!src.renameTo(dest)) {
            if (LogWrapper.isDebug()) {
                StringBuffer tmp = new StringBuffer(200);
                tmp.append("execute normal folder move, because renameTo failed. ")
                    .append("src folder path [").append(src.getAbsolutePath())
                    .append("], ")
                    .append("dest folder path [").append(dest.getAbsolutePath())
                    .append("]");
                LogWrapper.writeSystemLog(jobId, "debug", this.getClass().getName(), 
                        "putFailureJob", 0, 
                        tmp.toString(), 0);
            }

            try {
                // The whole tree is copied before anything is deleted, so the source is never
                // removed unless a complete copy exists.
                FileUtils.copyDirectory(src, dest);
            
                try {
                    // A failure here is only logged. The copy is already in the shelter, so the
                    // method goes on to write the failure log and returns normally, leaving the
                    // source folder in place.
                    FileUtils.deleteDirectory(src);
                } catch (IOException e) {
                    StringBuffer tmp = new StringBuffer(200);
                    tmp.append("Failed delete failure job directory [");
                    tmp.append(src.getAbsolutePath()).append("]");
                    tmp.append(InnerUtility.getExceptionInfo(e));;
                    LogWrapper.writeSystemLog(jobId, "error",
                            this.getClass().getName(), "putFailureJob", 11700100, tmp.toString(),
                            0);
                }
            } catch (IOException e) {
                // A failed copy is logged, then any partial destination is removed, then IO_ERROR
                // is thrown; writePutFailureLog below is not reached on this path.
                StringBuffer tmp = new StringBuffer(200);            
                tmp.append("Failed copy failure job directory [");
                tmp.append(dest.getAbsolutePath()).append("]");
                tmp.append(InnerUtility.getExceptionInfo(e));
                LogWrapper.writeSystemLog(jobId, "error", this.getClass().getName(),
                    "putFailureJob", 11700100, tmp.toString(),
                    0);

                try {
                    // Removing the partial copy keeps an incomplete folder out of the shelter,
                    // where getFailureJobs would otherwise report it as a failure job.
                    FileUtils.deleteDirectory(dest);
                } catch (IOException tmpException) {
                    StringBuffer tmp1 = new StringBuffer(200);
                    tmp1.append("Failed delete failure job directory [");
                    tmp1.append(dest.getAbsolutePath()).append("]");
                    tmp1.append(InnerUtility.getExceptionInfo(tmpException));;
                    LogWrapper.writeSystemLog(jobId, "error",
                            this.getClass().getName(), "putFailureJob", 11700100, tmp1.toString(),
                            0);
                }
                // The original IOException is reduced to its text by InnerUtility.getExceptionInfo
                // and carried as the message of the thrown exception.
                throw new JobControllerException(
                        JobControllerExceptionType.IO_ERROR, InnerUtility
                                .getExceptionInfo(e));
            }
        }
        
        // Reached after a successful rename, or after a successful copy whatever happened to the
        // source delete. FilenameUtils.normalize resolves "." and ".." segments and separators in
        // the logged path.
        LogWrapper.writePutFailureLog(jobId,
                FilenameUtils.normalize(sb.toString()), systemLogApi);
    }

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJob(java.lang.String)
	 */
	public Job getJob(String jobId) throws JobControllerException {
		InnerUtility.checkNull(jobId, "Job ID should be not-null");
		awaitInit();
		
		// The job is read without taking its lock, so the returned Job reflects its state at this
		// moment only.
		WrappedJobData wrappedJobData = jobQueueWrapper.getJob(jobId); 
		return wrappedJobData.getJob();
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJobInfo()
	 */
	public List getJobInfo() throws JobControllerException {
		awaitInit();
		
		return jobQueueWrapper.getAllJob();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJobInfo(java.lang.String)
	 */
	public List getJobInfo(String queueId) throws JobControllerException {
		InnerUtility.checkNull(queueId, "Queue ID should be not-null");
		awaitInit();
		
		return jobQueueWrapper.getJobInfo(queueId);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJobIds(java.lang.String)
	 */
	public List getJobIds(String queueId) throws JobControllerException {
		InnerUtility.checkNull(queueId, "Queue ID should be not-null");
		awaitInit();
		
		return jobQueueWrapper.getJobIds(queueId);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getQueueInfo()
	 */
	public List getQueueInfo() {
		// Unlike the job queries, this method reads only configuration and does not call
		// awaitInit.
		QueueConfHolder queueConfHolder = JobConfHolder.getAccessor().getQueueConf();
		
		List resultList = new ArrayList();
		
		Iterator iterator = queueConfHolder.getQueueInfo().iterator();
		while (iterator.hasNext()) {
			QueueInfo eachQueueInfo = (QueueInfo) iterator.next();
			// A new QueueInfo is built for each configured one and its job types are added one by
			// one, so changes a caller makes to the returned objects do not reach the instances
			// held by QueueConfHolder.
			QueueInfo newQueueInfo = new QueueInfo(eachQueueInfo.getQueueId(), eachQueueInfo.getQueueType());
			Set jobTypeSet = eachQueueInfo.getJobType();
			Iterator jobTypeIterator = jobTypeSet.iterator();
			while (jobTypeIterator.hasNext()) {
				// The cast requires every entry of the job-type set to be a String.
				newQueueInfo.addJobType((String) jobTypeIterator.next());
			}
			resultList.add(newQueueInfo);
		}
		
		return resultList;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJobCount()
	 */
	public int getJobCount() {
		awaitInit();
		
		return jobQueueWrapper.getAllJobCount();
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJobCount(java.lang.String)
	 */
	public int getJobCount(String queueId) throws JobControllerException {
		InnerUtility.checkNull(queueId, "Queue ID should be not-null");
		awaitInit();
		
		return jobQueueWrapper.getJobCount(queueId);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#deleteJob(java.util.List)
	 */
	public void deleteJob(List input) throws JobControllerException {
		// The single-argument form passes a null Subject, and that null is what the plugin hooks
		// receive.
		deleteJob(input, null);
	}
		
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#deleteJob(java.util.List, javax.security.auth.Subject)
	 */
	public void deleteJob(List input, Subject subject) throws JobControllerException {
		InnerUtility.checkNull(input, "Job ID List should be not-null");
		awaitInit();
		
		// Failures are collected per job id, and the loop moves on to the next id, so one bad id
		// does not stop the rest of the batch.
		List deteleException = new ArrayList();
		
		for (int loopIdx = 0; loopIdx < input.size(); loopIdx++) {
			// Records whether this call obtained the lock, so the finally block unlocks only a
			// lock this call holds.
			boolean isLocked = false;
            // An unlock failure is logged only when the job was not removed.
            boolean deleted = false;
			String jobId =  (String) input.get(loopIdx);
			try {
				// A false result means the lock was not obtained, and the job goes down the
				// delayed-operation branch instead of being changed here.
				isLocked = jobQueueWrapper.lock(jobId);
				if (isLocked) {
					WrappedJobData wrappedJobData = jobQueueWrapper.getJob(jobId);
					String oldStatus = wrappedJobData.getJobStatus();
					// The status checks compare the normalized form, not the raw stored status.
					String normalizeStatus = InnerUtility.normalizeJobStatus(oldStatus);
					
					// Target job status is "error", "fatal", "ready", "suspended"
					boolean isDelete = JobControllerConsts.JOB_ERROR.equals(normalizeStatus)
										|| JobControllerConsts.JOB_FATAL.equals(normalizeStatus)
										|| JobControllerConsts.JOB_READY.equals(normalizeStatus)
										|| JobControllerConsts.JOB_SUSPENDED.equals(normalizeStatus);			                	
					
					// Jobs in any status other than error, fatal, ready or suspended are not
					// deleted and are reported as UNABLE_EXECUTE_OPERATION.
					if (isDelete) {
						boolean accept = true;
						// Whether plugins are consulted is decided by configuration for the job's
						// current queue.
						boolean isNofifyPlugin = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
						if (isNofifyPlugin) {
							// A false return from the before-hook vetoes the delete, and the job
							// is then reported as UNABLE_EXECUTE_OPERATION.
							accept = eventPluginManager.notifyJobDeleteBefore(jobId, subject);
						}
						
						// The result starts as failure, so the after-hook reports failure when the
						// delete is vetoed or removeJob throws, and success only once removal has
						// returned.
						String result = EventParameter.RESULT_FAILURE; 
						try {
							if (accept) {
								// Status and modification time are set before removeJob, so the
								// data handed to removeJob carries the delete status and the new
								// timestamp.
								wrappedJobData.setJobStatus(JobControllerConsts.JOB_DELETE);
								wrappedJobData.setLastModifiedDate(InnerUtility.getCurrentTime());
								boolean isOutputJL = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
								jobQueueWrapper.removeJob(wrappedJobData, isOutputJL);
                                deleted = true;
                                result = EventParameter.RESULT_SUCCESS;
							} else {
							    deteleException.add(new ExceptionInfo(jobId, JobControllerExceptionType.UNABLE_EXECUTE_OPERATION));
							}
						} finally {
							// The finally block pairs every before-hook call with an after-hook
							// call, even when removal throws.
							if (isNofifyPlugin) {
							    eventPluginManager.notifyJobDeleteAfter(jobId, result, subject);
							}
						}
						
					} else {
						deteleException.add(new ExceptionInfo(jobId, JobControllerExceptionType.UNABLE_EXECUTE_OPERATION));
					}
				} else {
					// The delete is recorded as a delayed operation, which stopServices replays
					// through deleteDelayedJobs. If the job no longer exists, the record is
					// cleared and the id counts as done with no error. Otherwise JOB_LOCKED is
					// reported but the record stays, so the delete is tried again at STOP_SERVICE.
					jobQueueWrapper.enterDelayOperationJob(jobId, JobControllerConsts.JOB_DELETE);
					boolean isExsist = jobQueueWrapper.isJobExists(jobId);
					if (!isExsist) { // if NONEXISTENT_JOB,  complete delete because delayed delete.
						jobQueueWrapper.clearDelayOperationJob(jobId);// ignore job
					} else {
						deteleException.add(new ExceptionInfo(jobId, JobControllerExceptionType.JOB_LOCKED));
					}
				}
			} catch (JobControllerException e) {
				// Any JobControllerException from lock, getJob or removeJob becomes this id's
				// entry, carrying the exception's own type.
				deteleException.add(new ExceptionInfo(jobId, e.getType()));
			} finally {
				if (isLocked) {
					try {
						jobQueueWrapper.unlock(jobId);
					} catch (JobControllerException je) {
						if (!deleted) {
		                    StringBuffer tmpStr = new StringBuffer(200);
		                    tmpStr.append("Can not unlock").append(InnerUtility.getExceptionInfo(je));
		                    LogWrapper.writeSystemLog(jobId, "error",
		                            this.getClass().getName(), "deleteJob", 11700100, tmpStr
		                                    .toString(), 0);
						}
					}
				}
			}
		}

		// Ids that succeeded stay changed even though the method throws. For input [a, b, c] where
		// only b is in a non-deletable status, a and c are removed and the exception holds one
		// entry, for b.
		if (deteleException.size() > 0) {
			throw createPluralException(deteleException);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#suspendJob(java.util.List)
	 */
	public void suspendJob(List input) throws JobControllerException {
		// Passes a null Subject to the plugin hooks, as the single-argument deleteJob does.
		suspendJob(input, null);
	}

    /* (non-Javadoc)
     * @see jp.co.velralio.xgp.common.job.JobController#suspendJob(java.util.List, javax.security.auth.Subject)
     */
    public void suspendJob(List input, Subject subject) throws JobControllerException {
		InnerUtility.checkNull(input, "Job ID List should be not-null");
		awaitInit();
		
		List suspendException = new ArrayList();
		for (int loopIdx = 0; loopIdx < input.size(); loopIdx++) {
			String jobId =  (String) input.get(loopIdx);
			boolean isLocked = false;
			
			try {
				isLocked = jobQueueWrapper.lock(jobId);
				if (isLocked) {
					WrappedJobData wrappedJobData = jobQueueWrapper.getJob(jobId);
					String oldStatus = wrappedJobData.getJobStatus();
					String normalizeStatus = InnerUtility.normalizeJobStatus(oldStatus);
					
					// Target job status is  "ready"
					boolean isSuspend = JobControllerConsts.JOB_READY.equals(normalizeStatus);

					if (isSuspend) {
						boolean accept = true;
						boolean isNofifyPlugin = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
						// The new status is fixed before the before-hook, so both hooks report the
						// same old and new status pair.
						String newStatus = JobControllerConsts.JOB_SUSPENDED;
						if (isNofifyPlugin) {
							accept = eventPluginManager.notifyJobStatusChangeBefore(jobId, oldStatus, newStatus, subject);
						}
						
						String result = EventParameter.RESULT_FAILURE;
						try {
							if (accept) {
								wrappedJobData.setJobStatus(newStatus);
								wrappedJobData.setLastModifiedDate(InnerUtility.getCurrentTime());
								boolean isOutputJL = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
								// When a reject queue is configured, the suspended job is moved
								// into it. When none is configured, the job is marked with
								// letStatusWait and updated in its current queue.
								String targetQueueId = JobConfHolder.getAccessor().getQueueConf().getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);
								
                                if (targetQueueId != null) {
                                	// The current queue id is set before moveJob, so the stored
                                	// data already names the queue it is moved into.
                                	wrappedJobData.setCurrentQueueId(targetQueueId);
                                	jobQueueWrapper.moveJob(wrappedJobData, targetQueueId, isOutputJL);
                                } else {
                                    wrappedJobData.letStatusWait();
                                    jobQueueWrapper.updateJob(wrappedJobData, isOutputJL);
                                }
								result = EventParameter.RESULT_SUCCESS;
								
								if (LogWrapper.isDebug()) {
		                            StringBuffer tmpStr = new StringBuffer(200);
		                            tmpStr.append("Suspend Job, Job ID [").append(wrappedJobData.getJobId()).append("]");
		                            LogWrapper.writeSystemLog(jobId, "debug",
		                                    this.getClass().getName(), "suspendJob", 0, tmpStr
		                                            .toString(), 0);
								}
							} else {
								suspendException.add(new ExceptionInfo(jobId, JobControllerExceptionType.UNABLE_EXECUTE_OPERATION));
							}
						} finally {
							if (isNofifyPlugin) {
							    eventPluginManager.notifyJobStatusChangeAfter(jobId, oldStatus, newStatus, result, subject);
							}
						}
						
					} else {
						suspendException.add(new ExceptionInfo(jobId, JobControllerExceptionType.UNABLE_EXECUTE_OPERATION));
					}
				} else {
					// This mirrors the delete path, with JOB_SUSPENDED as the delayed operation
					// key; suspendDelayedJobs replays it at STOP_SERVICE.
					jobQueueWrapper.enterDelayOperationJob(jobId, JobControllerConsts.JOB_SUSPENDED);
					boolean isExsist = jobQueueWrapper.isJobExists(jobId);
					if (!isExsist) {// if NONEXISTENT_JOB,  complete suspended because delayed suspended.
						jobQueueWrapper.clearDelayOperationJob(jobId);// ignore job
					} else {
						suspendException.add(new ExceptionInfo(jobId, JobControllerExceptionType.JOB_LOCKED));
					}
				}
			} catch (JobControllerException e) {
				// Exceptions from lock, getJob, moveJob or updateJob are recorded for this id with
				// their own type, and the loop continues.
				suspendException.add(new ExceptionInfo(jobId, e.getType()));
			} finally {
				if (isLocked) {
					try {
						// The lock is released in finally so that a failed suspend does not leave
						// the job locked; an unlock failure is only logged.
						jobQueueWrapper.unlock(jobId);
					} catch (JobControllerException je) {
	                    StringBuffer tmpStr = new StringBuffer(200);
	                    tmpStr.append("Can not unlock").append(InnerUtility.getExceptionInfo(je));
	                    LogWrapper.writeSystemLog(jobId,
	                        "error",
	                        this.getClass().getName(),
	                        "suspendJob",
	                        11700100,
	                        tmpStr.toString(),
	                        0);
					}					
				}
			}
		}

		// One exception carries the infos for every failed id; the suspensions that succeeded are
		// not undone.
		if (suspendException.size() > 0) {
			throw createPluralException(suspendException);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#restartJob(java.util.List)
	 */
	public void restartJob(List input) throws JobControllerException {
		// Passes a null Subject to the plugin hooks.
		restartJob(input, null);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#restartJob(java.util.List, javax.security.auth.Subject)
	 */
	public void restartJob(List input, Subject subject) throws JobControllerException {
		InnerUtility.checkNull(input, "Job ID List should be not-null");
		awaitInit();
		
		List restartException = new ArrayList();
		for (int loopIdx = 0; loopIdx < input.size(); loopIdx++) {
			boolean isLocked = false;
			String jobId =  (String) input.get(loopIdx);
						
			try {
				isLocked = jobQueueWrapper.lock(jobId);
				if (isLocked) {
					WrappedJobData wrappedJobData = jobQueueWrapper.getJob(jobId);
					String oldStatus = wrappedJobData.getJobStatus();
					String normalizeStatus = InnerUtility.normalizeJobStatus(oldStatus);
					
					// Target job status is "error", "fatal", "suspended"
					boolean isRestart = JobControllerConsts.JOB_ERROR.equals(normalizeStatus)
										|| JobControllerConsts.JOB_FATAL.equals(normalizeStatus)
										|| JobControllerConsts.JOB_SUSPENDED.equals(normalizeStatus);			                	
					
					if (isRestart) {
						boolean accept = true;
						boolean isNofifyPlugin = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
						String newStatus = JobControllerConsts.JOB_READY;
						if (isNofifyPlugin) {
							accept = eventPluginManager.notifyJobStatusChangeBefore(jobId, oldStatus, newStatus, subject);
						}
						
						String result = EventParameter.RESULT_FAILURE;
						try {
							if (accept) {
								wrappedJobData.setJobStatus(newStatus);
								wrappedJobData.setLastModifiedDate(InnerUtility.getCurrentTime());
								// Restart sets the status to ready, calls incrementalRetryCount
								// once, and resets the current retry count to 0.
								wrappedJobData.letStatusReady();
								wrappedJobData.incrementalRetryCount();
								wrappedJobData.setCurrentRetryCount(0);
								boolean isOutputJL = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
								// When a reject queue is configured, the job is moved back to its
								// original queue, reversing the moves that suspendJob and
								// diagnoseJobs make into the reject queue. Without one, it is
								// updated where it is.
								String targetQueueId = JobConfHolder.getAccessor().getQueueConf().getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);
								if (targetQueueId != null) {
									wrappedJobData.setCurrentQueueId(wrappedJobData.getOriginalQueueId());
									jobQueueWrapper.moveJob(wrappedJobData, wrappedJobData.getOriginalQueueId(), isOutputJL);
								} else {
									jobQueueWrapper.updateJob(wrappedJobData, isOutputJL);
								}
								
								result = EventParameter.RESULT_SUCCESS;
								
								if (LogWrapper.isDebug()) {
		                            StringBuffer tmpStr = new StringBuffer(200);
		                            tmpStr.append("Restart Job, Job ID [").append(wrappedJobData.getJobId()).append("]");
		                            LogWrapper.writeSystemLog(jobId, "debug",
		                                    this.getClass().getName(), "restartJob", 0, tmpStr
		                                            .toString(), 0);
								}
							} else {
								restartException.add(new ExceptionInfo(jobId, JobControllerExceptionType.UNABLE_EXECUTE_OPERATION));
							}
						} finally {
							if (isNofifyPlugin) {
							    eventPluginManager.notifyJobStatusChangeAfter(jobId, oldStatus, newStatus, result, subject);
							}
						}
					} else {
						restartException.add(new ExceptionInfo(jobId, JobControllerExceptionType.UNABLE_EXECUTE_OPERATION));
					}
				} else {
					// Restart has no delayed path. A locked job is reported as JOB_LOCKED and is
					// not retried at STOP_SERVICE.
					restartException.add(new ExceptionInfo(jobId, JobControllerExceptionType.JOB_LOCKED));
				}
			} catch (JobControllerException e) {
				// Exceptions from lock, getJob, moveJob or updateJob are recorded with their own
				// type, and processing moves on to the next id.
				restartException.add(new ExceptionInfo(jobId, e.getType()));
			} finally {
				if (isLocked) {
					try {
						jobQueueWrapper.unlock(jobId);
					} catch (JobControllerException je) {
	                    StringBuffer tmpStr = new StringBuffer(200);
	                    tmpStr.append("Can not unlock").append(InnerUtility.getExceptionInfo(je));
	                    LogWrapper.writeSystemLog(jobId,
	                        "error",
	                        this.getClass().getName(),
	                        "restartJob",
	                        11700100,
	                        tmpStr.toString(),
	                        0);
					}					
				}
			}
		}

		// One exception covers all failed ids, while the jobs that were restarted stay restarted.
		if (restartException.size() > 0) {
			throw createPluralException(restartException);
		}
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#changeJobExecutionOrder(java.lang.String, int)
	 */
	public void changeJobExecutionOrder(String jobId, int position)
			throws JobControllerException {
		InnerUtility.checkNull(jobId, "Job ID should be not-null");
		awaitInit();
		
		// a job waiting for retry becomes ready again before it is moved
		WrappedJobData wrappedJobData = jobQueueWrapper.getJob(jobId); 
		// The comparison uses the raw stored status and the literal "ready-retry", not the
		// normalized form. The status is saved as ready without a job log, and this happens before
		// the position change. No lock is taken on this path.
		if (wrappedJobData != null && wrappedJobData.getJobStatus().equals("ready-retry")) {
			wrappedJobData.setJobStatus(JobControllerConsts.JOB_READY);
			jobQueueWrapper.updateJob(wrappedJobData, false);
		}
		// This runs even when getJob returned null, so any unknown-id handling comes from the
		// wrapper.
		jobQueueWrapper.changeJobAbsolutePosition(jobId, position);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#recvMessage(java.lang.String)
	 */
	public void recvMessage(String message) throws MessageBusException {
		// Messages arrive from the message bus. The dispatch below calls equals on the message, so
		// it must be non-null, and a text that matches no branch is ignored.
		if (LogWrapper.isDebug()) {
            StringBuffer tmpStr = new StringBuffer(200);
            tmpStr.append("Receive message : ").append(message);
            LogWrapper.writeSystemLog(null, "debug", this.getClass().getName(), "recvMessage",
                    0, tmpStr.toString(), 0);
		}
		
		if (message.equals("GLOBAL_INIT")) {
		    // The queues are created and leftover processing jobs are repaired before the flag is
		    // set, so awaitInit keeps callers waiting until this whole step is done.
		    initJobQueue();
		    globalInitDone = true;
		} else if (message.equals("LOCAL_INIT")) {
		    // The accessor given to setJobConfAccessor becomes the configuration source for
		    // JobConfHolder. Everything after this line, and every later
		    // JobConfHolder.getAccessor() call, reads from it.
		    JobConfHolder.initialize(jobConfAccessor);
		    jobThrower = new JobThrower();
		    // The thrower gets the wrapper current at this moment, so setJobQueue must be called
		    // before LOCAL_INIT for the thrower to use that queue.
		    jobThrower.setJobQueue(jobQueueWrapper);
		    jobThrower.setEventPluginManager(eventPluginManager);
		    // This also creates and starts the error-job delete thread, which the service messages
		    // then control.
		    initJobGetterUnits();
		    // The configured wait applies to later awaitInit calls; calls already waiting keep
		    // their own countdown.
		    initWaitTime = jobConfAccessor.getInitWaitTime();
		    localInitDone = true;
		} else if (message.equals("START_SERVICE")) {
			// START_SERVICE, STOP_SERVICE and SHUTDOWN act on the units built at LOCAL_INIT;
			// before that the map is empty and the error thread is null.
			startServices();
		} else if (message.equals("STOP_SERVICE")) {
			stopServices();
		} else if (message.equals("SHUTDOWN")) {
			shutdownServices();
		} else if (message.equals("MAINTENANCE")) {
			
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#setMessageBus(jp.co.velralio.xgp.common.messagebus.MessageSender)
	 */
	public void setMessageBus(MessageSender sender) {
		
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getJobConfiguration()
	 */
	public JobConfiguration getJobConfiguration() {
		// A new configuration object is built on each call.
		return new JobConfigurationImpl();
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#getFailureJobs()
	 */
	public List getFailureJobs() throws JobControllerException {
        // Does not call awaitInit; it reads the shelter folder path straight from the
        // configuration.
        StringBuffer sb = new StringBuffer(100);
        sb.append(JobConfHolder.getAccessor().getJobShelterFolder());
        File dest = new File(sb.toString());
        List failureJobs = new ArrayList();
        // A missing shelter folder yields an empty list rather than an error.
        if (!dest.exists()) {
            return failureJobs;
        } 
        File[] files = dest.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case also
        // yields an empty list.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Only direct subdirectories are returned, matching the one-folder-per-failure
                // layout that putFailureJob creates; loose files are skipped.
                if (files[i].isDirectory()) {
                    failureJobs.add(files[i].getAbsolutePath());
                }
            }
        }
       return failureJobs;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.job.JobController#deleteFailureJob()
	 */
	public void deleteFailureJob() throws JobControllerException {
        StringBuffer sb = new StringBuffer(100);
        sb.append(JobConfHolder.getAccessor().getJobShelterFolder());
        File dest = new File(sb.toString());
        if (!dest.exists()) {
            return;
        }
        try {
            // deleteDirectory removes the shelter folder itself together with every failure job
            // folder inside it.
            FileUtils.deleteDirectory(dest);
        } catch (IOException e) {
            throw new JobControllerException(
                    JobControllerExceptionType.IO_ERROR, InnerUtility
                            .getExceptionInfo(e));
        }
	}

	/**
	 * Set the map which define external worker.
	 * 
	 * @param externalWorkers
	 *            a map instance for external workers setting
	 */
	public void setExistingWorkers(Map externalWorkers) {
		// The bundle is handed to each getter thread in initJobGetterUnits, so it must be set
		// before LOCAL_INIT for the threads to receive it.
		executorBundle = new JobExecutorBundle(externalWorkers);
	}
	
	
	
	/**
	 * set an instance for JobConfAccessor.
	 * @param accessor
	 */
	public void setJobConfAccessor(AbstractJobConfAccessor accessor) {
	    // Stored only; it is read when LOCAL_INIT initializes JobConfHolder.
	    this.jobConfAccessor = accessor;
	}

	/**
	 * A method for setting JobQueue instance.
	 * 
	 * @param queue a job queue instance
	 */
	public void setJobQueue(JobQueue queue) {
		// A new wrapper replaces the old one on each call. Components that already received the
		// old wrapper (thrower, getter units, delete thread) keep it, so this must happen before
		// GLOBAL_INIT and LOCAL_INIT.
		jobQueueWrapper = new JobQueueWrapper();
		jobQueueWrapper.setJobQueue(queue);
	}
	
	/**
	 * A method for setting EventPlugin instance.
	 * 
	 * @param eventPlugin an event plugin manager instance
	 */
	public void setEventPluginManager(EventPluginManagement eventPlugin) {
		// The wrapper instance stays the same and only its inner manager changes, so components
		// already wired to the wrapper pick up the new manager.
		eventPluginManager.setEventPluginManager(eventPlugin);
	}

	/**
	 * A private method for starting service.
	 * 
	 * This method calls each JobGetterThreads start method,
	 * and do start operation for other threads.
	 */
	private void startServices() {
        // The first START_SERVICE uses the configuration loaded at LOCAL_INIT. Each later start
        // reinitializes the accessor first, so a stop followed by a start rereads configuration.
        if (firstStart) {
            firstStart = false;
        } else {
        	JobConfHolder.getAccessor().initialize();
        }
        
        Set entrySet = jobGetterUnits.entrySet();
        Iterator jobGetterIt = entrySet.iterator();
        while (jobGetterIt.hasNext()) {
            Map.Entry ent = (Map.Entry) jobGetterIt.next();
            JobGetterUnit jobGetterUnit = (JobGetterUnit) ent.getValue();
            // Each getter unit is started; none is started before the first START_SERVICE.
            jobGetterUnit.start();
        }
        
        // The thread exists only after LOCAL_INIT, hence the null check.
        if (errorJobDeleteThread != null) {
        	errorJobDeleteThread.startService();
        }
	}

	/**
	 * A private method for stopping service.
	 * 
	 * This method calls each JobGetterThreads stop method,
	 * and do stop operation for other threads.
	 */
	private void stopServices() {
        // Every unit is told to stop before any is joined, so they wind down in parallel rather
        // than one after another.
        Set entrySet = jobGetterUnits.entrySet();
        Iterator jobGetterIt = entrySet.iterator();
        while (jobGetterIt.hasNext()) {
            Map.Entry ent = (Map.Entry) jobGetterIt.next();
            JobGetterUnit jobGetterUnit = (JobGetterUnit) ent.getValue();
            jobGetterUnit.stop();
        }

        if (errorJobDeleteThread != null) {
        	errorJobDeleteThread.stopService();
        }
		
        // A fresh iterator over the same entry set, because the first one is already exhausted.
        jobGetterIt = entrySet.iterator();
		while (jobGetterIt.hasNext()) {
			Map.Entry ent = (Map.Entry) jobGetterIt.next();
			JobGetterUnit jobGetterUnit = (JobGetterUnit) ent.getValue();
			// The join waits for every getter unit before the delayed operations are replayed.
			jobGetterUnit.join();
		}
		
		// Delayed deletes run before delayed suspends. A job queued for both is deleted first, and
		// its suspend then finds it gone and only clears the record.
		deleteDelayedJobs();
		suspendDelayedJobs();
		// All remaining delayed-operation records are dropped, including those whose replay
		// failed.
		jobQueueWrapper.clearDelayOperationJob();
	}

	/**
	 * A private method for shutting down service.
	 * 
	 * This method calls each JobGetterThreads shutdown method,
	 * and do shutdown operation for other threads.
	 */
	private void shutdownServices() {
        // Shutdown signals every unit and the delete thread but, unlike stopServices, neither
        // joins them nor replays delayed operations.
        Set entrySet = jobGetterUnits.entrySet();
        Iterator jobGetterIt = entrySet.iterator();
        while (jobGetterIt.hasNext()) {
            Map.Entry ent = (Map.Entry) jobGetterIt.next();
            JobGetterUnit jobGetterUnit = (JobGetterUnit) ent.getValue();
            jobGetterUnit.shutdown();
        }
        
        if (errorJobDeleteThread != null) {
        	errorJobDeleteThread.shutdown();
        }
	}
	
	/**
	 * A private init method for job queue.
	 * 
	 * This method is called by listener of the MessageBus.
	 * 
	 */
	private void initJobQueue() {
	    // The configuration comes through JobConfHolder, which this class fills when it handles
	    // LOCAL_INIT.
	    QueueConfHolder queueConfHolder = JobConfHolder.getAccessor().getQueueConf();
	    List queueIdList = queueConfHolder.getQueueIds();
        if (LogWrapper.isDebug()) {
            StringBuffer tmpStr = new StringBuffer(200);
            tmpStr.append("Create Queue : ").append(queueIdList.toString());
            LogWrapper.writeSystemLog(
                    null,
                    "debug",
                    this.getClass().getName(),
                    "initJobQueue",
                    0,
                    tmpStr.toString(),
                    0);
        }
        
        // Queues must exist before diagnoseJobs reads their processing jobs.
        jobQueueWrapper.initialize(queueIdList);
        // Repair runs once per GLOBAL_INIT, before globalInitDone is set, so no caller passing
        // awaitInit normally sees a job left stuck in processing.
        diagnoseJobs();
	}

	/**
	 * A private init method for JobGetter threads and JobGetterUnit structure.
	 * 
	 * This method is called by listener of the MessageBus.
	 * 
	 */
	private void initJobGetterUnits() {
        // The getter list comes from configuration. A null list throws a RuntimeException out of
        // recvMessage, so localInitDone stays false and the error thread is never created.
        List jobGetterIdList = JobConfHolder.getAccessor().getJobGetterIdList();
        if (jobGetterIdList == null) {
            throw new RuntimeException(
                    "[JobController] job-controller.xml is invalid : <job-getter> tag is not define or invalid");
        }

        if (LogWrapper.isDebug()) {
            StringBuffer tmpStr = new StringBuffer(200);
            tmpStr.append("getter id list : ").append(jobGetterIdList.toString());
            LogWrapper.writeSystemLog(
                    null,
                    "debug",
                    this.getClass().getName(),
                    "initJobGetterUnit",
                    0,
                    tmpStr.toString(),
                    0);
        }

        // One unit per configured id. A duplicate id replaces the earlier unit in the map, so only
        // the last unit for that id is started, stopped and shut down by the service methods.
        for (int idx = 0; idx < jobGetterIdList.size(); idx++) {
            String getterId = (String) jobGetterIdList.get(idx);
            JobGetterUnit jobGetterUnit = new JobGetterUnit(getterId);
            StringBuffer threadName = new StringBuffer();
            // The thread name is "JobExecThread_" plus the getter id; for id "g1" it is
            // "JobExecThread_g1".
            threadName.append("JobExecThread_").append(getterId);
            jobGetterUnit.setName(threadName.toString());
            // Each unit receives the wrapper, executor bundle and plugin manager as they stand at
            // LOCAL_INIT.
            jobGetterUnit.createGetterThread(jobQueueWrapper,
                    executorBundle,
                    eventPluginManager);
            jobGetterUnits.put(getterId, jobGetterUnit);
        }
        
        // The delete thread gets the same wrapper and plugin manager as the getter units.
        errorJobDeleteThread = new ErrorJobDeleteThread("errorJobDelete", jobQueueWrapper, eventPluginManager);
        if (errorJobDeleteThread != null) {
        	// The thread is started here at LOCAL_INIT; the service methods then call
        	// startService, stopService and shutdown on it.
        	errorJobDeleteThread.start();
        }
	}

	/**
	 * A private method for diagnosing job status in local JobController.
	 * 
	 * Jobs still processing in a non-reject queue are removed, or made error jobs
	 * and moved to the reject queue when one is configured.
	 *  
	 */
	private void diagnoseJobs() {
		// This runs inside GLOBAL_INIT handling, and its errors are logged rather than thrown, so
		// globalInitDone is still set afterwards.
		QueueConfHolder queueConfHolder = JobConfHolder.getAccessor().getQueueConf();
		
        Iterator iterator = queueConfHolder.getQueueInfo().iterator();
        // The reject queue id is read once and reused for every job moved below; null means no
        // reject queue is configured.
        String workQueueId = queueConfHolder.getSpecifiedQueueId(JobControllerConsts.QUEUE_TYPE_REJECT);
        while (iterator.hasNext()) {
        	QueueInfo queueInfo = (QueueInfo) iterator.next();
            String queueType = queueInfo.getQueueType();
            // Reject queues are skipped, because jobs there are the ones this repair produces.
            if (!(JobControllerConsts.QUEUE_TYPE_REJECT.equals(queueType))) {
            	String queueId = queueInfo.getQueueId();
    			List jobList = null;
    			try {
    				// If reading a queue fails, the error is logged, jobList stays null, and that
    				// queue is skipped.
    				jobList = jobQueueWrapper.getProcessingJobs(queueId);
    			} catch (JobControllerException e) {
                    StringBuffer tmpStr = new StringBuffer(200);
                    tmpStr.append("Exeption has occured in global initialize").append(InnerUtility.getExceptionInfo(e));
                    LogWrapper.writeSystemLog(null, "error",
                            this.getClass().getName(), "diagnosisJob", 11700100, tmpStr
                                    .toString(), 0);
    			}
    			
    			if (jobList != null && jobList.size() > 0) {
    				// The job-log setting is per queue, so it is computed once per queue.
    				boolean isOutputJL = InnerUtility.doWriteJobLog(JobConfHolder.getAccessor(), queueId);
    				for (int loopIdx = 0; loopIdx < jobList.size(); loopIdx++) {
    					try {
	    					WrappedJobData wrappedJobData = (WrappedJobData) jobList.get(loopIdx);
	    					// Per-queue configuration decides whether a stuck job is simply
	    					// removed or turned into an error job.
	    					boolean isRemove = InnerUtility.doRemoveErrorJob(JobConfHolder.getAccessor(), queueId);
	    					if (isRemove) {
								jobQueueWrapper.removeJob(wrappedJobData, isOutputJL);
	    					} else {
		    					boolean isNofifyPlugin = InnerUtility.doNotifyEvent(JobConfHolder.getAccessor(), wrappedJobData.getCurrentQueueId());
		    					String oldStatus = wrappedJobData.getJobStatus();
		    					String newStatus = JobControllerConsts.JOB_ERROR;
					        	if (isNofifyPlugin) {
					        		// The before-hook's return value is ignored here, so plugins
					        		// are notified but cannot veto this repair. The Subject is
					        		// null because no caller is involved.
					        		eventPluginManager.notifyJobStatusChangeBefore(wrappedJobData.getJobId(), oldStatus, newStatus, null);
					        	}
					        	
					        	String result = EventParameter.RESULT_FAILURE;
					        	try {
					        		wrappedJobData.setJobStatus(JobControllerConsts.JOB_ERROR);
					        		wrappedJobData.setLastModifiedDate(InnerUtility.getCurrentTime());
						        	// With a reject queue, the error job is moved there and marked
						        	// with letStatusReady. Without one, it is marked with
						        	// letStatusWait and updated in place.
						        	if (workQueueId != null) {
						        		wrappedJobData.setCurrentQueueId(workQueueId);
						        		wrappedJobData.letStatusReady();
						        		jobQueueWrapper.moveJob(wrappedJobData, workQueueId, isOutputJL);
						        	} else {

						        		wrappedJobData.letStatusWait();
						        		jobQueueWrapper.updateJob(wrappedJobData, isOutputJL);
						        	}
						        	result = EventParameter.RESULT_SUCCESS;
						        	
		                            if (LogWrapper.isDebug()) {
		                                StringBuffer tmpStr = new StringBuffer(200);
		                                tmpStr.append("It makes [").append(wrappedJobData.getJobId()).append("] in ").append(queueId).append(" to error job");
		                                LogWrapper.writeSystemLog(null, "debug",
		                                        this.getClass().getName(), "diagnosisJob", 0, tmpStr
		                                                .toString(), 0);
		                            }
		                            
					        	} finally {
						        	if (isNofifyPlugin) {
						        		eventPluginManager.notifyJobStatusChangeAfter(wrappedJobData.getJobId(), oldStatus, newStatus, result, null);
						        	}
					        	}		    					
	    					}
    					} catch (Exception e) {
    	                    StringBuffer tmpStr = new StringBuffer(200);
    	                    tmpStr.append("Exeption has occured in global initialize").append(InnerUtility.getExceptionInfo(e));
    	                    LogWrapper.writeSystemLog(null, "error",
    	                            this.getClass().getName(), "diagnosisJob", 11700100, tmpStr
    	                                    .toString(), 0);
    					}
    				}
    			}
            }
        }		
	}
	
	/**
	 * Create JobException that has multiple targets' exeption. 
	 * 
	 * @param multipleInfo input info
	 * @return JobControllerException
	 */
	private static JobControllerException createPluralException(List multipleInfo) {
	    // The message is the list's toString, and the list itself is attached so callers can read
	    // the entry for each failed id.
	    JobControllerException controllerException = new JobControllerException(
	    		JobControllerExceptionType.PLURAL_TAEGET_OPERATED_EXCEPTION, multipleInfo.toString());
	    
	    controllerException.setExceptionInfo(multipleInfo);
	    
	    return controllerException;
	}
	
	/**
     * Lists the files under a directory recursively.
     * @param pathfile a directory
     * @return a list of the absolute paths of the files found.
     */
    private List listFilesRecursively(File pathfile) {
        List fileList = new ArrayList();
        File[] files = pathfile.listFiles();
        // listFiles returns null for a non-directory or an I/O error, which yields an empty list.
        // The recursion goes as deep as the directory tree.
        if (files == null) {
            return fileList;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                fileList.addAll(listFilesRecursively(file));
            } else {
                fileList.add(file.getAbsolutePath());
            }
        }
        return fileList;
    }
	    
	/**
	 * Tries to delete the delayed delete operation job.
	 */
    private void deleteDelayedJobs() {
        // Returns the ids recorded by deleteJob for jobs that were locked when the delete was
        // requested.
        Set exsistJobIds = jobQueueWrapper
                .getSpecifiedDelayOperationJobs(JobControllerConsts.JOB_DELETE);
        
        if (exsistJobIds == null) {
            return;
        }
        
        Iterator itr = exsistJobIds.iterator();
        while (itr.hasNext()) {
            String jobId = (String) itr.next();
            // Ids whose jobs no longer exist are skipped and their records only cleared.
            boolean isExsist = jobQueueWrapper.isJobExists(jobId);
            if (isExsist) {
                List jobIds = new ArrayList();
                jobIds.add(jobId);
                try {
                    // This goes through the full deleteJob path again, including the status check,
                    // plugin hooks and locking.
                    deleteJob(jobIds);
                } catch (JobControllerException e) {
                    // A failed replay is printed to standard error and not rethrown, so
                    // STOP_SERVICE handling continues.
                    e.printStackTrace();
                }
            }
            // The record is cleared whether or not the replay succeeded.
            jobQueueWrapper.clearDelayOperationJob(jobId);
        }
    }

	/**
	 * Tries to suspend the delayed suspend operation job.
	 */
    private void suspendDelayedJobs() {
        // Returns the ids recorded by suspendJob for jobs that were locked when the suspend was
        // requested.
        Set exsistJobIds = jobQueueWrapper
                .getSpecifiedDelayOperationJobs(JobControllerConsts.JOB_SUSPENDED);
        
        if (exsistJobIds == null) {
            return;
        }
        
        Iterator itr = exsistJobIds.iterator();
        while (itr.hasNext()) {
            String jobId = (String) itr.next();
            boolean isExsist = jobQueueWrapper.isJobExists(jobId);
            if (isExsist) {
                List jobIds = new ArrayList();
                jobIds.add(jobId);
                try {
                    // This goes through the full suspendJob path again, so a job no longer in
                    // ready status is not suspended.
                    suspendJob(jobIds);
                } catch (JobControllerException e) {
                    e.printStackTrace();
                }
            }
            // The record is cleared whether or not the suspend succeeded.
            jobQueueWrapper.clearDelayOperationJob(jobId);
        }
    }
    

    /**
     * Waits up to initWaitTime seconds for both initializations to finish,
     * and logs a warning if they have not.
     */
    private void awaitInit() {
        // The flags are checked before each sleep, so the loop ends without a further sleep once
        // both are true. With initWaitTime 8, i runs 8 down to 1 for at most eight one-second
        // sleeps; a value of 0 or less skips waiting.
        for (long i=initWaitTime; (!globalInitDone || !localInitDone) && (0<i); --i){
            try {
                // An interrupted sleep is printed and the countdown simply continues.
                Thread.sleep(1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            System.out.println("[JobControllerImpl#checkInit()]Sleep(Second) ... "+ i);
        }
        
        // On timeout only a warning is logged and printed; the caller goes on regardless.
        if(!globalInitDone || !localInitDone) {
            StringBuffer sb =  new StringBuffer();
            sb.append("JobController init is not finished. ");
            sb.append("GlobalInit=").append(globalInitDone).append(", ");
            sb.append("LocalInit=").append(localInitDone);
            LogWrapper.writeSystemLog(null, "warning",
                            this.getClass().getName(), "checkInit()", 11700100, sb.toString(),
                            0);
            System.out.println("[JobControllerImpl#checkInit()]" + sb.toString());
        }
    }

}
