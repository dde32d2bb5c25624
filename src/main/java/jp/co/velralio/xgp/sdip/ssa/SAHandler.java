package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.util.DistSettingUtilException;

import org.kxml2.kdom.Document;

/**
 * SimpleAwesomeを使用するハンドラ
 * 
 */
public interface SAHandler {

	/**
	 * プラグインにFreeStandingScreenを作成させる。
	 * 
	 * @param systemParameters システムから取得したプラグインの実行環境を表すデータ
	 * @param targetParam 初期配置時に取得したFreeStandingScreenの現在の選択状態
	 * @param userInfoMap ログインユーザーの情報。非ログイン認証の場合ならnull
	 * @param parameterData ParameterData
	 * @param language システムのデフォルト言語
	 * @return 画面情報
	 * @throws IOException ファイル操作処理で異常が発生した場合
	 * @throws DistSettingUtilException FreeStandingScreenに必要な情報を準備する際にエラーが発生した場合
	 * @throws SSAException システムに関する例外が発生した場合
	 */
	public abstract Map createScreen(Map systemParameters, Map targetParam,
			Subject userInfoMap, List parameterData, String language)
			throws IOException, DistSettingUtilException, SSAException;

	/**
	 * プラグインにイベントを通知する。
	 * 
	 * @param executingType プラグインの実行形態
	 * @param pluginName プラグイン名
	 * @param pluginVersion プラグインのバージョン
	 * @param dialogID ダイアログID
	 * @param eventID イベントID
	 * @param screenID 画面ID
	 * @param partsID 部品ID
	 * @param language 現在の言語
	 * @param authProfileID 認証プロファイルID
	 * @param targetParam 初期配置時に取得したUIの現在の選択状態を入れたマップ
	 * @param systemParameters システムから取得したプラグインの実行環境を表わすデータを入れたマップ
	 * @param uiParts 初期配置時に取得したUIパーツの現在の状態を表すデータを入れたマップ
	 * @param userInfoMap ログインユーザーの情報。非ログイン認証の場合ならnull
	 * @return イベント結果
	 * @throws PluginManagerException プラグインマネージャで問題が発生した場合
	 * @throws SSAException システムに関する例外が発生した場合
	 */
	public abstract EventResult handleUIEvent(String executingType, String pluginName, String pluginVersion,
			String dialogID, String eventID, String screenID, String partsID, String language, String authProfileID, Map targetParam,
			Map systemParameters, Map uiParts, Subject userInfoMap)
			throws PluginManagerException, SSAException;

	/**
	 * ログイン処理を行う。
	 * 
	 * @param authProfileID	ログインに使用する認証プロファイルID
	 * @param logininfo ユーザの入力情報
	 * @param language 現在の言語
	 * @return ログインによって得られたSubject
	 * @throws LoginException LoginModuleで問題が発生した場合
	 * @throws SSAException システムに関する例外が発生した場合
	 */
	public abstract Subject login(String authProfileID, Map logininfo ,String language)
			throws LoginException, SSAException;

	/**
	 * 既存のSubjectを指定してログイン処理を行う。
	 * 
	 * @param authProfileID	ログインに使用する認証プロファイルID
	 * @param userInfoMap ログインユーザーの情報
	 * @param logininfo ユーザの入力情報
	 * @param language 現在の言語
	 * @return ログインによって得られたSubject
	 * @throws LoginException LoginModuleで問題が発生した場合
	 */
	public abstract Subject login(String authProfileID, Subject userInfoMap,
			Map logininfo, String language) throws LoginException;

	/**
	 * ログアウト処理を行う。
	 * 
	 * @param authProfileID	認証プロファイルID
	 * @param language 現在の言語
	 * @param userInfoMap ログインユーザーの情報
	 * 
	 * @throws LoginException	ログアウト時に問題が発生した場合
	 */
	public abstract void logout(String authProfileID, String language,Subject userInfoMap)
			throws LoginException;

