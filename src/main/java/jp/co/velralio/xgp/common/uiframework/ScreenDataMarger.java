/*
 * Contract with one method, doMarge, that takes a Screen and returns a kxml2 Element.
 */
package jp.co.velralio.xgp.common.uiframework;

import org.kxml2.kdom.Element;

public interface ScreenDataMarger {
	
	public Element doMarge(Screen screen);

}
