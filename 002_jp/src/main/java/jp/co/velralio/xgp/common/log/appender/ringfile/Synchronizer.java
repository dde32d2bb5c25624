/*
 * Background thread that sleeps for interval milliseconds and then calls sync() on the given
 * appender, repeating until halt() has been called.
 */
package jp.co.velralio.xgp.common.log.appender.ringfile;

import jp.co.velralio.xgp.common.log.appender.AsyncRingFileSyslogAppender;

/**
 * 一定の間隔でアペンダのsync()を呼び出し、リングファイルとの同期をとるスレッド。
 */
public class Synchronizer extends Thread {

    /** 同期をとるためのアペンダ */
    AsyncRingFileSyslogAppender target = null;

    /** スレッドの実行間隔（ミリ秒） */
    long interval = 5000;

    /** 終了の合図 */
    boolean halt = false;

    /**
     * コンストラクタ
     *
     * @param target 同期をとるためのアペンダ
     * @param interval 同期をとる間隔
     */
    public Synchronizer(AsyncRingFileSyslogAppender target, long interval) {
        this.target = target;
        this.interval = interval;
    }

    /**
     * 終了の合図を送信する。
     */
    public void halt() {
        this.halt = true;
    }

    /*
     * @see java.lang.Thread#run()
     */
    public void run() {
        while (true) {
            try {
                // An interrupt only cuts the sleep short; the halt check still follows, so once
                // halt() is set no further sync runs after the current sleep ends.
                Thread.sleep(this.interval);
            } catch (InterruptedException e) {
                // Do Nothing.
            }

            if (this.halt) {
                return;
            }

            target.sync();
        }
    }
}
