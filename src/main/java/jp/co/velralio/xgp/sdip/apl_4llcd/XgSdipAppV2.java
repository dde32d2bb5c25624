/*
 * Carries out the application lifecycle work forwarded to it by the platform entry point.
 * initialize wires the screen provider, the external-auth listener and the UIParts Xlet context.
 * createGUI sets up scanning, puts the scanner state machine into idle, applies the system
 * language and shows the top screen. start can purge the job log under a power-off lock, prepares
 * crypto and starts fax receiving, with the started flag limiting fax startup to the first
 * successful start. destory undoes these steps and clears started, and resumeActive processes
 * pending faxes.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.dsdk.simplepanel.Window;
import jp.co.velralio.dsdk.system.LockMachineState;
import jp.co.velralio.dsdk.util.PowerMode;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.log.types.JoblogCtrl;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.uc.FaxCapability;
import jp.co.velralio.xgp.common.uc.InstanceProvider;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxReceiver;
import jp.co.velralio.xgp.sdip.apl_4llcd.fax.FaxStatus;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanInitializer;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.MfdAuthLogoutCtrl;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * XgSdipAppマルチ対応.
 */
public class XgSdipAppV2 {

    /**
     * start済みかどうか.
     */
    private boolean started = false;

    /**
     * StartMethod.
     *
     * @throws XgSdipApplicationException S
     */
    public void start() throws XgSdipApplicationException {
        // Any exception from the energy check or the purge is swallowed here, so it never stops
        // the rest of start.
        try {
            // 省エネ状態が1の場合、電源OFFをロックしてジョブログを削除する
            if (1 == readEnergyStatus()) {
                // readEnergyStatus returns -1 when it fails, so a failed read skips the purge.
                try {
                    // Power-off is locked with this object as owner, and the finally below
                    // releases it with the same owner.
                    LockMachineState.getInstance().lockPowerOff(this);
                    // The job log is purged only if the lock was actually obtained.
                    if (LockMachineState.getInstance().isLockedPowerOff()) {
                        JoblogCtrl joblogCtrl = new JoblogCtrl();
                        joblogCtrl.purge();
                        ((Category) Logger.getLogger(getClass())).error(joblogCtrl);
                    }
                } finally {
                    // The lock state is checked again so unlock is attempted only when a lock is
                    // held.
                    if (LockMachineState.getInstance().isLockedPowerOff()) {
                        LockMachineState.getInstance().unlockPowerOff(this);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // A failure in crypto preparation is ignored, and start continues.
        try {
            CryptUtil.prepare();
        } catch (Exception e) {
            // ignore
        }

        try {
            // The guard keeps the fax receiver from being started twice; destory clears the flag.
            if (!started) {
                // ファクス受信有効設定を取得
                String enableFaxReceive = ApplicationProperty.getPropertyValue(Property.ENABLED_FAX.getKeyName());

                // ファックス機能サポート
                if (FaxCapability.getInstance().isSupported()) {
                    // ファクスのレシーバーを起動する
                    FaxStatus.updateStatus();
                    // The receiver starts whenever fax is supported, but pending faxes run only
                    // when the enabled-fax property equals "true" in any case; a null property
                    // fails equalsIgnoreCase and skips them.
                    FaxReceiver.start();
                    if ("true".equalsIgnoreCase(enableFaxReceive)) {
                        FaxProcessor.executeAll();
                    }
                }
                started = true;
            }

        } catch (Exception e) {
            // started stays false on this path, so the next start call tries the fax setup again.
            SystemLog.writeError("", "sdipesac", "XgSdipAppV2.java", "start()", 0, "Failed in starting the application. "
                    + "Exception message: " + e.getMessage());
            throw new XgSdipApplicationException(e.getMessage());
        }
    }

    /**
     * CreateGUIMethod.
     *
     * @param rootWindow root window
     *
     * @throws XgSdipApplicationException throw exception
     */
    public void createGUI(Window rootWindow) throws XgSdipApplicationException {

        try {
            try {
                // スキャン初期化
                ScanInitializer.initialize(rootWindow, new ScanEventProcessor());

                // スキャンステータスをスキャン待機状態に変更する
                ScannerAplStateMachine stateMachine = ScannerAplStateMachine.getInstance();
                // The state is set to idle both before UI setup and again after the top screen is
                // shown.
                stateMachine.changeSate(ScannerAplStateMachine.scanIdling);

                // A single Language value feeds both AppInfoMgr and UIPartsSystem, so both use the
                // same language.
                Language language = XgAppUtil.getSystemDefaultLanguage();

                AppInfoMgr.switchLanguage(language);

                // UIPartsSystemへのRootWindowの設定
                UIPartsSystem.getInstance().setRootFrame(rootWindow);

                // 認証切り替わりの際のイベント処理を設定
                UIPartsSystem.getInstance().setLockEventListener(new ChangeInputWaitingListener());

                UIPartsSystem.getInstance().setLanguage(language.getLocale(), //
                    language.isMultibyte());

                // トップ画面を表示する
                ScreenTransitionManager.getInstance().showTopScreen();

                // スキャン状態を待機状態に切り替え
                stateMachine.changeSate(ScannerAplStateMachine.scanIdling);
            } catch (Exception e) {
                // Exceptions during GUI setup are printed and rethrown to the caller.
                e.printStackTrace();
                // Only the message is carried over into the new exception; the original is printed
                // above.
                throw new XgSdipApplicationException(e.getMessage());
            }

        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * GetBooleanMethod.
     *
     * @param value the object which would like to turn into boolean.
     *
     * @return true or false
     */
    public boolean getBoolean(Object value) {
        // The value goes through String.valueOf and then Boolean.valueOf, so only text equal to
        // "true" in any case gives true. For example Boolean.TRUE gives true, while "yes" or null
        // (which becomes "null") gives false.
        return Boolean.valueOf(String.valueOf(value)).booleanValue();
    }

    /**
     * DestoryMethod.
     *
     * @param pIsDaemonshutdown pIsDaemonshutdown
     *
     * @throws XgSdipApplicationException S
     */
    public void destory(boolean pIsDaemonshutdown) throws XgSdipApplicationException {

        // A failure in scan teardown is ignored so the remaining teardown still runs.
        try {
            // スキャン終了処理
            ScanInitializer.destroy();
        } catch (Exception e) {
            // ignore
        }

        // UIパーツとのイベント連携解除
        UIPartsSystem.getInstance().removeLockEventListener();

        // 認証ログアウト
        MfdAuthLogoutCtrl.forceUnlock();

        // 自動ログオフ自動プロジェクトリセットタイマー終了
        AutoLogOffTimer.getInstance().destroy();
        ProjectResetTimer.getInstance().destroy();

        // ファクス機能
        FaxReceiver.stop();

        // 外部認証リスナー解除
        @SuppressWarnings("deprecation")
        AuthEventNotification authEventNotification = new AuthEventNotification();
        // Pairs with the listener registration in initialize, done through a separate
        // AuthEventNotification instance.
        authEventNotification.removeListener();

        // Cleared so a later start runs the fax startup again.
        started = false;
    }

    /**
     * ShowGUIMethod.
     *
     * @throws XgSdipApplicationException S
     */
    public void showGUI() throws XgSdipApplicationException {
    }

    /**
     * ResumeActiveMethod.
     *
     * @throws XgSdipApplicationException S
     */
    public void resumeActive() throws XgSdipApplicationException {

        // Every Throwable is printed and swallowed, so this method never passes an exception to
        // its caller.
        try {
            // 未処理のファクスを処理する
            FaxProcessor.executeAll();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * ResumePauseMethod.
     *
     * @throws XgSdipApplicationException S
     */
    public void resumePause() throws XgSdipApplicationException {
    }

    /**
     * SuspendMethod.
     *
     * @throws XgSdipApplicationException S
     */
    public void suspend() throws XgSdipApplicationException {

    }

    /**
     * 省エネ状態を取得する.
     *
     * @return 省エネ状態。例外発生時 -1
     */
    private static int readEnergyStatus() {
        // -1 is returned when PowerMode throws; start acts only on a value of 1.
        int result = -1;
        try {
            result = PowerMode.getInstance().getEnergyStatus();
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * PauseMethod.
     *
     * @throws XgSdipApplicationException S
     */
    public void pause() throws XgSdipApplicationException {
    }

    /**
     * InitializeMethod.
     *
     * @param xletContext Xlet context.
     *
     * @throws XgSdipApplicationException S
     */
    public void initialize(XletContext xletContext) throws XgSdipApplicationException {
        try {
            // A missing component or one of another type fails here, and the catch below logs and
            // wraps it.
            ScreenProvider screenProvider = (ScreenProvider) InstanceProvider.getComponent("ScreenProvider");
            SsaAdapter.getInstance().setScreenProvider(screenProvider);

            // 外部認証イベントリスナー登録
            @SuppressWarnings("deprecation")
            AuthEventNotification authEventNotification = new AuthEventNotification();
            // This listener is removed again in destory.
            authEventNotification.registListener(new ExternalAuthAdapter());

            // UIPartsシステムのXletContext設定
            UIPartsSystem.getInstance().setXletContext(xletContext);

            XgAppUtil.setUIPartsSystemInfo();

        } catch (Exception e) {
            SystemLog.writeError("", "sdipesac", "XgSdipAppV2.java", "initialize()", 0,
                "Failed in initializing the application. " + "Exception message: " + e.getMessage());
            // Only the message goes into the new exception, after the error has been written to
            // the system log.
            throw new XgSdipApplicationException(e.getMessage());
        }
    }

}
