/*
 * Shows the log-out confirmation dialog with two buttons. The message is fixed: it is a resource
 * string passed to the dialog constructor, and setScreenData ignores its map. createGUI binds F2
 * to the menu-2 and cancel keys and F3 to the menu-3 and OK keys through one dispatcher. doAction
 * turns ON_F2 into a type 4 result and ON_F3 into a type 5 result that names ProjectSelector as
 * the next screen.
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
 * ログアウト実行時の確認メッセージ
 * 確認メッセージと
 * F2ボタンおよびF3ボタンが表示される。
 */
public class D_LogOutConfirm
extends Screen
implements XgAppDialog {

	/**
	 * 画面共通データを設定する。
	 *
	 * @param dataMap 画面間で共通して使用されるデータのuMapコンテナオブジェクト
	 */
	public void setScreenData(Map dataMap) {
	}

	/**
	 * UIPartsWindowImplのインスタンス生成（オーバーライド）。
	 * @return UIPartsWindowImplのインスタンス。
	 */
	protected UIPartsWindow createWindow() {
		// The message text is looked up when the window is made, in the app language current at
		// that moment.
		return new UIPartsMessageDialog(
			3,
			XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B11",
				AppInfoMgr.getAppLanguage()));
	}
	
	/**
	 * 各種アセット毎にGUI作成処理を実装する。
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
		
		// Both labels are read in the app language at GUI build time: F2 gets SDiP_4LLCD_B3 and F3
		// gets SDiP_4LLCD_B10.
		String strF2 = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B3",
			AppInfoMgr.getAppLanguage());
		String strF3 = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B10",
			AppInfoMgr.getAppLanguage());

		// This dispatcher gets null where the other dialogs pass their key code array.
		UIEventDispatcher ed = new UIEventDispatcher(
			"Dialog", getScreenId(), null);

		//// F2
		// 独自イベント発行(close)
		UIPartsActionSet as = new UIPartsActionSet(EventType.ON_F2,
			new int[] {
				ActionKeyConstant.ACTION_KEY_MENU2,
				ActionKeyConstant.ACTION_KEY_CANCEL
			},
			ed);
		((UIPartsComponent)win)
			.addActionSet(as);

		// メニュー文字列の設定
		((UIPartsMessageDialog)win)
			.setMenuButton2(strF2);

		//// F3
		// 独自イベント発行
		as = new UIPartsActionSet(EventType.ON_F3,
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
	 * 自分のIDを返します。
	 *
	 * @return 自分のID
	 */
	public String getScreenId() {
		return "logOutConfirmDlg";
	}

	/**
	 * キー押下アクションを処理します.
	 * 
	 * @param evt 発生したイベント.
	 * @return アクション処理結果返却用クラスオブジェクト
	 */
	public ActionResult doAction(UIPartsActionEvent evt) {
		// Writes every incoming event type to standard output before handling it.
		System.out.println("[XG-SD]doAction type=" + evt.getEventType());

		//// アクション処理結果返却用クラスオブジェクト生成
		ActionResult result = new ActionResult();

		//F2で画面を閉じる
		if (EventType.ON_F2.equals(evt.getEventType())) {
			// F2 yields type 4, with only dialogName set.
			result.setType(4);
			result.setParameter("dialogName", getScreenId());
		//F3で次画面にProjectSelectorを指定する
		} else if (EventType.ON_F3.equals(evt.getEventType())) {
			// F3 yields type 5 and adds action "menu3" and nextScreen "ProjectSelector" besides
			// dialogName; any other event returns the empty result.
			result.setType(5);
			result.setParameter("dialogName", getScreenId());
			result.setParameter("action", "menu3");
			result.setParameter("nextScreen", "ProjectSelector");
		}
		return result;
	}

}
