/*
 * Empty DAV: allprop element, the content PropfindElement is given at construction.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

public class AllpropElement extends AbstractPropElement {
	/**
	 * コンストラクタです。
	 * <p>
	 */
	public AllpropElement() {
		super("allprop");
	}
}
