/*
 * Callback contract for observing events; detectEvent receives one of the ScreenEvent constants.
 */
package jp.co.velralio.xgp.common.uiframework;

public interface ScreenEventDetector {
    
    /**
     * イベントを監視します。
     * @param screenEvent
     */
    public void detectEvent(ScreenEvent screenEvent);

}
