/*
 * Stand-in for the NQ SMB2/3 client library (its settings (kept; smbj needs none of them)); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.config;

import java.util.HashMap;
import java.util.Map;

public class Config {

    public static final Config jnq = new Config();

    private final Map<String, Object> values = new HashMap<String, Object>();

    private Config() {
    }

    public synchronized void set(String name, int value) {
        values.put(name, Integer.valueOf(value));
    }

    public synchronized void set(String name, boolean value) {
        values.put(name, Boolean.valueOf(value));
    }

    public synchronized void set(String name, String value) {
        values.put(name, value);
    }

    public synchronized Object get(String name) {
        return values.get(name);
    }
}
