/*
 * Wraps the platform KeyboardManager as a lazily created singleton and turns USB keyboard input
 * into panel KeyEvents or string-edit callbacks. The constructor registers a
 * KeyboardCommandHandler, which maps each command or digit through USBKeyMappingTable and passes a
 * KeyEvent with the root frame as source to ListenerExecutor.usbKeyTyped. While
 * openUSBKeyboardString has a KeyboardString open, the stringInputOpen flag makes that handler
 * return at once, so input reaches only the caller's USBKeyboardStringCallBack until
 * closeUSBKeyboardString runs. start must come before setLanguage, because start is where the
 * keyboard context is fetched, and the handle start returns is what stop and finalize hand back.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.io.IOException;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardContext;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardManager;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardString;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardStringEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.util.KeyboardStringListener;
import jp.co.velralio.dsdk.simplepanel.event.KeyEvent;
import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * @Summary USBキーボードの制御クラスです。 
 */
public class USBKeyboardCtrl {	
	/** シングルトンインスタンス */
	private static USBKeyboardCtrl instance = null;

	/** USBキーボードの制御を管理。 */
	private KeyboardManager keyboardManager = null;

	/** 
	 * KeyboardManager#start()により返却される値。
	 * KeyboardManager#stop()に渡すことでUSBキーボードの制御を停止する。
	 */
	private Object startHandle;
	
	/** 
	 * USBキーボードのコンテキスト。
	 */
	private KeyboardContext keyboardContext = null;
	
	/** USBキーボードイベントのリスナー */
	private KeyboardListener keyboardListener;
	
	/** USBキーボード・文字列入力の実施フラグ */
	boolean stringInputOpen;
	
	/** USBキーボード・文字列入力の制御 */
	private KeyboardString keyboardString = null;
	
	/**
	 * クラスメソッドです。インスタンスを取得します。
	 */
	public static synchronized USBKeyboardCtrl getInstance(){
		// synchronized, so concurrent first calls still create a single instance.
		if(instance==null)
			instance = new USBKeyboardCtrl();
		return instance;
	}
	
	/**
	 * コンストラクタ
	 */
	private USBKeyboardCtrl(){
		keyboardManager = KeyboardManager.getInstance();
		// The listener is kept in a field so finalize can remove the same object.
		keyboardManager.addKeyboardListener(keyboardListener = new KeyboardCommandHandler());
	}
	
	/**
	 * USBキーボード・文字列入力の開始
	 * @param text 初期表示する文字列
	 * @param maxLength 最大文字数
	 * @param callBack コールバック・インターフェース
	 */
	public void openUSBKeyboardString(String text,int cursorPosition,int maxLength,USBKeyboardStringCallBack callBack){
		// Any open session is closed first, so at most one KeyboardString is active.
		closeUSBKeyboardString();
		KeyboardStringHandler handler = new KeyboardStringHandler(callBack);
		keyboardString = new KeyboardString(handler,text,cursorPosition,maxLength);
		keyboardString.open();
		// The flag is raised only after open, and from then on the command handler ignores keys.
		stringInputOpen = true;
	}
	
	/**
	 * USBキーボード・文字列入力の終了
	 */
	public void closeUSBKeyboardString(){
		// With nothing open this only clears the reference and the flag.
		if(keyboardString!=null)keyboardString.close();
		keyboardString = null;
		stringInputOpen = false;
	}

	/**
	 * 制御対象の USB デバイスを追加します。<br>
	 * 
	 * @param vendorID 制御対象 USB デバイスのベンダーID
	 * @param productID 制御対象 USB デバイスのプロダクトID
	 */
	public void addCandidateDevice(short vendorID,short productID){
		keyboardManager.addCandidateDevice(vendorID,productID);
	}
	
	/**
	 * キーボードの言語を設定します。
	 * @param keyboardLanguage 言語
	 */
	public void setLanguage(KeyboardLanguage keyboardLanguage){
		// keyboardContext is assigned in start, so this needs start to have run.
		keyboardContext.setLanguage(keyboardLanguage);
	}
	
