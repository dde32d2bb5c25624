package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

/**
 * <p>タイトル: AuthEventException.java</p>
 * <p>説明 :認証/ログアウトイベント通知で発生する例外オブジェクト</p>
 * 
 */
public class AuthEventException extends Exception {

    /**
     * The type decides which reply a request processor sends. AuthEventNotification logs it as
     * name:message.
     */
    private AuthEventExceptionType type;

    /**
     * 認証/ログアウトイベント通知で発生する例外オブジェクトの生成。
     * @param type
     * @param message
     */
    public AuthEventException(AuthEventExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    /**
     * 例外タイプを返却する。
     * @return 例外タイプ
     */
    public AuthEventExceptionType getType() {
        return type;
    }

}
