package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.QueueInfo;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

/**
 * The class that provides an API to obtain job information.<br>
 */
public class JobQueue {

	/**
	 * <br>
	 * Constant value of job generation date.<br>
	 */
	private static final String JOB_GENERATION_DATE = "GenerationDate";
	/**
	 * <br>
	 * Constant value of job status.<br>
	 */
	private static final String JOB_STATUS = "JobStatus";
	/**
	 * <br>
	 * Constant value of job type.<br>
	 */
	private static final String JOB_TYPE = "JobType";
	/**
	 * <br>
	 * Constant value for the last-modified date of job.<br>
	 */
	private static final String JOB_LAST_MODIFIED_DATE = "LastModifiedDate";
	/**
	 * <br>
	 * Constant value for job machine name.<br>
	 */
	private static final String JOB_MACHINE_NAME = "MachineName";
	/**
	 * <br>
	 * Constant value of job Queue ID.<br>
	 */
	private static final String JOB_QUEUE_ID = "QueueID";
	/**
	 * <br>
	 * Constant value of job registration date.<br>
	 */
	private static final String JOB_REGISTRATION_DATE = "RegistrationDate";
	/**
	 * <br>
	 * Constant value of job target name.<br>
	 */
	private static final String JOB_TARGET_NAME = "TargetName";
	/**
	 * <br>
	 * Constant value of job user name.<br>
	 */
	private static final String JOB_USER_NAME = "UserName";
	/**
	 * <br>
	 * Constant value of job user principal.<br>
	 */
	private static final String JOB_USER_PRINCIPAL = "UserPrincipal";
	/**
	 * <br>
	 * Constant value of job retry count.<br>
	 */
	private static final String JOB_RETRY_COUNT = "RetryCount";
	/**
	 * <br>
	 * Constant value of job target count.<br>
	 */
	private static final String JOB_TARGET_COUNT = "TargetCount";
	/**
	 * <br>
	 * Constant value of job target size.<br>
	 */
	private static final String JOB_TARGET_SIZE = "TargetSize";
	/**
	 * <br>
	 * Constant value of job extension property.<br>
	 */
	private static final String JOB_EXTENSION_PROPERTY = "ExtensionProperty";
	/**
	 * <br>
	 * Constant value of error source name.<br>
	 */
	private static final String SOURCE_NAME = "JobQueue.java";

	/**
	 * <br>
	 * <br>
	 * Gets the IDs of the jobs in all queues.<br>
	 * @return The job list that was acquired.<br>
	 * @throws PluginException
	 *           A job list acquisition error occurred.<br>
	 */
	public static List getJobList() throws PluginException {
	    return _getJobList(null);
	}

    /**
     * inJC lets the caller pass its own controller; with null the shared instance is looked up and
     * a lookup failure gives FATAL_ERROR.
     */
    private static List _getJobList(JobController inJC) throws PluginException {
        List result = new ArrayList();

        JobController jc = null;
        if (inJC == null) {
            jc = getJobController();
        } else {
            jc = inJC;
        }

        List qinfoList = jc.getQueueInfo();
        // IDs are collected queue by queue in the order getQueueInfo returns the queues, so the
        // result is not sorted by job.
        for (int i = 0; i < qinfoList.size(); i++) {
            String qid = ((QueueInfo)qinfoList.get(i)).getQueueId();
            List jobIDs = null;
            try {
                jobIDs = jc.getJobIds(qid);
            } catch (JobControllerException e) {
                _writeDebug("getJobList", "getJobIds has thrown JobControllerException.");
                // A failure on any one queue stops the whole call and throws away the IDs already
                // gathered.
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            }
            for (int j = 0; j < jobIDs.size(); j++) {
                result.add(jobIDs.get(j));
            }
        }
        return result;
	}


