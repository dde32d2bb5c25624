package jp.co.velralio.xgp.common.job.factory;

import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;

/**
 * DataFactoryクラスです。<BR>
 *
 */
public interface DataFactory {

    /**
     * JobLogInfoを生成します。<BR>
     *
     * @return JobLogInfoインスタンス。
     */
    public JobLogInfo createJobLogInfo();

    /**
     * JobDataを生成します。<BR>
     *
     * @param jobId ジョブID。
     * @return JobDataインスタンス。
     */
    public JobData createJobData(String jobId);
}
