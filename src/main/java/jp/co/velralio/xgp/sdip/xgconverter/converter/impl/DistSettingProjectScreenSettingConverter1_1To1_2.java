/*
 * Upgrades a general-write project's ProjectScreen.xml from layout 1.1 to 1.2 by editing its kXML2
 * DOM in place and saving it once at the end. convert first indexes each plugin's service,
 * service-detail and matching screen_data elements from the ImageButton and Button parts on
 * ServiceHome. It then rewrites those elements per plugin type, followed by the email option
 * screens, ServiceHome, and the Configuration screen with its screen_data. New markup comes from
 * fragment files in the rule's Project/Insert/ folder, which insertElement appends. Two pieces of
 * state link the steps, so their order in convert must be kept. indexMap is filled while detail
 * screens are converted and read when ServiceHome onInit calls are rewritten. The part-ID map
 * returned by the Configuration step is consumed by the screen_data step.
 */
package jp.co.velralio.xgp.sdip.xgconverter.converter.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.velralio.xgp.sdip.xgconverter.converter.SpecialConvertCase;
import jp.co.velralio.xgp.sdip.xgconverter.exception.XGConverterException;
import jp.co.velralio.xgp.sdip.xgconverter.util.XGConverterUtil;
import jp.co.velralio.xgp.sdip.xgconverter.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 *
 * 本クラスは一般書込み型プロジェクトのProjectScreen.xml内の1.1から1.2への変換をサポートします。
 * プラグインごとの変換情報は変換ルールのInsertディレクトに保存されています。
 */
