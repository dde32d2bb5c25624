/*
 * DAV: base type that PropfindElement.setProp and PropfindSerializer accept as property content.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

public class AbstractPropElement extends DavElement {

	/**
	 * <p>コンストラクタです。</p>
	 * @param name 要素名
	 */
	public AbstractPropElement(String name) {
		super(name);
	}

}
