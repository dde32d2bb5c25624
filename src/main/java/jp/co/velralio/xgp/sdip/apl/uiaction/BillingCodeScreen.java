/*
 * Moves the panel to the billing-code or matter-code selection screen. changeScreen remembers the
 * current screen, calls switchScreen and shows the GUI. Any failure becomes an update-profile
 * error dialog, and the remembered screen is destroyed in a finally block. switchScreen logs out
 * the project and the application and picks the UI config file by language. It then builds part
 * properties: the selector's keyboard locale, the title label from the billing-code settings, and
 * whether OK is enabled. Both methods are static synchronized, so switches are serialized on the
 * class lock.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class BillingCodeScreen {

    /**
     * These IDs are the keys of the part property map handed to the UI framework.
     */
    public static final String PART_ID_SCREEN_TITLE = "__SCREEN_TITLE_ID__";
    public static final String PART_ID_USER_SETTING_LABEL = "__USER_SETTING_LABEL_ID__";
    public static final String PART_ID_MESSAGE = "__MESSAGE_LABAL_ID__";
    public static final String PART_ID_CANCEL_BTN = "__CANCEL_BUTTON_ID__";
    public static final String PART_ID_OK_BTN = "__OK_BUTTON_ID__";
    public static final String PART_ID_BACK_BTN = "__BACK_BUTTON_ID__";

    public static final String PART_ID_CODE_SELECTOR = "__CODE_SELECTOR_ID__";

    public static final String ATTR_LABEL = "label";
    public static final String ATTR_ENABLED = "enabled";
    public static final String ATTR_KEYBOARD_LANGUAGE = "keyboardLanguage";
    public static final String ATTR_SEARCH_LABEL = "searchLabel";
    public static final String ATTR_RESET_LABEL = "resetLabel";
    public static final String ATTR_SELECTED_LABEL = "selectedLabel";
    public static final String ATTR_NAME_LABEL = "nameLabel";
    public static final String ATTR_CODE_LABEL = "codeLabel";
    public static final String ATTR_VIEWALL_LABEL = "viewAllLabel";
    public static final String ATTR_RECENT_LABEL = "recentLabel";

    private static synchronized void switchScreen(String screenId)
            throws UIActionException {
        ProjectManager pjctMgr = ProjectManager.getInstance();

        // The project is logged out only if it is not already logged out.
        if (!pjctMgr.isLogout()) {

            pjctMgr.projectLogout();
        }
        try {
            ScreenUtils
                    .setStartKeyStatus("BillingCodeScreen");

            XgAppUtil.doLogoutAction();

            String appPath = XgSDiPApplication.getAppInforMgr()
                    .getAppConfigPath();

            Language lang = BillingCodeInfo.getInstance().getLanguage();

            // Both screen IDs use the same config file; e.g. an app path "/cfg" with a multibyte
            // language gives "/cfg/BillingCodeScreen_MBL.xml", otherwise
            // "/cfg/BillingCodeScreen.xml".
            String uiConfigFile = appPath + "/" + "BillingCodeScreen";
            if (lang.isMultibyte()) {

                uiConfigFile += "_MBL";
            }

            uiConfigFile += ".xml";

            Map<String, Map<String, Object>> partProps = new HashMap<String, Map<String, Object>>();

            Map<String, Object> codeSelectorAttrs = new HashMap<String, Object>();
            Map<String, Object> okBtnAttrs = new HashMap<String, Object>();
            Map<String, Object> userSettingLabelAttrs = new HashMap<String, Object>();

            codeSelectorAttrs.put(ATTR_KEYBOARD_LANGUAGE, BillingCodeInfo
                    .getInstance().getLanguage().getLocale());

            Map<String, Object> settings = BillingCodeInfo.getInstance()
                    .getBillingCodeSettings();
            String isRequired = "";
            String titleLbl = "";
            String selectedCode = "";

            // The screen ID picks which settings keys and which stored selection apply to the OK
            // button and the title.
            if ("BillingCodeScreen".equals(screenId)) {

                isRequired = "isRequiredBillinCode";
                titleLbl = "labelBillingCode";
                selectedCode = BillingCodeInfo.getInstance()
                        .getSelectedBillingCode();

            } else if ("MatterCodeScreen".equals(screenId)) {

                isRequired = "isRequiredMatterCode";
                titleLbl = "labelMatterCode";
                selectedCode = BillingCodeInfo.getInstance()
                        .getSelectedMatterCode();
            }

            boolean confirmIsEnable = (Boolean) settings.get(isRequired);
            // OK is enabled when a code is already selected or a code is not required; e.g. a
            // required code with no selection gives "false".
            if ((selectedCode != null && !selectedCode.equals(""))
                    || !confirmIsEnable)
                okBtnAttrs.put(ATTR_ENABLED, "true");
            else
                okBtnAttrs.put(ATTR_ENABLED, "false");

            userSettingLabelAttrs.put(ATTR_LABEL, settings.get(titleLbl));

            partProps.put(PART_ID_OK_BTN, okBtnAttrs);
            partProps.put(PART_ID_USER_SETTING_LABEL, userSettingLabelAttrs);
            partProps.put(PART_ID_CODE_SELECTOR, codeSelectorAttrs);

            try {
                UIFrameworkAdapter.changeScreen(uiConfigFile, screenId, null,
                        partProps);
            } catch (Exception e) {
                // A failed screen change is rethrown as SWITCH_SCREEN_FAIL carrying only the
                // original message.
                throw new UIActionException(
                        ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage());
            }

        } finally {
            // The enforced-logout flag is reset whether the switch succeeded or threw.
            XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
        }
    }

    public static synchronized void changeScreen(String screenId) {

        Screen current = null;
        try {
            // The current screen is captured before switching so it can be destroyed after the new
            // one is shown.
            current = ScreenManager.getUIFramework().getCurrentScreen();

            switchScreen(screenId);
            ScreenManager.getUIFramework().showGUI();

            StateLogUtil.getInstance().writeLog("SFM-E",
                    screenId + " is displayed.",
                    "BillingCodeScreen", "changeScreen");
        } catch (Throwable e) {
            // Errors are not rethrown: the message goes to a dialog and the GUI is shown again.
            DialogUtils.createUpdateProfileDialog(ExceptionHandler
                    .getExceptionErrMsg(e));
            ScreenManager.getUIFramework().showGUI();
        } finally {
            if (current != null) {
                current.destroyGUI();
            }
        }
    }
}
