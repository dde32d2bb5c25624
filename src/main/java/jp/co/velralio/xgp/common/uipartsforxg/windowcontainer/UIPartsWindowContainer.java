/*
 * Declares a view that holds child UI parts of four kinds: bitmap icons, nested window containers,
 * component lists and cache navigators. Each kind has its own add overload, and all but icons have
 * typed child-list getters, a lookup by key name and a typed remove. Beside the child handling it
 * sets out a lifecycle of create, show, dispose and destroy, plus an appearance type, a tab title,
 * foreground and background colors and a page number.
 */
package jp.co.velralio.xgp.common.uipartsforxg.windowcontainer;

import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;

public interface UIPartsWindowContainer extends UIPartsView {

    void add(UIPartsBMPIcon objSubParts);

    void add(UIPartsWindowContainer objSubParts);

    void add(UIPartsComponentList objSubParts);

    void add(UIPartsCacheNavigator objSubParts);

    void dispose();

    String getAppearanceType();

    void setAppearanceType(String objAppearance);

    /**
     * Removes by key name and takes no typed argument, unlike the typed remove methods below.
     */
    void removeUIParts(String objKeyName);

    void removeComponent(UIPartsComponentList objSubParts);

    void removeWindowContainer(UIPartsWindowContainer objSubParts);

    void removeNeoNavigator(UIPartsCacheNavigator objSubParts);

    UIParts[] getChildList();

    UIPartsWindowContainer[] getChildWindowContainerList();

    UIPartsComponentList[] getChildComponentList();

    UIPartsCacheNavigator[] getChildNeoNavigatorList();

    /**
     * Looks up a child container by the same kind of key name that removeUIParts takes.
     */
    UIPartsWindowContainer getChildWindowContainer(String objKeyName);

    UIPartsComponentList getChildComponent(String objKeyName);

    UIPartsCacheNavigator getChildNeoNavigator(String objKeyName);

    void destroy();

    void removeAll();

    void show();

    void create();

    /**
     * Overload of create that takes the parent Window explicitly.
     */
    void create(Window parent);

    UIParts[] getUIPartsAll();

    String getTabTitle();

    void setTabTitle(String objTabTitle);

    void showSelf();

    void setWindowFGUIPartsColor(UIPartsColor objColor);

    UIPartsColor getWindowFGUIPartsColor();

    void setWindowBGUIPartsColor(UIPartsColor objColor);

    UIPartsColor getWindowBGUIPartsColor();

    void setPageNumber(int lPageNum);

    int getPageNumber();

    /**
     * Reports whether the container has been created, so callers can check before acting on it.
     */
    boolean isCreate();
}
