/*
 * Shows project search results in a labelled scroll list and keeps the highlighted entry as the
 * current project in the shared ProjectDataContainer. createGUI builds the list from
 * SI_ProjectSearchResult, registers scroll and key handlers that route back to this screen, and
 * applies the first selection; createGUI must run first, because applySelectedProject and doAction
 * rely on the "SRLB" list and the current project it sets. Scroll events re-apply the selection.
 * OK reads the container's current project to pick a next screen, signing in by SSO when needed,
 * and Cancel returns to "ProjectSelector".
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.AttributesConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponentImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsScrollList;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.LoginManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SI_ProjectSearchResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

/**
 * S_ProjectSearchResult
 * 
 * 画面項目：</br>
 * ラベル、プロジェクト一覧
 * 
 * ・UI動作</br>
 * 一覧で選択したプロジェクトを現在のプロジェクトとして設定する。</br>
 * 
 */
public class S_ProjectSearchResult extends Screen {

    /** 画面で使うキー */
    private static final int[] actionKeys = {ActionKeyConstant.ACTION_KEY_OK, ActionKeyConstant.ACTION_KEY_CANCEL};

    /**
     * Turns the search result into scroll-list item maps, one per DisplayItem, keyed by id, text
     * and the item's "itemId" option. A null list gives an empty list, so the scroll list is
     * built with no items.
     */
    private static List buildItemMaps(final List labels) {
        final List maps = new ArrayList();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                final DisplayItem item = (DisplayItem)labels.get(i);
                final Map map = new HashMap();
                map.put(AttributesConstant.ATTR_ID, item.getId());
                map.put(AttributesConstant.ATTR_TEXT, item.getLabel());
                map.put("itemId", item.getOptionAttrs().get("itemId"));
                // Only the first result is marked selected, so the list opens with it highlighted;
                // applySelectedProject at the end of createGUI can then make it current before any
                // key is pressed.
                if (i == 0) {
                    map.put(AttributesConstant.ATTR_SELECTED, "true");
                }
                maps.add(map);
            }
        }
        return maps;
    }

    /**
     * 選択されたプロジェクトをプロジェクトデータコンテナにセットする。
     * 
     * @throws UIActionException UIに対する操作で何かエラーが発生した場合
     * @throws XGAplException アプリで何かエラーが発生した場合
     */
    private void applySelectedProject() throws UIActionException, XGAplException {
        // "SRLB" is the id given to the scroll list in createGUI; if the part is missing or is not
        // a scroll list, the current project stays as it was.
        final UIPartsComponent component = win.getUIPartsComponent("SRLB");
        if (component != null && (component instanceof UIPartsScrollList)) {
            final UIPartsScrollList list = (UIPartsScrollList)component;
            final List selectedItems = list.getSelectedItems();
            // With no selection, including an empty result list, nothing changes; only the first
            // selected item is used.
            if (selectedItems != null && selectedItems.size() > 0) {
                final Map selectedItem = (Map)selectedItems.get(0);
                // The item is read back under the keys "id", "label" and "itemId" written by
                // buildItemMaps.
                final String id = (String)selectedItem.get("id");
                final String projectName = (String)selectedItem.get("label");
                final String target = (String)selectedItem.get("itemId");

                final ProjectDataContainer dataContainer = ProjectDataContainer.getInstance();
                // changeProjectSetting switches the container's current project and returns its
                // setting, which doAction later reads back through getCurrentProjectSetting.
                final ProjectSetting projectSetting = dataContainer.changeProjectSetting(id, projectName, target);
                // Distribute settings are loaded here only for projects that do not require
                // authentication.
                if (!projectSetting.isAuth()) {
                    projectSetting.loadDistributeSettings();
                }
            }
        }
    }

    public void createGUI() throws UIActionException, XGAplException {
        win.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        // ラベル
        UIPartsLabelImpl labelWinImpl;
        labelWinImpl = new UIPartsLabelImpl();
        labelWinImpl.setRect(new Rect(3, 1, 130, 12));
        labelWinImpl.setTitle(XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B21",
                                                                   AppInfoMgr.getAppLanguage()));
        labelWinImpl.setHorizontalAlignment("left");
        win.add(labelWinImpl);

        final UIPartsScrollList scrollList = new UIPartsScrollList();
        // A null result from SI_ProjectSearchResult becomes an empty item list in buildItemMaps,
        // so the list is still created.
        scrollList.setItems(buildItemMaps(SI_ProjectSearchResult.getResult()));
        scrollList.setPageLabelRect(new Rect(125, -15, 30, 12));
        scrollList.setId("SRLB");
        scrollList.setRect(new Rect(9, 16, 156, 48));

        // ﾌｫｰｶｽ移動(↑)
        UIEventDispatcher event;
        // The scroll dispatchers get a null key array, while the all-keys dispatcher below gets
        // actionKeys (OK and Cancel); all of them use this screen's id, so their events arrive in
        // doAction.
        event = new UIEventDispatcher("Screen", getScreenId(), null);
        final UIPartsActionSet upSet = new UIPartsActionSet(EventType.ON_ITEM_SCROLL_UP, event);
        // ﾌｫｰｶｽ移動(↓)
        event = new UIEventDispatcher("Screen", getScreenId(), null);
        final UIPartsActionSet downSet = new UIPartsActionSet(EventType.ON_ITEM_SCROLL_DOWN, event);
        scrollList.addActionSet(upSet);
        scrollList.addActionSet(downSet);

        win.add(scrollList);

        // 画面の任意のキーで反応
        event = new UIEventDispatcher("Screen", getScreenId(), actionKeys);
        final int[] keyCodes = {ActionConstant.ACTION_KEY_ALL};
        final UIPartsActionSet uiPartsActionSet =
                               new UIPartsActionSet(EventType.ACTION_ALL, keyCodes, event);
        win.addActionSet(uiPartsActionSet);

        win.create();

        // This runs after win.create() so that getUIPartsComponent can find the list and the
        // initial highlight becomes the current project.
        applySelectedProject();
    }

    public ActionResult doAction(final UIPartsActionEvent event) throws UIActionException,
                                                                XGAplException {
        final ActionResult result = new ActionResult();

        final EventType type = event.getEventType();
        // Each scroll step makes the newly highlighted item current, so the project chosen on OK
        // is always taken from the container rather than from the list.
        if (EventType.ON_ITEM_SCROLL_UP.equals(type)
            || EventType.ON_ITEM_SCROLL_DOWN.equals(type)) {
            applySelectedProject();

        } else if (EventType.ACTION_ALL.equals(type)) {
            final int key = event.getKeyCode();

            if (key == ActionKeyConstant.ACTION_KEY_OK) {
                final ProjectSetting projectSetting =
                                     ProjectDataContainer.getInstance().getCurrentProjectSetting();

                String nextScreen = null;
                // A login is attempted only when the project requires authentication and no user
                // is logged in yet.
                if (projectSetting.isAuth()
                    && !LoginManager.getInstance().isLogin()) {
                    Subject subject = null;
                    // Any Throwable from the SSO login is printed and then handled like a failed
                    // login: subject stays null and the next screen becomes "Authentication".
                    try {
                        final String profileName = projectSetting.getAuthProfile();
                        subject = LoginManager.getInstance().loginProjectWithSSO(profileName);

                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }

                    if (subject == null) {
                        nextScreen = "Authentication";
                    } else {
                        // After a successful SSO login, the metadata screen is used if the
                        // project's resolver has one; otherwise the flow goes to the scan-ready
                        // screen.
                        if (projectSetting.getScreenResolver()
                                          .hasScreen(ProjectScreenResolver.SCREEN_METADATA)) {
                            nextScreen = "Metadata";
                        } else {
                            nextScreen = S_ScanReady._screenId;
                        }
                    }

                } else {
                    // When the project needs no login, or a user is already logged in, a
                    // transition happens only if the project has a metadata screen. Otherwise
                    // nextScreen stays null: as on the project list, Start sends from this screen.
                    if (projectSetting.getScreenResolver()
                                      .hasScreen(ProjectScreenResolver.SCREEN_METADATA)) {
                        nextScreen = "Metadata";
                    }
                }

                // When nextScreen is null, or the key is neither OK nor Cancel, the default
                // ActionResult is returned unchanged.
                if (nextScreen != null) {
                    result.setType(1);
                    result.setParameter("action", "OK");
                    result.setParameter("nextScreen", nextScreen);
                }

            } else if (key == ActionKeyConstant.ACTION_KEY_CANCEL) {
                // Cancel always leads to "ProjectSelector", whatever the project or login state.
                result.setType(5);
                result.setParameter("nextScreen", "ProjectSelector");
            }
        }

        return result;
    }

    public String getScreenId() {
        // The id is the fully qualified class name; createGUI passes it to every UIEventDispatcher
        // so that events come back to this screen.
        return this.getClass().getName();
    }

    public void setScreenData(final Map screenData) {
        // Screen data is ignored, since the list content comes from SI_ProjectSearchResult.
        return;
    }
    
    public boolean isNecessaryUpdateCheck(final int actionType) {
        // Up and down keys only move the list cursor, so they return false and skip the update
        // check; every other action type returns true.
        if (actionType == ActionKeyConstant.ACTION_KEY_UP
                || actionType == ActionKeyConstant.ACTION_KEY_DOWN) {
            return false;
        }
        return true;
    }

}
