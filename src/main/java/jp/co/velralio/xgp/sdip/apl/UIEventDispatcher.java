/*
 * Receives actions from the UI framework and routes them by the first parameter entry: screen
 * changes, general UI events, authentication UI events and resource-string lookups. Every routed
 * action stops the auto-logoff timer first. The timer restarts afterwards only if the next screen
 * allows auto-logoff and the cached flag in ViewState is still true. Screen changes run under the
 * application's change-screen mutex. Around them the code schedules a delayed processing-dialog
 * task, manages start-key status and clears per-change temp data in ViewState. General UI events
 * are routed again by the second parameter entry, either to handlers built by the shared handler
 * factory or to handler classes built directly.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.aplsw.AplSwitchException;
import com.velralio.ris.xgp.sdip.apl.aplsw.AplSwitchHandler;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandPwdConfirmHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.listener.DialogUIActionListener;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ReverseRegistScreen;
import jp.co.velralio.xgp.sdip.apl.screen.ReverseSyncScreen;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreenHandler;
import jp.co.velralio.xgp.sdip.apl.uiaction.DefaultUIActionHandlerFactory;
import jp.co.velralio.xgp.sdip.apl.uiaction.ScanPreview;
import jp.co.velralio.xgp.sdip.apl.uiaction.UIActionHandler;
import jp.co.velralio.xgp.sdip.apl.uiaction.UIActionHandler2;
import jp.co.velralio.xgp.sdip.apl.uiaction.UIActionHandlerFactory;
import jp.co.velralio.xgp.sdip.apl.uiaction.UIActionHandlerFactory2;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.ReverseSyncUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * UI Event を受け付けるクラス.
 */
public class UIEventDispatcher {
	
	//コンストラクタ
	public UIEventDispatcher() {
		// This factory builds every handler obtained through createHandler in doChangeScreen and
		// dispatchUiCommand; the field is protected, so a subclass can replace it.
		handlerFactory = new DefaultUIActionHandlerFactory();
	}
	
	/**
	 * UIFramework経由で呼ばれる
	 */
	public ActionResult doAction(String screenID,
							     String componentID,
								 String actionType,
								 Document userData,
								 List parameters) throws XgSdipApplicationException {
		// Every branch reads parameters.get(0), and the uiEvent, authUiEvent and getResource
		// branches also read get(1), so a null or shorter list returns null before the auto-logoff
		// timer is touched.
		if (null == parameters || parameters.size() < 2) {
			String message = "The count of parameter is not enough.";
			// [debug log]
			SystemLogUtils.writeDebugLog(message);
			return null;
		}
		
		
		// Stays null for an unrecognised action name, and for changeScreen when the event is
		// anything other than onClick or onSelect.
		ActionResult actionResult = null;
		
		// 遷移先のスクリーンIDはデフォルトでは引数のscreenIDとする.
		String nextScreenID = screenID;

		//FilterされていないプロパティがあればFilterする
		XgAppUtil.filterNotExistedProperty(userData);

		// アクションを受付けるたびに自動ログオフを停止する.
		ViewState.getInstance().cacheTempData("recoveryAutoLogoffForUIEvent", Boolean.TRUE);
		// The flag is cached before the timer stops; the restart check at the end reads it back,
		// so anything that changes this cached value during the action decides whether the timer
		// resumes.
		AutoLogoffListener.getInstance().stop();
		
		// actionName毎に処理を定義する
		String actionName = (String)parameters.get(0);
		// 1.画面遷移
		if ("changeScreen".equals(actionName)) {
			// 画面遷移は"onClick"もしくは"onSelect"イベントを受付けた場合のみ実行する.
			// onChange, onInitなど他のイベントでは実行しない
			if ("onClick".equals(actionType)
					|| "onSelect".equals(actionType)) {
				// A null map means panel entry was locked; nextScreenID then stays the incoming
				// screenID and the result stays null.
				Map resultMap = processChangeScreen(screenID, componentID, actionType, userData, parameters);
				if (resultMap != null) {
					// The map holds "nextScreenId" only when parameters were too short or an
					// action cached a switchScreenId; otherwise this is null and the incoming
					// screenID is kept.
					String nextScreenId = (String) resultMap.get("nextScreenId");
					if(null != nextScreenId)
					nextScreenID = nextScreenId;
					actionResult = (ActionResult) resultMap.get("ActionResult");
				}	
			}
		// 2.UIイベントの受付
		} else if ("uiEvent".equals(actionName)) {
			// After a uiEvent, the next screen is taken from the framework's current screen, so a
			// handler that changed the current screen also changes which screen the auto-logoff
			// check uses.
			actionResult = doUiEvent(screenID, componentID,
					actionType, userData, parameters);
			//AutoLogoffのチェックをUIで行う為、nextScreenを現在のScreenIdに設定する
			nextScreenID = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
		
		// 3.認証用UIイベントの受付
		} else if ("authUiEvent".equals(actionName)) {
			// Authentication events leave nextScreenID as the incoming screenID.
			actionResult = doAuthUiEvent(screenID, componentID,
					actionType, userData, parameters);
		// 4.リソース文字列の取得
		} else if ("getResource".equals(actionName)) {
			// Entry [1] is the resource ID, resolved with the locale of the current language, not
			// the application language used elsewhere in this class.
			String actionMsgId = (String)parameters.get(1);
			
			ActionResult result = new UIActionResult();
			result.setResult(XgAppUtil.getStringFromResourceIDStr(actionMsgId,
					XgSDiPApplication.getAppInforMgr().getCurrentLanguage().getLocale()));
			actionResult = result;
		}

		//自動ログオフタイマーを再開する.
		Boolean isRecoveryAutoLogoff = (Boolean)ViewState.getInstance().getCachedData("recoveryAutoLogoffForUIEvent");
		// Both conditions must hold. For example, if the cached flag is Boolean.TRUE and
		// ScreenUtils allows auto-logoff for nextScreenID, the timer restarts; if either is false,
		// it stays stopped after the action.
		if (ScreenUtils.isAbleToAutoLogOff(nextScreenID) && isRecoveryAutoLogoff.booleanValue()) {
			XgAppUtil.startAutoLogoffTimer();
		}
		return actionResult;
	}
	
