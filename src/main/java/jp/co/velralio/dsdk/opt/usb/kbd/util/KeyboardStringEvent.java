package jp.co.velralio.dsdk.opt.usb.kbd.util;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;

/**
 * Keyboard event that also carries a snapshot of the text and cursor taken after the input was
 * applied.
 */
public class KeyboardStringEvent extends KeyboardEvent {
	/** 文字列 */
	private String text = null;

	private int cursor = -1;

	/**
	 * コンストラクタ
	 * 
	 * @param input
	 *            キーボード入力
	 * @param s
	 *            文字列
	 * @param c
	 *            カーソル
	 */
	public KeyboardStringEvent(KeyboardInput input, String s, int c) {
		super(input);
		text = s;
		cursor = c;
	}

	/**
	 * 文字列取得
	 * 
	 * @return 文字列
	 */
	public String getString() {
		return text;
	}

	/**
	 * カーソル取得
	 * 
	 * @return カーソル
	 */
	public int getCursorPosition() {
		return cursor;
	}
}
