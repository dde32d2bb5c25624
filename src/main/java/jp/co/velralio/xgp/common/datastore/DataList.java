package jp.co.velralio.xgp.common.datastore;

import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

/**
 * DataList extends DataStore and proives additional methods for navigating
 * through the data.
 *
 */
public interface DataList extends DataStore {
	/**
	 * Moves the cursor to the next data record and returns that data.
	 * @return the next data record relative to the current one or null if
	 * the current data was the last one.
	 */
	public Data nextData();

	/**
	 * Moves the cursor to the next data record relative to the given record
	 * and returns that data.
	 * @return the next data record relative to the given record or null if
	 * the given record was the last one.
	 */
	public Data nextData(Data data) throws DataStoreException;

	/**
	 * Moves the cursor to either the next or the previous data record relative
	 * to the current one and returns that data.
	 * @param forward: if true, returns next record else returns previous.
	 * @return the next (or the previous) data record relative to the current
	 * one or null if the current data was already the last one (or the first
	 * one). 
	 */
	public Data nextData(boolean forward);

	/**
	 * Moves the cursor to either the next or the previous data record relative
	 * to the given data and returns that data.
	 * @param forward : true to get the next Data object, false to get the
	 * previous one.
	 * @return the next (or the previous) data record relative to the given
	 * record or null if the current data was already the last one (or the
	 * first one). 
	 */
	public Data nextData(Data data, boolean forward) throws DataStoreException;

	/**
	 * Changes the Data's order in the list. Move the Data with the given ID
	 * to the position specified by the given order starting 1 as the top.
	 * @param order starting 1 as the top.
	 */
	public void changeDataOrderByNum(String dataID, int order)
		     				throws DataStoreException;

	/**
	 * Changes the Data's order in the list. Move the Data with the given ID
	 * to the position higher by number specified by the given move count.
	 * Number of dirs specifies number of pages or ones specifies number of
	 * 1 line.
	 * @param moveCount moves the specified data record upwards or downwards
	 * by the value.
	 */
	public void changeDataOrderByUpdown(String dataID, int moveCount)
		     				throws DataStoreException;

	/**
	 * @param dataID specifies the data to be the last.
	 */
	public void changeDataOrderToLast(String dataID)
		     				throws DataStoreException;
}