	/**
	 * 目的：AuthUIEventを処理する
	 * @param screenID 画面ID
	 * @param componentID コンポーネントID
	 * @param actionType アクションタイプ
	 * @param userData ユーザデータ
	 * @param parameters 追加パラメータ
	 * @throws XgSdipApplicationException
	 */
	private static ActionResult doAuthUiEvent(String screenID,
			String componentID,
			String actionType,
			Document userData,
			List parameters) throws XgSdipApplicationException {
		
		ActionResult actionResult = null;
		try {
			UIActionHandler2 handler = null;
			String authCommand = (String)parameters.get(1);
			
			// Entry [1] selects the handler: exactly "confirmPwd" uses the password-confirm
			// handler, and any other value, including null, uses the auth-screen handler.
			if ("confirmPwd".equals(authCommand)) {
				handler = new IcelandPwdConfirmHandler();
			} else {
				handler = new IcelandAuthScreenHandler();
			}
	
			// Both handler types get the full parameters list unchanged.
			actionResult = handler.doAction(screenID, componentID, actionType, userData, parameters);
			
		} catch (Throwable t) {
			// Any throwable shows an error dialog labelled with the action type and is then passed
			// to convertToAppException; null is returned only if that call returns normally.
			t.printStackTrace();
			
			//予期せぬエラーが発生時にはエラーダイアログを表示する
			ExceptionHandler.covertToShowErrorDialog(actionType, t, null, new StringBuffer()
					.append(" ActionId : ").append(actionType).append(".").toString());
			ExceptionHandler.convertToAppException(t);
		}
		
		return actionResult;
	}

