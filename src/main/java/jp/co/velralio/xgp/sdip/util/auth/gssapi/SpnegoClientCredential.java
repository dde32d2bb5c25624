package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * [概要] SPNEGO用のクレデンシャルを保持するクラス。
 */
public class SpnegoClientCredential extends ClientCredential {

    /**
     * コンストラクタ
     * @param hostName ホスト名
     * @param serviceName  サービス名
     * @throws GSSException GSSException
     */
    public SpnegoClientCredential(String hostName, String serviceName) throws GSSException {
        // The SPNEGO mechanism OID. It is parsed on every construction, which is why GSSException
        // is declared.
        super(new Oid("1.3.6.1.5.5.2"), hostName, serviceName);
    }

    /**
     * コンストラクタ
     * @param hostName ホスト名
     * @param serviceName サービス名
     * @param userName  ユーザー名
     * @throws GSSException GSSException
     */
    public SpnegoClientCredential(String hostName, String serviceName, String userName)
            throws GSSException {
        super(new Oid("1.3.6.1.5.5.2"), hostName, serviceName, userName);
    }
}
