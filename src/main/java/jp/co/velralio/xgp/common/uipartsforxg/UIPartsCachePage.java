package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * UIPartsCachePageのインターフェースクラス<br>
 *
 */
public interface UIPartsCachePage extends UIParts {

    /**
     * ページに項目を追加する。<br>
     * 渡された項目は直接ページに追加される。
     *
     * @param item 追加する項目
     */
    public void add(UIPartsCacheItemImpl item);

    /**
     * 指定されたインデックスの項目を返す。
     *
     * @param index インデックス
     *
     * @return 指定されたインデックスの項目
     */
    public UIPartsCacheItemImpl get(int index);

    /**
     * ページに属する全ての項目を配列で返す。<br>
     *
     * @return 項目の配列
     */
    public UIPartsCacheItemImpl[] getAllItem();

    /**
     * ページに追加されている項目の個数を取得する。
     *
     * @return ページに追加されている項目の個数
     */
    public int getItemCount();

    /**
     * ページから項目を削除する。<br>
     * 渡された項目は直接ページから削除される。
     *
     * @param item 削除する項目
     */
    public void remove(UIPartsCacheItemImpl item);

    /**
     * ページに属する項目のうち選択されている項目を返す。<br>
     *
     * @return 項目の配列
     */
    public UIPartsCacheItemImpl[] getSelectedItems();

    /**
     * ページに項目を追加する(複数)。<br>
     * 渡された項目は直接ページに追加される。
     * @param items 追加する項目
     */
    public void addItems(UIPartsCacheItemImpl[] items);

    /**
     * ページの属する全ての項目を削除する。
     */
    public void removeAllItem();

    /**
     * ページ番号を設定する。
     *
     * @param number ページ番号
     */
    public void setPageNumber(int number);

    /**
     * ページ番号を取得する。
     *
     * @return ページ番号
     */
    public int getPageNumber();

}
