package jp.co.velralio.xgp.sdip.plugin.manager.systemsettings;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

import org.kxml2.kdom.Document;

/**
 * システムサービスの管理インターフェイス。<br>
 * 
 *  
 */
public interface SystemSettingsPluginManagement
{
    /**
     * システム設定プラグインの一覧を取得する。 <br>
     * 
     * @param operType
     *            取得動作。<br>
     * @param locale
     *            情報の取得に使用するロケール。<br>
     * @return システム設定プラグイン情報のリスト（Map形式）。<br>
     *         キーはカテゴリ、値は輪郭ツリーを格納したMD<br>
     *         または、単体情報カテゴリに対して属性情報をManagerInformationにマージしたMD
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             </dl>
     */
	public Map enumeratePlugins(String operType, String locale)
			throws PluginManagerException;

    /**
     * 指定されたカテゴリに属するシステム設定プラグインの属性情報を取得する。 <br>
     * 
     * @param category
     *            情報取得の対象となるカテゴリ。<br>
     * @param key
     *            キーワード。<br>
     *            null を指定した場合はすべてのシステム設定プラグインを対象とし、 数字を指定した場合は特定の値への一致でフィルタ、
     *            マイナスを含む文字列を指定した場合は先頭の値への一致で フィルタする。
     * @param option
     *            情報の取得に使用するロケール。または、サービス終了予定日付。<br>
     * @param locale
     *            情報の取得に使用するロケール。<br>
     * @return プラグインがcategoryのカテゴリ・キーワードB・ロケールLに対応していない場合は、ERROR_MA_NOCORRESPONDINFOに対応する状態コード/コメントを格納したMD。<br>
     *         対応している場合は以下の内容を格納したMD。(Boolean型) - CATEGORY_SYSTEMSETTINGS：CS対応可否を設定。<br>
     *         (Boolean型) - CATEGORY_TIMEOUT：TO対応可否を設定。<br>
     *         (Boolean型) - CATEGORY_URC：URC対応可否を設定。
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             </dl>
     */
	public Map searchPlugins(String category, String key, String option,
			String locale) throws PluginManagerException;

    /**
     * システム設定プラグインの属性情報を取得する。 <br>
     * SystemSettingsPluginManagerService で利用可能なレベルの属性情報のみを提供する。
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param category
     *            要求するカテゴリ名。<br>
     * @return プラグインがcategoryのカテゴリに対応していない場合は、ERROR_MA_NOCORRESPONDINFOに対応する状態コード/コメントを格納したMD。<br>
     *         対応している場合は以下の内容を格納したMD。<br>
     *         (カテゴリの種類で戻り値の型も異なる) - CATEGORY_SYSTEMSETTINGS：システム設定プラグイン情報のMD<br>
     *         (Boolean型) - CATEGORY_TIMEOUT：TO対応可否を設定。<br>
     *         (Boolean型) - CATEGORY_URC：URC対応可否の設定。
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>対象外エラー</dt>
     *             <dd>state, comment - システム設定プラグインが指定のテーマに対応していない場合に例外を投げる。</dd>
     *             </dl>
     */
	public Map getPluginAttribute(String pluginId, String category)
			throws PluginManagerException;

    /**
     * システム設定プラグインの属性情報を取得する。 <br>
     * SystemSettingsPluginManagerService で利用可能なレベルの属性情報のみを提供する。
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param category
     *            要求するカテゴリ名。<br>
     * @param key
     *            キーワード。<br>
     *            null を指定した場合はすべてのシステム設定プラグインを対象とし、 数字を指定した場合は特定の値への一致でフィルタ、
     *            マイナスを含む文字列を指定した場合は先頭の値への一致で フィルタする。
     * @param option
     *            情報の取得に使用するロケール。または、サービス終了予定日付。<br>
     * @return プラグインがcategoryのカテゴリ・キーワードB・ロケールLに対応していない場合は、ERROR_MA_NOCORRESPONDINFOに対応する状態コード/コメントを格納したMD。<br>
     *         対応している場合は以下の内容を格納したMD。<br>
     *         (カテゴリの種類で戻り値の型も異なる) - CATEGORY_SYSTEMSETTINGS：システム設定プラグイン情報のMD<br>
     *         (Boolean型) - CATEGORY_TIMEOUT：TO対応可否を設定。<br>
     *         (Boolean型) - CATEGORY_URC：URC対応可否の設定。
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>対象外エラー</dt>
     *             <dd>state, comment - システム設定プラグインが指定のテーマに対応していない場合に例外を投げる。</dd>
     *             </dl>
     */
	public Map getPluginAttribute(String pluginId, String category, String key,
			String option) throws PluginManagerException;

