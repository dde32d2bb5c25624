package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * [概要] コンテキストの初期化処理クラス。
 */
public class ContextInitSecContext extends ContextAction implements PrivilegedAction {

    /** 受信したチャレンジトークン */
    private byte[] challengeToken;
    /** 応答するトークン */
    private byte[] responseToken;
    /** コンテキスト確立判定 */
    private boolean established;

    /**
     * コンストラクタ
     * @param context GSSコンテキスト
     */
    public ContextInitSecContext(GSSContext context) {
        super(context);
    }

    /**
     * 受信したチャレンジトークンを設定する。
     * @param challengeToken 受信したチャレンジトークン
     */
    public void setChallengeToken(byte[] challengeToken) {
        this.challengeToken = challengeToken;
    }

    /**
     * 応答するトークンを取得する。
     * <br/>
     * 応答するトークンが存在しない場合は null を返す。
     * @return 応答するトークン
     */
    public byte[] getResponseToken() {
        return responseToken;
    }

    /**
     * コンテキストが確立されたかどうかを返す。
     * <br/>
     * @return コンテキストが確立している場合は true、そうでない場合は false
     */
    public boolean isEstablished() {
        return established;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.sdip.util.auth.gssapi.GSSAction#execute()
     */
    final void execute() throws GSSException {
        // Both results are reset on every run, so a value from an earlier call is never returned.
        this.responseToken = null;
        this.established = context.isEstablished();
        // An already established context sends nothing further and leaves the response token null.
        if (!established) {
            // Throws NullPointerException if no challenge token has been set. For the first call
            // an empty array may be passed.
            this.responseToken = context.initSecContext(challengeToken, 0,
                    challengeToken.length);
            // Checked again because a single round trip can complete the context.
            this.established = context.isEstablished();
        }
    }
}
