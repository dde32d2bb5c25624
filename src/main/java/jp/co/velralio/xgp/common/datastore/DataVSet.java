/*
 * Builds a store over the given accessor and factory after rejecting null or blank ids and null
 * collaborators, trims both ids, and restores the store's contents at the end of construction.
 */
package jp.co.velralio.xgp.common.datastore;

import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

public class DataVSet extends AbstractDataStore
{
    public DataVSet(String dataStoreId, String dataStoreMgrId, 
    		Accessor accessor, DataFactory dataFactory, Map factoryConfig)
    {    	
		if(dataStoreId == null || dataStoreId.trim().length() == 0)
			throw new NullPointerException("ERROR: the value of dataStoreID can not be null or empty string!");	
		
		
		if(dataStoreMgrId == null || dataStoreMgrId.trim().length() == 0)
			throw new NullPointerException("ERROR: the value of dataStoreMgrID can not be null or empty string!");	
		
		if(accessor == null)
			throw new NullPointerException("ERROR: the value of accessor can not be null!");	
		
		if(dataFactory == null)
			throw new NullPointerException("ERROR: the value of dataFactory can not be null!");
		
		_dataStoreId = dataStoreId.trim();
		_dataStoreMgrId = dataStoreMgrId.trim();
		_dataFactory = dataFactory;
		_accessor = accessor;	
		
		// Unlike DataVQueue, the restore here runs for subclasses too, before any subclass
		// constructor body executes.
		restoreDataStore();
    }  
}
