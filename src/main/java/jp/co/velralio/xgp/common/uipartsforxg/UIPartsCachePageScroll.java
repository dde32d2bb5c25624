package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;

/**
 * UIPartsCachePageScrollのインターフェースクラス<br>
 *
 */
public interface UIPartsCachePageScroll extends UIPartsCacheScroll {

    /**
     * リストにページを追加する。<br>
     * 渡されたページは直接リストに追加される。
     *
     * @param page 追加するページ
     */
    public void addPage(UIPartsCachePage page);

    /**
     * 指定されたインデックスのページを返す。
     *
     * @param index インデックス
     *
     * @return 指定されたインデックスのページ
     */
    public UIPartsCachePage getPage(int index);

    /**
     * リストに属する全てのページを配列で返す。<br>
     *
     * @return ページの配列
     */
    public UIPartsCachePage[] getAllPage();

    /**
     * リストから項目を削除する。
     *
     * @param index インデックス
     */
    public void remove(int index);

    /**
     * リストに含まれるUIPartsCacheItemImplのselected属性からStringの配列を生成する
     *
     * @return リストから選択中の項目の配列
     */
    public String[] getSelected();

    /**
     * リスト中に含まれる全てのページを削除する。
     */
    public void removeAllPage();

    /**
     * 選択された項目を取得する
     *
     * @return 選択された項目
     */
    public UIPartsEnumerationItem getSelectedItems();

    /**
     * 選択された項目を解除する<br>
     */
    public void cancelSelected();

    /**
     * 選択する項目を文字列配列にて設定する<br>
     *
     * @param itms 選択する項目
     */
    public void setSelectedItemIds(String[] itms);

    /**
     * リストに含まれるページ数を設定する
     *
     * @param aop ページ数
     */
    public void setAmountOfPage(int aop);

    /**
     * ページのアイテムの値を更新する。<br>
     *
     * @param values 更新後のアイテム値リスト
     */
    public void updateValues(List values);
}
