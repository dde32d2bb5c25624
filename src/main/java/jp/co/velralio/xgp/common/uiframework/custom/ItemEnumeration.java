package jp.co.velralio.xgp.common.uiframework.custom;

import java.util.List;
import java.util.Map;

/**
 * The iterator like interface provides for data retrieval of items.
 * Similar to Enumeration but allows for additional business methods.
 */
public interface ItemEnumeration {
    /**
     * Returns the next item as a map.
     * The next item is the one next to the one returned by the last call
     * to this method.
     * 
     * @return item information in a Map.
     * @throws CustomUIPartsException fetch error occurs
     */
    public Map getNextItem() throws CustomUIPartsException;

    /**
     * Returns the item information in the index as a Map.
     *
     * @param index target index position.
     * @return item information in a Map
     * @throws CustomUIPartsException fetch error occurs
     */
    public Map getNextItem(int index) throws CustomUIPartsException;

    /**
     * Returns the status of iteration.
     * True is returned when not getting to the end.
     *
     * @return true if more items exist, else false
     */
    public boolean hasMoreItems();

    /**
     * Closes this resource, allowing it to release its fetched data.
     */
    public void close();

	/**
	 * Returns a list of items.
	 *
	 * @param start the first item position
	 * @param count the number of items
	 * @return the items
	 * @throws CustomUIPartsException fetch error occurs
	 */
	public List getItems(int start, int count) throws CustomUIPartsException;
}
