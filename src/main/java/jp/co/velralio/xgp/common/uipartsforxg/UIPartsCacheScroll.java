package jp.co.velralio.xgp.common.uipartsforxg;

import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;

/**
 * UIPartsCacheScrollのインターフェースクラス<br>
 *
 */
public interface UIPartsCacheScroll extends UIParts {

    /**
     * リストの次のページへボタンを設定する<br>
     * 渡されたボタンは直接リストの次のページへボタンとして追加される。
     *
     * @param next 次のページへ移動するボタン
     */
    public void setPageDownButton(UIPartsButton next);

    /**
     * 次のページへボタンを取得する<br>
     *
     * @return 次のページへボタン
     */
    public UIPartsButton getPageDownButton();

    /**
     * リストの前のページへボタンを設定する<br>
     * 渡されたボタンは直接リストの前のページへボタンとして追加される。
     *
     * @param back 前のページへ移動するボタン
     */
    public void setPageUpButton(UIPartsButton back);

    /**
     * 前のページへボタンを取得する<br>
     *
     * @return 前のページへボタン
     */
    public UIPartsButton getPageUpButton();

    /**
     * 最後のページへボタンを設定する<br>
     * 渡されたボタンは直接リストの最後のページへボタンとして追加される。
     *
     * @param lastPage 最後のページへ移動するボタン
     */
    public void setMaxPageDownButton(UIPartsButton lastPage);

    /**
     * 最後のページへボタンを取得する<br>
     *
     * @return 最後のページへボタン
     */
    public UIPartsButton getMaxPageDownButton();

    /**
     * 最前のページへボタンを設定する<br>
     * 渡されたボタンは直接リストの最前のページへボタンとして追加される。
     *
     * @param firstPage 最前のページへ移動するボタン
     */
    public void setMaxPageUpButton(UIPartsButton firstPage);

    /**
     * 最前のページへボタンを取得する<br>
     *
     * @return 最前のページへボタン
     */
    public UIPartsButton getMaxPageUpButton();

    /**
     * 現在のページ(の番号)を設定する<br>
     *
     * @param ccp 現在のページ(の番号)
     */
    public void setCurrentPage(int ccp);

    /**
     * 現在のページ(の番号)を取得する<br>
     *
     * @return 現在のページ(の番号)
     */
    public int getCurrentPage();

    /**
     * イベントリスナを登録する
     *
     * @param listener リスナ
     */
    public void setPageRequestListener(UIPartsPageRequestListener listener);

    /**
     * イベントリスナを取得する
     *
     * @return リスナ
     */
    public UIPartsPageRequestListener getPageRequestListener();

    /**
     * 全ページ数を設定する<br>
     *
     * @param aop ページ数
     */
    public void setAllPageCount(int aop);

    /**
     * 全ページ数を取得する<br>
     *
     * @return ページ数
     */
    public int getAllPageCount();

    /**
     * アクションリスナを設定する<br>
     *
     * @param key キー
     * @param listener リスナ
     */
    public void setActionListener(String key, UIPartsActionListener listener);

    /**
     * アクションリスナを取得する
     * @param key キー
     * @return リスナ
     */
    public UIPartsActionListener getActionListener(String key);

    /**
     * <p>
     * {@link #setActionListener(String, UIPartsActionListener) }
     * で登録したリスナの登録を解除する。
     * </p>
     *
     * @param key キー
     */
    public void removeActionListener(String key);

    /**
     * <p>
     * アクションリスナに紐付くキーの配列を返す。
     * </p>
     *
     * @return キーの配列
     */
    public String[] getActionKeys();

    /**
     * 不足しているページがあるかを返す。
     *
     * @return 不足しているページがある場合はtrue, ない場合false.
     */
    public boolean isInsufficientPage();
}
