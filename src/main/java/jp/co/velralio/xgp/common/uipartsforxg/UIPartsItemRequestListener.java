package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] UIPartsItem毎のイベントリスナインターフェース<BR>
 * [解  説] 各UIPartsImpl生成時にこのリスナを持ち、アイテムのタイトルを<BR>
 * 知らない場合はこのリスナをコールする。<BR>
 * アイテムを生成したクラス中で、アイテム毎に保持しないUIPartsImpl(これはS/Wで<BR>
 * あるので生成クラスでなんとかなる)、アイテム数が膨大すぎて保持しきれないUI<BR>
 * Parts(これは生成クラスではどうしようもないので)をこのクラスに対応してもらう。<BR>
 * 1ペインの最大アイテム数がある程度の数に限定されている場合は別にしなくても<BR>
 * よい。<BR>
 * [備  考] 
 *
 */
public interface UIPartsItemRequestListener
{
    /**
     * 要求されたアイテムを設定する<BR>
     * <BR>
     * [機  能] DSDKアイテムの状態設定<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param targetId UIPartsItemid
     * @param pageNumber ページ番号
     * @param systemEvent 発生元
     * @throws UIPartsException 
     */
    void itemRequestAction(int targetId, int pageNumber, UIPartsSystemEvent systemEvent) 
        throws UIPartsException;  
    
    /**
     * スタブファイルを保存用のファイルにファイルコピーする<BR>
     * <BR>
     * [機  能] ファイルコピーする<BR>
     * [解  説] 
     * [備  考] 
     */
    void postCleaning();
}
