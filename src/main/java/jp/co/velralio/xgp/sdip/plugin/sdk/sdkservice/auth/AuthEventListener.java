package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * <p>タイトル: AuthEventListener.java</p>
 * <p>説明 :認証/ログアウトイベントのリスナーインターフェイス</p>
 * 
 */
public interface AuthEventListener {

    /**
     * 認証が通知された場合に呼び出されるリスナーメソッド<br>
     *
     * @param subject 認証されたユーザーの、Subjectオブジェクト
     * @param values アプリ毎に、ユーザー情報として保存したい情報のオブジェクト
     * @exception AuthEventException 認証通知時の各種エラー条件毎に
     *            発生する例外時のオブジェクト(以下一覧)
     * <br>[例外型:GSNX_INTERNAL_EXCPETION] GSNX側の内部障害が発生
     * <br>その他障害が発生
     */
    public void login(Subject subject,
                      Map values) throws AuthEventException;

    /**
     * ログアウトが通知された場合に呼び出されるリスナーメソッド<br>
     *
     * @exception AuthEventException ログアウト通知時の各種エラー条件毎に
     *            発生する例外時のオブジェクト(以下一覧)
     * <br>[例外型:FAILED_LOGOUT_EXCEPTION] ログアウトに失敗
     * <br>[例外型:GSNX_INTERNAL_EXCPETION] GSNX側の内部障害が発生
     * <br>その他障害が発生
     */
    public void logout() throws AuthEventException;

    /**
     * 強制ログアウトが通知された場合に呼び出されるリスナーメソッド<br>
     *
     * @exception AuthEventException 強制ログアウト通知時の各種エラー条件毎に
     *            発生する例外時のオブジェクト(以下一覧)
     * <br>[例外型:FAILED_FORCED_LOGOUT_EXCEPTION] 強制ログアウトに失敗
     * <br>[例外型:GSNX_INTERNAL_EXCPETION]  GSNX側の内部障害が発生
     * <br>その他障害が発生
     */
    public void forceLogout() throws AuthEventException;

}
