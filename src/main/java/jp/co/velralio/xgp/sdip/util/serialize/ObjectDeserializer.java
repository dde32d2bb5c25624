/*
 * Rebuilds an ObjectContainer from XML whose root element's children each name one entry and carry
 * a type attribute of string, list, map or cdata. Both deserialize methods pass their input to the
 * inherited init and, if it throws no IOException, call buildContainer, which reads the root node
 * from getRoot. Map and list bodies are read by readMap and readList, which call each other for
 * nested values. readString joins the text nodes of an element, and readDocument parses CDATA
 * content again as a separate kXML Document.
 */
package jp.co.velralio.xgp.sdip.util.serialize;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.accessor.KDomUtil;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLを{@link ObjectContainer}に復元するクラスです。<br>
 * 文字列、文字列のリスト、文字列のマップを{@link ObjectContainer}として復元します。<br>
 *
 */
public class ObjectDeserializer extends AbstractXmlAccessor {

    /**
     * 文字列を<code>ObjectContainer</code>に復元します。<br>
     * <p>
     * Stringの他に、文字列のリスト、文字列のマップを格納することができます。<br>
     * 
     * <pre>
     * ------------------------------------------------
     * XML構造
     * ------------------------------------------------
     * &lt;?xml version="1.0" encoding="UTF-8" standalone="no"?>
     * &lt;root>
     *   &lt;hoge type="string">XXXXXX&lt;/hoge>                          -&gt; String
     *   &lt;list type="list">                                         -&gt; List
     *     &lt;element index="0" type="string">YYY&lt;element>
     *     ...
     *     &lt;element index="N" type="string">ZZZ&lt;element>
     *   &lt;/list>
     *   &lt;map type="map">                                           -&gt; Map
     *     &lt;key id="key1" type="string">AAA&lt;/key>
     *     ...
     *     &lt;key id="keyN" type="string">BBB&lt;/key>
     *   &lt;/map>
     * &lt;/root>
     * ------------------------------------------------
     * List構造
     * ------------------------------------------------
     * [1,2,3]                                           -&gt; Java(JSON)で表現すると
     * "&lt;list type="list">                              -&gt; List
     *   &lt;element type="string" index="0">1&lt;/element>
     *   &lt;element type="string" index="1">2&lt;/element>     
     *   &lt;element type="string" index="2">3&lt;/element>
     * &lt;/list&gt;
     * ------------------------------------------------
     * Map構造
     * ------------------------------------------------
     * {&quot;hoge&quot;:&quot;AAA&quot;,&quot;piyo&quot;:&quot;BBB&quot;}      -&gt; Java(JSON)で表現すると
     * &lt;map type="map"&gt;                               -&gt; Map
     *   &lt;key id="hoge" type="string"&gt;AAA&lt;/key&gt;
     *   &lt;key id="piyo" type="string"&gt;BBB&lt;/key&gt;
     * &lt;/map&gt;
     * </pre>
     * 
     * </p>
     * 
     * @param xml XMLデータ
     * @return 復元された{@link ObjectContainer}データ
     */
    public ObjectContainer deserialize(String xml) {
        try {
            // If init throws, the exception is printed and null is returned, so no root is read.
            super.init(xml);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // buildContainer reads the root through getRoot, so it must run only after init has
        // returned normally.
        return buildContainer();
    }

    /**
     * 文字列を<code>ObjectContainer</code>に復元します。<br>
     * <p>
     * Stringの他に、文字列のリスト、文字列のマップを格納することができます。<br>
     * 
     * <pre>
     * ------------------------------------------------
     * XML構造
     * ------------------------------------------------
     * &lt;?xml version="1.0" encoding="UTF-8" standalone="no"?>
     * &lt;root>
     *   &lt;hoge type="string">XXXXXX&lt;/hoge>                          -&gt; String
     *   &lt;list type="list">                                         -&gt; List
     *     &lt;element index="0" type="string">YYY&lt;element>
     *     ...
     *     &lt;element index="N" type="string">ZZZ&lt;element>
     *   &lt;/list>
     *   &lt;map type="map">                                           -&gt; Map
     *     &lt;key id="key1" type="string">AAA&lt;/key>
     *     ...
     *     &lt;key id="keyN" type="string">BBB&lt;/key>
     *   &lt;/map>
     * &lt;/root>
     * ------------------------------------------------
     * List構造
     * ------------------------------------------------
     * [1,2,3]                                           -&gt; Java(JSON)で表現すると
     * "&lt;list type="list">                              -&gt; List
     *   &lt;element type="string" index="0">1&lt;/element>
     *   &lt;element type="string" index="1">2&lt;/element>     
     *   &lt;element type="string" index="2">3&lt;/element>
     * &lt;/list&gt;
     * ------------------------------------------------
     * Map構造
     * ------------------------------------------------
     * {&quot;hoge&quot;:&quot;AAA&quot;,&quot;piyo&quot;:&quot;BBB&quot;}      -&gt; Java(JSON)で表現すると
     * &lt;map type="map"&gt;                               -&gt; Map
     *   &lt;key id="hoge" type="string"&gt;AAA&lt;/key&gt;
     *   &lt;key id="piyo" type="string"&gt;BBB&lt;/key&gt;
     * &lt;/map&gt;
     * </pre>
     * 
     * </p>
     * 
     * @param stream 指定された<code>InputStream</code>からデータを読み込みます。
     * @return 復元された{@link ObjectContainer}データ
     */
    public ObjectContainer deserialize(InputStream stream) {
        try {
            super.init(stream);
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException from init is turned into a null result, not an empty container;
            // other exceptions reach the caller.
            return null;
        }
        return buildContainer();
    }

    /**
     * Each direct child element of the root becomes one entry, with its tag name as the key and
     * its type attribute choosing the reader. A child with no type attribute or an unknown type is
     * skipped and adds no key. The value is fetched again by name with KDomUtil.findTag instead of
     * being read from childElement, so when names repeat, the value read depends on which element
     * findTag returns, and the later child overwrites the key.
     */
    private ObjectContainer buildContainer() {
        ObjectContainer container = new ObjectContainerImpl();
        Node root = this.getRoot();

        int size = root.getChildCount();
        for (int i = 0; i < size; i++) {
            // Only element children count; whitespace text and other nodes between tags are
            // ignored.
            if (root.getType(i) == Node.ELEMENT) {
                Element childElement = (Element)root.getChild(i);
                String objectId = childElement.getName();

                if ("string".equals(findAttributeValue("type", childElement))) {
                    // readString returns an empty string for a tag with no children and null only
                    // when findTag finds nothing, so the stored value is either a String or null.
                    String value = objectId != null && root != null
                        ? readString(KDomUtil.findTag((Element)root, objectId)) : null;
                    container.addObject(objectId, value);

                } else if ("map".equals(findAttributeValue("type", childElement))) {
                    Map map = null;
                    if (objectId != null && root != null) {
                        Element element = KDomUtil.findTag((Element)root, objectId);
                        // For map and list entries the type is checked again on the element
                        // findTag returned; if it differs, the key is still added, but with a null
                        // value.
                        if (element != null
                            && "map".equals(findAttributeValue("type", element))) {
                            map = readMap(element);
                        }
                    }
                    container.addObject(objectId, map);

                } else if ("list".equals(findAttributeValue("type", childElement))) {
                    List list = null;
                    if (objectId != null && root != null) {
                        Element element = KDomUtil.findTag((Element)root, objectId);
                        if (element != null
                            && "list".equals(findAttributeValue("type", element))) {
                            list = readList(element);
                        }
                    }
                    container.addObject(objectId, list);

                } else if ("cdata".equals(findAttributeValue("type", childElement))) {
                    // A cdata entry becomes a kXML Document; readDocument gives an empty Document
                    // rather than null when the element has no CDATA section.
                    Document xdoc = objectId != null && root != null
                        ? readDocument(KDomUtil.findTag((Element)root, objectId)) : null;
                    container.addObject(objectId, xdoc);
                }

            }
        }

        return container;
    }

    /**
     * Elementをリストに変換します。<br>
     * 
     * @param listTag リストタグ
     * @return List
     */
    private List readList(Element listTag) {
        // Children become list items in document order. The index attribute is never read, so an
        // element marked index="2" that appears first still lands at position 0.
        List list = new ArrayList();
        Node node = listTag;
        int size = node.getChildCount();
        for (int i = 0; i < size; i++) {
            if (node.getType(i) == Node.ELEMENT) {
                Element element = (Element)node.getChild(i);
                String type = findAttributeValue("type", element);
                // An element with no type attribute is read as a string, while one whose type is
                // present but unrecognised is dropped, so the list becomes shorter.
                if (type != null) {
                    if (type.equals("string")) {
                        list.add(readString(element));
                    } else if (type.equals("map")) {
                        list.add(readMap(element));
                    } else if (type.equals("list")) {
                        // Nested lists and maps recurse with no depth limit, adding one stack
                        // frame for each level.
                        list.add(readList(element));
                    } else if (type.equals("cdata")) {
                        list.add(readDocument(element));
                    }
                } else {
                    list.add(readString(element));
                }
            }
        }
        return list;
    }

    /**
     * Elementをマップに変換します。<br>
     * 
     * @param mapTag マップタグ
     * @return Map
     */
    private Map readMap(Element mapTag) {
        // Keys come from the id attribute. A child with no id is stored under the null key, which
        // HashMap accepts, and a repeated id keeps the value of the last such child in document
        // order.
        Map map = new HashMap();
        Node node = mapTag;
        int size = node.getChildCount();
        for (int i = 0; i < size; i++) {
            if (node.getType(i) == Node.ELEMENT) {
                Element element = (Element)node.getChild(i);
                String key = findAttributeValue("id", element);

                // The same type rules apply as in readList: a missing type reads the text, and an
                // unknown type leaves the entry out of the map.
                String type = findAttributeValue("type", (Element)node.getChild(i));
                if (type != null) {
                    if (type.equals("string")) {
                        map.put(key, readString(element));
                    } else if (type.equals("list")) {
                        map.put(key, readList(element));
                    } else if (type.equals("map")) {
                        map.put(key, readMap(element));
                    } else if (type.equals("cdata")) {
                        map.put(key, readDocument(element));
                    }
                } else {
                    map.put(key, readString(element));
                }
            }
        }
        return map;
    }

    /**
     * 要素から値を取り出します。<br>
     * 要素内のテキストを連結し、値とします。
     * 
     * @param element 対象要素
     * @return 要素内のテキスト
     */
    private static String readString(Element element) {
        String text = null;
        if (element == null) {
            return null;
        }
        // Only TEXT children are joined, so nested elements and CDATA sections add nothing; for
        // example <a>x<b>y</b>z</a> gives "xz". An element with no children gives "".
        if (element.getChildCount() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < element.getChildCount(); ++index) {
                if (element.getType(index) == Node.TEXT) {
                    buffer.append(element.getText(index));
                }
            }
            text = buffer.toString();
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Elementから<code>Document</code>を取得します。<br>
     * cdataタグの内容を文字列として取り出し、Documentに変換します。<br>
     * 
     * @param elament cdataタグ
     * @return 本文のDocument
     */
    private static Document readDocument(Element elament) {
        if (elament == null) {
            return null;
        }
        String documentStr = null;
        for (int index = 0; index < elament.getChildCount(); index++) {
            // All CDATA sections are joined, as the serializer splits the text at each "]]>".
            if (elament.getType(index) == Node.CDSECT) {
                // The first chunk is taken as is, because concatenating onto the null start value
                // would put the text "null" in front of the content.
                documentStr = documentStr == null
                    ? (String)elament.getChild(index) : documentStr + elament.getChild(index);
            }
        }
        Document doc = new Document();

        // With no CDATA child the result is a new, empty Document, not null.
        if (documentStr != null) {
            // ”<?xml”より前の文字を取り除く。
            int index = documentStr.indexOf("<?xml");
            // Content with no XML declaration is parsed unchanged.
            if (index != -1) {
                documentStr = documentStr.substring(index);
            }
            ByteArrayInputStream is = null;
            try {
                is = new ByteArrayInputStream(documentStr.getBytes("UTF-8"));
                KXmlParser parser = new KXmlParser();
                parser.setInput(is, "UTF-8");
                doc.parse(parser);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return doc;
    }

    /**
     * <code>Element</code>が持つ属性から、指定された名前と同じ属性を取り出します。<br>
     * 
     * @param attributeName 属性名
     * @param element 対象要素
     * @return 指定された属性名の項目に含まれる値
     */
    private static String findAttributeValue(String attributeName, Element element) {
        // Compares the attribute name exactly and case-sensitively, without looking at namespaces,
        // and returns the first match, or null when no attribute has that name. element must not
        // be null.
        String value = null;
        for (int index = 0; index < element.getAttributeCount(); index++) {
            String name = element.getAttributeName(index);
            if (name.equals(attributeName)) {

                value = element.getAttributeValue(index);
                break;
            }
        }
        return value;
    }

}
