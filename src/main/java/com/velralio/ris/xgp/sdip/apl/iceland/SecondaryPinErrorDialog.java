/*
 * Shows a modal dialog with the message and code derived from a Throwable passed to the
 * constructor. create asks IcelandExceptionHandler for a two-entry array, message at index 0 and
 * code at index 1, and writes them to the "errmes" and "errcode" labels; doAction ignores every
 * action, and closeDialog is left for subclasses to call from their own handlers.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenActionDetector;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

public class SecondaryPinErrorDialog extends Screen implements ScreenActionDetector {

    private Window window;
    /**
     * Read only in create, so the dialog shows the error given at construction.
     */
    private Throwable error = null;

    public SecondaryPinErrorDialog(Window win, String id, String name,
            Throwable error) throws UIFrameworkException {
        super(id, name);
        this.error = error;
        this.window = win;
    }

    public void create() throws UIFrameworkException {
        super.construct(window, SCREEN_MODAL);
        super.create(window, SCREEN_MODAL);

        String[] errMessageAndCode = IcelandExceptionHandler
                .getErrMsgAndErrCode(error);

        // error message UIParts
        try {
            // Each label is filled in its own try block, so a failure on the message still lets
            // the code be shown; a null entry leaves that label as laid out.
            if (errMessageAndCode[0] != null) {
                UIParts parts = findUIParts("errmes");
                if (errMessageAndCode[0] != "") {
                    // The message is laid out by IcelandUtil.format using the errmes part's width
                    // and font size, with "\n" as the break string.
                    errMessageAndCode[0] = IcelandUtil
                            .format(errMessageAndCode[0],
                                    "",
                                    parts.getRect().getWidth(),
                                    parts.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_FONTSIZE),
                                    "\n");
                }

                HashMap<String, String> inputRes = new HashMap<String, String>(2);
                inputRes.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL,
                        errMessageAndCode[0]);
                parts.setAttributes(inputRes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // error code UIParts
        try {
            if (errMessageAndCode[1] != null) {
                UIParts parts = findUIParts("errcode");

                HashMap<String, String> inputRes = new HashMap<String, String>(2);
                inputRes.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL,
                        errMessageAndCode[1]);
                parts.setAttributes(inputRes);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * This dialog handles no actions.
     */
    @Override
    public ActionResult doAction(String id, String event, @SuppressWarnings("rawtypes") Map map) {
        return null;
    }

    /**
     * Close dialog window
     */
    protected void closeDialog() {
        // Closes through DialogUtils first, then disposes and destroys the screen itself.
        DialogUtils.closeDialog();
        super.disposeGUI();
        super.destroyGUI();
    }
}
