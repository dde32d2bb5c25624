/*
 * Stand-in for the device's card reader API (device event); a plain stand-in: off the device no card
 * reader is ever connected.
 */
package com.velralio.cap.core.device;

import java.util.EventObject;

public class DeviceEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Device device;

    public DeviceEvent(Object source, Device device) {
        super(source);
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
