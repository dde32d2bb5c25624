/*
 * Routes a UI action to the screen or dialog it came from. It may first run an update check that
 * reloads the application, then turns the returned ActionResult into a screen change, a reload, or
 * a dialog being shown or closed. Unexpected errors are logged and shown in an error dialog, and
 * the time taken is always written to the performance log.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.InputWaitingState;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.XgAppDialog;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;

public class ScreenActionExecutor extends AbstractActionExecutor {

	public ScreenActionExecutor() {
	}

	public void executeAction(UIPartsActionEvent event, String sourceId) {
		long start = System.currentTimeMillis();

		try {
			Screen screen = getSourceScreen(sourceId);
			if (screen != null) {
				// If the check triggers a reload, the IllegalStateException ends the action
				// without running it and without showing the error dialog.
				if (screen.isNecessaryUpdateCheck(event.getKeyCode())) {
					if (ScannerAplUpdater.refleshSystem(false)) {
						throw new IllegalStateException();
					}
				}
				// Dialogs receive actions even while input is awaited; ordinary screens do not.
				if (screen instanceof XgAppDialog) {
					handleResult(screen.doAction(event));
				} else {
					// ボタン以外による入力待ちの場合はイベントを無視する。
					if (!InputWaitingState.isInputWaiting()) {
						handleResult(screen.doAction(event));
					}
				}
			}
		} catch (IllegalStateException ex) {
			// the system has just been reloaded; the action is skipped
		} catch (Throwable ex) {
			String msgID = ExceptionHandler.writeSystemErrorLog(ex);
			showErrorDialog(msgID);
			ex.printStackTrace();
		}

		// Runs after both catch blocks, so every action is timed, including skipped and failed
		// ones.
		long end = System.currentTimeMillis();
		SystemLogUtils.writePerformanceLog("ActionExecutor.executeAction() keycode=" +
				event.getKeyCode(), (end - start));
	}

	/**
	 * Types: 1 changes to "nextScreen", 2 forces a reload, 3 shows "dialogName", 4 closes it, 5
	 * goes to ProjectSelector and then closes it; any other type does nothing.
	 */
	private void handleResult(ActionResult result) throws UIActionException, XGAplException {
		String dialogName = result.getParameter("dialogName");
		if (result.getType() == 1) {
			changeToNextScreen(result);
		} else if (result.getType() == 2) { // リロード処理
			try {
				// Reload errors are only printed, not passed to the caller's error dialog.
				ScannerAplUpdater.refleshSystem(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (result.getType() == 3) {
			try {
				DialogManager.getInstance().showDialog(dialogName, null);
			} catch (UIActionException ex) {
				throw ex;
			}
		} else if (result.getType() == 4) {
			DialogManager.getInstance().closeDialog(dialogName);
		} else if (result.getType() == 5) {
			// Overwrites any "nextScreen" the screen supplied.
			result.setParameter("nextScreen", "ProjectSelector");
			changeToNextScreen(result);
			DialogManager.getInstance().closeDialog(dialogName);
		}
	}

	private static void changeToNextScreen(ActionResult result) throws UIActionException {
		String nextScreenName = result.getParameter("nextScreen");
		ScreenTransitionManager.getInstance().changeScreen(nextScreenName);
	}

}
