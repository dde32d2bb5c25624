package jp.co.velralio.xgp.sdip.plugin.manager.output;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

/**
 * 出力プラグイン基盤のプラットフォーム依存対応パッケージケースクラス PlatformDependentLayer<br>
 * 
 *  
 */
public interface PlatformDependentLayer
{

	/**
	 * プラグインの一覧を取得する。<br>
	 * 
	 * 
	 * @param mode
	 *            取得モード。<br>
	 * @return プラグイン情報のリスト（Map形式）。（キーはプラグインID、値はプラグイン情報のMap）
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId - プラグインのID </dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 */
	public Map enumeratePlugins(int mode) throws PluginManagerException;

	/**
	 * プラグインの属性情報を取得する。 <br>
	 * OutputPluginManagerService で利用可能なレベルの属性情報のみを提供する。
	 * 
	 * 
	 * @param pluginId
	 *            プラグインのID。<br>
	 * @param theme
	 *            申請するテーマ名。<br>
	 * @return プラグイン属性情報。（キーはカテゴリ、値は属性情報を格納したMD）
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグインが指定のテーマに対応していない場合に例外を投げる。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 */
	public Map getPluginAttribute(String pluginId, String theme)
			throws PluginManagerException;

	/**
	 * 出力プラグインのUI（プラグイン自身が提供するUI）を取得する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>・内容仕様</dd>
	 * <dd>　UIProvider.getUI()の戻り値と同一とする。</dd>
	 * <dd>・書式</dd>
	 * <dd>　UIProvider.getUI()の戻り値と同一とする。</dd>
	 * </dl>
	 * 
	 * @param pluginId
	 *            プラグインのID。
	 * @param ui
	 *            ユーザインターフェイスの識別子。<br>
	 * @return アプリケーションが提供するUI
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.UIProvider
	 */
	public Document getUI(String pluginId, String ui)
			throws PluginManagerException;

    /**
     * 出力プラグインの出力設定コンポーネント用UIを取得する。 <br>
     * <dl>
     * <dt>内容仕様と書式</dt>
     * <dd>・内容仕様</dd>
     * <dd>　UIProvider.getUI()のから戻り値と同一とする。</dd>
     * <dd>・書式</dd>
     * <dd>　UIProvider.getUI()のから戻り値と同一とする。</dd>
     * </dl>
     * 
     * @param plugId プラグインのID。
     * @param uiID ユーザインターフェイスの識別子。
     * @param key UIの位置合わせキー。
     * @param type UIのコンポーネントとの連携関係（"replace" ： 既存項目の置き換え, "preceding" ：既存項目の前にUIを挿入, "following" ：既存項目の後にUIを挿入）
     * @param uiPaper 抽出された既存のコンポーネントのUI
     * @param exInfo 入力変換コンポーネントが設定する拡張情報
     * @param originals 入力変換コンポーネントが設定するオリジナル情報
     * @param subject 認証ユーザ。
     * @param localized getUI の応答言語。
     * @return 出力設定コンポーネントのUI
     * @throws PluginManagerException
     *           プラグインマネージャ用の例外。 <br>
     *           <dl>
     *           <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
     *           <dd>state - 未初期化状態であることを示す。</dd>
     *           <dt>PluginManagerException.STATE_MAINTENANCE</dt>
     *           <dd>state - maintenace 中であることを示す。</dd>
     *           <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
     *           <dd>pluginId, comment - プラグイン内部固有例外。</dd>
     *           <dd>state - プラグインが存在しない場合に投げられる</dd>
     *           </dl>
     * @see jp.co.velralio.xgp.sdip.plugin.common.UIProvider
     */
    public UIData getUI( String plugId, String uiID, String key, String type,
            Map uiPaper, Map exInfo, Map originals, Subject subject, String localized )
            throws PluginManagerException;