	/**
	 * <br>
	 * <br>
	 * Gets job information.<br>
	 * @param srJobId
	 *          Job ID.<br>
	 * @return
	 *          Job information.<br>
	 * @throws PluginException
	 *          The argument is null or the job could not be acquired.<br>
	 */
	public static Map getJob(String srJobId) throws PluginException {
	    return _getJob(srJobId, null);
	}

	private static Map _getJob(String srJobId, JobController inJC) throws PluginException {
        Map result = null;
        // A null ID is rejected before the controller is looked up, so it reports
        // INVALID_PARAMETER and never FATAL_ERROR.
        if (srJobId == null) {
            _writeDebug("getJob", "The argument is null.");
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        JobController jc = null;
        if (inJC == null) {
            jc = getJobController();
        } else {
            jc = inJC;
        }

        Job jobInfo = null;
        try {
            jobInfo = jc.getJob(srJobId);
        } catch (JobControllerException e) {
            _writeDebug("getJob", "getJob has thrown JobControllerException.");
            // A job that cannot be fetched is reported as an invalid parameter, the same as a null
            // ID.
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        result = new HashMap();
        result.put(JOB_STATUS, jobInfo.getJobStatus());
        result.put(JOB_TYPE, jobInfo.getJobType());
        result.put(JOB_MACHINE_NAME, jobInfo.getMachineName());
        result.put(JOB_QUEUE_ID, jobInfo.getQueueId());
        result.put(JOB_TARGET_NAME, jobInfo.getTargetName());
        result.put(JOB_USER_NAME, jobInfo.getUserName());
        result.put(JOB_USER_PRINCIPAL, jobInfo.getUserPrincipal());
        // Numeric fields are stored as decimal strings, so map values have the same type as the
        // text fields.
        result.put(JOB_RETRY_COUNT, new Integer(jobInfo.getRetryCount()).toString());
        result.put(JOB_TARGET_COUNT, new Integer(jobInfo.getTargetCount()).toString());
        result.put(JOB_TARGET_SIZE, new Integer(jobInfo.getTargetSize()).toString());
        result.put(JOB_EXTENSION_PROPERTY, jobInfo.getExtensionProperty());
        // Dates are converted to UTC by DateHandler before they are put in the map.
        result.put(JOB_GENERATION_DATE, DateHandler.convertToUTC(jobInfo.getGenerationDate()));
        result.put(JOB_LAST_MODIFIED_DATE, DateHandler.convertToUTC(jobInfo.getLastModifiedDate()));
        result.put(JOB_REGISTRATION_DATE, DateHandler.convertToUTC(jobInfo.getRegistrationDate()));

        return result;
	}


	/**
	 * <br>Gets the instance of the JobController.<br>
	 * @return
	 *			Returns the JobController object.<br>
	 * @throws PluginException
	 *			Failed to get the JobController<br>
	 */

	private static JobController getJobController() throws PluginException {
	    JobController result = null;
	    result = (JobController) InstanceProvider.getInstance("JobController");
	    if (result == null) {
	        // The error log records "PluginUtilities" as the method name, not this method.
	        _writeError("PluginUtilities", "Failed to get JobController instance.");
	        throw new PluginException(ExceptionType.FATAL_ERROR);
	    }
	    return result;
	}

	/**
	 * <br>Outputs the given string to debug log<br>
	 * @param	srMethodName [IN] The name of the method for which debugging is performing<br>
	 * @param	srMessage [IN]  The message to be printed to the log<br>
	 */

	private static void _writeDebug(String srMethodName, String srMessage) {
	    SystemLog.writeDebug("", "", SOURCE_NAME, srMethodName, 0, srMessage);
	}

	/**
	 * <br>Outputs the given String to the error log<br>
	 * @param	srMethodName [IN] Name of the method in which the error occurred<br>
	 * @param	srMessage	[IN]  Message to be output to the log<br>
	 */


	private static void _writeError(String srMethodName, String srMessage) {
	    SystemLog.writeError("", "", SOURCE_NAME, srMethodName, 0, srMessage);
	}

}
