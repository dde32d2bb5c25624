/*
 * Stand-in for the device's embedded log-in/accounting service API (service started event). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IceStartedEvent extends IceStatusEvent {

    private static final long serialVersionUID = 1L;

    public IceStartedEvent(Object source) {
        super(source);
    }
}
