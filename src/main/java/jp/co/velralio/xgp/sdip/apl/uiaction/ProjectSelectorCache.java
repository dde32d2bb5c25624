package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenCache;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

/**
 * ProjectSelectorCache.java
 * <p>
 * Project Selector Cache class.
 * <p>
 *
 */
class ProjectSelectorCache extends ScreenCache {

    /**
     * Project acl checker object.
     */
    private ProjectAclChecker aclChecker;

    /**
     * Constructor.
     */
    public ProjectSelectorCache() {

        super();
    }

    /**
     * Create project selector screen.
     *
     * @return project selector CacheScreen object, or null if it could not be created
     */
    protected CacheScreen create() {

        CacheScreen screen = null;
        Screen currentScreen = null;

        // The start time for the performance log written in the finally block. It is logged on
        // every path, including early return and failure.
        long txSTime = System.currentTimeMillis();
        try {
            // Check system environment.
            if (!XgAppUtil.checkEnvironment()) {
                // If the environment check fails, no screen is built and callers get null.
                return null;
            }

            // If profile is updated, clear cached screen data.
            if (XgAppUtil.isProfileUpdatedThrows()) {
                // Stale cached screen data is dropped before the new screen is built, so it
                // reflects the updated profile.
                ScreenUtils.clearCachedScreenData();
            }

            // Get the current and top screen (Login).
            currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
            if (currentScreen != null) {
                Log.log(ProjectSelectorCache.class, "CurrentScreen: " + currentScreen.getScreenID());
            }

            String prjSelName = XgAppUtil.getProfileScreenPath("ProjectSelector");
            screen = new CacheScreen(prjSelName, "ProjectSelector");
            try {
                // ChangeScreenCounter is incremented while constructing.
                // Initialize processing is called in "show" method.
                UIFrameworkAdapter.incrementChangeScreenCounter();
                // Constructing the screen must not run its initializer. That runs later, in show,
                // under its own counter increment.
                screen.construct(ScreenManager.getUIFramework().getParentWindow(),
                        Screen.SCREEN_NORMAL, null);
            } finally {
                // ChangeScreenCounter is decrimented at any time.
                UIFrameworkAdapter.decrementChangeScreenCounter();
            }
            screen.create(ScreenManager.getUIFramework().getParentWindow(), Screen.SCREEN_NORMAL);

            // The cached screen stays hidden until show makes it visible.
            UIPartsView uiParts = (UIPartsView) screen.getTopWindow();
            uiParts.setVisible(false);

            screen.showCacheGUI();
        } catch (Throwable t) {
            // Release the screen when creation failed.
            if (screen != null) {
                // Any failure, including Errors, releases the partly built GUI. The method then
                // returns null instead of throwing.
                screen.destroyCacheGUI();
                screen = null;
            }
        } finally {
            // Move the auth screen to the top of screens.
            if (currentScreen != null) {
                // Building the cache can bring the new window forward, so an active authentication
                // screen is raised again to stay on top.
                String screenID = currentScreen.getScreenID();
                if ("AuthScreen".equals(screenID)) {
                    ((UIPartsWindowContainerImpl) (Object) currentScreen.getTopWindow()).toFront();
                }
            }
            // Measure time
            SystemLogUtils.writePerformanceLog("Create project selector",
                    System.currentTimeMillis() - txSTime);
        }

        return screen;
    }

    /**
     * Show project selector cache screen.
     */
    protected void show(CacheScreen cScreen)
            throws UIFrameworkException {

        ScreenManager.getUIFramework().setCurrentScreen(cScreen);
        // The checker is built once, only for a logged-in normal user. It stays until destroy
        // clears it.
        if (IcelandAutheUtil.isLoggedInNormalUser() && aclChecker == null) {
            Document screenData = ( ( Screen ) cScreen ).getScreenData();
            aclChecker = new ProjectAclChecker( screenData );
            if(aclChecker != null){
                // The wait time comes from configuration, with -1 as the default when the key is
                // absent.
                long timeout_millisec = GCAdapter.getLongWithFullId("XG-SDiP_Application.acl.waittime", -1L);
                aclChecker.waitUntilReady(timeout_millisec);
            }
        }
        // The counter is raised for the forced initialization and always lowered in finally, even
        // if initialization throws.
        try {
			// ChangeScreenCounter is incremented during the forced initialization.
	        UIFrameworkAdapter.incrementChangeScreenCounter();
	        // Execute initialize method.
	        cScreen.getScreenContext().getInitializer().doForceInitialize();
        } finally {
        	// ChangeScreenCounter is decrimented at any timing.
	        UIFrameworkAdapter.decrementChangeScreenCounter();
        }

        // The screen is made visible only after initialization, so it is not shown
        // half-initialized.
        UIPartsView uiParts = (UIPartsView) cScreen.getTopWindow();
        uiParts.setVisible(true);
        UIParts.class.cast(cScreen.getTopWindow()).repaint();
    }

    /**
     * Destroy screen object.
     */
    public synchronized void destroy()
    {
      // The checker is terminated before the cache itself is destroyed. Clearing the reference
      // lets a later show build a new checker.
      if (aclChecker != null)
      {
          aclChecker.terminate();
      }
      aclChecker = null;
      super.destroy();
    }

    /**
     * Get the project acl checker.
     *
     * @return project acl checker, or null if it is not created
     */
    public final ProjectAclChecker awaitCreation()
    {
        // Returns the current reference without waiting, despite the name. It is null until show
        // has run for a normal user.
        return aclChecker;
    }

}
