/*
 * Supplies the scan-settings UI event handlers, each turning an incoming attribute map (the
 * current values, sometimes with a "_before" snapshot of earlier values) into a UIEventResult that
 * holds item lists and "name.property" → "true"/"false" modifying attributes. The constructor may
 * replace the inherited data_list with device capabilities fetched through UnifiedClientImpl, and
 * most handlers then check candidate items against those supported lists, found through
 * partsIDToCapability. Several handlers have two paths: when ScanSettingPlugin.is_gsnx_mode is
 * false and values carries "_before", they restore the earlier state; otherwise they disable
 * unsupported items and substitute defaults such as TEXT_TYPE or AUTO. Private helpers build item
 * maps, apply localized labels through ResourceMapper, and compute scan-size and profile changes
 * through ScanPaper and ScanSettingUtility.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.framework.util.common.AppConfig;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uc.ScanAttrConsts;
import jp.co.velralio.xgp.common.uc.UnifiedClientImpl;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * スキャン設定プラグインプロジェクトのUIイベント処理管理<br>
 */
public class UIEventInMFP extends AbstractUIEvent {

	/**
	 * デフォルトコンストラクタ<br>
	 */
	public UIEventInMFP() {
		// Asks the device for the supportedFunctions and scan capabilities. If the call throws, or
		// returns null or an empty map, data_list keeps whatever the superclass set up, so later
		// lookups read one source or the other.
		super();
		List<String> keys = new ArrayList<String>();
		keys.add("supportedFunctions");
		keys.add("scan");
		Map returnValue_defaultValuesMap = null;

		try {
			// Unified Client APIで機器のケーパビリティを取得する
			uc = UnifiedClientImpl.getInstance();
			// The cast assumes getInstance returns a UnifiedClientImpl. The map is read later by
			// capability name, for example data_list.get("scanOrgType") giving the list of
			// supported type codes.
			returnValue_defaultValuesMap = ((UnifiedClientImpl) uc)
					.getCapabilities("jp.co.velralio.xgp.sdip.apl.XgSDiPApplication", keys);
		} catch (Exception e) {
			// 取得に失敗した場合は現在のdata_listを使用する
		}
		// An empty map is treated like a failure, so a device that reports nothing does not wipe
		// out the existing lists.
		if (returnValue_defaultValuesMap != null && returnValue_defaultValuesMap.size() != 0) {
			data_list = returnValue_defaultValuesMap;
		}
	}

	/**
	 * アイテムマップ作成処理<br>
	 * 
	 * @param itemCode
	 *            アイテムコード
	 * @param attrNames_FilteringCandidates
	 *            Filtering Candidates属性のリスト
	 * @param attrNames_HiddenCandidates
	 *            Hidden Candidates属性のリスト
	 * @param selected
	 *            選択判定
	 * @param resourceID
	 *            リソースID
	 * @return アイテムマップ
	 */
	protected Map getItemMap(String itemCode, List attrNames_FilteringCandidates,
			List attrNames_HiddenCandidates, boolean selected, String resourceID) {
		// filteringCandidatesにitemCodeがない場合、またはHidden候補にある場合、nullを返却する
		if (attrNames_FilteringCandidates == null
				|| !attrNames_FilteringCandidates.contains(itemCode)
				|| (attrNames_HiddenCandidates != null && attrNames_HiddenCandidates
						.contains(itemCode))) {
			// Returns null when there is no filtering list, when itemCode is not among the
			// filtering candidates, or when it is listed as hidden, so a null result means the
			// item is not shown. A null hidden list simply means nothing is hidden.
			return null;
		}

		// アイテムマップ作成
		Map itemMap = new HashMap();
		// The label is the resource ID prefixed with "#", for example "fmt" becomes "#fmt". Every
		// map built here starts visible and unselected.
		itemMap.put("value", itemCode);
		itemMap.put("label", "#" + resourceID);
		itemMap.put("id", itemCode);
		itemMap.put("visible", "true");
		itemMap.put("selected", "false");
		return itemMap;
	}

