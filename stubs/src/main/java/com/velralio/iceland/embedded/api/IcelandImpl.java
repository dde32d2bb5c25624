/*
 * Stand-in for the device's embedded log-in/accounting service API (the service; a plain stand-in: nobody can sign in, nothing is billed). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.Map;

import com.velralio.iceland.embedded.api.notify.NotifyEvent;
import com.velralio.iceland.embedded.api.notify.NotifyService;
import com.velralio.iceland.embedded.api.settings.IcelandListener;
import com.velralio.iceland.embedded.api.settings.IcelandSystemConfiguration;

/**
 * Off the device there is no log-in/accounting service. Every sign-in is refused
 * (AuthExtFaildException), every accounting check-in is refused as unpaid
 * (AccountingFailedException), no user is logged in, and all log-in and billing features are
 * reported as switched off.
 */
public class IcelandImpl implements Iceland {

    static final String NO_SERVICE = "ICE-0001";

    private final IcelandSystemConfiguration configuration = new IcelandSystemConfiguration();
    private final Session panelSession = new Session();

    public IcelandImpl() {
    }

    public IcelandSystemConfiguration getSystemConfiguration() {
        return configuration;
    }

    public Session getPanelSession() {
        return panelSession;
    }

    public UserInfo getUserInfo(AuthInfo[] authInfos) throws IceErrorCodeException {
        return getUserInfo(null, authInfos, null);
    }

    public UserInfo getUserInfo(String authMethod, AuthInfo[] authInfos, Map options) throws IceErrorCodeException {
        throw new AuthExtFaildException(NO_SERVICE, "no log-in service on this machine", null);
    }

    public boolean isPasscodeRegistered(AutheCardID cardId) throws RegisterPasscodeException {
        return false;
    }

    public void registerPin(String user, String pin) throws RegisterPinException {
        throw new RegisterPinException(NO_SERVICE, "no log-in service on this machine");
    }

    public void registerPasscode(String user, String passcode) throws RegisterPasscodeException {
        throw new RegisterPasscodeException(NO_SERVICE, "no log-in service on this machine");
    }

    public String[] checkAcl(String user, String password, String userDn, String[] aclIds) throws IceErrorCodeException {
        throw new AuthExtFaildException(NO_SERVICE, "no log-in service on this machine", null);
    }

    public void registerLanguage(String user, String language) throws RegisterLanguageException {
        throw new RegisterLanguageException(NO_SERVICE, "no log-in service on this machine");
    }

    public void registerCard(String user, String cardId) throws IceErrorCodeException {
        throw new AuthExtFaildException(NO_SERVICE, "no log-in service on this machine", null);
    }

    public void checkinAccount(AccountItem item) throws AccountingFailedException {
        throw new AccountingFailedException(NO_SERVICE, "unpaid: no accounting service on this machine");
    }

    public NotifyService getNotifyService() {
        return new NotifyService() {
            public void notify(NotifyEvent event) {
            }
        };
    }

    public void addIcelandListener(IcelandListener listener) {
    }

    public void removeIcelandListener(IcelandListener listener) {
    }
}
