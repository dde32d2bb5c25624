/*
 * Authenticates a user to Active Directory with Kerberos by wrapping the JDK's Krb5LoginModule.
 * initialize saves the JAAS arguments, initializes the wrapped module and reads the profile ID.
 * login checks the profile and asks the callback handler only for a domain. It builds an
 * ActiveDirectoryServer and Krb5Config from them and runs LoginAction through KerberosClient.
 * LoginAction calls the wrapped module's login; on timeout, or when a particular system property
 * is set, it swaps in a fresh module initialized from the saved arguments. commit, abort and
 * logout go to whichever wrapped module is current, so initialize must come before login.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClient;
import jp.co.velralio.xgp.common.authentication.krb5.Krb5Config;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXLoginModule;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXTextInputCallback;

/**
 * ActiveDirectory のログインモジュール。
 *
 */
public class ActiveDirectoryLoginModule
		implements GSNXLoginModule
{
	/** KERBEROS ログインモジュール @see {@link Krb5LoginModule} */
	private Krb5LoginModule lm = new Krb5LoginModule();

	/**
	 * プロファイルＩＤ
	 */
	private String profileId = null;
	// --------------------------------------------------------------------------
	// - javax.security.auth.spi.LoginModule インターフェース
	// --------------------------------------------------------------------------
	/**
	 * 認証に失敗した場合に呼び出されます。<br>
	 */
	public boolean abort()
			throws LoginException
	{
		// Goes to the current wrapped module, which may be a replacement that LoginAction created
		// after a failed attempt.
		return this.lm.abort();
	}

	/**
	 * 認証に成功した場合に呼び出されます。<br>
	 *
	 */
	public boolean commit()
			throws LoginException
	{
		// Committing through the wrapped module places its principal and credentials into the
		// subject it was initialized with.
		return this.lm.commit();
	}

	/** 主体 */
	private Subject subject;
	
	/** コールバックハンドラ */
	private CallbackHandler callbackHandler;
	
	/** 共有化ステート */
	private Map sharedState;
	
	/** オプション */
	private Map options;
	
	/**
	 * 初期化します。<br>
	 *
	 * @param subject
	 *            LoginContext から取得した主体者
	 * @param callbackHandler
	 *            コールバック ハンドラ。<br>
	 *            ユーザの認証に必要な情報を取得するために、<br>
	 *            本メソッドがこのコールバックを介してアプリケーションと連携します。
	 * @param sharedState
	 *            全てのLoginModule 間で共有するステート情報
	 * @param options
	 *            このLoginModule 用に設定されたオプション設定
	 */
	public final void initialize(final Subject subject,
			final CallbackHandler callbackHandler, final Map sharedState,
			final Map options)
	{
		// These four are kept so LoginAction can initialize a replacement Krb5LoginModule with
		// exactly the same arguments.
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;

		// The wrapped module shares this subject and shared state, so what it commits lands in the
		// caller's subject.
		lm.initialize(subject, callbackHandler, sharedState, options);

		// The profile ID comes from the module options and is resolved into a profile only when
		// login runs.
		this.profileId = AbstractSimpleLoginModule.getProfileId(options);
		AuthenticationLog.debug("[ActiveDirectoryLoginModule]Getting profile ID: " + profileId);
	}

	/**
	 *
	 * ログイン処理を実行します。<br>
	 * コールバックからドメイン名を取得し、Kerberos で認証します。<br>
	 * @return
	 * 	ログイン成功時：TRUE <br>
	 * 	ログイン失敗時：FALSE <br>
	 */
	public boolean login() throws LoginException
	{
		// 経過時間の取得
		TimeStamp.log("ActiveDirectory authentication...");
		AuthenticationLog.debug("ActiveDirectoryLoginModule - " + this.profileId);

		// プロファイルの取得
		Profile mProfile = ProfileUtil.getProfile(this.profileId, "ActiveDirectory");
		// A missing profile fails the login with an exception rather than a false result.
		if (mProfile == null) {
			throw new LoginException("authentication profile is invalid.");
		}

		AuthenticationLog.debug("profile for ActiveDirectory: " + mProfile.getId());

		// 認証情報
		Callback[] callbacks = new  Callback[1];
		// Only the domain is requested here; the wrapped Krb5LoginModule gathers user name and
		// password through the same handler itself.
		callbacks[0] = new GSNXTextInputCallback("domain");

		// ユーザ情報の取得
		String userpassword = "";
		String domainName;
		try {
			// 認証情報取得
			this.callbackHandler.handle(callbacks);
			domainName = ((GSNXTextInputCallback)callbacks[0]).getText();
		} catch (java.io.IOException ioe) {

			// ログ
			AuthenticationLog.debug("IOException occurred.", ioe);

			// ログインエクセプション
			LoginException le = new LoginException("IOException " + ioe.getMessage());
			// Attaches the IOException as the cause, since LoginException offers only a message
			// constructor.
			ExceptionHelper.initCause(le, ioe);
			throw le;
		} catch (UnsupportedCallbackException ce) {
			// The guard skips building the class-name message when debug logging is off.
			if (AuthenticationLog.isDebugEnabled()) {
				AuthenticationLog.debug("Some callback doesn't handled - " + ce.getCallback().getClass(), ce);
			}
			// ログインエクセプション
			LoginException le = new LoginException("Error:" +
					ce.getCallback().toString() +
					" not available to garner authentication information from the user");

			ExceptionHelper.initCause(le, ce);
			throw le;
		}

		AuthenticationLog.debug("domainName=" + domainName);

		Boolean success;
		try {
			// ActiveDirectoryServer を取得します
			final ActiveDirectoryServer server = new ActiveDirectoryServer(mProfile.getId(), domainName);

			// Krb5Config の上書き
			final Krb5Config conf = new Krb5Config(server);

			// Kerberos の認証
			success = (Boolean)(KerberosClient.executeAction(conf, new LoginAction()));

			// 経過時間の取得
			TimeStamp.log("ActiveDirectory authentication succeeded");

		} catch (final RuntimeException re) {
			// 経過時間の取得
			TimeStamp.log("ActiveDirectory authentication failed");
			// Runtime failures are rethrown unchanged after the failure time is logged.
			throw re;
		} catch (final Exception e) {
			// 経過時間の取得
			TimeStamp.log("ActiveDirectory authentication failed");

			// A LoginException from the wrapped module passes through untouched; any other checked
			// exception is wrapped with its message and cause.
			if(e instanceof LoginException) {
				throw (LoginException)e;
			}
			LoginException le = new LoginException(e.getMessage());
			ExceptionHelper.initCause(le, e);
			throw le;
		}
		// Returns the wrapped module's login result, as boxed by LoginAction.
		return success.booleanValue();
	}

	/**
	 * ログアウト処理を実行します。<br>
	 */
	public boolean logout() throws LoginException
	{
		return this.lm.logout();
	}
	
	/**
	 * Krb5ログインマネージャを設定します
	 * @param lm 設定するログインマネージャ
	 */
	void setLoginModule(Krb5LoginModule lm) {
		// Swaps the wrapped module; initialize is not called on the new one here.
		this.lm = lm;
	}
	
	/**
	 * Krb5ログインマネージャを取得します
	 * @return Krb5ログインマネージャ
	 */
	Krb5LoginModule getLoginModule() {
		return this.lm;
	}

	/**
	 * ログインアクション
	 */
	private class LoginAction implements KerberosClient.Action {

		/* （非 Javadoc）
		 * @see jp.co.velralio.xgp.common.authentication.krb5.KerberosClient.Action#run(java.lang.String)
		 */
		public Object run(String domainName) throws Exception {

			// java.security.krb5.confチェック
			String configPath = System.getProperty("java.security.krb5.conf");
			// Logs the configured Kerberos config path, its absolute form and whether a file
			// exists there, for diagnosing the config that Krb5Config writes.
			if (null != configPath) {
				File file = new File(configPath);
				AuthenticationLog.debug("java.security.krb5.conf " + configPath + " => " + file.getAbsolutePath() + " " +  file.isFile());
			} else {
				AuthenticationLog.debug("java.security.krb5.conf is null.");
			}

			// 経過時間計測
			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;
			try {
				// Boxed because Action.run returns Object; a LoginException skips this and goes to
				// the handler below.
				return this.success(lm.login());
			} catch (LoginException pe) {

				// 経過時間
				elapsedTime =  System.currentTimeMillis() - startTime;

				// タイムアウト判定
				AuthenticationLog.debug(pe);

				// KerberosClient.isTimeout decides from the exception and the milliseconds elapsed
				// since the call started.
				if (KerberosClient.isTimeout(pe, elapsedTime)){
					// タイムアウト
					AuthenticationLog.debug("timeout occurred.");
					// The timed-out module is aborted, then replaced by a fresh one initialized
					// from the saved arguments, so later commit, abort and logout calls go to the
					// new instance.
					lm.abort();
					// タイムアウトの場合、lm を再生成させる
					lm = new Krb5LoginModule();
					lm.initialize(subject, callbackHandler, sharedState, options);
				} else {
					// dsdk 環境の場合も lm を再生成させる
					if (System.getProperty("dsdk.dsdk.version")  != null) {
						// The same abort-and-replace happens whenever this system property is set,
						// even when the failure was not a timeout.
						lm.abort();
						lm = new Krb5LoginModule();
						lm.initialize(subject, callbackHandler, sharedState, options);
					}
				}
				// The original exception is always rethrown; a replacement only affects later
				// calls.
				throw pe;
			}
		}

		/**
		 * 認証成功時処理
		 * @param succeeded
		 * @return Object
		 */
		private Object success(boolean succeeded) {
			return new Boolean(succeeded);
		}
	}
}