	/**
	 * ファイルフォーマットコンボボックス用UIイベント処理実装<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param eventPhase
	 *            イベントフェーズ
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param is_color
	 *            カラーファイルフォーマットであるかの判定
	 * @param platformId
	 *            プラットフォームID
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult fileFormatUEInProject(String dataListKey, String eventPhase,
			Map values, Map chInfo, boolean is_color, String platformId) {
		// Has three outcomes. In is_gsnx_mode, the embedded environment also gets a rebuilt item
		// list, and the enabled state comes from getFileFormatComboBoxModAttr. Otherwise a
		// "_before" snapshot hands the whole result to factoryMonochromeAndColor. Otherwise the
		// list is rebuilt only when a serverless OCR format is a candidate, and the enabled state
		// is derived from the mode type.
		UIEventResult ue_result = new UIEventResult();
		Map modAttrs = new HashMap();

		// プロパティがgsnxの場合
		if (ScanSettingPlugin.is_gsnx_mode) {
			// 組込み環境の場合
			if ("embedded"
					.equalsIgnoreCase(PluginConfiguration
							.getString("XG-SDiP_Application.Environment.Mode"))) {
				// 設定項目のフィルタリング候補リストと Hidden候補リストを取得し、当該設定項目のアイテムマップを作成する。
				List itemList = getFileFormatComboBoxCandidateItemList((List) values
						.get(dataListKey + "FilteringCandidates"), (List) values
						.get(dataListKey + "HiddenCandidates"), chInfo, is_color, true);

				// 項目のアイテムマップ内の選択属性を更新する。
				updateSelectedAttr((String) values.get(dataListKey), itemList, is_color);

				// リソースから各アイテムに該当言語のラベルを設定する。
				applyResourceLabels(itemList, platformId,
						ScanSettingPlugin.FILE_FORMAT_RESOURCES_SERVERLESS);

				// Only the embedded environment sets an item list. Other gsnx environments return
				// modifying attributes only.
				ue_result.setResult(itemList);
			}
			// カラー、モノクロのファイルフォーマットコンボボックス修正属性を取得
			modAttrs = getFileFormatComboBoxModAttr(getSelectedOrgType(values), is_color);
		} else {
			// _before属性を取得する。
			Map attrs_before = (Map) values.get("_before");
			// A non-null _before means earlier values are being restored, so the result comes
			// entirely from factoryMonochromeAndColor and none of the code below runs.
			if (attrs_before != null) {
				return factoryMonochromeAndColor(dataListKey, values, chInfo, is_color, platformId);
			}

			//サーバーレスOCR機能のコンポーネントを制御する
			List filteringCandidates = (List) values.get(dataListKey + "FilteringCandidates");
			// When no serverless OCR format is among the candidates, the component keeps its own
			// list and only the enabled state below is computed.
			if (ScanSettingUtility.findServerlessOCRFormat(filteringCandidates)) {
				List itemList = getFileFormatComboBoxCandidateItemList(filteringCandidates,
						(List) values.get(dataListKey + "HiddenCandidates"), chInfo, is_color, true);
				updateSelectedAttr((String) values.get(dataListKey), itemList, is_color);
				applyResourceLabels(itemList, platformId,
						ScanSettingPlugin.FILE_FORMAT_RESOURCES_SERVERLESS);
				// applyResourceLabels overwrites each item's label, so this later call decides
				// which set is shown: the serverless resources when isServerlessMode holds, the
				// regular file-format resources otherwise.
				if (isServerlessMode(chInfo)) {
					applyResourceLabels(itemList, platformId,
							ScanSettingPlugin.FILE_FORMAT_RESOURCES_SERVERLESS);
				} else {
					applyResourceLabels(itemList, platformId,
							ScanSettingPlugin.FILE_FORMAT_RESOURCES);
				}
				ue_result.setResult(itemList);
			}

			// カラー、モノクロのファイルフォーマットコンボボックス修正属性を取得
			String selScanOrgType = (String) values.get("scanOrgType");
			// data_list must hold a scanOrgType list here, because it is used without a null
			// check.
			List suppporItemList = (List) data_list.get("scanOrgType");
			modAttrs = new HashMap();
			// When the current scanOrgType is supported, modAttrs stays empty and the enabled
			// state is left as it is. Otherwise the substitute type from getAvailableModeType
			// decides: a mono type enables the black-and-white component and disables the colour
			// one, and a colour type does the reverse. For example, if the selection is
			// unsupported, TEXT_TYPE is a candidate, TEXT_TYPE is in monoList and is_color is
			// false, then enabled becomes "true".
			if (!suppporItemList.contains(selScanOrgType)) {
				String selectedModeType = getAvailableModeType(values);
				if (monoList.contains(selectedModeType) && !is_color) {
					modAttrs.put(dataListKey + "." + "enabled", "true");
				} else if (colorList.contains(selectedModeType) && is_color) {
					modAttrs.put(dataListKey + "." + "enabled", "true");
				} else if (colorList.contains(selectedModeType) && !is_color) {
					modAttrs.put(dataListKey + "." + "enabled", "false");
				} else if (monoList.contains(selectedModeType) && is_color) {
					modAttrs.put(dataListKey + "." + "enabled", "false");
				}
			}
		}

		// On the gsnx path modAttrs is the map from getFileFormatComboBoxModAttr; on the other
		// path it is the map built above.
		ue_result.setModifyingAttributes(modAttrs);
		return ue_result;
	}

	/**
	 * ブランクページ除去ラジオボタンの活性状態と、レベル（コンボボックス）の活性状態を制御する<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param eventPhase
	 *            イベントフェーズ
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param is_color
	 *            カラーファイルフォーマットであるかの判定
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult removeBlankPagesRadioButtonGroupUEInProject(String dataListKey,
			String eventPhase, Map values, Map chInfo, boolean is_color, String platformId)
			throws PluginException {
		// 処理結果
		UIEventResult result = new UIEventResult();
		// 属性値マップ
		Map modAttrs = new HashMap();
		// On onInit and onRepaint, the radio group is enabled only when searchable PDF is
		// available and the format for the current colour mode is a searchable PDF. On onSelect,
		// only the level combo box changes, following the radio's value. Other phases return an
		// empty change map.
		if ("onInit".equals(eventPhase) || "onRepaint".equals(eventPhase)) {
			// カラーモードの判定
			String colorMode = (String) values.get("scanOrgType");
			boolean isColor = ScanSettingUtility.isColor(colorMode);
			// The colour decision picks which format attribute to read: a colour scanOrgType reads
			// file_format_color, and anything else reads file_format_bw.
			String fileFormat = (String) values.get(isColor ? "file_format_color" : "file_format_bw");
			boolean isSearchablePdfAvailable = ScanSettingUtility.isSearchablePdfAvailableMode()
					&& ScanSettingUtility.isSearchablePdf(fileFormat);
			modAttrs.put("removeBlankPagesRadioButtonGroup.enabled", isSearchablePdfAvailable ? "true" : "false");
		} else if ("onSelect".equals(eventPhase)) {
			// The comparison ignores case, and a missing value counts as not set, because
			// equalsIgnoreCase on the constant returns false for null.
			boolean isSet = "SEARCHABLE_PDF_BLANK_DETECT_SET"
					.equalsIgnoreCase((String) values.get("searchablePdfBlankDetect"));
			modAttrs.put("blankDetectLevelComboBox.enabled", isSet ? "true" : "false");
		}
		result.setModifyingAttributes(modAttrs);
		return result;
	}

	/**
	 * レベル（コンボボックス）をブランクページ除去の設定状態から制御します<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param eventPhase
	 *            イベントフェーズ
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param is_color
	 *            カラーファイルフォーマットであるかの判定
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult blankDetectLevelComboBoxUEInProject(String dataListKey,
			String eventPhase, Map values, Map chInfo, boolean is_color, String platformId)
			throws PluginException {
		// 処理結果
		UIEventResult result = new UIEventResult();
		// 属性値マップ
		Map modAttrs = new HashMap();
		// The level combo box needs both conditions. For example, a searchable PDF format with
		// blank detection unset still gives "false". Only onInit and onRepaint change anything
		// here; onSelect is handled by removeBlankPagesRadioButtonGroupUEInProject.
		if ("onInit".equals(eventPhase) || "onRepaint".equals(eventPhase)) {
			// カラーモードを取得
			String scanOrgType = (String) values.get("scanOrgType");
			String fileFormat = (String) values
					.get(ScanSettingUtility.isColor(scanOrgType) ? "file_format_color"
							: "file_format_bw");
			boolean isSearchablePdfAvailable = ScanSettingUtility.isSearchablePdfAvailableMode()
					&& ScanSettingUtility.isSearchablePdf(fileFormat);
			boolean isSet = "SEARCHABLE_PDF_BLANK_DETECT_SET"
					.equalsIgnoreCase((String) values.get("searchablePdfBlankDetect"));
			modAttrs.put("blankDetectLevelComboBox.enabled", isSet && isSearchablePdfAvailable ? "true" : "false");
		}
		result.setModifyingAttributes(modAttrs);
		return result;
	}

	/**
	 * 光学文字読取り言語（コンボボックス）用UIイベント処理<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param eventPhase
	 *            イベントフェーズ
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param is_color
	 *            カラーファイルフォーマットであるかの判定
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult ocrLanguageComboBoxUEInProject(String dataListKey,
			String eventPhase, Map values, Map chInfo, boolean is_color, String platformId) {
		// onInit builds the item list and the enabled state. onRepaint only recomputes the enabled
		// state, using the same rule as the blank-page handlers. Other phases return no changes.
		UIEventResult ue_result = new UIEventResult();
		// 属性値マップ
		Map modAttrs = new HashMap();

		if ("onInit".equals(eventPhase)) {
			// 光学文字読取り言語のフィルタリング候補リストを取得
			List candidates = (List) values.get("ocrLanguageComboBoxFilteringCandidates");

			List items = new ArrayList();
			// A null candidate list gives an empty item list, so nothing is marked selected and
			// the result is empty.
			if (candidates != null) {
				// サポートされた光学文字読取り言語リスト
				String[] suports = AppConfig.getInstance().getSupportedOCRLanguages();

				// Candidates keep their incoming order. Each one is kept only if AppConfig lists
				// it among the supported OCR languages, and the items carry only value and id
				// until labels are applied below.
				for (int i = 0; i < candidates.size(); i++) {
					// アイテムを取出す
					String item = (String) candidates.get(i);
					// 候補アイテムがサポートされている場合、アイテムマップを作成してItemListに登録する。
					if (Arrays.asList(suports).contains(item)) {
						Map map = new HashMap();
						map.put("value", item);
						map.put("id", item);
						items.add(map);
					}
				}
			}
			// 各アイテムに対して、該当言語のラベルを設定する。
			applyResourceLabels(items, platformId, ScanSettingPlugin.OCR_LANGUAGE_RESOURCES);
			// OCR読取り言語を取得して、設定
			String selectedOCRType = (String) values
					.get("searchablePdfLanguage");
			// The stored searchablePdfLanguage is marked selected if a matching item exists;
			// otherwise the first item is. Items are new maps without a selected key, so only one
			// entry carries "true".
			if (items.size() != 0) {
				Map selectedItem = ScanSettingUtility.searchItemFromList(
						"value", selectedOCRType, items);
				if (selectedItem == null) {
					selectedItem = (Map) items.get(0);
				}
				selectedItem.put("selected", "true");
			}

			// 項目のアイテムマップを、ue_resultに登録し、属性をアプリケーションへ返却する。
			ue_result.setResult(items);

			// OCRコンボボックスの活性化条件を判定する。
			String scanOrgType = (String) values.get("scanOrgType");
			// scanOrgType is reused here to hold the name of the format attribute rather than the
			// scan type.
			scanOrgType = ScanSettingUtility.isColor(scanOrgType) ? "file_format_color"
					: "file_format_bw";
			String fileFormat = (String) values.get(scanOrgType);
			boolean isSearchablePdfAvailable = ScanSettingUtility.isSearchablePdfAvailableMode()
					&& ScanSettingUtility.isSearchablePdf(fileFormat);
			modAttrs.put("ocrLanguageComboBox.enabled", isSearchablePdfAvailable ? "true" : "false");
		} else if ("onRepaint".equals(eventPhase)) {
			// ファイルフォーマットの値によって、活性状態を切り替える
			String scanOrgType = (String) values.get("scanOrgType");
			scanOrgType = ScanSettingUtility.isColor(scanOrgType) ? "file_format_color"
					: "file_format_bw";
			String fileFormat = (String) values.get(scanOrgType);
			boolean isSearchablePdfAvailable = ScanSettingUtility.isSearchablePdfAvailableMode()
					&& ScanSettingUtility.isSearchablePdf(fileFormat);
			modAttrs.put("ocrLanguageComboBox.enabled", isSearchablePdfAvailable ? "true" : "false");
		}
		ue_result.setModifyingAttributes(modAttrs);
		return ue_result;
	}

	/**
	 * 各アイテムに対して、該当言語のラベルをマップし、当該アトリビュートに設定値を設定する。<br>
	 * 
	 * @param dataList
	 *            アイテムマップを含むリスト
	 * @param platformId
	 *            プラットフォームID
	 * @param resources
	 *            値ごとのリソース定義マップ
	 */
	private void applyResourceLabels(List dataList, String platformId, Map resources) {
		// Looks up each item's value in the resources map, whose entries supply resourceID and
		// componentID. Items without an entry keep their existing label, or stay without one. The
		// maps are changed in place, so the caller sees the labels in the same list it passed.
		for (int i = 0; i < dataList.size(); i++) {
			// アイテムを取出す
			Map map = (Map) dataList.get(i);
			// 該当のリソースを取得する
			Map resource = (Map) resources.get((String) map.get("value"));

			if (resource != null) {
				String resourceId = (String) resource.get("resourceID");
				String resourceGroupId = (String) resource.get("componentID");
				ResourceMapper bundle = new ResourceMapper();
				String label = bundle.getString(resourceGroupId, platformId, resourceId);
				map.put("label", label);
			}
		}
	}

