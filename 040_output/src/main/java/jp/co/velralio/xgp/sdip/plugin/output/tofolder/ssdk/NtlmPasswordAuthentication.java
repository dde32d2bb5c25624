package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

/**
 * Domain, user name and password for the device SDK back end. The same credentials as jcifs'
 * NtlmPasswordAuthentication (a null user info means the default, anonymous credentials).
 */
public class NtlmPasswordAuthentication extends jcifs.smb.NtlmPasswordAuthentication {

    private static final long serialVersionUID = 1L;

    public NtlmPasswordAuthentication(String userInfo) {
        super(userInfo);
    }

    public NtlmPasswordAuthentication(String domain, String username, String password) {
        super(domain, username, password);
    }
}
