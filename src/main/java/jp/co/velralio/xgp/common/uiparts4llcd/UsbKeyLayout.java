/*
 * Maps a language string to one of ten KeyboardLanguage constants, building the lookup map on the
 * first call and reusing it afterwards. Keys come from each constant's own getLanguage(), so a
 * caller must pass exactly that string. Input with no entry falls back to ENGLISH_US, and both
 * outcomes are logged to standard output.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;

/**
 * USBキーボード配列のクラス
 */
public class UsbKeyLayout {
	/** 言語のmap */
	private static Map languages = null;

	/**
	 * クラスメソッド。<br>
	 * language文字列に対応する、言語クラスのインスタンスを戻す。
	 * 
	 * @param language
	 *            USBキーボードの言語設定値
	 * @return KeyboardLanguage USBキーボードの言語設定
	 */
	public static KeyboardLanguage getKeyboardLanguage(String language) {
		// 未初期化の場合
		if (languages == null) {
			// 言語のmapを初期化
			languages = new HashMap();
			// Filled once, on the first call, and keyed by the string each constant reports.
			languages.put(KeyboardLanguage.DUTCH.getLanguage(), KeyboardLanguage.DUTCH);
			languages.put(KeyboardLanguage.ENGLISH_UK.getLanguage(), KeyboardLanguage.ENGLISH_UK);
			languages.put(KeyboardLanguage.ENGLISH_US.getLanguage(), KeyboardLanguage.ENGLISH_US);
			languages.put(KeyboardLanguage.FRENCH.getLanguage(), KeyboardLanguage.FRENCH);
			languages.put(KeyboardLanguage.FRENCH_CANADA.getLanguage(), KeyboardLanguage.FRENCH_CANADA);
			languages.put(KeyboardLanguage.GERMAN.getLanguage(), KeyboardLanguage.GERMAN);
			languages.put(KeyboardLanguage.ITALIAN.getLanguage(), KeyboardLanguage.ITALIAN);
			languages.put(KeyboardLanguage.JAPANESE.getLanguage(), KeyboardLanguage.JAPANESE);
			languages.put(KeyboardLanguage.SPANISH.getLanguage(), KeyboardLanguage.SPANISH);
			languages.put(KeyboardLanguage.SPANISH_LATINAMERICA.getLanguage(), KeyboardLanguage.SPANISH_LATINAMERICA);
		}
		// language文字列から言語クラスのインスタンスを取得する。
		if (languages.get(language) instanceof KeyboardLanguage) {
			// The instanceof test also rejects a missing key, because get then returns null.
			KeyboardLanguage keyboardLanguage = (KeyboardLanguage) languages.get(language);
			System.out.println("[SDK_F_UIPAT]USB Keyboard language = " + keyboardLanguage.getLanguage());
			return keyboardLanguage;
		} else {
			// A name with no entry falls back to ENGLISH_US.
			System.out.println("[SDK_F_UIPAT]USB Keyboard language not found.");
			// デフォルトUSキーボード
			return KeyboardLanguage.ENGLISH_US;
		}
	}

}
