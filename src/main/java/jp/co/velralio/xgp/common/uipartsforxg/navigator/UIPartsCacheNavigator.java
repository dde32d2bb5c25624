package jp.co.velralio.xgp.common.uipartsforxg.navigator;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePageScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsWindowRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * パーツキャッシュナビゲータUIパーツのAPI宣言です。
 *
 */
public interface UIPartsCacheNavigator extends UIPartsCachePageScroll, UIPartsView {
    /**
     * 全ページ数を設定します。
     * @param allpageNum ページ数
     */
    public void  setAllPageCount(int allpageNum);

    /**
     * 全ページ数を返します。
     * @return 全ページ数
     */
    public int getAllPageCount();

    /**
     * 指定したウィンドウ部品を、キャッシュページ、パーツキャッシュ領域及び、パーツキャッシュ状態場マップから削除します。
     * @param container UIPartsWindowContainerインスタンス
     */
    public void remove(UIPartsWindowContainer container);

    /**
     * 指定したウィンドウIDのウィンドウ部品を、キャッシュページ、パーツキャッシュ領域及び、パーツキャッシュ状態場マップから削除します。
     * @param windowID 削除するウィンドウ部品のウィンドウＩＤ
     */
    public void remove(String windowID);

    /**
     * 全てのウィンドウ部品を、キャッシュページ、パーツキャッシュ領域及び、パーツキャッシュ状態場マップより削除します。
     */
    public void removeAll();

    /**
     * UIPartsの生成に使用したリソースを解放する
     */
    public void destroy();

    /**
     * アクティブウィンドウ部品を返します。
     * @return UIPartsWindowContainerインスタンス
     */
    public UIPartsWindowContainer getSelectedWindow();

    /**
     * 全ウィンドウ部品の取得。
     * @return UIPartsWindowContainer配列
     */
    public UIPartsWindowContainer[] getAllWindow();

    /**
     * 使用可能状態にします。
     */
    public void create();

    /**
     * パーツキャッシュにパーツキャッシュ状態を登録します。
     * @param container UIPartsWindowContainer
     */
    public void add(UIPartsWindowContainer container);

    /**
     * ナビゲーター上クリック領域の数を設定します。
     * @param num クリック領域の数
     */
    public void setButtonCount(int num);

    /**
     * ナビゲーター上のクリック領域の数を返します。
     * @return クリック領域の数
     */
    public int getButtonCount();

    /**
     * アクティブウィンドウ部品のDSDKコールバックをハンドリングするオブジェクトを指定します。
     * @param listener オブジェクト
     */
    public void setWindowRequestListener(UIPartsWindowRequestListener listener);

    /**
     * アクティブウィンドウ部品のDSDKコールバックをハンドリングするオブジェクトを返します。
     * @return WindowRequestListenerインスタンス
     */
    public UIPartsWindowRequestListener getWindowRequestListener();

    /**
     * 指定したＩＤのパーツキャッシュ状態を返します。
     * @param windowID 　取得するパーツキャッシュ状態のID
     * @return 　UIPartsWindowContainerインスタンス
     */
    public UIPartsWindowContainer getWindowContainerByID(String windowID);

    /**
     * ナビゲーター上の、現在ページ番号を取得します。
     * @return 　現在ページ番号
     */
    public int getCurrentPage();

    /**
     * ナビゲーター上の、現在ページを設定します。
     * @param currentPage 　現在ページ番号
     */
    public void setCurrentPage(int currentPage);

    /**
     * パーツキャッシュ上になければならないパーツキャッシュ状態の最小ページ番号を返します。
    *                 ナビゲーターの現在表示ページ番号には依存しません。
     * @return 　最小ページ番号
     */
    public int getFarPageNumber();

    /**
     * 指定した位置のUIパーツをパーツキャッシュ状態マップ＆キャッシュページから削除します。
     * @param position 削除位置
     */
    public void remove(int position);

    /**
     * UIパーツを、ナビゲーターに表示します。
     */
    public void show();

    /**
     * 　現在のアクティブウィンドウ部品IDを返します。
     * @return 　ID
     */
    public String getCurrentWindowId();

    /**
     * キャッシュページを追加します。
     * @param page キャッシュページ
     */
    public void addPage(UIPartsCachePage page);

    /**
     * 追加されている全キャッシュページを取得し、ページ番号と対応する、キャッシュページ配列を返します。
     * @return キャッシュページ配列
     */
    public UIPartsCachePage[] getAllPage();

    /**
     * 指定されたページ番号のキャッシュページを返します。
     * @param pageNumber ページ番号
     * @return キャッシュページ
     */
    public UIPartsCachePage getPage(int pageNumber);

    /**
     * WindowIDを取得します。
     * @return WindowID
     */
    public String getFarWindowId();
    /**
     * イベントを送信します。
     * @param windowId 　ID
     * @param eventId イベントID
     * @throws UIPartsException 　UIPartsExceptionインスタンス
     */
    public void sendEvent(String windowId, String eventId) throws UIPartsException;
}
