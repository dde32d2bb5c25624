/*
 * Stand-in for the device SDK's scanner service attribute event: the service's state attributes.
 */
package jp.co.velralio.dsdk.function.scan.event;

import jp.co.velralio.dsdk.function.scan.ScanService;
import jp.co.velralio.dsdk.function.scan.attribute.ScanServiceAttributeSet;

public class ScanServiceAttributeEvent extends ScanEvent {

    private static final long serialVersionUID = 1L;

    private final transient ScanServiceAttributeSet attributes;

    public ScanServiceAttributeEvent(ScanService service, ScanServiceAttributeSet attributes) {
        super(service);
        this.attributes = attributes;
    }

    public ScanService getScanService() {
        return (ScanService) getSource();
    }

    public ScanServiceAttributeSet getAttributes() {
        return attributes;
    }
}
