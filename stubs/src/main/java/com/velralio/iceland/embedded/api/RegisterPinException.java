/*
 * Stand-in for the device's embedded log-in/accounting service API (PIN not registered). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class RegisterPinException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public RegisterPinException(String errorCode, String message) {
        super(errorCode, message);
    }
}
