/*
 * Shows a processing dialog with no buttons. Its text comes from the screen data map under DLG_MSG
 * or, when that entry is absent, from a resource string. It registers no action set, and doAction
 * returns a new ActionResult without setting anything, whatever the event.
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

/**
 * 処理中であることを示すダイアログ。<br>
 */
public class D_Processing extends Screen implements XgAppDialog {

	/**
	 * 画面共通データ用のマップに設定するキー<br>
	 * 表示メッセージ<br>
	 */
	public static final String DLG_MSG = "dlgMessage";

	/**
	 * 表示メッセージ<br>
	 */
	private String message;
	
	/**
	 * 画面共通データを設定する。
	 *
	 * @param dataMap 画面間で共通して使用されるデータのuMapコンテナオブジェクト
	 */
	public void setScreenData(Map dataMap) {
		// A missing DLG_MSG entry leaves null, and a non-String value throws ClassCastException.
		this.message = (String)dataMap.get(DLG_MSG);
	}

	/**
	 * UIPartsWindowImplのインスタンス生成（オーバーライド）。
	 * 
	 * @return UIPartsWindowImplのインスタンス。
	 */
	protected UIPartsWindow createWindow() {
		return new UIPartsMessageDialog(3);
	}

	/**
	 * 各種アセット毎にGUI作成処理を実装する。
	 *
	 * @throws UIActionException このクラスから上の処理へ通知させる例外。
	 */
	public void createGUI()
	throws UIActionException {
		// ダイアログ外観の指定
		win.setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);
		
		((UIPartsMessageDialog)win)
			// ページラベル表示領域の設定
			// Rect(13, 49, 30, 12)
			.setPageLabelRect(new Rect(13, 49, 30, 12));
		// メッセージ指定
		if (message == null) {
			// Used only when no message came through setScreenData; it is the same resource ID
			// that D_Error.createGUIWithoutButton falls back to.
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B365",
				AppInfoMgr.getAppLanguage());
		}
		((UIPartsMessageDialog)win).setMessage(message);

		// The casts above throw ClassCastException unless win is a UIPartsMessageDialog, which is
		// what createWindow returns.
		win.create();
	}

	/**
	 * 自分のIDを返します。
	 *
	 * @return 自分のID
	 */
	public String getScreenId() {
		return "processingDlg";
	}

	/**
	 * キー押下アクションを処理します.
	 * 
	 * @param evt 発生したイベント.
	 * @return アクション処理結果返却用クラスオブジェクト
	 */
	public ActionResult doAction(UIPartsActionEvent evt) {

		//// アクション処理結果返却用クラスオブジェクト生成
		ActionResult result = new ActionResult();

		//戻り値
		return result;
	}
}
