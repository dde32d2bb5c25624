package jp.co.velralio.xgp.common.uiframework;

/**
 * <p>Description:Dialogのイベント Listener</p> 
 */
public interface DialogActionListener
{
	/**
	 * ActionのEvent処理ロジック
	 */
	public void onAction(String key);

}
