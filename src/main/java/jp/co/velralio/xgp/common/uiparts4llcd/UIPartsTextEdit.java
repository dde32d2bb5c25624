/*
 * Implements a text-entry part that shows its value in a bordered label and collects new text from
 * either the on-screen soft keyboard or a USB keyboard string input. A matching key in
 * handleEvent, or an ON_CLICK from sendEvent, leads to startInput and then openKeyboard, which
 * takes the UIPartsSystem event lock for this part. Key events from either keyboard end in
 * finishInput. finishInput checks the text against a Perl5 regex rule and the min/max lengths.
 * Valid text is stored and ON_ENTER is dispatched; rejected text opens a message dialog whose OK
 * reopens the keyboard and whose Cancel ends input. inputState (0 idle, 1 soft keyboard, 2 USB),
 * currentText and messageDialog are shared across these paths. Entry points are wrapped in
 * ListenerExecutor startAction/endAction so only one action runs at a time.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.Language;
import jp.co.velralio.dsdk.simplepanel.NotSupportedException;
import jp.co.velralio.dsdk.simplepanel.SoftKeyboard;
import jp.co.velralio.dsdk.simplepanel.SoftKeyboardOpenException;
import jp.co.velralio.dsdk.simplepanel.event.KeyAdapter;
import jp.co.velralio.dsdk.simplepanel.event.KeyEvent;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 
 * テキスト編集のUI部品.
 */
public class UIPartsTextEdit extends UIPartsComponentImpl {

	/**
	 * ソフトキーボードの最大入力文字数.
	 */
	public static final int SOFT_KEYBOARD_INPUT_MAX_NUMBER = 256;

	/**
	 * バリデーションエラーダイアログの文字列リソースキー.
	 */
	public static final String Resource_VALID_MIN_LENGTH = "uiparts.errordialog.validataionmin";

	/**
	 * バリデーションエラーダイアログの文字列リソースキー.
	 */
	public static final String Resource_VALID_MAX_LENGTH = "uiparts.errordialog.validataionmax";

	/**
	 * バリデーションエラーダイアログの文字列リソースキー.
	 */
	public static final String Resource_VALID_RULE = "uiparts.errordialog.validataionrule";

	/**
	 * Pattern文字 PASSWORDモード時.
	 */
	public static final char PATTERN = '*';

	/**
	 * A Perl5 regex that must be found somewhere in the trimmed input; null, empty or
	 * whitespace-only disables the rule check.
	 */
	private String validationRule = "";
	
	// システムの言語コードとソフトキーボード言語の対応表
	private static final Object[][] languageTable = {
			{ "cs_CZ", Language.cs },
			{ "da_DK", Language.da },
			{ "nl_NL", Language.nl },
			{ "en_US", Language.en },
			{ "fi_FI", Language.fi },
			{ "fr_FR", Language.fr },
			{ "de_DE", Language.de },
			{ "hu_HU", Language.hu },
			{ "it_IT", Language.it },
			{ "ja_JP", Language.ja },
			{ "ko_KR", Language.ko },
			{ "no_NO", Language.no },
			{ "pl_PL", Language.pl },
			{ "pt_PT", Language.pt },
			{ "zh_CN", Language.zhCN },
			{ "es_ES", Language.es },
			{ "sv_SE", Language.sv },
			{ "zh_TW", Language.zhTW },
			{ "tr_TR", Language.tr },
			{ "ru_RU", Language.ru }, 
			{ "auto", Language.auto }
	};

	/**
	 * Label inset inside the border that shows the value, masked in password mode; its rect is
	 * also reused for the USB echo label.
	 */
	private UIPartsLabelImpl titleLabel;
	private UIPartsLabelImpl backgroundLabel;
	/**
	 * Created on the first USB input only and cast to UIPartsCursorLabel where used, so it stays
	 * null for soft-keyboard-only use.
	 */
	private UIPartsLabelImpl cursorLabel;
	private boolean passwordMode;
	/**
	 * Keys that start input when the ON_CLICK action set supplies no key list of its own.
	 */
	private int[] defaultKeyCodes = { ActionKeyConstant.ACTION_KEY_OK };
	/**
	 * Compared with the event's pressed keycode in handleEvent; on a match the soft keyboard is
	 * used even when a USB keyboard is present.
	 */
	private int confirmKeyCode = 11;
	/**
	 * Limits soft keyboard input, USB input and validation; the soft keyboard gets twice this
	 * under a multibyte language.
	 */
	private int skbMaxLength = 128; // ソフトキーボードの最大文字数
	private int skbMinLength = 0; // ソフトキーボードの最小文字数
	private Language skbLanguageCode = Language.en; // ソフトキーボードの言語コード
	private String skbTitle = "";
	/**
	 * Text being edited in USB mode, and the rejected text kept while the error dialog is up so OK
	 * can reopen the keyboard with it.
	 */
	private String currentText = "";
	/**
	 * Created on the first soft keyboard open and reused afterwards, so the key listener is added
	 * only once.
	 */
	private SoftKeyboard softKeyboard;

	// ソフトキーボードのイベント処理リスナ
	private SoftKeyboardKeyAdapter keyListener = new SoftKeyboardKeyAdapter();

	// 入力状態 (0:初期状態, 1:ソフトキーボード入力中, 2:USBキーボード入力中)
	private int inputState = 0;

	// 入力チェックエラー表示用のダイアログ
	private UIPartsMessageDialog messageDialog;

