package jp.co.velralio.xgp.sdip.ssa;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.output.OutputPluginManagement;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

/**
 * 出力用プラグインが使用されるハンドラ
 * 
 */
public class OutputPluginHandler extends DefaultSAHandler {

	/**
	 * 出力用プラグインマネージャ
	 */
	private OutputPluginManagement outputManager;

	/**
	 * コンストラクタ
	 */
	public OutputPluginHandler() {
		super();
	}

	/**
	 * 出力用プラグインマネージャを設定する。
	 * 
	 * @param outputPluginManagement
	 *            出力用プラグインマネージャ
	 */
	public void setOutputManager(OutputPluginManagement outputPluginManagement) {
		this.outputManager = outputPluginManagement;
	}

	/**
	 * 出力用プラグインマネージャを使って、ユーザの操作パネル上の入力・選択状態の変化を通知する。
	 * 
	 * @param executingType
	 *            プラグインの実行形態
	 * @param pluginName
	 *            プラグイン名
	 * @param pluginVersion
	 *            プラグインのバージョン
	 * @param dialogID
	 *            ダイアログID
	 * @param eventID
	 *            イベントID
	 * @param screenID
	 *            画面ID
	 * @param partsID
	 *            部品ID
	 * @param language
	 *            現在の言語
	 * @param authProfileID
	 *            認証プロファイルID
	 * @param targetParam
	 *            初期配置時に取得したUIの現在の選択状態を入れたマップ
	 * @param systemParameters
	 *            システムから取得したプラグインの実行環境を表わすデータを入れたマップ
	 * @param uiParts
	 *            初期配置時に取得したUIパーツの現在の状態を表すデータを入れたマップ
	 * @param userInfoMap
	 *            ログインユーザーの情報
	 * @return イベント結果
	 * @throws PluginManagerException
	 *             出力用プラグインマネージャで問題が発生した場合
	 * @throws SSAException
	 *             出力用プラグインマネージャが設定されていない場合
	 */
	@Override
	public EventResult handleUIEvent(String executingType, String pluginName,
			String pluginVersion, String dialogID, String eventID,
			String screenID, String partsID, String language,
			String authProfileID, Map targetParam, Map systemParameters,
			Map uiParts, Subject userInfoMap) throws PluginManagerException,
			SSAException {
		// Debug tracing runs only when the debug setting is on. The manager check below runs
		// either way.
		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("OutputPluginHandler",
					"handleUIEvent - started...");
		}

