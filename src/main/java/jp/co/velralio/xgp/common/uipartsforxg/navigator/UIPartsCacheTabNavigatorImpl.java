/*
 * Builds and runs a tab navigator: a strip of radio-style tab buttons with two arrow buttons, a
 * separator, and a content area that shows one window container at a time, all inside one virtual
 * window. Tab pages and buttons live in a page-scroll component that this class configures and
 * forwards to. create() lays everything out from the rect and attributes, so those must be set
 * first. A tab click stores the window id, asks the window request listener for a container that
 * is not registered, and repaints through show(), which shows the selected container and disposes
 * the others.
 */
package jp.co.velralio.xgp.common.uipartsforxg.navigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCachePage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsPageRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsWindowRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsArrowButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheButtonPageScrollImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheRadioBtnGroup;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsEditableButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsVerticalSeparator;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * Most of the navigator's own state is tab layout and the window map. Page, selection and
 * action-listener calls are forwarded to pageScroll, while id, rect, parent, window and user data
 * are forwarded to virtualWindow.
 */
public class UIPartsCacheTabNavigatorImpl implements UIPartsCacheNavigator {
  public static final String ATTR_ID = AttributesConstant.ATTR_ID;
  public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
  public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
  public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
  public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
  public static final String ATTR_ALL_PAGE_COUNT = AttributesConstant.ATTR_ALL_PAGE_COUNT;
  public static final String ATTR_BUTTON_COUNT = AttributesConstant.ATTR_BUTTON_COUNT;
  public static final String ATTR_CURRENT_PAGE = AttributesConstant.ATTR_CURRENT_PAGE;
  public static final String ATTR_FAR_PAGE_NUMBER = AttributesConstant.ATTR_FAR_PAGE_NUMBER;
  public static final String ATTR_FAR_WINDOW_ID = AttributesConstant.ATTR_FAR_WINDOW_ID;
  public static final String ATTR_TABBTN_SHAPE = AttributesConstant.ATTR_TABBTN_SHAPE;
  public static final String ATTR_TABBTN_H = AttributesConstant.ATTR_TABBTN_H;
  public static final String ATTR_TABBTN_W = AttributesConstant.ATTR_TABBTN_W;

  public static final String ATTR_SCROLL_VISIBLE = AttributesConstant.ATTR_SCROLL_VISIBLE;

  public static final String ACTION_SCROLL_ITEM_UP = AttributesConstant.ACTION_SCROLL_ITEM_UP;
  public static final String ACTION_SCROLL_ITEM_DOWN = AttributesConstant.ACTION_SCROLL_ITEM_DOWN;
  public static final String ACTION_SCROLL_ITEM_MAXUP = AttributesConstant.ACTION_SCROLL_ITEM_MAXUP;
  public static final String ACTION_SCROLL_ITEM_MAXDOWN = AttributesConstant.ACTION_SCROLL_ITEM_MAXDOWN;
  public static final String ACTION_MULTIBTN = AttributesConstant.ACTION_MULTIBTN;

  /**
   * Pixel size of each tab button. ATTR_TABBTN_W and ATTR_TABBTN_H override it, but it is only
   * read in create(), so a change made after create() does not move buttons that already exist.
   */
  private int tabButtonWidth = 120;
  private int tabButtonHeight = 32;

  /**
   * Unscaled arrow button width. create() multiplies it by scale and rounds, so a stretch-x of 1.5
   * gives arrows 96 wide.
   */
  private static final int arrowWidthBase = 64;

  private static final String stretchXKey = AttributesConstant.STRETCH_X;

  /**
   * Horizontal stretch factor from the stretch-x attribute, 1 until set. Its only effect is on the
   * arrow width computed in create().
   */
  private float scale = Float.valueOf("1");

  /**
   * Height of the separator under the button strip; the content area starts directly below it.
   */
  private int separatorHeight = 8;

  /**
   * Number of tab buttons that create() builds, each placed tabButtonWidth further right than the
   * previous one. Zero gives an empty strip.
   */
  private int buttonCount;

  /** タブボタンとタブウィンドウのIDの対応を保存 */
  private Map windowContainers;

  /**
   * Set at the end of create(). From then on, add() creates new containers at once and
   * setVisible() acts immediately instead of only recording the flag.
   */
  private boolean created = false;

  /** ページ更新リクエストリクエスト発生時のリスナ */
  private UIPartsPageRequestListener pageRequestListener;

  /** タブウィンドウリクエスト発生時のリスナ */
  private UIPartsWindowRequestListener windowRequestListener;

  /** 現在選択されているタブウィンドウのID */
  private String currentWindowId;

  /** タブボタンのスクロール部分を担当する */
  private UIPartsCacheButtonPageScrollImpl pageScroll;

  /** 仮想ウィンドウ。 */
  private UIPartsVirtualWindow virtualWindow;

  /** 仮想ウインドウ再描画モード */
  private boolean windowRepaintMode = true;

  /**
   * Reference to this instance that the inner forwarders use as the source of the events they pass
   * on.
   */
  private UIPartsCacheTabNavigatorImpl self;