    /**
     * システム設定プラグインの正規化されたUIを取得する。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param operType
     *            取得動作。<br>
     * @param options
     *            情報の取得に使用するオプション。<br>
     * @param key
     *            キーワード。<br>
     *            null を指定した場合はすべてのシステム設定プラグインを対象とし、 数字を指定した場合は特定の値への一致でフィルタ、
     *            マイナスを含む文字列を指定した場合は先頭の値への一致で フィルタする。
     * @param locale
     *            情報の取得に使用するロケール。<br>
     * @return 正規化UI。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>XMLエラー</dt>
     *             <dd>ＵＩの取得でＩＯエラーが発生した場合に例外を投げる。</dd>
     *             </dl>
     */
	public Document getUI(String pluginId, String operType, Map options,
			String key, String locale) throws PluginManagerException;

    /**
     * システム設定プラグインの正規化されたUIを取得する。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param operType
     *            取得動作。<br>
     * @param options
     *            拡張情報。<br>
     * @return 正規化UI。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>XMLエラー</dt>
     *             <dd>ＵＩの取得でＩＯエラーが発生した場合に例外を投げる。</dd>
     *             </dl>
     */
    public Document getUI( String pluginId, String operType, Map options )
            throws PluginManagerException;

    /**
     * システム設定で発生したUIの状態遷移を要求し、システム設定UIの正規化UIを取得する。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param operType
     *            取得動作。<br>
     * @param key
     *            キーワード。<br>
     * @param eventCode
     *            状態遷移の要求。<br>
     * @param options
     *            拡張情報。<br>
     * @param subject
     *            処理実行ユーザのsubject。<br>
     * @param locale
     *            UIDLで利用するロケール。<br>
     * @param option
     *            追加のオプション。<br>
     * @return EventResult 状態遷移要求後の正規化UI。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>XMLエラー</dt>
     *             <dd>ＵＩの正規化でＩＯエラーが発生した場合に例外を投げる。</dd>
     *             </dl>
     */
	public EventResult uiEvent(String pluginId, String operType, String key,
			String eventCode, Map options, Subject subject, String locale,
			String option) throws PluginManagerException;

    /**
     * システム設定で発生したUIの状態遷移を要求し、システム設定UIの正規化UIを取得する。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param operType
     *            取得動作。<br>
     * @param key
     *            キーワード。<br>
     * @param eventCode
     *            状態遷移の要求。<br>
     * @param options
     *            拡張情報。<br>
     * @param subject
     *            処理実行ユーザのsubject。<br>
     * @param locale
     *            UIDLで利用するロケール。<br>
     * @return EventResult 状態遷移要求後の正規化UI。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>XMLエラー</dt>
     *             <dd>ＵＩの正規化でＩＯエラーが発生した場合に例外を投げる。</dd>
     *             </dl>
     */
	public EventResult uiEvent(String pluginId, String operType, String key,
			String eventCode, Map options, Subject subject, String locale)
			throws PluginManagerException;

    /**
     * 確認画面で確定された値の確認ロジックを実行する。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param operType
     *            取得動作。<br>
     * @param key
     *            キーワード。<br>
     * @param eventCode
     *            確認画面の終了時に呼び出すコマンド。<br>
     * @param options
     *            拡張情報。<br>
     * @param subject
     *            処理実行ユーザのsubject。<br>
     * @param locale
     *            UIDLで利用するロケール。<br>
     * @param option
     *            追加のオプション。<br>
     * @return システム設定プラグインの正規化UI。
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>commitSettings状態コードを格納</dt>
     *             <dd>state - 確認ロジックの処理結果を設定する。</dd>
     *             <dt>commitSettings状態コメントを格納</dt>
     *             <dd>comment - 確認ロジックの処理結果を設定する。</dd>
     *             <dt>正規化UI</dt>
     *             <dd>document - システム設定プラグインの正規化UIを設定する。</dd>
     *             </dl>
     */
	public EventResult commitSettings(String pluginId, String operType,
			String key, String eventCode, Map options, Subject subject,
			String locale, String option) throws PluginManagerException;