	/**
	 * changeScreen を排他的に処理する.
	 * 
	 * @param screenID    (フレームワークから渡された)画面ID
	 * @param componentID (フレームワークから渡された)コンポーネントID
	 * @param actionType  (フレームワークから渡された)アクションタイプ
	 * @param userData    (フレームワークから渡された)ユーザーデータ
	 * @param parameters  (フレームワークから渡された)パラメータ
	 * @throws XgSdipApplicationException アプリケーションによる例外
	 */
	private Map processChangeScreen(String screenID,
								 String componentID,
								 String actionType,
								 Document userData,
								 List parameters) throws XgSdipApplicationException {

		// The whole change runs under the application's change-screen mutex; the updateScreen
		// branch of dispatchUiCommand takes the same mutex, so a screen update never runs in the
		// middle of a change.
		synchronized (XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {

			//処理時間測定開始
			long startTime = System.currentTimeMillis();
			
			// While entry is locked, the panel is locked with a localized message and the thread
			// waits about one second. Timing is logged and null is returned, so doAction keeps the
			// current screen and returns no result.
			if (XgSDiPApplication.getAppInforMgr().isLockedEntry()) {

				//パネル操作をロックする
				String resourceId = "SDiP_LCD_B345";
				String message = XgAppUtil.getStringFromResourceIDStr(resourceId, XgSDiPApplication.getAppInforMgr().getAppLanguage());
				PanelOperationProtector.lockPanel(message);
				try {
				Thread.sleep(1000);
				}catch(InterruptedException e){
					// nothing to do
				}
				long endTime = System.currentTimeMillis();
				SystemLogUtils.writePerformanceLog("processingChangeScreenEvent ScreenId:"
						+ screenID + " nextScreenId:"
						+ ScreenManager.getUIFramework().getCurrentScreen().getScreenID(),
						(endTime - startTime));
				return null;
			}
			
			// Holds at most two keys: "nextScreenId" and "ActionResult".
			Map resultMap = new HashMap(3);
			
			//必要なパラメータが渡ってきているかチェックする
			if (parameters.size() < 3) {
				String errorMsg = "The count of parameter about changeScreen is not enough.";
				
				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);
				
				// With only the action name and direction, the change is abandoned: the map names
				// the current screen and carries no ActionResult.
				resultMap.put("nextScreenId", screenID);
				long endTime = System.currentTimeMillis();
				SystemLogUtils.writePerformanceLog("processingChangeScreenEvent ScreenId:" 
						+ screenID + " nextScreenId:"
						+ ScreenManager.getUIFramework().getCurrentScreen().getScreenID(),
						(endTime - startTime));
				return resultMap;
			}
			
			// Entry [2] is the destination also passed to doChangeScreen; the catch block compares
			// it against "JobLog", "ProjectSelector" and "ProjectTop" to choose how to recover.
			String changeScreenSubMode = (String) parameters.get(2);
			// The task is cancelled on both success and failure, so if the change finishes before
			// the processing-dialog wait time elapses, the task never runs.
			LoadScreenTimerTask task = new LoadScreenTimerTask("");
			
			ActionResult result = null;
			if (!isInitOrRepaintAction(actionType)) {
				task = new LoadScreenTimerTask("");
			}
			
			// Captured before the change so the failure path can make it current again and the
			// success path can destroy or dispose its GUI.
			Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
			
			try {
				// Paired with removeChangeScreenCounter in the finally block, so the counter comes
				// back down whether the change succeeds or fails.
				XgAppUtil.addChangeScreenCounter();

				//遷移元の画面でStartKeyステータスを設定する
				ScreenUtils.setStartKeyStatus(ScreenManager.getUIFramework().getCurrentScreen().getScreenID());

				//処理中のダイアログ表示用タイマーの設定
				Timer timer = new Timer();
				// A new Timer is created for each change; only the task is cancelled afterwards.
				timer.schedule(task, XgAppUtil.getProcessingDialogWaitTime());
				// Recovery start-key status is set before the action, cleared after a successful
				// change, and restored through recoveryStartKey() on failure.
				StartKeyManager.getInstance().setRecoveryStartKeyStatus();
				// May return null when direction or destination is blank; that null is still
				// stored as the ActionResult.
				result = doChangeScreen(screenID, componentID, actionType, userData, parameters);
				
				//処理中のダイアログ表示の終了
				task.cancel();
				resultMap.put("ActionResult", result);
				
				//アクション内で遷移先のIDが変更されていた場合にはnextScreenIdに反映させる
				String switchScreenID = (String) ViewState.getInstance().getCachedData("switchScreenId");
				if (StringUtils.isNotBlank(switchScreenID)) {
					
					ScreenUtils.setStartKeyStatus(switchScreenID);
					DialogUIActionListener.updateScreenStatus(StartKeyManager.getInstance().getStartKeyStatus());
					resultMap.put("nextScreenId", switchScreenID);
				}

				//ChangeScreen後にActionを実行した場合はChangeScreen完了時のActionStatusを維持する
				String currentScreenActionSatus = (String) ViewState.getInstance().getCachedData("currentScreenActionStatus");
				
				// After showing the GUI, the cached action status decides what happens to the
				// previous screen. With null or "currentScreenDestory" its GUI is destroyed and
				// the reference is dropped. With "currentScreenDispose" it is only disposed. With
				// any other value it is left as it is.
				ScreenManager.getUIFramework().showGUI();
								
				// ChangeScreen後にActionが実行されていない場合のみ GUI をフレームワークに返す

				if ((null == currentScreenActionSatus) || "currentScreenDestory".equals(currentScreenActionSatus)) {
					
					// フレームワークから返した GUI への参照を切る.画面変更前の現在ページを破棄する.
					currentScreen.destroyGUI();
					//null参照可するのに伴って、以降currentScreenを使用しないように
					currentScreen = null;
					
				} else if ("currentScreenDispose".equals(currentScreenActionSatus)){
					
					// ここではdisposeGUIだけ行う
					currentScreen.disposeGUI();
				}
				
				//処理中ダイアログをクローズする
				DialogUtils.closeProcessingDialog();
				// Cleared only on this success path; the failure path calls recoveryStartKey()
				// instead.
				StartKeyManager.getInstance().clearRecoveryStartKeyStatus();
			} catch (Throwable t) {
				//処理中ダイアログをクローズする
				task.cancel();
				// The failure path cancels the task, makes the previous screen current again and
				// closes the processing dialog before any error dialog is shown.
				t.printStackTrace();
				//遷移元の画面を現在の画面に戻す。
				ScreenManager.getUIFramework().setCurrentScreen(currentScreen);
				//読み込み中ダイアログを解除する
				DialogUtils.closeProcessingDialog();
				//JobLogを選択していたときは明示的にクリアする。
				if (changeScreenSubMode.equals("JobLog")) {
					try {
					// For the JobLog destination, the triggering component is explicitly
					// deselected; a UIFrameworkException here is ignored.
					ScreenManager.getUIFramework().updateComponentInfo(componentID, "selected", "false");
					}catch (UIFrameworkException e1) {
						//発生し得ない
					}
				}
				
				// Restores the start key saved by setRecoveryStartKeyStatus before the change.
				StartKeyManager.getInstance().recoveryStartKey();
				//onSelectの時は遷移元の選択状態を解除する
				if ("onSelect".equals(actionType)) {
					try {
						// For onSelect events the source component is deselected as well, so a
						// JobLog change started by onSelect is deselected twice.
						ScreenManager.getUIFramework().updateComponentInfo(componentID, "selected", "false");
					} catch (UIFrameworkException e1) {
						//起きえないエラー.ログも出さない
					}
				}
				//ProjectSelectorの場合、プロファイルが無ければ逆同期画面を、それ以外はプロファイル更新ダイアログを表示する。
				if ("ProjectSelector".equals(changeScreenSubMode)) {
					// On the ProjectSelector path the throwable is not rethrown. A no-profile
					// failure outside RIS opens the reverse-sync screen; any other failure shows
					// the update-profile dialog. The map is then returned without an ActionResult.
					if (!XgAppUtil.isRIS() && ReverseSyncUtil.isNoProfileException(t)) {
						try {
							ReverseSyncScreen.createScreen().showGUI();
						} catch (Throwable t1) {
							t1.printStackTrace();
						}
					} else {
						String messageBody = ExceptionHandler.getExceptionErrMsg(t);
						DialogUtils.createUpdateProfileDialog(messageBody);
						ScreenManager.getUIFramework().showGUI();
					}
				} else if (XgAppUtil.isRIS() && "ProjectTop".equals(changeScreenSubMode)) {
					// RIS版ではProjectTopへの遷移失敗時に専用のメッセージを出す
					String altResourceId = "RIS_SD_LCD_27";
					// In RIS mode, a failed change to ProjectTop shows a localized message
					// together with the throwable and is then converted.
					String msgError = XgAppUtil.getStringFromResourceIDStr(altResourceId, XgSDiPApplication.getAppInforMgr().getAppLanguage());					
					ExceptionHandler.covertToShowErrorDialog2(msgError, t);
					ExceptionHandler.convertToAppException(t);
				} else {
					//エラーダイアログを表示する
					ExceptionHandler.covertToShowErrorDialog(t);
					// All other destinations get the generic error dialog followed by conversion.
					ExceptionHandler.convertToAppException(t);
				}
			} finally {
				//画面遷移カウンタを減らす
				XgAppUtil.removeChangeScreenCounter();
				//現在の画面でStartKeyステータスを設定する
				ScreenUtils.setStartKeyStatus(ScreenManager.getUIFramework().getCurrentScreen().getScreenID());
				//switchScreenId、loadingDialogを一時データをクリアする
				ViewState.getInstance().removeTempData("switchScreenId");
				// The finally block always recomputes start-key status for the now-current screen
				// and removes the temp keys read during the change, so a switchScreenId or action
				// status from one change cannot carry over into the next.
				ViewState.getInstance().removeTempData("loadigDialog");
				ViewState.getInstance().removeTempData("currentScreenActionStatus");
			}
			
			// The logged next screen ID is the framework's current screen, not the value stored in
			// the map.
			long endTime = System.currentTimeMillis();
			SystemLogUtils.writePerformanceLog("processingChangeScreenEvent ScreenId:"
					+ screenID + " nextScreenId:"
					+ ScreenManager.getUIFramework().getCurrentScreen().getScreenID(),
					(endTime - startTime));
		        return resultMap;
		}
	}
	
