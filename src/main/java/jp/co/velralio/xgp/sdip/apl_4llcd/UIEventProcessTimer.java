/*
 * Shows a processing dialog when a UI event runs for more than 1.5 seconds. start schedules a
 * one-shot ProcessingDialogTask on a fresh java.util.Timer, and stop cancels that task and the
 * timer. The task's cancel override also closes the dialog. A static lock serializes start and
 * stop across all instances, and the started flag makes repeated start or stop calls do nothing.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;

/**
 * UIイベント処理時にtimerを起動
 * 一定時間経過後に処理中ダイアログを表示
 */
public class UIEventProcessTimer {

    /** 排他用オブジェクト **/
    private static Object lock = new Object();

    /** 待ちダイアログタイマ **/
    private Timer timer;

    /** 待ちダイアログ表示用タイマー処理 **/
    private ProcessingDialogTask task;

    /** タイマ処理が始まっているかを判断する **/
    private boolean started;

    /**
     * Constructor.
     */
    public UIEventProcessTimer() {
    }

    /**
     * start.
     *
     */
    public void start() {
        // The lock is static, so start and stop on different instances also wait for each other.
        synchronized (lock) {
            if (!started) {
                task = new ProcessingDialogTask();
                // stop sets timer back to null, so a start after a stop builds a new Timer.
                if (timer == null) {
                    timer = new Timer();
                    // One-shot delay of 1500 ms, after which run may show the dialog.
                    timer.schedule(task, 1500);
                }
                started = true;
            }
        }
    }

    /**
     * stop.
     *
     */
    public void stop() {
        synchronized (lock) {
            if (started) {

                if (task != null) {
                    // This is the overridden cancel, so closeDialog is called whether or not run
                    // ever showed the dialog.
                    task.cancel();
                    task = null;
                }
                if (timer != null) {
                    // A cancelled java.util.Timer cannot schedule again, so the reference is
                    // dropped.
                    timer.cancel();
                    timer = null;
                }
                started = false;
            }
        }
    }

    /** 待ちダイアログ表示用タイマー処理 **/
    private final class ProcessingDialogTask extends TimerTask {

        /** 排他用オブジェクト **/
        private Object lock = new Object();

        /**
         * コンストラクタ.
         */
        public ProcessingDialogTask() {
        }

        /**
         * 待ちダイアログを表示.
         */
        public final void run() {
            // This per-task lock pairs run with cancel, so closing the dialog waits until any
            // show-and-sleep in progress has finished.
            synchronized (lock) {
                try {
                    // The dialog is shown only when DialogManager reports that a processing dialog
                    // is wanted.
                    if (DialogManager.getInstance().isDemandProcessingDlg()) {
                        DialogManager.getInstance().showDialog("processingDlg");
                        final long now = System.currentTimeMillis();

                        long waitTime = 0l;
                    }
                    try {
                        // The 1.5 s sleep happens while the lock is held, so a cancel arriving now
                        // blocks until the sleep ends.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }

                } catch (UIActionException e) {
                    e.printStackTrace();
                } catch (XGAplException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * ダイアログを閉じる.
         */
        public final boolean cancel() {
            boolean ret = false;
            synchronized (lock) {
                // The dialog is closed before the TimerTask itself is cancelled, all under the
                // same lock as run.
                DialogManager.getInstance().closeDialog("processingDlg");
                ret = super.cancel();
            }
            return ret;
        }
    }
}
