/*
 * Wraps one XmlPullParser so callers can mix streaming and tree reading: findParser moves forward
 * to a named start tag, getAttributes and getAttributeValue read that tag, and parseElement turns
 * it and its subtree into a kDOM element, ending on its end tag. All calls share the parser's
 * position. Only a stream opened from a file is closed by destroy.
 */
package jp.co.velralio.xgp.sdip.accessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KPullParserWrapper {

    private XmlPullParser parser;
    private InputStream inputStream;

    public KPullParserWrapper(String fileName) throws IOException, XmlPullParserException {
        this(fileName, "UTF-8");
    }

    public KPullParserWrapper(InputStream is) throws IOException, XmlPullParserException {
        this(is, "UTF-8");
    }

    /**
     * As in KDomUtil, a missing file is printed; it is then reported as an XmlPullParserException.
     */
    public KPullParserWrapper(String fileName, String encoding)
            throws XmlPullParserException {
        this.parser = new KXmlParser();
        try {
            this.inputStream = new FileInputStream(new File(fileName));
            this.parser.setInput(inputStream, encoding);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new XmlPullParserException(e.getMessage(), parser, e);
        }

    }

    public KPullParserWrapper(InputStream is, String encoding)
            throws XmlPullParserException {
        parser = new KXmlParser();
        parser.setInput(is, encoding);
    }

    /**
     * The parser is shared, not copied: moves made here are seen by the caller and the reverse,
     * and destroy has no stream to close.
     */
    public KPullParserWrapper(XmlPullParser pullPullParser) throws XmlPullParserException {
        this.parser = pullPullParser;
    }

    /**
     * 解放処理
     */
    public void destroy() {
        try {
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
     * XmlPullParserのparser.next()を呼び出します。
     *
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    /**
     * XmlPullParserのparser.getName()を呼び出します。
     *
     * @return
     * @throws XmlPullParserException
     */
    public String getName() throws XmlPullParserException {
        return parser.getName();
    }

    /**
     * XmlPullParserのparser.getDepth()を呼び出します。
     *
     * @return
     * @throws XmlPullParserException
     */
    public int getDepth() throws XmlPullParserException {
        return parser.getDepth();
    }

    /**
     * 次のイベントタイプを取得する。
     *
     * @return
     * @throws XmlPullParserException
     */
    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    /**
     * 現在のタグ以下を解析してエレメントを返却する。
     *
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    public Element parseElement() throws XmlPullParserException, IOException {
        // Expects the parser on a start tag; from the document start it advances one event,
        // expected to reach the root start tag.
        if ( parser.getEventType() == XmlPullParser.START_DOCUMENT ) {
           parser.next();
       }
       Element element = createElement();
       // Each nested start tag is handled by a recursive call that consumes through its own end
       // tag, so the end tag seen here closes this element. For <a x="1">hi<b/></a>: a gets x=1,
       // text hi is added, the call for b returns at </b>, and </a> returns a with two children.
       int eventType = parser.next();
       while ( eventType != XmlPullParser.END_DOCUMENT ) {
           if ( eventType == XmlPullParser.START_TAG ) {
               element.addChild(Element.ELEMENT, parseElement());
           } else if ( eventType == XmlPullParser.TEXT ) {
               element.addChild(Element.TEXT, parser.getText());
           } else if ( eventType == XmlPullParser.END_TAG ) {
               return element;
           }
           eventType = parser.next();
       }
       return element;
    }
    /**
     * 現在のイベントに一致するエレメントを生成して返却する。
     *
     * @return
     */
    public Element createElement() {
        // Copies the current tag's name and namespaced attributes without moving the parser; off a
        // start tag the attribute count is -1, so no attributes are copied.
        Element element = new Element();
        element.setName(parser.getName());

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.setAttribute(parser.getAttributeNamespace(i), parser
                    .getAttributeName(i), parser.getAttributeValue(i));
        }
        return element;
    }

    /**
     * 指定したノード名までXmlPullParserを移動する。
     *
     * @param nodeName
     * @return
     */
    public boolean findParser(String nodeName) {

        boolean ret = false;
        int eventType;
        try {
            // Starts from the current event, so if the parser already sits on a matching start tag
            // it returns true without moving.
            eventType = parser.getEventType();
            while ( eventType != XmlPullParser.END_DOCUMENT ) {

                // 指定したノードまであきまでノードを移動する。
                if ( eventType == XmlPullParser.START_TAG ) {
                    if ( nodeName.equals(parser.getName()) ) {
                        // On a match the parser is left on that start tag for the readers in this
                        // class; with no match it ends at END_DOCUMENT. Parse and I/O errors are
                        // printed and reported as false.
                        ret = true;
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 指定したノード名までXmlPullParserを移動する。
     * 指定したノード深さに一致した場合は探索を終了する。
     *
     * @param nodeName
     * @param deptn
     * @return
     */
    public boolean findParser(String nodeName, int deptn) {

        boolean ret = false;
        int eventType;
        try {
            eventType = parser.getEventType();
            // Bounded by depth: XmlPullParser reports an end tag at the depth of its start tag, so
            // passing the current element's depth stops at its own end tag and confines the search
            // to its subtree. On <flow> at depth 2, findParser("plugin", 2) returns false at
            // </flow> if no plugin lies inside.
            do {
                if ( parser.getEventType() == XmlPullParser.END_DOCUMENT ) {
                    break;
                }
                // 指定したノードまであきまでノードを移動する。
                if ( eventType == XmlPullParser.START_TAG ) {
                    if ( nodeName.equals(parser.getName()) ) {
                        ret = true;
                        break;
                    }
                }
                eventType = parser.next();
                // 自分自身に戻ってきた場合は探索終了
            } while ( !(deptn == parser.getDepth() && eventType == XmlPullParser.END_TAG) );
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 現在のタグの属性値を返却する。
     *
     * @param attrName
     * @return
     */
    public String getAttributeValue(String attrName) {

        String ret = null;
        // Matches the local name only, ignoring namespace, and returns the first match; null when
        // absent or off a start tag, where the count is -1.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ( attrName.equals(parser.getAttributeName(i)) ) {
                ret = parser.getAttributeValue(i);
                break;
            }
        }
        return ret;
    }

    /**
     * 現在のタグの全属性の名前と値をMapで返却する。
     * @return
     */
    public Map getAttributes(){
        // Call only on a start tag: elsewhere the count is -1 and the HashMap constructor throws
        // IllegalArgumentException. Load factor 1.0 sized to the count avoids rehashing.
        int cnt = parser.getAttributeCount();
        Map dto = new HashMap(cnt, 1.0F);
        for ( int i = 0; i < cnt; ++i ) {
            dto.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return dto;
    }

}
