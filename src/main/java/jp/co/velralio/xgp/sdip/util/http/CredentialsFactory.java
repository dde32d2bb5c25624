/*
 * Picks the Kerberos credentials object for the host of a target URL: when isSSDK is true it also
 * carries the scheme name; otherwise it is built from the host alone.
 */
package jp.co.velralio.xgp.sdip.util.http;

import jp.co.velralio.xgp.sdip.util.auth.http.HttpKrb5Credentials;
import jp.co.velralio.xgp.sdip.util.auth.http.ssdk.SsdkKrbCredentials;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;

/*
 * 以下の動作を行うクラス.
 * - 対象のアプリケーションが SSDK だった場合 SsdkKrbCredentials を返す.
 * - 対象のアプリケーションが DSDK だった場合 HttpKrb5Credentials を返す.
 */
public class CredentialsFactory {
    /**
     * getHost may throw URIException, which reaches the caller; schemeName is unused when isSSDK
     * is false.
     */
    public Credentials getKrb5Credentials(HttpURL source, String schemeName, boolean isSSDK)
            throws URIException {
        Credentials ssdkKrbCredentials = null;
        if (isSSDK) {
            String hostName = source.getHost();
            ssdkKrbCredentials = new SsdkKrbCredentials(schemeName, hostName);
        } else {
            ssdkKrbCredentials = new HttpKrb5Credentials(source.getHost());
        }
        return ssdkKrbCredentials;
    }
}
