/*
 * Reads XML with a kXML pull parser one element at a time, and offers static kDOM helpers to list
 * and filter child elements, find the first element matching a name plus one attribute or a map of
 * attributes, join text, and create or append elements with attributes. An instance closes only
 * the file stream it opened itself, through destroy or finalize. The static helpers share no
 * state, return null when nothing matches, and reject a null parent in addElement with a
 * RuntimeException.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KDomUtil {

    private XmlPullParser parser;
    private InputStream inputStream;

    public KDomUtil(String fileName) throws IOException, XmlPullParserException {
        this(fileName, "UTF-8");
    }

    public KDomUtil(InputStream is) throws IOException, XmlPullParserException {
        this(is, "UTF-8");
    }

    /**
     * On a missing file the exception is only printed: the object is still built, with no input
     * set on the parser and inputStream left null.
     */
    public KDomUtil(String fileName, String encoding)
            throws XmlPullParserException {
        parser = new KXmlParser();
        try {
            inputStream = new FileInputStream(new File(fileName));
            parser.setInput(inputStream, encoding);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The caller's stream is not stored, so destroy leaves it open and closing it stays with the
     * caller.
     */
    public KDomUtil(InputStream is, String encoding)
            throws XmlPullParserException {
        parser = new KXmlParser();
        parser.setInput(is, encoding);
    }



    /**
     * 解放処理
     */
    public void destroy() {
        try {
            // The null check and reset make repeated calls, including the one from finalize, close
            // the stream at most once.
            if ( inputStream != null ) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * XmlPullParserを取得します。
     *
     * @return
     */
    public XmlPullParser getParser() {
        return parser;
    }


    /**
     * Advances to the next tag; on a start tag, Element.parse consumes that element's attributes
     * and subtree into a new kDOM element, and when the next tag is an end tag the result is null.
     */
    public Element readElement() throws XmlPullParserException, IOException {
        int eType = parser.nextTag();
        if ( eType == XmlPullParser.START_DOCUMENT ) {
            eType = parser.next();
        }
        if ( eType == XmlPullParser.START_TAG ) {
            Element element = new Element();
            element.setName(parser.getName());
            element.parse(parser);
            return element;
        }
        return null;
    }


    /**
     * 指定した属性名の値を返却する
     *
     * @param element
     * @param attrName
     * @return
     */
    public static String getAttrValue(Element element, String attrName) {
        // Looks in the empty namespace, where kDOM keeps both unprefixed parsed attributes and
        // those set in this class with a null namespace; returns null when the attribute is
        // absent.
        return element.getAttributeValue("", attrName);
    }

    /**
     * 指定したエレメントに含まれる子エレメントを配列で返却する。
     *
     * @param element
     * @return
     */
    public static Element[] getChildElements(Element element) {
        // Null yields an empty array, so callers can loop without a null check.
        if ( null == element ) {
            return new Element[0];
        }
        ArrayList list = new ArrayList();
        Object child = null;
        for (int i = 0; i < element.getChildCount(); ++i) {
            child = element.getChild(i);
            // Text and other non-element children are skipped, so array positions differ from
            // getChild indexes.
            if ( child instanceof Element ) {
                list.add(child);
            }
        }
        return (Element[])list.toArray(new Element[list.size()]);
    }

    /**
     * 指定したエレメントに含まれる子エレメントを配列で返却する。
     *
     * @param element
     * @param childrenName
     * @return
     */
    public static Element[] getChildElements(Element element, String childrenName) {
        if ( null == element ) {
            return new Element[0];
        }
        ArrayList list = new ArrayList();
        Object child = null;
        for (int i = 0; i < element.getChildCount(); ++i) {
            child = element.getChild(i);
            if ( child instanceof Element ) {
                // Exact, case-sensitive name match; a null childrenName throws
                // NullPointerException once a child element is reached.
                if ( childrenName.equals(((Element)child).getName()) )
                    list.add(child);
            }
        }
        return (Element[])list.toArray(new Element[list.size()]);
    }

    /**
     * 指定したエレメントに含まれるテキストを連結して返却する。
     *
     * @param element
     * @return
     */
    public static String getText(Element element) {
        StringBuffer textBuffer = new StringBuffer();
        if ( element != null ) {
            for(int i = 0 ; i < element.getChildCount() ; i++) {
                // Only direct text children are joined; text inside nested elements is not
                // included, and a null element gives an empty string.
                if ( element.getType(i) == Node.TEXT )
                    textBuffer.append(element.getText(i));
            }
        }
        return textBuffer.toString();
    }


    /**
     * Returns the first element whose attrName attribute equals value and whose name equals name;
     * a null value never matches because equals(null) is false.
     */
    public static Element findElement(Element[] elements, String name, String attrName, String value) {
        if ( elements != null && elements.length > 0 ) {
            String attrValue = null;
            for (int i = 0; i < elements.length; i++) {
                attrValue = getAttrValue(elements[i], attrName);
                if ( null != attrValue ) {
                    if ( attrValue.equals(value) ) {
                        if ( elements[i].getName().equals(name) ) {
                            return elements[i];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 指定したエレメント配列から、取得条件に一致するエレメントを返却する。
     * 公開IF
     * 引数で指定したMap中の名前、値と一致する子エレメントを取得するメソッド
     * @param elements
     * @param name
     * @param map
     * @return
     */
    public static Element findElement(Element[] elements, String name,Map map) {
        if ( elements != null && elements.length > 0 ) {
            for (int i = 0; i < elements.length; i++) {
                String[] key = (String[])map.keySet().toArray(new String[map.keySet().size()]);
                // Every map entry must match: a missing attribute, an unequal value (compared with
                // equals, so non-String values never match) or a wrong name breaks to the next
                // element, and only a match on the last key returns. For map {id=A, index=1}, an
                // element id=A index=2 passes id, fails index and is skipped. An empty map never
                // runs this loop, so the result is null.
                for ( int j = 0, max = key.length;j<max;j++){
                    String attrValue = getAttrValue(elements[i], key[j]);
                    if (null != attrValue){
                           if ( attrValue.equals(map.get(key[j])) ) {
                                if ( elements[i].getName().equals(name) ) {
                                       if ( j == max - 1 ){
                                               return elements[i];
                                       } else {
                                               continue;
                                       }
                                }
                           }
                    }
                    // Reached on any failed check, ending the key loop for this element.
                    break;
                }
            }
        }
        return null;
    }

    /**
     * 指定したエレメントから、取得条件に一致するエレメントを返却する。
     *
     * @param element
     * @param childrenName
     * @return
     */
    public static Element findChildElement(Element element, String childrenName) {
        // First direct child with that name; a null element gives no children and so null.
        Element[] childen = getChildElements(element);
        for (int i = 0; i < childen.length; i++) {
            if ( childen[i].getName().equals(childrenName) ) {
                return childen[i];
            }
        }
        return null;
    }

    public static Element findChildElement(
            Element element,
            String childrenName,
            String attrName,
            String value) {

           // Same single-attribute test as findElement, applied to the direct child elements only.
           Element[] childen = getChildElements(element);
        String attrValue = null;
           for (int i = 0; i < childen.length; i++) {
                attrValue = getAttrValue(childen[i], attrName);
                if ( null != attrValue ) {

                       if ( attrValue.equals(value) ) {
                           if ( childen[i].getName().equals(childrenName) ) {
                               return childen[i];
                           }
                       }
                }
           }
           return null;
       }

    /**
     * 引数で指定したMap中の名前、値と一致する属性を持つ属性のエレメントを取得するメソッド
     * @param element
     * @param childrenName
     * @param map
     * @return
     */
    public static Element findChildElement(Element element, String childrenName,Map map) {

   	// Same all-keys rule as the map form of findElement, over the direct child elements: each key
   	// must be present with an equal value and the child must carry childrenName, otherwise the
   	// next child is tried.
   	Element[] childen = getChildElements(element);

		for (int i = 0; i < childen.length; i++) {
			String[] key = (String[]) map.keySet().toArray(new String[map.keySet().size()]);

			for(int j = 0,max = key.length;j<max;j++){
				String attrValue = getAttrValue(childen[i], key[j]);
				if (null != attrValue) {
					if (attrValue.equals(map.get(key[j]))) {
						if (childen[i].getName().equals(childrenName)) {
							if(j == max -1){
								return childen[i];
							}else{
								continue;
							}
						}
					}
				}
				break;

			}

		}
		return null;
	}

    /**
     * エレメントを追加する
     *
     * @param element
     * @param value
     */
    public static void addElement(Element element, Element value) {
        if ( null == element ) {
            throw new RuntimeException("arg[0] is null object");
        }
        if ( null == value ) {
            throw new RuntimeException("arg[1] is null object");
        }

        element.addChild(Element.ELEMENT, value);
    }

    /**
     * エレメントを追加する
     *
     * @param element
     * @param value
     */
    public static Element addElement(Element element, String value) {
        if ( null == element ) {
            throw new RuntimeException("arg[0] is null object");
        }

        // The new child is returned so callers can nest further elements under it.
        Element el = new Element();
        el.setName(value);
        element.addChild(Element.ELEMENT, el);
        return el;
    }

    /**
     * エレメントを追加する
     *
     * @param element
     * @param attrName
     * @param value
     */
    public static Element addElement(Element element, String value, String attrName, String attrValue) {
        if ( null == element ) {
            throw new RuntimeException("arg[0] is null object");
        }

        Element el = new Element();
        el.setName(value);
        element.addChild(Element.ELEMENT, el);
        el.setAttribute(null, attrName, attrValue);

        return el;
    }

    /**
     * 要素の追加
     * @param element
     * @param value
     * @param attr
     * @return
     */
    public static Element addElement(Element element, String value, Map attr) {
        if ( null == element ) {
            throw new RuntimeException("arg[0] is null object");
        }

        Element el = new Element();
        el.setName(value);
        // A null map yields an element with no attributes; entries with null values are skipped,
        // and keys and values must be Strings or the casts throw ClassCastException.
        if(attr != null){
		for(Iterator iter = attr.entrySet().iterator();iter.hasNext();){
		        Map.Entry data = (Map.Entry)iter.next();
		        String attrName = (String)data.getKey();
		        String attrValue = (String)data.getValue();
		        if(attrValue != null){
		        	el.setAttribute(null,attrName,attrValue);
		        }
		}
        }
        element.addChild(Element.ELEMENT, el);
        return el;
    }


    /**
     * 要素の生成
     * @param value
     * @return
     */
    public static Element createElement(String value) {
        // Unlike addElement, the new element is not attached to any parent; the caller adds it
        // where needed.
        Element el = new Element();
        el.setName(value);
        return el;
    }

    /**
     * 要素の生成
     * @param value
     * @param attrName
     * @param attrValue
     * @return
     */
    public static Element createElement(String value,String attrName, String attrValue){
        Element el = new Element();
        el.setName(value);
        el.setAttribute(null, attrName, attrValue);
        return el;
    }

    /**
     * 要素の生成
     * @param value
     * @param attr
     * @return
     */
    public static Element createElement(String value, Map attr) {
        Element el = new Element();
        el.setName(value);
        // Same attribute rules as the map form of addElement: a null map gives no attributes, null
        // values are skipped, non-String entries throw ClassCastException.
        if(attr != null){
		for(Iterator iter = attr.entrySet().iterator();iter.hasNext();){
		        Map.Entry data = (Map.Entry)iter.next();
		        String attrName = (String)data.getKey();
		        String attrValue = (String)data.getValue();
		        if(attrValue != null){
		        	el.setAttribute(null,attrName,attrValue);
		        }
		}
        }
        return el;
    }

    /**
     * 全属性の名前と値をMapで返却する。
     * @param element
     * @return
     */
    public static Map getAllAttrubtes(Element element) {
           // Names are stored without namespaces, so same-named attributes from different
           // namespaces keep only the later value; a null element throws NullPointerException.
           // Load factor 1.0 with capacity equal to the count avoids rehashing.
           int attrCnt = element.getAttributeCount();
           Map map = new HashMap(attrCnt, 1.0F);
           for ( int i = 0; i < attrCnt; ++i ) {
                  map.put(element.getAttributeName(i), element.getAttributeValue(i));
           }
           return map;
    }

    /**
     * Closes a file stream left open when the object is collected without destroy.
     */
    protected void finalize() {
        destroy();
    }
}
