/*
 * Stand-in for the device's embedded log-in/accounting service API (error with a service error code; the name 001 uses for IceErrorCodeException). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class ErrorCodeException extends IceErrorCodeException {

    private static final long serialVersionUID = 1L;

    public ErrorCodeException(String errorCode, String message) {
        super(errorCode, message);
    }
}
