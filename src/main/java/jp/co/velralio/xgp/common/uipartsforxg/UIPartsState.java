package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.Serializable;
import java.util.Map;

/**
 * [機  能] UIPartsデータ情報<BR>
 * [解  説] UIPartsからのGet,Set,Xml変換時に使用<BR>
 * [備  考] 
 *
 */
public interface UIPartsState  extends Serializable, Map
{
    /**
     * [機  能] UIPartsのValueを取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return UIPartsのValue
     */
    public String getValue();
    
    /**
     * [機  能] ImageFilePathを取得<BR>
     * [解  説] 
     * [備  考] Imageダウンロード時の対応
     *
     * @return ImageFilePath
     */
    public String getDataFilePath();
}
