/*
 * Holds application-wide login state as a singleton. The per-login state is the login subject,
 * auth profile and preset user info; the static external (SSO) subject and credentials are
 * delivered by the external auth adapter. login merges credentials from SSO, preset user info and
 * flow XML screen data, logs in through SsaAdapter, then checks ACL and custom auth paths,
 * clearing state and throwing on failure. loginWithSSO and renewLoginSubject log in again from
 * stored SSO data. getLoginSubject falls back to a subject created from the external credentials
 * when no screen login exists; logout and clearExternalAuth reset the two kinds of state
 * separately.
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
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.util.sso.DelegationConfiguration;
import jp.co.velralio.xgp.sdip.util.sso.SubjectFactory;

import org.kxml2.kdom.Document;

/**
 * アプリ共通のログインを制御するためのクラス.
 */
public class LoginManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static LoginManager instance = new LoginManager();

    private static CustomAuthenticationChecker customAuthChecker = CustomAuthenticationChecker.getInstance();

    /**
     * 排他制御用のオブジェクト.
     */
    private static final Object lock = new Object();
    // プリセットユーザ情報
    private Map presetUserInfo = null;

    // 画面設定の情報を送る必要のあるパラメータID
    private List requiredParamIds = null;

    /**
     * Subject from the last successful login or loginWithSSO; null when nobody is logged in
     * through this manager.
     */
    private Subject loginSubject;
    /**
     * Profile taken from the merged credentials; together with loginSubject it decides whether
     * logout calls SsaAdapter.
     */
    private String authProfile;

    /**
     * Set by setExternalAuth and cleared by clearExternalAuth; static and untouched by logout.
     */
    private static Subject externalSubject;
    /**
     * Credentials from the external login; in RIS delegation SSO the password entry is removed
     * before they are stored.
     */
    private static Map ssoCredentials;
    /**
     * Subject logged in from externalSubject by createExternalAuthSubject; cached until
     * setExternalAuth, clearExternalAuth or refreshCreatedSubject resets it.
     */
    private static Subject createdExternalSubject;
    
    //画面情報優先フラグ
    private boolean screenInfoFirstPriority = true;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private LoginManager() {
    }


    /**
     * 唯一のインスタンスを返す.
     * 
     * @return 唯一のインスタンス
     */
    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * 初期化 プリセットユーザ情報および画面設定情報を設定する.
     * 
     * @param presetUserInfo
     *            プリセットユーザ情報
     * @param requiredParamIds
     *            画面設定の情報を送る必要のあるパラメータIDのリスト
     */
    public void init(Map presetUserInfo, ArrayList requiredParamIds) {

        // Both are stored as passed; logout sets them back to null.
        this.presetUserInfo = presetUserInfo;
        this.requiredParamIds = requiredParamIds;
    }

    /**
     * プリセットユーザ情報を返す.
     * 
     * @return プリセットユーザ情報
     */
    public Map getPresetUserInfo() {
        return presetUserInfo;
    }

    /**
     * 画面設定の情報を送る必要のあるパラメータIDのリストを返す.
     * 
     * @return 画面設定の情報を送る必要のあるパラメータIDのリスト
     */
    public List getRequiredParamIds() {
        return requiredParamIds;
    }

    /**
     * ログインSubjectを更新します.
     * 
     * @return ログインSubject
     * @throws SSAException
     *             SSAException
     * @throws AuthException
     *             AuthException
     */
    public Subject renewLoginSubject() throws SSAException, AuthException {
        // With no login subject, the result is a freshly created external subject, which is null
        // when no external subject is stored.
        Subject subject = null;
        if (loginSubject != null) {
            // Without an auth profile the existing login subject is returned unchanged.
            if (authProfile != null) {

                // With an auth profile, the created subject is refreshed and the login is done
                // again through SSO. loginWithSSO returns null when no SSO credentials are stored;
                // then the current loginSubject is kept.
                refreshCreatedSubject();
                String language = XgSDiPApplication.getAppInforMgr()
                        .getAppLanguage();
                Subject renewed = loginWithSSO(authProfile, language);
                if (renewed != null) {
                    loginSubject = renewed;
                }
            }
            subject = loginSubject;
        } else {
            subject = refreshCreatedSubject();
        }
        return subject;
    }

    /**
     * ログインSubjectを取得します.
     * 
     * @return ログインSubject
     * @throws SSAException
     *             SSAException
     */
    public Subject getLoginSubject() throws SSAException {
        // Lookup order: first the screen login subject. Next, in RIS with delegation SSO, the
        // created or raw external subject is returned without a new login. Otherwise
        // createExternalAuthSubject logs in once and caches the result.
        Subject subject = null;
        if (loginSubject != null) {
            subject = loginSubject;
        } else {
            if (XgAppUtil.isRIS() && DelegationConfiguration.isDelegationSSO()) {
                if (createdExternalSubject != null) {
                    subject = createdExternalSubject;
                } else {
                    subject = externalSubject;
                }
            } else {
                subject = createExternalAuthSubject();
            }
        }
        return subject;
    }

    /**
     * ログイン処理.
     * 
     * @param flowXml
     *            フローXML
     * @return ログインSubject
     * @throws SSAException
     *             SSAException
     * @throws AuthException
     *             AuthException
     */
    public Subject login(Document flowXml) throws SSAException, AuthException,
            ACLException {
        // The whole login runs under the static lock, so concurrent logins or SSO updates cannot
        // mix credentials. For equal keys the later putAll wins. Example: with ssoCredentials
        // {user=a} and screen data {user=b}, a true screenInfoFirstPriority yields b and a false
        // one yields a.
        synchronized (lock) {
             Map sceenData;
            // ログイン情報をマージする
            Map credentials = new HashMap();

            // screenInfoFirstPriority が true の場合、
            // SSO の情報より後からマージする情報を優先する
            if (screenInfoFirstPriority && ssoCredentials != null) {
                credentials.putAll(ssoCredentials);
            }
            // Preset user info sits between the first SSO merge and the screen values, so screen
            // data always overrides it.
            if (presetUserInfo != null) {
                credentials.putAll(presetUserInfo);
            }

            // フローからプロパティの値を取得する
            sceenData = XmlUtils.getAllSceenDataTexts(flowXml,
                    "property", "id");
            if (sceenData != null) {
                // 画面で入力した値をマージする
                credentials.putAll(sceenData);
            }

            if (!screenInfoFirstPriority && ssoCredentials != null) {
                // 画面情報を優先にしない場合、ログインした人の情報を最優先にする
                credentials.putAll(ssoCredentials);
            }

            // 認証プロファイル
            authProfile = (String) credentials
                    .get("authProfile");

            // A stored external subject is passed to SsaAdapter so the login builds on it;
            // otherwise only the merged credentials are used.
            if (externalSubject == null) {
                loginSubject = SsaAdapter.getInstance().login(authProfile,
                        credentials, Locale.JAPANESE.toString());
            } else {
                loginSubject = SsaAdapter.getInstance().login(authProfile,
                        externalSubject, credentials, Locale.JAPANESE.toString());
            }
            // The ACL check uses the ProjectId of the currently selected project.
            String projectId = (String) ViewState.getInstance()
                    .getCurrentProjInfos()
                    .get("ProjectId");

            // ACLのチェック
            if (!SsaAdapter.getInstance().isAccessibleWithACL(loginSubject,
                    projectId)) {
                // ACLエラーの場合ログアウトする
                try {
                    // The rejected subject is logged out before ACLException is thrown.
                    SsaAdapter.getInstance().logout(loginSubject, authProfile);
                } finally {
                    // loginSubject and authProfile are cleared too, so nothing logs out twice.
                    loginSubject = null;
                    authProfile = null;
                }
                ACLException aclException = new ACLException("None ACL");
                throw aclException;
            }
            // The flow XML of the current project, found under tmp/xg-apl/screen/ in the product
            // data path, drives the custom authentication check.
            String currentFlowScreen = XgAppUtil.getFlowXml4CurrentPrj(
                    XgSDiPApplication.getAppInforMgr().getProductDataPath()
                    + "tmp/xg-apl/screen/");

            customAuthChecker.init(currentFlowScreen, loginSubject);
            // On failure both fields are cleared, so a later logout makes no SsaAdapter call for
            // this subject.
            if (!customAuthChecker.isExistValidPath()) {

              // 有効なパスがない場合はログインをキャンセルする
              authProfile = null;
              loginSubject = null;
              throw new AuthException("Custom Authentication Faile");

            }

          // The profile is cached in the view state only after every check has passed.
          ViewState.getInstance().cacheTempData(
                    "authProfile", authProfile);

          return loginSubject;
        }
    }

    /**
     * シングルサインオンの取得実行。externalSubject、ssoCredentialsが取得できなかった場合、 nullが返る.
     * 
     * @param authProfile
     *            認証プロファイル
     * @param language
     *            言語名
     * @return Subject
     * @throws SSAException
     *             SSAException
     * @throws AuthException
     *             AuthException
     */
    public Subject loginWithSSO(String authProfile, String language)
            throws SSAException, AuthException {
        // Requires both externalSubject and ssoCredentials; if either is missing it returns null
        // and changes nothing. The given profile replaces the stored one before the login, and the
        // same custom auth path check as login applies; no ACL check is done here.
        synchronized (lock) {
            if (externalSubject != null && ssoCredentials != null) {
                this.authProfile = authProfile;

                loginSubject = SsaAdapter.getInstance().login(this.authProfile,
                        externalSubject, ssoCredentials, language);
                
                String currentFlowScreen = XgAppUtil.getFlowXml4CurrentPrj(
                        XgSDiPApplication.getAppInforMgr().getProductDataPath()
                        + "tmp/xg-apl/screen/");

                customAuthChecker.init(currentFlowScreen, loginSubject);
                if (!customAuthChecker.isExistValidPath()) {

                    // 有効なパスがない場合はログインをキャンセルする
                    this.authProfile = null;
                    loginSubject = null;
                    throw new AuthException("Custom Authentication Faile");
                }

                return loginSubject;
            } else {
                return null;
            }
        }
    }

    /**
     * ログアウト処理.
     */
    public void logout() {
        // Acts only when both subject and profile are set. SsaAdapter errors are ignored, and the
        // fields, including preset info and required parameter IDs, are cleared regardless;
        // external SSO state is left for clearExternalAuth.
        synchronized (lock) {
            if (loginSubject != null && authProfile != null) {
                try {
                    SsaAdapter.getInstance().logout(loginSubject, authProfile);
                } catch (Exception e) {
                    // ログアウト時の例外は無視する
                    
                } finally {
                    loginSubject = null;
                    authProfile = null;
                    presetUserInfo = null;
                    requiredParamIds = null;
                }
            }
        }
    }

    /**
     * セット済みのsubjectの情報を取得する(シングルサインオン時のみ).
     * 
     * @return ユーザ名
     */
    public String getSsoUserName() {
        // Reads from ssoCredentials, which in RIS delegation SSO no longer hold a password.
        if (ssoCredentials != null) {
            return (String) ssoCredentials.get(AuthEventNotification.USER_NAME_ID);
        } else {
            return null;
        }
    }

    /**
     * セット済みのsubjectの情報を取得する(シングルサインオン時のみ).
     * 
     * @return パスワード
     */
    public String getSsoPassword() {
        if (ssoCredentials != null) {
            return (String) ssoCredentials.get(AuthEventNotification.PASSWORD_ID);
        } else {
            return null;
        }
    }
    /**
     * セット済みのsubjectの情報を取得する(シングルサインオン時のみ).
     * 
     * @return パスワードを保持していればtrue
     */
    public boolean hasSsoPassword() {
        // True only when credentials exist and contain a non-null password entry.
        if (null != ssoCredentials) {
            if (ssoCredentials.get(AuthEventNotification.PASSWORD_ID) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 認証情報の設定.
     * 
     * @param subject
     *            外部ログインのSubject
     * @param credentials
     *            外部ログインのUserInfo
     */
    static void setExternalAuth(Subject subject, Map credentials) {
        // In RIS, the stored subject is a new Subject that combines the external subject with the
        // panel session subject; if copying throws IOException, the clone keeps whatever was
        // copied before the failure. Every call resets createdExternalSubject, so the next
        // createExternalAuthSubject logs in again with the new data.
        synchronized (lock) {
            if (XgAppUtil.isRIS()) {

                Subject cloneSubject = new Subject();
                try {

                    Subject panelSubject = IcelandManager.getPanelSession()
                            .getSubject();
                    // 資格情報を出力しないようプリンシパルのみ出力する
                    Log.log(LoginManager.class, 
                            "IcelandManager.getPanelSession().getSubject() is "
                                    + (panelSubject == null ? null : panelSubject.getPrincipals()));

                    // externalSubjectのクローンSubjectを作成
                    SubjectFactory.copySubject(cloneSubject, subject);
                    // パネルセッションのSubjectの内容を追加
                    SubjectFactory.copySubject(cloneSubject, panelSubject);
                } catch (IOException e) {
                  e.printStackTrace();
                }


                Log.log(LoginManager.class, 
                        "Clone subject is " + cloneSubject.getPrincipals());

                if (DelegationConfiguration.isDelegationSSO()) {
                    // The password is removed from the caller's map itself, and that same map is
                    // then stored as ssoCredentials.
                    credentials.remove(AuthEventNotification.PASSWORD_ID);
                    Log
                            .log(LoginManager.class, 
                                    "Removed password.");
                }
                externalSubject = cloneSubject;
            } else {
                externalSubject = subject;
            }
            ssoCredentials = credentials;
            createdExternalSubject = null;

            // Outside RIS, a trial license shows the starting-trial dialog on each external login.
            if (!XgAppUtil.isRIS()) {
                if (TrialLicenceInfo.isTrial()) {
                    DialogUtils.showStartingTrialDialog();
                }
            }
        }
    }

    /**
     * 認証情報の解除.
     */
    final void clearExternalAuth() {
        // The created subject is logged out with a null profile; errors are printed and ignored so
        // that createdExternalSubject is still cleared.
        synchronized (lock) {
            externalSubject = null;
            ssoCredentials = null;
            Subject subject = createdExternalSubject;
            if (subject != null) {
                try {
                    SsaAdapter.getInstance().logout(subject, null);
                } catch (Throwable e) {
                  e.printStackTrace();
                }
            }
            createdExternalSubject = null;
        }
    }

    /**
     * 外部認証情報からSubjectを生成し直す.
     * 
     * @return ログインSubject
     * @throws SSAException
     *             SSAException
     */
    private Subject refreshCreatedSubject() throws SSAException {
        // Clearing first makes createExternalAuthSubject log in again instead of returning the
        // cached subject.
        synchronized (lock) {
            createdExternalSubject = null;
            createdExternalSubject = createExternalAuthSubject();
        }
        return createdExternalSubject;
    }

    /**
     * 外部認証情報からSubjectを生成する. 生成済みの場合はそれを返す.
     * 
     * @return 生成したSubject
     * @throws SSAException
     *             SSAException
     */
    private synchronized Subject createExternalAuthSubject() throws SSAException {

        // Logs in only when an external subject exists and none has been created yet; otherwise it
        // returns the cached subject, which may be null. In RIS without an SSO password it sets
        // krbAuthentication to "false" in the credentials before the login. A copy of
        // externalSubject is passed to SsaAdapter. SSAException is rethrown in RIS but only
        // printed elsewhere, so non-RIS callers receive null.
        Subject externalAuthSubject = null;
        synchronized (lock) {
            if (externalSubject != null && createdExternalSubject == null) {
                Subject tempSubject;
                String language;

                try {
                    language = XgSDiPApplication.getAppInforMgr().getAppLanguage();

                    if (XgAppUtil.isRIS() && getSsoPassword() == null) {
                        ssoCredentials.put("krbAuthentication", "false");
                    }
                    tempSubject = new Subject();
                    try {
                        SubjectFactory.copySubject(tempSubject, externalSubject);
                    } catch (IOException e) {
                        throw new SSAException(SSAExceptionType.AUTH_ERROR, e
                                .getMessage());
                    }
                    externalAuthSubject = createdExternalSubject = SsaAdapter
                            .getInstance().login(null, tempSubject,
                                    ssoCredentials, language);
                } catch (SSAException e) {
                    if (XgAppUtil.isRIS()) {
                        throw e;
                    } else {
                        e.printStackTrace();
                    }
                }
            } else {
                externalAuthSubject = createdExternalSubject;
            }
            return externalAuthSubject;
        }
    }

    /**
     * SubjectがRIS用に新規作成されたものかどうかを返す.(RIS専用)<br>
     * externalSubjectが無い場合もtrueを返す。注意して使うこと。
     * 
     * @return RIS用に新規作成された場合:true そうでない場合:false
     */
    public boolean isCreatedExternalAuthSubject() {
        // True when no external subject exists or one has already been created; false only when an
        // external subject is still waiting to be logged in.
        return !(externalSubject != null && createdExternalSubject == null);
    }

    
    /**
     * Read and then restored by ExternalAuthAdapter around its immediate login.
     */
    public boolean getIsScreenInfoFirstPriority() {
        return screenInfoFirstPriority;
    }

    
    /**
     * False makes login merge SSO credentials last, so they override screen and preset values.
     */
    public void setIsScreenInfoFirstPriority(boolean isUserInfoFirstPriority) {
        this.screenInfoFirstPriority = isUserInfoFirstPriority;
    }

}
