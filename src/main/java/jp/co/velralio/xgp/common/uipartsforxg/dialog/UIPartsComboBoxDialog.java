/*
 * A dialog whose forced close is replaced by a listener set with setCloseDialogListener; without
 * one it closes as the base dialog does.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;

/**
 * UIParts ComboBoxDialog クラス<br>
 * 
 * @see UIPartsDialog
 * @see UIPartsDialogImpl
 */
public class UIPartsComboBoxDialog extends UIPartsDialogImpl implements
        EditDialogConsts {

    private UIPartsActionListener closeListener = null;

    public UIPartsComboBoxDialog(Window parent) {
        super(parent);
    }

    public void setCloseDialogListener(UIPartsActionListener listener) {
        this.closeListener = listener;
    }

    public void forceCloseDialog() {
        if (closeListener != null) {
            try {
                // The listener gets an ActionEvent whose source is this dialog, and the dialog is
                // not disposed here; a UIPartsException is only printed.
                closeListener.actionPerformed(new ActionEvent(this));
            } catch (UIPartsException e) {
                e.printStackTrace();
            }
        } else {
            super.forceCloseDialog();
        }
    }
}
