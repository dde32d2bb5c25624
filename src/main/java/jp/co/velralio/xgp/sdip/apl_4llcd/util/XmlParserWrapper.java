/*
 * Reads an XML file through a kXML pull parser and offers static helpers for walking kDOM Element
 * trees. The constructor opens the file and hands the stream to the parser; the caller then steps
 * with next(), checks getEventType() and getName(), reads attributes of the current start tag, and
 * finally calls destroy() to close both streams. After destroy the parser field is null, so no
 * parser method may be called again. The static methods look only at direct children of the given
 * element and need no parser.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * KXmlParserのWrapper
 */
public class XmlParserWrapper {

	private XmlPullParser parser = new KXmlParser();
	private BufferedInputStream is = null;
	private FileInputStream fis = null;
	/**
	 * ファイル名を渡してInitializeする
	 * エンコーディングは"UTF-8"
	 */
	public XmlParserWrapper(String fileName) throws FileNotFoundException, XmlPullParserException{
		this(fileName, "UTF-8");
	}

	/**
	 * ファイル名を渡してInitializeする
	 * fileNameで渡されてきたファイルを指定エンコーディングで取り込む。
	 */
	public XmlParserWrapper(String fileName, String encoding) throws XmlPullParserException, FileNotFoundException{
		// ファイルを読み込み
		fis = new FileInputStream(new File (fileName));
		is = new BufferedInputStream(fis);		
		// The one-argument constructor passes "UTF-8" here; the parser begins at START_DOCUMENT,
		// so the first next() moves to the first event after it.
		parser.setInput(is, encoding);
	}
	
	/**
	 * 次のイベントを返す
	 */
	public int next() throws  XmlPullParserException, IOException{
		return parser.next();
	}

	/**
	 * 現在のイベントを返す
	 */
	public int getEventType() throws XmlPullParserException{
		return parser.getEventType();
	}

	/**
	 * 現在のイベントタグを返す
	 */
	public String getName() throws XmlPullParserException{
		return parser.getName();
	}
	
	/**
	 * 現在のイベントタグの配下を全て読み捨てる
	 */
	public void skipSubTree() throws XmlPullParserException, IOException{
		((KXmlParser)parser).skipSubTree();
	}
	
	/**
	 * 属性値を返す
	 */
	public String getAttributeValue(String name){
		// Outside a START_TAG the pull parser reports -1 attributes, so the loop does not run and
		// null is returned; otherwise the first attribute with that exact name wins.
		String ret = null;
		for(int i = 0; i < parser.getAttributeCount(); i ++){
			if(name.equals(parser.getAttributeName(i))){
				ret = parser.getAttributeValue(i);
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 本クラスのデストラクタ
	 */
	public void destroy(){
		try{
			if(null != is) {
				is.close();				
			}
			if(null != fis) {
				fis.close();
			}
			parser = null;
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 全属性を返す
	 */
	public Map getAttributeValues(){
		// Same scan as above; with repeated names the later value overwrites, and outside a
		// START_TAG the map is empty.
		Map ret = new HashMap();
		for(int i = 0; i < parser.getAttributeCount(); i ++){
			ret.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		return ret;
	}
	
	/**
	 * 属性値を取得する
	 * @param el 対象エレメント
	 * @param attrName 属性名
	 * @return 属性値
	 */
	static public  String getAttrValue(Element el, String attrName){
		return el.getAttributeValue("", attrName);
	}
	
	/**
	 * サブエレメントを取得する
	 * @param el 対象エレメント
	 * @return サブエレメント
	 */
	static public Element[] getChildElement(Element el) {
		// kDOM getElement returns null for text and other non-element children, so only element
		// children are kept, in document order.
		if (null == el) {
			// 要素がnullの場合は0件を返す
			return new Element[0];
		} else {
			ArrayList elementArray = new ArrayList();
			for (int count = 0; count < el.getChildCount(); count++) {
				Element element = el.getElement(count);
				if (null != element) {
					elementArray.add(element);
				}
			}
			return (Element[]) elementArray.toArray(new Element[elementArray.size()]);
		}
	}
	
	/**
	 * テキストを取得する
	 * @param el 対象エレメント
	 * @return テキスト
	 */
	static public String getText(Element el) {
		StringBuffer ret = new StringBuffer();
		
		if (null == el) {
			// 要素がnullの場合は空文字を返す
			return ret.toString();
		} else {
			// Only direct TEXT children are joined, e.g. <a>x<b>y</b>z</a> gives "xz"; text inside
			// child elements is left out.
			for (int count = 0; count < el.getChildCount(); count++) {
				if (Node.TEXT == el.getType(count)) {
					ret.append(el.getText(count));
				}
			}
		}
		
		return ret.toString();
	}

	/**
	 * 指定条件を満たすエレメントより１つのエレメントを検索し返す
	 * 見つからない場合はnullを返す
	 * @param name 検索するエレメント名(タグ)
	 * @param attrName 検索するテキスト属性の属性名
	 * @param attrValue 検索するテキスト属性の属性値
	 * @param node 検索するエレメント
	 * @return 検索で見つかったエレメント
	 */
	static public Element findElement(String name, String attrName, String attrValue, Element node) {
		
		Element[] el = getChildElement(node);
		
		// Only direct children are searched, the first match wins, and an element lacking the
		// attribute is skipped.
		for (int j = 0; j < el.length; j++) {
			String s = getAttrValue(el[j], attrName);
			if (null != s && s.equals(attrValue) && el[j].getName().equals(name)) {
				//属性値とエレメント名が一致する要素を返す
				return el[j];
			}
		}
		return null;
	}
	
	/**
	 * 指定条件を満たすエレメントより全てのエレメントを検索し返す
	 * @param name 検索するエレメント名(タグ)
	 * @param node 検索するエレメント
	 * @return 検索で見つかったエレメント
	 */
	static public Element[] findElement(String name, Element node) {
		Element[] el = getChildElement(node);
		
		ArrayList result = new ArrayList();
		for (int j = 0; j < el.length; j++) {
			if (el[j].getName().equals(name)) {
				//エレメント名が一致する要素を追加する
				result.add(el[j]);
			}
		}
		return (Element[])result.toArray(new Element[result.size()]);
	}

}
