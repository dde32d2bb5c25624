/*
 * Wraps the attribute map of one plugin_settings entry from the flow file, together with a
 * PropertiesData holding its parameters. It offers typed getters for id, index and type and for
 * the required, uimode and end-of-flow attributes. The unique identifier, id followed by index, is
 * the key FlowData uses for its required-filter map; all three overloads build the same string.
 * Boolean attributes use Boolean.valueOf, so only a case-insensitive "true" counts as true.
 */
package jp.co.velralio.xgp.sdip.apl.screen;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.accessor.PluginSettingsXmlConsts;

/**
 * フローファイルから取得した出力プラグイン/フィルタープラグインの属性値をもつクラス
 * 
 */
public class PluginData {
	/** id属性を表わすキー */
	public static final String ATTR_ID = PluginSettingsXmlConsts.ID;
	/** index属性を表わすキー */
	public static final String ATTR_INDEX = PluginSettingsXmlConsts.INDEX;
	/** type属性を表わすキー */
	public static final String ATTR_TYPE = PluginSettingsXmlConsts.TYPE;
	/** required属性を表わすキー */
	public static final String ATTR_REQUIRED = PluginSettingsXmlConsts.REQUIRED;
	/** uimode属性を表わすキー */
	public static final String ATTR_UIMODE = PluginSettingsXmlConsts.UIMODE;
	/** AllowPlaceInTheEndOfFlow属性を表わすキー */
	public static final String ATTR_ALLOW_PLACE_IN_THE_END_OF_FLOW = "AllowPlaceInTheEndOfFlow";
	/** タイプ属性のoutputを表わす値 */
	public static final String TYPE_OUTPUT = "output";
	/** タイプ属性のfilterを表わす値 */
	public static final String TYPE_FILTER = "filter";
	/** uimode属性の静的UIアプリ */
	public static final int UIMODE_STATIC = 0;
	/** uimode属性の動的UIアプリ */
	public static final int UIMODE_DYNAMIC = 1;
	
	/** 各属性値 */
	private Map attributes;
	/** もつパラメータを表わす「PropertiesData」オブジェクト */
	private PropertiesData parameterData;

	/**
	 * 配置が必須のproperties_data_のリスト、暗号の対象のproperties_data_のリストが定義されていないPluginDataインスタンスを生成します
	 * 
	 * @param pluginSettings
	 *            plugin_settingsタグの各属性をもつMap
	 */
	public PluginData(Map pluginSettings) {
		// The shorter constructors delegate with null for every argument they do not take.
		this(pluginSettings, null, null, null);
	}

	/**
	 * PluginDataインスタンスを生成します。
	 * 
	 * @param pluginSettings
	 *            plugin_settingsタグの各属性をもつMap
	 * @param parameter
	 *            任意のパラメータ設定 parameter_tagタグの各属性をもつMap
	 */
	public PluginData(Map pluginSettings, Map parameter) {
		this(pluginSettings, parameter, null, null);
	}

	/**
	 * PluginData インスタンスを生成します。
	 * 
	 * @param pluginSettings
	 *            plugin_settingsタグの各属性をもつMap
	 * @param imagePath
	 *            任意のパラメータ設定
	 * @param requiredParameters
	 *            配置が必須のproperties_data_のリスト
	 * @param encryptParameters
	 *            暗号の対象のproperties_data_のリスト
	 */
	public PluginData(Map pluginSettings, Map imagePath,
			List requiredParameters, List encryptParameters) {

		// The map is stored by reference, so later changes by the caller show through every
		// getter.
		this.attributes = pluginSettings;
		parameterData = new PropertiesData(imagePath, requiredParameters,
				encryptParameters);
	}

