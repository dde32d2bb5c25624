/*
 * Holds two fixed lookup tables built once in the static initializer: one from USB keyboard
 * commands (arrows, Enter, Escape, F1 to F3) to ActionKeyConstant codes, and one from the
 * characters '0' to '9' to the digit key codes. Both getKeyCode overloads read these maps and
 * return -1 for any input without an entry, which USBKeyboardCtrl treats as "drop the key".
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;

/**
 * @Summary USBキーボードの入力値
 */
public class USBKeyMappingTable {
	/** キーボードコマンドの入力値 */
	private static final Map keyCodeByCommand;
	
	/** キーボード文字列の入力値 */
	private static final Map charKeyCodes;
	
	static {
		/** キーボードコマンドの入力値 */
		keyCodeByCommand = new HashMap();
		// Each code is boxed in an Integer because the raw Map holds objects; getKeyCode unboxes
		// it again.
		keyCodeByCommand.put(KeyboardCommand.ARROW_DOWN,new Integer(ActionKeyConstant.ACTION_KEY_DOWN));
		keyCodeByCommand.put(KeyboardCommand.ARROW_UP,new Integer(ActionKeyConstant.ACTION_KEY_UP));
		keyCodeByCommand.put(KeyboardCommand.ARROW_LEFT,new Integer(ActionKeyConstant.ACTION_KEY_LEFT));
		keyCodeByCommand.put(KeyboardCommand.ARROW_RIGHT,new Integer(ActionKeyConstant.ACTION_KEY_RIGHT));
		// Enter maps to the OK code and Escape to the CANCEL code.
		keyCodeByCommand.put(KeyboardCommand.ENTER,new Integer(ActionKeyConstant.ACTION_KEY_OK));
		keyCodeByCommand.put(KeyboardCommand.ESCAPE,new Integer(ActionKeyConstant.ACTION_KEY_CANCEL));
		// F1 to F3 map to MENU1 to MENU3 in order.
		keyCodeByCommand.put(KeyboardCommand.F1,new Integer(ActionKeyConstant.ACTION_KEY_MENU1));
		keyCodeByCommand.put(KeyboardCommand.F2,new Integer(ActionKeyConstant.ACTION_KEY_MENU2));
		keyCodeByCommand.put(KeyboardCommand.F3,new Integer(ActionKeyConstant.ACTION_KEY_MENU3));
		
		/** キーボード文字列の入力値 */
		charKeyCodes = new HashMap();
		// Only the ten ASCII digits are listed; letters and other characters have no entry.
		charKeyCodes.put(new Character('0'),new Integer(ActionKeyConstant.ACTION_KEY_0));
		charKeyCodes.put(new Character('1'),new Integer(ActionKeyConstant.ACTION_KEY_1));
		charKeyCodes.put(new Character('2'),new Integer(ActionKeyConstant.ACTION_KEY_2));
		charKeyCodes.put(new Character('3'),new Integer(ActionKeyConstant.ACTION_KEY_3));
		charKeyCodes.put(new Character('4'),new Integer(ActionKeyConstant.ACTION_KEY_4));
		charKeyCodes.put(new Character('5'),new Integer(ActionKeyConstant.ACTION_KEY_5));
		charKeyCodes.put(new Character('6'),new Integer(ActionKeyConstant.ACTION_KEY_6));
		charKeyCodes.put(new Character('7'),new Integer(ActionKeyConstant.ACTION_KEY_7));
		charKeyCodes.put(new Character('8'),new Integer(ActionKeyConstant.ACTION_KEY_8));
		charKeyCodes.put(new Character('9'),new Integer(ActionKeyConstant.ACTION_KEY_9));
	}

	/** コンストラクタ */
	private USBKeyMappingTable() {
	}
	
	/**
	 * 指定したキーボードコマンドに対応する入力値を返す。
	 * @param command キーボードコマンド
	 * @return int 入力値
	 */
	public static int getKeyCode(KeyboardCommand command){
		// A command with no entry, including a null command, gives -1.
		Integer keyCode = (Integer)keyCodeByCommand.get(command);
		if(keyCode!=null)return keyCode.intValue();
		return -1;
	}

	/**
	 * 指定したキーボード打鍵に対応する入力値を返す。
	 * @param ch キーボード打鍵
	 * @return int 入力値
	 */
	public static int getKeyCode(char ch){
		// A fresh Character box matches the stored key because Character.equals compares the char
		// value; for example '5' gives ACTION_KEY_5 and 'a' gives -1.
		Integer keyCode = (Integer)charKeyCodes.get(new Character(ch));
		if(keyCode!=null)return keyCode.intValue();
		return -1;
	}
}