	/**
	 * changeScreen を処理する.
	 * 
	 * @param screenID    (フレームワークから渡された)画面ID
	 * @param componentID (フレームワークから渡された)コンポーネントID
	 * @param actionType  (フレームワークから渡された)アクションタイプ
	 * @param userData    (フレームワークから渡された)ユーザーデータ
	 * @param parameters  (フレームワークから渡された)パラメータ
	 * @throws XgSdipApplicationException アプリケーションによる例外
	 */   
	private ActionResult doChangeScreen(String screenID,
								 String componentID,
								 String actionType,
								 Document userData,
								 List parameters) throws XgSdipApplicationException, UIActionException, ACLException {
		
		// changeScreen の場合は、 parameters にはこのメソッドの引数の他に
		// 遷移方向、遷移先種別が入っている
		// つまり、 [0](Stringクラス) = changeScreen
		//        [1](Stringクラス) = direction
		//        [2](Stringクラス) = destination
		String direction   = (String) parameters.get(1);
		// Blank direction or destination returns null without calling any handler.
		String destination = (String) parameters.get(2);
		
		
		if (StringUtils.isBlank(direction)
				|| StringUtils.isBlank(destination)) {
			String errorMsg = "Invalid parameter contents.";
			// [debug log]
			SystemLogUtils.writeDebugLog(errorMsg);
			return null;
		}
		
		// The handler receives this map instead of the raw list. For example, ["changeScreen",
		// "forward", "JobLog"] gives a direction of "forward", a destination of "JobLog" and no
		// screen-ID key.
		Map param = new HashMap();
		param.put("changeScreen_direction", direction);
		param.put("changeScreen_destnation", destination);
		
		String screenId = null;
		// A screen ID is added only when a fourth entry exists and is not null.
		if (parameters.size() >= 4) {
			screenId = (String)parameters.get(3);
		}
		if (screenId != null) {
			param.put("changeScreen_screenId", screenId);
		}
		
		// The factory is asked for the "changeScreen" handler with no sub-key and no extra
		// parameters.
		UIActionHandler handler = handlerFactory.createHandler("changeScreen", null, null);		
		return handler.doAction(screenID, componentID, actionType, userData, param);
	}
	
