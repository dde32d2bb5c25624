/*
 * Keeps an ordered in-memory list of data ids as the index of a data store, and hands the actual
 * storage of each item, and of the store's own record, to an Accessor. A DataFactory converts
 * between Data objects or property maps and the ElemSet form the accessor stores. Write methods
 * change the id list first, then write the item, then rewrite the store record, which holds the
 * whole id list, through updateDataStoreInfoToDB. Read methods check the list and load items
 * through getDataFromDB, dropping ids whose load throws. Every access to the list synchronizes on
 * _allDataIds itself, and a separate DataLockTable gives advisory per-id locks. restore must run
 * first to fill the list from storage; before that, lookups find nothing.
 */
package jp.co.velralio.xgp.common.datastore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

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
 * The constructor sets none of the fields, so subclasses must assign the ids, _accessor and
 * _dataFactory before any method that reaches storage is called.
 */
abstract class AbstractDataStore implements DataStore {
    /**
     * Passed, together with _dataStoreMgrId, to every accessor call to address this store's
     * records.
     */
    protected String _dataStoreId = null;
    /**
     * addData puts new ids at the head, so the list runs newest to oldest. The list object is also
     * the monitor for every read or write of it, and its contents are persisted as the
     * TAG_DATA_ID_LIST element of the store record.
     */
    protected LinkedList _allDataIds = new LinkedList();
    protected Accessor _accessor = null;
    protected DataFactory _dataFactory = null;
    /**
     * Independent of the id list: the locks held here are not cleared by removeData, initialize or
     * recover.
     */
    private DataLockTable lockTable = new DataLockTable();
    protected String _dataStoreMgrId = null;
    
    /**
     * Holds the set of locked ids in a list, with both methods synchronized on the table. No owner
     * is recorded, so any caller can unlock any id. A second tryLock on a held id returns false
     * even for the same caller.
     */
    static final class DataLockTable{
    	private LinkedList lockedDataIds = new LinkedList();
    	
    	/**
    	 * Because the method is synchronized, the contains check and the add are one step, so only
    	 * one of two concurrent callers for the same id gets true.
    	 */
    	final synchronized boolean tryLock(String dataId){
    		if(lockedDataIds.contains(dataId)){
    			return false;
    		}else{
    			lockedDataIds.add(dataId);
    			return true;
    		}
    	}
    	
    	/**
    	 * Removing an id that is not locked leaves the table unchanged.
    	 */
    	final synchronized void unlock(String dataId){
    		lockedDataIds.remove(dataId);
    	}
    				
    }
    
    public AbstractDataStore() {
    }

    /**
     * The id is reserved in the list, then the item is written, then the store record is
     * rewritten. If the write reports DATA_ALREADY_EXIST, removeData clears the old record, the id
     * is reserved again and the write is retried once. Any failure along the way ends in
     * removeData and a DataStoreException of type DATA_ALREADY_EXIST.
     */
    public void addData(Data data) throws DataStoreException {

        if (data == null) {
            throw new NullPointerException("ERROR: the value of data canot be null!");
        }
        
        String dataID = data.getDataID();

        // 在底层持久化之前就更新allDataIds
        synchronized (_allDataIds) {
        	// The duplicate check and the insert sit in one synchronized block, so two concurrent
        	// adds of the same id cannot both pass.
        	if (_allDataIds.contains(dataID)) {
                throw new DataStoreException(DataStoreExceptionType.DATA_ALREADY_EXIST, "error dataId: " + dataID);
            }
        	// Head insertion gives newest-first order; readers that walk from the tail return
        	// oldest first.
        	_allDataIds.addFirst(dataID);
        }
        
        try{
            try { 
                addDataInfoToDB(data);
                
            } catch (DataStoreException e) {
                System.out.println("[addData] Failed to addDataInfoToDB: " + dataID);
                e.printStackTrace();
            
                try{
                    // removeData drops the id from the list, rewrites the store record and asks
                    // the accessor to delete any partial record. If it throws, the error is only
                    // printed.
                    removeData(dataID);
                }catch(Throwable e1){
                    System.out.println("[addData] Failed to removeData1: " + dataID);
                    e1.printStackTrace(); 
                }
                
                // After the stale record has been removed, the id is put back and the write is
                // tried a second time. If that write also fails, the outer catch handles it.
                if(e.getType().equals(DataStoreExceptionType.DATA_ALREADY_EXIST)){
                    synchronized (_allDataIds) {
                        if(!_allDataIds.contains(dataID))
                            _allDataIds.addFirst(dataID);
                    }
                    
                    // 再次向数据仓中添加此数据
                    addDataInfoToDB(data);
                }else{
                    throw e;
                }
            }
            
            // Runs only after the item write succeeded, so the persisted id list never names an
            // item whose write failed here.
            updateDataStoreInfoToDB(this);
        } catch (Throwable ex) {
            // 此处出异常要同步回滚allDataIds
            System.out.println("[addData] Failed to addData: " + dataID);
            ex.printStackTrace();
            
            try{
                // If the inner path already removed the id, this call throws DATA_NOT_FOUND, which
                // is caught and printed.
                removeData(dataID);
            }catch(Throwable e2){
                System.out.println("[addData] Failed to removeData2: " + dataID);
                e2.printStackTrace();
            }
            // Whatever the cause, the caller sees DATA_ALREADY_EXIST with the cause's message, so
            // the type alone does not tell a duplicate from a storage failure.
            throw new DataStoreException(
                DataStoreExceptionType.DATA_ALREADY_EXIST, ex.getMessage());
        }
    }

