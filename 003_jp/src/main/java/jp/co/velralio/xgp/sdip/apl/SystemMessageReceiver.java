/*
 * Handles system commands that arrive as plain strings over the message bus. Each command is
 * logged and then dispatched while holding the application's change-screen mutex. RELOAD refreshes
 * the profile-customized login screens, then either switches straight to the auth or
 * project-selector screen or only sets the enforced-logout flag. STOP_ENTRY sets the entry-lock
 * flag, stops the fax receiver and locks the panel with a localized message. START_ENTRY clears
 * that flag, restarts fax handling, unlocks the panel and logs a line of system information.
 */
package jp.co.velralio.xgp.sdip.apl;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.system.PanelCommandChecker;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageBusExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.TrialLicenceInfo;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.fax.FaxProcessor;
import jp.co.velralio.xgp.sdip.apl.fax.FaxReceiver;
import jp.co.velralio.xgp.sdip.apl.listener.AutoLogoffListener;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectManager;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;

public class SystemMessageReceiver implements MessageReceiver {

	/**
	 * Class object of IcelandManager, looked up by name the first time RELOAD takes the Iceland
	 * path and then used as a lock; static, so every receiver instance shares it.
	 */
	private static Class icelandManagerClass;
	public SystemMessageReceiver() {

	}

	/**
	 * Commands are matched case-sensitively, except REPAINT_SCREEN, which ignores case; any other
	 * command is logged and then ignored.
	 */
	public void recvMessage(String command) throws MessageBusException {
		
		String info = "Receive message : " + command;
		StateLogUtil loggerState = StateLogUtil.getInstance();
		loggerState.writeLog("XG-SD", info, "SystemMessageReceiver", "recvMessage");
		
		// Every handler runs inside this block, so it cannot run at the same time as other code
		// that holds the same change-screen mutex.
		synchronized(XgSDiPApplication.getAppInforMgr().getChangeScreenMutex()) {
			if (command.equals("RELOAD")) {
				receiveReload();
			} else if (command.equals("STOP_ENTRY")) {
				receiveStopEntry();
			} else if (command.equals("START_ENTRY")) {
				receiveStartEntry();
			} else if ("REPAINT_SCREEN".equalsIgnoreCase(command)) {
				ScreenUtils.forceInitializeScreen();
			}
		}
	}

	/**
	 * True when the screen under the current dialog is one of the two reverse screens.
	 */
	private boolean isDownsideScreenReverse() {
		String screenID = DialogUtils.getDownsideScreenId();
		if (isReverseScreen(screenID)) {
			return true;
		}
		return false;
	}

	private static boolean isReverseScreen(String screenId) {
		if ("ReverseSyncScreen".equals(screenId)
				|| "ReverseRegistScreen".equals(screenId)) {
			return true;
		}
		return false;
	}

	/**
	 * Screens outside the authentication flow; on a non-RIS RELOAD, being on one of these lets the
	 * app move straight to the project selector.
	 */
	private static boolean isNonAuthScreen(String screenId) {

		boolean isNonAuthScreen = false;

		if (("ProjectSelector".equals(screenId)) || ("JobLog".equals(screenId))
				|| ("LanguageSelector".equals(screenId)) || ("UpdateProfile".equals(screenId))
				|| ("PwdConfirm".equals(screenId)) || ("UserInfo".equals(screenId))) {
			isNonAuthScreen = true;
		}

		return isNonAuthScreen;
	}

