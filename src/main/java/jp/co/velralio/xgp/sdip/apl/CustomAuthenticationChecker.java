/*
 * Decides, for the plugins of one flow XML file, whether a Subject satisfies their authentication
 * requirements. init reads the file into four lists of plugin maps (output, filter, and the
 * subsets carrying authType), kept in one shared instance until clear. checkCustomAuthentication
 * answers for a single plugin by id and index; isExistValidPath and isSuccessCustomAuthentication
 * build on it, and getPreviousFilterList reopens the file to find the filters feeding a plugin.
 * Before init fills the lists, or after clear, the checks fall back to not-authenticated, true or
 * null.
 */
package jp.co.velralio.xgp.sdip.apl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;

import org.apache.commons.lang.StringUtils;

/**
 * フロー編集自動処理が認証ありかどうかセットしているモジュール
 */
public class CustomAuthenticationChecker {
	/** singleton初期化 */
	private static CustomAuthenticationChecker instance = new CustomAuthenticationChecker();

	/** 認証なし */
	public static final int NotCustomAuthentication = 0;

	/** 認証失敗 */
	public static final int CustomAuthenticationFailure = 1;

	/** 認証成功 */
	public static final int CustomAuthenticationSuccess = 2;

	/** フローファイルのパス */
	private String flowFilePath = null;

	/** Subject */
	private Subject subject = null;

	/** 出力プラグインリスト */
	private List outputPlugins = null;

	/** フィルタープラグインリスト */
	private List filterPlugins = null;

	/** 認証つき出力プラグインリスト */
	private List outputAuthPlugins = null;

	/** 認証つきフィルタープラグインリスト */
	private List filterAuthPlugins = null;

	/** コンストラクタ */
	private CustomAuthenticationChecker() {
	}

	/**
	 * singletonオブジェクトを取得するメソッド.
	 *
	 * @return singletonインスタンス
	 */
	public static CustomAuthenticationChecker getInstance() {
		return instance;
	}

