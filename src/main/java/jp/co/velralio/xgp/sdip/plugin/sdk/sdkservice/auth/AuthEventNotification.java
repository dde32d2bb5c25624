/*
 * Forwards login, logout and forced-logout events to a single listener held in a static field, so
 * every instance shares whichever listener was registered last. Each event method calls the
 * listener under the instance lock, writes any AuthEventException to the system log with its type
 * name and message, and then rethrows it.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.util.sso.SubjectFactory;

/**
 * <p>タイトル: AuthEventNotification.java</p>
 * <p>説明 :認証/ログアウト信通知（外部通知インターフェース）クラス</p>
 * 
 */
public class AuthEventNotification {

    /** システムログ クラス名 */
    private static final String CLASS_NAME = "AuthEventNotification";

    /** 認証/ログアウト イベントリスナー */
    private static AuthEventListener auth;

    /** ユーザー名 */
    public static final String USER_NAME_ID = "user_name";
    /** パスワード */
    public static final String PASSWORD_ID = "password";

    /**
     * The listener goes into a static field, so registering through any instance replaces it for
     * all instances.
     */
    public void registListener(AuthEventListener auth) {
        AuthEventNotification.auth = auth;
    }

    public void removeListener() {
        auth = null;
    }

    public synchronized boolean login(String type, String name, String email,
                                      String homeDirectory, Map optionalInfo,
                                      Map values) throws AuthEventException {
        // The subject is built before the try block, so anything the factory throws is not logged
        // here.
        Subject subject =
            SubjectFactory.createSubject(type, name, email, homeDirectory,
                                         optionalInfo);
        try {
            // A listener must be registered first, or this dereferences null.
            auth.login(subject, values);
        } catch (AuthEventException e) {
            // システムログ書き込み
            SystemLog.writeError(CLASS_NAME, "login()", e.getType()
                    .getName()
                    + ':' + e.getMessage());
            // Rethrowing after logging lets the caller still see the failure.
            throw e;
        }

        // The method never returns false: it returns true on success, and failure arrives only as
        // an exception.
        return true;
    }

    public synchronized boolean logout() throws AuthEventException {
        try {
            auth.logout();
        } catch (AuthEventException e) {
            // システムログ書き込み
            SystemLog.writeError(CLASS_NAME, "logout()", e.getType()
                    .getName()
                    + ':' + e.getMessage());
            throw e;
        }
        return true;
    }

    public synchronized boolean forceLogout() throws AuthEventException {
        try {
            auth.forceLogout();
        } catch (AuthEventException e) {
            // システムログ書き込み
            SystemLog.writeError(CLASS_NAME, "forceLogout()", e.getType()
                    .getName()
                    + ':' + e.getMessage());
            throw e;
        }
        return true;
    }

}
