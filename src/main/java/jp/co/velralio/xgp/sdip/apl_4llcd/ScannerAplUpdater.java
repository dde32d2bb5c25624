/*
 * Reloads the application when it is forced to, when the profile or system version on disk differs
 * from the cached one, or when an enforced logout is pending. The reload logs out any user, shows
 * a loading dialog and returns to the top screen. All of this runs while holding the
 * XGPEnergyControl lock.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.DialogManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.ScreenTransitionManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.XgAppUtil;

public class ScannerAplUpdater {
	/**
	 * Compares the versions in AppInfoMgr's cached ProfileConfig with those in a freshly reloaded
	 * instance; the new instance is only read, not stored.
	 */
	public static boolean isProfileOrSystemUpdated() throws XGAplException {
		boolean isChanged = false;
		ProfileConfig profile = AppInfoMgr.getProfileConfig();
		String systemVersion = profile.getSystemVersion();
		String profileVersion = profile.getProfileVersion();
		profile = new ProfileConfig();
		profile.reloadAll();
		String systemVersion2 = profile.getSystemVersion();
		String profileVersion2 = profile.getProfileVersion();
		if (!profileVersion.equals(profileVersion2) || !systemVersion.equals(systemVersion2)) {
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * Any failure during the version check counts as needing a reload; the enforced-logout flag is
	 * consulted only when the versions match.
	 */
	private static boolean needsReload() {
		boolean reflesh;
		try {
			reflesh = isProfileOrSystemUpdated();
		} catch (Throwable ex) {
			reflesh = true;
		}
		if (!reflesh) {
			reflesh = AppInfoMgr.isEnforcedLogout();
		}
		return reflesh;
	}

	/**
	 * Static synchronized, so only one refresh runs at a time. The locked flag makes the finally
	 * block unlock only after lock() succeeded. Returns true only when the whole sequence
	 * completes, and false when no reload was needed.
	 */
	public static synchronized boolean refleshSystem(boolean force) {
		boolean result = false;
		if (force || needsReload()) {
			boolean locked = false;
			XGPEnergyControl pal = new XGPEnergyControl();
			try {
				pal.lock();
				locked = true;
				// Message B345 is the default; B375 replaces it when a logged-in user was just
				// logged out.
				String msgID = "SDiP_LCD_B345";
				if (LoginManager.getInstance().isLogin()) {
					LoginManager.getInstance().logoutProject();
					msgID = "SDiP_LCD_B375";
				}
				String message = XgAppUtil.getStringFromResourceIDStr(msgID, AppInfoMgr.getAppLanguage());
				Map _messageData = new HashMap();
				_messageData.put("dlgMessage", message);

				try {
					DialogManager.getInstance().closeAllDialog();
					DialogManager.getInstance().showDialog(
							"loadingDlg", _messageData);
					try {
						// Keeps the loading dialog visible for 1.5 s; failures while showing the
						// dialog are swallowed so the top-screen switch still happens.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				} catch (Exception te) {
				}

				ScreenTransitionManager.getInstance().showTopScreen();
				DialogManager.getInstance().closeDialog("loadingDlg");
				AppInfoMgr.setEnforcedLogout(false);
				result = true;
			} finally {
				if (locked)
					pal.unlock();
			}
		}
		return result;
	}
}
