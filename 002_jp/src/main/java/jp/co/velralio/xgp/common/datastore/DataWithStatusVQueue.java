/*
 * Queue of data held as an ordered list of IDs, where each data has a READY or PROCESSING status
 * stored in the database. The IDs being processed are kept twice: in _processingDataIdList and as
 * a data-store property. Construction restores the ID list and the processing list from the
 * database. recover() turns every PROCESSING status back into READY and empties both copies of the
 * processing list. nextData walks _allDataIds from its tail toward its head under that list's
 * lock, removes data whose status is missing and marks the chosen READY data PROCESSING in the
 * cache and the database before loading it.
 */
package jp.co.velralio.xgp.common.datastore;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.data.DataWithStatus;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.TypeConverter;

/*
 * 实现自定义模拟的Data存储机制（模拟数据队列）
 * 详见DataVQueue的说明
 * 本类较DataVQueue增加了数据状态管理：
 * 1.recover() 和 recover(Map recoverProps)
 * 恢复服务时，将处于processing状态的data的状态恢复为ready，统一进行下一轮处理！
 * 2.nextData()
 * 修改取到的数据的状态为processing
 * 3.removeData，在移除数据时需要从正在处理的列表中清除它的id
 */
public class DataWithStatusVQueue extends DataVQueue {

    /**
     * Set only by recoverDataWithWrongStatus. Until then getProcessingDataIds reads the list from
     * the database instead of the cache.
     */
    private boolean recoverDataWithWrongStatus = false;
    
    /**
     * Cached IDs of data in PROCESSING. Every change is made while holding a lock on this list,
     * and restoreDataStore may replace the object with the list read from the database.
     */
    protected LinkedList _processingDataIdList = new LinkedList();

    public DataWithStatusVQueue(String dataStoreMgrId, String dataStoreId, Accessor accessor,
            DataFactory dataFactory, Map dataStoreProps) {
        super(dataStoreMgrId, dataStoreId, accessor, dataFactory, dataStoreProps);
        // restoreDataStore can be overridden, so in subclasses it runs before their own field
        // initialisers and constructor body.
        init();
    }
    
    private void init(){
    	restoreDataStore();
    }
    
    /*
     * 1.执行recover方法（恢复个性化设置中的数据），保存到数据库中
     * 2.执行recoverDataWithWrongStatus方法（恢复数据的状态），保存到数据库中
     */
    public void recover() {
        super.recover();
        recoverDataWithWrongStatus(_allDataIds);
    }
    
    public boolean removeData(String id)
            throws DataStoreException {
    	// Only the cached list changes here; this method does not rewrite the stored processing
    	// list.
    	synchronized (_processingDataIdList) {
    		_processingDataIdList.remove(id);
		}
        return super.removeData(id);
    }
    
    /* 
     * 获得当前正在处理的数据ID列表
     * 注意：
     * 1.已通过recover方法初始化了数据状态的才返回本地的缓存列表；
     * 2.否则，返回数据库中存放的列表
     */
    public List getProcessingDataIds() {
       List processingDataIds = null;
       // Before recovery a fresh list read from the database is returned. After recovery the live
       // cached list itself is returned, so callers see later changes to it.
       if(!recoverDataWithWrongStatus){
    	   processingDataIds = getProcessingDataIdListFromDB();
       }else{
    	   processingDataIds = _processingDataIdList;
       }
       return processingDataIds;
    }
   
    protected void restoreDataStore(){
    	super.restoreDataStore();
    	// Never null here, because a missing or unreadable stored list comes back as an empty
    	// list.
    	LinkedList  processingDataIdList = getProcessingDataIdListFromDB();
    	if(processingDataIdList != null){
    		_processingDataIdList = processingDataIdList;
    	}
    }
    
