/*
 * Shows a modal dialog with the message and code that IcelandExceptionHandler derives from a
 * Throwable. Callers construct it, then call create, which builds the screen and fills the labels.
 * The "cancel" and "re-enter" actions close it, and "re-enter" then opens the PIN input dialog
 * again for a given screen id.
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

public class PinErrorDialog extends Screen implements ScreenActionDetector {

    private Window window;
    private Throwable error = null;

    public PinErrorDialog(final Window window, final String id, final String title, final Throwable e)
            throws UIFrameworkException {
        super(id, title);
        this.error = e;
        this.window = window;
    }

    public void create() throws UIFrameworkException {
        // construct must run before create on the same window so the UI parts exist for
        // findUIParts below.
        super.construct(this.window, SCREEN_MODAL);
        super.create(this.window, SCREEN_MODAL);

        // Gets an error message and its code.
        String[] message = IcelandExceptionHandler.getErrMsgAndErrCode(this.error);
        // Sets them into UI parts.
        try {
            // A null message leaves the "errmes" label as designed; otherwise the text is wrapped
            // to the label's pixel width and font size, with lines joined by newlines.
            if (message[0] != null) {
                UIParts part = super.findUIParts("errmes");
                if ("" != message[0]) {
                    int width = part.getRect().getWidth();
                    String fontSize = part.getAttribute(UIFrameworkConstants.UIPARTS_ATTR_FONTSIZE);
                    message[0] = IcelandUtil.format(message[0], "", width, fontSize, "\n");
                }
                Map<String, Object> attributes = new HashMap<String, Object>(2);
                attributes.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL, message[0]);
                part.setAttributes(attributes);
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in its own try block so a failure while setting the message still lets the error
        // code be shown.
        try {
            if (message[1] != null) {
                UIParts part = super.findUIParts("errcode");
                Map<String, Object> attributes = new HashMap<String, Object>(2);
                attributes.put(UIFrameworkConstants.UIPARTS_ATTR_LABEL, message[1]);
                part.setAttributes(attributes);
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for every action; unknown or missing actions are ignored.
     */
    public ActionResult doAction(String screenId, String actionId, Map parameters) {
        String action = (String) parameters.get("action");
        if (action != null) {
            if (action.equals("cancel")) {
                this.dismiss();
            }

            else if (action.equals("re-enter")) {
                this.dismiss();
                // The dialog is closed first, so the PIN dialog opens only after this one is gone;
                // without a reEnterScreenId it simply closes.
                String id = (String) parameters.get("reEnterScreenId");
                if (id != null) {
                    DialogUtils.showPinInputDialog(id);
                }
            }
        }
        return null;
    }

    /**
     * Closes through DialogUtils, then disposes and destroys the screen's GUI, in that order.
     */
    private void dismiss() {
        DialogUtils.closeDialog();
        super.disposeGUI();
        super.destroyGUI();
    }
}
