/*
 * Builds a generic-event parameter map that reports a status transition together with its result.
 * It holds the job ID, the status before and after, and a result string, all fixed at
 * construction.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventParameter;

/**
 * 汎用イベントに渡すパラメータ情報のマップを作成するクラス。
 */
final class JobStatusChangeResultParamCreator implements EventParamCreator {
    private final String jobId;
    private final String statusBefore;
    private final String statusAfter;
    private final String result;

    public JobStatusChangeResultParamCreator(final String jobId,
                                             final String statusBefore,
                                             final String statusAfter,
                                             final String result) {
        this.jobId = jobId;
        this.statusBefore = statusBefore;
        this.statusAfter = statusAfter;
        this.result = result;
    }

    /**
     * Each call returns a new four-entry map under JOB_ID, STATUS_BEFORE, STATUS_AFTER and RESULT.
     * Values are stored unchanged, and nulls are kept as null entries.
     */
    public final Map createParam() {
        final Map param = new HashMap();
        param.put(EventParameter.JOB_ID, this.jobId);
        param.put(EventParameter.STATUS_BEFORE, this.statusBefore);
        param.put(EventParameter.STATUS_AFTER, this.statusAfter);
        param.put(EventParameter.RESULT, this.result);

        return param;
    }
}