    /*
     * 对所有的id进行检查，在DB中查看，并进行相应的同步！
     * 1.将所有处理中的状态修改为ready
     * 2.清除处理中列表（缓存中的和持久化到数据库中的）！
     */
    protected void recoverDataWithWrongStatus(List allDataIdList) {

        //1.更改所有数据的状态
    	ListIterator iterator = allDataIdList.listIterator();
    	while (iterator.hasNext()) {
    		String id = (String) iterator.next();
    		try {
    			// Only PROCESSING becomes READY; other statuses, including null, are left as they
    			// are. A failed read or write for one ID is printed and the loop moves on to the
    			// next ID.
    			if(DataConsts.DATAWITHSTATUS_STATUS_PROCESSING.equals(getDataStatusFromDB(id))){
    				setDataStatusToDB(id, DataConsts.DATAWITHSTATUS_STATUS_READY);
    			}
    		} catch (DataStoreException e) {
    			e.printStackTrace();
    		}
    	}
    	//2.清空缓存的处理列表，数据库中的也清空
    	synchronized (_processingDataIdList) {
    		// The cache is cleared under its lock and the now empty list is then saved; a failed
    		// save is only printed.
    		_processingDataIdList.clear();
		}
    	try {
			updateProcessingDataIdListToDB();
		} catch (DataStoreException e) {
			e.printStackTrace();
		}
    	// The flag is set even if the save failed, so from here on getProcessingDataIds returns
    	// the cache.
    	recoverDataWithWrongStatus = true;
    }

    protected ElemSet collectDataStoreInfo(DataStore dataStore) {
        //using the properties of super class 
        ElemSet newDataStoreProps = super.collectDataStoreInfo(dataStore);
        
        Elem processingDataIdList = null;
        synchronized (_processingDataIdList) {
        	// The list is converted while its lock is held so the snapshot is consistent. If
        	// addElem fails, the processing list is simply left out of the collected info.
        	processingDataIdList = TypeConverter
            .object2Elem(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST, _processingDataIdList);
		}
        
        try {
            newDataStoreProps.addElem(processingDataIdList);
        } catch (DataStoreException e) {
            //ignore
        }
        
        return newDataStoreProps;
    }

    private LinkedList getProcessingDataIdListFromDB(){
    	LinkedList  processingDataIdList = null;
    	List parameterNames = new LinkedList();
    	parameterNames.add(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST);
    	ElemSet processingDataIdListProps = null;
    	try {
    		// A read failure is treated the same as having no stored list.
    		processingDataIdListProps = 
    			_accessor.getDataStorePropsInfo(parameterNames, _dataStoreId, _dataStoreMgrId);
    	} catch (DataStoreException e) {
    		processingDataIdListProps = null;
    	}
    	if(processingDataIdListProps != null){
    		processingDataIdList = 
    			(LinkedList )TypeConverter.elem2Object(
    					processingDataIdListProps.getElem(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST));
    	}
    	// When nothing was read or the stored value converts to null, a new empty list is made so
    	// that callers never receive null.
    	if(processingDataIdList == null){
    		//create processing dataId list if not exist in db
    		processingDataIdList = new LinkedList();
    	}
    	return processingDataIdList;
    }
    
	/**
	 * Same as nextData(false): a DataStoreException is printed and null is returned instead of
	 * throwing.
	 */
	public Data nextData() {
		return nextData(false);
	}
    
    /*
     * 从列表的最尾部开始向前查找状态为ready的data，
     * 将其状态改为processing，并保存到缓存和数据库中，返回数据对象
     */	
	public Data nextData(boolean needLockData){
        try {
            // A DataStoreException from the full search, such as DATA_NOT_FOUND, is printed and
            // turned into null.
            return nextData(null, needLockData);
        } catch (DataStoreException e) {
            e.printStackTrace();
            return null;
        }
	}
	
    /**
     * Keeps stepping the same iterator toward the head. Each READY candidate that lockData refuses
     * is skipped and the search recurses from the position before it, so the recursion depth grows
     * with the number of refused IDs. A read failure is printed and gives null.
     */
    private String getNextDataIdAndLockItFromDB(ListIterator listIterator){
    	try {
	    	String lastDataId = getNextDataIdFromDB(listIterator);
	    	if(lastDataId == null){
	    		return null;
	    	}
	    	if(lockData(lastDataId)){
	    		return lastDataId;
	    	}else{
	    		return getNextDataIdAndLockItFromDB(listIterator);
	    	}
    	} catch (DataStoreException e) {
    		e.printStackTrace();
    		return null;
    	}
    }

