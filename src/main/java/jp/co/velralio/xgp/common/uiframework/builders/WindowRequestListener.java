/*
 * Handles a tab request from a cache navigator. It takes out the navigator's far window, saving
 * its screen state when cache restore is enabled. It then rebuilds the requested window from the
 * current screen's definition, initializes it and puts it into the navigator. The screen event
 * detector is told SWITCH_TAB_BEFORE before this work starts.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ScreenEvent;
import jp.co.velralio.xgp.common.uiframework.ScreenEventDetector;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkSystem;
import jp.co.velralio.xgp.common.uiframework.util.ScreenUtil;
import jp.co.velralio.xgp.common.uiframework.util.SystemLogWriter;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsWindowRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

import org.kxml2.kdom.Element;

/**
 * Listener that rebuilds the window of a cache navigator when another tab is requested.
 * 
 */
public class WindowRequestListener implements UIPartsWindowRequestListener {

	/**
	 * Swaps the navigator's far window for the requested one. Any failure is logged and swallowed,
	 * and SWITCH_TAB_AFTER is always reported once a non-null id reaches the try block.
	 */
	public void windowRequestAction(String requestWindowId,
			UIPartsSystemEvent evt) {
		// Events from sources other than a cache navigator, and null window ids, are ignored
		// without any event being reported.
		UIParts uiparts = (UIParts) evt.getSource();
		if (uiparts instanceof UIPartsCacheNavigator) {
			UIPartsCacheNavigator navigator = (UIPartsCacheNavigator) uiparts;
			if (null != requestWindowId) {
				navigator.getCurrentPage();
				//the window container need to be removed.
				UIPartsWindowContainer oldWindow = navigator
						.getWindowContainerByID(navigator.getFarWindowId());
				ScreenEventDetector detector = UIFrameworkSystem
						.getScreenEventDetector();
				try {
					if (null != detector) {
						detector.detectEvent(ScreenEvent.SWITCH_TAB_BEFORE);
					}
					ScreenContext screenContext = ScreenManager.getInstance()
							.getCurrentScreen().getScreenContext();
					//Cache the page state in the old window container.
					if (UIPartsBuildersUtil.isCacheRestoreEnabled(oldWindow)) {
						// The old window's state is stored in the context before the window is
						// dropped. The later getScreenState call then passes it to
						// getRequestWindowElement.
						Map state = ScreenManager.getInstance()
								.getScreenState(oldWindow);
						screenContext.setScreenState(state);
					}
					// The old window is uncached and then removed from the context along with
					// every nested window.
					screenContext.removeCacheUIParts(((UIParts) oldWindow).getId());
					removeWindowFormContext(screenContext, oldWindow);
					//get the ready-to-build window.
					screenContext.getInitializer().removeGroup(((UIParts) navigator).getId());
					screenContext.getInitializer().removeGroup(((UIParts) oldWindow).getId());
					screenContext.getInitializer().updateGroup(((UIParts) navigator).getId(), true);
					ScreenContext requestContext = ScreenManager.getInstance()
							.getCurrentScreen().getScreenContext();
					Element windowElement = ScreenUtil.getRequestWindowElement(
							ScreenManager.getInstance().getCurrentScreen()
									.getScreenPath(), requestWindowId,
							requestContext.getScreenState());
					
					UIPartsWindowContainer commonPage = null;
					// A null element skips the build. Only a debug log follows, and the old window
					// stays in the navigator.
					if (null != windowElement) {
						commonPage = (UIPartsWindowContainer) UIPartsBuilderFactory
								.getInstance().createWindowBuilder().build(
										requestContext, windowElement);
					}
					screenContext.getInitializer().updateGroup(((UIParts) navigator).getId(), false);
					if (null != commonPage) {

						//replace the page in the Navigator.
						navigator.remove(oldWindow);
						try {
							// The new page is cached under a fixed key only while the groups are
							// initialized; the finally block removes it.
							screenContext
									.cacheUIParts(
											"jp.co.velralio.xgp.common.uiframework.builders.PageRequestListener",
											commonPage);
							screenContext.getInitializer().initializeGroups(new String[]{((UIParts) navigator).getId(), requestWindowId});
						} catch (Throwable e) {							
							//recover the error.
							Map temp = new HashMap(3);
							temp.put(AttributesConstant.ATTR_ENABLE, String
									.valueOf(false).toString());
							temp.put(UIFrameworkConstants.UIFW_ATTR_CACHE_RESTORE,
									String.valueOf(false).toString());
							((UIParts) commonPage).setAttributes(temp);
							screenContext.getInitializer().removeGroup(((UIParts) navigator).getId());
							screenContext.getInitializer().removeGroup(((UIParts) commonPage).getId());
							throw e;
						} finally {
							//remove the temporarily cached parts.
							screenContext
									.removeCacheUIParts("jp.co.velralio.xgp.common.uiframework.builders.PageRequestListener");
							navigator.add(commonPage);
						}

					} else {
						SystemLogWriter.writeDebugLog("WindowRequestListener",
								"handleCacheNavigatorRequest",
								"the request window " + requestWindowId
										+ "can not be created");
					}
				} catch (Throwable e) {					
					// Errors are only logged here and not passed to the caller.
					SystemLogWriter.writeInfoLog("WindowRequestListener",
							"handleCacheNavigatorRequest",
							"the request window " + requestWindowId
									+ "can not be created. " + e.getMessage());
					e.printStackTrace();
				} finally {
					if (null != detector) {
						detector.detectEvent(ScreenEvent.SWITCH_TAB_AFTER);
					}
				}
			}
		}
	}

	/**
	 * Removal is depth-first, children before parents. A window A holding B, which holds C, is
	 * removed in the order C, B, A.
	 */
	public void removeWindowFormContext(ScreenContext context,
			UIPartsWindowContainer window) {
		UIPartsWindowContainer[] windows = window
				.getChildWindowContainerList();
		for (int i = 0; i < windows.length; i++) {
			removeWindowFormContext(context, windows[i]);
		}
		context.removeWindow(window);
	}

	/**
	 * No cleanup is done.
	 */
	public void postCleaning() {
	}
}
