package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] イメージおける共通インターフェース<BR>
 * [解  説] 
 * [備  考] 
 * 
 */
public interface UIPartsImage 
{
    /**
     * X座標設定<BR>
     * <BR>
     * [機  能] X座標をsetする<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param row 行
     */
    void setX(int row);
    
    /**
     * Y座標設定<BR>
     * <BR>
     * [機  能] Y座標設定<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param column 列
     */
    void setY(int column);
    
    /**
     * X座標取得<BR>
     * <BR>
     * [機  能] X座標取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return x座標
     */
    int getX();
    
    /**
     * Y座標取得<BR>
     * <BR>
     * [機  能] Y座標取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return y座標
     */
    int getY();
    
    /**
     * 幅取得<BR>
     * <BR>
     * [機  能] 横幅取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return 横幅
     */
    int getWidth();
    
    /**
     * 高さ取得<BR>
     * <BR>
     * [機  能] 縦幅取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return 縦幅
     */
    int getHeight();
}
