/*
 * Element whose name is always in the "DAV:" namespace, so subclasses pass only the local name.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

class DavElement extends Element {

	/**
	 * @param name 要素名
	 */
	public DavElement(String name) {
		super(new Name("DAV:", name));
	}
}