	/**
	 * RIS mode decides from the Iceland API and the login state; other modes decide from the
	 * current screen id. Each branch either changes screen and clears the enforced-logout flag, or
	 * leaves the screen as it is and sets the flag to true.
	 */
	private void receiveReload() {

		boolean isRIS = XgAppUtil.isRIS();
		
		if (isRIS) {
			
			// Custom screen files are refreshed before any screen switch, so the auth screen shown
			// below is built from the current profile's files.
			updateCustomizedScreens();
			
			// If the Iceland API class is not present, the auth screen is redisplayed with no
			// login check.
			if (!XGPSystem.isClassAvailable("com.velralio.iceland.embedded.api.Iceland")) {
				AuthScreen.changeScreen(true);
				XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
				
			} else {
				PanelCommandChecker.updateCustomCommand();
				if (null == icelandManagerClass) {
					// classForName throws NoClassDefFoundError if the class cannot be found, so a
					// failed lookup leaves the field null.
					icelandManagerClass = classForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager");
				}
				// Locks the IcelandManager Class object, which is the same monitor used by any
				// static synchronized methods of that class.
				synchronized (icelandManagerClass) {
					// With no normal user logged in, the cache is cleared and standard functions
					// and SDK/J apps are locked before the auth screen is shown. The
					// project-selector cache is rebuilt last.
					if (!IcelandAutheUtil.isLoggedInNormalUser()) {
						
						AuthScreenUtils.clearCache();
						
						XGPLockMachineState.lockStdFunc();
						XGPLockMachineState.lockSdkjApl();
						
						AuthScreen.changeScreen(true);
						XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
						
						ProjectSelector.createCache();
						
					} else {
	
						// A logged-in user is sent to the project selector only if ProjectManager
						// reports a logout. Otherwise the screen stays and only the
						// enforced-logout flag is set.
						if (ProjectManager.getInstance().isLogout()) {
							
							AutoLogoffListener.getInstance().stop();
							
							ProjectSelector.changeScreen(true);
							XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
						} else {
							XgSDiPApplication.getAppInforMgr().setEnforcedLogout(true);
						}
					}
				}
			}

		} else {

			String screenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();

			if (isNonAuthScreen(screenId) || isReverseScreen(screenId) || isDownsideScreenReverse()) {

				// A dialog sitting over a reverse screen is closed before the project selector is
				// shown.
				if (isDownsideScreenReverse()) {
					DialogUtils.closeDialog();
				}
				
				AutoLogoffListener.getInstance().stop();
				
				ProjectSelector.changeScreen(true);
				XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
			} else {
				XgSDiPApplication.getAppInforMgr().setEnforcedLogout(true);
			}
		}
	}

