package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * UIPartsイベントハンドラインタフェース
 * <p>
 * 処理したいイベントが発生した場合は <code>UIPartsActionListener</code>インタフェースを実装したクラスを登録する。
 */
public interface UIPartsActionListener {

    /**
     * アクション処理実行
     * <p>
     * コンポーネント上でアクションが発生した場合に実行するアクション処理を実行する。
     * <p>
     * @param actionEvent
     *            イベントに関する情報。
     * @exception UIPartsException
     *                アクション処理が実行出来なかった場合に発生する。
     */
    void actionPerformed(UIPartsActionEvent actionEvent) throws UIPartsException;
}
