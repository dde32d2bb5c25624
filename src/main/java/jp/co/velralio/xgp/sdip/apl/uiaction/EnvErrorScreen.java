/*
 * Shows the environment-error screen as a modal. createScreen builds the layout XML path from the
 * app config directory, adding an optional display-size suffix and a multibyte suffix. It then
 * empties the parent window and sets the title label and the error message label. The message is
 * the authentication module name unless isLicenseError is true, in which case it is empty. Whether
 * the screen switch succeeds or fails, the finally block locks the SDK application and unlocks
 * power and the standard functions.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * Class EnvErrorScreen
 * 
 *
 */
public class EnvErrorScreen {

    /**
     * Method name : createScreen
     * Class Name : EnvErrorScreen
     * Description : This is used to create the EnvError screen.
     * Parameters : the flag for "iceland"
     * Return type : void
     * Exception : UIActionException
     * 
     * @param isLicenseError
     * @throws UIActionException 
     */
    public synchronized static void createScreen(boolean isLicenseError)
            throws UIActionException {
        try {
            // For example, display size "X" with a multibyte language gives
            // ".../EnvError_X_MBL.xml" when that file exists, and ".../EnvError_MBL.xml"
            // otherwise.
            String tempPath = XgSDiPApplication.getAppInforMgr()
                    .getAppConfigPath()
                    + "/" + "EnvError";
            String displaySizePath = null;
            if (XgAppUtil.isStretchOn()) {
                // If reading the display size throws, the stack trace is printed, displaySizePath
                // stays null and the base path is used.
                try {
                    displaySizePath = tempPath + "_"
                            + DeviceInfo.getInstance().getDisplaySize();
                } catch (Exception e) {
                    // getdisplaysize error
                    e.printStackTrace();
                }
            }

            Language curLang = XgSDiPApplication.getAppInforMgr()
                    .getCurrentLanguage();

            if (curLang.isMultibyte()) {
                tempPath = tempPath + "_MBL";
                if (displaySizePath != null) {
                    displaySizePath = displaySizePath + "_MBL";
                }
            }
            tempPath = tempPath + ".xml";

            // The display-size file is chosen only if it exists. The base path is used without a
            // check.
            if (displaySizePath != null) {
                displaySizePath = displaySizePath + ".xml";
                File fileDisplaySize = new File(displaySizePath);
                // use display xml.
                if (fileDisplaySize.exists()) {
                    tempPath = displaySizePath;
                }
            }

            /**
             *  screen destory
             *  EnvErrorScreen destory all
             */
            Window win = ScreenManager.getUIFramework().getParentWindow();
            // All components are removed from the parent window and it is repainted, so no earlier
            // screen stays under the modal.
            if (win != null) {
                Container con = (Container) win;
                con.removeAll();
                win.repaint();
            }
            Map modifyingAttributes = new HashMap();

            Map labelMap = new HashMap();
            Map errmesMap = new HashMap();
            labelMap.put("label", XgAppUtil.getStringFromResourceIDStr(
                    "RIS_SD_LCD_2", curLang.getLocale()));
            String errmesStr = "";

            // For a license error the errmes label stays the empty string.
            if (isLicenseError == false) {
                String icelandModule = XgAppUtil.getStringFromResourceIDStr(
                        "RIS_ESA_ICELAND",
                        XgSDiPApplication.getAppInforMgr()
                                .getCurrentLanguage().getLocale(),
                        "Authentication and Accounting Manager");
                errmesStr += icelandModule;
            }

            errmesMap.put("label", errmesStr);
            modifyingAttributes.put("mes", labelMap);
            modifyingAttributes.put("errmes", errmesMap);
            // Shown with the "modal" mode and the two label overrides.
            UIFrameworkAdapter.changeScreen(tempPath, "EnvError", "modal",
                    null, modifyingAttributes);

        } catch (Exception e) {
            // Any exception, from building the path or from the screen switch, is rethrown as
            // SWITCH_SCREEN_FAIL with only its message.
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
                    e.getMessage());
        } finally {
            // These lock changes run after both success and failure.
            XGPLockMachineState.lockSdkjApl();
            XGPLockMachineState.unlockPower();
            XGPLockMachineState.unlockStdFunc();
        }

    }

}