	/**
	 * Scans backward from the iterator's position for the first READY status and collects IDs
	 * whose status reads as null, removing them once the scan ends. Example: with IDs [a,b,c,d]
	 * scanned from the tail, d null, c PROCESSING and b READY, d is collected, c is skipped, b is
	 * returned and d is removed.
	 */
	private String getNextDataIdFromDB(ListIterator listIterator){
    	LinkedList rubbishDataIdList = new LinkedList();
    	try {
			// An iterator already at the head gives null without reading any status.
			if(listIterator.hasPrevious()){
				String lastDataId = (String)listIterator.previous();
				String statusString = getDataStatusFromDB(lastDataId);
				//状态为null的data记录到垃圾data列表（在本次查找完毕后删除！）
				while(statusString == null){//rubbish data - an interrupted data
        			rubbishDataIdList.add(lastDataId);
        			if(listIterator.hasPrevious()){
        				lastDataId = (String)listIterator.previous();
        				statusString = getDataStatusFromDB(lastDataId);
            		}else{
            			removeRubbishDataList(rubbishDataIdList);
        				return null;
            		}
    			}
				// Stops at the first READY status or at the head; null statuses met on the way are
				// collected as well.
				while(listIterator.hasPrevious() && !DataConsts.DATAWITHSTATUS_STATUS_READY.equals(statusString)) {
					lastDataId = (String)listIterator.previous();
					statusString = getDataStatusFromDB(lastDataId);
					if(statusString == null){
						rubbishDataIdList.add(lastDataId);
					}
				}
				removeRubbishDataList(rubbishDataIdList);
    			if(DataConsts.DATAWITHSTATUS_STATUS_READY.equals(statusString)){
    				return lastDataId;
    			}else{//no data to return
    				return null;
    			}
        	}
		} catch (DataStoreException e) {
			// On a read failure the collected IDs are not removed, and null is returned.
			e.printStackTrace();
		}
        return null;
    }
	
	/*
	 * 从_allDataIds列表最后往前推进，找到指定的data后，从它之前继续检索
	 */
	public Data nextData(Data lastData) throws DataStoreException{
		return nextData(lastData, false);
    }
	
