/*
 * Drives device-panel login and logout against an authentication connector and a shared panel
 * session, then moves the UI to the right screen or dialog. The public entry points for PIN, card,
 * card-id and secondary-PIN login each lock power, build a map of string keys and pass it to
 * requestLogin. requestLogin takes the ScreenLock, then the IcelandManager class monitor, and
 * routes the request to guest or normal login. Normal login goes through loginCommon, which either
 * diverts to a billing-code screen or performs panel and SSO login, after which one follow-up
 * screen is chosen. Ownership of the ScreenLock key and of the power and standard-function unlocks
 * can pass to a PriorAppSwitchThread, which releases them after switching to the prior external
 * application.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.cap.core.device.Device;
import com.velralio.iceland.embedded.api.AlreadyLoggedOutException;
import com.velralio.iceland.embedded.api.AuthExtFaildException;
import com.velralio.iceland.embedded.api.AuthGuest;
import com.velralio.iceland.embedded.api.AuthInfo;
import com.velralio.iceland.embedded.api.AutheCardID;
import com.velralio.iceland.embedded.api.AutheDevice;
import com.velralio.iceland.embedded.api.AutheName;
import com.velralio.iceland.embedded.api.AuthePIN;
import com.velralio.iceland.embedded.api.AuthePasscode;
import com.velralio.iceland.embedded.api.AuthePassword;
import com.velralio.iceland.embedded.api.IceIllegalStateException;
import com.velralio.iceland.embedded.api.LockedLogoutException;
import com.velralio.iceland.embedded.api.LoginOptions;
import com.velralio.iceland.embedded.api.LogoutException;
import com.velralio.iceland.embedded.api.SessionAttributes;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.iceland.embedded.api.account.BillingCode;
import com.velralio.ris.xgp.sdip.apl.aplsw.AplSwitchException;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppUtil;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.minicap.MiniCapManager;
import com.velralio.ris.xgp.sdip.apl.system.LoginLogoutKeyHandler;
import com.velralio.ris.xgp.sdip.apl.system.LogoutAutoRetryListener;
import com.velralio.ris.xgp.sdip.apl.system.XGPLockMachineState;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.RefreshFailedException;

import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.screen.ScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreenHandler;
import jp.co.velralio.xgp.sdip.apl.uiaction.BillingCodeScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.CregScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;

/**
 * Screen handler whose login and logout requests are serialized twice: first by the private
 * ScreenLock, then by synchronizing on IcelandManager.class. PriorAppSwitchThread takes the same
 * monitor, so it cannot proceed until the login request that started it has left its synchronized
 * block.
 */
public class IcelandAuthScreenHandler extends AuthScreenHandler
{
    /**
     * Used by loginCommon for billing-code lookups, panel login, SSO login and the logout after a
     * failed SSO login. requestLogout and guest login instead call IcelandManager's panel session
     * directly.
     */
    private IcelandConnector connector;

    /**
     * Installs an IcelandConnectorImpl. A later call to setIcelandConnectorInstance replaces it
     * for this instance only.
     */
    public IcelandAuthScreenHandler()
    {
        setIcelandConnectorInstance(new IcelandConnectorImpl()); 
    }

    public void setIcelandConnectorInstance(IcelandConnector connector)
    {
        this.connector = connector;
    }