  /** 表示属性のキー */
  private static final String[] keys = new String[] { ATTR_ID, ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H,
    ATTR_ALL_PAGE_COUNT, ATTR_BUTTON_COUNT, ATTR_CURRENT_PAGE, ATTR_FAR_PAGE_NUMBER, ATTR_FAR_WINDOW_ID,
    ATTR_TABBTN_SHAPE, ATTR_TABBTN_H, ATTR_TABBTN_W, ATTR_SCROLL_VISIBLE };

  /**
   * Area below the separator where window containers are placed. create() computes it only while
   * it is still null, and add() reuses it for containers added later.
   */
  private Rect contentRect;

  /** ラベルのx座標 */
  private static int labelX;

  /** ラベルのy座標 */
  private static int labelY;

  /** ラベルのinset幅 */
  private static int labelInset;

  /** タブの形状 */
  private String shapeString = "uiparts.tabwindownavigator.shape.TABBTN";

  /**
   * Whether the arrow buttons are shown; create() applies it to both arrows and to pageScroll.
   */
  private boolean scrollVisible = true;

  /**
   * Set by removeAll(). Once true, show(), and therefore repaint(), returns without drawing;
   * destroy() does not set it.
   */
  private boolean removed;

  /**
   * Logical state returned by isVisible() and isEnabled(). create() replays a false value so that
   * it reaches the parts it has just built.
   */
  private boolean visible = true;
  private boolean enabled = true;

  /**
   * Mirrors of the last values passed to setVisible() and setEnabled(); they can also be set
   * directly.
   */
  private boolean displayEnabled = true;
  private boolean displayVisible = true;

  /** この部品を保持する上位部品 */
  private UIParts parentParts = null;

  static {
    // パーツシステムにラベル座標情報を問い合わせる。
    labelX = UIPartsSystem.getInstance().getRectInfo("uiparts.tabnavigator.tablabel.x");
    labelY = UIPartsSystem.getInstance().getRectInfo("uiparts.tabnavigator.tablabel.y");
    // Amount subtracted from the tab width when create() sizes each button's label area.
    labelInset = 15;
  }

  /**
   * Returns the display attribute keys as a fixed-size list backed by the static array.
   */
  public List getKeyList() {
    return Arrays.asList(keys);
  }

  /**
   * コンストラクタ.
   */
  public UIPartsCacheTabNavigatorImpl() {

    // Window containers keyed by id. A container added with an id that is already present replaces
    // the earlier entry.
    windowContainers = new HashMap();
    self = this;

    // スクロール部分の作成
    pageScroll = new UIPartsCacheButtonPageScrollImpl();

    // 0ページ目にする
    pageScroll.setCurrentPage(0);

    // ページングにより表示文ページが変わった場合のForwarderを設定
    pageScroll.setPageRequestListener(new PageRequestForwarder());

    pageScroll.setWindowRepaintMode(true);

    // Holds every visible part. Its parent starts as this navigator and setParent() replaces it.
    virtualWindow = new UIPartsVirtualWindow();
    virtualWindow.setParentUIParts(this);

  }

  public int getButtonCount() {
    return buttonCount;
  }

  public void setButtonCount(int buttonCount) {
    this.buttonCount = buttonCount;
  }

  /**
   * Navigator-specific keys are answered from pageScroll or the local fields, with numbers and
   * booleans converted to text. Any other key, such as the rect keys, is answered by the virtual
   * window.
   */
  public String getAttribute(String name) {

    // 総ページ数
    if (name.equals(ATTR_ALL_PAGE_COUNT)) {
      return String.valueOf(getAllPageCount());

      // 現在のページ
    } else if (name.equals(ATTR_CURRENT_PAGE)) {
      return String.valueOf(getCurrentPage());

      // 表示項目数
    } else if (name.equals(ATTR_FAR_PAGE_NUMBER)) {
      return String.valueOf(getFarPageNumber());
    } else if (name.equals(ATTR_BUTTON_COUNT)) {
      return String.valueOf(getButtonCount());
    } else if (name.equals(ATTR_FAR_WINDOW_ID)) {
      // This is null when no registered window id appears in any page.
      return getFarWindowId();
    } else if (name.equals(ATTR_TABBTN_H)) {
      return String.valueOf(tabButtonHeight);
    } else if (name.equals(ATTR_TABBTN_W)) {
      return String.valueOf(tabButtonWidth);
    } else if (name.equals(ATTR_TABBTN_SHAPE)) {
      return shapeString;
    } else if (name.equals(ATTR_SCROLL_VISIBLE)) {
      return String.valueOf(scrollVisible);
    } else {
      return this.virtualWindow.getAttribute(name);
    }
  }

