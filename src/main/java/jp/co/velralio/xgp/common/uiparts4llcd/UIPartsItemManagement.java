package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.List;
import java.util.Map;

/**
 * Item-list contract. getItem and removeItem take a string value; getSelectedItems returns the
 * selection as a list of maps.
 */
public abstract interface UIPartsItemManagement {

	/**
	 * Sets the items.
	 *
	 * @param items the new items
	 */
	public abstract void setItems (List items);

	/**
	 * Gets the item.
	 *
	 * @param value the value
	 * @return the item
	 */
	public abstract Map getItem (String value);

	/**
	 * Gets the selected items.
	 *
	 * @return the selected items
	 */
	public abstract List getSelectedItems ();

	/**
	 * Gets the all items.
	 *
	 * @return the all items
	 */
	public abstract List getAllItems ();

	/**
	 * Removes the item.
	 *
	 * @param value the value
	 */
	public abstract void removeItem (String value);

	/**
	 * Removes the all items.
	 */
	public abstract void removeAllItems ();
}
