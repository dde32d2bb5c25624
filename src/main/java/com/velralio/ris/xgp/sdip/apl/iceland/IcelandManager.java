/*
 * Tracks the panel user's session with the embedded authentication service and mirrors it into the
 * application's single sign-on. start() creates the service, takes its panel session and registers
 * a session listener and a status listener, and stop() removes them and clears the references. The
 * session listener runs a two-state machine. A login event records whether a normal user is in and
 * whether PIN login is enabled, and a logout event ends the sign-on and resets the PIN data.
 * notifyAuthLogin sets the loggedIn flag and notifyAuthLogout clears it.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.AutheCardID;
import com.velralio.iceland.embedded.api.IceIllegalStateException;
import com.velralio.iceland.embedded.api.Iceland;
import com.velralio.iceland.embedded.api.IcelandImpl;
import com.velralio.iceland.embedded.api.LoginEvent;
import com.velralio.iceland.embedded.api.LogoutEvent;
import com.velralio.iceland.embedded.api.RegisterLanguageException;
import com.velralio.iceland.embedded.api.RegisterPasscodeException;
import com.velralio.iceland.embedded.api.Session;
import com.velralio.iceland.embedded.api.SessionEvent;
import com.velralio.iceland.embedded.api.SessionListener;
import com.velralio.iceland.embedded.api.UserInfo;
import com.velralio.ris.xgp.sdip.apl.debug.Log;
import com.velralio.ris.xgp.sdip.apl.system.LogoutAutoRetryListener;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.DialogUtils;
import jp.co.velralio.xgp.sdip.apl.util.StateLogUtil;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;

public class IcelandManager
{

    /**
     * Turns the panel session's login and logout events into state changes; all its state is
     * static, so every instance shares one current state and one normal-user flag.
     */
    public static class SessionEventState implements SessionListener
    {
        private final class LoginState extends State
        {

            public final State execute()
            {
                // Only a normal user gets the PIN setting read from the system configuration;
                // otherwise the PIN flag keeps its last value, which starts false and is reset to
                // false by every logout state.
                if (IcelandAutheUtil.isLoggedInNormalUser())
                {
                    setNormalUserLoggedIn(true);
                    IcelandManager.setPinLoginAvailable(IcelandManager.currentIceland().getSystemConfiguration().getAuthSettings().isEnablePINLogin());
                } else
                {
                    setNormalUserLoggedIn(false);
                }
                return null;
            }

            public final String getName()
            {
                return "LoginState";
            }

            public LoginState(State state)
            {
                super(null);
            }
        }

        private final class LogoutState extends State
        {

            public final State execute()
            {
                // Holding the IcelandManager.class lock keeps this logout from interleaving with
                // requestLogin, start() and stop(), which take the same lock.
                synchronized (IcelandManager.class)
                {
                    // The logout work runs only when a sign-on was notified and a normal user was
                    // logged in; otherwise only the PIN data below is reset.
                    if (IcelandManager.isLoggedIn() && IcelandManager.SessionEventState.isNormalUserLoggedIn())
                    {
                        // endAction in finally is called only when this startAction returned true,
                        // so an action is ended only if this call started it.
                        boolean actionStarted = UIPartsSystem.getInstance().startAction();
                        try
                        {
                            DialogUtils.showLogoutProcessDialog();
                            if (IcelandAutheUtil.isLogoutRequestVisible())
                            {
                                IcelandAutheUtil.waitUntilVisible();
                            }
                            // Billing codes are cleared and the UI language goes back to the
                            // start-up language before the sign-on is ended.
                            BillingCodeInfo.getInstance().clearAll();
                            XgAppUtil.changeAppLanguage(XGPSystem.getStartupAppLanguage().getLocale());
                            IcelandManager.notifyAuthLogout();
                        }
                        catch (Throwable throwable)
                        {
                            // Any Throwable is logged and swallowed, so the dialog is still
                            // closed, the PIN data is still reset and the state change itself
                            // still completes.
                            SystemLogUtils.writeSystemLog("info", "LogoutState", "execute()", (new StringBuffer()).append("Failed to execute logout event.").append(throwable.getMessage()).toString(), 0, 0, false, "sdipesac");
                            throwable.printStackTrace();
                        }
                        finally
                        {
                            DialogUtils.closeProcessingDialog();
                            if (actionStarted)
                            {
                                UIPartsSystem.getInstance().endAction();
                            }
                        }
                    }
                    // Reset on every logout event, whether or not the logout work ran, so
                    // getCurrentUserPin reads the next user's PIN afresh.
                    IcelandManager.setPinLoginAvailable(false);
                    IcelandManager.setCurrentUserPin(null);
                }
                return null;
            }

            public final String getName()
            {
                return "LogoutState";
            }

            public LogoutState(State state)
            {
                super(null);
            }
        }

        /**
         * A state's execute() does its work and may return a next state; transit() allows a move
         * when the target is in this state's transition list or a parent allows it.
         */
        public abstract class State
        {

            public void addTransition(State state)
            {
                _transitions.add(state);
            }

            public abstract State execute();

            public abstract String getName();

            public State getParent()
            {
                return parent;
            }

            public boolean transit(State state)
            {
                Log.log(getClass(), (new StringBuffer()).append("transit current : ").append(getName()).toString());
                Log.log(getClass(), (new StringBuffer()).append("transit next : ").append(state.getName()).toString());
                boolean transitable = _transitions.contains(state);
                // Parents are asked in turn up the chain, so a state inherits its ancestors'
                // transitions.
                if (!transitable && parent != null)
                    transitable = parent.transit(state);
                Log.log(getClass(), (new StringBuffer()).append("transitable : ").append(transitable).toString());
                return transitable;
            }

            private State parent;
            protected List _transitions;

            public State(State state)
            {
                _transitions = new ArrayList();
                parent = state;
            }
        }


        private static State currentState;
        public static State _LOGOUT;
        public static State _LOGIN;
        private static boolean normalUserLoggedIn = false;

        /**
         * Static synchronized, so events are handled one at a time. Each step is first checked
         * against the current state's transitions; with only _LOGIN and _LOGOUT linked to each
         * other, a second logout while in _LOGOUT throws IOException before anything runs. The
         * loop follows each returned state until execute() returns null; both states return null,
         * so one step is taken. currentState changes only after execute() returns, so an exception
         * from it leaves the old state.
         */
        private static synchronized State changeState(State state) throws IOException
        {
            State current = currentState;
            State execute;
            // Follow the chain of states returned by execute() until none is left
            for (State nextState = state; nextState != null; nextState = execute)
            {
                if (!currentState.transit(nextState))
                    throw new IOException((new StringBuffer()).append("Failed to change state. ").append(currentState.getName()).append(" -> ").append(nextState.getName()).toString());
                execute = nextState.execute();
                currentState = nextState;
            }

            // Logs the move from the state held at entry to the final one, e.g. LogoutState ->
            // LoginState.
            StateLogUtil.getInstance().writeLog("SFM-E", (new StringBuffer()).append(current.getName()).append(" -> ").append(currentState.getName()).toString(), "SessionEventState", "changeState");
            return currentState;
        }

        public static State getCurrentState()
        {
            return currentState;
        }

        /**
         * True for the current state or one of its ancestors; the states built here have no
         * parent, so only the current state itself gives true.
         */
        public static boolean isExist(State state)
        {
            if (!currentState.equals(state))
            {
                for (State state1 = currentState; state1 != null; state1 = state1.getParent())
                    if (state1.equals(state))
                        return true;

                return false;
            } else
            {
                return true;
            }
        }

        /**
         * A failed transition is logged, not thrown, so no Exception reaches the session that
         * delivered the event.
         */
        public void login(LoginEvent event)
        {
            try
            {
                changeState(_LOGIN);
            }
            catch (Exception e)
            {
                SystemLogUtils.writeSystemLog("info", "IcelandManager", "login(LoginEvent)", (new StringBuffer()).append("Failed to change login event state.").append(e.getMessage()).toString(), 0, 0, false, "sdipesac");
            }
        }

        public void logout(LogoutEvent event)
        {
            // Entry and exit times bracket the change, which can block while the logout dialog and
            // clean-up run.
            Log.log(this, (new StringBuffer()).append("logout event enter at ").append(System.currentTimeMillis()).toString());
            try
            {
                changeState(_LOGOUT);
            }
            catch (Exception e)
            {
                SystemLogUtils.writeSystemLog("info", "IcelandManager", "logout(LogoutEvent)", (new StringBuffer()).append("Failed to change logout event state.").append(e.getMessage()).toString(), 0, 0, false, "sdipesac");
            }
            Log.log(this, (new StringBuffer()).append("logout event exit at ").append(System.currentTimeMillis()).toString());
        }

        static boolean isNormalUserLoggedIn()
        {
            return normalUserLoggedIn;
        }

        static boolean setNormalUserLoggedIn(boolean loggedIn)
        {
            normalUserLoggedIn = loggedIn;
            return loggedIn;
        }

        SessionEventState()
        {
        }

        public void notifyStatus(SessionEvent event)
        {
        }

        /**
         * The states are inner classes, so each is built through its own SessionEventState. They
         * are linked both ways and the machine starts in _LOGOUT, so a logout event before any
         * login fails the transition check and is only logged.
         */
        static 
        {
            _LOGOUT = (new SessionEventState()).new LogoutState(null);
            _LOGIN = (new SessionEventState()).new LoginState(null);
            _LOGOUT.addTransition(_LOGIN);
            _LOGIN.addTransition(_LOGOUT);
            currentState = _LOGOUT;
        }
    }


    private IcelandManager()
    {
    }

    public static Iceland getIceland()
    {
        return iceland;
    }

    public static Session getPanelSession()
    {
        return panelSession;
    }

    static boolean isLoggedIn()
    {
        return loggedIn;
    }

    public static boolean isPinLoginAvailableWhileLogin()
    {
        return pinLoginAvailable;
    }

    /**
     * Copies the user's attributes into the sign-on user info and sends a login notification. Null
     * attributes are left unset. A password that fails to decode is left out with a stack trace,
     * and the login still goes ahead. loggedIn is set only when the notification returns without
     * AuthEventException.
     */
    static void notifyAuthLogin(UserInfo userinfo)
        throws AuthEventException
    {
        jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.UserInfo authUserInfo = new jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.UserInfo();
        String userName;
        if ((userName = userinfo.getAttribute("user.username")) != null)
            authUserInfo.setUserName(userName);
        // The password is stored encoded in this attribute
        String encodedPassword;
        if ((encodedPassword = userinfo.getAttribute("satoru")) != null)
        {
            try
            {
                authUserInfo.setPassword(String.valueOf(DesBase64Decoder.decode(encodedPassword)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        String email;
        if ((email = userinfo.getAttribute("email")) != null)
            authUserInfo.setEmailAddress(email);
        String homeFolder;
        if ((homeFolder = userinfo.getAttribute("user.homefolder")) != null)
            authUserInfo.setHomeDirectory(homeFolder);
        // The full name, possibly null, goes to login() as its own argument and is not set on
        // authUserInfo.
        String fullName = userinfo.getAttribute("user.fullname");

        // Extra attributes come from a configured list of attribute names; each one present on the
        // user is copied under the same key, and missing ones are skipped.
        Map optionalInfo = new HashMap();
        String optionalInfoKeys[] = GCAdapter.getStringArrayWithFullId("ris.xg-apl.sso.principal.optionalInfo");
        for (int i = 0; i < optionalInfoKeys.length; i++)
        {
            String key = optionalInfoKeys[i];
            String value;
            if ((value = userinfo.getAttribute(key)) != null)
                optionalInfo.put(key, value);
        }

        String domain;
        // Stored under the key "domain", replacing any value that a configured key of that name
        // put there.
        if ((domain = userinfo.getAttribute("user.domain")) != null)
            optionalInfo.put("domain", domain);
        new AuthEventNotification().login("iceland", fullName, email, homeFolder, optionalInfo, authUserInfo.getAllValue());
        loggedIn = true;
    }

    /**
     * Ends the single sign-on of the panel user into the application (the AuthEventNotification
     * log-in of notifyAuthLogin), unless the session's log-out event has already ended it.
     */
    public static void ssoLogout()
    {
        if (isLoggedIn())
        {
            notifyAuthLogout();
        }
    }

    /**
     * The finally block clears loggedIn and stops a running log-out retry timer even when
     * forceLogout fails. Because of this, a later logout state or ssoLogout does not repeat the
     * notification.
     */
    static void notifyAuthLogout()
    {
        try
        {
            new AuthEventNotification().forceLogout();
        }
        catch (AuthEventException e)
        {
            e.printStackTrace();
        }
        finally
        {
            loggedIn = false;
            if (LogoutAutoRetryListener.getInstance().isStarted())
            {
                LogoutAutoRetryListener.getInstance().stopLogoutAutoRetryTimer();
            }
        }
    }

    static Iceland currentIceland()
    {
        return iceland;
    }

    public static void setCurrentUserPin(String pin)
    {
        currentUserPin = pin;
    }

    /**
     * Caches the PIN on first use. It takes the user's pincode attribute if present, otherwise a
     * resource string in the current app language, and keeps it until setCurrentUserPin(null),
     * which each logout state calls. The panel session is dereferenced, so start() must have run
     * before the first uncached call.
     */
    public static String getCurrentUserPin()
    {
        if (currentUserPin == null)
        {
            String pinCode = getPanelSession().getUserInfo().getAttribute("user.pincode");
            if (pinCode == null)
            {
                currentUserPin = XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_1204_3", XgSDiPApplication.getAppInforMgr().getAppLanguage());
            } else
            {
                currentUserPin = pinCode;
            }
        }
        return currentUserPin;
    }

    /**
     * False before start() or after stop(); otherwise the passcode-login setting.
     */
    public static boolean isEnableSecondaryPinLogin()
    {
        if (iceland == null)
        {
            return false;
        }
        return iceland.getSystemConfiguration().getAuthSettings().isEnablePasscodeLogin();
    }

    public static boolean isSecondaryPinRegistered(String cardId)
        throws IceIllegalStateException, RegisterPasscodeException
    {
        if (iceland == null)
        {
            return false;
        }

        // Returns false without asking the service for a null or empty card id.
        if ((cardId == null) || ("".equals(cardId)))
        {
            return false;
        }

        AutheCardID autheCardId = new AutheCardID(cardId);
        return iceland.isPasscodeRegistered(autheCardId);
    }

    /**
     * Does nothing before start(). On either failure it writes a system error log and a state log,
     * then rethrows the same exception.
     */
    public static void registerUserLanguage(String user, String locale)
        throws RegisterLanguageException
    {
        if (iceland == null)
        {
            return;
        }

        try
        {
            iceland.registerLanguage(user, locale);

            StateLogUtil.getInstance().writeLog("SFM-E", "Success to register selected language for AAM-S.", "IcelandManager", "registerUserLanguage");
        }
        catch (IceIllegalStateException e)
        {
            SystemLogUtils.writeSystemLog("error", "IcelandManager", "registerUserLanguage", "Failed to register selected language for AAM-S. " + e.getMessage(), 0, 0, "sdipesac");

            StateLogUtil.getInstance().writeLog("SFM-E", "Failed to register selected language for AAM-S.", "IcelandManager", "registerUserLanguage");

            throw e;
        }
        catch (RegisterLanguageException e)
        {
            SystemLogUtils.writeSystemLog("error", "IcelandManager", "registerUserLanguage", "Failed to register selected language for AAM-S. " + e.getErrorCode() + " " + e.getMessage(), 0, 0, "sdipesac");

            StateLogUtil.getInstance().writeLog("SFM-E", "Failed to register selected language for AAM-S.", "IcelandManager", "registerUserLanguage");

            throw e;
        }
    }

    static boolean setPinLoginAvailable(boolean available)
    {
        pinLoginAvailable = available;
        return available;
    }

    /**
     * A non-null sessionListener marks a started manager, so a second call creates nothing. stop()
     * removes the two listeners in reverse order.
     */
    public static void start()
    {
        synchronized (IcelandManager.class)
        {
            if (sessionListener == null)
            {
                iceland = new IcelandImpl();
                panelSession = iceland.getPanelSession();
                sessionListener = new SessionEventState();
                panelSession.addSessionListener(sessionListener);
                statusListener = new IcelandStatusListener();
                iceland.addIcelandListener(statusListener);
            }
        }
    }

    public static void stop()
    {
        synchronized (IcelandManager.class)
        {
            if (sessionListener != null)
            {
                iceland.removeIcelandListener(statusListener);
                statusListener = null;

                panelSession.removeSessionListener(sessionListener);
                sessionListener = null;
                panelSession = null;
                // After this, getIceland() and getPanelSession() return null and the null-guarded
                // methods return their defaults.
                iceland = null;
            }
        }
    }

    /**
     * Set by start() and cleared by stop(); loggedIn tracks whether a sign-on notification is
     * outstanding.
     */
    private static Iceland iceland = null;
    private static Session panelSession = null;
    private static SessionListener sessionListener = null;
    private static boolean loggedIn = false;

    private static IcelandStatusListener statusListener = null;
    /**
     * Both reset by every logout state.
     */
    private static boolean pinLoginAvailable = false;

    private static String currentUserPin = null;
}
