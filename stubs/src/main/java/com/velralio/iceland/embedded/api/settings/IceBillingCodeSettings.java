/*
 * Stand-in for the device's embedded log-in/accounting service API (billing-code settings; billing and matter codes off). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IceBillingCodeSettings {

    public IceBillingCodeSettings() {
    }

    public boolean isEnabledBillingCode() {
        return false;
    }

    public boolean isBillingCodeInputRequiredWhenLogin() {
        return false;
    }

    public String getBillingCodeeLabel() {
        return null;
    }

    public boolean isEnabledMatterCode() {
        return false;
    }

    public boolean isMatterCodeInputRequiredWhenLogin() {
        return false;
    }

    public String getMatterCodeLabel() {
        return null;
    }
}
