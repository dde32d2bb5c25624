package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

/**
 * Domain, user name and password for the device SDK back end: the credentials of jcifs'
 * NtlmPasswordAuthentication (final, so held here), parsed the same way (a null user info means
 * jcifs' default credentials, "domain;user:password" otherwise).
 */
public class NtlmPasswordAuthentication {

    /**
     * Every getter and toString() delegates to this object, so they return what jcifs holds after
     * it has parsed the constructor arguments.
     */
    private final jcifs.smb.NtlmPasswordAuthentication auth;

    public NtlmPasswordAuthentication(String userInfo) {
        auth = new jcifs.smb.NtlmPasswordAuthentication(userInfo);
    }

    public NtlmPasswordAuthentication(String domain, String username, String password) {
        auth = new jcifs.smb.NtlmPasswordAuthentication(domain, username, password);
    }

    public String getDomain() {
        return auth.getDomain();
    }

    public String getUsername() {
        return auth.getUsername();
    }

    public String getPassword() {
        return auth.getPassword();
    }

    public String toString() {
        return auth.toString();
    }
}
