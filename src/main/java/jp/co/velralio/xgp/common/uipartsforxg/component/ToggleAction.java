package jp.co.velralio.xgp.common.uipartsforxg.component;

/**
 * トグル及びチェックボックスがこのインターフェースを使用します.
 */

public interface ToggleAction {

    /**
     * 画面に即座にチェック状態を反映します.
     */
    public void forceRepaint();

    /**
     * ボタンアニメーション用のmethod.
     */
    public void setWinkSelected(boolean winkSelected);

}
