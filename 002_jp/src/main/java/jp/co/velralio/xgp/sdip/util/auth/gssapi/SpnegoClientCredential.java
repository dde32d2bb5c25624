package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * SPNEGO 用のクライアントクレデンシャルを扱います。
 */
public class SpnegoClientCredential extends ClientCredential {

	/**
	 * The standard OID of the SPNEGO pseudo-mechanism, which negotiates the actual mechanism with
	 * the peer.
	 */
	static final String OID = "1.3.6.1.5.5.2";

	/**
	 * コンストラクタ
	 * @param hostName ホスト名
	 * @param serviceName サービス名
	 * @throws GSSException 
	 */
	public SpnegoClientCredential(String hostName, String serviceName)
			throws GSSException {
		// new Oid throws GSSException if the string is malformed, so the constructors declare it.
		super(new Oid(OID), hostName, serviceName);
	}

	/**
	 * コンストラクタ
	 * @param hostName ホスト名
	 * @param serviceName サービス名
	 * @param userName ユーザ名
	 * @throws GSSException
	 */
	public SpnegoClientCredential(String hostName, String serviceName, String userName)
			throws GSSException {
		super(new Oid(OID), hostName, serviceName, userName);
	}
}
