/*
 * Stand-in for the NQ SMB2/3 client library (share listing of a host. smbj cannot list shares, so this one lists them with jcifs 1.3.17 (SMB1, user name and password only)); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import com.visuality.nq.auth.Credentials;
import com.visuality.nq.auth.PasswordCredentials;
import com.visuality.nq.common.NqException;

public class Network {

    private Network() {
    }

    public static Iterator enumerateShares(String host, Credentials credentials) throws NqException {
        if (!(credentials instanceof PasswordCredentials)) {
            throw new ClientException("share listing needs a user name and password", -1);
        }
        PasswordCredentials pc = (PasswordCredentials) credentials;
        try {
            SmbFile[] shares = new SmbFile("smb://" + host + "/",
                new NtlmPasswordAuthentication(pc.getDomain(), pc.getUser(), pc.getPassword())).listFiles();
            List<Share.Info> list = new ArrayList<Share.Info>();
            for (int i = 0; i < shares.length; i++) {
                String name = shares[i].getName();
                if (name.endsWith("/")) {
                    name = name.substring(0, name.length() - 1);
                }
                int t = shares[i].getType();
                int type = t == SmbFile.TYPE_SHARE ? 0 : (t == SmbFile.TYPE_PRINTER ? 1 : 3);
                list.add(new Share.Info(name, type, name.endsWith("$")));
            }
            return list.iterator();
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }
}
