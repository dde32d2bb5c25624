/*
 * Performs one initiator round of GSS context negotiation. The caller sets the peer's token, runs
 * the action, and then reads the response token to send and whether the context is now
 * established.
 */
package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * コンテキスト確立操作のために、相手とのネゴシエーションを行います。
 * <p>
 * GSSコンテキストを使ってInitSecContextメソッドを実行します。 これにより、GSSコンテキストを初期化もしくは継続することができます。
 * </p>
 */
public class ContextInitSecContext extends ContextAction implements PrivilegedAction {

	private byte[] challengeToken;
	private byte[] responseToken;
	private boolean isEstablished;

	/**
	 * コンストラクタ
	 * @param context GSSセキュリティコンテキスト
	 */
	public ContextInitSecContext(GSSContext context) {
		super(context);
	}

	/**
	 * challengeTokenメンバ変数の値を変更します。
	 * @param challengeToken 相手から受け取ったトークン
	 */
	public void setChallengeToken(byte[] challengeToken) {
		this.challengeToken = challengeToken;
	}

	/**
	 * 相手とネゴシエーションを行うためのレスポンストークンを取得します。
	 */
	public byte[] getResponseToken() {
		return responseToken;
	}

	/**
	 * コンテキストが確立されているかどうかを返します。
	 * @return true= コンテキストが確立されている、false= まだ確立されていない
	 */
	public boolean isEstablished() {
		return isEstablished;
	}

	/**
	 * 指定されたチャレンジトークンを InitSecContext メソッドの入力として使用し、
	 * コンテキストの初期化または継続を行います。 生成されたトークンは、レスポンストークンとして使用可能です。
	 */
	void action() throws GSSException {
		// The response is cleared first, so a run on an already established context reports null
		// instead of the previous round's token.
		this.responseToken = null;
		isEstablished = context.isEstablished();
		if (!isEstablished) {
			// challengeToken must be set before this runs, because its length is read here. The
			// returned token may be null when nothing needs to be sent.
			this.responseToken = context.initSecContext(challengeToken, 0, challengeToken.length);
			isEstablished = context.isEstablished();
		}
	}
}
