/*
 * Callback handler that only notes which kinds of input were asked for. Its three flags become
 * true when seen and are never reset, so one instance gathers the requests of every handle call
 * made on it.
 */
package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Records which inputs the login modules of a profile ask for (name, password, domain) without
 * answering them: every request is refused after it is recorded, so no module reaches a server.
 */
public class LoginInfoCallbackHandler implements CallbackHandler {

    private boolean name;

    private boolean password;

    private boolean domain;

    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        Callback refused = null;
        for (int i = 0; i < callbacks.length; i++) {
            Callback c = callbacks[i];
            if (c instanceof ParameterCallbackHandler.AuthTypeCallback) {
                // AuthTypeCallback is passed over entirely: it sets no flag and is never the
                // refused callback.
                continue;
            }
            if (c instanceof NameCallback) {
                this.name = true;
            } else if (c instanceof PasswordCallback) {
                this.password = true;
            } else if (c instanceof TextInputCallback
                    && "domain".equals(((TextInputCallback) c).getPrompt())) {
                // Only a TextInputCallback whose prompt is exactly "domain" counts; any other
                // callback, known or not, is still refused.
                this.domain = true;
            }
            if (null == refused) {
                refused = c;
            }
        }
        if (null != refused) {
            // The throw waits until the loop ends so that every callback in the batch is recorded
            // first. For [NameCallback, PasswordCallback], both flags become true and the
            // exception names the NameCallback.
            throw new UnsupportedCallbackException(refused, "Only the requested inputs are recorded.");
        }
    }

    public boolean hasName() {
        return this.name;
    }

    public boolean hasPassword() {
        return this.password;
    }

    public boolean hasDomain() {
        return this.domain;
    }
}
