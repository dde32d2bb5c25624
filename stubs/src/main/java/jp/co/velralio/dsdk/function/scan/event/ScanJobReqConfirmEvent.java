/*
 * Stand-in for the device SDK's "paused for thumbnail confirmation" scan job event.
 */
package jp.co.velralio.dsdk.function.scan.event;

import jp.co.velralio.dsdk.function.image.ThumbnailSource;
import jp.co.velralio.dsdk.function.scan.DocScanJob;

public class ScanJobReqConfirmEvent extends ScanJobEvent {

    private static final long serialVersionUID = 1L;

    public ScanJobReqConfirmEvent(DocScanJob job, ThumbnailSource thumbnailSource) {
        super(job, null, thumbnailSource);
    }
}
