/*
 * Empty DAV: set element, used in a PROPPATCH propertyupdate.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

public class SetElement extends AbstractPropElement {

	/**
	 * コンストラクタです。
	 * <p>
	 */
	public SetElement() {
		super("set");
	}
}
