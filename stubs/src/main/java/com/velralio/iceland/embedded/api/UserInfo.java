/*
 * Stand-in for the device's embedded log-in/accounting service API (a user's attributes and rules). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserInfo {

    private final Map<String, String> attributes = new HashMap<String, String>();
    private final Set<String> rules = new HashSet<String>();

    public UserInfo(Map<String, String> attributes, Set<String> rules) {
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        if (rules != null) {
            this.rules.addAll(rules);
        }
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** The values of the attributes whose names start with the prefix. */
    public List getAttributes(String prefix) {
        List<String> values = new ArrayList<String>();
        for (Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> e = it.next();
            if (e.getKey().startsWith(prefix)) {
                values.add(e.getValue());
            }
        }
        return values;
    }

    public boolean hasRule(String rule) {
        return rules.contains(rule);
    }

    public boolean hasPermission(String permission) {
        return rules.contains(permission);
    }
}
