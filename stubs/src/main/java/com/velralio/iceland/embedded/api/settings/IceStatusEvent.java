/*
 * Stand-in for the device's embedded log-in/accounting service API (service status event). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

import java.util.EventObject;

public class IceStatusEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public IceStatusEvent(Object source) {
        super(source);
    }
}
