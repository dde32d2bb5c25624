/*
 * Stand-in for the NQ SMB2/3 client library (share information); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

public class Share {

    private Share() {
    }

    /** A share: name, type (0 disk, 1 printer, 3 IPC), hidden. */
    public static class Info {
        public String name;
        public int type;
        public boolean isHidden;

        public Info(String name, int type, boolean isHidden) {
            this.name = name;
            this.type = type;
            this.isHidden = isHidden;
        }
    }
}
