/*
 * Keeps a queue of data ids in the shared _allDataIds list and consumes it from the end of the
 * list, so index 0 holds the entry taken last. Each nextData variant detaches an id while holding
 * the list's lock. takeData then reads that entry, deletes its stored record through the accessor
 * and saves the store info. The reorder methods move an id inside the same lock and persist the
 * new order only after the lock is released. Every access to the list in this class synchronizes
 * on the list itself.
 */
package jp.co.velralio.xgp.common.datastore;

import java.util.ListIterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

public class DataVQueue extends AbstractDataStore implements DataList
{
    /**
     * Rejects a null or blank store id or manager id, and a null accessor or factory, with
     * NullPointerException; both ids are stored trimmed.
     */
    public DataVQueue(String dataStoreId, String dataStoreMgrId, 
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
		
		// subclasses restore the store themselves once fully constructed
    	if(this.getClass().equals( (DataVQueue.class) ))
    		restoreDataStore();
    }

	public Data nextData() 
	{
		String dataID = null;
		
		synchronized (_allDataIds)
		{
			// An empty queue yields null rather than an exception.
			if(_allDataIds.size() == 0)
				return null;
	
			// The id leaves the list inside the lock, so two threads never take the same id.
			dataID = (String)_allDataIds.removeLast();
		}
		
		// The storage work runs outside the lock, so it does not hold up other callers of the
		// list.
		return takeData(dataID);
	}

	/**
	 * Takes the entry that follows currentData in consumption order, which is the id just below it
	 * in the list, and leaves currentData in place. For [a, b, c] with current c, b is removed and
	 * returned; with current a nothing lies below, so null is returned and the list is unchanged.
	 * A null currentData falls back to nextData(), and an unlisted id raises DATA_NOT_FOUND.
	 */
	public Data nextData(Data currentData) throws DataStoreException
	{
		
		if(currentData == null)
			return nextData();
		
		boolean bDataFound = false;
		String formerDataId = null;			
		
		synchronized (_allDataIds)
		{
			 ListIterator iter = _allDataIds.listIterator(_allDataIds.size());
			 
	         while (iter.hasPrevious())
	         {
	        	String dataID = (String)iter.previous();
	        	 	 
	            if(dataID.equals(currentData.getDataID())) {
	            	if(iter.hasPrevious()) {
	            		// This second previous() steps onto the neighbour, so the remove() below
	            		// deletes the neighbour and not the matched id.
	            		formerDataId = (String)iter.previous();
	            		iter.remove();
	            		bDataFound = true;
	            	}	            		
	            	else
	            		return null;
	            	
	            	break;
	            }	            
	         }
		}
		
		if(!bDataFound)
			throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "data [" + currentData.getDataID() + "]  does not exist in DataStore +[" + getDataStoreId() + "]");
		else
		{
			// formerDataId left the list under the same lock that found it, so two callers never take the same id.
			
			return takeData(formerDataId);
		}
	}

	/**
	 * Reads the entry before deleting its record, so the data is still returned after the store
	 * has dropped it. Any DataStoreException becomes a RuntimeException that carries its name and
	 * message, which is why nextData() declares no checked exception. Callers remove the id from
	 * _allDataIds before calling this.
	 */
	private Data takeData(String dataId)
	{
		Data data = null;
		
		try
		{
			data = getDataFromDB(dataId);
			
			_accessor.removeDataInfo(dataId, _dataStoreId, _dataStoreMgrId);
			
			updateDataStoreInfoToDB(this);			
		}
		catch(DataStoreException dse )
		{
			dse.printStackTrace();
			throw new RuntimeException("exception type [" + dse.getName() + "] is caught. [Error message]: " + dse.getMessage());
		}

		return data;
	}

	/**
	 * Places dataID so that seqNum entries are consumed before it. seqNum is clamped to 0..size-1
	 * against the size before removal, and the insert index is counted back from the end. With
	 * five ids and seqNum 0, the id goes to index 4, the tail, and is taken next; with seqNum 4 it
	 * goes to index 0 and is taken last. An empty list or an unknown id raises DATA_NOT_FOUND.
	 */
	@Override
	public void changeDataOrderByNum(String dataID, int seqNum) throws DataStoreException
	{
		synchronized (_allDataIds) 
		{
			int size = _allDataIds.size();
			
			if(seqNum < 0)
				seqNum = 0;
			
			if(seqNum >= size)
				seqNum = size -1;

			
			if(_allDataIds.remove(dataID))
			{			
				int index = _allDataIds.size() - seqNum;
				_allDataIds.add(index, dataID);
			}
			else
				throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "ERROR: the data specified by dataID [" + dataID + "] whose execution order is to be changed does not exist!" );
		}
		
		updateDataStoreInfoToDB(this);
	
	}

	/**
	 * Shifts dataID by updown list positions; a positive value moves it toward the tail, so it is
	 * consumed sooner. The target is clamped to 0..size-1 using the size before removal, which at
	 * most means an append. For [a, b, c], moving a by +5 clamps to 2 and gives [b, c, a].
	 */
	@Override
	public void changeDataOrderByUpdown(String dataID, int updown) throws DataStoreException
	{
		boolean found = false;
		
		synchronized (_allDataIds) 
		{
			int size = _allDataIds.size();
			ListIterator iter = _allDataIds.listIterator();

		    while (iter.hasNext())
		    { 
		    	String id = (String)iter.next();
		    	
		        if(dataID.equals(id)) {
		        	int currentIndex = iter.nextIndex() - 1;
		        	int nextIndex = currentIndex + updown;
		        	
		        	if(nextIndex < 0)
		        		nextIndex = 0;
		        	
		        	if(nextIndex >= size)
		        		nextIndex = size -1;

		        	iter.remove();
		            found = true;
		            _allDataIds.add(nextIndex, id);
		            
		            // The add went through the list rather than the iterator, so the loop has to
		            // end here instead of iterating further.
		            break;
		        }		 
		    }
		}
		
		if(!found)
			throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "ERROR: the data specified by dataID [" + dataID + "] whose execution order is to be changed does not exist!" );
		else
			updateDataStoreInfoToDB(this);
	}

	/**
	 * Moves dataID to index 0, the end consumed last; an unknown id raises DATA_NOT_FOUND.
	 */
	@Override
	public void changeDataOrderToLast(String dataID) throws DataStoreException
	{
		synchronized (_allDataIds) 
		{
			if(_allDataIds.remove(dataID))
			{
				_allDataIds.add(0, dataID);
			}
			else
				throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "ERROR: the data specified by dataID [" + dataID + "] whose execution order is to be changed does not exist!" );
		}
		
		updateDataStoreInfoToDB(this);
	}
	
	public Data nextData(boolean refresh)
	{
		throw new RuntimeException("Sorry, this code has not been implemented!");

	}

	public Data nextData(Data currentData, boolean refresh)
			throws DataStoreException
	{
		throw new RuntimeException("Sorry, this code has not been implemented!");

	}

}
