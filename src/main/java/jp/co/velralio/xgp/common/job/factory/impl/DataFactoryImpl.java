/*
 * Creates a new JobLogInfo or JobData on every call with a plain constructor and holds no state.
 * The jobId is passed through unchanged.
 */
package jp.co.velralio.xgp.common.job.factory.impl;

import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.job.factory.DataFactory;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;

public class DataFactoryImpl implements DataFactory {

    /** 
     * {@inheritDoc}
     */
    public JobLogInfo createJobLogInfo() {
        return new JobLogInfo();
    }

    /** 
     * {@inheritDoc}
     */
    public JobData createJobData(String jobId) {
        return new JobData(jobId);
    }
}
