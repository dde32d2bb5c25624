package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.List;

/**
 * [機  能] アイテムを貯めておくコレクションの専用のIterator<BR>
 * [解  説] 
 * [備  考] 
 *
 */
public interface UIPartsEnumerationNode
{
    
    /**
     * 要素を返す<BR>
     * <BR>
     * [機  能] 次の要素を返す<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return 次の要素
     * @exception UIPartsException
     */
    UIPartsCacheTreeNode getNextItem() throws UIPartsException;
    
    /**
     * 要素を返す<BR>
     * <BR>
     * [機  能] 要素を複数件返す<BR>
     * [解  説] 1回のcallでnum件繰り返すことが出来る。<BR>
     * [備  考] 
     *
     * @param num 1回ループ回数
     * @return 次のnum件
     * @exception UIPartsException
     */
    UIPartsCacheTreeNode[] getNextItem(int num) throws UIPartsException;

    /**
     * 次の要素があるかを返す<BR>
     * <BR>
     * [機  能] メモリ上の処理<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return 次の要素があるか
     */
    boolean hasMoreItems();

    /**
     * 要素を閉じる<BR>
     * <BR>
     * [機  能] 要素を閉じる<BR>
     * [解  説] 
     * [備  考] 
     */
    void close();

    /**
     * 破棄する<BR>
     * <BR>
     * [機  能] メソッドを呼び出して破棄する<BR>
     * [解  説] 
     * [備  考] 
     */
    void destroy();
    
    /**
     * 要素を追加する<BR>
     * <BR>
     * [機  能] URIを追加する<BR>
     * [解  説] キャッシュするURIを追加する。
     * [備  考] 
     *
     * @param sns 追加数とURI
     * @param itemList アイテムリスト
     */
    void add(List sns, List itemList);

}
