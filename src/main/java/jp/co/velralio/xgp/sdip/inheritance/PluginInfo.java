/*
 * Wraps one plugin element: it reads the id and type attributes into a PluginKey and turns each
 * element child into a PresetProperty. PresetDocument builds these wrappers and Inheritance walks
 * their properties. During inheritance, findProperty lets a parent document supply the property
 * with a matching ID.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.util.ArrayList;
import java.util.List;

import org.kxml2.kdom.Element;

/**
 * 各プラグインタグ（plugin タグ）を表します。
 * 
 *
 */
final class PluginInfo {
	/**
	 * プラグインID。
	 */
	private String id = "";

	/**
	 * プラグインタグのtype属性値。
	 */
	private String type = "";

	/**
	 * PresetPropertyのList。
	 */
	private List properties = null;

	/**
	 * コンストラクタ
	 * @param element Pluginタグ
	 */
	PluginInfo(Element element) {
		// Attributes are read with an empty namespace, so only unprefixed id and type attributes
		// are found.
		id = element.getAttributeValue("", "id");
		type = element.getAttributeValue("", "type");
		properties = new ArrayList();

		int childCount = element.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// getElement yields null for text and other non-element children, which are skipped;
			// every element child, whatever its name, becomes a property.
			Element child = element.getElement(i);
			if (child != null) {
				properties.add(new PresetProperty(child));
			}
		}
	}

	/**
	 * このPluginに対応するPluginKeyを返します。
	 * @return PluginKey
	 */
	final PluginKey getKey() {
		return new PluginKey(id, type);
	}

	/**
	 * このPluginのPropertiesを返します。
	 * @return Properties
	 */
	final List getProperties() {
		return properties;
	}

	/**
	 * このPluginに存在する、指定のプロパティIDをもつPresetPropertyオブジェクトを返します。
	 * @param propertyId 指定のプロパティID
	 * @return 指定のプロパティIDをもつPresetPropertyオブジェクト
	 * @throws PropertyNotFoundException
	 */
	final PresetProperty findProperty(String propertyId)
	throws PropertyNotFoundException {
		// A null ID is reported as not found rather than matched, so callers only ever see
		// PropertyNotFoundException.
		if (propertyId == null) {
			throw new PropertyNotFoundException("propertyId is null.");
		}

		// If several properties share the ID, the first one in document order is returned.
		for (int i = 0, n = properties.size(); i < n; i++) {
			PresetProperty property = (PresetProperty)properties.get(i);
			if (propertyId.equals(property.getId())) {
				return property;
			}
		}

		// For property color in plugin p1, the message reads: Informations of the property "color"
		// is not exists in id: "p1" element.
		StringBuffer message = new StringBuffer();
		message.append("Informations of the property ");
		message.append("\"");
		message.append(propertyId);
		message.append("\"");
		message.append(" is not exists in id: ");
		message.append("\"");
		message.append(id);
		message.append("\"");
		message.append(" element.");

		throw new PropertyNotFoundException(message.toString());
	}

}
