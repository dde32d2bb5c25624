/*
 * Stand-in for the device's embedded log-in/accounting service API (service stopped event). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IceStopEvent extends IceStatusEvent {

    private static final long serialVersionUID = 1L;

    public IceStopEvent(Object source) {
        super(source);
    }
}
