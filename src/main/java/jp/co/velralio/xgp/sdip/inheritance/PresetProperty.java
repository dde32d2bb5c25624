/*
 * Wraps one property element and edits it in place. It reports whether the inherit attribute asks
 * for parent values, lists the value children, swaps them for a given list and drops the inherit
 * attribute. The ID is read once at construction, while inherit and the value children are read
 * from the element at each call, so they reflect earlier edits.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.util.ArrayList;
import java.util.List;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * プロパティタグを表します。
 * 
 */
final class PresetProperty {
	/**
	 * プロパティタグのid属性値。
	 */
	private String id = "";

	/**
	 * プロパティを表す Element
	 */
	private Element element = null;

	/**
	 * コンストラクタ
	 * @param element プロパティを表す Element
	 */
	PresetProperty(Element element) {
		id = element.getAttributeValue("", "id");
		element.getAttributeValue("", "type");
		this.element = element;
	}

	/**
	 * inherit属性値を判定します。
	 * @return trueの場合：true
	 * @return falseの場合：false
	 */
	final boolean isInherit() {
		String attr = element.getAttributeValue("", "inherit");

		if (attr == null) {
			return false;
		}
		// Only a case-insensitive true enables inheritance; a missing attribute or any other text,
		// such as yes, means false.
		if (attr.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * プロパティタグのid属性値を取得します。
	 * @return id属性値
	 */
	final String getId() {
		return id;
	}

	/**
	 * プロパティに属する Value 要素を列挙します。
	 * @return Value 要素リスト
	 */
	final List getValueElements() {
		// Only direct children named value are collected, in document order, into a new list that
		// the caller may keep.
		List valueElements = new ArrayList();
		int childCount = element.getChildCount();
		for (int i = 0; i < childCount; i++) {
			Element child = element.getElement(i);
			if (child != null) {
				if ("value".equals(child.getName())) {
					valueElements.add(child);
				}
			}
		}
		return valueElements;
	}

	/**
	 * 配下に Value 要素が存在した場合、その配下の Value 要素を削除し、
	 * 引数にて取得した Value 要素にて取り替えます。
	 * @param values 取り替え対象のValue要素
	 */
	final void mergeValues(List values) {
		// Each pass checks whether any value child remains and removes the first one, then rescans
		// from the start because removal shifts the indexes. The loop ends when none is left, so
		// three value children take four passes.
		while (true) {
			boolean an = false;
			int childCount = element.getChildCount();

			for (int i = 0; i < childCount; i++) {
				Element child = element.getElement(i);
				if (child != null) {
					if ("value".equals(child.getName())) {
						an = true;
						break;
					}
				}
			}
			if (an == false) {
				break;
			}
			//　子にValue要素が存在する場合は全て削除する
			int childCount2 = element.getChildCount();
			for (int i = 0; i < childCount2; i++) {
				Element child = element.getElement(i);
				if (child != null) {
					if ("value".equals(child.getName())) {
						element.removeChild(i);
						break;
					}
				}
			}
		}

		//　その後で引数の Value 要素を追加する。
		for (int i = 0, n = values.size(); i < n; i++) {
			Element value = (Element) values.get(i);
			// Appended elements go after the remaining non-value children, in list order. When the
			// list came from this same element, these are the elements just removed, now added
			// back.
			element.addChild(Node.ELEMENT, value);
		}
	}

	/**
	 * inherit属性を削除します。
	 */
	final void clearInherit() {
		String attr = element.getAttributeValue("", "inherit");
		if (attr == null) {
			// inherit属性なし
			return;
		}
		// Setting the value to null removes the attribute from the element.
		element.setAttribute("", "inherit", null);
	}
}
