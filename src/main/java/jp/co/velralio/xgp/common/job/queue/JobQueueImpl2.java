/*
 * Routes job operations across a list of data stores that the injected manager builds in
 * initialize, and also serves as a maintenance component for that manager. Operations that name a
 * store ID act on the first store whose ID matches. Operations that name a data ID act on the
 * first store that holds that data, except unlockData, which calls every store. The dataStores
 * list is the only shared state and has no locking, so initialize must run before any other call
 * can find a store. The maintenance side passes initialize, backup, restore and recovery requests
 * to the manager and records progress and status for polling.
 */
package jp.co.velralio.xgp.common.job.queue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.DataList;
import jp.co.velralio.xgp.common.datastore.DataStore;
import jp.co.velralio.xgp.common.datastore.DataStoreManager;
import jp.co.velralio.xgp.common.datastore.DataWithAttachedFilesList;
import jp.co.velralio.xgp.common.datastore.DataWithStatusAndAttachedFilesVQueue;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.job.data.JobData;
import jp.co.velralio.xgp.common.job.data.JobDataConst;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueException;
import jp.co.velralio.xgp.common.job.queue.exception.JobQueueExceptionType;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;

final class JobQueueImpl2 implements JobQueue, Maintenance {
    /**
     * dataStoreList.
     */
	private List dataStores = new LinkedList();
	
	private DataStoreManager dataStoreManager;

	/**
	 * The hex identity hash tells instances apart in internal error logs.
	 */
	private final String queueTag = "JobQueueImplNS.java@" + Integer.toHexString(this.hashCode());

	/**
	 * Read only by log and exception messages. A value above 1 in a log shows that stores were
	 * appended more than once.
	 */
	private int initCount = 0;

	private int progress = 0;
	/**
	 * Starts as complete so that getStatus reports an idle state before any execute call.
	 */
	private int status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
	/**
	 * Holds Integer values; execute runs a request only when its type is in this list.
	 */
	private ArrayList maintenanceTypes = new ArrayList();

	/**
	 * コンストラクタ。<br>
	 * パラメータで与えられたデータストアマネージャを使用する
	 * @param dataStoreManager データストアマネージャ。 本メソッドの引数として与えられる
	 * リストの構造データをデータストアマネージャの createDataStores() メソッドでクエリを
	 * 構成する際に使用される。
	 * @param config グローバルコンフィグオブジェクト
	 */
	public JobQueueImpl2(DataStoreManager dataStoreManager, GlobalConfiguration config) {
		this.dataStoreManager = dataStoreManager;

		//モードを設定
		LogWrapper.setDebugMode(config);
		
		// The types are added as strings because setMaintenanceTypes parses each element with new
		// Integer(String). These four types are enabled by default.
		ArrayList list = new ArrayList();
		list.add((new Integer(MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE)).toString());
		list.add((new Integer(MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY)).toString());
		list.add((new Integer(MaintenanceConsts.MAINTENANCE_TYPE_BACKUP)).toString());
		list.add((new Integer(MaintenanceConsts.MAINTENANCE_TYPE_RESTORE)).toString());
		this.setMaintenanceTypes(list);
	}
	
	public void initialize(List list) {
		LogWrapper.debug(this, "[initialize] JobQueueDefinitions: "+ list);
		
		// Every returned store is cast to DataWithAttachedFilesList. A store of another type
		// throws ClassCastException partway through the loop, and the stores before it stay added.
		List queueList = dataStoreManager.createDataStores(list);
		for (Iterator it = queueList.iterator(); it.hasNext();) {
			DataWithAttachedFilesList q = (DataWithAttachedFilesList) it.next();
			dataStores.add(q);
		}
		
		initCount ++;
		
		LogWrapper.debug(this, "[initialize] DataStoreList: "+ describeStores() + ". Init count="+ initCount);
	}
	
	public void addData(String dataStoreId, JobData data, String attachedFilesFolder) throws JobQueueException {
		addDataToStore(dataStoreId, data, attachedFilesFolder, true, false);
	}
	
