package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.Iceland;
import com.velralio.iceland.embedded.api.IcelandImpl;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.iceland.embedded.api.notify.NotifyEvent;
import com.velralio.iceland.embedded.api.notify.NotifyService;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalAppUtil;
import com.velralio.ris.xgp.sdip.apl.aplsw.ExternalApplication;
import com.velralio.ris.xgp.sdip.apl.aplsw.RequestVisible;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;

import jp.co.velralio.dsdk.util.PowerMode;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.ExternalAuthAdapter;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.screen.AuthScreenUtils;
import jp.co.velralio.xgp.sdip.apl.uiaction.ProjectSelector;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;

import org.apache.commons.lang.StringUtils;

/**
 * This class is responsible for handling authentication process.<br>
 * 
 */
public class IcelandAutheUtil {

    /**
     * Utility holder with only static members; the private constructor keeps it from being
     * instantiated.
     */
    private IcelandAutheUtil() {
        // nothing to do.
    }

    /** Read-Mode permission ID array for Copy service. */
    public static final String[] _PERMISSION_COPY = new String[] {
            "copymonocolor", "copymonochro", "copytwin", "copyfull", "copyauto" };

    /** Read-Mode permission ID array for Printer service. */
    public static final String[] _PERMISSION_PRINT = new String[] {
            "printfull", "printmono" };

    /** Read-Mode permission ID array for Document service. */
    public static final String[] _PERMISSION_DOCSERVER = new String[] {
        "otherdocument" };

    /** Read-Mode permission ID array for Scanner service. */
    public static final String[] _PERMISSION_SCANNER = new String[] {
    "otherscanner" };

    // FAX
    public static final String[] _PERMISSION_FAX = new String[] {
        "otherfax" };

    /**
     * UIParts InputPanel action status.
     */
    private static boolean actionStarted = false;

    /**
     * Lock Object for panel event.
     */
    private static final Object panelEventLock = new Object();

    /**
     * Lock UIPartsFramework.
     * @return UIPartsFramework lock obtain result.
     */
    public static boolean lockPanelEvent() {
        // actionStarted is read and written only under this lock, so a lock and an unlock on
        // different threads cannot interleave.
        synchronized (panelEventLock) {
            // Calling this again while already locked does not start a second action and still
            // reports true.
            if (!actionStarted) {
                // startAction may refuse; the flag then stays false and the caller gets false.
                actionStarted = UIPartsSystem.getInstance().startAction();
            }
            return actionStarted;
        }
    }

    /**
     * Unlock UIPartsFramework.
     */
    public static void unlockPanelEvent() {
        // The unlock runs under the same lock as lockPanelEvent, so it only ends an action this
        // class started.
        synchronized (panelEventLock) {
            // endAction is called only if a previous lock succeeded, so an extra unlock does
            // nothing.
            if (actionStarted) {
                UIPartsSystem.getInstance().endAction();
                actionStarted = false;
            }
        }
    }

    /** GC Key of priorAppSpec. */
    public static final String _GCKEY_PRIOR_APP_SPEC = "local.auth.login.priorAppSpec";

    /** GC KEY indicating priorAppSpec for guest user. */
    public static final String GC_KEY_RIS_AUTH_GUEST_LOGIN_PRIORAPPSPEC = "ris.auth.guest.login.priorAppSpec";

    /**
     * Check whether this application can perform login process.<br> 
     * 
     * This class requests showing XIcon screen, 
     * and check the login condition after the XIcon screen is shown.
     * 
     * @param  isAuthScreenFlow true:This request is caused by AuthScreen flow, 
     *                          false:This request is coused by other event.<br>
     * @return true:This application can perform login process, false:This application cannot perform login process.<br>
     */
    public static boolean cehckLoginCondition(boolean isAuthScreenFlow) {
        
        boolean isReady = false;
        boolean isVisible = false;

        // Visibility is requested only for the AuthScreen flow and only when the GC setting
        // enables it; otherwise the current visibility alone decides.
        if (isAuthScreenFlow //
                && GCAdapter.getBooleanWithFullId("common.auth.login.requestvisible")) {
            isVisible = waitUntilVisible();
        }

        // Either the wait succeeded or the Xlet was already visible; a visible Xlet alone is still
        // not enough, because isLoginReady must also pass.
        if (isVisible || XGPSystem.isVisibleOwnXlet()) {
            if (isLoginReady()) {
                isReady = true;
            }
        }

        return isReady;
    }

