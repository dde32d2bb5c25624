/*
 * Stand-in for the device's embedded log-in/accounting service API (billing-code search result). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api.account;

import java.util.List;

public class BillingCodeSearchResult {

    private final List codes;
    private final int totalRecord;

    public BillingCodeSearchResult(List codes, int totalRecord) {
        this.codes = codes;
        this.totalRecord = totalRecord;
    }

    public List getCodes() {
        return codes;
    }

    public int getTotalRecord() {
        return totalRecord;
    }
}
