/*
 * Stand-in for the device's embedded log-in/accounting service API (panel session event). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.EventObject;

public class SessionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public SessionEvent(Object source) {
        super(source);
    }
}
