package jp.co.velralio.dsdk.opt.usb.kbd.util;

/**
 * Receives one event for every character or command, whether or not it changed the text.
 */
public interface KeyboardStringListener {
	/**
	 * イベントコール
	 * 
	 * @param e
	 *            キーボードイベント
	 */
	public void event(KeyboardStringEvent e);
}
