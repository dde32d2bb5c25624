/*
 * Stand-in for the device's embedded log-in/accounting service API (guest log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AuthGuest extends AuthInfo {

    public AuthGuest() {
        super(null);
    }
}
