/*
 * Builds and runs a selection screen on a small display where the user first picks a group and
 * then a project inside it, or goes straight to the project list when the profile holds exactly
 * one group. createGUI reads the profile's top display item, sets mode 2 or 0, builds the matching
 * window, and calls applySelection so ProjectDataContainer matches the list's initial selection.
 * Dispatchers bound to this screen id send scroll, click, enter and key events to doAction.
 * Depending on the event, doAction updates the selection, swaps windows through setMode, or
 * returns an ActionResult naming the next screen or dialog. The fields mode, selectedGroupId, win
 * and numberCounter carry state between these calls.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.AttributesConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionEvent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsButtonImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponentImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsNumberCounter;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsScrollList;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsSystem;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindowImpl;
import jp.co.velralio.xgp.sdip.apl_4llcd.ActionResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.ExceptionType;
import jp.co.velralio.xgp.sdip.apl_4llcd.LoginManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.ProjectDataContainer;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIEventDispatcher;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.ActionEventHandler;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SI_ProjectSearchResult;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.ScreenProfile;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SendEvent;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

import org.apache.commons.lang.StringUtils;

public class S_ProjectSelector extends Screen
{
    // 0: group list, 1: project list of the selected group, 2: project list when only one group exists
    private int mode = 0;
    /**
     * Group display items under the profile item, set in createGUI; its size chooses mode 2 versus
     * 0, and OK only enters mode 1 when it is non-empty.
     */
    private List childItems;
    /**
     * Profile item label shown above the group list; set only when createGUI takes the multi-group
     * branch.
     */
    private String title;
    /**
     * Id of the group currently highlighted; written by createGUI for a single group and by
     * applySelection in mode 0, read by toGroupMaps to preselect a row and by findSelectedGroup.
     */
    private String selectedGroupId;
    /**
     * Hidden counter that is replaced each time a project window is built; it stays null until the
     * first project window exists, which doAction checks before forwarding digit keys.
     */
    private UIPartsNumberCounter numberCounter;
    /**
     * Set to true by addMenuButtons when the configured environment mode is "server"; no shown
     * code sets it back to false, and doAction requires it before acting on MENU2.
     */
    private boolean serverMode;
    /**
     * Keys handed to the window-level dispatchers: OK, CANCEL and the ten digits; the menu keys
     * are not listed and arrive through button click actions instead.
     */
    private int[] actionKeys = {ActionKeyConstant.ACTION_KEY_OK, ActionKeyConstant.ACTION_KEY_CANCEL, ActionKeyConstant.ACTION_KEY_0, ActionKeyConstant.ACTION_KEY_1, ActionKeyConstant.ACTION_KEY_2, ActionKeyConstant.ACTION_KEY_3, ActionKeyConstant.ACTION_KEY_4, ActionKeyConstant.ACTION_KEY_5, ActionKeyConstant.ACTION_KEY_6, ActionKeyConstant.ACTION_KEY_7, ActionKeyConstant.ACTION_KEY_8, ActionKeyConstant.ACTION_KEY_9};

    /**
     * Fails as soon as no profile id is loaded, throwing LOAD_PROFILE_FAIL with a localized
     * message, so a screen without a profile is never built.
     */
    public S_ProjectSelector() throws UIActionException
    {
        String profileId = ProjectDataContainer.getInstance().getProfileId();
        if (StringUtils.isBlank(profileId))
        {

            String errMsg = XgAppUtil.getStringFromResourceIDStr(
                                "SDiP_LCD_B326",
                                AppInfoMgr.getAppLanguage());
            throw new UIActionException(ExceptionType.LOAD_PROFILE_FAIL, errMsg);
        }
    }

    /**
     * Returns null because createGUI and setMode build the windows themselves and assign win
     * directly.
     */
    protected UIPartsWindow createWindow()
    {
        return null;
    }

    /**
     * Builds a full-screen window with the title label, a two-row scrolling group list, the bottom
     * menu buttons and a window-wide action set.
     */
    private UIPartsWindow createGroupWindow()
    {
        UIPartsWindowImpl gWindow = new UIPartsWindowImpl();
        gWindow.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        Component sysFrame = UIPartsSystem.getInstance().getRootFrame();
        gWindow.setRect(new Rect(sysFrame.getX(),
                                 sysFrame.getY(),
                                 sysFrame.getWidth(),
                                 sysFrame.getHeight()));

        UIPartsLabelImpl label = new UIPartsLabelImpl();
        label.setRect(new Rect(3, 1, 130, 12));
        label.setTitle(title);
        label.setHorizontalAlignment("left");
        gWindow.add(label);

        UIPartsScrollList list = new UIPartsScrollList();
        list.setItems(toGroupMaps(childItems));
        list.setRect(new Rect(9, 16, 156, 32));
        list.setViewableItemNum(2);
        list.setPageLabelRect(new Rect(125, -15, 30, 12));
        // applySelection looks the list up by this id in mode 0 and returns early if it is not
        // found, so both places must use the same id.
        list.setId("groupListBox");

        this.addScrollActions(list);
        this.addMenuButtons(gWindow);
        gWindow.add(list);

        // Routes key presses on the whole window to doAction as ACTION_ALL events, where OK,
        // CANCEL and the digit keys are handled.
        UIEventDispatcher dispatcher = new UIEventDispatcher(
            "Screen",
            getScreenId(),
            actionKeys);
        int[] allKeys = {ActionConstant.ACTION_KEY_ALL};
        UIPartsActionSet set =
            new UIPartsActionSet(
                EventType.ACTION_ALL,
                allKeys,
                dispatcher);
        gWindow.addActionSet(set);

        return gWindow;
    }

    /**
     * Registers scroll-up and scroll-down events with no key list; doAction answers both by
     * calling applySelection, so the container follows the highlighted row while the user scrolls.
     */
    private void addScrollActions(UIPartsScrollList list)
    {
        UIEventDispatcher dispatcher1 = new UIEventDispatcher(
            "Screen",
            getScreenId(),
            null);

        UIPartsActionSet set1 =
            new UIPartsActionSet(
                EventType.ON_ITEM_SCROLL_UP,
                dispatcher1);

        UIEventDispatcher dispatcher2 = new UIEventDispatcher(
            "Screen",
            getScreenId(),
            null);

        UIPartsActionSet set2 =
            new UIPartsActionSet(
                EventType.ON_ITEM_SCROLL_DOWN,
                dispatcher2);
        list.addActionSet(set1);
        list.addActionSet(set2);
    }

    /**
     * Binds an ON_CLICK event for the given keys to this screen; doAction tells the buttons apart
     * only by the event's key code (MENU2 or MENU3).
     */
    private void addClickAction(UIPartsButtonImpl button, int[] keys)
    {
        UIEventDispatcher dispatcher = new UIEventDispatcher(
            "Screen",
            this.getScreenId(),
            null);

        UIPartsActionSet set =
            new UIPartsActionSet(
                EventType.ON_CLICK,
                keys,
                dispatcher);

        button.addActionSet(set);
    }

    /**
     * Turns group DisplayItems into list-row maps holding id, text and a "selected" flag. The flag
     * is "true" only for the id equal to selectedGroupId. For example, with groups A and B and B
     * selected, A gets "false" and B gets "true". When selectedGroupId is still null, every row
     * gets "false". A null input list yields an empty row list.
     */
    private List toGroupMaps(List groupItems)
    {
        List list = new ArrayList();
        if (groupItems != null)
        {
            for (int i = 0; i < groupItems.size(); i++)
            {
                DisplayItem diExt = (DisplayItem)groupItems.get(i);
                Map map = new HashMap();
                map.put(AttributesConstant.ATTR_ID, diExt.getId());
                map.put(AttributesConstant.ATTR_TEXT, diExt.getLabel());
                if (diExt.getId().equals(this.selectedGroupId))
                {
                    map.put(AttributesConstant.ATTR_SELECTED, "true");
                }
                else
                {
                    map.put(AttributesConstant.ATTR_SELECTED, "false");
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Each non-null title becomes a 56x15 button in the bottom row at x 0, 56 or 112, so the three
     * slots span 168 pixels. The buttons are bound to MENU1, MENU2 and MENU3 in that order, and a
     * null title leaves its slot empty.
     */
    protected void handleMenuButton(UIPartsWindow window, String left, String center, String right)
    {
        if (left != null)
        {
            UIPartsButtonImpl button = new UIPartsButtonImpl();
            button.setRect(new Rect(0, 49, 56, 15));
            button.setTitle(left);

            int[] keys = {ActionKeyConstant.ACTION_KEY_MENU1};
            this.addClickAction(button, keys);
            window.add(button);
        }

        if (center != null)
        {
            UIPartsButtonImpl button = new UIPartsButtonImpl();
            button.setRect(new Rect(56, 49, 56, 15));
            button.setTitle(center);

            int[] keys = {ActionKeyConstant.ACTION_KEY_MENU2};
            this.addClickAction(button, keys);
            window.add(button);
        }

        if (right != null)
        {
            UIPartsButtonImpl button = new UIPartsButtonImpl();
            button.setRect(new Rect(112, 49, 56, 15));
            button.setTitle(right);

            int[] keys = {ActionKeyConstant.ACTION_KEY_MENU3};
            this.addClickAction(button, keys);
            window.add(button);
        }
    }

    /**
     * Precondition: selectedGroupId must name an existing group, because the found group's
     * children and label are used directly. directMode is true only in the single-group case.
     */
    private UIPartsWindow createProjectWindow(boolean directMode) throws UIActionException
    {
        UIPartsWindowImpl pWindow = new UIPartsWindowImpl();
        pWindow.setAppearance(UIPartsWindowImpl.APPEARANCE_WHITE_BANNER);

        Component sysFrame = UIPartsSystem.getInstance().getRootFrame();
        pWindow.setRect(new Rect(sysFrame.getX(),
                                 sysFrame.getY(),
                                 sysFrame.getWidth(),
                                 sysFrame.getHeight()));

        DisplayItem selectedGroup = this.findSelectedGroup();
        List projectItems = selectedGroup.getChildDiplayItems();
        UIPartsLabelImpl label = new UIPartsLabelImpl();
        label.setRect(new Rect(3, 1, 130, 12));
        label.setTitle(selectedGroup.getLabel());
        label.setHorizontalAlignment("left");
        pWindow.add(label);

        UIPartsScrollList list = new UIPartsScrollList();
        list.setItems(toProjectMaps(projectItems));
        list.setPageLabelRect(new Rect(125, -15, 30, 12));
        list.setId("projectListBox");

        // In direct mode the list is two rows high (y 16 to 48), leaving y 49 to 63 for the
        // 15-pixel menu buttons. In mode 1 the list grows to height 48 and no buttons are added.
        if (directMode)
        {
            list.setRect(new Rect(9, 16, 156, 32));
            list.setViewableItemNum(2);
            this.addMenuButtons(pWindow);
        }
        else
        {
            list.setRect(new Rect(9, 16, 156, 48));
        }

        this.addScrollActions(list);
        pWindow.add(list);

        // Hidden counter limited to 1..100. It is stored in the field so that digit keys and the
        // anonymous ActionEventHandler in doAction reach this instance.
        this.numberCounter = new UIPartsNumberCounter();
        numberCounter.setVisible(false);
        numberCounter.setRect(new Rect(0, 0, 4, 0));
        numberCounter.setMinValue(1);
        numberCounter.setMaxValue(100);
        numberCounter.setTitle(XgAppUtil.getStringFromResourceIDStr("SDiP_4LLCD_B19",
                               AppInfoMgr.getAppLanguage()));

        UIEventDispatcher dispatcher = new UIEventDispatcher(
            "Screen",
            this.getScreenId(),
            null);
        // An ON_ENTER on the counter goes to doAction, which searches the selected group's project
        // labels for the counter's value.
        UIPartsActionSet set =
            new UIPartsActionSet(
                    EventType.ON_ENTER,
                    dispatcher);
        numberCounter.addActionSet(set);
        pWindow.add(numberCounter);

        UIEventDispatcher dispatcher2 = new UIEventDispatcher(
            "Screen",
            this.getScreenId(),
            actionKeys);
        int[] allKeys = {ActionConstant.ACTION_KEY_ALL};
        UIPartsActionSet set2 =
            new UIPartsActionSet(
                    EventType.ACTION_ALL,
                    allKeys,
                    dispatcher2);
        pWindow.addActionSet(set2);

        return pWindow;
    }

    /**
     * Reads the environment mode from the global configuration. A configuration failure is printed
     * and treated like any non-server mode, so only the right button is added. As a side effect it
     * sets serverMode, which doAction checks for MENU2.
     */
    private void addMenuButtons(UIPartsWindowImpl window)
    {
        String mode = null;
        try
        {
            GlobalConfiguration gc =
                (GlobalConfiguration)GlobalConfigurationFactory.getInstance();
            mode = gc.getString("XG-SDiP_Application.Environment.Mode");
        }
        catch (GlobalConfigurationException e)
        {
            e.printStackTrace();
        }

        String mode2 = null;

        // the center button is only offered in server mode
        if ("server".equals(mode))
        {
            mode2 = XgAppUtil.getStringFromResourceIDStr(
                        "SDiP_4LLCD_B2", AppInfoMgr.getAppLanguage());
            serverMode = true;
        }

        // The left slot is always null here, so MENU1 never gets a button. The right button is
        // always present.
        this.handleMenuButton(window, null, mode2,
                              XgAppUtil.getStringFromResourceIDStr(
                                  "SDiP_4LLCD_B14", AppInfoMgr.getAppLanguage()));

    }

    /**
     * Builds project list rows with id, text and the item's "itemId" option attribute, which
     * applySelection later reads back and passes on as the hotkey. A row is marked selected when
     * its id equals the container's current project id, so reopening the list highlights the last
     * chosen project.
     */
    private static List toProjectMaps(List projectItems)
    {
        List list = new ArrayList();
        String projectItemId = ProjectDataContainer.getInstance().getProjectId();
        for (int i = 0; i < projectItems.size(); i++)
        {
            DisplayItem item = (DisplayItem)projectItems.get(i);
            String itemId = (String)item.getOptionAttrs().get("itemId");
            Map map = new HashMap();
            map.put(AttributesConstant.ATTR_ID, item.getId());
            map.put(AttributesConstant.ATTR_TEXT, item.getLabel());
            map.put("itemId", itemId);

            if (item.getId().equals(projectItemId))
            {
                map.put(AttributesConstant.ATTR_SELECTED, "true");
            }
            else
            {
                map.put(AttributesConstant.ATTR_SELECTED, "false");
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Ignores its input; the screen's content comes from ScreenProfile and ProjectDataContainer
     * instead.
     */
    public void setScreenData(Map data)
    {
    }

    /**
     * Example: a profile with one group G1 gives mode 2, stores G1 as the group in the container,
     * and shows its projects with menu buttons. Three groups give mode 0 and a group list titled
     * with the profile label. Zero groups also give the group list, with no rows.
     */
    public void createGUI() throws UIActionException, XGAplException
    {
        ScreenProfile profile = ScreenProfile.getInstance();
        DisplayItem openingDisItem = profile.getProfileItem();

        childItems = openingDisItem.getChildDiplayItems();
        if (childItems.size() == 1)
        {
            mode = 2;
            selectedGroupId = ((DisplayItem)childItems.get(0)).getId();
            ProjectDataContainer projectDataContainer = ProjectDataContainer.getInstance();
            projectDataContainer.setGroupId(selectedGroupId);
            win = this.createProjectWindow(true);
        }
        else
        {
            title = openingDisItem.getLabel();
            win = this.createGroupWindow();
        }
        // applySelection runs after the window is created so it can read the list's initial
        // selection into the container.
        win.create();
        this.applySelection();
    }

    /**
     * In trial mode, shows the trial dialog once the screen is visible; dialog errors are printed
     * and not passed to the caller.
     */
    public void showGUI()
    {
        super.showGUI();
        if (TrialLicenceInfo.isTrial())
        {
            try
            {
                DialogManager.getInstance().showTrialDialog();
            }
            catch (UIActionException e)
            {
                e.printStackTrace();
            }
            catch (XGAplException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * After the screen redraws in trial mode, repaints the top dialog only when it is a D_Error of
     * kind "Trial", so that notice stays drawn over the screen.
     */
    public void repaint()
    {
        super.repaint();
        
        if (TrialLicenceInfo.isTrial())
        {
            Screen dialog = DialogManager.getInstance().getCurrentDialog();
            if (dialog != null && DialogManager.getInstance().getDialogCount() != 0)
            {
                if ("D_Error".equals(dialog.getScreenId()))
                {
                    if ("Trial".equals(((D_Error)dialog).getDialogKind()))
                    {
                        dialog.repaint();
                    }
                }
            }
        }
    }    

    public String getScreenId()
    {
        return "ProjectSelector";
    }

    /**
     * Dispatches on the event type and returns an ActionResult. Type 1 comes with a "nextScreen"
     * parameter, type 2 comes from MENU2, and type 3 comes with a "dialogName". When no branch
     * applies, the result is returned untouched.
     */
    public ActionResult doAction(UIPartsActionEvent e)
    throws UIActionException, XGAplException
    {
        ActionResult result = new ActionResult();
        EventType type = e.getEventType();
        if (EventType.ON_ITEM_SCROLL_UP.equals(type) || EventType.ON_ITEM_SCROLL_DOWN.equals(type))
        {
            this.applySelection();
        }
        else if (EventType.ON_CLICK.equals(type))
        {
            int keyCode = e.getKeyCode();
            if (keyCode == ActionKeyConstant.ACTION_KEY_MENU2)
            {
                // MENU2 counts only in server mode and only on the group list or the single-group
                // project list; mode 1 ignores it.
                if (serverMode && (mode == 2 || mode == 0))
                {
                    result.setType(2);
                }
            }
            else if (keyCode == ActionKeyConstant.ACTION_KEY_MENU3)
            {
                // MENU3 leads to LanguageSelector in modes 0 and 2; mode 1 ignores it.
                if (mode == 2 || mode == 0)
                {
                    result.setType(1);
                    result.setParameter("action", "menu3");
                    result.setParameter("nextScreen", "LanguageSelector");
                }
            }
        }
        else if (EventType.ON_ENTER.equals(type))
        {
            // Searches the selected group's projects for labels containing the counter value. For
            // example, "12" matches both "Site12" and "A123". Any matches are stored in
            // SI_ProjectSearchResult and the result screen is requested; with no matches, a
            // D_Error dialog shows a localized message.
            Object obj = e.getSource();
            if (obj instanceof UIPartsNumberCounter)
            {
                UIPartsNumberCounter numberCounter = (UIPartsNumberCounter) obj;
                String searchValue = numberCounter.getValue();

                DisplayItem selectedGroup = this.findSelectedGroup();
                if (selectedGroup != null)
                {
                    ArrayList resultList = findProject(searchValue,
                                                       selectedGroup);
                    if (resultList.size() > 0)
                    {
                        SI_ProjectSearchResult.setResult(resultList);
                        result.setType(1);
                        result.setParameter("nextScreen", S_ProjectSearchResult.class.getName());
                    }
                    else
                    {

                        Map dialogParams = new HashMap(2);
                        dialogParams.put(
                            "dlgMessage",
                            XgAppUtil.getStringFromResourceIDStr(
                                "SDiP_4LLCD_B20",
                                AppInfoMgr.getAppLanguage()));
                        DialogManager.getInstance().showDialog(
                            "D_Error",
                            dialogParams);
                    }
                }
            }
        }
        else if (EventType.ACTION_ALL.equals(type))
        {
            int keyCode = e.getKeyCode();
            if (keyCode == ActionKeyConstant.ACTION_KEY_OK)
            {
                // OK on a project list picks the next screen for the current project. If the
                // project needs authentication and no login exists, SSO is tried: failure leads to
                // Authentication, and success leads to Metadata when the resolver has that screen,
                // otherwise to the scan-ready screen. Without the auth requirement, only Metadata
                // is chosen; otherwise nextScreenId stays null and no result type is set.
                if (mode == 1 || mode == 2)
                {
                    ProjectSetting projSetting = ProjectDataContainer.getInstance().getCurrentProjectSetting();

                    String nextScreenId = null;
                    if (projSetting.isAuth() && !LoginManager.getInstance().isLogin())
                    {
                        Subject loginResult = null;
                        try
                        {
                            String profileId = projSetting.getAuthProfile();
                            loginResult = LoginManager.getInstance().loginProjectWithSSO(profileId);
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }

                        if (loginResult == null)
                        {
                            nextScreenId = "Authentication";
                        }
                        else
                        {
                            ProjectScreenResolver screenResolver = projSetting.getScreenResolver();
                            if (screenResolver.hasScreen(ProjectScreenResolver.SCREEN_METADATA))
                            {
                                nextScreenId = "Metadata";
                            }
                            else
                            {
                                nextScreenId = S_ScanReady._screenId;
                            }
                        }
                    }
                    else
                    {
                        ProjectScreenResolver screenResolver = projSetting.getScreenResolver();    
                        if (screenResolver.hasScreen(ProjectScreenResolver.SCREEN_METADATA))
                        {
                            nextScreenId = "Metadata";
                        }
                    }

                    if (nextScreenId != null)
                    {
                        result.setType(1);
                        result.setParameter("action", "OK");
                        result.setParameter("nextScreen", nextScreenId);
                    }
                }
                else if (mode == 0)
                {
                    // OK on the group list opens that group's projects, but only when at least one
                    // group exists.
                    if (childItems.size() > 0)
                    {
                        this.setMode(1);
                    }
                }
            }
            else if (keyCode == ActionKeyConstant.ACTION_KEY_CANCEL)
            {
                // Cancel in mode 1 returns to the group list; in modes 0 and 2 it requests the
                // "versionDlg" dialog.
                if (mode == 1)
                {
                    this.setMode(0);
                }
                else if (mode == 2 || mode == 0)
                {
                    result.setType(3);
                    result.setParameter("dialogName", "versionDlg");
                }
            }
            else if ((keyCode == ActionKeyConstant.ACTION_KEY_1)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_2)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_3)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_4)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_5)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_6)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_7)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_8)
                     || (keyCode == ActionKeyConstant.ACTION_KEY_9))
            {
                // Digit keys act only on a project list whose counter exists. The counter's value
                // is set from the key code, and an onClick is sent through SendEvent. The handler
                // resolves any target id to the current counter and reports no attributes. Key 0
                // is dispatched to this screen but not handled in this branch.
                if ((mode != 0) && (numberCounter != null))
                {
                    numberCounter.setValue(String.valueOf(keyCode));

                    SendEvent sendEvent = new SendEvent(null, "hogeID", "onClick");
                    sendEvent.execute(new ActionEventHandler()
                    {
                        public UIPartsComponent findTarget(String targetId)
                        {
                            return S_ProjectSelector.this.numberCounter;
                        }
                        
                        public String findPartAttr(String targetId, String attrNm)
                        {
                            return null;
                        }
                    });
                }           
            }
        }
        return result;
    }

    /**
     * Returns the children of the group whose label contains searchVal, using a case-sensitive
     * indexOf. An empty search string matches every child. The cast holds because the result list
     * is created as an ArrayList.
     */
    private ArrayList findProject(String searchVal, DisplayItem selectedGroup)
    {
        List childList = selectedGroup.getChildDiplayItems();
        List searchResult = new ArrayList();
        for (Iterator it = childList.iterator(); it.hasNext();)
        {
            DisplayItem childItem = (DisplayItem)it.next();
            if (childItem.getLabel().indexOf(searchVal) != -1)
            {
                searchResult.add(childItem);
            }
        }
        return (ArrayList)searchResult;
    }

    /**
     * Scans the profile's groups in order for selectedGroupId and returns the first match. It
     * returns null when none matches, including when selectedGroupId is still null.
     */
    private DisplayItem findSelectedGroup()
    {
        ScreenProfile profile = ScreenProfile.getInstance();
        DisplayItem openingDisItem = profile.getProfileItem();

        DisplayItem selectedGroup = null;
        List groupItems = openingDisItem.getChildDiplayItems();
        for (int i = 0; i < groupItems.size(); i++)
        {
            DisplayItem diExt = (DisplayItem)groupItems.get(i);
            String id = diExt.getId();
            if (id.equals(this.selectedGroupId))
            {
                selectedGroup = diExt;
                break;
            }
        }
        return selectedGroup;
    }

    /**
     * Modes 0 and 1 build, create and show the new window before destroying the old one and
     * replacing win. Mode 2 builds nothing here. applySelection then runs against whichever window
     * win now holds.
     */
    private void setMode(int mode) throws UIActionException, XGAplException
    {
        UIPartsWindow nextWin = null;
        this.mode = mode;
        if (mode == 0)
        {
            nextWin = this.createGroupWindow();
            nextWin.create();
            nextWin.show();
            win.destroy();
            win = nextWin;
        }
        else if (mode == 1)
        {
            nextWin = this.createProjectWindow(false);
            nextWin.create();
            nextWin.show();
            win.destroy();
            win = nextWin;
        }

        this.mode = mode;
        this.applySelection();
    }

    /**
     * In mode 0, copies the first selected row's id into selectedGroupId and the container. In
     * modes 1 and 2, passes the first selected row's "id", "label" and "itemId" entries to
     * changeProjectSetting. If the list is missing or nothing is selected, the stored state is
     * left as it was.
     */
    @SuppressWarnings("unchecked")
    private void applySelection() throws UIActionException, XGAplException
    {
        String projectLabel = null;
        if (mode == 0)
        {
            UIPartsComponent listBox = win.getUIPartsComponent("groupListBox");
            if (listBox == null)
            {
                return;
            }
            if (listBox instanceof UIPartsScrollList)
            {
                UIPartsScrollList sList = (UIPartsScrollList)listBox;
                List selectedItems = sList.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty())
                {
                    Map item = (Map)selectedItems.get(0);
                    selectedGroupId = (String)item.get(AttributesConstant.ATTR_ID);
                    projectLabel = (String)item.get(AttributesConstant.ATTR_TEXT);

                    ProjectDataContainer projectDataContainer = ProjectDataContainer.getInstance();
                    projectDataContainer.setGroupId(selectedGroupId);
                }
            }
        }
        else if (mode == 1 || mode == 2)
        {
            long l1 = System.currentTimeMillis();
            UIPartsComponent listBox = win.getUIPartsComponent("projectListBox");
            if (listBox == null)
            {
                return;
            }
            if (listBox instanceof UIPartsScrollList)
            {
                UIPartsScrollList sList = (UIPartsScrollList)listBox;
                List selectedItems = sList.getSelectedItems();
                if (selectedItems != null && !selectedItems.isEmpty())
                {
                    Map item = (Map)selectedItems.get(0);

                    String projectItemId = (String)item.get("id");
                    String projectId = (String)item.get("label");
                    String hotkey = (String)item.get("itemId");

                    ProjectDataContainer projDataContainer = ProjectDataContainer.getInstance();
                    ProjectSetting settings = projDataContainer.changeProjectSetting(projectItemId,
                                                                                     projectId, hotkey);

                    // Distribution settings are loaded here only for projects that need no
                    // authentication.
                    if (!settings.isAuth())
                    {
                        settings.loadDistributeSettings();
                    }
                }
            }
            long l2 = System.currentTimeMillis();                        
        }
    }
    
    /**
     * Returns false only for the up and down keys and true for every other key; for example, UP
     * gives false and OK gives true.
     */
    public boolean isNecessaryUpdateCheck(int keyCode)
    {
        boolean result = true;
        switch(keyCode)
        {
            case ActionKeyConstant.ACTION_KEY_UP:
            case ActionKeyConstant.ACTION_KEY_DOWN:
                result = false;
        }
        
        return result; 
    }
}