	/**
	 * 表示可能なスキャン種別の中から、選択中のスキャン種別を決定する<br>
	 * 
	 * @param values
	 *            属性値マップ
	 * @return 選択中のスキャン種別
	 */
	protected String getSelectedOrgType(Map values) {
		// Intersects the device-supported types with the ModeComboBox candidates, in the supported
		// list's order. It then keeps the current type if that is in the intersection, else
		// TEXT_TYPE if that is, else the first entry. An empty intersection, including a null list
		// on either side, gives TEXT_TYPE. Example: supported [A, B, C], candidates [B, C],
		// current A gives [B, C]; TEXT_TYPE is absent, so the result is B.
		String selScanOrgType = (String) values.get("scanOrgType");
		List suppporItemList = (List) data_list.get("scanOrgType");
		List modeComboBoxCandidateItemList = (List) values
				.get("ModeComboBoxFilteringCandidates");
		List suppporItemWillDisplayList = new ArrayList();
		if (suppporItemList != null && modeComboBoxCandidateItemList != null) {
			for (int i = 0; i < suppporItemList.size(); i++) {
				Object obj1 = suppporItemList.get(i);
				// A type repeated in the candidate list is added more than once; this only matters
				// for which entry comes first.
				for (int j = 0; j < modeComboBoxCandidateItemList.size(); j++) {
					if (obj1.equals(modeComboBoxCandidateItemList.get(j))) {
						suppporItemWillDisplayList.add(obj1);
					}
				}
			}
		}
		if (suppporItemWillDisplayList.size() == 0) {
			selScanOrgType = "TEXT_TYPE";
		} else if (!suppporItemWillDisplayList.contains(selScanOrgType)) {
			if (suppporItemWillDisplayList
					.contains("TEXT_TYPE")) {
				selScanOrgType = "TEXT_TYPE";
			} else {
				selScanOrgType = (String) suppporItemWillDisplayList.get(0);
			}
		}
		return selScanOrgType;
	}

	/**
	 * コンボボックス用UIイベント処理実装<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param partsID
	 *            コンポーネントコード
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param dest
	 *            仕向けコード
	 * @param platformId
	 *            プラットフォームID
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult comboBoxUEInProject(String dataListKey, String partsID, Map values,
			Map chInfo, String dest, String platformId) throws PluginException {
		// The first branch handles gsnx mode, or a display without _before. It disables
		// unsupported items and, for ModeComboBox, may move the selection to TEXT_TYPE. The second
		// branch rebuilds the whole item list from fixed plugin tables and the _before values, but
		// only for scanOrgType, scanDuplexOrientation and scanImageDensity.
		if (ScanSettingPlugin.is_gsnx_mode || values.get("_before") == null) {
			//返却結果
			UIEventResult ue_result = new UIEventResult();
			// 属性値マップ
			Map modAttrs = new HashMap();

			//returnValue_defaultValuesMap中の該当項目の属性名
			String targetDataListKey = (String) partsIDToCapability.get(partsID);
			//サポートされているアイテムリスト
			List suppporItemList = (List) data_list.get(targetDataListKey);
			//該当コードのItemListを取出す
			List filteringCandidatesList = null;
			//選択されたスキャン項目
			String selScanOrgType = "";
			//代替で選択するスキャン項目
			String autoScanOrgType = "";
			// Only ModeComboBox has a fallback selection; these two values are read only inside
			// the ModeComboBox branch below.
			if ("ModeComboBox".equals(partsID)) {
				autoScanOrgType = "TEXT_TYPE";
				//実際選択したスキャン項目を取得
				selScanOrgType = (String) values.get("scanOrgType");
			}
			//サポートされているアイテムがnullの場合
			if (suppporItemList == null) {
				// 当該コードにより、Availableがfalseのアトリビュートを返却する
				modAttrs.put(partsID + "." + "enabled", "false");
				// ログ出力
				SystemLog
				.writeDebug("", "scanSettingPlugin", "UIEventInMFP",
						"comboBoxUEInProject", 0,
						"suppporItemList is null.key:.DataListKey");
			} else {
				// The filtering candidate list is used without a null check, so it must be present
				// for this component.
				filteringCandidatesList = (List) values.get(partsID + "FilteringCandidates");
				//選択したモードの処理
				if ("ModeComboBox".equals(partsID)) {
					//サポートされているアイテムリストに、自動選択アイテムが有る場合、自動選択をフィルタリング候補リストに追加する。
					if (suppporItemList.contains("AUTO_SELECT")) {
						filteringCandidatesList = ScanSettingUtility.addAutoSelect(
								filteringCandidatesList,
								(List) values.get(partsID + "HiddenCandidates"));
					}
					// Each unsupported candidate is disabled. If it is the current selection, the
					// selection moves to TEXT_TYPE, the colour file format is disabled and the
					// mono one enabled, and a fresh item list with TEXT_TYPE selected is returned.
					// Example: candidates [TEXT_TYPE, X], with X unsupported and selected, give
					// ModeComboBox.X.enabled=false, ModeComboBox.X.selected=false and
					// ModeComboBox.TEXT_TYPE.selected=true.
					boolean isUseAuto = false;
					//フィルタリング候補アイテムリストをループする
					for (int i = 0; i < filteringCandidatesList.size(); i++) {
						String itemCode = (String) filteringCandidatesList.get(i);
						//当該アイテムをサポートされていない場合
						if (!suppporItemList.contains(itemCode)) {
							// 当該コードにより、Availableがfalseのアトリビュートを返却する
							modAttrs.put(partsID + "." + itemCode + "." + "enabled", "false");
							//与えられたアイテムが選択されたアイテムである場合
							if (selScanOrgType.equals(itemCode)) {
								modAttrs.put(partsID + "." + itemCode + "." + "selected", "false");
								modAttrs
										.put(partsID + "." + autoScanOrgType + "." + "selected", "true");
								//Monoの場合、カラーにかかわるコンポーネントは無効化する
								modAttrs.put("file_format_color" + "." + "enabled", "false");
								modAttrs.put("file_format_bw" + "." + "enabled", "true");
								ue_result.setResult(createScanOrgTypeItems(
										filteringCandidatesList, autoScanOrgType, platformId));
								isUseAuto = true;
							}
						}
					}
					// When the selection was kept, an item list with the current type selected is
					// built only if AUTO_SELECT is among the candidates; otherwise the result
					// carries attributes only.
					if (!isUseAuto) {
						if (filteringCandidatesList
								.contains("AUTO_SELECT")) {
							ue_result.setResult(createScanOrgTypeItems(
									filteringCandidatesList, selScanOrgType, platformId));
						}
					}
				} else {
					// Other combo boxes only disable unsupported candidates; their selection is
					// left unchanged.
					for (int i = 0; i < filteringCandidatesList.size(); i++) {
						String itemCode = (String) filteringCandidatesList.get(i);
						if (!suppporItemList.contains(itemCode)) {
							// 当該コードにより、Availableがfalseのアトリビュートを返却する
							modAttrs.put(partsID + "." + itemCode + "." + "enabled", "false");
						}
					}
				}
			}
			// 項目のアイテムマップを、ue_resultに登録し、属性をアプリケーションへ返却する。
			ue_result.setModifyingAttributes(modAttrs);

			return ue_result;
		}
		// _beforeの値から当該コンボボックスのアイテムリストを作成する
		Map attrs_before = (Map) values.get("_before");

		// 処理結果を定義する
		UIEventResult result = new UIEventResult();
		Map modAttrs = new HashMap();

		// 該当項目の属性名を取得
		String targetDataListKey = (String) partsIDToCapability.get(partsID);

		// サポートされたアイテムのリスト
		List suppporItemList = (List) data_list.get(targetDataListKey);

		// In this branch the candidates come from the current values, but the selection comes from
		// _before.
		List itemList = (List) values.get(partsID + "FilteringCandidates");

		// 前の選択値
		String selectedValue = (String) attrs_before.get(targetDataListKey);

		// The two arrays run in parallel: entry i of itemResourceIds labels entry i of itemValues.
		String[] itemValues;
		String[] itemResourceIds;
		// For scanOrgType the mono values come first, then the colour ones. For example, 2 mono
		// and 3 colour values put mono at indices 0–1 and colour at 2–4. SCAN_MODE_RESOURCEID_LIST
		// must follow the same order and length.
		if (targetDataListKey.equals("scanOrgType")) {
			// モノクロとカラーのスキャン種別を連結する
			itemValues = new String[ScanSettingPlugin.SCAN_MODE_MONO_LIST.length
					+ ScanSettingPlugin.SCAN_MODE_COLOR_LIST.length];
			for (int i = 0; i < ScanSettingPlugin.SCAN_MODE_MONO_LIST.length; i++) {
				itemValues[i] = ScanSettingPlugin.SCAN_MODE_MONO_LIST[i];
			}
			for (int i = 0; i < ScanSettingPlugin.SCAN_MODE_COLOR_LIST.length; i++) {
				itemValues[i + ScanSettingPlugin.SCAN_MODE_MONO_LIST.length] = ScanSettingPlugin.SCAN_MODE_COLOR_LIST[i];
			}
			itemResourceIds = ScanSettingPlugin.SCAN_MODE_RESOURCEID_LIST;
		} else if (targetDataListKey.equals("scanDuplexOrientation")) {
			itemValues = ScanSettingPlugin.SCAN_DUPLEX_ORIENTATION_LIST;
			itemResourceIds = ScanSettingPlugin.SCAN_DUPLEX_ORIENTATION_RESOURCEID_LIST;
			// 片面の場合は無効化する
			if ("_ONE_SIDED".equals((String) attrs_before.get("scanDuplex"))) {
				modAttrs.put(partsID + "." + "enabled", "false");
				result.setModifyingAttributes(modAttrs);
				return result;
			}
			modAttrs.put(partsID + "." + "enabled", "true");
		} else {
			// Any other capability key returns an empty result with no attributes.
			if (!targetDataListKey.equals("scanImageDensity")) {
				return result;
			}
			itemValues = ScanSettingPlugin.SCAN_DENSITY_LIST;
			itemResourceIds = ScanSettingPlugin.SCAN_DENSITY_RESOURCEID_LIST;
		}

		// Items follow the fixed table order, not the candidate order. Only values in the
		// candidate list appear; unsupported ones appear disabled, and the one equal to the
		// _before value is selected. itemList and suppporItemList are used without null checks
		// here.
		List items = new ArrayList();
		for (int i = 0; i < itemValues.length; i++) {
			if (itemList.contains(itemValues[i])) {
				String enabled = "true";
				if (!suppporItemList.contains(itemValues[i])) {
					enabled = "false";
				}
				// Labels come from the plgflscf resource group for the given platform.
				String label = ScanSettingPlugin.resource.getString("plgflscf", platformId, itemResourceIds[i]);
				String selected = "false";
				if (itemValues[i].equals(selectedValue)) {
					selected = "true";
				}
				Map meiolab_value = new HashMap();
				meiolab_value.put("id", itemValues[i]);
				meiolab_value.put("value", itemValues[i]);
				meiolab_value.put("label", label);
				meiolab_value.put("enabled", enabled);
				meiolab_value.put("selected", selected);
				items.add(meiolab_value);
			}
		}
		result.setResult(items);
		result.setModifyingAttributes(modAttrs);

		return result;
	}

	/**
	 * id、ラベル、値、選択状態を含むアイテムマップを作成する<br>
	 * 
	 * @param key
	 *            キー値
	 * @param label
	 *            ラベル値
	 * @param value
	 *            値
	 * @param result_select_value
	 *            選択で設定する値
	 * @return 値を含むマップ
	 */
	private static Map createItem(String key, String label, String value, String result_select_value) {

		// Maps built here carry isLeaf="true" and no enabled key.
		Map meiolab_value = new HashMap();
		meiolab_value.put("id", key);
		meiolab_value.put("label", label);
		meiolab_value.put("value", value);
		meiolab_value.put("selected", result_select_value);
		meiolab_value.put("isLeaf", "true");
		return meiolab_value;
	}

