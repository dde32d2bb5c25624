package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Kerberos V5 用のクライアントクレデンシャルを扱います。
 */
public class Krb5ClientCredential extends ClientCredential {

	/**
	 * The standard GSS-API OID for the Kerberos V5 mechanism.
	 */
	private static final String OID = "1.2.840.113554.1.2.2";

	/**
	 * コンストラクタ
	 * @param hostName ホスト名
	 * @param serviceName サービス名
	 * @throws GSSException 
	 */
	public Krb5ClientCredential(String hostName, String serviceName)
			throws GSSException {
		// new Oid throws GSSException if the string is malformed, which is why the constructors
		// declare it.
		super(new Oid(OID), hostName, serviceName);
	}

	/**
	 * コンストラクタ
	 * @param hostName ホスト名
	 * @param serviceName サービス名
	 * @param userName ユーザ名
	 * @throws GSSException
	 */
	public Krb5ClientCredential(String hostName, String serviceName, String userName)
			throws GSSException {
		super(new Oid(OID), hostName, serviceName, userName);
	}
}
