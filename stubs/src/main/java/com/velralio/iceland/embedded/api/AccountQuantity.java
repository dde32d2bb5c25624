/*
 * Stand-in for the device's embedded log-in/accounting service API (accounting quantity). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

public class AccountQuantity {

    private final String id;
    private final int quantity;

    public AccountQuantity(String id, int quantity) {
        this.id = id;
        this.quantity = quantity;
    }

    public String toString() {
        return id + "=" + quantity;
    }
}
