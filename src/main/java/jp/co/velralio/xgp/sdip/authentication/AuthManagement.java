package jp.co.velralio.xgp.sdip.authentication;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

/**
 * 認証マネージャのインタフェース。
 * 
 */
public interface AuthManagement {
    /**
     * 管理ツールのログイン画面情報を取得する。
     * 
     * @param parameter 認証情報への引数
     * @return UI情報をもつXMLドキュメント
     * @throws LoginException 認証処理時に異常が発生した場合
     */
    Document getLoginInfo(AuthParameter parameter)
        throws LoginException;
    
    /**
     * プロジェクトのログイン画面情報を取得する。
     * 
     * @param parameter 認証情報への引数
     * @return UI入力画面情報
     * @throws LoginException 認証処理時に異常が発生した場合
     */
    UIData getLoginUIData(AuthParameter parameter)
        throws LoginException;
    
    /**
     * 認証処理を行う。
     * 
     * @param parameter 認証情報への引数
     * @param setting 認証情報を含むマップ
     * @return 認証時に取得、生成されたサブジェクトクラス
     * @throws LoginException 認証処理時に異常が発生した場合
     */
    Subject login(AuthParameter parameter, Map setting)
        throws LoginException;
    
    /**
     * Switch User機能の認証処理を行う。
     * 
     * @param parameter 認証情報への引数
     * @param previousSubject 前回認証時のサブジェクトクラス
     * @param setting 認証情報を含むマップ
     * @return 認証時に取得、生成されたサブジェクトクラス
     * @throws LoginException 認証処理時に異常が発生した場合
     */
    Subject login(AuthParameter parameter, Subject previousSubject,
            Map setting) throws LoginException;
    
    /**
     * ログアウトをする。
     * 
     * @param parameter 認証情報への引数
     * @param subject ログイン時に取得、生成された認証情報
     * @throws LoginException ログアウト時に異常が発生した場合
     */
    void logout(AuthParameter parameter, Subject subject)
        throws LoginException;
    
    /**
     * Pluginに関連付けられた属性値を取得する。
     * 
     * @param pluginUuid Pluginのuuid
     * @param attributeName 属性値の要素名
     * @return 属性値を格納したMapのインスタンス。
     * @throws PluginManagerException Authentication Plugin Manager 関連の例外
     */
    Map getPluginAttribute(String pluginUuid, String attributeName)
        throws PluginManagerException;
}