	/**
	 * While scanning is in progress the request is logged and refused with COMPONENT_ERROR. A
	 * second STOP_ENTRY while entry is already locked does nothing. Any other failure is only
	 * printed, so the caller sees success.
	 */
	private void receiveStopEntry() throws MessageBusException {

		if (ProjectManager.getInstance().isScanning() == true) {

			String msg = "Failed in the stop of the job entry because the scanning function is used.";
			
			SystemLog.writeInfo("", "sdipesac", "SystemMessageReceiver.java", "receiveStopEntry", 0, msg);
			throw new MessageBusException(MessageBusExceptionType.COMPONENT_ERROR, msg);
		}

		try {
			if (!XgSDiPApplication.getAppInforMgr().isLockedEntry()) {

				XgSDiPApplication.getAppInforMgr().setLockedEntry(true);

				if (FaxReceiver.isStarted()) {
					
					FaxReceiver.stop();
				}
				
				// screenId stays null when the UI framework or current screen is missing, because
				// the NullPointerException is swallowed.
				String screenId = null;
				try {
					screenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
				} catch (NullPointerException e) {
				}
				
				// For these error and PIN dialogs, the dialog is closed, screenId is re-read as
				// the screen underneath, and its user_name and password fields are cleared.
				if ("AuthErrorDialog".equals(screenId)
						|| "Warn_EmptyProject_Popup".equals(screenId)
						|| "CregResultDialog".equals(screenId)
						|| "PinLoginDialog".equals(screenId)
						|| "PinDeviceDialog".equals(screenId)
						|| "PinLoginErrorDialog".equals(screenId)
						|| "PinDeviceErrorDialog".equals(screenId)
						) {
					DialogUtils.closeDialog();
					
					try {
						screenId = ScreenManager.getUIFramework().getCurrentScreen().getScreenID();
						
						AuthScreenUtils.clearScreen(
								ScreenManager.getUIFramework().getCurrentScreen(),
								new String[] {"user_name", "password"} );
					} catch (NullPointerException e) {
					}
				}
				
				String str = null;

				// The panel is locked when the screen is auth-related, non-auth or reverse, and
				// also when the screen is unknown (null); on any other screen it stays unlocked.
				if (screenId != null) {
					
					boolean checkAuthScreen = false;
					
					
					if ("AuthScreen".equals(screenId)
							|| "CregScreen".equals(screenId)
							|| "NoServerRegistered".equals(screenId)
							|| "EnvError".equals(screenId)) {
						
						checkAuthScreen = true;
					}
					
		
					if (checkAuthScreen
						|| isNonAuthScreen(screenId)
						|| isReverseScreen(screenId)) {

							
						str = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B345",
								XgSDiPApplication.getAppInforMgr().getAppLanguage());
						
						PanelOperationProtector.lockPanel(str);
					}
				} else {

					str = XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B345",
							XgSDiPApplication.getAppInforMgr().getAppLanguage());
					
					PanelOperationProtector.lockPanel(str);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes STOP_ENTRY: clears the lock flag, starts the fax receiver only if it is stopped, then
	 * runs FaxProcessor.executeAll and refreshes the UI system info.
	 */
	private void receiveStartEntry() {

		String msg;
		try {
			XgSDiPApplication.getAppInforMgr().setLockedEntry(false);

			if (!FaxReceiver.isStarted()) {
				
				FaxReceiver.start();
			}
			
			FaxProcessor.executeAll();

			XgAppUtil.setUIPartsSystemInfo();

			msg = getSystemInfo();
			SystemLog.writeInfo("", "sdipesac", "SystemMessageReceiver.java", "receiveStartEntry()", 40200112, msg);

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {

			// Runs in finally, so the panel is unlocked even when an earlier step throws.
			PanelOperationProtector.unlockPanel();
		}
	}

	/**
	 * Left empty; this receiver only receives and sends nothing back.
	 */
	public void setMessageBus(MessageSender msgBusSender) {
	}

	/**
	 * Each value is read inside its own try, so a failing getter puts "unknown" for that field
	 * only, e.g. "IP address : unknown, Application version : ...". The trial-licence text is
	 * appended only when it is not empty.
	 */
	private static String getSystemInfo() {

		StringBuffer infor = new StringBuffer("");
		String unknown = "unknown";

		infor.append("IP address : ");
		try {
			infor.append(DeviceInfo.getInstance().getHostAddress());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", Application version : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getAppVersion());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", Application mode : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getAppMode());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", SDK/J version : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getDSDKVersion());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", Machine model : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getMachineModel());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", System version : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getSystemVersion());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", Serial code : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getSerialCode());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", VAS version : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getVasVersion());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		infor.append(", imghlib version : ");
		try {
			infor.append(XgSDiPApplication.getAppInforMgr().getImghlibVersion());
		} catch (Throwable e) {
			infor.append(unknown);
		}

		String trialLogStr = TrialLicenceInfo.getTrialLogMessage();
		if (!"".equals(trialLogStr)) {
			infor.append(", ").append(trialLogStr);
		}

		return infor.toString();
	}
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
	 * catch clause.
	 */
	static Class classForName(String pClassname)
	{
		try {
			return Class.forName(pClassname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * With no profile id (null or empty), both customize directories are deleted and nothing is
	 * downloaded. Otherwise the profile's short id is fetched from SSA. The method returns early
	 * if the environment check fails, SSA throws, or the short id is missing; if not, it refreshes
	 * the Auth and Creg screens in that order.
	 */
	private void updateCustomizedScreens() {
		
		String profileUuid = XgSDiPApplication.getAppInforMgr().getProfileProps().getProfileId();
		if (profileUuid == null || "".equals(profileUuid)) {

			String targetDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/customize/";
			String targetIconDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/icons/customize/";
			try {
				FileUtils.deleteDirectory(new File(targetDir));
				FileUtils.deleteDirectory(new File(targetIconDir));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		String profileShortId = null;
		try {
			if (!XgAppUtil.checkEnvironment()) {
				
				return;
			}
			
			SsaAdapter ssa = SsaAdapter.getInstance();
			Map profileItems = ssa.getItemProps(profileUuid,
					SSAConstants.DIST_ITEM_TYPE_PROFILE);
			profileShortId = (String) profileItems
					.get(SSAConstants.DIST_ITEM_SHORT_ID);
		} catch (SSAException e) {
			SystemLog.writeError("", "sdipesac",	"SystemMessageReceiver.java", "updateScreen", 0,
					"Failed to get profile info. " + e.toString());
			e.printStackTrace();
			return;
		}

		if (profileShortId == null) {
			return;
		}

		SystemMessageReceiver.updateAuthScreen(profileUuid, profileShortId);
		SystemMessageReceiver.updateCregScreen(profileUuid, profileShortId);
	}
	
	/**
	 * The old files are always deleted first, and a delete failure is only printed. If
	 * login-screen.<shortId>.use-custom-screen is true, each file in login-screen.<shortId>.files
	 * is loaded. For short id "p1" the list key is "login-screen.p1.files".
	 */
	private static void updateAuthScreen(String profileUuid, String profileShortId) {
		String targetDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/customize/AuthScreen/";
		String targetIconDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/icons/customize/AuthScreen/";
		try {
			FileUtils.deleteDirectory(new File(targetDir));
			FileUtils.deleteDirectory(new File(targetIconDir));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		boolean useCustomScreen = GCAdapter.getBooleanWithFullId("login-screen." + profileShortId 
				                                                               + "." + "use-custom-screen"); 
		
		if (useCustomScreen) {
			String[] screenFiles = GCAdapter.getStringArrayWithFullId("login-screen." + profileShortId 
					                                                               + "." + "files");
			for (int i = 0; i < screenFiles.length; ++i) {
				String path;
				// Names starting with AuthScreen_ go to the screen directory; all other names go
				// to the icon directory.
				if (screenFiles[i].startsWith("AuthScreen_")) {
					path = targetDir; 
				} else {
					path = targetIconDir;
				}
				
				try {
					SsaAdapter.getInstance().loadCustomScreenFiles(path, profileUuid,
                        screenFiles[i]);
				} catch (SSAException e) {
					SystemLog.writeError("", "sdipesac",	"SystemMessageReceiver.java", "updateAuthScreen", 0,
							"Failed to loadCustomScreenFiles. " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same steps as updateAuthScreen, but with the creg-screen config keys and the CregScreen_
	 * prefix for choosing the directory.
	 */
	private static void updateCregScreen(String profileUuid, String profileShortId) {
		String targetDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/customize/CregScreen/";
		String targetIconDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() + "etc/icons/customize/CregScreen/";
		try {
			FileUtils.deleteDirectory(new File(targetDir));
			FileUtils.deleteDirectory(new File(targetIconDir));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		boolean useCustomScreen = GCAdapter.getBooleanWithFullId("creg-screen." + profileShortId 
				                                                               + "." + "use-custom-screen"); 
		
		if (useCustomScreen) {
			String[] screenFiles = GCAdapter.getStringArrayWithFullId("creg-screen." + profileShortId 
					                                                               + "." + "files");
			for (int i = 0; i < screenFiles.length; ++i) {
				String path;
				if (screenFiles[i].startsWith("CregScreen_")) {
					path = targetDir; 
				} else {
					path = targetIconDir;
				}
				
				try {
					SsaAdapter.getInstance().loadCustomScreenFiles(path, profileUuid,
                        screenFiles[i]);
				} catch (SSAException e) {
					SystemLog.writeError("", "sdipesac",	"SystemMessageReceiver.java", "updateCregScreen", 0,
							"Failed to loadCustomScreenFiles. " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}
}
