/*
 * Wraps a kXML pull parser that reads a file through a buffered stream, default encoding UTF-8. It
 * adds helpers that move the cursor to a tag matched by name and attribute value, and that build a
 * kDOM Element tree from the current tag. All methods share one parser cursor, so each call starts
 * where the previous one stopped. The searches return with the cursor on the match or at
 * END_DOCUMENT. destroy closes both streams and must be the last call.
 */
package jp.co.velralio.xgp.common.uiframework.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLParserのWrapper
 */
public class PullParserWrapper {

  /**
   * XmlPullParser
   */
  private XmlPullParser parser;

  /**
   * BufferedInputStream
   */
  private BufferedInputStream bufferedInput;

  /**
   * FileInputStream
   */
  private FileInputStream fileInput;

  /**
   * Constructor.
   *
   * @param xmlName xml名
   * @throws FileNotFoundException Fileが見つからない例外
   * @throws XmlPullParserException XmlPullParser例
   */
  public PullParserWrapper(final String xmlName)
  throws FileNotFoundException, XmlPullParserException {
	  // Delegates to the two-argument constructor with UTF-8.
	  this(xmlName, "UTF-8");
  }
	
  /**
   * Constructor.
   *
   * @param xmlName xml名
   * @param encode エンコーディング
   * @throws XmlPullParserException XmlPullParser例
   * @throws FileNotFoundException Fileが見つからない例外
   */
  public PullParserWrapper(final String xmlName, final String encode)
  throws XmlPullParserException, FileNotFoundException {
    // A missing file throws FileNotFoundException before the parser gets any input.
    super();
    parser = new KXmlParser();
    fileInput = new FileInputStream(new File(xmlName));
    bufferedInput = new BufferedInputStream(fileInput);
    parser.setInput(bufferedInput, encode);
  }

