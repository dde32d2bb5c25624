package jp.co.velralio.xgp.common.uiframework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This is a wrapper class of XMLPullParser.
 */
public class XmlParserWrapper {

    private XmlPullParser parser_ = new KXmlParser();
    private InputStream inputStream_;

    // true when the last element parse left the parser on the token after its end tag
    private boolean afterElement_;

    /**
     * Constructor.
     * <p>
     * Encoding is utf-8 in default.
     * </p>
     *
     * @param fileName
     *            xml file to parse.
     * @throws FileNotFoundException
     *             File not exist.
     * @throws XmlPullParserException
     *             Parse error.
     */
    public XmlParserWrapper(String fileName) throws FileNotFoundException, XmlPullParserException {
        this(fileName, "UTF-8");
    }

    /**
     *
     * @param fileName
     *            xml file to parse.
     * @param encoding
     *            encoding
     * @throws FileNotFoundException
     *             File not exist.
     * @throws XmlPullParserException
     *             Parse error.
     */
    public XmlParserWrapper(String fileName, String encoding) throws XmlPullParserException,
            FileNotFoundException {
        // The stream stays open for the parser's lifetime; destroy must be called to close it.
        inputStream_ = new FileInputStream(new File(fileName));
        parser_.setInput(inputStream_, encoding);
    }

