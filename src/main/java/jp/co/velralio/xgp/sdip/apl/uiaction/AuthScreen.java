/*
 * Shows the login screen. createScreen logs out the project and the application, then either shows
 * an environment error screen when the Iceland API class cannot be loaded, or picks a localized
 * AuthScreen XML file and switches to it. changeScreen wraps createScreen, optionally clearing
 * caches first, and always shows the GUI and destroys the screen that was current before. Both
 * methods synchronize on the class, so screen rebuilds never interleave.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.File;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.UIFrameworkAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

import org.kxml2.kdom.Document;

public class AuthScreen implements UIActionHandler {

	public ActionResult doAction(String screenId, String partId,
			String actionId, Document screenData, Map reqParam)
			throws UIActionException {

		UIActionResult result = new UIActionResult();
        // 認証画面を再表示
		if("AuthScreen".equals(null)){
        	changeScreen(true);
        }
        // The result is always the string "true".
        result.setResult(String.valueOf(true));
        return result;
	}

	
	/**
	 * 程式化生成登录画面
	 */
	public static synchronized void createScreen() throws UIActionException {
		

		/*判断当前是否处于沒登出状态*/
		ProjectManager manager=ProjectManager.getInstance();
		// The project is logged out only if it is not already, so repeated calls do not log out
		// twice.
		if(!manager.isLogout()){
			manager.projectLogout();
		}
	
		try {
			// 画面キーステータスをリセット
			ScreenUtils.setStartKeyStatus("ProjectSelector");
	        // アプリをログオフする
	        XgAppUtil.doLogoutAction();
	        
	        // 環境チェックエラー画面を表示
	        if ( !XGPSystem.isClassAvailable(
					"com.velralio.iceland.embedded.api.Iceland"))
			{
	        	// When the Iceland API is unavailable, the environment error screen replaces the
	        	// login screen and the switch is written to the state log.
	        	EnvErrorScreen.createScreen(false);
	        	StateLogUtil.getInstance().writeLog( 
	                    "SFM-E", 
	                    "EnvErrorScreen is displayed.", 
	                    "AuthScreen", 
	                    "createScreen");
			}
	        else {
	            Language tmp=XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
	            // 画面データファイルパス(プロダクトのカスタマイズ)
	            String customizeDir = XgSDiPApplication.getAppInforMgr().getProductDataPath() +
	            		"etc/customize/AuthScreen/";
	            // Lookup order for locale ja_JP: customize/AuthScreen_ja_JP.xml, then
	            // config/AuthScreen_ja_JP.xml, then customize/AuthScreen_en_US.xml, and finally
	            // config/AuthScreen_en_US.xml, which is used without checking that it exists.
	            String fileName = "AuthScreen_" + tmp.getLocale() + ".xml";
	            String path = customizeDir + fileName;
	            if (!new File(path).isFile()) {
	            	// 画面データファイルパス(アプリのconfigLang)
	            	path = XgSDiPApplication.getAppInforMgr().getAppConfigPath() + "/" + fileName;
	            	if (!new File(path).isFile()) {
	            		// 英語の画面データファイル
	            		path = customizeDir + "AuthScreen_en_US.xml";
	            		if (!new File(path).isFile()) {
	            			path = XgSDiPApplication.getAppInforMgr().getAppConfigPath() + "/" +
	            					"AuthScreen_en_US.xml";
	            		}
	            	}
	            }
	           	try{
	           		UIFrameworkAdapter.changeScreen(path, 
	           				"AuthScreen");
	           		StateLogUtil.getInstance().writeLog( 
	                        "SFM-E", 
	                        "LoginScreen is displayed.", 
	                        "AuthScreen", 
	                        "createScreen");	           
	           	} catch(Exception e) {
	           		// Any failure while switching screens becomes a SWITCH_SCREEN_FAIL
	           		// UIActionException carrying the original message.
	           		throw new UIActionException(ExceptionType.SWITCH_SCREEN_FAIL,
	           				e.getMessage());
	           	}
	        } 
		}
		finally {
			// The enforced-logout flag is cleared whether the screen was shown or an exception was
			// thrown.
			XgSDiPApplication.getAppInforMgr().setEnforcedLogout(false);
		}
	}

	/**
	 *切换到登录画面
	 */
	public static synchronized void changeScreen(boolean forceDisplay) {
		Log.log(AuthScreen.class, "changeScreen : " + forceDisplay);
		// With forceDisplay, cached screen data and the project selector cache are dropped, so the
		// screen is rebuilt from the files.
		if (forceDisplay) {
			// キャッシュをクリア
	        ScreenUtils.clearCachedScreenData();
	        ProjectSelector.destroyCache();
		}
		// 画面表示
    	Screen screen = null;
		// The current screen is captured before createScreen replaces it. On any Throwable an
		// update profile dialog shows the error message, and the GUI is still shown.
		try {
			// 元の画面を取得
    		screen = ScreenManager.getUIFramework().getCurrentScreen();

            // 画面出力処理
            AuthScreen.createScreen();

            // GUI生成処理
            ScreenManager.getUIFramework().showGUI();
		}
		catch (Throwable e) {
			// 自動リロード処理呼び出し
			DialogUtils.createUpdateProfileDialog(
					ExceptionHandler.getExceptionErrMsg(e));
            
            // GUI生成処理
            ScreenManager.getUIFramework().showGUI();
		}
		finally {
			// The screen is null only if getting the current screen itself failed; otherwise its
			// GUI is destroyed on every path.
			if(null != screen) {
				screen.destroyGUI();
			}
		}
	}
}
