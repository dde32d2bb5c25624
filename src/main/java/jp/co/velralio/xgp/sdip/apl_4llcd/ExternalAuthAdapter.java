/*
 * Receives authentication events through AuthEventListener and applies them to LoginManager and to
 * the screen. login only stores the single sign-on subject and user info. logout and forceLogout
 * each throw AuthEventException when blocked, and otherwise clear the stored single sign-on
 * session and switch to the "ProjectSelector" screen. Plain logout is blocked by an active project
 * login, forced logout only by a running scan.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventListener;

public class ExternalAuthAdapter implements AuthEventListener{

    public void login(Subject sub, Map uiUserInfo) throws AuthEventException {
        // Only stores the pair; no SsaAdapter login happens here.
        LoginManager.getInstance().setSsoInfo(sub, uiUserInfo);
    }

    public void logout() throws AuthEventException {
        LoginManager loginMgr = LoginManager.getInstance();

        if (loginMgr.isLogin()) {
            // プロジェクトログイン中はログアウトできない。
            throw new AuthEventException(AuthEventExceptionType.FAILED_LOGOUT_EXCEPTION,
                    "Failed to logtout.");
        }
        returnToProjectSelector();
    }

    public void forceLogout() throws AuthEventException {
        ScannerAplStateMachine appStateMgr = ScannerAplStateMachine.getInstance();
        
        // Unlike logout, an active project login does not block this path.
        if (appStateMgr.isExist(ScannerAplStateMachine.scanProcessing)) {
            // スキャン処理中はログアウトできない。
            throw new AuthEventException(AuthEventExceptionType.FAILED_FORCED_LOGOUT_EXCEPTION,
                    "Failed to force logtout.");
        }

        returnToProjectSelector();
    }
    
    /**
     * The outer finally makes the screen change run even if clearing the session throws, and that
     * exception still reaches the caller afterwards.
     */
    private static void returnToProjectSelector() {
        try {
            LoginManager loginMgr = LoginManager.getInstance();
            loginMgr.clearSsoSession();
        }
        finally {
            XGPEnergyControl xgpEC = new XGPEnergyControl();
            // Set only after lock() returns, so unlock runs only for a lock actually taken.
            boolean lock = false;
            try {
                xgpEC.lock();
                lock = true;
                ScreenTransitionManager.getInstance().changeScreen("ProjectSelector");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (lock) {
                    xgpEC.unlock();
                }
            }
        }
    }

}
