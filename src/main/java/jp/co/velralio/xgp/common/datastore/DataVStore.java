/*
 * Keeps an ordered in-memory list of data ids as the index of one store, and persists both the
 * individual data records and that list through an Accessor keyed by the store id and the manager
 * id. The DataFactory converts between Data objects or property maps and the ElemSet form the
 * Accessor reads and writes. Each method that changes the list follows up with
 * updateDataStoreInfoToDB, which saves the whole list as one element of the store's own record.
 * The list starts empty and is rebuilt from storage by restore() or recover(). The monitor of
 * _allDataIds guards the list, while DataLocker tracks a separate, advisory per-id lock.
 */
package jp.co.velralio.xgp.common.datastore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.LogWrapper;
import jp.co.velralio.xgp.common.datastore.util.TypeConverter;

/**
 * データストア
 * 
 */
abstract class DataVStore implements DataStore
{
    /**
     * Per-id advisory locks. They are independent of the _allDataIds monitor and are never checked
     * by the read or write methods here.
     */
    private DataLocker _dataLocker = new DataLocker();

    protected String       			    _dataStoreId = null;
    /**
     * Ids of all data in the store. New ids go to the head, so iterating from the tail gives
     * oldest-first order. The list is also the monitor that guards itself and the persisted
     * snapshot of it.
     */
    protected LinkedList   			    _allDataIds = new LinkedList();
    /**
     * Every storage call passes _dataStoreId and _dataStoreMgrId, so these fields must be set
     * before any method here touches storage.
     */
    protected Accessor                 	_accessor = null;
    protected DataFactory               _dataFactory = null;
    protected String					    _dataStoreMgrId = null;
    
    public void addData(Data data) throws DataStoreException{
        if(data == null){
        	throw new NullPointerException("ERROR: the value of data canot be null!");
        }

        String dataId = data.getDataID();
        
        // The duplicate check and the insert happen under one lock, so two concurrent adds of the
        // same id cannot both pass the check.
        synchronized(_allDataIds){
        	if(_allDataIds.contains(dataId)){
        		throw new DataStoreException(DataStoreExceptionType.DATA_ALREADY_EXIST, "error dataId: " + dataId);
        	}
        	this._allDataIds.addFirst(dataId);
        }

		try{
			try{
				// The id is already in the list before the record is written. Every failure path
				// below therefore has to take it out again through removeData.
				addDataInfoToDB(data);
			}catch(DataStoreException sdse){
				try{
					// removeData drops the id from the list and deletes any stored record for it,
					// which clears a stale record left under the same id. Its own errors are
					// ignored.
					removeData(dataId);
				}catch(Throwable t){
				}
				
				// Only an "already exists" error from storage is retried. Any other type is
				// rethrown and reaches the outer catch.
				if(!sdse.getType().equals(DataStoreExceptionType.DATA_ALREADY_EXIST))
				{
					throw sdse;
				}
				else{
				    // removeData just took the id out of the list, so it is put back before the
				    // second write attempt.
				    synchronized(_allDataIds){
				    	if(!_allDataIds.contains(dataId)){
				        	this._allDataIds.addFirst(dataId);
				    	}
				    }
				}
				addDataInfoToDB(data);
			}
			
			// Saves the updated id list. If this fails, the outer catch undoes the add as well.
			updateDataStoreInfoToDB(this);
		}catch(Throwable t){
			t.printStackTrace();
			try{
				removeData(dataId);
			}catch(Throwable i){
			}
			// Every failure, whatever its cause, reaches the caller as DATA_ALREADY_EXIST carrying
			// the original message, after the id and record have been removed.
			throw new DataStoreException(DataStoreExceptionType.DATA_ALREADY_EXIST, t.getMessage());
		}
    }
    