    /**
     * 確認画面で確定された値の確認ロジックを実行する。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param operType
     *            取得動作。<br>
     * @param key
     *            キーワード。<br>
     * @param eventCode
     *            確認画面の終了時に呼び出すコマンド。<br>
     * @param options
     *            拡張情報。<br>
     * @param subject
     *            処理実行ユーザのsubject。<br>
     * @param locale
     *            UIDLで利用するロケール。<br>
     * @return システム設定プラグインの正規化UI。
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>commitSettings状態コードを格納</dt>
     *             <dd>state - 確認ロジックの処理結果を設定する。</dd>
     *             <dt>commitSettings状態コメントを格納</dt>
     *             <dd>comment - 確認ロジックの処理結果を設定する。</dd>
     *             <dt>正規化UI</dt>
     *             <dd>document - システム設定プラグインの正規化UIを設定する。</dd>
     *             </dl>
     */
	public EventResult commitSettings(String pluginId, String operType,
			String key, String eventCode, Map options, Subject subject,
			String locale) throws PluginManagerException;

    /**
     * インポートファイルの値でシステム設定プラグインの保持設定を上書きする。 <br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param path
     *            ファイルの格納パス。<br>
     * @param options
     *            拡張情報。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>ディスクフル</dt>
     *             <dd>state,comment - ローカルドライブがフル状態のため、処理を即時終了する。</dd>
     *             <dt>XMLエラー</dt>
     *             <dd>state,comment - XMLのデフォルト動作に委ねる（処理中断）。</dd>
     *             <dt>ＩＯエラー</dt>
     *             <dd>state,comment - IOのデフォルト動作に委ねる（処理中断）。</dd>
     *             </dl>
     */
	public void importFile(String pluginId, String path, Map options)
			throws PluginManagerException;

    /**
     * システム設定プラグインの保持設定値をXMLファイルに書き込む。<br>
     * 
     * @param pluginId
     *            システム設定プラグインのID。<br>
     * @param options
     *            拡張情報。<br>
     * @return 出力用ファイルのパス。
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>未初期化エラー</dt>
     *             <dd>state - 未初期化状態であることを示す。</dd>
     *             <dt>メンテナンス中エラー</dt>
     *             <dd>state - maintenace 中であることを示す。</dd>
     *             <dt>ディスクフル</dt>
     *             <dd>state,comment - ローカルドライブがフル状態のため、処理を即時終了する。</dd>
     *             <dt>XMLエラー</dt>
     *             <dd>state,comment - XMLのデフォルト動作に委ねる（処理中断）。</dd>
     *             <dt>ＩＯエラー</dt>
     *             <dd>state,comment - IOのデフォルト動作に委ねる（処理中断）。</dd>
     *             </dl>
     */
	public String exportFile(String pluginId, Map options)
			throws PluginManagerException;

    /**
     * システム設定プラグインが保有する設定値の最終更新日時を取得する。<br>
     * 
     * @return 最終更新日時。
     */
	public String getSystemSettingsModificationDate();

    /**
     * 指定したディレクトリ配下に存在するファイルを圧縮して出力する。 ファイルの出力が終了した時点でファイルアクセスをロックする。
     * 
     * @param exportFolder
     *            対象ファイルの存在するフォルダのパス。<br>
     * @param subject
     *            処理実行ユーザのsubject。<br>
     * @throws PluginManagerException
     *             プラグインマネージャ用の例外。 <br>
     *             <dl>
     *             <dt>RAM_SHORT状態コメントを格納</dt>
     *             <dd>出力ファイル作成時、メモリが足りない場合に例外を投げる。</dd>
     *             <dt>FILE_EXCEPTION状態コメントを格納</dt>
     *             <dd>ファイルアクセス時に入出力エラーが発生</dd>
     *             </dl>
     */
	public void packSystemSettings(String exportFolder, Subject subject)
			throws PluginManagerException;

    /**
     * 指定されたフォルダに配下にファイルを解凍して展開する。 ファイルアクセスがロックされている場合は、ロックをリセット・失効する。
	 * 
	 * @param importFolder
	 *            対象ファイルの存在するフォルダのパス。<br>
	 * @param subject
	 *            処理実行ユーザのsubject。<br>
	 * @throws PluginManagerException
	 *             プラグインマネージャ用の例外。 <br>
	 *             <dl>
	 *             <dt>RAM_SHORT状態コメントを格納</dt>
	 *             <dd>解凍時、メモリが足りない場合に例外を投げる。</dd>
	 *             <dt>SYSTEMSETTINGSPLUGIN_EXCEPTION状態コメントを格納</dt>
	 *             <dd>解凍したファイルで該当プラグインが無い場合、例外を投げる。 即時処理を終了し、プラグインファイル追加・復元のための例外をスローする。</dd>
	 *             <dt>FILE_EXCEPTION状態コメントを格納</dt>
	 *             <dd>ファイルアクセス時に入出力エラーが発生</dd>
	 *             </dl>
	 */
	public void unpackSystemSettings(String importFolder, Subject subject)
		throws PluginManagerException;