	/**
	 * スキャン項目のタイプコンボボックス (ItemList) <br>
	 * 
	 * @param suppporItemList
	 *            サポートされたアイテムリスト
	 * @param result_select_value
	 *            選択に設定する項目
	 * @param resourceGroupId
	 *            リソースのグループID
	 * @return UIの設定属性
	 */
	private List createScanOrgTypeItems(List suppporItemList,
			String result_select_value, String resourceGroupId) {
		//戻り値
		List componentsList = new ArrayList();
		//スキャン項目のリストをループする
		for (int i = 0; i < suppporItemList.size(); i++) {
			//スキャン項目
			String tmp_key = (String) suppporItemList.get(i);
			//リソースマッパー
			ResourceMapper bundle = new ResourceMapper();
			// Every candidate becomes an item, and only the one equal to result_select_value is
			// selected. Labels use the key "scanOrgType_" plus the code, so TEXT_TYPE looks up
			// scanOrgType_TEXT_TYPE. The platform ID that comboBoxUEInProject passes arrives as
			// resourceGroupId and sits in getString's platform position.
			Map meiolab_value;
			//戻り値項目を設定
			if (!result_select_value.equals(tmp_key)) {
				//未選択の場合、項目を'false'に設定する
				meiolab_value = createItem(tmp_key, bundle.getString(
						"plgflscf", resourceGroupId,
						"scanOrgType_" + tmp_key),
						tmp_key, "false");
			} else {
				//選択の場合、項目を'true'に設定する
				meiolab_value = createItem(tmp_key, bundle.getString(
						"plgflscf", resourceGroupId,
						"scanOrgType_" + tmp_key),
						tmp_key, "true");
			}
			//処理結果のリストを追加
			componentsList.add(meiolab_value);
		}
		return componentsList;
	}

