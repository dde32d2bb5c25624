/*
 * Shows a button-less alert reporting how many pages have been taken in. The count arrives as a
 * string under PAGE_NUM and is parsed in setScreenData. createGUI then splices it into a resource
 * message, and doAction ignores every event.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsMessageDialog;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;

public class D_ScanPageCount extends Screen implements XgAppDialog {
	public static final String PAGE_NUM = "pageNumber";
	/**
	 * Stays 0 until a PAGE_NUM value is parsed; a later map without that key keeps the previous
	 * count.
	 */
	private int pageNumber;

	@Override
	protected UIPartsWindow createWindow() {
		return new UIPartsMessageDialog(3);
	}

	@Override
	public void setScreenData(Map data) {

		String pg = null;
		if ((pg = (String) data.get(PAGE_NUM)) != null) {
			 // A non-numeric string throws NumberFormatException out of setScreenData.
			 pageNumber = Integer.parseInt(pg);
		}
	}


	@Override
	public void createGUI() throws UIActionException {
		win.setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);

		((UIPartsMessageDialog) win)
				.setPageLabelRect(new Rect(13, 49, 30, 12));

		// 取り込み済みのページ数をメッセージに埋め込む
		String message = XgAppUtil.getStringFromResourceIDStr("SDIP_LCD_B183_B184",
				AppInfoMgr.getAppLanguage());
		// Every occurrence of "%PAGECOUNT" is replaced; with pageNumber 12, the token becomes
		// "12".
		message = StringUtils.replace(message, "%PAGECOUNT", String.valueOf(pageNumber));

		((UIPartsMessageDialog) win).setMessage(message);

		// 画面表示
		this.win.create();

	}

	@Override
	public String getScreenId() {
		return "scanPageCountDlg";
	}

	@Override
	public ActionResult doAction(UIPartsActionEvent event) {
		return new ActionResult();
	}

}
