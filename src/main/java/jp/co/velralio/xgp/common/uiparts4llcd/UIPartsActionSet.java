package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * UIPartsイベントセット
 * <p>
 * コンポーネントで発生するアクションと、アクションをかけられた際に実行される <code>UIPartsActionListener</code>オブジェクトを関連づける。
 * <p>
 * イベントは「タッチ」イベント来た場合、処理されるキーコードを設定し、割り当てる。
 */
public class UIPartsActionSet {

    /**
     * The trigger key codes, stored as the array given with no copy. null means no keys are set,
     * and the button then never dispatches for this set.
     */
    private int[] actionKey = null;

    private EventType eventType = null;

    private UIPartsActionListener actionListener = null;

    /**
     * インスタンス生成
     * <p>
     * このインスタンスを生成する。
     * <p>
     * @param eventType
     *            発生アクション。
     * @param actionListener
     *            アクション発生時に呼び出されるアクション処理。
     */
    public UIPartsActionSet(EventType eventType,
            UIPartsActionListener actionListener) {
        this(eventType, null, actionListener);
    }

    /**
     * インスタンス生成
     * <p>
     * このインスタンスを生成する。
     * <p>
     * イベントを割り当てるキーコードも設定する。
     * <p>
     * @param eventType
     *            発生アクション。
     * @param searchcode
     *            処理キーコード。
     * @param actionListener
     *            アクション発生時に呼び出されるアクション処理。
     */
    public UIPartsActionSet(EventType eventType, int[] searchcode,
            UIPartsActionListener actionListener) {
        super();
        this.actionKey = searchcode;
        this.eventType = eventType;
        this.actionListener = actionListener;
    }

    /**
     * 反応キーコードを取得する。
     * <p>
     * @return 反応キーコード。未設定の場合、<code>null</code> が返される。
     */
    public int[] getActionKey() {
        return actionKey;
    }

    /**
     * 反応キーコードを設定する。
     * <p>
     * @param key
     *            反応キーコード。
     */
    public void setActionKey(int[] key) {
        this.actionKey = key;
    }

    /**
     * アクション処理を取得する。
     * <p>
     * @return アクション発生時に呼び出されるアクション処理。
     */
    public UIPartsActionListener getActionListener() {
        return actionListener;
    }

    /**
     * アクション処理を設定する。
     * <p>
     * @param actionListener
     *            アクション発生時に呼び出されるアクション処理。
     */
    public void setActionListener(UIPartsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * イベント種別を取得する。
     * <p>
     * @return イベント種別。
     */
    public EventType getEventType() {
        return eventType;
    }

    /**
     * イベント種別を設定する。
     * <p>
     * @param eventType
     *            イベント種別。
     */
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * アクションの実行
     * <p>
     * アクション処理が設定されている場合、イベント情報を渡してアクション処理を実行する。
     * <p>
     * @param actionEvent
     *            イベントに関する情報。
     * @exception UIPartsException
     *                アクション処理が実行出来なかった場合に発生する。
     */
    final void dispatch(UIPartsActionEvent actionEvent) throws UIPartsException {
        UIPartsActionListener actionListener = this.getActionListener();

        if (actionListener == null) {
            return;
        }

        actionListener.actionPerformed(actionEvent);
        return;
    }
}
