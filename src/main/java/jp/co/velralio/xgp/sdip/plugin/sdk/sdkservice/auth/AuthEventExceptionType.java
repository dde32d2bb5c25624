/*
 * A fixed set of exception kinds, built as a class with a private constructor. The four public
 * constants are therefore the only instances. Callers compare them with equals, which here is
 * identity because equals is not overridden.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

/**
 * <p>タイトル: AuthEventExceptionType.java</p>
 * <p>説明 :認証/ログアウトイベント通知で発生する例外オブジェクトの種別クラス（列挙型）</p>
 * 
 */
public class AuthEventExceptionType {

    public static final AuthEventExceptionType FAILED_LOGOUT_EXCEPTION = 
        new AuthEventExceptionType("FAILED_LOGOUT_EXCEPTION");

    public static final AuthEventExceptionType FAILED_FORCED_LOGOUT_EXCEPTION = 
        new AuthEventExceptionType("FAILED_FORCED_LOGOUT_EXCEPTION");

    public static final AuthEventExceptionType GSNX_INTERNAL_EXCPETION =
        new AuthEventExceptionType("GSNX_INTERNAL_EXCPETION");

    public static final AuthEventExceptionType GSNX_OTHER_EXCEPTION =
        new AuthEventExceptionType("GSNX_OTHER_EXCEPTION");

    /**
     * Kept only so getName can report which constant this is.
     */
    private final String name;

    private AuthEventExceptionType(String name) {
        this.name = name;
    }

    /**
     * 例外タイプ名称を返却する。<br>
     *
     * @return 例外タイプ名称
     */
    public String getName() {
        return name;
    }
}
