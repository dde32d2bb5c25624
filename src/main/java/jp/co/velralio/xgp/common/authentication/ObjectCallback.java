/*
 * Carries a prompt naming the wanted object and a slot that the callback handler fills through
 * setObject; getObject returns null until then.
 */
package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for a log-in parameter object by name (the prompt).
 */
public class ObjectCallback implements Callback {

    private final String prompt;

    private Object object;

    public ObjectCallback(String prompt) {
        // The prompt must have at least one character, so that every request carries a name to
        // match on.
        if (null == prompt || 0 == prompt.length()) {
            throw new IllegalArgumentException("prompt is empty.");
        }
        this.prompt = prompt;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return this.object;
    }
}
