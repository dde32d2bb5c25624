/*
 * Gives HTTP client authentication schemes shared defaults and the framing of their header values.
 * Subclasses supply the scheme name, the challenge handling and the response. They call
 * encodeAuthorization and decodeAuthenticate to add or strip the scheme-name prefix around Base64
 * data. The complete flag is never changed here; subclasses set it when their exchange ends.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * <P>
 * HTTPクライアント認証スキーム実装時の補助を担う(メソッドの実装が一部省略された)スーパクラス
 */
public abstract class AbstractAuthScheme implements AuthScheme {
  /**
   * Read by isComplete; it starts false and only subclasses change it.
   */
  protected boolean complete = false;

  /* AuthScheme */
  @Override
  public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
    // Always returns null; subclasses implement the HttpMethod variant instead.
    return null;
  }

  @Override
  @Deprecated
  public String getID() {
    return getSchemeName();
  }

  @Override
  public String getParameter(String name) {
    return null;
  }

  @Override
  public String getRealm() {
    return null;
  }

  @Override
  public abstract String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException;

  @Override
  public boolean isConnectionBased() {
    // Marks the scheme as per-connection rather than per-request, so the whole exchange belongs to
    // one connection.
    return true;
  }

  @Override
  public boolean isComplete() {
    return complete;
  }

  @Override
  public abstract String getSchemeName();

  @Override
  public abstract void processChallenge(String challenge) throws MalformedChallengeException;

  /**
   * スキーム名プレフィクスを付加した認証情報随伴ヘッダー文字列を生成
   */
  protected String encodeAuthorization(final byte[] response) {
    // レスポンスに付加する認証情報
    StringBuffer buffer = new StringBuffer();
    // A null response gives an empty string, not a value holding only the scheme name. Example:
    // scheme NTLM and bytes {1,2,3} Base64-encode to "AQID", giving "NTLM AQID".
    if (response != null) {
      buffer.append(getSchemeName() + " ");
      buffer.append(new String(Base64.encodeBase64(response)));
    }
    return buffer.toString();
  }

  /**
   * スキーム名プレフィクスを除去したチャレンジ本体を取り出す
   */
  protected byte[] decodeAuthenticate(final String challenge) throws MalformedChallengeException {
    byte[] ctoken = null;

    // スキーム名プレフィックスを取り除いてからバイト配列に戻す
    String schemeName = getSchemeName();
    if (!challenge.startsWith(schemeName)) {
      throw new MalformedChallengeException("SchemeName=" + schemeName);
    }
    // A challenge that is exactly the scheme name carries no data and returns null. Otherwise one
    // separator character after the name is skipped, so "NTLM AQID" decodes to {1,2,3}.
    if (challenge.length() != schemeName.length()) {
      ctoken = Base64.decodeBase64(challenge.substring(schemeName.length() + 1).getBytes());
    }

    return ctoken;
  }
}
