/*
 * Holds one login state for the application: a shared instance keeps the logged-in Subject, its
 * profile name and preset user data, while static fields keep the SSO Subject and parameters and a
 * derived "active" Subject. setSsoSession stores the SSO data. createSubject and refreshSubject
 * turn it into the active Subject by an SSA login with no profile. login merges SSO, preset and
 * screen values into one map, logs in through SsaAdapter, then runs a project ACL check and a
 * custom path check, and clears the state if either fails. Nearly every state change runs under
 * the static lock. logout releases the user login and clearSession releases the SSO side.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.AuthException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlUtils;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.util.sso.DelegationConfiguration;
import jp.co.velralio.xgp.sdip.util.sso.SubjectFactory;

import org.kxml2.kdom.Document;

/**
 * <p>
 * Title:LoginManager
 * </p>
 * <p>
 * Description:ログインと発行Subjectの管理を担うクラス。
 * </p>
 *
 */
public class LoginManager {

	/**
	 * ログインマネージャ
	 */
	private static LoginManager instance = new LoginManager();

	/**
	 * カスタム認可チェッカー
	 */
	private static CustomAuthenticationChecker authChecker = CustomAuthenticationChecker.getInstance();

	/**
	 * ロックオブジェクト
	 */
	private static final Object lock = new Object();

	/**
	 * ユーザ情報
	 */
	private Map presetUserInfo = null;

	/**
	 * 必要入力項目ID群(paramId)
	 */
	private List requiredParamIds = null;

	/**
	 * ログイン結果のSubject
	 */
	private Subject loginSubject = null;

	/**
	 * ログインしたプロファイル名
	 */
	private String authProfile = null;

	/**
	 * SSO時に渡されるユーザ情報
	 */
	private static Map ssoParams = null;

	/**
	 * SSO用に保持したSubject
	 */
	private static Subject ssoSubject = null;

	/**
	 * 現在アクティブなSubject
	 */
	private static Subject activeSubject = null;

	/**
	 * 画面を先に取得するかパネル内メンバ情報を先にするかの設定(デフォルトは画面を先に取得する)<br>
	 * false:パネル内メンバを先に取得する
	 */
	private boolean isScreenInfoFirstPriority = true;

	/**
	 * コンストラクタ
	 */
	private LoginManager() {
		// なにもしない
	}

	/**
	 * @return LoginManager
	 */
	public static LoginManager getInstance() {
		// The instance is created eagerly when the class loads, so every caller gets the same
		// object and shares its login fields.
		return instance;
	}

	/**
	 * ログイン情報を初期化する
	 * @param presetUserInfo 事前ユーザ情報
	 * @param requiredParamIds 必須ユーザ情報項目ID群
	 */
	public void init(final Map presetUserInfo, final ArrayList requiredParamIds) {
		// Both references are stored as given, not copied. logout sets them back to null, so init
		// must run again before the next login that needs preset data.
		this.presetUserInfo = presetUserInfo;
		this.requiredParamIds = requiredParamIds;
	}

	/**
	 * ユーザ事前情報を取得する
	 * @return ユーザ情報
	 */
	public Map getPresetUserInfo() {
		return this.presetUserInfo;
	}

	/**
	 * ユーザ入力必須項目IDリストを取得する
	 * @return ユーザ入力必須項目IDリスト
	 */
	public List getRequiredParamIds() {
		return this.requiredParamIds;
	}

