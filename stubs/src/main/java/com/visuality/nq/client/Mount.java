/*
 * Stand-in for the NQ SMB2/3 client library (a mounted share (and folder)); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;

import com.visuality.nq.auth.Credentials;
import com.visuality.nq.common.NqException;

public class Mount {

    private final DiskShare share;
    private final String base;

    /**
     * Mounts "share" or "share/folder/..." of the host; paths given to Directory and File are
     * then relative to that folder.
     */
    public Mount(String host, String shareName, Credentials credentials) throws NqException {
        String s = shareName.replace('\\', '/');
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        int slash = s.indexOf('/');
        String name = slash < 0 ? s : s.substring(0, slash);
        String rest = slash < 0 ? "" : s.substring(slash + 1);
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        this.base = rest.replace('/', '\\');
        try {
            Connection conn = Client.smb().connect(host);
            Session session = conn.authenticate(credentials.toAuthenticationContext());
            this.share = (DiskShare) session.connectShare(name);
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }

    DiskShare getShare() {
        return share;
    }

    /** The share path of a name relative to the mounted folder. */
    String path(String name) {
        String n = name == null ? "" : name.replace('/', '\\');
        while (n.startsWith("\\")) {
            n = n.substring(1);
        }
        if (base.length() == 0) {
            return n;
        }
        return n.length() == 0 ? base : base + "\\" + n;
    }
}