	/**
	 * 分散表示アイテムのインスタンスの情報を取得する。
	 * 
	 * @param category カテゴリ
	 * @param targetID ターゲットID
	 * @param isPushScan PUSHSCAN・分散設定が必要ならtrue
	 * @return 分散表示アイテムのインスタンスの情報
	 * @throws DistSettingException 分散表示アイテムの情報取得に失敗した場合
	 */
	public abstract java.util.Map getDistSettingItemProp(String category, String targetID,
			boolean isPushScan) throws DistSettingException;

	/**
	 * プラグインにConfirmTextの取得を通知する。
	 * 
	 * @param executingType プラグインの実行形態
	 * @param pluginName プラグイン名
	 * @param pluginVersion プラグインのバージョン
	 * @param dialogID ダイアログID
	 * @param parameters 出力プラグインの出力パラメータ
	 * @param lineLength MFPの操作パネル上一行に表示可能な文字列の長さ
	 * @param maxLines 操作パネル上表示可能な限界行数
	 * @param language 現在の言語
	 * @param userInfoMap ユーザーの情報
	 * @return 確認文字列
	 * @throws IOException ファイル操作処理で異常が発生した場合
	 * @throws PluginManagerException プラグインマネージャで問題が発生した場合
	 * @throws SSAException システムに関する例外が発生した場合
	 */
	public abstract String getConfirmText(String executingType, String pluginName, String pluginVersion, String dialogID,
			Map parameters, int lineLength, int maxLines, String language,
			Subject userInfoMap) throws IOException, PluginManagerException,
			SSAException;

	/**
	 * プラグインのアイコンをコピーする。
	 * 
	 * @param executingType プラグインの実行形態
	 * @param pluginName プラグイン名
	 * @param pluginVersion プラグインのバージョン
	 * @param iconFileName アイコンファイル名
	 * @return コピーされたアイコンへのパス
	 * @throws SSAException システムに関する例外が発生した場合
	 */
	public abstract String loadIconFileFromPlugin(String executingType,
			String pluginName, String pluginVersion, String iconFileName)
			throws SSAException;

	/**
	 * 分散表示アイテムのアイコンを取得する。
	 * 
	 * @param targetId ターゲットID
	 * @param iconFileName アイコンファイル名
	 * @return 分散表示アイテムのアイコンへのURL
	 * @throws DistSettingException 分散表示アイテムのアイコン取得に失敗した場合
	 * @throws IOException アイコンコピーに失敗した場合
	 */
	public abstract String loadIconFileFromDistSettingItem(
			String targetId, String iconFileName) 
			throws DistSettingException, IOException;
		
	/**
	 * 書類を処理する。
	 * 
	 * @param document 書類
	 * @param configXmlDoc 設定XML
	 * @param parameterData パラメータ
	 * @param userInfo ユーザーの情報
	 * @return SimpleResult
	 * @throws PluginException 処理に失敗した場合
	 */
	public abstract SimpleResult execute(DocumentHandler document,
			Document configXmlDoc, Map parameterData, Subject userInfo)
			throws PluginException;

	/**
	 * 指定された出力プラグインにファイルとパラメータを渡して実行する。
	 * 
	 * @param pluginName プラグイン名
	 * @param configXmlDoc configXmlDoc
	 * @param parameterData parameterData
	 */
	public abstract void transmit(String pluginName, File configXmlDoc,
			Map parameterData);

	/**
	 * メンテナンス情報のタイプを取得する。
	 * 
	 * @return メンテナンス情報のタイプ
	 * 
	 * @throws SSAException システムに関する例外が発生した場合
	 */
	public abstract int getMaintenanceType() throws SSAException;

	/**
	 * デフォルト言語を取得する。
	 * 
	 * @return デフォルト言語
	 */
	public abstract String getDefaultLanguage();

	/**
	 * ハンドラ自身が管理しているオブジェクトファイルの数を取得する。
	 * 
	 * @return ファイル数
	 */
	public abstract int getDocCount();

	/**
	 * 自身が保持しているエラージョブを受け渡す。
	 * 
	 * @return エラージョブのリスト
	 */
	public abstract List getErrorJobList();

