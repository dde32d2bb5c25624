/*
 * Runs an application-wide inactivity timer that, when it fires, closes any dialog and switches
 * screens through ProjectSelector. getInstance hands out one lazily created object. start
 * schedules the logoff task on the Timer, and stop cancels and drops that task. onAction restarts
 * the countdown on each user action while the timer is running. setAutoLogoffTime replaces the
 * Timer when the delay changes, and destroy cancels it. When XgAppUtil.isRIS() is true, no Timer
 * or task is created and only the started flag changes.
 */
package jp.co.velralio.xgp.sdip.apl.listener;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiframework.PanelActionListener;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * 自動ログオフ
 */
public class AutoLogoffListener implements PanelActionListener {

    /**
     * 自動ログオフタイマー
     */
    private Timer timer;

    /**
     * 自動ログオフタイマータスク
     */
    private TimerTask logoff;

    /**
     * 自動ログオフ時間
     */
    private long autoOffTime;

    /**
     * デフォルトの自動ログオフ時間
     */
    private static long defaultAutoOffTime = 600000L;

    /**
     * インスタンス
     */
    private static AutoLogoffListener instance = null;

    /*
     * タイマーを開始しているかどうかのフラグ
     */
    private boolean started = false;

    /**
     * コンストラクタ
     */
    private AutoLogoffListener() {
        // In RIS mode timer and logoff stay null, so every method below that touches them repeats
        // this same check first.
        if (!XgAppUtil.isRIS()) {
            timer = new Timer();
            logoff = createLogoffTask();
        }
        this.autoOffTime = defaultAutoOffTime;
    }

    /**
     * AutoLogoffListenerを取得する
     * @return AutoLogoffListener
     */
    public static AutoLogoffListener getInstance() {
        if (AutoLogoffListener.instance == null) {
            AutoLogoffListener.instance = new AutoLogoffListener();
        }
        return AutoLogoffListener.instance;
    }

    /**
     * 自動ログオフ時間を設定する
     * @param autoOffTime 自動ログオフ時間
     * @param start ログオフ用のタイマーを起動するかどうか
     */
    public void setAutoLogoffTime(long autoOffTime, boolean start) {
        // An unchanged delay returns here, so neither the Timer rebuild nor the start request
        // below happens, and a running countdown keeps going.
        if (autoOffTime == this.autoOffTime) {
            return;
        }

        // A zero or negative value is ignored for the delay, yet the Timer is still rebuilt and
        // started is cleared. So a call such as (0, false) stops a running countdown.
        if (autoOffTime > 0) {
            this.autoOffTime = autoOffTime;
        }

        //タイマーの作り直し
        if (!XgAppUtil.isRIS()) {
            // A cancelled java.util.Timer accepts no more tasks, and the old task was already
            // scheduled on it, so both are replaced; start() then builds a fresh task.
            timer.cancel();
            timer = new Timer();
            logoff = null;
        }

        started = false;
        if (start) {
            start();
        }
    }


    /**
     * 自動ログオフ時間を取得する
     * @return 自動ログオフ時間
     */
    public long getAutoOffTime() {
        return this.autoOffTime;
    }

    /**
     * 自動ログオフタイマーを開始する。
     */
    public void start() {
        if (!XgAppUtil.isRIS()) {
            //すでにタイマーが稼動している場合はなにもしない。
            if (started) {
                return;
            }
            //タイマーのタスクがnullの場合は新たに作成する。
            if (logoff == null) {
                logoff = createLogoffTask();
            }
            // The first run comes after autoOffTime ms and then repeats at that period; with the
            // default 600000, logoff runs 10 minutes after start. The task calls stop() itself,
            // which cancels further repeats.
            timer.schedule(logoff, autoOffTime, autoOffTime);
        }
        // This is set even in RIS mode, so isStarted reports true there too.
        started = true;
    }

    /**
     * 自動ログオフタイマーを停止する。
     */
    public void stop() {
        if (!XgAppUtil.isRIS()) {
            //タイマーを起動していない場合はなにもしない。
            if (!started) {
                return;
            }
            if (logoff != null) {
                // Cancelling only the task leaves the Timer thread alive for the next start().
                logoff.cancel();
                logoff = null;
            }
        }
        started = false;
    }

    /**
     * 自動ログオフタイマーを開始しているかどうかのフラグを取得する。
     * @return trueタイマー稼動中の場合
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * アクションに対するPanelActionListenerインタフェースのメソッド。
     */
    public void onAction() {
        if (!XgAppUtil.isRIS()) {
            //タイマーを稼動させていない場合は何もしない
            if (!started) {
                return;
            }
            // Stop then start reschedules a fresh task, so the countdown begins again at full
            // length. With 600000 ms, an action after 9 minutes pushes logoff to 10 minutes after
            // that action.
            stop();
            start();
        }
    }

    /**
     * 自動ログオフのタスクを作成する。
     */
    private TimerTask createLogoffTask() {
        if (!XgAppUtil.isRIS()) {
            return new TimerTask() {
                public final void run() {
                    XGPEnergyControl lock = null;
                    boolean isLock = false;
                    try {
                        lock = new XGPEnergyControl();
                        lock.lock();
                        // isLock becomes true only after lock() returns, so the finally block
                        // unlocks only a lock that was actually taken.
                        isLock = true;
                        // Holding the application's screen-change mutex keeps the dialog close and
                        // screen switch from interleaving with another screen change.
                        synchronized (XgSDiPApplication.getAppInforMgr()
                                .getChangeScreenMutex()) {
                            DialogUtils.closeDialog();

                            String msg = XgAppUtil.getStringFromResourceIDStr(
                                    "SDiP_LCD_B246",
                                    XgSDiPApplication.getAppInforMgr()
                                    .getAppLanguage());

                            DialogUtils.showProcessingDialog(msg);

                            DialogUtils.closeProcessingDialog();

                            //stop autoLogoffTimer.
                            AutoLogoffListener.getInstance().stop();

                            // A trial licence always passes true to changeScreen; otherwise the
                            // argument follows XgAppUtil.isProfileUpdated().
                            if (TrialLicenceInfo.isTrial()) {
                                ProjectSelector.changeScreen(true);
                            } else {
                                ProjectSelector
                                .changeScreen(XgAppUtil.isProfileUpdated());
                            }
                        }

                    } finally {
                        // The mixed-batch info in ScanEventProcessor is cleared even when the body
                        // throws.
                        if (lock != null && isLock) {
                            lock.unlock();
                        }
                        // 混載バッチ情報をクリアする
                        ScanEventProcessor.getInstance()
                                .clearMixBatchInfo();

                    }

                }
            };
        }
        // Returning null in RIS mode matches the constructor, which never stores a task there.
        return null;
    }

    /**
     * 破棄
     */
    public void destroy() {
        if (!XgAppUtil.isRIS()) {
            // Cancels the Timer together with any scheduled logoff task; nothing is done in RIS
            // mode.
            timer.cancel();
        }
    }

}
