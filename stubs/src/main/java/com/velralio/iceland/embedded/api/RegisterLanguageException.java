/*
 * Stand-in for the device's embedded log-in/accounting service API (language not registered). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class RegisterLanguageException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public RegisterLanguageException(String errorCode, String message) {
        super(errorCode, message);
    }
}
