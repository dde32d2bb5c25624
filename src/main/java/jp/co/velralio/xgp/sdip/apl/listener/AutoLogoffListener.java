/*
 * Runs one shared inactivity timer. When it fires, it holds the panel and energy-save locks,
 * closes any dialogs, stops itself and switches to the project selection screen. Panel activity
 * calls onAction, which restarts a running timer so the countdown begins again. start and stop set
 * the started flag and schedule or cancel the TimerTask, and setAutoLogoffTime replaces the Timer
 * and leaves the task for the next start to rebuild. When XgAppUtil.isRIS() is true no Timer or
 * task is created, and the methods only update fields.
 */
package jp.co.velralio.xgp.sdip.apl.listener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiframework.PanelActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * 一定時間処理がない場合にプロジェクト選択画面に戻すためのクラス。
 * 
 */
public class AutoLogoffListener implements PanelActionListener {

    /**
     * Runs the logoff task on its own thread. It is replaced whole in setAutoLogoffTime and after
     * a failed schedule, and it stays null when isRIS() held at construction.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Used both as the delay before the first run and as the period between runs, in milliseconds.
     */
    private long autoLogoffTime;
    /**
     * 10 * 60 * 1000 = 600000 ms, which is used until setAutoLogoffTime is given a positive value.
     */
    private static long defaultAutoLogoffTime = 10 * 60 * 1000; // デフォルト値は10分
    private static AutoLogoffListener instance;
    /**
     * Stops start from scheduling the task twice. It is set on the RIS path too, though nothing is
     * scheduled there.
     */
    private boolean started = false;
    /**
     * True while this class holds the UIPartsSystem action begun in lockPanelEvent. It is shared
     * by every caller and is read and written only inside panelLock.
     */
    private static boolean panelLocked = false;
    private static final Object panelLock = new Object();

    private AutoLogoffListener() {
        if (!XgAppUtil.isRIS()) {
            this.timer = new Timer();
            this.timerTask = createTimerTask();
        }
        this.autoLogoffTime = defaultAutoLogoffTime;
    } // end of AutoLogoffListener()

