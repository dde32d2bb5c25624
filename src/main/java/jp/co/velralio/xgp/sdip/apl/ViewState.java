/*
 * Lazily created singleton that holds the UI session state: the list of live Screen objects, saved
 * data maps keyed by screen id, temporary and dialog caches, the current project infos and its
 * loaded ProjectSetting, and a few flags. The getters return the live collections, not copies, so
 * callers share them. logout resets most of this, including the static preview flag. It leaves the
 * dialog info cache, job log info and dialog screen unchanged. None of the maps or lists is
 * synchronized.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;

import org.kxml2.kdom.Document;

public final class ViewState {

    private Map dialogInfoCache = null;

    private Map tempDataCache = null;

    /**
     * Ordered list of Screen objects; setScreen keeps each one in it only once.
     */
    private List screenStack = null;

    /**
     * Despite the name this is a map from screen id to saved data; a later put for the same id
     * replaces the earlier entry.
     */
    private Map screenStateStack = null;

    private List confirmText;

    private Map jobLogInfo = null;

    private String documentName = null;

    private ProjectSetting projectSetting = null;
    private List reservedList = null;

    private boolean requiredOutputService = false;

    private Map currentProjInfos = null;

    private int serviceCount = 0;

    private static ViewState instance = null;

    /**
     * Static, unlike the other flags, but logout still resets it.
     */
    private static boolean showPreview = false;

    private Object dialogScreen;

    private ViewState() {
        super();

        dialogInfoCache = new HashMap(0);
        tempDataCache = new HashMap(0);
        currentProjInfos = new HashMap(5);
        screenStateStack = new HashMap();
        screenStack = new ArrayList();
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ViewState getInstance() {
        if (instance == null) {
            instance = new ViewState();
        }

        return instance;
    }

    public final void setScreenState(String screenID, Map dataParams) {
        screenStateStack.put(screenID, dataParams);
    }

    public final java.util.Map getScreenState(String screenID) {
        return (java.util.Map) screenStateStack.get(screenID);
    }

    public final Map getScreenStateStack() {
        return screenStateStack;
    }

    public final void clearScreenStateStack() {
        screenStateStack.clear();
    }

    /**
     * Scans in insertion order and returns the first screen with a matching id, or null if there
     * is none.
     */
    public final Screen getScreen(String screenId) {
        Screen currentScreen = null;
        for (Iterator i = screenStack.iterator(); i.hasNext();) {
            if ((currentScreen = (Screen) i.next())
                    .getScreenID().equals(screenId)) {
                return currentScreen;
            }
        }
        return null;
    }

    public final List getScreenStack() {
        return screenStack;
    }

    /**
     * A screen equal to one already in the list is ignored.
     */
    public final void setScreen(Screen pScreen) {
        if (!screenStack.contains(pScreen)) {
            screenStack.add(pScreen);
        }
    }

    /**
     * Calls destroyGUI on each non-null screen before emptying the list.
     */
    public final void clearScreenStack() {
        Screen currentScreen = null;
        for (Iterator i = screenStack.iterator(); i.hasNext();) {
            currentScreen = (Screen) i.next();
            if (null != currentScreen) {
                currentScreen.destroyGUI();
            }
        }
        screenStack.clear();
    }

    /**
     * Removes only the first match and does not destroy its GUI.
     */
    public final void removeScreenStack(String pScreenId) {
        Screen currentScreen = null;
        for (int i = 0; i < screenStack.size(); i++) {
            currentScreen = (Screen) screenStack.get(i);
            if (currentScreen.getScreenID().equals(pScreenId)) {
                screenStack.remove(i);
                break;
            }
        }
    }

    public final void setJobLogInfo(Map pJobLogInfo) {
        jobLogInfo = pJobLogInfo;
    }

    public final Map getJobLogInfo() {
        return jobLogInfo;
    }

    /**
     * The map itself is cleared before the reference is dropped, so any other holder of the same
     * map also sees it empty; clearConfirmText does the same with its list.
     */
    public final void clearJobLogInfo() {
        if (null != jobLogInfo) {
            jobLogInfo.clear();
            jobLogInfo = null;
        }
    }

    public final void setConfimText(List confirmTxt) {
        this.confirmText = confirmTxt;
    }

    public final List getConfimText() {
        return confirmText;
    }

    public final void clearConfirmText() {
        if (null != confirmText) {
            confirmText.clear();
            confirmText = null;
        }
    }

    public final void clearAll() {
        clearScreenStateStack();
        clearScreenStack();
        clearConfirmText();
    }

    public final Object getDialogScreen() {
        return dialogScreen;
    }

    public final void setDialogScreen(Screen screen) {
        this.dialogScreen = screen;
    }

    public final void clearDialogScreen() {
        this.dialogScreen = null;
    }

    public final String getDocumentName() {
        return documentName;
    }

    public final void setDocumentName(String docName) {
        this.documentName = docName;
    }

    public final ProjectSetting getProjectSetting() {
        return projectSetting;
    }

    /**
     * Runs clearAll and destroys the ProjectSetting, then resets the document name to "", the
     * flags and the service count. The project infos and temp cache are cleared in place.
     */
    public final void logout() {
        clearAll();

        if (projectSetting != null) {
            projectSetting.destroy();
            projectSetting = null;
        }
        documentName = "";
        requiredOutputService = false;
        currentProjInfos.clear();
        serviceCount = 0;
        tempDataCache.clear();

        showPreview = false;
    }

    public final void setShowPreview(boolean b) {
        showPreview = b;
    }

    public final boolean isShowPreview() {
        return showPreview;
    }

    public final boolean hasRequiredOutputService() {
        return requiredOutputService;
    }

    public final void setRequiredOutputService(boolean value) {
        this.requiredOutputService = value;
    }

    /**
     * Reads ProjectId from the current project infos. If construction or initialize throws,
     * projectSetting is set back to null before rethrowing, so no half-initialized setting is
     * kept.
     */
    public final void loadProjectSetting()
    throws UIActionException {
        String projectId = null;
        try {
            projectId = (String) ViewState.getInstance().getCurrentProjInfos()
                    .get("ProjectId");
            projectSetting = new ProjectSetting(projectId);
            projectSetting.initialize();
        } catch (UIActionException uae) {
            projectSetting = null;
            throw uae;
        }
    }

    public final void updateProjectSetting(String pName, Document pDoc) {
        ScreenUtils.saveScreenDataStatck(pName, pDoc);
    }

    public final void setCurrentProjInfos(Map currentProjInfos) {
        this.currentProjInfos = currentProjInfos;
    }

    public final Map getCurrentProjInfos() {
        return currentProjInfos;
    }

    /**
     * Clears the current map in place, including a map passed in through setCurrentProjInfos.
     */
    public final void clearCurrentProjInfos() {
        currentProjInfos.clear();

    }

    public final void setServiceCount(int value) {
        this.serviceCount = value;
    }

    public final int getServiceCount() {
        return serviceCount;
    }

    public final void cacheTempData(String propName, Object tempObj) {
        tempDataCache.put(propName, tempObj);
    }

    public final Object getCachedData(String propName) {
        return tempDataCache.get(propName);
    }

    public final void removeTempData(String propName) {
        tempDataCache.remove(propName);
    }

    public final void cacheDialogInfo(String dialogId, Object dialogObj) {
        dialogInfoCache.put(dialogId, dialogObj);
    }

    public final Object getCacheDialogInfo(String dialogId) {
        return dialogInfoCache.get(dialogId);
    }

    public final void removeCacheDialogInfo(String dialogId) {
        dialogInfoCache.remove(dialogId);
    }

    /**
     * Compares the id with the one stored under screenIDCachedForIDMapping and stores the new id
     * when they differ. Calls with "A", "A", "B" return false, true, false. After logout clears
     * the temp cache, the next call returns false.
     */
    public final boolean isSameScreen(String screenID) {
        String screenIDCached = (String) getCachedData(
                "screenIDCachedForIDMapping");
        if (null != screenIDCached && screenIDCached.equals(screenID)) {
            return true;
        }
        cacheTempData("screenIDCachedForIDMapping", screenID);
        return false;
    }

}
