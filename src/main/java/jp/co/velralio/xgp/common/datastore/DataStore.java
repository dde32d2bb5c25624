package jp.co.velralio.xgp.common.datastore;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

/**
 * Store of Data records addressed by string IDs, with search by property conditions, locking, and
 * recovery from backup or the data info folder.
 */
public interface DataStore {


	/**
	 * Failures are reported through DataStoreException rather than a return value.
	 */
	public void addData(Data data) throws DataStoreException;

	/**
	 * Removes Data from the DataStore. 
	 * @param dataID - ID of data to be removed. 
     * @return true - if Data is succesfully removed.
     *         false - otherwise
	 */
	public boolean removeData(String dataID) throws DataStoreException;

	/**
	 * Removes subset of Data from the DataStore. 
	 * @param dataIDs - List of ID of data to be removed. 
	 */
	public void removeSubset(List dataIDs) throws DataStoreException;

	/**
	 * Gets Data object based on input dataID. 
	 * @param dataID - ID of data.
	 */
	public Data getData(String dataID);

	/**
	 * Gets List of all Data objects in the DataStore. 
	 */
	public List getAllData();

	/**
	 * Gets List of all DataIDs in the DataStore. 
	 */
	public List getAllDataIds();
	
	/**
	 * Gets List of subset properties of all data objects in the DataStore. 
	 * @param subsetProps - List of all property names which are contained
	 * in the subset of properties.
	 */
	public List getDataPropsOfAllData(List subsetProps);

	/**
     * update value of list input and save them in DataStore.
	 * @param inputList - List of Data 
	 */
	public void updateDataSet(List inputList) throws DataStoreException;
	
	/**
     * update value of Data object input.
	 * @param inputData - Data Object
	 */
    public void updateData(Data inputData) throws DataStoreException;
    
	/**
     * update properties of the Data object with the given values.
     * @param srcID - ID of data which will be changed its property value.
	 * @param propMap - property names and their new values
	 */
	public void updateData(String srcID, Map propMap)
		throws DataStoreException;

	/**
     * check existance of data in DataStore with given ID.
	 * @param dataID - ID of Data 
	 */
	public boolean exists(String dataID);

	/**
     * check existance of Data objects in DataStore with given list of IDs.
	 * @param dataIDList - List of IDs of Data objects.
	 */
	public boolean exists(List dataIDList);

	/**
     * check existance of Data objects in DataStore with given property
     * conditions. 
	 * @param conditions - All conditions which all properties need to
     * satisfy in order to be considered as exists.
	 */
	public boolean exists(Map conditions);

	/**
     * check existance of Data objects in DataStore with given property
     * conditions. Return ones which are existed in both conditions and
     * srcDataIdList.
	 * @param conditions - All conditions which all properties need to
     * satisfy in order to be considered as exists.
	 * @param srcDataIdList - List of Data IDs which is specified as source
     * ID list. Returned ID list should be subset of srcDataIdList.
	 */
	public boolean exists(Map conditions, List srcDataIdList);

	/**
     * get all Data objects in DataStore which its properties satisfied 
     * conditions. The properties match conditions may belong to the Data
     * object's child objects.
     * examples of conditions can be:
     * key = dataID, value = {"00000005", "00000006", "00000007",...}
     * key = label, value = "AproMail"
	 * @param conditions - All conditions which all properties need to
     * satisfy in order to be considered as exists.
	 */
	public List searchData(Map conditions);

	/**
     * get IDs of all Data objects in DataStore which its properties
     * satisfied condions. The properties match conditions
     * may belong to the Data object's child objects.
	 * @param conditions - All conditions which all properties need to
     * satisfy in order to be considered as exists.
	 */
	public List searchDataIds(Map conditions);


	/**
     * get all properties value which declared by propNames of data stored
     * in DataStore with ID dataID.
	 * @param dataID - ID of Data.
	 * @param propNames - Name of properties of Data which is needed to get 
     * its value.
	 */
	public Map getDataProps(String dataID, List propNames)
		throws DataStoreException;

	/**
	 * Returns the ID the store was created with; DataStoreManagerImpl matches stores against it to
	 * avoid creating duplicates.
	 */
	public String getDataStoreId();

    /**
     * tries to exclusively lock the specified DataStore. 
     * Return false if it could not lock (e.g. already locked), true if it 
     * successfully did it.
     * @param dataStoreId the DataStore to lock
     * @return true if it locks. false otherwise.
     * @throws DataStoreException when an interface which it needs throws the 
     * exception.
     */
    public boolean lockData(String dataStoreId) throws DataStoreException;

    /**
     * Unlocks currently locked object. Does nothing (no exception is thrown)
     * if it wasn't locked.
     * @param dataStoreId
     */
    public void unlockData(String dataStoreId) throws DataStoreException;

	/**
	 * recover data from backed-up data.
	 */
    public void recover();

    /**
	 * restore data from DataInfoFolder.
	 */
    public void restore();

    /**
     * Returns the size (number of Data objects) in this map
     * @return The size of this map
     */
    public int size();
    
}