	/**
	 * プラグインコンポーネントから出力設定コンポーネント用の初期パラメータを取得する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>・内容仕様</dd>
	 * <dd>　ParameterData とコンポーネントの EventResult は同一とする。</dd>
	 * <dd>・書式</dd>
	 * <dd>　ParameterData とコンポーネントの EventResult は同一とする。</dd>
	 * </dl>
	 * 
	 * @param pluginId
	 *            プラグインのID
	 * @param initialParamData EditingContext の値。
	 * @param currentOutputSettings 現在の設定値（黙字の設定項目については null が設定される）
	 * @return パラメータ。プラグインの状態コードが非OKの場合状態コードとコメントのみ設定される。
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.InitialParameterProvider
	 */
	public ParameterData getInitialParameters(String pluginId,
			Map initialParamData, Map currentOutputSettings)
			throws PluginManagerException;

    /**
     * 出力プラグインを実行する。 
     * 
     * 
     * @param pluginId
     *            プラグインのID。 <br>
     * @param inputData
     *            出力対象ドキュメント。 <br>
     * @param outputSettings
     *            ジョブ設定値
     * @param changeSettings
     *            出力ドライバーが行ったジョブ設定値の変更
     * @param subject 認証ユーザ A Subject represents grouping of related information for a 
     *                single entity, such as a Person. Such information includes the Person's 
     *                identities, as well as its security-related attributes (passwords, and cryptograph keys, for example).
     * @param localized 受信プロトコルに設定されたロケール
     * @return 処理結果。プラグインの状態コードが非OK の場合における処理結果は、状態コードとコメントのみ設定される。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
     *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
     *             <dd>state - プラグインが存在しない場合に投げられる</dd>
     *             </dl>
     * @see jp.co.velralio.xgp.sdip.plugin.common.Executor
     */
    public ProcessResult execute( String pluginId, DocumentHandler inputData,
            Map outputSettings, Map changeSettings, Subject subject, int localized )
            throws PluginManagerException;

	/**
	 * プラグインコンポーネントに対して出力設定コンポーネントのUIにおいて発生したイベントを通知し、イベント処理結果を取得する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>・内容仕様</DD>
	 * <dd>　UIEventReceiver とコンポーネントの UIEventReceiver は同一とする。</dd>
	 * <dd>・書式</dd>
	 * <dd>　UIEventReceiver とコンポーネントの UIEventReceiver は同一とする。</dd>
	 * </dl>
	 * 
	 * @param pluginId
	 *            プラグインのID。
	 * @param modelName
	 *            モデル名。
	 * @param eventName
	 *            イベント名。
	 * @param eventSource
	 *            イベントソースのインスタンスID。
	 * @param requestParameter
	 *            イベント発生時に同時に渡される複数の値。
	 * @return イベントの処理結果。プラグインのステータスコードが非OKの場合は、ステータスコードとコメントのみ設定される。
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.UIEventReceiver#uiEvent(String,String,String,Document,Map)
	 */
	public EventResult uiEvent(String pluginId, String modelName,
			String eventName, String eventSource,
        Map requestParameter, Map componentInforms, Map componentFixedInforms, Subject subject, String localized )
			throws PluginManagerException;

	/**
	 * プラグインが実行するタスクを中断・中止・再開すること、および
	 * プラグインが保有するリソースを解放することをプラグインに要求する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>　・空のMapオブジェクトを設定する。以後は将来の拡張のためにのみ使用する。</dd>
	 * </dl>
	 * 
	 * @param paramData
	 *            メンテナンス用のパラメータ。<br>
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.Maintenanceable#maintenanceBackup(Map)
	 */
	public void maintenanceBackup(Map paramData) throws PluginManagerException;

	/**
	 * メンテナンスコマンドに応じてプラグインを復元する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>　・空のMapオブジェクトを設定する。以後は将来の拡張のためにのみ使用する。</dd>
	 * </dl>
	 * 
	 * @param paramData
	 *            メンテナンス用のパラメータ。<br>
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.Maintenanceable#maintenanceRestore(Map)
	 */
	public void maintenanceRestore(Map paramData) throws PluginManagerException;

