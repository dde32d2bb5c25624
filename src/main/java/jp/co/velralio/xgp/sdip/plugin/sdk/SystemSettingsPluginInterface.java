package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;

import org.kxml2.kdom.Document;

/**
 * システム設定の項目プラグインが実装するインターフェースです。
 */
public interface SystemSettingsPluginInterface {

	/**
	 * Passed to initialize to pick the initialization scope.
	 */
	int INITIALIZE_MODE_LOCAL = 1;

	int INITIALIZE_MODE_GLOBAL = 2;

	/**
	 * プラグインを初期化します。
	 * 
	 * @param initializeNode INITIALIZE_MODE_LOCAL または INITIALIZE_MODE_GLOBAL
	 * @return initialize処理の結果、true:成功 false:失敗
	 * @throws PluginException
	 */
	boolean initialize(int initializeNode) throws PluginException;


	/**
	 * バックアップを行います。
	 * 
	 * @param filePath バックアップファイルのパス
	 * @throws PluginException
	 */
	void backup(String filePath) throws PluginException;


	/**
	 * 復元を行います。
	 * 
	 * @param filePath 復元元ファイルのパス
	 * @throws PluginException
	 */
	void restore(String filePath) throws PluginException;

	/**
	 * 項目プラグインのプラグインIDを返却します。
	 * 
	 * @return プラグインID
	 */
	String getPluginID();

	/**
	 * Fail-over data moves as a single String; its format is up to the implementation.
	 */
	void loadFailOverData(String failOverData) throws PluginException;

	void storeFailOverData(String failOverData) throws PluginException;

	/**
	 * Unlike PluginData.getUI, this takes no screen ID and returns the UI built by the plugin
	 * itself.
	 */
	public Document getUI(String pluginid,Map zipdir, String urmfn, String namefn);

	/**
	 * 画面上でユーザ操作が行われたときに呼び出されるイベントです。
	 * 
	 * @param pluginid
	 *            機能プラグインのプラグインID
	 * @param screenid
	 *            イベントが発生した画面のID
	 * @param userAction
	 *            イベントを発生させたユーザ操作の種別を識別する文字列
	 * @param userData
	 *            プラグイン毎のデータ
	 * @return 実行の結果
	 * @throws PluginException
	 */
	public EventResult uiEvent(String pluginid, String screenid, String userAction, Map userData, Subject urmfn, String namefn, String langfn) throws PluginException;

	/**
	 * 設定を確定するときに呼び出されます。
	 * 
	 * @param pluginid
	 *            機能プラグインのプラグインID
	 * @param screenid
	 *            画面のID
	 * @param userAction
	 *            ユーザ操作の種別を識別する文字列
	 * @param userData
	 *            プラグイン毎のデータ
	 * @param userSubject
	 *            操作したユーザのSubject
	 * @return EventResult
	 * @throws PluginException
	 */
	public EventResult commitSettings(String pluginid, String screenid, String userAction, Map userData, Subject userSubject, String pluginName, String country) throws PluginException;

	/**
	 * プラグインのデータをファイルにエクスポートします。
	 * 
	 * @return エクスポートファイルのパス
	 * @throws PluginException
	 */
	public String exportFile(Map options) throws PluginException;

	/**
	 * プラグインにファイルからデータをインポートします。
	 * 
	 * @throws PluginException
	 */
	public void importFile(String options, Map module) throws PluginException;

	public void importSystemSettings(String userData, Subject role) throws PluginException;

	public void exportSystemSettings(String userData, Subject role) throws PluginException ;

	/**
	 * Called with modal-UI state and a language flag for exclusive screen handling.
	 */
	public void setExclusionInfo(boolean modalUI, String lang_is_engish);
}
