/*
 * Implements the connector by handing each call to the Iceland instance, the current panel session
 * or a new AccountingService. It keeps no state of its own. Both login overloads and logout act on
 * the panel session obtained from IcelandManager, while ssoLogin only sends a notice through
 * IcelandManager.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.AuthInfo;
import com.velralio.iceland.embedded.api.LoginOptions;
import com.velralio.iceland.embedded.api.SessionAttributes;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.iceland.embedded.api.account.AccountingService;
import com.velralio.iceland.embedded.api.account.BillingCodeSearchResult;
import com.velralio.iceland.embedded.api.settings.IceAccountingSettings;
import com.velralio.iceland.embedded.api.settings.IceBillingCodeSettings;
import com.velralio.iceland.embedded.api.settings.IcelandSystemConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IcelandConnectorImpl implements IcelandConnector {

    /**
     * Builds a new HashMap on each call from the system configuration's billing-code settings,
     * using the six keys of IcelandConnector. The enabled and required flags are stored as
     * autoboxed Booleans, and the labels are stored as returned.
     */
    public Map getBillingCodeSettings() throws Throwable {
        Map billMap = new HashMap();

        IcelandSystemConfiguration sysConf = IcelandManager.getIceland().getSystemConfiguration();
        IceAccountingSettings accountSetting = sysConf.getAccountingSettings();

        IceBillingCodeSettings billSetting = accountSetting.getBillingCodeSettings();
        billMap.put(IcelandConnector.BILL_SETTING_IS_ENABLED_BILLING_CODE, billSetting.isEnabledBillingCode());
        billMap.put(IcelandConnector.BILL_SETTING_IS_REQUIRED_BILLING_CODE, billSetting.isBillingCodeInputRequiredWhenLogin());
        billMap.put(IcelandConnector.BILL_SETTING_LABEL_BILLING_CODE, billSetting.getBillingCodeeLabel());
        billMap.put(IcelandConnector.BILL_SETTING_IS_ENABLED_MATTER_CODE, billSetting.isEnabledMatterCode());
        billMap.put(IcelandConnector.BILL_SETTING_IS_REQUIRED_MATTER_CODE, billSetting.isMatterCodeInputRequiredWhenLogin());
        billMap.put(IcelandConnector.BILL_SETTING_LABEL_MATTER_CODE, billSetting.getMatterCodeLabel());

        return billMap;
    }

    /**
     * Resolves a user through the Iceland instance itself, without using or changing the panel
     * session.
     */
    public UserInfo getUserInfo(String authMethod, AuthInfo[] authinfo, Map param) throws Throwable {
        return IcelandManager.getIceland().getUserInfo(authMethod, authinfo, param);
    }

    public UserInfo getUserInfo() throws Throwable {
        return IcelandManager.getPanelSession().getUserInfo();
    }

    public String getUserLanguage(UserInfo user) throws Throwable {
        return user.getAttribute("user.language");
    }

    /**
     * Passes the prefix "user.history.billing." to getAttributes and returns that list unchanged.
     */
    public List getBillingCodeHistory(UserInfo user) throws Throwable {
        return user.getAttributes("user.history.billing.");
    }

    public void login(AuthInfo[] authInfos, LoginOptions options) throws Throwable {
        IcelandManager.getPanelSession().login(authInfos, options);
    }

    /**
     * Logs in a user that has already been resolved, such as one returned by getUserInfo(String,
     * AuthInfo[], Map), together with the given session attributes.
     */
    public void login(UserInfo userInfo, LoginOptions options, SessionAttributes sessionAttr) throws Throwable {
        IcelandManager.getPanelSession().login(userInfo, options, sessionAttr);
    }

    public void logout() throws Throwable {
        IcelandManager.getPanelSession().logout();
    }

    /**
     * Does not call login on the panel session. It only passes the user to
     * IcelandManager.notifyAuthLogin.
     */
    public void ssoLogin(UserInfo userInfo) throws Throwable {
        IcelandManager.notifyAuthLogin(userInfo);
    }

    public BillingCodeSearchResult searchBillingCodes(Map param) throws Throwable {
        // A new AccountingService is created for every search, so nothing carries over between
        // calls.
        AccountingService as = new AccountingService();
        return as.searchBillingCodes(param);
    }

}
