/*
 * Receives UI framework screen events and, unless the user is logged out, keeps a snapshot of scan
 * plugin parameters for the span of a screen initialization and saves screen data before a page
 * scroll or tab switch. INIT_BEFORE and INIT_AFTER raise and lower a per-instance nesting counter.
 * Only the outermost INIT_BEFORE copies the parameters into the static map read through
 * getScanParam, and the INIT_AFTER that brings the counter to zero or below clears it. Scroll and
 * tab "before" events push the current screen's data into the project setting, while the "after"
 * events are only logged.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.debug.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ScreenEvent;
import jp.co.velralio.xgp.common.uiframework.ScreenEventDetector;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.screen.ProjectSetting;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

/**
 * 画面イベントの通知受取を行う.
 */
public class ScreenEventReceiver implements ScreenEventDetector {

    /**
     * Last setting params
     */
    private static Map scanParams = null;

    /**
     * Init depth
     */
    private int initDepth = 0;

    /**
     * Get the param.
     * @return Map the scanParams.
     */
    public static Map getScanParam() {
        // Null outside an init pass, or when no project setting or scan plugin setting existed at the start of the pass.
        return scanParams;
    }

    /**
     * This method dispatches the screen event unless the user has logged out.
     * @see ScreenEventDetector
     *               
     */
    public void detectEvent(ScreenEvent event) {
        int eventId = event.getEventId();

        // A logout returns before any event is handled, INIT_AFTER included, so the init counter
        // is not lowered while logged out.
        if (ProjectManager.getInstance().isLogout()) {
            return;
        } else if (ScreenEvent.INIT_BEFORE.getEventId() == eventId) {
            initEventBefore();
        } else if (ScreenEvent.INIT_AFTER.getEventId() == eventId) {
            initEventAfter();
        // タブ切替/スクロール前 
        } else if (ScreenEvent.SCROLL_PAGE_BEFORE.getEventId() == eventId 
                 || ScreenEvent.SWITCH_TAB_BEFORE.getEventId() == eventId) {
            Log.log(this.getClass(),
                    "*************************************");
            Log.log(this.getClass(),
                    "[RIS] ScrollPageBefore/SwitchTabBefore.");
            Log.log(this.getClass(),
                    "*************************************");
            // Running before the scroll or switch stores the values of the page that is about to
            // be replaced. If the framework throws, the project setting is not updated and nothing
            // is reported.
            try {
                // 画面IDの取得
                String screenId = ScreenManager.getUIFramework()
                        .getCurrentScreen().getScreenID();
                // 画面情報の取得
                Document doc = ScreenManager.getUIFramework()
                        .getScreenData();

                // Update pluginData.
                ViewState.getInstance().updateProjectSetting(
                        screenId, doc);

            } catch (UIFrameworkException e) {
                // ignored
            }
        // タブ切替/スクロール後 
        } else if (ScreenEvent.SCROLL_PAGE_AFTER.getEventId() == eventId
                || ScreenEvent.SWITCH_TAB_AFTER.getEventId() == eventId) {
            Log.log(this.getClass(),
                    "*************************************");
            Log.log(this.getClass(), "[RIS] ScrollPageAfter/SwitchTabAfter.");
            Log.log(this.getClass(),
                    "*************************************");
        }
    }

    /**
     * Init event after
     */
    public void initEventAfter() {
        Log.log(this.getClass(), "*************************************");
        Log.log(this.getClass(), "[RIS] initEventAfter.");
        Log.log(this.getClass(), "*************************************");
        // The clamp to zero stops an unmatched INIT_AFTER from driving the counter negative, so
        // the next INIT_BEFORE still sees depth 1. Example: before, before, after, after gives
        // depths 1, 2, 1, 0; the map is built at the first step and cleared only at the last.
        initDepth = initDepth - 1;
        if(0 >= initDepth) {
            scanParams = null;
            initDepth = 0;
        }
    }

    /**
     * Init event before
     */
    public void initEventBefore() {
        Log.log(this.getClass(), "*************************************");
        Log.log(this.getClass(), "[RIS] initEventBefore.");
        Log.log(this.getClass(), "*************************************");
        // Only depth 1 reads the settings, so nested init passes reuse the map taken at the start
        // of the outer pass.
        initDepth = initDepth + 1;
        // Set Scan parameter when first time
        if (1 == initDepth) {
            ProjectSetting setting = ViewState.getInstance().getProjectSetting();
            if (setting != null) {
                Map map = XgAppUtil.getScanSettingPluginInfo();
                // The plugin setting is looked up by an identifier derived from the scan setting
                // plugin info map.
                PluginData data = setting
                        .getPluginSetting(PluginData.getUniqueIdentifier(map));
                // If the plugin setting is missing, data is null and no parameters are taken.
                if (data != null) {
                    Map props = data.getParameterData().getProperties();
                    // Wrapping the properties in a new HashMap keeps a separate map, so later puts
                    // or removes on the plugin's own property map leave the snapshot unchanged.
                    scanParams = new HashMap(props);
                }
            }
        }
    }

}
