package jp.co.velralio.xgp.common.messagebus;

/**
 * メッセージを送出するためのI/Fです。
 */
public interface MessageTransfer {

	/**
     * メッセージを送出します。
     * @param message 送信メッセージ本体
     * @return 送出結果
     */
	public String passMessage(String message);
	
 
}
