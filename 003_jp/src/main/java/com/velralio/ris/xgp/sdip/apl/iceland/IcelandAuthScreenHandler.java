/*
 * Handles panel login and logout through the Iceland session API for PIN, card, card-ID,
 * secondary-PIN and guest requests, each turned into a string-keyed parameter map. requestLogin
 * serializes callers first with the key-based lock in class b and then with the IcelandManager
 * class monitor, then sends guests to guestLogin and everything else to normalLogin. normalLogin
 * calls panelLogin, which turns the map into AuthInfo credentials, logs the panel session in, then
 * does SSO and undoes the panel login if SSO fails. After a successful login the code may register
 * a card, then opens the project selector or hands the lock key to a PriorAppSwitchThread, which
 * later releases that key and the power and standard-function locks. requestLogout takes the same
 * two locks, logs out of the panel and then SSO, and turns failures into result codes or a return
 * to the auth screen.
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
import com.velralio.iceland.embedded.api.Session;
import com.velralio.iceland.embedded.api.UserInfo;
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
import jp.co.velralio.xgp.sdip.apl.uiaction.CregScreen;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;

/**
 * The PIN, card and secondary-PIN entry points and cardLogout catch every Throwable. Callers
 * therefore never see a failure from them; failures show up only as dialogs, a false return or a
 * printed stack trace.
 */
public class IcelandAuthScreenHandler extends AuthScreenHandler {

    /* Exclusive lock handed out as a key object; only the holder of the key may release it. */
    private static class b {
        /**
         * Key object of the current holder, or null while unlocked. releaseLock compares against
         * it by identity, so only the exact object that acquireLock returned can unlock.
         */
        private static Object owner = null;
        /**
         * True while some caller holds the key. It is read and written only inside the monitor on
         * b's Class object.
         */
        private static boolean locked = false;