	/**
	 * プラグインが保有するリソースをパッケージとして添付したアプリケーション自身のバージョンに戻す。 <br>
	 * この時点ではプラグインの内部設定値のみが対象となる。 <br>
	 * <dl> <dt>内容仕様と書式</dt> <dd>　・入力Mapにはリソースのパス情報が含まれることがある。</dd>
	 * <dd>
	 * 　　対象キー：MaintenanceUtil.PAR_DATA_PATHNAME（キーは/で終わる） ：
	 * プラグインの初期化のためのリソースが指定したパスにあるので、これを利用して初期化する。</dd> </dl>
	 * 
	 * @param paramData
	 *            メンテナンス用のパラメータ。<br>
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.Maintenanceable#maintenanceInitialize(Map)
	 * @see jp.co.velralio.xgp.sdip.plugin.common.Maintenance
	 */
	public void maintenanceInitialize(Map paramData)
			throws PluginManagerException;

	/**
	 * アプリケーションをリカバリモードにする。 <br>
	 * アプリケーションが強制終了されたなど、リソースの整合性が崩れた場合などに呼び出される。
	 * 
	 * @param paramData
	 *            メンテナンス用のパラメータ。<br>
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.Maintenanceable#maintenanceRecovery(Map)
	 */
	public void maintenanceRecovery(Map paramData)
			throws PluginManagerException;

	/**
	 * メンテナンス処理の実行中にモニタすることで進捗状況を把握できる。
	 * 
	 * @return 進捗状況を出力。<br>
	 *         メンテナンス処理未実行時に値は設定されない。
	 */
	public Map maintenanceProgress();

    /**
     * プラグインコンポーネントから出力設定コンポーネント用の確認テキストを取得する。<br>
     * <dl>
     * 	<dt>内容仕様と書式</dt>
     * 	<dd>・内容仕様</dd>
     * 	<dd>　文字列とコンポーネントの化させと同一とする。</dd>
     * 	<dd>・書式</dd>
     * 	<dd>　文字列とコンポーネントの化させと同一とする。</dd>
     * </dl>
     *
     * @param pluginId プラグインのID。
     * @param outputSettings 出力設定値
     * @param stockNext EditingContext の値
     * @param context EditingContext
     * @param subject 認証ユーザ情報
     * @param localized 受信プロトコルに設定されたロケール
     * @return 確認テキスト。プラグインの状態コードが非OKの場合、NULLが返される。
     * @throws PluginManagerException
     *           プラグインマネージャ用の例外。 <br>
     *           <dl>
     *           <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
     *           <dd>state - 未初期化状態であることを示す。</dd>
     *           <dt>PluginManagerException.STATE_MAINTENANCE</dt>
     *           <dd>state - maintenace 中であることを示す。</dd>
     *           <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
     *           <dd>pluginId, comment - プラグイン内部固有例外。</dd>
     *           <dd>state - プラグインが存在しない場合に投げられる</dd>
     *           </dl>
     * @see jp.co.velralio.xgp.sdip.plugin.common.Executor#getConfirmationText(String,Map,Map,int,int,Subject)
     */
   public String getConfirmationText(String pluginId, Map outputSettings, int stockNext, int context, Subject subject, String localized )
           throws PluginManagerException;

	/**
	 * プラグインコンポーネントから出力設定コンポーネントのUIの言語情報を取得する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>・内容仕様</dd>
	 * <dd>　Documentとコンポーネントの化させと同一とする。</dd>
	 * <dd>・書式</dd>
	 * <dd>　Documentとコンポーネントの化させと同一とする。</dd>
	 * </dl>
	 * 
	 * @param pluginId
	 *            プラグインのID。
	 * @param lang
	 *            ロケール。
	 * @return 言語情報。<br>
	 *         プラグインの状態コードが非OKの場合はnullとし状態コード、状態コメントが呼び出し元に返される。 <br>
	 *         OutputDriver：プラグインに対応する言語が存在しない場合は null が返される。この場合、プラグインをOutputService に登録時にエラーとなる。
	 *         プラグインに対応する言語が存在ししなくても、成功として設定されるため、プラグインの状態コードは返されず、
	 *         該当するlang のUI 表示は空の状態となる。 <br>
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *             <dd>state - 未初期化状態であることを示す。</dd>
	 *             <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *             <dd>state - maintenace 中であることを示す。</dd>
	 *             <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *             <dd>pluginId, comment - プラグイン内部固有例外。</dd>
	 *             <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *             </dl>
	 * @see jp.co.velralio.xgp.sdip.plugin.common.UIProvider#getUILanguage(String)
	 */
	public Document getUILanguage(String pluginId, String lang)
			throws PluginManagerException;