    /**
     * Check whether this application can perform logout process.<br> 
     * 
     * This class requests showing XIcon screen, 
     * and check the logout condition after the XIcon screen is shown.
     * 
     * @param  isClickedLogoutKey true:This request is caused by Logout Key, 
     *                          false:This request is coused by other event.<br>
     * @return true:This application can perform logout process, false:This application cannot perform logout process.<br>
     */
    public static boolean checkLogoutCondtion(boolean isClickedLogoutKey) {

        boolean ret = false;
        boolean isVisible = false;

        // Visibility is requested only for the logout key and only when the GC setting enables it.
        if (isClickedLogoutKey
                && GCAdapter.getBooleanWithFullId("common.auth.logout.requestvisible")) {
            isVisible = waitUntilVisible();
        }

        // Logout has no further readiness check: being visible is enough.
        if (isVisible || XGPSystem.isVisibleOwnXlet()) {
            ret = true;
        }

        return ret;
    }

    /**
     * It is <code>true</code> when guest user has login completely.
     * 
     * @return It is <code>true</code> when guest user has login completely.
     */
    public static boolean isLoggedInGuestUser() {
        boolean isGuest = false;

        /* Get UserInfo. */
        UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();

        /* Check user. */
        if (userInfo != null) {
            // The method attribute decides guest status; a null attribute simply counts as not
            // guest.
            String authMethod = userInfo.getAttribute("ice.auth.method");
            if ("ice.auth.method.guest".equals(authMethod)) {
                isGuest = true;
            }
        }
        return isGuest;
    }

    /**
     * It is <code>true</code> when login has been completed as normal user mode.
     * 
     * @return It is <code>true</code> when login has been completed as normal user mode.
     */
    public static boolean isLoggedInNormalUser() {
        boolean isAuthOK = false;

        // A missing panel session is logged and treated as not logged in, instead of throwing
        // later on getUserInfo.
        if (IcelandManager.getPanelSession() == null) {
            StateLogUtil.getInstance().writeLog("SFM-E", "Can't get PanelSession.", //
                    IcelandAutheUtil.class.getSimpleName(), //
                    "isLoggedInNormalUser");
            return isAuthOK;
        }

        /* Get UserInfo. */
        UserInfo userInfo = IcelandManager.getPanelSession().getUserInfo();

        /* Check user. */
        if (userInfo != null) {
            /* Check guest user. */
            boolean isGuest = isLoggedInGuestUser();

            // A guest login counts as a normal login only when the guest normal-mode GC flag is
            // set.
            if (!isGuest //
                    || (isGuest && isNormalLoginForGuest())) {
                isAuthOK = true;
            }
        }
        return isAuthOK;
    }

    /**
     * Acquire prior application.
     * 
     * @return null or ExternalApplication
     */
    public static ExternalApplication getPriorExternalApplication() {
        /* Default is null. */
        ExternalApplication priorApp = null;

        /* Check guest user. */
        boolean isGuest = isLoggedInGuestUser();
        // The else branch can never run, because isGuest is either true or false; both GC lookups
        // default to an empty array.
        String[] priorAppSpec;
        if (!isGuest) {
            /* Get prior application. */
            priorAppSpec = GCAdapter.getStringArrayWithFullId(_GCKEY_PRIOR_APP_SPEC, new String[0]);

        } else if (isGuest) {
            /* Get prior application for guest user. */
            priorAppSpec = getGuestPriorAppSpec();

        } else {
            /* Default is no-specified. */
            priorAppSpec = new String[0];
        }

        /* Check length of AppSpec. */
        if (priorAppSpec.length == 3) {
            /* Get enum of type of external application. */
            ExternalApplication.ExtAppType extAppType = ExternalAppUtil.getExtAppType(priorAppSpec[0]);

            /* Get external application. */
            priorApp = ExternalAppUtil.getExternalApplication(extAppType, priorAppSpec[1], priorAppSpec[2]);

        }

        return priorApp;
    }

