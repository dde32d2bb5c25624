/*
 * Combines several child JAAS LoginModules into one. initialize takes a ModuleInfo array from the
 * options under MODULEINFO_KEY, creates each child class by reflection, keeps the children by auth
 * type, and then lets the subclass initialize them. login, commit, abort and logout each go
 * through invokeModules, which calls the same-named method on every child in array order and
 * records the first REQUIRED and the first OPTIONAL failure. The subclass's selectError decides
 * which failure, if any, is thrown. The loginSucceeded and committed flags carry state between
 * phases, so commit and abort only act after a login that returned normally.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jp.co.velralio.xgp.common.util.ExceptionHelper;

public abstract class GroupLoginModule implements LoginModule
{
    /**
     * Method names that invokeModules matches against each child's public methods.
     */
    protected static final String LOGIN_METHOD = "login";
    protected static final String COMMIT_METHOD = "commit";
    protected static final String ABORT_METHOD = "abort";
    protected static final String LOGOUT_METHOD = "logout";

    private CallbackHandler        callbackHandler;
    /**
     * Empty until initialize replaces it, so invokeModules loops zero times if called before
     * initialize.
     */
    private ModuleInfo[]           moduleInfos  = new ModuleInfo[0];
    /**
     * Set true only when login's invokeModules returns without throwing, and reset by clearState.
     */
    private boolean                loginSucceeded = false;
    private boolean                committed      = false;
    /**
     * First failure from a REQUIRED child; it is only set while null, so it stays until clearState
     * runs, even across phases.
     */
    private LoginException         loginError = null;
    /**
     * First failure from an OPTIONAL child, kept under the same rule as loginError.
     */
    private LoginException         optionalError = null;
    /**
     * Child instances keyed by auth type; a repeated auth type replaces the earlier instance, and
     * both moduleInfos entries then resolve to that one object.
     */
    private final Map           loginModules = new HashMap();
    /**
     * Map passed to initialize, used by invokeModules to find or create the ResultCollector.
     */
    private Map                 sharedState  = null;

    /**
     * Get target LoginModule.
     * 
     * @param authType the name of LoginModule.
     * @return target LoginModule.
     */
    protected LoginModule getLoginModule(final String authType) {
        // Returns null for an auth type that initialize did not register.
        return (LoginModule) loginModules.get(authType);
    }

    /** {@inheritDoc} */
    /**
     * login module abort.<br>
     * Process abort with child login modules.
     * 
     * @return abort result.
     * @throws LoginException
     */
    public final boolean abort() throws LoginException {
        // Without a successful login, no child is called and false is returned; before commit the
        // children are aborted; after commit logout runs, and its clearState makes the returned
        // value false.
        if (!loginSucceeded) {
            AuthenticationLog.debug("Login is not succeeded. Abort Failed!");
            return false;
        } else if (!committed) {
            invokeModules(ABORT_METHOD);
        } else {
            AuthenticationLog.debug("Abort after commit succeed.");
            logout();
        }
        return loginSucceeded;
    }

    /** {@inheritDoc} */
    /**
     * login module commit.<br>
     * Process commit with child login modules.
     * 
     * @return commit result.
     * @throws LoginException
     */
    public final boolean commit() throws LoginException {
        // Reset first so that a throwing invokeModules leaves committed false; invokeModules also
        // clears state before it throws.
        committed = false;
        if (!loginSucceeded) {
            AuthenticationLog.debug("Login is not succeeded. Commit Failed!");
            return committed;
        } else {
            AuthenticationLog.debug("Commiting.");
            invokeModules(COMMIT_METHOD);
            AuthenticationLog.debug("Commit succeeded.");
            committed = true;
        }
        return committed;
    }

    /** {@inheritDoc} */
    /**
     * login module initialize.<br>
     * Generate child login modules.
     * 
     * @param subject the subject will be authenticated.
     * @param callbackHandler the object that communicate with user.
     * @param sharedState the object that contain status information.
     * @param options option information described by configuration file.
     * @throws IllegalArgumentException if module information is missing or a child login module
     *         cannot be created.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(final Subject subject, final CallbackHandler callbackHandler,
            final Map sharedState, final Map options) {

        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;

        // Removes the key from a copy, so the caller's options map is left unchanged.
        Object modInfos = new HashMap(options).remove(MODULEINFO_KEY);

        // instanceof is false for null as well, so a missing entry and a wrong type give the same
        // exception.
        if (!(modInfos instanceof ModuleInfo[])) {
            throw new IllegalArgumentException("ModuleInfo instance cannot found");
        }
        moduleInfos = (ModuleInfo[]) modInfos;
        if (moduleInfos.length == 0) {
            throw new IllegalArgumentException("ModuleInfo instance cannot found");
        }

        // Each child needs a loadable class with an accessible no-argument constructor; the first
        // failure stops the loop, leaving earlier children in loginModules.
        for (int i = 0; i < moduleInfos.length; i++) {
            try {
                Class moduleClass = Class.forName(moduleInfos[i].getLoginModuleClass());
                loginModules.put(moduleInfos[i].getAuthType(), moduleClass.newInstance());
            } catch (InstantiationException ex) {
                throw new IllegalArgumentException("unable to instantiate LoginModule: "
                        + ex.getMessage());
            } catch (ClassNotFoundException ex) {
                throw new IllegalArgumentException("unable to find LoginModule class: "
                        + ex.getMessage());
            } catch (IllegalAccessException ex) {
                throw new IllegalArgumentException("unable to access LoginModule: "
                        + ex.getMessage());
            }
        }

        // Runs only after every child exists, so the subclass can look up any child through
        // getLoginModule.
        initialize(moduleInfos, subject, callbackHandler, sharedState);

    }

    /** {@inheritDoc} */
    /**
     * login module login.<br>
     * Process login with child login modules.
     * 
     * @return login result.
     * @throws LoginException
     */
    public final boolean login() throws LoginException {
        AuthenticationLog.debug("Logging in.");
        // Cleared first so that a throw from invokeModules leaves login reported as not succeeded.
        loginSucceeded = false;
        invokeModules(LOGIN_METHOD);
        AuthenticationLog.debug("Login succeeded.");
        loginSucceeded = true;
        return loginSucceeded;
    }

    /** {@inheritDoc} */
    /**
     * login module logout.<br>
     * Process logout with child login modules.
     * 
     * @return logout result.
     * @throws LoginException
     */
    public final boolean logout() throws LoginException {
        AuthenticationLog.debug("Logging out.");
        invokeModules(LOGOUT_METHOD);
        AuthenticationLog.debug("Logout succeeded.");
        // Runs only after the children log out without a thrown error; on failure, invokeModules
        // has already cleared state.
        clearState();
        return true;
    }

    /**
     * Invoke login module.
     * 
     * @param methodName target method(login,commit,abort,logout).
     * @throws LoginException if login failed.
     */
    @SuppressWarnings("unchecked")
    private void invokeModules(final String methodName) throws LoginException {
        // Stays true until some child's method returns normally, so it ends false if at least one
        // child succeeded.
        boolean failed = true;
        ResultCollector resultCollector = ResultCollector.getOrCreate(sharedState);

        // Only the commit phase records which auth types succeeded.
        boolean gotResult = COMMIT_METHOD.equals(methodName);

        for (int i = 0; i < moduleInfos.length; i++) {
            String module = moduleInfos[i].getAuthType();
            try {
                LoginModule loginModule = getLoginModule(module);
                Method[] methods = loginModule.getClass().getMethods();
                int m = 0;
                // Finds the first public method with the phase name; the LoginModule interface
                // makes all four public, so a match is found.
                for (; m < methods.length; m++) {
                    if (methods[m].getName().equals(methodName)) {
                        break;
                    }
                }
                try {
                    // Tells the handler the current auth type before the child runs, so
                    // ParameterCallbackHandler reads that child's inputs; handler errors are only
                    // logged.
                    if ((callbackHandler != null)) {
                        callbackHandler.handle(new Callback[] { new ParameterCallbackHandler.AuthTypeCallback(moduleInfos[i].getAuthType()) });
                    }
                } catch (IOException e) {
                    AuthenticationLog.debug(e);
                } catch (UnsupportedCallbackException e2) {
                    AuthenticationLog.debug(e2);
                }

                Object[] noArgs = new Object[0];
                AuthenticationLog.debug("do " + methodName + "() - " + moduleInfos[i].getAuthType());
                // The interface methods return boolean, so the boxed result's text is "true" or
                // "false".
                final String modstatus = methods[m].invoke(loginModule, noArgs).toString();
                failed = false;
                if (gotResult && "true".equals(modstatus)) {
                    resultCollector.addAuthType(moduleInfos[i].getAuthType());
                }
            } catch (final IllegalAccessException ex) {
                // The auth type is put in brackets in the message only for REQUIRED children.
                final String failedModule = moduleInfos[i].isRequired() ? "[" + module + "]" : "";
                final String separator = messageSeparator(ex.getMessage());
                final LoginException lex = new LoginException(failedModule
                        + "unable to access LoginModule: " + ex.getMessage() + separator);
                if (moduleInfos[i].isRequired()) {
                    AuthenticationLog.debug(methodName + "() REQUIRED failure: "
                            + ex.getMessage());
                    if (this.loginError == null) {
                        this.loginError = lex;
                    }
                } else {
                    AuthenticationLog.debug(methodName + "() OPTIONAL failure: "
                            + ex.getMessage());
                    if (optionalError == null) {
                        optionalError = lex;
                    }
                }
            } catch (final InvocationTargetException ex) {
                LoginException lex;
                final String failedModule = moduleInfos[i].isRequired() ? "[" + module + "]" : "";

                // Unwraps the child's own exception; FailedLoginException keeps its type, other
                // LoginExceptions become a plain LoginException, and other throwables are kept as
                // the cause.
                if (ex.getTargetException() instanceof FailedLoginException) {
                    final String separator = messageSeparator(ex.getTargetException().getMessage());
                    lex = new FailedLoginException(failedModule
                            + ex.getTargetException().getMessage() + separator);
                } else if (ex.getTargetException() instanceof LoginException) {
                    final String separator = messageSeparator(ex.getTargetException().getMessage());
                    lex = new LoginException(failedModule + ex.getTargetException().getMessage()
                            + separator);
                } else if (ex.getTargetException() instanceof SecurityException) {
                    // For SecurityException, the message comes from the InvocationTargetException
                    // wrapper, not from the child's exception.
                    final String separator = messageSeparator(ex.getMessage());
                    lex = new LoginException(failedModule + ex.getMessage() + separator);
                    ExceptionHelper.initCause(lex, ex.getTargetException());
                } else {
                    final String separator = messageSeparator(ex.getTargetException().getMessage());
                    lex = new LoginException(failedModule + ex.getTargetException().getMessage()
                            + separator);
                    ExceptionHelper.initCause(lex, ex.getTargetException());
                }
                // Only the first error in each category is kept; later failures are logged.
                if (moduleInfos[i].isRequired()) {
                    AuthenticationLog.debug(methodName + "() REQUIRED failure: "
                            + ex.getTargetException().getMessage());
                    if (this.loginError == null) {
                        this.loginError = lex;
                    }
                } else {
                    AuthenticationLog.debug(methodName + "() OPTIONAL failure: "
                            + ex.getTargetException().getMessage());
                    if (optionalError == null) {
                        optionalError = lex;
                    }
                }
            }
        }

        LoginException error;
        // The subclass picks the error; if it returns none but no child returned normally, a
        // generic failure is thrown. State is cleared before either throw.
        if ((error = selectError(methodName, loginError, optionalError, failed)) != null) {
            clearState();
            throw error;
        } else if (failed) {
            clearState();
            throw new LoginException("Login Failure: all modules failre");
        }

    }

    /**
     * Initialize GroupLoginModule.
     * 
     * @param moduleInfos the information of child login modules.
     * @param subject the subject will be authenticated.
     * @param callbackHandler the object that communicate with user.
     * @param sharedState the object that contain status information.
     * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject,
     *      javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
     */
    protected abstract void initialize(final ModuleInfo[] moduleInfos, final Subject subject,
            final CallbackHandler callbackHandler, final Map sharedState);

    /**
     * Handle login error.
     * 
     * @param methodName target method(login,commit,abort,logout).
     * @param loginError error in REQUIRED module.
     * @param optionalError error in OPTIONAL module.
     * @param failed true:module failed.
     * @return error object.
     */
    protected abstract LoginException selectError(final String methodName,
            final LoginException loginError, final LoginException optionalError,
            final boolean failed);

    /**
     * Clear status.
     */
    private void clearState() {
        loginError = null;
        optionalError = null;
        loginSucceeded = false;
        committed = false;
    }

    /**
     * return a separator if the specified message does not have any separator.
     * 
     * @param message the message.
     * @return the separator. an empty string means no separator to add.
     */
    private static String messageSeparator(final String message) {
        if (message != null) {
            final String s = message.trim();
            // Returns "." unless the trimmed text already ends with one: "Bad password" gives ".",
            // while "Bad password. " gives "". A null message also gives "".
            if (s.lastIndexOf('.') != s.length() - 1) {
                return ".";
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Joins a profile entry, which supplies the auth type and REQUIRED flag, with the child class
     * name and that child's options.
     */
    static class ModuleInfo
    {
        private final Profile.SingleEntry entry;

        private final String      loginModuleClass;

        private final Map      opts;

        ModuleInfo(final Profile.SingleEntry singleEntry, final String loginModuleClass, final Map opts) {
            if ((singleEntry == null) || (loginModuleClass == null) || (opts == null)) {
                throw new NullPointerException("some parameter are null");
            }
            this.entry = singleEntry;
            this.loginModuleClass = loginModuleClass;
            // Copies the options, so later changes to the caller's map do not reach the child.
            this.opts = new HashMap(opts);
        }

        public final String getAuthType() {
            return this.entry.getAuthType();
        }

        /**
         * The key the child module is kept under in the group (its auth type).
         */
        public final String getModuleKey() {
            return getAuthType();
        }

        public final boolean isRequired() {
            return this.entry.isRequired();
        }

        public final String getLoginModuleClass() {
            return this.loginModuleClass;
        }

        /**
         * Read-only view over the private copy made in the constructor.
         */
        public final Map getOptions() {
            // return unmodifiable map
            return Collections.unmodifiableMap(opts);
        }
    }

    /**
     * Options key under which initialize expects the ModuleInfo array.
     */
    public static final String MODULEINFO_KEY = "ModuleInfo";
}