public class DistSettingProjectScreenSettingConverter1_1To1_2 extends
		SpecialConvertCase {

	/**
	 * Plugin type tags as they appear quoted inside invokeMethod parameters and in a window
	 * option's pluginId. They are compared with equals or contains, so the leading @ is part of
	 * each value.
	 */
	private final String PLUGIN_TYPE_EMAIL = "@ToSMTP";
	private final String PLUGIN_TYPE_FOLDER = "@ToFolder";
	private final String PLUGIN_TYPE_FTP = "@ToFtp";
	private final String PLUGIN_TYPE_WEBDAV = "@ToWebdav";
	private final String PLUGIN_TYPE_RIGHTFAX = "@RightFaxPlugin";
	/**
	 * Keys of the per-plugin maps built by getAllPluginElements. PLUGIN_TYPE holds the type tag,
	 * and each SCREEN_* key holds one screen or screen_data element of that plugin.
	 */
	private final String PLUGIN_TYPE = "pluginType";
	/**
	 * Element names of screen definitions and their data counterparts. getAllPluginElements
	 * matches a screen and its screen_data by the same id attribute.
	 */
	private final String TAG_SCREEN = "screen";
	private final String TAG_SCREEN_DATA="screen_data";
	private final String SCREEN_SERVICE="screenService";
	private final String SCREEN_DATA_SERVICE="screenDataService";
	private final String SCREEN_SERVICE_DETAIL="screenServiceDetail";
	private final String SCREEN_DATA_SERVICE_DETAIL="screenDataServiceDetail";
	/**
	 * Keys of the small intermediate map in getAllPluginElements. It pairs a service screen id
	 * with the detail screen id taken from the Button part that follows it.
	 */
	private final String SERVICE_ELEMENT_UUID="serviceElementID";
	private final String SERVICE_DETAIL_ELEMENT_UUID="serviceDetailElementID";
	
	/**
	 * プラグインのサービス画面IDとindexの対応表（onInitのisAvailableパラメータに利用される）
	 */
	private Map indexMap = new HashMap();
	private boolean debug = false;
	/**
	 * Folder holding the fragment files that insertElement appends. It is set only at the start of
	 * convert, so every helper that inserts a fragment depends on that step having run first.
	 */
	private String _insertFileFolderPath = null;

	/**
	 * 処理を開始します。
	 */
	public void convert() {
		// Built by appending Project/Insert/ to the rule path for this route and id, with no
		// separator added. For a rule path R/, fragments are read from
		// R/Project/Insert/preview1.xml and so on.
		_insertFileFolderPath = new StringBuffer().append(XGConverterUtil.getConvertRulePathById(_routeInfo, _id)).append("Project/Insert/").toString();

		// DOMの作成
		Document doc = XmlUtil.getDocument(_targetFilePath);
		Element root = doc.getRootElement();
		
		// Plugin screens are collected from the ServiceHome parts before any element is edited.
		LinkedHashMap pluginInfos = getAllPluginElements(doc);
		// Converting each plugin's detail screen fills indexMap. This step must come before the
		// ServiceHome step below, whose onInit rewrite looks the index up by UUID.
		convertOutPutPluginElements(pluginInfos);
		
		// plugin共通の項目
		List screenList = getChildrenElementListByAttribute(root, TAG_SCREEN, "name", "ServiceOption");
		Element target = null;
		Element tempChild = null;
		Element tempWin = null;
		String pluginId = null;
		for( int i = 0 ; i < screenList.size() ; i++ ){
			target = (Element)screenList.get(i);
			tempChild = XmlUtil.findTag(target, "window");
			if( tempChild == null ){
				continue;
			}
			tempWin = XmlUtil.findTag(tempChild, "option");
			if(tempWin == null ){
				continue;
			}
			pluginId = tempWin.getAttributeValue(null, "pluginId");
			if( pluginId == null || !pluginId.equals(PLUGIN_TYPE_EMAIL )){
				continue;
			}
			convertEmailPluginScreenServiceOption((Element)screenList.get(i));
		}
		
		// ServiceHome
		target = getFirstChildrenElementByAttribute(root, TAG_SCREEN, "id", "ServiceHome");
		if( target != null ){
			convertScreenServiceHome(target);
		}
		
		// configuration
		target = getFirstChildrenElementByAttribute(root, TAG_SCREEN, "id", "Configuration");
		Map configMap = null;
		if( target != null ){
			configMap = convertScreenConfiguration(target);
			Element screenDataConfig = getFirstChildrenElementByAttribute(root, TAG_SCREEN_DATA, "id", "Configuration");
			if( screenDataConfig != null ){
				convertScreenDataConfiguraion(screenDataConfig, configMap);
			}
		}
		
		// The document is written once, after all edits, and the current size of the target file
		// is passed along with it. A save failure is printed and rethrown unchecked, carrying only
		// its message.
		try {
			XmlUtil.saveDocument(new File(_targetFilePath).length(),doc, _targetFilePath);
		} catch (XGConverterException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		
	}

	/**
	 * screenServiceDetailの変換を行います
	 * @param screenServiceDetail
	 */
	private void convertScreenServiceDetail(Element screenServiceDetail) {
		// Plugins without a detail screen arrive here as null and are left alone.
		if(screenServiceDetail == null){
			return;
		}
		
		// The first window is the preview area: its height is set to 84, and preview1.xml is
		// appended with fresh random ids. The second window wraps the inner window that holds the
		// part and group edited below.
		List windowList = XmlUtil.findTagsList(screenServiceDetail, "window");
		Element window = (Element)windowList.get(0);
		
		// preview
		window.setAttribute(null, "height", "84");
		insertElement(window, _insertFileFolderPath+"preview1.xml", true);
		
		window = (Element)windowList.get(1);
		Element targetTemp = XmlUtil.findTag(window, "window");
		window = targetTemp;
		// The part's onClick changeScreen parameter gives the id that becomes the indexMap key.
		Element part = XmlUtil.findTag(window, "part");
		
		// ID
		String id = getID(part);
		
		// onInitのid
		Element group = XmlUtil.findTag(window, "group");
		// The onInit call has the form 'uiEvent','pluginConfirmText','detail','<uuid>','<index>'.
		// For 'uiEvent','pluginConfirmText','detail','U1','3', removing the prefix leaves U1','3',
		// and the uuid is the text before the first quote, U1. Removing the prefix plus uuid, then
		// all quotes, leaves the index 3.
		Element onInitAction = getFirstChildrenElementByAttribute(group, "action", "id", "onInit");
		Element invodeMethod = XmlUtil.findTag(onInitAction, "invokeMethod");
		String onInitMethodParameter = invodeMethod.getAttributeValue(null, "parameters");
		String uuidParameter = onInitMethodParameter.replace("'uiEvent','pluginConfirmText','detail','", "");
		String uuid = uuidParameter.substring(0, uuidParameter.indexOf("'"));
		String index = onInitMethodParameter.replace("'uiEvent','pluginConfirmText','detail','"+uuid+"','", "");
		index = index.replace("'", "");
		
		// The index is stored under the id from the part's onClick, not under the onInit uuid.
		// convertOnInitInvodeMethod later looks it up by the uuid found in a hasScreen call.
		indexMap.put(id, index);
		
		// Rewrites the part's hasScreen call into an isAvailable call, with the onInit uuid
		// filling the fourth parameter slot. It runs after the put above, so the index for this id
		// is already present.
		convertOnInitInvodeMethod(part, uuid);
		
		// onItemScrollUp, onItemScrollDownの消除
		for( int i = 0 ; i < group.getChildCount() ; i++ ){
			if(group.getType(i) != Element.ELEMENT){
				continue;
			}
			Element action = group.getElement(i);
			if(action.getName().equals("action")){
				String idItem = action.getAttributeValue(null, "id");
				if(idItem.equals("onItemScrollUp") || idItem.equals("onItemScrollDown")){
					// Removal runs from the last child down, so deleting a child does not shift
					// the positions still to be visited.
					for(int n = action.getChildCount() - 1 ; n >= 0 ; n--){
						if(action.getType(n) != Element.ELEMENT){
							continue;
						}
						action.removeChild(n);
					}
				}
			}
		}
		
		// actionOnNextItems.xml is appended to the group before its onNextItems action is looked
		// up. The call there reuses the onInit uuid and index, and its target becomes
		// <groupId>#addItems, e.g. g1#addItems.
		insertElement(group, _insertFileFolderPath+"actionOnNextItems.xml", false);
		
		
		String groupID = group.getAttributeValue(null, "id");
		
		Element onNextItemsAction = getFirstChildrenElementByAttribute(group, "action", "id", "onNextItems");
		Element invodeOnNextItems = XmlUtil.findTag(onNextItemsAction, "invokeMethod");
		
		invodeOnNextItems.setAttribute(null, "parameters", "'uiEvent','pluginConfirmText','detail','"+uuid+"','"+index+"'");
		invodeOnNextItems.setAttribute(null, "target", groupID+"#addItems");
	}
	/**
	 * Reads the parameters of the part's onClick invokeMethod, strips the
	 * 'changeScreen','ProjectScreen','Service',' prefix and then every quote. For example,
	 * 'changeScreen','ProjectScreen','Service','S7' yields S7, the service screen id.
	 */
	private String getID(Element part) {
		Element action = getFirstChildrenElementByAttribute(part, "action", "id", "onClick");
		Element invokeMethod = XmlUtil.findTag(action, "invokeMethod");
		String changeScreenParam = invokeMethod.getAttributeValue(null, "parameters");
		changeScreenParam = changeScreenParam.replace("'changeScreen','ProjectScreen','Service','", "");
		changeScreenParam = changeScreenParam.replace("'", "");
		return changeScreenParam;
	}

	/**
	 * screenServiceHomeの変換を行います
	 * @param screenServiceHome
	 */
	private void convertScreenServiceHome(Element screenServiceHome) {
		// Uses the same preview handling as the detail screen: the first window gets height 84 and
		// preview1.xml with random ids.
		List windowList = XmlUtil.findTagsList(screenServiceHome, "window");
		Element window = (Element)windowList.get(0);
		
		// preview
		window.setAttribute(null, "height", "84");
		insertElement(window, _insertFileFolderPath+"preview1.xml", true);
		
		window = (Element)windowList.get(1);
		Element targetTemp = XmlUtil.findTag(window, "window");
		window = targetTemp;
		// Each page under the window nested in the second window is passed on, so the ImageButton
		// onInit calls on that page can be rewritten.
		List pagaList = XmlUtil.findTagsList(window, "page");
		for(int i = 0 ; i < pagaList.size() ; i++){
			convertScreenServiceHomePage((Element)pagaList.get(i));
		}
	}

	/**
	 * screenServiceHomeのItemの変換を行う
	 * @param page
	 */
	private void convertScreenServiceHomePage(Element page) {
		
		Element child = null;
		String childName = null;
		String childType = null;
		Element action = null;
		List invodeMethodList = null;
		Element invodeMethod = null;
		String parameter = null;
		// Only direct element children that are part elements of type ImageButton are considered.
		// A child with no type attribute is skipped before its name is checked.
		for( int i = 0 ; i < page.getChildCount() ; i++ ){
			if( page.getType(i) == Element.ELEMENT ){
				child = page.getElement(i);
				childName = child.getName();
				childType = child.getAttributeValue(null, "type");
				if( childType == null || !childName.equals("part") || !childType.equals("ImageButton")){
					continue;
				}
				// 対象のPart発見
				action = getFirstChildrenElementByAttribute(child, "action", "id", "onInit");
				invodeMethodList =  XmlUtil.findTagsList(action, "invokeMethod");
				// The first invokeMethod whose parameters contain a known type tag decides the
				// type, checked in the order FTP, WebDAV, email, folder, RightFax. The loop stops
				// after one rewrite, and a part whose calls contain none of the tags stays
				// unchanged.
				for( int n = 0 ; n < invodeMethodList.size() ; n++ ){
					invodeMethod = (Element) invodeMethodList.get(n);
					parameter = invodeMethod.getAttributeValue(null, "parameters");
					
					if( parameter.contains(this.PLUGIN_TYPE_FTP)){
						convertOnInitInvodeMethod(child, this.PLUGIN_TYPE_FTP);
						break;
					}else if(parameter.contains(this.PLUGIN_TYPE_WEBDAV)){
						convertOnInitInvodeMethod(child, this.PLUGIN_TYPE_WEBDAV);
						break;
					}else if(parameter.contains(this.PLUGIN_TYPE_EMAIL)){
						convertOnInitInvodeMethod(child, this.PLUGIN_TYPE_EMAIL);
						break;
					}else if(parameter.contains(this.PLUGIN_TYPE_FOLDER)){
						convertOnInitInvodeMethod(child, this.PLUGIN_TYPE_FOLDER);
						break;
					}else if(parameter.contains(this.PLUGIN_TYPE_RIGHTFAX)){
						convertOnInitInvodeMethod(child, this.PLUGIN_TYPE_RIGHTFAX);
						break;
					}
				}
				
			}
		}
	}

	/**
	 * partのOnInitMethodを変換する
	 * @param part
	 * @param pluginType
	 */
	private void convertOnInitInvodeMethod(Element part, String pluginType) {
		// Works on the part's first onInit action and the first invokeMethod whose parameters
		// begin with 'uiEvent','hasScreen',. For 'uiEvent','hasScreen','S7', the uuid is S7. With
		// index 2 recorded for S7 and type @ToFtp, the call becomes
		// 'uiEvent','isAvailable','S7','@ToFtp','2'.
		Element onInit = getFirstChildrenElementByAttribute(part, "action", "id", "onInit");
		Element invokeMethod = getChildrenElementByAttributeStartsWith(onInit, "invokeMethod", "parameters", "'uiEvent','hasScreen',");
		String uuid = invokeMethod.getAttributeValue(null, "parameters");
		uuid = uuid.replace("'uiEvent','hasScreen','", "");
		uuid = uuid.replace("'", "");
		// UUIDに対応するindexを取得する
		String index = getIndexByUUID(uuid);
		invokeMethod.setAttribute(null, "parameters", "'uiEvent','isAvailable','"+uuid+"','"+pluginType+"','"+index+"'");
		
	}

	/**
	 * screenConfigurationの変換を行う
	 * @param target
	 * @return scanSettingsのpartIDの対応表
	 */
	private Map convertScreenConfiguration(Element target) {
		Map paramMap = new HashMap();
		
		Element child = null;
		
		// The fragment is appended to the window before the navigator and its pages are looked up,
		// so those lookups also search the appended content.
		Element window = XmlUtil.findTag(target, "window");		
		
		insertElement(window, _insertFileFolderPath+"screenConfiguration.xml", false);
		
		Element navigator = XmlUtil.findTag(window, "navigator");
		List pageList = XmlUtil.findTagsList(navigator, "page");
		// Every page adds its entries to one shared map, so a pluginPartId seen on a later page
		// overwrites the id recorded earlier.
		for( int i = 0 ; i < pageList.size() ; i++ ){
			child = (Element)pageList.get(i);
			convertScreenConfigurationPage(child, paramMap);
		}
		return paramMap;
	}

	/**
	 * screenConfigurationのpage配下を変換する
	 * @param page
	 */
	private void convertScreenConfigurationPage(Element page, Map paramMap) {
		Element child = null;
		String name = null;
		String label = null;
		// Items are recognized only by their label text in the current language, and only item
		// children that have a label are checked.
		for( int i = 0 ; i < page.getChildCount() ; i++ ){
			if( page.getType(i) != Element.ELEMENT ){
				continue;
			}
			child = page.getElement(i);
			name = child.getName();
			label = child.getAttributeValue(null, "label");
			if( label == null || !name.equals("item") ){
				continue;
			}
			String scanSettingKey = null;
			String scanSizeKey = null;
			// Only the seven listed language codes set the keys. For any other language both stay
			// null, label.equals(null) is false, and no item is converted.
			if( _language.equals("en_US") ){
				scanSettingKey = "Scan Settings";
				scanSizeKey = "Scan Size";
			}else if( _language.equals("ja_JP") ){
				scanSettingKey = "読み取り設定";
				scanSizeKey = "\u8aad\u307f\u53d6\u308a\uff7b\uff72\uff7d\uff9e";
			}else if( _language.equals("de_DE")){
				scanSettingKey = "Scaneinstellungen";
				scanSizeKey = "Scanformat";
			}else if( _language.equals("es_ES")){
				scanSettingKey = "Ajustes escaneo";
				scanSizeKey = "Tamaño escaneo";
			}else if( _language.equals("fr_FR")){
				scanSettingKey = "Paramètres de numérisation";
				scanSizeKey = "Taille de numérisation";
			}else if( _language.equals("it_IT")){
				scanSettingKey = "Impostazioni scansione";
				scanSizeKey = "Formato scans.";
			}else if( _language.equals("nl_NL")){
				scanSettingKey = "Scaninstellingen";
				scanSizeKey = "Scanformaat";
			}
			
			
			// An item labelled with the scan-settings key is converted, and its pluginPartId-to-id
			// pairs are merged into the map. The scan-size item is converted but contributes no
			// ids.
			if( label.equals(scanSettingKey) ){
				paramMap.putAll(convertScreenConfigurationScanSettings(child));
			}else if( label.equals(scanSizeKey) ){
				convertScreenConfigurationScanSize(child);
			}
			
		}
	}

	/**
	 * screenConfigurationのscanSettings配下を変換する
	 * @param scanSettings
	 * @return partName -> partID
	 */
	private Map convertScreenConfigurationScanSettings(Element scanSettings) {
		Map paramMap = new HashMap();
		
		Element window = null;
		
		List partList = null;
		Element part = null;
		Element option = null;
		String pluginPartID = null;
		
		List groupList = null;
		Element group = null;
		List groupPartList = null;
		List groupItemList = null;
		
		Element comboBoxGroup = null;
		Element comboBoxOnInitAction = null;
		Element comboBoxInvokeMethod = null;
		
		// 「読み取り設定」項目を編集
		if( scanSettings == null ){
			return paramMap;
		}
		// The item is enabled, and when its window is present, the window's option gets
		// pluginScreenId ScanSettings.
		scanSettings.setAttribute(null, "enabled", "true");		
		window = XmlUtil.findTag(scanSettings, "window");
		if( window != null ){
			// Windowのoption属性変更
			option = XmlUtil.findTag(window, "option");
			option.setAttribute(null, "pluginScreenId", "ScanSettings");
			
			// partの背景色を変更し、pluginPartIdとidの対応を保存する
			partList = XmlUtil.findTagsList(window, "part");
			for( int i = 0 ; i < partList.size() ; i++ ){
				part = (Element)partList.get(i);
				option = XmlUtil.findTag(part, "option");
				if( option != null ){
					pluginPartID = option.getAttributeValue(null, "pluginPartId");
					if( !pluginPartID.equals("AutoDensityCheckBox") ){
						part.setAttribute(null, "backColor", "#eeeeee");
					}
					paramMap.put(pluginPartID,part.getAttributeValue(null, "id"));
				}
			}
			
			// group配下のpartをLabelButtonに変更し、itemの余計な属性を削除
			groupList = XmlUtil.findTagsList(window, "group");
			for( int i = 0 ; i < groupList.size() ; i++ ){
				group = (Element)groupList.get(i);
				
				groupPartList = XmlUtil.findTagsList(group, "part");
				for( int n = 0 ; n < groupPartList.size() ; n++ ){
					part = (Element)groupPartList.get(n);
					part.setAttribute(null, "type", "LabelButton");
					part.setAttribute(null, "align", "center");
				}
				
				groupItemList = XmlUtil.findTagsList(group, "item");
				for( int n = 0 ; n < groupItemList.size() ; n++ ){
					removeAttribute((Element)groupItemList.get(n), "selected", "false");
					removeAttribute((Element)groupItemList.get(n), "isLeaf", "false");
				}
			}
			
			// ModeComboBoxの「#setItems」をなくす
			comboBoxGroup = getChildrenElementByOption(window, "group", "option", "pluginPartId", "ModeComboBox");
			if( comboBoxGroup != null ){
				comboBoxOnInitAction = getFirstChildrenElementByAttribute(comboBoxGroup, "action", "id", "onInit");
				if( comboBoxOnInitAction != null ){
					comboBoxInvokeMethod = XmlUtil.findTag(comboBoxOnInitAction, "invokeMethod");
					if( comboBoxInvokeMethod != null ){
						comboBoxInvokeMethod.setAttribute(null, "target", comboBoxInvokeMethod.getAttributeValue(null, "target").replace("#setItems", ""));
					}
				}
			}
		}
		
		// screenConfiguration2.xml is appended to the item first. The first onInit action then
		// found under the item has its call target set to <itemId>.enabled, e.g. i5.enabled.
		insertElement(scanSettings, _insertFileFolderPath+"screenConfiguration2.xml", false);
		// Configuration の enabled属性 追加 
		Element scanOnInitAction = getFirstChildrenElementByAttribute(scanSettings, "action", "id", "onInit");
		if( scanOnInitAction != null ){
			Element scanInvokeMteho = XmlUtil.findTag(scanOnInitAction, "invokeMethod");
			if( scanInvokeMteho != null ){
				scanInvokeMteho.setAttribute(null, "target", scanSettings.getAttributeValue(null, "id")+".enabled");
			}
		}
		
		return paramMap;
	}

	/**
	 * screenConfigurationのscanSize配下を変換する
	 * @param scanSize
	 */
	private void convertScreenConfigurationScanSize(Element scanSize) {
		Element window = null;
		Element tempChild = null;
		// Mirrors the scan-settings edits: the item is enabled, its window option gets
		// pluginScreenId ScanSize, and the parts of the first group become centered LabelButtons.
		// The item must contain a window with an option and a group.
		scanSize.setAttribute(null, "enabled", "true");
		
		window = XmlUtil.findTag(scanSize, "window");
		tempChild = XmlUtil.findTag(window, "option");
		tempChild.setAttribute(null, "pluginScreenId", "ScanSize");
		
		tempChild = XmlUtil.findTag(window, "group");
		List partList = XmlUtil.findTagsList(tempChild, "part");
		
		Element part = null;
		for( int i = 0 ; i < partList.size() ; i++ ){
			part = (Element)partList.get(i);
			part.setAttribute(null, "type", "LabelButton");
			part.setAttribute(null, "align", "center");
		}
		
		// After the same screenConfiguration2.xml fragment is appended, the onInit call target
		// becomes <itemId>.enabled. This step needs an onInit action with an invokeMethod under
		// the item.
		insertElement(scanSize, _insertFileFolderPath+"screenConfiguration2.xml", false);
		
		Element onInitAction = getFirstChildrenElementByAttribute(scanSize, "action", "id", "onInit");
		Element invokeMethod = XmlUtil.findTag(onInitAction, "invokeMethod");
		invokeMethod.setAttribute(null, "target", scanSize.getAttributeValue(null, "id")+".enabled");
	}

	/**
	 * screenDataConfiguraionの変換を行う
	 * @param target
	 * @param paramMap
	 */
	private void convertScreenDataConfiguraion(Element target, Map paramMap) {
		// Appends screenDataConfiguration.xml to plugin_settings/plugin, then walks the plugin's
		// direct idMapping children, including the ones just appended.
		Element pluginSettings = XmlUtil.findTag(target, "plugin_settings");
		Element plugin = XmlUtil.findTag(pluginSettings, "plugin");
		
		insertElement(plugin, _insertFileFolderPath+"screenDataConfiguration.xml", false);
		
		// Only these pluginPartIds are re-pointed: each one's id is replaced with the part id
		// recorded from the Configuration screen, e.g. ResolutionTitle receives p12. A name absent
		// from paramMap gives a null value, which kXML2's setAttribute treats as removing an
		// existing attribute.
		List idMappings = new ArrayList();
		idMappings.add("ResolutionTitle");
		idMappings.add("ModeTitle");
		idMappings.add("FileFormat");
		idMappings.add("FileFormatBW");
		idMappings.add("FileFormatColor");
		idMappings.add("OrientationTitle");
		idMappings.add("SideTitle");
		idMappings.add("ImageDensityTitle");
		idMappings.add("LargeJobScanningTitle");
		
		String pluginPartId = null;
		Element idMapping = null;
		for( int i = 0 ; i < plugin.getChildCount() ; i++ ){
			if( plugin.getType(i) != Element.ELEMENT ){
				continue;
			}
			idMapping = plugin.getElement(i);
			if( !idMapping.getName().equals("idMapping") ){
				continue;
			}
			pluginPartId = idMapping.getAttributeValue(null, "pluginPartId");
			if( idMappings.contains(pluginPartId) ){
				idMapping.setAttribute(null, "id", (String)paramMap.get(pluginPartId));
			}
		}
	}

	
	/**
	 * プラグインのuuidからindexの値を取得
	 * @param uuid
	 * @return indexの値
	 */
	private String getIndexByUUID(String uuid){
		// Returns null when no converted detail screen recorded this uuid.
		return (String)indexMap.get(uuid);
	}
	
	/**
	 * ProjectScreen.xml配下の全てのプラグイン関するElementをfindします。
	 * @param doc ProjectScreen.xmlのダンプオブジェクト
	 * @return Map
	 * 戻り値Mapの説明<br>
	 * key:プラグインのサービス画面ID value:そのプラグインを検索した結果のLinkedHashMap<br>
	 * &nbsp;&nbsp;key:pluginType value:プラグインタイプ<br>
	 * &nbsp;&nbsp;key:screenService value:Element型のサービス画面<br>
	 * &nbsp;&nbsp;key:screenDataService value:Element型のサービス画面データ<br>
	 * &nbsp;&nbsp;key:screenServiceDetail value:Element型のサービス詳細画面<br>
	 * &nbsp;&nbsp;key:screenDataServiceDetail value:Element型のサービス詳細画面データ<br>
	 */
	private LinkedHashMap getAllPluginElements(Document doc) {
		LinkedHashMap<String, LinkedHashMap> pluginInfos = new LinkedHashMap<String, LinkedHashMap>();
		
		Element rootElement = doc.getRootElement();
		//プラグインタイプを一意に保持するMap
		Map<String, Map> pluginTypeMap = new HashMap<String, Map>();
		//プラグインuuidを一意に保持するList
		List<String> pluginUUIDList = new ArrayList<String>();
		//プラグイン詳細画面のuuidを一意に保持するList
		List<String> pluginDetailUUIDList = new ArrayList<String>();
		//ServiceHomeからプラグインを見つける
		Element serviceHome = getFirstChildrenElementByAttribute(rootElement,TAG_SCREEN,"id","ServiceHome");
		// The plugin list comes from the pages of the window nested in ServiceHome's second
		// window. ServiceHome must therefore exist and have at least two windows.
		List<Element> windows = XmlUtil.findTagsList(serviceHome, "window");
		Element temp = windows.get(1);
		Element temp1 = XmlUtil.findTag(temp,"window");
		List<Element> pages = XmlUtil.findTagsList(temp1, "page");
		String pluginUUID = null;
		String pluginType = null;
		for(int i = 0; i < pages.size(); i++){
			Element page = pages.get(i);
			// Within a page, each ImageButton part opens a plugin entry. A following Button part
			// attaches its detail screen id to the entry of the most recent ImageButton, so a
			// Button must come after its ImageButton in document order.
			for(int i1 = 0; i1 < page.getChildCount();i1++){
				if(page.getType(i1) != Node.ELEMENT){
					continue;
				}
				Element elementTemp = page.getElement(i1);
				String tagName = elementTemp.getName();
				String layoutPart = elementTemp.getAttributeValue(null, "type");
				if(tagName.equals("part")){
					if(layoutPart.equals("ImageButton")){
					    temp1 = getFirstChildrenElementByAttribute(elementTemp,"action","id","onInit");
					    List<Element> invokeMethods = XmlUtil.findTagsList(temp1, "invokeMethod");
					    // The type is the text between the first quote-at pair and the next quote
					    // in the first onInit call that has one. For parameters 'a','@ToSMTP','b',
					    // the type is @ToSMTP.
					    for(int x = 0; x < invokeMethods.size(); x++){
					    	Element invokeMethod = invokeMethods.get(x);
					    	String paramter = invokeMethod.getAttributeValue(null, "parameters");
					    	int pos = paramter.indexOf("'@");
					    	if(pos != -1){
					    		paramter = paramter.substring(pos + 1); 
					    		pos = paramter.indexOf("'");
					    		if(pos != -1){
					    			pluginType = paramter.substring(0, pos);
					    			break;
					    		}
					    	}
					    }
					    // The service screen id is the onClick changeScreen target with the
					    // Service prefix and quotes removed. It keys both the type map and the
					    // result map.
					    Element action = getFirstChildrenElementByAttribute(elementTemp,"action", "id", "onClick");
						Element invokeMethod = XmlUtil.findTag(action, "invokeMethod");
						pluginUUID = invokeMethod.getAttributeValue(null, "parameters");
						pluginUUID = pluginUUID.replace("'changeScreen','ProjectScreen','Service','", "");
						pluginUUID = pluginUUID.replace("'", "");
					    pluginUUIDList.add(pluginUUID);
					    Map<String,String> temp2 = new HashMap<String,String>();
					    temp2.put(SERVICE_ELEMENT_UUID, pluginUUID);
					    temp2.put(PLUGIN_TYPE, pluginType);
					    pluginTypeMap.put(pluginUUID,temp2);
					}else if(layoutPart.equals("Button")){
						// A Button's onClick target uses the ServiceDetail prefix instead, and the
						// remaining text is the detail screen id.
						Element action = getFirstChildrenElementByAttribute(elementTemp,"action", "id", "onClick");
						temp1 = XmlUtil.findTag(action, "invokeMethod");
						String paramter = temp1.getAttributeValue(null, "parameters");
						paramter = paramter.replace("'changeScreen','ProjectScreen','ServiceDetail','", "");
						paramter = paramter.replace("'", "");
						Map pluginTypeValueMap  = pluginTypeMap.get(pluginUUID);
						pluginTypeValueMap.put(SERVICE_DETAIL_ELEMENT_UUID, paramter);
						pluginDetailUUIDList.add(paramter);
					}
				}
			}
		}
		// In this second pass over the root's direct children, each screen or screen_data whose id
		// is a service id is stored under that id. Each whose id is a detail id is stored under
		// its owning service id. The LinkedHashMap keeps plugins in the order their first element
		// appears, so later conversion follows document order.
		for(int i = 0; i < rootElement.getChildCount(); i++){
			if(rootElement.getType(i) != Node.ELEMENT){
				continue;
			}
			
			Element screen = rootElement.getElement(i);
			String screenName = screen.getName();
			String id = screen.getAttributeValue(null, "id");
			if(id == null){
				continue;
			}
			if(pluginUUIDList.contains(id)){
				String pluginType_ = (String) pluginTypeMap.get(id).get(PLUGIN_TYPE);
				if(screenName.equals(TAG_SCREEN)){
					// An entry is created the first time either its screen or its screen_data is
					// seen, with the type copied in, and later matches complete it.
					if(pluginInfos.containsKey(id)){
						pluginInfos.get(id).put(SCREEN_SERVICE, screen);
					}else{
						LinkedHashMap pluginInfo = new LinkedHashMap();
						pluginInfos.put(id, pluginInfo);
						pluginInfo.put(PLUGIN_TYPE, pluginType_);
						pluginInfo.put(SCREEN_SERVICE, screen);
					}
				}else if(screenName.equals(TAG_SCREEN_DATA)){
					if(pluginInfos.containsKey(id)){
						pluginInfos.get(id).put(SCREEN_DATA_SERVICE, screen);
					}else{
						LinkedHashMap pluginInfo = new LinkedHashMap();
						pluginInfos.put(id, pluginInfo);
						pluginInfo.put(PLUGIN_TYPE, pluginType_);
						pluginInfo.put(SCREEN_DATA_SERVICE, screen);
					}
				}
			}else if(pluginDetailUUIDList.contains(id)){
				// The owning service id is found by scanning the type map for the entry whose
				// detail id matches.
				String pluginServiceType = findPluginScreenServiceID(pluginTypeMap,id);
				String pluginType_ = (String) pluginTypeMap.get(pluginServiceType).get(PLUGIN_TYPE);
				LinkedHashMap pluginInfo = pluginInfos.get(pluginServiceType);
				if(screenName.equals(TAG_SCREEN)){
					if(pluginInfo == null){
						pluginInfo = new LinkedHashMap();
						pluginInfos.put(pluginServiceType, pluginInfo);
						pluginInfo.put(PLUGIN_TYPE, pluginType_);
						pluginInfo.put(SCREEN_SERVICE_DETAIL, screen);
					}else{
						pluginInfo.put(SCREEN_SERVICE_DETAIL, screen);
					}
				}else if(screenName.equals(TAG_SCREEN_DATA)){
					if(pluginInfo == null){
						pluginInfo = new LinkedHashMap();
						pluginInfos.put(pluginServiceType, pluginInfo);
						pluginInfo.put(PLUGIN_TYPE, pluginType_);
						pluginInfo.put(SCREEN_DATA_SERVICE_DETAIL, screen);
					}else{
						pluginInfo.put(SCREEN_DATA_SERVICE_DETAIL, screen);
					}
					
				}
			}
		}
		return pluginInfos;
	}

	/**
	 * Scans the type map linearly and returns the service screen id whose recorded detail id
	 * equals the given one. Returns null when no entry matches.
	 */
	private String findPluginScreenServiceID(Map pluginTypeMap,
			String serviceDetialUUID) {
		Set keySet = pluginTypeMap.keySet();
		Iterator its = keySet.iterator();
		Map pluginInfoTemp = null;
		while(its.hasNext()){
			String key = (String)its.next();
			pluginInfoTemp = (Map) pluginTypeMap.get(key);
			if(serviceDetialUUID.equals(pluginInfoTemp.get(SERVICE_DETAIL_ELEMENT_UUID)))
					return key;
		}
		return null;
	}

	/**
	 * プラグインごとに処理を行います
	 * @param pluginInfos getAllPluginElementsメソッドの戻り値
	 */
	private void convertOutPutPluginElements(LinkedHashMap pluginInfos) {
		// Dispatches on the recorded type: only email, folder, WebDAV and FTP entries are
		// converted, so RightFax and unknown types pass through unchanged. Each converter handles
		// the service screen, its data and the detail screen; the detail step is what fills
		// indexMap.
		Set keys = pluginInfos.keySet();
		Iterator its = keys.iterator();
		while(its.hasNext()){
			String key = (String) its.next();
			LinkedHashMap pluginInfo = (LinkedHashMap) pluginInfos.get(key);
			String pluginType_ = (String)pluginInfo.get(PLUGIN_TYPE);
			if(pluginType_.equals(PLUGIN_TYPE_EMAIL)){
				convertToSMTPPlugin(pluginInfo);
			}else if(pluginType_.equals(PLUGIN_TYPE_FOLDER)){
				convertToFolderPlugin(pluginInfo);
			}else if(pluginType_.equals(PLUGIN_TYPE_WEBDAV)){
				convertToWebdavPlugin(pluginInfo);
			}else if(pluginType_.equals(PLUGIN_TYPE_FTP)){
				convertToFtpPlugin(pluginInfo);
			}
		}
	}

	/**
	 * Converts the three collected pieces in turn. Each callee returns at once for a missing
	 * element, so a plugin lacking one piece still has the others converted.
	 */
	private void convertToWebdavPlugin(LinkedHashMap pluginInfo) {
		Element tempH = (Element) pluginInfo.get(SCREEN_SERVICE);
		convertWebdavPluginScreenService(tempH);
		tempH = (Element) pluginInfo.get(SCREEN_DATA_SERVICE);
		convertWebdavPluginScreenDataService(tempH);
		tempH = (Element) pluginInfo.get(SCREEN_SERVICE_DETAIL);
		convertScreenServiceDetail(tempH);
	}

	/**
	 * Appends preview1.xml with random ids to the first window and sets pluginScreenId
	 * ToWebdavService on the second window's option.
	 */
	private void convertWebdavPluginScreenService(Element element) {
		if(element == null)
			return;
		List tempList = XmlUtil.findTagsList(element, "window");
		Element windowTemp =(Element)tempList.get(0);
		insertElement(windowTemp, _insertFileFolderPath+"preview1.xml",true);
		Element temp = (Element)tempList.get(1);
		temp = XmlUtil.findTag(temp, "option");
		temp.setAttribute(null, "pluginScreenId", "ToWebdavService");
	}

	/**
	 * Appends toWebdavScreenDataService.xml, then binds the nextPage and viewableItemNum property
	 * values to the FolderSelector part. With FolderSelector id f3, the values receive
	 * {f3.nextPage} and {f3.viewableItemNum}. The lookups run after the append, and the
	 * FolderSelector mapping and both properties must exist.
	 */
	private void convertWebdavPluginScreenDataService(Element element) {
		if(element == null)
			return;
		Element temp = XmlUtil.findTag(element, "plugin_settings");
		Element plugin = XmlUtil.findTag(temp, "plugin");
		insertElement(plugin,_insertFileFolderPath+"toWebdavScreenDataService.xml", false);
		temp = getFirstChildrenElementByAttribute(plugin,"idMapping","pluginPartId","FolderSelector");
		String idName = temp.getAttributeValue(null, "id");
		Element nextTemp = getFirstChildrenElementByAttribute(plugin,"property","id","nextPage");
		nextTemp = XmlUtil.findTag(nextTemp, "value");
		nextTemp.addChild(nextTemp.getChildCount(), Node.TEXT, "{"+idName+".nextPage}");
		nextTemp = getFirstChildrenElementByAttribute(plugin,"property","id","viewableItemNum");
		nextTemp = XmlUtil.findTag(nextTemp, "value");
		nextTemp.addChild(nextTemp.getChildCount(), Node.TEXT, "{"+idName+".viewableItemNum}");
	}

	private void convertToFolderPlugin(LinkedHashMap pluginInfo) {
		Element tempH = (Element) pluginInfo.get(SCREEN_SERVICE);
		convertFolderPluginScreenService(tempH);
		tempH = (Element) pluginInfo.get(SCREEN_DATA_SERVICE);
		convertFolderPluginScreenDataService(tempH);
		tempH = (Element) pluginInfo.get(SCREEN_SERVICE_DETAIL);
		convertScreenServiceDetail(tempH);
		
	}

	/**
	 * Besides the preview and pluginScreenId Shared_Folder, toFolderScreenService2.xml is appended
	 * to the custom element of the second window. That element's onItemSelect call is then
	 * targeted at the custom element's own id.
	 */
	private void convertFolderPluginScreenService(Element element) {
		if(element == null)
			return;
		List tempList = XmlUtil.findTagsList(element, "window");
		Element windowTemp = (Element)tempList.get(0);
		insertElement(windowTemp, _insertFileFolderPath+"preview1.xml",true);
		Element temp = (Element)tempList.get(1);
		Element oldTemp = temp;
		temp = XmlUtil.findTag(temp, "option");
		temp.setAttribute(null, "pluginScreenId", "Shared_Folder");
		temp = XmlUtil.findTag(oldTemp, "custom");
		insertElement(temp, _insertFileFolderPath+"toFolderScreenService2.xml", false);
		String idName = temp.getAttributeValue(null, "id");
		temp = getFirstChildrenElementByAttribute(temp,"action","id","onItemSelect");
		temp = XmlUtil.findTag(temp, "invokeMethod");
		temp.setAttribute(null, "target", idName);				
	}

	/**
	 * Works like the WebDAV data conversion but with the folder fragment. It also binds
	 * lastSelectedItem to {<id>#getLastSelectedItem.value}, e.g. {f3#getLastSelectedItem.value}.
	 */
	private void convertFolderPluginScreenDataService(Element element) {
		if(element == null)
			return;
		Element temp = XmlUtil.findTag(element, "plugin_settings");
		Element plugin = XmlUtil.findTag(temp, "plugin");
		insertElement(plugin, _insertFileFolderPath+"toFolderScreenDataService.xml", false);
		temp = getFirstChildrenElementByAttribute(plugin,"idMapping","pluginPartId","FolderSelector");
		String idName = temp.getAttributeValue(null,"id");
		temp = getFirstChildrenElementByAttribute(plugin,"property","id","nextPage");
		temp = XmlUtil.findTag(temp, "value");
		temp.addChild(temp.getChildCount(), Node.TEXT, "{"+idName+".nextPage}");
		temp = getFirstChildrenElementByAttribute(plugin,"property","id","viewableItemNum");
		temp = XmlUtil.findTag(temp, "value");
		temp.addChild(temp.getChildCount(), Node.TEXT, "{"+idName+".viewableItemNum}");
		temp = getFirstChildrenElementByAttribute(plugin,"property","id","lastSelectedItem");
		temp = XmlUtil.findTag(temp, "value");
		temp.addChild(temp.getChildCount(), Node.TEXT, "{"+idName+"#getLastSelectedItem.value}");
	
	}

	private void convertToFtpPlugin(LinkedHashMap pluginInfo) {
		Element tempH = (Element) pluginInfo.get(SCREEN_SERVICE);
		convertFtpPluginScreenService(tempH);
		tempH = (Element) pluginInfo.get(SCREEN_DATA_SERVICE);
		convertFtpPluginScreenDataService(tempH);
		tempH = (Element) pluginInfo.get(SCREEN_SERVICE_DETAIL);
		convertScreenServiceDetail(tempH);		
	}

	/**
	 * Handles the preview as for the other plugins and sets pluginScreenId ToFtpService on the
	 * second window's option.
	 */
	private void convertFtpPluginScreenService(Element element) {
		if(element == null)
			return;
		List tempList = XmlUtil.findTagsList(element, "window");
		Element windowTemp = (Element)tempList.get(0);
		insertElement(windowTemp, _insertFileFolderPath+"preview1.xml",true);
		Element temp = (Element)tempList.get(1);
		temp = XmlUtil.findTag(temp, "option");
		temp.setAttribute(null, "pluginScreenId", "ToFtpService");

	}


	/**
	 * Applies the same nextPage and viewableItemNum binding as the WebDAV data conversion, using
	 * toFtpScreenDataService.xml.
	 */
	private void convertFtpPluginScreenDataService(Element element) {
		if(element == null)
			return;
		Element temp = XmlUtil.findTag(element, "plugin_settings");
		Element plugin = XmlUtil.findTag(temp, "plugin");
		insertElement(plugin,_insertFileFolderPath+"toFtpScreenDataService.xml", false);
		temp = getFirstChildrenElementByAttribute(plugin,"idMapping","pluginPartId","FolderSelector");
		String idName = temp.getAttributeValue(null, "id");
		Element nextTemp = getFirstChildrenElementByAttribute(plugin,"property","id","nextPage");
		nextTemp = XmlUtil.findTag(nextTemp, "value");
		nextTemp.addChild(nextTemp.getChildCount(), Node.TEXT, "{"+idName+".nextPage}");
		nextTemp = getFirstChildrenElementByAttribute(plugin,"property","id","viewableItemNum");
		nextTemp = XmlUtil.findTag(nextTemp, "value");
		nextTemp.addChild(nextTemp.getChildCount(), Node.TEXT, "{"+idName+".viewableItemNum}");
                   
	}

	/**
	 * The service screen is converted first. The ids of the 04_1 and %OPTION% parts are then read
	 * from the window whose option carries pluginPartId EmailService and handed over with the data
	 * screen. The detail screen is converted last.
	 */
	private void convertToSMTPPlugin(LinkedHashMap pluginInfo) {
		//screen
		Element tempH = (Element) pluginInfo.get(SCREEN_SERVICE);
		convertEmailPluginScreenService(tempH);
		//screen_data
		Map optionIDMap = new HashMap();
		tempH = (Element) pluginInfo.get(SCREEN_SERVICE);
		if( tempH != null ){
			tempH = getChildrenElementByOption(tempH, "window", "option", "pluginPartId", "EmailService");
			if( tempH != null ){
				Element option04_1 = getChildrenElementByOption(tempH, "part", "option", "pluginPartId", "04_1");
				if(option04_1 != null ){
					optionIDMap.put("04_1", option04_1.getAttributeValue(null, "id"));
				}
				Element optionOption = getChildrenElementByOption(tempH, "part", "option", "pluginPartId", "%OPTION%");
				if(optionOption != null ){
					optionIDMap.put("%OPTION%", optionOption.getAttributeValue(null, "id"));
				}
			}
		}
		tempH = (Element) pluginInfo.get(SCREEN_DATA_SERVICE);
		convertEmailPluginScreenDataService(tempH,optionIDMap);
		tempH = (Element) pluginInfo.get(SCREEN_SERVICE_DETAIL);
		convertScreenServiceDetail(tempH);
	}

	/**
	 * Most lookups here are null-checked, so missing elements are skipped. The first window gets
	 * preview1.xml with random ids. In the second window, the option gets pluginScreenId
	 * EmailService, the custom onInit target loses #setItems, the value labelled Send to Me gets
	 * that label as its id, and the 04_1 and %OPTION% parts become Buttons with background #ecf2f8
	 * and toggle wink.
	 */
	private void convertEmailPluginScreenService(Element element) {
		Element windowWithOption = null;
		Element windowWithElements = null;
		Element temp = null;
		Element tempTemp = null;
		List<Element> windowsList = null;
		
		if(element == null)
			return;
		
		// screen/window
		windowsList = XmlUtil.findTagsList(element, "window");
		if( windowsList != null ){
			windowWithOption = windowsList.get(0);
			if( windowWithOption != null ){
				insertElement(windowWithOption, _insertFileFolderPath+"preview1.xml",true);
			}
			windowWithOption = windowsList.get(1);
			if( windowWithOption != null ){
				// option
				temp = XmlUtil.findTag(windowWithOption, "option");
				if( temp != null ){
					temp.setAttribute(null, "pluginScreenId", "EmailService");
				}
				// custom
				temp = XmlUtil.findTag(windowWithOption, "custom");
				if( temp != null ){
					tempTemp = getFirstChildrenElementByAttribute(temp,"action","id","onInit");
					tempTemp = XmlUtil.findTag(tempTemp, "invokeMethod");
					if( tempTemp != null ){
						tempTemp.setAttribute(null, "target", tempTemp.getAttributeValue(null, "target").replace("#setItems", ""));
					}
					tempTemp = XmlUtil.findTag(temp, "values");
					if( tempTemp != null ){
						windowWithElements = getFirstChildrenElementByAttribute(tempTemp, "value", "label", "Send to Me");
						if( windowWithElements != null ){
							windowWithElements.setAttribute(null, "id", "Send to Me");
						}
					}
				}
				// part
				// 04_1
				windowWithElements = getChildrenElementByOption(windowWithOption,"part","option","pluginPartId", "04_1");
				if( windowWithElements != null ){
					windowWithElements.setAttribute(null, "type", "Button");
					windowWithElements.setAttribute(null, "backColor", "#ecf2f8");
					windowWithElements.setAttribute(null, "toggle", "wink");
				}
				
				// %OPTION%
				windowWithElements = getChildrenElementByOption(windowWithOption,"part","option","pluginPartId", "%OPTION%");
				if( windowWithElements != null ){
					windowWithElements.setAttribute(null, "type", "Button");
					windowWithElements.setAttribute(null, "backColor", "#ecf2f8");
					windowWithElements.setAttribute(null, "toggle", "wink");
				}
				
			}
		}
	}
	
	/**
	 * 対象のXMLを現在の言語で差込みます。
	 * 
	 * @param targetElemnt
	 *            差込み先のElemnt
	 * @param insetFileRouteName
	 *            差込みのファイルのあるFilePath
	 * @param randomIDFlag
	 *            ランダムIDを付加フラグ
	 */
	private void insertElement(Element targetElemnt, String insetFileRouteName,
			boolean randomIDFlag) {
		// Each fragment file is read fresh on every call and passed through
		// XGConverterUtil.regulateDocumentByLanguage with the route info and language, so each
		// insertion works on newly parsed nodes.
		Document tempDoc = XmlUtil.getDocument(insetFileRouteName);
		XGConverterUtil
				.regulateDocumentByLanguage(tempDoc, _routeInfo, _language);
		Node tempRoot = tempDoc.getRootElement();
		// Every child of the fragment's root, text nodes included, is appended to the end of the
		// target in file order. The root element itself is not copied.
		for (int i = 0; i < tempRoot.getChildCount(); i++) {
			Object tempChild = tempRoot.getChild(i);
			// With the flag set, each element child gets a new random UUID as its id, so repeated
			// insertions of the same preview fragment give distinct ids.
			if (randomIDFlag && tempRoot.getType(i) == Node.ELEMENT) {
				((Element) tempChild).setAttribute(null, "id", UUID
						.randomUUID().toString());
			}
			targetElemnt.addChild(targetElemnt.getChildCount(), tempRoot
					.getType(i), tempChild);
		}
	}

	/**
	 * Appends toEmailScreenDataService2.xml to plugin_settings/plugin. When an EmailSelector
	 * idMapping exists, it binds nextPage and viewableItemNum to that mapping's id, e.g.
	 * {e2.nextPage}. A missing element skips only its own step.
	 */
	private void convertEmailPluginScreenDataService(Element element,
			Map optionIDMap) {
		Element temp = null;
		Element tempTemp = null;
		Element tempTempTemp= null;
		
		if(element == null)
			return;
		
		// plugin_settings
		tempTemp = XmlUtil.findTag(element, "plugin_settings");
		if( tempTemp != null ){
			tempTemp = XmlUtil.findTag(tempTemp, "plugin");
			if( tempTemp != null ){
				insertElement(tempTemp,_insertFileFolderPath+"toEmailScreenDataService2.xml", false);
				
				// EmailSelector
				temp = getFirstChildrenElementByAttribute(tempTemp,"idMapping","pluginPartId","EmailSelector");
				if( temp != null ){
					// idName
					String idName = temp.getAttributeValue(null, "id");
					
					// nextPage
					tempTempTemp = getFirstChildrenElementByAttribute(tempTemp,"property", "id", "nextPage");
					if( tempTempTemp != null ){
						temp = XmlUtil.findTag(tempTempTemp, "value");
						if( temp != null ){
							temp.addChild(temp.getChildCount(), Node.TEXT, "{"+idName+".nextPage}");
						}
					}
					
					// viewableItemNum
					tempTempTemp = getFirstChildrenElementByAttribute(tempTemp,"property", "id", "viewableItemNum");
					if( tempTempTemp != null ){
						temp = XmlUtil.findTag(tempTempTemp, "value");
						if( temp != null ){
							temp.addChild(temp.getChildCount(), Node.TEXT, "{"+idName+".viewableItemNum}");
						}
					}
				}
			}
		}
		
	}

	/**
	 * Edits the window of an email ServiceOption screen. It sets the title and pluginScreenId
	 * EmailService_option, and gives the Option_01_1, 02_1, 03_1 and 05_1 parts background
	 * #eeeeee. It strips false-valued isLeaf and selected from the items of groups Option_01_2 and
	 * Option_05_2, and turns Option_03_2_1 and Option_03_2_2 into centered LabelButtons. Finally
	 * it appends preview2.xml with random ids.
	 */
	private void convertEmailPluginScreenServiceOption(Element element) {
		Element windowWithOption = null;
		Element windowWithElements = null;
		Element temp = null;
		
		// window
		windowWithOption = XmlUtil.findTag(element, "window");
		if( windowWithOption != null ){
			// title
			windowWithOption.setAttribute(null, "title", "#SDiP_LCD_B114");
			// option
			windowWithElements = XmlUtil.findTag(windowWithOption, "option");
			if( windowWithElements != null ){
				windowWithElements.setAttribute(null, "pluginScreenId", "EmailService_option");
			}
			// Option_01_1
			windowWithElements = getChildrenElementByOption(windowWithOption,"part", "option", "pluginPartId", "Option_01_1");
			if( windowWithElements != null ){
				windowWithElements.setAttribute(null, "backColor", "#eeeeee");
			}
			
			// Option_01_2
			windowWithElements = getChildrenElementByOption(windowWithOption,"group", "option", "pluginPartId", "Option_01_2");
			if( windowWithElements != null ){
				List itemList = XmlUtil.findTagsList(windowWithElements, "item");
				Element item = null;
				for( int i = 0 ; i < itemList.size() ; i++ ){
					item = (Element)itemList.get(i);
					removeAttribute(item, "isLeaf", "false");
					removeAttribute(item, "selected", "false");
				}
			}
			
			// Option_02_1
			windowWithElements = getChildrenElementByOption(windowWithOption,"part", "option", "pluginPartId", "Option_02_1");
			if( windowWithElements != null ){
				windowWithElements.setAttribute(null, "backColor", "#eeeeee");
			}
			
			// Option_03_1
			windowWithElements = getChildrenElementByOption(windowWithOption,"part", "option", "pluginPartId", "Option_03_1");
			if( windowWithElements != null ){
				windowWithElements.setAttribute(null, "backColor", "#eeeeee");
			}
			
			// Option_03_2
			windowWithElements = getChildrenElementByOption(windowWithOption,"group", "option", "pluginPartId", "Option_03_2");
			if( windowWithElements != null ){
				// Option_03_2_1
				temp = getChildrenElementByOption(windowWithElements,"part", "option", "pluginPartId", "Option_03_2_1");
				if( temp != null ){
					temp.setAttribute(null, "type", "LabelButton");
					temp.setAttribute(null, "align", "center");
				}
			}
			// Option_03_2_2
			temp = getChildrenElementByOption(windowWithElements,"part", "option", "pluginPartId", "Option_03_2_2");
			if( temp != null ){
				temp.setAttribute(null, "type", "LabelButton");
				temp.setAttribute(null, "align", "center");
			}
			
			// Option_05_1
			windowWithElements = getChildrenElementByOption(windowWithOption,"part", "option", "pluginPartId", "Option_05_1");
			if( windowWithElements != null ){
				windowWithElements.setAttribute(null, "backColor", "#eeeeee");
			}
			
			// Option_05_2
			windowWithElements = getChildrenElementByOption(windowWithOption,"group", "option", "pluginPartId", "Option_05_2");
			if( windowWithElements != null ){
				List itemList = XmlUtil.findTagsList(windowWithElements, "item");
				Element item = null;
				for( int i = 0 ; i < itemList.size() ; i++ ){
					item = (Element)itemList.get(i);
					removeAttribute(item, "isLeaf", "false");
					removeAttribute(item, "selected", "false");
				}
			}
			
			// insert preview2
			insertElement(windowWithOption, _insertFileFolderPath+"preview2.xml",true);
			
		}
	}
	
	private void convertEmailPluginScreenDataServiceOption(Element element,
			Map optionIDMap) {
		Element idMapping = null;
		
		Element temp = XmlUtil.findTag(element, "plugin_settings");
		temp = XmlUtil.findTag(temp, "plugin");
		insertElement(temp,_insertFileFolderPath+"toEmailScreenDataServiceOption.xml", false);
		
		// Option_01_1
		idMapping = getFirstChildrenElementByAttribute(temp,"idMapping","pluginPartId","Option_01_1");
		idMapping.setAttribute(null, "id", (String)optionIDMap.get("Option_01_1"));
		
		// Option_02_1
		idMapping = getFirstChildrenElementByAttribute(temp,"idMapping","pluginPartId","Option_02_1");
		idMapping.setAttribute(null, "id", (String)optionIDMap.get("Option_02_1"));
		
		// Option_03_1
		idMapping = getFirstChildrenElementByAttribute(temp,"idMapping","pluginPartId","Option_03_1");
		idMapping.setAttribute(null, "id", (String)optionIDMap.get("Option_03_1"));
		
		// Option_05_1
		idMapping = getFirstChildrenElementByAttribute(temp,"idMapping","pluginPartId","Option_05_1");
		idMapping.setAttribute(null, "id", (String)optionIDMap.get("Option_05_1"));
		
	}
	
	/**
	 * ElementからBoolean値を持つAttributeを検索して、そのAttributeは存在すれば、設定するBoolean値に一致した場合、そのアトリビュートが削除されます。
	 * @param parent 検索対象のElement
	 * @param attributeName 検索するAttribute名
	 * @param valueString 削除の条件のBoolean値
	 */
	private void removeAttribute(Element parent, String attributeName, String valueString){
		// Removes the attribute only on an exact, case-sensitive match; an absent attribute or any
		// other value is left as is. Passing null to kXML2's setAttribute deletes the existing
		// attribute.
		String selectString = parent.getAttributeValue(null, attributeName);
		if(selectString != null && selectString.equals(valueString)){
			parent.setAttribute(null, attributeName, null);
		}
	}
	
	/**
	 * findTagsメソッドの拡張機能としてのメソッド、引数に与えられたtagNameからElementを繰り返して、byAttributeNameとそのbyAttributeNameのValueが同一と比較して、一致した場合Elementを返します。<br>
	 * 見つかった場合のみElementを返します。<br>
	 * @param parent Search 対象となるElement
	 * @param tagName Search されるElementのタグ名
	 * @param byAttributeName byAttributeValueが保持されてるAttributuの属性名
	 * @param byAttributeValue Elementに必須な属性値
	 * @return 見つかったElement
	 */
	private Element getFirstChildrenElementByAttribute(Element parent, String tagName, String byAttributeName, String byAttributeValue){
		Element temp = null;
		String tempAttri = null;
		// Candidates are the keys of the map that XmlUtil.findTags returns for the tag name, so
		// the first match is the first in that map's iteration order. Elements without the
		// attribute are skipped, and null is returned when nothing matches.
		Set<Element> keySet= XmlUtil.findTags(parent, tagName).keySet();
		Iterator<Element> its= keySet.iterator();
		while(its.hasNext()){
			temp= its.next();
			tempAttri = temp.getAttributeValue(null, byAttributeName);
			if(tempAttri == null)
				continue;
			if(tempAttri.equals(byAttributeValue)){
				return temp;
			}
		}
		return null;
	}
	
	/**
	 * findTagsメソッドの拡張機能としてのメソッド、引数に与えられたtagNameからElementを繰り返して、byAttributeNameとそのbyAttributeNameのValueが同一と比較して、一致した場合Elementを返します。<br>
	 * @param parent
	 * @param tagName
	 * @param byAttributeName
	 * @param byAttributeValue
	 * @return 見つかったElement一致リスト
	 */
	private List getChildrenElementListByAttribute(Element parent, String tagName, String byAttributeName, String byAttributeValue){
		List temp = new ArrayList();
		Element tempElement = null;
		String tempAttri = null;
		// Runs the same search as getFirstChildrenElementByAttribute but collects every match. The
		// list is empty rather than null when nothing matches.
		Set<Element> keySet= XmlUtil.findTags(parent, tagName).keySet();
		Iterator<Element> its= keySet.iterator();
		while(its.hasNext()){
			tempElement= its.next();
			tempAttri = tempElement.getAttributeValue(null, byAttributeName);
			if(tempAttri == null)
				continue;
			if(tempAttri.equals(byAttributeValue)){
				temp.add(tempElement);
			}
		}
		return temp;
	}
	
	/**
	 * Works like getFirstChildrenElementByAttribute but matches on a prefix of the attribute
	 * value. This is how the hasScreen call is picked among several onInit calls.
	 */
	private Element getChildrenElementByAttributeStartsWith(Element parent, String tagName, String byAttributeName, String startWithValue){
		Element temp = null;
		String tempAttri = null;
		Set<Element> keySet= XmlUtil.findTags(parent, tagName).keySet();
		Iterator<Element> its= keySet.iterator();
		while(its.hasNext()){
			temp= its.next();
			tempAttri = temp.getAttributeValue(null, byAttributeName);
			if(tempAttri == null)
				continue;
			if( tempAttri.startsWith(startWithValue) ){
				return temp;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first element with the tag whose first option child carries the attribute value,
	 * e.g. the part whose option has pluginPartId 04_1. The result is the part or group, not the
	 * option. Elements without an option are skipped, and null is returned when none match.
	 */
	private Element getChildrenElementByOption(Element parent, String tagName, String optionName, String byAttributeName, String byAttributeValue){
		Element temp = null;
		Element optionElement = null;
		String tempAttri = null;
		List tempList = XmlUtil.findTagsList(parent, tagName);
		for( int i = 0 ; i < tempList.size() ; i++ ){
			temp = (Element)tempList.get(i);
			optionElement = XmlUtil.findTag(temp, optionName);
			if( optionElement != null ){
				tempAttri = optionElement.getAttributeValue(null, byAttributeName);
				if( tempAttri != null && tempAttri.equals(byAttributeValue) ){
					return temp;
				}
			}
		}
		return null;
	}

	void handleIdReferByFile(Element targetElement, Element referElement, String referId) throws XGConverterException {
	}

}
