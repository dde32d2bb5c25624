/*
 * Stand-in for the device's embedded log-in/accounting service API (authentication failed, with its cause). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AuthExtFaildException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    private final Throwable throwable;

    public AuthExtFaildException(String errorCode, String message, Throwable throwable) {
        super(errorCode, message);
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
