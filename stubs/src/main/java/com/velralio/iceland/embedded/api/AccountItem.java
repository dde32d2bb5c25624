/*
 * Stand-in for the device's embedded log-in/accounting service API (accounting item). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.ArrayList;
import java.util.List;

public class AccountItem {

    private final String itemId;
    private final String projectId;
    private final int type;
    private String userCode;
    private final List<Object> entries = new ArrayList<Object>();

    public AccountItem(String itemId, String projectId, int type) {
        this.itemId = itemId;
        this.projectId = projectId;
        this.type = type;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void addQuantity(AccountQuantity quantity) {
        entries.add(quantity);
    }

    public void addAttribute(AccountAttribute attribute) {
        entries.add(attribute);
    }

    public String toString() {
        return itemId + "/" + projectId + "/" + type + "/" + userCode + entries;
    }
}
