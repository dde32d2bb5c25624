/*
 * Forwards authentication events to AuthEventNotification. On login it finds the first principal
 * whose auth type is 3, decodes its user ID and password, and passes them on as login parameters.
 * On a logout whose result is 0 it runs a forced logout on a worker thread and waits for that
 * thread. A single shared instance is used, and login and logout both hold one static lock. The
 * password is read straight from the principal when the DSDK version property is recent enough,
 * and otherwise through a UserInfoVasAccess query. initialize supplies the thread group that
 * logout's worker runs in, and destroy clears it.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.auth.info.UserInfoVasAccess;
import jp.co.velralio.dsdk.auth.info.UsrGetInfoResGetUserPassWord;
import jp.co.velralio.dsdk.auth.service.AppCredential;
import jp.co.velralio.dsdk.auth.service.AppPermission;
import jp.co.velralio.dsdk.auth.service.AuthListener;
import jp.co.velralio.dsdk.auth.service.AuthPrincipal;
import jp.co.velralio.dsdk.auth.service.AuthReleaseEvent;
import jp.co.velralio.dsdk.auth.service.AuthSetUpEvent;
import jp.co.velralio.dsdk.auth.service.AuthSubject;
import jp.co.velralio.dsdk.auth.service.LoginEvent;
import jp.co.velralio.dsdk.auth.service.LogoutEvent;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventException;
import jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth.AuthEventNotification;

/**
 * auth.AuthListenerの実装クラス
 */
public class StandardAuthBridge implements AuthListener {

    /**
     * Created once when the class loads and returned by getInstance; StandardAuthRegister adds and
     * removes this same object as the listener.
     */
    private static StandardAuthBridge _instance = new StandardAuthBridge();

    /**
     * Static lock held by both login and logout, so a login event and a logout event are never
     * processed at the same time.
     */
    private static final Object _lock = new Object();

    /** ログアウト用ワークスレッドを起動するスレッド・グループ */
    private ThreadGroup _tg;

    /**
     * Computed once at class load from dsdk.dsdk.version. It decides whether login attaches an
     * AppCredential to the subject and which path getPassword takes.
     */
    private static final boolean isSupportedFastApi = isSupportedFastApi();

    /**
     * Permission built from the xgp.xlet.productId property and added to the temporary
     * AppCredential during login. It stays null when the fast API is not supported, and destroy
     * sets it to null.
     */
    private static AppPermission _ap;

    static {
        // Static fields and blocks initialize in textual order, so the flag has already been
        // computed when this block reads it.
        if (isSupportedFastApi){
            String productId = System.getProperty("xgp.xlet.productId");
            _ap = new AppPermission(productId); //$NON-NLS-1$
        }
    }

    /** StandardAuthBridgeのインスタンスを取得します.*/
    public static synchronized StandardAuthBridge getInstance() {
        return _instance;
    }

    /**
     * Called by StandardAuthRegister.setAuthListener before the listener is added; logout creates
     * its LogoutProcessor thread in this group.
     */
    void initialize(ThreadGroup tg) {
        _tg = tg;
    }

    /**
     * Called by StandardAuthRegister.removeAuthListener after the listener has been removed.
     */
    void destroy() {
        _tg = null;
        _ap = null;
    }

    /**
     * @return AuthPrincipalから直接パスワードを取得できるDSDKバージョンかどうか
     */
    private static boolean isSupportedFastApi() {
        boolean bResult = false;
        String dsdkVersion = System.getProperty("dsdk.dsdk.version"); //$NON-NLS-1$

        /* dsdk.dsdk.version プロパティがセットされていなければ何もしない */
        if (dsdkVersion != null) { // first dot separate(maior,minor,tiny)
            // Only the first two dot-separated tokens are read, and a missing minor counts as 0.
            // For example 4.16.3 gives 4 and 16 and passes, while 5 alone gives 5.0 and fails the
            // 5.5 threshold.
            StringTokenizer st = new StringTokenizer(dsdkVersion, "."); //$NON-NLS-1$
            int count = st.countTokens();
            String maior = dsdkVersion; // default
            String minor = "0"; //$NON-NLS-1$
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    maior = st.nextToken();
                } else if (i == 1) {
                    minor = st.nextToken();
                } else
                    break;
            }
            int maiorNumber = Integer.parseInt(maior);
            int minorNumber = Integer.parseInt(minor);

