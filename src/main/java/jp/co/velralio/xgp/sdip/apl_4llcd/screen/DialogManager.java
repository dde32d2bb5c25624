/*
 * Keeps every open dialog in one insertion-ordered map keyed by id and treats the last entry as
 * the one on top. On first use, showDialog creates a dialog through the reflection factory, builds
 * its GUI and caches it; later calls only show the cached instance again. closeDialog destroys one
 * entry and reshows whichever entry is now last, and closeAllDialog repeats that for every id.
 * showTrialDialog picks a licence message and reuses or creates the "D_Error" dialog to display
 * it. Map changes and currentDialog updates happen under one shared lock.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ReflectionScreenFactory;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;

public class DialogManager {

	/**
	 * Created eagerly when the class loads, so getInstance only returns it.
	 */
	private static DialogManager instance = new DialogManager();

	private static final Object lock = new Object();

	/**
	 * Iteration follows first insertion; putting an existing key again keeps its old place.
	 */
	private Map dialogs;

    /**
     * Set by each show call and cleared by closeDialog; it is null once no dialog remains.
     */
    private Screen currentDialog;

    private DialogManager() {
    	//ダイアログを表示順に保持する
    	dialogs = new LinkedHashMap();
	}

	public synchronized static DialogManager getInstance() {
		return instance;
	}

	public Screen getCurrentDialog() {
		return currentDialog;
	}

    public String getCurrentDialogId(){
 	   if(currentDialog!=null){
 		   return currentDialog.getScreenId();
 	   }else{
 		   // Callers get an empty string, not null, when no dialog is current.
 		   return "";
 	   }
    }

	public void showDialog(String dlgId) throws UIActionException,
			XGAplException {
		this.showDialog(dlgId, null);
	}

	public void showDialog(String dlgId, Map parameter) throws UIActionException,
			XGAplException {

		synchronized (lock) {
			Screen dialog = (Screen)dialogs.get(dlgId);

			// The parameter map is applied only on first creation; for a cached dialog it is
			// ignored and the existing GUI is shown again.
			if (dialog == null) {
				dialog = createDialog(dlgId);
				if(parameter != null){
					dialog.setScreenData(parameter);
				}
				dialog.createGUI();
				dialogs.put(dlgId, dialog);
			}

			dialog.showGUI();
            currentDialog = dialog;
		}
	}

	/**
	 * 利用期限に関するメッセージを含むダイアログを表示する。
	 * @throws UIActionException
	 * @throws XGAplException
	 */
	public void showTrialDialog() throws UIActionException, XGAplException {
		String message = null;
		int remainedDays = 0;
		boolean trialIsValid = false;

		// トライアルの状態を取得
		try {
			remainedDays = TrialLicenceInfo.getTrialRemainedDays();
			trialIsValid = TrialLicenceInfo.isInTrialPeriod();
		} catch (UnifiedClientException e) {
			e.printStackTrace();
			// A failure is treated as expired: -1 days and not valid, which leads to the
			// remainedDays <= 0 branch below.
			remainedDays = -1;
			trialIsValid = false;
		}

		// A valid trial with 5 days left replaces "%DAYS" with "5". Otherwise, 0 or fewer days
		// picks one message and a positive count picks another.
		if (trialIsValid) {
			String pattern = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B22",
					AppInfoMgr.getAppLanguage());
			message = StringUtils.replace(pattern, "%DAYS", String.valueOf(remainedDays));
		} else if (remainedDays <= 0) {
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B24", AppInfoMgr
					.getAppLanguage());
		} else {
			message = XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B25", AppInfoMgr
					.getAppLanguage());
		}

		//トライアル期間内か否かを保存
		try {
			TrialLicenceInfo.saveDecision(trialIsValid);
		} catch (UnifiedClientException e) {
			e.printStackTrace();
		}

		//D_Errorダイアログのインスタンスを取得
		String dialogId = "D_Error";
		Map messageSet = new HashMap(2);
		//ダイアログには利用期限に関するメッセージを表示
		String key = "dlgMessage";
		messageSet.put(key, message);
		synchronized (lock) {
			D_Error dialog = (D_Error) dialogs.get(dialogId);

			if (dialog == null) {
				dialog = (D_Error) createDialog(dialogId);
				dialogs.put(dialogId, dialog);
			}

			// Unlike showDialog, this sets the message and calls createGUI or
			// createGUIWithoutButton on every call, even for a cached dialog.
			dialog.setScreenData(messageSet);

			//ダイアログの種別を設定
			dialog.setDialogKind("Trial");

			if(trialIsValid){
				//トライアルが残っている時だけ「OK」ボタンを表示
				dialog.createGUI();
			}else{
				//期限切れの時は「OK」ボタンを表示しない
				dialog.createGUIWithoutButton();
			}
			dialog.showGUI();

			currentDialog = dialog;
		}
	}

	/*
	 * dialog factory
	 */
	private static Screen createDialog(String screenId)
			throws UIActionException {
		return ReflectionScreenFactory.getInstance().createScreen(screenId);
	}

	/**
	 * ダイアログが表示しているかどうかの判断です。
	 */
	public boolean isShowing() {
		// True whenever any dialog is held in the map, whether or not it is visible.
		if(this.dialogs.size()> 0){
			return true;
		}else{
			return false;
		}

	}
	/**
	 * 全てのダイアログが閉じる
	 */
	public void closeAllDialog() {

		Iterator it;
		// closeDialog removes keys from the map, so iterating its live key set would throw
		// ConcurrentModificationException; the copy avoids that. closeDialog takes the same lock
		// again, which Java's reentrant monitors allow.
		synchronized (lock) {
			//ダイアログの一覧を取得（閉じる処理で一覧が変わるため複製する）
			it = new ArrayList(dialogs.keySet()).iterator();
			while(it.hasNext()) {
				String dialogId = (String)it.next();
				this.closeDialog(dialogId);
			}
		}

	}

	/**
	 * ロード中ダイアログが表示されていない場合、trueを返します。
	 */
	public boolean isDemandProcessingDlg(){
		// Returns true only when no dialog with the id "loadingDlg" is held.
		if(!dialogs.containsKey("loadingDlg")){
			return true;
		}
		return false;
	}

	/**
	 *
	 * 特定のダイアログを閉じます。
	 */
	public void closeDialog(String dialogId){
		synchronized (lock) {

			Screen dialog;

			// A null id, an empty map or an unknown id changes nothing, and currentDialog keeps
			// its value.
			if ((dialogId != null) && isShowing()) {
				dialog = (Screen) dialogs.get(dialogId);
				if (dialog != null) {
					dialog.destroyGUI();
					dialogs.remove(dialogId);
					currentDialog = null;

					Iterator it;
					it = dialogs.values().iterator();
					while(it.hasNext()) {
						dialog = (Screen)it.next();
						// Only the final element, the newest dialog, is shown. If no dialogs
						// remain, currentDialog stays null.
						if(!it.hasNext()){
							dialog.showGUI();
							currentDialog = dialog;
						}
					}
				}
			}
		}
	}
	public int getDialogCount(){
		return dialogs.size();
	}
}
