/*
 * Keeps the application's login state in static fields behind one singleton: the single sign-on
 * subject and user info handed in by the authentication adapter, a system subject derived from
 * them on demand, and the subject of the current project login. Project login goes through
 * SsaAdapter, checks the current project's ACL and then loads its distribute settings. The methods
 * that change this state synchronize on one shared lock object. getLoginSubject prefers the
 * project subject and falls back to the system subject.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Metadata;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;

public class LoginManager {
    private static LoginManager instance = new LoginManager();

    /**
     * Changed only by setSsoInfo and clearSsoSession; while set, project logins pass it to
     * SsaAdapter.
     */
    private static Subject ssoSubject = null;
    /**
     * Created on demand by loadSystemSubject and reused until clearSsoSession logs it out.
     */
    private static Subject systemSubject = null;
    private static Subject projectSubject = null;
    private static Map ssoUserInfo;

    private static boolean loggedIn = false;

    private static final Object lock = new Object();

    /**
     * Instance field on the singleton, kept so logoutProject gives SsaAdapter the same name that
     * was used at login.
     */
    private String loginName;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public Subject getLoginSubject() {
        Subject sub = null;
        if (projectSubject != null) {
            sub = projectSubject;
        }
        else {
            sub = loadSystemSubject();
        }
        return sub;
    }

    public void loginProject() {
        synchronized (lock) {
            loggedIn = true;
        }
    }

    public Subject loginProjectWithAuth(String name, Map uiUserInfo) throws XGAplException{
        Subject sub;
        synchronized (lock) {
            loginName = name;
            // Without a stored SSO subject the login uses only the name and the user info.
            if (ssoSubject == null) {
                projectSubject = SsaAdapter.getInstance().login(loginName, uiUserInfo,
                        AppInfoMgr.getAppLanguage());
            }
            else {
                projectSubject = SsaAdapter.getInstance().login(loginName, ssoSubject,
                        uiUserInfo, AppInfoMgr.getAppLanguage());
            }

            String projectId = ProjectDataContainer.getInstance().getProjectId();
            // On refusal, logoutProject runs first, which logs out the subject just obtained and
            // resets the state before ACLException is thrown.
            if (!SsaAdapter.getInstance().isAccessibleWithACL(projectSubject, projectId)) {
                logoutProject();
                throw new ACLException();
            }

            ProjectSetting setting = ProjectDataContainer.getInstance().getCurrentProjectSetting();
            setting.loadDistributeSettings();

            // Reached only when the ACL check and the distribute settings load have both passed.
            loggedIn = true;
            sub = projectSubject;
        }
        return sub;
    }

    public Subject loginProjectWithSSO(String name) throws XGAplException{
        Subject sub;
        synchronized (lock) {
            if (ssoSubject != null && ssoUserInfo != null) {
                // Calling loginProjectWithAuth while holding the lock works because Java monitors
                // are reentrant. Without stored SSO info nothing is attempted, and the current
                // projectSubject, possibly null, is returned.
                projectSubject = loginProjectWithAuth(name, ssoUserInfo);
                loggedIn = true;
            }
            sub = projectSubject;
        }
        return sub;
    }

    /**
     * ログアウトを行います。
     */
    public void logoutProject() {
        synchronized (lock) {
            // Each step has its own catch, so a failure while clearing properties cannot skip the
            // SsaAdapter logout, and the finally resets the state even if the logout throws.
            try {
                ProjectSetting projectSetting = ProjectDataContainer.getInstance()
                        .getCurrentProjectSetting();
                if (projectSetting != null) {
                    Metadata metadata = projectSetting.getMetadata();
                    if (metadata != null) {
                        metadata.getPropertyData().clearUpdateProperties();
                    }
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
            }

            try {
                if (projectSubject != null) {
                    String lang = AppInfoMgr.getAppLanguage();
                    SsaAdapter.getInstance().logout(projectSubject, loginName, lang);
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
            finally {
                loggedIn = false;
                projectSubject = null;
                loginName = null;
            }
        }
    }

    public Map getSsoUserInfo() {
        return ssoUserInfo;
    }

    static void setSsoInfo(Subject sub, Map uiUserInfo) {
        synchronized (lock) {
            ssoSubject = sub;
            ssoUserInfo = uiUserInfo;
        }
    }

    final void clearSsoSession() {
        synchronized (lock) {
            ssoSubject = null;
            ssoUserInfo = null;
            if (systemSubject != null) {
                try {
                    String lang = AppInfoMgr.getAppLanguage();
                    SsaAdapter.getInstance().logout(systemSubject, null, lang);
                }
                catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            // Cleared even when the logout above fails.
            systemSubject = null;
        }
    }

    private static Subject loadSystemSubject() {
        Subject sub = null;
        synchronized (lock) {
            // Trace: with an SSO subject and no system subject yet, this logs in with a null name
            // and caches the result. Later calls take the else branch and return the cached
            // subject. A failed login prints its error and returns null, so the next call tries
            // again.
            if (ssoSubject != null && systemSubject == null) {
                try {
                    String lang = AppInfoMgr.getAppLanguage();
                    systemSubject = SsaAdapter.getInstance().login(null, ssoSubject,
                            ssoUserInfo, lang);
                    sub = systemSubject;
                }
                catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            else {
                sub = systemSubject;
            }
        }
        return sub;
    }
}
