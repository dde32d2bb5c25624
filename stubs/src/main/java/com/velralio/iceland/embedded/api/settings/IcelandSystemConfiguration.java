/*
 * Stand-in for the device's embedded log-in/accounting service API (system configuration; every feature off). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IcelandSystemConfiguration {

    private final IceAuthSettings authSettings = new IceAuthSettings();
    private final IceAccountingSettings accountingSettings = new IceAccountingSettings();

    public IcelandSystemConfiguration() {
    }

    public IceAuthSettings getAuthSettings() {
        return authSettings;
    }

    public IceAccountingSettings getAccountingSettings() {
        return accountingSettings;
    }
}
