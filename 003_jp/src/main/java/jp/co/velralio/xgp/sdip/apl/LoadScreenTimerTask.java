/*
 * Timer task that, when it fires, hides the screen that was current at construction if it is modal
 * and shows a processing dialog; cancel closes the dialog and re-shows that screen. A static lock
 * shared by every instance serialises run, cancel and isCompleted, and the cancelled flag makes a
 * run that starts after cancel do nothing.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.TimerTask;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * 読み込み中ダイアログを表示するタイマータスク.
 */
public class LoadScreenTimerTask extends TimerTask {
	/** ロック. */
	private static Object lock = new Object();
	/** 操作が完了しているかフラグ. */
	private boolean cancelled;
	/** 表示する文字列. */
	private String message;
	/** 生成時の表示中画面. */
	private Screen screen = null;
	/** 画面を隠しているかフラグ. */
	private boolean screenHidden = false;

	/**
	 * コンストラクタ.
	 * @param loadingMsg 読み込み中表示文字列
	 */
	LoadScreenTimerTask(String loadingMsg) {
		// Captured at construction, not at run time; cancel later re-shows this screen only if it
		// is still the current one.
		this.screen = ScreenManager.getUIFramework().getCurrentScreen();
		this.message = loadingMsg;
	}

	/**
	 * 読み込み中ダイアログ表示開始.
	 */
	public void run() {
		// This reset happens outside the lock, before the cancelled check.
		screenHidden = false;
		// Because cancel takes the same lock, a cancel either finishes before this block, making
		// it return early, or waits until the dialog is shown.
		synchronized (lock) {
			// RUN処理の途中でタスクがキャンセルされた場合は何もしない
			if (cancelled) {
				return;
			}

			// 0.読込中ダイアログ表示中フラグをON
			ViewState.getInstance().cacheTempData(
					"loadigDialog", "true");

			// 1.モーダル画面なら一旦破棄する
			if (screen != null && "modal".equals(screen.getOpenMode())) {
				screen.disposeGUI();
				// Recorded so cancel knows the screen must be re-shown.
				screenHidden = true;
			}
			// 2.DialogUtilsの処理中ダイアログを表示
			if (message.equals("")) {
				// 読込中ダイアログを表示
				DialogUtils
						.showProcessingDialog(XgAppUtil.getLoadingScreenMsg());
			} else {
				// A non-empty message is shown as given; an empty one is replaced by the default
				// loading text from XgAppUtil.
				DialogUtils.showProcessingDialog(message);
			}
		}
	}

	/**
	 * タイマータスクをキャンセルする.
	 * @return キャンセルの成否
	 */
	public boolean cancel() {
		synchronized (lock) {
			// 3.DialogUtilsの処理中ダイアログを消去
			DialogUtils.closeProcessingDialog();
			// 4.画面を隠していて、現在画面が同じ場合に再表示する
			if (screenHidden && (screen != null)) {
				try {
					Screen currentScreen = ScreenManager.getUIFramework()
							.getCurrentScreen();
					// Re-shown only when the user is still on the same screen; a failure here is
					// only logged and does not stop the cancel.
					if (screen.equals(currentScreen)) {
						screen.showGUI();
					}
				} catch (Exception e) {
					SystemLogUtils.writeDebugLog("showing failure");
				}
			}
			// 画面非表示フラグをOFF
			screenHidden = false;
			// Set even if the task never ran, so a later run returns immediately and isCompleted
			// reports true.
			cancelled = true;
			return super.cancel();
		}
	}

	/**
	 * 操作が全て完了したかどうか.
	 * @return 真偽値
	 */
	public boolean isCompleted() {
		synchronized (lock) {
			return cancelled;
		}
	}
}
