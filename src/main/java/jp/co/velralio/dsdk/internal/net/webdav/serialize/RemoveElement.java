/*
 * Empty DAV: remove element, used in a PROPPATCH propertyupdate.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

public class RemoveElement extends AbstractPropElement {

	/**
	 * コンストラクタです。
	 * <p>
	 */
	public RemoveElement() {
		super("remove");
	}
}