	/**
	 * プラグインごとにエクスポートファイルをGenをつけて更新し、zipファイルとしてパッケージ化する。<br>
	 * 
	 * @param operationObject
	 *            Genの種類。 <br>
	 * @param options
	 *            不使用項目。 <br>
	 * @param subject
	 *            処理実行ユーザのsubject。
	 * 
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/> <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態であることを示す。</dd>
	 *                <dt>PluginManagerException.ERROR_MA_NOTYETMAINTENANCE</dt>
	 *                <dd>state – maintenance中でないことを示す。</dd>
	 *                <dt>PluginManagerException.INSUFFICIENT_SPACE</dt>
	 *                <dd>state – ディスク容量が不足することを示す。</dd>
	 *                <dt>PluginManagerException.RAM_SHORT</dt>
	 *                <dd>state – RAM不足が発生することを示す。</dd>
	 *                <dt>PluginManagerException.SYSTEMSETTINGSPLUGIN_EXCEPTION</dt>
	 *                <dd>state – 固有のエラーが発生したことを示す。</dd>
	 *                <dd>comment – エラーの詳細説明</dd>
	 *                <dt>PluginManagerException.FILE_EXCEPTION</dt>
	 *                <dd>state – 入出力エラーが発生したことを示す。</dd>
	 *                <dt>PluginManagerException.XML_EXCEPTION</dt>
	 *                <dd>state – XMLパースエラーが発生したことを示す。</dd>
	 *                </dl> <br/> 1つのプラグインから例外がスローされた場合でも残りのプラグインの処理は継続する。<br>
	 *                例外が発生したプラグインは、ファイルにエクスポート情報がないので、復元時はデフォルト値の復元を行う。 <br>
	 */
	public void exportFiles(String operationObject, Subject subject, Map options)
		throws PluginManagerException;

	/**
	 * 対象となっているプラグインのバックアップファイルを取得し、<br>
	 * 復元する。プラグインが対応するGenの復元を行う。 <br>
	 * 
	 * @param operationObject
	 *            Genの種類。 <br>
	 * @param options
	 *            不使用項目。 <br>
	 * @param subject
	 *            処理実行ユーザのsubject。<br>
	 * 
	 * @exception PluginManagerException
	 *                プラグインマネージャ用の例外。<br/> <dl>
	 *                <dt>PluginManagerException.STATE_NOTYETINITIALIZED</dt>
	 *                <dd>state – 未初期化状態であることを示す。 </dd>
	 *                <dt>PluginManagerException.ERROR_MA_NOTYETMAINTENANCE</dt>
	 *                <dd>state – maintenance中でないことを示す。</dd>
	 *                <dt>PluginManagerException.INSUFFICIENT_SPACE</dt>
	 *                <dd>state – ディスク容量が不足することを示す。</dd>
	 *                <dt>PluginManagerException.RAM_SHORT</dt>
	 *                <dd>state – RAM不足が発生することを示す。</dd>
	 *                <dt>PluginManagerException.SYSTEMSETTINGSPLUGIN_EXCEPTION</dt>
	 *                <dd>state – 固有のエラーが発生したことを示す。</dd>
	 *                <dd>comment – エラーの詳細説明</dd>
	 *                <dt>PluginManagerException.FILE_EXCEPTION</dt>
	 *                <dd>state – 入出力エラーが発生したことを示す。</dd>
	 *                <dt>PluginManagerException.XML_EXCEPTION</dt>
	 *                <dd>state – XMLパースエラーが発生したことを示す。</dd>
	 *                </dl> 1つのプラグインから例外がスローされた場合でも残りのプラグインの処理は継続する。<br>
	 *                例外が発生したプラグインは、デフォルト値の復元を行う。 <br>
	 */
	public void importFiles(String operationObject, Subject subject, Map options)
		throws PluginManagerException;

}
