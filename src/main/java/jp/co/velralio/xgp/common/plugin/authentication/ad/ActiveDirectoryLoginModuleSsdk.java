/*
 * Authenticates a user to Active Directory through the ssdk KerberosClient library instead of the
 * JDK login module. login collects user name, password and domain through callbacks, rejects an
 * empty name, checks the profile and runs LoginAction through KerberosClientSsdk.
 * KerberosClientSsdk calls back with a principal name, domain and password. LoginAction points the
 * library at the JVM's Kerberos config path, sets it up from the saved user name and the supplied
 * password, and logs in. commit adds a KerberosPrincipalSsdk and an SsdkToken to the subject and
 * keeps both fields, so logout can remove exactly those entries before logging the client out.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.ssdk.common.Property;
import jp.co.velralio.ssdk.common.SsdkClientException;
import jp.co.velralio.ssdk.kerberos.KerberosClient;
import jp.co.velralio.xgp.common.authentication.AbstractSimpleLoginModule;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosClientSsdk;
import jp.co.velralio.xgp.common.authentication.krb5.KerberosPrincipalSsdk;
import jp.co.velralio.xgp.common.authentication.krb5.SsdkToken;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.util.ExceptionHelper;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXLoginModule;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXNameCallback;
import jp.co.velralio.xgp.sdip.authentication.sdk.GSNXTextInputCallback;

/**
 * ActiveDirectory のログインモジュール。<br>
 *
 */
