/*
 * Stand-in for the device SDK's scan job attribute event: the job attributes that changed.
 */
package jp.co.velralio.dsdk.function.scan.event;

import jp.co.velralio.dsdk.function.AttributeSet;
import jp.co.velralio.dsdk.function.scan.DocScanJob;

public class ScanJobAttributeEvent extends ScanEvent {

    private static final long serialVersionUID = 1L;

    private final transient AttributeSet attributes;

    public ScanJobAttributeEvent(DocScanJob job, AttributeSet attributes) {
        super(job);
        this.attributes = attributes;
    }

    public DocScanJob getScanJob() {
        return (DocScanJob) getSource();
    }

    public AttributeSet getAttributes() {
        return attributes;
    }
}
