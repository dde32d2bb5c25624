/*
 * Stand-in for the device's embedded log-in/accounting service API (a billing or matter code). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.account;

public class BillingCode {

    private final String label;
    private final String code;

    public BillingCode(String label, String code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }
}
