/*
 * Mutable event handed from a component to its listener. The key code is fixed at construction,
 * while the source, event type and touch key code can be set later, as
 * UIPartsButtonImpl.handleEvent does before dispatching.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * UIPartsに関連したイベント情報を表すクラス
 */
public class UIPartsActionEventImpl implements UIPartsActionEvent {
    private int keyCode;

    private Object source = null;

    /**
     * Null until setEventType is called.
     */
    private EventType eventType = null;

    /**
     * Stays 0 until setPressedKeycode is called.
     */
    private int pressedKeycode;

    /**
     * イベントが「タッチ」の場合に押下キーコードを取得する。
     * @return 押下キーコード。
     */
    public int getPressedKeycode() {
        return pressedKeycode;
    }

    /**
     * イベントが「タッチ」の場合に押下キーコードを設定する。
     */
    public void setPressedKeycode(int pressedKeycode) {
        this.pressedKeycode = pressedKeycode;
    }
    
    /**
     * インスタンスを生成する。
     * @param source
     *            イベント生成コンポーネントとして設定される値。
     * @param keyCode
     *            キーコード値。
     */
    public UIPartsActionEventImpl(Object source, int keyCode) {
        super();
        this.keyCode = keyCode;
        this.source = source;
    }

    /**
     * インスタンスを生成する。
     * @param keyCode
     *            キーコード値。
     */
    public UIPartsActionEventImpl(int keyCode) {
        // The source starts as null until setSource fills it.
        this(null, keyCode);
    }

    public int getKeyCode() {
        return this.keyCode;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public EventType getEventType() {
        return this.eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

}