    /**
     * インスタンスを取得する。
     * 
     * @return インスタンス
     */
    public static synchronized AutoLogoffListener getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls still
        // share one instance.
        if (null == instance) {
            instance = new AutoLogoffListener();
        }
        return instance;
    } // end of getInstance()

    /**
     * 自動ログオフ時間を設定する。
     * 
     * @param autoOffTime 自動ログオフ時間
     * @param startForce 強制再開フラグ
     */
    public synchronized void setAutoLogoffTime(long autoOffTime, boolean startForce) {

        // An equal value returns at once, so a running timer keeps its schedule and startForce is
        // ignored.
        if (autoOffTime == this.autoLogoffTime) {
            return;
        }
        // A zero or negative value keeps the old period but still replaces the timer and clears
        // started, so the countdown stays stopped unless startForce restarts it.
        if (autoOffTime > 0) {
            this.autoLogoffTime = autoOffTime;
        }
        if (!XgAppUtil.isRIS()) {
            // A cancelled Timer cannot schedule again, so a fresh one replaces it. The existing
            // timerTask is dropped, and start() builds a new one for the new timer.
            this.timer.cancel();
            this.timer = new Timer();
            this.timerTask = null;
        }
        // Cleared so that start() does not return early on the stale flag.
        this.started = false;
        if (startForce) {
            start();
        }
    }

    /**
     * 設定された自動ログオフ時間を取得する
     * @return 自動ログオフ時間
     */
    public synchronized long getAutoOffTime() {
        return autoLogoffTime;
    }

    /**
     * 自動ログオフタイマーを開始する。
     */
    public synchronized void start() {
        if (!XgAppUtil.isRIS()) {
            String.valueOf(started);
            if (started) {
                return;
            }
            // stop() and setAutoLogoffTime null the task because a cancelled TimerTask cannot be
            // scheduled again, so a new one is built here.
            if (timerTask == null) {
                this.timerTask = createTimerTask();
            }

            try {
                // Example: with 600000 ms the task first runs ten minutes after start and then
                // every ten minutes, until stop or onAction cancels it.
                this.timer.schedule(timerTask, autoLogoffTime, autoLogoffTime);
            } catch (Throwable th) {
                th.printStackTrace();

                String exception = null;
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    th.printStackTrace(pw);
                    exception = sw.toString();
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
                // The stack trace text and the thread name go to the system log; exception stays
                // null if building that text failed.
                SystemLogUtils.writeSystemLog("error", "AutoLogoffListener", "start",
                        "Exception has occurred in AutoLogoffListener start() " + Thread.currentThread().getName()
                                + " " + exception, 0, 0, "");

                if (timer != null) {
                    timer.cancel();
                    timer = new Timer();
                    // 再度タイマーの開始を試みる
                    timer.schedule(timerTask, autoLogoffTime, autoLogoffTime);
                }
            }
        }
        // Set even after a failed first schedule, once the retry has returned.
        started = true;
    }

    /**
     * 自動ログオフタイマーを停止する。<br>
     */
    public synchronized void stop() {
        if (!XgAppUtil.isRIS()) {
            if (!started) {
                return;
            }
            // Only the task is cancelled, so the Timer thread stays alive for the next start.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
        started = false;
    }

    /**
     * 自動ログオフタイマーの状態を返す。
     * 
     * @return 状態
     */
    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onAction() {
        // Only a started timer is reset, so panel activity never begins a countdown that was
        // stopped. stop then start gives a new task with the full delay.
        if (!XgAppUtil.isRIS()) {
            if (started) {
                stop();
                start();
            }
        }
    }

    private TimerTask createTimerTask() {
        TimerTask tsk = null;
        if (!XgAppUtil.isRIS()) {
            tsk = new TimerTask() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public final void run() {

                    try {

                        XGPEnergyControl control = null;
                        boolean lcoked = false;
                        boolean isPanelLocked = false;

                        try {

                            // If the panel lock cannot be taken, this run does nothing and the
                            // period brings another attempt later.
                            if (lockPanelEvent()) {
                                control = new XGPEnergyControl();
                                control.lock(); // エネルギーセーブに入らないようにする。
                                lcoked = true;
                                isPanelLocked = true;
                                // Holding the change-screen mutex keeps other screen switches out
                                // while dialogs are closed and the project selector is shown.
                                synchronized (XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {

                                    // 何らかの理由でダイアログが残っていたら閉じる
                                    DialogUtils.closeDialog();

                                    String msg = XgAppUtil
                                            .getStringFromResourceIDStr("SDiP_LCD_B246", XgSDiPApplication.getAppInforMgr().getAppLanguage());

                                    DialogUtils.showProcessingDialog(msg);
                                    DialogUtils.closeProcessingDialog();
                                    // 一度タイマーを停止
                                    AutoLogoffListener.getInstance().stop();

                                    // A trial licence always passes true to changeScreen;
                                    // otherwise the flag comes from isProfileUpdated.
                                    if (TrialLicenceInfo.isTrial()) {
                                        ProjectSelector.changeScreen(true);
                                    } else {
                                        ProjectSelector.changeScreen(XgAppUtil.isProfileUpdated());
                                    }
                                } // mutex end
                            } // if end

                        } finally {
                            // This also runs when lockPanelEvent returned false; panelLocked is
                            // then false, so the call does nothing.
                            unlockPanelEvent();
                            if (control != null && lcoked) {
                                control.unlock();
                            }
                            // Scan mix-batch state is cleared only when this run took the lock and
                            // went down the logoff path.
                            if (isPanelLocked) {
                                //スキャン関連の状態を初期化
                                ScanEventProcessor.getInstance().clearMixBatchInfo();
                            }
                        }
                    } catch (Throwable th) {
                        System.out.println("[XG-SD] execute TimerTask#run");
                        th.printStackTrace();
                        String exception = null;
                        try {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            th.printStackTrace(pw);
                            exception = sw.toString();
                        } catch (Throwable th2) {
                            th2.printStackTrace();
                        }
                        // Catching everything keeps the Timer thread alive, because an exception
                        // escaping run would end the Timer and every later run.
                        SystemLogUtils.writeSystemLog("error", "AutoLogoffListener", "TimerTask#run", exception, 0, 0, "");
                    }
                } // run()
            }; // TimerTask
        }
        // Null when isRIS() is true.
        return tsk;
    } // end of createTimerTask()/

    /**
     * インスタンスを破棄する。
     */
    public synchronized void destroy() {
        if (!XgAppUtil.isRIS()) {
            // Cancels the Timer together with any scheduled task; the started flag is left as it
            // is.
            this.timer.cancel();
        }
    } // end of destroy()

    /**
     * 仮想パネルの操作をロック
     * @return ロック取得に成功すれば true, 失敗すれば false.
     */
    public static boolean lockPanelEvent() {
        synchronized (panelLock) {
            // If the lock is already held, this returns true without calling startAction again, so
            // repeated calls share one action.
            if (!panelLocked) {
                panelLocked = UIPartsSystem.getInstance().startAction();
            }
            return panelLocked;
        }
    }

    /**
     * 仮想パネルの操作をアンロック
     */
    public static void unlockPanelEvent() {
        synchronized (panelLock) {
            // endAction runs once for each lock taken, and clearing the flag makes later unlocks
            // do nothing.
            if (panelLocked) {
                UIPartsSystem.getInstance().endAction();
                panelLocked = false;
            }
        }
    }
}
