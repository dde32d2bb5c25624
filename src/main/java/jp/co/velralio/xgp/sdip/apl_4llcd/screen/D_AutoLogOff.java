/*
 * Shows the auto log-off message dialog. Its text comes from the screen data map under DLG_MSG or,
 * when that entry is absent, from a resource string in the app language. This class registers no
 * key action sets, and doAction returns a new ActionResult for every event, so the dialog offers
 * no buttons.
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
 * 自動ログオフ実行時メッセージ<br>
 */
public class D_AutoLogOff extends Screen implements XgAppDialog {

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
		// Stores null when the map has no DLG_MSG entry, which makes createGUI use the resource
		// text; a non-String value throws ClassCastException.
		this.message = (String)dataMap.get(DLG_MSG);
	}

	/**
	 * UIPartsWindowImplのインスタンス生成（オーバーライド）。
	 * @return interface UIPartsWindowを実装したクラスオブジェクト。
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
		// メッセージ指定
		if (message == null) {
			// Runs only when setScreenData left message null, so a message passed through the map
			// takes precedence over this text.
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B246",
				AppInfoMgr.getAppLanguage());
		}
		((UIPartsMessageDialog)win).setMessage(message);
		
		((UIPartsMessageDialog)win)
			// ページラベル表示領域の設定
			// Rect(13, 49, 30, 12)
			.setPageLabelRect(new Rect(13, 49, 30, 12));

		win.create();
	}

	/**
	 * 画面IDを参照する.
	 * 
	 * @return 画面ID.
	 */
	public String getScreenId() {
		return "autoLogOffDlg";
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

		// The result is returned exactly as constructed, whatever the event type.
		return result;
	}
}
