/*
 * Retries a failed logout on a fixed-rate java.util.Timer until stopped. startLogoutAutoRetryTimer
 * clamps the configured interval to between 3000 and 60000 ms and schedules one task. Each time
 * that task fires, it takes the panel lock, checks the logout condition and calls cardLogout.
 * stopLogoutAutoRetryTimer cancels the task and resets the interval, while destroy cancels the
 * timer itself; the started flag keeps a second start from scheduling another task.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * ログアウトに失敗した場合のイベントリスナー。
 *
 */
public class LogoutAutoRetryListener {
    /** 自身のインスタンス */
    private static LogoutAutoRetryListener instance;

    /** タイマー */
    private Timer timer;

    /** イベント */
    private TimerTask retryTask;

    /** リトライ間隔 */
    private long retryIntervalMs = defaultIntervalMs;

    /** デフォルトのリトライ間隔 */
    private static long defaultIntervalMs = 3000;

    /** 最大のリトライ間隔 */
    private static long maxIntervalMs = 60000;

    /** 開始済み */
    private boolean started = false;

    /**
     * インスタンスの取得
     * 
     * @return インスタンス
     */
    public static LogoutAutoRetryListener getInstance() {
        if (instance == null) {
            instance = new LogoutAutoRetryListener();
        }
        return instance;
    }

    /**
     * コンストラクタ
     */
    private LogoutAutoRetryListener() {
    }

    /**
     * ログアウトリトライ処理のタイマーを開始する。
     * 
     */
    public void startLogoutAutoRetryTimer() {

        // Retry defaults to on when the setting is missing; when it is off, the call returns
        // without touching the timer or the interval.
        final boolean enabled = GCAdapter.getBooleanWithFullId("common.auth.logout.logoutAutoRetry.retry", true);
        if (enabled) {

            // The Timer is created once and reused across start and stop cycles until destroy
            // clears it.
            if (this.timer == null) {
                this.timer = new Timer();
            }

            this.retryIntervalMs = GCAdapter.getLongWithFullId("common.auth.logout.logoutAutoRetry.retryInterval",
                defaultIntervalMs);
            // Example: a configured 500 becomes 3000, 120000 becomes 60000, and 10000 is kept as
            // is.
            if (this.retryIntervalMs < defaultIntervalMs) {
                this.retryIntervalMs = defaultIntervalMs;
            } else if (this.retryIntervalMs > maxIntervalMs) {
                this.retryIntervalMs = maxIntervalMs;
            }

            // While started, a repeated call only updates retryIntervalMs; this changes the value
            // the task logs but not the existing schedule.
            if (!this.started) {
                // A cancelled TimerTask cannot be scheduled again, which is why stop sets
                // retryTask to null and a new task is built here.
                if (retryTask == null) {
                    retryTask = new TimerTask() {
                        @Override
                        public final void run() {

                            Log.log(LogoutAutoRetryListener.class, "LogoutAutoRetry " + retryIntervalMs + "ms");
                            System.out.println("[SFM_E_STATE] LogoutAutoRetry " + retryIntervalMs + "ms");

                            boolean locked = false;
                            boolean logout = false;
                            try {
                                // パネルイベント排他処理のロック
                                locked = IcelandAutheUtil.lockPanelEvent();
                                if (locked) {
                                    // ログアウトできる状態か不明なので、ログアウト条件をチェックする。
                                    locked = IcelandAutheUtil.checkLogoutCondtion(true);
                                    if (locked) {
                                        // ログアウト処理
                                        final IcelandAuthScreenHandler icelandAuthScreenHandler
                                            = new IcelandAuthScreenHandler();
                                        // The task calls cardLogout with false, and its result
                                        // decides whether the processing dialog is closed.
                                        logout
                                            = icelandAuthScreenHandler.cardLogout(false);
                                    }
                                }
                            } finally {
                                // locked is true here only when both the panel lock and the logout
                                // condition check succeeded, so the dialog is closed only after a
                                // logout made under those conditions.
                                if (locked) {
                                    if (logout) {
                                        // ログアウト処理中のダイアログクローズ
                                        DialogUtils.closeProcessingDialog();
                                    }
                                }
                                IcelandAutheUtil.unlockPanelEvent();
                            }
                        }
                    };
                }

                // The first run comes one interval after scheduling and then repeats every
                // interval; for example, with 3000 ms the task runs at 3 s, 6 s, 9 s and so on.
                this.timer.schedule(this.retryTask, this.retryIntervalMs, this.retryIntervalMs);
                this.started = true;
                Log.log(LogoutAutoRetryListener.class,
                    "LogoutAutoRetry start()");
                System.out.println("[SFM_E_STATE] LogoutAutoRetry start()");
            }

        }
    }

    /**
     * ログアウトリトライ処理のタイマーを停止する。
     * 
     */
    public void stopLogoutAutoRetryTimer() {
        // Only the task is cancelled here; the timer's thread stays alive until destroy.
        if (this.started) {
            if (this.retryTask != null) {
                this.retryTask.cancel();
                this.retryTask = null;
            }
            this.started = false;
            Log.log(LogoutAutoRetryListener.class,
                "LogoutAutoRetry stop()");
            System.out.println("[SFM_E_STATE] LogoutAutoRetry stop()");
        }
        // The interval returns to 3000 ms even when no timer was started.
        this.retryIntervalMs = defaultIntervalMs;
    }

    /**
     * タイマーがまだ処理中か。
     * 
     * @return タイマーがまだ実行中か
     */
    public boolean isStarted() {
        return this.started;
    }

    /**
     * タイマーを消去する。
     * 
     */
    public void destroy() {
        // Because the field is cleared, a later start builds a new Timer.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        Log.log(LogoutAutoRetryListener.class, "LogoutAutoRetry destroy()");
        System.out.println("[SFM_E_STATE] LogoutAutoRetry destroy()");
    }
}
