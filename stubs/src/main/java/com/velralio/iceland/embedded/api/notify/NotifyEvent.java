/*
 * Stand-in for the device's embedded log-in/accounting service API (notification). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.notify;

public class NotifyEvent {

    private final String type;
    private final Object value;

    public NotifyEvent(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
