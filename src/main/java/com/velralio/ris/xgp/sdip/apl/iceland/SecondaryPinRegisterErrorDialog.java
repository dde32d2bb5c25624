/*
 * Provides the error dialog shown after a failed secondary PIN registration. "cancel" closes it.
 * "re-enter" closes it and, when the action map names a reEnterScreenId, reopens the register
 * dialog under that ID.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

public class SecondaryPinRegisterErrorDialog extends SecondaryPinErrorDialog {
    public SecondaryPinRegisterErrorDialog(final Window window,
            final String screenId, final String screenName, final Throwable e)
            throws UIFrameworkException {
        super(window, screenId, screenName, e);
    }

    @Override
    public ActionResult doAction(final String screenID,
            final String eventType, final Map map) {
        String action = (String) map.get("action");
        if (action != null) {
            if (action.equals("cancel")) {
                closeDialog();
            } else if (action.equals("re-enter")) {
                closeDialog();
                // The register dialog is reopened under the screen ID taken from the map. Without
                // that ID, "re-enter" only closes this dialog.
                String reEnterScreenId = (String) map.get("reEnterScreenId");
                if(reEnterScreenId!=null){
                    DialogUtils.showSecondaryPinRegisterDialog(reEnterScreenId);
                }
            }
        }
        // Returns null for every action.
        return null;
    }

}
