/*
 * Error dialog for the secondary-PIN edit flow that shows the parent's message and code and adds
 * two actions: "cancel" closes it, and "re-enter" closes it and reopens the edit dialog through
 * DialogUtils.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import java.util.Map;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;

public class SecondaryPinEditErrorDialog extends SecondaryPinErrorDialog {

    public SecondaryPinEditErrorDialog(Window window, String id, String name,
            Throwable error) throws UIFrameworkException {
        super(window, id, name, error);
    }
    
    public ActionResult doAction(String id, String event, @SuppressWarnings("rawtypes") Map map) {

        String action = (String) map.get("action");

        if (action != null) {
            if (action.equals("cancel")) {
                closeDialog();
            } else if (action.equals("re-enter")) {
                closeDialog();
                // Without a reEnterScreenId in the action map, re-enter only closes the dialog.
                String reEnterScreenId = (String) map.get("reEnterScreenId");
                if (reEnterScreenId != null) {
                    DialogUtils.showSecondaryPinEditDialog(reEnterScreenId);
                }
            }
        }

        return null;
    }
}
