package jp.co.velralio.xgp.common.log.appender.notification;

/**
 * {@link NotificationTriggerThread}は、規定時間の経過、または任意タイミングでフラッシュ処理を作動させる定期起動スレッドです。<br>
 *
 */
public class NotificationTriggerThread extends Thread {

	/** フラッシュ対象のAppender */
	private NotificationAppender appender = null;

	/** インターバル */
	private long intervalMillis = 60*1000;

	/** 停止フラグ */
	private boolean halted = false;

	/**
	 * コンストラクタ
	 * @param appender Appender
	 * @param intervalMillis 処理の間隔
	 */
	public NotificationTriggerThread(NotificationAppender appender, long intervalMillis) {
		this.appender = appender;
		this.intervalMillis = intervalMillis;
	}

	/**
	 * スレッドの停止を予約します。
	 *
	 */
	public void halt() {
		this.halted = true;
	}

	/**
	 * 停止が予約されるまで、指定間隔でフラッシュを実行します。<br>
	 */
	public void run() {
		while( true ) {
			// 待ち
			try {
				Thread.sleep(this.intervalMillis);
			} catch (InterruptedException e) {
			}

			// 停止フラグ
			if( this.halted ) {
				break;
			}

			// フラッシュ
			this.appender.flush();
		}
	}
}
