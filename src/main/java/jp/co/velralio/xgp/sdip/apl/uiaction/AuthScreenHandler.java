/*
 * Runs the authentication screen's UI actions, choosing a branch by the string at index 1 of the
 * parameter list. Login-type branches read typed values from the screen document into a parameter
 * map and pass it to the subclass's requestLogin; logout goes to requestLogout. Other branches set
 * the shared AuthScreenUtils.KBD_SHOWN flag, report settings as "true"/"false" or text in a
 * UIActionResult, open PIN dialogs, or change screens. The billing-code branch records the
 * selection in the BillingCodeInfo singleton, then either moves to the matter-code screen or logs
 * in with the stored login parameters. Branches that only change state or open dialogs return
 * null.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.iceland.BillingCodeInfo;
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
import jp.co.velralio.xgp.sdip.apl.screen.ScreenDataParser;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.apl.util.XmlUtils;

import org.kxml2.kdom.Document;

/**
 * AuthScreen Action Handler.
 */
public abstract class AuthScreenHandler implements UIActionHandler2 {

    /**
     * Handles the UI actions of the authentication screen.
     *
     * @param screenId
     *            screen ID
     * @param partId
     *            part ID
     * @param actionId
     *            action ID
     * @param screenData
     *            screen data
     * @param parameters
     *            parameters
     * @throws UIActionException
     *             UI action failed.
     * @throws ACLException
     *             ACL error.
     * @return results of the UI action
     */
    @Override
    public ActionResult doAction(final String screenId,
            final String partId, final String actionId,
            final Document screenData, final List parameters)
            throws UIActionException, ACLException {
        Log.log(AuthScreenHandler.class, "screenId   : " + screenId);
        Log.log(AuthScreenHandler.class, "partId     : " + partId);
        Log.log(AuthScreenHandler.class, "actionId   : " + actionId);
        Log.log(AuthScreenHandler.class, "parameters : " + (parameters != null
            ? parameters.toString() : "null"));

        ActionResult result = null;
        // The action name is the second list element; the loginWithBillingCode branch also reads a
        // third element.
        String action = (String) parameters.get(1);

        if ("login".equals(action)) {
            Map<String, String> screenDataTexts = XmlUtils.getAllSceenDataTexts(
                    screenData, "property", "id");
            Map<String, Object> params = new HashMap<String, Object>();

            // A cached card ID takes the place of the typed user name, so the map carries either
            // card_id or user_name, never both, plus the password.
            String cardId = AuthScreenUtils.getCache("card_id");
            if (cardId != null) {
                params.put("card_id", cardId);
            } else {
                params.put("user_name", screenDataTexts.get("user_name"));
            }
            params.put("password", screenDataTexts.get("password"));
            // processDialog is passed as the string "true", not a Boolean, in each login map built
            // in this method.
            params.put("processDialog", "true");
            // Each branch that submits typed text resets KBD_SHOWN to false; kbdOpen is the only
            // branch that sets it to true.
            AuthScreenUtils.KBD_SHOWN = false;
            result = this.requestLogin(params);

        } else if ("confirmPwd"
                .equals(action)) {
            Map<String, String> screenDataTexts = XmlUtils.getAllSceenDataTexts(
                    screenData, "property", "id");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("password", screenDataTexts.get("password"));
            params.put("processDialog", "true");
            // Password confirmation sends no user name or card ID, only the password and the whole
            // screen document under "screenData" for the requestLogin implementation.
            params.put("screenData", screenData);
            AuthScreenUtils.KBD_SHOWN = false;
            result = this.requestLogin(params);

        } else if ("logout".equals(action)) {
            result = this.requestLogout();

        } else if ("kbdOpen".equals(action)) {
            AuthScreenUtils.KBD_SHOWN = true;

        } else if ("kbdClose".equals(action)) {
            AuthScreenUtils.KBD_SHOWN = false;
            // The auth cache, which holds the cached card ID read by the login branch, is cleared
            // only when the keyboard closes while AuthScreen is the current screen.
            if ("AuthScreen".equals(
                    ScreenManager.getUIFramework().getCurrentScreen()
                        .getScreenID())) {
                AuthScreenUtils.clearCache();
            }

        } else if ("regStart".equals(action)) {

            Map<String, String> screenDataTexts = XmlUtils.getAllSceenDataTexts(
                    screenData, "property", "id");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_name", screenDataTexts.get("user_name"));
            params.put("password", screenDataTexts.get("password"));
            // Registration also forwards the screen's action and card_id_reg texts, so
            // requestLogin receives them next to the credentials.
            params.put("action", screenDataTexts.get("action"));
            params.put("card_id_reg", screenDataTexts.get("card_id_reg"));
            params.put("processDialog", "true");
            AuthScreenUtils.KBD_SHOWN = false;
            result = this.requestLogin(params);

        } else if ("regQuit".equals(action)) {
            AuthScreen.changeScreen(false);

        } else if ("guestVisiblity".equals(action)) {
            result = new UIActionResult();
            boolean isEnableGuestUserLogin = false;
            try {
                // Any Throwable from the configuration lookup is printed and swallowed, so the
                // result falls back to "false".
                isEnableGuestUserLogin = IcelandManager.getIceland()
                .getSystemConfiguration().getAuthSettings()
                .isEnableGuestLogin();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            result.setResult(Boolean.toString(isEnableGuestUserLogin));

        } else if ("guestLogin".equals(action)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("guest", "true");
            params.put("processDialog", "true");
            result = this.requestLogin(params);

        }  else if ("getPinAvailability".equals(action)) {
            result = new UIActionResult();
            boolean isEnableCodeLogin = false;

            try {
                // Availability depends on who is logged in: a logged-in non-guest user is checked
                // with isPinLoginAvailableWhileLogin, and otherwise the system auth setting
                // decides.
                if (IcelandManager.getPanelSession().getUserInfo() != null
                        && !IcelandAutheUtil.isLoggedInGuestUser()) {
                    // a non-guest user is already logged in
                    isEnableCodeLogin = IcelandManager.isPinLoginAvailableWhileLogin();
                } else {
                    // nobody or a guest is logged in
                    isEnableCodeLogin = IcelandManager.getIceland()
                    .getSystemConfiguration().getAuthSettings()
                    .isEnablePINLogin();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            result.setResult(Boolean.toString(isEnableCodeLogin));
        }
        else if ("loginPin".equals(action)) {
            DialogUtils.showPinInputDialog("PinLoginDialog");
        }
        else if ("editPin".equals(action)) {
            DialogUtils.showPinInputDialog("PinEditDialog");
        }
        else if ("getUserPin".equals(action)) {
            result = new UIActionResult();
            String pin = IcelandManager.getCurrentUserPin();
            String myDisplayedPin=pin;
            // The PIN itself is never logged, only a mask or "null".
            Log.log(this, "UIACTION_GET_USER_PIN :" + (myDisplayedPin != null ? "********" : "null"));

            // When the user has no PIN, a localized resource string in the application language is
            // returned as the displayed text.
            if (myDisplayedPin == null) {
                myDisplayedPin = XgAppUtil.getStringFromResourceIDStr(
                        "RIS_SD_LCD_1204_3",
                        XgSDiPApplication.getAppInforMgr().getAppLanguage());
            }
            result.setResult(myDisplayedPin);
        }
        else if ("getSecondaryPinAvailability".equals(action)) {
            result = new UIActionResult();
            boolean isEnableSecondaryPinLogin = false;
            // The result is "true" only when isEnableSecondaryPinLogin reports true.
            if (IcelandManager.isEnableSecondaryPinLogin()) {
                isEnableSecondaryPinLogin = true;
            }
            result.setResult(Boolean.toString(isEnableSecondaryPinLogin));
        }
        else if ("getUserSecondaryPin".equals(action)) {
            // userInfo is null while no user is logged in; then the result stays empty.
            UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();

            result = new UIActionResult();
            // The mask is set only if a user is logged in, secondary PIN login is enabled and the
            // user attribute user.passcode.exist equals "true" ignoring case; otherwise the result
            // is returned with no value set here.
            if (userInfo != null && IcelandManager.isEnableSecondaryPinLogin()
                && "true".equalsIgnoreCase(userInfo.getAttribute("user.passcode.exist"))) {
                result = new UIActionResult();
                result.setResult("********");
            }
        }
        else if ("editSecondaryPin".equals(action)) {
        	DialogUtils.showSecondaryPinEditDialog("SecondaryPinEditDialog");
        }
        else if ("getRegisterUserLanguage".equals(action)) {

            result = new UIActionResult();
            boolean result_str = false;
            UserInfo user = IcelandManager.getPanelSession().getUserInfo();
            // Here the attribute must be exactly "true" (case-sensitive), and a missing user gives
            // "false".
            if (user != null && "true".equals(user.getAttribute("system.language.enable"))) {
                result_str = true;
            }

            result.setResult(Boolean.toString(result_str));
        }
        else if ("getUserLanguage".equals(action)) {

            result = new UIActionResult();

            // The result is the display name of the application's current language, not a code.
            String userLang= XgSDiPApplication.getAppInforMgr().getCurrentLanguage().getDisplayName();
            result.setResult(userLang);
        }
        else if ("changeLanguage".equals(action)) {

            LanguageRegisterScreenHandler langSelector = new LanguageRegisterScreenHandler();
            // Language changes are delegated to LanguageRegisterScreenHandler with a null
            // parameter list, and its result is discarded.
            langSelector.doAction(screenId, partId, actionId, screenData, null);

        }
        else if ("loginWithBillingCode".equals(action)) {

            // With fewer than three parameters a system log entry is written and null is returned
            // before any billing state is touched.
            if (parameters.size() < 3) {
                SystemLogUtils.writeSystemLog("error", this
                        .getClass().getName(), "doAction", "The number of parameters is not enough. Required number is 3."
                        + " [screenId : " + screenId + "] [partId : "
                        + partId + "] [actionId : " + actionId + "]", 0,
                        0, "sdipesac");
                return null;
            }

            // The third element says whether the selection is a "billingCode" or a "matterCode";
            // any other value leaves the result null.
            String params = (String) parameters.get(2);
            Map<String, String> properties = ScreenDataParser
                    .getProperties(screenData);
            String code = properties.get("selectedItemCode");
            String name = properties.get("selectedItemName");

            if ("billingCode".equals(params)) {

                // The previous billing code is read before it is overwritten, so a changed
                // selection can be detected below.
                String billingCode = BillingCodeInfo.getInstance()
                        .getSelectedBillingCode();
                BillingCodeInfo.getInstance().setSelectedBillingCode(code);
                BillingCodeInfo.getInstance().setSelectedBillingName(name);

                // When the code is non-empty and matter codes are enabled, the matter-code screen
                // is shown instead of logging in; e.g. previous "A01", new "B02" clears the matter
                // selection first, while reselecting "A01" keeps it; null is returned either way.
                if (code != null && !"".equals(code)
                        && ((Boolean) BillingCodeInfo.getInstance()
                                .getBillingCodeSettings().get(
                                        "isEnabledMatterCode"))) {
                    if (!(code.equals(billingCode))) {
                        BillingCodeInfo.getInstance().setSelectedMatterCode(
                                null);
                        BillingCodeInfo.getInstance().setSelectedMatterName(
                                null);
                    }
                    BillingCodeScreen.changeScreen("MatterCodeScreen");
                    return result;
                }

                Map<String, Object> loginParams = BillingCodeInfo
                        .getInstance().getLoginParams();
                // The flag is put into the map returned by getLoginParams, and that same map is
                // then passed to requestLogin.
                loginParams.put("billingCodeShowed", Boolean.TRUE);

                result = this.requestLogin(loginParams);

            } else if ("matterCode".equals(params)) {

                // A matter code is the last selection step, so login is requested straight away.
                BillingCodeInfo.getInstance().setSelectedMatterCode(code);
                BillingCodeInfo.getInstance().setSelectedMatterName(name);

                Map<String, Object> loginParams = BillingCodeInfo
                        .getInstance().getLoginParams();
                loginParams.put("billingCodeShowed", Boolean.TRUE);

                result = this.requestLogin(loginParams);
            }
        }

        return result;

    }

    /**
     * Request login.
     *
     * @param parameters login parameters
     * @return result of the login request
     * @throws UIActionException
     */
    protected abstract ActionResult requestLogin(Map<String, Object> parameters)
            throws UIActionException;

    /**
     * Request logout.
     *
     * @return result of the logout request
     * @throws UIActionException
     */
    protected abstract ActionResult requestLogout() throws UIActionException;
}
