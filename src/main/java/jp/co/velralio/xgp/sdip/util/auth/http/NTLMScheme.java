/*
 * NTLM scheme run in two rounds. The first authenticate creates a ClientSession and returns its
 * negotiate message. processChallenge then stores the server's decoded challenge. The next
 * authenticate answers that challenge with the user name and password, clears the session and
 * challenge, and marks the exchange complete. The session's protocol and flags come from
 * NTCredentialsExt when given, otherwise from the class defaults.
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
 * AuthScheme インターフェースの NTLM 実装クラス。
 */
public class NTLMScheme extends AbstractAuthScheme implements AuthScheme {
    /**
     * このスキームの名前
     */
    public static final String NAME = "NTLM";
    /**
     * デフォルトの NTLM プロトコル。
     */
    public static final NTLMProtocol PROTOCOL = ClientSession.NTLM;
    /**
     * ネゴシエートフラグ
     */
    public static final int NEGOTIATE_FLAGS = 33566725;
    /**
     * デバッグ
     */
    public static boolean DEBUG = false;
    /**
     * 認証セッション
     */
    protected ClientSession session;
    /**
     * サーバーのチャレンジ
     */
    protected byte[] challengeMessage;

    /**
     * クライアントがサーバーに送信する認証情報を返す。
     */
    public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
        // Only username/password credentials are accepted; NTCredentials pass because they extend
        // that class.
        if (!(credentials instanceof UsernamePasswordCredentials)) {
            complete = true;
            throw new InvalidCredentialsException("" + credentials);
        }

        byte[] message = null;
        try {
            if (session == null) {
                session = createSession(credentials);
                String username = null;
                String domain = null;
                String nthost = null;
                // Domain, user and host go into the negotiate message only for NTCredentials;
                // plain username/password credentials pass nulls.
                if (credentials instanceof NTCredentials) {
                    domain = ((NTCredentials)credentials).getDomain();
                    username = ((NTCredentials)credentials).getUserName();
                    nthost = ((NTCredentials)credentials).getHost();
                }
                message = session.negotiate(domain, username, nthost, getVersion());
            }
            // サーバーのチャレンジがあれば、クライアントからの認証情報を行う。
            if (challengeMessage != null && challengeMessage.length > 0) {
                String userpass = ((UsernamePasswordCredentials)credentials).getPassword();
                message = session.authenticate(((UsernamePasswordCredentials)credentials).getUserName(),
                        userpass == null ? null : userpass.toCharArray(), challengeMessage);
                // Clearing the session and challenge lets a later call start a new negotiate
                // round.
                challengeMessage = null;
                session = null;
                complete = true;
            }
        } catch (NTLMException e) {
            complete = true;
            throw new AuthChallengeException(e.getMessage());
        }
        // If a session already exists and no challenge is stored, message stays null and the
        // result is an empty string.
        return encodeAuthorization(message);
    }

    public String getSchemeName() {
        return NAME;
    }
    /**
     * サーバーのチャレンジを取得する。
     */
    public void processChallenge(String challenge) throws MalformedChallengeException {
        // A bare "NTLM" challenge gives null, which authenticate treats the same as no challenge.
        challengeMessage = decodeAuthenticate(challenge);
    }
    /**
     * クレデンシャルからセッションを作る。
     * @param credentials クレデンシャル
     * @return クライアントセッション
     */
    protected ClientSession createSession(Credentials credentials) {
        NTLMProtocol protocol = PROTOCOL;
        int negotiateFlags = NEGOTIATE_FLAGS;
        // NTCredentialsExt overrides both protocol and flags together; any other credentials use
        // PROTOCOL and NEGOTIATE_FLAGS.
        if (credentials instanceof NTCredentialsExt) {
            protocol = ((NTCredentialsExt)credentials).getProtocol();
            negotiateFlags = ((NTCredentialsExt)credentials).getNegotiateFlags();
        }
        ClientSession session = new ClientSession(protocol);
        session.setClientConfigFlags(negotiateFlags);
        // DEBUG is static, so one setting covers every instance and is read when each session is
        // created.
        session.setDebug(DEBUG);
        return session;
    }

    /**
     * Returning null passes no version to negotiate; subclasses may override this.
     */
    protected byte[] getVersion() {
        return null;
    }
}
