package jp.co.velralio.xgp.sdip.ssa;

import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.sdip.authentication.AuthManagement;
import jp.co.velralio.xgp.sdip.authentication.AuthParameter;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

/**
 * 認証処理を担当するクラス
 *
 * 本クラスでは、ユーザ認証処理にAuthManagementを利用する。
 *
 */
public class AuthManagementHandler extends DefaultSAHandler {

	/**
	 * 認証管理マネージャ。
	 */
	private AuthManagement authManagement;

	/**
	 * 認証パラメータ
	 */
	private AuthParameter authParameter;

	/**
	 * 認証管理マネージャ　セッター
	 *
	 * @param authManagement
	 */
	public void setAuthManagement(AuthManagement authManagement) {
		this.authManagement = authManagement;
	}

	/**
	 * 認証パラメータ　セッター
	 *
	 * @param authParameter
	 */
	public void setAuthParamMap(AuthParameter authParameter) {
		this.authParameter = authParameter;
	}

	/**
	 * <p>
	 * 認証処理
	 * <p>
	 * ユーザ情報を基にAuthManagementで認証処理をする。
	 * <p>
	 *
	 * @param language
	 *            言語情報
	 * @param requestContext
	 *            各種リクエスト情報
	 * @param loginName
	 *            ロケール
	 * @return Subject
	 * @throws LoginException
	 *             認証エラー
	 * @throws {@link SSAException}
	 *             SSAException
	 * @see {@link javax.security.auth.login.LoginContext}
	 */
	public Subject login(String language, Map requestContext, String loginName) throws LoginException, SSAException {

		if (loginName == null) {
			if (SettingInfoGetter.getIsDebug())
				CommonUtils.logWrite("AuthManagementHandler",
						"login - language is null and is set to japanese language.");

			// Locale.JAPANESE.toString() is "ja", so a null loginName becomes "ja" before
			// AuthParameter is built.
			loginName = Locale.JAPANESE.toString();
		}
		AuthParameter aParam = null;

		// A configured AuthParameter takes priority. Once set, it is passed on every call, and the
		// language and loginName arguments are not used.
		if (this.authParameter == null) {
			// AuthParameterの作成
			Object obj = new Object();
			// A new Object is passed as the second AuthParameter argument on each call, so no
			// instance is shared between calls.
			aParam = new AuthParameter(language, obj, loginName);
		} else {
			aParam = this.authParameter;
		}

		// The manager is checked only here, at call time. An unset manager becomes SSAException
		// with BOOT_ERROR, and a LoginException from the manager is rethrown unchanged.
		try {
			// AuthManagementの設定を確認
			if (this.authManagement == null) {
				if (SettingInfoGetter.getIsDebug())
					CommonUtils.logWrite("AuthManagementHandler", "_authManager is null");
				throw new SSAException(SSAExceptionType.BOOT_ERROR,
						"instance of AuthManagementHandler can not be get");
			}

			// 認証処理
			return authManagement.login(aParam, requestContext);
		} catch (LoginException e) {
			// 認証エラーをそのまま返す
			throw e;
		}
	}

	/**
	 * 認証処理（Subject指定）
	 * <p>
	 * 指定されたSubjectを対象に、AuthManagementで認証処理をする。
	 * <p>
	 *
	 * @param language
	 *            言語情報
	 * @param subject
	 *            認証対象とするSubjectオブジェクト
	 * @param requestContext
	 *            各種リクエスト情報
	 * @param loginName
	 *            ロケール
	 * @return {@link Subject} 認証後のSubjectオブジェクト
	 * @throws LoginException
	 *             認証エラー
	 * @see {@link javax.security.auth.login.LoginContext}
	 */
	public Subject login(String language, javax.security.auth.Subject subject,
			Map requestContext, String loginName) throws LoginException {
		if (loginName == null) {
			if (SettingInfoGetter.getIsDebug())
				CommonUtils.logWrite("AuthManagementHandler",
						"login with subject - language is null and is set to japanese language.");

			// Same default as the other login: a null loginName becomes "ja".
			loginName = Locale.JAPANESE.toString();
		}
		AuthParameter aParam = null;
		if (this.authParameter == null) {
			Object obj = new Object();
			aParam = new AuthParameter(language, obj, loginName);
		} else {
			aParam = this.authParameter;
		}
		// A LoginException from the manager reaches the caller unchanged.
		try {
			return authManagement.login(aParam, subject,
					requestContext);
		} catch (LoginException ssiAuthErrException) {
			// 認証エラーをそのまま返す
			throw ssiAuthErrException;
		}
	}

	/**
	 * SAの終了処理
	 * <p>
	 * ログアウト処理を行う。<br>
	 * {@link AuthManagement#logout}
	 * </p>
	 *
	 * @see {@link javax.security.auth.login.LoginContext}
	 * @param language
	 *            言語情報
	 * @param loginName
	 *            ロケール
	 * @param subject
	 *            認証対象とするSubjectオブジェクト
	 * @exception LoginException
	 *                ログイン例外
	 */
	public void logout(String language, String loginName, Subject subject) throws LoginException {
		// Unlike the two login methods, a null loginName is not replaced here. It reaches
		// AuthParameter as given.
		AuthParameter aParam = null;
		if (this.authParameter == null) {
			Object obj = new Object();

			aParam = new AuthParameter(language, obj, loginName);
		} else {
			aParam = this.authParameter;
		}

		this.authManagement.logout(aParam, subject);
	}

	/**
	 * ログイン画面データの取得処理
	 * <p>
	 *
	 * ユーザ認証の為のログイン画面のUIデータをAuthManagementより取得するメソッド。
	 * <p>
	 * </p>
	 *
	 * @param language
	 *            言語情報
	 * @param loginName
	 *            ロケール
	 * @exception LoginException
	 *                ログイン例外
	 */
	public UIData loadAuthScreen(String language, String loginName) throws LoginException {
		// As in logout, a null loginName is passed on unchanged rather than defaulted to "ja".
		AuthParameter aParam = null;
		if (this.authParameter == null) {
			Object obj = new Object();

			aParam = new AuthParameter(language, obj, loginName);
		} else {
			aParam = this.authParameter;
		}
		return this.authManagement.getLoginUIData(aParam);
	}
}
