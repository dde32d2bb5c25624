/*
 * Shows a message dialog with a single F3 button. Its text comes from the screen data map under
 * DLG_MSG or, when that entry is absent, from a resource string. createGUI binds F3 to the menu-3
 * key only, and doAction answers ON_F3 with a type 2 result that carries no parameters.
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
 * 画面初期化処理中ローディング情報表示画面<br>
 * テキストの表示。<br>
 * ボタンの表示。<br>
 */
public class D_Refresh extends Screen implements XgAppDialog {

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
		// A missing entry leaves null, and createGUI then uses the resource text.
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
		//// ローディング中メッセージ
		if (message == null) {
			// Unlike the other dialogs here, the message is set before the appearance and page
			// label; a message from the map still takes precedence over this resource text.
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B326",
				AppInfoMgr.getAppLanguage());
		}
		((UIPartsMessageDialog)win).setMessage(message);

		// ダイアログ外観の指定
		win.setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);
		
		((UIPartsMessageDialog)win)
			// ページラベル表示領域の設定
			// Rect(13, 49, 30, 12)
			.setPageLabelRect(new Rect(13, 49, 30, 12));
		
		// The F3 label uses SDiP_4LLCD_B2 rather than the B10 label that D_Error and
		// D_LogOutConfirm put on F3, and the dispatcher below receives buttonKeys, which holds
		// only the menu-3 key.
		String strF3 = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B2",
			AppInfoMgr.getAppLanguage());

		// キーイベント生成
		UIEventDispatcher ed = new UIEventDispatcher(
			"Dialog", getScreenId(), buttonKeys);

		// F3登録
		UIPartsActionSet as = 
			new UIPartsActionSet(EventType.ON_F3,
			new int[] {
				ActionKeyConstant.ACTION_KEY_MENU3,
			},
			ed);
		
		((UIPartsComponent)win)
			.addActionSet(as);
		((UIPartsMessageDialog)win)
			.setMenuButton3(strF3);

		win.create();
	}

	/**
	 * 自分のIDを返します。
	 *
	 * @return 自分のID
	 */
	public String getScreenId() {
		return "RefreshDlg";
	}

	/**
	 * キーイベント処理<br>
	 * 
	 * @param evt 発生したイベント。<br>
	 * @return アクション処理結果返却用クラスオブジェクト<br>
	 */
	public ActionResult doAction(UIPartsActionEvent evt) {
		//// アクション処理結果返却用クラスオブジェクト生成
		ActionResult result = new ActionResult();
		// Only ON_F3 sets a type, 2, and no dialogName is added, unlike the close results of
		// D_Error; any other event returns the result unchanged.
		if (EventType.ON_F3.equals(evt.getEventType())) {
			result.setType(2);
		}
		return result;
	}
	
	/** ボタン設定用のキーコード配列.（F3） */
	private int[] buttonKeys = {
        ActionKeyConstant.ACTION_KEY_MENU3,
	};
}
