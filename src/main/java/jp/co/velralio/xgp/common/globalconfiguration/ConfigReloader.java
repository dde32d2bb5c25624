/*
 * Runs a background thread that sleeps for a fixed interval and then applies pending configuration
 * changes through GlobalConfigStore.refresh, repeating until a shared static stop flag is set; the
 * constructor also registers a shutdown hook that stops the reloader through the store.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import jp.co.velralio.xgp.common.pal.XGPRuntime;

/**
 * パラメータファイルの定期的なリロードを行います。
 */
final class ConfigReloader extends Thread {
    /**
     * 繰り返し実行のインターバル時間を指定します。
     */
    private long interval;
    /**
     * 停止フラグ
     */
    private static boolean stopRequested = false;

    public ConfigReloader(long interval) {
        super();
        this.interval = interval;
        XGPRuntime.addShutdownHook(
            new Thread() {
                @Override
                public final void run() {
                    GlobalConfigStore.stopReloader();
                }
            }
        );
    }

    /**
     * 停止フラグをクリアする。
     */
    public static void clearStop() {
        stopRequested = false;
    }

    /**
     * 停止を要求する。
     */
    public static void requestStop() {
        stopRequested = true;
        try {
            GlobalConfigStore.refresh();
        } catch (Exception ignore) {
        }
    }
    /**
    * {@inheritDoc}
    */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(interval);
            } catch (Exception ex) {
                // 次へ
            }
            // Checking the flag after the sleep lets the interrupt from stopReloader end the loop
            // at once without one more refresh, since requestStop has already run a refresh of its
            // own.
            if (stopRequested) {
                break;
            }
            try {
                GlobalConfigStore.refresh();
            } catch (Exception ex) {
               // 次へ
            }
        }
    }

}