    /**
     * Release resource.
     */
    public void destroy() {
        try {
            if (inputStream_ != null) {
                inputStream_.close();
            }
            // Clears the parser only when close succeeds; later getParser or readElement calls
            // then get a null parser.
            parser_ = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get xml parser.
     *
     * @return XmlPullParser.
     */
    public XmlPullParser getParser() {
        return parser_;
    }

    /**
     * Returns an element.
     *
     * @return Returns the element at the current position.
     * @throws XmlPullParserException .
     * @throws IOException .
     */
    public Element readElement() throws XmlPullParserException, IOException {
        Element elem = null;

        // nextTag skips whitespace and comments but throws on any other text before a tag; the
        // START_DOCUMENT branch only guards against a parser that still reports the document
        // start.
        int tag = parser_.getEventType();
        if (!afterElement_ || (tag != XmlPullParser.START_TAG && tag != XmlPullParser.END_TAG)) {
            tag = parser_.nextTag();
        }
        afterElement_ = false;
        if (tag == XmlPullParser.START_DOCUMENT) {
            tag = parser_.next();
        }
        // Returns null when the next event is not a start tag, e.g. an end tag or the end of the
        // document, so callers must check for null before use.
        if (tag == XmlPullParser.START_TAG) {
            elem = new Element();
            elem.setName(parser_.getName());
            // Element.parse consumes events up to the matching end tag, so the parser is left just
            // past this element.
            elem.parse(parser_);
            afterElement_ = true;
        }
        return elem;
    }

    /**
     * Skip next element.
     *
     * @return eventType .
     * @throws XmlPullParserException .
     * @throws IOException .
     */
    public int skipTag() throws XmlPullParserException, IOException {
        // Handles the event the parser is on now and does not call nextTag, so each call moves at
        // most two events.
        int eventType = parser_.getEventType();
        if (eventType == XmlPullParser.START_DOCUMENT) {
            parser_.next();
        }
        if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_TAG) {
            parser_.next();
        }
        // The type is read again because the branches above may have moved the parser;
        // START_DOCUMENT followed by a START_TAG moves it only once.
        return parser_.getEventType();
    }

    /**
     * Get attribute value.
     *
     * @param item .
     *            Element
     * @param attrName .
     *            attribute name
     * @return attribute value.
     */
    public static String getAttrValue(Element item, String attrName) {
        // The empty namespace matches only attributes without a namespace; a missing attribute
        // yields null.
        return item.getAttributeValue("", attrName);
    }

    /**
     * get sub elements.
     *
     * @param parent .
     *            Direct parent
     * @return Array of elements.
     */
    public static Element[] getChildElement(Element parent) {
        if (null == parent) {
            // A null parent gives an empty array rather than null, so callers can loop without
            // checking.
            return new Element[]{};
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < ((Node) parent).getChildCount(); i++) {
            Object obj = ((Node) parent).getChild(i);
            if (obj instanceof Element) {
                list.add(obj);
            }
        }
        return (Element[]) list.toArray(new Element[list.size()]);
    }

    /**
     * get sub elements.
     *
     * @param parent .
     *            Direct parent
     * @param tag .
     *            tag
     * @return Array of elements.
     */
    public static Element[] getChildElement(Element parent, String tag) {
        if (null == parent) {
            return new Element[]{};
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < ((Node) parent).getChildCount(); i++) {
            Object obj = ((Node) parent).getChild(i);
            if (obj instanceof Element) {
                Element elem = (Element) obj;
                // The tag comparison is case-sensitive, and a null tag matches nothing.
                if (elem.getName().equals(tag)) {
                    list.add(obj);
                }
            }
        }
        return (Element[]) list.toArray(new Element[list.size()]);
    }

    /**
     * Get text.
     *
     * @param item .
     *            Element
     * @return text.
     */
    public static String getText(Element item) {
        StringBuffer text = new StringBuffer();
        if (item != null) {
            for (int i = 0; i < ((Node) item).getChildCount(); i++) {
                // Only direct TEXT children are joined; text inside nested elements is not
                // included.
                if (((Node) item).getType(i) == XmlPullParser.TEXT) {
                    text.append(((Node) item).getText(i));
                }
            }
        }
        return text.toString();
    }

    /**
     * Remove all text node.
     *
     * @param item .
     *            Element
     */
    public static void removeTextNode(Element item) {
        // Removing shifts the later children down one place while i still advances.
        for (int i = 0; i <  ((Node) item).getChildCount(); i++) {
            Object obj = ((Node) item).getChild(i);
            if (obj instanceof String) {
                ((Node) item).removeChild(i);
            }
        }
    }

    /**
     * Remove all the subnodes with the same name.
     *
     * @param targetElement .
     *            Element
     */
    public static void removeElement(Element targetElement) {
        // The target must have a parent; a root element gives a null parent here.
        Node parent = (Element) targetElement.getParent();
        // Compares by name, so every sibling with the target's name is a candidate, the target
        // included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            Object obj = parent.getChild(i);
            if (obj instanceof Element) {
                Element elem = (Element) obj;
                if (elem.getName().equals(targetElement.getName())) {
                    parent.removeChild(i--);
                }
            }
        }
    }

    /**
     * Find sub element.
     *
     * @param tag .
     *            element tag
     * @param attrName
     *            .
     * @param attrValue
     *            .
     * @param item
     *            .
     * @return Element which match it.
     */
    public static Element findElement(String tag, String attrName, String attrValue, Element item) {

        Element[] children = getChildElement(item);
        for (int i = 0; i < children.length; i++) {
            String attr = getAttrValue(children[i], attrName);
            // Only direct children are searched, and the first match in document order is
            // returned.
            if (null != attr && attr.equals(attrValue) && children[i].getName().equals(tag)) {
                return children[i];
            }
        }
        return null;
    }

    /**
     * Get all attributes.
     *
     * @param element Element
     * @return attribute map.
     */
    public static Map getAllAttrubtes(Element element) {
        Map map = new HashMap();
        // Attributes are keyed by local name only, so two attributes with the same name in
        // different namespaces leave just the last one.
        for (int i = 0; i < element.getAttributeCount(); i++) {
            map.put(element.getAttributeName(i), element.getAttributeValue(i));
        }
        return map;
    }

    @Override
    protected void finalize() {
        try {
            // A fallback for instances that were never destroyed; destroy itself only catches
            // IOException, hence the wider catch.
            destroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
