/*
 * Turns one WrappedJobData into a generic-event parameter map, with the job ID at top level and a
 * nested map of job properties under EventParameter.JOB_PROPERTY. createParam calls
 * buildJobProperties, which reads the wrapped job data again on every call. The map therefore
 * reflects the data's state when createParam runs, not when the object was built. Numeric fields
 * become strings, and the status and generation date pass through InnerUtility before they are
 * stored.
 */
package jp.co.velralio.xgp.common.job.wrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.job.util.InnerUtility;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.manager.event.ItemProperty;

/**
 * 汎用イベントに渡すパラメータ情報のマップを作成するクラス。
 */
final class JobPropertyParamCreator implements EventParamCreator {
    private final WrappedJobData jobData;

    public JobPropertyParamCreator(final WrappedJobData jobData) {
        this.jobData = jobData;
    }

    /**
     * The nested property map is built fresh here, so two calls give two independent maps.
     */
    public final Map createParam() {
        final Map param = new HashMap();
        param.put(EventParameter.JOB_ID, this.jobData.getJobId());
        param.put(EventParameter.JOB_PROPERTY, this.buildJobProperties());
        return param;
    }

    /**
     * Keys come from ItemProperty, and the raw Map types used throughout are what the unchecked
     * suppression covers.
     */
    @SuppressWarnings("unchecked")
    private Map buildJobProperties() {
        final Map properties = new HashMap();
        properties.put(ItemProperty.JOB_STATUS,
                InnerUtility.normalizeJobStatus(this.jobData.getJobStatus()));
        // String.valueOf turns counts into text; for example, a retry count of 3 is stored as "3",
        // and the target count and size are converted the same way.
        properties.put(ItemProperty.JOB_RETRY_COUNT,
                String.valueOf(this.jobData.getRetryCount()));
        properties.put(ItemProperty.JOB_QUEUE_ID, this.jobData.getCurrentQueueId());
        properties.put(ItemProperty.JOB_TYPE, this.jobData.getJobType());
        properties.put(ItemProperty.JOB_GENERATION_DATE,
                InnerUtility.convCalendar2String(this.jobData.getGenerationDate()));
        properties.put(ItemProperty.JOB_TARGET_NAME, this.jobData.getTargetName());
        properties.put(ItemProperty.JOB_USER_NAME, this.jobData.getUserName());
        properties.put(ItemProperty.JOB_USER_PRINCIPAL, this.jobData.getUserPrincipal());
        properties.put(ItemProperty.JOB_TARGET_COUNT,
                String.valueOf(this.jobData.getTargetCount()));
        properties.put(ItemProperty.JOB_TARGET_SIZE, String.valueOf(this.jobData.getTargetSize()));

        // Entries are copied one by one into a new map, so the event holds its own map rather than
        // the job data's, though the keys and values are shared. A null source gives an empty map,
        // so this key is never left without a map.
        final Map tmp = new HashMap();
        final Map jobPropertyMap = this.jobData.getExtensionProperty();
        if (null != jobPropertyMap) {
            for (Iterator i = jobPropertyMap.entrySet().iterator(); i.hasNext();) {
                final Map.Entry entry = (Map.Entry) i.next();
                tmp.put(entry.getKey(), entry.getValue());
            }
        }
        properties.put(ItemProperty.JOB_EXTENSION_PROPERTY, tmp);

        return properties;
    }
}
