/*
 * Adds dsdk Window handling to the container contract: the backing Window, a parent UI part, an
 * absolute point, indexed child Components, owner windows, visibility, highlighting and a generic
 * call taking a function name and a parameter.
 */
package jp.co.velralio.xgp.common.uipartsforxg.windowcontainer;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsDsdkComponent;

public interface UIPartsWindowContainerEx extends UIPartsDsdkComponent, UIPartsWindowContainer {

	Point getAbsPoint();

	Window getWindow();

	void setParentUIParts(UIParts objParent);

	UIParts getParentUIParts();

	void setWindow(Window objWindow);

	Component add(Component objComponent, int lIndex);

	Component add(Component objComponent);

	void remove(Component objComponent);

	void remove(int lIndex);

	/**
	 * Also declared in UIPartsWindowContainer, so one implementation serves both interfaces.
	 */
	void removeAll();

	Component getComponent(int lIndex);

	int getComponentCount();

	Component[] getComponents();

	Window[] getOwnedWindows();

	Window getOwner();

	void setVisible(boolean blVisible);

	void dispose();

	void toFront();

	void repaint();

	void setHighlightOn();

	/**
	 * Overload that takes a list of Windows.
	 */
	void setHighlightOn(Window[] objWindowList);

	void setHighlightOff();

	void setOwnerWindow(Window objWnd);

	Object call(String func, Object param);
}
