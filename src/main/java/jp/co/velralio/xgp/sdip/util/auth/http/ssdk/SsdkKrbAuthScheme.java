/*
 * Answers an HTTP Negotiate challenge with a token fetched from SsdkClient for the credentials'
 * token and service principal name. The inherited encodeAuthorization turns that token into the
 * header value. The challenge text itself is ignored. After a single authenticate call with
 * non-null credentials, the scheme marks itself complete whether or not a token was obtained.
 */
package jp.co.velralio.xgp.sdip.util.auth.http.ssdk;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.velralio.ssdk.common.SsdkClient;
import jp.co.velralio.ssdk.common.SsdkClientException;
import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.auth.http.AbstractAuthScheme;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

public class SsdkKrbAuthScheme extends AbstractAuthScheme implements AuthScheme {
    // コンストラクタ
    public SsdkKrbAuthScheme() {
        super();
    }

    public void processChallenge(String challenge)
            throws MalformedChallengeException {
        // Procedure not required.
    }

    /**
     * 「Negotiate」を表す文字列を返します。
     */
    public String getSchemeName() {
        return "Negotiate";
    }

    /**
     * SSDKからGSSTokenを取得し、文字列に変換して認証ヘッダを作成します。
     * 
     * @param credentials
     *            SsdkKrbCredentialsオブジェクト。
     * @param method
     *            認証ヘッダに使うHTTPメソッド
     * @return GSSTokenから変換した文字列、取得できない場合はnull
     */
    public String authenticate(final Credentials credentials, final
            HttpMethod method) throws AuthenticationException {
        String ret = null;
        if (credentials == null) {
            return null;
        }
        byte[] token = null;
        // The cast requires SsdkKrbCredentials; any other Credentials type throws
        // ClassCastException here. A null token leaves ret null, so no header value is produced.
        if ((token = requestGssToken((SsdkKrbCredentials) credentials)) != null) {
            ret = encodeAuthorization(token);
        }
        // Set even when no token was obtained; only the null-credentials path leaves it unchanged.
        complete = true;
        return ret;
    }

    /**
     * SSDKからGSSTokenを取得します。
     * 
     * @param credentials
     *            SsdkKrbCredentialsオブジェクト。
     * @return GSSTokenまたはnull（取得に失敗した場合）
     */
    private static byte[] requestGssToken(
            final SsdkKrbCredentials credentials) {
        byte[] token = null;
        SsdkClient ssdkClient = new SsdkClient();
        // LinkedHashSet hands the four flag names to getGssToken in the order they are added.
        Set < String > flags = new LinkedHashSet < String >();
        flags.add("jp.co.velralio.ssdk.gss.mutualAuth");
        flags.add("jp.co.velralio.ssdk.gss.conf");
        flags.add("jp.co.velralio.ssdk.gss.integ");
        flags.add("jp.co.velralio.ssdk.gss.credDeleg");
        try {
            token = ssdkClient.getGssToken(credentials.getSsdkToken(),
                    credentials.getServicePrincipalName(), flags,
                    "1.3.6.1.5.6.2");
        } catch (SsdkClientException ssde) {
            // Any client failure is logged as a warning and turned into null, so callers never see
            // the exception.
            SystemLog.writeWarning(null, null, "SsdkKrbAuthScheme",
                    "getGSSToken", 0, "Missed get GSSToken.");
            return null;
        }
        return token;
    }
}