	/**
	 * プラグインの存在をチェックする。<br>
	 * 
	 * @param pluginId
	 *            プラグインのID。 <br>
	 * @return 結果コード。
	 */
	public boolean containsPlugin(String pluginId);

	/**
	 * メッセージを受信する。<br>
	 * 
	 * @param message
	 *            受信したメッセージ。 <br>
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/>
	 *                <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態でないことを示す。</dd>
	 *                </dl>
	 */
	public void receiveMessage(String message) throws PluginManagerException;

	/**
	 * プラグインのエクスポートデータを生成する。<br>
	 * 
	 * @param filename
	 *            生成対象ファイル名。 <br>
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/>
	 *                <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態であることを示す。</dd>
	 *                <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *                <dd>state – maintenance中であることを示す。</dd>
	 *                <dt>PluginManagerException.INSUFFICIENT_SPACE</dt>
	 *                <dd>state – ディスク容量が不足することを示す。</dd>
	 *                <dt>PluginManagerException.XML_EXCEPTION</dt>
	 *                <dd>state – 入力XMLが不正であることを示す。</dd>
	 *                <dd>comment – XMLエラーの詳細説明</dd>
	 *                <dt>PluginManagerException.FILE_EXCEPTION</dt>
	 *                <dd>state – ファイルアクセス時に入出力エラーが発生したことを示す。</dd>
	 *                </dl>
	 * 
	 *                プラグインが例外をスローした場合は以下が通知される。 <br/> <dl> <dt></dt>
	 *                <dd>pluginid, state, comment - プラグインに指定された内容を返す。</dd>
	 *                </dl> <br/> 1つのプラグインから例外がスローされた場合でも残りのプラグインの処理は継続する。
	 *                例外がスローされたプラグインの保持している設定はエクスポートされない。<br>
	 */
	public void exportSyncData(String filename) throws PluginManagerException;

	/**
	 * プラグインへインポートデータを適用する。<br>
	 * 
	 * @param filename
	 *            適用対象ファイル名。 <br>
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/>
	 *                <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態であることを示す。</dd>
	 *                <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *                <dd>state – maintenance中であることを示す。</dd>
	 *                <dt>PluginManagerException.ERROR_MA_NOSUCHFILE</dt>
	 *                <dd>state – 対象プラグインのファイルが指定されたパスに存在しないことを示す。</dd>
	 *                <dt>PluginManagerException.FILE_EXCEPTION</dt>
	 *                <dd>state – 以下のファイルを取り扱う際に入出力エラーが発生したことを示す。<br/>
	 *                ・同期データファイル<br/>
	 *                ・パッケージファイル<br/>
	 *                ・プラグインの内部データ<br/>
	 *                </dd>
	 *                <dt>PluginManagerException.XML_EXCEPTION</dt>
	 *                <dd>state – 入力XMLが不正であることを示す。</dd>
	 *                <dd>comment – XMLエラーの詳細説明</dd>
	 *                </dl>
	 * 
	 *                プラグインが例外をスローした場合は以下が通知される。 <br/> <dl> <dt></dt>
	 *                <dd>pluginid, state, comment - プラグインに指定された内容を返す。</dd>
	 *                </dl> <br/> 1つのプラグインから例外がスローされた場合でも残りのプラグインの処理は継続する。
	 *                例外がスローされたプラグインの保持している設定は反映されない。<br>
	 */
	public void importSyncData(String filename) throws PluginManagerException;

    /**
     * プラグインのバージョンを確認する
     * 
     * @param sysVersion
     *           システムのバージョン
     * @param plugId
     *           プラグインのID
     * @return プラグインのバージョン
     */
    public String queryVersionToPlugin( final int sysVersion, final String plugId )
        throws PluginManagerException;

    /**
     * プラグインのオブジェクトを返す。<br>
     * 
     * @param pluginId
     *            プラグインのID。 <br>
     * @return プラグイン
     */
    public Object getPluginInstance( final String pluginId )
        throws PluginManagerException;
}