	/**
	 * 再ログイン
	 * <p>
	 * ログイン済みの場合は、アクティブなSubjectを再生成し、<br>
	 * 同じプロファイルでSSOログインし直す<br>
	 *
	 * @return Subject ログイン済みの場合は再ログインしたSubject。<br>
	 *         未ログインの場合は、refreshSubjectの戻り値<br>
	 * @throws SSAException SSAError発生時
	 * @throws AuthException ログインまたは認可に失敗した場合
	 */
	public Subject renewLoginSubject() throws SSAException, AuthException {
		Subject subLoginSubject = null;

		// There are three outcomes. If logged in with a profile, the active Subject is rebuilt and
		// the login is redone through SSO. If logged in without a profile, loginSubject is
		// returned unchanged. If not logged in, the result of refreshSubject is returned, which is
		// null when no SSO Subject is held.
		if (loginSubject != null) {
			if (authProfile != null) {
				refreshSubject();
				// The application language goes to loginWithSSO, whereas login always passes
				// Locale.JAPANESE.toString(), which is "ja".
				final String language = XgSDiPApplication.getAppInforMgr().getAppLanguage();
				// loginWithSSO returns null when no SSO Subject or SSO parameters are held; in that
				// case the current loginSubject is kept.
				final Subject renewedSubject = LoginManager.getInstance().loginWithSSO(authProfile, language);
				if (renewedSubject != null) {
					loginSubject = renewedSubject;
				}
			}
			subLoginSubject = loginSubject;
		} else {
			subLoginSubject = refreshSubject();
		}

		return subLoginSubject;
	}

	/**
	 * ログイン済のSubjectを取得する。
	 * <p>
	 * まだ無い場合は、Subjectを作成して返す。<br>
	 * RIS版SSO時は、ユーザ依存のContentWindowが
	 * 作成されてしまうことを防ぐため、
	 * SSO用に保持したSubjectのクローンを返す。
	 *
	 * @return Subject
	 * @throws SSAException SSAエラー発生時
	 */
	public Subject getLoginSubject() throws SSAException {
		Subject subLoginSubject = null;

		// The order of choice is the user login first. Next, on RIS with delegation SSO, the
		// active Subject or else the stored SSO Subject, which may be null. Otherwise a Subject
		// derived from SSO data, which is also null when none is held.
		if (loginSubject != null) {
			subLoginSubject = this.loginSubject;
		} else if (XgAppUtil.isRIS() && DelegationConfiguration.isDelegationSSO()) {
			if (activeSubject != null) {
				subLoginSubject = activeSubject;
			} else {
				subLoginSubject = ssoSubject;
			}
		} else {
			subLoginSubject = createSubject();
		}

		return subLoginSubject;
	}

