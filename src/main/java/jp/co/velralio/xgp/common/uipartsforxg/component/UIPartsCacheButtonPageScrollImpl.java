/*
 * Shows a paged list of cached items: one page at a time appears on the item buttons of a group
 * control, with up and down scroll buttons beside it and optional jump-to-first and jump-to-last
 * buttons. Pages live in pageMap, keyed by the decimal string of their page number. create must
 * run before repaint or any scroll press, because it builds the children and the scroll buttons
 * that later code uses. repaint drops pages past allPageCount, copies the current page onto the
 * buttons and sets scroll-button enablement. Scroll presses go through PageButtonListener, which
 * stores the selection, moves currentPageIndex, asks pageRequestListener for an uncached page,
 * notifies the scroll listeners and repaints. Item clicks go through ItemClickListener, whose
 * selection lists are later folded into a single pendingItem (radio group), a pendingItems list or
 * an ItemStock file.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.ImageIcon;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.ItemStock;
import jp.co.velralio.xgp.common.uipartsforxg.ItemStockXml;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * <pre>
 * ボタンとページスクロールボタンを１つにした UIパーツ.
 * </pre>
 */
public class UIPartsCacheButtonPageScrollImpl extends UIPartsComponentListImpl implements UIPartsCacheButtonPageScroll {

    /**
     * Listeners for the four scroll actions; the up and down fields also hold the listener
     * registered under the coercive action keys, and setActionListener keeps them apart only
     * through the coerciveScrollUp and coerciveScrollDown flags.
     */
    private UIPartsActionListener scrollItemUpListener;
    private UIPartsActionListener scrollItemDownListener;
    private UIPartsActionListener scrollMaxUpListener;
    private UIPartsActionListener scrollMaxDownListener;

    /** 属性名定義(属性). */
    public static final String ATTR_CONTROL_SCROLLBTN_ENABLED = AttributesConstant.ATTR_CONTROL_SCROLLBTN_ENABLED; //$NON-NLS-1$
    /**
     * Attribute keys re-exported from AttributesConstant; getAttribute answers these from fields
     * of this class instead of passing them to the superclass.
     */
    public static final String ATTR_ALL_PAGE_COUNT = AttributesConstant.ATTR_ALL_PAGE_COUNT; //$NON-NLS-1$
    public static final String ATTR_CURRENT_PAGE = AttributesConstant.ATTR_CURRENT_PAGE; //$NON-NLS-1$
    public static final String ATTR_FAR_PAGE_NUMBER = AttributesConstant.ATTR_FAR_PAGE_NUMBER; //$NON-NLS-1$
    public static final String ATTR_DISPLAY_LIST_FRAME = AttributesConstant.ATTR_DISPLAY_LIST_FRAME; //$NON-NLS-1$
    public static final String ATTR_NEXTPAGE = AttributesConstant.ATTR_NEXTPAGE; //$NON-NLS-1$

    /** スクロールボタンのアクションコマンド. */
    private static final String pageUpCommand = "page.up"; //$NON-NLS-1$
    /**
     * changePage chooses its branch by comparing the pressed button's action command with these
     * strings, so every scroll button, whether built by rebuildComponents or passed to a setter,
     * is stamped with one of them.
     */
    private static final String pageDownCommand = "page.down"; //$NON-NLS-1$
    private static final String maxUpCommand = "max.up"; //$NON-NLS-1$
    private static final String maxDownCommand = "max.down"; //$NON-NLS-1$

    /** 属性名定義(アクション). */
    public static final String ACTION_SCROLL_ITEM_UP = AttributesConstant.ACTION_SCROLL_ITEM_UP; //$NON-NLS-1$
    /**
     * ACTION_COERCIVE_* keys are accepted by setActionListener but are not in getActionKeys and
     * have no branch in getActionListener or removeActionListener.
     */
    public static final String ACTION_SCROLL_ITEM_DOWN = AttributesConstant.ACTION_SCROLL_ITEM_DOWN; //$NON-NLS-1$
    public static final String ACTION_SCROLL_ITEM_MAXUP = AttributesConstant.ACTION_SCROLL_ITEM_MAXUP; //$NON-NLS-1$
    public static final String ACTION_SCROLL_ITEM_MAXDOWN = AttributesConstant.ACTION_SCROLL_ITEM_MAXDOWN; //$NON-NLS-1$
    public static final String ACTION_COERCIVE_SCROLL_ITEM_UP = AttributesConstant.ACTION_COERCIVE_SCROLL_ITEM_UP; //$NON-NLS-1$
    public static final String ACTION_COERCIVE_SCROLL_ITEM_DOWN = AttributesConstant.ACTION_COERCIVE_SCROLL_ITEM_DOWN; //$NON-NLS-1$

    /** 属性名定義(属性). */
    public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN; //$NON-NLS-1$

    public static final String ATTR_VISIBLE = AttributesConstant.ATTR_VISIBLE; //$NON-NLS-1$

    /** 使用している属性のリスト. */
    private static final String[] keyList2 = { UIPartsImpl.ATTR_ID,
            UIPartsComponentListImpl.ATTR_ENABLE, UIPartsComponentListImpl.ATTR_RECT_X,
            UIPartsComponentListImpl.ATTR_RECT_Y, UIPartsComponentListImpl.ATTR_RECT_W,
            UIPartsComponentListImpl.ATTR_RECT_H, ATTR_VISIBLE, UIPartsComponentListImpl.ATTR_FONT,
            ATTR_ALL_PAGE_COUNT, ATTR_CURRENT_PAGE, ATTR_FAR_PAGE_NUMBER, ATTR_DISPLAY_LIST_FRAME };

    /** 上へボタン. */
    private UIPartsButton pageUpButton = null;

    /** 下へボタン. */
    private UIPartsButton pageDownButton = null;

    /** 一番上へボタン. */
    private UIPartsButton maxPageUpButton = null;

    /** 一番下へボタン. */
    private UIPartsButton maxPageDownButton = null;

    /**
     * Default size of the up and down scroll buttons; setAttributes scales the working copies
     * below, and rebuildComponents reads them when it creates default buttons.
     */
    private static final int defaultButtonWidth = 32;

    private static final int defaultButtonHeight = 30;
    
    
    /**
     * Instance copies of the defaults; STRETCH_X and STRETCH_Y multiply these in place, so each
     * stretch builds on the value left by the one before.
     */
    private int buttonWidth = defaultButtonWidth;
    private int buttonHeight = defaultButtonHeight;

    /** 現在のページ数. */
    private int currentPageIndex;

    /** ボタンの最大ページ数. */
    private int allPageCount;

    /** ボタンのグループ. */
    private UIPartsGroupControl buttonGroup;

    /** ボタンの最大ページ数分の UIパーツを持つ Map. */
    private Map pageMap;

    /** 要求するページの UIパーツを持つプロバイダ. */
    private UIPartsPageRequestListener pageRequestListener;

    /** ボタンを押した時のイベント処理. */
    private UIPartsActionListener multiButtonListener;

    /** 背景枠を出すか. */
    private boolean baseFrame = false;

    /** 背景枠. */
    private UIPartsButtonImpl baseFrameButton;

    /**
     * このオブジェクトの所有者.
     * 
     */
    private Object owner;

    /**
     * アイテムがクリックされたか.
     * 
     */
    private boolean farPageRequested;

    /** 生成済みフラグ. */
    private boolean created;

    /** 選択中のアイテムID. */
    private ArrayList selectedIds = new ArrayList();

    /** createの前に　UIPartsState をセットされたか. */
    private boolean uiPartsStateFlag;

    /**
     * Items selected since the last flush, kept parallel to selectedIds; updateSelectionForPage
     * moves them into pendingItems or the ItemStock and then clears them.
     */
    private List selectedItems = new ArrayList(5);

    /**
     * Ids deselected during the current round that were not picked in the same round; the flush
     * uses them to drop items from pendingItems or from the ItemStock.
     */
    private List deselectedIds = new ArrayList(5);

    /** スクロールボタンの可視状態. */
    private boolean scrollButtonVisible = true;

    /** 属性「visible」で設定された可視状態. */
    private boolean visibleFlag = true;

    /** スクロールボタンの活性状態を制御可能か. */
    private boolean scrollButtonControlled = false;

    /** true の間はページ数によるスクロールボタンの表示切替を行わない. */
    private boolean initialized = true;

    /** ItemStock　ファイルを利用するか. */
    private boolean stockFileEnabled;

    /** ID指定用、UIPartsCacheItem の直接持ちようのリスト. */
    private List pendingItems;

    /** 直接選択 UIPartsCacheItem. */
    private UIPartsCacheItemImpl pendingItem;

    /** ItemStock ファイル名. */
    private String stockFileName;

    /** ファイル読み書き用クラス. */
    private ItemStock itemStock;

    /** Item がファイルに書き出しされているか. */
    private boolean stockMode;

    /** 直前にクリックしたアイテムの属性. */
    private Map lastSelectedItem;

    /** OSAと情報交換のためのフラグ用変数. */
    private boolean insufficientPage;

    /** OSAと情報交換のためのを要求したページ数. */
    private int amountOfPage;

    /** OSAと情報交換のため用変数. */
    private int nextPageOffset;

    /** 再描画モード. */
    private boolean windowRepaintMode = true;

    /** スクロールボタン活性時強制スクロールの可否. */
    private boolean coerciveScrollUp;

    /** スクロールボタン活性時強制スクロールの可否. */
    private boolean coerciveScrollDown;

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl#getKeyList()
     * @return キーのリスト.
     * 
     */
    public List getKeyList() {
        // Arrays.asList returns a fixed-size list backed by keyList2, so callers can read it but
        // add or remove fails with UnsupportedOperationException.
        return Arrays.asList(keyList2);
    }

