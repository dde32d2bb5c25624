/*
 * Shows an error dialog whose text comes from the screen data map under DLG_MSG or, when that
 * entry is absent, from a resource string. createGUI adds an F3 button bound to the menu-3 and OK
 * keys, and doAction answers ON_F3 with a type 4 result that names this dialog.
 * createGUIWithoutButton builds the same dialog with no action set and a different fallback text.
 * dialogKind is only stored and returned here.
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
 * エラーノーティフィケーションの表示を行う画面である。<br>
 * 表示メッセージを外部から指定可能であるが、<br>
 * レイアウトは固定である。<br>
 */
public class D_Error extends Screen implements XgAppDialog {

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
	 * ダイアログ種別<br>
	 */
	private String dialogKind;
	
	/**
	 * 画面共通データを設定する。
	 *
	 * @param dataMap 画面間で共通して使用されるデータのuMapコンテナオブジェクト
	 */
	public void setScreenData(Map dataMap) {
		// Reads DLG_MSG from the map; a missing entry leaves null, and a non-String value throws
		// ClassCastException.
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
	 * F3をクリックすると、アプリ固有イベントを発生させる。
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
		if(message == null) {
			// A message from the map is kept; the resource text is used only when none was given.
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B307",
				AppInfoMgr.getAppLanguage());
		}
		
		((UIPartsMessageDialog)win).setMessage(message);

		String strF3 = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B10",
			AppInfoMgr.getAppLanguage());
		// The dispatcher receives keyCodes, the field declared at the end of the class. Field
		// initializers run at construction, so the array is already filled when createGUI runs.
		UIEventDispatcher ed = new UIEventDispatcher(
			"Dialog", getScreenId(), keyCodes);

		//// F3
		// 独自イベント発行(close)
		UIPartsActionSet as = new UIPartsActionSet(EventType.ON_F3,
			new int[] {
				ActionKeyConstant.ACTION_KEY_MENU3,
				ActionKeyConstant.ACTION_KEY_OK
			},
			ed);
		((UIPartsComponent)win)
			.addActionSet(as);

		// メニュー文字列の設定
		((UIPartsMessageDialog)win)
			.setMenuButton3(strF3);

		win.create();
	}
	
	/**
	 * ボタンなしのダイアログを作成する。
	 * @throws UIActionException このクラスから上の処理へ通知させる例外。
	 */
	public void createGUIWithoutButton()
	throws UIActionException {
		// ダイアログ外観の指定
		win.setAppearance(UIPartsWindowImpl.APPEARANCE_ALERT_A);
		
		((UIPartsMessageDialog)win)
			// ページラベル表示領域の設定
			// Rect(13, 49, 30, 12)
			.setPageLabelRect(new Rect(13, 49, 30, 12));
		// メッセージ指定
		if(message == null) {
			// Unlike createGUI, this fallback text uses another resource ID, and no action set or
			// menu button is added.
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B365",
				AppInfoMgr.getAppLanguage());
		}
		
		((UIPartsMessageDialog)win).setMessage(message);

		win.create();
	}

	/**
	 * 自分のIDを返します。
	 *
	 * @return 自分のID
	 */
	public String getScreenId() {
		return "D_Error";
	}

	/**
	 * キー押下アクションを処理します.
	 * 
	 * @param evt 発生したイベント.
	 * @return アクション処理結果返却用クラスオブジェクト.
	 */
	public ActionResult doAction(UIPartsActionEvent evt) {

		//// アクション処理結果返却用クラスオブジェクト生成
		ActionResult result = new ActionResult();

		//F3で画面を閉じる
		if (EventType.ON_F3.equals(evt.getEventType())) {
			// Only ON_F3 fills the result: type 4, with dialogName set to this screen's ID
			// "D_Error". Every other event returns the result unchanged.
			result.setType(4);
			result.setParameter("dialogName", getScreenId());
		}
		return result;
	}

	/**
	 * 表示するダイアログの種別を設定します。<br>
	 * 
	 * @param kind ダイアログ種別<br>
	 */
	public void setDialogKind(String kind) {
		// The kind is kept for callers to read back; nothing in this class branches on it.
		this.dialogKind = kind;
	}
	
	/**
	 * ダイアログの種別を返します。<br>
	 * 
	 * @return ダイアログ種別(String)<br>
	 */
	public String getDialogKind() {
		return this.dialogKind;
	}
	
	//構築用
    /** ボタン設定用のキーコード配列. （F3）*/
    private int[] keyCodes = {
        ActionKeyConstant.ACTION_KEY_MENU3,
        ActionKeyConstant.ACTION_KEY_OK,
    };
}
