/*
 * Builds a two-choice alert dialog and turns its key presses into action results. Screen data can
 * supply a message under DLG_MSG; otherwise a resource string is shown, so setScreenData must run
 * before createGUI for supplied text to appear. createGUI attaches one action set per menu key to
 * a shared dispatcher. doAction maps the resulting F2 and F3 events to distinct result types and
 * tags each with this dialog's id.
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
 * 取り込みの中止ダイアログ
 */
public class D_ScanAbort extends Screen implements XgAppDialog {

	/**
	 * Null until setScreenData finds a String under DLG_MSG; createGUI fills it with the resource
	 * default when it is still null.
	 */
	private String message;

	/**
	 * ダイアログに表示するメッセージを表すキー
	 */
	public static final String DLG_MSG = "dlgMessage";
	
	/**
	 * Both keys are handed to the dispatcher, and each is also bound to its own action set in
	 * createGUI: MENU2 to ON_F2 and MENU3 to ON_F3.
	 */
	private int[] keyCodes = {ActionKeyConstant.ACTION_KEY_MENU2, ActionKeyConstant.ACTION_KEY_MENU3};

	@Override
	protected UIPartsWindow createWindow() {
		return new UIPartsMessageDialog(3);
	}

	public void setScreenData(Map data) {
		// The map must not be null. A non-String value under DLG_MSG throws ClassCastException,
		// and a missing key leaves message null.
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

		// Covers both a missing DLG_MSG entry and createGUI being called before setScreenData.
		if (message == null) {
			message = XgAppUtil.getStringFromResourceIDStr("SDIP_LCD_B187",
					AppInfoMgr.getAppLanguage());
		}

		((UIPartsMessageDialog) win).setMessage(message);

		String okMessage = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B8",
				AppInfoMgr.getAppLanguage());
		String resumeMessage = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B9",
				AppInfoMgr.getAppLanguage());

		// キーから呼び出す時のイベントをセット
		UIEventDispatcher dispatcher = new UIEventDispatcher("ScanDialog",
				getScreenId(), keyCodes);

		int[] f2 = { ActionKeyConstant.ACTION_KEY_MENU2 };
		UIPartsActionSet okButtonSet = new UIPartsActionSet(EventType.ON_F2, f2, dispatcher);

		int[] f3 = { ActionKeyConstant.ACTION_KEY_MENU3 };
		UIPartsActionSet resumeButtonSet = new UIPartsActionSet(EventType.ON_F3, f3, dispatcher);
		((UIPartsComponent) win).addActionSet(okButtonSet);
		((UIPartsMessageDialog) win).setMenuButton2(okMessage);
		((UIPartsComponent) win).addActionSet(resumeButtonSet);
		((UIPartsMessageDialog) win).setMenuButton3(resumeMessage);

		// 画面表示
		win.create();

	}

	public String getScreenId() {
		return "scanAbortDlg";
	}

	public ActionResult doAction(UIPartsActionEvent event) {

		ActionResult result = new ActionResult();

		// Any event other than ON_F2 or ON_F3 returns the new ActionResult with no type or
		// parameter set.
		if (EventType.ON_F2.equals(event.getEventType())) {
			result.setType(102);
			result.setParameter("dialogName", getScreenId());
		}
		else if (EventType.ON_F3.equals(event.getEventType())) {
			result.setType(101);
			result.setParameter("dialogName", getScreenId());
		}

		return result;
	}

}
