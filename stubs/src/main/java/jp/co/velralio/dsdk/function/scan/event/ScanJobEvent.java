/*
 * Stand-in for the device SDK's scan job event: the job, the device's job reason codes and (while
 * paused for confirmation) the thumbnail source.
 */
package jp.co.velralio.dsdk.function.scan.event;

import jp.co.velralio.dsdk.function.image.ThumbnailSource;
import jp.co.velralio.dsdk.function.scan.DocScanJob;

public class ScanJobEvent extends ScanEvent {

    private static final long serialVersionUID = 1L;

    private final byte[] reasons;
    private final transient ThumbnailSource thumbnailSource;

    public ScanJobEvent(DocScanJob job, byte[] reasons, ThumbnailSource thumbnailSource) {
        super(job);
        this.reasons = reasons;
        this.thumbnailSource = thumbnailSource;
    }

    public DocScanJob getScanJob() {
        return (DocScanJob) getSource();
    }

    /** The device's job reason codes, or null when there are none. */
    public byte[] getReasons() {
        return reasons;
    }

    public ThumbnailSource getThumbnailSource() {
        return thumbnailSource;
    }
}
