package jp.co.velralio.xgp.common.job.conf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.job.util.MapComparator;
import jp.co.velralio.xgp.common.job.wrapper.LogWrapper;
import jp.co.velralio.xgp.common.job.xml.JobControllerXmlGetter;

import org.apache.commons.io.FilenameUtils;

/**
 * Reads job types, queues and job getter settings from the job controller XML file under the
 * install path and hands them to the base accessor as queue and job getter maps.
 */
public class JobConfXmlAccessor extends AbstractJobConfAccessor {

    /** XML read */
    private JobControllerXmlGetter jobControllerXmlGetter;
    
    /**
     * Instantiates a new job conf xml accessor.
     */
    public JobConfXmlAccessor() {

    }

    /**
     * Initialize option.
     */
    @Override
    protected void initializeOption() {
        
        StringBuffer sbFileName = new StringBuffer(100);
        sbFileName.append(InnerUtility.getInstallPath()).append("/").
            append(getGlobalConfiguration().getString("job-controller.xml-file-path"));

        // Normalizing folds "." and ".." segments and doubled separators; backslashes are then
        // turned to "/" so the path has one separator style on every platform.
        String netFileName = FilenameUtils.normalize(sbFileName.toString()).replace('\\', '/');

        String strMsg;

        if (LogWrapper.isDebug()) {
            strMsg = new StringBuffer(200)
                    .append("read xml file : ").append(netFileName).toString();
            LogWrapper.writeSystemLog(
                    null, "debug", getClass().getName(), "initializeOption", 0, strMsg, 0);
        }

        // The getter is rebuilt on every call, even when the accessor is already initialized; only
        // the queue and job getter maps below are guarded.
        jobControllerXmlGetter = new JobControllerXmlGetter(netFileName);

        // アクセサーが未初期化の場合のみ、キューとJob Getterの設定を用意する。
        if (!this.isInitialized()) {
            /* ---------------------
             * job type configuration
             * --------------------- */
            List<?> jobTypeData = jobControllerXmlGetter.getJobTypeDefinition();
            /* ---------------------
             * queue configuration
             * --------------------- */
            List<?> queueData = jobControllerXmlGetter.getQueueDefinition();
            // キューに関する設定のマッピングを用意する。
            setQueueConf(new QueueConfHolder(jobTypeData, queueData));
            // Job Getterに関する設定のマッピングを用意する。
            this.migrateScheduledExecutionKeys();
        }
    }

    /**
     * Builds the job getter configuration for each job getter id.
     */
    private void migrateScheduledExecutionKeys() {
        
        List<?> jobGetterIdData;
        // A missing job getter id list aborts initialization through checkNull, before any job
        // getter map is set.
        InnerUtility.checkNull(jobGetterIdData = jobControllerXmlGetter.getJobGetterIdList(),
                "job getter id is not found");

        // Keyed by job getter id, so a duplicate id in the XML keeps only its last entry.
        Map<String, JobGetterConf> jobGetterMap = new HashMap<String, JobGetterConf>();
        
        for (int i = 0; i < jobGetterIdData.size(); i++) {

            String jobGetterId = (String) jobGetterIdData.get(i);
            List<String> queueKeyData = this.threadCountKey(jobGetterId);
            List<String> workerKeyData = this.timeSelectedKey(jobGetterId);

            // The fourth argument is the inherited getThreadCount value and the fifth is the XML
            // value, which JobGetterConf falls back on when the fourth is negative.
            jobGetterMap.put(jobGetterId, new JobGetterConf(jobGetterId, queueKeyData, workerKeyData,
                    getThreadCount(jobGetterId), jobControllerXmlGetter.getThreadCount(jobGetterId)));
        }
        
        setJobGetterConf(jobGetterMap);
    }

    /**
     * Gets the queue ids of the job getter ordered by priority.
     * 
     * @param aId the job getter id
     * 
     * @return the list of queue ids
     */
    @SuppressWarnings("unchecked")
    private List<String> threadCountKey(String aId) {

        List<Map<String, String>> listPriorityQueue;
        // The list is sorted in place by its "priority" entry when the getter returns one.
        listPriorityQueue = jobControllerXmlGetter.getPriorityOfQueue(aId);
        if (listPriorityQueue != null) {
            Collections.sort(listPriorityQueue, new MapComparator("priority"));
        }

        // Stays null when no priority list exists, which callers see as "no queues" rather than an
        // empty list.
        List<String> listQueue = null;

        if (listPriorityQueue != null) {

            listQueue = new ArrayList<String>();
            for (int i = 0; i < listPriorityQueue.size(); i++) {
                // Only each entry's "id" is kept; its position in the list carries the priority
                // order.
                listQueue.add(listPriorityQueue.get(i).get("id"));
            }
        }

        return listQueue;
    }

    /**
     * Gets the worker ids of the job getter ordered by priority.
     * 
     * @param aId the job getter id
     * 
     * @return the list of worker ids
     */
    @SuppressWarnings("unchecked")
    private List<String> timeSelectedKey(String aId) {

        List<Map<String, String>> listPriorityWorker;
        // Sorted the same way as the queue list, only when the getter returns one.
        listPriorityWorker = jobControllerXmlGetter.getPriorityOfWorker(aId);
        if (listPriorityWorker != null) {
            Collections.sort(listPriorityWorker, new MapComparator("priority"));
        }

        // Stays null when no priority list exists.
        List<String> listWorker = null;

        if (listPriorityWorker != null) {

            listWorker = new ArrayList<String>();
            for (int i = 0; i < listPriorityWorker.size(); i++) {
                listWorker.add(listPriorityWorker.get(i).get("id"));
            }
        }

        return listWorker;
    }
}
