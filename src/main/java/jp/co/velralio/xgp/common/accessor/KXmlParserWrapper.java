/*
 * Reads XML through a kXML pull parser, one level of children at a time. createParser attaches a
 * Reader, and skipTags walks down a slash-separated path, leaving the parser on the matched start
 * tag. The create* readers then call nextTag on each child and stop at the first event that is not
 * a start tag, usually the parent's end tag. searchTag, seekNamespace and skipToAttributeMatch
 * pass over non-matching siblings with skipSubTree. closeReader prints an IOException instead of
 * rethrowing it.
 */
package jp.co.velralio.xgp.common.accessor;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KXmlParserWrapper {

	public static KXmlParser createParser(Reader reader) throws XmlPullParserException {
		KXmlParser parser = new KXmlParser();
		parser.setInput(reader);
		return parser;
	}

	public static void closeReader(Reader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each token first steps one level deeper with nextTag and then searches siblings. For
	 * example, "a/b@id=x" finds a, enters it, and finds the b whose id is x. A token takes the
	 * attribute route only if it contains both "@" and "=".
	 */
	public static void skipTags(KXmlParser parser, String tags) throws XmlPullParserException, IOException {
		StringTokenizer stk = new StringTokenizer(tags, "/");
		while (stk.hasMoreTokens()) {
			String tag = stk.nextToken();
			parser.nextTag();
			if (tag.indexOf("@") != -1 && tag.indexOf("=") != -1) {
				skipToAttributeMatch(parser, tag);
			} else {
				searchTag(parser, tag);
			}
		}
	}

	public static Map createPropertyMap(KXmlParser parser, String namespace) throws XmlPullParserException, IOException {
		Map map = new HashMap();
		// nextText leaves the parser on the child's end tag, so the next nextTag reaches the
		// following sibling. A repeated child name overwrites the earlier entry.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (!seekNamespace(parser, namespace)) {
				break;
			}
			String name = parser.getName();
			parser.require(XmlPullParser.START_TAG, namespace, name);
			String text = parser.nextText();
			parser.require(XmlPullParser.END_TAG, namespace, name);
			map.put(name, text);
		}

		return map;
	}

	public static List createTagNameList(KXmlParser parser) throws XmlPullParserException, IOException {
		List list = new ArrayList();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			list.add(parser.getName());
			// skipSubTree moves to this element's end tag, so nested start tags are not counted as
			// siblings.
			parser.skipSubTree();
		}

		return list;
	}

	public static List createPropertyNameList(KXmlParser parser) throws XmlPullParserException, IOException {
		List list = new ArrayList();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// require throws XmlPullParserException as soon as a child is not named property.
			parser.require(XmlPullParser.START_TAG, null, "property");
			list.add(parser.getAttributeValue(null, "id"));
			parser.skipSubTree();
		}

		return list;
	}

	public static List createPropertyValuesList(KXmlParser parser) throws XmlPullParserException, IOException {
		List list = new ArrayList();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "property");
			List values = new ArrayList();
			// The inner loop reads value children until the property's own end tag ends it.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "value");
				values.add(parser.nextText());
			}
			list.add(values);
		}

		return list;
	}

	public static Map createPropertyMapList(KXmlParser parser, String namespace) throws XmlPullParserException, IOException {
		Map map = new HashMap();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// If no child in the namespace remains, seekNamespace has already reached the parent's
			// end tag, so the loop stops instead of calling nextTag again.
			if (!seekNamespace(parser, namespace)) {
				break;
			}
			parser.require(XmlPullParser.START_TAG, namespace, "property");
			String id = parser.getAttributeValue(null, "id");
			List list = new ArrayList();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "value");
				list.add(parser.nextText());
			}

			map.put(id, list);
		}

		return map;
	}

	public static List createAttrValueList(KXmlParser parser, String tagName, String attrName) throws XmlPullParserException, IOException {
		List list = new ArrayList();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals(tagName)) {
				parser.require(XmlPullParser.START_TAG, null, tagName);
				list.add(parser.getAttributeValue(null, attrName));
			}
			// The subtree is skipped whether or not the name matched, so nested elements with
			// tagName are never read.
			parser.skipSubTree();
		}
		return list;
	}

	public static List createAllAttrValueList(KXmlParser parser, String tagName) throws XmlPullParserException, IOException {
		List list = new ArrayList();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (parser.getName().equals(tagName)) {
				parser.require(XmlPullParser.START_TAG, null, tagName);
				Map map = new HashMap();
				int num = parser.getAttributeCount();
				for (int i = 0; i < num; i++) {
					map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				// An element with no attributes adds no entry, so list positions may not line up
				// with element positions.
				if (map.size() > 0) {
					list.add(map);
				}
			}
			parser.skipSubTree();
		}
		return list;
	}

	/**
	 * The parser must be on a start tag when this is called. It stops on the first sibling named
	 * tag, or on the parent's end tag if none matches, and the caller can tell these apart only by
	 * the event type.
	 */
	public static void searchTag(KXmlParser parser, String tag)
		throws XmlPullParserException, IOException
	{
		boolean isHit = false;
		do {
			if (!parser.getName().equals(tag)) {
				parser.skipSubTree();
			} else {
				isHit = true;
			}
		} while ((isHit == false) && (parser.nextTag() == XmlPullParser.START_TAG));
	}

	public static Map createNamespaceMap(KXmlParser parser, int depth){
		Map map = new HashMap();
		int num = parser.getNamespaceCount(depth);
		for (int i = 0; i < num; i++) {
			// The map is keyed by URI, so a URI declared with two prefixes keeps only the later
			// one.
			map.put(parser.getNamespaceUri(i), parser.getNamespacePrefix(i));
		}
		return map;
	}

	public static void setNamespace(KXmlParser parser, boolean f) throws XmlPullParserException {
		// XmlPullParser allows this feature to be set only before parsing starts.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, f);
	}

	// Skips sibling subtrees until a start tag in the given namespace is reached; null matches any.
	private static boolean seekNamespace(KXmlParser parser, String namespace)
		throws XmlPullParserException, IOException
	{
		if (namespace == null) {
			return true;
		}
		boolean isMatch = false;
		do {
			if (!parser.getNamespace().equals(namespace)) {
				parser.skipSubTree();
			} else {
				isMatch = true;
			}
		} while ((isMatch == false) && (parser.nextTag() == XmlPullParser.START_TAG));

		return isMatch;
	}

	// Handles "tag@attr=value:attr=value"; the value "null" matches any attribute value.
	private static void skipToAttributeMatch(KXmlParser parser, String tag)
		throws XmlPullParserException, IOException
	{
		// "item@id=3:type=null" gives tagName item and the map {id=3, type=null}. A pair without
		// "=" makes the second nextToken throw NoSuchElementException.
		int index = tag.indexOf("@");
		String tagName = tag.substring(0, index);
		StringTokenizer stk = new StringTokenizer(tag.substring(index + 1), ":");
		Map map = new HashMap();
		while (stk.hasMoreTokens()) {
			StringTokenizer t = new StringTokenizer(stk.nextToken(), "=");
			map.put(t.nextToken(), t.nextToken());
		}
		boolean isHit = false;

		// Each pass finds the next sibling named tagName. If its attributes do not all match, the
		// pass skips its subtree and moves on. The loop ends on a matching start tag or on the
		// parent's end tag.
		do {
			searchTag(parser, tagName);

			int matchCount = 0;
			Iterator keyIt = map.entrySet().iterator();
			while (keyIt.hasNext()) {
				Map.Entry pairs = (Map.Entry)keyIt.next();
				String value = (String)pairs.getValue();
				if (value.equals("null")) {
					matchCount++;
					continue;
				}
				if (value.equals(parser.getAttributeValue(null, (String)pairs.getKey()))) {
					matchCount++;
				}
			}

			if (matchCount == map.size()) {
				isHit = true;
			} else {
				parser.skipSubTree();
			}
		} while ((isHit == false) && (parser.nextTag() == XmlPullParser.START_TAG));
	}
}
