/*
 * Stand-in for the device's embedded log-in/accounting service API (passcode not registered). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class RegisterPasscodeException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public RegisterPasscodeException(String errorCode, String message) {
        super(errorCode, message);
    }
}
