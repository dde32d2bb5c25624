/*
 * Drives a GSS-API context through the HTTP Negotiate exchange. processChallenge stores the
 * server's decoded token. Each authenticate call builds the context on first use, passes the
 * stored token to an initSecContext action run through a GSSActionLauncher built from the
 * credential's subject, and returns the client token as a Negotiate header value. The context, its
 * two actions and the token are shared between these calls. dispose clears them, so the next
 * authenticate starts a fresh context.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import jp.co.velralio.xgp.sdip.util.auth.gssapi.ClientCredential;
import jp.co.velralio.xgp.sdip.util.auth.gssapi.ContextDispose;
import jp.co.velralio.xgp.sdip.util.auth.gssapi.ContextInitSecContext;
import jp.co.velralio.xgp.sdip.util.auth.gssapi.GSSActionLauncher;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

/**
 * GSSAPIトークンを受け渡してSPNEGOまたはKerberos認証を行うスキーム.
 */
public class GSSScheme extends AbstractAuthScheme implements AuthScheme {

  /** 当該認証スキーム名 */
  public static final String NAME = "Negotiate";

  /** 初期状態(GSS上のコンテキストが存在しない)ことを明示するチャレンジ本体のデフォルト値 */
  private static final byte[] NOTOKEN = new byte[0];

  /**
   * Rebuilt from the credential's subject on every authenticate call; dispose also runs its action
   * through it.
   */
  private GSSActionLauncher launcher;
  private GSSContext context;

  /**
   * Both actions wrap the current context and are created and cleared together with it.
   */
  private ContextInitSecContext initSecContext;
  private ContextDispose dispose;

  /** サーバチャレンジ */
  private byte[] token;

  @Override
  public String getSchemeName() {
    return NAME;
  }

  @Override
  public boolean isConnectionBased() {
    return true;
  }

  @Override
  public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
    String ret = null;

    // Only ClientCredential supplies the subject and the context factory used below; any other
    // credential ends the exchange.
    if (!(credentials instanceof ClientCredential)) {
      complete = true;
      throw new AuthenticationException();
    }
    ClientCredential cred = (ClientCredential) credentials;
    launcher = new GSSActionLauncher(cred.getSubject());
    try {
      createContext(cred);
      // On the first round the token is the empty NOTOKEN set by createContext, so the context
      // starts without server input; later rounds pass whatever processChallenge stored.
      byte[] ctoken = initSecContext(token);
      // A null client token means there is nothing to send, and null is returned.
      if (ctoken != null) {
        ret = encodeAuthorization(ctoken);
      }
    } catch (Throwable e) {
      /* アクション実行/スキーム内部処理の別を問わずエラーをラップして回送 */
      complete = true;
      throw new AuthenticationException(e.getMessage());
    } finally {
      // The context is disposed once the exchange is established or has failed. Until then it is
      // kept so that the next call continues the negotiation with the server's token.
      if (complete) {
        dispose();
      }
    }

    return ret;
  }

  @Override
  public void processChallenge(String challenge) throws MalformedChallengeException {
    try {
      // A bare "Negotiate" challenge leaves token null. A challenge for another scheme throws, and
      // the context is disposed before the challenge is reported as malformed.
      token = decodeAuthenticate(challenge);
    } catch (Throwable e) {
      dispose();
      throw new MalformedChallengeException(e.getMessage());
    }
  }

  /**
   * コンテキストを生成する
   *
   * @param credential クライアント認証情報
   */
  void createContext(final ClientCredential credential) throws GSSException {
    // Runs only when no context exists, so later rounds reuse the same context. Resetting complete
    // and token here makes every new context start from a clean state.
    if (context == null) {
      context = credential.createContext(GSSManager.getInstance());
      complete = false;
      token = NOTOKEN;
      initSecContext = new ContextInitSecContext(context);
      dispose = new ContextDispose(context);
    }
  }

  /**
   * サーバチャレンジを元にコンテキストの確立を試みる(クライアント認証)
   *
   * @param challenge サーバから受け取ったGSSAPIトークン(バイト配列)
   * @return クライアントが回送するGSSAPIトークン
   */
  byte[] initSecContext(final byte[] challenge) throws GSSException {
    byte[] ctoken;

    initSecContext.setChallengeToken(challenge);
    // Any failure from this action reaches authenticate, which marks the scheme complete, disposes
    // the context and rethrows it as AuthenticationException.
    launcher.doAction(initSecContext);
    // complete reflects the GSS context state after each step.
    complete = initSecContext.isEstablished();
    ctoken = initSecContext.getResponseToken();

    return ctoken;
  }

  /**
   * 生成したコンテキストを破棄する
   */
  void dispose() {
    // Failures while disposing are printed and not passed on. The finally block clears the fields
    // even then, so the next authenticate creates a new context.
    try {
      if (dispose != null) {
        launcher.doAction(dispose);
      }
    } catch (Throwable e) {
      /* 破棄時のエラーは出力のみ行い、呼び出し元へは伝えない */
      System.out.println("" + e + ":" + e.getMessage());
    } finally {
      token = null;
      context = null;
      initSecContext = null;
      dispose = null;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Releases the context if the scheme is garbage-collected while a context still exists.
    dispose();
    super.finalize();
  }

}
