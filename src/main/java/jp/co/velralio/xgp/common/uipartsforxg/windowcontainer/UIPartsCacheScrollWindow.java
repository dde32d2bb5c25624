/*
 * Implements a paged scroll window that keeps one window container per page number in a map keyed
 * by that number as a string, shows the current page and hides the other pages up to the page
 * count. create() builds default page up and down buttons at the right edge and attaches a
 * ScrollButtonListener to every paging button present, so buttons must be set before create() for
 * their clicks to page. Each click moves currentPage, asks the page request listener for a missing
 * page, calls the matching user listener, then runs show(). show() recomputes button visibility
 * and enablement and switches pages. removeAll() sets a flag that turns show() and repaint() into
 * no-ops.
 */
package jp.co.velralio.xgp.common.uipartsforxg.windowcontainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.ImageIcon;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheScroll;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsArrowButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;

/**
 *
 * このクラスは、1ページずつ動的に追加・ロード・表示・削除が行われる
 * スクロールウィンドウを表す。
 * ページアクセス時に、特定ページの追加・削除を行う場合には、ページリクエストイベントを
 * 利用して動的にUIPartsWindowContainerの追加処理を実装することが出来る。
 */
public class UIPartsCacheScrollWindow extends UIPartsVirtualWindow
                                      implements UIPartsCacheScroll {

    /** 現在選択ページを示す属性 */
    public static final String ATTR_CURRENT_PAGE =
                                            AttributesConstant.ATTR_CURRENT_PAGE;
    /** 全ページ数を示す属性 */
    public static final String ATTR_ALL_PAGE_COUNT =
                                            AttributesConstant.ATTR_ALL_PAGE_COUNT;
    /** 追加・削除を考慮した最大のページ番号を示す属性 */
    public static final String ATTR_FAR_PAGE_NUMBER =
                                        AttributesConstant.ATTR_FAR_PAGE_NUMBER;

    /** ページ送りボタンのコマンド */
    private static final String pageUpCommand    = "page.up";

    /** ページ戻しボタンのコマンド */
    private static final String pageDownCommand = "page.down";

    /** MAXページへ戻しボタンのコマンド */
    private static final String maxUpCommand    = "max.up";

    /** MAXページ送りボタンのコマンド */
    private static final String maxDownCommand = "max.down";

    /** スクロール上ボタンのアクション */
    public static final String ACTION_SCROLL_WINDOW_UP =
                                        AttributesConstant.ACTION_SCROLL_WINDOW_UP;

    /** スクロール下ボタンのアクション */
    public static final String ACTION_SCROLL_WINDOW_DOWN =
                                        AttributesConstant.ACTION_SCROLL_WINDOW_DOWN;
    /** スクロールMAX上ボタンのアクション */
    public static final String ACTION_SCROLL_WINDOW_MAXUP =
                                        AttributesConstant.ACTION_SCROLL_WINDOW_MAXUP;
    /** スクロールMAX下ボタンのアクション */
    public static final String ACTION_SCROLL_WINDOW_MAXDOWN =
                                        AttributesConstant.ACTION_SCROLL_WINDOW_MAXDOWN;

    /** 縦スクロール領域表示形式 **/
    public static final String ATTR_SCROLL_VERTICAL_VIEW_TYPE =
                            AttributesConstant.ATTR_SCROLL_VERTICAL_VIEW_TYPE;
    /** 自動スクロール */
    public static final String SCROLL_VERTICAL_VIEW_AUTO =
                                AttributesConstant.SCROLL_VERTICAL_VIEW_AUTO;
    /** 固定スクロール */
    public static final String SCROLL_VERTICAL_VIEW_FIX =
                                        AttributesConstant.SCROLL_VERTICAL_VIEW_FIX;

    /** 内部属性キーの文字列表 */
    private static final String[] attributeKeys =
        {
            UIPartsVirtualWindow.ATTR_ID,
            UIPartsVirtualWindow.ATTR_TITLE,
            UIPartsVirtualWindow.ATTR_VISIBLE,
            UIPartsVirtualWindow.ATTR_RECT_X,
            UIPartsVirtualWindow.ATTR_RECT_Y,
            UIPartsVirtualWindow.ATTR_RECT_W,
            UIPartsVirtualWindow.ATTR_RECT_H,
            UIPartsVirtualWindow.ATTR_ENABLE,
            UIPartsVirtualWindow.ATTR_PAGE_NUMBER,
            ATTR_CURRENT_PAGE,
            ATTR_ALL_PAGE_COUNT,
            ATTR_FAR_PAGE_NUMBER,
            ATTR_SCROLL_VERTICAL_VIEW_TYPE
        };

    /**
     * このコンポーネントのキーの配列を取得する。
     *
     * @return 属性リスト
     *
     * @see jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant
     */
    public List getKeyList() {
        // Arrays.asList returns a fixed-size list backed by the shared static key array, so
        // callers cannot add or remove entries, and a set on the list would change the array for
        // every instance.
        return Arrays.asList(attributeKeys);
    }

    /**  ウィンドウコンテナ */
    private Map pageWindows;

    /** 現在のページ番号 */
    private int currentPage = 0;

    /** スクロール上ボタンリスナ */
    private UIPartsActionListener scrollUpListener;

    /** スクロール下ボタンリスナ */
    private UIPartsActionListener scrollDownListener;

    /** MAXスクロール上ボタンリスナ */
    private UIPartsActionListener maxUpListener;

    /** MAXスクロール下ボタンリスナ */
    private UIPartsActionListener maxDownListener;

    /** 作成フラグ */
    private boolean createFlag = false;

    /** イベントソースにセットするもの **/
    private Object eventSource;

    /** 表示時に再描画を行う */
    private boolean windowRepaintMode = true;

    /** ページング領域のボタンを表示状態にする。 */
    private boolean pagingButtonsShown = false;

    /** インスタンスの初期化 */
    public UIPartsCacheScrollWindow() {
        super();
        // Keys are String.valueOf(pageNumber), so page 3 is stored under "3"; every lookup in this
        // class builds the key the same way, and a key built any other way would miss.
        this.pageWindows = new HashMap();
        // The window itself becomes the source of each page request event that
        // ScrollButtonListener fires.
        this.eventSource = this;
    }

    /**
     * 属性を取得します。
     *
     * @param key 属性名
     *
     * @return 属性値
     */
    public String getAttribute(String key) {
        String              value   = "";

        // These four keys are computed from live state on each call, so they follow the page
        // count, current page, registered pages and display type; any other key is answered by the
        // parent.
        if (key.equals(ATTR_ALL_PAGE_COUNT)) {
            value = String.valueOf(getAllPageCount());
        } else if (key.equals(ATTR_CURRENT_PAGE)) {
            value = String.valueOf(getCurrentPage());
        } else if (key.equals(ATTR_FAR_PAGE_NUMBER)) {
            // Becomes the text of Integer.MIN_VALUE when no page container is registered, because
            // getFarPageNumber returns that for an empty map.
            value = String.valueOf(getFarPageNumber());
        } else if (key.equals(ATTR_SCROLL_VERTICAL_VIEW_TYPE)) {
            // The boolean flag is turned back into the attribute strings: true gives the fixed
            // value and false the automatic one.
            if (isScrollDisplayType()) {
                value = SCROLL_VERTICAL_VIEW_FIX;    // 固定表示
            } else {
                value = SCROLL_VERTICAL_VIEW_AUTO;  // 自動表示
            }
        } else {
            value = super.getAttribute(key);
        }

        return value;
    }

    /**
     * 属性を設定します。
     *
     * <p>値が与えられていない場合は、初期値が有効になります。</p>
     *
     * @param attrs 属性値
     * @exception UIPartsException ・属性で指定した値が不正な場合
     *                             ・必須の属性の記述がない場合
     */
    public void setAttributes(Map attrs) throws UIPartsException {
        // 設定前処理
        if (attrs.containsKey(ATTR_ALL_PAGE_COUNT)) {
            // Any failure while reading the value, such as a non-numeric string or a value that is
            // not a String, is rethrown as a BAD_PARAMETER UIPartsException.
            try {
                setAllPageCount(Integer.parseInt((String)attrs.get(ATTR_ALL_PAGE_COUNT)));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                                        e, "ATTR_ALL_PAGE_COUNT is wrong.");
            }
            // Each consumed key is removed from the caller's map before the parent's setAttributes
            // runs, so the parent never sees it; the map passed in is changed by this call.
            attrs.remove(ATTR_ALL_PAGE_COUNT);
        }

        // The current page is stored as given, with no check against the page count; show() and
        // the buttons treat it as a 0-based index, so 2 with a count of 3 is the last page.
        if (attrs.containsKey(ATTR_CURRENT_PAGE)) {
            try {
                setCurrentPage(Integer.parseInt((String)attrs.get(ATTR_CURRENT_PAGE)));

            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                                    e, "ATTR_PAGE_NUMBER is wrong.");
            }
            attrs.remove(ATTR_CURRENT_PAGE);
        }

        // A value that is neither the fixed nor the automatic string leaves the display type
        // unchanged, yet the key is still removed below.
        if (attrs.containsKey(ATTR_SCROLL_VERTICAL_VIEW_TYPE)) {
            String value = (String)attrs.get(ATTR_SCROLL_VERTICAL_VIEW_TYPE);
            if (value.equals(SCROLL_VERTICAL_VIEW_FIX)) {
                setScrollDisplayType(true);
            } else if (value.equals(SCROLL_VERTICAL_VIEW_AUTO)) {
                setScrollDisplayType(false);
            }
            attrs.remove(ATTR_SCROLL_VERTICAL_VIEW_TYPE);
        }

        // 継承元のsetAttributesとの処理を利用
        super.setAttributes(attrs);
    }

    /**
     * 初期化処理（継承元のcreateメソッド）。
     */
    public void create() {
        // A button supplied earlier through setPageUpButton is kept and only gets a
        // ScrollButtonListener; otherwise a 72x32 button is built at the top-right corner, e.g. x
        // = 400 - 72 = 328 for a 400-wide window.
        if (pageUpButton == null) {
            pageUpButton = new UIPartsButtonImpl();
            pageUpButton.setRect(new Rect(getRect().getWidth() - 72, 0, 72, 32));
            pageUpButton.setActionCommand(this.pageUpCommand);
            pageUpButton.setUIPartsAttributeIcon(
                getUIPartsAttributeIcon(UIPartsArrowButton.IconType.UP_TRIANGLE, pageUpButton));

            pageUpButton
                    .setShapeString("uiparts.updownbuttonset.shape.UPBUTTON");
            pageUpButton.setWink(true);
            pageUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
                    new ScrollButtonListener());
            super.add(pageUpButton);
        } else {
            // This is the only place a supplied page up button gets its ScrollButtonListener;
            // setPageUpButton does not attach one.
            pageUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
                    new ScrollButtonListener());
        }

        if (pageDownButton == null) {
            pageDownButton = new UIPartsButtonImpl();
            // The default page down button sits at the bottom-right corner at y = height - 32,
            // e.g. 300 - 32 = 268 for a 300-high window.
            pageDownButton.setRect(new Rect(getRect().getWidth() - 72, getRect().getHeight() - 32, 72, 32));
            pageDownButton.setActionCommand(this.pageDownCommand);
            pageDownButton.setUIPartsAttributeIcon(
                getUIPartsAttributeIcon(UIPartsArrowButton.IconType.DOWN_TRIANGLE, pageDownButton));
            pageDownButton.setShapeString("uiparts.updownbuttonset.shape.DOWNBUTTON");
            pageDownButton.setWink(true);
            pageDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
                    new ScrollButtonListener());
            super.add(pageDownButton);
        } else {
            pageDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
                    new ScrollButtonListener());
        }

        // No default max buttons are built; they only act as paging buttons if set through
        // setMaxPageUpButton or setMaxPageDownButton before create() reaches this point.
        if (maxPageUpButton != null) {
            maxPageUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
                    new ScrollButtonListener());
        }

        if (maxPageDownButton != null) {
            maxPageDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN,
                    new ScrollButtonListener());
        }

        // 継承元のcreateメソッドを利用
        super.create();

        // With the automatic display type and at most one page there is nothing to page, so every
        // paging button is taken out of the window and pagingButtonsShown stays false, which makes
        // show() and setNavigationEnabled leave the buttons alone; the fixed type keeps them even
        // for a single page.
        if (!this.scrollDisplayType && (getAllPageCount() <= 1)) {
            pagingButtonsShown = false;
            if (pageUpButton != null) {
                super.removeComponent(pageUpButton);
            }
            if (pageDownButton != null) {
                super.removeComponent(pageDownButton);
            }
            if (maxPageUpButton != null) {
                super.removeComponent(maxPageUpButton);
            }
            if (maxPageDownButton != null) {
                super.removeComponent(maxPageDownButton);
            }
        } else {
            pagingButtonsShown = true;
        }

        // add() reads this flag: containers added after this point are created and hidden at once.
        this.createFlag = true;
    }

    /**
     * ボタンの中央に配置した矢印アイコンを生成する。
     *
     * @param type 矢印アイコンの種類
     * @param button アイコンを配置するボタン
     *
     * @return 属性アイコン
     */
    private UIPartsAttributeIcon getUIPartsAttributeIcon(UIPartsArrowButton.IconType type,
                                                         UIPartsButton button) {
        // The icon is centred in the button as buttonWidth / 2 - iconWidth / 2 with integer
        // division, e.g. a 72-wide button and a 20-wide icon give 36 - 10 = 26, and a 15-wide icon
        // gives 36 - 7 = 29.
        int width = type.getIconSize().getWidth();
        int height = type.getIconSize().getHeight();
        UIPartsBMPIcon icon = new UIPartsBMPIcon(type.getIconId());
        icon.setX(button.getRect().getWidth() / 2 - width / 2);
        icon.setY(button.getRect().getHeight() / 2 - height / 2);
        UIPartsAttributeIcon attributeIcon = new UIPartsAttributeIcon();
        attributeIcon.setIcon(icon);
        return attributeIcon;
    }

    /**
     * スクロールウィンドウを画面に表示する。<br>
     * 継承元のshowメソッドは使用不可とする。<br>
     * 非表示設定されていても、強制的にshowSelf()を呼び、そのウィンドウを画面に表示する。
     */
    public void show() {
        // After removeAll() the window is never shown again; repaint() has the same guard.
        if (removed) {
            return;
        }

        // ボタンをもとに戻す。
        if (pagingButtonsShown) {
            // Visibility is recomputed on each show because the page count may have changed since
            // create(): with the automatic type and the count dropped to 1, the buttons are
            // hidden. Buttons removed in create() are not re-added, since this block runs only
            // when pagingButtonsShown is true.
            boolean visible = true;
            if (!this.scrollDisplayType && (getAllPageCount() <= 1)) {
                visible = false;
            }
            if (this.pageUpButton != null) {
                this.pageUpButton.setVisible(visible);
            }
            if (this.pageDownButton != null) {
                this.pageDownButton.setVisible(visible);
            }
            if (this.maxPageUpButton != null) {
                this.maxPageUpButton.setVisible(visible);
            }
            if (this.maxPageDownButton != null) {
                this.maxPageDownButton.setVisible(visible);
            }
        }

        // Enablement follows the 0-based current page: with a count of 3, page 0 gives up off and
        // down on, page 2 gives up on and down off, page 1 both on; a count of 0 or 1 meets the
        // second branch and turns both off. Up buttons move towards page 0, down buttons towards
        // the last page.
        if (!isEnabled()) {
            setNavigationEnabled(false, false);
        } else if (currentPage <= 0 && currentPage >= getAllPageCount() - 1) {
            setNavigationEnabled(false, false);
        } else if (currentPage <= 0) {
            setNavigationEnabled(false, true);
        } else if (currentPage >= getAllPageCount() - 1) {
            setNavigationEnabled(true, false);
        } else {
            setNavigationEnabled(true, true);
        }

        super.showSelf();

        // Only numbers 0 to count - 1 are visited: the current one is shown, every other
        // registered one is disposed, and a container with a number outside that range is left as
        // it is. Missing pages are skipped here; requests for them happen only in
        // ScrollButtonListener.
        for (int i = 0; i < getAllPageCount(); i++) {
            UIPartsWindowContainer window = (UIPartsWindowContainer) pageWindows
                    .get(String.valueOf(i));

            if (i == getCurrentPage()) {
                if (window != null) {
                    window.show();
                }
            } else {
                if (window != null) {
                    window.dispose();
                }
            }
        }

        // With the repaint mode off, the front dialog is not repainted here and the caller is left
        // to repaint; ScrollButtonListener repaints after its own show() either way.
        if (isWindowRepaintMode()) {
            UIPartsSystem.getInstance().repaintFrontDialog(getWindow());
        }
    }

    /**
     * スクロールウィンドウを画面から消す。<br>
     * 継承元のdisposeメソッドを呼び、再描画モードの場合は画面を再描画する。
     */
    public void dispose() {
        super.dispose();

        // dispose() uses the same repaint mode as show(), so showing and hiding either both
        // repaint the front dialog or both leave it to the caller.
        if (isWindowRepaintMode()) {
            UIPartsSystem.getInstance().repaintFrontDialog(getWindow());
        }
    }

    /**
     * このコンポーネントに、指定のアクション・リスナを登録する。<br>
     * <br>
     * 設定可能なアクション<br>
     * ACTION_SCROLL_WINDOW_UP スクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_DOWN スクロール下ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXUP MAXスクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXDOWN MAXスクロール下ボタンのアクション<br>
     *
     * @param key アクションキーの文字列
     * @param listener UIPartsActionListenerのインスタンス
     *
     * @see #removeActionListener(String)
     * @see #getActionListener(String)
     * @see #getActionKeys()
     */
    public void setActionListener(String key, UIPartsActionListener listener) {

        // Only the four scroll action keys are stored; any other key is ignored without error, and
        // passing a null listener has the same effect as removeActionListener.
        if (key.equals(ACTION_SCROLL_WINDOW_UP)) {
            this.scrollUpListener = listener;
        } else if (key.equals(ACTION_SCROLL_WINDOW_DOWN)) {
            this.scrollDownListener = listener;
        } else if (key.equals(ACTION_SCROLL_WINDOW_MAXUP)) {
            this.maxUpListener = listener;
        } else if (key.equals(ACTION_SCROLL_WINDOW_MAXDOWN)) {
            this.maxDownListener = listener;
        }

    }

    /**
     * このコンポーネントに、設定可能なアクション・キーの文字列の配列を取得する。<br>
     * <br>
     * 取得可能なアクション<br>
     * ACTION_SCROLL_WINDOW_UP スクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_DOWN スクロール下ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXUP MAXスクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXDOWN MAXスクロール下ボタンのアクション<br>
     *
     * @return 文字列配列
     *
     * @see #setActionListener(String, UIPartsActionListener)
     */
    public String[] getActionKeys() {
        // A new array is built on each call, so a caller changing it does not affect later calls.
        String[] keys = {ACTION_SCROLL_WINDOW_UP, ACTION_SCROLL_WINDOW_DOWN,
                         ACTION_SCROLL_WINDOW_MAXUP, ACTION_SCROLL_WINDOW_MAXDOWN};
        return keys;
    }

    /**
     * このコンポーネントに登録した、指定のアクション・リスナを取得する。<br>
     * <br>
     * 取得可能なアクション<br>
     * ACTION_SCROLL_WINDOW_UP スクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_DOWN スクロール下ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXUP MAXスクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXDOWN MAXスクロール下ボタンのアクション<br>
     *
     * @param key アクションキーの文字列
     *
     * @return UIPartsActionListenerのインスタンス
     *
     * @see #setActionListener(String, UIPartsActionListener)
     */
    public UIPartsActionListener getActionListener(String key) {
        // Unknown keys return null, the same as a known key with no listener set.
        UIPartsActionListener listener = null;

        if (key.equals(ACTION_SCROLL_WINDOW_UP)) {
            listener = this.scrollUpListener;
        } else if (key.equals(ACTION_SCROLL_WINDOW_DOWN)) {
            listener = this.scrollDownListener;
        } else if (key.equals(ACTION_SCROLL_WINDOW_MAXUP)) {
            listener = this.maxUpListener;
        } else if (key.equals(ACTION_SCROLL_WINDOW_MAXDOWN)) {
            listener = this.maxDownListener;
        }

        return listener;
    }

    /**
     * このコンポーネントに登録した、指定のアクション・リスナを解除する。<br>
     * <br>
     * 設定可能なアクション<br>
     * ACTION_SCROLL_WINDOW_UP スクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_DOWN スクロール下ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXUP MAXスクロール上ボタンのアクション<br>
     * ACTION_SCROLL_WINDOW_MAXDOWN MAXスクロール下ボタンのアクション<br>
     *
     * @param key アクションキーの文字列
     *
     * @see #setActionListener(String, UIPartsActionListener)
     */
    public void removeActionListener(String key) {
         // Unknown keys are ignored, so removing an unsupported action does nothing.
         if (key.equals(ACTION_SCROLL_WINDOW_UP)) {
            this.scrollUpListener = null;
        } else if (key.equals(ACTION_SCROLL_WINDOW_DOWN)) {
            this.scrollDownListener = null;
        } else if (key.equals(ACTION_SCROLL_WINDOW_MAXUP)) {
            this.maxUpListener = null;
        } else if (key.equals(ACTION_SCROLL_WINDOW_MAXDOWN)) {
            this.maxDownListener = null;
        }
    }

    /**
     * 現在選択されているページのページ番号を取得する。
     *
     * @return ページ番号
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 現在のページ番号を設定する。
     *
     * @param currentPage ページ番号
     */
    public void setCurrentPage(int currentPage) {
        // No range check is made and nothing is repainted; the new page takes effect at the next
        // show() or repaint().
        this.currentPage = currentPage;
    }

    /**
     * 指定されたページ番号のウィンドウコンテナを取得する。
     *
     * @param pageNumber ページ番号
     *
     * @return ウィンドウコンテナ
     */
    public UIPartsWindowContainer getWindowContainerByPageNumber(int pageNumber) {
        // Returns null when no container is registered for that number, such as a page not yet
        // requested or already removed.
        return (UIPartsWindowContainer)pageWindows.get(String.valueOf(pageNumber));
    }

    /**
     * 指定されたコンポーネントを再描画する。
     */
    public void repaint() {
        if (removed) {
            return;
        }

        // Repainting means running the full show(), so visibility, enablement and page switching
        // are all recomputed.
        show();
    }

    /**
     * 指定されたウィンドウコンテナを追加する。
     *
     * @param windowContainer ウィンドウコンテナ
     */
    public void add(UIPartsWindowContainer windowContainer) {

        // The container's own page number decides its slot; a second container with the same
        // number replaces the first in the map, and the first is then no longer found by page
        // lookups.
        int pageNumber = windowContainer.getPageNumber();

        pageWindows.put(String.valueOf(pageNumber), windowContainer);
        super.add(windowContainer);

        // Before create() the container is only registered; after it, the new container is created
        // and disposed at once so it stays hidden until show() makes it the current page.
        if (isCreateFlag()) {
            windowContainer.create();           // コンテナ生成
            windowContainer.dispose();          // いったん非表示にする
        }
    }

    /**
     * この画面遷移に属する全ての画面配置情報を取得する。
     *
     * @return 画面配置情報の配列
     */
    public UIPartsWindowContainer[] getAllWindow() {
        // The array follows the map's iteration order, not page order, so index i is not
        // necessarily page i.
        UIPartsWindowContainer[] containers =
            new UIPartsWindowContainer[pageWindows.values().size()];
        Object values[] = pageWindows.values().toArray();
        // テーブルの値の読み出し・設定
        for (int i=0; i < pageWindows.size(); i++) {
            containers[i] = (UIPartsWindowContainer)values[i];
        }
        return containers;
    }

    /**
     * カレントページのWindowContainerを返す。
     *
     * @return カレントページのWindowContainer
     */
    public UIPartsWindowContainer getSelectedWindow() {
        return (UIPartsWindowContainer)pageWindows.get(String.valueOf(getCurrentPage()));
    }

    /**
     * 対象のウィンドウコンテナをウィンドウコンテナリストから削除する。
     *
     * @param windowContainer ウィンドウコンテナ
     */
    public void remove(UIPartsWindowContainer windowContainer) {
        // The container is dropped from the map, taken out of the parent and then destroyed, in
        // that order.
        pageWindows.remove(String.valueOf(windowContainer.getPageNumber()));
        super.removeWindowContainer(windowContainer);
        windowContainer.destroy();
    }

    /**
     * 対象のウィンドウコンテナをウィンドウコンテナリストから削除する。
     *
     * @param pageNumber ページ番号
     */
    public void remove(int pageNumber) {
        // The page number must have a registered container, because the lookup result is handed on
        // unchecked to remove(UIPartsWindowContainer).
        UIPartsWindowContainer targetContainer =
            (UIPartsWindowContainer)pageWindows.get(String.valueOf(pageNumber));
        remove(targetContainer);
    }

    /**
     * The count is a stored value set by callers or through ATTR_ALL_PAGE_COUNT, not the number of
     * registered containers, which lets the buttons move to pages that are not loaded yet and
     * request them.
     */
    public int getAllPageCount() {
        return allPageCount;
    }

    public void setAllPageCount(int allPageCount) {
        this.allPageCount = allPageCount;
    }

    public UIPartsPageRequestListener getPageRequestListener() {
        return pageRequestListener;
    }

    /**
     * ScrollButtonListener calls this listener only when the page just moved to has no container,
     * passing the new 0-based page number and an event whose source is this window.
     */
    public void setPageRequestListener(UIPartsPageRequestListener requestListener) {
        this.pageRequestListener = requestListener;
    }

    /**
     * MAXページ戻しボタンを取得する。
     *
     * @return MAXページ戻しボタン
     */
    public UIPartsButton getMaxPageDownButton() {
        return this.maxPageDownButton;
    }

    /**
     * MAXページ戻しボタンを設定する。
     *
     * @param maxPageDownButton MAXページ戻しボタン
     */
    public void setMaxPageDownButton(UIPartsButton maxPageDownButton) {
        // A button set earlier is taken out of the window first, so only one max down button is
        // present; the new one gets the max down command that ScrollButtonListener matches, but
        // its ScrollButtonListener is attached only in create().
        if (this.maxPageDownButton != null) {
            super.removeComponent(this.maxPageDownButton);
        }

        this.maxPageDownButton = maxPageDownButton;
        this.maxPageDownButton.setActionCommand(this.maxDownCommand);
        this.maxPageDownButton.setWink(true);
        super.add(this.maxPageDownButton);
    }

    /**
     * MAXページ送りボタンを取得する。
     *
     * @return MAXページ送りボタン
     */
    public UIPartsButton getMaxPageUpButton() {
        return this.maxPageUpButton;
    }

    /**
     * MAXページ送りボタンを設定する。
     *
     * @param maxPageUpButton MAXページ送りボタン
     */
    public void setMaxPageUpButton(UIPartsButton maxPageUpButton) {
        // Same replacement steps as the max down setter; the max up command makes a click jump to
        // page 0.
        if (this.maxPageUpButton != null) {
            super.removeComponent(this.maxPageUpButton);
        }

        this.maxPageUpButton = maxPageUpButton;
        this.maxPageUpButton.setActionCommand(this.maxUpCommand);
        this.maxPageUpButton.setWink(true);
        super.add(this.maxPageUpButton);
    }

    /**
     * ページ戻しボタンを取得する。
     *
     * @return ページ戻しボタン
     */
    public UIPartsButton getPageDownButton() {
        return this.pageDownButton;
    }

    /**
     * ページ戻しボタンを設定する。
     *
     * @param pageDownButton ページ戻しボタン
     */
    public void setPageDownButton(UIPartsButton pageDownButton) {
        if (this.pageDownButton != null) {
            super.removeComponent(this.pageDownButton);
        }

        // The icon is re-centred only when a resource suffix is configured; any failure here, such
        // as a button without an attribute icon, is printed and the button is still installed
        // below.
        String suffix = AppConfig.getResourceSuffix();
        if (suffix != null) {
            // リソース差し替え時に、アイコンをボタン中央に配置し直す
            try {
                UIPartsAttributeIcon icon = pageDownButton.getUIPartsAttributeIcon();
                ImageIcon iconImage = icon.getIcon(AttributeType.NONE);
                String iconType = pageDownButton.getAttribute(AttributesConstant.ATTR_ATTRICON);
                int w = 0;
                int h = 0;
                if (iconType.equals(UIPartsArrowButton.IconType.ICON_NAME_DOWN_TRIANGLE)) {
                    w = UIPartsArrowButton.IconType.DOWN_TRIANGLE.getIconSize().getWidth();
                    h = UIPartsArrowButton.IconType.DOWN_TRIANGLE.getIconSize().getHeight();
                } else if (iconType.equals(UIPartsArrowButton.IconType.ICON_NAME_DOWN_ARROW)) {
                    w = UIPartsArrowButton.IconType.DOWN_ARROW.getIconSize().getWidth();
                    h = UIPartsArrowButton.IconType.DOWN_TRIANGLE.getIconSize().getHeight();
                }

                // A zero width or height means the icon name matched neither case, and that axis
                // keeps its position; otherwise x = (buttonWidth - w) / 2, e.g. (72 - 16) / 2 =
                // 28.
                if (w != 0) {
                    iconImage.setX((pageDownButton.getRect().getWidth() - w) / 2);
                }
                if (h != 0) {
                    iconImage.setY((pageDownButton.getRect().getHeight() - h) / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No ScrollButtonListener is attached here; create() attaches it, so a button set after
        // create() pages only once create() runs again.
        this.pageDownButton = pageDownButton;
        this.pageDownButton.setActionCommand(this.pageDownCommand);
        this.pageDownButton.setWink(true);
        super.add(this.pageDownButton);
    }

    /**
     * ページ送りボタンを取得する。
     *
     * @return ページ送りボタン
     */
    public UIPartsButton getPageUpButton() {
        return this.pageUpButton;
    }

    /**
     * ページ送りボタンを設定する。
     *
     * @param pageUpButton ページ送りボタン
     */
    public void setPageUpButton(UIPartsButton pageUpButton) {
        if (this.pageUpButton != null) {
            super.removeComponent(this.pageUpButton);
        }

        // Same re-centring as in setPageDownButton, chosen by the up triangle and up arrow icon
        // names.
        String suffix = AppConfig.getResourceSuffix();
        if (suffix != null) {
            // リソース差し替え時に、アイコンをボタン中央に配置し直す
            try {
                UIPartsAttributeIcon icon = pageUpButton.getUIPartsAttributeIcon();
                ImageIcon iconImage = icon.getIcon(AttributeType.NONE);
                String iconType = pageUpButton.getAttribute(AttributesConstant.ATTR_ATTRICON);
                int w = 0;
                int h = 0;
                if (iconType.equals(UIPartsArrowButton.IconType.ICON_NAME_UP_TRIANGLE)) {
                    w = UIPartsArrowButton.IconType.UP_TRIANGLE.getIconSize().getWidth();
                    h = UIPartsArrowButton.IconType.UP_TRIANGLE.getIconSize().getHeight();
                } else if (iconType.equals(UIPartsArrowButton.IconType.ICON_NAME_UP_ARROW)) {
                    w = UIPartsArrowButton.IconType.UP_ARROW.getIconSize().getWidth();
                    h = UIPartsArrowButton.IconType.UP_TRIANGLE.getIconSize().getHeight();
                }

                if (w != 0) {
                    iconImage.setX((pageUpButton.getRect().getWidth() - w) / 2);
                }
                if (h != 0) {
                    iconImage.setY((pageUpButton.getRect().getHeight() - h) / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ScrollButtonListener compares against this command, so a click on this button moves one
        // page towards page 0.
        this.pageUpButton = pageUpButton;
        this.pageUpButton.setActionCommand(this.pageUpCommand);
        this.pageUpButton.setWink(true);
        super.add(this.pageUpButton);
    }

    /**
     *
     * 現在の選択ページから一番離れたボタンのページ数を取得する。
     *
     * @return 現在の選択ページから一番離れたボタンのページ数
     */
    public int getFarPageNumber() {
        // Scans every registered container for the largest distance from the current page and
        // keeps the first one found on ties, in map order; e.g. current page 2 with pages 1, 2 and
        // 5 gives distances 1, 0 and 3 and returns 5. If every distance is 0, index 0 is kept, so
        // when only the current page is loaded the current page is returned.
        UIPartsWindowContainer[] windows = this.getAllWindow();
        int maxCount = 0;
        int max = 0;

        for (int i = 0; i < pageWindows.size(); i++) {
            int count = Math.abs(windows[i].getPageNumber()
                                         - getCurrentPage());

            if (count > maxCount) {
                maxCount = count;
                max = i;
            }
        }

        // An empty map returns Integer.MIN_VALUE rather than a page number, which getAttribute
        // then reports as text.
        if (windows.length != 0) {
            return windows[max].getPageNumber();
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * @return 作成フラグ
     */
    public boolean isCreateFlag() {
        return createFlag;
    }

    /**
     * ボタンの有効化について制御する。
     *
     * @param up ページアップ・マックスページアップ
     * @param down ページダウン・マックスページダウン
     */
    private void setNavigationEnabled(boolean up, boolean down) {
        // Does nothing unless create() kept the buttons; when pagingButtonsShown is true, create()
        // has already built both page buttons, so only the optional max buttons need a null check.
        // Each max button takes the state of the page button moving the same way.
        if (this.pagingButtonsShown) {
            this.pageUpButton.setEnabled(up);
            if (this.maxPageUpButton != null) {
                this.maxPageUpButton.setEnabled(up);
            }
            this.pageDownButton.setEnabled(down);
            if (this.maxPageDownButton != null) {
                this.maxPageDownButton.setEnabled(down);
            }
        }
    }

    /**
     * 表示時に再描画を行うかを取得する。
     * （ダイアログ再描画）
     *
     * @return windowRepaintMode フラグ
     */
    public boolean isWindowRepaintMode() {
        return this.windowRepaintMode;
    }

    /**
     * 再描画を行う描画方法を設定する。
     *
     * @param windowRepaintMode フラグ
     */
    public void setWindowRepaintMode(final boolean windowRepaintMode) {
        this.windowRepaintMode = windowRepaintMode;
    }

    /**
     * 縦スクロール領域表示形式を取得します。
     *
     * @return boolean 固定の場合は「true」<br>
     * 　　　　　　　　自動の場合は「false」<br>
     */
    public boolean isScrollDisplayType() {
        return scrollDisplayType;
    }

    /**
     * 縦スクロール領域表示形式を設定します。
     *
     * @param flag 固定文字列の場合は、「true」を設定<br>
     * 　　　　　　自動文字列の場合は、「false」を設定<br>
     */
    public void setScrollDisplayType(boolean flag) {
        // true is the fixed type, which keeps paging buttons even for a single page; create() and
        // show() read it, so a change takes effect at their next call.
        this.scrollDisplayType = flag;
    }


    /** スクロール領域の表示形式(true：固定、false：自動) */
    private boolean scrollDisplayType = false;

    /** 対象のキャッシュスクロールウィンドウが削除されたか */
    private boolean removed;

    /** 削除メソッド */
    public void removeAll() {
        // The flag is set first, so any show() or repaint() reached during or after the removal
        // returns at once; the map is cleared before the parent removes its components.
        this.removed = true;    // 削除フラグを立てる
        this.pageWindows.clear();
        super.removeAll();
    }

    /**
     * ページリクエスト処理中かを調べる。
     *
     * @return 真偽値
     */
    public boolean isInsufficientPage() {
        // True only while a page request listener call runs inside ScrollButtonListener, so code
        // reached from that listener can tell it is filling in a missing page.
        return this.insufficientPage;
    }

    /** ページリクエスト処理中か */
    private boolean insufficientPage;

    /** ページ送りボタン */
    private UIPartsButton pageUpButton = null;

    /** ページ戻しボタン */
    private UIPartsButton pageDownButton = null;

    /** MAXページ送りボタン */
    private UIPartsButton maxPageUpButton = null;

    /** MAXページ戻しボタン */
    private UIPartsButton maxPageDownButton = null;

    /** 全ページ数 */
    private int allPageCount;

    /** ページリクエストリスナ */
    private UIPartsPageRequestListener pageRequestListener;

    /**
     * ボタンリスナー
     */
    private final class ScrollButtonListener implements UIPartsActionListener {

        /**
         * コンストラクタ。
         */
        private ScrollButtonListener() {
        }

        /**
         * 処理を実行する。
         *
         * @param event アクションイベント
         * @exception UIPartsException
         */
        public final void actionPerformed(ActionEvent event)
                                                    throws UIPartsException {

            // Immediate painting is turned off for the click, so the page change and show() below
            // are painted together by the repaintFrontDialog call at the end.
            UIPartsSystem.getInstance().setImmediatePaint(false);

            // The source is cast to UIPartsButton; its action command, set by create() and the
            // button setters, decides which move is made.
            UIPartsButton source = (UIPartsButton)event.getSource();

            // ページ送りボタン
            if (source.getActionCommand().equals(pageUpCommand)) {
                // At page 0 a page up click changes nothing here, but show() and the repaint at
                // the end still run.
                if (getCurrentPage() > 0) {
                    // These enablement calls are interim: show() at the end recomputes the button
                    // states from currentPage.
                    setNavigationEnabled(true, true);
                    currentPage--;

                    if (getCurrentPage() <= 0) {
                        setNavigationEnabled(false, true);
                    }

                    // ウィンドウコンテナを取得する。
                    if (pageWindows.get(String.valueOf(getCurrentPage())) == null
                            && getPageRequestListener() != null) {

                        // チェックページにないなら要求する。
                        UIPartsSystemEvent ev = new UIPartsSystemEvent();
                        // The request listener receives this window as the event source and the
                        // new page number; any UIPartsException it throws is swallowed, and
                        // insufficientPage is reset in finally either way.
                        ev.setSource(eventSource);
                        try {
                            insufficientPage = true;
                            getPageRequestListener().pageRequestAction(
                                getCurrentPage(), ev);
                        } catch (UIPartsException ex) {
                        } finally {
                            insufficientPage = false;
                        }
                    }
                    // The map is read again after the request, so a container that the request
                    // listener registered through add is found here; it is disposed rather than
                    // shown, and show() below then shows it as the current page.
                    UIPartsWindowContainer getContainer =
                        (UIPartsWindowContainer)pageWindows.get(String
                            .valueOf(getCurrentPage()));

                    if (getContainer != null) {
                        getContainer.dispose();
                    }

                    try {
                        // The user's scroll up listener runs after the page has moved, so
                        // getCurrentPage() already returns the new page; its exceptions are
                        // swallowed and do not stop the repaint.
                        if (scrollUpListener != null) {
                            scrollUpListener.actionPerformed(event);
                        }
                    } catch (UIPartsException ex) {
                    }
                }
            } else if (source.getActionCommand().equals(pageDownCommand)) {
                // Moves one page towards the last page only when not already there; with a count
                // of 3, page 1 becomes 2 and down is then disabled.
                if (getCurrentPage() < (getAllPageCount() - 1)) {
                    setNavigationEnabled(true, true);
                    currentPage++;

                    if (getCurrentPage() >= getAllPageCount() - 1) {
                        setNavigationEnabled(true, false);
                    }

                    // ウィンドウコンテナを取得する。
                    if (pageWindows.get(String.valueOf(getCurrentPage())) == null
                            && getPageRequestListener() != null) {

                        // チェックページにないなら要求する。
                        UIPartsSystemEvent ev = new UIPartsSystemEvent();
                        // Same request steps as for page up, for the page just moved to.
                        ev.setSource(eventSource);
                        try {
                            insufficientPage = true;
                            getPageRequestListener().pageRequestAction(
                                getCurrentPage(), ev);
                        } catch (UIPartsException ex) {
                        } finally {
                            insufficientPage = false;
                        }
                    }
                    UIPartsWindowContainer getContainer =
                        (UIPartsWindowContainer)pageWindows.get(String
                            .valueOf(getCurrentPage()));

                    if (getContainer != null) {
                        getContainer.dispose();
                    }

                    try {
                        if (scrollDownListener != null) {
                            scrollDownListener.actionPerformed(event);
                        }
                    } catch (UIPartsException ex) {
                    }
                }
            } else if (source.getActionCommand().equals(maxUpCommand)) {
                // Jumps to page 0 without checking the current page, so a click at page 0 still
                // runs the request, dispose and listener steps.
                currentPage = 0;

                if (pageWindows.get(String.valueOf(getCurrentPage())) == null
                        && getPageRequestListener() != null) {

                    // チェックページにないなら要求する。
                    UIPartsSystemEvent ev = new UIPartsSystemEvent();
                    ev.setSource(eventSource);
                    try {
                        insufficientPage = true;
                        getPageRequestListener().pageRequestAction(
                            getCurrentPage(), ev);
                    } catch (UIPartsException ex) {
                    } finally {
                        insufficientPage = false;
                    }
                }
                UIPartsWindowContainer getContainer =
                    (UIPartsWindowContainer)pageWindows.get(String
                            .valueOf(getCurrentPage()));

                if (getContainer != null) {
                    getContainer.dispose();
                }

                try {
                    if (maxUpListener != null) {
                        maxUpListener.actionPerformed(event);
                    }
                } catch (UIPartsException ex) {
                }
            } else if (source.getActionCommand().equals(maxDownCommand)) {
                // Jumps to the last page, count - 1; with a count of 0 this is -1, and a missing
                // page -1 is requested like any other.
                currentPage = getAllPageCount() - 1;

                // ウィンドウコンテナを取得する。
                if (pageWindows.get(String.valueOf(getCurrentPage())) == null
                        && getPageRequestListener() != null) {

                    // チェックページにないなら要求する。
                    UIPartsSystemEvent ev = new UIPartsSystemEvent();
                    ev.setSource(eventSource);
                    try {
                        insufficientPage = true;
                        getPageRequestListener().pageRequestAction(
                            getCurrentPage(), ev);
                    } catch (UIPartsException ex) {
                    } finally {
                        insufficientPage = false;
                    }
                }
                UIPartsWindowContainer getContainer =
                    (UIPartsWindowContainer)pageWindows.get(String
                            .valueOf(getCurrentPage()));

                if (getContainer != null) {
                    getContainer.dispose();
                }

                try {
                    if (maxDownListener != null) {
                        maxDownListener.actionPerformed(event);
                    }
                } catch (UIPartsException ex) {
                }
            }

            // show() recomputes the button states and shows the new current page while hiding the
            // others.
            show();

            UIPartsSystem.getInstance().setImmediatePaint(true);
            // Repaints regardless of isWindowRepaintMode(), after immediate painting is back on,
            // so every click is painted even when the repaint mode is off.
            UIPartsSystem.getInstance().repaintFrontDialog(getWindow());
        }

        /**
         * コントロールが消去された後の処理。
         */
        public final void postCleaning() {
        }
    }

}
