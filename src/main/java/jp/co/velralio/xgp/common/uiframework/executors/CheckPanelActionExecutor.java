/*
 * Forwards an action to the panel action listener registered with ScreenManager, and does nothing
 * when none is registered; it takes no fields, no screen context and no condition, since it
 * implements ActionExecutor directly.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.PanelActionListener;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;

public class CheckPanelActionExecutor implements ActionExecutor {

    /**
     * execute panel action
     * パネルアクションリスナに通知します
     * @param modifyPartsRepository 変更対象パーツレポジトリ
     * @throws UIFrameworkException
     */
    public void executeAction(ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {

        PanelActionListener pal = ScreenManager.getInstance().getPanelActionListener();

        if (null != pal) {
            pal.onAction();
        }
    }

    /**
     * The screen context is not needed and is ignored.
     */
    public void setScreenContext(ScreenContext screenContext) {
    }

    public void setFields(Map fields) throws UIFrameworkException {
        //nothing
    }
}