	/**
	 * エラージョブを引き継ぐ。
	 * 
	 * @param joblist エラージョブのリスト
	 */
	public abstract void importErrorJobs(List joblist);
	
	/**
	 * Reports whether the given user may access the given project ID. Failures to read the needed
	 * settings surface as DistSettingUtilException.
	 */
	public abstract boolean isAccessibleWithACL(Subject userInfoMap, String projectId)
	throws DistSettingUtilException;
	
	/**
	 * OutputPluginHandler forwards this call straight to its output plugin manager, without a
	 * check that a manager has been set.
	 */
	public abstract ParameterData getInitialParameters(String pluginName, Map pluginInfoData,
			Map parameterData) throws PluginManagerException;
	
	/**
	 * OutputPluginHandler forwards all of these arguments unchanged to its output plugin manager.
	 */
	public abstract UIData getUI(String executingType,
			String pluginName, String pluginVersion, String dialogID,
			Map targetParam, Map systemParameters, Map uiParts,
			Subject userInfoMap, String language) throws PluginManagerException;
	
    /**
     * 指定されたeventIdに対応する実行パラメータがあるかチェックする。
     * 
     * @param eventId
     *            eventId
     * @return 実行パラメータ有の場合、true<br>
     *         実行パラメータ無の場合、false
     * @throws EventPluginManagerException
     *             イベントプラグインマネージャで問題が発生した場合
     */
    public abstract boolean isTriggerEventRequired(int eventId) throws EventPluginManagerException;
    
    /**
     * 指定されたeventIdを実行する
     * 
     * @param eventId
     *            eventId
     * @param subject
     *            subject
     * @param projectInfo
     *            projectInfo
     * @param language
     *            language
     * @return Parameter
     * @throws EventPluginManagerException
     *             イベントプラグインマネージャで問題が発生した場合
     */
    public abstract Map triggerEvent(int eventId, Subject subject,
            Map projectInfo, String language) throws EventPluginManagerException;
    
    /**
     * 固定認証かどうか
     * 
     * @param authProfileId
     *            授権プロファイルID
     * @return true:固定認証、false:その他
     */
    public abstract boolean isAuthStatic(String authProfileId);

    /**
     * 授権プロファイルIDを取得する
     * 
     * @param systemId
     *            systemId
     * @return 授権プロファイルID
     */
    public abstract String getAuthProfileIdFromAuth(String systemId)
            throws DistSettingException, SSAException;

    /**
     * 認証画面情報を取得する
     * 
     * @param authProfileId
     *            授権プロファイルID
     * @param language
     *            閲覧中のデバイスパネルの言語
     * @return 認証画面情報
     * @throws LoginException
     *             カスタム認証でエラー発生時
     */
    public abstract UIData loadAuthScreen(String authProfileId, String language)
            throws LoginException;

    /**
     * 非固定認証の場合、認証画面InputStream取得
     * 
     * @param authProfileId
     *            authProfileId
     * @param language
     *            閲覧中のデバイスパネルの言語
     * @return InputStream
     * @throws DistSettingUtilException
     *             取得に失敗した場合
     */
    public abstract InputStream getAuthScreenFileStream(String authProfileId,
            String language) throws DistSettingUtilException;

    /**
     * 認証パラメータを取得
     * 
     * @param authProfileId
     *            対象のauthProfileId
     * @param language
     *            言語
     * @return 認証パラメータ
     * @throws DistSettingUtilException
     *             取得に失敗した場合
     */
    public abstract ParameterData getAuthParameterData(String authProfileId,
            String language) throws DistSettingUtilException;
    
    /**
     * プロジェクトリスト表示に使用するプロジェクトIDを取得する
     * 
     * @param userInfoMap
     *            ログインユーザーの情報
     * @param locale
     *            locale
     * @return プロジェクトIDのMap
     * @throws DistSettingException
     *             取得に失敗した場合
     */
    public abstract Map getAccessiblePrjIds(Subject userInfoMap, Map locale) throws DistSettingException;
    
    
}
