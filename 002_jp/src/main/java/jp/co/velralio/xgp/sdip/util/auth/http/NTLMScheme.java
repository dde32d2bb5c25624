/*
 * Runs the NTLM handshake for HttpClient across two authenticate calls. The first call creates a
 * ClientSession and returns its negotiate message. processChallenge then stores the decoded server
 * challenge, and the next call answers it with the authenticate message, drops the session and
 * marks the scheme complete. The session and the challenge bytes are the state carried between
 * calls.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import jp.co.velralio.xgp.sdip.util.auth.ntlm.ClientSession;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.NTLMException;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.NTLMProtocol;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthChallengeException;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.InvalidCredentialsException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * NTLMスキーム(Apache Commons版クライアント認証スキーム)
 */
public class NTLMScheme extends AbstractAuthScheme implements AuthScheme {
  public static final String NAME = "NTLM";

  /**
   * Null before the handshake and after it finishes; non-null means a negotiate message was
   * already produced.
   */
  protected ClientSession session;

  /**
   * Set by processChallenge; null when the challenge is a bare "NTLM".
   */
  protected byte[] challengeMessage;

  /* static parameters */
  public static final NTLMProtocol PROTOCOL = ClientSession.NTLM;

  /**
   * Default negotiate flags for sessions whose credentials are not NTCredentialsExt.
   */
  public static final int NEGOTIATE_FLAGS   = 33566725;

  /**
   * Static, so it applies to every session created by any instance while it is set.
   */
  public static boolean DEBUG = false;

  /* AuthScheme */
  @Override
  public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
    // NTCredentials also passes this test, because in HttpClient it extends
    // UsernamePasswordCredentials.
    if (!(credentials instanceof UsernamePasswordCredentials)) {
      complete = true;
      throw new InvalidCredentialsException("" + credentials);
    }

    byte[] auth = null;

    try {
      //新セッションを生成する
      if (session == null) {
        session = createSession(credentials);
        String domain = null;
        String user = null;
        String host = null;
        // Plain username/password credentials leave domain, user and host null in the negotiate
        // call.
        if (credentials instanceof NTCredentials) {
          NTCredentials nt = (NTCredentials) credentials;
          domain = nt.getDomain();
          user = nt.getUserName();
          host = nt.getHost();
        }
        // If a challenge is already stored as well, the block below also runs and replaces these
        // bytes with the authenticate message.
        auth = session.negotiate(domain, user, host, getVersion());
      }
      //チャレンジメッセージに応答する
      if (challengeMessage != null && challengeMessage.length > 0) {
        UsernamePasswordCredentials vol = (UsernamePasswordCredentials) credentials;
        String password = vol.getPassword();
        auth = session.authenticate(vol.getUserName(), password == null ? null : password.toCharArray(), challengeMessage);
        // Clearing both fields lets a later authenticate call start a new handshake.
        challengeMessage = null;
        session = null;
        complete = true;
      }
    } catch (NTLMException e) {
      complete = true;
      throw new AuthChallengeException(e.getMessage());
    }
    // auth is still null when a session exists and no challenge arrived, which encodes to an empty
    // string.
    return encodeAuthorization(auth);
  }

  @Override
  public String getSchemeName() {
    return NAME;
  }

  @Override
  public void processChallenge(String challenge) throws MalformedChallengeException {
    challengeMessage = decodeAuthenticate(challenge);
  }

  /*
   * Utility Methods
   */
  /**
   * NTLMクライアントセッションを生成する.<BR>
   * プロトコルバージョンやネゴシエーションフラグを指定したい場合はCredentialsにNTCredentialsExtを使用してください.<BR>
   *
   * @param cr 認証クレデンシャル
   * @return NTLMクライアントセッション
   * @see NTCredentialsExt
   */
  protected ClientSession createSession(Credentials cr) {
    // NTCredentialsExtの場合はプロトコルとフラグを上書きする
    NTLMProtocol prot = PROTOCOL;
    // NTCredentialsExt replaces both defaults, including the protocol, even when only flags were
    // given to its constructor.
    int neg = NEGOTIATE_FLAGS;
    if (cr instanceof NTCredentialsExt) {
      NTCredentialsExt ex = (NTCredentialsExt) cr;
      prot = ex.getProtocol();
      neg  = ex.getNegotiateFlags();
    }
    ClientSession session = new ClientSession(prot);
    session.setClientConfigFlags(neg);

    session.setDebug(DEBUG);

    return session;
  }

  /**
   * NEGOTIATEメッセージに含めるバージョン指定バイト列を返す.<BR>
   * 必要に応じてサブクラスでオーバーライドします.
   *
   * @return バージョン指定バイト列(デフォルトはnull)
   */
  protected byte[] getVersion() {
    return null;
  }

}