  /**
   * Each key handled here is applied and removed from the trimmed map, and the remainder, such as
   * the rect keys, goes to the virtual window. A number that fails to parse becomes a
   * BAD_PARAMETER UIPartsException, and keys applied before the failure stay applied.
   */
  public void setAttributes(Map map) throws UIPartsException {

    Map orgMap;
    orgMap = PartsUtil.trimAttributeMap(map);

    // ID
    if (orgMap.containsKey(ATTR_ID)) {
      setId((String) orgMap.get(ATTR_ID));
      orgMap.remove(ATTR_ID);
    }

    // 総ページ数
    if (orgMap.containsKey(ATTR_ALL_PAGE_COUNT)) {
      try {
        setAllPageCount(Integer.parseInt((String) orgMap.get(ATTR_ALL_PAGE_COUNT)));
      } catch (Exception e) {
        throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_ALL_PAGE_COUNT is wrong.");
      }
      orgMap.remove(ATTR_ALL_PAGE_COUNT);
    }

    // 表示されるページ
    if (orgMap.containsKey(ATTR_CURRENT_PAGE)) {
      try {
        setCurrentPage(Integer.parseInt((String) orgMap.get(ATTR_CURRENT_PAGE)));
      } catch (Exception e) {
        throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PAGE_NUMBER is wrong.");
      }
      orgMap.remove(ATTR_CURRENT_PAGE);
    }

    // 表示項目数
    if (orgMap.containsKey(ATTR_BUTTON_COUNT)) {
      try {
        // The new count only takes effect on the next create().
        setButtonCount(Integer.parseInt((String) orgMap.get(ATTR_BUTTON_COUNT)));
      } catch (Exception e) {
        throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PAGE_NUMBER is wrong.");
      }
      orgMap.remove(ATTR_BUTTON_COUNT);
    }

    // タブボタン形状の文字列
    if (orgMap.containsKey(ATTR_TABBTN_SHAPE)) {
      try {
        shapeString = (String) orgMap.get(ATTR_TABBTN_SHAPE);
      } catch (Exception e) {
        throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_TABBTN_SHAPE is wrong.");
      }
      orgMap.remove(ATTR_TABBTN_SHAPE);
    }

    // タブボタン幅
    if (orgMap.containsKey(ATTR_TABBTN_W)) {
      try {
        tabButtonWidth = Integer.parseInt((String) orgMap.get(ATTR_TABBTN_W));
      } catch (Exception e) {
        throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_TABBTN_W is wrong.");
      }
      orgMap.remove(ATTR_TABBTN_W);
    }

    // タブボタン高さ
    if (orgMap.containsKey(ATTR_TABBTN_H)) {
      try {
        tabButtonHeight = Integer.parseInt((String) orgMap.get(ATTR_TABBTN_H));
      } catch (Exception e) {
        throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_TABBTN_H is wrong.");
      }
      orgMap.remove(ATTR_TABBTN_H);
    }

    // スクロールボタン表示有無
    if (orgMap.containsKey(ATTR_SCROLL_VISIBLE)) {
      // Boolean.valueOf gives true only for "true" in any letter case. Any other text, including
      // null, hides the arrows.
      scrollVisible = Boolean.valueOf((String) orgMap.get(ATTR_SCROLL_VISIBLE)).booleanValue();
      orgMap.remove(ATTR_SCROLL_VISIBLE);
    }

    // stretch-x
    if (orgMap.containsKey(stretchXKey)) {
      // A value such as "1.5" sets scale to 1.5. Text that is not a number throws
      // NumberFormatException from Float.valueOf rather than a UIPartsException.
      scale = Float.valueOf((String) orgMap.get(stretchXKey)).floatValue();
      orgMap.remove(stretchXKey);
    }

    // 仮想ウィンドウに対する属性設定
    virtualWindow.setAttributes(orgMap);
  }

  public int getCurrentPage() {
    return pageScroll.getCurrentPage();
  }

  public void setCurrentPage(int currentPage) {
    pageScroll.setCurrentPage(currentPage);
  }

  public int getFarPageNumber() {
    return pageScroll.getFarPageNumber();
  }

  /**
   * Collects, in ascending page order, the window id of each non-null item that has a registered
   * container, then returns whichever end of that list is farther from the current id. Example
   * with five ids and the current one at index 1: |1-4|=3 exceeds |1-0|=1, so index 4 is returned.
   * A tie, such as index 2 of five, returns the first id. A current id that is not in the list
   * counts as index -1, which picks the last id. An empty list gives null.
   */
  public String getFarWindowId() {

    UIPartsCachePage[] allPage;
    allPage = getAllPage();

    // 全ページを並び変える
    Arrays.sort(allPage, new PageNumberComparator());

    // 登録されたボタンのWindowIdを保持する
    List windowIdList = new ArrayList();

    // 全てのアイテムのwindowIdをwindowIdListに追加
    for (int i = 0; i < allPage.length; i++) {
      // アイテムの取得
      UIPartsCacheItemImpl[] items = allPage[i].getAllItem();

      // 全てのボタンのwindowIdをwindowIdListに追加する
      for (int j = 0; j < items.length; j++) {
        if (items[j] == null) {

          // nop
        } else {
          String windowId = items[j].getWindowId();

          // IDが登録されているか調べる
          if (getWindowContainerByID(windowId) != null) {
            windowIdList.add(windowId);

            // 未登録のものは追加されない。
          }
        }

      }
    }

    int aligmentIndex = -1;
    int topIndex = -1;
    int bottomIndex = -1;
    for (int i = 0; i < windowIdList.size(); i++) {

      String windowId = (String) windowIdList.get(i);

      if (windowId != null) {

        // 現在選択中のアイテムの位置
        if (windowId.equals(getCurrentWindowId())) {
          aligmentIndex = i;
        }

        // 最後のアイテムの位置
        bottomIndex = bottomIndex < i ? i : bottomIndex;

        // 最初のアイテムの位置
        topIndex = topIndex == -1 ? i : topIndex;
      }
    }

    // 現在選択中のアイテムから遠い方のwindowIdを返す
    if (Math.abs(aligmentIndex - bottomIndex) > Math.abs(aligmentIndex - topIndex)) {

      return bottomIndex == -1 ? null : (String) windowIdList.get(bottomIndex);
    } else {
      return topIndex == -1 ? null : (String) windowIdList.get(topIndex);
    }

  }

