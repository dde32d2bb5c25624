/*
 * Base for action executors: subclasses implement executeAction and get two helpers, one finding
 * the live screen or dialog by ID and one opening the error dialog with a message. Both helpers go
 * through the ScreenTransitionManager and DialogManager singletons.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.Screen;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;

public abstract class AbstractActionExecutor implements ActionExecutor {

    public abstract void executeAction(UIPartsActionEvent event, String parameter);

    protected final Screen getSourceScreen(String screenId) {
        ScreenTransitionManager stm = ScreenTransitionManager.getInstance();
        DialogManager dm = DialogManager.getInstance();
        Screen currentScreen = stm.getCurrentScreen();
        Screen currentDialog = dm.getCurrentDialog();
        // The current screen is checked before the current dialog, so if both share the ID the
        // screen is returned; an unmatched or null ID yields null.
        if (currentScreen != null && currentScreen.getScreenId().equals(screenId)) {
            return currentScreen;
        } else if (currentDialog != null && currentDialog.getScreenId().equals(screenId)) {
            return currentDialog;
        } else {
            return null;
        }
    }

    /**
     * Show error dialog.
     * 
     * @param message
     *            error message
     */
    protected void showErrorDialog(String message) {
        Map dlgParams = new HashMap();
        // The text is handed to the D_Error dialog under the dlgMessage key.
        dlgParams.put("dlgMessage", message);
        // Failures to open the dialog are only printed, so callers carry on as if it had been
        // shown.
        try {
            DialogManager.getInstance().showDialog(
                    "D_Error", dlgParams);
        } catch (UIActionException uie) {
            System.out.println("[XG-SD]ErrorDlg Open Error");
        } catch (XGAplException xe) {
            System.out.println("[XG-SD]ErrorDlg Open Error");
        }
    }
}
