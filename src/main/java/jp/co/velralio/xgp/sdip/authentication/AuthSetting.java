package jp.co.velralio.xgp.sdip.authentication;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;

/**
 * プロファイル設定マネージャのインタフェースを提供する。
 * 
 */
public interface AuthSetting {
    /**
     * プロファイルの設定で利用される認証情報のリストを取得する。
     * 
     * @param lang 言語コード
     * @return 認証タイプのマップ
     */
    Map enumerateAuthTypes(final String lang);
    
    /**
     * プロファイルの設定で追加可能な認証情報のリストを取得する。
     * 
     * @param lang 言語コード
     * @return 追加可能な認証タイプのマップ
     */
    Map enumerateCreatableAuthTypes(final String lang);
    
    /**
     * 選択された認証情報に利用するタイプ別の設定マニピュレーターを取得する。
     * 
     * @param p 対象のプロファイル
     * @param authType 取得したい認証タイプ
     * @param cabinetID キャビネット番号
     * @param sessionID セッションID
     * @return 指定された認証情報のインターフェースを実装したマニピュレーター
     */
    ProfileManipulator getManipulator(final Profile p, final String authType,
            final String cabinetID, final String sessionID);
    
    /**
     * 設定項目を表すUIを取得する。
     * 
     * @param status 状態
     * @param authType 関連する認証タイプ
     * @param language 言語
     * @return 該当するUI情報
     */
    Document getUI(String status, String authType, String language);
    
    /**
     * UIから発行されたイベント処理を行う。
     * 
     * @param status ダイアログのステータス
     * @param authType 認証タイプ
     * @param eventType イベントタイプ
     * @param eventTarget イベントの発生IDs
     * @param eventInfo イベント情報
     * @param subject Subject
     * @param language 言語
     * @return イベント処理結果
     * @throws PluginException 処理に失敗した場合
     */
    EventResult uiEvent(String status, String authType, String eventType,
            String eventTarget, Map eventInfo, Subject subject, String language)
        throws PluginException;
}
