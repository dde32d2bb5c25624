package jp.co.velralio.xgp.common.uiframework;

import jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheTree;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * UIPart factory.
 */
public interface UIPartsFactory {

	/**
	 * Creates a component list.
	 *
	 * @param id     part ID
	 * @return UIParts
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract UIParts createComponentList(String id)
		throws UIFrameworkException;

	/**
	 * Creates an item.
	 *
	 * @param id     part ID
	 * @return item
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract UIParts createItem(String id)
		throws UIFrameworkException;

	/**
	 * Creates a navigator.
	 *
	 * @param id     part ID
	 * @return navigator
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract UIParts createNavigator(String id)
		throws UIFrameworkException;

	/**
	 * Creates a window.
	 *
	 * @param id     part ID
	 * @return window
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract UIPartsWindowContainer createWindow(String id)
		throws UIFrameworkException;

	/**
	 * Creates a page.
	 *
	 * @param id part ID
	 * @return page
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract  UIParts createPage(String id) throws UIFrameworkException;

	/**
	 * Creates a group.
	 *
	 * @param id part ID
	 * @return group
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract UIParts createGroup(String id) throws UIFrameworkException;

	/**
	 * Creates a tree.
	 *
	 * @param id part ID
	 * @return tree
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract UIPartsCacheTree createTree(String id) throws UIFrameworkException;

	/**
	 * Creates a custom UIParts.
	 *
	 * @param id part ID
	 * @return custom UIParts
	 * @throws UIFrameworkException UI framework error
	 */
	public abstract CustomUIParts createCustomUIParts(String id) throws UIFrameworkException;
}
