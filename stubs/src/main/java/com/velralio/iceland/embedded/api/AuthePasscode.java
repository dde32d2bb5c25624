/*
 * Stand-in for the device's embedded log-in/accounting service API (secondary PIN (passcode) log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AuthePasscode extends AuthInfo {

    public AuthePasscode(String value) {
        super(value);
    }
}
