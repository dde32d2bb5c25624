package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * UIイベント処理インタフェース<br>
 * <ul>
 * <li>メイン機能：UIイベント処理を行うI/F</li>
 * </ul>
 */
public interface UIEventHandler {

    /**
     * 設定画面上に各種イベントを処理する<br>
     * <ul>
     * <li>目的：UIイベント処理を行う</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：UIイベントに対し、該当処理を呼び出す</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param uiEventResult
     *            処理結果
     * @param changedUIItemAttributes
     *            変更したUIAttribute
     */
    void doEncoding(UIEventResult uiEventResult,
            Map changedUIItemAttributes);

    /**
     * サブフォルダ管理イベント処理を行う<br>
     * <ul>
     * <li>目的：子フォルダ取得・フォルダ作成などイベントを処理する</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：イベントにより対応処理を行う</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param uiEventsResult
     *            処理結果
     * @param changedUIItemAttributes
     *            変更したUIAttribute
     */
    void doEditStartPointOnCloseOK(UIEventResult uiEventsResult,
            Map changedUIItemAttributes);

    /**
     * 設定画面上に各種イベントを処理する<br>
     * <ul>
     * <li>目的：UIイベント処理を行う</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：UIイベントに対し、該当処理を呼び出す</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param uiEventResult
     *            処理結果
     * @param apiKeyEvent
     *            クライアント設定イベントかイベ
     * @param editContext
     *            UIItem Attribute変更対象情報
     */
    void EditMetadataElements(UIEventResult uiEventResult,
            String apiKeyEvent, Map editContext);
    
    /**
     * 認証プロファイル取得処理<br>
     * <ul>
     * <li>目的：認証プロファイル取得処理を行う</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：認証プロファイル取得処理を行う処理を呼び出す</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param authMode
     *            認証モード
     * @param errorInfo
     *            エラー情報
     * @return UEventResult
     *            処理結果
     * @throws PluginException
     *            プラグイン処理例外
     */
    UIEventResult getAuthProfiles(String authMode, String errorInfo) throws PluginException;
    
    /**
     * 認証方式に応じて、各種UIコントロールの有効無効設定を行う<br>
     * <ul>
     * <li>目的：各種UIコントロールの有効無効設定を行う</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：各種UIコントロールの有効無効設定を行う</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param clientId
     *            設定項目ID
     * @param profile
     *            プロファイル
     * @param isManager
     *            管理者
     * @return 変更されたUIコントロールの属性
     */
    Map changeUIAttributesForAuthProfiles(String clientId, 
            boolean profile, boolean isManager);
    
    /**
     * 設定画面上に各種イベントを処理する<br>
     * <ul>
     * <li>目的：UIイベント処理を行う</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：UIイベントに対し、該当処理を呼び出す</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param changedUIItemAttributes
     *            変更したUIAttribute
     * @param subject
     *            Subject型　サブジェクト
     * @param apiKeyEvent
     *            クライアント設定イベントかイベ
     * @param isProxyMode
     *            proxyモードですか
     * @param errorInfo
     *            エラー情報
     * @throws PluginException
     *            プラグイン処理例外
     */
    void checkConnection(Map changedUIItemAttributes,
            Subject subject,
            String apiKeyEvent,
            boolean isProxyMode,
            String errorInfo)
            throws PluginException;
    
    /**
     * 設定画面上に各種イベントを処理する<br>
     * <ul>
     * <li>目的：UIイベント処理を行う</li>
     * <li>前提条件：なし</li>
     * <li>処理概要：UIイベントに対し、該当処理を呼び出す</li>
     * <li>ロジック説明：なし</li>
     * </ul>
     * @param changedUIItemAttributes
     *            変更したUIAttribute
     * @param errorInfo
     *            エラー情報
     * @throws PluginException
     *            プラグイン処理例外
     */
    void checkProxy(Map changedUIItemAttributes,
            String errorInfo)
            throws PluginException;  
}
