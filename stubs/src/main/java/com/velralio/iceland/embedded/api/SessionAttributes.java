/*
 * Stand-in for the device's embedded log-in/accounting service API (session attributes). There is no such
 * service off the device: see IcelandImpl.
 */
package com.velralio.iceland.embedded.api;

import java.util.HashMap;

public class SessionAttributes extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public SessionAttributes() {
    }
}
