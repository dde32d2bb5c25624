/*
 * Stand-in for the device's embedded log-in/accounting service API (log-out is locked). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class LockedLogoutException extends LogoutException {

    private static final long serialVersionUID = 1L;

    public LockedLogoutException(String errorCode, String message) {
        super(errorCode, message);
    }
}
