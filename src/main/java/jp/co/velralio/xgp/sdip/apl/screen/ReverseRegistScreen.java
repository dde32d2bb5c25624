/*
 * Builds and drives the device registration screen that opens when a sync request finds the device
 * unregistered. createScreen loads the layout, replaces label texts from resource IDs, and enables
 * or hides the fax controls according to the device's fax capabilities. uiEvent then dispatches by
 * component ID. The OK branch reads the form, validates it and sends a registration request; the
 * combo-box branch fetches profile or project lists from the admin tool and turns them into
 * value/label items; the radio-button branches keep each Yes/No pair exclusive. All server calls
 * use the connection values cached as static fields in ReverseSyncScreen, so that screen's
 * validation must run first.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.UnifiedClientConstants;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.connection.AdminToolConnection;
import jp.co.velralio.xgp.sdip.apl.connection.GetProfileIdListMethod;
import jp.co.velralio.xgp.sdip.apl.connection.GetProjectIdListMethod;
import jp.co.velralio.xgp.sdip.apl.connection.GetRequestRegistMethod;
import jp.co.velralio.xgp.sdip.apl.connection.XGAplConnectionException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.ReverseSyncUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

public class ReverseRegistScreen {

	/**
	 * Returns the screen, or null when changeScreen itself throws. Any UIFrameworkException is
	 * only printed, so a failure after changeScreen has succeeded still returns a screen with only
	 * some labels replaced.
	 */
	public static Screen createScreen() {
		String sceneCode = "ReverseRegistScreen";
		String screenXMLPath = ReverseSyncUtil.getScreenXmlFilePath(sceneCode);

		Screen screen = null;

		try {
			// Called before changeScreen, in the same order ReverseSyncScreen.createScreen uses.
			ReverseSyncUtil.cleanParentWindow();

			// 画面呼び出し
			screen = ScreenManager.getUIFramework().changeScreen(
					screenXMLPath, sceneCode, "normal",
					null, null);

			// Label部品の表示文字を操作リソースファイル内の値に差し替え
			ReverseSyncUtil.updateLabel("ReverseRegist_Label_DeviceName",
					"SDiP_LCD_B530");
			ReverseSyncUtil.updateLabel("ReverseRegist_Label_ProfileName",
					"SDiP_LCD_B531");
			ReverseSyncUtil.updateLabel("ReverseRegist_Label_ProjectName",
					"SDiP_LCD_B534");
			ReverseSyncUtil.updateLabel("ReverseRegist_Label_UseFax",
					"SDiP_LCD_B533");
			ReverseSyncUtil.updateLabel("ReverseRegist_Label_UseScanner",
					"SDiP_LCD_B532");

			ReverseSyncUtil.updateLabel("ReverseRegist_CheckBox_FaxType_G3-1",
					"SDiP_LCD_B535");
			ReverseSyncUtil.updateLabel("ReverseRegist_CheckBox_FaxType_G3-2",
					"SDiP_LCD_B536");
			ReverseSyncUtil.updateLabel("ReverseRegist_CheckBox_FaxType_G3-3",
					"SDiP_LCD_B537");
			ReverseSyncUtil.updateLabel("ReverseRegist_CheckBox_FaxType_G4",
					"SDiP_LCD_B540");
			ReverseSyncUtil.updateLabel(
					"ReverseRegist_CheckBox_FaxType_Internet", "SDiP_LCD_B538");
			ReverseSyncUtil.updateLabel("ReverseRegist_CheckBox_FaxType_IP",
					"SDiP_LCD_B539");

			ReverseSyncUtil.updateLabel(
					"ReverseRegist_RadioButton_UseScanner_Yes", "SDiP_LCD_B541");
			ReverseSyncUtil.updateLabel(
					"ReverseRegist_RadioButton_UseScanner_No", "SDiP_LCD_B542");
			// The fax Yes/No radio buttons take the same two resource IDs as the scanner pair
			// above.
			ReverseSyncUtil.updateLabel("ReverseRegist_RadioButton_UseFax_Yes",
					"SDiP_LCD_B541");
			ReverseSyncUtil.updateLabel("ReverseRegist_RadioButton_UseFax_No",
					"SDiP_LCD_B542");

			ReverseSyncUtil
					.updateLabel("ReverseRegist_Button_Cancel", "SDiP_LCD_B544");

			// ファクス機能が無い場合、Fax利用設定部品をすべて非活性にする。
			List faxCapabilityList = ReverseSyncUtil.getFaxCapability();
			// Fax controls are enabled only when the capability list is non-null and non-empty.
			// For example, an empty list disables the fax label and both fax radio buttons,
			// leaving only the scanner choice usable.
			boolean enabled = (faxCapabilityList != null)
					&& (faxCapabilityList.size() != 0);
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_Label_UseFax", "enabled", enabled);
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_RadioButton_UseFax_Yes", "enabled",
					enabled);
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_RadioButton_UseFax_No", "enabled", enabled);

			// The G4 checkbox is made visible only for the JP destination; otherwise its
			// visibility is left as the layout sets it.
			if (ReverseSyncUtil.isDestinationJP()) {
				// 日本仕向け用の設定部品のみ、表示する。
				ReverseSyncUtil.updateComponentInfo(
						"ReverseRegist_CheckBox_FaxType_G4", "visible", "true");
			}

		} catch (UIFrameworkException e) {
			e.printStackTrace();
		}

		return screen;
	}

	/**
	 * Dispatches a UI event by component ID. Every branch except a recognised combo-box list
	 * request returns null. documents.get(1) is read only in the combo-box branch, where it names
	 * the list being requested.
	 */
	public static ActionResult uiEvent(String sceneCode, String componentId,
			String eventCode, Document data, List documents)
			throws UIActionException {

		/*--- OKボタン　---------------------------------------------------*/
		if ("ReverseRegist_Button_OK".equals(componentId)) {
			// OKボタンの処理
			String deviceName = ReverseSyncUtil.getComponentInfo(
					"ReverseRegist_EditBox_DeviceName", "text");
			// The profile is required for scanner and fax registrations alike; it is checked
			// below.
			String profileName = ReverseSyncUtil.getComboBoxValue("ReverseRegist_ComboBox_ProfileName");

			String useScanner = ReverseSyncUtil.getComponentInfo(
					"ReverseRegist_RadioButton_UseScanner_Yes", "selected");
			boolean boolUseScanner = Boolean.valueOf(useScanner);
			String useFax = ReverseSyncUtil.getComponentInfo(
					"ReverseRegist_RadioButton_UseFax_Yes", "selected");
			boolean boolUseFax = Boolean.valueOf(useFax);

			// The project name and fax line flags keep these defaults (empty and false) unless fax
			// use is selected, so a scanner-only registration sends an empty project and all-false
			// lines.
			String projectName = "";
			boolean isG3_1 = false;
			boolean isG3_2 = false;
			boolean isG3_3 = false;
			boolean isG4 = false;
			boolean isInternet = false;
			boolean isIP = false;
			if (boolUseFax) {
				String valueString = ReverseSyncUtil.getComboBoxValue("ReverseRegist_ComboBox_ProjectName");
				projectName = valueString;

				String fax1 = ReverseSyncUtil.getComponentInfo(
						"ReverseRegist_CheckBox_FaxType_G3-1", "selected");
				isG3_1 = Boolean.valueOf(fax1);
				String fax2 = ReverseSyncUtil.getComponentInfo(
						"ReverseRegist_CheckBox_FaxType_G3-2", "selected");
				isG3_2 = Boolean.valueOf(fax2);
				String fax3 = ReverseSyncUtil.getComponentInfo(
						"ReverseRegist_CheckBox_FaxType_G3-3", "selected");
				isG3_3 = Boolean.valueOf(fax3);

				String faxG4 = ReverseSyncUtil.getComponentInfo(
						"ReverseRegist_CheckBox_FaxType_G4", "selected");
				isG4 = Boolean.valueOf(faxG4);
				String faxInternet = ReverseSyncUtil.getComponentInfo(
						"ReverseRegist_CheckBox_FaxType_Internet", "selected");
				isInternet = Boolean.valueOf(faxInternet);
				String faxIP = ReverseSyncUtil.getComponentInfo(
						"ReverseRegist_CheckBox_FaxType_IP", "selected");
				isIP = Boolean.valueOf(faxIP);
			}

			// The checks run in order and stop at the first failure. For example, scanner No, fax
			// Yes, a profile and a project chosen but no line box ticked passes the first three
			// checks and fails the last.
			boolean invalidInput = false;
			if (!boolUseScanner && !boolUseFax) {
				// スキャナ、ファクス共に利用しない場合

				invalidInput = true;

			} else if (StringUtils.isEmpty(profileName)) {
				// 「プロファイル」未入力の場合

				invalidInput = true;

			} else if (boolUseFax && StringUtils.isEmpty(projectName)) {
				// 「ファクス利用する」かつ、「プロジェクト名」が未入力の場合

				invalidInput = true;

			} else if (boolUseFax && !(isG3_1 || isG3_2 || isG3_3 || isG4
					|| isInternet || isIP)) {
				// 「ファクス利用する」かつ、すべてのチェックボックスがOFFの場合

				invalidInput = true;
			}
			// Every failing check shows the same resource message and sends nothing, so the form
			// stays open for correction.
			if (invalidInput) {
				// 入力エラーの場合
				String msg = XgAppUtil
						.getStringFromResourceIDStr(
								"SDiP_LCD_B545", XgSDiPApplication.getAppInforMgr()
										.getAppLanguage());
				DialogUtils.showErrorDialog(msg);
			} else {
				// 必要な入力が揃っている場合

				// XMLを送信
				AdminToolConnection method = new GetRequestRegistMethod(
						ReverseSyncScreen.cachedAdminIp,
						ReverseSyncScreen.cachedAdminPort,
						ReverseSyncScreen.cachedAdminName,
						XgSDiPApplication.getAppInforMgr()
								.getAppLanguage(), deviceName, profileName,
						boolUseScanner, boolUseFax, projectName, isG3_1,
						isG3_2, isG3_3, isG4, isInternet, isIP);

				// Connection errors are passed to handleError; on success this method does nothing
				// further.
				try {
					method.execute();
				} catch (XGAplConnectionException e) {
					e.handleError();
				}
			}

			// Returns null for valid and invalid input alike; the only visible outcome is the
			// dialog or the server call.
			return null;

			/*--- Cancelボタン　---------------------------------------------------*/
		} else if ("ReverseRegist_Button_Cancel".equals(componentId)) {
			// Cancelボタンの処理

			// ReverseSyncScreenに遷移する。
			Screen screen = ReverseSyncScreen.createScreen();
			// Cancel rebuilds ReverseSyncScreen through createScreen and shows it.
			screen.showGUI();
			return null;

			/*--- コンボボックス---------------------------------------------------*/
		} else if ("ReverseRegist_ComboBox_ProfileName".equals(componentId)) {
			// コンボボックスの処理
			String comboBoxName = (String) documents.get(1);
			// The list kind comes from documents.get(1). profileNameList loads profiles,
			// projectNameList loads the projects for the currently selected profile, and any other
			// value yields null.
			if ("profileNameList".equals(comboBoxName)) {
				List list = fetchProfileIdList();

				ActionResult actionResult = new UIActionResult();

				// The converted list is wrapped in a UIActionResult so the framework can fill the
				// combo box.
				actionResult.setResult(list);

				return actionResult;

			} else if ("projectNameList".equals(comboBoxName)) {
				List list = fetchProjectIdList();

				ActionResult actionResult = new UIActionResult();

				actionResult.setResult(list);

				return actionResult;

			} else {
				return null;
			}

			/*--- スキャナ利用チェックボックス処理　---------------------------------------------------*/
		} else if ("ReverseRegist_RadioButton_UseScanner_Yes"
				.equals(componentId)) {
			// Selecting one button clears its partner here, which keeps each Yes/No pair mutually
			// exclusive.
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_RadioButton_UseScanner_No", "selected",
					"false");
			return null;

		} else if ("ReverseRegist_RadioButton_UseScanner_No"
				.equals(componentId)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_RadioButton_UseScanner_Yes", "selected",
					"false");
			return null;

			/*--- ファクス利用チェックボックス処理　---------------------------------------------------*/
		} else if ("ReverseRegist_RadioButton_UseFax_Yes".equals(componentId)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_RadioButton_UseFax_No", "selected", "false");

			// Choosing fax Yes also enables the project controls and the line checkboxes the
			// device supports; the No branch disables the same set.
			setFaxOptionsEnabled("true");
			return null;

		} else if ("ReverseRegist_RadioButton_UseFax_No".equals(componentId)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_RadioButton_UseFax_Yes", "selected", "false");

			setFaxOptionsEnabled("false");
			return null;

			/*--- その他---------------------------------------------------*/
		} else {
			return null;
		}
	}

	/**
	 * Requests the profile list with the cached connection values and the app language, then
	 * converts it to combo-box items. Any failure gives an empty list: connection errors after
	 * handleError, anything else after a printed trace.
	 */
	private static List fetchProfileIdList() throws UIActionException {

		AdminToolConnection method = new GetProfileIdListMethod(
				ReverseSyncScreen.cachedAdminIp,
				ReverseSyncScreen.cachedAdminPort,
				ReverseSyncScreen.cachedAdminName, XgSDiPApplication
						.getAppInforMgr().getAppLanguage());

		try {
			List list = (List) method.execute();
			return toSelectItems(list);
		} catch (XGAplConnectionException e) {
			e.handleError();
			return new ArrayList();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}
	}

	/**
	 * Reads the selected profile first, so the project list matches the profile chosen when the
	 * request is made. Errors are handled as in fetchProfileIdList and give an empty list.
	 */
	private static List fetchProjectIdList() throws UIActionException {
		// プロファイル名(id)の取得
		String profileName = ReverseSyncUtil.getComboBoxValue("ReverseRegist_ComboBox_ProfileName");

		AdminToolConnection method = new GetProjectIdListMethod(
				ReverseSyncScreen.cachedAdminIp,
				ReverseSyncScreen.cachedAdminPort,
				ReverseSyncScreen.cachedAdminName, XgSDiPApplication
						.getAppInforMgr().getAppLanguage(), profileName);

		try {
			List list = (List) method.execute();
			return toSelectItems(list);
		} catch (XGAplConnectionException e) {
			e.handleError();
			return new ArrayList();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}
	}

	/**
	 * 各要素のid、nameをコンボボックス用のvalue、labelに設定する。
	 * 
	 * @param list
	 * @return list
	 */
	private static List toSelectItems(List list) {

		// A null server result becomes an empty list, so callers always receive a non-null list.
		if (list == null) {
			list = new ArrayList();
		}

		for (int i = 0; i < list.size(); i++) {
			// Each element must be a Map. Its id and name are copied in place into value and label
			// and the original keys are kept; for example {id=P1, name=Main} gains value=P1 and
			// label=Main.
			Map temp = (Map) list.get(i);
			temp.put("value", temp.get("id"));
			temp.put("label", temp.get("name"));
		}

		return list;
	}

	/**
	 * ファクス設定の部品の有効・無効を切り替える
	 * 
	 * @param enable
	 *            "true","false"
	 */
	private static void setFaxOptionsEnabled(String enable) {
		// enable is passed on as the component value "true" or "false". The project label and
		// combo box are switched whatever the device's capabilities.
		ReverseSyncUtil.updateComponentInfo("ReverseRegist_Label_ProjectName",
				"enabled", enable);
		ReverseSyncUtil.updateComponentInfo("ReverseRegist_ComboBox_ProjectName",
				"enabled", enable);

		// Each line checkbox is switched only when the device reports that capability, so
		// unsupported lines keep the state the layout gave them.
		List faxCapabilityList = ReverseSyncUtil.getFaxCapability();
		if (faxCapabilityList
				.contains(UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_1)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_CheckBox_FaxType_G3-1", "enabled", enable);
		}
		if (faxCapabilityList
				.contains(UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_2)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_CheckBox_FaxType_G3-2", "enabled", enable);
		}
		if (faxCapabilityList
				.contains(UnifiedClientConstants.CAPABILITY_FAX_LINE_G3_3)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_CheckBox_FaxType_G3-3", "enabled", enable);
		}
		if (faxCapabilityList
				.contains(UnifiedClientConstants.CAPABILITY_FAX_LINE_INTERNET)) {
			ReverseSyncUtil.updateComponentInfo(
					"ReverseRegist_CheckBox_FaxType_Internet", "enabled",
					enable);
		}
		if (faxCapabilityList
				.contains(UnifiedClientConstants.CAPABILITY_FAX_LINE_IP)) {
			ReverseSyncUtil.updateComponentInfo("ReverseRegist_CheckBox_FaxType_IP",
					"enabled", enable);
		}
		if (faxCapabilityList
				.contains(UnifiedClientConstants.CAPABILITY_FAX_LINE_G4)) {
			ReverseSyncUtil.updateComponentInfo("ReverseRegist_CheckBox_FaxType_G4",
					"enabled", enable);
		}
	}
}
