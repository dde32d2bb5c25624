/*
 * Recomputes whether required input on the screen is complete after one part changes, and reports
 * the result to the RequiredParamListener held by ScreenManager. setFields stores the part id from
 * key id, the key ChangeAttributeExecutor fills when it adds this check to a part's action
 * listeners. executeAction inspects the part's selection or value and reports false at once when
 * it is empty; otherwise it asks ScreenManager whether every required parameter is finished.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.RequiredParamListener;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.custom.CustomUIPartsWindow;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;

/**
 * CheckRequiredParam
 * Passive Action
 * 
 */

public class CheckRequiredParamExecutor implements ActionExecutor {

    private String partId;

    public void executeAction(ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {

        ScreenManager screenManager = ScreenManager.getInstance();

        RequiredParamListener requiredParamListener = screenManager.getRequiredParamsListener();

        // Without a listener there is nobody to inform, so the part is not even looked up.
        if (null == requiredParamListener) {
            return;
        }

        //スクリーンからターゲットパーツを取得
        UIParts targetParts = screenManager.getCurrentScreen().findUIParts(partId);

        if (null == targetParts) {

            // A missing part is an error naming the current screen id and the part id.
            throw new UIFrameworkException(ExceptionType.UIPARTS_NOT_FOUND,
                    "CheckRequiredParamExecutor", "executeAction()"
                    , "Can not find UIParts in the screen "
                            + ScreenManager.getInstance().getCurrentScreen().getScreenID()
                            + " which id is " + partId, null);
        }

        // isFinished is true when the part has nothing selected or entered.
        boolean isFinished = true;

        // Selection parts count as empty when getSelected returns null or an empty array; custom
        // windows use isRequiredInput directly; any other part is read as a component list value.
        if (targetParts instanceof UIPartsGroupControl) {
            isFinished = hasNoSelection(((UIPartsGroupControl) targetParts).getSelected());
        } else if (targetParts instanceof CustomUIPartsWindow) {
            isFinished = ((CustomUIPartsWindow) targetParts).isRequiredInput();
        } else if (targetParts instanceof UIPartsCacheTree) {
            isFinished = hasNoSelection(((UIPartsCacheTree) targetParts).getSelected());
        } else if (targetParts instanceof UIPartsCachePageScroll) {
            isFinished = hasNoSelection(((UIPartsCachePageScroll) targetParts).getSelected());
        } else {
            //通常CompList
            String inputValue = ((UIPartsComponentList) targetParts).getValue();

            // Null and the empty string both count as empty; whitespace counts as input.
            if (null == inputValue || "".equals(inputValue)) {
                isFinished = true;
            } else {
                isFinished = false;
            }

        }

        if (isFinished) {

            // One empty required part makes the whole screen incomplete, so no further check is
            // needed.
            requiredParamListener.requiredParamChanged(false);

        } else {
            boolean isAllInputFinished = screenManager.isRequiredParamFinished();

            requiredParamListener.requiredParamChanged(isAllInputFinished);
        }
    }

    /**
     * Example: null or a zero-length array gives true; an array with one element gives false.
     */
    private static boolean hasNoSelection(String[] selected) {
        if (selected != null && selected.length >= 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * set attributes
     * @param fields : attributes
     * @throws UIFrameworkException
     */
    public void setFields(Map fields) throws UIFrameworkException {
        partId = (String) fields.get("id");
    }

    public void setScreenContext(ScreenContext screenContext) {
        //nothing
    }
}
