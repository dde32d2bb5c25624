package jp.co.velralio.xgp.common.accessor;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * KXmlParserラッパークラス.
 * 
 * <p>
 * XMLのパースを行う。
 * <p>
 * KXMLパーサをストリーム方式で扱う為のヘルパクラス。
 * 下記のような構造のXMLファイルが定義されているとき、このヘルパメソッドを使えば、
 * KXMLのパーサーAPIを利用し、便利にXMLをパースできる。
 * <code>
 *  &lt;Areas&gt;
 *      &lt;Area&gt;
 *          &lt;AreaName&gt;...&lt;/AreaName&gt;
 *          &lt;Floor id="1"&gt;
 *              &lt;FloorName&gt;...&lt;/FloorName&gt;
 *          &lt;/Floor&gt;
 *          &lt;Floor id="2"&gt;
 *              &lt;FloorName&gt;...&lt;/FloorName&gt;
 *          &lt;/Floor&gt;
 *      &lt;/Area&gt;
 *      &lt;Area&gt;
 *          &lt;AreaName&gt;...&lt;/AreaName&gt;
 *          &lt;Log doException="true/false" /&gt;
 *      &lt;/Area&gt;
 *   &lt;/Areas&gt;
 * </code>
 */
public class KXmlParserWrapper {

    /**
     * Property.
     */
    private static final String PROPERTY = "property";

    /**
     * ID.
     */
    private static final String ID = "id";

    /**
     * Value.
     */
    private static final String VALUE = "value";

    /**
     * KXMLパーサ生成.
     * 
     * @param reader 読込ライタ
     * @return KXMLパーサ
     * @exception XmlPullParserException XmlPullParserException
     */
    public static KXmlParser createParser(final Reader reader)
    throws XmlPullParserException {
        
        KXmlParser retParser = new KXmlParser();
        // Namespace processing is not enabled here; use setNamespace before parsing if it is
        // needed.
        retParser.setInput(reader);
        return retParser;
    }

