package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Map;

/**
 * [機  能] UIPartsEventクラス<BR>
 * [解  説] 
 * [備  考] 各UIPartsアイテム共通イベントクラス
 */
public class UIPartsSystemEvent  
{    
    /** イベント生成元     */
    private Object source;
    
    /** パラメータ保持用Map     */
    private Map parameter;
    
    /**
     * [機  能] デフォルトコンストラクタ<BR>
     * [解  説] UIPartsSystemEvent<BR>
     * [備  考]  
     */
    public UIPartsSystemEvent()
    {
    }
    
    /**
     * [機  能] UIPartsSystemEvent<BR>
     * [解  説] 
     * [備  考]  
     * 
     * @param obj イベント生成オブジェクト
     */
    public UIPartsSystemEvent(Object obj)
    {
        // The parameter map stays null until setParameter is called.
        source = obj;
    }
    
    /**
     * イベントソースを取得します<BR>
     * <BR>
     * [機  能] イベントソースの取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return Object イベントソース
     */
    public Object getSource() 
    {
        return source;
    }
    
    /**
     * イベントを設定します<BR>
     * <BR>
     * [機  能] イベントソースの設定<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param source イベントソース
     */
    public void setSource(Object source) 
    {
        this.source = source;
    }
    
    /**
     * UIPartsItemの情報<BR>
     * <BR>
     * [機  能] UIPartsEventに設定するUIPartsItemの情報<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param paramMap UIPartsEventに設定するUIPartsItemの情報
     */
    public void setParameter(Map paramMap)
    {
        // Stores the caller's map itself, so later changes by the caller show through
        // getParameter.
        this.parameter = paramMap;
    }
    
    /**
     * UIPartsItemの情報を取得<BR>
     * <BR>
     * [機  能] UIPartsEventに設定されたUIPartsItemの情報<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return UIPartsEventに設定されたUIPartsItemの情報
     */
    public Map getParameter() 
    {
        // Null when never set.
        return parameter;
    }


}
