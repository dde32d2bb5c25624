/*
 * Stand-in for the device's embedded log-in/accounting service API (authentication device log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AutheDevice extends AuthInfo {

    public AutheDevice(Object value) {
        super(value);
    }
}
