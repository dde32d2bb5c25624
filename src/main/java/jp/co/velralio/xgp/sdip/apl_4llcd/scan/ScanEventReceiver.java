package jp.co.velralio.xgp.sdip.apl_4llcd.scan;

/**
 * スキャナの各種イベントの受信レシーバです。<br>
 *
 */
public interface ScanEventReceiver {

	/**
	 * スキャン処理中アプリが受け取るイベントです。<br>
	 * @param result 受信イベント
	 */
	void receiveScanEvent(final ScanEventResult result);

	/**
	 * スキャンの完了枚数を受信します。<br>
	 * @param count スキャン完了枚数
	 */
	void receiveScanCountEvent(final int count);

}
