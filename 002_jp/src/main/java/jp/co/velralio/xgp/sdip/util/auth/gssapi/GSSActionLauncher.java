package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSException;

/**
 * GSS-API セキュリティアクションを、指定されたサブジェクトのもとで起動します。
 * <p>
 * サブジェクトが指定されていない場合は、アクションを直接実行します。
 * </p>
 */
public class GSSActionLauncher {

	private Subject subject;

	/**
	 * サブジェクトを指定せずにセキュリティアクションを起動するコンストラクタです。
	 */
	public GSSActionLauncher() {
	}

	/**
	 * サブジェクトを指定してセキュリティアクションを起動するコンストラクタです。
	 * @param subject サブジェクト
	 */
	public GSSActionLauncher(Subject subject) {
		this.subject = subject;
	}

	/**
	 * サブジェクトを返します。
	 * @return サブジェクト
	 */
	public Subject getSubject() {
		return subject;
	}

	/**
	 * GSSアクションを実行します。
	 * @param action GSSアクション
	 * @exception GSSException 実行中に例外が発生した場合
	 */
	public void doAction(GSSAction action) throws GSSException {
		// Without a Subject the action runs under the current access control context.
		if (subject == null) {
			action.run();
		} else {
			Subject.doAs(subject, action);
		}
		// The exception captured inside run is rethrown here, so callers see ordinary
		// checked-exception behaviour.
		GSSException exception = action.getException();
		if (exception != null) {
			throw exception;
		}
	}
}
