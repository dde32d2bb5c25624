/*
 * Stand-in for the device's embedded log-in/accounting service API (nobody is logged in). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AlreadyLoggedOutException extends LogoutException {

    private static final long serialVersionUID = 1L;

    public AlreadyLoggedOutException(String errorCode, String message) {
        super(errorCode, message);
    }
}