            /* 以下の条件のいずれかを満たすなら、AuthPrincipalから直接パスワードを取得できるとみなす */
            if (
                    (maiorNumber == 4 && minorNumber >= 16) ||
                    (maiorNumber == 5 && minorNumber >= 5)  ||
                    (maiorNumber == 6 && minorNumber >= 2)  ||
                    (maiorNumber >= 7)
            ) {
                bResult = true;
            }
        }

        return bResult;
    }

    public int getPriority() {
        return 5;
    }

    /**
     * ログイン時にコールされるメソッド
     *
     * @see jp.co.velralio.dsdk.auth.service.AuthListener#login(jp.co.velralio.dsdk.auth.service.LoginEvent)
     */
    public void login(LoginEvent event) {
        synchronized (_lock) {
            AuthSubject subject = null;
            AppCredential credential = null;
            try {
                if (event.getResult() == 1) {
                    // ログイン結果が1の場合は何もしない
                    return;
                }

                subject = event.getSubject();

                // The new credential carrying the product's permission sits in the subject's
                // public credentials only while login(subject) reads the principal's user ID and
                // password.
                if (isSupportedFastApi) {

                    /*
                     * AuthPrincipalから直接パスワードを取得できる場合、
                     * Subject に appCredential をセットする
                     */

                    credential = new AppCredential();
                    credential.addAppPermission(this._ap); // このバンドルが使う appCredential にAppPermissionをセット

                    // This changes the subject's own credential set, so the finally block removes
                    // the credential again whether login succeeds or throws.
                    subject.getPublicCredentials().add(credential);
                }

                // ログイン処理
                login(subject);

            } catch (Exception e) {
                // Any failure, including AuthEventException from the notification, is printed and
                // swallowed, so the callback returns normally.
                e.printStackTrace();
            } finally {
                // subject is still null when the result check returned early, and credential is
                // null when the fast API is off, so cleanup runs only for a credential this call
                // added.
                if (subject != null && credential != null) {
                    subject.getPublicCredentials().remove(credential);
                    credential.removeAppPermission(this._ap); // 念の為、appCredentialからappPermissionの削除
                }
            }
        }
    }

    /**
     * Nothing is sent if the subject is null, no principal has type 3, or the user ID cannot be
     * decoded. A null password is still put into the parameters.
     */
    private void login(AuthSubject subject) throws AuthEventException {
        if (subject != null) {
            AuthPrincipal[] principals = getAuthPrincipals(subject);
            AuthPrincipal personalPrincipal = getPersonalPrincipal(principals);
            if (personalPrincipal != null) {
                String uid = getUserId(personalPrincipal);
                String passwd = getPassword(personalPrincipal);
                if (uid != null) {
                    Map loginParams = new HashMap();
                    loginParams.put(AuthEventNotification.USER_NAME_ID, uid);
                    loginParams.put(AuthEventNotification.PASSWORD_ID, passwd);
                    // Sends the fixed name StandardAuth and the user ID, two empty strings and an
                    // empty map; the credentials travel only in loginParams.
                    new AuthEventNotification().login("StandardAuth", uid, "",
                            "", new HashMap(), loginParams);
                }
            }
        }
    }

    /**
     * Keeps only the AuthPrincipal instances from the subject's principal set and returns them as
     * a typed array; an empty set gives an empty array.
     */
    private AuthPrincipal[] getAuthPrincipals(AuthSubject subject) {
        List tmpPList = new ArrayList();
        final Iterator it = subject.getPrincipals().iterator();
        while (it.hasNext()) {
            final Object obj = it.next();
            if (obj instanceof AuthPrincipal) {
                tmpPList.add(obj);
            }
        }
        return (AuthPrincipal[]) tmpPList.toArray(new AuthPrincipal[tmpPList.size()]);
    }

    /**
     * Returns the first match in array order, or null when the array is null or nothing matches.
     */
    private AuthPrincipal getPersonalPrincipal(AuthPrincipal[] principals) {
        if (principals != null) {
            for (int i = 0; i < principals.length; i++) {
                // 認証種別 3: 個人認証
                if (3 == principals[i].getAuthType().getType()) {
                    return principals[i];
                }
            }
        }
        return null;
    }

    private String getUserId(AuthPrincipal personalPrincipal) {
        // The bytes are decoded with the charset chosen by the principal's own user ID char code.
        return decode(personalPrincipal.getUserID(), personalPrincipal.getUserIDCharCode());
    }

    /**
     * The class-wide flag picks the source: the principal itself on newer DSDK versions, otherwise
     * a VAS user-info query that does not use the principal.
     */
    private String getPassword(AuthPrincipal personalPrincipal) {
        String password =  null;
        if (isSupportedFastApi) {
            password = getPasswordFast(personalPrincipal);
        } else {
            password = getPassword();
        }
        return password;
    }

    private String getPasswordFast(AuthPrincipal personalPrincipal) {
        return decode(personalPrincipal.getUserPW(), personalPrincipal.getUserPWCharCode());
    }

    private String getPassword() {
        String passwd = null;
        try {
            // パスワードを取得
            // getUsrGetUserInfoを呼び出し結果取得
            UserInfoVasAccess vasAccess = new UserInfoVasAccess(this);
            // The password is read only if getUsrGetUserInfo returns SDK_VAS_TRUE and a result
            // object comes back; otherwise null is returned.
            if (vasAccess.getUsrGetUserInfo() ==  UserInfoVasAccess.SDK_VAS_TRUE) {
                // パスワード情報を取得
                UsrGetInfoResGetUserPassWord result =
                        vasAccess.getUsrGetInfoResGetUserPassWord();
                if (null != result) {
                    // ユーザパスワードを取得
                    passwd = result.getUsrGetInfoResGetUserPassWordString();
                }
            }
        } catch (SecurityException e) {
            // A SecurityException becomes a null password, so login still proceeds with the user
            // ID alone. Other exceptions reach the catch in login(LoginEvent).
            passwd = null;
            e.printStackTrace();
        }
        return passwd;
    }

    /**
     * ログアウト時にコールされるメソッド
     *
     * @see jp.co.velralio.dsdk.auth.service.AuthListener#logout(jp.co.velralio.dsdk.auth.service.LogoutEvent)
     */
    public void logout(LogoutEvent event) {
        synchronized (_lock) {
            // Only a result of 0 triggers the forced logout; any other result returns at once.
            if (0 == event.getResult()) {

                /*
                 * ワークスレッドを起動してログアウト処理を行い、
                 * タイムアウト値(0以下なら無期限)までその終了を待つ。
                 */
                Thread logoutThread = new LogoutProcessor(this, _tg);
                // The lock stays held while this thread waits, so a login event that arrives
                // meanwhile blocks until the worker ends or the timeout passes. With a timeout,
                // the worker may still be running after logout returns.
                logoutThread.start();

                try {
                    // For example, a property value of 3000 waits at most 3000 ms. A value of 0, a
                    // negative number or a value that is not an integer waits without limit.
                    int timeout = getLogoutTimeout();
                    if (timeout > 0) {
                        logoutThread.join(timeout);
                    } else {
                        logoutThread.join();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Reads gsnx.auth.internal.logout.timeout with a default of 0; a NumberFormatException also
     * yields 0.
     */
    private int getLogoutTimeout() {
        String timeoutStr =
            System.getProperties().getProperty(
                "gsnx.auth.internal.logout.timeout", "0"); //$NON-NLS-1$
        try {
            return Integer.parseInt(timeoutStr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * リソース解放時にコールされるメソッド
     *
     * @see jp.co.velralio.dsdk.auth.service.AuthListener#release(jp.co.velralio.dsdk.auth.service.AuthReleaseEvent)
     */
    public void release(AuthReleaseEvent event) {
    }

    /**
     * 認証エリア設定完了時にコールされるメソッド
     *
     * @see jp.co.velralio.dsdk.auth.service.AuthListener#setUp(jp.co.velralio.dsdk.auth.service.AuthSetUpEvent)
     */
    public void setUp(AuthSetUpEvent event) {
    }

    /**
     * ログアウト時に強制ログアウトを通知するワークスレッド。
     */
    private static class LogoutProcessor extends Thread {

        private final StandardAuthBridge bridge;

        private LogoutProcessor(StandardAuthBridge bridge, ThreadGroup tg) {
            // Runs in the thread group passed to initialize, under the fixed name
            // DALogoutProcessor.
            super(tg, "DALogoutProcessor"); //$NON-NLS-1$
            this.bridge = bridge;
        }

        public void run() {
            // Exceptions from forceLogout are printed here so they do not escape the worker; the
            // waiting logout call only sees the thread end.
            try {
                AuthEventNotification p = new AuthEventNotification();
                p.forceLogout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the principal's char code to a Windows code page. Codes 0 and 1, and any value outside
     * 0 to 13, fall back to MS932. A charset the runtime lacks, or null bytes, makes the method
     * return null instead of throwing.
     */
    private String decode(byte[] teData, short ch){
        String decodeData = null;
        try{
            if (ch == 0) {
                decodeData = new String(teData, "MS932");   //日本語
            } else if (ch == 1) {
                decodeData = new String(teData, "MS932");   //日本語
            } else if (ch == 2) {
                decodeData = new String(teData, "Cp1252");  //西欧
            } else if (ch == 3) {
                decodeData = new String(teData, "Cp1250");  //中・東欧
            } else if (ch == 4) {
                decodeData = new String(teData, "Cp1253");  //ギリシャ
            } else if (ch == 5) {
                decodeData = new String(teData, "Cp1251");  //キリル
            } else if (ch == 6) {
                decodeData = new String(teData, "Cp1254");  //トルコ
            } else if (ch == 7) {
                decodeData = new String(teData, "Cp1257");  //バルト
            } else if (ch == 8) {
                decodeData = new String(teData, "MS936");   //簡体字中国語
            } else if (ch == 9) {
                decodeData = new String(teData, "MS950");   //繁体字中国語
            } else if (ch == 10) {
                decodeData = new String(teData, "Cp1255");  //ヘブライ
            } else if (ch == 11) {
                decodeData = new String(teData, "Cp1256");  //アラビア
            } else if (ch == 12) {
                decodeData = new String(teData, "MS874");   //タイ
            } else if (ch == 13) {
                decodeData = new String(teData, "Cp949");   //韓国,朝鮮
            } else{
                decodeData = new String(teData, "MS932");   //日本語(範囲外)
            }
        } catch(Exception e){
            decodeData = null;
        }
        return decodeData;
    }
}