	/**
	 * 初期化メソッド.<br>
	 * <pre>
	 * ・出力プラグインならoutputPluginsに追加する。
	 * ・フィルタープラグインならfilterPluginsに追加する。
	 * ・authTypeがあれば対応する認証つきリストにも追加する。
	 * </pre>
	 *
	 * @param flowFilePath フローファイルのパス
	 * @param subject Subject
	 */
	public void init(String flowFilePath, Subject subject) {
		// Fields are stored before validation, so a null or blank path still replaces the earlier
		// state.
		this.flowFilePath = flowFilePath;
		this.subject = subject;

		// The lists are recreated on every call, so a previous flow's plugins never carry over and
		// an early return leaves them empty rather than null.
		outputPlugins = new ArrayList();
		outputAuthPlugins = new ArrayList();
		filterPlugins = new ArrayList();
		filterAuthPlugins = new ArrayList();

		if (flowFilePath == null) {
			return;
		}
		if (subject == null) {
			return;
		}
		// A path made only of whitespace also stops here, leaving empty lists.
		if (StringUtils.isBlank(flowFilePath)) {
			return;
		}

		InputStream input = null;
		try {

			input = new FileInputStream(new File(flowFilePath));
			if (null != input) {
				// フローXMLからプラグイン情報を取得する
				FlowXmlGetter getter = new FlowXmlGetter(input);

				// Each entry is a map read by key: type, id, index and the optional authType.
				List plugins = getter.getPluginIdList();
				for (Iterator it = plugins.iterator(); it.hasNext();){
					Map plg = (Map)it.next();

					String pluginType = (String)plg.get("type");
					// Only the types output and filter are kept; a plugin of any other type is not
					// stored.
					if (pluginType.equals("output")) {
						outputPlugins.add(plg);
						String authType = (String)plg.get("authType");
						// The presence of authType, not its value, marks a plugin as needing
						// authentication.
						if (authType != null) {
							outputAuthPlugins.add(plg);
						}
					}
					if (pluginType.equals("filter")) {
						filterPlugins.add(plg);
						String authType = (String)plg.get("authType");
						if (authType != null) {
							filterAuthPlugins.add(plg);
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// Read failures are printed and leave whatever the lists held at that point.
			e.printStackTrace();
		} catch (FlowXmlException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					// Once opened, the stream is closed on every path.
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 初期化したデータを消去するメソッド.
	 */
	public void clear() {
		// After clear every check method hits its null guards and returns its default.
		flowFilePath = null;
		subject = null;

		outputPlugins = null;
		filterPlugins = null;
		outputAuthPlugins = null;
		filterAuthPlugins = null;
	}

	/**
	 * 認証チェック結果を返す.
	 *
	 * @param pluginId プラグインID
	 * @param pluginIndex プラグインインデックス
	 * @return CustomAuthenticationChecker.NotCustomAuthentication,CustomAuthenticationFailure,CustomAuthenticationSuccess
	 */
	public int checkCustomAuthentication(String pluginId, String pluginIndex) {
		// Any missing state or argument yields NotCustomAuthentication, so an uninitialised
		// checker treats every plugin as having no authentication.
		if (flowFilePath == null) {
			return NotCustomAuthentication;
		}
		if (subject == null) {
			return NotCustomAuthentication;
		}
		if (outputPlugins == null) {
			return NotCustomAuthentication;
		}
		if (filterPlugins == null) {
			return NotCustomAuthentication;
		}
		if (outputAuthPlugins == null) {
			return NotCustomAuthentication;
		}
		if (filterAuthPlugins == null) {
			return NotCustomAuthentication;
		}
		if (pluginId == null) {
			return NotCustomAuthentication;
		}
		if (pluginIndex == null) {
			return NotCustomAuthentication;
		}

		// With no authType plugins at all, no plugin can fail.
		if (outputAuthPlugins.size() == 0 && filterAuthPlugins.size() == 0) {
			return NotCustomAuthentication;
		}

		// 出力プラグインの確認
		for (Iterator it = outputAuthPlugins.iterator(); it.hasNext();) {
			Map plg = (Map) it.next();
			String plgId = (String) plg.get("id");
			String plgIndex = (String) plg.get("index");
			// Matching needs both id and index to be equal; the first match in list order decides
			// the result.
			if (!plgId.equals(pluginId) || !plgIndex.equals(pluginIndex)) {
				continue;
			}

			String authType = (String) plg.get("authType");
			// SubjectAgent decides from the Subject and this plugin's authType; a matching output
			// plugin returns here, so the filter list is never searched.
			if (SubjectAgent.hasSucceeded(subject, authType)) {
				return CustomAuthenticationSuccess;
			} else {
				return CustomAuthenticationFailure;
			}
		}
		// フィルタープラグインの確認
		for (Iterator it = filterAuthPlugins.iterator(); it.hasNext();) {
			Map plg = (Map) it.next();
			String plgId = (String) plg.get("id");
			String plgIndex = (String) plg.get("index");
			if (!plgId.equals(pluginId) || !plgIndex.equals(pluginIndex)) {
				continue;
			}

			String authType = (String) plg.get("authType");
			if (SubjectAgent.hasSucceeded(subject, authType)) {
				return CustomAuthenticationSuccess;
			} else {
				return CustomAuthenticationFailure;
			}
		}

		// Reached by plugins that exist without authType and by unknown id and index pairs.
		return NotCustomAuthentication;
	}

	/**
	 * 認証して実行できる経路が存在するかを返す.
	 *
	 * @return true/false
	 */
	public boolean isExistValidPath() {
		// Uninitialised state counts as having a usable path.
		if (flowFilePath == null) {
			return true;
		}
		if (subject == null) {
			return true;
		}
		if (outputPlugins == null) {
			return true;
		}
		if (filterPlugins == null) {
			return true;
		}
		if (outputAuthPlugins == null) {
			return true;
		}
		if (filterAuthPlugins == null) {
			return true;
		}

		// 認証プラグインが存在しない時はtrueを返す
		if (outputAuthPlugins.size() == 0 && filterAuthPlugins.size() == 0) {
			return true;
		}

		// 出力プラグインが１つの場合、それは正常経路で存在するはずだから、true
		if (outputPlugins.size() == 1) {
			return true;
		}
		// 出力プラグインが０の場合、ボタンなしなのでtrue
		if (0 >= outputPlugins.size()) {
			return true;
		}

		if (flowFilePath == null) {
			return true;
		}
		if (subject == null) {
			return true;
		}
		if (outputPlugins == null) {
			return true;
		}
		if (filterPlugins == null) {
			return true;
		}
		if (outputAuthPlugins == null) {
			return true;
		}
		if (filterAuthPlugins == null) {
			return true;
		}

		if (outputAuthPlugins.size() == 0 && filterAuthPlugins.size() == 0) {
			return true;
		}

		if(0 < outputPlugins.size()){
			// 出力プラグイン数分のループ
			for (Iterator itOutput = outputPlugins.iterator(); itOutput.hasNext();) {
				Map plgOutput = (Map)itOutput.next();

				String plgId = (String)plgOutput.get("id");
				String plgIndex = (String)plgOutput.get("index");
				// 出力プラグインの認証チェック
				if(this.checkCustomAuthentication(plgId, plgIndex)
						== CustomAuthenticationFailure){
					// 失敗の場合は次の出力プラグインに遷移
					continue;
				}

				// この時点で認証OK経路：
				boolean isValidAllFilter = true;
				// 出力プラグインに接続されているフィルタープラグイン一覧を取得
				List outplgs = new ArrayList();
				outplgs.add(plgOutput);
				// Only the stage directly before this output is examined, and the flow file is
				// reopened for each output tried.
				List filterPluginList = getPreviousFilterList(outplgs);

				// フィルタ－プラグイン存在確認
				if(null != filterPluginList
						&& 0 < filterPluginList.size()){
					// フィルタ－数分のループ
					for (Iterator itFilter = filterPluginList.iterator(); itFilter.hasNext()
							&& isValidAllFilter; ) {
						// The loop stops at the first filter returning Failure; Success and
						// NotCustomAuthentication both keep the path valid.
						Map plgFilter = (Map) itFilter.next();

						plgId = (String)plgFilter.get("id");
						plgIndex = (String)plgFilter.get("index");
						// フィルタープラグインの認証チェック
						switch (this.checkCustomAuthentication(plgId,
								plgIndex)) {
							case CustomAuthenticationFailure:
								isValidAllFilter =false;
								break;

							default:
								// Nothing to do
								break;
						}
					}

					if(isValidAllFilter == false){
						continue;
					}

					// N - フィルタープラグイン まで正常
					//	-> return true
					return true;
				}
				// 出力 <- 入力
				else{
					// An output with no direct filters, or whose filter lookup returned null, is
					// accepted at once.
					return true;
				}
			}
		}

		// 認証ありで実行できる経路が無い
		return false;
	}

	/**
	 * PluginInfoで発動指定されたプラグインを実行して問題ないか判断.
	 * @param PluginInfoOfPreviousFilter 発動指定されたプラグイン
	 * @return true/false
	 */
	public boolean isSuccessCustomAuthentication(List PluginInfoOfPreviousFilter) {
		// A null list means nothing to check and is treated as allowed.
		if (PluginInfoOfPreviousFilter == null) {
			return true;
		}

		// PluginInfoOfPreviousFilterループ
		for (Iterator itPrev = PluginInfoOfPreviousFilter.iterator(); itPrev.hasNext();) {
			Map prevPlg = (Map) itPrev.next();

			String beforePluginId = (String) prevPlg.get("id");
			String beforePluginIndex = (String) prevPlg.get("index");

			// 発動指定しているプラグインが自動認証ありかどうかチェックする
			switch (checkCustomAuthentication(
					beforePluginId, beforePluginIndex)) {
				// One Failure rejects the whole list; Success and NotCustomAuthentication both
				// pass.
				case CustomAuthenticationFailure:
					return false;

				default:
					// Nothing to do
					break;
			}
		}
		return true;
	}


	/**
	 * プラグインが読み込んでいるフィルタープラグインの一覧を取得するメソッド
	 * 渡したプラグインに接続されている直前一段分のフィルタープラグインの一覧を取得して返す
	 * @param output List
	 * @return List 前段のフィルタープラグイン一覧
	 */
	public List getPreviousFilterList(List output) {

		// Unlike the other checks this needs only the stored path, not a Subject or the lists
		// built by init.
		if (flowFilePath == null) {
			return null;
		}

		if (StringUtils.isBlank(flowFilePath)) {
			return null;
		}

		if (output == null || output.size() == 0) {
			return null;
		}

		List ret = null;

		InputStream input = null;
		try {
			// The file is read again on every call instead of reusing the lists built by init.
			input = new FileInputStream(new File(flowFilePath));
			if (null != input) {
				// フローXMLからプラグイン情報を取得する
				FlowXmlGetter getter = new FlowXmlGetter(input);
				// ret stays null when opening or parsing fails, which isExistValidPath treats as
				// an output with no filters.
				ret = getter.getFilterPluginList(output);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FlowXmlException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * プラグイン情報を取得する.
	 *
	 * @param pluginId プラグインID
	 * @param pluginIndex プラグインインデックス
	 * @return PluginInfo
	 */
	public Map getPlgInfo(String pluginId, String pluginIndex) {
		// Same guards as checkCustomAuthentication, so nothing is returned before init or after
		// clear.
		if (flowFilePath == null) {
			return null;
		}
		if (subject == null) {
			return null;
		}
		if (outputPlugins == null) {
			return null;
		}
		if (filterPlugins == null) {
			return null;
		}
		if (outputAuthPlugins == null) {
			return null;
		}
		if (filterAuthPlugins == null) {
			return null;
		}
		if (pluginId == null) {
			return null;
		}
		if (pluginIndex == null) {
			return null;
		}

		// 出力プラグインの確認
		for (Iterator it = outputPlugins.iterator(); it.hasNext();) {
			Map plg = (Map) it.next();
			String plgId = (String) plg.get("id");
			String plgIndex = (String) plg.get("index");
			if (!plgId.equals(pluginId) || !plgIndex.equals(pluginIndex)) {
				continue;
			}
			return plg;
		}
		// フィルタープラグインの確認
		for (Iterator it = filterPlugins.iterator(); it.hasNext();) {
			Map plg = (Map) it.next();
			String plgId = (String) plg.get("id");
			String plgIndex = (String) plg.get("index");
			if (!plgId.equals(pluginId) || !plgIndex.equals(pluginIndex)) {
				continue;
			}
			return plg;
		}

		return null;
	}
}
