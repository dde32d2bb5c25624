/*
 * Builds the parameter map for a generic event from a job ID alone, as one implementation of
 * EventParamCreator.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventParameter;

/**
 * 汎用イベントに渡すパラメータ情報のマップを作成するクラス。
 */
final class JobIdParamCreator implements EventParamCreator {
    private final String jobId;

    public JobIdParamCreator(final String jobId) {
        this.jobId = jobId;
    }

    /**
     * Returns a new single-entry map on each call, keyed by EventParameter.JOB_ID; a null ID is
     * stored as a null value.
     */
    public final Map createParam() {
        final Map param = new HashMap();
        param.put(EventParameter.JOB_ID, this.jobId);
        return param;
    }
}
