package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] UIPartsWindow用のイベントリスナインターフェース<BR>
 * [解  説] Popup表示されるWindowのデータセットを行うクラス<BR>
 * 
 * [備  考]<BR>
 *
 */
public interface UIPartsWindowRequestListener
{
    /**
     * 要求されたステートロジックをセットする<BR>
     * <BR>
     * [機  能] UIPartsWindowのデータセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param wId ウィンドウID
     * @param systemEvent 発生元
     * @throws UIPartsException 
     */
    void windowRequestAction(String wId, UIPartsSystemEvent systemEvent) 
        throws UIPartsException;

    /**
     * スタブファイルを保存<BR>
     * <BR>
     * [機  能] スタブファイルを保存用ファイルにコピー<BR>
     * [解  説] ダイナミックに変更するクラスがstubに存在する場合、その変更を<BR>
     * 保存ステートに反映されるメソッド<BR>
     * [備  考] 
     *
     */
    void postCleaning();
        
}
