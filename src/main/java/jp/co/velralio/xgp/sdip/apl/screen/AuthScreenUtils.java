/*
 * Helpers for the two login screens, AuthScreen and CregScreen. They clear the user-name and
 * password fields and send onClick or onCancel to editable text buttons to show or hide the
 * keyboard. KBD_SHOWN tracks whether the keyboard is showing, and a static map caches edited text
 * by part id. clearAuthScreen combines these steps: when a login screen is showing, it closes the
 * dialog, clears the fields (which also cancels the keyboard), empties the cache and, for
 * CregScreen, changes the screen. All state here is static and shared across callers.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * 認証画面用編集ボタンの制御ユーティリティクラス
 */
public class AuthScreenUtils {

	public static final String EVENT_ONCLICK = "onClick";
	public static final String EVENT_ONCANCEL = "onCancel";

	/**
	 * Changed only in sendEventToEditBoxKbd: set to true after onClick and to false after
	 * onCancel. Other event names leave it unchanged.
	 */
	public static boolean KBD_SHOWN = false;

	/**
	 * Keys are part ids and values are edited text. getCache returns null for an id that was never
	 * added, and a later addCache with the same id replaces the earlier text.
	 */
	private static Map cache = new HashMap();

	/**
	 * ユーザ名、パスワード入力フィールドをクリアします。
	 * @param screen Screenオブジェクト
	 * @param ids クリア対象テキストボックス（パーツID）
	 */
	public static void clearScreen(Screen screen, String[] ids) {
		Log.log(AuthScreenUtils.class, "clearScreen");
		for (int i = 0; i < ids.length; i++) {
			Log.log(AuthScreenUtils.class, "target : " + ids[i]);
		}
		if (screen == null || ids == null) {
			// 何もしない
			return;
		}
		UIParts uiParts;
		for (int i = 0; i < ids.length; i++) {
			try {
				// Each field is reset by passing a map that holds only an empty "text". Exceptions
				// from the lookup or the update are ignored, so the remaining ids are still
				// processed and still get the cancel event.
				if ((uiParts = screen.findUIParts(ids[i])) != null) {
					// 表示文字クリア
					HashMap attr = new HashMap(2);
					attr.put("text", "");
					uiParts.setAttributes(attr);
				}
			} catch (Exception ne) {
			}
			// KBDオン状態の場合もあるためキャンセルを実行
			sendEventToEditBoxKbd(screen, ids[i], AuthScreenUtils.EVENT_ONCANCEL);
		}
	}

	/**
	 * 編集ボタンにkbdと連動するイベントを送信します。<br>
	 * 指定されたパーツIDのテキストボックスのみ処理を行います。
	 * @param screen Screenオブジェクト
	 * @param id パーツID
	 * @param event イベント名
	 */
	public static void sendEventToEditBoxKbd(Screen screen, String id, String event) {
		Log.log(AuthScreenUtils.class, "sendEventToEditBoxKbd : " + id + ", " + event);
		UIParts uiParts;
		try {
			// The event is sent only to parts that are editable text buttons. KBD_SHOWN is still
			// updated when the part is missing or of another type, but an exception from the
			// lookup skips the update.
			if ((uiParts = screen.findUIParts(id)) != null && uiParts instanceof UIPartsTextEditableButton) {
				((UIPartsTextEditableButton)uiParts).sendEvent(event);
			}
			if (AuthScreenUtils.EVENT_ONCLICK.equals(event)) {
				// kbd出現時
				KBD_SHOWN = true;
			} else if (AuthScreenUtils.EVENT_ONCANCEL.equals(event)) {
				// kbd消滅時
				KBD_SHOWN = false;
			}
		} catch (Exception ne) {
		}
	}

	/**
	 * 編集内容をキャッシュに保存します。
	 * @param id パーツID
	 * @param text 編集内容
	 */
	public static void addCache(String id, String text) {
		Log.log(AuthScreenUtils.class, "addCache : " + id);
		cache.put(id, text);
	}

	/**
	 * キャッシュから値を取得して返します。
	 * @param id パーツID
	 * @return 編集内容
	 */
	public static String getCache(String id) {
		Log.log(AuthScreenUtils.class, "getCache : " + id);
		return (String)cache.get(id);
	}

	/**
	 * キャッシュをクリアします。
	 */
	public static void clearCache() {
		Log.log(AuthScreenUtils.class, "clearCache");
		cache.clear();
	}

	/**
	 * 認証画面表示中の場合、ユーザ名、パスワード入力フィールドをクリアし、キャッシュもクリアします。
	 */
	public static void clearAuthScreen() {
		Log.log(AuthScreenUtils.class, "clearAuthScreen");
		// 認証画面ではない場合には何もしない
		if (!AuthScreenUtils.isAuthScreen()) {
			return;
		}
		// 認証画面ダイアログを閉じる
		DialogUtils.closeDialog();

		String[] ids = new String[] { "user_name", "password" };
		// This is read after closeDialog, so the fields cleared belong to the screen that remains
		// current.
		Screen screen = ScreenManager.getUIFramework().getCurrentScreen();

		// ユーザ名、パスワード入力フィールドをクリアしてキャッシュもクリア
		AuthScreenUtils.clearScreen(screen, ids);
		AuthScreenUtils.clearCache();
		// Only CregScreen triggers the screen change; on AuthScreen only the fields and the cache
		// are cleared.
		if ("CregScreen".equals(screen.getScreenID())) {
			// Cregログイン画面へ遷移
			AuthScreen.changeScreen(false);
		}
	}

	/**
	 * 表示されている画面が認証画面ダイアログかどうかを返します。
	 * @return 認証画面ダイアログが表示されている場合はtrue<br>
	 *         表示されていない場合はfalse
	 */
	public static boolean isAuthScreen() {

		boolean ret = false;
		Screen screen = null;

		// When a dialog is open, its screen is checked instead of the current screen. Either of
		// the two login screen ids gives true.
		if (DialogUtils.isOpenDialog()) {
			// ダイアログが開かれている場合、ダイアログのスクリーンを取得
			screen = (Screen)ViewState.getInstance().getDialogScreen();
		} else {
			// ダイアログが開かれていない場合、カレントスクリーンを取得
			screen = ScreenManager.getUIFramework().getCurrentScreen();
		}
		if (screen != null && ("AuthScreen".equals(screen.getScreenID()) || "CregScreen".equals(screen.getScreenID()))) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 認証画面ダイアログを再描画します。
	 */
	public static void repaintAuthScreen() {
		Screen screen = null;

		if (DialogUtils.isOpenDialog()) {
			// ダイアログが開かれている場合、ダイアログのスクリーンを取得
			screen = (Screen)ViewState.getInstance().getDialogScreen();
		} else {
			// ダイアログが開かれていない場合、カレントスクリーンを取得
			screen = ScreenManager.getUIFramework().getCurrentScreen();
		}
		// Only AuthScreen is redrawn, not CregScreen. The screen is forced to initialize again
		// before its top window is repainted, and any failure is printed.
		if (screen != null && "AuthScreen".equals(screen.getScreenID())) {
			try {
				screen.getScreenContext().getInitializer().doForceInitialize();
				((UIParts)screen.getTopWindow()).repaint();
			} catch (Exception ne) {
				ne.printStackTrace();
			}
		}
	}

}
