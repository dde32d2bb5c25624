/*
 * Applies a changed machine language to the application while nobody is logged in, then asks the
 * application to reload. It updates the app's language, the UI framework and the dialog state
 * under a panel lock that shows a two-line message. On failure it restores the dialog it had
 * closed. It also returns true when nothing needed changing.
 */
package com.velralio.ris.xgp.sdip.apl.system;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.PanelOperationProtector;
import jp.co.velralio.xgp.sdip.apl.SystemMessageReceiver;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class XGPLanguageSwitcher {

	/**
	 * 言語ファイルのreload。ログアウトを行わないと言語変更しないアプリの場合　
	 * ログインユーザーがいないタイミングなら言語変更のみ実行。

	 * @return true:success false:fail
	 */
	public static synchronized boolean trySwitchLanguage() {
		boolean result = true;

		Language machineLanguage = XGPSystem.getCurrentLanguage();
		if (!machineLanguage.equals(XgSDiPApplication.getAppInforMgr().getCurrentLanguage())) {//実際に変更された場合
			// While a user is logged in nothing is changed and true is returned, so the switch is
			// left for a later call.
			if (ProjectManager.getInstance().isLogout()) { //ログアウト状態ならリロードのみ

				Screen nowDialog = null;
				Screen newDialog = null;
				
				try {
					XgSDiPApplication.getAppInforMgr().setAppLanguage(
							machineLanguage);//内部の言語情報の変更
					ScreenManager.getUIFramework().setLanguage(
							machineLanguage.getLocale(),
							machineLanguage.isMultibyte());//表示内容の変更
					
					String resource1 = XgAppUtil.getStringFromResourceIDStr(
							"RIS_SD_LCD_1", machineLanguage.getLocale()); //リソース取得
					String resource2 = XgAppUtil.getStringFromResourceIDStr(
							"SDiP_LCD_B365_2", machineLanguage.getLocale()); //リソース取得
					String message = resource1 + "\n" + resource2;

					// The closed dialog is kept so the finally block can restore it on failure or
					// destroy it on success.
					nowDialog = DialogUtils.disposeDialog(); //表示中のダイアログを終了
										
					newDialog = (Screen) ViewState.getInstance()
					.getDialogScreen();

					// A dialog screen stored in ViewState becomes the current screen and is
					// removed from ViewState; on failure it is stored back.
					if (null != newDialog) {
						ScreenManager.getUIFramework().setCurrentScreen(newDialog);
						ViewState.getInstance().clearDialogScreen();
					}

					PanelOperationProtector.lockPanel(message, true); //言語情報をすべての画面へ反映させるためにもパネルロックを行う

					SystemMessageReceiver receiver = new SystemMessageReceiver();
					receiver.recvMessage("RELOAD");
					
				} catch (Exception e) {
					result = false;
				} finally {
					// unlockPanel is called whether the switch succeeded or failed.
					PanelOperationProtector.unlockPanel(); //パネルロックの解除
					// Restoration needs a dialog to have been open, so when none was open a stored
					// newDialog is not put back.
					if(null != nowDialog)
					{
						//失敗時は終了したダイアログを元に戻す
						if(!result)
						{
							nowDialog.showGUI();
							ScreenManager.getUIFramework().setCurrentScreen(nowDialog);
						}
						else
						{
							nowDialog.destroyGUI();
						}
						if(!result && null!=newDialog)
						{
							ViewState.getInstance().setDialogScreen(newDialog);
						}
							if(!result)
						{
							// On failure, after the old dialog is shown again, the onOpen action
							// is sent to its listeners.
							DialogUtils.doDialogUIActionListener("onOpen");
						}
					}
				}
			}
		}

		return result;
	}
}
