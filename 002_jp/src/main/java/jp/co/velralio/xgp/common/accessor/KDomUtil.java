/*
 * Static helpers that read and build kXML DOM trees. The searches look only at the direct children
 * of the node given, and the property readers go one level further into value elements. Lookups
 * match children by tag name or by attribute values without a namespace, and every list and map
 * reader returns null rather than an empty collection when nothing is found. The builders append
 * child elements, text or CDATA, and they support two property layouts: property elements with an
 * id attribute holding one value element per value, and flat child tags whose text is the value.
 * addProperty and addFlatTypeProperty first use the search methods to find an existing entry
 * before creating one.
 */
package jp.co.velralio.xgp.common.accessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * <code>KDomUtil</code><br>
 * KXMLのDOMモデルを便利に扱う為のユーティリティクラス.
 * 
 */
public class KDomUtil {

    /**
     * プロパティ.
     */
    private static final String PROPERTY = "property";

    /**
     * ID.
     */
    private static final String ID = "id";

    /**
     * バリュー.
     */
    private static final String VALUE = "value";

    /**
     * 指定したタグ名のノードを取得.
     * 
     * 
     * @param node ノード
     * @param tagName タグ名
     * @return ノード
     */
    public static Element findTag(final Node node, final String tagName) {

        // Only direct children are examined, in document order, and the first element whose name
        // equals tagName is returned; a null node or no match gives null.
        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                // The child type is checked before casting because text and other non-element
                // children share the same index range as elements.
                if (node.getType(i) == Node.ELEMENT) {
                    Element el = (Element) node.getChild(i);

                    // A null tagName never matches, because equals(null) is false.
                    if (el.getName().equals(tagName)) {
                        return el;
                    }
                }
            }
        }
        return null;
    }

    /**
     * XMLドキュメントの要素の中の指定したタグ名のリストを取得する.
     * 
     * 指定されたタグ名の要素リストがない場合、戻り値はnullとする。
     * 
     * @param node XML要素
     * @param tagName タグ名
     * @return ノードリスト ノードリスト
     */
    public static List findTags(final Node node, final String tagName) {

        List retList = new ArrayList();

        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    Element el = (Element) node.getChild(i);

                    if (el.getName().equals(tagName)) {
                        retList.add(el);
                    }
                }
            }
        }

        // No match yields null, not an empty list, so callers need a null check before iterating.
        return retList.size() > 0 ? retList : null;
    }

    /**
     * 指定した属性条件を満たすノードを取得する.
     * 
     * @param node ノード
     * @param attrName 属性名
     * @param attrValue 属性値
     * @return ノード
     */
    public static Element findTag(final Node node,
                                  final String attrName,
                                  final String attrValue) {

        // Wraps the single condition in a one-entry map; a null attrValue therefore acts as a
        // wildcard and the first element child matches.
        Map condition = new HashMap();
        condition.put(attrName, attrValue);

        return findTag(node, condition);
    }

    /**
     * 指定した条件を満たすノードを取得する.
     * 
     * <P>
     * 例 <br>
     * 対象のXMLドキュメント：
     * <code>
     * &lt;Recipe&gt;
     *   &lt;Areas type="array"&gt;
     *     &lt;Area xsi:type="KX_STKAreaParam"&gt;
     *        &lt;Stocker&gt; 
     *          &lt;StockerInfo area="1"&gt;
     *              &lt;Stocker_LoadingFloor&gt; 
     *                  &lt;Floor1&gt;-1&lt;/Floor1&gt;
     *                  &lt;Floor2&gt;-1&lt;/Floor2&gt;
     *              &lt;/Stocker_LoadingFloor&gt;
     *              &lt;Stocker_UnloadingFloor&gt;
     *                  &lt;Floor3&gt;3&lt;/Floor3&gt;
     *                  &lt;Floor4&gt;-1&lt;/Floor4&gt;
     *              &lt;/Stocker_UnloadingFloor&gt;
     *           &lt;/StockerInfo&gt; 
     *         &lt;/Stocker&gt;
     *     &lt;/Area&gt;
     *    &lt;Area xsi:type="KX_STKAreaParam"&gt;
     *        &lt;Stocker&gt; 
     *           &lt;StockerInfo area="2"&gt;
     *              &lt;Stocker_LoadingFloor&gt; 
     *                 &lt;Floor1&gt;-1&lt;/Floor1&gt;
     *               &lt;Floor2&gt;-0&lt;/Floor2&gt;
     *              &lt;/Stocker_LoadingFloor&gt;
     *              &lt;Stocker_UnloadingFloor&gt;
     *                  &lt;Floor3&gt;-3&lt;/Floor3&gt;
     *                  &lt;Floor4&gt;-4&lt;/Floor4&gt;
     *              &lt;/Stocker_UnloadingFloor&gt;
     *           &lt;/StockerInfo&gt; 
     *          &lt;/Stocker&gt;
     *     &lt;/Area&gt;
     *   &lt;/Areas&gt;
     * &lt;/Recipe&gt;
     *     
     * <code>
     * HashMap conditionMap = new HashMap();
     * conditionMap.put("area",  "2");
     * conditionMap.put("xsi:type", "KX_STKAreaParam");
     * findTag(recipe, conditionMap);
     * で、対象としているエリアノードを参照することができる。
     * </code>
     * 
     * @param node ノード
     * @param condition key:属性名、value:属性値の順に指定する
     * @return ノード
     */
    public static Element findTag(final Node node, final Map condition) {

        Element retElement = null;

        // Each direct child is tested against every condition entry. An entry counts when its
        // value is null or equals the child's namespace-less attribute of that name, and the first
        // child that matches all entries is returned.
        if (node != null) {
            // 条件に合致した項目数を保持
            int matchCnt = 0;

            for (int i = 0; i < node.getChildCount(); i++) {
                Element childNode = null;
                // Non-element children are not tested, so matchCnt stays 0 for them; with an empty
                // condition map, 0 equals size 0 on the very first child, and the loop stops
                // there, returning null if that child is not an element.
                if (node.getType(i) == Node.ELEMENT) {
                    childNode = (Element) node.getChild(i);

                    // 条件マップに定義されている属性名、属性値条件を処理
                    Set attrSet = condition.entrySet();
                    Iterator it = attrSet.iterator();
                    while (it.hasNext()) {
                        Map.Entry e = (Map.Entry) it.next();
                        // A null condition value counts as matched whether or not the attribute
                        // exists.
                        if (e.getValue() == null) {
                            matchCnt++;
                        } else if (((String) e.getValue()).equals(childNode.getAttributeValue(null,
                                                                                              (String) e.getKey()))) {
                            // Comparison is case-sensitive string equality; an absent attribute
                            // reads as null and never equals a non-null value.
                            matchCnt++;
                        }
                    }
                }

                // Example: with conditions area=2 and kind=x, a child having only area=2 reaches
                // matchCnt 1, not 2, so the count is reset and the next child is tried.
                if (matchCnt == condition.size()) {
                    retElement = childNode;
                    break;
                } else {
                    // 条件に合致しなかった為、次のステップに移る前に
                    // 合致項目数をクリア
                    matchCnt = 0;
                }
            }
        }

        return retElement;
    }

    /**
     * XMLドキュメントの要素にテキスト要素を追加する.
     * 
     * @param node XML要素
     * @param text テキスト
     */
    public static void addText(final Node node, final String text) {

        // A null node or null text is rejected with NullPointerException, while addCdata and
        // addElement throw RuntimeException for a null node only.
        if (node == null || text == null) {
            throw new NullPointerException("Parameter is null");
        }

        node.addChild(Node.TEXT, text);
    }

    /**
     * XMLドキュメントの要素にCDATA要素を追加する.
     * 
     * @param node XML要素
     * @param cdata CDATA
     */
    public static void addCdata(final Node node, final String cdata) {

        if (node == null) {
            throw new RuntimeException("arg[0] is null object");
        }

        // The node is appended after existing children as a CDATA section, not as plain text, so
        // getText, which collects only TEXT children, does not return it.
        node.addChild(Node.CDSECT, cdata);
    }

    /**
     * XMLドキュメントの要素にタグ要素を追加する.
     * 
     * @param node XML要素
     * @param tagName タグ名
     * @return 生成タグノード
     */
    public static Element addElement(final Node node, final String tagName) {

        if (node == null) {
            throw new RuntimeException("arg[0] is null object");
        }

        // The new element has no attributes and is appended as the last child; the returned
        // reference lets callers fill it further.
        Element child = new Element();
        child.setName(tagName);

        // 属性なし
        node.addChild(Node.ELEMENT, child);

        return child;
    }

    /**
     * XMLドキュメントの要素にタグ要素およびその属性を追加する.
     * 
     * <P>
     * <code>
     * 子ノードを追加する時、Childrenは使わないようにする。
     * （属性を追加するのが面倒くさい）
     * </code>
     * 
     * @param node XML要素
     * @param tagName タグ名
     * @param attrName 属性名
     * @param attrValue 属性値
     * @return 生成タグノード
     */
    public static Element addElement(final Node node,
                                     final String tagName,
                                     final String attrName,
                                     final String attrValue) {

        // A null attrValue gives an element without that attribute, because the map overload skips
        // null values.
        Map attributes = new HashMap();
        attributes.put(attrName, attrValue);

        return addElement(node, tagName, attributes);
    }

    /**
     * XMLドキュメントの要素にタグ要素およびその属性を追加する.
     * 
     * <P>
     * <code>
     * 子ノードを追加する時、Childrenは使わないようにする。
     * （属性を追加するのが面倒くさい）
     * </code>
     * 
     * @param node XML要素
     * @param tagName タグ名
     * @param attributes 属性マップ (属性名をキーとし、属性値を値とする)
     * @return 生成タグノード
     */
    public static Element addElement(final Node node,
                                     final String tagName,
                                     final Map attributes) {

        if (node == null) {
            throw new RuntimeException("arg[0] is null object");
        }

        Element child = new Element();
        child.setName(tagName);

        // 属性を追加
        if (attributes != null) {
            // Attributes are set in the map's iteration order, all without a namespace; entries
            // whose value is null are left out.
            Set set = attributes.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();
                String value = (String) e.getValue();
                if (value != null) {
                    child.setAttribute(null, key, value);
                }
            }
        }

        // The element is attached only after its attributes are set; a null attributes map gives a
        // plain element.
        node.addChild(Node.ELEMENT, child);

        return child;
    }

    /**
     * XMLドキュメントの要素にプロパティを追加する.
     * 
     * @param node XML要素
     * @param key プロパティキー
     * @param valueValue プロパティ値
     */
    public static void addProperty(final Node node,
                                   final String key,
                                   final String valueValue) {

        // When key or value is null the call does nothing.
        if (key != null && valueValue != null) {
            // The lookup matches any direct child whose id attribute equals key, not only property
            // elements.
            Element tag = KDomUtil.findTag(node, ID, key);

            // Example: adding key "a" with value "1" and then "2" to an empty node yields one
            // property id="a" with two value children, 1 and 2, because an existing entry is
            // reused and values are appended, not replaced.
            if (tag == null) {
                // プロパティの存在しない場合、新規作成。
                tag = KDomUtil.addElement(node, PROPERTY, ID, key);
            }

            Element valueTag = KDomUtil.addElement(tag, VALUE);
            valueTag.addChild(Node.TEXT, valueValue);
        }
    }

    /**
     * XMLドキュメントの要素にプロパティ名を追加する.
     * 
     * @param node XML要素
     * @param propertyMap プロパティマップ
     */
    public static void addProperties(final Node node, final Map propertyMap) {

        // propertyMap is dereferenced without a null check here, unlike in addFlatTypeProperties;
        // entries are added in map iteration order, and null keys or values are skipped inside
        // addProperty.
        Set set = propertyMap.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            String value = (String) e.getValue();
            KDomUtil.addProperty(node, key, value);
        }
    }

    /**
     * タグ形式のプロパティにテキストを設定する.
     * 
     * @param node ノード
     * @param tagName tag名
     * @param cdata 設定する文字列データ
     */
    public static void addFlatTypeProperty(final Node node,
                                           final String tagName,
                                           final String cdata) {

        // 指定したタグ名を検索。
        Node propertyNode = KDomUtil.findTag(node, tagName);

        // 存在しない場合、新規作成。
        if (propertyNode == null) {
            // Example: with <Name>old</Name> present, the text child at index 0 is removed and the
            // new text appended, giving <Name>new</Name>; only index 0 is removed, so any second
            // child, of any type, ends up before the new text.
            propertyNode = KDomUtil.addElement(node, tagName);
        } else if (propertyNode.getChildCount() > 0) {
            // 存在する場合は先頭の子ノードを削除
            propertyNode.removeChild(0);
        }

        // テキストを追加
        propertyNode.addChild(Node.TEXT, cdata);
    }

    /**
     * タグ形式のプロパティにマップの内容をまとめて設定する.
     * 
     * @param node ノード
     * @param propertyMap プロパティマップ
     */
    public static void addFlatTypeProperties(final Node node,
                                             final Map propertyMap) {

        // A null map makes this call a no-op.
        if (propertyMap == null) {
            return;
        }

        Set set = propertyMap.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            String value = (String) e.getValue();
            // Each entry creates its flat tag, or replaces the first child of an existing one.
            KDomUtil.addFlatTypeProperty(node, key, value);
        }
    }

    /**
     * XMLドキュメントの要素に属性を追加または、更新する.
     * 
     * @param node XML要素
     * @param attrName 属性名
     * @param attrValue 属性値
     */
    public static void setAttribute(final Element node,
                                    final String attrName,
                                    final String attrValue) {

        if (node == null) {
            throw new RuntimeException("arg[0] is null object");
        }

        node.setAttribute(null, attrName, attrValue);
    }

    /**
     * ノードの子ノードに出現するタグ名のリストを取得する.
     * 
     * @param node ノード
     * @return タグ名のリスト
     */
    public static List getTagNameList(final Node node) {

        List retList = new ArrayList();

        if (node != null) {

            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    // タグ要素に限る
                    Element el = (Element) node.getChild(i);

                    // Names are collected in document order with duplicates kept, one entry per
                    // element child.
                    String tagName = el.getName();
                    retList.add(tagName);
                }
            }
        }

        return retList.size() > 0 ? retList : null;
    }

    /**
     * ノード(タグ)の属性名に合致する属性値リストを取得する.
     * 
     * @param node ノード
     * @param targetTagName 対象のタグ名
     * @param attrName 属性名
     * @return 属性値の入ったリスト
     */
    public static List getAttributeValueList(final Node node,
                                             final String targetTagName,
                                             final String attrName) {

        List retList = new ArrayList();
        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    // タグ要素に限る
                    Element el = (Element) node.getChild(i);

                    String tagName = el.getName();

                    if (tagName.equals(targetTagName)) {
                        // A matching element without the attribute contributes null, so the list
                        // can hold nulls, and its length equals the number of matching elements.
                        String value = el.getAttributeValue(null, attrName);

                        retList.add(value);
                    }
                }
            }
        }

        return retList.size() > 0 ? retList : null;
    }

    /**
     * ノード(タグ)の属性名と属性値の全リストを取得する.
     * 
     * @param node ノード
     * @param targetTagName 対象のタグ名
     * @return 属性名と属性値の全マップの入ったリスト
     */
    public static List getAllAttributeList(final Node node,
                                           final String targetTagName) {

        List retList = new ArrayList();

        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    // タグ要素に限る
                    Element el = (Element) node.getChild(i);

                    String tagName = el.getName();

                    if (tagName.equals(targetTagName)) {
                        // getAttribute returns null for an element without attributes, so such an
                        // element adds a null entry to this list.
                        Map attrMap = getAttribute(el);
                        retList.add(attrMap);
                    }
                }
            }
        }
        return retList.size() > 0 ? retList : null;
    }

    /**
     * ノード(タグ)の属性名と属性値の全マップを取得する.
     * 
     * @param node ノード
     * @return 属性名と属性値の全マップ
     */
    public static Map getAttribute(final Element node) {

        Map retMap = new HashMap();

        if (node != null) {
            for (int i = 0; i < node.getAttributeCount(); i++) {
                // Each attribute name becomes a key for its value; if two attributes report the
                // same name, the later one overwrites the earlier.
                retMap.put(node.getAttributeName(i), node.getAttributeValue(i));
            }
        }

        // An element with no attributes gives null, not an empty map.
        return retMap.size() > 0 ? retMap : null;
    }

    /**
     * ノード(タグ)の属性値を取得する.
     * 
     * @param node ノード
     * @param name 属性名
     * @return 属性値の単一文字列
     */
    public static String getAttribute(final Element node, final String name) {

        String retValue = null;
        if (node != null) {
            // Looks the attribute up with a null namespace; a null node or an absent attribute
            // gives null.
            retValue = node.getAttributeValue(null, name);
        }

        return retValue;
    }

    /**
     * 全てのプロパティ名のマップ(Key：プロパティ名, Value：プロパティのvalueタグの値リスト)を取得.
     * 複数の内部プロパティタグValueを保持する為のリスト
     * 
     * <code>
     * 対象構造：&lt;property id="プロパティ名"&gt;
     *                  &lt;value&gt;プロパティ値&lt;/value&gt;
     *           &lt;/property&gt;
     * </code>
     * 
     * @param node XML要素
     * @return プロパティ名のマップ
     */
    public static Map getPropertyMapList(final Node node) {

        Map retMap = new HashMap();

        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    // タグ要素に限る
                    Element el = (Element) node.getChild(i);

                    String tagName = el.getName();

                    // Only property children count; the trimmed text of each value child goes into
                    // the list in document order.
                    if (tagName.equals(PROPERTY)) {
                        // A property without an id is stored under the null key, which HashMap
                        // allows.
                        String propertyName = el.getAttributeValue(null, ID);

                        List valueList = new ArrayList();
                        for (int j = 0; j < el.getChildCount(); j++) {
                            if (el.getType(j) == Node.ELEMENT) {
                                Element valueEl = (Element) el.getChild(j);

                                String valueName = valueEl.getName();

                                if (valueName.equals(VALUE)) {
                                    String valueValue = getText(valueEl);

                                    valueList.add(valueValue);
                                }
                            }
                        }

                        // Example: for two property elements with id "a", only the second one's
                        // list remains, because put overwrites the key.
                        retMap.put(propertyName, valueList);
                    }
                }
            }

        }

        return retMap.size() > 0 ? retMap : null;
    }


    /**
     * 子タグ(tag形式のプロパティ)を、key:タグ名、value:タグの内容を持つマップに変換して返す.
     * 
     * @param node XML要素
     * @return プロパティ名のマップ
     */
    public static Map getPropertyMap(final Node node) {

        Map retMap = new HashMap();

        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    // タグ要素に限る
                    Element el = (Element) node.getChild(i);

                    String tagName = el.getName();

                    // Each child element maps its name to its trimmed, concatenated text; a
                    // repeated tag name keeps only the last element's text, and an element without
                    // text maps to an empty string.
                    String tagValue = (String) getText(el);
                    retMap.put(tagName, tagValue);
                }
            }

        }

        return retMap.size() > 0 ? retMap : null;
    }


    /**
     * 指定した子ノードに連なるリスト(プロパティ値のリスト)を取得.
     * 
     * <code>
     * 対象構造：&lt;property id="プロパティ名"&gt;
     *                  &lt;value&gt;プロパティ値&lt;/value&gt;
     *          &lt;/property&gt;
     * </code>
     * 
     * @param node XML要素
     * @return プロパティ値のリスト
     */
    public static List getPropertyValuesList(final Node node) {

        List retList = new ArrayList();

        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getType(i) == Node.ELEMENT) {
                    // タグ要素に限る
                    Element el = (Element) node.getChild(i);

                    String tagName = el.getName();

                    // Each property gives one inner list, appended in document order even when it
                    // holds no value elements; the property ids are not recorded.
                    if (tagName.equals(PROPERTY)) {

                        List valueList = new ArrayList();
                        for (int j = 0; j < el.getChildCount(); j++) {
                            if (el.getType(j) == Node.ELEMENT) {
                                Element valueEl = (Element) el.getChild(j);

                                String valueName = valueEl.getName();

                                if (valueName.equals(VALUE)) {
                                    String valueValue = getText(valueEl);

                                    valueList.add(valueValue);
                                }
                            }
                        }

                        retList.add(valueList);
                    }
                }
            }
        }

        return retList.size() > 0 ? retList : null;
    }

    /**
     * タグ内部の内容を取得.
     * 
     * @param node XML要素
     * @return タグ内部の内容
     */
    public static String getText(final Node node) {

        StringBuffer retString = new StringBuffer();

        if (node != null) {
            // Only direct TEXT children are read; CDATA sections, nested elements and their text
            // are ignored.
            for (int j = 0; j < node.getChildCount(); j++) {
                if (node.getType(j) == Node.TEXT) {
                    String childText = node.getText(j);
                    if (childText != null) {
                        // Each text piece is trimmed before it is appended, so "  a " followed by
                        // " b" yields "ab", and whitespace between pieces is lost.
                        retString.append(childText.trim());
                    }
                }
            }
        }

        // Returns an empty string, never null, when the node is null or has no text children.
        return retString.toString();
    }

}
