package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * 本インタフェースでは、ロックイベントを定義します。
 * ロックイベントとは、UIパーツのメインウィンドウのロック状態に対するイベントです。
 *
 */
public interface LockEventListener {

    /** ロックイベントでロック解除を意味します。 **/
    public static final int EVENT_UNLOCK = 0;
    /** ロックイベントでロック開始を意味します。 **/
    public static final int EVENT_LOCK = 1;

    /**
     * ロックイベントを通知します。<br>
     * 
     * @param event
     *            ロックイベント
     */
    void changeLockEvent(int event);
}
