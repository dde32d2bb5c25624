/*
 * Stand-in for the device's embedded log-in/accounting service API (error with a service error code). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class IceErrorCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public IceErrorCodeException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
