/*
 * DAV: prop element used as a list of property names for a query. Each name is stored as an empty
 * child Element, and getNames reads them back in insertion order.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

public class PropElement extends AbstractPropElement {

	/**
	 * コンストラクタです。
	 * <p>
	 */
	public PropElement() {
		super("prop");
	}

	/**
	 * 問い合わせDAVプロパティ名要素を追加します。
	 * @param name 問い合わせDAVプロパティ名
	 */
	public void add(Name name) {
		// Nothing is checked for duplicates, so adding the same Name twice produces two children.
		Element prop = new Element(name);
		addChild(prop);
	}

	/**
	 * 問い合わせDAVプロパティ名要素を削除します。
	 * @param name 問い合わせDAVプロパティ名
	 */
	public void remove(Name name) {
		// Only the first child element whose Name equals the argument is removed. Later duplicates
		// stay, and text children are passed over.
		for( int i = 0; i < getChildCount(); i++ ) {
			Object obj = getChild(i);
			if( obj instanceof Element ) {
				Element prop = (Element)obj;
				if( name.equals(prop.getName()) ) {
					removeChild(i);
					return;
				}
			}
		}
	}

	/**
	 * 問い合わせDAVプロパティ名要素を取得します。
	 * @return 問い合わせDAVプロパティ名
	 */
	public Name[] getNames() {
		// Names come back in child order, so they match the order of the add calls.
		Element[] elements = getElements();
		Vector nameVector = new Vector();
		for( int i = 0; i < elements.length; i++ ) {
			nameVector.add(elements[i].getName());
		}
		Name[] names = new Name[nameVector.size()];
		return (Name[])nameVector.toArray(names);
	}

	/**
	 * 問い合わせDAVプロパティ名要素をクリアします。
	 */
	public void clear() {
		clearChild();
	}
}