        /**
         * Blocks until the lock is free, then marks it taken and returns a new Object as the key.
         * The monitor is b's Class object, cached in lockClass. wait() gives up that monitor so
         * releaseLock can enter and notify.
         */
        static Object acquireLock() {
            synchronized (lockClass == null ? (lockClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler$b")) : lockClass) {
                while (locked) {
                    try {
                        (lockClass == null ? (lockClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler$b")) : lockClass).wait();
                        // The loop checks locked again after every wakeup, because notifyAll wakes
                        // all waiters and only one of them can take the freed lock.
                        continue;
                    }
                    catch (InterruptedException e) {
                    }
                }
                // Each acquisition creates a fresh key, so a key kept from an earlier acquisition
                // fails the identity check in releaseLock.
                locked = true;
                return (owner = new Object());
            }
        }

        /**
         * Throws IllegalStateException when nothing holds the lock and IllegalArgumentException
         * when the key is not the current owner. A key therefore must be released exactly once, by
         * whoever holds it at that moment.
         */
        static void releaseLock(Object key) {
            synchronized (lockClass == null ? (lockClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler$b")) : lockClass) {
                if (!locked)
                    throw new IllegalStateException("Not Locked");

                if (key != owner)
                    throw new IllegalArgumentException("key is invalid");

                locked = false;
                owner = null;
                (lockClass == null ? (lockClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler$b")) : lockClass).notifyAll();
            }
        }

    }

    /**
     * Power is locked for the whole attempt and unlocked in finally whatever the outcome. Login
     * failures go to handleLoginException, which shows the update-profile error screen. The outer
     * catch only prints stack traces for anything thrown outside the inner try, such as by
     * lockPower or by the error handling itself.
     */
    public void pinLogin(String pinCode) {
        try {
            XGPLockMachineState.lockPower();
            Map param = new HashMap();
            try {
                // The "pin" key makes normalLogin show the PIN error dialog on failure. "pincode"
                // becomes an AuthePIN credential in panelLogin.
                param.put("pin", "true");
                // With processDialog set to "true", panelLogin shows the processing dialog before
                // contacting the session.
                param.put("processDialog", "true");
                param.put("pincode", pinCode );

                // The login runs on a new handler instance, not on this one.
                IcelandAuthScreenHandler handler = new IcelandAuthScreenHandler();
                handler.requestLogin(param);
            } catch (Throwable e) {
                handleLoginException(e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            XGPLockMachineState.unlockPower();
        }
    }


    /**
     * The Device goes under "card" and becomes an AutheDevice credential. There is no "card_id"
     * entry, so the secondary-PIN check and the password-required cache in normalLogin get a null
     * card ID. Power locking and failure handling work as in pinLogin.
     */
    public void cardLogin(Device dev) {
        StateLogUtil.getInstance().writeLog("SFM-E", "Login with Pin.",
                "IcelandAuthScreenHandler", "cardLogin");
        try {
            XGPLockMachineState.lockPower();
            try {
                Map param = new HashMap();
                // The "card" key also makes the generic error dialog in normalLogin pass isLogin
                // as false.
                param.put("card", dev);
                param.put("processDialog", "true");
                requestLogin(param);
            } catch (Throwable e) {
                handleLoginException(e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * "card_id" becomes an AutheCardID credential. normalLogin also uses it to check for a
     * registered secondary PIN, to cache the ID when a password is still needed, and to fill the
     * secondary-PIN dialogs.
     */
    public void cardLogin(String cardid) {
        StateLogUtil.getInstance().writeLog("SFM-E", "Login with card.",
                "IcelandAuthScreenHandler", "cardLogin");
        try {
            XGPLockMachineState.lockPower();
            try {
                Map param = new HashMap();
                param.put("card_id", cardid);
                param.put("processDialog", "true");
                requestLogin(param);
            } catch (Throwable e) {
                handleLoginException(e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * Returns true only when requestLogout returns null: logout succeeded, the session was already
     * logged out, or no user was present. It returns false when logout produced a UIActionResult
     * (locked or failed logout) or threw. The argument becomes requestLogout's showDialog flag.
     * Unlike the login entry points, no power lock is taken here.
     */
    public boolean cardLogout(boolean disable) {
        StateLogUtil.getInstance().writeLog("SFM-E", "Logout with card.",
                "IcelandAuthScreenHandler", "cardLogout");
        try {
            return requestLogout(disable) == null ;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the secondary PIN together with its card ID. Because "secondary_pin" is present,
     * normalLogin skips the secondary-PIN prompt and logs in with both an AutheCardID and an
     * AuthePasscode. On failure it shows the secondary-PIN error dialog for the same card.
     */
    public void secondaryPinLogin(String pin, String cardId) {
        StateLogUtil.getInstance().writeLog("SFM-E", "Login with SecondaryPin.",
                "IcelandAuthScreenHandler", "secondaryPinLogin");
        try {
            XGPLockMachineState.lockPower();
            try {
                Map param = new HashMap();
                param.put("secondary_pin", pin);
                param.put("card_id", cardId);
                param.put("processDialog", "true");
                requestLogin(param);
            } catch (Throwable e) {
                handleLoginException(e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            XGPLockMachineState.unlockPower();
        }
    }

    /**
     * The b key lock is taken first and the IcelandManager class monitor second; requestLogout
     * uses the same order. The key sits in a one-element array so normalLogin can set it to null
     * when it hands ownership to PriorAppSwitchThread. The finally here releases the key only if
     * it is still set. The method always returns null.
     */
    protected ActionResult requestLogin(Map param) throws UIActionException {
        Log.log(logClass2 == null ? (logClass2 = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler")):logClass2,
        		"requestLogin enter at " + System.currentTimeMillis());
        Log.log(logClass2 == null ? (logClass2 = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler")):logClass2,
        		"login parameters : \n" + param.keySet().toString());
        // acquireLock blocks while another login, logout or pending prior-app switch still holds
        // the key.
        Object[] key = { b.acquireLock() };
        try {
	        synchronized (managerClass == null ? (managerClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager")) : managerClass) {
	            // A guest request goes to guestLogin only when guests do not use normal login.
	            // Otherwise it goes through normalLogin, where panelLogin adds an AuthGuest
	            // credential for the "guest" key.
	            if (param.containsKey("guest") && (!IcelandAutheUtil.isNormalLoginForGuest())) {
	                guestLogin(param);
	            } else {
	                // login one - processing general user
	                normalLogin(param, key);
	            }
	        }
        } finally {
            // The key is null here exactly when normalLogin passed it to a PriorAppSwitchThread,
            // and that thread releases it after the switch.
            if (key[0] != null) {
                b.releaseLock(key[0]);
            }
        }
        // The exit entry is logged under the base AuthScreenHandler class, not under this class.
        Log.log(baseClass == null ? (baseClass = loadClassForName("jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreenHandler")):baseClass,
                "requestLogin exit at " + System.currentTimeMillis());
        return null;
    }

    /**
     * Runs only if no normal user is logged in; otherwise it just clears cached and on-screen
     * credentials. Power is locked again for the attempt. Both finally blocks unlock power and
     * standard functions only while key[0] is still set, because after a hand-off
     * PriorAppSwitchThread unlocks them itself.
     */
    private ActionResult normalLogin(Map param, Object[] key) throws UIActionException {
        if (!IcelandAutheUtil.isLoggedInNormalUser()) {
            // Stays true unless the card needs a password. In that case the cached card ID must
            // survive the finally at the end so the password step can use it.
            boolean clearCache = true;
            // The locale is taken before login. After a successful login it is replaced if the
            // user has their own language.
            Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
            String currentLoc = language.getLocale();
            XGPLockMachineState.lockPower();
            try {
                UserInfo ui = null;
                try {
                    // No user in the panel session: a login is tried only if the session event
                    // state includes _LOGOUT.
                    if (IcelandManager.getPanelSession().getUserInfo() == null) {

                        if (IcelandManager.SessionEventState
                                .isExist(IcelandManager.SessionEventState._LOGOUT)) {

                            if (IcelandManager.isEnableSecondaryPinLogin()) {
                                /* SecondaryPin認証を受けつけるように設定されている場合 */
                                if (IcelandManager.isSecondaryPinRegistered((String) param.get("card_id")) && !param.containsKey("secondary_pin")) {
                                    /* カードにSecondaryPinが設定されている場合 */
                                    DialogUtils.closeProcessingDialog();
                                    // ダイアログ表示
                                    DialogUtils.showSecondaryPinLoginDialog(
                                            "SecondaryPinLoginDialog",
                                            (String) param.get("card_id"));
                                    // Returns without logging in so the secondary-PIN dialog can
                                    // collect the PIN. The outer finally still runs, clearing the
                                    // cache and unlocking power, because key[0] is still set.
                                    return null;
                                } else {
                                    /**
                                     * カードにSecondaryPinが設定されていない場合
                                     * 又は、パネルからのログインの場合
                                     * ⇒ 通常ログイン
                                     */
                                    ui = panelLogin(param);
                                }
                            } else {
                                /* SecondaryPin認証を受けつけない場合 */
                                ui = panelLogin(param);
                            }
                        } else {
                            // Without a recorded logout event, ui stays null, so nothing else
                            // happens apart from the finally cleanup.
                            Log.log(this.getClass().getName(), "Login has been invoked before being logout status.");
                        }
                    } else {
                        // A guest session is logged out first so a normal user can take its place.
                        // AlreadyLoggedOutException is ignored because it leaves the session in
                        // the same state.
                        if ( IcelandAutheUtil.isLoggedInGuestUser() ) {
                            try {
                                IcelandManager.getPanelSession().logout();
                                StateLogUtil.getInstance().writeLog(
                                        "SFM-E", "GuestUser Logout Successfully",
                                        "IcelandAuthScreenHandler",
                                        "logoutGuestUser");
                            } catch (AlreadyLoggedOutException e) {
                            }
                        }
                        // The session is checked again after the guest logout. If any user is
                        // still present, the attempt only prints a message and ui stays null.
                        if ( IcelandManager.getPanelSession().getUserInfo() == null ) {
                            ui = panelLogin(param);
                        } else {
                            System.out.println(
                                    "[XG-SD] " + this.getClass().getName()
                                            + "Someone is still logged in." );
                        }
                    }
                } catch (Throwable e) {
                    // Failure handling is chosen by parameter key in the order guest, pin,
                    // secondary_pin, and then by exception kind: password required, card
                    // registration required, secondary-PIN registration required, and finally a
                    // generic error. Every branch closes the processing dialog before showing
                    // anything new.
                    Log.log(this, "login throws " + e.getClass().getName());
                    // Unchecked exceptions and Errors also get a stack trace; checked session
                    // exceptions are logged only by class name.
                    if ((e instanceof RuntimeException) || (e instanceof Error)) {
                        e.printStackTrace();
                    }
                    if (param.containsKey("guest")) {
                        // The guest error dialog takes its title and message from resources and
                        // shows only errinf[1] from the exception.
                        String[] errinf = IcelandExceptionHandler.getErrMsgAndErrCode(e);
                        boolean isApiSetting
                                = (e instanceof AuthExtFaildException);
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showAuthErrorDialog(
                                XgAppUtil.getStringFromResourceIDStr(
                                        "40200018",
                                        currentLoc),
                                XgAppUtil.getStringFromResourceIDStr(
                                        "SDiP_LCD_B348_1",
                                        currentLoc),
                                errinf[1],
                                false,
                                isApiSetting);
                    } else if (param.containsKey("pin")) {
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showPinErrorDialog("PinLoginErrorDialog", e);
                    } else if (param.containsKey("secondary_pin")){
                        StateLogUtil.getInstance().writeLog(
                                "SFM-E",
                                "SecPin Authentication has failed.",
                                "IcelandAuthScreenHandler",
                                "requestNormalLogin" );

                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showSecondaryPinLoginErrorDialog(
                                "SecondaryPinLoginErrorDialog",
                                (String) param.get("card_id"),
                                e );
                    } else if (IcelandExceptionHandler
                            .isPasswordRequired(e)){
                        // The card ID is cached and clearCache is turned off so the cache outlives
                        // the outer finally. Then an onClick event on the "password" edit box of
                        // the current screen opens its keyboard.
                        AuthScreenUtils.addCache("card_id", (String)param.get("card_id"));
                        clearCache = false;

                        DialogUtils.closeProcessingDialog();

                        Screen currentScreen = ScreenManager.getUIFramework()
                                .getCurrentScreen();
                        AuthScreenUtils.sendEventToEditBoxKbd(currentScreen,
                                "password", "onClick");
                    } else if (IcelandExceptionHandler
                            .isCardRegRequired(e)){
                        StateLogUtil.getInstance().writeLog(
                                "SFM-E",
                                "Card is not registered.",
                                "IcelandAuthScreenHandler",
                                "requestNormalLogin" );
                        DialogUtils.closeProcessingDialog();
                        // The unchanged parameter map is passed to the card registration screen.
                        CregScreen.changeScreen(param);
                    } else if (IcelandExceptionHandler.isSecondaryPinRegRequired(e)) {
                        /* SecondaryPin登録要求に対する処理 */
                        StateLogUtil.getInstance().writeLog(
                                "SFM-E",
                                "SecondaryPin is not registered.",
                                "IcelandAuthScreenHandler",
                                "requestNormalLogin" );
                        DialogUtils.closeProcessingDialog();

                        // "secpin" is set to "false" before the same map goes to the registration
                        // screen, which is the only difference from the card-registration branch.
                        param.put("secpin", "false");
                        CregScreen.changeScreen(param);
                    } else {
                        String[] errinf = IcelandExceptionHandler.getErrMsgAndErrCode(e);
                        boolean isLogin = true;
                        // Card-based attempts show the generic error with isLogin false;
                        // name/password and other attempts pass true.
                        if (param.containsKey("card_id") || param.containsKey("card")) {
                            isLogin = false;
                        }
                        boolean isApiSetting = (e instanceof AuthExtFaildException);
                        DialogUtils.closeProcessingDialog();
                        DialogUtils.showAuthErrorDialog(
                                XgAppUtil.getStringFromResourceIDStr("40200018", currentLoc),
                                errinf[0], errinf[1], isLogin,
                                isApiSetting);
                    }
                }
                // ui is non-null only when panelLogin returned normally, meaning both the panel
                // login and SSO succeeded.
                if (ui != null) {
                    StateLogUtil.getInstance().writeLog(
                            "SFM-E",
                            "Login Successfully.",
                            "IcelandAuthScreenHandler",
                            "requestNormalLogin" );
                    try {
                        // If the user has a "user.language" attribute, the app switches to it, and
                        // language and currentLoc are read again so later dialogs and the popup
                        // use the user's language.
                        String userLang = ui.getAttribute("user.language");
                        if (userLang != null) {
                            XgAppUtil.changeAppLanguage(userLang);
                            language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
                            currentLoc = language.getLocale();
                        }

                        String cardIdReg = null;
                        Throwable registerException = null;
                        // A card is registered to the logged-in user only when "card_id_reg" is
                        // present and "action" is "register". A registration failure is stored
                        // instead of thrown so the project selector still opens before the result
                        // dialog.
                        if (param.containsKey("card_id_reg")) {
                            cardIdReg = (String) param.get("card_id_reg");
                            if ("register".equals(param.get("action"))) {
                                Log.log(logClass2 == null ? (logClass2 = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler")):logClass2,
                                        "register cardIdReg : " + cardIdReg);
                                try {
                                    // The registration call is timed for the performance log.
                                    long startTime = System
                                            .currentTimeMillis();
                                    IcelandManager.getIceland()
                                            .registerCard(
                                                    IcelandAutheUtil
                                                            .getLoginUserName(ui),
                                                    cardIdReg);
                                    long endTime = System
                                            .currentTimeMillis();
                                    SystemLogUtils
                                            .writePerformanceLog(
                                                    "Card registration",
                                                    endTime - startTime);
                                } catch (Throwable e) {
                                    registerException = e;
                                }
                            } else {
                                Log.log(logClass2 == null ? (logClass2 = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandAuthScreenHandler")):logClass2,
                                        "not register cardIdReg : " + cardIdReg);
                            }
                        }
                        // Post-login outcomes are checked in this order: registration error,
                        // missing secondary PIN, rule "0003" popup, then prior external app or
                        // project selector. Every branch except the prior-app hand-off opens the
                        // project selector itself.
                        if (registerException != null) {
                            openProjectSelectorChecked();
                            String[] errinf = IcelandExceptionHandler.getErrMsgAndErrCode(registerException);
                            DialogUtils.showCregResultDialog(
                                    XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_10", currentLoc),
                                    errinf[0], errinf[1]);
                        } else if (IcelandManager.isEnableSecondaryPinLogin() && "false".equalsIgnoreCase(ui.getAttribute("user.passcode.exist"))) {
                            /* カードにSecondaryPinが登録されていない場合 */
                            StateLogUtil.getInstance().writeLog(
                                    "SFM-E",
                                    "SecPin is not registered.",
                                    "IcelandAuthScreenHandler",
                                    "requestNormalLogin" );
                            openProjectSelectorChecked();
                            // SecondaryPinRegisterDialogを出す
                            DialogUtils.showSecondaryPinRegisterDialog( "SecondaryPinRegisterDialog" );
                        } else if (ui.hasRule("0003")) {
                            openProjectSelectorChecked();
                            doPopUp(ui, language);
                        } else {
                            ExternalApplication priorApp = IcelandAutheUtil.getPriorExternalApplication();
                            if (priorApp == null) {
                                openProjectSelectorChecked();
                            } else {
                                // The key moves to the thread and key[0] becomes null. The two
                                // finally blocks here and the one in requestLogin then skip
                                // unlocking standard functions and power and skip releasing the
                                // key; the thread does all three when its switch ends.
                                Object saveKey = key[0];
                                key[0] = null;
                                (new PriorAppSwitchThread(priorApp, saveKey)).start();
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure after login, including from the project selector or dialogs,
                        // is shown as the update-profile error screen.
                        showUpdateProfileError(t);
                    } finally {
                        if (key[0] != null) {
                            XGPLockMachineState.unlockStdFunc();
                        }

                        // Runs after every successful login, even after a hand-off, in which case
                        // the thread does the same again. Card-on and logout are disabled for the
                        // configured time only when the Device class can be loaded.
                        if (XGPSystem.isClassAvailable(
                                "com.velralio.cap.core.device.Device")) {

                            // The value comes from "common.auth.login.disableCardOn", defaulting
                            // to 500.
                            long time = readDisableCardOnTimeout();
                            MiniCapManager.disableCardOn(time);
                            LoginLogoutKeyHandler.disableLogout(time);
                        }
                    }
                }
            } finally {
                // The cache is cleared on every path except password-required, including the early
                // return for the secondary-PIN dialog.
                if (clearCache) {
                    AuthScreenUtils.clearCache();
                }
                if (key[0] != null) {
                    XGPLockMachineState.unlockPower();
                }
            }
        } else {
            /* a normal user is already logged in: drop cached user name/password */
            AuthScreenUtils.clearCache();
            // The user name and password fields on the current screen are emptied as well.
            AuthScreenUtils.clearScreen(ScreenManager.getUIFramework()
                    .getCurrentScreen(), new String[] { "user_name", "password" });
        }
        Log.log(baseClass == null ? (baseClass = loadClassForName("jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreenHandler")):baseClass,
                "requestLogin exit at " + System.currentTimeMillis());
        return null;
    }

    /**
     * Each non-null map value adds one credential, in this fixed order: card ID, name, password,
     * guest, PIN, device, passcode. For example, secondaryPinLogin("1234", id) yields
     * [AutheCardID(id), AuthePasscode("1234")]. A map with none of these keys produces an empty
     * array. Whatever session.login throws passes straight to the caller.
     */
    private static UserInfo panelLogin(Map param) throws Throwable {
        Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        String currentLoc = language.getLocale();
        // processDialog must be the exact string "true"; any other value or a missing entry skips
        // the dialog.
        if ("true".equals(param.get("processDialog"))) {
            DialogUtils.showAuthProcessingDialog(
                    XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_5", currentLoc));
        }
        LoginOptions loginOption = new LoginOptions();
        // The current app locale is sent as the "language" login option.
        loginOption.put("language", currentLoc);

        UserInfo ui = null;
        long startTime = System.currentTimeMillis();
        Session session = IcelandManager.getPanelSession();
        Map map = param;
        String cardId = (String) map.get("card_id");
        String userName = (String) map.get("user_name");
        String password = (String) map.get("password");
        String guest = (String) map.get("guest");
        String pinCode = (String) map.get("pincode");
        Device device = (Device) map.get("card");
        String secondaryPin = (String) map.get("secondary_pin");
        List list = new ArrayList();

        if (cardId != null) list.add(new AutheCardID(cardId));

        if (userName != null) list.add(new AutheName(userName));

        // The password is passed as a char array.
        if (password != null) list.add(new AuthePassword(password.toCharArray()));

        if (guest != null) list.add(new AuthGuest());

        if (pinCode != null) list.add(new AuthePIN(pinCode));

        if (device != null) list.add(new AutheDevice(device));

        if (secondaryPin != null) list.add(new AuthePasscode(secondaryPin));

        // The typed array is filled from the raw list; every element added above is an AuthInfo
        // subtype.
        AuthInfo[] authInfoArray = (AuthInfo[]) list.toArray(new AuthInfo[list.size()]);
        session.login(authInfoArray, loginOption);

        long endTime = System.currentTimeMillis();
        StateLogUtil.getInstance().writeLog(
                "SFM-E", "Panel login Successfully. "
                        + Long.toString(endTime - startTime),
                "IcelandAuthScreenHandler",
                "normalLoginCommon" );
        SystemLogUtils.writePerformanceLog("Panel login", endTime - startTime);
        // UserInfo is read back from the panel session after login, and that object is passed to
        // SSO and returned.
        ui = IcelandManager.getPanelSession().getUserInfo();

        Throwable ssoException = null;

        try {
            startTime = System.currentTimeMillis();
            IcelandManager.ssoLogin(ui);
            endTime = System.currentTimeMillis();
            StateLogUtil.getInstance().writeLog("SFM-E",
                    "SSO login Successfully. " + Long.toString(endTime - startTime),
                    "IcelandAuthScreenHandler",
                    "normalLoginCommon" );
            SystemLogUtils.writePerformanceLog("SSO login", endTime - startTime);
        }
        catch ( AuthEventException e ) {
            // AuthEventException is replaced by a bare RuntimeException. normalLogin therefore
            // sees an unchecked exception, prints its stack trace and shows the generic error
            // dialog.
            ssoException = new RuntimeException();
        }
        catch ( Throwable e ) {
            ssoException = e;
        }
        // If SSO fails, the panel session is logged out so no user stays logged in on the panel
        // alone. A failure of that logout is only printed, and the SSO failure is rethrown.
        if ( ssoException != null ) {
            try {
                IcelandManager.getPanelSession().logout();
            }
            catch ( Throwable t ) {
                t.printStackTrace();
            }
            throw ssoException;
        }
        return ui;
    }

    /**
     * Logs in a guest only when the session has no user, then shows the guest screen. An existing
     * guest session just shows the screen again, and a normal user blocks it with only a
     * system-log entry. Unlike normalLogin, no power lock or cache handling happens here. Failures
     * show the auth error dialog with isLogin false and write errinf[0] to the system log.
     */
    private ActionResult guestLogin( Map param ) throws UIActionException
    {
        Language language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        String currentLoc = language.getLocale();
        UserInfo ui = IcelandManager.getPanelSession().getUserInfo();

        if ( ui == null ) {
            try {
                if ( "true".equals( param.get( "processDialog" ) ) ) {
                    DialogUtils.showAuthProcessingDialog(
                            XgAppUtil.getStringFromResourceIDStr( "RIS_SD_LCD_5",
                                    currentLoc ) );
                }
                // The guest login sends a single AuthGuest credential with no login options.
                IcelandManager.getPanelSession().login(
                        new AuthInfo[] { new AuthGuest() } );
                ui = IcelandManager.getPanelSession().getUserInfo();
                StateLogUtil.getInstance().writeLog(
                        "SFM-E", "Guest Login Successfully",
                        "IcelandAuthScreenHandler",
                        "requestGuestLogin" );

                DialogUtils.closeProcessingDialog();

            } catch (Throwable e) {
                String[] errinf
                = IcelandExceptionHandler.getErrMsgAndErrCode( e );
                boolean isApiSetting
                        = (e instanceof AuthExtFaildException);
                DialogUtils.closeProcessingDialog();
                DialogUtils.showAuthErrorDialog(
                        XgAppUtil.getStringFromResourceIDStr(
                                "40200018",
                                currentLoc ),
                                XgAppUtil.getStringFromResourceIDStr(
                                        "SDiP_LCD_B348_1",
                                        currentLoc ),
                                        errinf[1],
                                        false,
                                        isApiSetting);
                SystemLogUtils.writeSystemLog( "info",
                        getClass().getName(), "",  errinf[0], 0, 0, "sdipesac");
            }
            // After a failed login ui is still null, so the guest screen is not shown.
            if ( null != ui ) {
                showGuestScreen();
            }
        } else if ( IcelandAutheUtil.isLoggedInGuestUser() ) {
            showGuestScreen();
        } else {
            // Guest login is impossible if who has logged on is other than guest.
            final String errMsg = "Failed to guest login, because a greneral user is already loggedin.";
            SystemLogUtils.writeSystemLog( "info",
                    getClass().getName(), "",
                    errMsg, 0, 0, "sdipesac" );
        }
        return null;
    }

    /**
     * Switches the display to the prior external application with the flag false, whereas
     * PriorAppSwitchThread passes true. With no prior application nothing changes on screen.
     */
    private static void showGuestScreen() throws UIActionException
    {
        ExternalApplication priorApp
        = IcelandAutheUtil.getPriorExternalApplication();

        if ( priorApp != null ) {
            ExternalAppUtil.switchDisplay(priorApp, false);
            StateLogUtil.getInstance().writeLog(
                    "SFM-E",
                    "Switch to GuestUserScreen : " + priorApp.getName(),
                    "IcelandAuthScreenHandler",
                    "showGuestUserScreen" );
        }
    }

    /**
     * Shows error dialogs by default.
     */
    protected ActionResult requestLogout() throws UIActionException
    {
        return requestLogout( true );
    }

    /**
     * Takes the same two locks in the same order as requestLogin and always releases the key in
     * finally. It returns null after a successful logout, when no user is present, or on
     * AlreadyLoggedOut or illegal-state exceptions. Locked and failed logouts return a
     * UIActionResult whose result is RIS_SD_LCD_13 or RIS_SD_LCD_14. Any other exception
     * propagates, but only after the key is released.
     */
    protected ActionResult requestLogout( boolean showDialog ) throws UIActionException
    {
        Log.log(baseClass == null ? (baseClass = loadClassForName("jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreenHandler")):baseClass,
        		"requestLogout enter at " + System.currentTimeMillis());
        ActionResult rs = null ;
        Object key = b.acquireLock();
        try {
	        synchronized (managerClass == null ? (managerClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager")) : managerClass) {
	            UserInfo ui = IcelandManager.getPanelSession().getUserInfo();
	            if ( ui != null ) {
	                // The language is read before logout because the app language is reset to the
	                // startup language further down, and the error dialogs must use the language
	                // in effect before that.
	                String language
	                = XgSDiPApplication.getAppInforMgr().getAppLanguage();

	                try {
	                    long startTime = System.currentTimeMillis();
	                    IcelandManager.getPanelSession().logout();
	                    // The logout processing dialog appears only while the auto-retry listener
	                    // is running.
	                    if ( LogoutAutoRetryListener.getInstance().isStarted() ) {
	                        DialogUtils.showLogoutProcessDialog();
	                    }
	                    // The app returns to its startup language whatever language the logged-out
	                    // user had.
	                    XgAppUtil.changeAppLanguage(XGPSystem.getStartupAppLanguage().getLocale());
	                    long endTime = System.currentTimeMillis();
	                    SystemLogUtils.writePerformanceLog(
	                            "Panel logout", endTime - startTime);

	                    startTime = System.currentTimeMillis();
	                    // SSO logout starts only after the panel logout has succeeded, so a panel
	                    // logout failure leaves SSO untouched.
	                    IcelandManager.ssoLogout();
	                    endTime = System.currentTimeMillis();
	                    SystemLogUtils.writePerformanceLog(
	                            "SSO logout", endTime - startTime);

	                    StateLogUtil.getInstance().writeLog(
	                            "SFM-E",
	                            "Logout Successfully",
	                            "IcelandAuthScreenHandler",
	                            "doLogout" );
	                } catch ( AlreadyLoggedOutException e ) {
	                    // When the session was already logged out, the auth screen comes back and
	                    // the result stays null, which counts as success.
	                    returnToAuthScreen();
	                } catch (LockedLogoutException e2) {
	                    if ( showDialog ) {
	                        DialogUtils.closeProcessingDialog();
	                        DialogUtils.showErrorDialog(
	                                XgAppUtil.getStringFromResourceIDStr(
	                                        "RIS_SD_LCD_12", language )
	                                        + "\n"
	                                        + XgAppUtil.getStringFromResourceIDStr(
	                                                "RIS_SD_LCD_13", language ) );
	                    }
	                    // LockedLogoutException is caught before LogoutException, so it keeps its
	                    // own result code even if it extends LogoutException.
	                    rs = new UIActionResult() ;
	                    rs.setResult( "RIS_SD_LCD_13" );
	                } catch (LogoutException e2) {
	                    if ( showDialog ) {
	                        DialogUtils.closeProcessingDialog();
	                        DialogUtils.showErrorDialog(
	                                XgAppUtil.getStringFromResourceIDStr(
	                                        "RIS_SD_LCD_12", language )
	                                        + "\n"
	                                        + XgAppUtil.getStringFromResourceIDStr(
	                                                "RIS_SD_LCD_14", language ) );
	                    }
	                    rs = new UIActionResult();
	                    rs.setResult( "RIS_SD_LCD_14" );
	                }catch (IceIllegalStateException e2) {
	                    returnToAuthScreen();
	                }
	            } else {
	                // With no user present, the handler still resets the lock state and shows the
	                // auth screen.
	                returnToAuthScreen();
	            }
	        }
        } finally {
            b.releaseLock(key);
            Log.log(baseClass == null ? (baseClass = loadClassForName("jp.co.velralio.xgp.sdip.apl.uiaction.AuthScreenHandler")):baseClass,
            		"requestLogout exit at " + System.currentTimeMillis());
        }
        return rs;
    }

    /**
     * For users with rule "0003", shows a popup of point usage. For example, with quota true,
     * pointnow 120 and pointlimit 100, it shows the over-limit text RIS_SD_LCD_15, then the
     * current value and the limit. With quota false only the current value appears. An optional
     * restriction section is added, wrapped to width 480.
     */
    public static void doPopUp(UserInfo ui, Language language) {
        String currentLoc = language.getLocale();

        if ( IcelandAutheUtil.hasRule(ui, "0003") ) {
            String msgs = "";

            // A missing "user.quota" attribute gives Boolean.valueOf(null), which is false.
            boolean isQuota
            = Boolean.valueOf(ui.getAttribute("user.quota")).booleanValue();
            double current
            = IcelandUtil.doubleValue(ui.getAttribute("user.pointnow"));
            double limit
            = IcelandUtil.doubleValue(ui.getAttribute("user.pointlimit"));

            // The comparison is strict: current equal to limit still gets the RIS_SD_LCD_16 text.
            if ( isQuota && current > limit) {
                msgs += XgAppUtil.getStringFromResourceIDStr(
                        "RIS_SD_LCD_15", currentLoc );
            } else {
                msgs += XgAppUtil.getStringFromResourceIDStr(
                        "RIS_SD_LCD_16", currentLoc );
            }

            // Both values are rounded by IcelandUtil.round and then formatted with the shared
            // formatter.
            NumberFormat formatter = IcelandUtil.getFormatter();

            msgs += "\n\n";
            msgs += XgAppUtil.getStringFromResourceIDStr(
                    "RIS_SD_LCD_17", currentLoc )
                    + ": " + formatter.format(IcelandUtil.round(current));

            if ( isQuota ) {
                msgs += "\n";
                msgs += XgAppUtil.getStringFromResourceIDStr(
                        "RIS_SD_LCD_18_2", currentLoc )
                        + ": " + formatter.format(IcelandUtil.round(limit));
            }

            String restr
            = IcelandUtil.getRestrictionString(ui, currentLoc);

            // A null restriction string leaves out the whole restriction section.
            if ( restr != null ) {
                String fontName = "";

                // The wrap font depends on whether the current language is multibyte.
                if (language.isMultibyte()) {
                    fontName = "F24";
                } else {
                    fontName = "RMF26";
                }
                restr = IcelandUtil.format(restr, "", 480, fontName, "\n");

                msgs += "\n\n";
                msgs
                += XgAppUtil.getStringFromResourceIDStr(
                        "RIS_SD_LCD_19", currentLoc ) + ":\n" + restr;
            }

            DialogUtils.showPopupDialog(msgs);
        }
    }

    /**
     * Any RefreshFailedException from the profile check becomes profileUpdated true for the
     * project selector. Unchecked exceptions still propagate to the caller.
     */
    private static void openProjectSelectorChecked()
    throws UIActionException {
        boolean profileUpdated = false;
        try {
            refreshIfProfileUpdated();
        } catch (RefreshFailedException e) {
            profileUpdated = true;
        }
        createProjectSelector(profileUpdated);
    }

    /**
     * The current screen is captured before the selector is created, and it is destroyed only
     * after showGUI has shown the new selector. Construction is timed for the performance log, and
     * the processing dialog is closed before the old screen is destroyed.
     */
    private static void createProjectSelector(boolean profileUpdated)
    throws UIActionException {
        long startTime = System.currentTimeMillis();
        Screen bscreen = ScreenManager.getUIFramework().getCurrentScreen();
        ProjectSelector.createScreen(profileUpdated);
        ScreenManager.getUIFramework().showGUI();
        long endTime = System.currentTimeMillis();
        SystemLogUtils.writePerformanceLog("Construct project selector",
                endTime - startTime);
        DialogUtils.closeProcessingDialog();
        if (bscreen != null) {
            bscreen.destroyGUI();
        }
    }

    /**
     * Switches the display to a prior external application after login. It owns the lock key
     * passed by normalLogin and releases it when done.
     */
    private static final class PriorAppSwitchThread extends Thread {
        private PriorAppSwitchThread(ExternalApplication externalApp, Object key)
        {
            this.externalApp = externalApp;
            this.lockToken = key;
        }

        /**
         * Entering the IcelandManager monitor makes this thread wait until the login thread leaves
         * requestLogin's synchronized block. It then waits the configured pre-wait, checks the
         * profile, switches the display and shows the project selector. The finally unlocks
         * standard functions and power, disables card-on and logout when the Device class is
         * available, and releases the key, in that order.
         */
        public final void run() {
            synchronized (managerClass == null ? (managerClass = loadClassForName("com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager")) : managerClass) {
	            try {
	                try {
	                    // The pre-wait comes from "ris.xg-apl.aplswitch.pre-wait", default 0,
	                    // which means no wait. An interrupt cuts the wait short and the switch
	                    // goes ahead.
	                    sleep(GCAdapter.getLongWithFullId("ris.xg-apl.aplswitch.pre-wait", 0));
	                } catch (InterruptedException ignore) { }
	                ExternalApplication switchApp = externalApp;
	                boolean profileUpdated = false;
	                try {
	                    checkProfileUpdate();
	                } catch (RefreshFailedException e) {
	                    profileUpdated = true;
	                }
	                try {
	                    // The project selector is built right after the display switch.
	                    ExternalAppUtil.switchDisplay(switchApp, true);
	                    showProjectSelector(profileUpdated);
	                } catch ( AplSwitchException e ) {
	                    showProjectSelector(profileUpdated);
	                    // After a failed switch the selector is still built, then the exception is
	                    // rethrown to the Throwable catch, which shows the update-profile error
	                    // screen.
	                    throw e;
	                }
	            } catch (UIActionException e) {
	                ExceptionHandler.covertToShowErrorDialog(null, e, null, null);
	            } catch (Throwable e) {
	                handleLoginException(e);
	            } finally {
	                XGPLockMachineState.unlockStdFunc();
	                XGPLockMachineState.unlockPower();

	                if (XGPSystem.isClassAvailable(
	                        "com.velralio.cap.core.device.Device")) {

	                    long time = getCardOnDisableTime();
	                    MiniCapManager.disableCardOn(time);
	                    LoginLogoutKeyHandler.disableLogout(time);

	                }
	                // The null check keeps releaseLock from throwing when the thread was built
	                // without a key.
	                if ( lockToken != null ) {
	                    b.releaseLock( lockToken );
	                }
	            }
            }
        }
        /**
         * Lock key handed over from requestLogin; this thread must release it exactly once.
         */
        private Object lockToken;
        /**
         * Application the display is switched to.
         */
        private ExternalApplication externalApp;
    }

    private static long readDisableCardOnTimeout() {
        // The configured card-on disable time, with 500 used when the setting is absent.
        return GCAdapter.getLongWithFullId(
                "common.auth.login.disableCardOn", 500);
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazily cached
     * Class lookups used as monitors and log tags need no throws clause.
     */
    static Class loadClassForName(String classFullName) {
    	try {
    		return Class.forName(classFullName);
    	} catch ( ClassNotFoundException ex ) {
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }

    /**
     * Package-level wrapper so the pin, card and thread code share the update-profile error
     * screen.
     */
    static void handleLoginException(Throwable e) {
        showUpdateProfileError(e);
    }

    /**
     * Package-level wrapper giving PriorAppSwitchThread the same disable time that normalLogin
     * uses.
     */
    static long getCardOnDisableTime() {
        return readDisableCardOnTimeout();
    }

    /**
     * Package-level wrapper around the private profile refresh, used by PriorAppSwitchThread.
     */
    static void checkProfileUpdate() throws RefreshFailedException {
        refreshIfProfileUpdated();
    }

    /**
     * Package-level wrapper around the private selector construction, used by
     * PriorAppSwitchThread.
     */
    static void showProjectSelector(boolean profileUpdated) throws UIActionException {
        createProjectSelector(profileUpdated);
    }

    /**
     * Throws RefreshFailedException right away for a guest without a scan project, before any
     * cache is touched. Otherwise it clears job log info and checks for a profile update. If the
     * check returns true or throws, it clears cached screen data and the project selector cache.
     * RefreshFailedException is thrown only for the guest case or when the check itself fails. A
     * timing entry is always written.
     */
    private static void refreshIfProfileUpdated() throws RefreshFailedException {
        if ( IcelandAutheUtil.isLoggedInGuestUser()
                && !IcelandAutheUtil.availabelScanProjectForGuest() ) {
            throw new RefreshFailedException();
        }
        // clear cached data...
        ViewState.getInstance().clearJobLogInfo();
        // if profile has been updated
        boolean throwRefreshException = false;
        // Start time for the profile check timing.
        long start = System.currentTimeMillis();
        try {
            // The returned boolean decides whether caches are cleared in finally.
            throwRefreshException = XgAppUtil.isProfileUpdatedThrows();
        } catch (Throwable e) {
            e.printStackTrace();
            // The flag is set before rethrowing so the finally still clears the caches after a
            // failed check.
            throwRefreshException = true;
            throw new RefreshFailedException(e.toString());
        } finally {
            if (throwRefreshException) {
                // start is reset here, so when caches are cleared, the "Profile update check"
                // entry below measures from the start of clearing rather than from the check.
                start = System.currentTimeMillis();
                ScreenUtils.clearCachedScreenData();
                ProjectSelector.destroyCache();
                long end = System.currentTimeMillis();
                SystemLogUtils.writePerformanceLog("Cache clear", end - start);
            }
            long end = System.currentTimeMillis();
            SystemLogUtils.writePerformanceLog("Profile update check", end - start);
        }
    }

    /**
     * Closes any dialog, builds the update-profile dialog with the exception's message, and shows
     * it. The previous screen is destroyed only after the new GUI is shown.
     */
    private static void showUpdateProfileError(Throwable t) {
        DialogUtils.closeDialog();

        Screen bscreen = ScreenManager.getUIFramework().getCurrentScreen();
        DialogUtils.createUpdateProfileDialog(ExceptionHandler.getExceptionErrMsg(t));
        ScreenManager.getUIFramework().showGUI();

        if (bscreen != null) {
            bscreen.destroyGUI();
        }
    }

    /**
     * Unlocks power but locks SDK apps and standard functions, closes dialogs and shows the auth
     * screen. The processing dialog is closed last, after the screen change.
     */
    private static void returnToAuthScreen() {
        XGPLockMachineState.unlockPower();
        XGPLockMachineState.lockSdkjApl();
        XGPLockMachineState.lockStdFunc();
        DialogUtils.closeDialog();
        AuthScreen.changeScreen(false);
        DialogUtils.closeProcessingDialog();
    }

    /**
     * Lazily cached Class objects filled by loadClassForName. logClass2 and baseClass are log tags
     * for this class and the base handler.
     */
    private static Class logClass2;
    private static Class baseClass;
    /**
     * Monitor shared by requestLogin, requestLogout and PriorAppSwitchThread, so login, logout and
     * the post-login switch never run at the same time.
     */
    static Class managerClass;
    /**
     * Monitor used by class b's acquireLock and releaseLock.
     */
    static Class lockClass;
}
