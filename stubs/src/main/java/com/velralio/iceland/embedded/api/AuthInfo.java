/*
 * Stand-in for the device's embedded log-in/accounting service API (one piece of log-in information). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public abstract class AuthInfo {

    protected AuthInfo(Object value) {
    }
}
