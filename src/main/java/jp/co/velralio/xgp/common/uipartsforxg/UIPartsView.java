package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] 描写系(凡用)クラス用インターフェース<BR>
 * [解  説] 
 * [備  考] 
 *
 */
public interface UIPartsView extends UIParts
{
    
    /**
     * Enable/Disableの設定<BR>
     * <BR>
     * [機  能] UIPartsアイテムの有効設定をセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param isEnabled UIPartsアイテムの有効・無効フラグ
     */
    void setEnabled(boolean isEnabled);

    /**
     * Enable/Disableの取得<BR>
     * <BR>
     * [機  能] UIPartsアイテムの有効設定を取得<BR>
     * [解  説] 有効の場合は<CODE>true</CODE>を、無効の場合は<CODE>false</CODE>を返す<BR>
     * [備  考] 
     *
     * @return UIPartsアイテムの有効・無効フラグ
     */
    boolean isEnabled();
    
    /**
     * アイテムVisible属性セット<BR>
     * <BR>
     * [機  能] UIPartsアイテムのVisible設定をセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param isVisible Visible属性<BR>
     */
    void setVisible(boolean isVisible);

    /**
     * アイテムVisible属性取得<BR>
     * <BR>
     * [機  能] UIPartsアイテムのVisible設定を取得<BR>
     * [解  説] Visible属性取得<BR>
     * [備  考] 
     *
     * @return Visible属性<BR>
     */
    boolean isVisible();
  
    /**
     * Native用Enable属性セット<BR>
     * <BR>
     * [機  能] UIPartsDisplayの有効設定をセット<BR>
     * [解  説] 
     * [備  考] 内部用<BR>
     *
     * @param display UIPartsDisplayの有効・無効フラグ<BR>
     */
    void setDisplayEnabled(boolean display);

    /**
     * Native用Enable属性取得<BR>
     * <BR>
     * [機  能] UIPartsDisplayの有効設定を取得<BR>
     * [解  説] 有効の場合は<CODE>true</CODE>を、無効の場合は<CODE>false</CODE>を返す<BR>
     * [備  考] 内部用<BR>
     *
     * @return UIPartsDisplayの有効・無効フラグ<BR>
     */
    boolean isDisplayEnabled();

    /**
     * Native用Visible属性取得<BR>
     * <BR>
     * [機  能] UIPartsDisplayのVisible設定を取得<BR>
     * [解  説] 可視の場合は<CODE>true</CODE>を、非可視の場合は<CODE>false</CODE>を返す<BR>
     * [備  考] 内部用<BR>
     *
     * @return UIPartsDisplayのVisible設定<BR>
     */
     boolean isDisplayVisible();
 
     /**
     * Native用Visible属性セット<BR>
     * <BR>
     * [機  能] UIPartsDisplayのVisible設定をセット<BR>
     * [解  説] 
     * [備  考] 内部用<BR>
     *
     * @param display UIPartsDisplayの可視・非可視フラグ<BR>
     */
     void setDisplayVisible(boolean display);
     
}
