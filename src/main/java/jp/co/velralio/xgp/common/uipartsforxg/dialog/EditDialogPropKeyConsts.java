/*
 * Property keys naming the texts of the edit dialog buttons and of the IP address dialog title and
 * guidance.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

/**
 * エディットダイアログ共通定義クラス<br>
 */
public interface EditDialogPropKeyConsts {
        String OK_BUTTON_TEXT        = "edit.dialog.ok.button.text";
        String CANCEL_BUTTON_TEXT    = "edit.dialog.cancel.button.text";
        String CLEAR_BUTTON_TEXT     = "edit.dialog.clear.button.text";
        String TITLE_IPADDRESS_TEXT  = "ip.edit.dialog.title.text";
        String GUIDANCE_IPADDRESS_TEXT = "ip.edit.dialog.guidance1.text";
}
