/*
 * Passes a configured action type to the dialog action listener registered with ScreenManager;
 * setFields reads the type from the definition, and executeAction forwards it, doing nothing when
 * no listener is set.
 */
package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.DialogActionListener;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;

/**
 *
 * DialogActionExecutor class<br>
 * ダイアログが閉じたときのアクションをハンドリングするクラス
 */
public class DialogActionExecutor implements ActionExecutor {

    /** アクションのタイプ */
    private String actionType = null;

    /**
     * フレームワークからのアクションコール、ダイアログアクションリスナのアクションメソッドをコールする
     *
     * @param modifyPartsRepository
     *            変更対象パーツレポジトリ
     * @exception UIFrameworkException
     *            フレームワークエラーが発生した場合にスローする例外
     */
    public void executeAction(
            final ModifyPartsRepository modifyPartsRepository) throws UIFrameworkException {

        // ScreenManagerからダイアログアクションリスナを取得
        DialogActionListener dialogActionListener =
                ScreenManager.getInstance().getDialogActionListener();

        // The type stays null when the definition had no ACTION_TYPE entry, and null is then
        // passed to onAction.
        if (null != dialogActionListener) {
            // ダイアログアクションリスナのアクションメソッドをコール
            dialogActionListener.onAction(actionType);
        } /* end if */
    }

    /**
     * 設定ファイルからのフィールド値のセット
     * ACTION_TYPE属性の値を取得する
     * @param fields フィールド情報マップ
     * @throws UIFrameworkException
     * フレームワークエラーが発生した場合にスローする例外
     */
    public void setFields(final Map fields) throws UIFrameworkException {

        // actionTypeにACTION_TYPE属性の値をセットする
        if (fields.containsKey(UIFrameworkConstants.ACTION_TYPE)) {
            // A later setFields call without the key keeps the previous type rather than clearing
            // it.
            actionType = (String) fields.get(UIFrameworkConstants.ACTION_TYPE);
        }
    }

    /**
     * 画面コンテキストのセット
     * @param screenContext 画面コンテキスト
     */
    public void setScreenContext(final ScreenContext screenContext) {
        // 何もしない
    }
}
