package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk.NtlmPasswordAuthentication;

/**
 * Domain, user name and password for the nq back end, held and parsed as for the device SDK back
 * end (a null user info means jcifs' default credentials, "domain;user:password" otherwise).
 */
public class NqNtlmPasswordAuthentication extends NtlmPasswordAuthentication {

    /**
     * A null userInfo is passed to the superclass unchanged, and the superclass does all parsing.
     */
    public NqNtlmPasswordAuthentication(String userInfo) {
        super(userInfo);
    }

    /**
     * The three parts are passed on as given, and the superclass decides how null or empty parts
     * are treated.
     */
    public NqNtlmPasswordAuthentication(String domain, String username, String password) {
        super(domain, username, password);
    }
}
