/*
 * Displays an error alert with one button and reports when it is pressed. The message is taken
 * from screen data under DLG_MSG when present and from a resource string otherwise, so
 * setScreenData must precede createGUI. Both the MENU3 and OK keys feed one ON_F3 action set.
 * doAction answers that event with a result type and this dialog's id.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsMessageDialog;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * 取り込み中のエラーダイアログ
 */
public class D_ScanError extends Screen  implements XgAppDialog {

	private String message;

	/**
	 * ダイアログに表示するメッセージを表すキー
	 */
	public static final String DLG_MSG = "dlgMessage";

	private int[] keyCodes = {ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_OK};

	@Override
	protected UIPartsWindow createWindow() {
		return new UIPartsMessageDialog(3);
	}

	@Override
	public void setScreenData(Map data) {
		// Overwrites any earlier message. A map without DLG_MSG resets it to null, and createGUI
		// then falls back to the resource text.
		message = (String) data.get(DLG_MSG);
	}

	/**
	 * ダイアログのGUIを作成します。<br>
	 * @exception UIActionException
	 */
	public void createGUI() throws UIActionException {

		win.setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);

		((UIPartsMessageDialog) win)
				.setPageLabelRect(new Rect(13, 49, 30, 12));

		if (message == null) {
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B96",
					AppInfoMgr.getAppLanguage());
		}

		((UIPartsMessageDialog) win).setMessage(message);

		String okMessage = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B10", AppInfoMgr
				.getAppLanguage());

		// キーから呼び出す時のイベントを設定
		UIEventDispatcher scanErrorDispatcher = new UIEventDispatcher("ScanDialog",
				getScreenId(),keyCodes);
		// Listing OK beside MENU3 lets either key trigger the same ON_F3 event.
		int[] f3 = { ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_OK };
		UIPartsActionSet okButtonSet = new UIPartsActionSet(EventType.ON_F3, f3, scanErrorDispatcher);
		((UIPartsComponent) win).addActionSet(okButtonSet);
		((UIPartsMessageDialog) win).setMenuButton3(okMessage);

		// 画面表示
		win.create();
	}

	public String getScreenId() {
		return "scanErrorDlg";
	}

	public ActionResult doAction(UIPartsActionEvent event) {

		ActionResult result =  new ActionResult();

		// Any other event type yields an ActionResult with nothing set.
		if ( EventType.ON_F3.equals(event.getEventType()) ) {
			result.setType(101);
			result.setParameter("dialogName", getScreenId());
		}

		return result;
	}

}
