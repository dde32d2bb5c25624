/*
 * Stand-in for the device's embedded log-in/accounting service API (PIN log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AuthePIN extends AuthInfo {

    public AuthePIN(String value) {
        super(value);
    }
}
