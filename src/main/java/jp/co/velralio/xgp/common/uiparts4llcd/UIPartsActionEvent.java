package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * UIPartsに関連したイベント情報を表すクラス
 */
public interface UIPartsActionEvent {

    /**
     * イベント該当コンポーネントを取得する。
     * @return イベント該当コンポーネント。
     */
    Object getSource();

    /**
     * イベント該当コンポーネントを設定する。
     * @param source
     *            イベント該当コンポーネント。
     */
    void setSource(Object source);

    /**
     * キーコードを取得する。
     * @return キーコード。
     */
    int getKeyCode();

    /**
     * イベント種別を取得する。
     * @return 発生したイベントの種別。
     */
    EventType getEventType();

    /**
     * イベント種別を設定する。
     * @param value
     *            イベント種別。
     */
    void setEventType(EventType value);

    
    /**
     * イベントが「タッチ」の場合に押下キーコードを取得する。
     * @return 押下キーコード。
     */
    int getPressedKeycode();

    /**
     * イベントが「タッチ」の場合に押下キーコードを設定する。
     */
    void setPressedKeycode(int pressedKeycode);
}
