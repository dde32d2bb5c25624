/*
 * Shares one lazily created Timer across the application for scheduling repeating tasks, and can
 * discard it. Both methods are synchronized, so creating and discarding the Timer never
 * interleave.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.util.Timer;
import java.util.TimerTask;

/**
 * タイマー制御クラスです。<br>
 *
 */
public class TimerControl {

	/**
	 * タイマー
	 */
	private static Timer timer = null;

	/**
	 * waitTime経過後からinterval間隔でtimerTaskを実行させる。<br>
	 * @param timerTask タイマータスク
	 * @param waitTime 待機時間[ミリ秒]
	 * @param interval 繰り返し間隔[ミリ秒]
	 */
	public synchronized static void setTask(final TimerTask timerTask, final long waitTime, final long interval) {
		// Creates the Timer on first use or after release(), so setTask still works after the
		// Timer has been released.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(timerTask, waitTime, interval);
	}

	/**
	 * タイマーを解放します。<br>
	 */
	public synchronized static void release() {
		if (timer != null) {
			// Cancelling the Timer stops every task scheduled on it, for example
			// SSAUploadPostProcessor instances.
			timer.cancel();
			timer = null;
		}
	}
}
