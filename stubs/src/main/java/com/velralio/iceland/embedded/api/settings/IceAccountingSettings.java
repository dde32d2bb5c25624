/*
 * Stand-in for the device's embedded log-in/accounting service API (accounting settings). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IceAccountingSettings {

    private final IceBillingCodeSettings billingCodeSettings = new IceBillingCodeSettings();

    public IceAccountingSettings() {
    }

    public IceBillingCodeSettings getBillingCodeSettings() {
        return billingCodeSettings;
    }
}
