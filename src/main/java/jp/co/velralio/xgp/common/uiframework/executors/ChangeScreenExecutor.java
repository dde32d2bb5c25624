/*
 * Moves the framework to another screen: setFields reads the required screen id and an optional
 * location, and doExecuteAction hands both to ScreenManager.changeScreen, filling a missing
 * location from the screen context.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;

/**
 * ChangeScreen
 * Active Action
 */
public class ChangeScreenExecutor extends AbstractActionExecutor {

    private String screenId;
    private String screenLocation;

    /**
     * A forced initialization performs the screen change immediately, like a normal execution.
     */
    public void doForceInitialize(ModifyPartsRepository modifyPartsRepository) throws UIFrameworkException {
        this.doExecuteAction(modifyPartsRepository);
    }

    /**
     * change Screen action
     * 対象スクリーンに遷移する
     * @param modifyPartsRepository 変更対象パーツレポジトリ
     * @throws UIFrameworkException
     */
    public void doExecuteAction(ModifyPartsRepository modifyPartsRepository)
            throws UIFrameworkException {
        //スクリーンIDが未指定の場合、コンテキストのスクリーンIDをロケーションに設定する
        if (null == this.screenId) {
            // Resolved values are stored back into screenLocation, so later runs reuse what the
            // first run filled in.
            this.screenLocation = _context.getScreenId();
        }

        //ScreenLocationが未指定の場合は、コンテキストから
        //現在のスクリーンパスを取得して適用する
        if (null == screenLocation) {
            screenLocation = _context.getScreenPath();
        }

        // The location is passed first and the screen id second.
        ScreenManager.getInstance().changeScreen(this.screenLocation, this.screenId);
    }

    /**
     * set fields
     * @param fields : fields
     * @throws UIFrameworkException
     */
    public void setFields(Map fields) throws UIFrameworkException {
        // ifCondition属性値を設定
        if (fields.containsKey("if")) {
            super.setCondition((String) fields.get("if"));
        }
        this.screenId = (String) fields.get("screenId");
        this.screenLocation = (String) fields.get("screenLocation");

        // The screen id is mandatory, so a definition without it fails while loading.
        if (null == this.screenId) {
            throw new UIFrameworkException(ExceptionType.EXECUTOR_ACTION_FAIL,
                    "ChangeScreenExecutor", "setFields"
                    , "ScreenID is not specified", null);
        }
    }
}