    public boolean removeData(String dataId) throws DataStoreException{
    	if(dataId == null){
    		throw new NullPointerException("ERROR: dataId cannot be null!");
    	}
    	
        boolean removedFlag;
        // Removal from the list decides the outcome. The storage record is handled afterwards,
        // outside the lock.
        synchronized(_allDataIds){
        	removedFlag = this._allDataIds.remove(dataId);
        }
    	
        if(removedFlag){
        	// The list is saved before the record is deleted. A failure at this point leaves the
        	// record in storage while its id is already gone from the saved list.
        	updateDataStoreInfoToDB(this);
        	return _accessor.removeDataInfo(dataId, this._dataStoreId, this._dataStoreMgrId);
        }
        else{
			try{
				// Even when the id is not in the list, any orphaned record under that id is
				// deleted, with errors ignored. DATA_NOT_FOUND is still thrown.
				_accessor.removeDataInfo(dataId, this._dataStoreId, this._dataStoreMgrId);
			}catch(Throwable t){
			}
        	throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "ERROR: There is no such a data [" + dataId + "] in datastore [" + this._dataStoreId + "] !", dataId);
        }
    }

    /**
     * Removes each listed id in turn, collecting the ids that are missing instead of stopping at
     * them. For example, with [a, b, x] where x is unknown, a and b are removed and the exception
     * lists [x].
     */
    public void removeSubset(List list) throws DataStoreException{
        if(list == null){
        	throw new NullPointerException("dataIds cannot be null.");
        }
        
        // コレクションに存在しないdataIdのリスト
        LinkedList notFoundDataIds = new LinkedList();

        boolean removedFlag = false;
        try{
	        for(Iterator iter = list.listIterator(); iter.hasNext();){
	            // Elements must be Strings, or a ClassCastException ends the loop. The finally
	            // block still saves the ids removed so far.
	            String dataId = (String)iter.next();
	            try{
		        	synchronized(_allDataIds){
		        		removedFlag = _allDataIds.remove(dataId);
		        	}
		        	
		        	if(removedFlag){
					    // data storeからdata情報を削除する
						_accessor.removeDataInfo(dataId, this._dataStoreId, this._dataStoreMgrId);
		        	}
		        	else{
	        			// Thrown only to be caught just below, where it routes the id into
	        			// notFoundDataIds.
	        			throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "ERROR: There is no such a data [" + dataId + "] in datastore [" + this._dataStoreId + "] !", dataId);
		        	}
	            }catch(DataStoreException sDSE){
	            	// Storage errors of other types are swallowed, so that id counts as removed
	            	// even if its record deletion failed.
	            	if(sDSE.getType() == DataStoreExceptionType.DATA_NOT_FOUND){
	            		notFoundDataIds.add(dataId);
	            	}
			    }
	        }
        }finally{
        	// The id list is saved once for the whole batch, even when the loop ends with an
        	// exception.
        	updateDataStoreInfoToDB(this);
        }
        
        if(!notFoundDataIds.isEmpty()){
            throw new DataStoreException(
            		DataStoreExceptionType.DATA_SET_NOT_FOUND,
            	    "ERROR: the data set to be removed specified by dataIds {" + notFoundDataIds + "} does not exist!",
            	    notFoundDataIds);
        }
    }

	
    /**
     * Returns null both for an unknown id and for a record that cannot be read. A read error also
     * drops the id from the list.
     */
    public Data getData(String dataId){
    	if(dataId == null){
    		throw new NullPointerException("ERROR: dataId cannot be null!");
    	}
    	
        synchronized(_allDataIds){
	        if(!this._allDataIds.contains(dataId)){
	            return null;
	        }
        }
        try{
            // getDataFromDB may itself return null when the factory cannot rebuild the Data. In
            // that case the id stays in the list.
            return getDataFromDB(dataId);
        }catch(Exception ex){
        	ex.printStackTrace();
        	// removeRubbishData does not lock on its own, so the caller takes the lock here.
        	synchronized(_allDataIds){
        		removeRubbishData(dataId);
        	}
        	return null;
        }
    }

    /**
     * Returns the readable data oldest first. Ids whose records throw on reading are dropped from
     * the list and not returned.
     */
    public List getAllData(){
		List allData = new LinkedList();
        LinkedList rubbishDataIdList = new LinkedList();
		synchronized(_allDataIds){
			// Walks from the tail to the head because ids are added at the head, which gives
			// insertion order.
			for(ListIterator iter = this._allDataIds.listIterator(this._allDataIds.size()); iter.hasPrevious();){
                String pod = (String) iter.previous();
		        Data data = null;
				try{
	                data = getDataFromDB(pod);
				}catch(Exception ex){
					ex.printStackTrace();
					rubbishDataIdList.add(pod);
				}
				if(data != null){
				    allData.add(data);
				}
			}
			// Bad ids are removed only after the walk, because removing them during it would
			// invalidate the ListIterator. The lock is still held from the loop.
			removeRubbishDataList(rubbishDataIdList);
		}
        
        return allData;
    }

    /**
     * Returns a new list in insertion order (oldest first). Callers can change it without touching
     * the store.
     */
    public List getAllDataIds(){
		List allDataIds = new LinkedList();
		synchronized(_allDataIds){
			for(ListIterator iter = this._allDataIds.listIterator(this._allDataIds.size());iter.hasPrevious();){
				allDataIds.add((String) iter.previous());
			}
		}
        return allDataIds;
    }

    public void updateData(String dataId, Map props) throws DataStoreException{
    	if(dataId == null){
    		throw new NullPointerException("ERROR: dataId cannot be null!");
    	}
    	if(props == null){
    		throw new NullPointerException("ERROR: dataProps cannot be null!");
    	}
    
        ElemSet dataProps = null;
        // Only the given properties are converted and written. The id is not checked against the
        // list, so an unknown id is left to the Accessor to report.
        dataProps = propsRealFormat2PropsDBFormat(props);
        
        _accessor.updateDataPropsInfo(dataProps, dataId, this._dataStoreId, this._dataStoreMgrId);
    }

    public void updateData(Data data) throws DataStoreException{
    	if(data == null){
    		throw new NullPointerException("ERROR: data cannot be null!");
    	}
        ElemSet dataInfo = null;
        // The factory gathers the full property set of the Data, and all of it is written as a
        // property update under the Data's own id.
        dataInfo = this._dataFactory.collectDataInfo(data);
		updateDataInfoToDB(data.getDataID(), dataInfo);
    }

    /**
     * A null list does nothing. Missing ids are collected and reported together as
     * DATA_SET_NOT_FOUND after the rest are updated.
     */
    public void updateDataSet(List dataSet) throws DataStoreException{
        if(dataSet == null){
            return;
        }

        // コレクションに存在しないdataIdのリスト
        LinkedList notFoundDataIds = new LinkedList();

        for(Iterator iter = dataSet.iterator(); iter.hasNext();){
            Data data = (Data)iter.next();
            try{
                updateData(data);
            }catch(DataStoreException dse){
                if(dse.getType() == DataStoreExceptionType.DATA_NOT_FOUND){
                    notFoundDataIds.add(data.getDataID());
                }
                else{
                    // Any other error stops the batch at once. Updates already made are kept.
                    throw dse;
                }
            }
        }
        
        if(!notFoundDataIds.isEmpty()){
            throw new DataStoreException(
            		DataStoreExceptionType.DATA_SET_NOT_FOUND,
            	    "ERROR: the data set to be updated specified by dataIds {" + notFoundDataIds + "} does not exist!",
            	    notFoundDataIds);
        }
    }


   public boolean exists(String dataId){
       if(dataId == null){
    	   throw new NullPointerException("ERROR: the value of dataId can not be null!");
       }

       synchronized(_allDataIds){
           return this._allDataIds.contains(dataId);
       }
   }
   
   /**
    * True only if every given id is present. By containsAll, an empty list gives true.
    */
   public boolean exists(List dataIds){
      if(dataIds == null){
         throw new NullPointerException("ERROR: the value of dataIds can not be null!");
      }

      synchronized(_allDataIds){
          if(this._allDataIds.containsAll(dataIds)) return true;
          return false;
      }   
   }
   
   /**
    * Scans ids newest first and stops at the first data whose stored properties match. An empty
    * store gives false.
    */
   public boolean exists(Map props){
      if(props == null){
         throw new NullPointerException("ERROR: the value of dataProps can not be null!");
      }

      synchronized(_allDataIds){
        for(ListIterator iter = this._allDataIds.listIterator(); iter.hasNext();){
           String pod = (String)iter.next();
           ElemSet dataProps = propsRealFormat2PropsDBFormat(props);
           try{
              if(_accessor.isDataPropsInfoExist(dataProps, pod, this._dataStoreId, this._dataStoreMgrId)){
                 return true;
              }
            }catch(DataStoreException sse){
               // Storage errors are rethrown unchecked, because this method declares no checked
               // exception.
               throw new RuntimeException(
                  "exception type [" + sse.getName() + "] is caught. [Error message]: " + sse.getMessage());
            }
         }
         return false;
      }
   }

   /**
    * Unlike exists(Map), this checks only the given ids against storage and does not consult the
    * in-memory list. Errors for one id are logged and the scan continues.
    */
   public boolean exists(Map props, List dataIds){
      if(dataIds == null){
         throw new NullPointerException("ERROR: the value of dataIds can not be null!");
      }
      if(props == null){
         throw new NullPointerException("ERROR: dataProps cannot be null!");
      }

      for(ListIterator iter = dataIds.listIterator(); iter.hasNext();){
         String pod = (String)iter.next();
         ElemSet dataProps = propsRealFormat2PropsDBFormat(props);
         try{
            if(_accessor.isDataPropsInfoExist(dataProps, pod, this._dataStoreId, this._dataStoreMgrId)){
               return true;
            }
         }catch(DataStoreException sse){
        	 LogWrapper.writeSystemLogDebug("exception type [" + sse.getName() + "] is caught. [Error message]: " + sse.getMessage());
         }
      }
      return false;
   }
   
   /**
    * Returns matching data newest first, or null rather than an empty list when nothing matches.
    * Errors for one id are logged and skipped.
    */
   public List searchData(Map dataProps){
      List list = new LinkedList();
      synchronized(_allDataIds){
         for(ListIterator iter = this._allDataIds.listIterator();iter.hasNext();){
            String pod = (String)iter.next();
            // The props map is converted again on every pass. The converted set does not depend on
            // the id.
            ElemSet ed = propsRealFormat2PropsDBFormat(dataProps);
            try{
               if(_accessor.isDataPropsInfoExist(ed, pod, this._dataStoreId, this._dataStoreMgrId)){
            	  // A match whose data cannot be rebuilt yields null from getDataFromDB and is
            	  // left out of the result.
            	  Data data = getDataFromDB(pod);
            	  if(data != null){
            	      list.add(data);
            	  }
               }
            }catch(DataStoreException sse){
               LogWrapper.writeSystemLogDebug(
                  "exception type [" + sse.getName() + "] is caught. [Error message]: " + sse.getMessage());
            }
         }
      }
      if(list.size() == 0){
    	  return null;
      }
      else{
    	  return list;
      }
   }

   /**
    * Same scan as searchData, but it collects only the matching ids, newest first, and returns
    * null when there are none.
    */
   public List searchDataIds(Map dataProps){
      List list = new LinkedList();
      synchronized(_allDataIds){
         for(ListIterator iter = this._allDataIds.listIterator(); iter.hasNext();){
            String pod = (String)iter.next();
            ElemSet ed = propsRealFormat2PropsDBFormat(dataProps);
            try{
               if(_accessor.isDataPropsInfoExist(ed, pod, this._dataStoreId, this._dataStoreMgrId)){
                  list.add(pod);
               }
            }catch(DataStoreException sse){
               LogWrapper.writeSystemLogDebug(
                  "exception type [" + sse.getName() + "] is caught. [Error message]: " + sse.getMessage());
            }
         }
      }
      if(list.size() == 0){
    	  return null;
      }
      else{
    	  return list;
      }
   }

   public String getDataStoreId(){
       return this._dataStoreId;
   }

	/**
	 * Returns one property map per readable id, newest first. Ids that throw are skipped, so
	 * positions in the result need not match positions in the id list.
	 */
	public List getDataPropsOfAllData(List propNames){
		List list = new LinkedList();
	    synchronized(_allDataIds){
	        for(Iterator iter = this._allDataIds.listIterator(); iter.hasNext();){
	            String pod = (String)iter.next();
	            try{
	                list.add(getDataProps(pod, propNames));
	            }catch(DataStoreException sse){
	            	sse.printStackTrace();
	               LogWrapper.writeSystemLogDebug(
	                  "exception type [" + sse.getName() + "] is caught. [Error message]: " + sse.getMessage());
	            }
	        }
	    }
	    return list;
	}

    /**
     * Reads only the named properties, lets modifyDataItems adjust them, then converts them into a
     * key-to-value map.
     */
    public Map getDataProps(String dataId, List propNames) throws DataStoreException{
        if(dataId == null){
        	throw new NullPointerException("ERROR: dataId cannot be null!");
        }
        ElemSet dataProps = null;
		dataProps = _accessor.getDataPropsInfo(propNames, dataId, this._dataStoreId, this._dataStoreMgrId);
		modifyDataItems(dataId, dataProps);
        return propsDBFormat2PropsRealFormat(dataProps);
    }

    /**
     * Builds "{...}" in insertion order. For example, adding a and then b gives the list [b, a]
     * and the output "{a,b}". An empty store gives "{}".
     */
    public String toString(){
		String message = "{";
		synchronized(_allDataIds){
			// The inner while drains the iterator, so the body of the for loop runs at most once.
			for(ListIterator iter = this._allDataIds.listIterator(_allDataIds.size()); iter.hasPrevious();){
				if(iter.hasPrevious()){
					message = message + iter.previous();
				}

				while(iter.hasPrevious()){
					message = message + "," + iter.previous();
				}
			}
		}
		message = message + "}";
		return message;
    }
    
	/**
	 * DB のデータプロパティ(key,Elem.value)形式をpropertiesへ変換する。
	 * @param dataProps 
	 * @return propsRealFormat
	 */
    protected Map propsDBFormat2PropsRealFormat(ElemSet dataProps){
        if(dataProps == null){
        	return null;
        }
        // Keyed by each element's key, so an element with a repeated key overwrites the earlier
        // entry.
        Map props = new HashMap();
        for(Iterator i = dataProps.iterator(); i.hasNext();){
            Elem elem = (Elem)i.next();
            props.put(elem.getKey(), this._dataFactory.restoreDataProperty(elem));
        }
        return props;
    }

	/**
	 * properties のデータプロパティをDB 保存用の(Elem.key, Elem.value)形式へ変換する。
	 * @param props 
	 * @return dataProps
	 */
    protected ElemSet propsRealFormat2PropsDBFormat(Map props){
        // A null map becomes a null ElemSet, which the search and exists methods then pass to the
        // Accessor as is.
        if(props == null){
        	return null;
        }
        ElemSet resultData = new ElemSet();
        for(Iterator iter = props.entrySet().iterator(); iter.hasNext();){
            Map.Entry me = (Map.Entry)iter.next();
            // Map keys must be Strings, or the cast throws ClassCastException.
            String key = (String)me.getKey();
            Object value = me.getValue();
            Elem elem = this._dataFactory.collectDataPropertyInfo(key, value);
            try{
            	// An element the set rejects is printed and left out. Conversion carries on with
            	// the remaining entries.
            	resultData.addElem(elem);
            }catch(DataStoreException sse){
            	sse.printStackTrace();
            }
        }
        return resultData;
    }    

    /**
     * Creates the store's own record, holding the current id list. restoreDataStore and recover
     * call it when no record exists.
     */
    protected void addDataStoreInfoToDB(DataStore dataStore) throws DataStoreException{
        ElemSet dataStoreInfo = collectDataStoreInfo(dataStore);
        _accessor.addDataStoreInfo(dataStoreInfo, this._dataStoreId, this._dataStoreMgrId);
    }

    /**
     * Synchronized on _allDataIds, the lock its callers take first, so snapshots of the list taken by
     * concurrent callers are written one at a time.
     */
    protected void updateDataStoreInfoToDB(DataStore dataStore) throws DataStoreException{
        synchronized(_allDataIds){
            ElemSet dataStoreInfo = collectDataStoreInfo(dataStore);
            _accessor.updateDataStorePropsInfo(dataStoreInfo, this._dataStoreId, this._dataStoreMgrId); 
        }
    }

    /**
     * Loads the id list from storage. If nothing comes back, whether because no record exists or
     * because reading failed, a new store record is written with the empty list.
     */
    protected void restoreDataStore(){
        List allDataId;
        synchronized(_allDataIds){
        	// Cleared first, so that ids from before the restore never mix with the loaded ones.
        	this._allDataIds.clear();
        	allDataId = null;
		}

        try{
            allDataId = restoreIdListFromDB();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        if(allDataId == null){
			try{
			    this.addDataStoreInfoToDB(this);
			}catch(DataStoreException sse){
				LogWrapper.writeSystemLogDebug("exception type [" + sse.getName() + "] is caught. [Error message]: " + sse.getMessage());
			}		    
		}
		else{
			synchronized(_allDataIds){
	            // The loaded list is appended as stored. Its head-to-tail order was saved by
	            // collectDataStoreInfo, so the original order comes back.
	            this._allDataIds.addAll(allDataId);
	        }		    
		}
    }

    /**
     * Writes a new record built from all properties of the Data. The store's id list is not
     * touched here.
     */
    protected void addDataInfoToDB(Data data) throws DataStoreException{
        ElemSet dataInfo = _dataFactory.collectDataInfo(data); 
        String dataId = data.getDataID();
        _accessor.addDataInfo(dataInfo, dataId, this._dataStoreId, this._dataStoreMgrId);
    }

    protected void updateDataInfoToDB(String dataId, ElemSet dataInfo) throws DataStoreException{
        this._accessor.updateDataPropsInfo(dataInfo, dataId, this._dataStoreId, this._dataStoreMgrId);
    }

    /**
     * Storage errors propagate to the caller, while a failure in the factory only prints and
     * returns null. getData and getAllData handle these two cases differently.
     */
    protected Data getDataFromDB(String dataId) throws DataStoreException{
        ElemSet dataInfo = this._accessor.getDataAllPropsInfo(dataId, this._dataStoreId, this._dataStoreMgrId);
        // cleanDataItems and addExtraDataItems are empty here. They let a subclass edit the raw
        // items before the factory sees them.
        cleanDataItems(dataInfo);
        addExtraDataItems(dataId, dataInfo);
        Data data = null;
        try{
            data = _dataFactory.restoreData(dataInfo);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return data;
    }  

    /**
     * No-op hook, called on every full read before the data is rebuilt.
     */
    protected void cleanDataItems(ElemSet dataItems){
    }

    /**
     * No-op hook, called on partial reads in getDataProps before conversion.
     */
    protected void modifyDataItems(String dataId, ElemSet dataProps){
    }

    /**
     * No-op hook, called on every full read after cleanDataItems.
     */
    protected void addExtraDataItems(String dataId, ElemSet props){
    }

    protected void removeRubbishDataList(LinkedList rubbishDataIdList){
        // Each removal saves the id list again, so n bad ids cause n writes of the store record.
        for(int i = 0; i < rubbishDataIdList.size(); i++){
            String rubbishDataId = (String)rubbishDataIdList.get(i);
            removeRubbishData(rubbishDataId);
        }
    }

    /**
     * Takes no lock of its own. The callers in this class, getData and getAllData, call it while
     * holding the _allDataIds monitor.
     */
    protected void removeRubbishData(String dataId){
        try{
            this._allDataIds.remove(dataId);
            updateDataStoreInfoToDB(this);
        }catch(Exception qx){
            qx.printStackTrace();
        }
    }
    
	/**
	 * Converts the whole id list, head to tail, into one element under TAG_DATA_ID_LIST. The
	 * conversion runs under the lock so the snapshot is consistent.
	 */
	protected ElemSet collectDataStoreInfo(DataStore dataStore){
	    ElemSet dataStoreInfo = new ElemSet();
	    Elem elemDataIdList;
	    
		synchronized(_allDataIds){
            elemDataIdList = TypeConverter.object2Elem(DataStoreConsts.TAG_DATA_ID_LIST, this._allDataIds);
		}

	    try{
            // If adding the element fails, the error is only printed and an empty set is returned.
            // That empty set would then be written as the store record.
            dataStoreInfo.addElem(elemDataIdList);
        }catch(DataStoreException sse){
        	sse.printStackTrace();
        }

        return dataStoreInfo;
	}    

	private LinkedList restoreIdListFromDB(){
        LinkedList dataIDList = null;
        List tags = new LinkedList();
        tags.add(DataStoreConsts.TAG_DATA_ID_LIST);
        ElemSet dse = null;
        try{
            // A missing store gives null without printing anything. Other DataStoreExceptions are
            // printed and also give null.
            dse = this._accessor.getDataStorePropsInfo(tags ,this._dataStoreId, this._dataStoreMgrId);
        }catch(DataStoreException e){
        	if(e.getType() != DataStoreExceptionType.DATASTORE_NOT_FOUND){
        		e.printStackTrace();
        	}
        }catch(Exception others){
            // Any other exception runs recover() and then reads the record once more. If the
            // second read fails, the result is null.
            others.printStackTrace();
            
            //recover data store
            recover();
            
            //re-read the data store info after recovery
            try{
                dse = this._accessor.getDataStorePropsInfo(tags ,this._dataStoreId, this._dataStoreMgrId);
            }catch(DataStoreException sse){
                sse.printStackTrace();
            }
        }

        if(dse == null){
            return null;
        }
		// The stored element must convert back to a LinkedList, or the cast throws.
		dataIDList = (LinkedList)TypeConverter.elem2Object(dse.getElem(DataStoreConsts.TAG_DATA_ID_LIST));
		return dataIDList;
	}
    
	/**
	 * Returns false if the id is already locked. The lock is not reentrant, so a second lock from
	 * the same caller also gives false. Unknown ids throw DATA_NOT_FOUND.
	 */
	public boolean lockData(String dataId) throws DataStoreException{
	    boolean locked = false;
		boolean existFlag = false;
		
		synchronized(_allDataIds){
	        // The id is checked under the list monitor, but the lock is taken after that monitor
	        // is released, so the id may be removed in between.
	        if(this._allDataIds.contains(dataId)){
	        	existFlag = true;
	        }
		}
        if(existFlag){
            locked = _dataLocker.lock(dataId);
        }
        else{
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "Data [" + dataId + "] is not found!");
        }
        return locked;
    }


    /**
     * The lock is released before the existence check, so an unknown id is still unlocked before
     * DATA_NOT_FOUND is thrown.
     */
    public void unlockData(String dataId) throws DataStoreException{
        _dataLocker.unlock(dataId);
        synchronized(_allDataIds){
	        if(!this._allDataIds.contains(dataId)){
	            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "Data [" + dataId + "] is not found!");
	        }
        }
    }
    
    public void recover(){
        this.recover(null);
    }    
    
    /**
     * Rebuilds the id list from the valid ids that purgeRubbishData reports. Surviving old ids
     * keep their order, and new valid ids go to the head. For example, old [c, b, a] and valid [a,
     * c, d] give [c, a], then [d, c, a].
     */
    protected void recover(Map initProperties){
        LinkedList oldDatas = new LinkedList();
        // 回復前の AllDataIdsをコピー
        oldDatas.addAll(this._allDataIds);
        List validData;

        synchronized(_allDataIds){
        	this._allDataIds.clear();
        	validData = null;
		}

        try{
            validData = this._accessor.purgeRubbishData(this._dataStoreId, this._dataStoreMgrId, initProperties);
        }catch(DataStoreException e){
			// With no store in storage, a new record is written with the now-empty list, and the
			// store stays empty.
			if(e.getType().equals(DataStoreExceptionType.DATASTORE_NOT_FOUND)){
				try{
				    this.addDataStoreInfoToDB(this);
				}catch(DataStoreException sse){
					sse.printStackTrace();
				}
				return;
			}
			e.printStackTrace();
			synchronized(_allDataIds){
				// On any other purge error, the ids from before recovery are put back unchanged.
				this._allDataIds.addAll(oldDatas);
			}
			return;
        }
        
        // 回復前とあるDataIDを両方存在する場合、今回の回復リストに追加する。
        for(Iterator i = oldDatas.listIterator(); i.hasNext();){
            String id = (String)i.next();
            // An old id that is no longer valid is dropped here, since only ids the purge reports
            // are kept.
            if(validData.contains(id)){
                synchronized(_allDataIds){
                	this._allDataIds.add(id);
                }
            }
		}
		
        // データベース内に存在する、DataIDで、回復前にすでに削除されたものを回復する
		if(this._allDataIds.size() != validData.size()){
		    // This pass only runs when the sizes differ. It adds valid ids missing from the old
		    // list at the head, so they appear as the newest data.
		    for(Iterator j = validData.listIterator(); j.hasNext();){
		        String validDataId = (String)j.next();
		        if(!this._allDataIds.contains(validDataId)){
		            synchronized(_allDataIds){
			            this._allDataIds.addFirst(validDataId);
		            }
		        }
		    }
	    }
		
        // The rebuilt list is saved. If the store record is missing, it is created instead. Any
        // other failure surfaces as a RuntimeException.
        try{
            // data store情報を更新する
            updateDataStoreInfoToDB(this);
        }catch(DataStoreException sse){
			if(sse.getType() != DataStoreExceptionType.DATASTORE_NOT_FOUND){
				sse.printStackTrace();
				throw new RuntimeException(sse.getMessage());
			}

			try{
				this.addDataStoreInfoToDB(this);
			}catch(DataStoreException ex){
				ex.printStackTrace();
			}
        }
    }    

	/**
	 * 初期化し、中身を空にする。
	 */
    public void initialize(){

	    // The whole teardown holds the list monitor. Java monitors are reentrant, so the
	    // synchronized blocks inside removeData do not deadlock.
	    synchronized(_allDataIds){
	        // removeData が _allDataIds から要素を削除するため、コピーを走査する
	        LinkedList dataIds = new LinkedList(this._allDataIds);
	        for(int i = 0; i < dataIds.size(); i++){
	            String dataId = (String)dataIds.get(i);
	            try{
	                // Each call deletes that id's record and saves the list again. Errors are
	                // ignored so that the remaining ids are still removed.
	                removeData(dataId);
	            }catch(Exception qx){
	            }
	        }
	        // Clears any ids that removeData failed to take out, so the list ends empty in every
	        // case.
	        this._allDataIds.clear();
	    }

	    try{
	        // A final save, so the stored id list is empty even if the last removeData failed
	        // before saving.
	        updateDataStoreInfoToDB(this);
	    }catch(DataStoreException e){
	        e.printStackTrace();
	    }
    }

	/**
	 * DB からデータストアを復元する。
	 */
    public void restore(){
        restoreDataStore();
    }

    /**
     * DataStoreにデータの登録個数を返す。
     * @return　データのサイズ
     */
    public int size(){
    	synchronized(_allDataIds){
    		return this._allDataIds.size();
    	}
    }

    /**
     * A plain set of locked ids, guarded by the DataLocker's own monitor rather than the list
     * monitor.
     */
    static class DataLocker{
        private LinkedList _dataIds = new LinkedList();

        synchronized boolean lock(String dataId){
            if(this._dataIds.contains(dataId)){
                return false;
            }
            else{
                // Returns true only when the id was not already held. This is what makes lockData
                // a try-lock.
                this._dataIds.add(dataId);
                return true;
            }
        }

        /**
         * Unlocking an id that is not held does nothing.
         */
        synchronized void unlock(String dataId){
            this._dataIds.remove(dataId);
        }
    }
}
