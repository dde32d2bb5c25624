package jp.co.velralio.xgp.common.uc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML file with a pull parser and offers helpers for walking kdom elements.
 */
public class XmlParserWrapper {

    // parser
    private XmlPullParser parser;
    
    private InputStream inputStream;

    // true when the last element parse left the parser on the token after its end tag
    private boolean afterElement;

    /**
     * get parser.
     * 
     * @return parser
     */
    public XmlPullParser getParser() {
        return parser;
    }

    /**
     *构造方法
     * @param xmlPath
     * @throws IOException e
     * @throws XmlPullParserException e
     */
    public XmlParserWrapper(String xmlPath) throws IOException,
            XmlPullParserException {

        InputStream is = new FileInputStream(new File(xmlPath));
        parser = new KXmlParser();
        // The stream is always decoded as UTF-8, whatever the XML declaration says.
        parser.setInput(is, "UTF-8");
        inputStream = is;
    }

    /**
     * read the next element.
     * @return null表示无值
     * @throws XmlPullParserException e
     * @throws IOException e
     */
    public Element readElement() throws XmlPullParserException, IOException{
        // nextTag skips whitespace and comments and throws if anything other than a start or end
        // tag follows, so a stray text node ends reading with an exception.
        int event = parser.getEventType();
        if (!afterElement || (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)) {
            event = parser.nextTag();
        }
        afterElement = false;
        if (event == XmlPullParser.START_DOCUMENT) {
            event = parser.next();
        }
        // An END_TAG here means the enclosing element has closed, so null tells the caller there
        // are no more elements at this level.
        if (event == XmlPullParser.START_TAG) {
            Element element = new Element();
            element.setName(parser.getName());
            // kdom parse consumes the whole subtree up to the matching end tag, leaving the parser
            // positioned for the next sibling.
            element.parse(parser);
            afterElement = true;
            return element;
        } else {
            return null;
        }
    }

    /**
     * close inputstream.
     */
    public void destroy() {
        try {
            // The parser does not own the stream, so callers must call destroy once reading is
            // done or the file handle stays open.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get child element
     * 
     * @param xml xml
     * @return childElement
     */
    private static Element[] getChildElement(Element xml) {
        if (null == xml) {
            return new Element[] {};
        }

        List<Element> result = new ArrayList<Element>();
        for (int i = 0; i < xml.getChildCount(); ++i) {
            // getElement returns null for text, comment and other non-element children, which are
            // skipped here.
            Element e = xml.getElement(i);
            if (null != e) {
                result.add(e);
            }
        }

        return result.toArray(new Element[result.size()]);
    }

    /**
     * find child elements.
     * 
     * @param xml xml
     * @param name name
     * @return child elements
     */
    public static Element[] getChildElements(Element xml, String name) {
        if (null == xml) {
            return new Element[] {};
        }

        List<Element> result = new ArrayList<Element>();
        for (int i = 0; i < xml.getChildCount(); ++i) {
            Object child = xml.getChild(i);
            // The name must not be null; comparison is by the element's name only, ignoring
            // namespace.
            if (child instanceof Element
                    && name.equals(((Element) child).getName())) {
                result.add((Element) child);
            }
        }

        return result.toArray(new Element[result.size()]);
    }

    /**
     * find first child element.
     * 
     * @param xml xml
     * @param name name
     * @return child xml
     */
    public static Element findChildElement(Element xml, String name) {
        Element[] chilren = getChildElement(xml);
        for (int i = 0; i < chilren.length; ++i) {
            // Returns the first match in document order, or null when there is none or xml is
            // null.
            if (chilren[i].getName().equals(name)) {
                return chilren[i];
            }
        }

        return null;
    }

    /**
     * get attribute value.
     * @param xml xml
     * @param name name
     * @return value.
     */
    public static String getAttrValue(Element xml, String name) {
        // Only attributes without a namespace are found; a null xml throws.
        return xml.getAttributeValue("", name);
    }
    

    /**
     * get child text.
     * @param xml xml
     * @return value.
     */
    public static String getText(Element xml) {
        StringBuffer buffer = new StringBuffer();
        if (xml != null) {
            for (int i = 0; i < xml.getChildCount(); ++i) {
                // Text of nested elements is not included; only direct text children are joined,
                // so "<a>x<b>y</b>z</a>" gives "xz".
                if (xml.getType(i) == Node.TEXT) {
                    buffer.append(xml.getText(i));
                }
            }
        }

        return buffer.toString();
    }

    /**
     * get all attributes.
     * 
     * @param xml xml
     * @return all attributes.
     */
    public static Map getAllAttrubtes(Element xml) {
        Map result = new HashMap();
        // A duplicate attribute name keeps the last value.
        for (int i = 0; i < xml.getAttributeCount(); ++i) {
            result.put(xml.getAttributeName(i), xml.getAttributeValue(i));
        }

        return result;
    }

}
