/*
 * Calls dispose on the held GSS context as a ContextAction that is also a PrivilegedAction,
 * releasing the context's resources.
 */
package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * セキュリティコンテキストを解放します。
 */
public class ContextDispose extends ContextAction implements PrivilegedAction {

	/**
	 * コンストラクタ
	 * @param context セキュリティコンテキスト
	 */
	public ContextDispose(GSSContext context) {
		super(context);
	}

	/**
	 * GSS セキュリティコンテキストを解放します。
	 */
	void action() throws GSSException {
		context.dispose();
	}

}
