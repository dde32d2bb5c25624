/*
 * A group login module variant in which all modules are required. initialize passes the shared
 * Subject, handler and shared state to each configured module, together with that module's own
 * options. selectError decides which exception, if any, the group reports.
 */
package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * LoginModule::REQUIREDの動作のみをサポートします。
 */
public final class RequiredLoginModule extends GroupLoginModule {

    protected final void initialize(ModuleInfo[] array, Subject subject,
            CallbackHandler callbackHandler, Map sharedState) {
        for (int i = 0; i < array.length; i++) {
            getLoginModule(array[i].getModuleKey()).initialize(
                    subject, callbackHandler, sharedState, array[i].getOptions());
        }
    }

    protected final LoginException selectError(String status,
            LoginException first, LoginException lastEx, boolean any) {
        // Precedence is the first recorded error, then the last exception when any is set, then a
        // generic failure. With any false and no first error, null means no failure is reported.
        if (first != null) {
            return first;
        }
        if (any && lastEx != null) {
            return lastEx;
        }
        return any ? new LoginException("Login Failure: all modules failre")
                : null;
    }
}
