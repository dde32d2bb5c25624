package jp.co.velralio.xgp.sdip.apl.adapter;

import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

/**
 * Screen changes of the large-panel app through the UI framework's ScreenManager, and the counter
 * of screen changes in progress (XgAppUtil's), which keeps errors raised while a screen is being
 * built (onInit/onRepaint) from being shown as dialogs (see ExceptionHandler).
 */
public final class UIFrameworkAdapter {

    /**
     * Only static helpers; no instances are made.
     */
    private UIFrameworkAdapter() {
    }

    public static Screen changeScreen(String screenPath, String screenId) throws UIFrameworkException {
        // Normal mode, with no saved screen state and no component attributes.
        return changeScreen(screenPath, screenId, null, null, null);
    }

    /**
     * @param screenInfo saved screen state to build the screen with (may be null)
     * @param componentInfo attributes to set, by component id (may be null)
     */
    public static Screen changeScreen(String screenPath, String screenId, Map screenInfo, Map componentInfo)
            throws UIFrameworkException {
        // The null mode is turned into Screen.SCREEN_NORMAL by the overload below.
        return changeScreen(screenPath, screenId, null, screenInfo, componentInfo);
    }

    /**
     * @param mode Screen.SCREEN_NORMAL, SCREEN_MODAL or SCREEN_MODALESS; null means normal
     */
    public static Screen changeScreen(String screenPath, String screenId, String mode, Map screenInfo,
            Map componentInfo) throws UIFrameworkException {
        // The null mode is mapped here, so ScreenManager never receives a null mode.
        return ScreenManager.getInstance().changeScreen(screenPath, screenId,
                mode == null ? Screen.SCREEN_NORMAL : mode, screenInfo, componentInfo);
    }

    /**
     * Pair each call with decrementChangeScreenCounter, even on failure. A missed decrement leaves
     * isChangeScreenInProcess reporting a change in progress.
     */
    public static void incrementChangeScreenCounter() {
        XgAppUtil.addChangeScreenCounter();
    }

    public static void decrementChangeScreenCounter() {
        XgAppUtil.removeChangeScreenCounter();
    }

    public static boolean isChangeScreenInProcess() {
        return XgAppUtil.isChangeScreenProcess();
    }
}
