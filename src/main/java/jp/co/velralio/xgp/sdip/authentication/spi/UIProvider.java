package jp.co.velralio.xgp.sdip.authentication.spi;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * ログイン画面（ユーザ名とパスワードの入力領域）のUIを提供するインターフェース。
 * 
 */
public interface UIProvider {

    /**
     * ログイン画面のUIを返す。
     * 
     * @param type 認証方式
     * @param language 言語
     * @return ログイン画面のUIのドキュメント。
     */
    public Document getUI(String type, String language);
 
    /**
     * 変更/削除(createable)可否を返す。
     * 
     * @return true：変更/削除可能、false:変更/削除不可能。
     */
    public boolean isCreatable();

    /**
     * この認証プロバイダーの認証方式を返す。
     * 
     * @return 認証方式。
     */
    public String getAuthType();

    /**
     * 認証方式表示名を返す。
     * 
     * @param language 言語
     * @return 認証方式表示名。
     */
    public String getDisplayName(String language);

    /**
     * ユーザー認証のUIイベントを処理する。
     * 
     * @param eventIdHeadLogin イベントID
     * @param authType 認証方式
     * @param webBrowserSessionId WebブラウザのセッションID
     * @param eventData イベントデータ
     * @param serviceSubject サービスのSubject
     * @param language 言語
     * @return イベント処理結果
     * @throws PluginException
     */
    public EventResult uiEvent(String eventIdHeadLogin, String authType, String webBrowserSessionId,
                    Map eventData, Subject serviceSubject, String language) throws PluginException;
    
    /**
     * ログイン画面用のレンダリングを生成して返す。
     * 
     * @param p プロファイル
     * @param language 言語
     * @return ログイン画面の各エレメント。
     */
    public Element[] getLoginUI(Profile p, String language);
    
    /**
     * 認証ＵＩプロバイダ情報管理ＡＰＩを返す。
     * 
     * @param caller 呼び出し元のプロファイル
     * @param userId ログインユーザＩＤ
     * @param language 言語
     * @return 認証ＵＩプロバイダ情報管理ＡＰＩ
     */
   public ProfileManipulator getManipulator(Profile caller, String userId, String language);


}
