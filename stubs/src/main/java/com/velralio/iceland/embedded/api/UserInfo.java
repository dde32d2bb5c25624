/*
 * Stand-in for the device's embedded log-in/accounting service API (a user's attributes and rules). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.Collections;
import java.util.List;

public class UserInfo {

    private UserInfo() {
    }

    public String getAttribute(String name) {
        return null;
    }

    /** The values of the attributes whose names start with the prefix. */
    public List getAttributes(String prefix) {
        return Collections.EMPTY_LIST;
    }

    public boolean hasRule(String rule) {
        return false;
    }

    public boolean hasPermission(String permission) {
        return false;
    }
}
