/*
 * Builds a generic-event parameter map that pairs a job ID with a result string, both fixed when
 * the object is constructed.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventParameter;

/**
 * 汎用イベントに渡すパラメータ情報のマップを作成するクラス。
 */
final class JobOutcomeParamCreator implements EventParamCreator {
    private final String jobId;
    private final String result;

    public JobOutcomeParamCreator(final String jobId, final String result) {
        this.jobId = jobId;
        this.result = result;
    }

    /**
     * Each call yields a new two-entry map under JOB_ID and RESULT, so a caller can alter it
     * without affecting later calls.
     */
    public final Map createParam() {
        final Map param = new HashMap();
        param.put(EventParameter.JOB_ID, this.jobId);
        param.put(EventParameter.RESULT, this.result);
        return param;
    }

}
