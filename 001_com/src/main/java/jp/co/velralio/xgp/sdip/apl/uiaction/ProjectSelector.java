/*
 * Shows the project selection screen and keeps one shared, prebuilt copy of it. `doAction` (a UI
 * action handler) and `changeScreen` both end in `createScreen`, which first logs out the current
 * project. On RIS it then shows either the static `cachedScreen` or a built-in XML screen whose
 * objects are hidden or disabled through an attribute map. Elsewhere it switches to the profile
 * screen or shows an error dialog. `createCache`, `destroyCache`, `isCached` and `getCache` manage
 * `cachedScreen` under `lock`, while `createScreen` and `changeScreen` are static synchronized
 * methods.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppHandler;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.aplsw.GwExtAppHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.system.SdkjUtil;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.FaxCapability;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ApplicationProperty;
import jp.co.velralio.xgp.sdip.apl.Property;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ReverseSyncScreen;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenCache;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.ReverseSyncUtil;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

public class ProjectSelector implements UIActionHandler {
    private String screenName;

    /**
     * Shared prebuilt screen; null means nothing is cached, and `createScreen` rebuilds it
     * whenever it reports not ready.
     */
    private static ProjectSelectorCacheScreen cachedScreen = null;
    private static final Object lock = new Object();

    /**
     * Each row pairs a project key, matched against the guest hidden-button list, with the screen
     * object id used as the key in the attribute map passed to the screen.
     */
    private static final String[][] projectButtons = {
        {"copy",            "em_prj_copy"},
        {"printer",         "em_prj_printer"},
        {"scanner",         "em_prj_scan"},
        {"documentServer",  "em_prj_docment"},
        {"facsimile",       "em_prj_fax"},
        {"spm",             "em_prj_sdr"},
    };

    ProjectSelector(String screenName) {
        this.screenName = screenName;
    }

    /**
     * All parameters are ignored; on RIS the method returns null unless a normal user is logged
     * in, otherwise it returns the result from `createActionResult`.
     */
    public ActionResult doAction(String path,
                                String parameter,
                                String screenId,
                                Document doc,
                                Map otherParams) throws UIActionException {

        ActionResult result = null;

        if (XgAppUtil.isRIS()) {
            Class cls;
            // The class is loaded on first use and kept in `icelandManagerClass`; its `Class`
            // object then serves as the monitor around the login check.
            if (icelandManagerClass == null) {
                cls = loadClass("com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager");
                icelandManagerClass = cls;
            } else {
                cls = icelandManagerClass;
            }
            synchronized (cls) {
                if (IcelandAutheUtil.isLoggedInNormalUser()) {
                    return createActionResult();
                }
            }
        } else {
            return createActionResult();
        }

        return result;
    }

    private ActionResult createActionResult() {
        // Only a handler built with the name "ProfileScreen" rebuilds the screen, clearing state;
        // any other name just reports success.
        if ("ProfileScreen".equals(screenName)) {
            changeScreen(true);
        }

        UIActionResult result = new UIActionResult();
        result.setResult(String.valueOf(true));
        return result;
    }

    public static synchronized void createScreen()
                                                 throws UIActionException {
        createScreen(false);
    }

    /**
     * Passing true sends RIS straight to the built-in screen; the cached screen is used only when
     * `useCache` is false.
     */
    public static synchronized void createScreen(boolean useCache)
                                                 throws UIActionException {
        ProjectManager projectManager = ProjectManager.getInstance();
        // Logs out the current project first, so the selector never appears over an open project.
        if (!projectManager.isLogout()){
            projectManager.projectLogout();
        }
        try {
            ScreenUtils.setStartKeyStatus("ProjectSelector");

            XgAppUtil.doLogoutAction();

            if (XgAppUtil.isRIS()) {
                // Built-in screen when the cache is bypassed, the scanner property is not true, or
                // a guest has no scan project; otherwise the cached screen is tried.
                if (useCache || !isScannerEnabled()
                    || (IcelandAutheUtil.isLoggedInGuestUser()
                        && !IcelandAutheUtil.availabelScanProjectForGuest())) {
                    showBuiltInScreen();
                } else {
                    try {
                        // A missing or not-ready cache is rebuilt once; if it is still not ready
                        // it is dropped and a null-message exception sends control to the built-in
                        // fallback below.
                        if (cachedScreen == null) {
                            cachedScreen = new ProjectSelectorCacheScreen();
                        } else if (!cachedScreen.ready()) {
                            cachedScreen = new ProjectSelectorCacheScreen();
                        }
                        if (!cachedScreen.ready()) {
                            cachedScreen = null;
                            throw new UIActionException((String) null);
                        }
                        try {
                            cachedScreen.show();
                            StateLogUtil.getInstance().writeLog("SFM-E",
                                    "ProjectSelectorCacheScreen is displayed.",
                                    "ProjectSelector", "createScreen");
                        } catch (UIFrameworkException ex) {
                            // A cache that failed to show is destroyed and cleared, so the next
                            // call builds a fresh one.
                            cachedScreen.destroy();
                            cachedScreen = null;
                            throw new UIActionException(ex.getMessage());
                        }
                    } catch (UIActionException ex) {
                        // Any failure on the cache path falls back to the built-in screen; an
                        // exception from that fallback leaves the method.
                        showBuiltInScreen();
                    }
                }
            } else {
                if (isScannerEnabled()) {
                    XgAppUtil.changeToProfileScreen("ProjectSelector");
                    StateLogUtil.getInstance().writeLog("XG-SD",
                            "ProjectSelector is displayed.",
                            "ProjectSelector", "createScreen");
                } else {
                    // Without a scanner, the "SDiP_LCD_B245" resource text in the application
                    // language is shown in a dialog instead of a screen.
                    String errMsg = XgAppUtil.getStringFromResourceIDStr(
                            "SDiP_LCD_B245",
                            XgSDiPApplication.getAppInforMgr()
                                    .getAppLanguage());
                    DialogUtils.createUpdateProfileDialog(errMsg);
                }
            }
        } finally {
            // The enforced-logout flag is reset whether or not a screen could be shown.
            XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
        }
    }

    /**
     * With `clearState`, job log info and cached screen data are cleared, and on RIS the cached
     * screen is detached so `createScreen` builds a new one; the old one is destroyed only after
     * the new screen is up.
     */
    public static synchronized void changeScreen(boolean clearState) {
        ScreenCache screen = null;

        if (clearState) {
            ViewState.getInstance().clearJobLogInfo();
            ScreenUtils.clearCachedScreenData();

            if (XgAppUtil.isRIS()) {
                screen = cachedScreen;
                cachedScreen = null;
            }
        }

        Screen projectLoadingScreen = null;

        try {
            // The current screen is captured before `createScreen` replaces it, so it can be torn
            // down in the finally block.
            projectLoadingScreen = ScreenManager.getUIFramework().getCurrentScreen();

            createScreen();

            ScreenManager.getUIFramework().showGUI();

        } catch (Throwable th) {
             // On non-RIS, a missing-profile error opens the reverse-sync screen; every other
             // error is shown as a dialog over the GUI.
             if (!XgAppUtil.isRIS() && ReverseSyncUtil.isNoProfileException(th)) {
                try{
                    ReverseSyncScreen.createScreen().showGUI();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }else {
                String errMsg = ExceptionHandler.getExceptionErrMsg(th);
                DialogUtils.createUpdateProfileDialog(errMsg);
                ScreenManager.getUIFramework().showGUI();
            }
        } finally {
            if (projectLoadingScreen != null) {
                projectLoadingScreen.destroyGUI();
            }

            // Any dialog left open is destroyed and removed from `ViewState` so it does not
            // outlive the screen change.
            Screen dialogScreen = (Screen) ViewState.getInstance().getDialogScreen();
            if (dialogScreen != null) {
                dialogScreen.destroyGUI();
                ViewState.getInstance().clearDialogScreen();
            }

            // release the cache that was detached before the screen was rebuilt
            if (screen != null) {
                screen.destroy();
            }
        }

        // The trial dialog appears only on non-RIS and only after a state-clearing change.
        if (!XgAppUtil.isRIS() && clearState && TrialLicenceInfo.isTrial()) {
            DialogUtils.showStartingTrialDialog();
        }
    }

    private static boolean isScannerEnabled() {
        String enabledScanner =
            ApplicationProperty.getPropertyValue(Property.ENABLED_SCANNER.getKeyName());

        // True only for the text "true" in any letter case; a missing property or any other value
        // gives false.
        return Boolean.valueOf(enabledScanner).booleanValue();
    }

    public static void createCache() {
        synchronized (lock) {
            // Any existing cache is destroyed first; a new one is built only when the profile id
            // is neither null nor empty.
            destroyCache();
            String profileID = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();
            if (profileID != null && !"".equals(profileID)) {
                cachedScreen = new ProjectSelectorCacheScreen();
            }
        }
    }

    public static void destroyCache() {
        synchronized (lock) {
            if (cachedScreen != null) {
                cachedScreen.destroy();
                cachedScreen = null;
            }
        }
    }

    public static boolean isCached() {
        synchronized (lock) {
            return (cachedScreen != null);
        }
    }

    public static ProjectSelectorCacheScreen getCache() {
        synchronized (lock) {
            return cachedScreen;
        }
    }

    /**
     * The file name is built from parts, e.g. `<config>/BuiltinProjectSelector`, plus "StdApp" for
     * a `GwExtAppHandler` that supports switching display, or "_GWP" for any other handler type,
     * nothing when no handler exists, then "_MBL" for multibyte languages, then ".xml".
     */
    private static void showBuiltInScreen() throws UIActionException {
        String screenPre = XgSDiPApplication.getAppInforMgr().getAppConfigPath()
            + "/Builtin"
            + "ProjectSelector";

        ExternalAppHandler handler = ExternalAppHandler.getHandler(ExternalApplication._STDAPP_COPY);
        if (handler != null) {
            if (handler instanceof GwExtAppHandler) {
                if (handler.isSwitchDispSupported()) {
                    screenPre += "StdApp";
                }
            } else {
                screenPre += "_GWP";
            }
        }

        Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();

        if (language.isMultibyte()) {
            screenPre += "_MBL";
        }

        String screenFileName = screenPre + ".xml";

        try {
            // Maps screen object ids to attribute maps such as {"visible": "false"};
            // `UIFrameworkAdapter.changeScreen` applies these when loading the screen.
            Map enabledObjMap = new HashMap();
            if (!SdkjUtil.checkInstalledXletApp(XGPSystem.getXletContext(),
                    ExternalApplication._XLETAPP_SPM_PRODUCTID.getId())) {
                Map spmObj = new HashMap(2);
                spmObj.put("visible", "false");
                enabledObjMap.put("em_prj_sdr", spmObj);
            }

            if (!FaxCapability.getInstance().isSupported()) {
                Map faxObj = new HashMap(2);
                faxObj.put("visible", "false");
                enabledObjMap.put("em_prj_fax", faxObj);
            }

            Map msgObj = new HashMap(2);
            // The message object is hidden for a guest without a scan project (together with
            // refresh and user items, each given its own map copy), for an unregistered server, or
            // when the scanner is disabled.
            if (IcelandAutheUtil.isLoggedInGuestUser()
                && !IcelandAutheUtil.availabelScanProjectForGuest()) {
                msgObj.put("visible", "false");
                enabledObjMap.put("em_msg", new HashMap(msgObj));
                enabledObjMap.put("setRefresh", new HashMap(msgObj));
                enabledObjMap.put("prof_iconuser", new HashMap(msgObj));
                enabledObjMap.put("prof_getuser", msgObj);
            } else if (!XGPSystem.isRegisteredServer()) {
                msgObj.put("visible", "false");
                enabledObjMap.put("em_msg", msgObj);
            } else if (!isScannerEnabled()) {
                msgObj.put("visible", "false");
                enabledObjMap.put("em_msg", msgObj);
            }

            // Guest rules run last and skip ids already in the map, so the SPM and fax hiding
            // above keeps precedence.
            applyGuestRestrictions(enabledObjMap);

            UIFrameworkAdapter.changeScreen(screenFileName,
                    "ProjectSelector",
                    null,
                    enabledObjMap);

            StateLogUtil.getInstance().writeLog("SFM-E",
                    "BuiltinScreen is displayed.",
                    "ProjectSelector", "showBuiltInScreen");
        } catch (Exception cause) {
            cause.printStackTrace();
            // Any failure is rethrown as `SWITCH_SCREEN_FAIL` with the cause's message.
            throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
                    cause.getMessage());
        }
    }

    private static void applyGuestRestrictions(Map enabledObjMap) {
        // Applies only to a guest with normal login; for example, with "scanner" in the hidden
        // list and the setting at its default "disable", `em_prj_scan` gets enabled=false, while a
        // setting of "hidden" (any case) would make it invisible instead.
        if (IcelandAutheUtil.isLoggedInGuestUser()
            && IcelandAutheUtil.isNormalLoginForGuest()) {
            List hiddenProjectList = Arrays.asList(GCAdapter.getStringArrayWithFullId(
                "XG-SDiP-Application.armadaApp.guest.hiddenDisplayButtonList",
                new String[0]));
            boolean hide = GCAdapter.getStringWithFullId(
                "system-settings.general.unauthorized-project-on-mfd", "disable")
                .equalsIgnoreCase("hidden");

            for (int i = 0; i < projectButtons.length; i++) {
                String[] btn = projectButtons[i];
                if (!enabledObjMap.containsKey(btn[1])
                    && hiddenProjectList.contains(btn[0])) {
                    Map projObj = new HashMap(2);
                    if (hide) {
                        projObj.put("visible", "false");
                    } else {
                        projObj.put("enabled", "false");
                    }
                    enabledObjMap.put(btn[1], projObj);
                }
            }
        }
    }

    /**
     * Filled on first use in `doAction`.
     */
    private static Class icelandManagerClass;

    /**
     * Turns `ClassNotFoundException` into an unchecked `NoClassDefFoundError`, so callers need no
     * catch block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
