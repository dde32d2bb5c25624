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
 *出力プラグイン機能に対する一般アプリケーションが利用可能なインターフェイス。<br>
 * 
 * 
 */
public interface OutputPluginManagement
{
	/**
	 * enumeratePlugins のmodeパラメータの一般ユーザ権限でのプラグイン取得
	 */
	public static final int MODE_NORMAL = 0;

	/**
	 * プラグインの一覧を取得する。 <br>
	 * 
	 * @return プラグイン情報のリスト（Map形式）。（キーはプラグインID、値はプラグイン情報のMap）
	 * @throws PluginManagerException
	 *           プラグインマネージャ用の例外。 <br>
	 *           <dl>
	 *           <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *           <dd>state - 未初期化状態であることを示す。</dd>
	 *           <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *           <dd>state - maintenace 中であることを示す。</dd>
	 *           <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *           <dd>pluginId - プラグインのID </dd>
	 *           <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *           </dl>
	 */
	public Map enumeratePlugins() throws PluginManagerException;

	/**
	 * プラグインの一覧を取得する。<br>
	 * 
	 * @param mode 取得モード。
	 * @return プラグイン情報のリスト（Map形式）。（キーはプラグインID、値はプラグイン情報のMap）
	 * @throws PluginManagerException
	 *           プラグインマネージャ用の例外。 <br>
	 *           <dl>
	 *           <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *           <dd>state - 未初期化状態であることを示す。</dd>
	 *           <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *           <dd>state - maintenace 中であることを示す。</dd>
	 *           <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *           <dd>pluginId - プラグインのID </dd>
	 *           <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *           </dl>
	 */
	public Map enumeratePlugins(final int mode) throws PluginManagerException;

	/**
	 * プラグインの属性情報を取得する。 <br>
	 * OutputPluginManagerService で利用可能なレベルの属性情報のみを提供する。
	 * 
	 * @param pluginId プラグインのID。
	 * @param theme 申請するテーマ名。
	 * @return プラグイン属性情報。（キーはカテゴリ、値は属性情報を格納したMD）
	 * @throws PluginManagerException
	 *           プラグインマネージャ用の例外。 <br>
	 *           <dl>
	 *           <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *           <dd>state - 未初期化状態であることを示す。</dd>
	 *           <dt>PluginManagerException.STATE_MAINTENANCE</dt>
	 *           <dd>state - maintenace 中であることを示す。</dd>
	 *           <dt>PluginManagerException.PLUGIN_EXCEPTION</dt>
	 *           <dd>pluginId, comment - プラグインが指定のテーマに対応していない場合に例外を投げる。</dd>
	 *           <dd>state - プラグインが存在しない場合に投げられる</dd>
	 *           </dl>
	 */
	public Map getPluginAttribute(String pluginId, String theme)
			throws PluginManagerException;

	/**
	 * 出力プラグインのUI（プラグイン自身が提供するUI）を取得する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>・内容仕様</dd>
	 * <dd>　UIProvider.getUI()のから戻り値と同一とする。</dd>
	 * <dd>・書式</dd>
	 * <dd>　UIProvider.getUI()のから戻り値と同一とする。</dd>
	 * </dl>
	 * 
	 * @param pluginId プラグインのID。
	 * @param ui ユーザインターフェイスの識別子。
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
     * @param pluginId プラグインのID。
     * @param ui ユーザインターフェイスの識別子。
     * @param type UIのコンポーネントとの連携関係（"replace" ： 既存項目の置き換え, "preceding" ：既存項目の前にUIを挿入, "following" ：既存項目の後にUIを挿入）
     * @param key 申請するUIの挿入先キーの設定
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
    public UIData getUI( String pluginId, String ui, String type, String key,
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
	 * @param pluginId プラグインのID。
	 * @param context EditingContext の値。
	 * @param currentOutputSettings 現在の設定値（黙字の設定項目については null が設定される）
	 * @return パラメータ。プラグインの状態コードが非OKの場合状態コードとコメントのみ設定される。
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
	 * @see jp.co.velralio.xgp.sdip.plugin.common.InitialParameterProvider
	 */
	public ParameterData getInitialParameters(String pluginId, Map context,
			Map currentOutputSettings) throws PluginManagerException;

