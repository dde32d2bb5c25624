/*
 * Receives external authentication events and turns them into application actions. login stores
 * the external subject and credentials in LoginManager. When a config flag is on and the
 * authentication screen is showing without a modal dialog, it replays the login button click and a
 * screen change. The logout paths check whether logging out is allowed, then clear session state
 * and lock the machine through lockMachine. lockMachine records in a static flag when locking
 * fails with IOException, and changeState retries the lock when the xlet resumes.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.aplsw.RequestVisible;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.scan.ScanCtrlProvider;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.scan.ScanInitializer;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventListener;

/**
 * 外部からのログインを受け付けるためのアダプタクラス.
 */
public class ExternalAuthAdapter extends XGPXletState
                                 implements AuthEventListener {
    /** ログアウト時のロック処理が失敗し、遅延しているかどうかを表します. */
    private static boolean calledLogoutDuringPowerOff = false;

    /**
     * デフォルトコンストラクタ.
     */
    public ExternalAuthAdapter() {
        // Registers this adapter so changeState is called on xlet state transitions; without it
        // the deferred lock in changeState would never run.
        XGPXletState.addXletStateListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void login(Subject subject,
                      Map credentials) throws AuthEventException {
        // The credentials are stored before any early return, so a later manual login on the
        // authentication screen can still use them.
        LoginManager.getInstance().setExternalAuth(subject, credentials);
        
        // Immediate login proceeds only when three things hold:
        // "XG-SDiP_Application.ssologin.immediate" is true (default false), the current screen ID
        // is "Authentication", and no modal dialog is open. If any of them fails, the method
        // returns after just storing the credentials.
        if(!GCAdapter.getBooleanWithFullId(
                "XG-SDiP_Application.ssologin.immediate", false) || 
                 !"Authentication".equals(
                         ScreenManager.getUIFramework().getCurrentScreen().getScreenID()) || 
                         UIPartsSystem.getInstance().isModalDialog()) {
            return;
        }
        // Saves the screen-info priority so the finally block can restore it; while it is false,
        // LoginManager.login lets the SSO credentials override values entered on the screen.
        boolean scrInfFP = LoginManager.getInstance().getIsScreenInfoFirstPriority();
        try {
            LoginManager.getInstance().setIsScreenInfoFirstPriority(false);
            List uiEvents = new ArrayList();
            uiEvents.add("uiEvent");
            uiEvents.add("login");
            // Fires the login button's onClick with the events uiEvent and login, as if the user
            // pressed it, using the current screen data.
            new UIEventDispatcher().doAction("Authentication", 
                    "__LOGIN_BUTTON_ID__", 
                    "onClick", 
                    ScreenManager.getInstance().getScreenData(), uiEvents);
            
            
            List screenEvents = new ArrayList();
            screenEvents.add("changeScreen");
            screenEvents.add("ProjectScreen");
            screenEvents.add("ProjectTop");
            // A second dispatch on the same button moves to ProjectTop of ProjectScreen; it runs
            // only if the first dispatch did not throw.
            new UIEventDispatcher().doAction("Authentication", 
                    "__LOGIN_BUTTON_ID__", 
                    "onClick", 
                    ScreenManager.getInstance().getScreenData(), screenEvents);

        } catch (XgSdipApplicationException e) {
        } catch (UIFrameworkException uife) {
            uife.printStackTrace();
        } finally{
            // Runs even when a dispatch throws, so a later manual login again uses the saved
            // priority.
            LoginManager.getInstance().setIsScreenInfoFirstPriority(scrInfFP);
        }

    }

    /** {@inheritDoc} */
    @Override
    public void forceLogout() throws AuthEventException {
        // In RIS mode a forced logout always proceeds: a running scan is cancelled and its
        // controller destroyed, any failure there is ignored, and the session is cleaned up.
        if (XgAppUtil.isRIS()) {
            try {
                ProjectManager proMgr = ProjectManager.getInstance();
                if (proMgr.isScanning()) {
                  Log.log(ScanInitializer.class, "[RIS] isScanning() true.");
                    ScanEventProcessor.getInstance().setScanCancelFlag(true);
                  Log.log(ScanInitializer.class, "[RIS] setScanCancelFlag() true.");
                    ScanCtrlProvider.getController().destroy();
                  Log.log(ScanInitializer.class, "[RIS] destroy() end.");
                }
            } catch (Exception e) {}

            cleanupSession();
            return;
        }

        // Outside RIS, a forced logout is refused while a scan runs: the refusal is logged and
        // FAILED_FORCED_LOGOUT_EXCEPTION is thrown, leaving the session as it was.
        if (ProjectManager.getInstance().isScanning()) {
            StateLogUtil.getInstance().writeLog("XG-SD",
                                                "failed forceLogout.", 
                                                "ExternalAuthAdapter",
                                                "forceLogout");
            AuthEventException e =
                new AuthEventException(AuthEventExceptionType.FAILED_FORCED_LOGOUT_EXCEPTION, "failed forceLogout");
            throw e;
            
        } else {
            cleanupSession();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void logout() throws AuthEventException {
        // Logout is allowed only when ProjectManager reports isLogout; otherwise
        // FAILED_LOGOUT_EXCEPTION is thrown and nothing is cleared.
        if (ProjectManager.getInstance().isLogout()) {
            cleanupSession();
        } else {
            throw new AuthEventException(AuthEventExceptionType.FAILED_LOGOUT_EXCEPTION, "failed logout");
        }
    }

    /**
     * ユーザセッション終了時にクリーンナップ処理を行います.
     */
    private void cleanupSession() throws AuthEventException {
        // Dialogs are closed here only outside RIS; in RIS, lockMachine closes them itself inside
        // the change-screen mutex.
        if (! XgAppUtil.isRIS()) {
            DialogUtils.closeDialog();
        }
        try {
            LoginManager.getInstance().clearExternalAuth();
            ViewState.getInstance().clearJobLogInfo();
        } finally {
            // Runs in finally so the machine is locked even if clearing the auth or job log state
            // throws; false selects the power-off lock.
            lockMachine(false);
        }
    }

    /**
     * マシンのロックを設定します.
     *
     * @param lockPowerOffState
     *            true の場合 lock を、false の場合パワーオフロックをかけます.
     * @throws AuthEventException
     *             AuthEventException
     */
    private static void lockMachine(boolean lockPowerOffState)
            throws AuthEventException {
        // Takes the energy lock (lock for true, lockPowerOff for false), then under the
        // change-screen mutex stops auto logoff and switches screens. isLocked makes the finally
        // block unlock only when the lock call succeeded. Example: if lockPowerOff throws
        // IOException, isLocked stays false, no screen change happens, calledLogoutDuringPowerOff
        // becomes true, and changeState later retries with lock(true).
        XGPEnergyControl energy = null;
        boolean isLocked = false;
        try {
            energy = new XGPEnergyControl();
            if (lockPowerOffState) {
                energy.lock();
            } else {
                energy.lockPowerOff();
            }
            isLocked = true;
            // The screen switch is serialized on the application's change-screen mutex so it
            // cannot interleave with other screen transitions.
            synchronized (XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {
                AutoLogoffListener al = AutoLogoffListener.getInstance();
                al.stop();

                if (XgAppUtil.isRIS()) {
                    // In RIS mode this step releases the power lock and locks the SDK application
                    // and standard functions. It then closes dialogs, shows the login screen and
                    // rebuilds the project selector cache.
                    XGPLockMachineState.unlockPower();
                    XGPLockMachineState.lockSdkjApl();
                    XGPLockMachineState.lockStdFunc();

                    DialogUtils.closeDialog();

                    /*
                     * ログイン画面へ変更
                     */
                    AuthScreen.changeScreen(false);
                    DialogUtils.closeProcessingDialog();

                    ProjectSelector.createCache();

                    String finValue = "common.auth.logout.requestvisible2";
                    // An extra visibility request is sent only when
                    // "common.auth.logout.requestvisible2" is true.
                    if (GCAdapter.getBooleanWithFullId(finValue)) {
                        RequestVisible.requestVisible();
                    }
                } else {
                    /*
                     * プロジェクト選択画面へ変更する
                     */
                    ProjectSelector.changeScreen(false);
                }
            }
          // Reached only when no IOException was thrown, so the deferred flag is cleared after a
          // successful lock and screen change.
          calledLogoutDuringPowerOff = false;
        } catch (IOException ioe) {
          ioe.printStackTrace();
          // Marks the lock as deferred; changeState performs it on a later resume, and
          // isCalledLogoutDuringPowerOff reports it.
          calledLogoutDuringPowerOff = true;
        } finally {
            if (null != energy && isLocked) {
                // Releases only a lock that was taken, so the energy lock is held just for the
                // screen switch.
                energy.unlock();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void changeState(int state) throws AuthEventException {
    // Does nothing unless an earlier lock failed. Then a resume state (active or pause) retries
    // with lock(true), which clears the flag on success or leaves it set for the next resume if it
    // fails again.
    if (calledLogoutDuringPowerOff) {
      // 状態 4, 5 になったら遅延していたロック処理を行う
      if (STATE_RESUME_ACTIVE == state ||
          STATE_RESUME_PAUSE == state) {
        lockMachine(true);
        }
      }
    }

  /**
   * パワーオフロックやログアウト処理が遅延している状態かを返す.
   * @return trueの場合、パワーオフロックやログアウト処理を遅延している
   */
  public static boolean isCalledLogoutDuringPowerOff() {
    // Static, so shared by every adapter instance; only lockMachine sets or clears it.
    return calledLogoutDuringPowerOff;
  }

}
