package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * @Summary USBキーボードのキーイベント発生時のコールバック・インターフェース。 
 */
public interface USBKeyboardStringCallBack {
	/**
	 * キーイベント発生時の動作。
	 * @param keyCode キーコード（対応するコマンドが無い場合は -1）
	 */
	public void eventKeyboardString(int keyCode,int cursorPosition,String str);
}