    /**
     * For a listed id, the result is whatever the accessor's delete returns. For an unlisted id,
     * the accessor delete is still attempted, with any failure ignored, so a record left behind
     * without an id gets cleared, and then DATA_NOT_FOUND is thrown.
     */
    public boolean removeData(String dataId) throws DataStoreException {

        if (dataId == null) {
            throw new NullPointerException("ERROR: dataId cannot be null!");
        }
        
        boolean b = false;

        // 先从allDataIds中删除，之后再在底层删除数据
        synchronized(_allDataIds) {
            b = _allDataIds.remove(dataId);
        }
        
        if (b) {
            // The store record is rewritten before the item is deleted, so the persisted list no
            // longer names the id even if the accessor delete then throws.
            updateDataStoreInfoToDB(this);
            
            return _accessor.removeDataInfo(dataId, _dataStoreId, _dataStoreMgrId);
        }else{
            try {
                _accessor.removeDataInfo(dataId, _dataStoreId, _dataStoreMgrId);
            } catch (Throwable ex) {    
                // 对不存在的数据删除 
            }
            
            throw new DataStoreException(
                DataStoreExceptionType.DATA_NOT_FOUND, 
                "ERROR: There is no such a data [" + dataId + "] in datastore [" 
                   + _dataStoreId + "] !", dataId);
        }
    }

    /**
     * Each id is handled on its own. Unknown ids are collected instead of ending the loop, and the
     * store record is rewritten once in the finally block. Example: [a, x, b] with x unknown
     * removes a and b, then throws DATA_SET_NOT_FOUND carrying [x].
     */
    public void removeSubset(List dataIds) throws DataStoreException {
        if (dataIds == null) {
            throw new NullPointerException("dataIds cannot be null.");
        }

        LinkedList missedIds = new LinkedList();

        try {
            ListIterator li = dataIds.listIterator();
            while (li.hasNext()) {
                // A non-String element throws ClassCastException and ends the loop; ids removed
                // before it stay removed, and the finally block still rewrites the store record.
                String dataId = (String) li.next();
                try {
                    boolean b = false;
                    synchronized(_allDataIds) {
                        b = _allDataIds.remove(dataId);
                    }
                    
                    if (b) {
                        _accessor.removeDataInfo(dataId,
                            _dataStoreId, _dataStoreMgrId);
                    }else{
                        throw new DataStoreException(
                            DataStoreExceptionType.DATA_NOT_FOUND, 
                            "ERROR: There is no such a data [" + dataId 
                               + "] in datastore [" + _dataStoreId + "] !", dataId);
                    }
                } catch (DataStoreException e) {
                    // Accessor failures of any other type are dropped: the id has already left the
                    // list, so it counts as removed.
                    if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
                        missedIds.add(dataId);
                    }
                }
            }
        } finally {
            updateDataStoreInfoToDB(this);
        }
        
