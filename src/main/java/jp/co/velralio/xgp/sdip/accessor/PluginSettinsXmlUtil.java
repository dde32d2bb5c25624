package jp.co.velralio.xgp.sdip.accessor;

import java.util.Map;

import org.kxml2.kdom.Element;

/**
 * Static helpers that pass plugin elements to PropertiesXmlUtil and KDomUtil.
 */
public class PluginSettinsXmlUtil {
	
	/**
	 * XMLからプラグイン属性を返します。
	 * @param element プラグインXMLエレメント
	 * @return プラグイン属性
	 */
	static public Map getPluginAttributes(Element element) {
		// Returns null for a null element instead of an empty map.
		Map attr = null;
		if (element != null) {
			attr = KDomUtil.getAllAttrubtes(element);
		}
		return attr;
	}
	
	/**
	 * XMLからプラグインプロパティー型を返します。
	 * @param e プラグインXMLエレメント
	 * @return プラグインプロパティー型
	 */
	static public Map getPluginPropertyTypes(Element e) {
		return PropertiesXmlUtil.getPropertyTypes(e);
	}
	
	/**
	 * XMLからプラグインプロパティー一覧を返します。
	 * @param e プラグインXMLエレメント
	 * @return プラグインプロパティー一覧
	 */
	static public Map getPluginProperties(Element e) {
		return PropertiesXmlUtil.getProperties(e);
	}
	
	/**
	 * XMLからプラグイン必須プロパティー一覧を返します。
	 * @param e プラグインXMLエレメント
	 * @return プラグイン必須プロパティー一覧
	 */
	static public Map getRequiredPluginProperties(Element e) {
		return PropertiesXmlUtil.getRequiredProperties(e);
	}
	
	/**
	 * XMLに対するプラグインを更新します。
	 * @param e プラグインXMLエレメント
	 * @param attr 属性
	 */
	static public void addPluginProperties(Element e, Map attr) {
		PropertiesXmlUtil.addProperties(e, attr);
	}
	
	/**
	 * XMLに対するプラグインを更新します。
	 * @param e プラグインXMLエレメント
	 * @param attr 属性
	 * @param valuePrefix 接頭辞
	 */
	static public void addPluginProperties(Element e, Map attr, String valuePrefix) {
		PropertiesXmlUtil.addProperties(e, attr, valuePrefix);
	}
	
	/**
	 * XMLに対するプラグインを更新します。
	 * @param e プラグインXMLエレメント
	 * @param valueAttrs プラグイン属性
	 * @param attr プラグイン属性
	 */
	static public void addPluginProperties(Element e, Map valueAttrs, Map attr) {
		PropertiesXmlUtil.addProperties(e, valueAttrs, attr);
	}
	
	/**
	 * DOMツリー構造に対するプラグイン集合を更新します。
	 * @param container プラグインXMLコンテナ
	 * @param plugins プラグイン集合DOMツリー
	 */
	static public void addPlugins(Element container, Element plugins) {
		// Null arguments or a container with no children leave the container unchanged; only
		// children named plugin are copied.
		if (container != null && plugins != null) {
			Element[] ea = KDomUtil.getChildElements(plugins);
			if (ea != null && ea.length > 0) {
				
				for (int i = 0; i < ea.length; i++) {
					if (ea[i].getName().equals(PluginSettingsXmlConsts.PLUGIN)) {
						KDomUtil.addElement(container, ea[i]);
					}
				}
			}
		}
	}

}
