/*
 * Stand-in for the device's embedded log-in/accounting service API (system configuration changed event). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IceSysconfUpdateEvent extends IceStatusEvent {

    private static final long serialVersionUID = 1L;

    public IceSysconfUpdateEvent(Object source) {
        super(source);
    }
}