	/**
	 * Component#setEnabled(boolean)メソッドのオーバライド. <br>
	 * このメソッドは下位コンポーネントに対しても設定を反映する.
	 * 
	 * 下位コンポーネントの表示文字列を指定した色で表示するが使用不可の設定を行った場合,<br>
	 * 透過色で表示させることを保証するために本メソッドをオーバーライド.
	 * 
	 * @param enabled
	 *            true=有効、false=無効
	 */
	public void setEnabled(boolean enabled) {
		// The parent is updated first, then the title label is set to match.
		super.setEnabled(enabled);
		// The title label follows the parent, so its text is drawn transparent when the parent
		// is disabled.
		titleLabel.setEnabled(enabled);
	}

	/**
	 * コンストラクタ.
	 */
	public UIPartsTextEdit() {
		// Fills the whole part with a square box while idle; USB input switches it to no box and
		// reversed.
		backgroundLabel = new UIPartsLabelImpl();
		backgroundLabel
				.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
		backgroundLabel.setBoxType(UIPartsLabelImpl.BOX_TYPE_SQUARE);

		titleLabel = new UIPartsLabelImpl();
		titleLabel
				.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);

		// SoftKeyboard時の言語指定
		{
			// The system language is looked up in the soft key kind map, and a mapped value wins
			// over the raw code; e.g. "ja_JP" with no map entry reaches setSkbLanguage as "ja_JP"
			// and hits the table.
			String lang = UIPartsSystem.getInstance().getLanguage();
			String obj = null;

			Map sklbCodes = UIPartsSystem.getInstance().getSoftKeyKind();
			String skbLang = null;
			if (sklbCodes != null) {
				if (sklbCodes.size() != 0) {
					skbLang = (String) sklbCodes.get(lang);
					if (skbLang != null) {
						obj = skbLang;
					}
				}
			}
			if (obj == null) {
				obj = lang;
			}
			// With no language at all, setSkbLanguage is not called, so the default Language.en
			// stays.
			if (obj != null) {
				setSkbLanguage(obj);
			}
		}
	}

	/**
	 * イベントを発行する.<br>
	 * eventTypeで指定したイベントを発行する.
	 * 
	 * @param eventType
	 *            イベントタイプ
	 * @throws UIPartsException
	 *             UIパーツ異常
	 */
	public void sendEvent(EventType eventType) throws UIPartsException {
		// 多重実行防止
		if (!ListenerExecutor.getInstance().startAction()) {
			// A concurrent action makes this call fail at once rather than wait, unlike the soft
			// keyboard listener, which retries.
			throw new UIPartsException(
					UIPartsExceptionType.MULTIPLE_EXECUTION);
		}
		try {
			// Only ON_CLICK has an effect; other event types pass through, and the finally block
			// releases the action guard either way.
			if (EventType.ON_CLICK.equals(eventType)) {
				startInput(false, ActionKeyConstant.ACTION_KEY_NON);
			}
		} finally {
			ListenerExecutor.getInstance().endAction();
		}
	}

	/**
	 * 入力完了時のイベント処理
	 * @param key キーボードキー (250:OK, 251:キャンセル)
	 * @param strData 入力データ
	 * 
	 * @return 入力チェックエラーのダイアログを表示した場合false、それ以外はtrue
	 */
	private boolean finishInput(int key, String strData) {
		// validationのチェックをする
		boolean hasErrorDialog = false;

		// Only the soft OK and soft cancel codes act; any other key falls through to reset the
		// state to idle.
		if (key == ActionKeyConstant.ACTION_KEY_SOFT_OK) {
			// checkValid returns an empty string for valid text, so any other text is the message
			// to show.
			String errMsg = checkValid(strData);
			if (!"".equals(errMsg)) {
				hasErrorDialog = true;
			}
			if (hasErrorDialog) {

				// The dialog is 168x64 at the origin. relockComponent gets this part's hash code
				// and the dialog; openKeyboard makes the reverse call with the dialog's hash.
				messageDialog = new UIPartsMessageDialog(3, errMsg);
				messageDialog.setRect(new Rect(0, 0, 168, 64));
				try {
					UIPartsSystem.getInstance().relockComponent(
							this.hashCode(), messageDialog);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Saved so that the dialog's OK can reopen the keyboard with the text the user
				// typed rather than the stored value.
				currentText = strData;
				KeyActionListener oklistener = new KeyActionListener(ActionKeyConstant.ACTION_KEY_SOFT_OK);
				KeyActionListener cancellistener = new KeyActionListener(ActionKeyConstant.ACTION_KEY_SOFT_CANCEL);

				// OK is bound to ACTION_KEY_OK and MENU3, and Cancel to CANCEL and MENU2, which is
				// the same mapping handleSoftKey uses while the dialog is showing.
				int[] keyCodes = new int[] { ActionKeyConstant.ACTION_KEY_OK, ActionKeyConstant.ACTION_KEY_MENU3 };
				messageDialog.setMenuButton3(UIPartsSystem.getInstance()
						.getLabelString("OK"));
				messageDialog.addActionSet(new UIPartsActionSet(
						EventType.ON_F1, keyCodes, oklistener));
				keyCodes = new int[] { ActionKeyConstant.ACTION_KEY_CANCEL, ActionKeyConstant.ACTION_KEY_MENU2 };
				messageDialog.setMenuButton2(UIPartsSystem.getInstance()
						.getLabelString("Cancel"));
				messageDialog.addActionSet(new UIPartsActionSet(
						EventType.ON_F2, keyCodes, cancellistener));
				messageDialog.create();
				messageDialog.show(); // 画面の前面に出すのでvisibleをtrueにする
				// Returning before setInputState(0) keeps inputState at 1 or 2, which
				// onDialogResult uses to reopen the same kind of keyboard.
				return false;

			} else {
				// Valid text: the lock is released, the value is stored (which also redraws the
				// title), and then ON_ENTER is dispatched with the key.
				UIPartsSystem.getInstance().unlockComponent(this);
				this.setValue(strData);

				UIPartsActionSet action;
				if ((action = getActionSet(EventType.ON_ENTER)) != null) {
					try {
						UIPartsActionEventImpl actionEvent = new UIPartsActionEventImpl(
								this, key);
						actionEvent.setEventType(EventType.ON_ENTER);
						action.dispatch(actionEvent);
					} catch (UIPartsException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (key == ActionKeyConstant.ACTION_KEY_SOFT_CANCEL) {
			// Cancel leaves the stored value unchanged; it releases the lock and dispatches
			// ON_CANCEL, and listener failures are only printed.
			UIPartsSystem.getInstance().unlockComponent(this);
			UIPartsActionSet action;
			if ((action = this.getActionSet(EventType.ON_CANCEL)) != null) {
				try {
					UIPartsActionEventImpl actionEvent = new UIPartsActionEventImpl(
							this, key);
					actionEvent.setEventType(EventType.ON_CANCEL);
					action.dispatch(actionEvent);
				} catch (UIPartsException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on success, on cancel and for unrecognised keys, but not when the error dialog
		// was shown.
		setInputState(0);
		return true;
	}

	/**
	 * ダイアログが閉じられた結果.
	 * @param key soft key
	 */
	// messageDialogの結果受ける.
	private void onDialogResult(int key) {
		// The keyboard reopens with the rejected text and the saved input type, and openKeyboard
		// takes the lock back from the dialog. The dialog is destroyed only after the reopen
		// succeeds; if it throws, the exception is printed and the dialog remains.
		if (key == ActionKeyConstant.ACTION_KEY_SOFT_OK) {
			// 入力チェックのダイアログでOKが押されたので
			// キーボードの表示を再度行う
			try {
				this.openKeyboard(currentText, inputState);
				messageDialog.destroy();
				messageDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (key == ActionKeyConstant.ACTION_KEY_SOFT_CANCEL) {
				// inputState is read before finishInput resets it to 0. The stored value, not the
				// rejected text, is passed in, so the edit is discarded; in USB mode
				// resetInputState also closes the echo and the string input.
				int oldinputState = inputState;

				// キャンセル時はキャンセルで入力終了する
				// 入力時のイベントを知らせる
				String nowtext = this.getValue();
				this.finishInput(key, nowtext);

				if (oldinputState == 2) {
					nowtext = this.getValue();
					resetInputState();
				}

				// Result 0, from a key that is neither OK nor Cancel, does none of this and leaves
				// the dialog up.
				UIPartsSystem.getInstance().unlockComponent(messageDialog);
				this.repaint();

				messageDialog.destroy();
				messageDialog = null;

			}
		}

	}

	/**
	 * Values outside 0..3 are silently ignored, leaving the previous state.
	 */
	private void setInputState(int instate) {
		// 指定された状態しか許可していない
		if (instate >= 0) {
			if (instate <= 3) {
				this.inputState = instate;
				return;
			}
		}
	}

	/**
	 * ソフトキーボード押下イベントを受け付ける.<br>
	 * 
	 */
	private class SoftKeyboardKeyAdapter extends KeyAdapter {
		/**
		 * ソフトキーボードの押下イベント処理メソッド.<br>
		 * @param ke KeyEvent
		 */
		public void keyPressed(KeyEvent ke) {
			// 多重実行防止
			if (!ListenerExecutor.getInstance().startAction()) {
				// While another action holds the guard, the listener sleeps 10 ms and calls itself
				// again until it gets the guard.
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				this.keyPressed(ke);
				return;
			}
			try {
				// The event source is the soft keyboard; its current string and the key code drive
				// finishInput.
				SoftKeyboard skb = (SoftKeyboard) ke.getSource();

				String str = skb.getStrdata();
				int keycode = ke.getKeyCode();
				finishInput(keycode, str);

				UIPartsTextEdit.this.repaint();
			} finally {
				ListenerExecutor.getInstance().endAction();
			}
		}
	}


	private void resetInputState() {

		// Restores the idle look: a square box, not reversed, the echo hidden and the cursor at 0.
		// The null checks cover the labels destroy clears and a cursor label never created.
		if (backgroundLabel != null) {
			backgroundLabel.setBoxType(UIPartsLabelImpl.BOX_TYPE_SQUARE);
			backgroundLabel.setReverse(false);
		}
		if (cursorLabel != null ) {
			cursorLabel.setVisible(false);
			((UIPartsCursorLabel) cursorLabel).setCursorPosition(0);
			
		}

		UIPartsSystem.getInstance().unlockComponent(this);
		USBKeyboardCtrl.getInstance().closeUSBKeyboardString();
			
		this.repaint();
	}

	/**
	 * ソフトキーの処理.
	 * @param key softkey
	 */
	private void handleSoftKey(int key) {
		// 入力チェックのメッセージダイアログに対するボタンの処理
		if (messageDialog != null) {

			// When a dialog exists but is not showing, the key is dropped. Otherwise OK or MENU3
			// becomes soft OK and CANCEL or MENU2 becomes soft cancel; any other key gives 0,
			// which onDialogResult ignores.
			if (messageDialog.isShowing()) {

				// 59,67はOK、60,66はキャンセルとして扱う
				int result = 0;
				if (key == ActionKeyConstant.ACTION_KEY_OK || key == ActionKeyConstant.ACTION_KEY_MENU3) {
					result = ActionKeyConstant.ACTION_KEY_SOFT_OK;
				} else if (key == ActionKeyConstant.ACTION_KEY_CANCEL || key == ActionKeyConstant.ACTION_KEY_MENU2) {
					result = ActionKeyConstant.ACTION_KEY_SOFT_CANCEL;
				}
				onDialogResult(result);
				return;
			}
		} else {
			// ダイアログがない場合
			if (key == ActionKeyConstant.ACTION_KEY_OK) {
				// 確定押下時
				if (inputState == 2) {
					// Confirm and cancel act here only in USB mode, because the soft keyboard
					// reports through its own listener. resetInputState runs even after the error
					// dialog was shown, so the dialog's OK later reopens USB input from
					// currentText.
					finishInput(ActionKeyConstant.ACTION_KEY_SOFT_OK, currentText);
					resetInputState();
				}

			} else if (key == ActionKeyConstant.ACTION_KEY_CANCEL) {
				// キャンセル押下時
				if (inputState == 2) {
					finishInput(ActionKeyConstant.ACTION_KEY_SOFT_CANCEL, currentText);
					resetInputState();
				}

			} else {
				// その他のキーは再描画だけ行う
				cursorLabel.repaint();
			}
		}
	}

	/**
	 * Password mode echoes one '*' per character; the cursor position from the USB callback is
	 * passed through unchanged.
	 */
	private void updateEcho(String text, int cursorpos) {
		if (cursorLabel != null) {
			// Password Mode でないかぎりはラベルに入力テキストを表示する
			if (!passwordMode) {
				cursorLabel.setValue(text);
			} else {

				cursorLabel.setValue(UIPartsTextEdit.repeatChar(text,
						UIPartsTextEdit.PATTERN));
			}
			((UIPartsCursorLabel) cursorLabel).setCursorPosition(cursorpos);
			cursorLabel.repaint(); // ラベルの再描画
		}
	}

	/**
	 * 入力を開始する.<br>
	 * ユーザ入力を行う画面を表示する
	 * 
	 * @param onlySoftKeyboard
	 *            trueの場合はUSBキーボードを使わずソフトキーボードを表示する
	 * @param key
	 *            ActionKey
	 * @throws UIPartsException
	 *             UIPartsExcpetion
	 */
	private void startInput(boolean onlySoftKeyboard, int key)
			throws UIPartsException 
	{
		{
			// ON_CLICK listeners run before the keyboard opens; their failures are printed and do
			// not stop the input.
			UIPartsActionSet action;
			if ((action = getActionSet(EventType.ON_CLICK)) != null) {
				try {
					UIPartsActionEventImpl actionEvent = new UIPartsActionEventImpl(
							this, key);
					actionEvent.setEventType(EventType.ON_CLICK);
					action.dispatch(actionEvent);
				} catch (UIPartsException e) {
					e.printStackTrace();
				}
			}
		}
		// Each input session starts from the stored value, not from currentText.
		String nowText = this.getValue();

		int type;
		// USB input is chosen only when soft input is not forced and the system reports a USB
		// keyboard.
		if (!onlySoftKeyboard && UIPartsSystem.getInstance().isUSBKeyboard()) {
			// USBキーボードで入力する
			type = 2;
		} else {
			// SoftKeyBoardを表示
			type = 1;
		}

		openKeyboard(nowText, type);
	}

	/**
	 * 文字列をキーボードに設定する.
	 * 
	 * @param srcText
	 *            キーボードで入力に使用する文字列
	 * @param keyBType
	 *            キーボードの種類 (1:ソフトキーボード, 2:USBキーボード)
	 * @throws UIPartsException
	 *             UIPartsException
	 */
	private void openKeyboard(String srcText, int keyBType)
			throws UIPartsException {
		// どのキーボードを使うのかを定義する
		if (keyBType == 1) {

			try {
				if (softKeyboard == null) {
					softKeyboard = new SoftKeyboard(
							getWindow());
					softKeyboard.addKeyListener(keyListener);
				}
				softKeyboard.setPasswordMode(passwordMode);
				softKeyboard.setLanguage(skbLanguageCode);
				if (UIPartsSystem.getInstance().isMultibyteLanguage()) {
					// For a multibyte language the soft keyboard limit is doubled; e.g. the
					// default 128 becomes 256.
					softKeyboard.setMaxLength(skbMaxLength << 1);
				} else {
					softKeyboard.setMaxLength(skbMaxLength);
				}
				softKeyboard.setEcho(srcText);
				softKeyboard.setTitle(skbTitle);
				// 通知を受け取るのをこっちに変える.

				try {
					// If the error dialog holds the lock, it is moved to this part. If something
					// else holds it, the lock is left as is and the keyboard still opens. If
					// nothing holds it, this part locks.
					if (UIPartsSystem.getInstance().isLockedNotifyEvent()) {
						UIPartsComponent c = UIPartsSystem.getInstance().getLockedComponent();
						// ダイアログが通知を受けている場合
						if (c.equals(messageDialog)) {
							// 通知を自分に変更する
							UIPartsSystem.getInstance().relockComponent(
									messageDialog.hashCode(), this);

						}
					} else {
						UIPartsSystem.getInstance().lockComponent(this);
					}

					// A failed open releases the lock and becomes FAIL_OPEN_SOFT_KEYBOARD, while
					// an IOException from the relock is only printed.
					softKeyboard.show();

				} catch (SoftKeyboardOpenException e) {
					// 通知をもとに戻す
					UIPartsSystem.getInstance().unlockComponent(this);
					throw new UIPartsException(
							UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (NotSupportedException e) {
				// An unsupported soft keyboard is only printed, and inputState is still set to 1
				// below.
				e.printStackTrace();
			}
		} else if (keyBType == 2) {
			// USBKeyboardで入力させる

			try {
				// This is the same lock handover as the soft keyboard path, but here an
				// IOException aborts with FAIL_OPEN_SOFT_KEYBOARD before USB input opens.
				if (UIPartsSystem.getInstance().isLockedNotifyEvent()) {
					UIPartsComponent c = UIPartsSystem.getInstance().getLockedComponent();
					// ダイアログが通知を受けている場合
					if (c.equals(messageDialog)) {
						// 通知を自分に変更する
						UIPartsSystem.getInstance().relockComponent(messageDialog.hashCode(),
								this);

					}
				} else {

					UIPartsSystem.getInstance().lockComponent(this);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				throw new UIPartsException(
						UIPartsExceptionType.FAIL_OPEN_SOFT_KEYBOARD);
			}

			// A null source text is treated as empty so that length() and the echo are safe.
			String tmptxt = "";

			if (srcText != null) {
				tmptxt = srcText;
			}

			currentText = tmptxt;

			// USB KeyboardCallBackを実装したクラスのインスタンス
			USBKeyboardStringCallBack callback = new UsbKeyboardCallback();

			// The cursor starts at the end of the text and the limit is skbMaxLength without
			// doubling; e.g. "abc" opens with cursor 3.
			USBKeyboardCtrl.getInstance().openUSBKeyboardString(tmptxt,
					tmptxt.length(), skbMaxLength, callback);

			// エコー表示用にラベルを利用する
			if (cursorLabel == null) {
				// 領域は既存のタイトルラベルのものを使う

				cursorLabel = new UIPartsCursorLabel();
				// The echo label overlays the title label's rect and is added as a child only
				// once.
				cursorLabel.setRect(titleLabel.getRect());
				cursorLabel
						.setHorizontalAlignment(UIPartsLabelImpl.HORIZONTAL_ALIGNMENT_LEFT);
				this.add(cursorLabel);
				cursorLabel.create();
			}
			updateEcho(tmptxt, tmptxt.length());

			cursorLabel.setVisible(true);
			// Hiding the box and reversing the background marks the part as being edited until
			// resetInputState undoes it.
			backgroundLabel.setBoxType(UIPartsLabelImpl.BOX_TYPE_NON);
			backgroundLabel.setReverse(true);

			this.repaint();
		}

		// Records the mode for handleSoftKey and onDialogResult; this runs even if the soft
		// keyboard path caught NotSupportedException.
		setInputState(keyBType);
	}

	/**
	 * オペレータイベントを処理する.<br>
	 *
	 * @param event
	 *            イベント
	 * @throws UIPartsException
	 *             UIパーツ異常
	 */
	final void handleEvent(UIPartsActionEvent event) throws UIPartsException {

		// While any component holds the lock, every key goes to handleSoftKey and no new input can
		// start.
		boolean lockedNotifyEvent = UIPartsSystem.getInstance()
				.isLockedNotifyEvent();
		int key = event.getKeyCode();

		boolean onlySoftKeyboard = (confirmKeyCode == event.getPressedKeycode());

		// 入力中で通知がロックされているときはそっちに回す
		if (lockedNotifyEvent) {

			handleSoftKey(event.getKeyCode());

			return;
		}

		// The start keys come from the ON_CLICK action set, falling back to defaultKeyCodes; e.g.
		// with no action set, ACTION_KEY_OK starts input.
		UIPartsActionSet actionSet = getActionSet(EventType.ON_CLICK);
		int actionKeyCodes[] = null;

		if (actionSet != null) {
			actionKeyCodes = actionSet.getActionKey();
		}
		if (actionKeyCodes == null) {
			actionKeyCodes = defaultKeyCodes;
		}
		// 対象キーかどうか
		for (int keyCode = 0; keyCode < actionKeyCodes.length; keyCode++) {
			// The first matching key starts input once, and the loop stops.
			if (key == actionKeyCodes[keyCode]) {
				startInput(onlySoftKeyboard, key);
				break;
			}
		}
	}

	final void setTitleText(String text) {
		// A null text is ignored, so the previous title stays.
		if (text != null) {
			if (!passwordMode) {
				titleLabel.setTitle(text);
			} else {
				titleLabel.setTitle(UIPartsTextEdit.repeatChar(text,
						UIPartsTextEdit.PATTERN));

			}

		}
	}

	/**
	 * 
	 * @param text 対象文字列
	 * @param relpaceKey 置き換え探す文字列
	 * @param replaceStr 代替文字
	 * @return 置き換えられた文字列
	 */
	private static String replaceFirstToken(String text, String relpaceKey, String replaceStr) {
		// Only the first occurrence is replaced; e.g. "max %s" with "%s" and "16" gives "max 16".
		// Null text is returned as is, and a null replacement counts as empty.
		if (null == relpaceKey || "".equals(relpaceKey)) {
			return text;
		}
		if (null == replaceStr) {
			replaceStr = "";
		}
		if (null != text) {
			int i = text.indexOf(relpaceKey);
			if (i > -1) {
				StringBuffer buf = new StringBuffer();
				buf.append(text.substring(0, i));
				buf.append(replaceStr);
				buf.append(text.substring(i + relpaceKey.length()));
				return buf.toString();
			}
		}
		return text;
	}

	/**
	 * 文字を繰り返す.<br>
	 * 
	 * @param text
	 *            文字列
	 * @param pattern
	 *            繰り返す文字
	 * @return 繰り返された文字列
	 */
	private static String repeatChar(String text, char pattern) {

		// Returns one pattern character per character of text; e.g. "abc" gives "***".
		int numOfRep = text.length();
		if (numOfRep == 0) {
			return "";
		}
		String target = "";
		for (int i = 0; i < numOfRep; i++) {
			target = new StringBuffer().append(target).append(pattern)
					.toString();

		}
		return target;
	}

	/**
	 * UIパーツコンポーネント作成.
	 */
	public void create() {
		// 自分の領域サイズと等しい背景ラベル配置
		backgroundLabel.setRect(new Rect(0, 0, getRect().getWidth(),
				getRect().getHeight()));
		// The title sits 2 px inside each edge; e.g. a 100x20 part gets a title at (2,2) sized
		// 96x16. The value is copied into it before super.create.
		this.add(backgroundLabel);

		// 自分の領域サイズ-(左右2*上下2) の領域サイズのタイトルラベル配置
		titleLabel.setRect(new Rect(2, 2, getRect().getWidth() - 4,
				getRect().getHeight() - 4));
		this.add(titleLabel);

		setTitleText(this.getValue());
		super.create();
	}

	/**
	 * 属性を設定.<br>
	 *
	 * @param attrs
	 *            属性
	 * @throws UIPartsException
	 *             UIパーツ異常
	 */
	public void setAttributes(Map attrs) throws UIPartsException 
	{
		super.setAttributes(attrs);
	}

	/**
	 * スキニートリガーのパラメータ「ソフトキーボード最大文字長」の設定.<br>
	 *<p>
	 *このメソッドの説明
	 * 	<ul>
	 * 		<li>スキニートリガーのパラメータ「ソフトキーボード最大文字長」を設定する.</li>
	 * 	</ul>
	 *</p>
	 *<p>
	 *このメソッドに対応するAPIライブラリ
	 * 	<ul>
	 * 		<li>なし</li>
	 * 	</ul>
	 *</p>
	 *
	 * @param maxLength 最大文字数
	 */
	public void setSkbMaxLength(int maxLength) {
		// Accepted only between the current minimum and 256 inclusive, otherwise ignored; e.g.
		// with min 10, setting 5 keeps the old maximum, so the minimum should be set first.
		if (maxLength >= skbMinLength
				&& maxLength <= UIPartsTextEdit.SOFT_KEYBOARD_INPUT_MAX_NUMBER) {
			skbMaxLength = maxLength;
		}
	}
	
	
	/**
	 * スキニートリガーのパラメータ「ソフトキーボード最大文字長」を取得する.<br>
	 * <p> 
	 *このメソッドの説明
	 * 	<ul>
	 * 		<li>スキニートリガーのパラメータ「ソフトキーボード最大文字長」を取得する.</li>
	 * 	</ul>
	 * </p>
	 * <p>
	 *このメソッドに対応するAPIライブラリ
	 * 	<ul>
	 * 		<li>なし</li>
	 * 	</ul>
	 * </p>
	 * <p>
	 * @return パラメータスクリプト
	 * </p>
	 */
	public int getSkbMaxLength() {
		return skbMaxLength;
	}
	
	/**
	 * スキニートリガーのパラメータ「ソフトキーボード最小文字長」の設定.<br>
	 * @param minlength 最小文字数
	 */
	public void setSkbMinLength(int minlength) {
		// Accepted only in 0..256 and not compared with the maximum here, so a minimum above the
		// maximum makes every length check fail.
		if (minlength >= 0
				&& minlength <= UIPartsTextEdit.SOFT_KEYBOARD_INPUT_MAX_NUMBER) {
			skbMinLength = minlength;
		}
	}
	
	/**
	 * スキニートリガーのパラメータ「ソフトキーボード最小文字長」を取得する.<br>
	 * @return パラメータスクリプト
	 */
	public int getSkbMinLength() {
		return skbMinLength;
	}

	/**
	 * スキニートリガーのパラメータ「ソフトキーボード言語コード」を取得する.<br>
	 * <p> 
	 *このメソッドの説明
	 * 	<ul>
	 * 		<li>スキニートリガーのパラメータ「ソフトキーボード言語コード」を取得する.</li>
	 * 	</ul>
	 * </p>
	 * <p>
	 *このメソッドに対応するAPIライブラリ
	 * 	<ul>
	 * 		<li>なし</li>
	 * 	</ul>
	 * </p>
	 * <p>
	 * @return パラメータスクリプト
	 * </p>
	 */
	public String getSkbLanguage() {
		return skbLanguageCode.toString();
	}
	
	/**
	 * スキニートリガーのパラメータ「ソフトキーボードタイトル」の設定.<br>
	 * @param title ソフトキーボードタイトル
	 */
	public void setSkbTitle(String title) {
		skbTitle = title;
	}
	/**
	 * スキニートリガーのパラメータ「ソフトキーボードタイトル」を取得する.<br>
	 * @return パラメータスクリプト
	 */
	public String getSkbTitle() {
		return skbTitle;
	}

	/**
	 * スキニートリガーのパラメータ「ソフトキーボード言語コード」を設定する.<br>
	 * <p> 
	 *このメソッドの説明
	 * 	<ul>
	 * 		<li>スキニートリガーのパラメータ「ソフトキーボード言語コード」を設定する.</li>
	 * 	</ul>
	 * </p>
	 * <p>
	 *このメソッドに対応するAPIライブラリ
	 * 	<ul>
	 * 		<li>なし</li>
	 * 	</ul>
	 * </p>
	 * <p>
	 * @param languageCode 設定値(fr,de,ja,en,it,es,etc)
	 * </p>
	 */
	public void setSkbLanguage(String languageCode) {
		// An exact table match such as "ja_JP" wins first. Otherwise the part before the first "_"
		// is compared with each constant's toString(); e.g. "fr_CA" falls back to its prefix "fr".
		// An unknown code gives en, and null gives auto.
		if (languageCode != null) {
			for (int i = 0; i < languageTable.length; i++) {
				if (((String) languageTable[i][0]).equals(languageCode)) {
					skbLanguageCode = (Language) languageTable[i][1];
					return;
				}
			}
			
			String lang = languageCode;

			int pos = languageCode.indexOf("_");
			if (pos >= 0) {
				lang = languageCode.substring(0, pos);				
			}

			if (lang.equals(Language.auto.toString())) {
				skbLanguageCode = Language.auto;
			} else if (lang.equals(Language.ja.toString())) {
				skbLanguageCode = Language.ja;
			} else if (lang.equals(Language.eu.toString())) {
				skbLanguageCode = Language.eu;
			} else if (lang.equals(Language.en.toString())) {
				skbLanguageCode = Language.en;
			} else if (lang.equals(Language.fr.toString())) {
				skbLanguageCode = Language.fr;
			} else if (lang.equals(Language.de.toString())) {
				skbLanguageCode = Language.de;
			} else if (lang.equals(Language.it.toString())) {
				skbLanguageCode = Language.it;
			} else if (lang.equals(Language.es.toString())) {
				skbLanguageCode = Language.es;
			} else if (lang.equals(Language.nl.toString())) {
				skbLanguageCode = Language.nl;
			} else if (lang.equals(Language.no.toString())) {
				skbLanguageCode = Language.no;
			} else if (lang.equals(Language.da.toString())) {
				skbLanguageCode = Language.da;
			} else if (lang.equals(Language.sv.toString())) {
				skbLanguageCode = Language.sv;
			} else if (lang.equals(Language.pl.toString())) {
				skbLanguageCode = Language.pl;
			} else if (lang.equals(Language.pt.toString())) {
				skbLanguageCode = Language.pt;
			} else if (lang.equals(Language.hu.toString())) {
				skbLanguageCode = Language.hu;
			} else if (lang.equals(Language.cs.toString())) {
				skbLanguageCode = Language.cs;
			} else if (lang.equals(Language.fi.toString())) {
				skbLanguageCode = Language.fi;
			} else if (lang.equals(Language.zhCN.toString())) {
				skbLanguageCode = Language.zhCN;
			} else if (lang.equals(Language.zhTW.toString())) {
				skbLanguageCode = Language.zhTW;
			} else if (lang.equals(Language.th.toString())) {
				skbLanguageCode = Language.th;
			} else if (lang.equals(Language.ru.toString())) {
				skbLanguageCode = Language.ru;
			} else if (lang.equals(Language.iw.toString())) {
				skbLanguageCode = Language.iw;
			} else if (lang.equals(Language.ar.toString())) {
				skbLanguageCode = Language.ar;
			} else if (lang.equals(Language.el.toString())) {
				skbLanguageCode = Language.el;
			} else if (lang.equals(Language.ko.toString())) {
				skbLanguageCode = Language.ko;
			} else if (lang.equals(Language.ca.toString())) {
				skbLanguageCode = Language.ca;
			} else if (lang.equals(Language.tr.toString())) {
				skbLanguageCode = Language.tr;
			} else if (lang.equals(Language.other.toString())) {
				skbLanguageCode = Language.other;
			} else {
				skbLanguageCode = Language.en;
			}
		} else {
			skbLanguageCode = Language.auto;
		}
	}
	
	/**
	 * 属性を取得する.<br>
	 * 
	 * @param key
	 *            キー
	 * @return 属性の値
	 */
	public String getAttribute(String key) {
		return super.getAttribute(key);
	}

	/**
	 * パスワードモードを設定する.<br>
	 * 
	 * @param bPasswordMode
	 *            パスワードモード
	 */
	public void setPasswordMode(boolean bPasswordMode) {
		passwordMode = bPasswordMode;
	}

	/**
	 * パスワードモードを取得する.<br>
	 * 
	 * @return パスワードモード
	 */
	public boolean isPasswordMode() {
		return passwordMode;
	}

	/**
	 * 値を設定する.<br>
	 * 
	 * @param value
	 *            値
	 */
	public void setValue(String value) {
		// The title label is updated after the stored value, through setTitleText, so password
		// masking applies.
		super.setValue(value);
		// タイトルラベルの文字列を設定
		this.setTitleText(value);
	}

	/**
	 * バリデーション文字列を取得する.
	 * @return バリデーション文字列
	 */
	public String getValidataionRule() {
		return validationRule;
	}

	/**
	 * バリデーション文字列を設定する.
	 * @param validRule バリデーション文字列
	 */
	public void setValidataionRule(String validRule) {
		validationRule = validRule;
	}

	/**
	 * 文字列不正時のエラーメッセージ.
	 * @param value 文字列
	 * @return エラーメッセージ
	 */
	public String checkValid(String value) {

		// The rule is checked first on the trimmed text, and the length limits on the untrimmed
		// text, minimum before maximum. For example, with min 3, "ab" gives the min message with
		// "3". Null input, or input that passes every check, yields "".
		if (value != null) {
			// 入力ルールまたは文字数チェックNGの場合はエラーメッセージを返す
			boolean isValid = true;
			String message = "";
			// スキン上に設定された入力ルールのチェック
			if (null != validationRule) {
				if (!"".equals(validationRule.trim())) {
					ParameterValidator validator = new ParameterValidator(
							validationRule);
					isValid = validator.isValid(value.trim());
				}
			}
			if (!isValid) {
				// The resource text's first "%s" is replaced by the rule itself.
				message = UIPartsTextEdit.replaceFirstToken(UIPartsSystem
						.getInstance().getLabelString(Resource_VALID_RULE),
						"%s", getValidataionRule());
			} else {
				// 最小値をチェック
				if (!(value.length() >= getSkbMinLength())) {
					message = UIPartsTextEdit.replaceFirstToken(UIPartsSystem
							.getInstance().getLabelString(
									Resource_VALID_MIN_LENGTH), "%s", Integer
							.toString(getSkbMinLength()));
				} else if (!(value.length() <= getSkbMaxLength())) {
					message = UIPartsTextEdit.replaceFirstToken(UIPartsSystem
							.getInstance().getLabelString(
									Resource_VALID_MAX_LENGTH), "%s", Integer
							.toString(getSkbMaxLength()));
				}
			}

			if (!"".equals(message)) {
				return message;
			}
		}
		return "";
	}

	/**
	 * 正規表現による文字列バリデーション.
	 */
	public class ParameterValidator {
		/**
		 * コンパイラ.
		 */
		private PatternCompiler compiler = new Perl5Compiler();
		/**
		 * 正規表現文字列.
		 */
		private String pattern;
		/**
		 * マッチャ.
		 */
		private PatternMatcher matcher;

		/**
		 * コンストラクタ.
		 * @param ptn 正規表現文字列
		 */
		public ParameterValidator(String ptn) {
			// A Perl5 matcher is created per validator; the pattern is compiled on each check.
			matcher = new Perl5Matcher();
			pattern = ptn;
		}

		/**
		 * バリデーション処理
		 * @param input バリデーション文字列
		 * @return true:正常入力
		 */
		public boolean isValid(String input) {
			Pattern pt = null;
			try {
				// A malformed pattern counts as invalid input. contains() accepts a match
				// anywhere; e.g. "[0-9]" accepts "a1".
				pt = compiler.compile(pattern);
			} catch (MalformedPatternException ex) {
				return false;
			}
			PatternMatcherInput mi = new PatternMatcherInput(input);
			return matcher.contains(mi, pt);
		}

		/**
		 * 文字列マッチング判定
		 * @param input 文字列
		 * @return true:正常入力
		 */
		public boolean isMatch(String input) {

			Pattern pt = null;
			try {
				// matches() needs the whole input to match; e.g. "[0-9]" rejects "a1" here, though
				// isValid would accept it.
				pt = compiler.compile(pattern);
			} catch (MalformedPatternException ex) {
				return false;
			}
			PatternMatcherInput mi = new PatternMatcherInput(input);
			return matcher.matches(mi, pt);
		}

	}

	/**
	 * ファイナライズの実装.
	 * @throws Throwable 例外
	 */
	protected void finalize() throws Throwable {
		// Detaches the listener from a soft keyboard that was created.
		if (softKeyboard != null) {
			softKeyboard.removeKeyListener(keyListener);
			softKeyboard = null;
			keyListener = null;
		}
		super.finalize();
	}
	/**
	 * デストラクタ.
	 */
	public void destroy() {
		// The lock is released first. USB string input is closed only when the keyboard type is
		// HARD_KEYBOARD, and the labels are cleared so resetInputState's null checks skip them.
		UIPartsSystem.getInstance().unlockComponent(this);
		long keyBoardType = UIPartsSystem.getInstance().getKeyboardType();
		if (keyBoardType == UIPartsSystem.HARD_KEYBOARD) {
			USBKeyboardCtrl.getInstance().closeUSBKeyboardString();
		}
		titleLabel = null;
		backgroundLabel = null;
		cursorLabel = null;
		super.destroy();
	}

	/**
	 * USBキーボードNotifyEvent受付.
	 *
	 */
	private final class UsbKeyboardCallback implements USBKeyboardStringCallBack 
	{
		public final void eventKeyboardString(int keyCode, int cursorPos, String text) 
		{
			// Unlike the soft keyboard listener, this callback drops the event when another action
			// holds the guard.
			if (!ListenerExecutor.getInstance().startAction())
			{
				return;
			}
			try 
			{
				// キーボードのキーイベントと入力文字列の変更で呼ばれるので,
				// キーコードをみて判断する.
				if (keyCode == ActionKeyConstant.ACTION_KEY_OK
						|| keyCode == ActionKeyConstant.ACTION_KEY_CANCEL
						|| keyCode == ActionKeyConstant.ACTION_KEY_MENU2
						|| keyCode == ActionKeyConstant.ACTION_KEY_MENU3) 
				{
					// The confirm, cancel and menu keys go through the same handling as dialog and
					// confirm keys; any other call is an edit, so the text and cursor are stored
					// and echoed.
					handleSoftKey(keyCode);
				} 
				else 
				{
					currentText = text;
					updateEcho(text, cursorPos);
				}
			}
			finally 
			{
				ListenerExecutor.getInstance().endAction();
			}
		}
	}	

	/**
	 * ボタンのリスナ.
	 */
	private final class KeyActionListener implements UIPartsActionListener 
	{
		/**
		 * アクションコード.
		 */
		private int actionCode;

		/**
		 * コンストラクタ.
		 * @param inCode アクションコード
		 */
		public KeyActionListener(int inCode) {
			// One listener is built for soft OK and one for soft cancel when the dialog is
			// created; a dialog button press routes that code to onDialogResult.
			actionCode = inCode;
		}

		/**
		 * アクション実行.
		 * @param event アクションイベント
		 * @throws UIPartsException 例外
		 */
		public final void actionPerformed(UIPartsActionEvent event)
				throws UIPartsException {
			// ダイアログの入力実行.
			onDialogResult(actionCode);
		}
	}
}