    /**
     * Check permission.
     * 
     * @param userInfo User info.
     * @param permission Permission id array.
     * @return Permission result.
     */
    public static boolean hasPermission(final UserInfo userInfo, final String[] permission) {
        boolean result = false;

        // A null user or a null permission array always gives false.
        if ((userInfo != null) && (permission != null)) {

            // An empty permission array means nothing is required, so it counts as granted.
            if (permission.length > 0) {

                // Any single matching permission is enough; the loop stops at the first match.
                for (int index = 0; index < permission.length; ++index) {

                    if (userInfo.hasPermission(permission[index])) {
                        result = true;
                        break;
                    }
                }

            } else {
                result = true;
            }

        }

        return result;
    }

    /**
     * Check rule.
     * 
     * @param userInfo User info.
     * @param rule rule id.
     * @return Permission result.
     */
    public static boolean hasRule(final UserInfo userInfo, final String rule) {
        boolean result = false;

        // A null user or null rule gives false without asking UserInfo.
        if ((userInfo != null) && (rule != null)) {
            result = userInfo.hasRule(rule);
        }

        return result;
    }

    /**
     * Get login user name.
     * 
     * @param userInfo User info.
     * @return Login user name.
     */
    public static String getLoginUserName(final UserInfo userInfo) {
        // The recommended name is preferred, with "name" as the fallback; the method can still
        // return null if neither is set. userInfo must not be null.
        String userName = userInfo.getAttribute("user.recommendname");
        if (userName == null) {
            userName = userInfo.getAttribute("name");
        }
        return userName;
    }

    /**
     * Request visible and Waits util the Xlet becomes visible.
     * 
     * @return true:This application has become visible, false:This application didn't become visible.
     */
    static boolean waitUntilVisible() {
        // isRequested starts as true, so an Xlet that is already visible skips the request and
        // goes straight to the polling loop.
        boolean isRequested = true;
        boolean isVisible = false;

        if (!XGPSystem.isVisibleOwnXlet()) {
            /* Request Visible. */
            isRequested = RequestVisible.requestVisible();
        }

        if (isRequested) {
            /* Wait util the Xlet becomese visible. */

            long defaultTrialCnt = 15;
            long maxCount = GCAdapter.getLongWithFullId("common.auth.waitvisible.trialcount", defaultTrialCnt);
            // A trial count below 1 falls back to 15, so the loop always polls at least once.
            if (1 > maxCount) {
                maxCount = defaultTrialCnt;
            }

            long defaultSleep = 300;
            long sleepTime = GCAdapter.getLongWithFullId("common.auth.waitvisible.sleep", defaultSleep);
            // A negative sleep falls back to 300 ms, while 0 is kept. With the defaults, the wait
            // lasts at most about 15 x 300 ms = 4.5 s.
            if (0 > sleepTime) {
                sleepTime = defaultSleep;
            }

            for (long count = 0; count < maxCount; count++) {
                if (XGPSystem.isVisibleOwnXlet()) {
                    isVisible = true;
                    break;
                }

                // An interrupted sleep is ignored and polling goes on, so the interrupt flag is
                // lost.
                try {
                    Thread.sleep(sleepTime);
                } catch (Throwable e) {
                    // nothing
                }
            }
        }
        return isVisible;
    }

    /**
     * Check whether this application can perform login process.
     * 
     * @return true:This application can perform login process, false:This application cannot perform login process.<br>
     */
    private static boolean isLoginReady() {

        // If the power-mode or screen query throws an IOException, the method reports not ready.
        boolean isReady = false;
        
        try {
            /* Normal mode or not? */
            boolean isNormalMode = (PowerMode.getInstance().getEnergyStatus() == 1);

            /* AuthScreen shown? */
            Screen cScreen = ScreenManager.getUIFramework().getCurrentScreen();
            // Login is allowed only while the screen with ID "AuthScreen" is the current one.
            boolean isAuthScreen = (cScreen != null) && "AuthScreen".equals(cScreen.getScreenID());

            /* SKB shown? */
            boolean isSkbShown = (!AuthScreenUtils.KBD_SHOWN);

            /* Logout process for this application was called during Power Off. */
            boolean isCalledLogoutDuringPowerOff = ExternalAuthAdapter.isCalledLogoutDuringPowerOff();
            
            // All five conditions are computed before logging, so each attempt records every
            // factor even when the first one fails.
            boolean isOpePanelLimited = XGPSystem.isOpePanelLimited();

            /* Print the result. */
            Log.log(IcelandAutheUtil.class, "PowerMode normal ? " + isNormalMode);
            Log.log(IcelandAutheUtil.class, "AuthScreen       ? " + isAuthScreen);
            Log.log(IcelandAutheUtil.class, "SKB not shown    ? " + isSkbShown);
            Log.log(IcelandAutheUtil.class, "IncompleteLogout ? " + isCalledLogoutDuringPowerOff);
            Log.log(IcelandAutheUtil.class, "OpPanelLimited   ? " + isOpePanelLimited);

            // Every condition must hold; any single one that fails blocks login.
            if (isNormalMode //
                    && isAuthScreen //
                    && isSkbShown //
                    && !isCalledLogoutDuringPowerOff //
                    && !isOpePanelLimited) {
                isReady = true;
            }
        } catch (UnknownHostException e) {
            // don't care
        } catch (IOException ie) {
            // don't care
        }
        return isReady;
    }