	/**
	 * ignoreDataExist is passed through to the attached-files copy. addData passes true and
	 * moveData passes false.
	 */
	private void addDataToStore(String dataStoreId, JobData data, String attachedFilesFolder, boolean ignoreDataExist, boolean forInitialize) throws JobQueueException {
		if ((data == null) || (dataStoreId == null)) {
			throw new NullPointerException("ERROR: the value of data and dataStoreId can not be null!");
		}
		
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStoreId.equals(dataStore.getDataStoreId())) {
				String newDataId = data.getDataID();
				try {
					// The data is added before its files are copied. If the copy throws, the data
					// is already in the store when the catch runs, which is why moveData removes
					// it from the target before retrying.
					dataStore.addData(data);
					
					//添付ファイルフォルダのコピー
					if (attachedFilesFolder != null) {
						dataStore.copyAttachedFilesFolder(newDataId, attachedFilesFolder, ignoreDataExist, false);
					}
					
					return;
				}catch(DataStoreException e) {
					// Both DATA_ALREADY_EXIST and FILE_NOT_FOUND become a DATA_ALREADY_EXIST queue
					// exception, so callers such as moveData cannot tell them apart. Any other
					// store error becomes an unchecked RuntimeException.
					if (e.getType() == DataStoreExceptionType.DATA_ALREADY_EXIST) {
						//既に登録されているDataIdを指定されている場合
						throw new JobQueueException(JobQueueExceptionType.DATA_ALREADY_EXIST, e.getMessage());
					}
					else if (e.getType() == DataStoreExceptionType.FILE_NOT_FOUND) {
						e.printStackTrace();
						throw new JobQueueException(
								JobQueueExceptionType.DATA_ALREADY_EXIST, 
								"exception [" + e.getName() + "] is caugth, " + "message: " + e.getMessage());
					}
					else {
						e.printStackTrace();
						throw new RuntimeException("unexpected exception [" + e.getName() + "] is caugth, " + "message: " + e.getMessage());
					}
				}
			}
		}
		
		// Reached only when no store ID matched, including when initialize was never called.
		LogWrapper.writeSystemInternalErrLog(
				queueTag, "addData()", 
				"[JobQueue] The queue [ID="+ dataStoreId +"] does not exist in "+ describeStores() +", the data to added is: "+ data+ ". Init count="+ initCount);
		throw new JobQueueException(JobQueueExceptionType.DATASTORE_NOT_FOUND, "ERROR: the dataStore specified by dataStoreId ["+ dataStoreId +"] does not exist in : " + this.describeStores());
	}
	
	/**
	 * Tries removal on each store in order and stops at the first that does not throw. A store
	 * that fails with anything other than DATA_NOT_FOUND has its error printed and is skipped, so
	 * the final DATA_NOT_FOUND can also mean another failure occurred.
	 */
	public void removeData(String dataId) throws JobQueueException {
		if (dataId == null) {
			throw new NullPointerException("ERROR: the value of dataId can not be null!");
		}
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			try {
				dataStore.removeData(dataId);
				return;
			}catch (DataStoreException e1) {
				if(e1.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
					continue;
				}
				else {
					e1.printStackTrace();
				}
			}catch (Throwable e2) {
				e2.printStackTrace();
			}
		}
		
		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data to be removed specified by dataId ["+ dataId +"] does not exist!",
				dataId
		);
	}

	/**
	 * Each ID is removed independently, and successful removals are not undone. For example, with
	 * [a, b, c] where b is missing, a and c are removed and the exception carries [b]. A null ID
	 * inside the list throws NullPointerException, which is not caught, and this stops the loop.
	 */
	public void removeDataSet(List dataIds) throws JobQueueException {
		if (dataIds == null) {
			return;
		}
		
		List wrongIds = new LinkedList();
		for (Iterator it = dataIds.iterator(); it.hasNext();) {
			String dataId = (String) it.next();
			try {
				removeData(dataId);
			}catch (JobQueueException e) {
				//DATA_NOT_FOUND のデータIDを記録する
				wrongIds.add(dataId);
			}
		}
		
		if (!wrongIds.isEmpty()) {
			throw new JobQueueException(
					JobQueueExceptionType.DATA_SET_NOT_FOUND, 
					"ERROR: the data set to be removed specified by dataIds {"+ wrongIds +"} does not exist!",
					wrongIds
			);
		}
	}

	/**
	 * Returns whatever the matching store's nextData returns, cast to JobData.
	 */
	public JobData nextData(String dataStoreId) throws JobQueueException {
		if (dataStoreId == null) {
			throw new NullPointerException("ERROR: the value of dataStoreId can not be null!");
		}
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStoreId.equals(dataStore.getDataStoreId())) {
				return (JobData) dataStore.nextData();
			}
		}
		
		LogWrapper.writeSystemInternalErrLog(queueTag, "nextData()", "[JobQueue] The queue ["+ dataStoreId +"] does not exist in "+ describeStores() +". Init count="+ initCount);
		throw new JobQueueException(
				JobQueueExceptionType.DATASTORE_NOT_FOUND, 
				"ERROR: there does not exist such a dataStore whose Id is: ["+ dataStoreId +"] in "+ describeStores(),
				dataStoreId
		);
	}
	
	/**
	 * Produces text such as {Cls@1f={ID=q1, size=3},} with a trailing comma. It calls
	 * getAllDataIds on every store, so building a log or exception message costs time that grows
	 * with the queued data.
	 */
	private String describeStores() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("{");
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataStore dataStore = (DataStore) it.next();
			buffer.append(dataStore.getClass().getName()).append("@").append(Integer.toHexString(dataStore.hashCode()));
			buffer.append("={ID=").append(dataStore.getDataStoreId()).append(", size=").append(dataStore.getAllDataIds().size()).append("}"); 
			buffer.append(",");
		}
		buffer.append("}");
		
		return buffer.toString();
	}

	/**
	 * Returns the first non-null result in store order, or null when no store has the ID.
	 */
	public JobData getData(String dataId) {
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			JobData dat = (JobData) dataStore.getData(dataId);
			if (dat != null) {
				return dat;
			}
		}
		
		return null;
	}

	/**
	 * The owning store is found with exists(). A store failure becomes a RuntimeException that
	 * keeps only the message, while a missing ID is a checked DATA_NOT_FOUND.
	 */
	public void updateData(JobData data) throws JobQueueException {
		if (data == null) {
			throw new NullPointerException("the data to be updated cannot be null");
		}
		
		String dataId = data.getDataID();
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				try {
					dataStore.updateData(data);
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
				return;
			}
		}
		
		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data to be updated specified by dataId ["+ dataId +"] does not exist!",
				dataId
		);
	}

	/**
	 * A null list is ignored. A null element throws NullPointerException from updateData, which is
	 * not caught. Only DATA_NOT_FOUND failures are collected, and updates that already succeeded
	 * are kept.
	 */
	public void updateDataSet(List dataSet) throws JobQueueException {
		if (dataSet == null) {
			return;
		}
		
		List wrongIds = new LinkedList();
		for (Iterator it = dataSet.iterator(); it.hasNext();) {
			JobData dat = (JobData) it.next();
			try {
				updateData(dat);
			}catch (JobQueueException e) {
				//DATA_NOT_FOUND
				wrongIds.add(dat.getDataID());
			}
		}
		
		if (!wrongIds.isEmpty()) {
			throw new JobQueueException(
					JobQueueExceptionType.DATA_SET_NOT_FOUND, 
					"ERROR: the data set to be updated specified by dataIds {"+ wrongIds +"} does not exist!",
					wrongIds
			);
		}
	}

	public boolean isDataExist(String dataId) {
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Concatenates each store's data in store order into a new list.
	 */
	public List getAllData() {
		List allData = new LinkedList();
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			allData.addAll(dataStore.getAllData());
		}
		
		return allData;
	}

	/**
	 * An unknown store ID returns null here, whereas nextData and getDataCount throw
	 * DATASTORE_NOT_FOUND.
	 */
	public List getDataList(String dataStoreId) {
		if (dataStoreId == null) {
			throw new NullPointerException("ERROR: the value of dataStoreId can not be null!");
		}
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStoreId.equals(dataStore.getDataStoreId())) {
				return dataStore.getAllData();
			}
		}
		
		return null;
	}

	/**
	 * Like getDataList, this returns null for an unknown store ID instead of throwing.
	 */
	public List getDataIdList(String dataStoreId) {
		if (dataStoreId == null) {
			throw new NullPointerException("ERROR: the value of dataStoreId can not be null!");
		}
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStoreId.equals(dataStore.getDataStoreId())) {
				return dataStore.getAllDataIds();
			}
		}
		
		return null;
	}

	/**
	 * パラメータで与えられたマップに対応するデータを返す
	 * 与えられたキーに存在するデータ属性のみが検索の対象となり、
	 * 各属性名に対応した属性値と一致したデータが検索される。
	 * @param prop 検索条件 (キー: 属性名，値: 属性値)
	 * @return List 該当するデータリスト。該当するデータが存在しない場合、空のリストを返す. 
	 * @throws JobQueueException 検索キーが JobDataConst に定義されていない属性名
	 */
	public List searchData(Map prop) throws JobQueueException {
		// Keys are checked before any store is searched, so one unknown property name rejects the
		// whole query. A store that returns null adds nothing, so no matches gives an empty list.
		if (prop == null) {
			throw new NullPointerException("ERROR: the value of condition can not be null!");
		}
		
		//パラメータのキーがJobDataConstに定義された属性名かどうかをチェック
		if (!hasOnlyDataProps(prop)) {
			throw new JobQueueException(JobQueueExceptionType.NOT_DATA_PROP);
		}
		
		List result = new LinkedList();
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			List dataList = null;
			if ((dataList = dataStore.searchData(prop)) != null) {
				result.addAll(dataList);
			}
		}
		
		return result;
	}

	/**
	 * Acts only on the first store that holds dataId. A store error becomes a RuntimeException
	 * rather than a JobQueueException.
	 */
	public void changeDataExecutionOrderNum(String dataId, int order) throws JobQueueException {
		DataList dataStore = null;
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				try {
					dataStore.changeDataOrderByNum(dataId, order);
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
				return;
			}
		}
		
		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data specified by dataId ["+ dataId +"] whose execution order is to be changed does not exist!",
				dataId
		);
	}

	/**
	 * Same lookup and error handling as changeDataExecutionOrderNum, but passes a relative step
	 * count to the store.
	 */
	public void changeDataExecutionOrderUpdown(String dataId, int steps) throws JobQueueException {
		DataList dataStore = null;
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				try {
					dataStore.changeDataOrderByUpdown(dataId, steps);
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
				return;
			}
		}
		
		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data specified by dataId ["+ dataId +"] whose execution order is to be changed does not exist!",
				dataId
		);
	}

	/**
	 * Same lookup and error handling as changeDataExecutionOrderNum, but moves the data to the end
	 * of its store.
	 */
	public void changeDataExcutionOrderToLast(String dataId) throws JobQueueException {
		DataList dataStore = null;
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				try {
					dataStore.changeDataOrderToLast(dataId);
				} catch (DataStoreException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
				return;
			}
		}

		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data specified by dataId ["+ dataId +"] whose execution order is to be changed does not exist!",
				dataId
		);
	}

	/**
	 * データロック
	 */
	public boolean lockData(String dataId) throws JobQueueException {
		// Returns the owning store's own lock result, which may be false. If a holding store
		// throws, the error is printed and the scan continues. DATA_NOT_FOUND is thrown when no
		// store both holds the data and locks without an exception.
		DataStore dataStore = null;
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			boolean ret = false;
			dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				try {
					ret = dataStore.lockData(dataId);
					return ret;
				} catch (DataStoreException e) {
					//失敗した場合は次のデータストアを探す
					e.printStackTrace();
				}
			}
		}
		
		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data specified by dataId ["+ dataId +"] does not exist!",
				dataId
		);
	}

	/**
	 * データアンロック
	 */
	public void unlockData(String dataId) throws JobQueueException {
		// Unlike the other methods, this calls unlock on every store without stopping at a
		// success. It counts DATA_NOT_FOUND answers and throws only if every store gave one. For
		// example, with three stores and the data in the second, res ends at 2 and nothing is
		// thrown. With zero stores, res equals size at 0, so it throws.
		int res = 0;
		DataStore dataStore = null;
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			dataStore = (DataWithAttachedFilesList) it.next();
			try {
				dataStore.unlockData(dataId);
			} catch (DataStoreException e) {
				if(e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
					res++;
					continue;
				}
				// Other store errors are printed and not counted, so they can never add up to the
				// DATA_NOT_FOUND condition.
				e.printStackTrace();
			}
		}
		if(res == dataStores.size()) {
			throw new JobQueueException(
					JobQueueExceptionType.DATA_NOT_FOUND, 
					"ERROR: the data specified by dataId ["+ dataId +"] does not exist!",
					dataId
			);
		}
	}

	/*
	 * キーに与えられた属性名がJobDataConstに定義されているかどうかをチェックする
	 */
	private static boolean hasOnlyDataProps(Map prop) {
		// Every key must be a String, or the cast throws ClassCastException. An empty map passes
		// the check.
		for(Iterator it = prop.keySet().iterator(); it.hasNext();) {
			String propName = (String) it.next();
			if (!(JobDataConst.isDataProp(propName))) {
				return false;
			}
		}
		
		return true;
	}
	
	public int getAllDataCount() {
		int count = 0;
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			// Sums the ID counts of all stores, so data held in two stores, as during a move, is
			// counted twice.
			count += dataStore.getAllDataIds().size();
		}
		
		return count;
	}

	/**
	 * No null check here, so a null ID throws NullPointerException at equals() and not
	 * DATASTORE_NOT_FOUND.
	 */
	public int getDataCount(String dataStoreId) throws JobQueueException {
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStoreId.equals(dataStore.getDataStoreId())) {
				return dataStore.getAllDataIds().size();
			}
		}
		
		LogWrapper.writeSystemInternalErrLog(queueTag, "getDataCount()", "[JobQueue] The queue ["+ dataStoreId +"] does not exist in "+ describeStores() +". Init count="+ initCount);
		throw new JobQueueException(
				JobQueueExceptionType.DATASTORE_NOT_FOUND, 
				"ERROR: the queue specified by queueId ["+ dataStoreId +"] does not exist in "+ this.describeStores(),
				dataStoreId
		);
	}

	/**
	 * Copies the data into the target store first and removes it from the source only after that
	 * succeeds. This means the data briefly exists in both stores and is never held by neither.
	 */
	public void moveData(JobData data, String toQueueId) throws JobQueueException {
		if (data == null) {
			throw new NullPointerException("the data to be updated cannot be null");
		}
		
		String dataId = data.getDataID();
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithAttachedFilesList dataStore = (DataWithAttachedFilesList) it.next();
			if (dataStore.exists(dataId)) {
				// Moving to the store that already holds the data is rejected before anything is
				// written.
				if(toQueueId.equals(dataStore.getDataStoreId())){
					throw new JobQueueException(
							JobQueueExceptionType.DATASTORE_SAME, 
							"when moveData ["+ dataId +"], original queue is the same as destination queue: ["+ toQueueId +"]"
					);
				}
				
				try {
					// The attached-files path comes from getData, which scans stores in the same
					// order as this loop, so it reads the source copy.
					addDataToStore(toQueueId, data, this.getData(dataId).getAttachedFilesPath(), false, false);
				}catch (JobQueueException qe) {
					// A DATA_ALREADY_EXIST failure may have left data or files in the target. The
					// target copy is removed, ignoring errors, and the add is tried once more; a
					// second failure ends the move.
					if (qe.getType().equals(JobQueueExceptionType.DATA_ALREADY_EXIST)) {
						//addDataToStore() で例外が発生したと，ファイルは対象待ち列にコピーされた可能性がある。
						try {
							(getQueue(toQueueId)).removeData(dataId);
						}catch (Exception ne) {}
						
						try {
							addDataToStore(toQueueId, data, this.getData(dataId).getAttachedFilesPath(), false, false);
						}catch (Exception ne) {
							ne.printStackTrace();
							throw new JobQueueException(
									JobQueueExceptionType.DATA_ALREADY_EXIST, 
									"Failed to move data from queue ["+ dataStore.getDataStoreId() +"] to ["+ toQueueId +"]. error: "+ ne.getMessage()
							);
						}
					}
					else {
						// This rethrow leaves the method directly, because a catch clause is not
						// caught by the sibling catch below. An unknown target therefore surfaces
						// as DATASTORE_NOT_FOUND.
						throw qe;
					}
				}catch (Exception e) {
					// Handles unchecked failures from the add by removing any partial copy from
					// the target. It reports them as DATA_ALREADY_EXIST so that callers see a
					// single failure type.
					try {
						(getQueue(toQueueId)).removeData(dataId);
					}catch (Exception ne) {}
					
					throw new JobQueueException(
							JobQueueExceptionType.DATA_ALREADY_EXIST,
							"Failed to move data from queue ["+ dataStore.getDataStoreId() +"] to ["+ toQueueId +"]. Error: "+ e.getMessage()
					);
				}
				
				try {
					// The source copy is removed only after the target add has succeeded.
					dataStore.removeData(dataId);
				} catch (DataStoreException e) {
					if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
						throw new JobQueueException(
								JobQueueExceptionType.DATA_NOT_FOUND, 
								"ERROR: the data to be removed specified by dataId ["+ dataId +"] does not exist!",
								dataId
						);
					}
					else {
						e.printStackTrace();
						throw new RuntimeException("unexpected exception [" + e.getName() + "] is caugth, " + "message: " + e.getMessage());
					}
				}
				return;
			}
		}
		
		throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data to be moved specified by dataId ["+ dataId +"] does not exist!",
				dataId
		);
	}

	public JobData nextData(String dataStoreId, boolean suspend) throws JobQueueException {
		// With suspend false this takes the same path as nextData(String). With true it asks the
		// queue type directly for its suspend-aware variant.
		if (suspend == false) {
			return nextData(dataStoreId);
		}
		else {
			DataWithStatusAndAttachedFilesVQueue queue = getQueue(dataStoreId);
            return (JobData)queue.nextData(suspend);
		}
	}

	/**
	 *  既存のデータ afterData よりも後に格納されたデータを返すメソッド。
	 */
	public JobData nextData(String dataStoreId, Data afterData, boolean suspend) throws JobQueueException {
		// Any store error from the queue is reported as DATA_NOT_FOUND for afterData's ID, so
		// afterData must be non-null.
		DataWithStatusAndAttachedFilesVQueue queue = getQueue(dataStoreId);
		try {
            return (JobData)queue.nextData(afterData, suspend);
		} catch (DataStoreException e) {
			throw new JobQueueException(
				JobQueueExceptionType.DATA_NOT_FOUND, 
				"ERROR: the data specified by afterData ["+ afterData.getDataID() +"] does not exist!",
				afterData.getDataID()
			);
		}
	}

	/**
	 * Each store is cast to DataWithStatusAndAttachedFilesVQueue as it is scanned. A store of
	 * another type before the match throws ClassCastException. Returns null when no ID matches.
	 */
	private DataWithStatusAndAttachedFilesVQueue getQueue(String dataStoreId) {
		if (dataStoreId == null) {
			throw new NullPointerException("ERROR: the value of dataStoreId can not be null!");
		}
		
		for(ListIterator it = dataStores.listIterator(); it.hasNext();) {
			DataWithStatusAndAttachedFilesVQueue dataStore = (DataWithStatusAndAttachedFilesVQueue) it.next();
			if (dataStoreId.equals(dataStore.getDataStoreId())) {
				return dataStore;
			}
		}
		
		return null;
	}

	public String toString() {
		// Concatenates each store's toString with no separator.
		String result = "";
		for (ListIterator it = dataStores.listIterator(); it.hasNext();) {
			Object obj = it.next();
			result += obj;
		}
		return result;
	}
	
	/**
	 * Returns null for an unknown store. Processing IDs whose data the queue no longer returns are
	 * skipped, so the list can be shorter than the ID list.
	 */
	public List getProcessingDataList(String dataStoreId) {
		DataWithStatusAndAttachedFilesVQueue queue;
		if ((queue = getQueue(dataStoreId)) == null) {
			return null;
		}
		
		List list = new LinkedList();
		
		for(ListIterator it = queue.getProcessingDataIds().listIterator(); it.hasNext();) {
			Data dat = queue.getData((String) it.next());
			if (dat != null) {
				list.add(dat);
			}
		}
		
		return list;
	}
	
	/**
	 * Replaces the list, not merges into it. Each element must be a numeric String. A
	 * NumberFormatException partway through leaves the list holding only the types parsed so far.
	 */
	public void setMaintenanceTypes(ArrayList types) {
		this.maintenanceTypes.clear();
		for(Iterator it = types.iterator(); it.hasNext();) {
			Integer type = new Integer((String) it.next());
			this.maintenanceTypes.add(type);
		}
	}
	
	public void execute(int maintenanceType, Map args) throws MaintenanceException {
		// Status is set to processing before any work, so a poll during execute sees processing
		// with progress 0.
		this.progress = 0;
		this.status = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;
		
		try {
			// A type that is not enabled does nothing, but still ends with complete status and
			// progress 100. args is read only for backup and restore, where a null map throws
			// NullPointerException and ends in the error path.
			if (this.maintenanceTypes.contains(new Integer(maintenanceType))) {
				if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
					this.dataStoreManager.initialize();
				}
				if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
					String path = (String)args.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
					this.dataStoreManager.backup(path);
				}
				if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
					String path = (String)args.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
					this.dataStoreManager.restore(path);
				}
				if (maintenanceType == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
					this.dataStoreManager.recover();
				}
			}
		}
		catch (Exception e) {
			// The cause is printed but not attached to the MaintenanceException. progress stays at
			// 0 and status becomes error.
			e.printStackTrace();
			status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
			throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
		}
		
		// Progress jumps straight from 0 to 100, with no intermediate values.
		progress = 100;
		status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
	}
	
	public int getProgress() {
		return this.progress;
	}

	public int getStatus() {
		return this.status;
	}
}
