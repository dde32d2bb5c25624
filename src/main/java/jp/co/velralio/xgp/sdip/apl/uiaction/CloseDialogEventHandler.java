/*
 * Carries out the follow-up work after a dialog is closed, using a type string fixed when the
 * handler is constructed. doAction reads and then clears the scan processor's
 * clear/stop-dialog-opening flag on every call, then branches on the type. The types cover
 * stopping, continuing or recovering a scan, mixed-batch continue, cancel and stop, authentication
 * cancel and re-enter, pop-up and result closing, and scan completion. Most branches close the
 * dialog first and then adjust scanner keys, the auto-logoff listener or the next screen. An
 * unrecognised or null type does nothing beyond the flag reset, and the result is always "true".
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppUtil;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.scan.ScanCtrlProvider;
import jp.co.velralio.xgp.sdip.apl.scan.ScanEventProcessor;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

import org.kxml2.kdom.Document;

/**
 * CloseDialogEventHandler Class
 * 
 *
 */
public class CloseDialogEventHandler implements UIActionHandler {

    /**
     * Selects the branch in doAction. It is compared with equals, so case matters and null matches
     * no branch.
     */
    private String closeDialogType;

    CloseDialogEventHandler(String type) {
        closeDialogType = type;
    }

    public ActionResult doAction(String category, String key, String logicalKey,
            Document paraDoc, Map paramMap) throws UIActionException {

        ScanEventProcessor scanEventProcessor = ScanEventProcessor
                .getInstance();
        // The flag is read before it is reset so the stop branch knows whether the clear/stop
        // dialog was open. The reset happens for every type.
        boolean isClearStopDialogOpening = scanEventProcessor
                .isClearStopDialogOpening();
        scanEventProcessor.resetClearStopDialogOpening();

        if ("stop".equals(closeDialogType)) {
            if (isClearStopDialogOpening) {
                // Cancellation is recorded as user-initiated only when the stop came through the
                // clear/stop dialog.
                scanEventProcessor.setCancelledByUser();
            }
            scanEventProcessor.getScannerControl().disableSharpKey();
            // The sharp key is disabled and the cancel flags are set before the scanner control is
            // destroyed, and the dialog is closed last.
            scanEventProcessor.setScanCancelFlag(true);

            //If interrupt MixBatch operation, need set flag to true.
            scanEventProcessor.setCanceldPiledMixBatchJob(true);
            scanEventProcessor.getScannerControl().destroy();
            DialogUtils.closeDialog();
        } else if ("continue".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // The auto-logoff listener is stopped only if it is running, and FALSE is cached under
            // recoveryAutoLogoffForUIEvent in either case.
            if (AutoLogoffListener.getInstance().isStarted()) {
                AutoLogoffListener.getInstance().stop();
            }
            ViewState.getInstance().cacheTempData(
                    "recoveryAutoLogoffForUIEvent", Boolean.FALSE);
            // In ADF mode or during mixed-batch scanning, the job resumes immediately. Otherwise
            // only the start key is armed, and the scan waits for the user.
            if (scanEventProcessor.getScannerControl().getScanData()
                    .isADFMode() || scanEventProcessor.isMixBatchScanning()) {
                // When ADF mode, display start scan screen directly.
                scanEventProcessor.getScannerControl().continueScanJob();
            } else {
                scanEventProcessor.setStartKey(true);
            }
            // Status message SDIP_LCD_B185 is shown only when the first page did not fail and the
            // scan is not in ADF mode.
            if (!scanEventProcessor.isFirstPageScanError()) {
                if (!scanEventProcessor.getScannerControl().getScanData()
                        .isADFMode()) { // Not ADF scan
                    ScreenUtils.updateStatusMessage("SDIP_LCD_B185");
                }
            }

            // During mixed-batch scanning, a first-page error re-enables the keys so scanning can
            // restart. Otherwise the controller ends the scan.
            if (scanEventProcessor.isMixBatchScanning()) {
                if (scanEventProcessor.isFirstPageScanError()) {
                    // if 0 page scanned, need enable start key
                    scanEventProcessor.getScannerControl().enableClearStopKey();
                    scanEventProcessor.getScannerControl().enableSharpKey();
                    scanEventProcessor.setStartKey(true);
                } else {
                    ScanCtrlProvider.getController().execScanEnd();
                }
            }

        } else if ("recovery".equals(closeDialogType)) {

            DialogUtils.closeDialog();
            // In recovery, auto-logoff is stopped and its flag cached only in BATCH or SADF mode.
            if (scanEventProcessor.getScannerControl().getScanData()
                    .isBATCHMode()
                            || scanEventProcessor.getScannerControl()
                                    .getScanData().isSADFMode()) {
                if (AutoLogoffListener.getInstance().isStarted()) {
                    AutoLogoffListener.getInstance().stop();
                }
                ViewState.getInstance().cacheTempData(
                        "recoveryAutoLogoffForUIEvent", Boolean.FALSE);
            }
            // The start key and the clear/stop key are always re-enabled. The sharp key is
            // re-enabled only when the first page did not fail.
            scanEventProcessor.setStartKey(true);
            if (!scanEventProcessor.isFirstPageScanError()) {
                if (!scanEventProcessor.getScannerControl().getScanData()
                        .isADFMode()) { // Not ADF scan
                    ScreenUtils.updateStatusMessage("SDIP_LCD_B185");
                }
                scanEventProcessor.getScannerControl().enableSharpKey();
            }
            scanEventProcessor.getScannerControl().enableClearStopKey();
        } else if ("close".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // The current screen is read after the dialog is closed.
            Screen screen = ScreenManager.getUIFramework().getCurrentScreen();
            if (screen != null) {
                // A PwdConfirm screen returns to the project selector. Any other screen has its
                // data saved into the project settings under its screen ID, but only while logged
                // in and not scanning.
                if ("PwdConfirm".equals(screen.getScreenID())) {
                    // If isInputPwdMode
                    ProjectSelector.changeScreen(false);
                } else if (!ProjectManager.getInstance().isLogout()
                        && !ProjectManager.getInstance().isScanning()) {
                    Document doc = null;
                    // If reading the screen data throws UIFrameworkException, the settings are not
                    // updated and the handler still returns true.
                    try {
                        doc = ScreenManager.getUIFramework().getScreenData();
                        ViewState.getInstance().updateProjectSetting(
                                screen.getScreenID(), doc);
                    } catch (UIFrameworkException e) {
                    }
                }
            }
        } else if ("authCancel".equals(closeDialogType)) {
            // The dialog screen is taken from the view state before it is closed, so its ID can
            // pick the next screen afterwards. Both fields are cleared first. CregScreen leads to
            // the auth screen, PwdConfirm leads to the project selector, and any other ID leads to
            // no screen change.
            Screen dialog = ((Screen) ViewState.getInstance().getDialogScreen());
            AuthScreenUtils.clearScreen(dialog, new String[] { "user_name",
                    "password" });
            DialogUtils.closeDialog();
            if ("CregScreen".equals(dialog.getScreenID())) {
                // CregScreen then show AuthScrn
                AuthScreen.changeScreen(false);
            } else if ("PwdConfirm".equals(dialog.getScreenID())) {
                // PwdConfirm then show PrjSel
                ProjectSelector.changeScreen(false);
            }
        } else if ("authReEnter".equals(closeDialogType)) {
            Screen dialog = ((Screen) ViewState.getInstance().getDialogScreen());
            // Only the password is cleared. An onClick then goes to the password box on
            // PwdConfirm, or to the user_name box on any other dialog.
            AuthScreenUtils.clearScreen(dialog, new String[] { "password" });
            DialogUtils.closeDialog();
            if (dialog != null && "PwdConfirm".equals(dialog.getScreenID())) {
                AuthScreenUtils.sendEventToEditBoxKbd(dialog, "password",
                        "onClick");
            } else {
                AuthScreenUtils.sendEventToEditBoxKbd(dialog, "user_name",
                        "onClick");
            }
        } else if ("cregResultClose".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // A session user with rule "0003" gets the authentication pop-up. Otherwise the
            // display switches back to the prior external application, if there is one.
            if (IcelandAutheUtil.hasRule(IcelandManager.getPanelSession()
                    .getUserInfo(), "0003")) {
                IcelandAuthScreenHandler.doPopUp(IcelandManager.getPanelSession()
                        .getUserInfo(), XgSDiPApplication.getAppInforMgr()
                        .getCurrentLanguage());

            } else {
                ExternalApplication sdip = IcelandAutheUtil
                        .getPriorExternalApplication();
                if (sdip != null) {
                    ExternalAppUtil.switchDisplay(sdip, true);
                }
            }
        } else if ("closePopUp".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // The same switch back to the prior external application as in cregResultClose,
            // without the rule check.
            ExternalApplication sdip = IcelandAutheUtil
                    .getPriorExternalApplication();
            if (sdip != null) {
                ExternalAppUtil.switchDisplay(sdip, true);
            }
        } else if ("mixbatchstop".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // Unlike stop, this branch leaves the sharp key and the mixed-batch cancel flag alone.
            // It only stops auto-logoff, sets the cancel flag and destroys the scanner control.
            if (AutoLogoffListener.getInstance().isStarted()) {
                AutoLogoffListener.getInstance().stop();
            }
            scanEventProcessor.setScanCancelFlag(true);
            scanEventProcessor.getScannerControl().destroy();
        } else if ("continueMixBatchJob".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // The keys are re-enabled through the controller from ScanCtrlProvider instead of the
            // processor's scanner control.
            ScanCtrlProvider.getController().enableClearStopKey();
            ScanCtrlProvider.getController().enableSharpKey();
            scanEventProcessor.setStartKey(true);
        } else if ("cancelMixBatchJob".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // Cancelling the mixed batch only clears the stored batch information. The scanner
            // control is not destroyed here.
            scanEventProcessor.clearMixBatchInfo();
        } else if ("scanComplete".equals(closeDialogType)) {
            DialogUtils.closeDialog();
            // The no-argument overload refreshes the status message without a resource ID.
            ScreenUtils.updateStatusMessage();
        }
        UIActionResult result = new UIActionResult();
        // The result does not depend on which branch ran.
        result.setResult(String.valueOf(true));
        return result;
    }
}