	/**
	 * ラジオボタングルーブ用UIイベント処理実装<br>
	 * 
	 * @param attrName
	 *            DDsKey
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            ChName/Nameのマップ
	 * @param eventPhase
	 *            イベントフェーズ
	 * @param platformId
	 *            プラットフォームID
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult radioButtonGroupUEInProject(String attrName, Map values, Map chInfo,
			String eventPhase, String platformId) {
		// With _before present outside gsnx mode, the earlier selection is restored. Otherwise the
		// handler dispatches on attrName to rules for each group, and unknown names return no
		// changes.
		if (!ScanSettingPlugin.is_gsnx_mode && values.get("_before") != null) {
			// 当該コードの項目、属性名内容を定義する
			String dataListKey = attrName;
			// These three radio groups use the capability mapping of their combo boxes, so their
			// names are translated to the combo box IDs before the partsIDToCapability lookup;
			// other names are looked up as they are.
			if ("scanTypeRadioButtonGroup".equals(attrName)) {
				dataListKey = "ModeComboBox";
			} else if ("SideRadioButtonGroup".equals(attrName)) {
				dataListKey = "sideListComboBox";
			} else if ("DensityRadioButtonGroup".equals(attrName)) {
				dataListKey = "densityListComboBox";
			}

			// _beforeから当該項目の状態を取出す。
			Map attrs_before = (Map) values.get("_before");

			// 処理結果を定義する
			UIEventResult ue_result = new UIEventResult();

			// 属性値マップ
			Map modAttrs = new HashMap();

			// 当該コードの項目名に対応する属性名を取得
			String targetDataListKey = (String) partsIDToCapability.get(dataListKey);
			// サポートされているアイテムリスト
			List suppporItemList = (List) data_list.get(targetDataListKey);
			// 該当コードのItemListを取出す
			List filteringCandidatesList = (List) values.get(dataListKey + "FilteringCandidates");

			// 現在の値
			String selectedValue = (String) values.get(targetDataListKey);

			if (selectedValue != null && !"".equals(selectedValue)) {

				// The keys here have no component prefix. The current value is unselected and the
				// _before value selected, so current A and before B give A.selected=false and
				// B.selected=true.
				modAttrs.put(selectedValue + "." + "selected", "false");
			}

			// 前の値
			String beforeValue = (String) attrs_before.get(targetDataListKey);
			if (beforeValue != null && !"".equals(beforeValue)) {
				// For the side group, the duplex state in _before also sets the enabled state, but
				// only when a _before value exists for the group itself.
				modAttrs.put(beforeValue + "." + "selected", "true");

				//片面/両面変換処理を追加
				if ("SideRadioButtonGroup".equals(attrName)) {
					//片面の場合は無効化、両面の場合は有効化する
					if ("_ONE_SIDED".equals((String) attrs_before
							.get("scanDuplex"))) {
						modAttrs.put("SideRadioButtonGroup.enabled", "false");
					} else {
						modAttrs.put("SideRadioButtonGroup.enabled", "true");
					}
				}
			}

			// For the size group, buildSizeRadioChanges receives the _before size as its attrName
			// argument. Its entries are merged over the ones set above, so on a clash its value is
			// kept.
			Map buildSizeRadioChanges = null;
			if (attrName.equals("SizeRadioButtonGroup")) {
				buildSizeRadioChanges = buildSizeRadioChanges(beforeValue, suppporItemList, filteringCandidatesList);
			}
			if (buildSizeRadioChanges != null) {
				for (Object obj : buildSizeRadioChanges.keySet()) {
					modAttrs.put(obj, buildSizeRadioChanges.get(obj));
				}
			}

			// 更新後の項目のアイテムマップを、返却パラメーター結果のマップに登録し、属性をアプリケーションへ返却する。
			ue_result.setModifyingAttributes(modAttrs);
			return ue_result;
		}
		// 処理結果を定義する
		UIEventResult ue_result = new UIEventResult();

		// 属性値マップ
		Map modAttrs = new HashMap();
		// The size group starts from the map returned by buildScanMediaSizeChanges, which replaces
		// the empty map created above.
		if ("SizeRadioButtonGroup".equals(attrName)) {
			// Mapデータを受け渡す
			Map cus_cha_attr = buildScanMediaSizeChanges(values, platformId);

			// Mapデータを受け渡す
			modAttrs = cus_cha_attr;

			//スキャンサイズのフィルタリング候補
			List ml = (List) values.get("SizeRadioButtonGroupFilteringCandidates");
			//カスタムサイズ1が候補にある場合は非表示、ない場合はラベルを設定する
			if (ml != null && ml.contains("SCANSIZE_CUSTOMSIZE1")) {
				// These keys are written after the size map is built, so they win over any entry
				// buildScanMediaSizeChanges made for the custom sizes.
				modAttrs.put("SCANSIZE_CUSTOMSIZE1" + "." + "visible", "false");
			} else {
				modAttrs.put("SCANSIZE_CUSTOMSIZE1" + "." + "label",
						ScanSettingUtility.buildCustomSizeId(
								(String) values.get("CustomSizeLength1"),
								(String) values.get("CustomSizeWidth1"),
								(String) values.get("CustomSizeMeasure1"),
								platformId));
			}

			//カスタムサイズ2が候補にある場合は非表示、ない場合はラベルを設定する
			if (ml != null && ml.contains("SCANSIZE_CUSTOMSIZE2")) {
				modAttrs.put("SCANSIZE_CUSTOMSIZE2" + "." + "visible", "false");
			} else {
				modAttrs.put("SCANSIZE_CUSTOMSIZE2" + "." + "label",
						ScanSettingUtility.buildCustomSizeId(
								(String) values.get("CustomSizeLength2"),
								(String) values.get("CustomSizeWidth2"),
								(String) values.get("CustomSizeMeasure2"),
								platformId));
			}
		} else if ("MachinSelectRadioButtonGroup".equals(attrName)) {
			// In this branch the machine selection group and MachinSelect are hidden.
			modAttrs.put("MachinSelectRadioButtonGroup" + "." + "visible", "false");
			modAttrs.put("MachinSelect" + "." + "visible", "false");
		} else if ("resolutionRadioButtonGroup".equals(attrName)) {
			//当該解像度設定のItemListを取出す
			String selectedValue = (String) values.get("scanResolution");
			// The resolution, duplex and large-job groups share buildSelectionChanges, each with
			// its own fallback: 200, _ONE_SIDED and ADF_MODE.
			modAttrs = this.buildSelectionChanges(values, attrName, selectedValue, "200");
		} else if ("DuplexRadioButtonGroup".equals(attrName)) {
			//当該両面スキャンのItemListを取出す
			String selectedValue = (String) values.get("scanDuplex");
			modAttrs = this.buildSelectionChanges(values, attrName, selectedValue,
					"_ONE_SIDED");
		} else if ("LargeJobScanningRadioButtonGroup".equals(attrName)) {
			//当該セット解除ItemListを取出す
			String selectedValue = (String) values.get("scanSourceMode");
			modAttrs = this.buildSelectionChanges(values, attrName, selectedValue,
					"ADF_MODE");
		} else if ("orientationRadioButtonGroup".equals(attrName)) {
			String lk_v = "LEFT_FEED";
			String vl_d = (String) values.get("scanOrientation");
			//ScanMediaSizeオプション

			List suppporItemList = (List) data_list.get("scanMediaSize");
			// The size capabilities decide the orientation. Finding ISO_A0_SEF ends the loop at
			// once, while ISO_A2_SEF sets the same keys and keeps looking, so an A0 entry later in
			// the list still wins. Both disable TOP_FEED and select LEFT_FEED; they differ only in
			// the value written for LEFT_FEED.
			if (suppporItemList != null) {
				for (int j = 0; j < suppporItemList.size(); j++) {
					String lkt_v = (String) suppporItemList.get(j);
					if (lkt_v.equals("ISO_A0_SEF")) {
						//TOP_FEEDを無効化し、LEFT_FEEDを選択する
						modAttrs.put("LEFT_FEED" + "." + "value", "TOP_FEED");
						modAttrs.put("TOP_FEED" + "." + "enabled", "false");
						modAttrs.put("TOP_FEED" + "." + "selected", "false");
						modAttrs.put("LEFT_FEED" + "." + "selected", "true");
						break;
					}
					if (lkt_v.equals("ISO_A2_SEF")) {
						modAttrs.put("LEFT_FEED" + "." + "value", "LEFT_FEED");
						modAttrs.put("TOP_FEED" + "." + "enabled", "false");
						modAttrs.put("TOP_FEED" + "." + "selected", "false");
						modAttrs.put("LEFT_FEED" + "." + "selected", "true");
					}
				}
			}

			// Only when neither wide size matched, or the list is null, does the generic rule run,
			// with LEFT_FEED as the fallback; the LEFT_FEED item's value is then set to LEFT_FEED.
			if (modAttrs.size() == 0) {
				modAttrs = this.buildSelectionChanges(values, attrName, vl_d, lk_v);
				//当該項目にしたいバリューを設定する
				modAttrs.put("LEFT_FEED" + "." + "value", "LEFT_FEED");
			}
		}
		// 更新後の項目のアイテムマップを、返却パラメーター結果のマップに登録し、属性をアプリケーションへ返却する。
		ue_result.setModifyingAttributes(modAttrs);
		return ue_result;
	}

	/**
	 * 以下項目の処理を追加<br>
	 * 解像度設定<br>
	 * 片面/両面設定<br>
	 * セット解除設定<br>
	 * 原稿方向設定<br>
	 * 
	 * @param values
	 *            属性値マップ
	 * @param attrName
	 *            当該コンポーネントのDDSKey
	 * @param selectedValue
	 *            選択された値
	 * @param val
	 *            選択値がサポートされていない場合に選択する値
	 * @return 当該コンポーネントに各項目のアイテムマップ
	 */
	private Map buildSelectionChanges(Map values, String attrName, String selectedValue, String val) {
		// The keys carry no component prefix. For example, an unsupported, selected 600 with
		// fallback 200 gives 600.enabled=false, 600.selected=false and 200.selected=true. A null
		// capability list yields an empty map after a debug log. Otherwise the candidate list must
		// be non-null, and so must selectedValue once an unsupported candidate is met.
		String suppporItemListKey = (String) partsIDToCapability.get(attrName);
		Map modAttrs = new HashMap();
		//サポートされているアイテムリスト
		List suppporItemList = (List) data_list.get(suppporItemListKey);
		if (suppporItemList == null) {
			SystemLog
					.writeDebug("", "scanSettingPlugin", "UIEventInMFP", "chackProperty", 0,
							"suppporItemList is null.key:.DataListKey");
		} else {
			//該当コードのItemListを取出す
			List filteringCandidatesList = (List) values.get(attrName
					+ "FilteringCandidates");
			int size = filteringCandidatesList.size();
			for (int i = 0; i < size; i++) {
				String tmp_item_key = (String) filteringCandidatesList.get(i);
				//サポートされているアイテムが存在しない場合
				if (!suppporItemList.contains(tmp_item_key)) {
					// 当該コードにより、Availableが
					// falseのアトリビュートを返却する
					modAttrs.put(tmp_item_key + "." + "enabled", "false");
					if (selectedValue.equals(tmp_item_key)) {
						//当該アイテムはアンチェック状態にする
						modAttrs.put(tmp_item_key + "." + "selected", "false");
						//代替の項目をチェック状態にする
						modAttrs.put(val + "." + "selected", "true");
					}
				}
			}
		}
		return modAttrs;
	}

