/*
 * Builds a generic-event parameter map from a job ID and a result string given at construction.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventParameter;

/**
 * 汎用イベントに渡すパラメータ情報のマップを作成するクラス。
 */
final class JobResultParamCreator implements EventParamCreator {
    private final String jobId;
    private final String result;

    public JobResultParamCreator(final String jobId, final String result) {
        this.jobId = jobId;
        this.result = result;
    }

    /**
     * Returns a new map with exactly two entries, JOB_ID and RESULT, stored as given, including
     * null values.
     */
    public final Map createParam() {
        final Map param = new HashMap();
        param.put(EventParameter.JOB_ID, this.jobId);
        param.put(EventParameter.RESULT, this.result);
        return param;
    }
}
