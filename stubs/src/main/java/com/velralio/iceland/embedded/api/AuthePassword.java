/*
 * Stand-in for the device's embedded log-in/accounting service API (password log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AuthePassword extends AuthInfo {

    public AuthePassword(char[] value) {
        super(value);
    }
}