	/**
	 * チェックボックス用UIイベント処理実装 <br>
	 * 
	 * @param attrName
	 *            DDsKey
	 * @param values
	 *            属性値マップ
	 * @param target_attrName
	 *            ターゲット属性のKey
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult checkBoxUEInProject(String attrName, Map values, String target_attrName) {
		// Without _before the result is empty. With it, the AutoDensity check box follows the
		// _before scanImageAds value: exactly ADS_SET checks it, and anything else, including
		// null, unchecks it and sets ADS_RESET.
		if (values.get("_before") == null) {
			return new UIEventResult();
		}

		// _before属性を取得する。
		Map attrs_before = (Map) values.get("_before");

		//返り値を定義する
		UIEventResult result = new UIEventResult();

		//値変更MAPを定義する
		Map modAttrs = new HashMap();
		if ("ADS_SET".equals((String) attrs_before
				.get("scanImageAds"))) {
			//AutoDensityCheckBoxをチェック状態にする
			modAttrs.put("AutoDensityCheckBox" + "." + "selected", "true");
			modAttrs.put("AutoDensityCheckBox" + "." + "value",
					"ADS_SET");
		} else {
			//AutoDensityCheckBoxをチェック状態外にする
			modAttrs.put("AutoDensityCheckBox" + "." + "selected", "false");
			modAttrs.put("AutoDensityCheckBox" + "." + "value",
					"ADS_RESET");
		}
		//返却結果を返却する
		result.setModifyingAttributes(modAttrs);

		return result;
	}

	/**
	 * サポートされていないモードを選択した場合、デフォルトのモードを選択する<br>
	 * 
	 * @param values
	 *            属性値マップ
	 * @return サポートされているデフォルトのモード
	 */
	private String getAvailableModeType(Map values) {
		// 該当項目の属性名を取得し処理する
		String modeItem = (String) partsIDToCapability.get("ModeComboBox");
		// サポートされたアイテムリストを取得する
		List modeSuppportItemList = (List) data_list.get(modeItem);
		// TEXT_TYPE is returned whenever it is a ModeComboBox candidate. Otherwise the result is
		// the first supported type, in device order, that is also a candidate. With no capability
		// list or no match it also falls back to TEXT_TYPE. The candidate list must be non-null
		// when a capability list exists; factoryMonochromeAndColor passes the _before map, so the
		// candidates are read from there.
		if (modeSuppportItemList != null) {
			// ModeComboBoxのフィルタリング候補リストを取出す
			List modeFilterItemList = (List) values.get("ModeComboBoxFilteringCandidates");
			if (modeFilterItemList.contains("TEXT_TYPE")) {
				return "TEXT_TYPE";
			} else {
				for (int i = 0; i < modeSuppportItemList.size(); i++) {
					String modeItem_tem = (String) modeSuppportItemList.get(i);
					if (modeFilterItemList.contains(modeItem_tem)) {
						return modeItem_tem;
					}
				}
			}

		}
		return "TEXT_TYPE";

	}

