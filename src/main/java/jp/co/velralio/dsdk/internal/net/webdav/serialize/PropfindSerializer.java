/*
 * Serializes a propfind document whose root is always the PropfindElement built in the
 * constructor. The prop child can be read and replaced before serialize is called.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import jp.co.velralio.dsdk.net.webdav.xml.Document;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

import org.xmlpull.v1.XmlSerializer;

public class PropfindSerializer extends DocumentSerializer {
	/**
	 * コンストラクタです。
	 * @param ser シリアライザ
	 */
	public PropfindSerializer(XmlSerializer ser) {
		super(new Document(new PropfindElement()), ser);
	}

	/**
	 * プロパティ要素を取得します。
	 * @return プロパティ要素
	 */
	public AbstractPropElement getProp() {
		// The cast holds because the constructor installs a PropfindElement as the root and
		// nothing in this class replaces it.
		PropfindElement root = (PropfindElement)document.getElement();
		Element[] elements = root.getElements();
		if( elements.length == 0 ) {
			return null;
		}
		// setProp keeps a single child, so the first element is the property element.
		return (AbstractPropElement)elements[0];
	}

	/**
	 * プロパティ要素を設定します。
	 * @param element プロパティ要素
	 */
	public void setProp(AbstractPropElement element) {
		PropfindElement root = (PropfindElement)document.getElement();
		root.setProp(element);
	}
}
