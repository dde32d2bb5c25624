/*
 * Keeps an editable single-line text buffer with a cursor and an optional maximum length, driven
 * by keyboard events. open registers an inner listener with the KeyboardManager and close removes
 * it. Each character or command event edits the buffer under the shared lock, then hands a
 * snapshot of the text and cursor to the caller's KeyboardStringListener outside that lock. All
 * mutable fields are guarded by the sync object, so setters can run on threads other than the one
 * delivering key events.
 */
package jp.co.velralio.dsdk.opt.usb.kbd.util;

import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardChar;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardCommand;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardEvent;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardInput;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardListener;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardManager;

public class KeyboardString {
	/** 同期用 */
	private Object sync = new StringBuffer().append(toString()).append(System.currentTimeMillis()).toString();

	/** キーボード管理コントローラ */
	private KeyboardManager keyboardManager = null;

	/** キーボードリスナ */
	private KeyboardListener keyboardListener = null;

	/** Keyboard String 用リスナ */
	private KeyboardStringListener listener = null;

	/** 文字列バッファ */
	private StringBuffer buffer = null;

	/** カーソル位置 */
	private int cursor = 0;

	/** 最大長 */
	private int max = 0;

	/** リスナ開始/終了いずれか */
	private boolean isOpen = false;

	/**
	 * コンストラクタ
	 * 
	 * @param l
	 *            リスナ
	 */
	public KeyboardString(KeyboardStringListener l) {
		init(l, "", 0, -1, KeyboardManager.getInstance());
	}

	/**
	 * コンストラクタ
	 * 
	 * @param l
	 *            リスナ
	 * @param s
	 *            文字列
	 * @param c
	 *            カーソル
	 * @param max
	 *            最大長
	 */
	public KeyboardString(KeyboardStringListener l, String s, int c, int max) {
		init(l, s, c, max, KeyboardManager.getInstance());
	}

	/**
	 * 初期化
	 * 
	 * @param l
	 *            リスナ
	 * @param s
	 *            文字列
	 * @param c
	 *            カーソル
	 * @param max
	 *            最大長
	 * @param ctrl
	 *            キーボード管理コントローラ
	 */
	void init(KeyboardStringListener l, String s, int c, int max, KeyboardManager ctrl) {
		// Validates before any state changes. The cursor must lie within 0 to the text length, and
		// with a non-negative max the text may not exceed it. Any negative max becomes -1, meaning
		// unlimited.
		if ((l == null) || (s == null))
			throw new IllegalArgumentException("Null input");
		if ((max >= 0) && (s.length() > max))
			throw new IllegalArgumentException("Invalid max length");
		if ((c < 0) || (c > s.length()))
			throw new IllegalArgumentException("Invalid cursor position");

		if (max < 0)
			max = -1;

		synchronized (sync) {
			listener = l;
			buffer = new StringBuffer(s);
			cursor = c;
			this.max = max;
			keyboardListener = new KeyboardListenerImpl();
			keyboardManager = ctrl;
		}
	}

	/**
	 * 開始
	 */
	public void open() {
		synchronized (sync) {
			// The isOpen flag makes open and close idempotent, so this object never registers its
			// listener twice.
			if (!isOpen) {
				keyboardManager.addKeyboardListener(keyboardListener);
				isOpen = true;
			}
		}
	}

	/**
	 * 終了
	 */
	public void close() {
		synchronized (sync) {
			if (isOpen) {
				keyboardManager.removeKeyboardListener(keyboardListener);
				isOpen = false;
			}
		}
	}

	/**
	 * ファイナライズ
	 */
	public void finalize() {
		close();
	}

	/**
	 * 文字列設定
	 * 
	 * @param s
	 *            文字列
	 */
	public void setString(String s) {
		if (s != null) {
			synchronized (sync) {
				buffer = new StringBuffer(s);
				// For example, max 5 with "abcdefg" keeps "abcde" and pulls a cursor at 7 back to
				// 5.
				if ((max >= 0) && (max < buffer.length())) // 最大長調整
					buffer = new StringBuffer(buffer.substring(0, max));
				if (cursor > buffer.length()) // カーソル終端調整
					cursor = buffer.length();
			}
		}
	}

	/**
	 * 文字列取得
	 * 
	 * @return 文字列
	 */
	public String getString() {
		synchronized (sync) {
			return buffer.toString();
		}
	}

	/**
	 * カーソル設定
	 * 
	 * @param i
	 *            カーソル
	 */
	public void setCursorPosition(int i) {
		synchronized (sync) {
			if (i > buffer.length()) { // カーソル終端調整
				i = buffer.length();
			} else if (i < 0) {
				i = 0;
			}
			cursor = i;
		}
	}

