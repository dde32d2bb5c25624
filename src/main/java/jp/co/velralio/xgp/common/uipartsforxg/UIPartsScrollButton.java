package jp.co.velralio.xgp.common.uipartsforxg;

import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;

/**
 * [機  能] スクロールやランプ表示ボタンの基底クラス<BR>
 * [解  説] UIPartsButtonの基底クラス
 * [備  考] 
 *
 */
public interface UIPartsScrollButton
{
    /**
     * DownボタンのMAX状態のボタン取得<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] 一番下にスクロールしているときに表示するボタン
     * [備  考] 
     *
     * @return UIPartsButton
     */
    UIPartsButton getMaxDownButton();
    
    /**
     * DownボタンのMAX状態のボタンセット<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] 一番下にスクロールしているときに表示するボタン
     * [備  考] 
     *
     * @param button UIPartsButton
     */
    void setMaxDownButton(UIPartsButton button);

    /**
     * UpボタンのMAX状態のボタン取得<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] 一番上にスクロールしているときに表示するボタン
     * [備  考] 
     *
     * @return UIPartsButton
     */
    UIPartsButton getMaxUpButton();
    
    /**
     * UpボタンのMAX状態のボタンセット<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] 一番上にスクロールしているときに表示するボタン
     * [備  考] 
     *
     * @param button UIPartsButton
     */
    void setMaxUpButton(UIPartsButton button);

    /**
     * 通常状態のUpボタンのボタン取得<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] スクロールバーで表現しないとき用
     * [備  考] 
     *
     * @return UIPartsButton
     */
    UIPartsButton getUpButton();
    
    /**
     * 通常状態のUpボタンのボタンセット<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] スクロールバーで表現しないとき用
     * [備  考] 
     *
     * @param button UIPartsButton
     */
    void setUpButton(UIPartsButton button);

    /**
     * 通常状態のDownボタンのボタン取得<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] スクロールバーで表現しないとき用
     * [備  考] 
     *
     * @return UIPartsButton
     */
    UIPartsButton getDownButton();
    
    /**
     * 通常状態のDownボタンのボタンセット<BR>
     * <BR>
     * [機  能] スクロールボタン関連修正
     * [解  説] スクロールバーで表現しないとき用
     * [備  考] 
     *
     * @param button UIPartsButton
     */
    void setDownButton(UIPartsButton button);
}
