/*
 * Tracks a simple run state that starts unset and changes only through the setters; isIdle is true
 * only after setIdle until another setter runs.
 */
package jp.co.velralio.xgp.common.job.impl;

final class JobRunState {

    private static int STATE_NONE = -1;
    private static int STATE_IDLE = 0;
    private static int STATE_RUNNING = 1;
    private static int STATE_STOPPED = 2;

    private  int state;

	public JobRunState() {
		// Minus one marks that no state has been set yet, so isIdle returns false.
		state = STATE_NONE;
	}

	/**
	 * @return state 状態
	 */
	public final int getState() {
		return state;
	}

	/**
	 * 待機に変更
	 */
	public final void setIdle() {
		state = STATE_IDLE;
	}

	/**
	 * 実行中に変更
	 */
	public final void setRunning() {
		state = STATE_RUNNING;
	}

	/**
	 * 停止に変更
	 */
	public final void setStopped() {
		state = STATE_STOPPED;
	}

	/**
	 * 待機中か判定
	 *
	 * @return 待機中か
	 */
	public final boolean isIdle() {
		if (state == STATE_IDLE) {
			return true;
		}
		return false;
	}
}
