/*
 * Stand-in for the device SDK's scanner service attribute listener.
 */
package jp.co.velralio.dsdk.function.scan.event;

import java.util.EventListener;

public interface ScanServiceAttributeListener extends EventListener {

    void attributeUpdate(ScanServiceAttributeEvent event);
}
