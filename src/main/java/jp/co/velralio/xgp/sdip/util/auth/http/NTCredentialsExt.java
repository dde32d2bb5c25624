/*
 * NTCredentials that also carry the NTLM protocol and the negotiate flags NTLMScheme.createSession
 * uses for the session. Unless a constructor sets them, the protocol is NTLMV2 and the flags equal
 * NTLMScheme.NEGOTIATE_FLAGS. Plain NTCredentials instead get NTLMScheme's default protocol, NTLM.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import jp.co.velralio.xgp.sdip.util.auth.ntlm.ClientSession;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.NTLMProtocol;

import org.apache.commons.httpclient.NTCredentials;

/**
 * NTLM交渉プロトコルおよびネゴシエートフラグのデフォルト値を持つクレデンシャル。
 */
public class NTCredentialsExt extends NTCredentials {

    /**
     * Each constructor overrides only the values it takes; the rest keep these defaults.
     */
    private NTLMProtocol protocol = ClientSession.NTLMV2;
    private int negotiateFlags = 33566725;

    public NTCredentialsExt(String userName, String password, String host, String domain) {
        super(userName, password, host, domain);
    }

    public NTCredentialsExt(String userName, String password, String host, String domain,
            NTLMProtocol protocol) {
        super(userName, password, host, domain);
        this.protocol = protocol;
    }

    public NTCredentialsExt(String userName, String password, String host, String domain,
            int negotiateFlags) {
        super(userName, password, host, domain);
        this.negotiateFlags = negotiateFlags;
    }

    public NTCredentialsExt(String userName, String password, String host, String domain,
            NTLMProtocol protocol, int negotiateFlags) {
        super(userName, password, host, domain);
        this.protocol = protocol;
        this.negotiateFlags = negotiateFlags;
    }

    public NTLMProtocol getProtocol() {
        return protocol;
    }

    public int getNegotiateFlags() {
        return negotiateFlags;
    }

}