	/**
	 * 認証／認可を行い、ログイン状態に遷移させます。
	 *
	 * @param document ログイン時の処理で使用する情報が記載されたXMLDocument
	 * @return Subject ログインに成功した後に生成されたSubjectオブジェクトを返します。
	 * @exception AuthException ログインに失敗した場合に発生します。
	 * @exception ACLException ACLエラー発生時
	 * @throws SSAException SSAエラー発生時
	 */
	public Subject login(final Document document) throws SSAException, AuthException, ACLException {

		// The whole sequence runs under the static lock, so the merge, SSA login, ACL check and
		// custom check do not interleave with setSsoSession, logout or clearSession.
		synchronized (lock) {
			// デフォルト認証情報を生成
			final Map defaultUserInfo = new HashMap();

			// SSOで渡されたユーザ情報をユーザ情報マップにセットする
			if (ssoParams != null) {
				// Each putAll overwrites keys already present, so precedence is screen values over
				// preset values over SSO values. For example, SSO authProfile "A" with screen
				// authProfile "B" gives "B".
				defaultUserInfo.putAll(ssoParams);
			}

			// 事前ユーザ情報をユーザ情報マップにセットする
			if (presetUserInfo != null) {
				defaultUserInfo.putAll(presetUserInfo);
			}

			// When this flag is false, screen data is not read here at all, and only SSO and
			// preset values feed the login.
			if (isScreenInfoFirstPriority) {
				// ユーザ情報マップにスクリーン情報からユーザ関連情報を取得してセットする
				final Map allSceenDataTexts = XmlUtils.getAllSceenDataTexts(document, "property", "id");
				// getAllSceenDataTexts can return null, and that case is skipped rather than
				// passed to putAll.
				if (allSceenDataTexts != null) {
					defaultUserInfo.putAll(allSceenDataTexts);
				}
			}

			// プロファイル名（ログインするプロファイル）の取得
			authProfile = (String) defaultUserInfo.get("authProfile");

			// SSO用のSubjectが無い場合はSubjectを渡さずにログインする
			if (ssoSubject == null) {
				// authProfile is null here when no source supplied an "authProfile" key, and that
				// null is passed to the SSA login.
				loginSubject = SsaAdapter.getInstance().login(authProfile, defaultUserInfo, Locale.JAPANESE.toString());
			} else {
				loginSubject = SsaAdapter.getInstance().login(authProfile, ssoSubject, defaultUserInfo,
						Locale.JAPANESE.toString());
			}

			//
			// カスタム認可チェック (認可チェックのみ)
			//
			final String projectId = (String) ViewState.getInstance().getCurrentProjInfos()
					.get("ProjectId");

			// On ACL failure the session just opened is logged out, and loginSubject and
			// authProfile are cleared.
			if (SsaAdapter.getInstance().isAccessibleWithACL(loginSubject, projectId) == false) {
				// ACLエラー
				try {
					// The finally block clears the fields even if logout throws. In that case the
					// logout exception propagates instead of the ACLException.
					SsaAdapter.getInstance().logout(loginSubject, authProfile);
				} finally {
					authProfile = null;
					loginSubject = null;
				}
				throw new ACLException("None ACL");
			}

			// The flow XML for the current project is found under the product data path plus
			// "tmp/xg-apl/screen/", and the static checker is re-initialised with the new Subject
			// on every login.
			final String location = XgSDiPApplication.getAppInforMgr().getProductDataPath();
			final String xmlPath4CurrentPresentatinonAsset = XgAppUtil.getFlowXml4CurrentPrj(location
					+ "tmp/xg-apl/screen/");
			authChecker.init(xmlPath4CurrentPresentatinonAsset, loginSubject);
			// When no valid path exists, the login fields are cleared and AuthException is raised.
			// authProfile is cached in ViewState only after both checks pass.
			if (authChecker.isExistValidPath() == false) {
				// カスタム認可エラー
				authProfile = null;
				loginSubject = null;
				throw new AuthException("Custom Authentication Faile");
			}
			ViewState.getInstance().cacheTempData("authProfile", authProfile);

			return this.loginSubject;
		}
	}

	/**
	 * Login with SSO Domain.
	 *
	 * SSO用に保持したSubjectとユーザ情報でログインするメソッド。
	 * @param profile String プロファイル名（ログインするプロファイル）
	 * @param language String SSOドメインの言語
	 * @return Subject 新しく作成したSubject。SSO情報が無い場合はnull
	 * @throws SSAException ログインに失敗した場合
	 * @throws AuthException 認可に失敗した場合
	 *
	 */
	public Subject loginWithSSO(final String profile, final String language) throws SSAException, AuthException {

		synchronized (lock) {
			// When either SSO value is missing, the method returns null before touching
			// authProfile or loginSubject. renewLoginSubject relies on that null to keep its
			// current Subject.
			if (ssoSubject == null || ssoParams == null) {
				return null;
			}

			authProfile = profile;
			loginSubject = SsaAdapter.getInstance().login(authProfile, ssoSubject, ssoParams, language);

			final String location = XgSDiPApplication.getAppInforMgr().getProductDataPath();
			final String xmlPath4CurrentPresentatinonAsset = XgAppUtil.getFlowXml4CurrentPrj(location
					+ "tmp/xg-apl/screen/");
			// This runs the same custom path check as login, against the Subject just obtained
			// with the SSO parameters.
			authChecker.init(xmlPath4CurrentPresentatinonAsset, loginSubject);
			if (authChecker.isExistValidPath() == false) {
				// カスタム認可エラー
				authProfile = null;
				loginSubject = null;
				throw new AuthException("Custom Authentication Faile");
			}

			return loginSubject;
		}
	}


