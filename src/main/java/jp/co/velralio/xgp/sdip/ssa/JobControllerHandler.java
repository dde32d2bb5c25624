/*
 * Counts the waiting jobs of an injected JobController for the default-language-independent
 * document count, keeping the empty defaults for the error-job operations.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.util.List;

import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.QueueInfo;

/**
 * ジョバーへの操作実装クラス。
 * 
 *
 */
public class JobControllerHandler extends DefaultSAHandler {

    /*-----------------------------------------------------------------------*
     * フィールド
     *-----------------------------------------------------------------------*/

    /** JobController。 */
    private JobController jobController;

    /*-----------------------------------------------------------------------*
     * public methods
     *-----------------------------------------------------------------------*/

    /**
     * JobControllerを設定する。
     * @param managerParam 設定するJobController
     */
    public void setJobController(JobController managerParam) {
        this.jobController = managerParam;
    }

    /** {@inheritDoc} */
    public int getDocCount() {

        int returnNum = 0;

        // setJobController must run first; every queue reported by the controller is examined in
        // turn.
        List list = this.jobController.getQueueInfo();

        for (int count = 0; count < list.size(); count++) {

            QueueInfo queue = (QueueInfo)list.get(count);
            // Only NORMAL and ETC queues are counted; other queue types are skipped.
            if (queue.getQueueType().equals(
                    JobControllerConsts.QUEUE_TYPE_NORMAL) || 
                    queue.getQueueType().equals(
                            JobControllerConsts.QUEUE_TYPE_ETC)) {
                int intJobCount = 0;
                try {
                    intJobCount = this.jobController.getJobCount(
                            queue.getQueueId());
                } catch (JobControllerException ex) {
                    // A failed count is printed and the queue then counts as 0, so one bad queue
                    // does not stop the total.
                    ex.printStackTrace();
                }
                if (SettingInfoGetter.getIsDebug()) {
                    CommonUtils.logWrite("JobControllerHandler",
                            "queue type: " + queue.getQueueType()
                            + ", job count: "
                            + intJobCount);
                }
                // For example, a NORMAL queue with 3 jobs, an ETC queue with 2 and a queue of
                // another type with 5 give 3 + 2 = 5.
                returnNum += intJobCount;
            }
        }
        return returnNum;
    }

    /** {@inheritDoc} */
    public List getErrorJobList() {
        return null;
    }

    /** {@inheritDoc} */
    public void importErrorJobs(List jobList) {
    }
}
