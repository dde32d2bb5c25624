/*
 * Stand-in for the device's embedded log-in/accounting service API (user name log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AutheName extends AuthInfo {

    public AutheName(String value) {
        super(value);
    }
}
