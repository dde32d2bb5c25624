package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlParserのラッパー関数
 *
 */
public class XmlParserWrapper {

	/** パーサ */
	private XmlPullParser parser = new KXmlParser();
	
	/**
	 * Kept so that destroy can close the stream; it is null when the file could not be opened.
	 */
	private InputStream input;

	/** true when the last element parse left the parser on the token after its end tag */
	private boolean afterElement;

	/**
	 * コンストラクタ.
	 * 
	 * @param inpath 読み込みXMLのパス
	 * @throws IOException IOエラー
	 * @throws XmlPullParserException XML Parse時例外発生
	 */
	public XmlParserWrapper(String inpath) throws IOException, XmlPullParserException {
		// UTF-8 is used when no encoding is given.
		this(inpath,"UTF-8");
		// デフォルト エンコード UTF-8
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param inpath 読み込みXMLのパス
	 * @param encode encode
	 * @throws XmlPullParserException XML Parse時例外発生
	 */
	public XmlParserWrapper(String inpath, String encode)
			throws XmlPullParserException {
		// A missing file is printed and then reported as an XmlPullParserException.
		try {
			input = new FileInputStream(new File(inpath));
			parser.setInput(input, encode);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new XmlPullParserException(e.getMessage(), parser, e);
		}
	}
	
	/**
	 * Safe to call more than once or when the file never opened; a failure on close is printed
	 * only.
	 */
	public void destroy(){
		try {
			if (input != null) {
				input.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * XMLパーサ取得
	 * 
	 * @return XMLパーサ
	 */
	public XmlPullParser getParser() {
		return this.parser;
	}

	/**
	 * Elementの読み込み.
	 * 
	 * @return 指定タグElement
	 * @throws XmlPullParserException XML Parse時例外発生
	 * @throws IOException IOエラー
	 */
	public Element readElement() throws XmlPullParserException,
			IOException {

		// nextTag skips whitespace and throws if it meets text or an unexpected event; an end tag
		// returns null, which signals the end of a child list.
		int nextTag = parser.getEventType();
		if (!afterElement || (nextTag != XmlPullParser.START_TAG && nextTag != XmlPullParser.END_TAG)) {
			nextTag = parser.nextTag();
		}
		afterElement = false;
		if (nextTag == XmlPullParser.START_DOCUMENT
				|| nextTag == XmlPullParser.START_TAG) {

			// Element.parse reads through the matching end tag, so the parser ends up positioned
			// after this element.
			Element element = new org.kxml2.kdom.Element();
			element.setName(parser.getName());
			element.parse(parser);
			afterElement = true;
			return element;
		}
		return null;
	}

	/**
	 * 属性取得.
	 * 
	 * @param e
	 *            Element
	 * @param attrname
	 *            属性名
	 * @return 属性値
	 */
	public static String getAttrValue(Element e, String attrname) {
		// Looks only in the empty namespace; an attribute with a namespace prefix is not found and
		// null is returned.
		return e.getAttributeValue("", attrname);
	}

	/**
	 * 子要素取得.
	 * 
	 * @param e
	 *            Element
	 * @return 子供要素の配列
	 */
	public static Element[] getChildElement(Element e) {
		// A null element gives an empty array, so callers can loop over the result without a null
		// check.
		if (null == e) {
			return new Element[0];
		}

		ArrayList<Element> eList = new ArrayList<Element>();
		for (int i = 0; i < e.getChildCount(); i++) {
			Object obj = e.getChild(i);
			// Text, comment and other non-element children are skipped.
			if (obj instanceof Element) {
				eList.add((Element) obj);
			}
		}
		return eList.toArray(new Element[eList.size()]);
	}

	/**
	 * テキスト取得.
	 * 
	 * @param e
	 *            Element
	 * @return テキスト
	 */
	public static String getText(Element e) {
		// Only direct text children are joined; text inside nested elements is left out, and the
		// result is "" for a null element.
		StringBuffer sb = new StringBuffer();
		if (e != null) {
			for (int i = 0; i < e.getChildCount(); i++) {
				if (e.getType(i) == Node.TEXT) {
					sb.append(e.getText(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 算す要素の配列を取得.
	 * 
	 * @param eName
	 *            要素名
	 * @param elem
	 *            検索元
	 * @return 該当要素の配列
	 */
	public static Element[] findElement(String eName, Element elem) {
		Element[] children = getChildElement(elem);
		ArrayList<Element> eArray = new ArrayList<Element>();
		for (int i = 0; i < children.length; i++) {
			// Matches direct children only and compares names case-sensitively; the result is
			// empty when nothing matches.
			if (children[i].getName().equals(eName)) {
				eArray.add(children[i]);
			}
		}
		return eArray.toArray(new Element[eArray.size()]);
	}

	/**
	 * 算す要素を取得.
	 * 
	 * @param eName
	 *            要素名
	 * @param attrName
	 *            属性名
	 * @param attrValue
	 *            属性値
	 * @param elem
	 *            検索元
	 * @return 最初に見つかった該当要素
	 */
	public static Element findElement(String eName, String attrName,
			String attrValue, Element elem) {
		String tValue;
		Element[] children = getChildElement(elem);
		for (int i = 0; i < children.length; i++) {
			tValue = getAttrValue(children[i], attrName);
			// Elements without the attribute are skipped; when several match, the first in
			// document order wins and the rest are ignored.
			if (null != tValue && tValue.equals(attrValue)) {
				if (children[i].getName().equals(eName)) {
					return children[i];
				}
			}
		}
		return null;
	}
	
    /**
     * Closing from the finalizer is a late fallback only; callers should call destroy themselves
     * once they are done.
     */
    protected void finalize() {
        destroy();
    } 	

}
