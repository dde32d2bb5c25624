/*
 * Stand-in for the device's card reader API (the device service); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.app.device;

import com.velralio.cap.core.device.DeviceListener;

public class DeviceService {

    public DeviceService() {
    }

    public void addDeviceListener(DeviceListener listener) {
    }

    public void removeDeviceListener(DeviceListener listener) {
    }
}
