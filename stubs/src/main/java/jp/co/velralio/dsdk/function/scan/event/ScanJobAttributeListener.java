/*
 * Stand-in for the device SDK's scan job attribute listener.
 */
package jp.co.velralio.dsdk.function.scan.event;

import java.util.EventListener;

public interface ScanJobAttributeListener extends EventListener {

    void attributeUpdate(ScanJobAttributeEvent event);
}
