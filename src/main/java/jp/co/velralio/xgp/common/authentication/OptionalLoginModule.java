/*
 * GroupLoginModule variant in which every child must be OPTIONAL. initialize rejects any REQUIRED
 * entry and then initializes each child with its own options. selectError throws only when no
 * child returned normally, so one success is enough.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public final class OptionalLoginModule extends GroupLoginModule
{

    protected final void initialize(final ModuleInfo[] moduleInfos, final Subject subject,
            final CallbackHandler callbackHandler, final Map sharedState) {
        // All entries are checked before any child is initialized, so a REQUIRED entry leaves
        // every child uninitialized.
        for (int i = 0; i < moduleInfos.length; i++) {
            if (moduleInfos[i].isRequired()) {
                throw new IllegalArgumentException("REQUIRED module exist");
            }
        }
        for (int i = 0; i < moduleInfos.length; i++) {
            // Children were created and keyed by auth type in the base class initialize before
            // this method runs.
            LoginModule loginModule = getLoginModule(moduleInfos[i].getAuthType());
            loginModule.initialize(subject, callbackHandler, sharedState, moduleInfos[i]
                    .getOptions());
        }
    }

    /**
     * Handle login error.
     * 
     * @param methodName target method(login,commit,abort,logout).
     * @param error error in REQUIRED module(not use).
     * @param optionalError error in OPTIONAL module.
     * @param satisfied true:all module's credentials are not satisfied.
     * @return error object.
     */
    protected final LoginException selectError(final String methodName,
            final LoginException error, final LoginException optionalError,
            final boolean satisfied) {
        // satisfied is invokeModules' failed flag, true only when no child returned normally; then
        // the first optional error is returned, or a generic one. Otherwise null is returned and
        // other children's failures are ignored.
        if (satisfied) {
            if (optionalError != null) {
                return optionalError;
            }
            return new LoginException("Login Failure: all modules failre");
        }
        return null;
    }

}