	/**
	 * id属性とindex属性からハッシュに使用する一意の値を生成します。
	 * 
	 * @param id
	 *            id属性に対応する値
	 * @param index
	 *            index属性に対応する値
	 * @return ハッシュキーの値
	 */
	public static String getUniqueIdentifier(String id, String index) {
		// This is plain concatenation with no separator; for example, id "scan" and index "1" give
		// "scan1". A missing part appears as "null".
		return id + index;
	}

	/**
	 * id属性とindex属性からハッシュに使用する一意の値を生成します。
	 * 
	 * @param pluginMap
	 *            FlowXmlGetterのgetPluginIdListから返された、plugin_settingsタグの各属性をもつMap
	 * @return ハッシュキーの値
	 */
	public static String getUniqueIdentifier(Map pluginMap) {
		String id = (String) pluginMap.get(ATTR_ID);
		String index = (String) pluginMap.get(ATTR_INDEX);

		return id + index;
	}

	/**
	 * id属性とindex属性からハッシュに使用する一意の値を生成します。
	 * 
	 * @return ハッシュキーの値
	 */
	public String getUniqueIdentifier() {
		// Gives the same result as the static overloads for the same id and index.
		return this.getId() + this.getIndex();
	}

	/**
	 * 属性値保持マップを取得します。
	 * 
	 * @return 属性値保持マップ
	 */
	public Map getAttributes() {
		return attributes;
	}

	/**
	 * id属性を取得します。
	 * 
	 * @return id属性に対応する値
	 */
	public String getId() {
		return (String) attributes.get(ATTR_ID);
	}

	/**
	 * index属性を取得します。
	 * 
	 * @return index属性に対応する値
	 */
	public String getIndex() {
		return (String) attributes.get(ATTR_INDEX);
	}

	/**
	 * タイプ属性を取得します。
	 * 
	 * @return タイプ属性に対応する値
	 */
	public String getType() {
		return (String) attributes.get(ATTR_TYPE);
	}

	/**
	 * 「required」属性に対応する値を論理値として返します。
	 * 
	 * @return 「required」属性が"true"ならtrue
	 */
	public boolean isRequired() {
		String required = (String) attributes.get(ATTR_REQUIRED);
		// A missing attribute gives false, because Boolean.valueOf(null) is false. "TRUE" gives
		// true.
		return Boolean.valueOf(required).booleanValue();
	}

	/**
	 * 「uimode」属性の対応する値を返します。<br>
	 * 属性内に「uimode」がない場合、または数値でない場合は静的UIアプリであると判断し、0を返します。
	 * 
	 * @return int型で「uimode」属性
	 */
	public int getUiMode() {
		int uimode = UIMODE_STATIC;
		// A missing key, or a null or non-numeric value, leaves UIMODE_STATIC, because the parse
		// exception is swallowed. For example, "1" gives UIMODE_DYNAMIC and "x" gives 0.
		if (attributes.containsKey(ATTR_UIMODE)) {
			String uimode_val = (String) attributes.get(ATTR_UIMODE);
			try {
				uimode = Integer.valueOf(uimode_val).intValue();
			} catch (Exception e) {
			}
		}
		return uimode;
	}

	/**
	 * 「AllowPlaceInTheEndOfFlow」属性値を論理値として返します。
	 * 
	 * @return true:フローの末尾に配置可能 false:配置不可
	 */
	public boolean isAllowEndOfFlow() {
		String allowEndOfFlow = (String) attributes.get(ATTR_ALLOW_PLACE_IN_THE_END_OF_FLOW);
		// A missing attribute gives false, and FlowData then records no required filters for that
		// filter plugin.
		return Boolean.valueOf(allowEndOfFlow).booleanValue();
 	}

	/**
	 * PropertiesDataインスタンスを取得します。
	 * 
	 * @return PropertiesDataインスタンス
	 */
	public PropertiesData getParameterData() {
		return parameterData;
	}

	/**
	 * このインスタンスが開放される時に呼び出されます。
	 */
	protected void finalize() {
		// Clears both references when the object is finalized.
		attributes = null;
		parameterData = null;
	}
}