  /**
   * Destroy定義.
   *
   */
  public void destroy() {
    // The buffered stream is closed before the file stream it wraps. Once parser is set to null,
    // the delegating methods throw NullPointerException.
    try {
      if(bufferedInput != null) {
        bufferedInput.close();
      }
      if(fileInput != null) {
        fileInput.close();
      }
      parser = null;
    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
  }

  /**
   * getParser.
   *
   * @return getParser
   */
  public XmlPullParser getParser() {
    return parser;
  }

  /**
   * @see org.xmlpull.v1.XmlPullParser#next()
   * @return next
   * @throws XmlPullParserException XmlPullParser例
   * @throws IOException IO例
   */
  public int next() throws XmlPullParserException, IOException {
    return parser.next();
  }

  /**
   * @see org.xmlpull.v1.XmlPullParser#getEventType()
   * @return getEventType
   * @throws XmlPullParserException XmlPullParser例
   */
  public int getEventType() throws XmlPullParserException {
    return parser.getEventType();
  }

  /**
   * @see org.xmlpull.v1.XmlPullParser#getName()
   * @return getName
   * @throws XmlPullParserException XmlPullParser例
   */
  public String getName() throws XmlPullParserException {
    return parser.getName();
  }

  /**
   * @see org.xmlpull.v1.XmlPullParser#getNamespace()
   * @return getNameSpace
   * @throws XmlPullParserException XmlPullParser例
   */
  public String getNameSpace() throws XmlPullParserException {
    return parser.getNamespace();
  }

  /**
   * @see org.xmlpull.v1.XmlPullParser#getText()
   * @return getText
   */
  public String getText() {
    return parser.getText();
  }

  /**
   *  KXML PARSERのスキップ木の定義.
   *
   * @throws XmlPullParserException XmlPullParser例
   * @throws IOException IO例
   */
  public void skipSubTree() throws XmlPullParserException, IOException {
    ((KXmlParser)parser).skipSubTree();
  }

  /**
   * XMLの属性値を取得.
   *
   * @param str 属性名
   * @return XMLの属性値を取得
   */
  public String getAttributeValue(final String str) {
    String ret = null;
    // Returns the first attribute whose name matches, ignoring namespace, or null if none matches.
    for(int i=0; i< parser.getAttributeCount(); i++) {
      if(str.equals(parser.getAttributeName(i))) {
        ret = parser.getAttributeValue(i);
        break;
      }
    }
    return ret;
  }

  /**
   * XMLの属性を取得.
   *
   * @return XMLの属性を取得
   */
  public Map getAttributeValues() {
    // Maps each attribute name to its value for the current tag; namespaces are dropped.
    Map ret = new HashMap();
    for(int i=0; i< parser.getAttributeCount(); i++) {
      ret.put(parser.getAttributeName(i),parser.getAttributeValue(i));
    }
    return ret;
  }

  /**
   * 現在位置のelementをcreate().
   *
   * @return 現在位置のelementをcreate()
   */
  public Element createElement() {
    // Copies only the name and attributes of the current tag, with no children, so the cursor must
    // be on a START_TAG.
    Element element = new Element();
    element.setName(parser.getName());
    // 属性を設定
    for(int i = 0; i < parser.getAttributeCount(); ++i){
      element.setAttribute(parser.getAttributeNamespace(i),
          parser.getAttributeName(i),parser.getAttributeValue(i));
    }
    return element;
  }

  /**
   * attributeNameとattributeValueに対応するエレメントをcreate().
   *
   * @param elemName エレメント名
   * @param attributeName 属性名
   * @param attributeValue 属性値
   * @return attributeNameとattributeValueに対応するエレメントをcreate()
   * @throws XmlPullParserException XmlPullParser例
   * @throws IOException IO例
   */
  public Element createElement(final String elemName, final String attributeName,
      final String attributeValue)throws XmlPullParserException, IOException {
    // Scans from the next event to the end of the document. Same-named tags whose attribute does
    // not match are skipped whole, and tags with other names are entered. Every match is parsed,
    // so the last match is returned, or null if there is none.
    int eventType = 0;
    Element root = null;
    eventType = parser.next();
    while(eventType != XmlPullParser.END_DOCUMENT) {
      // Perseのイベント型
      if(eventType == XmlPullParser.START_TAG) {
        if(elemName.equals(parser.getName())) {
          if(attributeValue.equals(getAttributeValue(attributeName))) {
            root = parseElement();
          } else {
            ((KXmlParser)parser).skipSubTree();
          }
        }
      }
      eventType = parser.next();
    }
    return root;
  }

  /**
   * Elementをcreate().
   *
   * @return Elementをcreate
   * @throws XmlPullParserException XmlPullParser例外
   * @throws IOException IO例外
   */
  public Element parseElement() throws XmlPullParserException, IOException {
    // Recursive descent: each nested START_TAG becomes a child element and each TEXT event a text
    // node (whitespace included). The method stops on this element's END_TAG, because inner calls
    // consume their own END_TAGs, which leaves the cursor on that END_TAG.
    int type = parser.getEventType();
    if(type == XmlPullParser.START_DOCUMENT) {
      type = parser.next();
    }
    Element element = createElement();
    type = parser.next();
    while(type != XmlPullParser.END_DOCUMENT) {
      if(type == XmlPullParser.START_TAG) {
        element.addChild(Node.ELEMENT, parseElement());
      } else if(type == XmlPullParser.TEXT) {
        element.addChild(Node.TEXT, parser.getText());
      } else if(type == XmlPullParser.END_TAG) {
        break;
      }
      type = parser.next();
    }
    return element;
  }

  /**
   * 子Parserを取得.
   *
   * @param tagName タグ名
   * @param attributeName 属性名
   * @param attributeValue 属性値
   * @throws XmlPullParserException XmlPullParser例外
   * @throws IOException IO例外
   */
  public void getChildParser(final String tagName, final String attributeName,
      final String attributeValue)throws XmlPullParserException, IOException {
    // Begins at the current event without advancing, so a tag that already matches returns at
    // once. Non-matching tags with the same name are skipped along with their subtrees.
    int eventType = parser.getEventType();
    while(eventType != XmlPullParser.END_DOCUMENT) {
      if(eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
        if(attributeValue.equals(getAttributeValue(attributeName))) {
          return;
        } else {
          ((KXmlParser)parser).skipSubTree();
        }
      }
      eventType = parser.next();
    }
  }

  /**
   * Parserを検索.
   *
   * @param tagName タグ名
   * @param attributeName 属性名
   * @param attributeValue 属性値
   */
  public void findParser(final String tagName, final String attributeName, final String attributeValue) {
    // Unlike getChildParser, non-matching subtrees are entered, so matches nested inside them are
    // found too. Parse and IO errors are printed, leaving the cursor where the failure happened.
    try {
      int eventType = parser.getEventType();
      while(eventType != XmlPullParser.END_DOCUMENT) {
        if(eventType == XmlPullParser.START_TAG
          && tagName.equals(parser.getName())
          && (attributeValue.equals(getAttributeValue(attributeName)))) {
          return;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
  }

  /**
   * Parserを検索.
   *
   * @param attributeName 属性名
   * @param attributeValue 属性値
   */
  public void findParser(final String attributeName, final String attributeValue) {
    // Matches any start tag, whatever its name, whose named attribute equals attributeValue.
    try {
      int eventType = parser.getEventType();
      while(eventType != XmlPullParser.END_DOCUMENT) {
        if(eventType == XmlPullParser.START_TAG)  {
          if(attributeValue.equals(getAttributeValue(attributeName))) {
            return;
          }
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
  }
  
}
