/*
 * Stand-in for the device's card reader API (device listener); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.core.device;

import java.util.EventListener;

public interface DeviceListener extends EventListener {

    void notified(DeviceEvent event);

    void connected(DeviceEvent event);

    void disconnected(DeviceEvent event);
}
