package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Domain, user name and password for the nq back end. The same credentials as jcifs'
 * NtlmPasswordAuthentication (a null user info means the default, anonymous credentials).
 */
public class NqNtlmPasswordAuthentication extends NtlmPasswordAuthentication {

    private static final long serialVersionUID = 1L;

    public NqNtlmPasswordAuthentication(String userInfo) {
        super(userInfo);
    }

    public NqNtlmPasswordAuthentication(String domain, String username, String password) {
        super(domain, username, password);
    }
}
