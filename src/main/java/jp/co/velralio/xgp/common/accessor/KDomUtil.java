package jp.co.velralio.xgp.common.accessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * KDom Util
 *
 */
public class KDomUtil {

	/**
	 * findTag<p>
	 * <p>
	 * nodeの子Elementよりnameに対応し、ヒットしたElementを返す。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	name
	 * @return	指定されたElement
	 */
	public static Element findTag(Node node, String name) {

		// A null node yields null; only direct children are searched and the first element whose
		// name equals name is returned.
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element e = (Element)node.getChild(i);
					if (e.getName().equals(name)) {
						return e;
					}
				}
			}
		}
		return null;
	}

	/**
	 * findTags<p>
	 * <p>
	 * nodeの子Elementよりnameに対応し、ヒットしたElementのListを返す。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	name
	 * @return	指定されたElementのList（無い場合はnull）
	 */
	public static List findTags(Node node, String name) {

		List list = new ArrayList();

		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element e = (Element)node.getChild(i);
					if (e.getName().equals(name)) {
						list.add(e);
					}
				}
			}
		}
		// An empty result is returned as null, never as an empty list, so callers must test for
		// null before iterating.
		if (list.size() > 0) {
			return list;
		}
		return null;
	}

	/**
	 * findTag<p>
	 * <p>
	 * nodeの子Elementより、 attrNameに対応したattrValueを持つ、ヒットしたElementを返す。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	attrName
	 * @param	attrValue
	 * @return	指定されたElement
	 */
	public static Element findTag(Node node, String attrName, String attrValue) {
		Map attributes = new HashMap();
		attributes.put(attrName, attrValue);
		return findTag(node, attributes);
	}

	/**
	 * findTag<p>
	 * <p>
	 * nodeの子Elementより、 attrNameに対応したattrValueを持つ、ヒットしたElementを返す。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	attributes		Map(attrName, attrValue)
	 * @return	指定されたElement
	 */
	public static Element findTag(Node node, Map attributes) {
		// The count is reset after each non-matching child, so every child is judged on its own
		// against the whole map.
		int matchCount = 0;


		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				// For a non-element child e stays null and matchCount stays 0, so an empty
				// attributes map returns null on the first such child, or the first element if it
				// comes first.
				Element e = null;
				if (node.getType(i) == Node.ELEMENT) {
					e = (Element)node.getChild(i);

					Iterator keyIt = attributes.entrySet().iterator();
					while (keyIt.hasNext()) {
						Map.Entry pairs = (Map.Entry)keyIt.next();
						String target = (String)pairs.getValue();
						// A null expected value counts as a match whatever the attribute holds, so
						// it acts as a wildcard.
						if (target == null) {
							matchCount++;
							continue;
						}
						if (target.equals(e.getAttributeValue( null,(String)pairs.getKey()))) {
							matchCount++;
						}
					}
				}
				// Every entry must match; for {"id"="a", "type"=null} a child with id="a" is
				// returned whatever its type is.
				if (matchCount == attributes.size()) {
					return e;
				} else {
					matchCount = 0;
				}
			}
		}
		return null;
	}

	/**
	 * addText<p>
	 * <p>
	 * Nodeに対し、ノード情報を設定する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	text
	 */
	public static void addText(Node node, String text) {

		if (node == null || text == null) {
			throw new NullPointerException("Parameter is null");
		}
		// A null text is rejected here, while addCdata passes its text through unchecked.
		node.addChild(Node.TEXT, text);
	}

	/**
	 * addCdata<p>
	 * <p>
	 * Nodeに対し、ノード情報を設定する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	text
	 */
	public static void addCdata(Node node, String text) {

		if (node == null) {
			throw new RuntimeException("arg[0] is null object");
		}
		node.addChild(Node.CDSECT, text);
	}

	/**
	 * addElement<p>
	 * <p>
	 * Nodeに対し、Elementノード情報、Element名を設定する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	name
	 * @return	XMLElement
	 */
	public static Element addElement(Node node, String name) {

		if (node == null) {
			throw new RuntimeException("arg[0] is null object");
		}
		Element childNode = new Element();
		childNode.setName(name);
		node.addChild(Node.ELEMENT, childNode);

		return childNode;
	}

	/**
	 * 	addElement<p>
	 * <p>
	 * Nodeに対し、Elementノード、Element名、属性を追加する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	name
	 * @param	key
	 * @param	value
	 * @return	XmlElement
	 */
	public static Element addElement(Node node, String name, String key, String value) {
		Map attributes = new HashMap();
		attributes.put(key, value);
		return addElement(node, name, attributes);
	}

	/**
	 * 	addElement<p>
	 * <p>
	 * Nodeに対し、Elementノード、Element名、属性を追加する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	name
	 * @param	attributes		Map(String key, String value)
	 * @return	XmlElement
	 */
	public static Element addElement(Node node, String name, Map attributes) {

		if (node == null) {
			throw new RuntimeException("arg[0] is null object");
		}
		Element childNode = new Element();
		childNode.setName(name);

		// A null map adds a bare element, and entries with a null value are skipped rather than
		// written as attributes.
		if (attributes != null) {
			Iterator keyIt = attributes.entrySet().iterator();
			while (keyIt.hasNext()) {
				Map.Entry pairs = (Map.Entry)keyIt.next();
				String key = (String)pairs.getKey();
				String value = (String)pairs.getValue();
				if (value != null) {
					childNode.setAttribute(null, key, value);
				}
			}
		}
		node.addChild(Node.ELEMENT, childNode);

		return childNode;
	}

	/**
	 * 	AddProperty<p>
	 * <p>
	 * nodeにID/Value構造でElement属性を追加する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	key
	 * @param	value
	 */
	public static void addProperty(Node node, String key, String value) {
		// A null key or value adds nothing and throws nothing.
		if (key == null || value == null) {
			return;
		}

		Element childNode;
		// Lookup is by the id attribute on any child element, not only property elements; an
		// existing match gets one more value child, so repeated keys collect several values under
		// one property.
		childNode = KDomUtil.findTag(node, "id", key);
		if (childNode == null) {
			// no such key
			childNode = addElement(node, "property", "id", key);
		}
		Element childsubNode = addElement(childNode, "value");
		childsubNode.addChild(Node.TEXT, value);
	}

	/**
	 * addProperties<p>
	 * </p>
	 * <p>
	 * nodeの子Elementsにmapの属性を設定するが、既にあるElementは残し、ユニークにする。
	 * </p>
	 * <td> Nodeの子が有るか </td> <td> 有り </td>
	 *
	 * @param node
	 * @param map
	 */
	public static void addProperties(Node node, Map map) {

		// A null map throws here, unlike addFlatTypeProperties, which ignores it.
		Iterator keyIt = map.entrySet().iterator();
		while (keyIt.hasNext()) {
			Map.Entry pairs = (Map.Entry)keyIt.next();
			String key = (String)pairs.getKey();
			String value = (String)pairs.getValue();
			KDomUtil.addProperty(node, key, value);
		}
	}

	/**
	 * AddFlatTypeProperty<p>
	 * <p>
	 * nodeにsiwtch平行構造でElement属性を追加する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	key
	 * @param	value
	 */
	public static void addFlatTypeProperty(Node node, String key, String value) {
		Element childNode;
		childNode = KDomUtil.findTag(node, key);
		if (childNode == null) {
			childNode = addElement(node, key);
		} else if (childNode.getChildCount() > 0) {
			// Only the first child is removed, on the assumption that an existing element holds
			// just its single text node; other children are kept.
			childNode.removeChild(0);
		}
		childNode.addChild(Node.TEXT, value);
	}

	/**
	 * addFlatTypeProperties<p>
	 * <p>
	 * nodeにためmapで属性をaddFlatTypePropertyを使用し、追加する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	node
	 * @param	map
	 */
	public static void addFlatTypeProperties(Node node, Map map) {

		if (map != null) {
			Iterator keyIt = map.entrySet().iterator();
			while (keyIt.hasNext()) {
				Map.Entry pairs = (Map.Entry)keyIt.next();
				String key = (String)pairs.getKey();
				String value = (String)pairs.getValue();
				KDomUtil.addFlatTypeProperty(node, key, value);
			}
		}
	}

	/**
	 * setAttribute<p>
	 * <p>
	 * elementに対し属性keyと値valueを設定する。
	 * <td> Nodeの子が有るか </td>
	 * <td> 有り </td>
	 *
	 * @param	element
	 * @param	key
	 * @param	value
	 */
	public static void setAttribute(Element element, String key, String value) {

		if (element == null) {
			throw new RuntimeException("arg[0] is null object");
		}
		element.setAttribute(null, key, value);
	}

	public static List getTagNameList(Node node){
		List list = new ArrayList();

		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					list.add(((Element)node.getChild(i)).getName());
				}
			}
		}
		if (list.size() > 0) {
			return list;
		}
		return null;
	}

	public static List getAttributeValueList(Node node, String tagName, String name) {
		List list = new ArrayList();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element e = (Element)node.getChild(i);
					if (e.getName().equals(tagName)) {
						list.add(e.getAttributeValue(null, name));
					}
				}
			}
		}
		if (list.size() > 0) {
			return list;
		}
		return null;
	}

	public static List getAllAttributeList(Node node, String tagName) {
		List list = new ArrayList();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element e = (Element)node.getChild(i);
					if (e.getName().equals(tagName)) {
						list.add(getAttribute(e));
					}
				}
			}
		}
		if (list.size() > 0) {
			return list;
		}
		return null;
	}

	public static Map getAttribute(Element element) {
		Map map = new HashMap();
		if (element != null) {
			for (int i = 0; i < element.getAttributeCount(); i++) {
				// A map built from attribute names alone, so same-named attributes in different
				// namespaces overwrite each other; an element with no attributes gives null.
				map.put(element.getAttributeName(i), element.getAttributeValue(i));
			}
		}
		if (map.size() > 0) {
			return map;
		}
		return null;
	}

	public static String getAttribute(Element element, String attributeName ) {
		if (element != null) {
			return element.getAttributeValue(null, attributeName);
		}
		return null;
	}

	public static Map getPropertyMapList(Node node) {
		Map map = new HashMap();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element ee = (Element)node.getChild(i);
					if (ee.getName().equals("property")) {
						String id = ee.getAttributeValue(null, "id");
						List list = new ArrayList();
						for (int j = 0; j < ee.getChildCount(); j++) {
							if (ee.getType(j) == Node.ELEMENT) {
								Element e = (Element)ee.getChild(j);
								if (e.getName().equals("value")) {
									list.add(getText(e));
								}
							}
						}
						// A repeated id overwrites the earlier property's values, and a property
						// without an id is stored under the null key.
						map.put(id, list);
					}
				}
			}
		}
		if (map.size() > 0) {
			return map;
		}
		return null;
	}

	public static Map getPropertyMap(Node node) {
		Map map = new HashMap();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element e = (Element)node.getChild(i);
					// Keyed by element name, so a later sibling of the same name replaces an
					// earlier one.
					map.put(e.getName(), getText(e));
				}
			}
		}
		if (map.size() > 0) {
			return map;
		}
		return null;
	}


	public static List getPropertyValuesList(Node node) {
		List list = new ArrayList();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.ELEMENT) {
					Element ee = (Element)node.getChild(i);
					if (ee.getName().equals("property")) {
						List l = new ArrayList();
						for (int j = 0; j < ee.getChildCount(); j++) {
							if (ee.getType(j) == Node.ELEMENT) {
								Element e = (Element)ee.getChild(j);
								if (e.getName().equals("value")) {
									l.add(getText(e));
								}
							}
						}
						// One inner list per property in document order, possibly empty when it
						// has no value children.
						list.add(l);
					}
				}

			}
		}
		if (list.size() > 0) {
			return list;
		}
		return null;
	}


	public static String getText(Node node)
	{
		StringBuffer buffer = new StringBuffer();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getType(i) == Node.TEXT) {
					String val = node.getText(i);
					if (val != null) {
						// Each text child is trimmed before joining, so "a " and " b" become "ab";
						// a null node gives the empty string.
						buffer.append(val.trim());
					}
				}
			}
		}
		return buffer.toString();
	}

}
