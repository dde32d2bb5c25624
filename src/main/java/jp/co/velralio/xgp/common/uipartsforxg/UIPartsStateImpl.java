package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.HashMap;

/**
 * [機  能] UIPartsデータクラス<BR>
 * [解  説] UIPartsからのGet,Set,Xml変換時に使用<BR>
 * [備  考] 基本的にはHashMapと同様
 */
public class UIPartsStateImpl extends HashMap implements UIPartsState 
{
    /**
     * [機  能] シリアルバージョン<BR>
     * [解  説] 
     * [備  考] 
     */
    private static final long serialVersionUID = -7974821408366057070L;

    /**
     * {@inheritDoc}
     */
    public String getValue() 
    {
        // A non-String value for this key throws ClassCastException.
        return (String)get(AttributesConstant.ATTR_VALUE);
    }

    /**
     * Returns null when no data file path was stored.
     */
    public String getDataFilePath(){
        return (String)get(AttributesConstant.DATA_FILE_PATH);
    }
    

}
