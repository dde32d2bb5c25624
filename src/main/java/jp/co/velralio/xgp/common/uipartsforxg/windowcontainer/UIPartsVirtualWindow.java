/*
 * Groups child UI parts under one logical window that takes its Window from its parent chain and
 * places children by adding its own rectangle to the parent's absolute point. Window containers,
 * component lists, bitmap icons and tab navigators share one list in add order, and most methods
 * walk that list and dispatch by instanceof. create() lays out and builds the children. show(),
 * dispose(), setVisible() and setEnabled() push state down, while each child's
 * displayVisible/displayEnabled flag records the state to restore. removeAll() and destroy() tear
 * the tree down, and attributes and saved state move as string maps, with handled keys stripped
 * before the superclass sees the rest.
 */
package jp.co.velralio.xgp.common.uipartsforxg.windowcontainer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.ImageIcon;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.component.InternalComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsDsdkComponent;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheTabNavigatorImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * 仮想ウィンドウ
 *
 */
public class UIPartsVirtualWindow extends UIPartsImpl
        implements UIPartsWindowContainer {

    /** 親のUIParts */
    private UIParts parentUIParts = null;

    /** 表示テキスト(SDKUIのTabbedPaneのタブ用) */
    private String tabTitle;
    /** 何ページ目なのか */
    private int pageNumber = 100;

    /** 子のUIPartsを登録(描画優先順にADDされる) */
    private Vector children = null;

    /** このUIPartsの矩形領域 */
    private Rect rect = null;

    /** Attribute名： INT */
    public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
    /** Attribute名： INT */
    public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
    /** Attribute名： INT */
    public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
    /** Attribute名： INT */
    public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
    /** Attribute名： BOOL */
    public static final String ATTR_ENABLE = AttributesConstant.ATTR_ENABLE;
    /** Attribute名：String TabのTitle */
    public static final String ATTR_TITLE = AttributesConstant.ATTR_TITLE;
    /** Attribute名： INTEGER */
    public static final String ATTR_PAGE_NUMBER = AttributesConstant.ATTR_PAGE_NUMBER;
    /** Attribute名： BOOL */
    public static final String ATTR_VISIBLE = AttributesConstant.ATTR_VISIBLE;
    /** Attribute名： String ID */
    public static final String ATTR_ID = AttributesConstant.ATTR_ID;

    /** 表示中 */
    private boolean shown = true;

    /**
     * Attribute names this class reports through getKeyList(); getAttribute() answers each of them
     * itself without reaching the superclass.
     */
    private static final String[] attributeKeys = new String[] {ATTR_ID,
    ATTR_TITLE, ATTR_VISIBLE, ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W,
    ATTR_RECT_H, ATTR_ENABLE, ATTR_PAGE_NUMBER };

    /**
     * Set to true at the end of create() and never cleared by the code here, so isCreate() stays
     * true after removeAll() or dispose().
     */
    private boolean created;
    /**
     * Value last passed to setEnabled(); add() reads it so that a component list added to a
     * disabled window starts disabled.
     */
    private boolean enabled = true;
    /**
     * Value last passed to setVisible(); add() reads it so that a component list added to a hidden
     * window starts hidden.
     */
    private boolean visible = true;
    /**
     * Visibility this window should have once its parent shows it again; setVisible() overwrites
     * it, and a parent may set it back to true after hiding this window so the wish survives.
     */
    private boolean displayVisible = true;
    /**
     * Enablement counterpart of displayVisible: it is reported as ATTR_ENABLE and survives a
     * parent disabling this window.
     */
    private boolean displayEnabled = true;

    /** 属性キー名のListを取得する。 */
    public List getKeyList() {
        // Arrays.asList gives a fixed-size list over the static key array, so callers cannot add
        // or remove keys through it.
        return Arrays.asList(attributeKeys);
    }

    /**
     * Default Constructor.
     */
    public UIPartsVirtualWindow() {
        // Children are checked against each accepted type in turn, so one Vector holds every kind.
        this.children = new Vector();
        // Starts as an empty rectangle at the origin, so getAbsPoint() and getAttribute() have a
        // rect before setAttributes() or setRect() supplies one.
        this.rect = new Rect(0, 0, 0, 0);
    }

    /**
     * 子のウインドウコンテナを登録する。
     * @param uIParts 子のウインドウコンテナ
     */
    public void add(UIPartsWindowContainer uIParts) {
        // Only the three concrete container types are accepted, and each gets this window as its
        // parent so its getWindow() and getAbsPoint() can climb through here; any other
        // UIPartsWindowContainer is silently not added.
        if (uIParts instanceof UIPartsWindowContainerImpl) {
            UIPartsWindowContainerImpl comp = (UIPartsWindowContainerImpl) uIParts;
            comp.setParentUIParts(this);
            this.children.add(comp);
        } else if (uIParts instanceof UIPartsWindowContainerEx) {
            UIPartsWindowContainerEx ex = (UIPartsWindowContainerEx) uIParts;
            ex.setParentUIParts(this);
            this.children.add(ex);
        } else if (uIParts instanceof UIPartsVirtualWindow) {
            UIPartsVirtualWindow id = (UIPartsVirtualWindow) uIParts;
            id.setParentUIParts(this);
            this.children.add(id);
        }
    }

    /**
     * 子のコンポーネントを登録する。
     * @param uIParts 子のコンポーネント
     */
    public void add(UIPartsComponentList uIParts) {
        // Only InternalComponentList instances are registered; other UIPartsComponentList
        // implementations are ignored.
        if (uIParts instanceof InternalComponentList) {
            InternalComponentList c = (InternalComponentList) uIParts;
            c.setParentUIParts(this);
            // A child joining a hidden window is hidden at once, but its displayVisible flag is
            // set back to true if it was true before, so a later show() or setVisible(true) makes
            // it visible again; a child whose flag was false stays hidden afterwards.
            if (!this.isVisible()) {
                if (uIParts.isDisplayVisible()) {
                    uIParts.setVisible(false);
                    uIParts.setDisplayVisible(true);
                } else {
                    uIParts.setVisible(false);
                }
            }
            // Same handling for enablement: a disabled window disables the new child but keeps its
            // displayEnabled wish so setEnabled(true) can restore it.
            if (!this.isEnabled()) {
                if (uIParts.isDisplayEnabled()) {
                    uIParts.setEnabled(false);
                    uIParts.setDisplayEnabled(true);
                } else {
                    uIParts.setEnabled(false);
                }
            }
            // Added after the parent link and state are set, so the list never holds a child that
            // still lacks its parent.
            children.add(c);
        }
    }

    /**
     * 子のアイコンを登録する。
     * @param uIParts 子のアイコン
     */
    public void add(UIPartsBMPIcon uIParts) {
        // Icons get no parent link; create() paints them at their own x and y on the parent's
        // window.
        children.add(uIParts);
    }

    /**
     * 子のNavigatorBarを登録する。
     * @param navigationBar 子のNavigatorBar
     */
    public void add(UIPartsCacheNavigator navigationBar) {
        // Only the tab navigator implementation is accepted; its parent is set with setParent, not
        // setParentUIParts.
        if (navigationBar instanceof UIPartsCacheTabNavigatorImpl) {
            UIPartsCacheTabNavigatorImpl n = (UIPartsCacheTabNavigatorImpl) navigationBar;
            n.setParent(this);
            children.add(n);
        }
    }

    /**
     * Disposeする。
     */
    public void dispose() {
        // dispose() runs only once per show(): after it sets shown to false, further calls return
        // until show() or showSelf() sets shown again.
        if (!this.shown) {
            return;
        }

        shown = false;
        // Nested containers and virtual windows dispose themselves recursively; component lists
        // are hidden while their displayVisible wish is kept at true when it was true, which is
        // the flag show() later checks.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof UIPartsWindowContainerImpl) {
                ((UIPartsWindowContainerImpl) children.get(i)).dispose();
            } else if (children.get(i) instanceof UIPartsVirtualWindow) {
                ((UIPartsVirtualWindow) children.get(i)).dispose();
            } else if (children.get(i) instanceof InternalComponentList) {
                // Calling setDisplayVisible(true) after setVisible(false) keeps the list marked as
                // one to show again, so dispose() hides it without forgetting that it should come
                // back.
                if (((InternalComponentList) children.get(i)).isDisplayVisible()) {
                    ((InternalComponentList) children.get(i)).setVisible(false);
                    ((InternalComponentList) children
                            .get(i)).setDisplayVisible(true);
                } else {
                    ((InternalComponentList) children.get(i)).setVisible(false);
                }
            }
        }

        // Repainting runs in a second pass after every child has been hidden, so all visibility
        // changes land before any list redraws.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof InternalComponentList) {
                ((InternalComponentList) children.get(i)).repaint();
            }
        }
    }

    /**
     * アピアランスタイプを取得する。(未使用)
     * @return 常にnull
     */
    public String getAppearanceType() {
        // Appearance type is not stored here; the setter below discards its argument.
        return null;
    }

    /**
     * アピアランスタイプを変更する。
     * @param appearanceType String  1ウインドウコンテナ内のアピアランスタイプ名を設定する。(未使用)
     */
    public void setAppearanceType(String appearanceType) {
    }

    /**
     * 子のUIPartsを削除する。
     *
     * この仮想ウィンドウを構成するUIPartsのうち指定したIDに対応するUIPartsを自身から削除する。
     * @param id  削除対象のID
     */
    public void removeUIParts(String id) {
        // A null id matches nothing, so the call returns without touching the list.
        if (id == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIParts) {
                UIParts uiparts = (UIParts) obj;

                // Every child whose id equals the given one is handled, and a child with a null id
                // never matches because equals is called on the argument.
                if (id.equals(uiparts.getId())) {
                    // Plain components are only taken off the parent's window; a failure there is
                    // printed and the child is still removed from the list below.
                    if (uiparts instanceof Component) {
                        try {
                            ((Container) getWindow())
                            .remove((Component) uiparts);
                        } catch (Exception e) {
                            System.out.println("[SDK_F_UIPAT"
                                    + "]VirtualWindow::remove err.");
                        }
                    } else if (uiparts instanceof UIPartsComponentList) {
                        ((UIPartsComponentList) uiparts).destroy();
                    }

                    // Removal goes by object identity through Vector.remove(Object), which drops
                    // the first element equal to this child.
                    children.remove(uiparts);
                }
            }
        }
    }

    /**
     * 子のコンポーネントを削除する。
     * @param uIParts 削除する子のコンポーネント
     */
    public void removeComponent(UIPartsComponentList uIParts) {
        // A child that is a Component is only detached from the window, even if it is also a
        // component list; only non-Component lists are destroyed.
        if (uIParts instanceof Component) {
            try {
                // The window comes from the parent chain and may be null when this window has no
                // parent yet, so the remove is skipped in that case.
                Container window = ((Container) getWindow());
                if (window != null) {
                    window.remove((Component) uIParts);
                }
            } catch (Exception e) {
                System.out.println("[SDK_F_UIPAT]VirtualWindow::remove err.");
            }
        } else if (uIParts instanceof UIPartsComponentList) {
            uIParts.destroy();
        }
        // The child is dropped from the list even if it was never registered or the window removal
        // failed.
        this.children.remove(uIParts);
    }

    /**
     * 子のWindowContainerを削除する。
     * @param uIParts 削除する子のWindowContainer
     */
    public void removeWindowContainer(UIPartsWindowContainer uIParts) {
        // A null container is ignored; otherwise its own children are cleared with removeAll()
        // before it is dropped here, and the container itself is not destroyed.
        if (uIParts != null) {
            uIParts.removeAll();
            children.remove(uIParts);
        }
    }

    /**
     * 子のNavigatorBarを削除する。
     * @param ukn 削除する子のNavigatorBar
     */
    public void removeNeoNavigator(UIPartsCacheNavigator ukn) {
        // The navigator must be non-null; its children are cleared before it leaves this window's
        // list.
        ukn.removeAll();
        children.remove(ukn);
    }

    /**
     * 登録している全ての子のUIParts
     * @return UIParts[]
     */
    public UIParts[] getChildList() {
        // A new array is filled in add order, so callers can change it without changing this
        // window's list.
        UIParts[] uiParts = new UIParts[children.size()];
        children.copyInto(uiParts);
        return uiParts;
    }

    /**
     * 登録しているWindowContainerを返す。
     * @return UIPartsWindowContainer[]
     */
    public UIPartsWindowContainer[] getChildWindowContainerList() {
        // Filters the children by type and keeps their add order; the result is an empty array,
        // never null, when none match.
        Vector buf = new Vector();

        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsWindowContainer) {
                buf.add((UIPartsWindowContainer) obj);
            }
        }

        UIPartsWindowContainer[] uIParts = new UIPartsWindowContainer[buf
                .size()];
        buf.copyInto(uIParts);
        return uIParts;
    }

    /**
     * 登録しているコンポーネントを返す。
     * @return UIPartsComponentList[]
     */
    public UIPartsComponentList[] getChildComponentList() {
        Vector buf = new Vector();

        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsComponentList) {
                buf.add((UIPartsComponentList) obj);
            }
        }

        UIPartsComponentList[] uIParts = new UIPartsComponentList[buf.size()];
        buf.copyInto(uIParts);
        return uIParts;
    }

    /**
     * 登録しているNavigationBarを返す。
     * @return UIPartsCacheNavigator[]
     */
    public UIPartsCacheNavigator[] getChildNeoNavigatorList() {
        Vector buf = new Vector();

        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsCacheNavigator) {
                buf.add((UIPartsCacheNavigator) obj);
            }
        }

        UIPartsCacheNavigator[] uIParts = new UIPartsCacheNavigator[buf.size()];
        buf.copyInto(uIParts);
        return uIParts;
    }

    /**
     * 登録しているWindowContainerを返す。
     * @param id String ID
     * @return UIPartsWindowContainer
     */
    public UIPartsWindowContainer getChildWindowContainer(String id) {
        // Returns the first match in add order. id must not be null because equals is called on
        // it, and null is returned when nothing matches.
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsWindowContainer) {
                UIPartsWindowContainer uIParts = (UIPartsWindowContainer) obj;
                if (id.equals(uIParts.getId())) {
                    return uIParts;
                }
            }
        }
        return null;
    }

    /**
     * 登録しているコンポーネントを返す。
     * @param id String ID
     * @return UIPartsComponentList
     */
    public UIPartsComponentList getChildComponent(String id) {
        // Same first-match search as getChildWindowContainer, limited to component lists.
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsComponentList) {
                UIPartsComponentList uIParts = (UIPartsComponentList) obj;
                if (id.equals(uIParts.getId())) {
                    return uIParts;
                }
            }
        }
        return null;
    }

    /**
     * 登録しているNavigationBarを返す。
     * @param id String ID
     * @return UIPartsCacheNavigator
     */
    public UIPartsCacheNavigator getChildNeoNavigator(String id) {
        // Same first-match search, limited to navigators.
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsCacheNavigator) {
                UIPartsCacheNavigator uIParts = (UIPartsCacheNavigator) obj;
                if (id.equals(uIParts.getId())) {
                    return uIParts;
                }
            }
        }
        return null;
    }

    /**
     * デストロイする。
     * これを呼ぶと継承先でremoveAllがオーバーライド実装されていた場合それが呼ばれる。
     */
    public void destroy() {
        // removeAll() runs first so every child is detached or destroyed, and only then is the
        // list dropped.
        removeAll();
        // After this the list is null, and removeAll() and show() check for that and return early.
        children = null;
    }

    /**
     * 子のUIPartsを全て削除する。
     * Componentは画面から外し、それ以外はdestroyまたはremoveAllする。
     */
    public void removeAll() {

        // A null list means destroy() has already run on this window, so the message is printed
        // and nothing more is done.
        if (children == null) {
            System.out.println("[SDK_F_UIPAT]VirtualWindow::removeAll,There is a possibility of doubly "
                            + "registering UIParts. ");
            return;
        }

        // The instanceof order decides the teardown: Components are detached from the window, then
        // component lists and window containers are destroyed, and navigators are emptied with
        // removeAll().
        for (int i = 0; i < children.size(); i++) {
            // A failed window removal is printed and the loop continues with the next child.
            if (children.get(i) instanceof Component) {
                try {
                    ((Container) getWindow()).remove((Component)children.get(i));
                } catch (Exception e) {
                    System.out.println("[SDK_F_UIPAT"
                            + "]VirtualWindow::remove err.");
                }
            } else if (children.get(i) instanceof UIPartsComponentList) {
                ((UIPartsComponentList) children.get(i)).destroy();
            } else if (children.get(i) instanceof UIPartsWindowContainer) {
                ((UIPartsWindowContainer) children.get(i)).destroy();
            } else if (children.get(i) instanceof UIPartsCacheNavigator) {
                UIPartsCacheNavigator navi = (UIPartsCacheNavigator) children.get(i);
                navi.removeAll();
            }
        }
        // The list is cleared only after every child was handled, so indexes stay stable during
        // the loop.
        children.removeAllElements();
    }

    /**
     * 表示する。
     */
    public void show() {
        // A destroyed window has no children to show and keeps shown unchanged.
        if (children == null) {
            return;
        }

        shown = true;
        // Containers, virtual windows and tab navigators show themselves recursively; component
        // lists become visible only if their displayVisible wish is true, but are repainted either
        // way.
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIPartsWindowContainerImpl) {
                UIPartsWindowContainerImpl win = (UIPartsWindowContainerImpl) obj;
                win.show();
            } else if (obj instanceof UIPartsVirtualWindow) {
                UIPartsVirtualWindow win = (UIPartsVirtualWindow) obj;
                win.show();
            } else if (obj instanceof UIPartsCacheTabNavigatorImpl) {
                UIPartsCacheTabNavigatorImpl nav = (UIPartsCacheTabNavigatorImpl) obj;
                nav.show();
            } else if (obj instanceof InternalComponentList) {
                // A list hidden by its own choice stays hidden here; only lists hidden by a parent
                // come back.
                if (((InternalComponentList) obj).isDisplayVisible()) {
                    ((InternalComponentList) obj).setVisible(true);
                }

                ((InternalComponentList) obj).repaint();
            }
        }
    }

    /**
     * 自身のみ表示する(子のコンテナは表示しない)。
     */
    public void showSelf() {
        // Unlike show(), nested containers, virtual windows and navigators are left as they are,
        // and the list is not checked for null.
        shown = true;
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof InternalComponentList) {
                if (((InternalComponentList) obj).isDisplayVisible()) {
                    ((InternalComponentList) obj).setVisible(true);
                }

                ((InternalComponentList) obj).repaint();
            }
        }
    }

    /**
     * WindowおよびComponentを作成する。
     */
    public void create() {
        // Computed once for the whole loop; each positioned child's rect is taken as relative to
        // this window and shifted by this point.
        Point absPoint = getAbsPoint();
        Container window = getWindow();

        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            // Icons are drawn right away on the parent's window at their own coordinates, with no
            // offset from this window's position.
            if (obj instanceof ImageIcon) {
                ImageIcon icon = (ImageIcon) obj;
                icon.paintIcon(getWindow(), icon.getX(), icon.getY());
            } else if (obj instanceof UIPartsBMPIcon) {
                UIPartsBMPIcon icon = (UIPartsBMPIcon) obj;
                icon.paintIcon(getWindow(), icon.getX(), icon.getY());
            } else if (obj instanceof Component) {
                // For a Component that is also a component list, bounds = own rect + this window's
                // absolute point; with rect (5, 10, 80, 20) and absolute point (100, 40) it gets
                // setBounds(105, 50, 80, 20) before create() and window.add().
                if (obj instanceof InternalComponentList) {
                    ((Component) obj)
                                    .setBounds(((InternalComponentList) obj)
                                                    .getRect().getX()
                                    + absPoint.getX(),
                                    ((InternalComponentList) obj).getRect()
                                                    .getY()
                                    + absPoint.getY(),
                                    ((InternalComponentList) obj).getRect()
                                                    .getWidth(),
                                    ((InternalComponentList) obj).getRect()
                                                    .getHeight());
                    ((InternalComponentList) obj).create();
                }
                // Every Component is added to the shared parent window, whether or not it was laid
                // out above.
                window.add((Component) obj);
            } else if (obj instanceof UIPartsWindowContainerImpl) {
                ((UIPartsWindowContainerImpl) obj).create();
            } else if (obj instanceof UIPartsWindowContainerEx) {
                ((UIPartsWindowContainerEx) obj).create();
            } else if (obj instanceof UIPartsDsdkComponent) {
                // A DSDK component with no rect gets an empty one at the origin and keeps its
                // current bounds; otherwise it is placed as rect + absolute point, and it is
                // created in both cases.
                if (((UIPartsComponentList) obj).getRect() == null) {
                    ((UIPartsComponentList) obj).setRect(new Rect(0, 0, 0, 0));
                } else {
                    ((UIPartsDsdkComponent) obj)
                                    .setBounds(((UIPartsComponentList) obj)
                                                    .getRect().getX()
                                    + absPoint.getX(),
                                    ((UIPartsComponentList) obj).getRect()
                                                    .getY()
                                    + absPoint.getY(),
                                    ((UIPartsComponentList) obj).getRect()
                                                    .getWidth(),
                                    ((UIPartsComponentList) obj).getRect()
                                                    .getHeight());
                }
                ((InternalComponentList) obj).create();
            } else if (obj instanceof UIPartsComponentList) {
                ((InternalComponentList) obj).create();
            } else if (obj instanceof UIPartsVirtualWindow) {
                ((UIPartsVirtualWindow) obj).create();
            } else if (obj instanceof UIPartsCacheTabNavigatorImpl) {
                ((UIPartsCacheTabNavigatorImpl) obj).create();
            }
        }
        // Set after the loop, so it is true only once every child has been handled without an
        // exception.
        created = true;
    }

    /**
     * Reports whether create() has finished on this window.
     */
    public boolean isCreate() {
        return created;
    }

    /**
     * 何もしない。
     */
    public void create(Window window) {
    }

    /**
     * コンポーネント群を取得する。
     * @return UIParts[] コンポーネント群
     */
    public UIParts[] getUIPartsAll() {
        // Same copy as getChildList(): a fresh array in add order.
        UIParts[] uiParts = new UIParts[this.children.size()];
        this.children.copyInto(uiParts);
        return uiParts;
    }

    /**
     * タブのタイトルを取得する。
     * @return タブのタイトル
     */
    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * タブのタイトルを設定する。
     * @param tabTitle タイトル
     */
    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    /**
     * 渡されたattributesをセットする。
     * @param attributes Map key,valueのセット
     * @throws UIPartsException 矩形領域の属性値が数値でない場合
     */
    public void setAttributes(Map attributes) throws UIPartsException {
        // The map is used in its trimmed form from here on, and handled keys are removed from that
        // map.
        attributes = PartsUtil.trimAttributeMap(attributes);

        // The rectangle is replaced only when all four of x, y, w and h are present; if any is
        // missing none of them are handled here, and they go on to the superclass.
        if (attributes.containsKey(ATTR_RECT_X)
                && attributes.containsKey(ATTR_RECT_Y)
                && attributes.containsKey(ATTR_RECT_W)
                && attributes.containsKey(ATTR_RECT_H)) {
            int attr_x, attr_y, attr_w, attr_h;

            // Each value is parsed as a decimal int; one that does not parse stops the whole call
            // with a BAD_PARAMETER UIPartsException, before any later attribute is applied.
            String x = (String) attributes.get(ATTR_RECT_X);
            try {
                attr_x = Integer.parseInt(x);
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_RECT_X is wrong.");
            }

            String y = (String) attributes.get(ATTR_RECT_Y);
            try {
                attr_y = Integer.parseInt(y);
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_RECT_Y is wrong.");
            }

            String w = (String) attributes.get(ATTR_RECT_W);
            try {
                attr_w = Integer.parseInt(w);
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_RECT_W is wrong.");
            }

            String h = (String) attributes.get(ATTR_RECT_H);
            try {
                attr_h = Integer.parseInt(h);
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,
                        e, "ATTR_RECT_H is wrong.");
            }

            // The rect is stored as given, relative to the parent, and getAbsPoint() and create()
            // add the parent offset later.
            Rect rect = new Rect(attr_x, attr_y, attr_w, attr_h);
            this.setRect(rect);

            // Handled keys are removed so the superclass only receives what this class did not
            // consume.
            attributes.remove(ATTR_RECT_X);
            attributes.remove(ATTR_RECT_Y);
            attributes.remove(ATTR_RECT_W);
            attributes.remove(ATTR_RECT_H);
        }

        if (attributes.containsKey(ATTR_ID)) {
            this.setId((String) attributes.get(ATTR_ID));
            attributes.remove(ATTR_ID);
        }

        // Boolean.valueOf accepts "true" in any case and treats every other text as false;
        // setEnabled() also pushes the value to all children.
        if (attributes.containsKey(ATTR_ENABLE)) {
            this.setEnabled(Boolean.valueOf((String) attributes
                    .get(ATTR_ENABLE))
                    .booleanValue());
            attributes.remove(ATTR_ENABLE);
        }
        if (attributes.containsKey(ATTR_TITLE)) {
            this.setTabTitle((String) attributes.get(ATTR_TITLE));
            attributes.remove(ATTR_TITLE);
        }
        // Visibility is applied after enablement and the tab title, and setVisible() pushes it to
        // every child as well.
        if (attributes.containsKey(ATTR_VISIBLE)) {
            this.setVisible(new Boolean((String) attributes
                    .get(ATTR_VISIBLE))
                    .booleanValue());
            attributes.remove(ATTR_VISIBLE);
        }
        // A page number that is not an int raises NumberFormatException from parseInt, not a
        // UIPartsException; the default stays 100 when the key is absent.
        if (attributes.containsKey(ATTR_PAGE_NUMBER)) {
            this
                    .setPageNumber(Integer
                            .parseInt((String) attributes
                                    .get(ATTR_PAGE_NUMBER)));
            attributes.remove(ATTR_PAGE_NUMBER);
        }

        // Only keys not consumed above reach the superclass.
        super.setAttributes(attributes);
    }

    /**
     * 属性値を取得する。
     * @param key String attribute名
     * @return String 属性文字列表現
     */
    public String getAttribute(String key) {
        // key must not be null; keys this class does not handle are passed to the superclass.
        if (key.equals(ATTR_RECT_X)) {
            return String.valueOf(getRect().getX());
        } else if (key.equals(ATTR_RECT_Y)) {
            return String.valueOf(getRect().getY());
        } else if (key.equals(ATTR_RECT_W)) {
            return String.valueOf(getRect().getWidth());
        } else if (key.equals(ATTR_RECT_H)) {
            return String.valueOf(getRect().getHeight());
        } else if (key.equals(ATTR_ID)) {
            return this.getId();
        } else if (key.equals(ATTR_ENABLE)) {
            // Reports the displayEnabled wish, which a parent can keep at true even while it has
            // disabled this window.
            return String.valueOf(this.isDisplayEnabled());
        } else if (key.equals(ATTR_TITLE)) {
            return this.getTabTitle();
        } else if (key.equals(ATTR_PAGE_NUMBER)) {
            return String.valueOf(this.getPageNumber());
        } else if (key.equals(ATTR_VISIBLE)) {
            // Likewise reports displayVisible rather than the visible field, so a window hidden
            // only by its parent still reads as "true".
            return String.valueOf(this.isDisplayVisible());
        } else {
            return super.getAttribute(key);
        }
    }

    /**
     * このUIPartsの矩形領域を設定する。
     * @param rect このUIPartsの矩形領域を設定する。
     */
    public void setRect(Rect rect) {
        // May set null; getAbsPoint() then uses (0, 0) as the offset, but getAttribute() on a rect
        // key needs a rect.
        this.rect = rect;
    }

    /**
     * このUIPartsの矩形領域を取得する。
     * @return このUIPartsの矩形領域
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * 言語切替イベントを反映する。
     * @param e UIPartsSystemEvent
     */
    public void eventChangeLocale(UIPartsSystemEvent e) {
        // The locale event is forwarded to every child that is UIParts, and each child handles any
        // further forwarding itself.
        for (int i = 0; i < this.children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UIParts) {
                ((UIParts) obj).eventChangeLocale(e);
            }
        }
    }

    /**
     * 親のUIPartsを設定する。
     * @param uIParts 親のUIParts
     */
    public void setParentUIParts(UIParts uIParts) {
        this.parentUIParts = uIParts;
    }

    /**
     * 親のUIPartsを取得する。
     * @return 親のUIParts
     */
    public UIParts getParentUIParts() {
        return parentUIParts;
    }

    /**
     * 親のUIPartsからWindowを取得する。
     * @return Window 親が無い場合はnull
     */
    public Window getWindow() {
        // Climbs the parent chain: each known parent type is asked for its window, so a nest of
        // virtual windows ends at the first ancestor that has one; a parent of any other type, or
        // no parent, gives null.
        if (parentUIParts != null) {
            if (parentUIParts instanceof InternalComponentList) {
                InternalComponentList pu = (InternalComponentList) parentUIParts;
                return pu.getWindow();
            } else if (parentUIParts instanceof UIPartsWindowContainerImpl) {
                UIPartsWindowContainerImpl pu = (UIPartsWindowContainerImpl) parentUIParts;
                return pu.getWindow();
            } else if (parentUIParts instanceof UIPartsWindowContainerEx) {

                UIPartsWindowContainerEx pu = (UIPartsWindowContainerEx) parentUIParts;
                return pu.getWindow();
            } else if (parentUIParts instanceof UIPartsCacheTabNavigatorImpl) {

                UIPartsCacheTabNavigatorImpl pu = (UIPartsCacheTabNavigatorImpl) parentUIParts;
                return pu.getWindow();
            } else if (parentUIParts instanceof UIPartsVirtualWindow) {
                UIPartsVirtualWindow pu = (UIPartsVirtualWindow) parentUIParts;
                return pu.getWindow();

            }
        }
        return null;
    }

    /**
     * WindowContainer又はComponentListに登録されている場合に、
     * 親の絶対位置加味したPointを返す。
     * 絶対値が知りたい場合に使用する
     * @return Point 絶対位置
     */
    public Point getAbsPoint() {
        // Starts from this window's own offset, or (0, 0) when rect is null.
        int x = 0;
        int y = 0;
        if (rect != null) {
            x = rect.getX();
            y = rect.getY(); //無い場合があるので
        }

        // Adds the parent's absolute point recursively: with rect (10, 20) under a parent whose
        // absolute point is (100, 50), the result is (110, 70).
        if (parentUIParts instanceof UIPartsComponentListImpl) {
            UIPartsComponentListImpl parent = (UIPartsComponentListImpl) parentUIParts;
            Point p = parent.getAbsPoint();
            x += p.getX();
            y += p.getY();
            return new Point(x, y);
        } else if (parentUIParts instanceof UIPartsWindowContainerImpl) {
            UIPartsWindowContainerImpl parent = (UIPartsWindowContainerImpl) parentUIParts;
            Point p = parent.getAbsPoint();
            x += p.getX();
            y += p.getY();
            return new Point(x, y);
        } else if (parentUIParts instanceof UIPartsWindowContainerEx) {
            UIPartsWindowContainerEx parent = (UIPartsWindowContainerEx) parentUIParts;
            Point p = parent.getAbsPoint();
            x += p.getX();
            y += p.getY();
            return new Point(x, y);
        } else if (parentUIParts instanceof UIPartsCacheTabNavigatorImpl) {
            UIPartsCacheTabNavigatorImpl parent = (UIPartsCacheTabNavigatorImpl) parentUIParts;
            Point p = parent.getAbsPoint();
            x += p.getX();
            y += p.getY();
            return new Point(x, y);
        } else if (parentUIParts instanceof UIPartsVirtualWindow) {
            UIPartsVirtualWindow parent = (UIPartsVirtualWindow) parentUIParts;
            Point p = parent.getAbsPoint();
            x += p.getX();
            y += p.getY();
            return new Point(x, y);
        } else {
            // Returns null when there is no parent or the parent is of a type not listed above, so
            // callers such as create() expect a parent to be set first.
            return null;
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsView#repaint()
     */
    public void repaint() {
        // Repainting is the same as a full recursive show(), which also sets shown back to true.
        show();
    }

    /**
     * Stores the new value, pushes it to every child, then makes it the displayEnabled wish for
     * this window too.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < this.children.size(); i++) {
            Object target = children.get(i);
            if (target instanceof UIPartsView) {
                UIPartsView ul = (UIPartsView) target;
                // When disabling, a child that wanted to be enabled is disabled but keeps
                // displayEnabled true, so a later enable can bring it back.
                if (!enabled) {
                    if (ul.isDisplayEnabled()) {
                        ul.setEnabled(false);
                        ul.setDisplayEnabled(true);
                    } else {
                        ul.setEnabled(false);
                    }
                } else if (enabled) {
                    // When enabling, only children whose displayEnabled wish is true are enabled;
                    // a child disabled on its own stays disabled.
                    if (ul.isDisplayEnabled()) {
                        ul.setEnabled(true);
                    }
                }
            } else if (target instanceof Component) {
                // Plain components keep no wish flag and take the value directly.
                Component comp = (Component) target;
                comp.setEnabled(enabled);
            }
        }
        // Placed last, so a parent that calls setDisplayEnabled(true) after this method can still
        // keep this window's wish.
        this.setDisplayEnabled(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Colours are not stored by this window; the setters discard the value and the getters return
     * null.
     */
    public void setWindowFGUIPartsColor(UIPartsColor UIPartsColor) {
    }

    public UIPartsColor getWindowFGUIPartsColor() {
        return null;
    }

    public void setWindowBGUIPartsColor(UIPartsColor UIPartsColor) {
    }

    public UIPartsColor getWindowBGUIPartsColor() {
        return null;
    }

    /**
     * Defaults to 100 until setPageNumber() or the page-number attribute sets it.
     */
    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Mirrors setEnabled(): children hidden by a parent keep their displayVisible wish, and only
     * children whose wish is true are shown again.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < this.children.size(); i++) {
            Object target = children.get(i);
            if (target instanceof UIPartsView) {
                UIPartsView ul = (UIPartsView) target;
                // Hiding marks a child that wanted to be visible with displayVisible true again
                // after setVisible(false), so show() and setVisible(true) restore it.
                if (!visible) {
                    if (ul.isDisplayVisible()) {
                        ul.setVisible(false);
                        ul.setDisplayVisible(true);
                    } else {
                        ul.setVisible(false);
                    }
                } else if (visible) {
                    // Showing leaves children hidden by their own choice hidden.
                    if (ul.isDisplayVisible()) {
                        ul.setVisible(true);
                    }
                }
            } else if (target instanceof Component) {
                Component comp = (Component) target;
                comp.setVisible(visible);
            }
        }
        // Set after the children so a parent's setDisplayVisible(true) that follows this call
        // still takes effect.
        this.setDisplayVisible(visible);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Reports the displayVisible wish, not the visibility actually applied.
     */
    public boolean isDisplayVisible() {
        return displayVisible;
    }

    public void setDisplayVisible(boolean displayVisible) {
        this.displayVisible = displayVisible;
    }

    public void setDisplayEnabled(boolean displayEnabled) {
        this.displayEnabled = displayEnabled;
    }

    public boolean isDisplayEnabled() {
        return displayEnabled;
    }

    public UIPartsState getUIPartsState() {

        // Starts from the superclass state and adds the user data under ATTR_SP_INFO_1 only when
        // it is not null.
        UIPartsState state = super.getUIPartsState();

        // userDataがあればATTR_SP_INFO_1として保存する
        if (this.getUserData() != null) {
            state.put(AttributesConstant.ATTR_SP_INFO_1, this.getUserData());
        }

        return state;
    }

    public void setUIPartsState(UIPartsState state) {

        // Restores user data saved by getUIPartsState(); the given state object is changed, since
        // the key is removed from it.
        if (state.containsKey(AttributesConstant.ATTR_SP_INFO_1)) {
            this.setUserData(state.get(AttributesConstant.ATTR_SP_INFO_1));

            // The key is removed before the call below so the superclass does not see it.
            state.remove(AttributesConstant.ATTR_SP_INFO_1);
        }

        // Remaining entries are restored by the superclass.
        super.setUIPartsState(state);
    }

}