    /**
     * {@inheritDoc}
     * 
     * @see UIParts#getActionListener(String)
     * @param action
     *            アクション
     * @return 登録されたリスナー. なければ null.
     * 
     */
    public UIPartsActionListener getActionListener(String action) {
        // ACTION_MULTIBTN is compared constant-first, but the later branches call action.equals,
        // so action must not be null once that first test fails.
        if (ACTION_MULTIBTN.equals(action)) {
            return getMultiButtonListener();
        } else if (action.equals(ACTION_SCROLL_ITEM_UP)) {
            return scrollItemUpListener;
        } else if (action.equals(ACTION_SCROLL_ITEM_DOWN)) {
            return scrollItemDownListener;
        } else if (action.equals(ACTION_SCROLL_ITEM_MAXUP)) {
            return this.scrollMaxUpListener;
        } else if (action.equals(ACTION_SCROLL_ITEM_MAXDOWN)) {
            return this.scrollMaxDownListener;
        }
        // Coercive keys and any other key fall through to the superclass, which got a copy of each
        // listener in setActionListener.
        return super.getActionListener(action);
    }

    /**
     * {@inheritDoc}
     * 
     * @see UIParts#removeActionListener(String)
     * @param action
     *            アクション
     * 
     */
    public void removeActionListener(String action) {
        // Each branch clears only the field that getActionListener reads for that key; the
        // coercive flags are left as they were.
        if (ACTION_MULTIBTN.equals(action)) {
            this.multiButtonListener = null;
        } else if (action.equals(ACTION_SCROLL_ITEM_UP)) {
            scrollItemUpListener = null;
        } else if (action.equals(ACTION_SCROLL_ITEM_DOWN)) {
            scrollItemDownListener = null;
        } else if (action.equals(ACTION_SCROLL_ITEM_MAXUP)) {
            this.scrollMaxUpListener = null;
        } else if (action.equals(ACTION_SCROLL_ITEM_MAXDOWN)) {
            this.scrollMaxDownListener = null;
        }
    }

    /**
     * アクションに対する動作の設定.
     * 
     * @param action
     *            アクション
     * @param listener
     *            アクションリスナー
     */
    public void setActionListener(String action, UIPartsActionListener listener) {        
        // A plain if, not part of the else-if chain; ACTION_MULTIBTN matches none of the later
        // keys, so it still reaches super.setActionListener at the end like every other key.
        if (ACTION_MULTIBTN.equals(action)) {
            setMultiButtonListener(listener);
        }
        // A normal key and its coercive key write the same listener field, so whichever is
        // registered last decides the mode: setting ACTION_COERCIVE_SCROLL_ITEM_UP and then
        // ACTION_SCROLL_ITEM_UP leaves coerciveScrollUp false.
        if (action.equals(ACTION_SCROLL_ITEM_UP)) {
            scrollItemUpListener = listener;
            coerciveScrollUp = false;
        } else if (action.equals(ACTION_SCROLL_ITEM_DOWN)) {
            scrollItemDownListener = listener;
            coerciveScrollDown = false;
        } else if (action.equals(ACTION_SCROLL_ITEM_MAXUP)) {
            scrollMaxUpListener = listener;
        } else if (action.equals(ACTION_SCROLL_ITEM_MAXDOWN)) {
            scrollMaxDownListener = listener;
        } else if (action.equals(ACTION_COERCIVE_SCROLL_ITEM_UP)) {
            scrollItemUpListener = listener;
            coerciveScrollUp = true;
        } else if (action.equals(ACTION_COERCIVE_SCROLL_ITEM_DOWN)) {
            scrollItemDownListener = listener;
            coerciveScrollDown = true;
        }
        super.setActionListener(action, listener);

    }

    /**
     * 設定可能なアクションのキーのリストを得る.
     * 
     * @return 設定可能なアクションのキーの配列
     */
    public String[] getActionKeys() {
        // The returned array is built fresh on each call, so callers may change it without
        // affecting this control.
        String[] actionKeys = new String[] { ACTION_MULTIBTN, ACTION_SCROLL_ITEM_UP, ACTION_SCROLL_ITEM_DOWN,
                ACTION_SCROLL_ITEM_MAXUP, ACTION_SCROLL_ITEM_MAXDOWN };
        return actionKeys;
    }

    /**
     * コンストラクタ.
     * 
     */
    public UIPartsCacheButtonPageScrollImpl() {
        // baseFrameButton is made eagerly, and rebuildComponents drops it when no frame is wanted.
        // owner becomes the source of every page-request event. The stock file is enabled only by
        // the presence of the uiparts.tempdir system property; its value is not read here.
        baseFrameButton = new UIPartsButtonImpl();
        owner = this;
        pageMap = new HashMap();
        if (System.getProperty("uiparts.tempdir") == null) {
            stockFileEnabled = false;
        } else {
            stockFileEnabled = true;
        }
        // Turns off the extra front-dialog repaint that repaint would otherwise do, overriding the
        // field's default of true.
        setWindowRepaintMode(false);
    }

    /**
     * 一番下へスクロールボタンの取得.
     * 
     * @return the maxPageDownButton.
     */
    public UIPartsButton getMaxPageDownButton() {
        return maxPageDownButton;
    }

    /**
     * 一番下へスクロールボタンの設定.
     * 
     * @param maxPageDownButton
     *            the maxPageDownButton to set.
     */
    public void setMaxPageDownButton(UIPartsButton maxPageDownButton) {
        // The command is set on the argument at once, so a null argument throws
        // NullPointerException. Only a button set before create gets a PageButtonListener and is
        // added as a child.
        this.maxPageDownButton = maxPageDownButton;
        this.maxPageDownButton.setActionCommand(maxDownCommand);

    }

    /**
     * 一番上へスクロールボタンの取得.
     * 
     * @return the maxPageUpButton.
     */
    public UIPartsButton getMaxPageUpButton() {
        return maxPageUpButton;
    }

    /**
     * 一番上へスクロールボタンの設定.
     * 
     * @param maxPageUpButton
     *            the maxPageUpButton to set.
     */
    public void setMaxPageUpButton(UIPartsButton maxPageUpButton) {
        this.maxPageUpButton = maxPageUpButton;
        this.maxPageUpButton.setActionCommand(maxUpCommand);
    }

    /**
     * 下へスクロールボタンの取得.
     * 
     * @return the pageDownButton.
     */
    public UIPartsButton getPageDownButton() {
        return pageDownButton;
    }

    /**
     * 下へスクロールボタンの設定.
     * 
     * @param button
     */
    public void setPageDownButton(UIPartsButton button) {
        // The icon offset is applied before the button is stored, and it reads the button's rect
        // and icon attribute, so both should already be set when this is called.
        applyArrowIconOffset(button);
        this.pageDownButton = button;
        this.pageDownButton.setActionCommand(pageDownCommand);
    }

    /**
     * 上へスクロールボタンの取得.
     * 
     * @return the pageUpButton.
     */
    public UIPartsButton getPageUpButton() {
        return pageUpButton;
    }

    /**
     * Same as setPageDownButton for the up direction; a button set before create keeps its own
     * rect and icon, and rebuildComponents only adds the listener and wink.
     */
    public void setPageUpButton(UIPartsButton b) {
        applyArrowIconOffset(b);
        this.pageUpButton = b;
        this.pageUpButton.setActionCommand(pageUpCommand);
    }

