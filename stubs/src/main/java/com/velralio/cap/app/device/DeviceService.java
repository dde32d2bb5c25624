/*
 * Stand-in for the device's card reader API (the device service); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.app.device;

import java.util.ArrayList;
import java.util.List;

import com.velralio.cap.core.device.DeviceListener;

public class DeviceService {

    private final List<DeviceListener> listeners = new ArrayList<DeviceListener>();

    public DeviceService() {
    }

    public synchronized void addDeviceListener(DeviceListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeDeviceListener(DeviceListener listener) {
        listeners.remove(listener);
    }
}