	/**
	 * カーソル取得
	 * 
	 * @return カーソル
	 */
	public int getCursorPosition() {
		synchronized (sync) {
			return cursor;
		}
	}

	/**
	 * 最大長設定
	 * 
	 * @param i
	 *            最大長
	 */
	public void setMaxLength(int i) {
		synchronized (sync) {
			if (i < 0)
				i = -1;
			max = i;
			if ((max >= 0) && (max < buffer.length())) { // 最大長調整
				buffer = new StringBuffer(buffer.substring(0, max));
				if (cursor > buffer.length()) // カーソル終端調整
					cursor = buffer.length();
			}
		}
	}

	/**
	 * 最大長取得
	 * 
	 * @return 最大長
	 */
	public int getMaxLength() {
		synchronized (sync) {
			return max;
		}
	}

	/**
	 * クリア
	 */
	public void clear() {
		synchronized (sync) {
			buffer = new StringBuffer();
			cursor = 0;
		}
	}

	/**
	 * 操作内容のハンドリング
	 * 
	 */
	private class KeyboardListenerImpl implements KeyboardListener {
		/**
		 * Inputs that are neither a KeyboardChar nor a KeyboardCommand produce no listener call.
		 */
		public void event(KeyboardEvent e) {
			KeyboardInput in = e.getInput();
			if (in instanceof KeyboardChar) { // 文字入力
				KeyboardChar kc = (KeyboardChar) in;
				String s = null;
				int c = -1;
				synchronized (sync) {
					// When the buffer is full, the character is dropped, but the listener is still
					// notified with the unchanged text.
					if ((max < 0) || (max > buffer.length())) { // 最大文字数以下
						buffer.insert(cursor, kc.getChar()); // カーソル位置へ文字挿入
						cursor++; // カーソル調整
					}
					s = buffer.toString(); // 文字列コピー
					c = cursor;
				}
				// The listener is called after the lock is released, so sync is not held while the
				// callback runs.
				listener.event(new KeyboardStringEvent(kc, s, c));

			} else if (in instanceof KeyboardCommand) { // コマンド入力
				String s = null;
				int c = -1;
				KeyboardCommand com = (KeyboardCommand) in;
				synchronized (sync) {
					// ENTER and ESCAPE leave the buffer untouched but still reach the listener,
					// where the caller can act on them.
					if ((KeyboardCommand.ENTER == com) || (KeyboardCommand.ESCAPE == com)) {
						// 未処理
					} else if (KeyboardCommand.BACKSPACE == com) {
						if (cursor > 0) {
							// For example, "abc" with the cursor at 2 loses 'b', giving "ac" with
							// the cursor at 1.
							buffer = buffer.deleteCharAt(cursor - 1); // ひとつ前の文字を削除
							cursor--; // カーソル調整
						}
					} else if (KeyboardCommand.DELETE == com) {
						// DELETE removes the character at the cursor and leaves the cursor in
						// place; at the end of the text it does nothing.
						if (cursor < buffer.length())
							buffer = buffer.deleteCharAt(cursor); // カーソルの文字を削除
					} else if (KeyboardCommand.HOME == com) {
						cursor = 0; // 一番最初へ
					} else if (KeyboardCommand.END == com) {
						cursor = buffer.length(); // 一番最後へ
					} else if (KeyboardCommand.ARROW_LEFT == com) {
						if (cursor > 0)
							cursor--; // 前へ
					} else if (KeyboardCommand.ARROW_RIGHT == com) {
						if (cursor < buffer.length())
							cursor++; // 次へ
					} else if (KeyboardCommand.SPACE == com) {
						if ((max < 0) || (max > buffer.length())) { // 最大文字数以下
							buffer.insert(cursor, " "); // カーソル位置にスペース挿入
							cursor++; // カーソル調整
						}
					} else if (KeyboardCommand.TAB == com) {
						// TAB needs room for four spaces. With max 10 it proceeds only at length 6
						// or less, since 10 must exceed length plus 3; otherwise nothing is
						// inserted.
						if ((max < 0) || (max > (buffer.length() + 3))) { // 最大文字数以下
							for (int i = 0; i < 4; i++) {
								buffer.insert(cursor, " "); // カーソル位置にスペース挿入
								cursor++; // カーソル調整
							}
						}
					}
					s = buffer.toString(); // 文字列コピー
					c = cursor;
				}
				listener.event(new KeyboardStringEvent(com, s, c));
			}
		}
	}
}