	/**
	 * スキャンサイズラジオボタンの属性変更を作成する<br>
	 * 
	 * @param values
	 *            属性値マップ
	 * @param resourceGroupId
	 *            リソースのグループID
	 * @return 当該項目のアイテムマップ
	 */
	private Map buildScanMediaSizeChanges(Map values, String resourceGroupId) {
		//スキャンサイズ機能の定義名
		String scanMediaSizePropertyName = "scanMediaSize";
		//スキャンサイズより、サポートされたアイテムリストを取得する
		List scanMediaSizeSuppportItemList = (List) data_list.get(scanMediaSizePropertyName);
		//リターン結果値を定義する
		Map scanMediaSizeChangeValues = new HashMap();
		//リストが取得できない場合は、処理しない
		if (scanMediaSizeSuppportItemList == null
				|| scanMediaSizeSuppportItemList.size() == 0) {
			// An absent or empty size capability gives no changes at all, so the size group keeps
			// the state it had.
			SystemLog
					.writeDebug("", "scanSettingPlugin", "UIEventInMFP", "chenageAttributeRadioBottonGlupe", 0,
							"Failed to gat scanMediaSize capability.");
			return scanMediaSizeChangeValues;
		}
		// サポートされたサイズの有無
		boolean flag_a0_size = false;
		boolean flag_a2_size = false;
		boolean flag_a3_size = false;
		boolean flag_a4_size = false;

		// 判定したモード
		boolean isA0Mode = false;
		boolean isA2Mode = false;
		boolean isBasicMode = true;
		boolean isA4Mode = false;

		//スキャンサイズより、サポートされたアイテムにA0,A2,A3,A4があるか判定する
		for (int i = 0; i < scanMediaSizeSuppportItemList.size(); i++) {
			String selectedMediaSize = (String) scanMediaSizeSuppportItemList.get(i);
			//A0場合
			if (selectedMediaSize.equals("ISO_A0_SEF")) {
				flag_a0_size = true;
				break;
			}
			//ISO_A2_SEF場合
			if (selectedMediaSize.equals("ISO_A2_SEF")) {
				flag_a2_size = true;
			}
			//A4場合
			if (selectedMediaSize.equals("ISO_A4_SEF")) {
				flag_a4_size = true;
			}
			//A3場合
			if (selectedMediaSize.equals("ISO_A3_SEF")) {
				flag_a3_size = true;
			}
		}

		// Example: supported [ISO_A3_SEF, ISO_A4_SEF] is neither A0, A2 nor A4-only, so it stays
		// basic; [ISO_A4_SEF] alone gives A4 mode.
		if (flag_a0_size) {
			isA0Mode = true;
			isBasicMode = false;
		} else if (!flag_a0_size && flag_a2_size) {
			isBasicMode = false;
			isA2Mode = true;
		} else if (!flag_a0_size && !flag_a2_size && !flag_a3_size && flag_a4_size) {
			//A4までの場合
			isBasicMode = false;
			isA4Mode = true;
		}

		//A4処理
		if (isA4Mode) {
			//現在選択したスキャンサイズを取出す
			String selectedScanSize = (String) values.get(scanMediaSizePropertyName);
			// The fallback size is A4 unless the destination check passes. The check is true when
			// the destination string is a suffix of "DEST_NA", such as "DEST_NA" itself, and then
			// letter size is used.
			String lkt_dt = DeviceInfo.getInstance().getDestination();
			String orginalValue = "ISO_A4_SEF";

			if ("DEST_NA".endsWith(lkt_dt)) {
				orginalValue = "NA_LETTER_SEF";
			}

			// This path returns straight after the ScanPaper map, so the SIZE_MIX handling at the
			// end of the method is not applied to it.
			scanMediaSizeChangeValues.putAll(ScanPaper.getUWVGAMediaMap(resourceGroupId, selectedScanSize,
					scanMediaSizeSuppportItemList, orginalValue, values));

			return scanMediaSizeChangeValues;
		}
		//選択された機種
		String selectedProfile = (String) values.get("selectedMachinID");
		// When the current profile already fits the mode, that profile's size map is built with
		// the third argument true. WIDE_FORMAT_A0 and BASIC also get the selected size corrected
		// by checkSelectedValueForScanSize.
		if (isA0Mode && "WIDE_RAC".equals(selectedProfile)) {
			scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
					resourceGroupId, "WIDE_RAC", true, values,
					false, true));
		} else if (isA0Mode && "WIDE_FORMAT_A0".equals(selectedProfile)) {
			scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
					resourceGroupId, "WIDE_FORMAT_A0", true,
					values, false, true));
			// 選択値がサポートされていない場合の選択値の補正
			scanMediaSizeChangeValues.putAll(ScanSettingUtility.checkSelectedValueForScanSize(
					(String) values.get(scanMediaSizePropertyName), false,
					"WIDE_FORMAT_A0"));
		} else if (isA2Mode && "WIDE_FORMAT_A2".equals(selectedProfile)) {
			scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
					resourceGroupId, "WIDE_FORMAT_A2", true,
					values, false, true));
		} else if (isBasicMode && "BASIC".equals(selectedProfile)) {
			scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
					resourceGroupId, "BASIC", true, values,
					false, true));
			// 選択値がサポートされていない場合の選択値の補正
			scanMediaSizeChangeValues.putAll(ScanSettingUtility.checkSelectedValueForScanSize(
					(String) values.get(scanMediaSizePropertyName), false,
					"BASIC"));
		} else {//機種変更対応
			// Otherwise the profile is switched: A0 mode picks WIDE_RAC if it is a machine
			// candidate and WIDE_FORMAT_A0 if not, A2 mode picks WIDE_FORMAT_A2, and anything else
			// picks BASIC. The old profile is unselected. For example, A2 mode with
			// selectedMachinID BASIC gives BASIC.selected=false and WIDE_FORMAT_A2.selected=true.
			String newProfile;
			if (isA0Mode) {
				newProfile = isRACAdminTool(values) ? "WIDE_RAC"
						: "WIDE_FORMAT_A0";
				scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
						resourceGroupId, newProfile, false, values, false, true));

				//新しいプロファイルを選択状態にする
				scanMediaSizeChangeValues.put(selectedProfile + "." + "selected", "false");
				scanMediaSizeChangeValues.put(newProfile + "." + "selected", "true");

			} else if (isA2Mode) {
				newProfile = "WIDE_FORMAT_A2";
				scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
						resourceGroupId, newProfile, false, values, false, true));

				//新しいプロファイルを選択状態にする
				scanMediaSizeChangeValues.put(selectedProfile + "." + "selected", "false");
				scanMediaSizeChangeValues.put(newProfile + "." + "selected", "true");
			} else {
				newProfile = "BASIC";
				scanMediaSizeChangeValues.putAll(ScanPaper.getScanMediaMap(
						resourceGroupId, newProfile, false, values, false, true));

				//新しいプロファイルを選択状態にする
				scanMediaSizeChangeValues.put(selectedProfile + "." + "selected", "false");
				scanMediaSizeChangeValues.put(newProfile + "." + "selected", "true");
			}

			//現在選択したスキャンサイズを取出す
			String selectedScanSize = (String) values.get(scanMediaSizePropertyName);
			// If the current size has no place in the new profile, it is replaced by AUTO.
			// Otherwise its part ID is looked up in both profiles, with the orientation reversed
			// across the A0 boundary, and a missing part ID counts as AUTO. selectedScanSize must
			// be non-null here.
			if (!isValidMediaSize(newProfile, selectedScanSize, selectedProfile,
					scanMediaSizeSuppportItemList)) {
				//無効なスキャンサイズの選択を解除し、AUTOを選択する
				scanMediaSizeChangeValues.put(selectedScanSize + "." + "selected", "false");
				scanMediaSizeChangeValues.put("AUTO" + "." + "selected", "true");
			} else {
				//変更前のプロファイルでのパーツID
				String selectedAfterPartsID = ScanPaper.getPartsIDFromValue(
						selectedScanSize, false, selectedProfile);
				if (selectedAfterPartsID == null) {
					selectedAfterPartsID = "AUTO";
				}
				String refreshSelectedScanSize = selectedScanSize;
				//A0系とそれ以外の間で切り替わる場合は向きを反転する
				boolean flag_wf = isWideFormatMismatch(selectedProfile, newProfile);
				if (flag_wf) {
					refreshSelectedScanSize = ScanSettingUtility.reverseValue(selectedScanSize);
				}
				//変更後のプロファイルでのパーツID
				String id = ScanPaper.getPartsIDFromValue(refreshSelectedScanSize, false,
						newProfile);
				if (id == null) {
					id = "AUTO";
				}
				// The selection moves only when the two part IDs differ; identical IDs add no
				// keys.
				if (!selectedAfterPartsID.equals(id)) {
					scanMediaSizeChangeValues.put(selectedAfterPartsID + "." + "selected", "false");
					scanMediaSizeChangeValues.put(id + "." + "selected", "true");
				}
			}
		}
		//SIZE_MIXがサポートされていない場合、無効化する
		if (!scanMediaSizeSuppportItemList.contains("SIZE_MIX")) {
			scanMediaSizeChangeValues.put("SIZE_MIX" + "." + "enabled", "false");
			//現在選択したスキャンサイズを取出す
			String selectedScanSize = (String) values.get(scanMediaSizePropertyName);
			if ("SIZE_MIX".equals(selectedScanSize)) {
				scanMediaSizeChangeValues.put(selectedScanSize + "." + "selected", "false");
				scanMediaSizeChangeValues.put("AUTO" + "." + "selected", "true");
			}
		}
		return scanMediaSizeChangeValues;
	}

	/**
	 * A0系（WIDE_RAC/WIDE_FORMAT_A0）であるかが二つのプロファイルで異なるか判定する<br>
	 * 
	 * @param selectid
	 *            設定対象ID
	 * @param targetid
	 *            切り替え条件にするID
	 * @return 判定値（true:異なる、false:同じ）
	 */
	private static boolean isWideFormatMismatch(String selectid, String targetid) {
		// True when exactly one of the two profiles is WIDE_RAC or WIDE_FORMAT_A0, so the argument
		// order does not matter. (BASIC, WIDE_RAC) gives true, (WIDE_RAC, WIDE_FORMAT_A0) gives
		// false and (BASIC, WIDE_FORMAT_A2) gives false; null counts as a profile other than these
		// two.
		boolean flag1 = false;
		boolean flag2 = false;
		if ("WIDE_RAC".equals(targetid)
				|| "WIDE_FORMAT_A0".equals(targetid)) {
			flag1 = true;
		}
		if ("WIDE_RAC".equals(selectid)
				|| "WIDE_FORMAT_A0".equals(selectid)) {
			flag2 = true;
		}
		if (flag1 != flag2) {
			return true;
		}
		return false;
	}

	/**
	 * RACが選択候補にあるか判定する<br>
	 * 
	 * @param values
	 *            属性値マップ
	 * @return 判定値（TRUE:RACである、FALSE:RACでない）
	 */
	protected boolean isRACAdminTool(Map values) {
		// True if WIDE_RAC appears anywhere in the machine radio candidates; a missing list gives
		// false.
		boolean bool_r = false;
		List ml = (List) values.get("MachineRadioButtonGroupFilteringCandidates");
		if (ml != null) {
			for (int i = 0; i < ml.size(); i++) {
				if ("WIDE_RAC".equals((String) ml.get(i))) {
					bool_r = true;
				}
			}
		}
		return bool_r;
	}

	/**
	 * 選択中のスキャンサイズが切替先のプロファイルで有効か確認する<br>
	 * 
	 * @param anchor
	 *            切替先のプロファイル
	 * @param value
	 *            選択中のスキャンサイズ
	 * @param displayName
	 *            現在のプロファイル
	 * @param scanMediaSizeSuppportItemList
	 *            サポートアイテムリスト
	 * @return 判定値（true:有効、false:無効）
	 */
	private boolean isValidMediaSize(String anchor, String value, String displayName,
			List scanMediaSizeSuppportItemList) {
		// Autoの場合
		if (value.equals("AUTO")) {
			// AUTO is valid for every profile, and SIZE_MIX only when the device supports it.
			// Other sizes are checked against the table of the target profile, and any other
			// profile uses ScanPaper.basic_WVGA. value must be non-null.
			return true;
		}
		// SIZE_MIXの場合
		if (value.equals("SIZE_MIX")) {
			if (!scanMediaSizeSuppportItemList
					.contains("SIZE_MIX")) {
				return false;
			}
			return true;
		}
		// A0系とそれ以外の間で切り替わる場合は向きを反転する
		if (isWideFormatMismatch(anchor, displayName)) {
			// The size is reversed before the table check when crossing the A0 boundary, matching
			// the reversal the caller makes before its part ID lookup.
			value = ScanSettingUtility.reverseValue(value);
		}
		String[] validItemValues;
		if ("WIDE_FORMAT_A2".equals(anchor)) {
			validItemValues = ScanSettingConstants.A2;
		} else if ("WIDE_FORMAT_A0".equals(anchor)) {
			validItemValues = ScanSettingConstants.VALUE_A0;
		} else if ("WIDE_RAC".equals(anchor)) {
			validItemValues = ScanSettingConstants.VALUE_RAC;
		} else {
			validItemValues = ScanPaper.basic_WVGA;
		}
		for (int i = 0; i < validItemValues.length; i++) {
			String value_rt = validItemValues[i];
			if (value_rt.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty result for every input.
	 */
	public UIEventResult changeToProjectSettingUI(String projectId, Map values, Map chInfo,
			String dest) throws PluginException {
		return new UIEventResult();
	}

	/**
	 * onCloseOK eventHandler <br>
	 * 
	 * @param eventId
	 *            ID
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            ChName/Nameのマップ
	 * @param dest
	 *            仕向け
	 * @return マッピング処理結果
	 */
	public UIEventResult onCloseOK(String eventId, Map values, Map chInfo, String dest)
			throws PluginException {
		// Returns an empty result, so closing with OK makes no attribute changes here.
		return new UIEventResult();
	}

	/**
	 * Onselectイベントの処理を行う<br>
	 * 
	 * @param attrName
	 *            DDsKey
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            ChName/Nameのマップ
	 * @param target_attrName
	 *            ターゲット属性のKey
	 * @param platformId
	 *            プラットフォームID
	 * @return UIイベント処理実行結果
	 */
	public UIEventResult onSelectRadioButtonGroupUEInProject(String attrName, Map values,
			Map chInfo, String target_attrName, String platformId) {
		// 処理結果
		UIEventResult ue_result = new UIEventResult();
		// 属性値マップ
		Map modAttrs = new HashMap();
		// 属性名を取得
		if ("scanTypeRadioButtonGroup".equals(attrName)) {
			// 選択したスキャン種別を取出す。
			String selectedScanOrgType = (String) values
					.get("scanOrgType");
			// モノスキャンを選択場合
			if (monoList.contains(selectedScanOrgType)) {
				// モノクロのファイルフォーマットを有効化する
				modAttrs.put("fileFormatBWRadioButtonGroup" + "."
						+ "enabled", "true");
				// カラーのファイルフォーマットを無効化する
				modAttrs.put("fileFormatColorRadioButtonGroup" + "."
						+ "enabled", "false");
			}else {
				// カラーのファイルフォーマットを有効化する
				modAttrs.put("fileFormatColorRadioButtonGroup" + "."
						+ "enabled", "true");
				// モノクロのファイルフォーマットを無効化する
				modAttrs.put("fileFormatBWRadioButtonGroup" + "."
						+ "enabled", "false");
			}
		} else if ("DuplexRadioButtonGroup".equals(attrName)) {
			// The scanType branch above enables exactly one file-format radio group: a mono type
			// enables the black-and-white one, and anything else, including null, the colour one.
			// Here the duplex value drives the side group, and only _ONE_SIDED disables it.
			String selectedScanDuplex = (String) values.get("scanDuplex");
			// 片面指定の場合
			if ("_ONE_SIDED".equals(selectedScanDuplex)) {
				modAttrs.put("SideRadioButtonGroup" + "."
						+ "enabled", "false");
			}else {
				modAttrs.put("SideRadioButtonGroup" + "."
						+ "enabled", "true");
			}
		}
		// 返却結果
		ue_result.setModifyingAttributes(modAttrs);
		// Any other attrName returns an empty change map.
		return ue_result;
	}

	/**
	 * _beforeの値からファイルフォーマットのアイテムリストを作成する<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param platformId
	 *            プラットフォームID
	 * @return アイテムリスト
	 */
	private List buildFileFormatItems(String dataListKey, Map values, Map chInfo,
			String platformId) {
		// _before属性を取得する。
		Map attrs_before = (Map) values.get("_before");
		// Both the candidates and the selected format come from _before, not from the current
		// values, and the candidate list there must be non-null. The items follow the fixed format
		// table order and include only formats that were candidates.
		String kt_best = dataListKey + "FilteringCandidates";
		List filteringCandidatesList = (List) attrs_before.get(kt_best);
		String selectedFormat = (String) attrs_before.get(dataListKey);
		// Each format list and its resource ID list run in parallel: entry i of one labels entry i
		// of the other.
		String[] formatArray = ScanSettingPlugin.FILE_FORMAT_BW_LIST;
		String[] formatResourceId = ScanSettingPlugin.FILE_FORMAT_BW_RESOURCEID_LIST;
		// The colour format key lists the colour formats, any other key the black-and-white ones.
		if ("file_format_color".equals(dataListKey)) {
			formatArray = ScanSettingPlugin.FILE_FORMAT_COLOR_LIST;
			formatResourceId = ScanSettingPlugin.FILE_FORMAT_COLOR_RESOURCEID_LIST;
		}

		List result_values = new ArrayList();
		for (int i = 0; i < formatArray.length; i++) {
			// フィルタリング候補リストに含まれる場合
			if (filteringCandidatesList.contains(formatArray[i])) {
				String meinstr = ScanSettingPlugin.resource.getString("plgflscf", platformId,
						formatResourceId[i]);
				String selected = "false";
				if (formatArray[i].equals(selectedFormat)) {
					selected = "true";
				}
				Map meiolab_value = new HashMap();
				meiolab_value.put("id", formatArray[i]);
				meiolab_value.put("value", formatArray[i]);
				meiolab_value.put("label", meinstr);
				meiolab_value.put("selected", selected);
				result_values.add(meiolab_value);
			}
		}
		return result_values;
	}

	/**
	 * _beforeの値からファイルフォーマットの活性状態と選択状態を作成する<br>
	 * 
	 * @param dataListKey
	 *            DataListキー
	 * @param values
	 *            属性値マップ
	 * @param chInfo
	 *            コンポーネントが定義されている機種名と、言語情報を含むマップ
	 * @param is_color
	 *            カラーファイルフォーマットであるかの判定
	 * @param platformId
	 *            プラットフォームID
	 * @return UIイベント処理実行結果
	 */
	private UIEventResult factoryMonochromeAndColor(String dataListKey, Map values,
			Map chInfo, boolean is_color, String platformId) {
		// An unsupported _before scanOrgType is replaced by getAvailableModeType applied to the
		// _before map, and data_list must hold a scanOrgType list. The component is enabled only
		// when that type's colour class matches is_color. Combo boxes then get a rebuilt item
		// list. The two radio groups instead move the selection from the current format to the
		// _before format, with keys prefixed bw_ or color_, so current PDF and before TIFF in the
		// mono group give bw_PDF.selected=false and bw_TIFF.selected=true.
		Map attrs_before = (Map) values.get("_before");
		// 前のスキャン種別を取得する
		String scanOrgType = (String) attrs_before.get("scanOrgType");
		List suppporItemList = (List) data_list.get("scanOrgType");
		Map modAttrs = new HashMap();
		if (!suppporItemList.contains(scanOrgType)) {
			scanOrgType = getAvailableModeType(attrs_before);
		}
		UIEventResult ue_result = new UIEventResult();
		// スキャン種別とファイルフォーマットのカラー/モノクロが一致する場合のみ有効化する
		String enabled;
		// && binds tighter than ||, so the condition reads as (mono type and not a colour format)
		// or (colour type and a colour format). For example, a mono type with is_color true gives
		// "false".
		if (monoList.contains(scanOrgType) && !is_color || colorList.contains(scanOrgType) && is_color) {
			enabled = "true";
		} else {
			enabled = "false";
		}
		modAttrs.put(dataListKey + "." + "enabled", enabled);
		if (!dataListKey.equals("fileFormatBWRadioButtonGroup")
				&& !dataListKey.equals("fileFormatColorRadioButtonGroup")) {
			ue_result.setResult(buildFileFormatItems(dataListKey, values, chInfo, platformId));
		} else {
			String formatKey = null;
			String prefix = null;
			if (dataListKey.equals("fileFormatBWRadioButtonGroup")) {
				formatKey = "file_format_bw";
				prefix = "bw_";
			} else if (dataListKey.equals("fileFormatColorRadioButtonGroup")) {
				formatKey = "file_format_color";
				prefix = "color_";
			}
			// 現在の選択を解除する
			String currentFormat = (String) values.get(formatKey);
			if (currentFormat != null && !"".equals(currentFormat)) {
				modAttrs.put(prefix + currentFormat + "." + "selected", "false");
			}
			// 前の選択を復元する
			String beforeFormat = (String) attrs_before.get(formatKey);
			if (beforeFormat != null && !"".equals(beforeFormat)) {
				modAttrs.put(prefix + beforeFormat + "." + "selected", "true");
			}
		}
		ue_result.setModifyingAttributes(modAttrs);
		return ue_result;
	}

	/**
	 * スキャンサイズ処理<br>
	 * 
	 * @param attrName
	 *            コンポーネントのDDSKey
	 * @param suppporItemList
	 *            サポート対象リスト
	 * @param filteringCandidatesList
	 *            フィルタリング対応リスト
	 * @return 更新した後の属性
	 */
	private Map buildSizeRadioChanges(String attrName, List suppporItemList,
			List filteringCandidatesList) {
		// attrName holds the selected size here, since the caller passes the _before size. The
		// default size is unselected and attrName selected first. Each unsupported candidate is
		// then disabled, and if attrName itself is unsupported, that candidate is unselected and
		// the default reselected. Example: default ISO_A4_SEF and candidate X, with X unsupported
		// and equal to attrName, gives X.enabled=false, X.selected=false and
		// ISO_A4_SEF.selected=true. Both lists must be non-null.
		Map modAttrs = new HashMap();

		String prSize = getDefaultMediaSize(suppporItemList);
		// デフォルトサイズの選択を解除する
		modAttrs.put(prSize + "." + "selected", "false");
		modAttrs.put(attrName + "." + "selected", "true");

		int size = filteringCandidatesList.size();
		for (int i = 0; i < size; i++) {
			String me_id = (String) filteringCandidatesList.get(i);
			//サポートされていないサイズ
			if (!suppporItemList.contains(me_id)) {
				// falseのアトリビュートを返却する
				modAttrs.put(me_id + "." + "enabled", "false");
				//選択内容はサポートされていないの場合
				if (!suppporItemList.contains(attrName)) {
					modAttrs.put(me_id + "." + "selected", "false");
					//デフォルトサイズを選択する
					modAttrs.put(prSize + "." + "selected", "true");

					// A default size that is not a candidate is made visible, since it was just
					// selected; the check of the stored value always finds "true" at this point.
					if (!filteringCandidatesList.contains(prSize)) {
						String meniolab = (String) modAttrs.get(prSize + "." + "selected");
						if (meniolab.equals("true")) {
							modAttrs.put(prSize + "." + "visible", "true");
						}
					}
				}
			}
		}
		return modAttrs;
	}

	/**
	 * サポート対象/サイズのデフォルト値取得<br>
	 * 
	 * @param suppporItemList
	 *            サポート対象リスト
	 * @return デフォルトサイズ値（設定ファイルから取得する）
	 */
	private static String getDefaultMediaSize(List suppporItemList) {
		// ISO A4 SEF is the default unless the device's maximum scan size is exactly "A4". In that
		// case the configuration key mfp.scan.A4.mediaSize.default may supply another size, which
		// is kept only if the device supports it. Any exception during the lookup, including one
		// from a null supported list, also gives A4.
		String curplSize = ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF;
		//最大スキャンサイズが"A4"の場合
		if ("A4".equals(DeviceInfo.getInstance().getScanMaxMediaSize())) {
			try {
				GlobalConfigurationExtension config = GlobalConfigurationFactory.getInstance();
				curplSize = ((GlobalConfiguration) config).getString("mfp.scan.A4.mediaSize.default",
						ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF);
				if (!suppporItemList.contains(curplSize)) {
					curplSize = ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF;
				}
			} catch (Exception e) {
				curplSize = ScanAttrConsts.MEDIA_SIZE_ISO_A4_SEF;
			}
		}
		return curplSize;
	}
}
