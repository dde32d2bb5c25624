/*
 * Declares the operations the application uses to reach the Iceland authentication service:
 * reading billing-code settings, resolving a user and reading their language and billing history,
 * logging in and out, single sign-on notice and billing-code search. Every method declares
 * Throwable, so callers must catch whatever the backing service raises.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.AuthInfo;
import com.velralio.iceland.embedded.api.LoginOptions;
import com.velralio.iceland.embedded.api.SessionAttributes;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.iceland.embedded.api.account.BillingCodeSearchResult;

import java.util.List;
import java.util.Map;

public interface IcelandConnector {

    /**
     * Keys of the map returned by getBillingCodeSettings, one key for each billing-code or
     * matter-code setting.
     */
    String BILL_SETTING_IS_ENABLED_BILLING_CODE = "isEnabledBillingCode";

    String BILL_SETTING_IS_REQUIRED_BILLING_CODE = "isRequiredBillinCode";

    String BILL_SETTING_LABEL_BILLING_CODE = "labelBillingCode";

    String BILL_SETTING_IS_ENABLED_MATTER_CODE = "isEnabledMatterCode";

    String BILL_SETTING_IS_REQUIRED_MATTER_CODE = "isRequiredMatterCode";

    String BILL_SETTING_LABEL_MATTER_CODE = "labelMatterCode";

    Map getBillingCodeSettings() throws Throwable;

    UserInfo getUserInfo(String authMethod, AuthInfo[] authInfo, Map context) throws Throwable;

    UserInfo getUserInfo() throws Throwable;

    String getUserLanguage(UserInfo userInfo) throws Throwable;

    List getBillingCodeHistory(UserInfo userInfo) throws Throwable;

    void login(AuthInfo[] authInfo, LoginOptions options) throws Throwable;

    void login(UserInfo userInfo, LoginOptions options, SessionAttributes attr) throws Throwable;

    void logout() throws Throwable;

    void ssoLogin(UserInfo userInfo) throws Throwable;

    BillingCodeSearchResult searchBillingCodes(Map criteria) throws Throwable;
}
