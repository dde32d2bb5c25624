package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] アイテム用インターフェース<BR>
 * [解  説] 
 * [備  考] 
 *
 */
public interface UIPartsItem extends UIParts
{
    /**
     * タイトル文字をセット<BR>
     * <BR>
     * [機  能] UIPartsタイトル文字配列のセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param title タイトル文字
     */
    void setTitle(String[] title);

    /**
     * タイトル文字をセット<BR>
     * <BR>
     * [機  能] UIPartsタイトル文字のセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param title タイトル文字
     */
    void setTitle(String title);
    
    /**
     * タイトル文字をセット<BR>
     * <BR>
     * [機  能] DSDKのtextをセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param title タイトル
     */
    void setTitle(jp.co.velralio.dsdk.panel.Text[] title);
       
    /**
     * タイトル文字をセット<BR>
     * <BR>
     * [機  能] DSDKのtextをセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param title タイトル
     */
    void setTitle(jp.co.velralio.dsdk.panel.Text title);
    
    /**
     * タイトル文字を取得<BR>
     * <BR>
     * [機  能] UIPartsのタイトル文字を取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return タイトル文字配列
     */
    String[] getTitle();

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
     * [解  説] 有効の場合は<CODE>true</CODE>を、無効の場合は<CODE>false</CODE>を返す
     * [備  考] 
     *
     * @return UIPartsアイテムの有効・無効フラグ
     */
    boolean isEnabled();

    /**
     * 選択状態の設定<BR>
     * <BR>
     * [機  能] UIPartsアイテムの選択状態設定をセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param isSelected UIPartsアイテムの選択状態フラグ
     */
    void setSelected(boolean isSelected);

    /**
     * 選択状態の取得<BR>
     * <BR>
     * [機  能] UIPartsアイテムの選択状態を取得<BR>
     * [解  説] 選択時は<CODE>true</CODE>を返し、未選択時は<CODE>false</CODE>を返します。
     * [備  考] 
     *
     * @return UIPartsアイテムの選択状態フラグ
     */
    boolean isSelected();

    /**
     * 属性情報の取得<BR>
     * <BR>
     * [機  能] UIPartsアイテムを表す属性を取得
     * [解  説] アイテムがToggleリストの場合は<CODE>AttributeType.LIST</CODE>
     * および<CODE>AttributeType.SELECTED</CODE>が、
     * リストの場合には<CODE>AttributeType.LIST</CODE>のみが設定されます。<BR>
     * [備  考] 
     *
     * @return AttributeTypeクラス
     */
    jp.co.velralio.dsdk.panel.AttributeType getAttributeType();

    /**
     * タイトルモードの取得<BR>
     * <BR>
     * [機  能] タイトルモードの取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return タイトルモード
     */
    public int isTitleMode();

    /**
     * ページ番号設定<BR>
     * <BR>
     * [機  能] ページ番号のセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param num ページ番号
     */
    void setPageNumber(int num);

    /**
     * ページ番号取得<BR>
     * <BR>
     * [機  能] ページ番号の取得<BR>
     * [解  説] 
     * [備  考] 
     *
     * @return ページ番号
     */
    int getPageNumber();
    
     /**
      * イベントリスナの追加<BR>
      * <BR>
      * [機  能] イベントリスナの保持<BR>
      * [解  説] 指定したConstantをKEYとして、イベントリスナをCacheにセットする。
      * [備  考] 
      * 
      * @param actionType ActionType指定定数
      * @param itemRequestListener UIPartsActionListener
      */
     void setActionListener(String actionType, 
                            UIPartsActionListener itemRequestListener);
     
     /**
      * イベントリスナの取得<BR>
      * <BR>
      * [機  能] UIPartsActionListenerの取得<BR>
      * [解  説] 
      * [備  考] 
      * 
      * @param actionType EventListener Constant
      * @return UIPartsActionListener
      */
     UIPartsActionListener getActionListener(String actionType);

     /**
      * イベントリスナの削除<BR>
      * <BR>
      * [機  能] UIPartsActionListenerの削除<BR>
      * [解  説] 
      * [備  考] 
      * 
      * @param actionType EventListener Constant
      */
     void removeActionListener(String actionType);
         
     /**
      * グループ単位のイベントリスナの設定<BR>
      * <BR>
      * [機  能] UIPartsArrayItem単位でUIPartsActionListenerを保持<BR>
      * [解  説] 同一のUIPartsActionListenerが設定されたUIParts、UIPartsItemに<BR>
      * 操作があった場合に、UIPartsArrayに対して通知を行なう。<BR>
      * UIPartsArrayは同一のUIPartsActionListener全てにこのメソッドでこのリスナを<BR>
      * 設定することで、UIPartsActionListenerを設定した順序を問わずこのListenerの<BR>
      * 実行を担保できる。<BR>
      * 
      * [備  考] 
      * 
      * @param itemRequestListener 既に上記機能を担うUIPartsActionListener
      */
     void setGroupListener(UIPartsActionListener itemRequestListener);
    
      
     /**
      * 選択値を保持するフィールドにSetする<BR>
      * 本メソッドに渡された値をラジオボタン、トグルリストの選択値として保持します。<BR>
      * <BR>
      * [機  能] 選択値のセット<BR>
      * [解  説] 
      * [備  考] 
      * 
      * @param selectedValue 選択値
      */  
     void setValue(String selectedValue);

     /**
      * 選択値を保持するフィールドから取得する<BR>
      * ラジオボタン、トグルリストの選択値を保持するフィールドから保持値を取得します。<BR>
      * <BR>
      * [機  能] 選択値の取得<BR>
      * [解  説] 
      * [備  考] 
      * 
      * @return 選択値
      */     
     String getValue();
}
