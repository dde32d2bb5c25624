/*
 * Stand-in for the device's embedded log-in/accounting service API (card id log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AutheCardID extends AuthInfo {

    public AutheCardID(String value) {
        super(value);
    }
}
