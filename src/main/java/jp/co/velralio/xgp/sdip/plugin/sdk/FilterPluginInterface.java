package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;

/**
 * Contract for filter plugins: load-time initialization, execution on a document, UI events, state
 * backup and restore, and shutdown.
 */
public interface FilterPluginInterface {

	/*
	 * プラグインのロード時の初期化を行う
	 * 戻り値;
	 *  正常な場合true, 失敗の場合 PluginException をthrowする
	 * mode : 
	 * initalize() 呼び出しの種類を示す。
	 */
	public static final int INITIALIZE_MODE_LOCAL = 1;
	/**
	 * The mode values passed to initialize tell a local call from a global one and a first load
	 * from a reload; MODE_NORMAL is 0.
	 */
	public static final int INITIALIZE_MODE_GLOBAL = 2;
	public static final int RELOAD_MODE_LOCAL = 3;
	public static final int RELOAD_MODE_GLOBAL = 4;
	public static final int MODE_NORMAL = 0;
	public abstract boolean initialize(int mode) throws PluginException;

	/*
	 * 戻り値 : Plugin の識別用ID
	 */
	public abstract String getPluginID();

	/*
	 * プラグイン実行用メソッド
	 * doc : 処理対象のオブジェクト。
	 * scope : 実行時のスコープ(Map)
	 * mode : 現在の実行モードが渡される
	 * 
	 * ProcessResult : 実行結果
	 */
	public abstract ProcessResult execute(
			DocumentHandler doc,
			Map scope, 
			Subject subject,
			int mode)  throws PluginException;

	/*
	 * UIイベント処理用メソッド
	 * contextname : context name
	 * context : 実行時のParam情報 (Map)
	 * locale : ロケール
	 * EventResult : 実行結果
	 */
	public abstract EventResult uiEvent(
			String contextName,
			String uiID,
			String paramName,
			Map context, 
			Map params,
			Subject subject,
			String locale  )  throws PluginException;

	/*
	 * プラグイン終了用メソッド
	 */
	public abstract void shutdown();

	/*
	 * プラグインのState/Configサポート
	 * backup : 引数のファイル(フルパス) に対して、プラグイン内部状態の保存を行う。
	 * restore : 引数のファイル(フルパス) をもとに、プラグイン内部状態の復元を行う。
	 */
	public abstract void backup(String fullpath) throws PluginException;

	/**
	 * Takes the full path of a file that backup wrote, and restores the internal state from it.
	 */
	public abstract void restore(String fullpath) throws PluginException;

	/*
	* プラグインの内部状態をデフォルト値にリセットする。
	*/
	public abstract void initializeSettings() throws PluginException;

	/*
	* プラグインの内部状態をリカバリする
	*/
	public abstract void recovery() throws PluginException;

    /**
     * Builds the confirmation text from the parameter values for the given priority, job position
     * and locale.
     */
    String getConfirmationText(Map paramValues, int priority, int jobPosition, Subject subject, String locale) throws PluginException;    
}