    /*
     * 先从列表末尾向前找到lastData（为null时从末尾开始），
     * 再继续向前查找第一个状态为ready的data，没找到时返回null
     * needLockData为true时同时锁定取到的data
     */
	public Data nextData(Data lastData, boolean needLockData) throws DataStoreException{
		// The search, the status change and the loading of the chosen ID all run under the
		// _allDataIds lock, so concurrent callers of this method run one at a time.
		String id = null;
    	//每次取数都要从结尾执行到开头
    	synchronized (_allDataIds) {
    		ListIterator listIterator = _allDataIds.listIterator(_allDataIds.size());
    		if(lastData != null){
    			boolean foundLastData = false;
    			// Looks for lastData's ID starting from the tail. When it is found, the iterator
    			// sits just before it, so the READY search continues toward the head past
    			// lastData.
    			while(listIterator.hasPrevious()){
    				if (((String)listIterator.previous()).equals(lastData.getDataID())){
    					foundLastData = true;
    					break;
    				}
    			}
    			if(!foundLastData){
    				throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND,
    						"data [" + lastData.getDataID() 
    						+ "]  does not exist in DataStore +[" + getDataStoreId() +"]");
    			}
    		}
    		if(needLockData){
    			id = getNextDataIdAndLockItFromDB(listIterator);
    		}else{
    			id = getNextDataIdFromDB(listIterator);
    		}
		if(id == null){
			return null;
		}
		// The ID is added to the processing list and saved before its status is set. If a later
		// step fails with anything other than the attached-files error, null is returned and the
		// ID stays in the processing list.
		updateProcessingDataIdList(id, true);
		try {
			setDataStatusToDB(id, DataConsts.DATAWITHSTATUS_STATUS_PROCESSING);
			return getDataFromDB(id);
		} catch (DataStoreException e) {
			e.printStackTrace();
			// Data that fails this way has already been removed, so a retry from the same lastData
			// moves on to the next READY data. The retry takes the same lock again, which Java's
			// reentrant monitors allow.
			if(e.getType().equals(DataStoreExceptionType.ATTACHED_FILES_STATUS_ERROR)){
				//附加信息保存错误，删除后重新取下一个数据
				return nextData(lastData,needLockData);
			}
			return null;
		}
    	}
    }

    /**
     * data must be a DataWithStatus. A RuntimeException from the status check is taken to mean
     * that no status is set, so the status becomes READY before the data is stored.
     */
    public void addData(Data data) throws DataStoreException {
    	try {
    		((DataWithStatus)data).isStatusProcessing();	
    	}catch (RuntimeException e) {
    		//没有设置状态时设为ready
    		((DataWithStatus)data).letStatusReady();	
    	}
        super.addData((DataWithStatus)data);
    }

    /**
     * If the status cannot be read (the check throws a RuntimeException), the processing list is
     * left unchanged. Otherwise PROCESSING adds the ID and any other status removes it.
     */
    public void updateData(Data data) throws DataStoreException {
        super.updateData(data);
        //更新后，State有可能被修改，做相关更新处理！
        //如果不含状态信息不需要进行数据同步
        boolean isStatusProcessing = false;
        try{
        	isStatusProcessing = ((DataWithStatus)data).isStatusProcessing();
        }catch(RuntimeException e){
        	return;
        }
        updateProcessingDataIdList(data.getDataID(), isStatusProcessing);
    }
    
    /*
     * 操作流程 （注意这里对缓存的操作要加锁！以免操作期间取不到需要的状态值！）：
     * 1.如果是处理中，看缓存中是否已经有该id，没有就添加，否则，不需要进行处理，该id已经存在于处理中列表；
     * 2.如果是处理完成，看缓存中是否有该id，有就删除，否则，不需要进行处理；
     * 只有缓存中修改了正在处理列表，就需要更新到数据库中
     */
    protected void updateProcessingDataIdList(String id, boolean isWorking) {
		// Example: with [x] cached, (x, true) changes nothing and writes nothing, while (y, true)
		// gives [x, y] and saves it. The database write runs after the lock is released, and any
		// failure is only printed.
		try {
			boolean needUpdateProcessingDataIdListToDB = false;
			synchronized (_processingDataIdList) {
				if(isWorking ) {
					//查询缓存是否有该id
					if(!_processingDataIdList.contains(id)){
	    				_processingDataIdList.add(id);
	    				needUpdateProcessingDataIdListToDB = true; 
	    			}
				}else {
					//查询缓存是否有该id
	    			if(_processingDataIdList.contains(id)){
	    				_processingDataIdList.remove(id);
	    				needUpdateProcessingDataIdListToDB = true; 
	    			}
				} 
			}
			if(needUpdateProcessingDataIdListToDB){
				updateProcessingDataIdListToDB();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    //不同步到缓存中！操作前对缓存进行加锁，防止多线程情况下缓存替换了！
    private void updateProcessingDataIdListToDB() throws DataStoreException{
    	// Only the conversion to an element holds the lock. The write uses that snapshot, so cache
    	// changes made afterwards need another call to be saved.
    	ElemSet processingDataIdList = new ElemSet(); 
    	Elem e = null;
    	synchronized (_processingDataIdList) {
    		e = TypeConverter
    		.object2Elem(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST, _processingDataIdList);
		}
        processingDataIdList.addElem(e);
    	_accessor.updateDataStorePropsInfo(processingDataIdList, _dataStoreId, _dataStoreMgrId);
    }
    
    /*
     * 从数据库中取出数据状态
     */
    protected String getDataStatusFromDB(String id) throws DataStoreException{
    	
    	String parameterName = DataConsts.TAG_DATAWITHSTATUS_STATUS;
    	Elem dataStatus = null;
    	try {
    		// Exceptions other than DataStoreException are printed and end as a null status, which
    		// the scans then treat like missing data.
    		dataStatus = _accessor.getDataPropInfo(parameterName, id, _dataStoreId, _dataStoreMgrId);
    	} catch (DataStoreException e) {
    		throw e;
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    	// A missing element gives null, which the scans treat as broken data; a DataStoreException is passed on.
    	if(dataStatus != null){
    		return dataStatus.getValue();
    	}else {
    		return null;
    	}
    }
    
    /*
     * 将数据状态保存到底层DB
     */
    protected void setDataStatusToDB(String id, String status) throws DataStoreException{
    	
    	String parameterName = DataConsts.TAG_DATAWITHSTATUS_STATUS;
    	// The status is stored as a single String-typed element, separate from the data's other
    	// elements.
    	Elem dataState = new Elem(parameterName, 
    			String.class.getName() , status);
        _accessor.updateDataPropInfo(dataState, id, _dataStoreId, _dataStoreMgrId);
    }
    
	/**
	 * The status is written on its own through setDataStatusToDB and read back through
	 * getDataStatusFromDB, so it is dropped from this element set.
	 */
	protected void cleanDataItems(ElemSet elemSet) {
		//去除不需要保存到数据库里面的信息
		elemSet.remove(DataConsts.TAG_DATAWITHSTATUS_STATUS);
	}

	/*
	 * 删除垃圾数据时，同时从处理中列表清除它的id
	 */
	protected void removeRubbishData(String id){
		// After the superclass removes the broken data, its ID is taken out of the processing
		// list. The stored list is rewritten only if the ID was in it.
		super.removeRubbishData(id);
        //update processing dataId list
		updateProcessingDataIdList(id, false);
        
	}

}
