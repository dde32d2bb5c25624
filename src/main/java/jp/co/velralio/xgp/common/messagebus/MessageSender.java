package jp.co.velralio.xgp.common.messagebus;

/**
 * メッセージバスにメッセージ送信をするためのI/Fです。
 * Stringによるメッセージの格納を定義しています。
 */
public interface MessageSender {

	/**
	 * メッセージを送信します。
	 * @param message 送信メッセージ本体
	 * @return 送信結果
	 */
	String sendMessage(String message);
	
	/**
	 * バス内の該当コンポーネントにメッセージを送信します。
	 * @param componentName メッセージ送信対象コンポーネント名
	 * @param message 送信メッセージ本体
	 * @return 送信結果
	 */
	String sendMessage( String componentName, String message );

	/** 
	 * ロック解除するためのメソッドです。
	 * @param unlockKey 解除用のキー
	 * @return 解除結果
	 */
	boolean unlock( String unlockKey );
	
    /**
     * 登録されているステータスを返却します。
     * @return ステータス
     */
    public String getSystemStatus();
}
