package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.util.HashMap;
import java.util.Map;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * XML関連ユーティリティークラス。
 */
public class XmlUtils {
	
	/**
	 * 画面データから指定の条件を満たす属性を取得する。<br>
	 * スクリーンデータを走査し、指定の条件を満たす要素から属性を取得する。
	 * ただし最初の該当要素の属性のみを取得する。
	 * @param doc 画面データに対応するDocument
	 * @param tag 要素名
	 * @param key 属性キー
	 * @return 属性値文字列
	 */
	public static String analyzeSceenData(Document doc, String tag, String key) {
		String val = null;
		
		boolean done = false;
		
		if (null != doc && null != tag && null != key) {
			// Only top-level elements of the document are visited; the first match in document
			// order ends the scan.
			for(int i = 0; i < doc.getChildCount() && !done; i++){
				Element el = doc.getElement(i);
				if (null == el) {
					continue;
				}
				if(tag.equals(el.getName())){
					// ルートがチェック対象の場合
					// 属性を抜き出して、走査を終了する
					val = getAttributeByName(el, key);
					// Once the root tag matches, the search stops even if the attribute is absent,
					// so the result can be null with done set.
					done = true;
				}else{
					// 要素を基に検索
					val = findAttributeRecursive(tag, key, el);
					if (null != val) {
						done = true;
					}
				}
			}
		}
		
		return val;
	}
	
	/**
	 * 指定された要素の配下から、要素名に一致する最初の要素の属性を取得する。<br>
	 *  再帰的に検索する。
	 * @param tag 要素名
	 * @param key 属性キー
	 * @param node 検索するエレメント
	 * @return 属性値文字列
	 */
	private static String findAttributeRecursive(String tag, String key, Element node) {
		String val = null;
		
		boolean done = false;
		
		// Depth-first, pre-order search; a matching element whose attribute is missing stops this
		// branch and returns null, and the search then goes on with later siblings.
		for(int i = 0; i < node.getChildCount() && !done; i++){
			if(node.getChild(i) instanceof Element){
				Element el = (Element)node.getChild(i);
				if(tag.equals(el.getName())){
					// タグが一致
					val = getAttributeByName(el, key);
					done = true;
				}else{
					// 次の要素で検索
					val = findAttributeRecursive(tag, key, el);
					if (null != val) {
						done = true;
					}
				}
			}
		} // for文のブロック
		
		return val;
	}
	
	/**
	 * 指定された属性名の属性値を取得する。<br>
	 * 本メソッドは、指定されたキー（=属性名）に合致する最初の属性値を返す。
	 * @param el 要素
	 * @param name 属性名
	 * @return 属性値
	 */
	private static String getAttributeByName(Element el, String name){
		
		boolean done = false;
		String val = null;

		for(int i = 0; i < el.getAttributeCount() && !done; i++){
			if(name.equals(el.getAttributeName(i))){
				val = el.getAttributeValue(i);
				done = true;
			}
		}
		return val;
	}

	/**
	 * 指定された要素並びに属性値に合致するテキストを抜き出す。
	 * 本メソッドは指定されたエレメント、指定された属性を要素とする対象テキストの集合を返す。
	 * @param doc 対象ドキュメント
	 * @param tag 要素名
	 * @param key 属性キー
	 * @return 取得したテキスト
	 */
	public static Map getAllSceenDataTexts(Document doc, String tag, String key) {
		Map map = new HashMap();
		
		for(int i = 0; i < doc.getChildCount(); i++){
			Element el = doc.getElement(i);
			if (null == el) {
				continue;
			}
			if(tag.equals(el.getName())){
				// ルートがチェック対象の場合
				putElementText(key, map, el);
			}else{
				// 要素を基に検索
				collectAttributeTexts(tag, key, map, el);
			}
		}

		return map;
	}
	
	/**
	 * 指定エレメント以下のテキストを抜き出す。<br>
	 * @param tag 要素名
	 * @param key 属性キー
	 * @param map テキストを格納するハッシュマップ
	 * @param node 対象エレメントノード
	 */
	private static void collectAttributeTexts(String tag, String key, Map map, Element node) {
		
		for(int i = 0; i < node.getChildCount(); i++){
			if(node.getChild(i) instanceof Element){
				Element el = (Element)node.getChild(i);
				if(tag.equals(el.getName())){
					// タグが一致
					putElementText(key, map, el);
				}
				// サブエレメントを検査する
				collectAttributeTexts(tag, key, map, el);
			}
		}
	}
	
	/**
	 * 指定エレメントから、指定された属性のテキストを抜き出す。
	 * 属性を要素とするテキストノードを指定されたハッシュマップに格納する。
	 * @param attrName 属性のキー名称
	 * @param map 結果を格納するハッシュマップ
	 * @param el 検査対象のエレメント
	 */
	private static void putElementText(String attrName, Map map, Element el) {
		// The element's attribute value becomes the map key; if the attribute is missing, key is
		// null and no text is collected.
		String key = el.getAttributeValue("", attrName);
		String value = null;
		// This null check comes after el has already been dereferenced above, so it never guards
		// anything.
		if (null != el) {
			for (int j = 0; j < el.getAttributeCount(); j++) {
				if (null != key && key.equals(el.getAttributeValue(j))) {
					// キー属性とその設定値がtitleElementX.titleKeyの値と
					// 合致する場合
					
					for (int i = 0; i < el.getChildCount(); i++) {
						if (el.getChild(i) instanceof Element) {
							// テキストを取り出す
							Element valueEl = (Element) el.getChild(i);
							
							// Only the first child element that has children supplies the text;
							// comments split text nodes in KXml2, so all TEXT pieces are joined.
							if (valueEl.getChildCount() > 0) {
								StringBuffer sb = null;
								sb = new StringBuffer();
								// 子は複数のテキストノードを持っている場合がある
								// すべてのテキストを連結して取り出す
								// KXml2はコメントがノード区切りになる
								for (int k = 0; k < valueEl.getChildCount(); k++) {
									int type = valueEl.getType(k);
									if(type == Node.TEXT){
										sb.append(valueEl.getText(k));
									}
								}
								
								value = sb.toString();
								map.put(key, value);
								return;
							}
						}
					}
				}
			}
		}

		// テキストが無い場合は元の属性の値、テキストはnull とする。
		map.put(key, value);
		return;
	}

	/**
	 * 指定された名前の要素を返す。該当する要素がない場合はnullを返す。
	 * @param name 要素名
	 * @param parent 要素の親
	 * @return　指定された名前の要素
	 */
	public static Element getSpecifiedElement(String name, Element parent) {
		// Direct children only; parent must be non-null.
		for(int i = 0; i < parent.getChildCount(); i++){
			if(parent.getChild(i) instanceof Element){
				Element el = (Element)parent.getChild(i);
				if(el.getName().equals(name)){
					return el;
				}
			}
		}
		return null;
	}

}
