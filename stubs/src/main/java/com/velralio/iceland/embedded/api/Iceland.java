/*
 * Stand-in for the device's embedded log-in/accounting service API (the service). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.Map;

import com.velralio.iceland.embedded.api.notify.NotifyService;
import com.velralio.iceland.embedded.api.settings.IcelandListener;
import com.velralio.iceland.embedded.api.settings.IcelandSystemConfiguration;

public interface Iceland {

    IcelandSystemConfiguration getSystemConfiguration();

    Session getPanelSession();

    UserInfo getUserInfo(AuthInfo[] authInfos) throws IceErrorCodeException;

    UserInfo getUserInfo(String authMethod, AuthInfo[] authInfos, Map options) throws IceErrorCodeException;

    boolean isPasscodeRegistered(AutheCardID cardId) throws RegisterPasscodeException;

    void registerPin(String user, String pin) throws RegisterPinException;

    void registerPasscode(String user, String passcode) throws RegisterPasscodeException;

    /** The ACL ids, of those asked, that the user may use. */
    String[] checkAcl(String user, String password, String userDn, String[] aclIds) throws IceErrorCodeException;

    void registerLanguage(String user, String language) throws RegisterLanguageException;

    void registerCard(String user, String cardId) throws IceErrorCodeException;

    void checkinAccount(AccountItem item) throws AccountingFailedException;

    NotifyService getNotifyService();

    void addIcelandListener(IcelandListener listener);

    void removeIcelandListener(IcelandListener listener);
}
