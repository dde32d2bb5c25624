package jp.co.velralio.xgp.sdip.util.auth.http;

import jp.co.velralio.xgp.sdip.util.auth.gssapi.SpnegoClientCredential;

import org.apache.commons.httpclient.Credentials;
import org.ietf.jgss.GSSException;

/**
 * HTTPリクエストの SPNEGO 認証用クレデンシャル。
 */
public class HttpSpnegoCredentials extends SpnegoClientCredential implements Credentials {

    /**
     * コンストラクタ
     * @param host  ホスト名
     * @param service   サービス名
     * @param userName ユーザ名
     * @throws GSSException
     */
    public HttpSpnegoCredentials(String host, String service, String userName) throws GSSException {
    	// Unlike HttpKrb5Credentials, the host is passed as given with no canonicalization.
    	super(host, service, userName);
    }
    
    /**
     * コンストラクタ
     * @param host  ホスト名
     * @param userName ユーザ名
     * @throws GSSException
     */
    public HttpSpnegoCredentials(String host, String userName) throws GSSException {
        // The service name defaults to "http".
        super(host, "http", userName);
    }

    /**
     * コンストラクタ。サービス名は、"http" を使用。
     * @param host  ホスト名
     * @throws GSSException
     */
    public HttpSpnegoCredentials(String host) throws GSSException {
        super(host, "http");
    }
}
