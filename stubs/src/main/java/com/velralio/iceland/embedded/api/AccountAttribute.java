/*
 * Stand-in for the device's embedded log-in/accounting service API (accounting attribute). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AccountAttribute {

    private final String id;
    private final Object value;

    public AccountAttribute(String id, int value) {
        this.id = id;
        this.value = Integer.valueOf(value);
    }

    public AccountAttribute(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String toString() {
        return id + "=" + value;
    }
}
