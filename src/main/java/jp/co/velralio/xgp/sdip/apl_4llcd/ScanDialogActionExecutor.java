/*
 * Handles button actions from scan-related dialogs. The screen that sent the request runs the
 * action, and the returned result code decides whether the named dialog is closed and the scan job
 * is cancelled or continued. Any error is logged and shown in an error dialog instead of
 * propagating.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.sdip.apl_4llcd.scan.ScanCtrlProvider;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen;

/**
 * Scan画面ダイアログアクションコントローラー
 * 
 */
public class ScanDialogActionExecutor extends AbstractActionExecutor {

	/**
	 * コンストラクタ。
	 */
	public ScanDialogActionExecutor() {
		super();
	}

	/**
	 * 画面上のアクション応答を処理する。
	 * 
	 * @param actionEvent
	 *            アクション応答
	 */
	public void executeAction(UIPartsActionEvent actionEvent, String requestId) {
		Screen screen = null;
		try {
			screen = getSourceScreen(requestId);

			if (screen == null) {
				return;
			}

			/**
			 * アクションの処理を起動する。
			 */
			ActionResult actionResult = screen.doAction(actionEvent);

			/**
			 * アクションの結果コード取得。
			 */
			int actionResultCode = actionResult.getType();
			// The dialog to close is named by the action result, not chosen by this executor.
			String dlgName = actionResult
					.getParameter("dialogName");

			switch (actionResultCode) {
			// Code 101 closes the dialog and cancels through ScanEventProcessor.cancelJob, which
			// does nothing unless a scan is in progress.
			case 101:
				DialogManager.getInstance().closeDialog(dlgName);
				ScanEventProcessor.cancelJob();
				break;
			// Code 102 closes the dialog and resumes the job through the scan controller; any
			// other code leaves dialogs and the job untouched.
			case 102:
				DialogManager.getInstance().closeDialog(dlgName);
				ScanCtrlProvider.getController().continueScanJob();
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			String errorMsg = ExceptionHandler.writeSystemErrorLog(e);
			showErrorDialog(errorMsg);
			e.printStackTrace();
		}
	}

}
