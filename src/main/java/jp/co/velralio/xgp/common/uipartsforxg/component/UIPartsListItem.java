/*
 * Declares what a selectable list entry offers on top of InternalComponentList: setting its
 * selected state, the listener of the group it belongs to, its shape string and attribute colours,
 * and a title given as an array of strings, with a minimum button height of 32.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;

public interface UIPartsListItem extends InternalComponentList {

    /** ボタンの高さ最少値 [32] */
    static final int BTN_HEIGHT_MIN = 32;

    /**
     * 選択/未選択の状態を設定する。
     *
     * @param isSelected
     *            フラグ
     */
    public void setSelected(boolean isSelected);

    /**
     * グループのリスナーを設定する。
     *
     * @param listener
     *            リスナー
     */
    public void setGroupListener(UIPartsActionListener listener);

    /**
     * {@inheritDoc}
     */
    public void setShapeString(String shapeString);

    /**
     * {@inheritDoc}
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor uipartsAttributeColor);

    /**
     * プロパティtitleを設定する。<br>
     * タイトルを設定する。
     *
     * @param titles
     */
    public void setTitle(String[] titles);
}
