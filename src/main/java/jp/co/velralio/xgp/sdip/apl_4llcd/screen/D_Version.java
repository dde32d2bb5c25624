/*
 * Builds a full-frame window with a header label, a version line and one button, and reports when
 * the button is pressed. createWindow sizes the window to the root frame. createGUI fills it from
 * ScreenProfile and AppInfoMgr and wires the button to a dispatcher that also answers the MENU3
 * and OK keys. doAction turns the click into a result carrying this dialog's id. No screen data is
 * used.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.ScreenProfile;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * 「バージョン情報」のダイアログです。
 *
 */
public class D_Version extends Screen implements XgAppDialog {


	private int[] keyCodes = {ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_OK};

	public D_Version() {
	}

	/**
	 * Accepts and ignores data; everything shown is read when createGUI runs.
	 */
	public void setScreenData(Map data) {
	}

	protected UIPartsWindow createWindow() {
		// Copies the root frame's position and size so the window covers the whole frame.
		UIPartsWindowImpl win = new UIPartsWindowImpl(1);
		Component c = UIPartsSystem.getInstance().getRootFrame();
		win.setRect(new Rect(c.getX(), c.getY(),
				c.getWidth(), c.getHeight()));
		return win;
	}

	/**
	 * ダイアログのGUIを作成します。<br>
	 * @throws UIActionException
	 */
	public void createGUI() throws UIActionException {
		String label;
		win.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);
		// ヘッダ部分
		UIPartsLabelImpl hcmbaLabel = new UIPartsLabelImpl();
		hcmbaLabel.setRect(new Rect(3, 1, 160, 12));
		// With no profile item, the header is still added, titled with an empty string.
		DisplayItem sit = ScreenProfile.getInstance().getProfileItem();
		if (sit != null) {
			label = sit.getLabel();

		} else {
			label = "";
		}

		hcmbaLabel.setTitle(label);
		hcmbaLabel.setHorizontalAlignment("left");
		win.add(hcmbaLabel);

		// バージョン
		UIPartsLabelImpl versionidlabel = new UIPartsLabelImpl();
		versionidlabel.setRect(new Rect(9, 19, 150, 12));
		String version = AppInfoMgr.getAppVersion();
		String XgVerString = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B6", AppInfoMgr
				.getAppLanguage());
		// The version is appended directly after the resource text, with no separator added here.
		XgVerString = XgVerString + version;
		versionidlabel.setTitle(XgVerString);
		versionidlabel.setHorizontalAlignment("center");
		win.add(versionidlabel);

		UIPartsButtonImpl openpbutton = new UIPartsButtonImpl();
		openpbutton.setRect(new Rect(112, 49, 56, 15));
		String copyLable = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B10", AppInfoMgr
				.getAppLanguage());


		UIEventDispatcher zoomUIEventDispatcher = new UIEventDispatcher(
				"Dialog", getScreenId(),keyCodes);

		// Both keys map to the button's ON_CLICK action, so pressing either one acts like clicking
		// the button.
		int[] copy1 = { ActionKeyConstant.ACTION_KEY_MENU3, ActionKeyConstant.ACTION_KEY_OK };
		UIPartsActionSet set1 = new UIPartsActionSet(
				EventType.ON_CLICK, copy1, zoomUIEventDispatcher);

		openpbutton.setTitle(copyLable);
		openpbutton.addActionSet(set1);
		win.add(openpbutton);
		win.create();
	}

	public String getScreenId() {
		return "versionDlg";
	}

	public ActionResult doAction(UIPartsActionEvent event)
			throws UIActionException {
		ActionResult result = new ActionResult();

		// Other events return an ActionResult with no type or parameter set.
		if(EventType.ON_CLICK.equals(event.getEventType())){
			result.setType(4);
			result.setParameter("dialogName", getScreenId());
		}

		return result;
	}
}
