package jp.co.velralio.xgp.common.datastore;

import java.util.List;

/**
 * Creates DataStore objects by ID and runs the lifecycle operations that act on all of them at
 * once: initialize, reload, restore, backup and recover.
 */
public interface DataStoreManager {
    //////////////////////////////////////////////////////////////////////
    // public methods: jp.co.velralio.xgp.common.datastore
    //////////////////////////////////////////////////////////////////////
	/**
	 * Returns a DataStore object managed by this DataStoreManager.
	 * Returns null if the DataStore doesn't exits.
	 * @return a DataStore managed by this DataStoreManager, or null if the
	 * DataStore doesnt exit.
	 */
    public DataStore getDataStore(String dataStoreId);

    /**
     * Creates, inserts, and returns a DataStore object managed by this
     * DataStoreManager. If there is already a DataStore with the given
     * ID, it will be returned rather than creating a new one.
     * @param dataStoreId ID for a DataStore.
     * @param dataStoreClassName specifies a specific DataStore class
     *   to be associated with the given dataStoreId.
     * @param dataFactoryClassName specifies a DataFactory class
     *   to be associated with the DataStore.
     * @return the DataStore that was inserted, or if this DataStoreManager
     *   already contains a DataStore with the given ID, returns that 
     *   DataStore.
     */
    public DataStore createDataStore(String dataStoreId,
                                     String dataStoreClassName, 
                                     String dataFactoryClassName);

	/**
	 * @param: xml - path of the XML file that describes DataStore objects
	 * to be created 
	 * @return: List - List of DataStore objects been created
	 * 
	 * func: create all DataStore defined in XML and set DataFactory object
	 * pass to DataStore when construct
	 */
    public List createDataStores(String xml);

	
    /**
     * @param listOfDataStoreDefinitions: of objects of DataStoreDefinition
     * @return list - list of datastore objects being created.
     *
     * func:  - creates for each DataStoreDefinition one DataStore.
     * 	      - call createDataStore() for each DataStoreDefinition in the
     *          list. 
     */
	public List createDataStores(List listOfDataStoreDefinitions);


	/**
	 * Returns the DataStoreDefinition for a given DataStore.
	 * Returns null if the DataStore has not settings.
	 * @param dataStoreID is the ID of the DataStore to get settings for.
	 * @return DataStore's DataStoreDefinition
	 */
	public DataStoreDefinition getDataStoreSettings(String dataStoreID);    		

	

    /** clear the data info folder, copy maintenance data into it if present
     *  and restore all DataStores.
     */
    public void initialize();
    
	/** read data info from DataInfoFolder.	*/
    public void reload();

    /** restore data info from the given DataInfoZip. */
    public void restore(String dataInfoZipPath);

    /** create DataInfoZip from data info in DataInfoFolder. */
    public void backup(String dataInfoZipPath);
    
    /** recover data from BackUpFolder. */
    public void recover();
}
