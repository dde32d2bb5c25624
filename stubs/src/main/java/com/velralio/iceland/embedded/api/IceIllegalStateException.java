/*
 * Stand-in for the device's embedded log-in/accounting service API (service not in a state to do this). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class IceIllegalStateException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public IceIllegalStateException(String message) {
        super(message);
    }
}
