/*
 * Hands an action to the current screen itself: both normal execution and forced initialization
 * call doScreenAction. It passes the inherited part id and action id, plus the full field map, to
 * a screen that implements ScreenActionDetector.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenActionDetector;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;

/**
 *
 * ScreenActionExecutorクラス<br>
 * アクションを画面に委譲するActionExecutor
 *
 */
public class ScreenActionExecutor extends AbstractActionExecutor {
    /** アクションパラメータ */
    private Map actionParams = null;

    protected void doExecuteAction(ModifyPartsRepository modifyArrayList)
            throws UIFrameworkException {
        doScreenAction();
    }

    //強制的にアクションを実行する。
    public void doForceInitialize(ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {
        doScreenAction();
    }

    //アクションを実行する。
    private void doScreenAction() {
        // The context is taken from the current screen when none has been set.
        if (_context == null) {

            _context = ScreenManager.getInstance().getCurrentScreen()
                    .getScreenContext();
        }

        Screen screen = _context.getScreen();
        // A screen that does not implement ScreenActionDetector ignores the action silently.
        if (screen instanceof ScreenActionDetector) {
            ((ScreenActionDetector) screen).doAction(_partId, _actionId
                    , actionParams);
        }
    }

    public void setFields(Map fields) throws UIFrameworkException {
        if (fields.containsKey(UIFrameworkConstants.ACTION_ATTR_IF)) {
            super.setCondition((String) fields.get(UIFrameworkConstants.ACTION_ATTR_IF));
        }
        // The whole map, including any if entry, is passed on as the action parameters.
        this.actionParams = fields;
    }
}
