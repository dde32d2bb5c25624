/*
 * Plays one of the library's predefined beeps on a window, with the beep chosen by an int constant
 * of this class. A null window does nothing, an unrecognised type falls back to the key-accept
 * beep, and a playback failure is silently ignored, so callers never see an error.
 */
package jp.co.velralio.dsdk.framework.util.common;

import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.BuzzerExecutionException;
import jp.co.velralio.dsdk.panel.Window;

/**
 * ブザー処理部。<br>
 * 本クラスを使用した場合、各ブザータイプに対して、DSDKライブラリが定義した音源をそのまま使用する。
 */
public class BuzzerManager {
	/**
	 * These values are only compared in getBuzzerInstance; any other int, e.g. 7 or -1, plays the
	 * KEY_ACCEPT beep.
	 */
	public static final int KEY_ACCEPT = 0;
	public static final int KEY_REJECT = 1;
	public static final int RELOAD = 2;
	public static final int PAPER_SET = 3;
	public static final int DIALOG_OPEN = 4;
	public static final int WARNING_OPEN = 5;
	public static final int JOB_END = 6;

	/**
	 * ブザーを鳴らす。
	 * 
	 * @param window ウィンドウ
	 * @param type タイプ（各定数値より選択する）
	 */
	public static void play(Window window, int type) {
		if (window == null) {
			return;
		}
		
		Buzzer buzzer = getBuzzerInstance(window, type);
		try {
			buzzer.play();
		} catch (BuzzerExecutionException e) {
			// A failed beep is ignored, so the caller cannot tell whether the sound played.
			return;
		} finally {
			buzzer = null;
		}
	}

	/**
	 * <code>Buzzer</code>インスタンスを取得する。
	 * 
	 * @param window ウィンドウ
	 * @param type タイプ（各定数値より選択する）
	 * @return インスタンス
	 */
	private static Buzzer getBuzzerInstance(Window window, int type) {
		Buzzer buzzer = null;

		if (type == KEY_ACCEPT) {
			buzzer = new Buzzer(window, Buzzer.Beep.KEY_ACCEPT);
		} else if (type == KEY_REJECT) {
			buzzer = new Buzzer(window, Buzzer.Beep.KEY_REJECT);
		} else if (type == RELOAD) {
			buzzer = new Buzzer(window, Buzzer.Beep.RELOAD);
		} else if (type == PAPER_SET) {
			buzzer = new Buzzer(window, Buzzer.Beep.PAPER_SET);
		} else if (type == DIALOG_OPEN) {
			buzzer = new Buzzer(window, Buzzer.Beep.DIALOG_OPEN);
		} else if (type == WARNING_OPEN) {
			buzzer = new Buzzer(window, Buzzer.Beep.WARNING_OPEN);
		} else if (type == JOB_END) {
			buzzer = new Buzzer(window, Buzzer.Beep.JOB_END);
		} else {
			// Fallback for unknown types, so a Buzzer is always returned for a non-null window.
			buzzer = new Buzzer(window, Buzzer.Beep.KEY_ACCEPT);
		}

		return buzzer;
	}
}