	// uiEvent を処理する
	private ActionResult doUiEvent(String screenID,
								   String componentID,
								   String actionType,
								   Document userData,
								   List parameters) throws XgSdipApplicationException {

		ActionResult result = null;
		LoadScreenTimerTask task = null;

		// onInit and onRepaint events, compared case-insensitively, get no processing-dialog task;
		// every other event schedules one with a message derived from the action type.
		if (!isInitOrRepaintAction(actionType)) {
			//処理中ダイアログ表示用のタイマをセット
			task = new LoadScreenTimerTask(XgAppUtil.getUIActionMsg(actionType));
		}

		try {
			if (task != null ) {
				Timer timer = new Timer();
				// A new Timer is created per event, and only when a task exists.
				timer.schedule(task, XgAppUtil.getProcessingDialogWaitTime()); 
			}

			result = dispatchUiCommand(screenID, componentID, actionType, userData, parameters);			

			// The dialog is closed only when a task was scheduled, so init and repaint events
			// never close a dialog here.
			if (task != null) {
				task.cancel();
				DialogUtils.closeProcessingDialog();
			}
		} catch (Throwable t) {
			// On failure the task is cancelled and the dialog closed before the error dialog is
			// shown; null is returned if convertToAppException returns.
			t.printStackTrace();
			if (task != null) {
				task.cancel();
				DialogUtils.closeProcessingDialog();
			}
			ExceptionHandler.covertToShowErrorDialog(actionType, t, null, 
					new StringBuffer().append(" ActionId : ").append(actionType).append(".").toString());
			ExceptionHandler.convertToAppException(t);
		}
		return result;
	}

