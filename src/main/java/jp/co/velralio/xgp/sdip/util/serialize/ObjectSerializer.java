/*
 * Turns an ObjectContainer into XML under a single root element and writes it to a file, in the
 * layout that ObjectDeserializer reads. serialize calls the inherited init, writes one root child
 * for each key according to the value's type, and then saves the result with persist.
 * createDocumentStructure, which overrides the base class hook, sets the document encoding and the
 * root tag name. Lists and maps recurse through writeList and writeMap, while kXML Documents are
 * written out as text and stored as CDATA. Null values and values of other types are left out
 * without any error.
 */
package jp.co.velralio.xgp.sdip.util.serialize;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor;
import jp.co.velralio.xgp.common.accessor.KDomUtil;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * {@link ObjectContainer}をXMLにシリアライズするクラスです。<br>
 * Stringの他に、文字列のリスト、文字列のマップを格納することができます。
 * 
 */
public class ObjectSerializer extends AbstractXmlAccessor {

    /**
     * {@link ObjectContainer}型のデータをXML化してファイルに記入します。<br>
     * Stringの他に、文字列のリスト、文字列のマップを格納することができます。<br>
     * 
     * <pre>
     * ------------------------------------------------
     * ObjectContainer構造
     * ------------------------------------------------
     * {"hoge":"aaa",
     *  "list":["A","B","C"],
     *  "map":{"hoge":"AAA","piyo":"BBB"}}
     * ------------------------------------------------
     * XML構造
     * ------------------------------------------------
     * &lt;?xml version="1.0" encoding="UTF-8" standalone="no"?>
     * &lt;root>
     * &lt;hoge type="string">AAA
     * &lt;/hoge>
     * &lt;piyo type="list">
     * &lt;element index="0" type="string">BBB
     * &lt;/element>
     * &lt;element index="1" type="string">CCC
     * &lt;/element>
     * &lt;/piyo>
     * &lt;fuga type="map">
     * &lt;key id="fuga" type="string">DDD
     * &lt;/key>
     * &lt;/fuga>
     * &lt;/root>
     * </pre>
     * 
     * </p>
     * 
     * @param container {@link ObjectContainer}
     * @param filePath ファイルパス
     */
    public void serialize(ObjectContainer container, String filePath) {

        // Runs before any write helper, since each helper adds its elements under getRoot.
        super.init();
        if (container != null) {
            // The order of root children follows getObjectKeyArray; for ObjectContainerImpl that
            // is HashMap order, not insertion order.
            String[] keys = container.getObjectKeyArray();

            for (int i = 0; i < keys.length; i++) {
                Object obj = container.getObject(keys[i]);
                // Only String, List, Map and kXML Document values are written. For example, an
                // Integer value gets no tag and is absent after deserializing.
                if (obj instanceof String) {
                    writeStringTag((String)obj, keys[i]);
                } else if (obj instanceof List) {
                    writeListElement((List)obj, keys[i]);
                } else if (obj instanceof Map) {
                    writeMapElement((Map)obj, keys[i]);
                } else if (obj instanceof Document) {
                    writeDocumentTag((Document)obj, keys[i]);
                }
            }
        }

        try {
            // The file is written even when the container is null, giving an empty root element.
            // IO failures are rethrown unchecked, so the caller learns that the file was not written.
            super.persist(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 文字列をタグに変換し、rootタグの子要素として加える。<br>
     * 
     * @param value 文字列
     * @param tagID タグID
     */
    private void writeStringTag(String value, String tagID) {
        // 処理なし
        if (value == null || tagID == null) {
            // A null key or value writes nothing, so after a round trip the key is missing rather
            // than mapped to null.
            return;
        }
        Element parent = this.getRoot();

        // 要素の追加
        Element stringElement = KDomUtil.findTag(parent, tagID);
        // If findTag returns an existing element with this name, its type is set again and the
        // value is appended as another text node, which readString would join to the old text.
        if (stringElement == null) {
            stringElement = KDomUtil.addElement(parent, tagID);
        }
        KDomUtil.setAttribute(stringElement, "type", "string");
        KDomUtil.addText(stringElement, value);
    }

    /**
     * リストをタグに変換し、rootタグの子要素として加える。<br>
     * 
     * @param list リスト
     * @param tagID タグID
     */
    private void writeListElement(List list, String tagID) {
        // 処理なし
        if (list == null || tagID == null) {
            return;
        }
        Element parent = this.getRoot();

        // 要素の追加
        Element listElement = KDomUtil.findTag(parent, tagID);
        if (listElement == null) {
            listElement = KDomUtil.addElement(parent, tagID);
        }
        KDomUtil.setAttribute(listElement, "type", "list");

        int listLength = list.size();
        // index counts only the items actually written, so nulls and unsupported types leave no
        // gap. For example, ["a", null, "b"] gets indexes 0 and 1 and deserializes to ["a", "b"].
        int index = 0;
        for (int i = 0; i < listLength; i++) {
            Object obj = list.get(i);
            if (list.get(i) != null) {
                if (list.get(i) instanceof String) {
                    String value = (String)obj;
                    writeStringElement(listElement, index, value);
                    index++;
                } else if (list.get(i) instanceof Map) {
                    Map value = (Map)obj;
                    // Map and list items get their wrapper element here and their contents from
                    // writeMap or writeList, while strings and Documents get their wrapper inside
                    // their own helper.
                    Element childElement = KDomUtil.addElement(listElement, "element");
                    KDomUtil.setAttribute(childElement, "index", String.valueOf(index));
                    KDomUtil.setAttribute(childElement, "type", "map");

                    writeMap(childElement, value);
                    index++;
                } else if (list.get(i) instanceof List) {
                    List value = (List)obj;
                    Element childElement = KDomUtil.addElement(listElement, "element");
                    KDomUtil.setAttribute(childElement, "index", String.valueOf(index));
                    KDomUtil.setAttribute(childElement, "type", "list");

                    writeList(childElement, value);
                    index++;
                } else if (list.get(i) instanceof Document) {
                    Document value = (Document)obj;
                    writeDocumentElement(listElement, index, value);
                    index++;
                }
            }
        }
    }

    /**
     * リストをタグに変換し、親タグの子要素として加える。<br>
     * 
     * @param parent 親タグ
     * @param list リスト
     */
    private void writeList(Element parent, List list) {
        // 処理なし
        if (list == null || parent == null) {
            return;
        }

        // This is the same item loop as writeListElement, but under a given parent element; the
        // index starts again at 0 for each nested list.
        int listLength = list.size();
        int index = 0;
        for (int i = 0; i < listLength; i++) {
            Object obj = list.get(i);
            if (list.get(i) != null) {
                if (list.get(i) instanceof String) {
                    String value = (String)obj;
                    writeStringElement(parent, index, value);
                    index++;
                } else if (list.get(i) instanceof Map) {
                    Map value = (Map)obj;
                    Element childElement = KDomUtil.addElement(parent, "element");
                    KDomUtil.setAttribute(childElement, "index", String.valueOf(index));
                    KDomUtil.setAttribute(childElement, "type", "map");

                    writeMap(childElement, value);
                    index++;
                } else if (list.get(i) instanceof List) {
                    List value = (List)obj;
                    Element childElement = KDomUtil.addElement(parent, "element");
                    KDomUtil.setAttribute(childElement, "index", String.valueOf(index));
                    KDomUtil.setAttribute(childElement, "type", "list");

                    writeList(childElement, value);
                    index++;
                } else if (list.get(i) instanceof Document) {
                    Document value = (Document)obj;
                    writeDocumentElement(parent, index, value);
                    index++;
                }
            }
        }
    }

    /**
     * マップをタグに変換し、rootタグの子要素として加える。
     * 
     * @param map マップ
     * @param tagID タグID
     */
    @SuppressWarnings("unchecked")
    private void writeMapElement(Map map, String tagID) {
        // 処理なし
        if (map == null || tagID == null) {
            return;
        }
        Element parent = this.getRoot();

        // 要素の追加
        Element mapElement = KDomUtil.findTag(parent, tagID);
        if (mapElement == null) {
            mapElement = KDomUtil.addElement(parent, tagID);
        }
        KDomUtil.setAttribute(mapElement, "type", "map");

        // Entries follow the map's own iteration order. Every key is cast to String, so a map with
        // keys of another type throws ClassCastException.
        Set set = map.keySet();
        for (Iterator it = set.iterator(); it.hasNext();) {
            String key = (String)it.next();
            // Null values are skipped, so that key is absent from the map after deserializing.
            if (map.get(key) != null) {
                if (map.get(key) instanceof String) {
                    String value = (String)map.get(key);
                    writeStringEntry(mapElement, key, value);
                } else if (map.get(key) instanceof List) {
                    List value = (List)map.get(key);
                    // List and map values are written as key elements that carry both id and type,
                    // the shape readMap expects.
                    Element childElement = KDomUtil.addElement(mapElement, "key");
                    KDomUtil.setAttribute(childElement, "id", key);
                    KDomUtil.setAttribute(childElement, "type", "list");

                    writeList(childElement, value);
                } else if (map.get(key) instanceof Map) {
                    Map value = (Map)map.get(key);
                    Element childElement = KDomUtil.addElement(mapElement, "key");
                    KDomUtil.setAttribute(childElement, "id", key);
                    KDomUtil.setAttribute(childElement, "type", "map");
                    writeMap(childElement, value);
                } else if (map.get(key) instanceof Document) {
                    Document value = (Document)map.get(key);
                    writeDocumentEntry(mapElement, key, value);
                }
            }
        }
    }

    /**
     * マップを要素に変換し、親要素の子要素として追加する。
     * 
     * @param parent 親タグ
     * @param map マップ
     */
    @SuppressWarnings("unchecked")
    private void writeMap(Element parent, Map map) {
        // 処理なし
        if (map == null || parent == null) {
            return;
        }

        // This is the same entry loop as writeMapElement, but used for nested maps, writing key
        // elements directly under parent.
        Set set = map.keySet();
        for (Iterator it = set.iterator(); it.hasNext();) {
            String key = (String)it.next();
            if (map.get(key) != null) {
                if (map.get(key) instanceof String) {
                    String value = (String)map.get(key);
                    writeStringEntry(parent, key, value);
                } else if (map.get(key) instanceof List) {
                    List value = (List)map.get(key);
                    Element childElement = KDomUtil.addElement(parent, "key");
                    KDomUtil.setAttribute(childElement, "id", key);
                    KDomUtil.setAttribute(childElement, "type", "list");

                    writeList(childElement, value);
                } else if (map.get(key) instanceof Map) {
                    Map value = (Map)map.get(key);
                    Element childElement = KDomUtil.addElement(parent, "key");
                    KDomUtil.setAttribute(childElement, "id", key);
                    KDomUtil.setAttribute(childElement, "type", "map");
                    writeMap(childElement, value);
                } else if (map.get(key) instanceof Document) {
                    Document value = (Document)map.get(key);
                    writeDocumentEntry(parent, key, value);
                }
            }
        }
    }

    /**
     * 文字列要素を追加します。<br>
     * 
     * @param parent 親要素
     * @param index リスト要素のインデックス
     * @param value 文字列
     */
    private static void writeStringElement(Element parent, int index, String value) {

        if (value == null || parent == null) {
            return;
        }

        // The tag name is always "element". readList ignores both the name and the index
        // attribute, so only the order of children matters when reading.
        Element valueElement = KDomUtil.addElement(parent, "element");
        KDomUtil.setAttribute(valueElement, "index", String.valueOf(index));
        KDomUtil.setAttribute(valueElement, "type", "string");
        KDomUtil.addText(valueElement, value);
    }

    /**
     * 文字列要素を追加します。<br>
     * 
     * @param parent 親要素
     * @param key ID
     * @param value 文字列
     */
    private static void writeStringEntry(Element parent, String key, String value) {

        if (value == null || parent == null) {
            return;
        }

        // key is not checked for null here, unlike value and parent; readMap uses this id
        // attribute as the map key.
        Element valueElement = KDomUtil.addElement(parent, "key");
        KDomUtil.setAttribute(valueElement, "id", key);
        KDomUtil.setAttribute(valueElement, "type", "string");
        KDomUtil.addText(valueElement, value);
    }

    /**
     * 本文をタグに変換し、rootタグの子要素として加える。<br>
     * 
     * @param value 本文
     * @param key ID
     */
    private void writeDocumentTag(Document value, String key) {
        if (value == null || key == null) {
            return;
        }
        Element parent = this.getRoot();

        // 要素の追加
        Element cdataElement = KDomUtil.findTag(parent, key);
        // As with string tags, an existing root child of the same name is reused and gets another
        // CDATA node added to it.
        if (cdataElement == null) {
            cdataElement = KDomUtil.addElement(parent, key);
        }
        KDomUtil.setAttribute(cdataElement, "type", "cdata");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String cdataValue = "";

        KXmlSerializer serializer = new KXmlSerializer();
        // The passed-in Document's own encoding is changed to UTF-8 before writing, so that it
        // matches the serializer's output encoding.
        value.setEncoding("UTF-8");
        try {
            serializer.setOutput(out, "UTF-8");
            value.write(serializer);

            try {
                // If writing or decoding fails, cdataValue stays "" and addCdata is still called
                // with that empty string, so the element exists but has no content.
                cdataValue = out.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
        }

        // Each "]]>" is split across two CDATA sections, which readDocument joins again.
        KDomUtil.addCdata(cdataElement, cdataValue.replace("]]>", "]]]]><![CDATA[>"));

    }

    /**
     * CDATA要素をリスト要素として追加します。<br>
     * 
     * @param parent 親要素
     * @param index リスト要素のインデックス
     * @param value 本文
     */
    private static void writeDocumentElement(Element parent, int index, Document value) {

        if (value == null || parent == null) {
            return;
        }

        // Uses the same Document-to-CDATA conversion as writeDocumentTag, but as an indexed list
        // item under parent.
        Element valueElement = KDomUtil.addElement(parent, "element");
        KDomUtil.setAttribute(valueElement, "index", String.valueOf(index));
        KDomUtil.setAttribute(valueElement, "type", "cdata");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String cdataValue = "";

        if (value != null) {
            KXmlSerializer serializer = new KXmlSerializer();
            value.setEncoding("UTF-8");
            try {
                serializer.setOutput(out, "UTF-8");
                value.write(serializer);

                try {
                    cdataValue = out.toString("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            KDomUtil.addCdata(valueElement, cdataValue.replace("]]>", "]]]]><![CDATA[>"));
        }
    }

    /**
     * CDATA要素をマップの要素として追加します。<br>
     * 
     * @param parent 親要素
     * @param key ID
     * @param value 本文
     */
    private static void writeDocumentEntry(Element parent, String key, Document value) {

        if (value == null || parent == null) {
            return;
        }

        // Uses the same Document-to-CDATA conversion as writeDocumentTag, stored as a key element
        // whose id readMap uses as the map key.
        Element valueElement = KDomUtil.addElement(parent, "key");
        KDomUtil.setAttribute(valueElement, "id", key);
        KDomUtil.setAttribute(valueElement, "type", "cdata");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String cdataValue = "";

        if (value != null) {
            KXmlSerializer serializer = new KXmlSerializer();
            value.setEncoding("UTF-8");
            try {
                serializer.setOutput(out, "UTF-8");
                value.write(serializer);

                try {
                    cdataValue = out.toString("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            KDomUtil.addCdata(valueElement, cdataValue.replace("]]>", "]]]]><![CDATA[>"));
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.velralio.xgp.common.accessor.AbstractXmlAccessor#createDocumentStructure()
     */
    @Override
    protected void createDocumentStructure() {
        // The deserializer never checks the root tag's name, only its children, so the root name
        // and this encoding choice can differ without breaking reading.
        this.setDocumentEncoding(DEFAULT_ENCODING);
        this.setRootElement("root");
    }
}