    /**
     * Starts a PIN login. Failures inside requestLogin are shown through showExceptionDialog. The
     * outer catch only prints what is thrown while locking power or by the dialog itself, and the
     * finally block unlocks power in every case.
     */
    public void pinLogin(String pinCode)
    {
        try 
        {
            XGPLockMachineState.lockPower();

            Map data = new HashMap();
            try
            {
                // The pin key selects the pin login mode in loginCommon and the PIN error dialog
                // in requestNormalLogin. toAuthInfos turns pincode into an AuthePIN. processDialog
                // set to the string true makes loginCommon show the processing dialog before
                // contacting the server.
                data.put("pin", "true");
                data.put("processDialog", "true");
                data.put("pincode", pinCode);
                new IcelandAuthScreenHandler().requestLogin(data);
            }
            catch (Throwable th)
            {
                showExceptionDialog(th);
            }
        } 
        catch (Throwable th) 
        {
            th.printStackTrace();
        }
        finally
        {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * Logs in with a card device, which toAuthInfos wraps in AutheDevice. Because the map has a
     * card key, a generic auth failure dialog is called with false for its card-id flag.
     */
    public void cardLogin(Device device)
    {
        StateLogUtil.getInstance().writeLog("SFM-E", "Login with Pin.", "IcelandAuthScreenHandler", "cardLogin");

        try
        {
            XGPLockMachineState.lockPower();
            try
            {
                Map param = new HashMap();
                param.put("card", device);
                param.put("processDialog", "true");
                this.requestLogin(param);                
            }
            catch (Throwable th)
            {
                showExceptionDialog(th);
            }
        }catch(Throwable th){
            th.printStackTrace();
        }
        finally
        {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * Logs in with a card id string. requestNormalLogin uses this card_id to decide whether a
     * secondary PIN must be asked for first. It also keeps the id in the AuthScreenUtils cache if
     * a password turns out to be required.
     */
    public void cardLogin(String cidReg)
    {
        StateLogUtil.getInstance().writeLog("SFM-E", "Login with card.", "IcelandAuthScreenHandler", "cardLogin");
        
        try 
        {
            XGPLockMachineState.lockPower();
            try
            {
                Map param = new HashMap();
                param.put("card_id", cidReg);
                param.put("processDialog", "true");
                this.requestLogin(param);                
            }
            catch (Throwable th)
            {
                showExceptionDialog(th);
            }
        }
        catch (Throwable th) 
        {
            th.printStackTrace();
        }
        finally
        {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * Returns true only when requestLogout returned null, which covers a successful logout and the
     * paths that return to the auth screen. Locked or failed logouts yield a UIActionResult and
     * thus false, and anything thrown is printed and also gives false.
     */
    public boolean cardLogout(boolean needProcessing)
    {
        StateLogUtil.getInstance().writeLog("SFM-E", "Logout with card.", "IcelandAuthScreenHandler", "cardLogout");
        boolean result = false;

        try
        {
        	result = (this.requestLogout(needProcessing) == null);
        }
        catch(Throwable th){
        	th.printStackTrace();
        }
        return result;
    }
    
    /**
     * Second step of a card login. Sending both secondary_pin and card_id lets requestNormalLogin
     * skip the secondary PIN dialog and log in; toAuthInfos adds an AutheCardID and an
     * AuthePasscode.
     */
    public void secondaryPinLogin(String secPin, String cardId)
    {
        StateLogUtil.getInstance().writeLog("SFM-E", "Login with SecondaryPin.", "IcelandAuthScreenHandler", "secondaryPinLogin");
        try 
        {
            XGPLockMachineState.lockPower();
            try
            {
                Map param = new HashMap();
                param.put("secondary_pin", secPin);
                param.put("card_id", cardId);
                param.put("processDialog", "true");
                this.requestLogin(param);                
            }
            catch (Throwable th)
            {
                showExceptionDialog(th);
            }
        }
        catch (Throwable th) 
        {
            th.printStackTrace();
        }
        finally
        {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * Always returns null, so outcomes are reported only through dialogs and screen changes. Guest
     * login is chosen when the map has a guest key and IcelandAutheUtil does not ask for guests to
     * use normal login.
     */
    protected ActionResult requestLogin(Map param) throws UIActionException
    {
        Log.log(IcelandAuthScreenHandler.class, "requestLogin enter at " + System.currentTimeMillis());
        Log.log(IcelandAuthScreenHandler.class, "login parameters : \n" + param.keySet().toString());

        // login lock.

        // 1 acquire lock.
        Object[] lockKeys = new Object[] { ScreenLock.acquire() };

        // The lock key sits in a one-element array so requestNormalLogin can hand it to
        // PriorAppSwitchThread by nulling the slot. The finally below then releases only a key
        // still owned here, since a second release by the thread's side would throw.
        try
        {
            // Held across the whole login, including any UI the branches show, so a started
            // PriorAppSwitchThread waits here until this block is left.
            synchronized (IcelandManager.class)
            {
                if (param.containsKey("guest") && !IcelandAutheUtil.isNormalLoginForGuest()) {
                    requestGuestLogin(param);
                } else {
                    requestNormalLogin(param, lockKeys);
                }

            }

        }
        finally
        {
            if (lockKeys[0] != null) ScreenLock.release(lockKeys[0]);
        }

        Log.log(AuthScreenHandler.class, "requestLogin exit at " + System.currentTimeMillis());
        
        return null;
    }
    
    /**
     * Performs a non-guest login and picks the follow-up screen. Precondition: the caller holds
     * ScreenLock with its key in lockKeys[0] and holds the IcelandManager monitor. Power is locked
     * here and unlocked in the outer finally, unless the key was handed to PriorAppSwitchThread.
     */
    private ActionResult requestNormalLogin(Map param, Object[] lockKeys) throws UIActionException
    {
        // If a normal user is already logged in, no login happens; the else branch at the end only
        // clears the cached input and the user name and password fields.
        if(!IcelandAutheUtil.isLoggedInNormalUser())
        {
            Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
            String userLanguage = language.getLocale();
            boolean clearCache = true;
            XGPLockMachineState.lockPower();

            try
            {
                UserInfo userInfo = null;
                // set when login failed and the billing information has to be discarded
                boolean clearBillingInfo = false;

                // clearBillingInfo starts false, becomes true on any failure and is reset only for
                // a retry from the billing-code screen. The inner finally therefore discards
                // BillingCodeInfo after every other failure.
                try {

                    // With no session user, login is attempted only when IcelandManager records a
                    // logout session event. Otherwise the request is just logged and nothing else
                    // happens.
                    if (IcelandManager.getPanelSession().getUserInfo() == null) {
                        //has not logged in since <Login> button operation
                        if (IcelandManager.SessionEventState.isExist(IcelandManager.SessionEventState._LOGOUT)) {

                            // Logs in directly when secondary PIN login is off, when this card has
                            // no secondary PIN registered, or when the secondary PIN is already in
                            // the request. Otherwise the secondary PIN dialog is shown for the
                            // card and the method returns, with the finally blocks still clearing
                            // the cache and unlocking power.
                            if(!IcelandManager.isEnableSecondaryPinLogin() || !IcelandManager.isSecondaryPinRegistered((String) param.get("card_id")) || param.containsKey("secondary_pin")){
                                userInfo = loginCommon(param);
                            }

                            else{
                                DialogUtils.closeProcessingDialog();
                                DialogUtils.showSecondaryPinLoginDialog("SecondaryPinLoginDialog", (String) param.get("card_id"));
                                return null;
                            }
                        } else {
                            Log.log(this.getClass().getName(), "Login has been invoked before being logout status.");
                        }
                    } else {
                        // A guest session is ended first so a normal user can log in.
                        // AlreadyLoggedOutException is ignored because only an empty session is
                        // needed.
                        if(IcelandAutheUtil.isLoggedInGuestUser()){
                            try{
                                IcelandManager.getPanelSession().logout();
                                StateLogUtil.getInstance().writeLog("SFM-E", "GuestUser Logout Successfully", "IcelandAuthScreenHandler", "logoutGuestUser");
                            }catch(AlreadyLoggedOutException ex){
                                //do nothing(already logged out).
                            }
                        }

                        // Re-read after the guest logout. If another user still holds the session,
                        // nothing is logged in and userInfo stays null, which skips all success
                        // handling.
                        if (IcelandManager.getPanelSession().getUserInfo() == null) {
                            userInfo = loginCommon(param);
                        } else {
                            System.out
                                    .println("[XG-SD] " + this.getClass().getName() + "Someone is still logged in.");
                        }
                    }

                }
                catch (Throwable e) {
                    // The failure branches below are ordered: the request kind (guest, pin,
                    // secondary_pin, billingCodeShowed) wins over the exception kind. For example,
                    // a PIN login whose exception asks for a password still gets the PIN error
                    // dialog.
                    clearBillingInfo = true;

                    Log.log(this, "login throws " + e.getClass().getName());
                    // Only unchecked exceptions get a stack trace; checked authentication failures
                    // are reported through the dialogs alone.
                    if (e instanceof RuntimeException || e instanceof Error) {
                        e.printStackTrace();
                    }

                    if (param.containsKey("guest"))
                    {
                        // The guest dialog uses a fixed resource message and only element [1] of
                        // the exception's message and code pair. The generic case below also shows
                        // element [0].
                        String[] errMsgAndErrCode = IcelandExceptionHandler.getErrMsgAndErrCode(e);

                        boolean showWarnIcon = (e instanceof AuthExtFaildException);
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showAuthErrorDialog(
                        		XgAppUtil.getStringFromResourceIDStr("40200018", userLanguage),
                                XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B348_1", userLanguage),
                                errMsgAndErrCode[1],
                                false,
                                showWarnIcon);
                    }
                    else if (param.containsKey("pin"))
                    {
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showPinErrorDialog("PinLoginErrorDialog", e);
                    }
                    else if (param.containsKey("secondary_pin"))
                    {
                        StateLogUtil.getInstance().writeLog("SFM-E", "SecPin Authentication has failed.", "IcelandAuthScreenHandler", "requestNormalLogin");
                        
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showSecondaryPinLoginErrorDialog("SecondaryPinLoginErrorDialog", 
                                (String) param.get("card_id"), e);
                    }
                    else if(param.containsKey("billingCodeShowed"))
                    {
                        // Billing information is kept here so the billing-code screen still has
                        // its user info and history. The dialog uses the language stored for that
                        // user rather than the app language.
                        clearBillingInfo = false;
                        userLanguage = BillingCodeInfo.getInstance().getLanguage().getLocale();
                        String[] errMsgAndErrCode = IcelandExceptionHandler.getErrMsgAndErrCode(e);
                        boolean showWarnIcon = (e instanceof AuthExtFaildException);

                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showBillingAuthErrorDialog(
                                XgAppUtil.getStringFromResourceIDStr("40200018", userLanguage),
                                errMsgAndErrCode[0],
                                errMsgAndErrCode[1],
                                showWarnIcon);
                    }                    
                    else if (IcelandExceptionHandler.isPasswordRequired(e))
                    {
                        // save card id to local area.
                        AuthScreenUtils.addCache("card_id", (String) param.get("card_id"));

                        // clearCache false keeps the cached card_id past the outer finally so the
                        // password entered next can be paired with this card. The keyboard is then
                        // opened on the current screen's password box.
                        clearCache = false;
                        DialogUtils.closeProcessingDialog();
                        Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
                        AuthScreenUtils.sendEventToEditBoxKbd(currentScreen,"password","onClick");
                    }
                    else if (IcelandExceptionHandler.isCardRegRequired(e))
                    {
                        StateLogUtil.getInstance().writeLog("SFM-E", "Card is not registered.", "IcelandAuthScreenHandler", "requestNormalLogin");
                        
                        DialogUtils.closeProcessingDialog();
                        // The card registration screen receives the full request map of this
                        // attempt.
                        CregScreen.changeScreen(param);
                    }
                    else if (IcelandExceptionHandler.isSecondaryPinRegRequired(e))
                    {
                        StateLogUtil.getInstance().writeLog("SFM-E", "SecondaryPin is not registered.", "IcelandAuthScreenHandler", "requestNormalLogin");
                        
                        DialogUtils.closeProcessingDialog();
                        // Same screen as card registration, but the map is first marked with
                        // secpin false. The map is changed in place before being handed over.
                        param.put("secpin", "false");
                        CregScreen.changeScreen(param);
                    }
                    else
                    {
                        String[] errMsgAndErrCode = IcelandExceptionHandler.getErrMsgAndErrCode(e);

                        // The flag passed to the dialog is false whenever the request carried
                        // card_id or a card device, and true otherwise.
                        boolean hasCardId = true;
                        if (param.containsKey("card_id") || param.containsKey("card")) {
                            hasCardId = false;
                        }
                        boolean showWarnIcon = (e instanceof AuthExtFaildException);

                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showAuthErrorDialog(
                                XgAppUtil.getStringFromResourceIDStr("40200018", userLanguage),
                                errMsgAndErrCode[0],
                                errMsgAndErrCode[1], hasCardId, showWarnIcon);


                    }
                }
                finally {
                    if(clearBillingInfo){
                        BillingCodeInfo.getInstance().clearAll();
                    }
                }

                // Success path, reached only when loginCommon returned a user. A billing-code
                // diversion returns null and ends the request here.
                if (userInfo != null)
                {
                    StateLogUtil.getInstance().writeLog("SFM-E", "Login Successfully.", "IcelandAuthScreenHandler", "requestNormalLogin");
                    
                    try
                    {
                        // Switches the app to the user's language attribute on a direct login.
                        // After the billing screen, loginCommon already switched the language when
                        // the user had one, so only the showing flag is cleared.
                        if(!param.containsKey("billingCodeShowed"))
                        {
                            String info_lang = userInfo.getAttribute("user.language");
                            if ( info_lang != null) {
                                XgAppUtil.changeAppLanguage(info_lang);
                                language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
                                userLanguage = language.getLocale();
                            }
                        }
                        else
                        {
                            BillingCodeInfo.getInstance().setCodeScreenShowing(false);
                        }
                        
                        Throwable cregThrowable = null;
                        // Card registration after login happens only when card_id_reg is present
                        // and action equals register. Its failure does not undo the login but is
                        // kept to pick the result dialog below.
                        if (param.containsKey("card_id_reg"))
                        {
                            String cidReg = (String) param.get("card_id_reg");
                            if ("register".equals(param.get("action")))
                            {
                                Log.log(IcelandAuthScreenHandler.class, "register cardIdReg : " + cidReg);
                                try
                                {
                                    long regStartTime = System.currentTimeMillis();
                                    IcelandManager.getIceland().registerCard(
                                            IcelandAutheUtil.getLoginUserName(userInfo),
                                            cidReg);
                                    SystemLogUtils
                                            .writePerformanceLog("Card registration",
                                                    System.currentTimeMillis() - regStartTime);
                                }
                                catch (Throwable e1)
                                {
                                    cregThrowable = e1;
                                }
                            }
                            else
                            {
                                Log.log(IcelandAuthScreenHandler.class, "not register cardIdReg : " + cidReg);
                            }
                        }

                        // Exactly one follow-up is chosen, in this priority: card registration
                        // error dialog, secondary PIN registration dialog, rule 0003 popup, then
                        // the prior external application or the project selector. Each of the
                        // first three shows the project selector underneath first.
                        if (cregThrowable != null)
                        {
                            prepareProjectSelector();

                            String[] errMsg = IcelandExceptionHandler.getErrMsgAndErrCode(cregThrowable);
                            DialogUtils.showCregResultDialog(
                                    XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_10", userLanguage),
                                    errMsg[0],
                                    errMsg[1]);
                        }
                        else if(IcelandManager.isEnableSecondaryPinLogin() 
                                && "false".equalsIgnoreCase(userInfo.getAttribute("user.passcode.exist")))
                        {
                            StateLogUtil.getInstance().writeLog("SFM-E", "SecPin is not registered.", "IcelandAuthScreenHandler", "requestNormalLogin");
                            
                            prepareProjectSelector();
                            DialogUtils.showSecondaryPinRegisterDialog("SecondaryPinRegisterDialog");
                        }

                        else if (userInfo.hasRule("0003"))
                        {
                            prepareProjectSelector();
                            IcelandAuthScreenHandler.doPopUp(userInfo, language);
                        }
                        else
                        {
                            // Only this branch can hand off locks: when IcelandAutheUtil returns a
                            // prior external application, the switch runs on PriorAppSwitchThread.
                            ExternalApplication prioApp = IcelandAutheUtil.getPriorExternalApplication();
                            if (prioApp != null)
                            {
                                Object applockKey = lockKeys[0];

                                // the thread releases the lock, see PriorAppSwitchThread#run()
                                (new PriorAppSwitchThread(prioApp, applockKey)).start();
                                // Nulling the slot transfers ownership of the ScreenLock key.
                                // requestLogin's finally then skips its release, and this method
                                // skips unlockStdFunc and unlockPower, which the thread performs
                                // when it finishes.
                                lockKeys[0] = null;
                            }
                            else
                            {
                                prepareProjectSelector();
                            }
                        }
                    }
                    catch (Throwable e) {
                        showExceptionDialog(e);
                    }
                    finally {

                        if (lockKeys[0] != null)
                        {
                            // otherwise unlocked by PriorAppSwitchThread
                            XGPLockMachineState.unlockStdFunc();
                        }


                        // disable card-on and logout for a while after login
                        if (XGPSystem.isClassAvailable("com.velralio.cap.core.device.Device")) {
                            // Applied on every success path, including the hand-off case, where
                            // the thread applies it again when it finishes.
                            long disableTime = getDisableCardOnTime();
                            MiniCapManager.disableCardOn(disableTime);
                            LoginLogoutKeyHandler.disableLogout(disableTime);
                        }

                    }
                }
            }
            finally
            {
                // clearCache is false only after a password-required failure. unlockPower is
                // skipped when the key went to PriorAppSwitchThread, which unlocks power itself.
                if (clearCache) AuthScreenUtils.clearCache();

                if (lockKeys[0] != null)
                {
                    XGPLockMachineState.unlockPower();
                }
            }
        }
        else
        {
            AuthScreenUtils.clearCache();
            AuthScreenUtils.clearScreen(ScreenManager.getUIFramework().getCurrentScreen(), new String[]{
                    "user_name",
                    "password"
            });
        }
        Log.log(AuthScreenHandler.class, "requestLogin exit at " + System.currentTimeMillis());
        return null;
    }

    /**
     * Returns the logged-in UserInfo, or null when it diverts to the billing-code screen; any
     * failure is thrown to requestNormalLogin's dispatcher. A call with billing codes enabled
     * stores what is needed in BillingCodeInfo. A call whose params contain billingCodeShowed
     * completes the login from that stored state.
     */
    private UserInfo loginCommon(final Map params) throws Throwable {
        UserInfo userInfo = null;
        boolean fromBillingCodeScreen = params.containsKey("billingCodeShowed");

        Language language = 
            XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        String userLanguage = language.getLocale();

        if ("true".equals(params.get("processDialog")))
        {
            DialogUtils.showAuthProcessingDialog(
                    XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_5",
                            userLanguage));
        }

        boolean isBillingCodeEnabled = false;
        Map settings = new HashMap();
        // Billing-code settings are read only for a first-pass, non-guest request. A
        // billingCodeShowed call, or a guest value of true, leaves isBillingCodeEnabled false and
        // goes straight to login.
        if(!(fromBillingCodeScreen || "true".equals(params.get("guest"))))
        {
            settings = this.connector.getBillingCodeSettings();
            isBillingCodeEnabled = ((Boolean)settings.get("isEnabledBillingCode")).booleanValue();
        }

        if(isBillingCodeEnabled)
        {
            // Starts from empty BillingCodeInfo so nothing from an earlier attempt mixes into this
            // one.
            BillingCodeInfo.getInstance().clearAll();
            
            // The mode passed to getUserInfo is pin for PIN requests and panel for all others.
            String loginMode = "panel";
            if(params.containsKey("pin"))
            {
                loginMode = "pin";
            }

            LoginOptions options = new LoginOptions();
            options.put("language", userLanguage);

            // Identifies the user without a panel login, using the same AuthInfo array a direct
            // login would use. The result is stored and reused when the login completes.
            UserInfo billingCodeUserInfo  = this.connector.getUserInfo(loginMode, toAuthInfos(params), options);
            BillingCodeInfo.getInstance().setUserInfo(billingCodeUserInfo);

            String infoLanguage = connector.getUserLanguage(billingCodeUserInfo);
            Language userLangu = null;
            // Uses the user's language when the connector reports one the app supports. An empty
            // or unsupported value falls back to the current app language.
            if (infoLanguage != null && !"".equals(infoLanguage))
            {
                userLangu = XgAppUtil.getSupportedLanguage(infoLanguage);
            }
            if (userLangu == null)
            {
                userLangu = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
            }
            BillingCodeInfo.getInstance().setLanguage(userLangu);

            // Both lists are stored: the full history as matter code history and a copy reduced to
            // one entry per billing code. For example, entries with codes A, B, A give A, B.
            List billingCodeHistory = connector.getBillingCodeHistory(billingCodeUserInfo);
            List billingCodes = uniqueBillingCodes(billingCodeHistory);
            BillingCodeInfo.getInstance().setBillingCodeHistory(billingCodes);
            BillingCodeInfo.getInstance().setMatterCodeHistory(billingCodeHistory);

            // The original params and the settings are kept in BillingCodeInfo for the later
            // completion call.
            BillingCodeInfo.getInstance().setLoginParams(params);
            BillingCodeInfo.getInstance().setBillingCodeSettings(settings);
            
            DialogUtils.closeProcessingDialog();

            // Read back from BillingCodeInfo; the app language changes only when a non-empty value
            // is present, before switching to the billing-code screen. Returning null makes
            // requestNormalLogin skip its success handling.
            String afterInfoLang = connector.getUserLanguage(BillingCodeInfo.getInstance().getUserInfo());
            if (afterInfoLang != null && !"".equals(afterInfoLang))
            {
                XgAppUtil.changeAppLanguage(afterInfoLang);
            }
            BillingCodeScreen.changeScreen("BillingCodeScreen");
            BillingCodeInfo.getInstance().setCodeScreenShowing(true);
            return null;
        }

        //Login
        Throwable cregError;
        LoginOptions options = new LoginOptions();
        options.put("language", userLanguage);

        // Completion after billing codes. The chosen billing code is sent as a session attribute
        // with the stored UserInfo, and a matter code only together with a billing code; empty
        // strings count as absent.
        if (fromBillingCodeScreen) {
            SessionAttributes atts = new SessionAttributes();
            String billingCode = BillingCodeInfo.getInstance().getSelectedBillingCode();
            if(billingCode != null && !"".equals(billingCode))
            {
                atts.put("billingCode", new BillingCode(BillingCodeInfo.getInstance().getSelectedBillingName(), billingCode));
                String matterCode = BillingCodeInfo.getInstance().getSelectedMatterCode();
                if(matterCode != null && !"".equals(matterCode))
                {
                    atts.put("matterCode", new BillingCode(BillingCodeInfo.getInstance().getSelectedMatterName(), matterCode));
                }
            }
            userInfo = BillingCodeInfo.getInstance().getUserInfo();
            
            long panelLoginStartTime = System.currentTimeMillis();
            this.connector.login(userInfo, options, atts);
            long panelLoginEndTime = System.currentTimeMillis();
            StateLogUtil.getInstance().writeLog("SFM-E", "Panel login Successfully. "+Long.toString(panelLoginEndTime-panelLoginStartTime), "IcelandAuthScreenHandler", "normalLoginCommon");

            SystemLogUtils.writePerformanceLog("Panel login", panelLoginEndTime-panelLoginStartTime);
        }
        else {
            // Direct login: AuthInfos are built from params, and the session user is read from the
            // connector afterwards.
            long panelLoginStartTime = System.currentTimeMillis();
            this.connector.login(toAuthInfos(params), options);
            long panelLoginEndTime = System.currentTimeMillis();
            StateLogUtil.getInstance().writeLog("SFM-E", "Panel login Successfully. "+Long.toString(panelLoginEndTime-panelLoginStartTime), "IcelandAuthScreenHandler", "normalLoginCommon");

            SystemLogUtils.writePerformanceLog("Panel login", panelLoginEndTime-panelLoginStartTime);
            userInfo = this.connector.getUserInfo();
        }
        
        // SSO login follows panel login. If it fails, the panel session is logged out so no half
        // login remains, and the error is rethrown. An AuthEventException is replaced by a plain
        // RuntimeException, so requestNormalLogin treats it as unchecked and prints its stack
        // trace.
        cregError = null;
        try
        {
            long ssoLoginStartTime = System.currentTimeMillis();
            this.connector.ssoLogin(userInfo);
            long ssoLoginEndTime = System.currentTimeMillis();
            StateLogUtil.getInstance().writeLog("SFM-E", "SSO login Successfully. "+Long.toString(ssoLoginEndTime-ssoLoginStartTime), "IcelandAuthScreenHandler", "normalLoginCommon");            
            SystemLogUtils.writePerformanceLog("SSO login", ssoLoginEndTime-ssoLoginStartTime);
        }
        catch (AuthEventException e)
        {
            //throw true login exception then handle logout.
            cregError = new RuntimeException();
        }
        catch(Throwable th)
        {
            cregError = th;
        }
        
        //logout after throwable true login exception.
        if(cregError != null)
        {
            try
            {
                // A logout failure is only printed so the SSO error is the one thrown.
                connector.logout();
            }
            catch(Throwable th)
            {
                th.printStackTrace();
            }
            throw cregError;
        }
        return userInfo;
    }    
    
    /**
     * Logs in a guest through the panel session directly, with no connector and no billing codes.
     * Returns null in every case.
     */
    private ActionResult requestGuestLogin(Map param) throws UIActionException
    {
        Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        String userLanguage = language.getLocale();

        UserInfo userInfo = null;
        // With no session user, the guest login is attempted. On success the guest screen is
        // shown. On failure there is an error dialog and a system log entry, and userInfo stays
        // null so no screen switch happens.
        if((userInfo = IcelandManager.getPanelSession().getUserInfo()) == null)
        {
            try
            {
                if ("true".equals(param.get("processDialog")))
                {
                    DialogUtils.showAuthProcessingDialog(XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_5", userLanguage));
                }
                IcelandManager.getPanelSession().login(new AuthInfo[]{ new AuthGuest() });
                userInfo = IcelandManager.getPanelSession().getUserInfo();
                StateLogUtil.getInstance().writeLog("SFM-E", "Guest Login Successfully", "IcelandAuthScreenHandler", "requestGuestLogin");
                DialogUtils.closeProcessingDialog();
            }
            catch (Throwable e)
            {
                String[] errMsgAndErrCode = IcelandExceptionHandler.getErrMsgAndErrCode(e);
                boolean showWarnIcon = (e instanceof AuthExtFaildException);
                
                DialogUtils.closeProcessingDialog();
                DialogUtils.showAuthErrorDialog(
                        XgAppUtil.getStringFromResourceIDStr("40200018", userLanguage),
                        XgAppUtil.getStringFromResourceIDStr("SDiP_LCD_B348_1", userLanguage),
                        errMsgAndErrCode[1],
                        false,
                        showWarnIcon);
                SystemLogUtils.writeSystemLog("info", getClass().getName(), "", errMsgAndErrCode[0],
                        0, 0,
                        "sdipesac");
            }

            if (null != userInfo)
            {
                showGuestUserScreen();
            }
        }
        else
        {
            // A session already exists: a logged-in guest just gets its screen again, while a
            // normal user's session is left alone and only logged.
            if(IcelandAutheUtil.isLoggedInGuestUser())
            {
                showGuestUserScreen();
            }
            else
            {
                SystemLogUtils.writeSystemLog("info", getClass().getName(), "", "Failed to guest login, because a greneral user is already loggedin.",
                        0, 0,
                        "sdipesac");
            }
        }
        return null;
    }

    /**
     * Switches the display to the prior external application when IcelandAutheUtil returns one;
     * with none, nothing changes on screen.
     */
    private static void showGuestUserScreen() throws UIActionException {
        ExternalApplication prioApp = IcelandAutheUtil.getPriorExternalApplication();
        if (prioApp != null)
        {
            ExternalAppUtil.switchDisplay(prioApp, false);
            StateLogUtil.getInstance().writeLog("SFM-E", "Switch to GuestUserScreen : " + prioApp.getName(), "IcelandAuthScreenHandler", "showGuestUserScreen");
        }
    }

    /**
     * Shows error dialogs on failure, unlike cardLogout, which can pass false.
     */
    protected ActionResult requestLogout() throws UIActionException
    {
    	return requestLogout(true);
    }
    
    /**
     * Returns null after a successful logout or a return to the auth screen. It returns a
     * UIActionResult holding RIS_SD_LCD_13 or RIS_SD_LCD_14 when logout is locked or fails.
     * needProcessing only controls whether the error dialog is shown; the result is set either
     * way.
     */
    protected ActionResult requestLogout(boolean needProcessing) throws UIActionException
    {
        Log.log(AuthScreenHandler.class, "requestLogout enter at " + System.currentTimeMillis());

        ActionResult result = null;
        // login lock.
        Object lockKey = ScreenLock.acquire();

        // Takes ScreenLock and then the IcelandManager monitor, the same order as requestLogin, so
        // a logout waits for any login in progress.
        try
        {
            synchronized (IcelandManager.class)
            {


                if (IcelandManager.getPanelSession().getUserInfo() != null) {

                    String appLanguage = XgSDiPApplication.getAppInforMgr().getAppLanguage();
                    try
                    {
                        long startTime = System.currentTimeMillis();
                        IcelandManager.getPanelSession().logout();
                        // The logout progress dialog appears only when the auto-retry listener is
                        // running.
                        if (LogoutAutoRetryListener.getInstance().isStarted()) {
                            DialogUtils.showLogoutProcessDialog();
                        }
                        // Once the panel logout succeeds, billing data is cleared and the app
                        // language returns to the startup language; SSO logout follows.
                        BillingCodeInfo.getInstance().clearAll();       
                        XgAppUtil.changeAppLanguage(XGPSystem.getStartupAppLanguage().getLocale());
                        long panel_logout = System.currentTimeMillis() - startTime;
                        SystemLogUtils.writePerformanceLog("Panel logout", panel_logout);

                        long startTimeSSO = System.currentTimeMillis();
                        IcelandManager.ssoLogout();
                        long sso_logout = System.currentTimeMillis() - startTimeSSO;
                        SystemLogUtils.writePerformanceLog("SSO logout", sso_logout);

                        StateLogUtil.getInstance().writeLog("SFM-E", "Logout Successfully", "IcelandAuthScreenHandler", "doLogout");                    

                    }
                    catch (AlreadyLoggedOutException e) {
                        // Already logged out and an illegal session state both lead back to the
                        // auth screen with a null result, the same as when no user was present at
                        // all.
                        returnToAuthScreen();
                    }
                    catch (LockedLogoutException e) {
                        if (needProcessing)
                        {
                            DialogUtils.closeProcessingDialog();
                            DialogUtils.showErrorDialog(
                                XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_12",
                                    appLanguage)
                                    + "\n"
                                    + XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_13",
                                        appLanguage));
                        }
                        UIActionResult locoutResult = new UIActionResult();
                        locoutResult
                                .setResult("RIS_SD_LCD_13");
                        result = locoutResult;
                    }
                    catch (LogoutException e) {
                        if (needProcessing)
                        {
                            DialogUtils.closeProcessingDialog();
                            DialogUtils.showErrorDialog(
                                XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_12",
                                        appLanguage)
                                        + "\n"
                                        + XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_14",
                                                appLanguage));
                        }
                        UIActionResult logoutResult = new UIActionResult();

                        logoutResult.setResult("RIS_SD_LCD_14");
                        result = logoutResult;
                    }
                    catch (IceIllegalStateException e) {
                        returnToAuthScreen();
                    }
                }
                else {
                    returnToAuthScreen();
                }
            }

        }
        finally
        {
            // Released unconditionally because logout never hands its key to another thread.
            ScreenLock.release(lockKey);
            Log.log(AuthScreenHandler.class, "requestLogout exit at " + System.currentTimeMillis());
        }

        return result;
    }

    /**
     * Shows the point-status popup for users with rule 0003; others see nothing. The text is an
     * over-limit or normal heading, the current points, the limit only when user.quota is true,
     * and a restriction section when one exists.
     */
    public static void doPopUp(final UserInfo userInfo, Language language)
    {
        String userLanguage = language.getLocale();

        if (IcelandAutheUtil.hasRule(userInfo, "0003"))
        {

            String popup = "";

            // Boolean.valueOf treats a missing attribute as false, so a user without user.quota
            // never gets the over-limit heading or the limit line.
            boolean isQuota = Boolean.valueOf(userInfo.getAttribute("user.quota"));
            double nowPoint = IcelandUtil.doubleValue(userInfo.getAttribute("user.pointnow"));
            double limitPoint = IcelandUtil.doubleValue(userInfo.getAttribute("user.pointlimit"));

            //get the point limit flg
            boolean limitPointFlag = isQuota && (nowPoint > limitPoint);

            // Over limit only under quota and strictly above it. With quota true, now 120 and
            // limit 100, the flag is true; with now and limit both 100, it stays false.
            if(limitPointFlag)
            {
                popup += XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_15",userLanguage);
            }
            else
            {
                popup += XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_16",userLanguage);
            }

            NumberFormat formatter = IcelandUtil.getFormatter();

            popup += "\n\n"+XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_17", userLanguage)
                + ": "+ formatter.format(IcelandUtil.round(nowPoint));

            if(isQuota)
            {
                popup += "\n"+XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_18_2", userLanguage)
                    + ": " +formatter.format(IcelandUtil.round(limitPoint));
            }
            String restriction = IcelandUtil.getRestrictionString(userInfo, userLanguage);
            if(restriction != null)
            {
                String format = language.isMultibyte() ? "F24" : "RMF26";
                // The restriction text goes through IcelandUtil.format, with a format chosen by
                // whether the language is multibyte and newline as the separator.
                restriction = IcelandUtil.format(restriction, "", 480, format, "\n");

                popup += "\n\n"+XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_19",userLanguage) + ":\n" + restriction;
            }
            DialogUtils.showPopupDialog(popup);
        }
    }
    
    /**
     * Checks for profile updates and shows the project selector. A RefreshFailedException is not
     * an error here; it tells the selector that data may have changed.
     */
    private static void prepareProjectSelector() throws UIActionException
    {
        boolean refreshed = false;
        try
        {
            verifyProfileUpdate();
        }
        catch (RefreshFailedException e)
        {
            refreshed  = true;
        }
        showProjectSelector(refreshed);
    } 
    
    /**
     * Show project selector page.
     * 
     * @throws UIActionException
     */
    private static void showProjectSelector(boolean anyRefreshed) throws UIActionException
    {
        // The current screen is captured before the selector is created and destroyed only after
        // the new GUI is shown. The processing dialog closes after the build time is logged.
        long startTime = System.currentTimeMillis();
        Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
        
        ProjectSelector.createScreen(anyRefreshed);
        ScreenManager.getUIFramework().showGUI();
        long endTime = System.currentTimeMillis();
        SystemLogUtils.writePerformanceLog("Construct project selector", endTime-startTime);
        
        DialogUtils.closeProcessingDialog();

        if (currentScreen != null) {
            currentScreen.destroyGUI();
        }
    }

    /**
     * Finishes a login that switches to a prior external application. It owns the ScreenLock key
     * and the power and standard-function locks handed over by requestNormalLogin, and releases
     * them in its finally block whatever happens.
     */
    private static final class PriorAppSwitchThread extends Thread
    {

        private ExternalApplication application;

        private Object lockToken;

        private PriorAppSwitchThread(ExternalApplication application, Object lockToken)
        {
            this.application = application;
            this.lockToken = lockToken;
        }

        /**
         * Waits for the IcelandManager monitor, so it runs only after requestLogin has left its
         * synchronized block. It then sleeps for the configured pre-wait, with 0 passed as the
         * default, before checking the profile and switching.
         */
        public final void run()
        {
            synchronized (IcelandManager.class) 
            {
                try {
                    // Interruption only shortens the wait; the switch still proceeds.
                    try
                    {
                        Thread.sleep(GCAdapter.getLongWithFullId("ris.xg-apl.aplswitch.pre-wait", 0L));
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing if sleep interrupted.
                    }

                    boolean anyRefreshed = false;
                    final ExternalApplication prioApp = application;

                    try
                    {
                        IcelandAuthScreenHandler.verifyProfileUpdate();
                    }
                    catch (RefreshFailedException e)
                    {
                        anyRefreshed = true;
                    }

                    try
                    {
                        // If the switch throws AplSwitchException, the project selector is still
                        // shown and the exception is rethrown to one of the handlers below.
                        ExternalAppUtil.switchDisplay(prioApp, true);
                        IcelandAuthScreenHandler.showProjectSelector(anyRefreshed);
                    }
                    catch (AplSwitchException e)
                    {
                        IcelandAuthScreenHandler.showProjectSelector(anyRefreshed);
                        throw e;
                    }
                } 
                catch (UIActionException exception) {
                    // UIActionExceptions get the standard error dialog; anything else gets the
                    // exception dialog.
                    ExceptionHandler.covertToShowErrorDialog(null, exception, null, null);
                }
                catch (Throwable exception) {
                    IcelandAuthScreenHandler.showExceptionDialog(exception);
                }
                finally {

                    //@see com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler#requestLogin
                    XGPLockMachineState.unlockStdFunc();
                    // Performs the unlocks requestNormalLogin skipped when it handed over the key.
                    // The lock token is released last, after card-on and logout are disabled.
                    XGPLockMachineState.unlockPower();

                    // disable card-on and logout for a while after login
                    if (XGPSystem.isClassAvailable("com.velralio.cap.core.device.Device")) {
                        long disableTime = getDisableCardOnTime();
                        MiniCapManager.disableCardOn(disableTime);
                        LoginLogoutKeyHandler.disableLogout(disableTime);
                    }
                    
                    if (lockToken != null) ScreenLock.release(lockToken);
                }
                
            }
        }
    }

    /**
     * Replaces the current screen with an update-profile dialog carrying the exception message.
     * Any open dialog is closed first, and the old screen is destroyed only after the new GUI is
     * shown.
     */
    private static void showExceptionDialog(Throwable th)
    {
        DialogUtils.closeDialog();
        Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();
        String errorMsg = ExceptionHandler.getExceptionErrMsg(th);

        DialogUtils.createUpdateProfileDialog(errorMsg);

        ScreenManager.getUIFramework().showGUI();

        if (currentScreen != null) {
            currentScreen.destroyGUI();
        }
    }

    /**
     * Builds one AuthInfo per present key in a fixed order: card id, user name, password, guest,
     * pin code, card device, secondary PIN. For example, card_id plus secondary_pin gives an
     * AutheCardID followed by an AuthePasscode. Absent keys add nothing, so an empty map gives an
     * empty array.
     */
    private static AuthInfo[] toAuthInfos(Map param) {

        String cidReg = (String) param.get("card_id");
        String username = (String) param.get("user_name");
        String password = (String) param.get("password");
        String guest = (String) param.get("guest");
        String pin = (String) param.get("pincode");
        Device device = (Device) param.get("card");
        String secPin = (String) param.get("secondary_pin");

        List list = new ArrayList();
        if (cidReg != null) list.add(new AutheCardID(cidReg));
        if (username != null) list.add(new AutheName(username));
        // The password is passed as a char array made from the string.
        if (password != null) list.add(new AuthePassword(password.toCharArray()));
        if (guest != null) list.add(new AuthGuest());
        if (pin != null) list.add(new AuthePIN(pin));
        if (device != null) list.add(new AutheDevice(device));
        if (secPin != null) list.add(new AuthePasscode(secPin));

        return (AuthInfo[]) list.toArray(new AuthInfo[list.size()]);
    }


    /**
     * Unlocks power and relocks the SDK application and standard functions. It then closes any
     * dialog, switches to AuthScreen and closes the processing dialog.
     */
    private static void returnToAuthScreen()
    {
        XGPLockMachineState.unlockPower();
        XGPLockMachineState.lockSdkjApl();
        XGPLockMachineState.lockStdFunc();

        DialogUtils.closeDialog();
        AuthScreen.changeScreen(false);
        DialogUtils.closeProcessingDialog();
    }

    /**
     * Duration for which card-on and logout are disabled after login, read from
     * common.auth.login.disableCardOn with 500 passed as the default.
     */
    private static long getDisableCardOnTime() 
    {
        String key = "common.auth.login.disableCardOn";
        return GCAdapter.getLongWithFullId(key, 500L);
    }

    /**
     * Returns billing codes from history entries in first-seen order, one per distinct code
     * string, comparing by getCode rather than by object. A null list yields an empty list, and
     * entries without a billingCode are logged as errors and skipped. Cost grows with the square
     * of the history length, since each entry scans the result list.
     */
    private List uniqueBillingCodes(List matterCodeList)
    {
        if(matterCodeList == null)
        {
            return new ArrayList();
        }
        List uniqueBillingCodeList = new ArrayList();

        for(Iterator it1 = matterCodeList.iterator(); it1.hasNext(); )
        {
            Map billingCodeAndMatter = (Map)it1.next();
            BillingCode billingCode = (BillingCode)billingCodeAndMatter.get("billingCode");
            if(billingCode == null)
            {
                SystemLogUtils.writeSystemLog("error", this.getClass().getName(), "lookUpBillingCode", "Invalid user history. Billing code can't be retrieved from user history.", 0, 0, "sdipesac");
                continue;
            }

            boolean isContain = false;
            for(Iterator it2 = uniqueBillingCodeList.iterator(); it2.hasNext();)
            {
                BillingCode uniqueCode = (BillingCode)it2.next();

                if(uniqueCode.getCode().equals(billingCode.getCode()))
                {
                    isContain = true;
                    break;
                }
            }

            if(!isContain && billingCode != null)
            {
                uniqueBillingCodeList.add(billingCode);
            }
        }
        return uniqueBillingCodeList;
    }

    /**
     * Throws RefreshFailedException to report that cached data can't be trusted: for a guest
     * without scan projects, and when the update check itself fails. Callers treat the exception
     * as refreshed.
     */
    private static void verifyProfileUpdate() throws RefreshFailedException {
        // guest user without scan projects available
        if (IcelandAutheUtil.isLoggedInGuestUser() && !IcelandAutheUtil.availabelScanProjectForGuest())
        {
            throw new RefreshFailedException();
        }

        //Clear existing job related data
        ViewState.getInstance().clearJobLogInfo();

        // refreshed is set to true before the rethrow, so the finally still clears screen and
        // selector caches when the check fails.
        boolean refreshed = false;
        long t1 = System.currentTimeMillis();
        try
        {
            refreshed = XgAppUtil.isProfileUpdatedThrows();
        }
        catch (Throwable th)
        {
            th.printStackTrace();
            refreshed = true;
            // treat as the profile might be update.
            throw new RefreshFailedException(th.toString());
        } finally {
            // Screen data and the project selector cache are dropped whenever a refresh was
            // detected or assumed.
            if (refreshed) {
                t1 = System.currentTimeMillis();
                ScreenUtils.clearCachedScreenData();
                ProjectSelector.destroyCache();
                SystemLogUtils.writePerformanceLog("Cache clear", System.currentTimeMillis() - t1);
            }
            SystemLogUtils.writePerformanceLog("Profile update check", System.currentTimeMillis() - t1);
        }
    }

    /**
     * Lock serializing login and logout; released with the key returned by acquire.
     */
    private static class ScreenLock
    {

        /**
         * True while a key is outstanding; read and written only under the ScreenLock class
         * monitor.
         */
        private static boolean locked = false;

        /**
         * The only key release accepts. The check compares by identity, so only the exact object
         * returned by acquire works.
         */
        private static Object lockKey = null;

        /**
         * Blocks until unlocked; interrupts are swallowed and waiting resumes, so acquire never
         * gives up. The lock is not reentrant: a second acquire by the holder blocks like any
         * other.
         */
        static Object acquire()
        {
            synchronized (ScreenLock.class)
            {
                while (locked)
                {
                    try
                    {
                        ScreenLock.class.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing when thread interrupted
                    }
                }
                locked = true;

                lockKey = new Object();

                return lockKey;
            }
        }

        /**
         * Throws IllegalStateException when nothing is locked and IllegalArgumentException for any
         * other key, so a second release with the same key fails. notifyAll wakes every waiter,
         * and the while loop in acquire lets only one of them take the lock.
         */
        static void release(Object key)
        {
            synchronized (ScreenLock.class)
            {
                if (!locked) throw new IllegalStateException("Not Locked");
                if (key != lockKey) throw new IllegalArgumentException("key is invalid");

                locked = false;
                lockKey = null;

                ScreenLock.class.notifyAll();
            }
        }

    }
}
