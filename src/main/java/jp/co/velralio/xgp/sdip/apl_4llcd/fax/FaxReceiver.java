/*
 * Turns fax reception on and off through static state: start registers a single FaxReceiveListener
 * on a FaxReception and may start a fixed-rate Timer running FaxPollingTask. stop unregisters the
 * listener, clears the state, cancels the timer and calls TimerControl.release. Calling start
 * again reuses the existing reception and timer, and isStarted reports the flag set by start and
 * cleared by stop.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.util.Timer;

import jp.co.velralio.dsdk.function.fax.FaxReception;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

public class FaxReceiver {

    private static FaxReception reception = null;
    private static FaxReceiveListener listener = null;
    private static boolean started = false;
    private static Timer pollingTimer = null;

    /**
     * Faxのファイル受信を有効にします
     */
    public static void start() {
        // The reception and listener are created only once, so a repeated start does not register
        // a second listener.
        if (reception == null) {
            reception = new FaxReception();
            listener = new FaxReceiveListener();
            reception.addFaxReceptionListener(listener);
        }
        started = true;
        startFaxPollingTimer();
    }

    /**
     * Faxのファイル受信を無効にします
     */
    public static void stop() {
        try {
            if (reception != null) {
                reception.removeFaxReceptionListener(listener);
            }
        } finally {
            // The state is cleared in finally, so after stop the receiver counts as stopped even
            // if removing the listener threw.
            listener = null;
            started = false;
            reception = null;
        }
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer = null;
        }
        // Runs on every stop, after the polling timer has been cancelled.
        TimerControl.release();
    }

    /**
     * Faxのファイル受信が有効かどうか調べます
     * @return trueのときはFaxを受信する状態です。falseのときはFaxを受信しない状態です。
     */
    public static boolean isStarted() {
        return started;
    }

    /**
     * ポーリングによってFaxのファイル受信を検知するためのタイマータスクを設定します。
     */
    private static void startFaxPollingTimer() {
        if (pollingTimer == null) {

            // ポーリングを行うかどうか・ポーリングを行う場合はそのインターバルを取得
            final GlobalConfiguration conf = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
            // The interval is configured in seconds and defaults to 0, which means no polling
            // timer.
            final long interval = conf.getLong("XG-SDiP_Application.Fax.fax-storage-polling-interval", 0);

            // タイマータスク設定 (インターバルが0以下ならタイマーは起動しない)
            if (interval > 0) {
                pollingTimer = new Timer();
                // Converts seconds to milliseconds for the Timer: 60 becomes 60000, so the first
                // run comes after 60 s and each later run follows 60 s apart. A changed setting
                // takes effect only after stop and start.
                final long keepInterval = interval * 1000;
                pollingTimer.scheduleAtFixedRate(new FaxPollingTask(),
                        keepInterval, keepInterval);
            }
        }
    }
}
