/*
 * Builds and shows the card registration screen after making sure the device is logged out.
 * changeScreen remembers the current screen, calls createScreen, shows the GUI and then destroys
 * the previous screen, even when creation fails and an error dialog is shown instead. createScreen
 * chooses the localized screen definition file through a fallback chain, fills widget attributes
 * from the argument map and from configuration, and hands both to the UI framework. Both methods
 * are static synchronized, so they never run concurrently.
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

public class CregScreen {

    /**
     * Create card registration screen. (Set) Card ID.
     *
     * @param argmap
     * @throws UIActionException
     */
    public synchronized static void createScreen(final Map argmap) throws UIActionException {

        //if device is not Logout,perform Logout
        ProjectManager projectManager = ProjectManager.getInstance();
        if (!projectManager.isLogout()) {
            projectManager.projectLogout();
        }
        try {
            ScreenUtils.setStartKeyStatus("ProjectSelector");
            XgAppUtil.doLogoutAction();
            Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
            //create customize file path
            String settingPath = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/customize/CregScreen/";
            String settingFileName = "CregScreen_" + language.getLocale() + ".xml";
            String screenPath = settingPath + settingFileName;

            //fall back to the config path and to en_US when the screen file does not exist
            File setFile = new File(screenPath);
            // For locale ja_JP the candidates are CregScreen_ja_JP.xml in the customize folder,
            // then in the config folder, then CregScreen_en_US.xml in the customize folder; the
            // last candidate, in the config folder, is used without checking that it exists.
            if (!setFile.isFile()) {
                screenPath = XgSDiPApplication.getAppInforMgr().getAppConfigPath() + "/" + settingFileName;
                setFile = new File(screenPath);
                if (!setFile.isFile()) {
                    screenPath = settingPath + "CregScreen_en_US.xml";
                    setFile = new File(screenPath);
                    if (!setFile.isFile()) {
                        screenPath = XgSDiPApplication.getAppInforMgr().getAppConfigPath() + "/" + "CregScreen_en_US.xml";
                    }
                }
            }
            String cardId = (String) argmap.get("card_id");
            String secondaryPin = (String) argmap.get("password");

            //screen structures
            Map screenAtrribute = new HashMap();
            HashMap screenAtrribMap = null;
            screenAtrribMap = new HashMap();
            screenAtrribMap.put("label", cardId);
            screenAtrribute.put("card_id_reg", screenAtrribMap);

            // The password field is prefilled only when the map carries one.
            if (secondaryPin != null) {
                screenAtrribMap = new HashMap();
                screenAtrribMap.put("text", secondaryPin);
                screenAtrribute.put("password", screenAtrribMap);
            }

            // Login button visibility comes from configuration and is passed as the string "true"
            // or "false".
            boolean show = GCAdapter.getBooleanWithFullId("cregscreen.loginbtn.enabled");
            screenAtrribMap = new HashMap();
            screenAtrribMap.put("visible", String.valueOf(show));
            screenAtrribute.put("__LOGIN_BUTTON_ID__", screenAtrribMap);

            String widgetValue = (String) argmap.get("secpin");
            // Only the exact string "false" for secpin, together with secondary PIN login being
            // enabled, shows the prompt and hides the register button.
            if (IcelandManager.isEnableSecondaryPinLogin() && "false".equals(widgetValue)) {
                // Add prompt to message label
                screenAtrribMap = new HashMap();
                screenAtrribMap.put("label", XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B578", XgSDiPApplication.getAppInforMgr().getAppLanguage()));
                screenAtrribute.put("__MESSAGE_LABEL_ID__", screenAtrribMap);
                // Hide register button
                screenAtrribMap = new HashMap();
                screenAtrribMap.put("visible", "false");
                screenAtrribute.put("__REGISTER_BUTTON_ID__", screenAtrribMap);
            }

            try {
                UIFrameworkAdapter.changeScreen(screenPath, "CregScreen", null, screenAtrribute);
            } catch (Exception e) {
                // Only the message of the framework failure is kept in the UIActionException.
                throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage());
            }
        } finally {
            XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
        }
    }

    /**
     * Shows the card registration screen.
     *
     * @param argmap
     *            Argument used on changing screen.
     */
    public synchronized static void changeScreen(final Map argmap) {
        Screen screen = null;
        try {
            // The screen shown before the switch is captured first so that it can be destroyed
            // once the new screen, or the error dialog, is up.
            screen = ScreenManager.getUIFramework().getCurrentScreen();
            createScreen(argmap);
            ScreenManager.getUIFramework().showGUI();
            StateLogUtil.getInstance().writeLog("SFM-E", "CardRegScreen is displayed.", "CregScreen","changeScreen");
        } catch (Throwable e) {
            DialogUtils.createUpdateProfileDialog(ExceptionHandler.getExceptionErrMsg(e));
            ScreenManager.getUIFramework().showGUI();
        } finally {
            if (screen != null) {
                screen.destroyGUI();
            }
        }
    }

}