  public UIPartsWindowContainer getWindowContainerByID(String id) {
    return (UIPartsWindowContainer) windowContainers.get(id);
  }

  /**
   * Registers the container both in the id map and in the virtual window. Before create() it waits
   * for create() to size it; after create() it receives contentRect and is created at once.
   */
  public void add(UIPartsWindowContainer windowContainer) {

    String id = windowContainer.getId();
    windowContainers.put(id, windowContainer);
    virtualWindow.add(windowContainer);

    // 途中から追加された場合を想定する。
    if (created) {

      windowContainer.setRect(this.contentRect);
      windowContainer.create();
    }
  }

  public UIPartsWindowContainer getSelectedWindow() {
    // String.valueOf turns a null current id into the text "null", so with nothing selected this
    // looks up that key.
    return (UIPartsWindowContainer) windowContainers.get(String.valueOf(getCurrentWindowId()));
  }

  public void remove(UIPartsWindowContainer windowContainer) {

    // Unlike remove(String), this also destroys the container after detaching it.
    windowContainers.remove(windowContainer.getId());
    virtualWindow.removeWindowContainer(windowContainer);
    windowContainer.destroy();
  }

  public void remove(int pageNumber) {
    // Removes a page of tab items from pageScroll; registered window containers are not touched.
    pageScroll.remove(pageNumber);
  }

  public int getAllPageCount() {
    return pageScroll.getAllPageCount();
  }

  public void setAllPageCount(int allPageCount) {
    pageScroll.setAllPageCount(allPageCount);
  }

  public UIPartsPageRequestListener getPageRequestListener() {
    return pageRequestListener;
  }

  public void setPageRequestListener(UIPartsPageRequestListener pageRequestListener) {
    this.pageRequestListener = pageRequestListener;
  }

  public UIPartsWindowRequestListener getWindowRequestListener() {
    return windowRequestListener;
  }

  public void setWindowRequestListener(UIPartsWindowRequestListener windowRequestListener) {
    this.windowRequestListener = windowRequestListener;
  }

  /**
   * Needs attributes, rect and button count set first. It picks the initial window id, lays out
   * the button strip, arrows, separator and content area inside the current rect, and creates the
   * virtual window. It then replays a false visible or enabled flag onto the built parts.
   */
  public void create() {

    // currentWindowIdが設定されていない場合はアイテムのwindowIdから設定する。
    if (getCurrentWindowId() == null) {

      // 全ページを取得
      UIPartsCachePage[] pages = getAllPage();
      String currentWindowId = null;

      loop: for (int i = 0; i < pages.length; i++) {
        // アイテムの取得
        UIPartsCacheItemImpl[] items = pages[i].getAllItem();

        // 選択状態のアイテムを探す
        for (int j = 0; j < items.length; j++) {
          // As in getFarWindowId, a null slot is skipped here.
          if (items[j] != null && items[j].getMap().get(UIPartsButtonImpl.ATTR_SELECTED) != null
              && items[j].getMap().get(UIPartsButtonImpl.ATTR_SELECTED).equals("true")) {
            currentWindowId = items[j].getWindowId();
            // The labelled break leaves both loops at the first selected item, so any later
            // selected items are ignored.
            break loop;
          }
        }
      }

      this.currentWindowId = currentWindowId;
    }

    // Math.round of 64 times scale; with scale 1 the arrows are 64 wide.
    int arrowWidth = Math.round(arrowWidthBase * scale);

    // ボタングループを取得（未作成なら生成する）
    UIPartsGroupControl group = pageScroll.getButtonGroup();

    // A group that pageScroll already holds, such as one made by setUIPartsState(), is reused, so
    // its restored selection is kept.
    if (group == null) {
      group = new UIPartsCacheRadioBtnGroup(true);
    }

    // The group is narrower than the rect by two arrows plus 7 pixels. A width of 800 at scale 1
    // gives 800 - 128 - 7 = 665.
    group.setRect(new Rect(0, 0, getRect().getWidth() - (arrowWidth << 1) - 7, tabButtonHeight));

    // Clicks in the group go to ButtonActionForwarder, which switches the shown window.
    group.setActionListener(UIPartsCacheRadioBtnGroup.ACTION_MULTIBTN, new ButtonActionForwarder());

    // ScrollCtrlに設定
    pageScroll.setRect(new Rect(2, 0, getRect().getWidth() - 4, tabButtonHeight));

    // 下ボタンの生成、及び、設定
    UIPartsArrowButton downBtn = new UIPartsArrowButton();
    downBtn.setIconType(UIPartsArrowButton.IconType.RIGHT_ARROW);
    // Arrows are placed from the right edge of pageScroll's rect, which is the rect width minus 4.
    // For a width of 800 that edge is 796, so the right arrow sits at x=732 and the left arrow at
    // 796 - 128 - 2 = 666.
    downBtn.setRect(new Rect(pageScroll.getRect().getWidth() - arrowWidth, 0, arrowWidth, tabButtonHeight));

    // 上ボタンの生成、及び、設定
    UIPartsArrowButton upButton = new UIPartsArrowButton();
    upButton.setIconType(UIPartsArrowButton.IconType.LEFT_ARROW);
    upButton.setRect(new Rect(pageScroll.getRect().getWidth() - (arrowWidth << 1) - 2, 0, arrowWidth, tabButtonHeight));

    // 部品、回転群の設定
    pageScroll.setPageUpButton(upButton);
    pageScroll.setPageDownButton(downBtn);

    // 部品、回転群の可視、不可視設定
    upButton.setVisible(scrollVisible);
    downBtn.setVisible(scrollVisible);
    pageScroll.setScrollButtonVisible(scrollVisible);

    // ボタンの色設定
    UIPartsAttributeColor attrColor = new UIPartsAttributeColor();

    // Colour and monochrome panels get different text colours per attribute type, while the
    // background colours set below are the same for both.
    if (UIPartsSystem.getInstance().isColorPanelModel()) {
      //--------------------------------------------------
      // カラー機共通色設定(Black/Inverse)
      // テキスト(FG)設定
      attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
      attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);

    } else {
      //--------------------------------------------------
      // 白黒機共通色設定(Black/White)
      // テキスト(FG)設定
      attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
      attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
      attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
      attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
    }

