/*
 * Empty DAV: propname element, for use as propfind content.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

public class PropnameElement extends AbstractPropElement {

	/**
	 * コンストラクタです。
	 */
	public PropnameElement() {
		super("propname");
	}
}
