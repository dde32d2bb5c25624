package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.Map;

import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;

/**
 * 画面の抽象クラス。
 */
public abstract class Screen {

    /** The win. */
    protected UIPartsWindow win;

    /**
     * Instantiates a new screen.
     */
    public Screen() {
        // Runs during construction, so a subclass override of createWindow sees its own fields
        // still uninitialised.
        win = createWindow();
    }

    /**
     * UIPartsWindowインスタンスを生成。
     * 
     * @return the UI parts window
     */
    protected UIPartsWindow createWindow() {
        // Sized to the root frame by default; subclasses may reset the rect in createGUI.
        UIPartsWindowImpl window = new UIPartsWindowImpl();

        // ルートウィンドウのサイズを取得
        Component rootFrame = UIPartsSystem.getInstance().getRootFrame();
        // ウィンドウのサイズを設定
        ((UIPartsComponent) window).setRect(new Rect(rootFrame.getX(), rootFrame.getY(), rootFrame
            .getWidth(), rootFrame.getHeight()));

        return window;
    }

    /**
     * 画面を表示。
     */
    public void showGUI() {
        win.show();
    }

    /**
     * 画面を削除。
     */
    public void destroyGUI() {
        // After this, win is null, so showGUI, repaint, setEnabled, isEnabled or disposeGUI would
        // throw NullPointerException.
        win.destroy();
        win = null;
    }

    /**
     * 画面を解放。
     */
    public void disposeGUI() {
        // Does not clear win, unlike destroyGUI.
        win.dispose();
    }

    /**
     * 画面データをセット。
     * 
     * @param screenData
     *            the new screen data
     */
    public abstract void setScreenData(Map screenData);

    /**
     * 画面要素のGUIを構築。
     * 
     * @throws UIActionException
     *             the UI action exception
     * @throws XGAplException
     */
    public abstract void createGUI() throws UIActionException, XGAplException;

    /**
     * 画面のIDを取得。
     * 
     * @return the screen id
     */
    public abstract String getScreenId();

    /**
     * 画面をEnabledにする。
     * 
     * @param b
     *            画面をEnabledにする。
     */
    public void setEnabled(boolean b) {
        ((UIPartsComponent) win).setEnabled(b);
    }

    /**
     * 画面を再描画。
     */
    public void repaint() {
        ((UIPartsComponent) win).repaint();
    }

    /**
     * 画面がEnabledかどうか判定をする。
     * 
     * @return 画面がEnabledな場合は true
     */
    public boolean isEnabled() {
        // Cast assumes the window from createWindow also implements UIPartsComponent.
        return ((UIPartsComponent) win).isEnabled();
    }

    /**
     * アクションを実行。
     * 
     * @param actionEvent
     *            アクションイベント
     * 
     * @return アクション結果
     * 
     * @throws UIActionException
     *             UIアクションでの例外
     * @throws XGAplException
     *             the xG apl exception
     */
    public abstract ActionResult doAction(UIPartsActionEvent actionEvent)
        throws UIActionException, XGAplException;

    /**
     * 本体画面ifからの通知受取を検知する際、画面情報を更新しに行く必要があるかを返す。サブクラスで上書き可能。
     * 
     * @param eventId
     *            本体画面ifからの通知
     * @return true: 画面情報が要更新の場合 false: 更新不要の場合
     */
    public boolean isNecessaryUpdateCheck(int eventId) {
        // Default makes every notification trigger a refresh; subclasses return false to skip some
        // event IDs.
        return true;
    }

}