        if (!missedIds.isEmpty()) {
            throw new DataStoreException(
                DataStoreExceptionType.DATA_SET_NOT_FOUND, 
                "ERROR: the data set to be removed specified by dataIds {" 
                   + missedIds + "} does not exist!", missedIds);
        }
    }

    /**
     * Returns null for an unlisted id without touching storage. If the load throws, the id is
     * dropped and null is returned. If the factory cannot restore the item, getDataFromDB returns
     * null and the id stays listed.
     */
    public Data getData(String dataId) {

        if (dataId == null) {
            throw new NullPointerException("ERROR: dataId cannot be null!");
        }

        boolean b = false;
        synchronized(_allDataIds) {
            b = _allDataIds.contains(dataId);
        }
        
        if(b == false)
        	return null;
        
        Data data = null;
        try {
            data = getDataFromDB(dataId);
        } catch (Exception ex) {
            System.out.println("Failed to getData: " + dataId);
            ex.printStackTrace();

            // 读取失败的数据从数据仓中移除
            synchronized(_allDataIds) {
                // removeRubbishData takes no lock of its own, so it runs inside this block.
                removeRubbishData(dataId);
                System.out.println("The data has been removed from datastore"
                    + ".xml: " + dataId);
            }
        }
        
        return data;
    }

    /**
     * Walks from the tail, so items come oldest first. The whole pass holds the list lock, so adds
     * and removes wait until every item has been read. Items the factory could not restore come
     * back as null and are skipped, but their ids stay listed.
     */
    public List getAllData() {
        LinkedList data = new LinkedList();
        
        LinkedList rubbishDataIds = new LinkedList();
        
        synchronized(_allDataIds) {
            ListIterator li = _allDataIds.listIterator(_allDataIds.size());
            while (li.hasPrevious()) {
                String dataId = (String) li.previous();
                Data aData = null;
                
                try {
                	aData = getDataFromDB(dataId);
                }catch(Exception e){
                	e.printStackTrace();
                	
                	// Ids are only collected here, because removing them during the walk would
                	// make the next previous() call throw ConcurrentModificationException.
                	rubbishDataIds.add(dataId);
                	
                	continue;
                }
               
                if (aData != null) {
                    data.add(aData);
                }
            }
            
            // Each removal rewrites the store record. The lock is reentrant, so the nested
            // synchronization in updateDataStoreInfoToDB does not block.
            removeRubbishDataList(rubbishDataIds);
        }
        
        return data;
    }
    
    /**
     * Returns a new list in oldest-first order, so changes to it do not reach the store.
     */
    public List getAllDataIds() {
        LinkedList dataIds = new LinkedList();
    
        synchronized(_allDataIds) {
            ListIterator li = _allDataIds.listIterator(_allDataIds.size());
            while (li.hasPrevious()) {
                String dataId = (String) li.previous();
                dataIds.add(dataId);
            }
        }
        return dataIds;
    }

    /**
     * Converts only the given properties and writes them to the existing record. The id list is
     * not checked, so how an unknown id is treated is left to the accessor.
     */
    public void updateData(String dataId, Map dataProps) 
        throws DataStoreException {

        if (dataId == null) {
            throw new NullPointerException("ERROR: dataId cannot be null!");
        }
        
        if (dataProps == null) {
            throw new NullPointerException("ERROR: dataProps cannot be null!");
        }

        ElemSet dbKeySet = null;
        dbKeySet = propsRealFormat2PropsDBFormat(dataProps);        
        _accessor.updateDataPropsInfo(dbKeySet, dataId, _dataStoreId, 
            _dataStoreMgrId);
    }

    /**
     * Rewrites the record with the full property set the factory collects from the object, through
     * the overridable updateDataInfoToDB.
     */
    public void updateData(Data data) throws DataStoreException {
        if (data == null) {
            throw new NullPointerException("ERROR: data cannot be null!");
        }
        
        ElemSet dataInfo = _dataFactory.collectDataInfo(data);
        updateDataInfoToDB(data.getDataID(), dataInfo);
    }

    /**
     * A null list does nothing. DATA_NOT_FOUND failures are collected, and any other failure is
     * rethrown at once. Example: [a, b, c] with b failing for another reason leaves a updated and
     * c untouched.
     */
    public void updateDataSet(List dataSet) throws DataStoreException {
        if (dataSet == null)
            return;
        
        LinkedList missedIds = new LinkedList();

        ListIterator li = dataSet.listIterator();
        
        while (li.hasNext()) {
            Data data = (Data) li.next();
            try {
                updateData(data);
            } catch (DataStoreException e) {
                if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
                    missedIds.add(data.getDataID());
                }else{
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        
        if (!missedIds.isEmpty()) {
            throw new DataStoreException(
                DataStoreExceptionType.DATA_SET_NOT_FOUND,
                "ERROR: the data set to be updated specified by dataIds {" 
                   + missedIds + "} does not exist!", missedIds);
        }
    }

    /**
     * Answers from the in-memory list only, without reading storage.
     */
    public boolean exists(String dataId) {
        if (dataId == null) {
            throw new NullPointerException(
                "ERROR: the value of dataId can not be null!");
        }

        boolean b = false;
        synchronized(_allDataIds) {
            b = _allDataIds.contains(dataId);
        }
        
        return b;
    }

    /**
     * An empty dataIds list returns true, since containsAll of nothing holds.
     */
    public boolean exists(List dataIds) {
        if (dataIds == null) {
            throw new NullPointerException(
                "ERROR: the value of dataIds can not be null!");
        }

        synchronized(_allDataIds) {
            return _allDataIds.containsAll(dataIds);
        }        
    }

    /**
     * Returns true at the first listed id, taken newest first, for which the accessor reports the
     * given properties. An empty store returns false. An accessor failure ends the search with a
     * RuntimeException, unlike the other search methods, which log it and go on.
     */
    public boolean exists(Map dataProps) {
        if (dataProps == null) {
            throw new NullPointerException(
                    "ERROR: the value of dataProps can not be null!");
        }
        
        ElemSet dbKeySet = null;
        
        boolean retValue = false;
        synchronized(_allDataIds) {
            ListIterator li = _allDataIds.listIterator();
            
            while (li.hasNext()) {
                String dataId = (String) li.next();
                // The conversion depends only on dataProps, so every iteration builds the same
                // set.
                dbKeySet = propsRealFormat2PropsDBFormat(dataProps);
                try {
                    if (_accessor.isDataPropsInfoExist(dbKeySet, dataId, 
                        _dataStoreId, _dataStoreMgrId)) {
                        retValue = true;
                        break;
                    }
                } catch (DataStoreException e) {
                    e.printStackTrace();
                    throw new RuntimeException("exception type [" + e.getName() 
                        + "] is caught. [Error message]: " + e.getMessage());
                }
            }
        }
        
        return retValue;
    }

    /**
     * Searches the ids given by the caller, which need not be in the list, and holds no lock. An
     * id whose check throws is logged and counts as a non-match.
     */
    public boolean exists(Map dataProps, List dataIds) {
        if (dataIds == null) {
            throw new NullPointerException(
                "ERROR: the value of dataIds can not be null!");
        }

        if (dataProps == null) {
            throw new NullPointerException("ERROR: dataProps cannot be null!");
        }

        boolean retValue = false;
        ElemSet dbKeySet = null;
        ListIterator li = dataIds.listIterator();

        while (li.hasNext()) {
            String dataId = (String) li.next();
            dbKeySet = propsRealFormat2PropsDBFormat(dataProps);
            try {
                if (_accessor.isDataPropsInfoExist(dbKeySet, dataId,
                    _dataStoreId, _dataStoreMgrId)) {
                    retValue = true;
                    break;
                }
            } catch (DataStoreException e) {
                e.printStackTrace();
                LogWrapper.writeSystemLogDebug("exception type [" + e.getName()
                    + "] is caught. [Error message]: " + e.getMessage());
            }
            
        }
        
        return retValue;
    }

    /**
     * Results come newest first, the reverse of getAllData. Items that match but cannot be
     * restored are left out. Accessor failures skip that id.
     */
    public List searchData(Map dataProps) {
        LinkedList data = new LinkedList();
        ElemSet dbKeySet = null;

        synchronized(_allDataIds) {
            ListIterator li = _allDataIds.listIterator();

            while (li.hasNext()) {
                String dataId = (String) li.next();
                dbKeySet = propsRealFormat2PropsDBFormat(dataProps);
                try {
                    boolean b = _accessor.isDataPropsInfoExist(dbKeySet, dataId, 
                        _dataStoreId, _dataStoreMgrId); 
                    if (b) {
                        Data aData = getDataFromDB(dataId);
                        if (aData != null) {
                            data.add(aData);
                        }
                    }
                } catch (DataStoreException e) {
                    e.printStackTrace();
                    LogWrapper.writeSystemLogDebug("exception type ["
                        + e.getName() + "] is caught. [Error message]: " 
                        + e.getMessage());
                }
            }
        }

        // With no match the result is null, not an empty list, so callers must check for null.
        if (data.size() == 0) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * Same walk as searchData, but collects only the ids, newest first, and does not load the
     * items.
     */
    public List searchDataIds(Map dataProps) {
        LinkedList dataIds = new LinkedList();
        ElemSet dbKeySet = null;

        synchronized(_allDataIds) {
            ListIterator li = _allDataIds.listIterator();

            while (li.hasNext()) {
                String dataId = (String) li.next();
                dbKeySet = propsRealFormat2PropsDBFormat(dataProps);
                try {
                    if (_accessor.isDataPropsInfoExist(dbKeySet, dataId,
                        _dataStoreId, _dataStoreMgrId)) {
                        dataIds.add(dataId);
                    }
                } catch (DataStoreException e) {
                    e.printStackTrace();
                    LogWrapper.writeSystemLogDebug("exception type ["
                        + e.getName() + "] is caught. [Error message]: " 
                        + e.getMessage());
                }
            }
        }

        // no match returns null rather than an empty list
        if (dataIds.size() == 0) {
            return null;
        } else {
            return dataIds;
        }
    }

    public String getDataStoreId() {
        return _dataStoreId;
    }

    /**
     * Returns one map per id, newest first. Ids whose lookup throws are skipped, so positions do
     * not line up with the id list.
     */
    public List getDataPropsOfAllData(List propNames) {
        LinkedList propList = new LinkedList();

        synchronized(_allDataIds) {
            Iterator itr = _allDataIds.listIterator();
            while (itr.hasNext()) {
                String dataId = (String) itr.next();
                try {
                    Map props = getDataProps(dataId, propNames);
                    propList.add(props);
                } catch (DataStoreException e) {
                    e.printStackTrace();
                    LogWrapper.writeSystemLogDebug("exception type ["
                            + e.getName() + "] is caught. [Error message]: " 
                            + e.getMessage());
                }
            }
        }
        
        return propList;
    }

    /**
     * Does not check the id list. The accessor result passes through the modifyDataItems hook
     * before it is converted to a name-to-value map.
     */
    public Map getDataProps(String dataId, List propNames) 
        throws DataStoreException {

        if (dataId == null) {
            throw new NullPointerException("ERROR: dataId cannot be null!");
        }

        ElemSet info = null;
        info = _accessor.getDataPropsInfo(propNames, dataId, 
            _dataStoreId, _dataStoreMgrId);
        
        // 为在此做数据兼容的子类提供接口
        modifyDataItems(dataId, info);
        
        return propsDBFormat2PropsRealFormat(info);

    }

    /**
     * Lists ids oldest first. Example: adding a, b, then c gives the list [c, b, a], which prints
     * as "{a,b,c}". An empty store prints "{}".
     */
    public String toString() {
        String strRet = "{";
        
        synchronized(_allDataIds) {
        
            ListIterator li = _allDataIds.listIterator(_allDataIds.size());
            
            if (li.hasPrevious()) {
                strRet += li.previous();
            }
            
            while (li.hasPrevious()) {
                strRet += ("," + li.previous());
            }
        }
        
        return strRet + "}";
    }

    /**
     * Each element's key maps to the value the factory restores from it. If two elements share a
     * key, the later one wins in the HashMap.
     */
    protected Map propsDBFormat2PropsRealFormat(ElemSet dbKeySet) {
        if (dbKeySet == null) {
            return null;
        }

        HashMap props = new HashMap();
        Iterator it = dbKeySet.iterator();
        while (it.hasNext()) {
            Elem elem = (Elem) it.next();
            props.put(elem.getKey(), _dataFactory.restoreDataProperty(elem));
        }

        return props;
    }

    /**
     * An element that addElem rejects is printed and left out, so the set can hold fewer entries
     * than the map.
     */
    protected ElemSet propsRealFormat2PropsDBFormat(Map dataProps) {
        if (dataProps == null) {
            return null;
        }

        ElemSet dbKeySet = new ElemSet();
        Set entries = dataProps.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            Elem elem = _dataFactory.collectDataPropertyInfo(key, value);
            try {
                dbKeySet.addElem(elem);
            } catch (DataStoreException e) {
                e.printStackTrace();
            }
        }

        return dbKeySet;
    }     
    
    /**
     * Creates the store record. Used when loading finds no stored id list, or when the accessor
     * reports the store missing.
     */
    protected void addDataStoreInfoToDB(DataStore ds) 
        throws DataStoreException {
        ElemSet dsInfo = collectDataStoreInfo(ds);
        _accessor.addDataStoreInfo(dsInfo, _dataStoreId, _dataStoreMgrId);
    }
    
    /**
     * Synchronized on the id list so concurrent rewrites of the id list reach the accessor one at a time.
     */
    protected void updateDataStoreInfoToDB(DataStore ds) 
        throws DataStoreException {
        synchronized(_allDataIds) {
            // Callers that already hold the list monitor, such as getData and initialize, can call
            // this because Java monitors are reentrant.
            ElemSet dsInfo = collectDataStoreInfo(ds);
            _accessor.updateDataStorePropsInfo(dsInfo, _dataStoreId, 
                _dataStoreMgrId);
        }
    }
    
    /**
     * A null result from loadDataIdList means no id list could be read. A new store record is then
     * written holding the empty list. Otherwise the stored ids are appended in their stored order.
     * Between the clear and the addAll, the store looks empty to readers.
     */
    protected void restoreDataStore() {
        // 要重新加载数据，先要清理掉已加载的
        synchronized(_allDataIds) {
            _allDataIds.clear();
        }
        
        LinkedList dataIds = null;
        try {
            dataIds = loadDataIdList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (dataIds == null) {
            // 没有读取到数据ID列表时，向底层添加数据仓信息
            try {
                addDataStoreInfoToDB(this);
            } catch (DataStoreException ex) {
                ex.printStackTrace();
                LogWrapper.writeSystemLogDebug("exception type ["
                    + ex.getName() + "] is caught. [Error message]: " 
                    + ex.getMessage());
            }
        } else {
            synchronized(_allDataIds) {
                _allDataIds.addAll(dataIds);
            }
        }
    }
    
    /**
     * Writes only the item record; the id list and the store record are left to addData.
     */
    protected void addDataInfoToDB(Data data) throws DataStoreException {
        ElemSet dataInfo = _dataFactory.collectDataInfo(data);
        String dataId = data.getDataID();
        _accessor.addDataInfo(dataInfo, dataId, _dataStoreId, 
            _dataStoreMgrId);
    }
    
    /**
     * Overridable step behind updateData(Data).
     */
    protected void updateDataInfoToDB(String dataId, ElemSet dataInfo) 
        throws DataStoreException {
        _accessor.updateDataPropsInfo(dataInfo, dataId, 
            _dataStoreId, _dataStoreMgrId);
    }
    
    /**
     * The hooks run in the order clean, then add extras, then restore. A failed restore gives
     * null, while an accessor failure propagates, so getData and getAllData drop an id only when
     * the accessor itself fails.
     */
    protected Data getDataFromDB(String dataId) throws DataStoreException {
        ElemSet info = _accessor.getDataAllPropsInfo(dataId, 
            _dataStoreId, _dataStoreMgrId);

        // 清理底层数据的残留数据项
        cleanDataItems(info);
        
        // 为底层数据添加额外的数据项
        addExtraDataItems(dataId, info);
        
        Data data = null;

        try {
            data = _dataFactory.restoreData(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }
    
    /**
     * Called by getDataFromDB on the raw accessor result, before addExtraDataItems.
     */
    protected void cleanDataItems(ElemSet info) {
        // 空方法，留给子类进行数据兼容的特殊数据清理
    }
    
    /**
     * Called by getDataProps on the partial property set, before conversion to a map.
     */
    protected void modifyDataItems(String dataId, ElemSet info) {
        // 空方法，留给子类进行数据兼容的特殊数据匹配
    }
    
    /**
     * Runs after cleanDataItems, so items added here are not subject to that cleanup.
     */
    protected void addExtraDataItems(String dataId, ElemSet info) {
        // 空方法，留给子类进行数据兼容的需要添加的额外的数据项
    }
    
    /**
     * Each removal rewrites the store record, so n ids cause n writes. Indexed access on a
     * LinkedList walks the list for each index.
     */
    protected void removeRubbishDataList(LinkedList dataIds) {
        for (int i = 0; i < dataIds.size(); i++) {
            removeRubbishData((String)dataIds.get(i));
        }
    }
    
    /**
     * Failures are only printed, so the id can be gone from memory while the persisted list still
     * names it.
     */
    protected void removeRubbishData(String id) {
        
        try {
            _allDataIds.remove(id);
            updateDataStoreInfoToDB(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * DATASTORE_NOT_FOUND silently gives null, and other DataStoreExceptions are printed and also
     * give null. Any other exception triggers recover() and one retry of the read.
     */
    private LinkedList loadDataIdList() {
        LinkedList propNames = new LinkedList();
        propNames.add(DataStoreConsts.TAG_DATA_ID_LIST);
        ElemSet dsPropsInfo = null;
        
        try {
            dsPropsInfo = _accessor.getDataStorePropsInfo(propNames,
                _dataStoreId, _dataStoreMgrId);
        } catch (DataStoreException e) {
            if (e.getType() != 
                DataStoreExceptionType.DATASTORE_NOT_FOUND) {
                e.printStackTrace();
            }    
        } catch (Exception ex) {
            ex.printStackTrace();
            // recover rebuilds the id list from the accessor's purge and rewrites the store
            // record, and the retry then reads that record.
            recover();
            
            try {
                dsPropsInfo = _accessor.getDataStorePropsInfo(propNames,
                     _dataStoreId,  _dataStoreMgrId);
            } catch (DataStoreException ee) {
                ee.printStackTrace();
            }
        }
        
        if (dsPropsInfo == null) {
            return null;
        }
        
        Elem elemDataIds = dsPropsInfo.getElem(DataStoreConsts.TAG_DATA_ID_LIST);
        
        // If the stored element does not convert to a LinkedList, the cast throws.
        // restoreDataStore catches it, keeps a null list and writes a fresh store record.
        LinkedList dataIds = (LinkedList) TypeConverter.elem2Object(elemDataIds);
        
        return dataIds;
    }
    
    /**
     * The set holds one element, the id list under TAG_DATA_ID_LIST, converted while the list lock
     * is held.
     */
    protected ElemSet collectDataStoreInfo(DataStore ds) {
        ElemSet dsInfoElemSet = new ElemSet();
        
        Elem elemDataIds;
        synchronized(_allDataIds) {
            elemDataIds = TypeConverter.object2Elem(
                DataStoreConsts.TAG_DATA_ID_LIST, _allDataIds);
        }
        
        try {
            dsInfoElemSet.addElem(elemDataIds);
        } catch (DataStoreException e) {
            e.printStackTrace();
        }
        
        return dsInfoElemSet;
    }
    
	
	/**
	 * An unlisted id throws DATA_NOT_FOUND; a listed id returns false if it is already locked. The
	 * lock only affects other lockData callers; add, remove and update do not check it.
	 */
	public boolean lockData(String dataId) throws DataStoreException {
		boolean b = false;
		synchronized(_allDataIds) {
			b = _allDataIds.contains(dataId);
		}
		if ( b ){
			return lockTable.tryLock(dataId);	
		}else{
			throw new DataStoreException(
			DataStoreExceptionType.DATA_NOT_FOUND,
				"Data [" + dataId + "] is not found!");
		}
		
	}
	
 
	/**
	 * Releases the lock first and checks the id afterwards, so an unlisted id is still released
	 * before DATA_NOT_FOUND is thrown.
	 */
	public void unlockData(String dataId) throws DataStoreException {
        
		lockTable.unlock(dataId);
         
		synchronized(_allDataIds) {
			if (!_allDataIds.contains(dataId)) {
				throw new DataStoreException(
				DataStoreExceptionType.DATA_NOT_FOUND,
				
				"Data [" + dataId + "] is not found!");
			}
		}
	}
    
    /**
     * Passes a null map, leaving the choice of what to purge to the accessor.
     */
    public void recover() {
        recover(null);
    }
    
    /**
     * Surviving old ids keep their old order, and ids new to the accessor's result go to the head.
     * Example: old [c, b, a] with purge result [a, c, d] gives [c, a], then [d, c, a]. If the
     * store is not found, the list stays empty and a store record is created. On any other purge
     * failure, the old ids are restored unchanged.
     */
    protected void recover(Map ids) {
        LinkedList oldIds = new LinkedList();
        // The copy is needed because the clear below empties the shared list.
        oldIds.addAll(_allDataIds);
        
        synchronized(_allDataIds) {
            _allDataIds.clear();
        }
        
        List newIds = null;
        try {
            newIds = _accessor.purgeRubbishData(_dataStoreId, 
                _dataStoreMgrId, ids); 
        } catch (DataStoreException ex) {
            if (ex.getType().equals(
                DataStoreExceptionType.DATASTORE_NOT_FOUND)) {
                try {
                    addDataStoreInfoToDB(this);
                } catch(DataStoreException e) {
                    e.printStackTrace();
                }
                
                return;
            }
            else {
                ex.printStackTrace();
                newIds = oldIds;
            }
        }
        
        ListIterator li = oldIds.listIterator();
        while (li.hasNext()) {
            String id = (String)li.next();
            if (newIds.contains(id)) {
                synchronized(_allDataIds) {
                    _allDataIds.add(id);    
                }
            }
            
        }
 
        // Equal counts mean every purged id is already listed, so the second pass is skipped.
        if (_allDataIds.size() != newIds.size()) {
            li = newIds.listIterator();  
            while (li.hasNext()) {
                String id = (String)li.next();
                if (!_allDataIds.contains(id)) {
                    synchronized(_allDataIds) {
                        _allDataIds.addFirst(id);    
                    }
                    
                }
            }
        }
        
        try {
            updateDataStoreInfoToDB(this);
        } catch (DataStoreException ex) {
            if (ex.getType() == DataStoreExceptionType.DATASTORE_NOT_FOUND) {
                try {
                    addDataStoreInfoToDB(this);
                } catch(DataStoreException e) {
                    e.printStackTrace();
                }
            } else {
                ex.printStackTrace();
                // Failures other than a missing store reach the caller as a RuntimeException.
                throw new RuntimeException(ex.getMessage());
            }
        }
    }

    /**
     * Deletes every item through removeData while holding the lock. Each deletion rewrites the
     * store record. Failures are printed and the loop goes on, so some records may remain in
     * storage after the list is cleared.
     */
    public void initialize() {
        synchronized(_allDataIds) {
            // removeData removes from _allDataIds, so iterate over a copy
            LinkedList ids = new LinkedList(_allDataIds);
            for (int i = 0; i < ids.size(); i++) {
                try {
                    String id = (String)ids.get(i);
                    removeData(id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            _allDataIds.clear();
        }
        
        try {
            // The last write persists the empty id list even if some deletions failed.
            updateDataStoreInfoToDB(this);
        } catch (DataStoreException ex) {
            ex.printStackTrace();
        }             
    }

    /**
     * Public entry point that reloads the id list from storage. It must run before lookups can
     * find stored items.
     */
    public void restore() {
        restoreDataStore();
    }
    
    /**
     * Counts ids in the list, including any whose items cannot be restored.
     */
    public int size() {
        synchronized(_allDataIds) {
            return _allDataIds.size();
        }
    }

}