	/**
	 * USBキーボードの制御を開始。
	 * @return 開始できた場合は true、IOException が発生した場合は false
	 */
	public boolean start(){
	    boolean	ret = true;
		try {
			// The context is fetched before start, so if start throws it may already be set while
			// the method returns false.
			keyboardContext = keyboardManager.getKeyboardContext();
			startHandle = keyboardManager.start();
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * USBキーボードの制御を停止。
	 */
	public void stop(){
		// Passes the handle from the most recent start.
		keyboardManager.stop(startHandle);
	}

	/** USBキーボードが接続されているか。 */
	public boolean isConnected(){
		return keyboardManager.isConnected();
	}
	
	/**
	 * 環境の終了・削除時に呼び出される。
	 */
	protected void finalize() throws Throwable {
		// Closes any string session, stops the manager, then removes the listener.
		closeUSBKeyboardString();
		keyboardManager.stop(startHandle);
		keyboardManager.removeKeyboardListener(keyboardListener);
		super.finalize();
	}
	
	/**
	 * 特定のVID、PID を持つ USB デバイスのみに処理対象を絞り込むかを設定します。<br>
	 * 
	 * @param only true ：登録されている（制御候補である） USB デバイスのみ、<br>
	 *            false：USB キーボード全て
	 */
	public void handleCandidateDevicesOnly(boolean only){
		keyboardManager.handleCandidateDevicesOnly(only);
	}
	
	/**
	 * 制御対象の USB デバイスを削除します。<br>
	 * 
	 * @param vendorID 制御対象 USB デバイスのベンダーID
	 * @param productID 制御対象 USB デバイスのプロダクトID
	 */
	public void removeCandidateDevice(short vendorID,short productID){
		keyboardManager.removeCandidateDevice(vendorID,productID);
	}

	/**
	 * Xletのコンテキストを設定します。
	 * @param context Xletのコンテキスト
	 */
	public void setXletContext(XletContext context){
		keyboardManager.setXletContext(context);
	}

	/**
	 * 文字列入力時のキーイベント処理。
	 * @Summary 文字列入力時のキーイベント処理。
	 */
	private final class KeyboardStringHandler implements KeyboardStringListener{
		private USBKeyboardStringCallBack callBack;
		/**
		 * コンストラクタ
		 * @param callBack コールバック
		 */
		public KeyboardStringHandler(USBKeyboardStringCallBack callBack){
			this.callBack = callBack;
		}
		
		public final void event(KeyboardStringEvent event) {
			String string = event.getString();
			int cursorPosition = event.getCursorPosition();
			KeyboardInput input = event.getInput();
			// Inputs that are not commands, such as typed characters, reach the callback with -1;
			// the callback always gets the edited string and cursor position.
			int keyCode = -1;
			if(input instanceof KeyboardCommand){
				KeyboardCommand command = (KeyboardCommand)input;
				// For example Enter reaches the callback as ACTION_KEY_OK.
				keyCode = USBKeyMappingTable.getKeyCode(command);
			}
			callBack.eventKeyboardString(keyCode,cursorPosition,string);
		}
	}
	
	/**
	 * USBキーボードからのキーイベント処理。
	 * @Summary USBキーボードからのキーイベント処理。
	 */
	private final class KeyboardCommandHandler implements KeyboardListener{
		
		/**
		 * Runs for every keyboard event but returns at once while a string session is open.
		 */
		public final void event(KeyboardEvent event) {
			// 文字列入力時
			if(stringInputOpen) return;
			//文字列入力時以外
			KeyboardInput input = event.getInput();
			if(input instanceof KeyboardCommand){
				KeyboardCommand command = (KeyboardCommand)input;
				int keyCode = USBKeyMappingTable.getKeyCode(command);
				// Commands with no mapping are dropped.
				if(keyCode >= 0){
					KeyEvent keyEvent = new KeyEvent(UIPartsSystem.getInstance().getRootFrame(),keyCode);
					ListenerExecutor.getInstance().usbKeyTyped(keyEvent);
				}
				// Returns so that a command is never also looked up as a character.
				return;
			}
			if(input instanceof KeyboardChar){
				KeyboardChar kc = (KeyboardChar)input;
				char ch = kc.getChar();
				// Only '0' to '9' have codes, so other characters are dropped.
				int keyCode = USBKeyMappingTable.getKeyCode(ch);
				if(keyCode >= 0){
					KeyEvent keyEvent = new KeyEvent(UIPartsSystem.getInstance().getRootFrame(),keyCode);
					ListenerExecutor.getInstance().usbKeyTyped(keyEvent);
				}
			}
		}
	}

}
