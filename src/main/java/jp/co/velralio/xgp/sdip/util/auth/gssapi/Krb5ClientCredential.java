package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * [概要] Krb5用のクレデンシャルを保持するクラス。
 */
public class Krb5ClientCredential extends ClientCredential {
    /**
     * The Kerberos V5 mechanism OID, parsed once for all instances.
     */
    private static final Oid krb5Oid;

    static {
        try {
            krb5Oid = new Oid("1.2.840.113554.1.2.2");
        } catch (GSSException e) {
            // Parsing a fixed dotted OID should not fail. If it did, class initialisation fails
            // instead of the constructors declaring a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * コンストラクタ
     * @param hostName ホスト名
     * @param serviceName サービス名
     */
    public Krb5ClientCredential(String hostName, String serviceName) {
        super(krb5Oid, hostName, serviceName);
    }

    /**
     * コンストラクタ
     * @param hostName ホスト名
     * @param serviceName サービス名
     * @param userName  ユーザー名
     */
    public Krb5ClientCredential(String hostName, String serviceName, String userName) {
        super(krb5Oid, hostName, serviceName, userName);
    }

}
