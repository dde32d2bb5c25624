package jp.co.velralio.xgp.common.uipartsforxg;

/**
 * [機  能] UIPartsPage用のイベントリスナインターフェース<BR>
 * [解  説] UIPartsPage、YesNoListのページの読み込み<BR>
 * を扱う。<BR>
 * 遷移のタイミング<BR>
 * 0.UIPartsPage.setCurrentPage()<BR>
 * 1.UIPartsPage.dataCleaning()<BR>
 * 2.UIPartsPageRequestListener.pageRequestAction()<BR>
 * 3.UIPartsPage.dataSetting()<BR>
 *
 * アプリの実装者は<BR>
 * 以下のようなものを前提としている<BR>
 * 特にバトンがある場合はListingClassにStatic変数してあるローカルRef<BR>
 * に一旦保持<BR>
 * StateClass → ListingClass → stub → data → stub → data ・・・ <BR>
 * を各UiPartsPageにPageIdを判断させて代入する。<BR>
 * 
 * UiPartsPage.setStubList("1.stub", "2.stub", ,,,) でstubを登録<BR>
 * UiPartsPage.addStubList(1, pageRequestAction) でstubに対応する<BR>
 * 処理が呼ばれる<BR>
 * UiPartsPage.searchStubList("2.stub").load...... でdataがstubに<BR>
 * ロードされる<BR>

 * UiPartsPage.searchStubList("2.stub").update() でupdateする<BR>
 * これらの一貫性を守るのは設計者に任せる<BR>
 * ListingClassが自分のListingClassに含 UiPartsPage<BR>
 * を自分自身で保持し、<BR>
 * Listingは各UiPartsPageを呼び分け、<BR>
 * StateClassがSingletonを<BR>
 * 使う。<BR>
 * [備  考] 
 *
 */
public interface UIPartsPageRequestListener
{
    /**
     * 要求されたステートロジックをセットする<BR>
     * <BR>
     * [機  能] UIPartsPageのデータセット<BR>
     * [解  説] 
     * [備  考] 
     *
     * @param pageNumber ページ番号
     * @param systemEvent 発生元
     * @throws UIPartsException 
     */
    void pageRequestAction(int pageNumber, UIPartsSystemEvent systemEvent) 
        throws UIPartsException;

    /**
     * スタブファイルを保存<BR>
     * <BR>
     * [機  能] スタブファイルを保存用ファイルにコピー<BR>
     * [解  説] 
     * [備  考] 
     *
     */
    void postCleaning();

}
