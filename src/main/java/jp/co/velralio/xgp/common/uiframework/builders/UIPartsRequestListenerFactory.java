/*
 * Hands out new page, window and item request listeners through one shared factory object, which
 * is created on the first getInstance call and returned again on every later call.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

public final class UIPartsRequestListenerFactory {
	private static UIPartsRequestListenerFactory instance = null;
	private UIPartsRequestListenerFactory() {
	}
	public static UIPartsRequestListenerFactory getInstance(){
		if(null == instance){
			instance = new UIPartsRequestListenerFactory();
		}
		return instance;
	}
	/**
	 * Each create method returns a fresh listener, so callers never share a listener through this
	 * factory.
	 */
	public final PageRequestListener createPageRequestListener(){
		return new PageRequestListener();
	}
	public final WindowRequestListener createWindowRequestListener(){
		return new WindowRequestListener();
	}
	public final ItemRequestListener createItemRequestListener(){
		return new ItemRequestListener();
	}
}
