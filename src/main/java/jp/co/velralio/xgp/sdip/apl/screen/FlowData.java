/*
 * Reads a flow file once, at construction. It splits the file's plugins into an output list and a
 * filter list, keeping file order. For each output plugin, and for each filter plugin allowed at
 * the end of the flow, it stores the filters that must come before it, keyed by id plus index.
 * Open and parse failures are only printed, which can leave the lists partly or fully empty
 * instead of failing the constructor. getRequiredFilterList later reads that map.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;

/**
 * フローファイルから取得した値を持つクラス
 * 
 */
public class FlowData {
	/** 各種プラグインごとのフィルタプラグインの対応マップ */
	private Map filtersByPluginId = new HashMap();
	/** 出力プラグイン_リスト */
	private List outputPluginList = new ArrayList();
	/** フィルタプラグイン_リスト */
	private List filterPluginList = new ArrayList();

	/**
	 * FlowDataインスタンスのコンストラクタです。
	 * 
	 * @param flowFilePath
	 *            フローファイル絶対パス
	 */
	public FlowData(String flowFilePath) {

		// All loading happens here; the class has no way to reload the file.
		loadFlowFile(flowFilePath);
	}

	/**
	 * フローファイルをロードし、各フィールドの設定を行います。
	 * 
	 * @param filePath
	 *            フローファイル絶対パス
	 */
	private void loadFlowFile(String filePath) {
		InputStream flowFile = null;
		try {
			// The stream is handed to FlowXmlGetter and closed in the finally block whether or not
			// parsing succeeds.
			flowFile = new FileInputStream(new File(filePath));
			FlowXmlGetter flowGetter = new FlowXmlGetter(flowFile);

			// Each element is a map of plugin_settings attributes. Plugins whose type is neither
			// output nor filter are skipped.
			List pluginList = flowGetter.getPluginIdList();

			for (int i = 0; i < pluginList.size(); i++) {
				Map pluginSettings = (Map) pluginList.get(i);
				PluginData pluginData = new PluginData(pluginSettings);
				// plugin settingsのattributesを見て出力プラグイン/フィルタープラグインを区別し、それぞれのリストに登録
				if (PluginData.TYPE_OUTPUT.equals(pluginData.getType())) {
					// Filters are collected before the plugin is added to its list. If collection
					// throws, the loop stops: this plugin and all later ones are left out, while
					// earlier ones stay.
					collectRequiredFilters(flowGetter, pluginData);
					outputPluginList.add(pluginData);
				} else if (PluginData.TYPE_FILTER.equals(pluginData.getType())) {
					collectRequiredFilters(flowGetter, pluginData);
					filterPluginList.add(pluginData);
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FlowXmlException e) {
			e.printStackTrace();
		} finally {
			try {
				if (flowFile != null) {
					flowFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 出力プラグイン/フィルタープラグインごとの、前段に必要なフィルタプラグインをフローファイルから収集します。 <br>
	 * 
	 * @param flowGetter
	 *            配置を行うフローファイルが定義された「FlowXmlGetter」オブジェクト
	 * @param pluginData
	 *            前段プラグインの配置を行う出力プラグイン/フィルタープラグイン
	 * @throws FlowXmlException
	 *             FlowXmlGetterからの例外
	 */
	private void collectRequiredFilters(FlowXmlGetter flowGetter,
			PluginData pluginData) throws FlowXmlException {

		// プラグインタイプを取得
		String pluginType = pluginData.getType();

		// Both branches below do the same work. A filter plugin gets a map entry only when its
		// AllowPlaceInTheEndOfFlow attribute parses as true.
		List filterList; // 配置対象のフィルタプラグイン格納用リスト
		List requiredFilterList = new ArrayList(); // pluginDataが要求するフィルタープラグイン格納用リスト

		// 出力プラグインの場合
		if (PluginData.TYPE_OUTPUT.equals(pluginType)) {

			// getFilterPluginList takes a list of attribute maps; here the list always holds this
			// one plugin's attributes.
			List pluginAttributes = new ArrayList(1); // attributes格納用リスト
			pluginAttributes.add(pluginData.getAttributes()); // plugin1個あたりのattributesをリストに格納

			// pluginAttributesを引数にして前段に配置するフィルタプラグインを取得
			filterList = flowGetter.getFilterPluginList(pluginAttributes);

			// フィルタプラグイン_リストの数だけ以下の処理を繰り返す
			for (int i = 0; i < filterList.size(); i++) {

				// フィルタプラグインの属性を表わしたハッシュマップを取得
				Map pluginSettings = (Map) filterList.get(i);
				// フィルタプラグインの属性ハッシュマップからfilterPluginDataを生成してrequiredFilterListに格納
				PluginData filterPluginData = new PluginData(pluginSettings);
				// At step i the list has exactly i elements, so add(i, ...) appends and keeps the
				// order returned by the flow file.
				requiredFilterList.add(i, filterPluginData);
			}

			// pluginDataのハッシュキー(pluginDataの「id」+「index」のこと)とrequiredFilterListをfiltersByPluginId(フィルタプラグインマップ)に格納
			filtersByPluginId.put(pluginData.getUniqueIdentifier(),
					requiredFilterList);

			// フィルタープラグインの場合で、かつそのフィルタープラグインがフローの末尾に配置可能かのフラグがONの場合のみ
		} else if (PluginData.TYPE_FILTER.equals(pluginType)
				&& pluginData.isAllowEndOfFlow()) {
			// 上記以外の説明は、上記の出力プラグインの場合の説明参照
			List pluginAttributes = new ArrayList(1); // attributes格納用リスト
			pluginAttributes.add(pluginData.getAttributes()); // plugin1個あたりのattributesをリストに格納

			// プラグインの属性を表わしたハッシュマップを引数にして前段に配置するフィルタプラグインを取得
			filterList = flowGetter.getFilterPluginList(pluginAttributes);

			// フィルタプラグイン_リストの数だけ以下の処理を繰り返す
			for (int i = 0; i < filterList.size(); i++) {

				// フィルタプラグインの属性を表わしたハッシュマップを取得
				Map pluginSettings = (Map) filterList.get(i);
				// フィルタプラグインの属性マップからfilterPluginDataを生成してrequiredFilterListに格納
				PluginData filterPluginData = new PluginData(pluginSettings);
				requiredFilterList.add(i, filterPluginData);
			}

			// pluginDataのハッシュキー(pluginDataの「id」+「index」のこと)とrequiredFilterListをfiltersByPluginId(フィルタプラグインマップ)に格納
			filtersByPluginId.put(pluginData.getUniqueIdentifier(),
					requiredFilterList);
		}
	}

	/**
	 * 出力プラグイン_リストを返します。
	 * 
	 * @return 出力プラグイン_リスト
	 */
	public List getOutputPluginList() {
		return outputPluginList;
	}

	/**
	 * フィルタプラグイン_リストを返します。
	 * 
	 * @return フィルタプラグイン_リスト
	 */
	public List getFilterPluginList() {
		return filterPluginList;
	}

	/**
	 * 指定したプラグインが要求するフィルタープラグインのリストを重複なしで返します。
	 * 
	 * @param plugindata
	 *            そのプラグイン
	 * @return 必要なフィルタープラグインのリスト
	 */
	public List getRequiredFilterList(PluginData plugindata) {
		List requiredFilterList = new ArrayList();
		// Returns null for plugins with no entry, such as filters not allowed at the end, and an
		// empty list is returned for them. Duplicates are detected with
		// PluginData.equals.
		List filterList = (List) filtersByPluginId.get(plugindata
				.getUniqueIdentifier());
		if (filterList == null) {
			return requiredFilterList;
		}
		// The first occurrence of each filter is kept in its original order. For example, stored
		// filters A, B, A give A, B.
		for (int i = 0; i < filterList.size(); i++) {
			PluginData filterData = (PluginData) filterList.get(i);
			if (!requiredFilterList.contains(filterData)) {
				requiredFilterList.add(filterData);
			}
		}
		return requiredFilterList;
	}
}