    /**
     * 出力プラグインを実行する。 <br>
     * <dl>
     * <dt>内容仕様と書式</dt>
     * <dd>・内容仕様</dd>
     * <dd>　ProcessResult とコンポーネントの ProcessResult と同一とする。</dd>
     * <dd>・書式</dd>
     * <dd>　ProcessResult とコンポーネントの ProcessResult と同一とする。</dd>
     * </dl>
     * 
     * @param pluginId プラグインのID。
     * @param document 出力対象ドキュメント。
     * @param outputSettings ジョブ設定値。
     * @param changeSettings 出力ドライバーが行ったジョブ設定値の変更
     * @param subject 認証ユーザ
     * @param localized 受信プロトコルに設定されたロケール
     * @return 処理結果。プラグインの状態コードが非OK の場合における処理結果は、状態コードとコメントのみ設定される。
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
     * @see jp.co.velralio.xgp.sdip.plugin.common.Executor
     */
    public ProcessResult execute( String pluginId,
            DocumentHandler document, Map outputSettings, Map changeSettings,
            Subject subject, int localized ) throws PluginManagerException;
    
	/**
	 * プラグインコンポーネントに対して出力設定コンポーネントのUIにおいて発生したイベントを通知し、イベント処理結果を取得する。 <br>
	 * <dl>
	 * <dt>内容仕様と書式</dt>
	 * <dd>・内容仕様</dd>
	 * <dd>　EventResult とコンポーネントの EventResult と同一とする。</dd>
	 * <dd>・書式</dd>
	 * <dd>　EventResult とコンポーネントの EventResult と同一とする。</dd>
	 * </dl>
	 * 
	 * @param pluginId プラグインのID。
	 * @param modelName モデル名。
	 * @param eventName イベント名。
	 * @param eventSource イベントソースのインスタンスID。
	 * @param requestParameter イベント発生時に同時に渡される複数の値。
	 * @return イベントの処理結果。プラグインのステータスコードが非OKの場合は、ステータスコードとコメントのみ設定される。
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
	 * @see jp.co.velralio.xgp.sdip.plugin.common.UIEventReceiver#uiEvent(String,String,String,Document,Map)
	 */
	public EventResult uiEvent(String pluginId, String modelName,
			String eventName, String eventSource,
			Map requestParameter, Map componentInforms, Map componentFixedInforms, Subject subject, String localized )
			throws PluginManagerException;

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
     * @param plugId プラグインのID。
     * @param outputSettings 出力設定値
     * @param stockNext 保留設定値
     * @param context 編集の種類（EDITING_JOB/EDITING_BOX/EDITING_COPYSET/EDITING_PRINTIMAGE）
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
   public String getConfirmationText(String plugId, Map outputSettings, int stockNext, int context, Subject subject, String localized )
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
	 *          プラグインのID。
	 * @param lang
	 *          ロケール。
	 * @return 言語情報。<br>
	 *         プラグインの状態コードが非OKの場合はnullとし状態コード、状態コメントが呼び出し元に返される。 <br>
	 *         OutputDriver：プラグインに対応する言語が存在しない場合は null が返される。この場合、プラグインをOutputService に登録時にエラーとなる。
	 *         プラグインに対応する言語が存在ししなくても、成功として設定されるため、プラグインの状態コードは返されず、
	 *         該当するlang のUI 表示は空の状態となる。 <br>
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
	 * @see jp.co.velralio.xgp.sdip.plugin.common.UIProvider#getUILanguage(String)
	 */

	public Document getUILanguage(String pluginId, String lang)
			throws PluginManagerException;

    /**
     * プラグインバージョンを確認する<br>
     * 
     * @return プラグインバージョン
     * @throws PluginManagerException
     */
    public String queryVersionToPlugin( final int sdipVersion, String pluginId )
            throws PluginManagerException;

}
