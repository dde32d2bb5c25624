package jp.co.velralio.xgp.common.uipartsforxg;

/**
* [機  能] Enhancingオブジェクトを取り扱うクラス<BR>
* [解  説] 
* [備  考] 
*/
public interface UIPartsEnhancing
{
    /**
     * アイテムタイプを決定。<BR>
     * 
     * @param itemId アイテムＩＤ
     * @return UIParts
     */
    UIParts getEnhancingUIPartsById(String itemId);
    
    /**
     * アイテムタイプを決定。<BR>
     * 
     * @param itemIdList itemIdList
     * @return enhancingUIParts
     */
    UIParts getEnhancingUIParts(String itemIdList);
    
    /**
     * アイテムタイプを決定。<BR>
     * 
     * @param itemIdList itemIdList
     * @param enhancingUIParts enhancingUIParts
     */
    void addEnhancingUIParts(String itemIdList, UIParts enhancingUIParts);

}
