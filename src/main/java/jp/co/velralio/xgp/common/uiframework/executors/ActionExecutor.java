package jp.co.velralio.xgp.common.uiframework.executors;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;

/**
 * 実際に UIParts を変更するクラスのための インターフェース.
 */
public interface ActionExecutor {

    /**
     * ActionExecutor を起動して UIParts の変更を行う．
     * 
     * @param repo
     *            再描画対象リポジトリ
     * @throws UIFrameworkException
     *             UIParts実行時の例外
     */
    void executeAction(ModifyPartsRepository repo) throws UIFrameworkException;

    /**
     * ActionExecutor 毎の属性を設定する．
     * 
     * @param m
     *            フィールド
     * @throws UIFrameworkException
     *             UIPartsへのフィールド設定時の例外
     */
    void setFields(Map m) throws UIFrameworkException;

    /**
     * ScreenContext をセットする．
     * 
     * @param sc
     *            現在表示中の画面情報コンテキスト
     */
    void setScreenContext(ScreenContext sc);
}
