/*
 * Shows a one-button alert dialog whose message comes from screen data or from a resource default.
 * A single action set answers both the MENU3 and OK keys as an ON_F3 event. doAction then
 * re-enables and repaints the current screen held by ScreenTransitionManager before returning a
 * result that names this dialog. setScreenData has to run before createGUI for a supplied message
 * to be used.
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

public class D_ScanComplete extends Screen implements XgAppDialog{

	private String message;

	public static final String DLG_MSG = "dlgMessage";

	/**
	 * These are the same two keys given to the action set in createGUI, so either key reaches
	 * doAction as ON_F3.
	 */
	private int[] keyCodes = { ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_OK };

	@Override
	protected UIPartsWindow createWindow() {
		return new UIPartsMessageDialog(3);
	}

	@Override
	public void setScreenData(Map data) {
		message = (String) data.get(DLG_MSG);
	}

	public void createGUI() throws UIActionException {
		win.setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);
		((UIPartsMessageDialog) win).setPageLabelRect(new Rect(13, 49, 30, 12));

		// Falls back to the resource text when no message arrived under DLG_MSG.
		if (message == null) {
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B17",
					AppInfoMgr.getAppLanguage());
		}

		((UIPartsMessageDialog) win).setMessage(message);

		String scanBegin = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B10",
				AppInfoMgr.getAppLanguage());

		// キーから呼び出す時のイベントを設定
		UIEventDispatcher dispatcher = new UIEventDispatcher("Dialog",
				getScreenId(),keyCodes);
		int[] f4 = { ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_OK };
		UIPartsActionSet scanBeginButtonSet = new UIPartsActionSet(EventType.ON_F3, f4, dispatcher);
		((UIPartsComponent) win).addActionSet(scanBeginButtonSet);
		((UIPartsMessageDialog) win).setMenuButton3(scanBegin);

		// 画面表示
		win.create();

	}

	public String getScreenId() {
		return "scanCompleteDlg";
	}

	public ActionResult doAction(UIPartsActionEvent event) {

		ActionResult result = new ActionResult();

		// Events other than ON_F3 leave the current screen untouched and return an empty
		// ActionResult.
		if (EventType.ON_F3.equals(event.getEventType())) {

			// Enabling comes before the repaint so that the redraw reflects the enabled state.
			ScreenTransitionManager.getInstance().getCurrentScreen().setEnabled(true);

			ScreenTransitionManager.getInstance().repaintCurrentScreen();

			result.setType(4);
			result.setParameter("dialogName", getScreenId());
		}

		return result;
	}

}
