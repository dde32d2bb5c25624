/*
 * Switches the device to the project selection screen. doAction builds a result; on RIS devices it
 * does so only when a normal user is logged in. If this handler belongs to the profile screen, it
 * calls changeScreen(true), which runs createScreen and then shows the GUI. createScreen first
 * logs out any active project through ProjectManager. On non-RIS devices it then moves to the
 * profile screen. On RIS devices it shows a cached ProjectSelectorCache screen or falls back to a
 * builtin XML screen. One static cache is shared by all instances, and the public cache helpers
 * guard it with cacheLock.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppHandler;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.aplsw.GwExtAppHandler;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;
import com.velralio.ris.xgp.sdip.apl.system.SdkjUtil;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.util.HashMap;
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

/**
 * プロジェクト選択画面への切替処理.
 */
public class ProjectSelector implements UIActionHandler {

    /** プロファイルキャッシュ. */
    private static ProjectSelectorCache cache     = null;

    /** キャッシュアクセスのためのロックエレメント. */
    private static final Object cacheLock = new Object();

    /** 画面名. */
    private String screenName;

    /**
     * コンストラクタ.
     * @param name String
     */
    ProjectSelector(final String name) {
        // buildResult uses this name to decide whether the action changes screens.
        screenName = name;

    }

    /**
     * 処理の実行.
     * @return ActionResult
     * @param actionId String
     * @param screenId String
     * @param elementId String
     * @param terminalState Map
     * @param actionXml Document
     * @exception UIActionException 画面遷移に失敗した場合
     */
    public ActionResult doAction(final String actionId, final String screenId,
            final String elementId, final Document actionXml,
            final Map terminalState) throws UIActionException {

    	ActionResult actionResult = null;

        // On RIS the check holds the IcelandManager class monitor, shared with any other code that
        // synchronizes on it. If no normal user is logged in, nothing is switched and doAction
        // returns null.
        if (XgAppUtil.isRIS()) {
        	// Locks on the IcelandManager Class object.
        	// Any other code synchronizing on that class shares this lock.
        	synchronized(IcelandManager.class) {
        		if (IcelandAutheUtil.isLoggedInNormalUser()) {
        			// プロジェクト画面は通常ログインユーザの場合のみ展開する
        			actionResult = buildResult();
        		}
        	}
        } else {
        	actionResult = buildResult();
        }

        return actionResult;
	}

    /**
     * 処理結果作成.
     * @return ActionResult
     */
    private ActionResult buildResult() {
    	// Only the handler named "ProfileScreen" switches screens; any other handler just returns
    	// a successful result.
    	if ("ProfileScreen".equals(screenName)) {
			// プロファイル選択画面からの遷移
			// 遷移先画面: [プロジェクト選択画面]
			changeScreen(true);
		}

    	UIActionResult result = new UIActionResult();
    	// The result is the string "true" on every path that reaches here.
    	result.setResult(String.valueOf(true));

    	return result;
    }

	/**
	 * 初期処理.
	 * @exception UIActionException 例外発生時
	 */
	public static synchronized void createScreen() throws UIActionException{
		createScreen(false);
	}

