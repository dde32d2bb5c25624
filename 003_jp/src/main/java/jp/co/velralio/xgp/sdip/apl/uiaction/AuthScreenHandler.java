/*
 * Handles authentication screen UI actions, choosing the branch by the action name at index 1 of
 * the request list. Login-style actions gather screen text fields into a parameter map and pass it
 * to the subclass's requestLogin, and logout goes to requestLogout. Query actions return a string
 * result, while the rest open PIN dialogs, switch screens or set the shared static
 * AuthScreenUtils.KBD_SHOWN keyboard flag. Subclasses decide how login and logout are carried out.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandAutheUtil;
import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlUtils;

import org.kxml2.kdom.Document;

public abstract class AuthScreenHandler implements UIActionHandler2
{
	
	/**
	 * Actions that only cause side effects, and any unrecognized action name, return null; the
	 * query actions return a UIActionResult holding a string.
	 */
	public ActionResult doAction(String screenId, String partId,
            String actionId, Document screenData, List reqParam)
                    throws UIActionException, ACLException {
		
		Log.log(AuthScreenHandler.class, "screenId   : " + screenId);
		Log.log(AuthScreenHandler.class, "partId     : " + partId);
		Log.log(AuthScreenHandler.class, "actionId   : " + actionId);
		Log.log(AuthScreenHandler.class, "parameters : " + (reqParam != null ? reqParam.toString():"null"));
		ActionResult result = null;
		// The request list must hold at least two elements, because the action name is read from
		// index 1.
		String uiActionId = (String)reqParam.get(1);
		if("login".equals(uiActionId)) {
			// Screen texts are keyed by the id attribute of each property element, so user_name
			// and password come from the matching text boxes.
			Map tbox_mapValue = XmlUtils.getAllSceenDataTexts(
		            screenData, "property", "id");
			Map parameters = new HashMap();
			// A cached card id wins over the typed user name, so exactly one of card_id or
			// user_name is sent, and the password is always sent.
			String card_id = AuthScreenUtils.getCache("card_id");
			if(card_id!=null) {
				parameters.put("card_id", card_id);
			}else {
				parameters.put("user_name", (String)tbox_mapValue.get("user_name"));
			}

			parameters.put("password", (String)tbox_mapValue.get("password"));
			parameters.put("processDialog", "true");
			// 表示フラグをリセット
			AuthScreenUtils.KBD_SHOWN = false;
			result = requestLogin(parameters);
		}
		else if("confirmPwd".equals(uiActionId)) {
			Map tbox_mapValue = XmlUtils.getAllSceenDataTexts(
		            screenData, "property", "id");
			Map parameters = new HashMap();
			parameters.put("password", (String)tbox_mapValue.get("password"));
			parameters.put("processDialog", "true");
			// Unlike login, no user identity is sent, and the whole screen document travels under
			// screenData.
			parameters.put("screenData", screenData);
			// 表示フラグをリセット
			AuthScreenUtils.KBD_SHOWN = false;
			result = requestLogin(parameters);
		}
		else if("logout".equals(uiActionId)) {
			result = requestLogout();
		}
		else if("kbdOpen".equals(uiActionId)) {
			// 表示フラグをセット
			AuthScreenUtils.KBD_SHOWN = true;
		}
		else if("kbdClose".equals(uiActionId)) {
			// 表示フラグをリセット
			AuthScreenUtils.KBD_SHOWN = false;
			// The auth cache, which includes any card_id read at login, is cleared only when the
			// current screen is AuthScreen.
			if("AuthScreen".equals(
					ScreenManager.getUIFramework().getCurrentScreen().getScreenID())) {
				AuthScreenUtils.clearCache();
			}
		}
		else if("regStart".equals(uiActionId)) {
			Map tbox_mapValue = XmlUtils.getAllSceenDataTexts(
		            screenData, "property", "id");
			Map parameters = new HashMap();
			// Registration forwards four screen fields; a field absent from the screen data is put
			// as a null value.
			parameters.put("user_name", (String)tbox_mapValue.get("user_name"));
			parameters.put("password", (String)tbox_mapValue.get("password"));			
			parameters.put("action", (String)tbox_mapValue.get("action"));
			parameters.put("card_id_reg", (String)tbox_mapValue.get("card_id_reg"));
			parameters.put("processDialog", "true");
			// 表示フラグをリセット
			AuthScreenUtils.KBD_SHOWN = false;
			result = requestLogin(parameters);
		}
		else if("regQuit".equals(uiActionId)) {
			// Passing false returns to the auth screen without clearing the cached screen data
			// first.
			AuthScreen.changeScreen(false);
		}
		else if("guestVisiblity".equals(uiActionId)) {
			result = new UIActionResult();
			boolean isGuestLoginEnabled = false;
			// Any Throwable while reading the configuration is printed, and the result then
			// reports "false".
			try {
				isGuestLoginEnabled = IcelandManager.getIceland().
						getSystemConfiguration().getAuthSettings().
						isEnableGuestLogin();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			result.setResult(Boolean.toString(isGuestLoginEnabled));
		}
		else if("guestLogin".equals(uiActionId)) {
			Map parameters = new HashMap();
			parameters.put("guest", "true");
			parameters.put("processDialog", "true");
			result = requestLogin(parameters);
		}
		else if ("getPinAvailability".equals(uiActionId)) {
			result = new UIActionResult();
			boolean isPINLoginAvalible = false;
			try {
				// A logged-in non-guest user gets the in-session availability check. With no user,
				// or a guest, the system auth setting decides; for example, a guest session reads
				// isEnablePINLogin.
				if(IcelandManager.getPanelSession().getUserInfo() != null && !IcelandAutheUtil.isLoggedInGuestUser()) {
					isPINLoginAvalible = IcelandManager.isPinLoginAvailableWhileLogin();
				} else {
					isPINLoginAvalible = IcelandManager.getIceland().
					getSystemConfiguration().getAuthSettings().
					isEnablePINLogin();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			result.setResult(Boolean.toString(isPINLoginAvalible));
		}
		else if("loginPin".equals(uiActionId)) {
			DialogUtils.showPinInputDialog("PinLoginDialog");
		}
		else if("editPin".equals(uiActionId)) {
			DialogUtils.showPinInputDialog("PinEditDialog");
		}
		else if ("getUserPin".equals(uiActionId)) {
			// UIActionResult
			result = new UIActionResult();
			// PIN_DISPLAY = ********* or non-Pin Value
			String pinDisplay = IcelandManager.getCurrentUserPin();
			// APLログ
			Log.log(this, "UIACTION_GET_USER_PIN :" + pinDisplay);
			// PIN値が設定されていない
			if (null == pinDisplay) {
				// PIN未設定文字列
				pinDisplay = XgAppUtil.getStringFromResourceIDStr(
						"RIS_SD_LCD_1204_3", XgSDiPApplication.getAppInforMgr().getAppLanguage());
			}
			// Set result to AuthScreen - Pin Value
			result.setResult(pinDisplay);
		}
		else if("getSecondaryPinAvailability".equals(uiActionId)) {
			result = new UIActionResult();
			boolean isSecondaryPIN = false;
			// The result is "true" or "false", mirroring whether secondary PIN login is enabled.
			if (IcelandManager.isEnableSecondaryPinLogin()) {
				isSecondaryPIN = true;
			}
			result.setResult(Boolean.toString(isSecondaryPIN));
		}
		else if ("getUserSecondaryPin".equals(uiActionId)) {
    	   	// userInfo is checked for null before use when secondary PIN is enabled; when
    	   	// nothing is set, the result carries no value.
    	   	UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();
    	   	result=new UIActionResult();
    	   	if (userInfo != null && IcelandManager.isEnableSecondaryPinLogin()) {
	    	   	// Only an exact "true" (case ignored) for user.passcode.exist sets a value, and
	    	   	// the value is a fixed mask rather than the PIN itself. The result built here
	    	   	// replaces the earlier, empty one.
	    	   	if ("true".equalsIgnoreCase(userInfo.getAttribute("user.passcode.exist"))){
	    	   		result = new UIActionResult();
	   				result.setResult("********");
	    	   	}
    	   	}
		}
    	else if ("editSecondaryPin".equals(uiActionId)) {
			DialogUtils.showSecondaryPinEditDialog("SecondaryPinEditDialog");
    	}
        // GetRegLangEnable1
        else if ("getRegisterUserLanguage".equals(uiActionId)) {
        	boolean seted = false;
        	result = new UIActionResult();

			// ログインユーザー情報取得
			UserInfo user_info = IcelandManager.getPanelSession().getUserInfo();
			
			if(user_info!=null){
				// Only an exact, case-sensitive "true" yields "true", and no logged-in user also
				// yields "false".
				String reg_lang = user_info.getAttribute("system.language.enable");
        		if ("true".equals(reg_lang)) {
        			seted = true;
        		}
			}
			result.setResult(Boolean.toString(seted));
        }
        // GetLang
        else if ("getUserLanguage".equals(uiActionId)) {
        	result = new UIActionResult();
        	// Returns the display name of the application's current language.
        	result.setResult(XgSDiPApplication.getAppInforMgr().getCurrentLanguage().getDisplayName());
        }
        // ChangeLangKey
        else if ("changeLanguage".equals(uiActionId)) {
        	LanguageRegisterScreenHandler aHandler = new LanguageRegisterScreenHandler();
        	Map param = null;
        	// The delegate gets a null parameter map, and its result is not passed on, so this
        	// action returns null.
        	aHandler.doAction(screenId, partId, actionId, screenData, param);
        }
		
		return result;
	}

	/**
	 * Login
	 * @param parameters Login parameters
	 */
	protected abstract ActionResult requestLogin(Map parameters) throws UIActionException;
	/**
	 * Logout
	 */
	protected abstract ActionResult requestLogout() throws UIActionException;
}