    //-------------------------------------------------- 色設定
    // 背景(BG)設定
    attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG,
        new UIPartsColor(230, 230, 230));
    // Both inverse attribute types share the same background colour.
    attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG,
        new UIPartsColor(255, 200, 0));
    attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG,
        new UIPartsColor(245, 245, 245));
    attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG,
        new UIPartsColor(255, 200, 0));

    //--------------------------------------------------

    UIPartsEditableButton[] allBtns = new UIPartsEditableButton[this.getButtonCount()];

    // Buttons sit side by side at x = i * tabButtonWidth and y = 2, so with the default 120x32
    // size the third button starts at x=240. All of them share one colour object and the shape
    // string.
    for (int i = 0; i < this.getButtonCount(); i++) {

      allBtns[i] = new UIPartsEditableButton();

      allBtns[i].setToggleType(UIPartsButtonImpl.TOGGLE_RADIO);
      allBtns[i].setRect(new Rect(i * tabButtonWidth, 2, tabButtonWidth, tabButtonHeight));
      // The label area starts at labelX, labelY. Its width is the button width minus labelInset
      // minus 2 (103 with the defaults), and its height loses labelY at both top and bottom.
      allBtns[i].setLabelRect(new Rect(labelX, labelY, tabButtonWidth - labelInset - 2, tabButtonHeight - (labelY << 1)));
      allBtns[i].setAlignment("center");
      allBtns[i].setShapeString(shapeString);
      allBtns[i].setUIPartsAttributeColor(attrColor);
      group.add(allBtns[i]);
    }

    // The group, whether reused or new, is handed back to pageScroll only after the buttons have
    // been added.
    pageScroll.setButtonGroup(group);
    // セパレータの追加

    UIPartsVerticalSeparator separator = new UIPartsVerticalSeparator();
    separator.setShapeString("uiparts.tabwindownavigator.shape.SEPARATE");
    // The separator spans the full width just below pageScroll. With the strip at y=0 and a height
    // of 32, it starts at y=32.
    separator.setRect(new Rect(0, pageScroll.getRect().getY() + pageScroll.getRect().getHeight(), getRect().getWidth(),
        this.separatorHeight));

    // 仮想ウィンドウにアイテムを追加する。
    virtualWindow.add(separator);
    // Both parts join the virtual window alongside any window containers that were added earlier.
    virtualWindow.add(pageScroll);

    // Fills the rest of the rect below the separator. With a height of 480 and the defaults, it
    // sits at y=40 with a height of 480 - 8 - 32 = 440. A contentRect that is already set is kept.
    if (this.contentRect == null) {

      this.contentRect = new Rect(0, separator.getRect().getY() + separator.getRect().getHeight(),
          getRect().getWidth(), getRect().getHeight() - separator.getRect().getHeight() - separator.getRect().getY());
    }

    // Containers added before create() receive their size only here.
    UIPartsWindowContainer[] containers = this.virtualWindow.getChildWindowContainerList();
    for (int i = 0; i < containers.length; i++) {
      containers[i].setRect(this.contentRect);
    }

    // 仮想ウィンドウ作成
    virtualWindow.create();

    // 作成フラグ更新
    created = true;

    // A setVisible(false) made before create() only stored the flag; with created now true,
    // calling it again disposes the built parts.
    if (!isVisible()) {
      this.setVisible(false);
    }
    
    // setEnabled(false) is applied again so that the newly built parts are disabled too.
    if (!isEnabled()) {
      this.setEnabled(false);
    }
  }

  /**
   * Repaints the button strip, then shows only the container whose id equals the current window
   * id, and only while visible, and disposes every other registered container. The front dialog is
   * repainted afterwards unless window repaint mode is off.
   */
  public void show() {

    if (removed) {
      return;
    }

    // ボタン部分を再描画する
    pageScroll.repaint();

    Set set = this.windowContainers.keySet();
    Object[] key = set.toArray();

    for (int i = 0; i < this.windowContainers.size(); i++) {
      UIPartsWindowContainer windowContainer = (UIPartsWindowContainer) windowContainers.get(key[i]);

      if (windowContainer.getId().equals(this.getCurrentWindowId())) {

        if (isVisible()) {
          windowContainer.show();
        }
      } else {
        if (windowContainer != null) {
          windowContainer.dispose();
        }

      }
    }

    if (isWindowRepaintMode()) {

      // 最前面ダイアログを再描画する
      UIPartsSystem.getInstance().repaintFrontDialog(getWindow());
    }
  }

  public java.lang.String getCurrentWindowId() {
    return currentWindowId;
  }

  public void addPage(UIPartsCachePage page) {
    pageScroll.addPage(page);
  }

  public UIPartsCachePage[] getAllPage() {
    return pageScroll.getAllPage();
  }

  public UIPartsCachePage getPage(int pageNumber) {
    return pageScroll.getPage(pageNumber);
  }

  /**
   * Marks the navigator as removed so later show() calls do nothing, then empties the virtual
   * window; windowContainers keeps its entries.
   */
  public void removeAll() {
    removed = true;
    virtualWindow.removeAll();
  }

  /**
   * The rect is stored in the virtual window and read by create(), so set it before create().
   */
  public void setRect(Rect rect) {
    virtualWindow.setRect(rect);
  }

  public Rect getRect() {
    return virtualWindow.getRect();
  }

  public Window getWindow() {
    return virtualWindow.getWindow();
  }

  public void setParent(UIParts parentParts) {
    // Replaces the parent that the constructor set to this navigator.
    virtualWindow.setParentUIParts(parentParts);
  }

  public UIParts getParent() {
    return virtualWindow.getParentUIParts();
  }

  public void eventChangeLocale(UIPartsSystemEvent e) {
    virtualWindow.eventChangeLocale(e);
  }

  public void remove(String id) {
    // Detaches the container without destroying it, unlike remove(UIPartsWindowContainer).
    this.virtualWindow.removeWindowContainer((UIPartsWindowContainer) this.windowContainers.get(id));
    this.windowContainers.remove(id);
  }

  public UIPartsWindowContainer[] getAllWindow() {
    return this.virtualWindow.getChildWindowContainerList();
  }

  public UIPartsWindowContainer getChildWindow(String id) {
    return this.virtualWindow.getChildWindowContainer(id);
  }

  public Point getAbsPoint() {
    return null;
  }

  /**
   * Always records the flag and its display mirror. Before create() nothing else happens. After
   * create(), true shows the virtual window itself, while false disposes it and, if the current
   * child is itself a virtual window, disposes that child too.
   */
  public void setVisible(boolean isVisible) {
    this.visible = isVisible;

    if (created) {
      // 即、表示・非表示の変更をする。
      if (isVisible) {
        virtualWindow.showSelf();
      } else {
        virtualWindow.dispose();

        UIPartsWindowContainer windowContainer = getChildWindow(getCurrentWindowId());

        if (windowContainer instanceof UIPartsVirtualWindow) {
          // This local variable shadows the field, so the dispose below acts on the child rather
          // than on the navigator's own virtual window.
          UIPartsVirtualWindow virtualWindow = (UIPartsVirtualWindow) windowContainer;
          virtualWindow.dispose();
        }
      }
    }

    setDisplayVisible(isVisible);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setEnabled(boolean isEnabled) {
    this.enabled = isEnabled;

    // Unlike visibility, the enabled state is pushed to the virtual window at once, whether or not
    // create() has run.
    this.virtualWindow.setEnabled(isEnabled);

    setDisplayEnabled(isEnabled);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getId() {
    return virtualWindow.getId();
  }

  public Object getUserData() {
    return virtualWindow.getUserData();
  }

  public void repaint() {
    // Repainting is show(), so it also does nothing after removeAll().
    this.show();
  }

  public void setUserData(Object userData) {
    virtualWindow.setUserData(userData);
  }

  public void setId(String id) {
    virtualWindow.setId(id);
  }

  public void setPageDownButton(UIPartsButton downButton) {
    // nop
  }

  public UIPartsButton getPageDownButton() {
    // nop
    return null;
  }

  public void setPageUpButton(UIPartsButton upButton) {
    // nop
  }

  public UIPartsButton getPageUpButton() {
    // nop
    return null;
  }

  public void setMaxPageDownButton(UIPartsButton maxDownButton) {
    // nop
  }

  public UIPartsButton getMaxPageDownButton() {
    // nop
    return null;
  }

  public void setMaxPageUpButton(UIPartsButton maxUpButton) {
    // nop
  }

  public UIPartsButton getMaxPageUpButton() {
    // nop
    return null;
  }

  public void destroy() {

    // Clears the id map and empties the virtual window but does not set removed, so show() still
    // repaints the strip afterwards.
    this.windowContainers.clear();
    this.virtualWindow.removeAll();

  }

  /**
   * 仮想ウインドウ再描画モードを取得する。
   * @return 再描画する場合はtrueを返します。
   */
  public boolean isWindowRepaintMode() {
    return windowRepaintMode;
  }

  /**
   * 仮想ウインドウ再描画モードを設定する。
   * @param mode 再描画する場合はtrue
   */
  public void setWindowRepaintMode(boolean mode) {
    windowRepaintMode = mode;
  }

  /**
   * 選択済ボタンのキーを取得する。
   * @return 選択済ボタンのキー。
   */
  public String[] getSelected() {
    return pageScroll.getSelected();
  }

  public void removeAllPage() {
    pageScroll.removeAllPage();
  }

  /**
   * TABの状態を取得する。setUIPartsStateで元の状態に戻すために使用する。
   */
  public UIPartsState getUIPartsState() {

    // Stores every non-null attribute value for the keys that UIPartsSystem reports for this part.
    // It then adds the selected button keys, their detail info and the current window id under the
    // three special keys that setUIPartsState() reads back.
    UIPartsStateImpl uiState = new UIPartsStateImpl();
    String[] key = UIPartsSystem.getInstance().getDataInfoKey(this);
    for (int i = 0; i < key.length; i++) {
      String test = this.getAttribute(key[i]);
      if (test != null) {
        uiState.put(key[i], test);
      }
    }

    // 選択済ボタンのキーを保存する。
    String[] selected = this.getSelected();
    uiState.put(AttributesConstant.ATTR_SP_INFO_1, selected);

    // 選択済ボタンの詳細情報（ラベル値）を保存する。
    uiState.put(AttributesConstant.ATTR_SP_INFO_2, this.pageScroll.getSelectedInfo());

    // 表示ウィンドウのwindowIdを保存する。
    uiState.put(AttributesConstant.ATTR_SP_INFO_3, getCurrentWindowId());

    return uiState;
  }

  public void setUIPartsState(UIPartsState uiState) {

    try {
      // The whole state goes through setAttributes() first. A UIPartsException there is printed
      // and restoring continues. Each special entry below is applied only when present and is then
      // removed from the state.
      this.setAttributes(uiState);
    } catch (UIPartsException e) {
      e.printStackTrace();
    }

    // 選択済ボタンのキーを復元する。
    if (uiState.get(AttributesConstant.ATTR_SP_INFO_1) != null) {

      UIPartsGroupControl group = pageScroll.getButtonGroup();

      // A group is made when pageScroll has none, so that setSelected() has a group to act on.
      if (group == null) {
        group = new UIPartsCacheRadioBtnGroup(true);
      }

      pageScroll.setButtonGroup(group);

      String[] selected = (String[]) uiState.get(AttributesConstant.ATTR_SP_INFO_1);

      pageScroll.setSelected(selected);

      uiState.remove(AttributesConstant.ATTR_SP_INFO_1);
    }

    // 選択済ボタンの詳細情報（ラベル値）を復元する。
    if (uiState.get(AttributesConstant.ATTR_SP_INFO_2) != null) {

      Serializable info = (Serializable) uiState.get(AttributesConstant.ATTR_SP_INFO_2);
      this.pageScroll.setSelectedInfo(info, false);
      uiState.remove(AttributesConstant.ATTR_SP_INFO_2);
    }

    // 表示ウィンドウのwindowIdを復元する。
    if (uiState.get(AttributesConstant.ATTR_SP_INFO_3) != null) {
      String windowId = (String) uiState.get(AttributesConstant.ATTR_SP_INFO_3);
      // Set directly, so a later create() keeps this id instead of deriving one from the item
      // maps.
      this.currentWindowId = windowId;
      uiState.remove(AttributesConstant.ATTR_SP_INFO_3);
    }

    pageScroll.setUIPartsStateFlag(true);
  }

  public UIPartsEnumerationItem getSelectedItems() {
    return pageScroll.getSelectedItems();

  }

  public void setActionListener(String actionKey, UIPartsActionListener actionListener) {
    pageScroll.setActionListener(actionKey, actionListener);

  }

  public String[] getActionKeys() {
    return pageScroll.getActionKeys();
  }

  public UIPartsActionListener getActionListener(String actionKey) {
    return pageScroll.getActionListener(actionKey);
  }

  public void removeActionListener(String actionKey) {
    pageScroll.removeActionListener(actionKey);

  }

  public void cancelSelected() {
    pageScroll.cancelSelected();

  }

  public void setSelectedItemIds(String[] idArray) {
    pageScroll.setSelectedItemIds(idArray);

  }

  /**
   * getKeyListで渡されたキーの属性を渡します。
   */
  public Map getAttributes(List keys) {
    Map map = new HashMap();

    // A null key list yields an empty map. Each key maps to whatever getAttribute() returns, which
    // may be null.
    if (keys != null) {
      for (String key : (List<String>) keys) {
        map.put(key, getAttribute(key));
      }
    }
    return map;
  }

  public void setDisplayEnabled(boolean displayEnabled) {
    this.displayEnabled = displayEnabled;
  }

  public boolean isDisplayEnabled() {
    return displayEnabled;
  }

  public boolean isDisplayVisible() {
    return displayVisible;
  }

  public void setDisplayVisible(boolean displayVisible) {
    this.displayVisible = displayVisible;
  }

  public boolean isInsufficientPage() {
    return this.pageScroll.isInsufficientPage();
  }

  public void setAmountOfPage(int amountOfPage) {
    this.pageScroll.setAmountOfPage(amountOfPage);
  }

  public void updateValues(List orderedKeys) {
    this.pageScroll.updateValues(orderedKeys);
  }

  /**
   * イベントの強制送信を行う。<br>
   * 
   */
  public void sendEvent(String eventName, String targetId) throws UIPartsException {
    // Sends the event to the first button in the group whose id equals targetId. A null targetId
    // or no matching button does nothing. The button group must already exist, so call this after
    // create() or setUIPartsState().
    if (targetId != null) {
      UIPartsComponentList sendTarget = null;

      UIPartsButton[] buttons = this.pageScroll.getButtonGroup().getAllBtns();
      for (int i = 0; i < buttons.length; i++) {
        if (targetId.equals(buttons[i].getId())) {
          sendTarget = buttons[i];
          break;
        }
      }

      if (sendTarget != null) {
        sendTarget.sendEvent(eventName);
      }

    } else {
      // NOP
    }
  }

  /** ページコンパレータ */
  private final class PageNumberComparator implements Comparator {
    public final int compare(Object obj1, Object obj2) {

      int page1 = ((UIPartsCachePage) obj1).getPageNumber();
      int page2 = ((UIPartsCachePage) obj2).getPageNumber();

      // Negative, zero or positive as page1 is below, equal to or above page2, which gives
      // ascending page order.
      return page1 - page2;
    }
  }

  /**
   * タブウインドウ切替えボタン選択時のイベントを
   * インスタンス内のリスナに転送する。
   */
  private final class ButtonActionForwarder implements UIPartsActionListener {

    private final UIPartsCacheTabNavigatorImpl owner = UIPartsCacheTabNavigatorImpl.this;

    /**
     * Painting is deferred while the id stored on the selected button becomes currentWindowId. If
     * no container is registered for that id, the window request listener is asked, then repaint()
     * shows the matching container. postCleaning() runs only if the listener was called. Immediate
     * painting is then switched back on and the front dialog is repainted once.
     */
    public final void actionPerformed(ActionEvent e) throws UIPartsException {

      UIPartsSystem.getInstance().setImmediatePaint(false);

      // イベントを発生したRadioBtnGroupを取得
      UIPartsGroupControl cc = (UIPartsGroupControl) ((EventObject) e).getSource();

      // 選択ボタンを取得(RadioBtnGroupなので常に1つ)
      UIPartsButton selectButton = cc.getSelectedBtns()[0];

      // ボタンのウインドウIDを取得
      String windowId = selectButton.getAttribute(UIPartsCacheItemImpl.ATTR_WINDOW_ID);

      // ウィンドウIDを保存しておく
      owner.currentWindowId = windowId;

      // ウィンドウIDに対応したUIPartsWindowContainerを取得
      UIPartsWindowContainer windowContainer = (UIPartsWindowContainer) owner.windowContainers.get(windowId);

      // ユーザアプリからのリスナ呼び出しフラグ用変数を用意しておく
      boolean postcChk = false;

      // 未登録のウインドウの場合はリスナ起動
      if (windowContainer == null) {
        // 未登録のコンテナの場合はリスナ起動
        UIPartsSystemEvent event = new UIPartsSystemEvent();
        // The listener sees the navigator as the event source, not the button group.
        event.setSource(owner.self);

        // ユーザアプリが登録したリスナを起動
        if (owner.windowRequestListener != null) {

          // postCleaningを呼び出すべきかのフラグを設定
          postcChk = true;

          try {
            // An exception from the listener is dropped; the repaint below still runs and
            // postCleaning() is still called.
            owner.windowRequestListener.windowRequestAction(windowId, event);
          } catch (UIPartsException ex) {
            // nop
          }
        }
      }

      // この中でshow()を実行する
      owner.repaint();

      // postCleaning呼び出し
      if (postcChk) {
        owner.windowRequestListener.postCleaning();
      }

      UIPartsSystem.getInstance().setImmediatePaint(true);
      UIPartsSystem.getInstance().repaintFrontDialog(getWindow());
    }

    /**
     * This forwarder has no cleanup of its own.
     */
    public final void postCleaning() {
    }
  }

  /**
   * ページ更新時のイベントをインスタンス内のリスナに転送する。
   */
  private final class PageRequestForwarder implements UIPartsPageRequestListener {

    private final UIPartsCacheTabNavigatorImpl owner = UIPartsCacheTabNavigatorImpl.this;

    /**
     * Does nothing without a page request listener. Otherwise it passes the page number on with a
     * new event whose source is the navigator, and drops any UIPartsException the listener throws.
     */
    public final void pageRequestAction(int pageNumber, UIPartsSystemEvent e) throws UIPartsException {
      // イベントの発生元をこのナビゲータに置き換えてインスタンス内のリスナに転送する

      if (owner.pageRequestListener != null) {

        UIPartsSystemEvent event = new UIPartsSystemEvent();
        event.setSource(owner.self);

        try {
          owner.pageRequestListener.pageRequestAction(pageNumber, event);
        } catch (UIPartsException ex) {
          // nop
          return;
        }
      }
    }

    public final void postCleaning() {
      // Cleanup is forwarded only when a page request listener is set.
      if (owner.pageRequestListener != null) {
        owner.pageRequestListener.postCleaning();
      }
    }
  }
}
