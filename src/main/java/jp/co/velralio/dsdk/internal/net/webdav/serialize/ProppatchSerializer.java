/*
 * Builds and writes a PROPPATCH body. Properties to set and to remove accumulate through addSet
 * and addRem. serialize then turns them into a propertyupdate root with a set block followed by a
 * remove block, each wrapping a prop element that holds the properties' own elements. The document
 * is rebuilt from the lists on every serialize call, and the lists are never cleared, so repeated
 * calls emit the same properties again.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.velralio.dsdk.net.webdav.Property;
import jp.co.velralio.dsdk.net.webdav.xml.Document;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

import org.xmlpull.v1.XmlSerializer;

/**
 *
 * プロパティ更新シリアライザ
 *
 */
public class ProppatchSerializer extends DocumentSerializer {

	/**
	 * 付加または変更対象のプロパティリスト
	 */
	private ArrayList setProperties = null;

	/**
	 * 削除対象のプロパティ
	 */
	private ArrayList removeProperties = null;

	/**
	 * コンストラクタです。
	 * @param ser シリアライザ
	 */
	public ProppatchSerializer(XmlSerializer ser) {
		// No document exists until serialize builds one from the collected properties.
		super(null, ser);
	}

	/**
	 * 付加または変更対象のプロパティを追加します。
	 * @param property プロパティ
	 */
	public void addSet(Property property) {
		if (setProperties == null) {
			setProperties = new ArrayList();
		}
		setProperties.add(property);
	}

	/**
	 * 削除対象のプロパティを追加します。
	 * @param property プロパティ
	 */
	public void addRem(Property property) {
		if (removeProperties == null) {
			removeProperties = new ArrayList();
		}
		removeProperties.add(property);
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.dsdk.internal.net.webdav.serialize.DocumentSerializer#serialize(java.io.OutputStream, java.lang.String)
	 */
	public void serialize(OutputStream stream, String encoding) throws SerializeException, IOException {
		PropertyupdateElement root = null;
		// A propertyupdate root is built only when at least one list is non-empty. Otherwise root
		// stays null.
		if (((setProperties != null) && (setProperties.size() != 0))
				|| (removeProperties != null) && (removeProperties.size() != 0)) {
			root = new PropertyupdateElement();

			// 付加／変更対象プロパティをセットします。
			if (((setProperties != null) && (setProperties.size() != 0))) {
				SetElement setElem = new SetElement();
				// toArray with a Property[0] argument yields a real Property[], which lets the
				// cast in toPropElement succeed.
				setElem.addChild(toPropElement(setProperties.toArray(new Property[0])));
				root.addChild(setElem);
			}

			// 削除対象プロパティをセットします。
			if ((removeProperties != null) && (removeProperties.size() != 0)) {
				RemoveElement removeElem = new RemoveElement();
				removeElem.addChild(toPropElement(removeProperties.toArray(new Property[0])));
				root.addChild(removeElem);
			}
		}
		// Each call replaces the inherited document field, so the base serialize writes this
		// freshly built tree.
		document = new Document(root);

		super.serialize(stream, encoding);
	}

	/**
	 * プロパティの配列から prop 要素を作成します。
	 * @param properties プロパティの配列
	 * @return prop 要素
	 */
	private static Element toPropElement(Object[] properties) {
		Property[] props = (Property[])properties;
		PropElement propElem = new PropElement();
		for (int i = 0; i < props.length; i++) {
			// Each property's element becomes a direct child of the prop element, in list order.
			propElem.addChild(props[i].getElement());
		}
		return propElem;
	}
}
