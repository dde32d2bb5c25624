/*
 * Builds a generic-event parameter map that describes a job status transition: the job ID plus the
 * status before the change and the status after it.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.plugin.event.EventParameter;

/**
 * 汎用イベントに渡すパラメータ情報のマップを作成するクラス。
 */
final class JobStatusChangeParamCreator implements EventParamCreator {
    private final String jobId;
    private final String statusBefore;
    private final String statusAfter;

    public JobStatusChangeParamCreator(final String jobId,
                                       final String statusBefore,
                                       final String statusAfter) {
        this.jobId = jobId;
        this.statusBefore = statusBefore;
        this.statusAfter = statusAfter;
    }

    /**
     * Produces a new three-entry map on each call. The before and after values are stored exactly
     * as passed, with no check that they differ or are non-null.
     */
    public final Map createParam() {
        final Map param = new HashMap();
        param.put(EventParameter.JOB_ID, this.jobId);
        param.put(EventParameter.STATUS_BEFORE, this.statusBefore);
        param.put(EventParameter.STATUS_AFTER, this.statusAfter);
        return param;
    }
}
