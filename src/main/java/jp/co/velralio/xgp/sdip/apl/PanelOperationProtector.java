/*
 * Puts the panel into a locked state with a processing dialog, and removes it again, tracking the
 * state in a static flag guarded by a private lock. The UI framework's panel lock is set or
 * cleared on every call. The dialog is opened only on the unlocked-to-locked change and closed
 * only on the reverse.
 */
package jp.co.velralio.xgp.sdip.apl;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

/**
 * <p>
 * Title: PanelOperationProtector
 * </p>
 */
public class PanelOperationProtector {
	/**
	 * パネルロック状態かどうかの判定用フラグ
	 */
	private static boolean panelLocked = false;

	/**
	 * ロック用オブジェクト
	 */
	private static Object lock = new Object();

	/**
	 * パネルをロックする。
	 *
	 * @param message パネルロック時に表示するアラートにセットするメッセージ
	 */
	public static void lockPanel(final String message) {
		lockPanel(message, false);
	}

	/**
	 * パネルをロックする。
	 *
	 * @param message パネルロック時に表示するアラートにセットするメッセージ
	 * @param isDisplaySpin スピンの表示の有無
	 */
	public static void lockPanel(final String message, final boolean isDisplaySpin) {

		// This runs outside the synchronized block and on every call, even when the panel is
		// already locked.
		ScreenManager.getUIFramework().setPanelLock(true);

		synchronized (PanelOperationProtector.lock) {
			// Repeated lockPanel calls do not stack. A second call shows no dialog, and one
			// unlockPanel closes it.
			if (panelLocked == false) {

				// 処理中ダイアログを表示する
				DialogUtils.showProcessingDialog(message, isDisplaySpin);

				panelLocked = true;

				// The 1.5 second wait happens while holding the lock, so a concurrent unlockPanel
				// blocks until it ends. An interrupt is caught and dropped here.
				try {
					// ダイアログ表示後、一定時間待機する
					Thread.sleep(1500);
				} catch (final InterruptedException e) {
					// 何もしない
				}
			}
		}
	}

	/**
	 * パネルのロックを解除する。
	 *
	 */
	public static void unlockPanel() {

		ScreenManager.getUIFramework().setPanelLock(false);

		synchronized (PanelOperationProtector.lock) {
			if (panelLocked == true) {
				// ロック中のときのみView側に対してロック解除処理をさせる
				DialogUtils.closeProcessingDialog();

				panelLocked = false;
			}
		}
	}
}
