/*
 * Builds and shows the card registration screen. createScreen first ends any active project
 * session, then picks a screen-layout XML file and passes it to the UI framework with per-control
 * attribute overrides built from the parameter map. The XML search tries the localized file in the
 * customize directory, then the localized file in the app config directory, then the en_US file in
 * each of those places. changeScreen wraps createScreen: it remembers the screen that was showing,
 * shows either the new GUI or an error dialog, and then destroys the old screen. Both methods are
 * synchronized on the class, so calls from different threads do not interleave.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * This Class represent the Card Register Screen
 */
public class CregScreen {
    /**
     * Method name :createScreen This method just create the Card Register Screen
     * with permanent Buttons
     * 
     * @param params BuffInfo Map
     * @throws UIActionException if the screen cannot be switched
     */
    public synchronized static void createScreen(Map params)
            throws UIActionException {
        // log out
        ProjectManager projectMgr = ProjectManager.getInstance();
        // The project logout runs only when a session is active, so a call made while already
        // logged out skips it.
        if (!projectMgr.isLogout()) {
            // Logout if login.
            projectMgr.projectLogout();
        }

        try {
            ScreenUtils.setStartKeyStatus("ProjectSelector");
            XgAppUtil.doLogoutAction();
            Language curLang = XgSDiPApplication.getAppInforMgr()
                    .getCurrentLanguage();
            String customizeRootDir = XgSDiPApplication.getAppInforMgr()
                    .getProductDataPath()
                    + "etc/customize/CregScreen/";
            // For example, a locale value of "fr_FR" gives the file name "CregScreen_fr_FR.xml".
            String fileName = "CregScreen_" + curLang.getLocale() + ".xml";
            File fileXML = null;
            String confPath = customizeRootDir + fileName;
            fileXML = new File(confPath);
            // Each fallback is tried only when the previous candidate is not a regular file. The
            // last candidate, the en_US file in the app config directory, is used without an
            // existence check.
            boolean fileExists = fileXML.isFile();
            if (!fileExists) {
                confPath = XgSDiPApplication.getAppInforMgr().getAppConfigPath()
                        + "/" + fileName;
                fileXML = new File(confPath);
                fileExists = fileXML.isFile();
                if (!fileExists) {
                    confPath = customizeRootDir + "CregScreen_en_US.xml";
                    fileXML = new File(confPath);
                    fileExists = fileXML.isFile();
                    if (!fileExists) {
                        confPath = XgSDiPApplication.getAppInforMgr()
                                .getAppConfigPath()
                                + "/" + "CregScreen" + "_en_US.xml";
                    }
                }
            }
            // tempPath holds whichever candidate the fallback chain stopped at.
            String tempPath = confPath;
            // Get values of the buffer
            String cardId = (String) params.get("card_id");
            String password = (String) params.get("password");
            // Maps a control ID to a map of attribute names and string values, which the framework
            // applies over the XML defaults.
            Map<Object, Map<Object, Object>> modifyData = new HashMap();
            Map<Object, Object> rowData = null;

            // Set Registered Card ID
            rowData = new HashMap();
            // The card ID label is always set; when params has no card_id, the label value is
            // null.
            rowData.put("label", cardId);
            modifyData.put("card_id_reg", rowData);

            // Set Password
            if (password != null) {
                // The password text is overridden only when a password was passed; otherwise the
                // field keeps the text from the XML.
                rowData = new HashMap();
                rowData.put("text", password);
                modifyData.put("password", rowData);
            }
            // Set Login button visible
            boolean canLogin = GCAdapter.getBooleanWithFullId("cregscreen.loginbtn.enabled");
            // The GC boolean becomes the string "true" or "false", because attribute values are
            // strings.
            rowData = new HashMap();
            rowData.put("visible", String.valueOf(canLogin));
            modifyData.put("__LOGIN_BUTTON_ID__", rowData);

            // Set message text.
            String secpin = (String) params.get("secpin");
            // The message is set and the register button hidden only when secondary PIN login is
            // enabled and secpin is exactly "false". Any other value, including null, leaves both
            // at their defaults.
            if (IcelandManager.isEnableSecondaryPinLogin()) {
                if ("false".equals(secpin)) {
                    // secondary login is disable,prompt a message
                    rowData = new HashMap();
                    rowData.put("label", XgAppUtil.getStringFromResourceIDStr(
                            "SDiP_LCD_B578",
                            XgSDiPApplication.getAppInforMgr().getAppLanguage()));
                    modifyData.put("__MESSAGE_LABEL_ID__", rowData);
                    // hide the register button
                    rowData = new HashMap();
                    rowData.put("visible", "false");
                    modifyData.put("__REGISTER_BUTTON_ID__", rowData);
                }
            }

            try {
                // Any exception from the screen switch is rethrown as SWITCH_SCREEN_FAIL, carrying
                // only the original message.
                UIFrameworkAdapter.changeScreen(tempPath, "CregScreen", null,
                        modifyData);
            } catch (Exception e) {
                throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
                        e.getMessage());
            }
        } finally {
            // The enforced-logout flag is cleared whether the switch succeeded or threw.
            XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
        }
    }

    /**
     * Description for changeScreen The main screen is destroyed.
     * @param params Map
     */
    public synchronized static void changeScreen(Map params) {
        // The current screen is captured before createScreen replaces it, so the finally block can
        // destroy the old one.
        Screen currentScreen = null;
        try {
            currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
            CregScreen.createScreen(params);
            ScreenManager.getUIFramework().showGUI();
            StateLogUtil.getInstance().writeLog("SFM-E","CardRegScreen is displayed.","CregScreen","changeScreen");
        } catch (Throwable e) {
            // Any Throwable, including the UIActionException from createScreen, becomes a message
            // in a dialog. showGUI is still called so the dialog appears.
            String message = ExceptionHandler.getExceptionErrMsg(e);
            DialogUtils.createUpdateProfileDialog(message);
            ScreenManager.getUIFramework().showGUI();
        } finally {
            if (currentScreen != null) {
                // The previous screen is destroyed after the new screen or the error dialog is
                // shown, whether or not creation succeeded. If getCurrentScreen returned null or
                // threw, nothing is destroyed.
                currentScreen.destroyGUI();
            }
        }
    }
}