    /**
     * スクロールボタンのアイコンずれを補正
     * 
     * @param b
     */
    private static void applyArrowIconOffset(UIPartsButton b) {
        // The offset correction applies only when AppConfig reports a resource suffix; with no
        // suffix, the button keeps its icon position.
        String res;
        if ((res = AppConfig.getResourceSuffix()) == null)
            return;

        try {
            // Any exception while reading the icon, the attribute or the rect is caught at the end
            // and printed, and the button is left as it was.
            UIPartsAttributeIcon attrIcon = b.getUIPartsAttributeIcon();
            ImageIcon icon = attrIcon.getIcon(AttributeType.NONE);

            String attrVal;
            // The ATTR_ATTRICON value names the arrow kind; a name matching none of the four cases
            // leaves both sizes 0, so neither coordinate is changed.
            if ((attrVal = b.getAttribute(AttributesConstant.ATTR_ATTRICON)) == null)
                return;

            int iconW;
            int iconH;
            iconW = iconH = 0;
            if (attrVal.equals(UIPartsArrowButton.IconType.ICON_NAME_UP_TRIANGLE)) {
                iconW = UIPartsArrowButton.IconType.UP_TRIANGLE.getIconSize().getWidth();
                iconH = UIPartsArrowButton.IconType.UP_TRIANGLE.getIconSize().getHeight();
            } else if (attrVal.equals(UIPartsArrowButton.IconType.ICON_NAME_UP_ARROW)) {
                iconW = UIPartsArrowButton.IconType.UP_ARROW.getIconSize().getWidth();
                iconH = UIPartsArrowButton.IconType.UP_TRIANGLE.getIconSize().getHeight();
            } else if (attrVal.equals(UIPartsArrowButton.IconType.ICON_NAME_DOWN_TRIANGLE)) {
                iconW = UIPartsArrowButton.IconType.DOWN_TRIANGLE.getIconSize().getWidth();
                iconH = UIPartsArrowButton.IconType.DOWN_TRIANGLE.getIconSize().getHeight();
            } else if (attrVal.equals(UIPartsArrowButton.IconType.ICON_NAME_DOWN_ARROW)) {
                iconW = UIPartsArrowButton.IconType.DOWN_ARROW.getIconSize().getWidth();
                iconH = UIPartsArrowButton.IconType.DOWN_TRIANGLE.getIconSize().getHeight();
            }

            // The icon is centred with integer division: a button 32 wide and an icon 16 wide give
            // x = (32 - 16) / 2 = 8, and a button 31 wide gives 7.
            if (iconW != 0)
                icon.setX((b.getRect().getWidth() - iconW) / 2);

            if (iconH != 0)
                icon.setY((b.getRect().getHeight() - iconH) / 2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @see #addPage(UIPartsCachePage)
     * @param page
     *            cache ボタンのページ
     * 
     */
    public void addPage(UIPartsCachePage page) {
        // The key is the decimal string of the page number, the same form getPage, repaint and
        // remove build, so adding a page with an existing number replaces the earlier page.
        String pageNum = String.valueOf(page.getPageNumber());
        pageMap.put(pageNum, page);
    }

    /**
     * cache ボタンのページ.
     * 
     * @return cache ボタンのページ
     * 
     */
    public UIPartsCachePage[] getAllPage() {
        // Pages come back in HashMap order, not sorted by page number; getFarPageNumber and the
        // page scans in this class rely only on membership, not order.
        Collection col = pageMap.values();
        return (UIPartsCachePage[]) col.toArray(new UIPartsCachePage[col.size()]);
    }

    /**
     * cache ボタンのページ.
     * 
     * @param pageNumber
     *            cache ボタンのページ番号 ( 0 はじまり )
     * @return cache ボタンのページ (存在しない場合 null)
     * 
     */
    public UIPartsCachePage getPage(int pageNumber) {
        // Returns null for a page that is not cached; the scroll handlers test for this to decide
        // whether to ask pageRequestListener for the page.
        return (UIPartsCachePage) pageMap.get(String.valueOf(pageNumber));
    }

    /**
     * 現在ページの取得.
     * 
     * @return current page.
     */
    public int getCurrentPage() {
        return currentPageIndex;
    }

    /**
     * 現在ページの設定.
     * 
     * @param currentPage
     *            The currentPageIndex to set.
     */
    public void setCurrentPage(int currentPage) {
        // Only stores the index; button contents and scroll enablement change at the next repaint,
        // and setAllPageCount uses whatever index is current when it runs.
        this.currentPageIndex = currentPage;
    }

    /**
     * 最大ページ数の取得.
     * 
     * @return Returns the allPageCount.
     */
    public int getAllPageCount() {
        return allPageCount;
    }

    /**
     * 最大ページ数の設定.
     * 
     * @param allPageCount
     *            The allPageCount to set.
     */
    public void setAllPageCount(int allPageCount) {
        // Before create this only stores the count. After create it also sets enablement from the
        // current index and the new count: index 2 with count 3 gives prev true and next false,
        // since 3 - 1 > 2 fails. This runs even when scrollButtonControlled is set.
        if (created) {
            boolean allowPrev = false;
            boolean allowNext = false;
            if (currentPageIndex > 0) {
                allowPrev = true;
            }
            if (allPageCount - 1 > currentPageIndex) {
                allowNext = true;
            }
            setScrollButtonsEnabled(allowPrev, allowNext);
        }

        this.allPageCount = allPageCount;
    }

    /**
     * cacheなグループボタンの取得.
     * 
     * @return cacheなグループボタン
     * 
     */
    public UIPartsGroupControl getButtonGroup() {
        return buttonGroup;
    }

    /**
     * cacheなグループボタンの設定.
     * 
     * @param buttonGroup
     *            cacheなグループボタン
     * 
     */
    public void setButtonGroup(UIPartsGroupControl buttonGroup) {
        // Must be set before create: rebuildComponents casts it to UIPartsComponentListImpl to add
        // it, reads its buttons, and picks radio or multi-select bookkeeping from its type.
        this.buttonGroup = buttonGroup;
    }

    /**
     * ページリクエストのイベント.
     * 
     * @return ページリクエストのイベント
     * 
     */
    public UIPartsPageRequestListener getPageRequestListener() {
        return pageRequestListener;
    }

    /**
     * ページリクエストのイベント.
     * 
     * @param pageRequestListener
     *            ページリクエストのイベント
     * 
     */
    public void setPageRequestListener(UIPartsPageRequestListener pageRequestListener) {
        // Called by PageButtonListener when the target page is missing from pageMap; the repaint
        // that follows reads pageMap again, so a page added during the call is shown right away.
        this.pageRequestListener = pageRequestListener;
    }

    /**
     * 表示・非表示の設定.
     * 
     * @param visible
     *            true 設定時、現在のスクロールボタンの選択状態は変更しない
     */
    public void setVisible(boolean visible) {
        // visibleFlag is remembered so that refreshButtons shows item buttons again only when the
        // whole control is visible.
        this.visibleFlag = visible;
        super.setVisible(visible);

        if (!initialized) {
            // 最大ページ数が1以下の場合スクロールボタンは非表示にする。
            if (getAllPageCount() <= 1) {
                pageUpButton.setVisible(false);
                pageDownButton.setVisible(false);
                if (this.maxPageDownButton != null) {
                    this.maxPageDownButton.setVisible(false);
                }
                if (this.maxPageUpButton != null) {
                    this.maxPageUpButton.setVisible(false);
                }
            } else {
                if (this.scrollButtonVisible == true) {
                    pageUpButton.setVisible(true);
                    pageDownButton.setVisible(true);
                    if (this.maxPageDownButton != null) {
                        this.maxPageDownButton.setVisible(true);
                    }
                    if (this.maxPageUpButton != null) {
                        this.maxPageUpButton.setVisible(true);
                    }
                }
            }
        }

    }
    
    /**
     * スクロールボタンの可視/不可視を設定する
     * 
     * @param visible true で可視状態にする。つまり、次の repaint 呼び出し時に、スクロールボタンが表示される
     */
    public void setScrollButtonVisible(boolean visible){
        this.scrollButtonVisible = visible;
    }

    /**
     * ボタンを現在ページの表示に変える.
     * 
     * @param buttons
     *            ボタン
     * @param data
     *            ページのデータ
     */
    private void refreshButtons(UIPartsButton[] buttons, UIPartsCachePage data) {
        // Button i shows item i of the page, so a page shorter than the button row, or a null
        // page, hides the leftover buttons: a 3-item page on 5 buttons hides buttons 3 and 4.
        for (int i = 0; i < buttons.length; i++) {
            UIPartsCacheItemImpl item = null;
            if (data != null) {
                item = data.get(i);
            }
            if (item == null) {
                buttons[i].setVisible(false);
            } else {
                // 再設定した属性「visible」の状態を適用
                if (this.visibleFlag == true) {
                    buttons[i].setVisible(true);
                }
                // Enable is forced on only when the item has no enable attribute of its own;
                // exportElements then copies the item's attributes onto the button, so an item's
                // own value wins.
                if (null == item.getAttribute(ATTR_ENABLE)) {
                    buttons[i].setEnabled(true);
                }
                item.exportElements(buttons[i]);
            }
            // CacheButtonPageScrollが非活性な場合、cacheButtonを非活性にする
            if (!isEnabled()) {
                buttons[i].setEnabled(false);
            }
        }

    }

    /**
     * UIPartsState での操作をしたか.
     * 
     * @param flag flag.
     */
    public void setUIPartsStateFlag(boolean flag) {
        // Set by setSelectedInfo. While true, rebuildComponents drops the in-progress selection
        // lists instead of rebuilding them from page items, and updateValues does nothing.
        this.uiPartsStateFlag = flag;
    }

    /**
     * 生成.
     */
    public void create() {
        // Passing true makes the rebuild collect the selection from the selected attribute of
        // every cached item, not from selectedIds.
        rebuildComponents(true);
    }

    /**
     * 
     * @param alsoUpdatePageFlg
     */
    final void rebuildComponents(boolean alsoUpdatePageFlg) {
        // When no base frame is wanted, the field is set to null. The frame color accessors
        // create a new button when they find it null.
        if (this.baseFrame) {
            // The frame is added before the group and the scroll buttons, so it is the first child
            // this control holds.
            baseFrameButton.setShapeString("uiparts.scrolllist.shape.BASE");
            baseFrameButton.setInvariableShape(true);
            super.add((InternalComponentList) baseFrameButton);
        } else {
            baseFrameButton = null;
        }

        // クリックしたボタンの情報は必要か
        if (buttonGroup instanceof UIPartsCacheRadioBtnGroup) {
            // A radio group keeps its selection in the single pendingItem, so the in-progress
            // lists are cleared. Any other group collects selections across pages into
            // pendingItems or the ItemStock, so the single pending item is dropped.
            stockMode = false;
            this.selectedItems.clear();
            this.deselectedIds.clear();
        } else {
            stockMode = true;
            this.pendingItem = null;
        }

        // The group must also be a UIPartsComponentListImpl, or this cast throws
        // ClassCastException.
        super.add((UIPartsComponentListImpl) buttonGroup);

        // data is null when the current page is not cached; refreshButtons then hides every item
        // button.
        UIPartsCachePage data = (UIPartsCachePage) pageMap.get(String.valueOf(getCurrentPage()));

        UIPartsButton[] allBtns = buttonGroup.getAllBtns();
        // A new ItemClickListener is registered on each rebuild; it feeds the selection lists that
        // the scroll handlers and getSelectedInfo read.
        buttonGroup.setActionListener(AttributesConstant.ACTION_MULTIBTN_ONE, new ItemClickListener());
        // Three paths. A fresh create scans all cached pages and marks each selected item in the
        // group. A rebuild without page update reapplies the ids already in selectedIds. A rebuild
        // after setSelectedInfo just clears the in-progress lists.
        if (!uiPartsStateFlag) {
            if (alsoUpdatePageFlg) {
                Collection col = pageMap.values();
                Iterator iterator = col.iterator();
                while (iterator.hasNext()) {
                    UIPartsCachePage page = (UIPartsCachePage) iterator.next();
                    UIPartsCacheItemImpl[] items = page.getAllItem();
                    for (int i = 0; i < items.length; i++) {

                        // An id selected on two pages is marked in the group twice but recorded
                        // once: id "a" selected on pages 0 and 2 leaves selectedIds as ["a"] with
                        // one item.
                        if ("true".equals(items[i].getAttribute(UIPartsButtonImpl.ATTR_SELECTED))) {
                            String id = (String) items[i].getMap().get(UIPartsImpl.ATTR_ID);
                            getButtonGroup().setSelected(id);
                            if (!selectedIds.contains(id)) {
                                selectedIds.add(id);
                                selectedItems.add(items[i]);
                            }
                        }
                    }
                }
            } else {
                this.setSelected((String[]) this.selectedIds.toArray(new String[this.selectedIds.size()]));

            }
            uiPartsStateFlag = false;
        } else { // 不正なSelection情報を削除
            clearPendingSelection();
        }
        // The buttons are refreshed after the selection is applied, so exportElements sees each
        // item's current selected attribute.
        refreshButtons(allBtns, data);

        // ページめくりボタン
        if (this.pageUpButton == null) {
            pageUpButton = new UIPartsButtonImpl();
            // Default geometry: with a control 200 by 100 and buttonHeight 30, height = (100 - 30)
            // / 2 = 35. Up sits at y 2 and down at y 35 + 30 = 65, both 35 tall at x = 200 - 32 -
            // 8 = 160, so buttonHeight is the gap between them.
            int height = (super.getRect().getHeight() - buttonHeight) / 2;
            pageUpButton.setRect(new Rect(super.getRect().getWidth() - buttonWidth - 8, 2, buttonWidth, height));
            pageUpButton.setActionCommand(pageUpCommand);

            UIPartsButton b = this.pageUpButton;
            UIPartsArrowButton.IconType t = UIPartsArrowButton.IconType.UP_TRIANGLE;
            int w = t.getIconSize().getWidth();
            int h = t.getIconSize().getHeight();
            int resid = t.getIconId();

            UIPartsBMPIcon bmp = new UIPartsBMPIcon(resid);
            // The icon is centred by halving each size separately: a 32-wide button and a 15-wide
            // icon give x = 16 - 7 = 9.
            bmp.setX(this.pageUpButton.getRect().getWidth() / 2 - w / 2);
            bmp.setY(this.pageUpButton.getRect().getHeight() / 2 - h / 2);

            UIPartsAttributeIcon na = new UIPartsAttributeIcon();
            na.setIcon(bmp);
            b.setUIPartsAttributeIcon(na);

            this.pageUpButton.setShapeString("uiparts.updownbuttonset.shape.UPBUTTON");
            this.pageUpButton.setWink(true);
            // Each scroll button gets its own PageButtonListener, which keeps the last event it
            // handled in its own field.
            this.pageUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PageButtonListener());
        } else {
            // A button passed to a setter keeps its own rect, icon and shape; only the listener
            // and wink are applied here.
            this.pageUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PageButtonListener());
            this.pageUpButton.setWink(true);
        }
        super.add(pageUpButton);
        if (this.pageDownButton == null) {
            pageDownButton = new UIPartsButtonImpl();
            int height = (super.getRect().getHeight() - buttonHeight) / 2;
            pageDownButton.setRect(new Rect(super.getRect().getWidth() - buttonWidth - 8, height + buttonHeight,
                    buttonWidth, height));
            pageDownButton.setActionCommand(pageDownCommand);

            UIPartsButton b = this.pageDownButton;
            UIPartsArrowButton.IconType t = UIPartsArrowButton.IconType.DOWN_TRIANGLE;
            int w = t.getIconSize().getWidth();
            int h = t.getIconSize().getHeight();
            int resid = t.getIconId();

            UIPartsBMPIcon bmp = new UIPartsBMPIcon(resid);
            bmp.setX(this.pageDownButton.getRect().getWidth() / 2 - w / 2);
            bmp.setY(this.pageDownButton.getRect().getHeight() / 2 - h / 2);

            UIPartsAttributeIcon na = new UIPartsAttributeIcon();
            na.setIcon(bmp);
            b.setUIPartsAttributeIcon(na);

            this.pageDownButton.setShapeString("uiparts.updownbuttonset.shape.DOWNBUTTON");
            this.pageDownButton.setWink(true);
            this.pageDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PageButtonListener());
        } else {
            this.pageDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PageButtonListener());
            this.pageDownButton.setWink(true);
        }
        super.add(pageDownButton);

