/*
 * Stand-in for the device's embedded log-in/accounting service API (log-out refused). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class LogoutException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public LogoutException(String errorCode, String message) {
        super(errorCode, message);
    }
}
