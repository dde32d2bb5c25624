package jp.co.velralio.xgp.sdip.util.auth.http;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.URIUtils;
import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.auth.gssapi.Krb5ClientCredential;

import org.apache.commons.httpclient.Credentials;

/**
 * HTTP用 Kerberos5 クライアント用クレデンシャル。<br>
 * ホストは、設定により Canonicalize して後にリソース名を生成する。
 */
public class HttpKrb5Credentials extends Krb5ClientCredential implements Credentials {

	/**
	 * コンストラクタ。
     * @param host  ホスト名
     * @param service   サービス名
     * @param userName ユーザ名
	 */
	public HttpKrb5Credentials(String host, String service, String userName) {
		// The host is resolved before the superclass builds the service name from it.
		super(convertIpToFqdn(host), service, userName);
	}

	/**
	 * コンストラクタ。<br>
     * サービス名は、"http" を使用。
     * @param host  ホスト名
     * @param userName ユーザ名
	 */
	public HttpKrb5Credentials(String host, String userName) {
		super(convertIpToFqdn(host), "http", userName);
	}

	/**
	 * コンストラクタ。<br>
	 * サービス名は、"http" を使用。
	 * @param host	ホスト名
	 */
	public HttpKrb5Credentials(String host) {
		super(convertIpToFqdn(host), "http");
	}

	/**
	 * ホストの IP から FQDN へ変換する。
	 * @param host ホスト名
	 * @return FQDN、または、ホスト名
	 */
	private static String convertIpToFqdn(String host) {
		// The configuration instance is looked up on each construction; a missing one fails here
		// with no fallback.
		GlobalConfiguration configuration =
            (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
		// Conversion is on by default when the key is absent.
		boolean convertIpToFqdn = configuration.getBoolean(
				"httpKrb5Credentials.convert-ip-to-fqdn.flag",true);
		if (convertIpToFqdn == false) {
			return host;
		}
		try {
			// Lookup failures are logged at debug level and the given host is used unchanged.
			return URIUtils.canonicalizeHostName(host);
		} catch (Exception e) {
			SystemLog.writeDebug(
	            "", "", "HttpKrb5Credentials", "convertIpToFQDN", 0, 0, "The query to the DNS server has failed. Exception:" +  e.getMessage() + ":" + e.toString());
		}
		return host;
	}
}