        // 最大ページ数が1以下の場合スクロールボタンは非表示にする。
        if (!initialized) {
            if (getAllPageCount() <= 1) {
                pageUpButton.setVisible(false);
                pageDownButton.setVisible(false);
            }
        }

        // The optional jump buttons are added only when set before create; they get no default
        // geometry or icon, only the listener and wink.
        if (this.maxPageUpButton != null) {
            this.maxPageUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PageButtonListener());
            super.add(this.maxPageUpButton);
            // 一番上へボタンのVisibleを設定
            if (!initialized) {
                if (getAllPageCount() <= 1) {
                    this.maxPageUpButton.setVisible(false);
                }
            }
            this.maxPageUpButton.setWink(true);
        }

        if (this.maxPageDownButton != null) {
            this.maxPageDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new PageButtonListener());
            super.add(this.maxPageDownButton);
            // 一番下へボタンのVisibleを設定
            if (!initialized) {
                if (getAllPageCount() <= 1) {
                    this.maxPageDownButton.setVisible(false);
                }
            }
            this.maxPageDownButton.setWink(true);
        }

        // super.create runs after every child is added. Setting created afterwards switches on the
        // enablement update in setAllPageCount and the flush in getSelectedItems.
        super.create();
        created = true;
        buttonGroup.update();
        // An ItemStock is made only in multi-select mode when the temp-dir property enabled stock
        // files; an existing one is reused across rebuilds.
        if (this.stockMode && this.stockFileEnabled) {
            if (this.itemStock == null) {
                this.itemStock = new ItemStockXml("item", stockFileName);
            }
        }
    }

    /**
     * @param reverse reverse.
     */
    public void setReverse(boolean reverse) {
        // 使わない
    }

    /**
     * 再描画.
     */

    public void repaint() {
        // The keys are copied first so that entries can be removed from pageMap while looping.
        // With a count of 3, keys "3" and "5" are removed and "0" to "2" are kept.
        ArrayList list = new ArrayList(pageMap.keySet());
        int upper = getAllPageCount(); // 最大ページ数より多いページは破棄

        for (Iterator it = list.iterator(); it.hasNext();) {
            String key = (String) it.next();
            int val = Integer.parseInt(key);
            if (upper - 1 < val) {
                pageMap.remove(String.valueOf(val));
            }
        }

        // The current page is read after the trim, so an index at or past allPageCount finds no
        // data and every item button is hidden.
        UIPartsCachePage data = (UIPartsCachePage) pageMap.get(String.valueOf(getCurrentPage()));
        refreshButtons(buttonGroup.getAllBtns(), data);

        if (!initialized) {
            // 最大ページ数が1以下の場合スクロールボタンは非表示にする
            if (getAllPageCount() <= 1) {
                pageUpButton.setVisible(false);
                pageDownButton.setVisible(false);
                if (this.maxPageDownButton != null) {
                    this.maxPageDownButton.setVisible(false);
                }
                if (this.maxPageUpButton != null) {
                    this.maxPageUpButton.setVisible(false);
                }
            } else {
                // 再設定したscrollButtonVisibleの状態を適用
                if (this.scrollButtonVisible == true) {
                    pageUpButton.setVisible(true);
                    pageDownButton.setVisible(true);
                    if (this.maxPageDownButton != null) {
                        this.maxPageDownButton.setVisible(true);
                    }
                    if (this.maxPageUpButton != null) {
                        this.maxPageUpButton.setVisible(true);
                    }
                }
            }
        }

        // Unless scrollButtonControlled is set, enablement is recomputed on every repaint. With a
        // count of 4: index 0 gives (false, true), 3 gives (true, false), and 1 gives (true,
        // true). A count of 1 or 0 at index 0 meets both bounds, so both are off.
        if (!this.scrollButtonControlled) {
            if (!isEnabled()) {
                setScrollButtonsEnabled(false, false);
            } else if (currentPageIndex <= 0 && currentPageIndex >= getAllPageCount() - 1) {
                setScrollButtonsEnabled(false, false);
            } else if (currentPageIndex <= 0) {
                setScrollButtonsEnabled(false, true);
            } else if (currentPageIndex >= getAllPageCount() - 1) {
                setScrollButtonsEnabled(true, false);
            } else {
                setScrollButtonsEnabled(true, true);
            }
        }

        super.repaint();
        // The front dialog of this control's window is repainted only when the repaint mode is on;
        // the constructor turns it off.
        if (isWindowRepaintMode()) {
            UIPartsSystem.getInstance().repaintFrontDialog(this.getWindow());
        }
    }

    /**
     * The jump buttons follow the flag of their single-step partner. The up and down buttons exist
     * only after create, so calling this earlier throws NullPointerException.
     */
    private void setScrollButtonsEnabled(boolean upEnable, boolean downEnable) {
        this.pageUpButton.setEnabled(upEnable);
        if (this.maxPageUpButton != null) {
            this.maxPageUpButton.setEnabled(upEnable);
        }
        this.pageDownButton.setEnabled(downEnable);
        if (this.maxPageDownButton != null) {
            this.maxPageDownButton.setEnabled(downEnable);
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @param attrKey
     *            属性のキー
     * @return 属性値
     * 
     */
    public String getAttribute(String attrKey) {
        // These keys are built from fields; every other key, ATTR_VISIBLE included, comes from the
        // superclass. With no cached pages, ATTR_FAR_PAGE_NUMBER reads as the text of
        // Integer.MIN_VALUE.
        if (attrKey.equals(ATTR_ALL_PAGE_COUNT)) {
            return String.valueOf(getAllPageCount());
        } else if (attrKey.equals(ATTR_CURRENT_PAGE)) {
            return String.valueOf(getCurrentPage());
        } else if (attrKey.equals(ATTR_DISPLAY_LIST_FRAME)) {
            return String.valueOf(baseFrame);
        } else if (attrKey.equals(ATTR_FAR_PAGE_NUMBER)) {
            return String.valueOf(getFarPageNumber());
        } else if (attrKey.equals(ATTR_CONTROL_SCROLLBTN_ENABLED)) {
            return String.valueOf(scrollButtonControlled);
        } else if (attrKey.equals(ATTR_NEXTPAGE)) {
            return String.valueOf(this.nextPageOffset);
        }

        return super.getAttribute(attrKey);
    }

    /**
     * {@inheritDoc}
     * 
     * @see #setAttributes(Map)
     * @param attributes
     *            属性
     * @throws UIPartsException
     *             設定に失敗した
     * 
     */
    public void setAttributes(Map attributes) throws UIPartsException {
        // Each key handled below is removed after use, so the superclass sees only the rest.
        // STRETCH_X and STRETCH_Y are not removed and reach the superclass too.
        attributes = PartsUtil.trimAttributeMap(attributes);

        if (attributes.containsKey(ATTR_CURRENT_PAGE)) {
            try {
                // A value that is not a number, or is missing, is wrapped as BAD_PARAMETER. The
                // current page is applied before the page count, so setAllPageCount computes
                // enablement with the new index.
                setCurrentPage(Integer.parseInt((String) attributes.get(ATTR_CURRENT_PAGE)));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                        "ATTR_PAGE_NUMBER is wrong.");
            }
            attributes.remove(ATTR_CURRENT_PAGE);
        }

        if (attributes.containsKey(ATTR_ALL_PAGE_COUNT)) {
            try {
                setAllPageCount(Integer.parseInt((String) attributes.get(ATTR_ALL_PAGE_COUNT)));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
                        "ATTR_ALL_PAGE_COUNT is wrong.");
            }
            attributes.remove(ATTR_ALL_PAGE_COUNT);
        }

        if (attributes.containsKey(ATTR_DISPLAY_LIST_FRAME)) {
            String s = (String) attributes.get(ATTR_DISPLAY_LIST_FRAME);
            // Boolean.valueOf gives true only for a case-insensitive "true"; the frame takes
            // effect at the next rebuildComponents.
            setBaseFrame(Boolean.valueOf(s));
            attributes.remove(ATTR_DISPLAY_LIST_FRAME);
        }

        if (attributes.containsKey(ATTR_CONTROL_SCROLLBTN_ENABLED)) {
            String s = (String) attributes.get(ATTR_CONTROL_SCROLLBTN_ENABLED);
            // Once true, repaint stops recomputing scroll enablement, and only setAllPageCount and
            // the scroll handlers change it.
            this.scrollButtonControlled = Boolean.valueOf(s).booleanValue();
            attributes.remove(ATTR_CONTROL_SCROLLBTN_ENABLED);
        }
        if(attributes.containsKey(AttributesConstant.STRETCH_X)) {
            // The stretch compounds on the current size and is rounded: 32 × 1.5 = 48, and a
            // second 1.5 gives 72. A bad number throws NumberFormatException unwrapped. Only
            // buttons built later by rebuildComponents use the new size.
            float x = Float.valueOf((String)attributes.get(AttributesConstant.STRETCH_X)).floatValue();
            this.buttonWidth =  Math.round(this.buttonWidth * x);
        }
        
        if(attributes.containsKey(AttributesConstant.STRETCH_Y)) {
            float x = Float.valueOf((String)attributes.get(AttributesConstant.STRETCH_Y)).floatValue();
            this.buttonHeight =  Math.round(this.buttonHeight * x);
        }
        super.setAttributes(attributes);
    }

    /**
     * 一番遠いページ番号.
     * 
     * @return 一番遠いページ番号
     */
    public int getFarPageNumber() {
        // Picks the cached page farthest from the current one by absolute difference; ties keep
        // the earlier page in map order because the test is strict. With current page 2 and pages
        // {0, 3, 7}, the distances are 2, 1 and 5, so 7 is returned.
        UIPartsCachePage[] pages = getAllPage();
        int dist = 0;
        int distPage = 0;
        for (int i = 0; i < pageMap.size(); i++) {
            int current = Math.abs(pages[i].getPageNumber() - this.getCurrentPage());
            if (current > dist) {
                dist = current;
                distPage = i;
            }
        }
        // With no pages the loop does nothing, and this check returns the sentinel before pages[0]
        // is read.
        if (pages.length == 0) {
            return Integer.MIN_VALUE;
        }
        return pages[distPage].getPageNumber();

    }

    /**
     * ページの削除.
     * 
     * @param pageNumber
     *            ページ値
     */
    public void remove(int pageNumber) {
        // The index is not moved; if the current page is removed, the next repaint hides the item
        // buttons.
        pageMap.remove(String.valueOf(pageNumber));
    }

    /**
     * ボタンを押した時のリスナーの取得.
     * 
     * @return ボタンを押した時のリスナー
     */
    public UIPartsActionListener getMultiButtonListener() {
        return multiButtonListener;
    }

    /**
     * ボタンを押した時のリスナーの設定.
     * 
     * @param multiButtonListener
     *            ボタンを押した時のリスナー
     */
    public void setMultiButtonListener(UIPartsActionListener multiButtonListener) {
        this.multiButtonListener = multiButtonListener;
    }

    /**
     * 位置とサイズの設定. 背景枠のサイズも合わせる.
     * 
     * @param rect
     *            位置とサイズ
     */
    public void setRect(Rect rect) {
        // The frame is resized to the control's full size at origin 0,0; it is skipped while the
        // frame button is null after a rebuild without a frame.
        super.setRect(rect);
        if (this.baseFrameButton != null) {
            this.baseFrameButton.setRect(new Rect(0, 0, rect.getWidth(), rect.getHeight()));
        }
    }

    /**
     * ボタンをクリックしたイベント.
     * 
     */
    private final class ItemClickListener implements UIPartsActionListener {

        /**
         * cache ボタンクリックしたアクション.
         * 
         * @see UIPartsActionListener#actionPerformed(ActionEvent).
         * @param event イベント
         * @exception UIPartsException
         *                処理に失敗した
         * 
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            // Set on any click and never cleared here; afterwards getSelectedInfo returns null
            // when there is no pending item instead of scanning pages.
            farPageRequested = true;
            // 選択されたアイテムID
            String controlId = ((UIParts) event.getSource()).getId();

            // このコントロールは選択されたか
            boolean selected = ((UIPartsButton) event.getSource()).isSelected();

            // 選択された UIPartsCacheItem
            UIPartsCacheItemImpl item = null;

            // 選択状態を設定するための属性
            Map lastIndexes = null;

            // 選択されたページ
            UIPartsCachePage page = getPage(getCurrentPage());
            // ページの中にあるアイテム
            UIPartsCacheItemImpl[] items = page.getAllItem();

            // Every item whose id matches is processed, not just the first, so duplicate ids on
            // one page all take the clicked state. The id comes from ATTR_ID, or from getId when
            // that attribute is absent.
            for (int i = 0; i < items.length; i++) {
                String controlItemId = items[i].getAttribute(AttributesConstant.ATTR_ID);
                if (controlItemId == null) {
                    controlItemId = items[i].getId();
                }
                if (controlItemId != null && controlItemId.equals(controlId)) {
                    item = items[i];

                    // AttributesConstant.ATTR_SELECTED のattributes
                    lastIndexes = new HashMap();
                    lastIndexes.put(AttributesConstant.ATTR_SELECTED, String.valueOf(selected));

                    try {
                        item.setAttributes(lastIndexes);
                    } catch (UIPartsException e) {

                        e.printStackTrace();
                    }
                    // アイテム選択ステイトが選択の場合、選択したアイテムのリストに加える、
                    // そうじゃない場合、選択したアイテムのリストから消す
                    if (selected) {
                        if (deselectedIds.contains(controlItemId)) {
                            deselectedIds.remove(controlItemId);
                        } else if (!selectedIds.contains(controlItemId)) {
                            selectedIds.add(controlItemId);
                            selectedItems.add(item);
                        }
                    } else {
                        if (selectedIds.contains(controlItemId)) {
                            selectedIds.remove(controlItemId);
                            for (int j = 0; j < selectedItems.size(); j++) {
                                if (controlItemId.equals(((UIPartsCacheItemImpl) selectedItems.get(j)).getId())) {
                                    selectedItems.remove(j);
                                }
                            }
                        } else {
                            deselectedIds.add(controlItemId);
                        }
                    }
                    // Holds the attribute map of the last matched item after its selected flag has
                    // been written.
                    lastSelectedItem = item.getMap();
                }
            }
            // Runs after the loop so the group can be corrected when the clicked id appears more
            // than once on the page.
            syncButtonGroup(selected, items, controlId);

            if (multiButtonListener != null) {
                // item is null when no page item matched the clicked id, and the listener still
                // receives an event with that source.
                multiButtonListener.actionPerformed(new ActionEvent(item));
            }

        }

        /**
         * {@inheritDoc}
         * 
         * @see UIPartsActionListener#postCleaning()
         * 
         */
        public void postCleaning() {
        }
    }

    /**
     * ページスクロールボタンを押すイベント.
     * 
     */
    private final class PageButtonListener implements UIPartsActionListener {

        private void changePage() throws UIPartsException {
            // The current page's selection is stored before the index moves, so a page change
            // never loses clicks made on the page being left.
            updateSelectionForPage(currentPageIndex);
            // The event source must be a UIPartsButtonImpl, which every button built by
            // rebuildComponents is.
            Button button = (UIPartsButtonImpl) event.getSource();
            if (button.getActionCommand().equals(pageUpCommand)) {
                // In coercive mode only the listener runs; the index, enablement, page request and
                // repaint are left to it, and its exceptions are swallowed.
                if (coerciveScrollUp) {
                    try {
                        if (scrollItemUpListener != null) {
                            scrollItemUpListener.actionPerformed(event);
                        }
                    } catch (UIPartsException e) {
                        // スクロールアクションのイベント例外は無視する
                    }
                } else {
                    // On the first page an up press does nothing: no listener call and no repaint.
                    if (currentPageIndex > 0) {
                        // Both buttons are enabled first, then narrowed: moving from index 1 to 0
                        // ends at (false, true).
                        setScrollButtonsEnabled(true, true);
                        currentPageIndex--;
                        if (currentPageIndex <= 0) {
                            setScrollButtonsEnabled(false, true);
                        }
                        // The offset is current + 1 - amountOfPage: moving to page 4 with
                        // amountOfPage 3 gives 2. It and insufficientPage can be read through
                        // getNextPage only during the request, and finally resets them.
                        if (pageMap.get(String.valueOf(currentPageIndex)) == null && pageRequestListener != null) {
                            UIPartsSystemEvent systemEvent = new UIPartsSystemEvent();

                            Map parameter = new HashMap(2);
                            parameter.put("actionId", "onNextItems");
                            systemEvent.setSource(owner);
                            systemEvent.setParameter(parameter);
                            try {
                                nextPageOffset = currentPageIndex + 1 - amountOfPage;
                                insufficientPage = true;

                                pageRequestListener.pageRequestAction(currentPageIndex, systemEvent);
                            } catch (UIPartsException e) {
                                // ページ要求時の例外は無視する
                            } finally {
                                insufficientPage = false;
                                nextPageOffset = 0;
                            }
                        }

                        try {
                            if (scrollItemUpListener != null) {
                                scrollItemUpListener.actionPerformed(event);
                            }
                        } catch (UIPartsException e) {
                            // スクロールアクションのイベント例外は無視する
                        }

                        // repaint runs even if the request failed or added nothing, which then
                        // hides the item buttons for the missing page.
                        repaint();
                    }
                }
            } else if (button.getActionCommand().equals(pageDownCommand)) {
                if (coerciveScrollDown) {
                    try {
                        if (scrollItemDownListener != null) {
                            scrollItemDownListener.actionPerformed(event);
                        }
                    } catch (UIPartsException e) {
                        // スクロールアクションのイベント例外は無視する
                    }
                } else {
                    // On the last page a down press does nothing; with a count of 0 the bound is
                    // -1, so index 0 never moves down.
                    if (currentPageIndex < getAllPageCount() - 1) {

                        setScrollButtonsEnabled(true, true);

                        currentPageIndex++;
                        if (currentPageIndex >= getAllPageCount() - 1) {
                            setScrollButtonsEnabled(true, false);
                        }
                        if (pageMap.get(String.valueOf(currentPageIndex)) == null && pageRequestListener != null) {
                            UIPartsSystemEvent systemEvent = new UIPartsSystemEvent();
                            Map parameter = new HashMap(2);
                            parameter.put("actionId", "onNextItems");
                            systemEvent.setSource(owner);
                            systemEvent.setParameter(parameter);

                            try {
                                // For a down move the offset is the target page itself: moving to
                                // page 5 gives 5.
                                nextPageOffset = currentPageIndex;
                                insufficientPage = true;
                                pageRequestListener.pageRequestAction(currentPageIndex, systemEvent);
                            } catch (UIPartsException e) {
                                // ページ要求時の例外は無視する
                            } finally {
                                nextPageOffset = 0;
                                insufficientPage = false;
                            }
                        }

                        try {
                            if (scrollItemDownListener != null) {
                                scrollItemDownListener.actionPerformed(event);
                            }
                        } catch (UIPartsException e) {
                            // スクロールアクションのイベント例外は無視する
                        }
                        repaint();
                    }

                }
            } else if (button.getActionCommand().equals(maxUpCommand)) {
                // No bound check: the jump always runs, with its listener and repaint, even when
                // already on page 0. Of the two enablement tests the later one wins, so a count of
                // 1 ends at (false, true). This event carries no parameter map.
                currentPageIndex = 0;
                if (currentPageIndex >= getAllPageCount() - 1) {
                    setScrollButtonsEnabled(true, false);
                }
                if (currentPageIndex <= 0) {
                    setScrollButtonsEnabled(false, true);
                }

                if (pageMap.get(String.valueOf(currentPageIndex)) == null && pageRequestListener != null) {
                    UIPartsSystemEvent systemEvent = new UIPartsSystemEvent();
                    systemEvent.setSource(owner);
                    try {
                        nextPageOffset = 0;
                        insufficientPage = true;
                        pageRequestListener.pageRequestAction(currentPageIndex, systemEvent);
                    } catch (UIPartsException e) {
                        // ページ要求時の例外は無視する
                    } finally {
                        insufficientPage = false;
                    }
                }

                try {
                    if (scrollMaxUpListener != null) {
                        scrollMaxUpListener.actionPerformed(event);
                    }
                } catch (UIPartsException e) {
                    // スクロールアクションのイベント例外は無視する
                }
                repaint();
            } else if (button.getActionCommand().equals(maxDownCommand)) {
                // Jumps to count - 1: a count of 5 gives index 4, enablement (true, false), and
                // request offset 4 + 1 - amountOfPage.
                currentPageIndex = getAllPageCount() - 1;
                if (currentPageIndex >= getAllPageCount() - 1) {
                    setScrollButtonsEnabled(true, false);
                }
                if (currentPageIndex <= 0) {
                    setScrollButtonsEnabled(false, true);
                }

                if (pageMap.get(String.valueOf(currentPageIndex)) == null && pageRequestListener != null) {
                    UIPartsSystemEvent systemEvent = new UIPartsSystemEvent();
                    systemEvent.setSource(owner);
                    try {
                        nextPageOffset = currentPageIndex + 1 - amountOfPage;
                        insufficientPage = true;
                        pageRequestListener.pageRequestAction(currentPageIndex, systemEvent);
                    } catch (UIPartsException e) {
                        // ページ要求時の例外は無視する
                    } finally {
                        insufficientPage = false;
                        nextPageOffset = 0;
                    }
                }

                try {
                    if (scrollMaxDownListener != null) {
                        scrollMaxDownListener.actionPerformed(event);
                    }
                } catch (UIPartsException e) {
                    // スクロールアクションのイベント例外は無視する
                }
                repaint();
            }

        }

        /** 現在のイベント. */
        private ActionEvent event;

        /**
         * ページスクロールボタンイベント.
         * 
         * @see UIPartsActionListener#actionPerformed(ActionEvent).
         * @param e
         *            イベント
         * @exception UIPartsException
         *                UIParts 設定に失敗した
         */
        public void actionPerformed(ActionEvent e) throws UIPartsException {
            // The event is kept in a field because changePage reads its source and passes it on to
            // the scroll listeners.
            this.event = e;
            try {
                changePage();
            } catch (UIPartsException error) {
                throw error;
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see UIPartsActionListener#postCleaning()
         * 
         */
        public void postCleaning() {
        }

    }

    /**
     * 背景枠の色の取得.
     * 
     * @return the baseFrameAttributeColor.
     */
    public UIPartsAttributeColor getBaseFrameAttributeColor() {
        // Recreates the frame button when it is null so the colour can always be read or set; a
        // colour set while no frame is wanted is dropped at the next rebuildComponents.
        if (this.baseFrameButton == null) {
            this.baseFrameButton = new UIPartsButtonImpl();
        }
        return this.baseFrameButton.getUIPartsAttributeColor();
    }

    /**
     * 背景枠の色の設定.
     * 
     * @param baseFrameAttributeColor
     *            the baseFrameAttributeColor to set.
     */
    public void setBaseFrameAttributeColor(UIPartsAttributeColor baseFrameAttributeColor) {
        if (this.baseFrameButton == null) {
            this.baseFrameButton = new UIPartsButtonImpl();
        }
        this.baseFrameButton.setUIPartsAttributeColor(baseFrameAttributeColor);
    }

    /**
     * 背景枠の表示状態の取得.
     * 
     * @return the baseFrame
     */
    public boolean isBaseFrame() {
        return baseFrame;
    }

    /**
     * 背景枠の表示状態の変更.
     * 
     * @param baseFrame
     *            the baseFrame to set
     */
    public void setBaseFrame(boolean baseFrame) {
        // Only stored; rebuildComponents reads it to add or drop the frame, and getAttribute
        // reports it.
        this.baseFrame = baseFrame;
    }

    /**
     * 選択を解除する.
     * 
     */
    public void cancelSelected() {
        // This drops the pending selections and destroys the stock file. selectedIds and
        // deselectedIds are cleared as well.
        pendingItem = null;
        pendingItems = null;
        if (this.itemStock != null) {
            this.itemStock.destroy();
        }
        if (this.buttonGroup != null) {
            this.buttonGroup.cancelSelected();
        }
        this.clearPendingSelection();
    }

    /**
     * 再描画モードを取得.
     * 
     * @return 再描画モード
     */
    public boolean isWindowRepaintMode() {
        return windowRepaintMode;
    }

    /**
     * 再描画モードを設定する.
     * 
     * @param windowRepaintMode
     *            再描画モード
     */
    public void setWindowRepaintMode(boolean windowRepaintMode) {
        this.windowRepaintMode = windowRepaintMode;
    }

    /**
     * 選択された Item のIDの配列を取得する.
     * 
     * @return <code>UIPartsGroupControl.getSelected()</code>を呼ぶ
     * @see UIPartsGroupControl#getSelected()
     * 
     */
    public String[] getSelected() {
        return buttonGroup.getSelected();
    }

    /**
     * Item を選択させる.
     * 
     * @param selectedIds
     *            　選択したい Item これのIDをいれる
     *            
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl.setSelected(String[])
     */
    public void setSelected(String[] selectedIds) {
        this.buttonGroup.setSelected(selectedIds);
    }

    /**
     * キャッシュを消す.
     */
    public void removeAllPage() {
        // Items are removed from each page before the map is cleared, so any other holder of a
        // page object also sees it emptied.
        Collection col = pageMap.values();
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            UIPartsCachePage page = (UIPartsCachePage) iter.next();
            page.removeAllItem();
        }
        pageMap.clear();
    }

    private void updateSelectionForPage(int index) {
        // Radio mode: the page item whose id is selected in the group becomes pendingItem, and a
        // different earlier pending item is marked not selected. With x pending from page 0 and y
        // selected on page 1, x is set false and y becomes pending.
        if (!this.stockMode) {
            UIPartsCachePage newpage = getPage(index);
            if (newpage != null) {
                for (int i = 0; i < newpage.getItemCount(); i++) {
                    UIPartsCacheItemImpl item = newpage.get(i);
                    String id = item.getAttribute(AttributesConstant.ATTR_ID);
                    boolean flag = false;

                    String[] selected = this.buttonGroup.getSelected();
                    for (int j = 0; j < selected.length; j++) {
                        if (selected[j] != null && selected[j].equals(id)) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        if (pendingItem != null && pendingItem != item) {
                            Map map = new HashMap();
                            map.put(AttributesConstant.ATTR_SELECTED, "false");
                            try {
                                pendingItem.setAttributes(map);
                            } catch (UIPartsException e) {
                                e.printStackTrace();
                            }
                        }
                        pendingItem = item;
                    }
                }
            }
        } else {
            // File mode: this round's additions and removals go to the ItemStock, then the round
            // is cleared.
            if (this.stockFileEnabled) {
                if (this.itemStock == null) {
                    this.itemStock = new ItemStockXml("item", stockFileName);
                }
                this.itemStock.updateSelectedItemList(this.selectedItems, this.deselectedIds);
                this.clearPendingSelection();
            } else {
                // List mode: pendingItems is made on first use, entries whose ids were deselected
                // are dropped, then this round's picks are added. Pending [a, b] with deselected
                // [a] and selected [c] gives [b, c].
                if (this.pendingItems == null) {
                    if (!this.stockFileEnabled) {
                        this.pendingItems = new ArrayList();
                    }
                }
                // Each removal steps the index back, so the entry that follows is still
                // checked.
                for (int i = 0; i < this.pendingItems.size(); i++) {
                    UIPartsImpl element = (UIPartsCacheItemImpl) this.pendingItems.get(i);
                    if (deselectedIds.contains(element.getId())) {
                        this.pendingItems.remove(element);
                        i--;
                    }
                }
                this.pendingItems.addAll(this.selectedItems);
                this.clearPendingSelection();
            }
        }
    }

    /**
     * 選択・選択解除の途中情報を消す.
     * 
     */
    private void clearPendingSelection() {
        // The three lists describe one round and are always cleared together.
        this.selectedItems.clear();
        this.deselectedIds.clear();
        this.selectedIds.clear();
    }

    /**
     * 選択された Item を UIPartsEnumerationItem として取得する.
     * 
     * @return 選択された Item の UIPartsEnumerationItem
     */
    public UIPartsEnumerationItem getSelectedItems() {
        // After create the current page is flushed first. Before create, and with no restored
        // state, the enumeration reads selectedItems or the pages' selected attributes. With
        // restored state, it uses the mode from setSelectedInfo.
        if (this.created) {
            updateSelectionForPage(currentPageIndex);
        } else {
            if (!this.uiPartsStateFlag)
                return new SelectedPageItemsEnumeration();
        }
        UIPartsEnumerationItem ee = null;
        if (!this.stockMode) {
            ee = new PendingItemEnumeration();
        } else {
            if (this.stockFileEnabled) {
                if (this.itemStock == null) {
                    this.itemStock = new ItemStockXml("item", this.stockFileName);
                }
                ee = itemStock.getSelectedEnumerationItems();
            } else {
                ee = new SelectedItemsEnumeration();
            }
        }
        return ee;
    }

    /**
     * 直接選択された UIPartsCacheItem を表す UIPartsEnumerationItem.
     */
    private final class PendingItemEnumeration implements UIPartsEnumerationItem {
        /**
         * コンストラクタ.
         */
        public PendingItemEnumeration() {
            // Yields the single pending item at most once; hasMore is false from the start when
            // nothing is pending.
            hasMore = true;
            if (pendingItem == null) {
                hasMore = false;
            }
        }

        /**
         * {@inheritDoc}.
         * 
         * @see UIPartsEnumerationItem#getNextItem()
         * @param count
         *            取得するサイズ
         * @return 取得した UIParts
         * @exception UIPartsException
         *                UIParts 取得に失敗した
         * 
         */
        public UIPartsCacheItemImpl[] getNextItem(int count) throws UIPartsException {
            // count is ignored: the array always has one element, the pending item, which is null
            // if nothing was pending.
            UIPartsCacheItemImpl[] array = new UIPartsCacheItemImpl[] { getNextItem() };
            return array;
        }

        /** 次のアイテムがあるか. */
        private boolean hasMore;

        /**
         * {@inheritDoc}
         * 
         * @see UIPartsEnumerationItem#hasMoreItems()
         * @return hasMoreが true
         * 
         */
        public boolean hasMoreItems() {
            return hasMore;
        }

        /**
         * アイテムを取得する.
         * 
         * @exception UIPartsException
         *                <code>getNextItem()</code>と同じ
         * @return アイテム
         * @see UIPartsEnumerationItem#getNextItem()
         */
        public UIPartsCacheItemImpl getNextItem() throws UIPartsException {
            hasMore = false;
            return pendingItem;
        }

        /**
         * {@inheritDoc}
         * 
         * @see UIPartsEnumerationItem#close()
         * 
         */
        public void close() {

        }

        /** 何もしない. */
        public void add(int startIndex, List list) {
        }

        /** ガーベジ. */
        public void destroy() {

        }
    }

    /**
     * 選択する Item を表す UIPartsEnumerationItem.
     */
    private final class SelectedItemsEnumeration implements UIPartsEnumerationItem {
        private int position;
        private boolean hasMore;

        /**
         * コンストラクタ.
         */
        public SelectedItemsEnumeration() {
            // hasMore is taken from pendingItems at construction; items are read from the live
            // list as they are yielded.
            position = 0;
            hasMore = false;
            if (pendingItems == null) {
                hasMore = false;
                return;
            }
            if (pendingItems.size() > 0) {
                hasMore = true;
            }
        }

        /**
         * {@inheritDoc}.
         * 
         * @see UIPartsEnumerationItem#getNextItem()
         * @param count
         *            取得するサイズ
         * @return 取得した UIParts
         * @exception UIPartsException
         *                UIParts 取得に失敗した
         * 
         */
        public UIPartsCacheItemImpl[] getNextItem(int count) throws UIPartsException {
            // Stops adding once exhausted, so the array can be shorter than count: 3 pending items
            // fetched 2 at a time give arrays of 2 and then 1.
            Vector v = new Vector();
            for (int i = 0; i < count; i++) {
                if (hasMoreItems()) {
                    v.add(getNextItem());
                }
            }
            UIPartsCacheItemImpl[] array = new UIPartsCacheItemImpl[v.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = (UIPartsCacheItemImpl) v.get(i);
            }
            return array;
        }

        public boolean hasMoreItems() {
            return hasMore;
        }

        /**
         * アイテムを取得する.
         * 
         * @exception UIPartsException
         *                <code>getNextItem()</code>と同じ
         * @return アイテム
         * @see UIPartsEnumerationItem#getNextItem()
         */
        public UIPartsCacheItemImpl getNextItem() throws UIPartsException {
            // Each yielded item has its selected attribute set to "true"; hasMore turns false once
            // position reaches the list size.
            UIPartsCacheItemImpl item = (UIPartsCacheItemImpl) pendingItems.get(position++);
            if (pendingItems.size() <= position) {
                hasMore = false;
            }
            Map lastIndexes = new HashMap();
            lastIndexes.put(AttributesConstant.ATTR_SELECTED, "true");

            try {
                item.setAttributes(lastIndexes);
            } catch (UIPartsException e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * {@inheritDoc}
         * 
         * @see UIPartsEnumerationItem#close()
         * 
         */
        public void close() {
        }

        /** リストのアイテムを追加する. */
        public void add(int startIndex, List list) {

            pendingItems.addAll(list);
        }

        /** ガーベジ. */
        public void destroy() {
        }
    }

    /**
     * create 前に選択されている Item を表す UIPartsEnumerationItem.
     */
    private final class SelectedPageItemsEnumeration implements UIPartsEnumerationItem {
        private List items;
        private int position;

        /**
         * コンストラクタ.
         */
        SelectedPageItemsEnumeration() {
            position = 0;
            collectItems();
        }

        /**
         * 選択中のアイテム、なければ全ページの選択状態のアイテムを集める.
         */
        private void collectItems() {
            // The in-progress picks are copied when there are any; otherwise every cached item
            // whose selected attribute is "true" is collected, in map order.
            if (selectedItems.size() > 0) {
                items = new ArrayList();
                items.addAll(selectedItems);
                return;
            }
            items = new ArrayList();
            Collection col = pageMap.values();
            for (Iterator iter = col.iterator(); iter.hasNext();) {
                UIPartsCachePage page = (UIPartsCachePage) iter.next();
                UIPartsCacheItemImpl[] pageItems = page.getAllItem();
                for (int i = 0; i < pageItems.length; i++) {
                    if ("true".equals(pageItems[i].getAttribute(UIPartsButtonImpl.ATTR_SELECTED))) {
                        items.add(pageItems[i]);
                    }
                }
            }
        }

        public UIPartsCacheItemImpl[] getNextItem(int count) throws UIPartsException {
            ArrayList list = new ArrayList(count);
            // Stops when the items run out, so the result can be shorter than count.
            for (int i = 0; i < count && hasMoreItems(); i++) {
                list.add(getNextItem());
            }
            return (UIPartsCacheItemImpl[]) list.toArray(new UIPartsCacheItemImpl[list.size()]);
        }

        public UIPartsCacheItemImpl getNextItem() throws UIPartsException {
            UIPartsCacheItemImpl item = (UIPartsCacheItemImpl) items.get(position);
            position++;
            return item;
        }

        public boolean hasMoreItems() {
            if (position < items.size()) {
                return true;
            }
            return false;
        }

        /**
         * After close, items is null, so this enumeration cannot be read again.
         */
        public void close() {
            items = null;
            position = 0;
        }

        public void add(int startIndex, List list) {
            items.addAll(list);
        }

        public void destroy() {
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see #getSelectedInfo()
     * @return 選択の情報
     * 
     */
    public Serializable getSelectedInfo() {
        // Radio mode: after a flush, the pending item's state is returned. With no pending item,
        // null comes back after any click or a restore; otherwise the first cached item marked
        // selected, in map order, supplies the state.
        if (!this.stockMode) {
            updateSelectionForPage(this.getCurrentPage());
            if (pendingItem == null) {
                if (farPageRequested || uiPartsStateFlag)
                    return null;
                Collection col = pageMap.values();
                for (Iterator iter = col.iterator(); iter.hasNext();) {
                    UIPartsCachePage page = (UIPartsCachePage) iter.next();
                    UIPartsCacheItemImpl[] items = page.getAllItem();
                    for (int i = 0; i < items.length; i++) {
                        if ("true".equals(items[i].getAttribute(UIPartsButtonImpl.ATTR_SELECTED))) {
                            return items[i].getUIPartsState();
                        }
                    }
                }
            } else {
                return pendingItem.getUIPartsState();
            }
            return null;
        } else {
            // StockMode でファイルを利用している場合は null を返す
            if (this.stockFileEnabled) {
                if (itemStock != null)
                    return null;
            }
            return new ArrayList();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @param info
     *            UIPartsState の情報
     * @param mode
     *            itemStockMode のまま
     * 
     */
    public void setSelectedInfo(Serializable info, boolean mode) {
        // The flag makes the next create keep this restored state. In multi-select mode the info
        // is not stored; in radio mode it goes into a new pending item.
        setUIPartsStateFlag(true);
        stockMode = mode;
        if (!stockMode) {
            this.pendingItem = new UIPartsCacheItemImpl();
            pendingItem.setUIPartsState((UIPartsState) info);
        }
    }

    /**
     * <code>ItemStock</code>ファイルの名前を設定する.
     * 
     * @param stockFileName
     *            ItemStock ファイル
     * @param stockMode
     *            itemStock を使うかを決める
     * @see ItemStockXml#ItemStockXml(String, String)
     */
    final void setStockFileName(String stockFileName, boolean stockMode) {
        // The path is stripped up to the last slash: "dir/sub/list.xml" becomes "list.xml", and a
        // name without a slash is kept whole. Nothing is stored unless both stock mode and stock
        // files are on.
        this.stockMode = stockMode;
        if (this.stockMode && this.stockFileEnabled) {
            this.stockFileName = stockFileName.substring(stockFileName.lastIndexOf("/") + 1);
            int count = 1;
            this.stockFileEnabled = true;
        }
    }

    /**
     * リネームを許可されたときは、 ItemStock に対してリネームをして、リネームされた ItemsStock ファイル名を返す.
     * 
     * @return リネームされた ItemsStock ファイル名
     */
    final String renameStockFile() {
        // This round's changes are flushed into the stock before it is renamed; null comes back
        // when there is no stock file or no ItemStock yet.
        if (this.stockMode && this.stockFileEnabled) {
            if (this.itemStock != null) {
                this.itemStock.updateSelectedItemList(this.selectedItems, this.deselectedIds);
                this.clearPendingSelection();
                return this.itemStock.rename(true);
            }
        }
        return null;
    }

    /** ガーベジ. */
    public void destroy() {
        // The stock file is destroyed before the superclass tears down the children.
        if (this.stockFileEnabled) {
            if (this.itemStock != null) {
                this.itemStock.destroy();
            }
        }
        super.destroy();
    }

    /**
     * The same guard as destroy, so an ItemStock still held at collection time is destroyed then.
     */
    protected void finalize() throws Throwable {
        if (this.stockFileEnabled && itemStock != null) {
            this.itemStock.destroy();
        }
        super.finalize();
    }

    /**
     * {@inheritDoc}.
     * 
     * @param ids
     *            選択したい ID の配列
     * 全ページに選択と見做す
     * 
     */
    public void setSelectedItemIds(String[] ids) {
        // Keeps only ids found on some cached page: ids [a, z] with cached items a and b select
        // just a. The local list shadows the selectedIds field, which is left unchanged.
        final ArrayList currentPageIds = new ArrayList();
        final ArrayList selectedIds = new ArrayList(ids.length);

        Collection col = pageMap.values();
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            UIPartsCachePage page = (UIPartsCachePage) iter.next();
            UIPartsCacheItemImpl[] items = page.getAllItem();
            for (int i = 0; i < items.length; i++) {
                currentPageIds.add(items[i].getAttribute(AttributesConstant.ATTR_ID));
            }
        }
        for (int i = 0; i < ids.length; i++) {
            if (currentPageIds.contains(ids[i]))
                selectedIds.add(ids[i]);
        }
        this.setSelected((String[]) selectedIds.toArray(new String[selectedIds.size()]));
    }
    
   
    /**
     * 直前に選択したItem(最大1個)
     * 
     * @return 直前に選択したItem
     */
    public Map getLastSelectedItem() {
        return this.lastSelectedItem;
    }
    
    /**
     * Package-private: lets code in this package replace the map that getLastSelectedItem returns.
     */
    final void setLastSelectedItemMap(Map lastSelectedItem) {
        this.lastSelectedItem = lastSelectedItem;
        
    }

    /**
     * OSA の UIProvider と連携用.
     * 
     * @return ページ要求中は true
     */
    public boolean isInsufficientPage() {
        // True only during a pageRequestAction call made by a scroll handler, so a listener can
        // query it from inside that call.
        return this.insufficientPage;
    }

    /**
     * OSAのUIProviderと連携用.
     * 
     * @return isInsufficientPage が true の場合は要求するページ、それ以外は 0
     * @see UIPartsCacheButtonPageScrollImpl#isInsufficientPage()
     */
    public int getNextPage() {
        // Outside a page request this returns 0 even when nextPageOffset holds another value.
        if (insufficientPage)
            return this.nextPageOffset;
        return 0;
    }

    /**
     * @param amountOfPage amount Of Page.
     */
    public void setAmountOfPage(int amountOfPage) {
        // Read by the up and jump-to-last requests to compute the offset: amountOfPage 3 when
        // moving up to page 4 gives 2.
        this.amountOfPage = amountOfPage;
    }

    /**
     * 値個々をセットする.
     * 
     * @param values
     *            cache ボタンで一つのページの値
     */
    public void updateValues(List values) {
        // Ignored while a restored state is pending. Otherwise the whole selection is replaced by
        // values, and pendingItem ends as the last entry.
        if (this.uiPartsStateFlag)
            return;
        this.cancelSelected();
        this.clearPendingSelection();
        if (values != null) {
            List selectedId = new ArrayList(values.size() + 1);
            for (int i = 0; values.size() > i; i++) {
                Object object = values.get(i);
                UIPartsCacheItemImpl oneItemData = new UIPartsCacheItemImpl();
                // A Map becomes a new item, and its id is queued for the group. An item object is
                // used as is, and its id is not queued. Any other type leaves an empty new item.
                if (object instanceof Map) {
                    Map attrs = (Map) values.get(i);
                    try {
                        oneItemData.setAttributes(attrs);
                        selectedId.add(oneItemData.getId());
                    } catch (UIPartsException e) {

                        e.printStackTrace();
                    }
                } else if (object instanceof UIPartsCacheItemImpl) {
                    oneItemData = (UIPartsCacheItemImpl) object;
                }

                if (!selectedIds.contains(oneItemData.getId())) {
                    selectedIds.add(oneItemData.getId());
                    selectedItems.add(oneItemData);
                }
                this.pendingItem = oneItemData;
            }
            // The group is updated only after create; before it, the lists alone carry the
            // selection into rebuildComponents.
            if (this.created)
                this.setSelected((String[]) selectedId.toArray(new String[selectedId.size()]));
        }
    }

    /**
     * Acts only when the clicked id appears on two or more items of the page. On a deselect, the
     * group's selection is rebuilt without ids in deselectedIds: {a, c} with deselected [a]
     * becomes [c]. The group is repainted either way.
     */
    private void syncButtonGroup(final boolean selected, UIPartsCacheItemImpl[] items, String controlId) {
        if (controlId != null) {
            int count = 0;
            for (int i = 0; i < items.length; i++) {
                if (controlId.equals(items[i].getAttribute(AttributesConstant.ATTR_ID)))
                    count++;
            }
            if (count >= 2) {
                UIPartsGroupControl group = this.getButtonGroup();
                if (!selected) {
                    String[] targetSelected = group.getSelected();
                    ArrayList targetSelectedIds = new ArrayList(targetSelected.length);
                    for (int i = 0; i < targetSelected.length; i++) {
                        if (!deselectedIds.contains(targetSelected[i]))
                            targetSelectedIds.add(targetSelected[i]);
                    }
                    group.cancelSelected();
                    group.setSelected((String[]) targetSelectedIds.toArray(new String[targetSelectedIds.size()]));

                }
                group.repaint();
            }
        }
    }
}
