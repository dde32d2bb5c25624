/*
 * A login module that checks nothing itself: doLogin asks the CallbackHandler for a user name,
 * password, Key and user-info map, then marks the login as succeeded. doCommit places an
 * AuthenticatedInfo built from those values in the Subject's public credentials. commit also adds
 * the shared ResultCollector's Credential to the private credentials. Aborting after a success, or
 * logging out, clears the captured fields.
 */
package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.util.ExceptionHelper;

/** <p>コールバックで受け取った認証情報をSubjectに設定するLoginModuleです。</p>
 */
public class SsoLoginModule extends AbstractSimpleLoginModule {
    
    private String username;

    private String password;

    private Key key;
    
    /**
     * One map is reused across logins: it is filled by putAll and emptied by clearState, never
     * replaced.
     */
    private Map userInfo = new HashMap();

    /**上位クラスのcommitする他に、SubjectにResultCollector.Credentialを設定します。
     * @return false
     * @throws LoginException commitに失敗した場合
     */
    public boolean commit() throws LoginException {
        // super.commit runs first; if it throws, no Credential is added.
        super.commit();
        // If no module has stored a collector yet, an empty one is created and stored, so the
        // Credential may list no auth types.
        ResultCollector collector =
            ResultCollector.getOrCreate(getSharedState());
        getSubject().getPrivateCredentials().add(
                collector.createCredential());
        return false;
    }

    protected void doAbortSucceededLogin() {
        clearState();
    }

    /**SubjectのpublicCredentialsにAuthenticatedInfoを追加します。
     * @throws LoginException commitに失敗した場合
     */
    protected void doCommit() throws LoginException {
        // Uses the values captured by the last doLogin together with the profile id.
        getSubject()
                .getPublicCredentials()
                .add(new AuthenticatedInfo(username, password,
                                getProfileId(), key, userInfo));
    }

    /**コールバックから認証情報を取得します。
     * @return true
     * @throws LoginException
     */
    protected boolean doLogin() throws LoginException {
        try {
            // The read-back below depends on this order (indexes 0 to 3). A handler that does not
            // support all four types raises UnsupportedCallbackException, which is turned into a
            // LoginException.
            Callback[] callbacks = { new NameCallback("user name"),
                    new PasswordCallback("password", false),
                    new KeyCallback(),
                    new UserInfoCallback()};
            
            getCallbackHandler().handle(callbacks);
            username = ((NameCallback) callbacks[0]).getName();
            {
                char[] tmp = ((PasswordCallback) callbacks[1]).getPassword();
                // A null char array leaves the password null rather than an empty string.
                password = (null != tmp ? new String(tmp) : null);
            }
            // The Key and user info are read through static accessors, because the callbacks only
            // offer public setters.
            key = KeyCallback.getKey((KeyCallback)callbacks[2]);
            // Entries are merged into the existing userInfo map rather than replacing it.
            userInfo.putAll(UserInfoCallback.getInfo((UserInfoCallback)callbacks[3]));
            if (AuthenticationLog.isDebugEnabled()) {
                // The password is left out of the debug message; the key appears through its
                // toString.
                AuthenticationLog.debug(
                        new StringBuffer()
                            .append("user:").append(username)
                            .append(", key:").append(
                                    null != key ? key.toString() : "null")
                            .toString());
            }
            // The login is marked as succeeded once all four values are read, without any check of
            // their content.
            setLoginSucceeded(true);
            return true;
        } catch (UnsupportedCallbackException uce) {
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug(
                    "Some callback doesn't handled - " + uce.getCallback().getClass(), uce);
            }
            // Both handler failures are rethrown as LoginException, carrying the original message
            // and passing the original exception to ExceptionHelper.initCause.
            LoginException le = new LoginException(uce.getMessage());
            ExceptionHelper.initCause(le, uce);
            throw le;
        } catch (IOException ioe) {
            AuthenticationLog.debug("IOException occurred.", ioe);
            LoginException le = new LoginException(
                    new StringBuffer().append("IOException ")
                        .append(ioe.getMessage()).toString());
            ExceptionHelper.initCause(le, ioe);
            throw le;
        }
    }

    protected void doLogout() {
        clearState();
    }

    /**
     * Nulls each field and empties the shared map in place.
     */
    private void clearState() {
        username = null;
        password = null;
        key = null;
        userInfo.clear();
    }

    /** UserInfoを設定するコールバック。
     * 
     */
    public static class UserInfoCallback implements Callback {

        /**
         * The constructor always sets a non-null HashMap; setUserInfo ignores null and merges
         * entries, so repeated calls accumulate them.
         */
        private Map info = null;
        
        /** デフォルト(空の)UserInfoコールバックを作成します。
         */
        UserInfoCallback() {
            info = new HashMap();
        }
        
        /**
         * UserInfoを設定します。
         * @param userInfo UserInfo
         */
        public void setUserInfo(Map userInfo) {
            if (null != userInfo) {
                info.putAll(userInfo);
            }
        }
        
        /**
         * A static, package-private accessor, so only code in this package reads the collected
         * map.
         */
        static Map getInfo(UserInfoCallback cb) {
            return cb.info;
        }
    }

    /**Keyを設定するコールバック。
     * 
     */
    public static class KeyCallback implements Callback {

        private Key key = null;
        
        /**
         * KeyCallbackのデフォルトコンストラクタ。
         */
        KeyCallback() {}
        
        /**
         * Keyを設定します。
         * @param key Key
         */
        public void setKey(Key key) {
            // The key's toString is logged at debug level before it is stored.
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug(
                        new StringBuffer()
                            .append("Key:")
                            .append(null != key ? key.toString() : "null")
                            .toString());
            }
            this.key = key;
        }
        
        /**
         * Returns null when the handler never called setKey.
         */
        static Key getKey(KeyCallback cb) {
            return cb.key;
        }
    }
}
