/*
 * Switches to the user information screen when the panel session holds user info and otherwise
 * does nothing; it returns null in both cases. The screen definition path is the app config
 * directory plus UserInfo, with _MBL appended for multibyte languages. When stretch is on and a
 * display-size variant of the file exists, that variant is used instead. The previous screen is
 * destroyed only after the new one is shown. If the switch fails, the previous screen is made
 * current and shown again, and a SWITCH_SCREEN_FAIL exception is thrown.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.io.File;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

/**
 * Event handler showing the user information screen.
 */
public class ShowUserInfoEventHandler implements UIActionHandler {

	@Override
	public ActionResult doAction(String screenId, String parts, String eventType,
			Document doc, Map args) throws UIActionException, ACLException {
		// Show userinfo screen while portal app is controlling user authentification
		if (IcelandManager.getPanelSession().getUserInfo() != null) {
			// build the path of the screen definition file
			String screenFilePath = null;
			screenFilePath = XgSDiPApplication.getAppInforMgr().getAppConfigPath();
			Language currentLanguage = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
			
			final String configFileDir = screenFilePath + "/" + "UserInfo";
			String configFileDir_stretch = null;
			if (XgAppUtil.isStretchOn()) { // Use stretch refer
				try {
					final DeviceInfo device = DeviceInfo.getInstance();
					// The variant inserts the display size before the language suffix, as in
					// UserInfo_<size>_MBL.xml. If DeviceInfo throws, the variant stays null and
					// only the plain file is considered.
					configFileDir_stretch = configFileDir + "_" + device.getDisplaySize();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (currentLanguage.isMultibyte()) {
				screenFilePath = configFileDir + "_MBL";
				if (configFileDir_stretch != null) {
					configFileDir_stretch += "_MBL";
				}
			} else {
				screenFilePath = configFileDir;
			}
			
			String configFile = screenFilePath + ".xml";
			if (configFileDir_stretch != null) {
				final String configFile_stretch = configFileDir_stretch + ".xml";
				final File file = new File(configFile_stretch);
				// The size variant is taken only if it exists on disk, so a missing variant falls
				// back to the plain definition.
				if (file.exists()) {// OK
					configFile = configFile_stretch;
				}
			}
			// The screen is captured before changeScreen so it can be destroyed on success or put
			// back on failure.
			final Screen previousScreen = ScreenManager.getUIFramework().getCurrentScreen();
			try{
				final String currentLanguage2 = XgSDiPApplication.getAppInforMgr().getAppLanguage();
				Map screenParams = ScreenUtils.updateScreenLabelLanguage("UserInfo", 
						new String[] {
						"title",
						"button"
				}, currentLanguage2);
				// Changing screen by UIFramework adapter
				UIFrameworkAdapter.changeScreen(configFile, "UserInfo", null, screenParams);
				ScreenManager.getUIFramework().showGUI();
				
				// write to the state log
				StateLogUtil.getInstance().writeLog("SFM-E", 
						"UserInfoScreen is displayed.",
						"ShowUserInfoEventHandler",
						"showUserInfoScreen");
				
				// Destruction comes after showGUI and the state log, so a failure in any earlier
				// step leaves the old screen intact for the restore below.
				if (previousScreen != null) {	
					previousScreen.destroyGUI();
				}
			}catch(Exception ex){
				// Any Exception in the switch, including label lookup and logging, ends here; the
				// thrown exception carries only its type.
				if (previousScreen != null) {				
		            ScreenManager.getUIFramework().setCurrentScreen(previousScreen);
		            ScreenManager.getUIFramework().showGUI();
		        }
				throw new UIActionException(
						ExceptionType.SWITCH_SCREEN_FAIL);
			}
		}
		return null;
	}

}
