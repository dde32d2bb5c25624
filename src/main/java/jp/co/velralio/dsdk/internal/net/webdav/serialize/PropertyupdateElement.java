/*
 * DAV: propertyupdate element, the root of a PROPPATCH body.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

public class PropertyupdateElement extends DavElement {

	/**
	 * コンストラクタです。
	 */
	public PropertyupdateElement() {
		super("propertyupdate");
	}
}