	/**
	 * ログアウトを行います。
	 *
	 */
	public void logout() {
		synchronized (lock) {
			// Nothing happens unless both the Subject and the profile are set. Any logout
			// exception is swallowed, and the finally block always clears the four user fields.
			// The static SSO fields stay as they are; clearSession handles those.
			if (loginSubject != null && authProfile != null) {
				try {
					SsaAdapter.getInstance().logout(loginSubject, authProfile);
				} catch (Exception e) {
					// 例外は無視する
				} finally {
					loginSubject = null;
					authProfile = null;
					this.presetUserInfo = null;
					this.requiredParamIds = null;
				}
			}
		}
	}

	/**
	 * SSO用に保持したユーザ名を返す<br>
	 *
	 * @return String ユーザ名
	 */
	public String getSsoUserName() {
		if (null != ssoParams) {
			// This returns null both when no SSO parameters are held and when they have no
			// user-name entry.
			return (String) ssoParams.get(AuthEventNotification.USER_NAME_ID);
		} else {
			return null;
		}
	}

	/**
	 * SSO用に保持したパスワードを返す<br>
	 *
	 * @return String パスワード
	 */
	public String getSsoPassword() {
		if (null != ssoParams) {
			return (String) ssoParams.get(AuthEventNotification.PASSWORD_ID);
		} else {
			return null;
		}
	}

