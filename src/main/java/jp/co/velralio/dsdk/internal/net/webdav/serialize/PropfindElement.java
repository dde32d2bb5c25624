/*
 * DAV: propfind element that holds exactly one property child and starts with allprop.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

final class PropfindElement extends DavElement {

	/**
	 * コンストラクタです。
	 */
	public PropfindElement() {
		super("propfind");
		setProp(new AllpropElement());
	}

	/**
	 * プロパティ要素を設定します。
	 * @param allpropElement プロパティ要素
	 */
	public final void setProp(AbstractPropElement allpropElement) {
		// Clearing first keeps at most one child, which PropfindSerializer.getProp relies on when
		// it reads index 0.
		clearChild();
		addChild(allpropElement);
	}
}
