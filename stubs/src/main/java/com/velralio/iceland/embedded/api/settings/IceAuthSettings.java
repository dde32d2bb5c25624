/*
 * Stand-in for the device's embedded log-in/accounting service API (log-in settings; every log-in kind off). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.settings;

public class IceAuthSettings {

    public IceAuthSettings() {
    }

    public boolean isEnablePINLogin() {
        return false;
    }

    public boolean isEnablePasscodeLogin() {
        return false;
    }

    public boolean isEnableGuestLogin() {
        return false;
    }
}
