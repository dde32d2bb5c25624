/*
 * Shows the reverse-sync screen, where the user enters the admin tool's IP address, port and site
 * name. On the requestSync task it validates these values and sends a sync request. The entered
 * values are stored in the public static cached fields, which ReverseRegistScreen reads for its
 * own requests. If the sync request fails because the device is not registered, control passes to
 * ReverseRegistScreen; other connection errors go to handleError.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.util.List;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.connection.GetRequestSyncMethod;
import jp.co.velralio.xgp.sdip.apl.connection.XGAplConnectionException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.ReverseSyncUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

public class ReverseSyncScreen {

	// キャッシュしたAdminToolの接続情報
	public static String cachedAdminIp = "";
	public static String cachedAdminName = "";
	public static String cachedAdminPort = "";

	/**
	 * screen作成.
	 */
	public static Screen createScreen() {
		Screen screen = null;
		try {
			ReverseSyncUtil.cleanParentWindow();

			// 遷移処理
			String sceneCode = "ReverseSyncScreen";
			String screenXmlFilePath = ReverseSyncUtil
					.getScreenXmlFilePath(sceneCode);
			screen = ScreenManager.getUIFramework().changeScreen(
					screenXmlFilePath, sceneCode, "normal",
					null, null);

			// メッセージの差し替え（上部、下部
			ReverseSyncUtil.updateLabel("ReverseSync_Label_MessageUpper",
					"SDiP_LCD_B525_1");
			ReverseSyncUtil.updateLabel("ReverseSync_Label_MessageBottom",
					"SDiP_LCD_B525_2");

			// ラベルから設定値の差し替え
			ReverseSyncUtil.updateLabel("ReverseSync_Label_IpAddress",
					"SDiP_LCD_B526");
			ReverseSyncUtil.updateLabel("ReverseSync_Label_PortNumber",
					"SDiP_LCD_B527");
			ReverseSyncUtil
					.updateLabel("ReverseSync_Label_SiteName", "SDiP_LCD_B528");

			// ボタンから設定値の差し替え
			ReverseSyncUtil.updateLabel("ReverseSync_Button_Connect",
					"SDiP_LCD_B529");

		} catch (UIFrameworkException e) {
			e.printStackTrace();
			// Unlike ReverseRegistScreen.createScreen, any framework failure here returns null,
			// even when changeScreen has already succeeded.
			return null;
		}

		return screen;

	}

	public static ActionResult uiEvent(String sceneCode, String componentId,
			String eventCode, org.kxml2.kdom.Document data, List documents)
			throws UIActionException {

		// taskCode取得
		String taskCode = (String) documents.get(1);

		// Only the requestSync task triggers anything; any other task code returns null with no
		// effect.
		if (!"requestSync".equals(taskCode)) {
			return null;
		}

		// AdminTool設定が正しく入力されているかをチェックする
		boolean settingRight = validateAdminSettings();
		if (settingRight) {
			GetRequestSyncMethod method = new GetRequestSyncMethod(
					cachedAdminIp, cachedAdminPort, cachedAdminName,
					XgSDiPApplication.getAppInforMgr().getAppLanguage());
			try {
				method.execute();
			} catch (XGAplConnectionException e) {
				// An unregistered device is not reported as an error. The registration screen
				// opens instead and reuses the connection values just cached.
				if (e.isDeviceNotRegistered()) {
					// 端末が未登録の場合
					Screen screen = ReverseRegistScreen.createScreen();
					screen.showGUI();
				} else {
					// それ以外のエラーの場合
					e.handleError();
					System.out.println("finish HandleError");
				}
			}
		}

		return null;
	}

	/**
	 * 入力されたAdminToolの接続情報をキャッシュし、検証する.
	 * 
	 * @return 入力が正しい場合true
	 */
	private static boolean validateAdminSettings() {
		boolean isFormatError = false;
		String ip = "";
		String port = "";
		String siteName = "";

		try {
			// The cached fields are overwritten before validation, so input that fails the checks
			// below stays cached.
			cachedAdminIp = ScreenManager.getUIFramework().getComponentInfo(
					"ReverseSync_IPAddressV4_IpAddress", "text");
			cachedAdminPort = ScreenManager.getUIFramework().getComponentInfo(
					"ReverseSync_EditBox_PortNumber", "text");
			cachedAdminName = ScreenManager.getUIFramework().getComponentInfo(
					"ReverseSync_EditBox_SiteName", "text");

		} catch (UIFrameworkException e) {
			e.printStackTrace();
			return false;
		}

		ip = cachedAdminIp;
		port = cachedAdminPort;
		siteName = cachedAdminName;

		String msg = "";
		// Emptiness is checked before the port format, so an empty port gets the empty-field
		// message rather than the invalid-port one.
		if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(siteName)
				|| StringUtils.isEmpty(port)) {
			// 何かが空文字である場合
			isFormatError = true;
			msg = XgAppUtil
					.getStringFromResourceIDStr(
							"SDiP_LCD_B543", XgSDiPApplication.getAppInforMgr()
									.getAppLanguage());
		} else if (isInvalidPort(port)) {
			// ポート番号が不正な場合
			isFormatError = true;
			msg = XgAppUtil
					.getStringFromResourceIDStr(
							"SDiP_LCD_B545", XgSDiPApplication.getAppInforMgr()
									.getAppLanguage());
		}

		if (isFormatError) {
			DialogUtils.showErrorDialog(msg);
			return false;
		}
		return true;
	}

	/**
	 * ポート番号が数値でない、または0～65535の範囲外かを判定する.
	 * 
	 * @param port
	 * @return 不正な場合true
	 */
	private static boolean isInvalidPort(String port) {
		try {
			// Any parse failure, including null, empty or non-numeric text, counts as invalid. For
			// example, 8080 is valid, while 65536 and -1 are not.
			int portInt = Integer.parseInt(port);
			if (portInt < 0 || 65535 < portInt) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

}