	/**
	 * 初期処理.
	 * @param skipCache キャッシュを利用しない場合はtrue
	 * @exception UIActionException 画面遷移に失敗
	 */
	public static synchronized void createScreen(final boolean skipCache) throws UIActionException {

		//ログイン状態取得
		ProjectManager manager = ProjectManager.getInstance();

		//ログアウトされていない場合
		if (!manager.isLogout()) {
			//ログアウト処理
			manager.projectLogout();
		}

        // The finally clause resets the enforced-logout flag even when screen creation throws.
        try {

            //開始時のキー押下状態を設定
            ScreenUtils.setStartKeyStatus("ProjectSelector");

            // ログイン表示状態の設定
            XgAppUtil.doLogoutAction();

        	// Non-RIS devices never use the cache. On RIS, the cache is skipped when the caller
        	// asks, when scanning is disabled, or when a guest is logged in without scan-project
        	// access.
        	if (XgAppUtil.isRIS() != true) {
        		if (isScannerEnabled() == true) {
	                // Iceland 以外は、プロファイル画面へ遷移
	        		XgAppUtil.changeToProfileScreen("ProjectSelector");
	        		StateLogUtil.getInstance().writeLog("XG-SD",
	        				"ProjectSelector is displayed.",
	        				"ProjectSelector", "createScreen");
        		} else {
        			// With scanning disabled on a non-RIS device, a profile-update dialog with the
        			// localized message replaces the screen switch.
        			String errorMessage = XgAppUtil.getStringFromResourceIDStr(
        					"SDiP_LCD_B245"
        					, XgSDiPApplication.getAppInforMgr().getAppLanguage());

        			DialogUtils.createUpdateProfileDialog(errorMessage);
        		}
        	} else if (skipCache || isScannerEnabled() == false ||
        			(IcelandAutheUtil.isLoggedInGuestUser()
        					&& IcelandAutheUtil.availabelScanProjectForGuest() == false)) {
        		// ゲストログインで機能制限の動作モードの場合はキャッシュしない
        		// スキャナーが使用不可の場合はキャッシュしない
        		showBuiltinScreen();
        	} else {
        		// A missing cache, or one that is not ready, is replaced with a new one before it
        		// is shown.
        		try {
        			// キャッシュがあれば起動
        			if (cache == null) {
        				// 存在しなければ作って生成
        				cache = new ProjectSelectorCache();
	            	} else if (!cache.ready()) {
	            		// 存在しても無効なら作り直し
	            		cache = new ProjectSelectorCache();
	            	}

        			// A new cache that is still not ready is dropped. The exception is caught just
        			// below, which shows the builtin screen.
        			if (!cache.ready()) {
        				cache = null;
        				throw new UIActionException(null);
        			}

	                try {
	                	cache.show();
	                	StateLogUtil.getInstance().writeLog("SFM-E",
	                			"ProjectSelectorCacheScreen is displayed.", "ProjectSelector",
	                			"createScreen");
	                } catch (UIFrameworkException e) {
	                	// A cache that fails to show is destroyed so that the next call builds a
	                	// new one.
	                	cache.destroy();
	                	cache = null;
	                	throw new UIActionException(e.getMessage());
	                }
	            } catch (UIActionException e1) {
	            	showBuiltinScreen();
	            }
        	}
        } finally {
            XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
        }
	}