    /**
     * Readerを閉じる.
     * 
     * @param reader Reader
     */
    public static void closeReader(final Reader reader) {
        
        // 例外が発生した場合はスタックトレースにプリントして握り潰す。
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定した階層文字列のタグまでスキップ.
     * <p>
     * <code>
     * 指定文字列のタグまでスキップする文字列でトークンを分割する文字列「/」を含むこと。
     * 最初がルートの場合、省略してもよい。
     * "LOADINFO/PARAMS" → "/LOADINFO/PARAMS/"は同一とする。
     * </code>
     * <p>
     * パーサー内部の読み込み位置において指定したノード階層まで読み込み位置が進む。
     * パスの指定は区切り文字「/」区切りで指定する。
     * 階層浅い順に指定していく。

     * <code>
     * タグ階層を連なって構成しており、途中階層の属性名＝属性値指定が可能。
     * <br>
     * 途中階層で区別されるノードに同名ノードが存在する場合、
     * 属性指定を行うことで特定の属性名＝属性値を持つノードの指定が可能とする。
     * 例
     * <AreaNum num="100">
     *     <AreaInfo area="1">
     *     </AreaInfo>
     *     <AreaInfo area="2">
     *     </AreaInfo>
     *     <AreaInfo area="3">
     *          -----------------
     *          -----------------
     *          -----------------
     *          -----------------
     *     </AreaInfo>
     *     positionを現在位置とすると、パス指定は以下の様になる。
     *     "AreaNum@num=100/AreaInfo@area=3/"
     *     
     *     1つのタグに複数の属性条件を指定する場合は「:」で区切る。
     *     例 Layer1, Layer2の属性値は問う必要がなく、Layer3の属性値だけ特定したいとき。
     *          パス指定は"Layer1/Layer2/Layer3@A=5:B=8/"になる。
     * </code>
     * 
     * @param path 位置
     * @param reader リーダー
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    public static void skipTags(final KXmlParser reader,
                                final String path)
    throws XmlPullParserException, IOException {
        
        // Empty tokens are dropped, so "/A/B/" and "A/B" walk the same path.
        StringTokenizer st = new StringTokenizer(path, "/");

        // 階層分まで指定してきたタグまでスキップ
        while (st.hasMoreTokens()) {
            String searchTag = st.nextToken();
            // Each level first moves to the next start tag, so the parser must sit just before
            // that level's elements. Non-whitespace text there makes nextTag throw.
            reader.nextTag();

            // A token needs both "@" and "=" to be treated as an attribute condition.
            if (searchTag.indexOf("@") != -1
                    && searchTag.indexOf("=") != -1) {
                // 属性値指定あり特定エレメント

                // 属性値指定付きタグをスキップ
                skipSpecifiedAttrValueTag(reader, searchTag);
            } else {
                // 属性値指定なし単純エレメント

                // 指定したノードまでスキップ
                searchTag(reader, searchTag);
            }
        }
    }

    /**
     * プロパティマップ生成.
     * 
     * <code>
     * 同階層のタグについて、名前空間を考慮してタグ名とテキストのマップを作成する。
     * </code>
     * 
     * @param reader プロパティを保持する上位階層以下のツリーを持つReader
     * @param namespace ネームスペース
     * @return タグ名をキー、タグのテキストを値とするMap
     * @exception XmlPullParserException XmlPullParserException
     * @exception IOException IO異常
     */
    public static Map createPropertyMap(final KXmlParser reader,
                                          final String namespace)
    throws XmlPullParserException, IOException {
        
        Map retMap = new HashMap();
        
        // The loop ends on the parent's end tag, and the parser is left positioned there.
        while (reader.nextTag() == KXmlParser.START_TAG) {
            
            if (!skipNamespace(reader, namespace)) {
                // 指定した名前空間の条件が一致しなかった場合
                // 親の終了タグに達したためループを終了
                break;
            }

            String propertyName = reader.getName();

            // Checks that the parser is still on this start tag after the namespace skip.
            reader.require(KXmlParser.START_TAG, namespace, propertyName);
            
            // nextText requires a text-only element, so a nested element throws. A later tag with
            // the same name overwrites the earlier value.
            String propertyValue = reader.nextText();
            reader.require(KXmlParser.END_TAG, namespace, propertyName);
            
            retMap.put(propertyName, propertyValue);
        }
        
        return retMap;
    }
    
    /**
     * タグ名リスト生成.
     * 
     * <code>
     * パーサーの現在位置の階層以下について、同階層にあるタグ名のリストを作成して返す。
     * 各ノードの子階層のノード内容はスキップされる。
     * </code>
     * 
     * @param reader タグ名のリストを保持する上位階層以下のツリーを持つReader
     * @return 全てのタグ名を格納したList
     * @exception XmlPullParserException XmlPullParserException
     * @exception IOException IO異常
     */
    public static List createTagNameList(final KXmlParser reader)
    throws XmlPullParserException, IOException {
        
        List retList = new ArrayList();
        
        while (reader.nextTag() == KXmlParser.START_TAG) {
            String tagName = reader.getName();

            retList.add(tagName);
            
            // Skipping leaves the parser on this element's end tag, so the next nextTag reaches
            // the following sibling.
            reader.skipSubTree();
        }
        
        return retList;
    }

    /**
     * プロパティ名リスト生成.
     * 
     * <code>
     * Readerの現在位置の階層以下について、各プロパティノード(<property タグ)のID属性値の
     * リストを作成して返す。
     * 各ノードの子階層のノード内容はスキップされる。
     * </code>
     * 
     * @param reader プロパティを保持する上位階層以下のツリーを持つReader
     * @return 全てのプロパティのID属性値を格納したList
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    public static List createPropertyNameList(final KXmlParser reader)
    throws XmlPullParserException, IOException {
        
        List retList = new ArrayList();
        
        while (reader.nextTag() == KXmlParser.START_TAG) {
            // Every sibling must be a property tag; any other tag throws.
            reader.require(KXmlParser.START_TAG, null, PROPERTY);
            // A property without id adds null.
            retList.add(reader.getAttributeValue(null, ID));
            reader.skipSubTree();
        }
        
        return retList;
    }

    /**
     * プロパティ値リストを生成.
     * 
     * <code>
     * Readerの現在位置の階層以下について、各プロパティノード(<property タグ)の値リストを
     * 作成して返す。
     * </code>
     * 
     * @param reader プロパティを保持する上位階層以下のツリーを持つReader
     * @return 全てのプロパティの値Listを格納したList(プロパティ値が複数ある場合は、サブリスト
     *          になる)
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    public static List createPropertyValuesList(final KXmlParser reader)
    throws XmlPullParserException, IOException {
        
        List retList = new ArrayList();
        
        while (reader.nextTag() == KXmlParser.START_TAG) {
            reader.require(KXmlParser.START_TAG, null, PROPERTY);

            List valueList = new ArrayList();
        
            // The inner loop ends on the property's end tag, so the outer nextTag moves to the
            // next property.
            while (reader.nextTag() == KXmlParser.START_TAG) {
                // Any child other than value throws.
                reader.require(KXmlParser.START_TAG, null, VALUE);
                valueList.add(reader.nextText());
            }
        
            retList.add(valueList);
        }
        
        return retList;
    }
    
    /**
     * プロパティマップリスト生成.
     * 
     * <code>
     * Readerの現在位置の階層以下について、各プロパティノード(<property タグ)の値リストを
     * マップ(プロパティ名, Valueタグリスト)にして返す。
     * </code>
     * 
     * @param reader プロパティを保持する上位階層以下のツリーを持つReader
     * @param namespace 対象のnamespace文字列。
     * @return 全てのプロパティの値Listを格納したMap(キー:プロパティ名)
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    public static Map createPropertyMapList(final KXmlParser reader,
                                              final String namespace)
    throws XmlPullParserException, IOException {
        
        Map retMap = new HashMap();
        
        while (reader.nextTag() == KXmlParser.START_TAG) {
            
            if (!skipNamespace(reader, namespace)) {
                // 指定した名前空間の条件が一致しなかった場合
                // 親の終了タグに達したためループを終了
                break;
            }
            
            reader.require(KXmlParser.START_TAG, namespace, PROPERTY);
            
            // A missing id gives a null key, and a duplicate id replaces the earlier list.
            String propertyName = reader.getAttributeValue(null, ID);
            List valueList = new ArrayList();
            
            while (reader.nextTag() == KXmlParser.START_TAG) {
                reader.require(KXmlParser.START_TAG, null, VALUE);
                valueList.add(reader.nextText());
            }
            
            retMap.put(propertyName, valueList);
        }
        
        return retMap;
    }

    /**
     * タグ名に合致する属性値のリストを作成して返す.
     * 
     * <code>
     * パーサーの現在位置と同階層にある、複数の同名を含みうるタグ
     * (tagNameの指定値)について、属性名(attrName)の属性値のリストを作成して返す。
     * </code>
     * 
     * @param parser パーサー
     * @param tagName タグ名
     * @param attrName タグ内の属性名
     * @return 属性値リスト
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    public static List createAttrValueList(final KXmlParser parser,
                                             final String tagName,
                                             final String attrName)
    throws XmlPullParserException, IOException {

        List retList = new ArrayList();
        
        while (parser.nextTag() == KXmlParser.START_TAG) {
            // Siblings with other names are skipped whole and add nothing.
            if (parser.getName().equals(tagName)) {
                // 指定したノード名が一致した場合
                
                parser.require(KXmlParser.START_TAG, null, tagName);
                // A matching tag without the attribute adds null.
                retList.add(parser.getAttributeValue(null, attrName));
            }
            
            parser.skipSubTree();
        }
        
        return retList;
    }

    /**
     * タグに合致する属性名とその属性値全てのマップリストを作成して返す.
     * <code>
     * パーサーの現在位置と同階層にある、複数の同名を含みうるタグ
     * (tagNameの指定値)の属性のマップリストを作成して返す。
     * (属性名：属性値)のようなMapリストとなる。
     * </code>
     * 
     * @param parser パーサー
     * @param tagName タグ名
     * @return 属性値リスト 属性名と属性値の入ったマップのリスト
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    public static List createAllAttrValueList(final KXmlParser parser,
                                                final String tagName)
    throws XmlPullParserException, IOException {

        List retList = new ArrayList();
        
        while (parser.nextTag() == KXmlParser.START_TAG) {
            if (parser.getName().equals(tagName)) {
                // 指定したノード名が一致した場合
                
                parser.require(KXmlParser.START_TAG, null, tagName);

                Map attrMap = new HashMap();
                
                int attributeCount = parser.getAttributeCount();
                for (int i = 0; i < attributeCount; i++) {
                    attrMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }

                // Tags without attributes are left out, so the list can be shorter than the number
                // of matching tags.
                if (attrMap.size() > 0) {
                    retList.add(attrMap);
                }
            }
            
            parser.skipSubTree();
        }
        
        return retList;
    }

    /**
     * 指定したノードまで読み込み位置をスキップする.
     * <p>
     * 同階層を走査していき、指定したノードがある場合はそのノードまで読み込み位置をスキップ.
     * スキップ後のパーサーの現在位置が、指定したノードの開始タグ( START_TAG )となるように.
     * 
     * @param reader パーサー
     * @param tagName 指定したノード名
     * @exception IOException IO異常
     * @exception XmlPullParserException XML解析例外
     */
    public static void searchTag(final KXmlParser reader, final String tagName)
    throws XmlPullParserException, IOException {
        
        boolean isFind = false;
        
        // The parser must be on a start tag. If no sibling matches, the parser stops on the
        // parent's end tag without any error.
        do {
            if (!reader.getName().equals(tagName)) {
                reader.skipSubTree();
            } else {
                // 指定したノード名と一致
                isFind = true;
            }
        } while (!isFind && reader.nextTag() == KXmlParser.START_TAG);
    }

    /**
     * 現在のタグが含む、名前空間Mapを取得.
     * 
     * @param reader リーダー
     * @param nspThen 現在のレベル値
     * @return 名前空間ハッシュマップ(namespaceUri→namespacePrefix)
     */
    public static Map createNamespaceMap(final KXmlParser reader, final int nspThen) {
        
        Map retMap = new HashMap();
        
        // The count covers every declaration up to the given depth, outer levels included, and a
        // URI declared again takes the later prefix.
        int nspSize = reader.getNamespaceCount(nspThen);
        for (int i = 0; i < nspSize; i++) {
            retMap.put(reader.getNamespaceUri(i),
                    reader.getNamespacePrefix(i));
        }
        
        return retMap;
    }
    
    /**
     * ネームスペースを使った解析を行うかどうかを設定.
     * 
     * @param reader リーダ
     * @param namespace 名前空間 trueにすると、ネームスペースを考慮した解析が行われる
     * @exception XmlPullParserException XmlPullParserException 
     */
    public static void setNamespace(final KXmlParser reader, 
                                      final boolean namespace)
    throws XmlPullParserException {
        
        // Pull parser features must be set before input parsing starts.
        reader.setFeature(KXmlParser.FEATURE_PROCESS_NAMESPACES, namespace);
    }
    
    /**
     * マップ名前空間スキップ.
     * <p>
     * <code>
     * 指定した名前空間の条件が一致しなかった場合、
     * そのタグ以下を全てスキップし、一致するタグまで読み込み位置を進める。
     * </code>
     * @param reader リーダ
     * @param namespace 名前空間
     * @return スキップ後の名前空間と指定名前空間が一致した場合、TRUEを返す。
     * @exception XmlPullParserException XmlPullParserException
     * @exception IOException IOException
     */
    private static boolean skipNamespace(final KXmlParser reader,
                                           final String namespace) 
    throws XmlPullParserException, IOException {
        
        // 名前空間指定がnullの場合は、判定せずに現在のタグを対象とする
        if (namespace == null) {
            return true;
        }
        
        boolean isFind = false;
        
        do {
            // With namespace processing off, getNamespace returns "", so only "" matches.
            if (!reader.getNamespace().equals(namespace)) {
                reader.skipSubTree();
            } else {
                // 指定した名前空間と一致
                isFind = true;
            }
        } while (!isFind && reader.nextTag() == KXmlParser.START_TAG);
        
        return isFind;
    }
    
    /**
     * 指定した属性名、属性値を持つタグまでスキップ.
     * 
     * @param reader リーダー
     * @param tagName スキップするタグ名
     * @exception XmlPullParserException XML解析例外
     * @exception IOException IO異常
     */
    private static void skipSpecifiedAttrValueTag(final KXmlParser reader,
                                                     final String tagName)
    throws XmlPullParserException, IOException {
        
        // For "Layer3@A=5:B=8" the base tag is "Layer3" and the conditions are {A=5, B=8}.
        int atMarkIndex = tagName.indexOf("@");
        String baseTagName = tagName.substring(0, atMarkIndex);

        // 属性条件をコロン区切りで分割
        StringTokenizer st =
            new StringTokenizer(tagName.substring(atMarkIndex + 1), ":");
        
        Map attrMap = new HashMap();

        while (st.hasMoreTokens()) {
            // 指定タグの検索条件を構築
            StringTokenizer attrInfo = new StringTokenizer(st.nextToken(), "=");
            // A condition without "=" throws, because the second token is missing.
            attrMap.put(attrInfo.nextToken(), attrInfo.nextToken());
        }

        boolean isFind = false;
        
        do {
            // 指定したタグまで検索
            searchTag(reader, baseTagName);
            
            // 属性値の一致判定
            int matchCnt = 0;
            Set set = attrMap.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                String value = (String) e.getValue();
                // The literal value "null" matches any attribute value, including an absent
                // attribute.
                if (value.equals("null")) {
                    matchCnt++;
                } else if (value.equals(
                        reader.getAttributeValue(null, (String) e.getKey()))) {
                    matchCnt++;
                }
            }
            
            if (matchCnt == attrMap.size()) {
                // 属性値が一致した場合
                isFind = true;
            } else {
                // 属性値が一致しない場合
                // 次のタグへスキップ
                int skipCount = 0;
                // A non-matching element is skipped, and the search continues with its next
                // sibling.
                reader.skipSubTree();
            }
        } while (!isFind && reader.nextTag() == KXmlParser.START_TAG);
    }

}