public class ActiveDirectoryLoginModuleSsdk
		implements GSNXLoginModule
{
	/** Kerberosクライアント */
	private KerberosClient lm = new KerberosClient();

	/**
	 * プロファイルＩＤ
	 */
	private String profileId = null;
	// --------------------------------------------------------------------------
	// - javax.security.auth.spi.LoginModule インターフェース
	// --------------------------------------------------------------------------
	/**
	 * 認証に失敗した場合に呼び出されます。
	 */
	public boolean abort()throws LoginException
	{
		try {
			// Only logs the client out; any principal and token a prior commit added stay in the
			// subject until logout.
			return this.lm.logout();
		} catch (SsdkClientException sce) {
			// The library exception is reduced to its message; no cause is attached.
			throw new LoginException(sce.getMessage());
		}
	}

	/**
	 * 認証に成功した場合に呼び出されます。<br>
	 * 主体者に KerberosPrincipalSsdk と資格情報を登録します。<br>
	 *
	 */
	public boolean commit() throws LoginException
	{

		// KerberosPrincipalSsdk を作成
		try {
			// The principal name is read from the client's current token, so commit must follow a
			// successful login.
			this.principal = new KerberosPrincipalSsdk(this.lm.getKrbClientPrincipalName(this.lm.getSsdkToken()));
			subject.getPrincipals().add(this.principal);
		} catch (SsdkClientException e) {
			// ログ KerberosPrincipalSsdk が作られなかったことを意味する
			e.printStackTrace();
			// A missing principal is only logged; commit goes on to register the token.
			AuthenticationLog.error("Failed to add KerberosPrincipalSsdk.", e);
		}

		// 資格情報を登録
		this.token = new SsdkToken(this.lm.getSsdkToken());
		// logout later removes this exact instance from the private credentials.
		subject.getPrivateCredentials().add(this.token);
		// Reports success even when the principal could not be created.
		return true;
	}

	/** 主体 */
	private Subject subject;

	/** commit で登録した主体者 */
	private KerberosPrincipalSsdk principal;

	/** commit で登録した資格情報 */
	private SsdkToken token;

	/** コールバックハンドラ */
	private CallbackHandler callbackHandler;

	/** 共有化ステート */
	private Map sharedState;

	/** オプション */
	private Map options;

	/**
	 * ユーザ名
	 */
	private String username;

	/**
	 * 初期化します。<br>
	 *
	 * @param subject
	 *            LoginContext から取得した主体者
	 * @param callbackHandler
	 *            コールバック ハンドラ。<br>
	 *            ユーザの認証に必要な名前とパスワードを取得するために、<br>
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
		// Stored for commit and logout, and for the re-initialization LoginAction performs after a
		// timeout; unlike the JDK-based module, nothing is initialized on the client here.
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;

		// The profile ID comes from the module options and is resolved only when login runs.
		this.profileId = AbstractSimpleLoginModule.getProfileId(options);
		AuthenticationLog.debug("[ActiveDirectoryLoginModule]Getting profile ID: " + profileId);
	}

	/**
	 * ログイン処理を実行します。<br>
	 * コールバックからユーザ名・パスワード・ドメイン名を取得し、Kerberos で認証します。<br>
	 * この時点では、まだログオンした主体者は定義されません<br>
	 * （主体者の定義はcommit() で行います。<br>
	 * @return
	 * 	ログイン成功時：TRUE <br>
	 * 	ログイン失敗時：FALSE <br>
	 */
	public boolean login() throws LoginException
	{

		/* ****************************************************************
		 * トレース
		 ***************************************************************** */

		// 経過時間の取得
		TimeStamp.log("ActiveDirectory authentication...");
		AuthenticationLog.debug("ActiveDirectoryLoginModule - " + this.profileId);

		/* ****************************************************************
		 * 初期化
		 ***************************************************************** */

		// 認証情報
		Callback[] callbacks = new  Callback[3];
		// The order matters: indexes 0, 1 and 2 are read back below as name, password and domain.
		callbacks[0] = new GSNXNameCallback("User name");
		callbacks[1] = new PasswordCallback("Password", false);
		callbacks[2] = new GSNXTextInputCallback("domain");

		// ユーザ情報の取得
		String username;
		String userpassword = null;
		String domainName;

		try {

			/* ****************************************************************
			 * コールバックからユーザ名・パスワード・ドメインを取得
			 ***************************************************************** */

			// コールバック処理実行
			this.callbackHandler.handle(callbacks);

			// ユーザ名の取得
			username = ((GSNXNameCallback)callbacks[0]).getName();

			// パスワードの取得
			PasswordCallback password = (PasswordCallback)callbacks[1];
			// A null password leaves userpassword null, and it is passed on to KerberosClientSsdk
			// that way.
			if (password.getPassword() != null) {
				// Turns the callback's char array into a String for KerberosClientSsdk.
				userpassword = String.valueOf(((PasswordCallback)callbacks[1]).getPassword());
			}

			// ドメインの取得
			domainName = ((GSNXTextInputCallback)callbacks[2]).getText();

		} catch (java.io.IOException ioe) {

			// ログ
			AuthenticationLog.debug("IOException occurred.", ioe);

			// ログインエクセプション
			LoginException le = new LoginException("IOException " + ioe.getMessage());
			ExceptionHelper.initCause(le, ioe);
			throw le;
		} catch (UnsupportedCallbackException ce) {

			// ログインエクセプション
			LoginException le = new LoginException("Error:" +
					ce.getCallback().toString() +
					" not available to gather authentication informations from the user");
			// The message names the callback the handler could not serve; the callback exception
			// is kept as the cause.
			AuthenticationLog.debug(le.getMessage(), ce);
			ExceptionHelper.initCause(le, ce);

			throw le;
		}

		// ユーザ名チェック
		if ("".equals(username)) {
			// Only an empty name is rejected; a null name passes, since "".equals(null) is false.
			throw new LoginException("Illegal user name");
		}

		// ユーザ名保持
		this.username = username;

		// プロファイルの取得
		Profile mProfile = ProfileUtil.getProfile(this.profileId, "ActiveDirectory");
		// A missing profile fails the login with an exception rather than a false result.
		if (mProfile == null) {
			throw new LoginException("authentication profile is invalid.");
		}

		AuthenticationLog.debug("profile for ActiveDirectory: " + mProfile.getId());

		AuthenticationLog.debug("domainName=" + domainName);

		// 初期化
		Boolean success;

		try {

			// プロファイルID・ドメインからActiveDirectoryServerを取得
			final ActiveDirectoryServer server = new ActiveDirectoryServer(mProfile.getId(), domainName);

			/* ****************************************************************
			 * 認証実行
			 ***************************************************************** */

			// 認証アクション実行
			success = (Boolean)(KerberosClientSsdk.executeAction(server, domainName, userpassword, new LoginAction()));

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

			// A LoginException passes through untouched; other checked exceptions are wrapped with
			// message and cause.
			if(e instanceof LoginException) {
				throw (LoginException)e;
			}
			LoginException le = new LoginException(e.getMessage());
			ExceptionHelper.initCause(le, e);
			throw le;
		}

		// True only when LoginAction's client login succeeded; every failure above throws instead.
		return success.booleanValue();
	}

	/**
	 * ログアウト処理を実行します。<br>
	 */
	public boolean logout() throws LoginException
	{
		try {
			// Removes only the principal and token this instance added in commit, leaving other
			// entries in the subject alone.
			if (this.subject != null) {
				if (this.principal != null) {
					this.subject.getPrincipals().remove(this.principal);
				}
				if (this.token != null) {
					this.subject.getPrivateCredentials().remove(this.token);
				}
			}
			this.principal = null;
			this.token = null;
			// With subject cleared, a repeated logout skips the removal step, but the client
			// logout still runs each time.
			this.subject = null;
			return this.lm.logout();
		} catch (SsdkClientException e) {
			// Only the library's message is kept; the cause is not attached.
			throw new LoginException("KerberosClient#logout Error: " + e.getMessage());
		}
	}

	/**
	 * ログインアクション
	 */
	private class LoginAction implements KerberosClientSsdk.Action {

		/* （非 Javadoc）
		 * @see jp.co.velralio.xgp.common.authentication.krb5.KerberosClientSsdk.Action#run(java.lang.String, java.lang.String, java.lang.String)
		 */
		public Object run(String principalName, String domainName, String pass) throws Exception {
			// 経過時間計測
			long startTime = System.currentTimeMillis();
			long elapsedTime = 0;

			try {
				// java.security.krb5.confチェック
				String configPath = System.getProperty("java.security.krb5.conf");
				if (null != configPath) {
					File file = new File(configPath);
					// Logs the config path, its absolute form and whether a file exists there, for
					// diagnosing the config the library will read.
					AuthenticationLog.debug("java.security.krb5.conf " + configPath + " => " + file.getAbsolutePath() + " " +  file.isFile());
				} else {
					AuthenticationLog.debug("java.security.krb5.conf is null.");
				}

				final HashMap<String,String> sysProp = new HashMap<String,String>();
            	// Hands the JVM's Kerberos config path to the library under its own key; the value
            	// is null when the JVM property is unset.
            	sysProp.put("jp.co.velralio.ssdk.kerberos.conf", configPath);
            	lm.setSystemProperty(sysProp);

				// Built from the user name saved in login and the password KerberosClientSsdk
				// passes in.
				final HashMap loginProp = 
                        Property.createDefaultLoginProperty(username, pass);
				// A failed setup is only logged; the login attempt still follows.
				if (!lm.setup(loginProp)) {
					AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). Error: setup failed.");
				}

				// クライアントライブラリ ログイン
    			if (lm.login()) {
    				AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). succeeded.");
    				// A false login result does not return here but falls through to the false
    				// result at the end of the method.
    				return new Boolean(true);
    			} else {
    			    AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). Error: login failed.");
    			}

			} catch (Exception e) {

				// 経過時間
				elapsedTime =  System.currentTimeMillis() - startTime;

				// タイムアウト判定
				AuthenticationLog.debug("ActiveDirectoryLoginModuleSsdk.LoginAction#run(). server is " + principalName, e);

				// Only thrown exceptions are tested for timeout; a plain false login result never
				// reaches this check.
				if (KerberosClientSsdk.isTimeout(e, elapsedTime)){
					// タイムアウト
					AuthenticationLog.debug("timeout occurred.");
					// On timeout the client is logged out through abort and replaced. initialize
					// then only re-stores the saved arguments and profile ID, so the new client
					// starts unconfigured until the next setup.
					abort();
					// タイムアウトの場合、lm を再生成させる
					lm = new KerberosClient();
					initialize(subject, callbackHandler, sharedState, options);
				}

				// The original exception is always rethrown, whether or not it was a timeout.
				throw e;
			}
			
			// Reached when the client login returns false, which makes login() return false to
			// JAAS.
			return new Boolean(false);
		}
	}

}