		// プラグインマネージャがない場合
		if (outputManager == null) {
			// With no manager set, no plugin call can be made. A missing setOutputManager call
			// therefore surfaces as BOOT_ERROR rather than a NullPointerException.
			throw new SSAException(SSAExceptionType.BOOT_ERROR);
		}

		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("OutputPluginHandler",
					"handleUIEvent - invoke plugins's uievent and return result");
		}
		try {
			// executingType, pluginVersion, dialogID and authProfileID are not forwarded. The
			// manager gets the plugin name, the IDs and UI state, the user and the language, in
			// that order.
			return this.outputManager.uiEvent(pluginName, eventID, screenID,
					partsID, targetParam, systemParameters, uiParts,
					userInfoMap, language);
		} catch (PluginManagerException e) {
			if (SettingInfoGetter.getIsDebug()) {
				CommonUtils.logWrite("OutputPluginHandler",
						"handleUIEvent - there is error in OutputPluginHandler.handleUIEvent: "
								+ e.getType().getName());
			}
			// The stack trace is printed and the same exception is rethrown unchanged, so callers
			// still see the original PluginManagerException and its type.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 出力プラグインの確認文字列取得を実行する。
	 * 
	 * @param executingType
	 *            プラグインの実行形態
	 * @param pluginName
	 *            出力プラグイン名
	 * @param pluginVersion
	 *            出力プラグインのバージョン
	 * @param dialogID
	 *            ダイアログID
	 * @param parameters
	 *            出力プラグインの出力パラメータ
	 * @param lineLength
	 *            MFPの操作パネル上一行に表示可能な文字列の長さ
	 * @param maxLines
	 *            操作パネル上表示可能な限界行数
	 * @param language
	 *            現在の言語
	 * @param userInfoMap
	 *            ログインユーザーの情報
	 * @return 確認文字列
	 * @throws IOException
	 *             ファイル操作処理で異常が発生した場合
	 * @throws PluginManagerException
	 *             出力プラグインマネージャで問題が発生した場合
	 * @throws SSAException
	 *             出力用プラグインマネージャが設定されていない場合
	 */
	@Override
	public String getConfirmText(String executingType, String pluginName,
			String pluginVersion, String dialogID, Map parameters,
			int lineLength, int maxLines, String language, Subject userInfoMap)
			throws IOException, PluginManagerException, SSAException {
		if (SettingInfoGetter.getIsDebug()) {
			CommonUtils.logWrite("OutputPluginHandler",
					"getConfirmText - started...");
		}

		// プラグインマネージャがない場合
		if (outputManager == null) {
			throw new SSAException(SSAExceptionType.BOOT_ERROR);
		}

		// Stays null only if the manager itself returns null, because any PluginManagerException
		// leaves the method before the return.
		String confirmText = null;

		try {
			// lineLength and maxLines are passed through without checks. Fitting the text to the
			// panel is left to the manager.
			confirmText = this.outputManager.getConfirmationText(pluginName,
					parameters, lineLength, maxLines, userInfoMap, language);
		} catch (PluginManagerException e) {
			if (SettingInfoGetter.getIsDebug()) {
				CommonUtils.logWrite("OutputPluginHandler",
						"getConfirmText - there is error in OutputPluginHandler.getConfirmText: "
								+ e.getType().getName());
			}
			// Rethrown as is. Unlike handleUIEvent, no stack trace is printed here.
			throw e;
		}
		return confirmText;
	}

	/**
	 * 出力用プラグインマネージャを使って、プラグインの初期パラメータを取得する。
	 * 
	 * @param pluginName
	 *            プラグイン名
	 * @param pluginInfoData
	 *            プラグインシステム情報
	 * @param parameterData
	 *            ParameterData
	 * @return 初期パラメータ
	 * @throws PluginManagerException
	 *             出力用プラグインマネージャで問題が発生した場合
	 */
	@Override
	public ParameterData getInitialParameters(String pluginName,
			Map pluginInfoData, Map parameterData)
			throws PluginManagerException {
		// There is no outputManager check here, unlike handleUIEvent and getConfirmText, so this
		// method declares only PluginManagerException.
		return this.outputManager.getInitialParameters(pluginName,
				pluginInfoData, parameterData);
	}

	/**
	 * 出力用プラグインマネージャを使って、プラグインの操作パネルに表示するUIの配置情報を取得する。
	 * 
	 * @param executingType
	 *            実行形態
	 * @param pluginName
	 *            プラグイン名
	 * @param pluginVersion
	 *            プラグインのバージョン
	 * @param dialogID
	 *            ダイアログID
	 * @param targetParam
	 *            JPLの現在の選択状態を入れたマップ
	 * @param systemParameters
	 *            プラグインの実行環境
	 * @param uiParts
	 *            プラグインUIパーツ
	 * @param userInfoMap
	 *            ログインユーザーの情報
	 * @param language
	 *            表示言語
	 * @return プラグイン初期化時の画面情報
	 * @throws PluginManagerException
	 *             プラグイン操作時エラー
	 */
	@Override
	public UIData getUI(String executingType, String pluginName,
			String pluginVersion, String dialogID, Map targetParam,
			Map systemParameters, Map uiParts, Subject userInfoMap,
			String language) throws PluginManagerException {
		// Unlike handleUIEvent, every identifying argument is forwarded here, including
		// executingType, pluginVersion and dialogID.
		return this.outputManager.getUI(executingType, pluginName,
				pluginVersion, dialogID, targetParam, systemParameters,
				uiParts, userInfoMap, language);
	}
}
