/*
 * Reports whether input is being held off. This is true while a DialogManager dialog is showing or
 * while the UI parts system has event notification locked.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;

public class InputWaitingState {
    public static boolean isInputWaiting() {
        if (DialogManager.getInstance().isShowing() || isLockedEventByPart()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLockedEventByPart() {
        return UIPartsSystem.getInstance().isLockedNotifyEvent();
    }
}
