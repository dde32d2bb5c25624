package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheTreeNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsItemRequestListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsScrollButton;

/**
 * Interface to operate the cache base tree. Defines the operation method
 * used from the outside.<br/>
 *
 */

public interface UIPartsCacheTree extends UIPartsScrollButton,InternalComponentList{

	/**
	 * Gets the total number of nodes in the tree.<br/>
	 *
	 * @return Total number of nodes.
	 */
	int getAllCount();

	/**
	 * Sets the total number of nodes in the tree.<br/>
	 *
	 * @param count Total number of nodes.
	 */
	void setAllCount(int count);

	/**
	 * Set the node request interface.<br/>
	 * In order to generate node, generate keys of node and node info
	 * and make them maintained in the tree to operate.<br/>
	 * It can have the structure of the request interface and
	 * generate nodes.<br/>
	 *
	 * @param request Node request interface.
	 */
	void setUIPartsItemRequestListener(UIPartsItemRequestListener request);

	/**
	 * Gets the node request interface.<br/>
	 *
	 * @return Node request interface.
	 */
	UIPartsItemRequestListener getUIPartsItemRequestListener();

	/**
	 * Gets the root node.<br/>
	 *
	 * @return Root node.
	 */
	UIPartsCacheTreeNode getCacheRootNode();

	/**
	 * Gets the next page button of the cache base tree.<br/>
	 *
	 * @return Next page button of the cache base tree.
	 */
	UIPartsButton getRightButton();

	/**
	 * Gets the previous page button of the cache base tree.<br/>
	 *
	 * @return Previous page button of the cache base tree.
	 */
	UIPartsButton getLeftButton();

	/**
	 * Sets the next page button of the cache base tree.<br/>
	 *
	 * @param right Next page button of the cache base tree.
	 */
	void setRightButton(UIPartsButton right);

	/**
	 * Sets the previous page button of the cache base tree.<br/>
	 *
	 * @param left Previous page button of the cache base tree.
	 */
	void setLeftButton(UIPartsButton left);

	/**
	 * Gets the enumerator of selected node.<br/>
	 *
	 * @return Enumerator of selected node.
	 */
	UIPartsEnumerationNode getSelectedNodes();

	/**
	 * Gets the ID of current active node.<br/>
	 * @return ID of active node.
	 */
	String getRestoreActiveNodeId();

	/**
	 * Cancels all selected state.<br/>
	 */
	void cancelSelected();

	/**
	 * Sets the selected state by specifying the ID of node.<br/>
	 *
	 * @param ids ID of node.
	 */
	void setSelectedNodeIds(String[] ids);

	/**
	 * Gets the selected key.<br/>
	 *
	 * @return Array of selected key.
	 */
	String[] getSelected();

	/**
	 * Gets the line number which is being displayed.<br/>
	 *
	 * @return Line number which keeps the display column.
	 */
	int[] getLineNumber();

	/**
	 * Gets the current active node.<br/>
	 *
	 * @return Active node.
	 */
	public UIPartsCacheTreeNode getActiveNode();

	/**
	 * Gets the root node.<br/>
	 *
	 * @return Root node.
	 */
	UIPartsCacheTreeNode getRootNode();

	/**
	 * Sets the root node for the tree title.<br/>
	 *
	 * @param title Title name.
	 */
	void setRootNodeTitle(String title);

	/**
	 * Remove all nodes except for the root node of the tree.<br/>
	 */
	void removeAllNode();

	/**
	 * Sets the active node.<br/>
	 *
	 * @param node Node that sets the active node.
	 */
	void settingActiveNode(UIPartsCacheTreeNode node);

}
