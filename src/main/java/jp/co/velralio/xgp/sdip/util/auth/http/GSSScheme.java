/*
 * Drives a GSS-API client context through the HTTP Negotiate rounds. authenticate takes a
 * ClientCredential and builds the context on its first call. It then runs an init step under the
 * credential's Subject through GSSActionLauncher, feeding it the latest server token (empty on the
 * first round), and returns the output token as "Negotiate <base64>". processChallenge stores the
 * decoded server token for the next round. The context, init step, disposer and token are fields
 * kept between calls, and disposeContext clears them together once complete is set.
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
import org.ietf.jgss.GSSManager;

/**
 * GSS API に委譲する認証スキーム（GSS-Negotiate）。
 */
public class GSSScheme extends AbstractAuthScheme implements AuthScheme {
    /**
     * 名前
     *
     */
    public static final String NAME = "Negotiate";

    public String getSchemeName() {
        return NAME;
    }

    /**
     * The negotiation state lives in the context across requests, so the scheme is tied to one
     * connection.
     */
    public boolean isConnectionBased() {
        return true;
    }

    /**
     * クレデンシャルを検証し、クレデンシャルをバイト列にして返却する。<br>
     * 但し、credentials が ClientCredential 以外の場合は AuthenticationException をスローする。
     */
    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
        //credentials が ClientCredential 以外の場合
        if (!(credentials instanceof ClientCredential)) {
            // Setting complete before throwing lets isComplete report the exchange as finished.
            complete = true;
            throw new AuthenticationException();
        }
        ClientCredential krb5Credentials = (ClientCredential) credentials;
        // A new launcher is made on each call from the credential's Subject. disposeContext runs
        // the disposer through this same launcher.
        launcher = new GSSActionLauncher(krb5Credentials.getSubject());

        //   client                            server
        //   ==========================================
        //
        // 0        -------- uri ------------>
        //                                      401
        //          <------- challenge ---------
        //
        // 1 method ---------------------------->
        //              authenticate()
        //                                      401
        //          <------- challenge ---------
        //
        // 2 retry  -------- Authorization ---->
        //              authenticate()
        //                                      200
        //          <----------------------------
        try {
            String authorization = null;
            // Only the first round builds the context. Later rounds reuse it with the token stored
            // by processChallenge.
            if (context == null) {
                //クライアント側のセキュリティコンテキストを作成
                context = krb5Credentials.createContext(GSSManager.getInstance());
                complete = false;
                // 初回の送信（チャレンジなし）
                challengeToken = emptyToken;
                initContext = new ContextInitSecContext(context);
                disposer = new ContextDispose(context);
            }
            //チャレンジを設定
            initContext.setChallengeToken(challengeToken);
            //セキュリティコンテキスト確立
            launcher.doAction(initContext);
            //セキュリティコンテキストが確立したかどうか
            complete = initContext.isEstablished();
            byte[] token = initContext.getResponseToken();
            // With no output token there is nothing to send, and the method returns null.
            if (token != null) {
                authorization = encodeAuthorization(token);
            }
            return authorization;
        } catch (Throwable e) {
           // Any failure, including one thrown inside the launcher, sets complete so the finally
           // block disposes the context.
           complete = true;
           throw new AuthenticationException(e.getMessage());
        } finally {
            // The context is disposed once it is established or has failed. Until then it is kept,
            // so the next call continues the negotiation with the server's token.
            if (complete) {
                disposeContext();
            }
        }
    }

    /**
     * チャレンジのトークンを取得する。
     */
    public void processChallenge(String challenge) throws MalformedChallengeException {
        try {
            // A bare "Negotiate" challenge decodes to null, and null is stored as the next input
            // token.
            challengeToken = decodeAuthenticate(challenge);
        } catch (Throwable e) {
            // A bad challenge abandons the negotiation, so the next authenticate starts a fresh
            // context.
            disposeContext();
            throw new MalformedChallengeException(e.getMessage());
        }
    }

    private void disposeContext() {
        try {
            if (disposer != null) {
                launcher.doAction(disposer);
            }
        } catch (Throwable t) {
            // A dispose failure is printed and swallowed; the finally block still clears the
            // fields.
            System.out.println("Failed to dispose (GSSScheme).");
        } finally {
            // Clearing all four fields together makes context == null the sign that the next
            // authenticate starts over.
            challengeToken = null;
            context = null;
            initContext = null;
            disposer = null;
        }
    }

    /**
     * Releases a context left open if the scheme is collected in the middle of a negotiation.
     */
    protected void finalize() throws Throwable {
        disposeContext();
        super.finalize();
    }

    // クライアントのセキュリティコンテキスト
    private GSSContext context;
    // チャレンジのトークン
    private byte [] challengeToken;
    // セキュリティコンテキスト
    private ContextInitSecContext initContext;
    // セキュリティコンテキストDispose
    private ContextDispose disposer;
    // 初回トークン
    private static final byte [] emptyToken = new byte[0];

    //アクションランチャー
    private GSSActionLauncher launcher;
}
