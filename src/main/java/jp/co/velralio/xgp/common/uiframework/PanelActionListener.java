/*
 * Callback contract with one no-argument onAction method for panel actions.
 */
package jp.co.velralio.xgp.common.uiframework;

public interface PanelActionListener
{
    /**
     * ActionのEvent処理ロジック
     */
    public void onAction();
}
