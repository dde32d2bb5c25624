/*
 * Runs a background thread that calls the appender's sync every intervalMillis until halted or
 * interrupted, then syncs once more before ending.
 */
package jp.co.velralio.xgp.common.log.appender.joblog;

import jp.co.velralio.xgp.common.log.appender.JoblogAppender;

/**
 * シンクロナイザクラス.<br>
 */
public class Synchronizer extends Thread {
    // ジョブログ出力
    private JoblogAppender appender        = null;
    // 同期インターバル（ミリ秒）
    private long intervalMillis    = 5000;
    /**
     * Checked only after each sleep, so a halt takes effect up to one interval later.
     */
    private boolean halted = false;     // 中断フラグ

    /**
     * シンクロナイザのコンストラクタ.
     *
     * @param appender                  ジョブログアペンダ
     * @param intervalMillis            同期インターバル（ミリ秒）
     */
    public Synchronizer(JoblogAppender appender, long intervalMillis) {
        this.appender = appender;
        this.intervalMillis = intervalMillis;
    }

    /**
     * 中断処理に使用.
     * 終了時にはhalt()を呼び出すようにする.
     */
    public void halt() {
        halted = true;
    }

    // ------------------------------------------------------------------
    // Override Thread
    // ------------------------------------------------------------------
    /**
     * 一定間隔で同期処理を行う.
     */
    public void run() {
        try { // Entering loop ----------
            for (;true;) {
                Thread.sleep(intervalMillis); // { wait
                if (halted) {
                    // to be halted.
                    throw new InterruptedException();
                }
                appender.sync();
            } // -------------------------
        } catch (InterruptedException e) {
            // Both halt and an interrupt during sleep end the loop here, so one more sync runs
            // before the thread ends.
            appender.sync(); // last chance to sync
        }
    }
}
