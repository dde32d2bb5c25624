/*
 * Background thread that calls sync on its appender once per interval, ignoring any exception,
 * until it is halted.
 */
package jp.co.velralio.xgp.common.log.appender.ringfile;

import jp.co.velralio.xgp.common.log.appender.AsyncRingFileSyslogAppender;

//-----------------------------------------------------------------------
/**
 * 同期処理
 */
public class Synchronizer extends Thread {

	/**
	 * 親となる非同期リングファイルアペンダ
	 */
	private AsyncRingFileSyslogAppender appender = null;

	/**
	 * 同期処理間隔(ms)
	 */
	private long intervalMillis = 5000;

	/**
	 * 停止フラグ
	 */
	private boolean halted = false;

	/**
	 * コンストラクタ
	 * @param appender 親となる非同期リングファイルアペンダ
	 * @param intervalMillis 同期処理間隔(ms)
	 */
	public Synchronizer(AsyncRingFileSyslogAppender appender, long intervalMillis) {
		this.appender = appender;
		this.intervalMillis = intervalMillis;
	}

	/**
	 * 同期処理停止
	 */
	public void halt() {
		halted = true;
	}

	/**
	 * 処理実行
	 */
	public void run() {
		while (true) {
			try {
				// The halt flag is checked only after each sleep, so stopping can take up to one
				// interval. An interrupt ends the sleep early, and the flag is checked immediately
				// after.
				Thread.sleep(intervalMillis);
			} catch (InterruptedException e) {
			}
			if (halted) {
				return;
			}
			try {
				appender.sync();
			} catch (Exception e) {
				// ここで例外処理は行わない
			}
		}
	}
}