	/**
	 * UIEventの振り分けを行う
	 * @param screenID 画面ID
	 * @param componentID コンポーネントID
	 * @param actionType アクションタイプ
	 * @param userData ユーザデータ
	 * @param parameters 追加パラメータ
	 * @throws UIActionException
	 * @throws ACLException
	 */
	private ActionResult dispatchUiCommand(String screenID,
			String componentID,
			String actionType,
			Document userData,
			List parameters) throws UIActionException, ACLException {

		// actionName毎に処理を定義する
		String actionName = (String)parameters.get(1);
		// 1.アプリ切り替え(Xlet apl)
		if ("switchApl".equals(actionName)) {
			// Names are tested in a fixed order and the first match returns. Most comparisons are
			// exact, but isAvailableProject and setJobLogToggle ignore case. Only when no name
			// matches are ReverseSyncScreen and ReverseRegistScreen routed by screen ID, then RIS
			// handlers by name; otherwise the result is null.
			AplSwitchHandler handler = new AplSwitchHandler(ExternalApplication.ExtAppType._APP_TYPE_XLET);
			return handler.doAction(screenID, componentID, actionType, userData, parameters);
		}
		
		// 課金コードの指定
		if ("billingCode".equals(actionName)) {
			BillingCodeScreenHandler handler = new BillingCodeScreenHandler();
			// Like both app-switch handlers, the billing-code handler receives the full parameters
			// list.
			return handler.doAction(screenID, componentID, actionType, userData, parameters);
		}

		// 3.アプリ切り替え(Standard APL)
		if ("switchStdApl".equals(actionName)) {
			AplSwitchHandler handler = new AplSwitchHandler(ExternalApplication.ExtAppType._APP_TYPE_STD);
			return handler.doAction(screenID, componentID, actionType, userData, parameters);
		}
		//getUser
		if ("getUser".equals(actionName)) {
			// This and the other simple factory handlers get null for parameters; they work only
			// from the IDs, the action type and userData.
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "getUser", null);		
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		// ユーザ情報表示
		if ("showUserInfo".equals(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "showUserInfo", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		// ユーザ情報取得
		if ("getUserInfo".equals(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "getUserInfo", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		//有効プロジェクトチェック
		if ("isAvailableProject".equalsIgnoreCase(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "isAvailableProject", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		//JOBログ表示の切り替え
		if ("setJobLogToggle".equalsIgnoreCase(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "setJobLogToggle", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		if ("version".equals(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "version", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		if ("login".equals(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "login", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		if ("logout".equals(actionName)) {
			// Logout acts only when the configuration flag is true (default false). It builds a
			// switchApl list such as ["uiEvent", "switchApl", "productId", productId], with
			// productId defaulting to an empty string.
			if (GCAdapter.getBooleanWithFullId("XG-SDiP_Application.aplswitch.project.logout.enabled", false)) {
				String productId = GCAdapter.getStringWithFullId("XG-SDiP_Application.aplswitch.project.logout.productId", "");
				
				// Xletアプリに切り替え
				List params = new ArrayList();
				params.add("uiEvent");
				params.add("switchApl");	
				params.add("productId");
				params.add(productId);
				// A failed switch is logged rather than thrown; an AplSwitchException selects a
				// different log ID from other exceptions.
				UIActionHandler2 handler = new AplSwitchHandler(ExternalApplication.ExtAppType._APP_TYPE_XLET);
				try {
					return handler.doAction(screenID, componentID, actionType, userData, params);
				} catch (Exception e) {
					e.printStackTrace();
					int logId = Integer.valueOf("40200010").intValue();
					if (e instanceof AplSwitchException) {
						logId = Integer.valueOf("40201002").intValue();
					}
					SystemLogUtils.writeSystemLog("error", this.getClass().getName(), "doAction",
							"Failed to switch applications. Target productId is \"" + productId + "\""
							, logId, 0, "sdipesac");
				}
			}
			// Reached when logout is disabled or the switch failed.
			return null;
		}
		if ("getDocumentName".equals(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "getDocumentName", null);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		if ("hasScreen".equals(actionName)) {
			// Entry [2] is the screen to check; a blank value returns null.
			String targetScreenId = (String) parameters.get(2);
			
			// 引数チェック
			if (StringUtils.isBlank(targetScreenId)) {
				String errorMsg = "Invalid parameter for screen ID.";
				
				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);
				
				return null;
			}
			
			Map params = new HashMap();
			params.put("screenId", targetScreenId);
			
			// The screen ID reaches the "screenCheck" handler through the factory's parameter map,
			// and doAction gets null parameters.
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "screenCheck", params);
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		if ("updateScreen".equals(actionName)) {
			String updateTypeStr = (String) parameters.get(2);

			// 引数チェック
			if (StringUtils.isBlank(updateTypeStr)) {
				String errorMsg = "Invalid parameter for updateScreen.";

				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);

				return null;
			}

			Map params = new HashMap();
			params.put("screnType", updateTypeStr);

			// Takes the same mutex as processChangeScreen, so an update waits for any change in
			// progress.
			synchronized (XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {
				UIActionHandler handler = handlerFactory.createHandler("uiEvent", "updateScreen", params);
				return handler.doAction(screenID, componentID, actionType, userData, null);
			}
		}
		
		if ("plugin".equals(actionName)) {
			String pluginActionType = "uiEvent";
			//ActionTypeが無い場合はuiEventとする
			String option = "";
			// Defaults apply when entries are missing. ["uiEvent", "plugin"] keeps "uiEvent" and
			// an empty option. ["uiEvent", "plugin", "onX"] gives "onX" with an empty option,
			// because the second get throws after the first assignment.
			try {
				pluginActionType = (String)parameters.get(2);
				option = (String)parameters.get(3);
			} catch (Exception e) {
				//何もしない
			}
			Map params = new HashMap();
			params.put("actionType", pluginActionType);
			params.put("option", option);
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "doPlugin", null);
			// Unlike most factory handlers, this one receives the params map as its parameters
			// argument.
			return handler.doAction(screenID, componentID, actionType, userData, params);
		} 
		
		if ("pluginConfirmText".equals(actionName)) {
			String textType = (String)parameters.get(2);

			// 引数チェック
			if (StringUtils.isBlank(textType)) {
				String errorMsg = "Invalid parameter for pluginConfirmText.";

				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);

				return null;
			}
			String pluginId = null;
			String pluginIndex = null;
			Map pluginProperties = null;
			Map params = new HashMap();
			params.put("textType", textType);
			// The "configuration" text type needs only entry [2]. Every other type needs at least
			// five entries: plugin ID at [3] and index at [4], with an optional ServiceSID at [5].
			if (!"configuration".equals(textType)) {
				if (parameters.size() < 5) {
					String errorMsg = "The parameter count is invalid for confirm text.";
					SystemLogUtils.writeDebugLog(errorMsg);
					return null;
				}
			
				pluginId = (String) parameters.get(3);
				pluginIndex = (String) parameters.get(4);
				
				// 引数チェック
				if (StringUtils.isBlank(pluginId) || StringUtils.isBlank(pluginIndex)) {
					String errorMsg = "Invalid parameter for plugin confirm text.";
					
					// [debug log]
					SystemLogUtils.writeDebugLog(errorMsg);
					
					return null;
				}
				params.put("pluginId", pluginId);
				params.put("pluginIndex", pluginIndex);
				if (parameters.size() > 5) {
					params.put("ServiceSID", parameters.get(5));
				}
				// Plugin properties go in as doAction's parameters argument; for "configuration"
				// that argument stays null.
				pluginProperties = getPluginProperties(pluginId, pluginIndex);
			}
			
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "pluginConfirmText", params);
			return handler.doAction(screenID, componentID, actionType, userData, pluginProperties);
		} 
		
		if ("getJobLog".equals(actionName)) {
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "getJobLog", null);
			Map params = null;
			if (parameters.size() > 2) {
				String displayLogItems = (String)parameters.get(2);
				if (displayLogItems != null) {
					displayLogItems.trim();
					// Entry [2] is a semicolon-separated list. For example, "date;user;status"
					// gives three display items. StringTokenizer skips empty tokens, so ";;"
					// yields none and params stays null.
					StringTokenizer st = new StringTokenizer(displayLogItems, ";");
					int itemsCnt = st.countTokens();
					if (itemsCnt > 0) {
						List itemList = new ArrayList(itemsCnt);
						while (st.hasMoreTokens()) {
							itemList.add(st.nextToken());
						}
						params = new HashMap(2);
						params.put("displayItem", itemList);
					}
				}
			}
			return handler.doAction(screenID, componentID, actionType, userData, params);
		}
		// ダイアログを閉じる
		if ("closeDialog".equals(actionName)) {

			// Entry [2] names the dialog type to close.
			if (parameters.size() < 3) {
				String errorMsg = "The parameter count is invalid";

				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);

				return null;
			}

			String targetType = (String)parameters.get(2);
			
			Map params = new HashMap();
			params.put("closeDialogType", targetType);

			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "closeDialogAction", params);		
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		
		if ("getIcon".equals(actionName)) {
			// "Plugin", "Profile" and "Project" modes read [3] and [4], so they need five entries.
			// Any other value in [2] is treated as a plugin ID, with [3] as its index. A missing
			// entry throws, is logged below and gives null.
			if (parameters.size() < 4) {
				String errorMsg = "The parameter count is invalid";

				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);

				return null;
			}
			
			try {
				String mode = (String)parameters.get(2);
				if ("Plugin".equals(mode)) {
					SsaAdapter ssaAdapter = SsaAdapter.getInstance();
					return ssaAdapter.loadPluginIcon(screenID, componentID, (String)parameters.get(3), (String)parameters.get(4));
				} else if ("Profile".equals(mode) || "Project".equals(mode)) {
					SsaAdapter ssaAdapter = SsaAdapter.getInstance();
					return ssaAdapter.loadIconFromDistSettings(componentID, (String)parameters.get(3), (String)parameters.get(4));
				} else {
					// モード指定なしの場合
					SsaAdapter ssaAdapter = SsaAdapter.getInstance();
					return ssaAdapter.loadPluginIcon(screenID, componentID, (String)parameters.get(2), (String)parameters.get(3));
				}
			} catch (Throwable e) {
				// Any failure, including index errors, is logged with the full list and null is
				// returned.
				SystemLogUtils.writeExceptionLog(new StringBuffer()
																			 .append("Failed to get icon file. ")
																			 .append("parameters=").append(parameters)
																			 .append(". ")
																			 .toString(), e);
			}
			return null;
		}
		
		if ("getButtonIcon".equals(actionName)) {
			// Six entries are required; [3], [4] and [5] are passed on, while [2] is not used
			// here.
			if (parameters.size() < 6) {
				String errorMsg = "The parameter count is invalid";

				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);

				return null;
			}
			
			try {
				SsaAdapter ssaAdapter = SsaAdapter.getInstance();
				return ssaAdapter.loadIconFromDistSettings(componentID,
																									 (String)parameters.get(3),
																									 (String)parameters.get(4),
																									 (String)parameters.get(5));
			} catch (SSAException e) {
				// If the conversion returns without throwing, null follows.
				ExceptionHandler.convertToUIActionException(e);
			}
			
			return null;
		}
		
		if ("getBackgroundImage".equals(actionName)) {
			if (parameters.size() < 4) {
				String errorMsg = "The parameter count is invalid";

				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);

				return null;
			}
			// Images load only for onInit; any other action type returns null after the count
			// check.
			if ("onInit".equals(actionType)) {
				try {
					SsaAdapter ssaAdapter = SsaAdapter.getInstance();
					return ssaAdapter.loadIconFromDistSettings(componentID, (String)parameters.get(3), (String)parameters.get(4));
				} catch (SSAException e) {
					ExceptionHandler.convertToUIActionException(e);
				}
			}
			
			return null;
		}
			
		// 国際化 : 言語設定 
		if ("language".equals(actionName)) {
			Map params = new HashMap();
			// Entry [2] is the language type; registLanguage passes the same key to a different
			// handler.
			params.put("updateLanguageType" , (String) parameters.get(2));
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "resetLanguageAction", params);		
			return handler.doAction(screenID, componentID, actionType, userData, null);			
		} 
		
		// 国際化 : 最近使った言語の更新
		if ("registLanguage".equals(actionName)) {
			Map params = new HashMap();
			params.put("updateLanguageType" , (String) parameters.get(2));
			UIActionHandler handler = handlerFactory.createHandler("uiEvent", "registLanguageAction", params);		
			return handler.doAction(screenID, componentID, actionType, userData, null);
		}
		
		//スキャンプレビュー
		if ("scanPreview".equals(actionName)) {
			// Only entry [2] is forwarded, and userData is replaced with null.
			ScanPreview handler = new ScanPreview();
			List firstParams = new ArrayList();
			firstParams.add(parameters.get(2));
			return handler.doAction(screenID, componentID, actionType, null, firstParams);
		}
		
		// フィルタとアウトプットの接続チェックを行う
		if ("isAvailable".equals(actionName)) {
			String targetScreenId = (String) parameters.get(2);
			String pluginId = null;
			String pluginIndex = null;
			// Plugin ID and index are read only when the list has exactly five entries; otherwise
			// both stay null for the checker.
			if (parameters.size() == 5) {
				pluginId = (String) parameters.get(3);
				pluginIndex = (String) parameters.get(4);
			}
			ActionResult result = null;
			// 引数チェック
			if (StringUtils.isBlank(targetScreenId)) {
				String errorMsg = "Invalid parameter for screen ID.";
				
				// [debug log]
				SystemLogUtils.writeDebugLog(errorMsg);
				
			} else {
				Map params = new HashMap();
				params.put("screenId", targetScreenId);
				
				UIActionHandler handler = handlerFactory.createHandler("uiEvent", "screenCheck", params);
				result = handler.doAction(screenID, componentID, actionType, userData, null);
			}
			// 認証チェックの判断を行う。
			CustomAuthenticationChecker checker = CustomAuthenticationChecker.getInstance();
			// Without plugin info or a type, the screenCheck result is returned unchanged; that
			// result is null when the screen ID was blank.
			Map plgInfo = checker.getPlgInfo(pluginId, pluginIndex);
			if (plgInfo == null) {
				// 変更する情報がないため、このまま判断結果を返す。
				return result;
			}
			String type = (String)plgInfo.get("type");
			if (type == null) {
				// 変更する情報がないため、このまま判断結果を返す。
				return result;
			}
			boolean isSuccess = true;
			// A failure result marks the check as failed. For the not-custom and success results,
			// only an "output" plugin is re-checked against its previously selected filters.
			// Filters and any other result code stay successful.
			switch (checker.checkCustomAuthentication(pluginId, pluginIndex)) {
			case CustomAuthenticationChecker.CustomAuthenticationFailure:
				isSuccess = false;
				break;
			case CustomAuthenticationChecker.NotCustomAuthentication:
			case CustomAuthenticationChecker.CustomAuthenticationSuccess:
				// すでに選択されているFilterのリストを作成する。
				if (type.equals("output")) {
					// 出力先の場合、すでに設定されているFilterのリストを渡す。
					List outputList = new ArrayList();
					outputList.add(plgInfo);
					List filterList = checker.getPreviousFilterList(outputList);
					isSuccess = checker.isSuccessCustomAuthentication(filterList);
				} 
				break;
				
			}
			// On failure the result becomes "false". A filter also has its component deselected;
			// for example, componentID "f1" sets "f1.selected" to "false".
			if (isSuccess == false) {
				// 非チェック、選択不可にする。
				if (result == null)  {
					result = new UIActionResult();
				}
				if (type.equals("filter")) {
					Map modifyingAttributes = new HashMap();
					modifyingAttributes.put(new StringBuffer().append(componentID).append(".selected").toString(), "false");
					result.setModifyingAttributes(modifyingAttributes);
				} 
				result.setResult("false");
			}
			return result;
			
		} 
		
		// ログインユーザを取得する
		if ("LoginUser".equals(actionName)) {
			// Each missing step gives an empty-string result. Otherwise the result is the
			// localized label, " : " and the user name, for example "label : user1".
			UIActionResult result = new UIActionResult();
			LoginManager manager = LoginManager.getInstance();
			Subject subject = null;
			try {
				subject = manager.getLoginSubject();
			} catch (Exception e) {
				// 取得できない場合はnull
			}
			if (subject == null) {
				result.setResult("");
				return result;
			}
			
			AuthenticatedInfo userInfo = null;
			try {
				userInfo = AuthenticatedInfo.retrieveInstance(subject);
			} catch (Exception e) {
				e.printStackTrace();
				result.setResult("");
				return result;
			}
			if (userInfo == null) {
				result.setResult("");
				return result;
			}
			String userName = userInfo.getUserName();
			if (userName == null || "".equals(userName)) {
				result.setResult("");
				return result;
			}
			String resourceId = "SDiP_LCD_B546";
			String message = XgAppUtil.getStringFromResourceIDStr(resourceId, XgSDiPApplication.getAppInforMgr().getAppLanguage());
			result.setResult(new StringBuffer().append(message).append(" : ").append(userName).toString());
			return result;   
		}
		
		//ReverseSyncScreenからのアクション
		if ("ReverseSyncScreen".equals(screenID)) {
			return ReverseSyncScreen.uiEvent(screenID, componentID, actionType, userData, parameters);
		}
		
		if ("ReverseRegistScreen".equals(screenID)) {
			return ReverseRegistScreen.uiEvent(screenID, componentID, actionType, userData, parameters);
		}				
	
		// Outside RIS, or when the second factory has no handler for the name, the result is null.
		if (XgAppUtil.isRIS()) {
			UIActionHandler2 handler = UIActionHandlerFactory2.createHandler(actionName);
			if (handler != null) {
				return handler.doAction(screenID, componentID, actionType, userData, parameters);
			}
		}
		return null;
	}
		
	private static Map getPluginProperties(String pluginId, String pluginIndex) {
		// Returns the properties of the setting whose key equals the unique identifier built from
		// ID and index; with no match it returns a new empty map, never null.
		String id = PluginData.getUniqueIdentifier(pluginId, pluginIndex);
		Map pluginSettings = ViewState.getInstance().getProjectSetting().getPluginSettings();
		Iterator i = pluginSettings.keySet().iterator();
		Map properties = new HashMap();
		while (i.hasNext()) {
			String key = (String)i.next();
			if (key.equals(id)) {
				PluginData pluginData = (PluginData)pluginSettings.get(key);
				properties = pluginData.getParameterData().getProperties();
			}
		}
		return properties;
	}
	/**
	 * デバッグ出力用（何も行わない）
	 * 
	 * @param message メッセージ
	 * @param object  呼び出し元のオブジェクト
	 */
	public void debug(String message, Object object) {
	}
	
	private static boolean isInitOrRepaintAction(String action) {
		boolean isInitOrRepaint = false;
		// Compared case-insensitively against the framework's onInit and onRepaint constants.
		if (UIFrameworkConstants.ACTION_ONINIT.equalsIgnoreCase(action) ||
				UIFrameworkConstants.ACTION_ONREPAINT.equalsIgnoreCase(action)) {
			isInitOrRepaint = true;
		}
		return isInitOrRepaint;
	}

	///////////////////////////////////////////////////////////////////////////
	// プライベートメンバ
	///////////////////////////////////////////////////////////////////////////
	// ファクトリクラス
	protected UIActionHandlerFactory handlerFactory = null;
}
