/*
 * Stand-in for the device's embedded log-in/accounting service API (notification). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.notify;

public class NotifyEvent {

    public NotifyEvent(String type, Object value) {
    }
}
