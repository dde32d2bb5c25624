/*
 * Stand-in for the device's embedded log-in/accounting service API (accounting refused). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AccountingFailedException extends ErrorCodeException {

    private static final long serialVersionUID = 1L;

    public AccountingFailedException(String errorCode, String message) {
        super(errorCode, message);
    }
}
