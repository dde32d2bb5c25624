/*
 * Stand-in for the NQ SMB2/3 client library (its settings (ignored; smbj needs none of them)); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.config;

public class Config {

    public static final Config jnq = new Config();

    private Config() {
    }

    public void set(String name, int value) {
    }

    public void set(String name, boolean value) {
    }

    public void set(String name, String value) {
    }
}