	/**
	 * 初期画面への遷移.
	 * @param startup アプリの起動を行っている場合はtrue
	 */
	public static synchronized void changeScreen(final boolean startup) {

		ScreenCache oldCache = null;

		// On startup, job log info and cached screen data are cleared. On RIS the cache is
		// detached so createScreen builds a fresh one, and the old one is destroyed in finally,
		// after the new screen is set up.
		if(startup) {
			ViewState.getInstance().clearJobLogInfo();
			ScreenUtils.clearCachedScreenData();
			if(XgAppUtil.isRIS()) {
				oldCache = cache;
				cache = null;
			}
		}

		Screen curScreen = null;

		try {
			// The current screen is captured first so it can be destroyed in finally once the new
			// one exists.
			curScreen = ScreenManager.getUIFramework().getCurrentScreen();
			createScreen();
			ScreenManager.getUIFramework().showGUI();
        } catch (Throwable e) {
        	// Errors on RIS show a profile-update dialog with the error text, as do non-RIS errors
        	// other than a missing profile. A missing profile on a non-RIS device opens the
        	// reverse sync screen instead.
        	if(XgAppUtil.isRIS() || !ReverseSyncUtil.isNoProfileException(e)) {
        		String errMessage = ExceptionHandler.getExceptionErrMsg(e);
        		DialogUtils.createUpdateProfileDialog(errMessage);
        		ScreenManager.getUIFramework().showGUI();
        	} else {
        		try {
					ReverseSyncScreen.createScreen().showGUI();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
        	}
		} finally {
			if (curScreen != null) {
				curScreen.destroyGUI();
			}
			if(oldCache != null) {
				oldCache.destroy();
			}
		}
		// The trial dialog appears only at startup on non-RIS devices with a trial licence.
		if(!XgAppUtil.isRIS() && startup && TrialLicenceInfo.isTrial()) {
			DialogUtils.showStartingTrialDialog();
		}
	}

	/**
	 * スキャナー使用可否の取得.
	 * @return true スキャナーが使用可能な場合
	 */
	private static boolean isScannerEnabled() {
		// Boolean.valueOf gives true only for "true" in any letter case, so a missing property
		// (null) counts as disabled.
		return Boolean.valueOf(
				ApplicationProperty.getPropertyValue(Property.ENABLED_SCANNER.getKeyName())).booleanValue();
	}

	/**
     * プロジェクト選択画面のキャッシュ.
     */
	public static void createCache() {

		synchronized (cacheLock) {
			// Any existing cache is destroyed first, so at most one is held.
			destroyCache();
			String profileId = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();

	        // プロファイルIDがある場合のみキャッシュ
	        if (profileId != null && !"".equals(profileId)) {
	            // With a null or empty profile ID, the cache stays null after destroyCache.
	            cache = new ProjectSelectorCache();
	        }
		}
	}

	/**
     * キャッシュの破棄.
     */
	public static void destroyCache() {
        synchronized (cacheLock) {
	        if (cache != null) {
	            cache.destroy();
	            cache = null;
	        }
        }
    }

	/**
	 * プロジェクト選択画面がキャッシュ済か示す.
	 * @return true キャッシュ中の場合
	 */
	public static boolean isCached() {
		boolean isCached = false;
		synchronized (cacheLock) {
			isCached = (cache != null);
		}
		return isCached;
	}

	/**
	 * プロジェクト選択画面のキャッシュを取得する.
	 * @return ProjectSelectorCache キャッシュされたスクリーン
	 */
	public static ProjectSelectorCache getCache() {
		synchronized (cacheLock) {
			// The reference is read under the lock, but the caller uses it outside the lock.
			return cache;
		}
	}

	/**
     * ビルトイン画面遷移.
     * @exception UIActionException 遷移失敗
     */
	private static void showBuiltinScreen() throws UIActionException {
		String xbdDir = XgSDiPApplication.getAppInforMgr().getAppConfigPath()
			+ "/Builtin";

		String baseName = "ProjectSelector";
		String fileName = xbdDir + baseName;

		ExternalAppHandler extHandler = ExternalAppHandler
				.getHandler(ExternalApplication._STDAPP_COPY);
		// A GwExtAppHandler with display switching adds "StdApp", and any other non-null handler
		// adds "_GWP". With a multibyte language as well, the first case ends in
		// "ProjectSelectorStdApp_MBL.xml".
		if (extHandler != null) {
			if (extHandler instanceof GwExtAppHandler) {
				if (extHandler.isSwitchDispSupported()) {
					fileName += "StdApp";
				}
			} else {
				fileName += "_GWP";
			}
		}

		Language currentLanguage = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
		if (currentLanguage.isMultibyte()) {
			fileName += "_MBL";
		}

		fileName += ".xml";

		try {
			// 非表示ボタンのクエリー
			Map queries = new HashMap();

			if (!SdkjUtil.checkInstalledXletApp(
					XGPSystem.getXletContext(),
					ExternalApplication._XLETAPP_SPM_PRODUCTID.getId())) {
				// Each query maps an element ID to attribute overrides. Here the element is hidden
				// when the xlet with the _XLETAPP_SPM_PRODUCTID product ID is not installed.
				Map hidden = new HashMap(2);
				hidden.put("visible", "false");
				queries.put("em_prj_sdr", hidden);
			}

			if (!FaxCapability.getInstance().isSupported()) {
				Map hidden = new HashMap(2);
				hidden.put("visible", "false");
				queries.put("em_prj_fax", hidden);
			}

			// メッセージ用クエリー
			Map msgQuery = new HashMap(2);
			// A guest without scan-project access gets the message, refresh and user elements
			// hidden. The first three get their own copies of the map, and the last uses msgQuery
			// itself.
			if (IcelandAutheUtil.isLoggedInGuestUser()
					&& IcelandAutheUtil.availabelScanProjectForGuest() == false) {
				msgQuery.put("visible", "false");
				queries.put("em_msg", new HashMap(msgQuery));
				queries.put("setRefresh", new HashMap(msgQuery));
				queries.put("prof_iconuser", new HashMap(msgQuery));
				queries.put("prof_getuser", msgQuery);
			} else if (!XGPSystem.isRegisteredServer()) {
				msgQuery.put("visible", "false");
				queries.put("em_msg", msgQuery);
			} else if (!isScannerEnabled()) {
				msgQuery.put("visible", "false");
				queries.put("em_msg", msgQuery);
			}

			UIFrameworkAdapter.changeScreen(fileName, "ProjectSelector", null, queries);
			StateLogUtil.getInstance().writeLog("SFM-E",
					"BuiltinScreen is displayed.",
					"ProjectSelector",
					"showBuiltInScreen");
		} catch (Exception e) {
			// Any failure becomes a SWITCH_SCREEN_FAIL UIActionException, which createScreen
			// passes on to its caller.
			e.printStackTrace();
			throw new UIActionException(
					ExceptionType.SWITCH_SCREEN_FAIL, e.getMessage());
		}
	}

}