	/**
	 * 保持するパスワードの有無を返します。<br>
	 * @return true パスワードあり false パスワードなし
	 */
	public boolean hasSsoPassword() {
		if (null != ssoParams) {
			// This is true only when SSO parameters exist and the password entry is non-null. In
			// RIS delegation SSO, setSsoSession removes that entry, so the result becomes false.
			if (null != ssoParams.get(AuthEventNotification.PASSWORD_ID)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * SSO用のSubjectとユーザ情報のMapをセットする<br>
	 * RIS版では、渡されたSubjectとパネルセッションのSubjectを<br>
	 * コピーしたクローンを保持する<br>
	 *
	 * @param session SSOログイン時に取得したSubject
	 * @param params SSOログイン時に取得したユーザ情報のMap
	 */
	static void setSsoSession(final Subject session, final Map params) {
		synchronized (lock) {
			// On RIS the stored Subject is a new one filled from both the given Subject and the
			// panel session's Subject. If copying throws IOException, the trace is printed and the
			// clone keeps whatever was already copied.
			if (XgAppUtil.isRIS()) {
				final Subject clone = new Subject();
				try {
					final Subject icelandSubject = IcelandManager.getPanelSession().getSubject();
					Log.log(LoginManager.class, "IcelandManager.getPanelSession().getSubject() is " + icelandSubject);
					SubjectFactory.copySubject(clone, session);
					SubjectFactory.copySubject(clone, icelandSubject);
				} catch (final IOException e) {
					e.printStackTrace();
				}
				Log.log(LoginManager.class, "Clone subject is " + clone);

				// The entry is removed from the caller's map itself, because that same map is then
				// stored as ssoParams. With no password, createSubject later adds
				// "krbAuthentication"="false" on RIS.
				if (DelegationConfiguration.isDelegationSSO()) {
					// パスワードを削除する
					params.remove(AuthEventNotification.PASSWORD_ID);
					Log.log(LoginManager.class, "Removed password.");
				}

				ssoSubject = clone;
			} else {
				ssoSubject = session;
			}
			ssoParams = params;
			// The reset makes the next createSubject call log in again with the new SSO data
			// instead of returning the previous active Subject.
			activeSubject = null;
			if (XgAppUtil.isRIS() == false) {
				// RIS版以外ではトライアルライセンスの場合にダイアログを表示する
				if (TrialLicenceInfo.isTrial()) {
					DialogUtils.showStartingTrialDialog();
				}
			}
		}
	}

	/**
	 * SSO用に保持したSubjectとユーザ情報を解放し、アクティブなSubjectをログアウトする
	 */
	final void clearSession() {
		synchronized (lock) {
			ssoSubject = null;
			ssoParams = null;
			// The active Subject is logged out with a null profile, matching the null-profile
			// login in createSubject. Any Throwable is printed so that the field still gets
			// cleared.
			final Subject subject = activeSubject;
			if (subject != null) {
				try {
					SsaAdapter.getInstance().logout(subject, null);
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			}
			activeSubject = null;

		}
	}

	/**
	 * 発行されたSubjectを生成する。
	 *
	 * まず、すでにアクティブなSubjectがあるなら、それを破棄する。
	 *
	 * @throws SSAException SSAエラー発生時
	 * @return Subject
	 */
	private Subject refreshSubject() throws SSAException {
		synchronized (lock) {
			// activeSubject must be null first, because createSubject only logs in when it is null
			// and otherwise returns the existing one.
			activeSubject = null;
			activeSubject = createSubject();
		}
		return activeSubject;
	}

	/**
	 * SSO用に保持したSubjectから、
	 * いまアクティブなSubjectを生成する。<br>
	 *
	 * すでにアクティブなSubjectがあれば、それを返す。
	 *
	 * @return Subject
	 * @throws SSAException SSAエラー発生時
	 */
	private synchronized Subject createSubject() throws SSAException {
		// This locks both the instance and the static lock. A login happens only when an SSO
		// Subject is held and no active Subject exists; otherwise the current active Subject is
		// returned, which may be null.
		Subject subLoginSubject = null;
		synchronized (lock) {
			if (ssoSubject != null && activeSubject == null) {
				try {
					final String lang = XgSDiPApplication.getAppInforMgr().getAppLanguage();
					if (XgAppUtil.isRIS() && getSsoPassword() == null) {
						// This writes into the shared ssoParams map, so the flag persists for
						// later logins that use the same parameters.
						ssoParams.put("krbAuthentication", "false");
					}
					subLoginSubject = SsaAdapter.getInstance().login(null, ssoSubject, ssoParams, lang);
					activeSubject = subLoginSubject;
				} catch (final SSAException e) {
					// On RIS the SSA failure propagates. Elsewhere it is printed and null is
					// returned, with activeSubject left null so a later call can retry.
					if (XgAppUtil.isRIS()) {
						throw e;
					} else {
						e.printStackTrace();
					}
				}

			} else {
				subLoginSubject = activeSubject;
			}
		}
		return subLoginSubject;
	}

	/**
	 * SSO用のSubjectが無いか、アクティブなSubjectの生成がすんでいる場合はtrueを返す
	 * @return boolean
	 */
	public boolean isCreatedExternalAuthSubject() {
		boolean value = true;
		// The result is false only in the state where SSO data exists but createSubject has not
		// yet produced an active Subject.
		if ((ssoSubject != null) && (activeSubject == null)) {
			value = false;
		}
		return value;

	}

	/**
	 * 画面を先に取得するかパネル内メンバ情報を先にするかの設定を返す
	 * <p>
	 *
	 * @return boolean<br>
	 *   true:画面を先に取得<br>
	 *   false:パネル内メンバを先に取得<br>
	 *
	 */
	public boolean getIsScreenInfoFirstPriority() {
		return this.isScreenInfoFirstPriority;
	}

	/**
	 * 画面を先に取得するかパネル内メンバ情報を先にするかの設定を設定する
	 * @param value<br>
	 *   true:画面を先に取得<br>
	 *   false:パネル内メンバを先に取得<br>
	 */
	public void setIsScreenInfoFirstPriority(final boolean value) {
		this.isScreenInfoFirstPriority = value;
	}
}
