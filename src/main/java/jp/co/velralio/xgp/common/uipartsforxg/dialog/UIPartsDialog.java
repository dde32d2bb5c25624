package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * インタフェース名<br>
 * UIPartsDialogクラスのベース・インターフェース<br>
 * <br>
 * UIParts ダイアログ インターフェースクラス
 * UIPartsDialogのIFクラスです
 *
 * @see jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer
 * 
 */

public interface UIPartsDialog extends UIPartsWindowContainer {
    
    /**
     * ダイアログがモーダルダイアログか否かを取得
     * @return モーダルダイアログの場合はtrueを返す
     * @see Dialog#isModal() Dialog#isModal()()
     */
    public boolean isModal();
    
    /**
     * ダイアログをモーダルダイアログにするか否かを設定
     * <br>
     * デフォルトはtrue（モーダルダイアログ）
     * @param b モーダルダイアログの場合はtrueを指定
     * @see Dialog#setModal(boolean) Dialog#setModal()
     */
    public void setModal(boolean b);

}
