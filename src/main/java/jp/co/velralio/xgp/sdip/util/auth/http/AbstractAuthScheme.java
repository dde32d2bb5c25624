/*
 * Base class for the commons-httpclient auth schemes in this package. Subclasses supply the scheme
 * name and the HttpMethod form of authenticate, and set the protected complete flag. In return
 * they get helpers that build an Authorization value of the form "<scheme> <base64 token>" and
 * decode a challenge of the same form. The remaining AuthScheme methods get fixed defaults:
 * connection-based, no realm or parameters, and a null result from the string-based authenticate.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * AuthScheme interface の実装クラス。
 */
public abstract class AbstractAuthScheme implements AuthScheme {
    /**
     * 認証が完了した場合に true に設定される。
     */
    protected boolean complete = false;

    /**
     * このスキームの名前。
     */
    public static final String NAME = "Negotiate";

    /**
     * このスキームの名前。
     */
    public abstract String getSchemeName();

    /**
     * authenticate() に必要なクレデンシャルを処理する。
     * @param credentials
     * @param method
     * @return
     * @throws AuthenticationException
     */
    public abstract String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException;

    /**
     * The three-argument form always returns null, so the HttpMethod overload in each subclass
     * does the real work.
     */
    public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
        return null;
    }

    /**
     * The ID is the subclass's scheme name, for example "NTLM" for NTLMScheme.
     */
    public String getID() {
        return getSchemeName();
    }

    public boolean isConnectionBased() {
        return true;
    }

    public String getParameter(String name) {
        return null;
    }

    public String getRealm() {
        return null;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Base64 でエンコードされた文字列を作成する。
     * @param data
     * @return
     */
    protected String encodeAuthorization(byte[] data) {
        StringBuffer s = new StringBuffer();
        // If data is null the result is an empty string. For example, {1,2,3} in NTLMScheme gives
        // "NTLM AQID".
        if (data != null) {
            s.append(getSchemeName() + " ");
            s.append(new String(Base64.encodeBase64(data)));
        }
        return s.toString();
    }
    
    protected byte[] decodeAuthenticate(String challenge)  throws MalformedChallengeException {
        String schemeName = getSchemeName();

        // A challenge must begin with the scheme name, otherwise it is rejected as malformed.
        if (!challenge.startsWith(schemeName)) {
            throw new MalformedChallengeException("SchemeName=" + schemeName);
        }

        // A bare scheme name such as "NTLM" carries no token and yields null. Otherwise the name
        // and one separator are skipped, so "NTLM AQID" decodes "AQID" to {1,2,3}.
        if (challenge.length() == schemeName.length()) {
            return null;
        }
        return Base64.decodeBase64(challenge.substring(schemeName.length()+1).getBytes());
    }
}
