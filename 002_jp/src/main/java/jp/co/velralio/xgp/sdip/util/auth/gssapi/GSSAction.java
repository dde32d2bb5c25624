package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import java.security.PrivilegedAction;

import org.ietf.jgss.GSSException;

/**
 * GSS-API アクションのためのサポートクラスです。
 * <p>
 * <i>action</i> で発生した GSSException は保持され、<i>getException</i> で取得できます。
 * </p>
 */
public abstract class GSSAction implements PrivilegedAction {

	protected GSSException exception;

	/**
	 * GSS-API セキュリティアクションを実行します。
	 * 
	 * @exception GSSException GSS-API オペレーションが失敗した場合
	 */
	abstract void action() throws GSSException;

	/**
	 * 直前の実行で発生した例外を返します。
	 * 
	 * @return 直前の GSS-API オペレーションにおける GSSException
	 */
	public GSSException getException() {
		return exception;
	}

	/**
	 * アクションを実行し、発生した GSSException を保持します。
	 */
	public final Object run() {
		try {
			// Cleared first so a reused action never reports the exception from an earlier run.
			exception = null;
			action();
		} catch (GSSException e) {
			exception = e;
		}
		return null;
	}

}
