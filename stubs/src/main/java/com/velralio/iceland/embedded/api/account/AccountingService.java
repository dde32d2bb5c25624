/*
 * Stand-in for the device's embedded log-in/accounting service API (billing-code search; finds no codes). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.account;

import java.util.ArrayList;
import java.util.Map;

public class AccountingService {

    public AccountingService() {
    }

    public BillingCodeSearchResult searchBillingCodes(Map params) {
        return new BillingCodeSearchResult(new ArrayList(), 0);
    }
}