    /**
     * Check flag of enabling of guest normal login mode.
     * 
     * @return It is <code>true</code> when normal mode.
     */
    public static boolean isNormalLoginForGuest() {
        // A missing setting means guest logins never count as normal logins.
        return GCAdapter.getBooleanWithFullId("ris.auth.guest.login.normalMode", false);
    }

    /**
     * Check flag of availability of scan project for guest user.
     * 
     * @return It is <code>true</code> when scan project is available.
     */
    public static boolean availabelScanProjectForGuest() {
        // A missing setting leaves scan projects available to guests.
        return GCAdapter.getBooleanWithFullId("ris.auth.guest.login.availableScanProject",
        // Not specified, enable it.
                true);
    }

    /**
     * Get AppSpec of prior application for guest user.
     * 
     * @return AppSpec.<br>
     */
    private static String[] getGuestPriorAppSpec() {
        return GCAdapter.getStringArrayWithFullId(GC_KEY_RIS_AUTH_GUEST_LOGIN_PRIORAPPSPEC, new String[0]);
    }

    /**
     * Check flag of enabling of XGP Screen Mirroring(SPM).
     * 
     * @return It is <code>true</code> when Xlet is SPM and SPM will be 
     * displayed even user has guest account while scan and copy screen is invisible.
     */
    public static boolean isEnableHotSpotForSpm() {

        boolean result = false;
        String[] priorAppSpec = getGuestPriorAppSpec();

        // True only for the exact guest spec xlet/name/spm with guest normal login on and guest
        // scan projects off.
        if (priorAppSpec != null && priorAppSpec.length == 3 && //
                "xlet".equals(priorAppSpec[0]) && //
                "name".equals(priorAppSpec[1]) && //
                "spm".equals(priorAppSpec[2]) && //
                isNormalLoginForGuest() && //
                !availabelScanProjectForGuest()) {
            result = true;
        }
        return result;
    }

    /**
     * Check whether request visible in Logout process.
     * 
     * @return true:Request visible, false:No need request visible.
     */
    static boolean isLogoutRequestVisible() {
        return GCAdapter.getBooleanWithFullId("common.auth.logout.requestvisible");
    }

    /**
     * Admin Authentication use this function.
     * @param language Authentication language.
     */
    public static void changeLocale(final Language language) {
        // A new IcelandImpl is created on each call just to reach the notify service.
        Iceland iceland = new IcelandImpl();
        NotifyService service = iceland.getNotifyService();
        String lang = language.getLocale();
        Locale locale;
        // The equals call runs before the null test, so a null locale string throws instead of
        // falling back to en_US.
        if (lang.equals("") || lang == null) {
            locale = new Locale("en", "US");
        } else {
            // The locale must have the form language_country; a string without "_" makes parts[1]
            // fail.
            String[] parts = StringUtils.split(lang, "_");
            locale = new Locale(parts[0], parts[1]);
        }
        service.notify(new NotifyEvent("changeUserLocale", locale));
        // The project cache is cleared after the locale change, so cached entries are rebuilt for
        // the new locale.
        ProjectSelector.destroyCache();
    }

    /**
     * Secondary pin check.
     * @param pin1 Original pin.
     * @param pin2 PinCheck
     * @return  true=pin authentication, false=pin authentication fail.
     */
    public static boolean checkSecPin(final String pin1, final String pin2) {
        // pin1 must not be null; a null pin2 just gives false.
        if (pin1.equals(pin2)) {
            return true;
        } else {
            return false;
        }
    }
    
}
