package jp.co.velralio.xgp.common.datastore;

import java.util.Iterator;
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

/**
 * <code>DataWithStatusVQueue</code> is a kind of virtual queue with the ability of accessing any element in queue.
 * Every data in this queue carries a status, and the indexes of data in processing status are kept and persisted.
 */
public class DataWithStatusVQueue extends DataVQueue {

    /** The flag to identify if the status of data in DataStore has been recovered. */
    private boolean recovered = false;

    /** A <code>LinkedList</code> that keeps the indexes of processing data. */
    protected LinkedList _processingDataIdList = new LinkedList();

    /**
     * A constructor method of <code>DataWithStatusVQueue</code>.
     * @param dataStoreMgrId is the ID of DataStoreManager.
     * @param dataStoreId is the ID of DataStore.
     * @param accessor is IO accessable flat file.
     * @param dataFactory is the interface of Data factory.
     * @param config is the config map of DataStore.
     */
    public DataWithStatusVQueue(String dataStoreMgrId, String dataStoreId, Accessor accessor,
            DataFactory dataFactory, Map config) {

        super(dataStoreMgrId, dataStoreId, accessor, dataFactory, config);

        // The processing-ID list is read back from the DataStore props here, so a queue rebuilt
        // after a restart starts with the IDs that were processing when it stopped.
        restoreDataStore();
    }

    /**
     * When the virtual queue recovered, the status of data with wrong status should be recovered.
     */
    public void recover() {

        super.recover();

        // Every ID in the queue is checked, not only the saved processing list, so a status left
        // at PROCESSING is reset to READY even when the list save was lost.
        recoverDataWithWrongStatus(_allDataIds);
    }

    /**
     * {@inheritDoc}
     * And to remove the data index from data index list of processing data.
     */
    public boolean removeData(String dataId) throws DataStoreException {

        // The ID leaves the processing list before the data itself is removed, so the list never
        // keeps an ID whose data is gone; the list is not saved here.
        synchronized (_processingDataIdList) {
            _processingDataIdList.remove(dataId);
        }

        return super.removeData(dataId);
    }

    /**
     * Get the value of _processingDataIdList. If DataStore has not been recovered, load it from runtime.
     * @return the value of _processingDataIdList.
     */
    public List getProcessingDataIds() {
        // Until recover() has run, the in-memory list may differ from the persisted one, so the
        // persisted list is read fresh on every call; afterwards the live list itself is returned,
        // not a copy.
        return recovered ? _processingDataIdList : loadDataIdList();
    }

    /**
     * {@inheritDoc}
     * And to restore the index list of processing data.
     */
    protected void restoreDataStore() {

        super.restoreDataStore();

        LinkedList list = loadDataIdList();

        // loadDataIdList never returns null, so this check always passes and a missing or
        // unreadable entry yields an empty list.
        if (list != null) {
            _processingDataIdList = list;
        }
    }

    /**
     * Recover the status of DataWithWrongStatus(could not be refreshed to the correct status because of the system down)
     * @param dataIds is the data index list of data which should be recovered.
     */
    protected void recoverDataWithWrongStatus(List dataIds) {

        // A read failure on one ID is printed and skipped, so the remaining IDs are still reset.
        for (Iterator it = dataIds.listIterator(); it.hasNext();) {

            String dataId = (String) it.next();

            try {
                // get data item "status" from runtime db
                String status = getDataStatusFromDB(dataId);

                if (DataConsts.DATAWITHSTATUS_STATUS_PROCESSING.equals(status)) {
                    setDataStatusToDB(dataId, DataConsts.DATAWITHSTATUS_STATUS_READY);
                }
            } catch (DataStoreException dse) {
                dse.printStackTrace();
            }
        }

        // After the loop no data is left in PROCESSING, so the list is emptied and the empty list
        // saved, keeping disk and memory in step.
        synchronized (_processingDataIdList) {
            _processingDataIdList.clear();
        }

        try {
            saveProcessingDataIdList();
        } catch (DataStoreException dse) {
            dse.printStackTrace();
        }

        // Set only at the end, so getProcessingDataIds keeps reading from disk until the reset and
        // save have both run.
        recovered = true;
    }

    /**
     * {@inheritDoc}
     */
    protected ElemSet collectDataStoreInfo(DataStore dataStore) {

        ElemSet elems = super.collectDataStoreInfo(dataStore);

        Elem elem = null;

        // The conversion runs under the list lock so a concurrent add or remove cannot change the
        // list while it is being copied into the Elem.
        synchronized (_processingDataIdList) {
            elem = TypeConverter.object2Elem(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST, _processingDataIdList);
        }

        try {
            elems.addElem(elem);
        } catch (DataStoreException e) {
            // ignored
        }

        return elems;
    }

    /**
     * Load list of indexes of all processing data.
     */
    private LinkedList loadDataIdList() {

        LinkedList list = new LinkedList();
        // The tag list names the single property to fetch from the DataStore props.
        list.add(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST);

        ElemSet elems = null;

        try {
            elems = _accessor.getDataStorePropsInfo(list, _dataStoreId, _dataStoreMgrId);
        } catch (DataStoreException dse) {
            // A failed read is treated the same as no stored list and falls through to an empty
            // list.
            elems = null;
        }

        LinkedList results = null;
        Elem elem = null;

        if (elems != null) {
            elem = elems.getElem(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST);
            results = (LinkedList) TypeConverter.elem2Object(elem);
        }

        // An empty LinkedList, never null, is returned when nothing is stored or the stored value
        // converts to null.
        if (results == null) {
            results = new LinkedList();
        }

        return results;
    }

    /**
     * Override the method in supper class, and return the next element after the readable pointer in queue.
     * The return element will be set as processing status.
     * @return an element read data after the readable pointer. If the queue is empty, null will be returned.
     */
    public Data nextData() {

        return nextData(false);
    }

    /**
     * Override the method in supper class, and return the next element after the readable pointer in queue,
     * the return element will be set as processing status.
     * If lock is requested, only data which could be locked will be returned.
     * @param lock <code>boolean</code> variable which identifies the data is locked or not.
     * @return a element read data after the readable pointer. If the queue is empty, null will be returned.
     */
    public Data nextData(boolean lock) {

        try {
            return nextData(null, lock);
        } catch (DataStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks backwards from the iterator until a READY item can be locked; each failed lock
     * recurses from the iterator's current position, so skipped items are not tried again.
     */
    private String lockPreviousReadyId(ListIterator it) {

        try {
            String dataId = findPreviousReadyId(it);

            if (dataId == null) {
                return null;

            } else {

                boolean lockResult = lockData(dataId);

                if (lockResult) {
                    return dataId;

                } else {
                    // lock failed (lock has been set by other application), another index has to be found
                    // whose data is not locked by other application
                    return lockPreviousReadyId(it);
                }
            }
        } catch (DataStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Searches backwards for the previous data in status "READY"; data without status is removed as rubbish.
    private String findPreviousReadyId(ListIterator it) {

        // IDs without a status are gathered here and removed as rubbish once the search
        // ends, whether it finds a READY item or not.
        LinkedList nullList = new LinkedList();
        String dataId = null;
        String status = null;

        try {

            if (it.hasPrevious()) {

                dataId = (String) it.previous();

                status = getDataStatusFromDB(dataId);

                // A run of IDs without status is skipped; if it reaches the head of the queue
                // there is nothing left to return.
                while (status == null) {
                    nullList.add(dataId);

                    if (it.hasPrevious()) {
                        dataId = (String) it.previous();
                        status = getDataStatusFromDB(dataId);

                    } else {
                        removeRubbishDataList(nullList);
                        return null;
                    }
                }

                // Stops either on a READY item or at the head; at the head the last status read
                // may still not be READY, which the check below catches.
                while (it.hasPrevious() && !DataConsts.DATAWITHSTATUS_STATUS_READY.equals(status)) {

                    dataId = (String) it.previous();
                    status = getDataStatusFromDB(dataId);
                }
            } else {

                return null;
            }

            removeRubbishDataList(nullList);

            // status may be null here when the walk past non-READY items ends on an item whose
            // status cannot be read, so the comparison starts from the constant.
            if (DataConsts.DATAWITHSTATUS_STATUS_READY.equals(status)) {
                return dataId;
            }

            return null;

        } catch (DataStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Override the method in supper class, and return the next element after the input element in queue,
     * the return element will be set as processing status.
     * Method nextData(data, false) is same as nextData(data);
     * @param data, The pointer Data of Current Readable pointer.
     * @return a element read data after the given data. If the queue is empty, null will be returned. 
     * @throws DataStoreException if the given data does not exist.
     */
    public Data nextData(Data data) throws DataStoreException {

        return nextData(data, false);
    }

    /**
     * Override the method in supper class, and return the next element after the input element in queue,
     * the return element will be set as processing status.
     * @param data, The pointer Data of Current Readable pointer.
     * @param lock whether the returned data has to be locked.
     * @return a element read data after the given data. If the queue is empty, null will be returned. 
     * @throws DataStoreException if the given data does not exist.
     */
    public Data nextData(Data data, boolean lock) throws DataStoreException {

        String dataId = null;

        // The search, the lock of the chosen item and the status change all happen under the queue
        // lock, so two readers cannot both pick the same READY item.
        synchronized (_allDataIds)
        {
            ListIterator it = null;

            // get all the keys in queue
            // the iterator will point to the end of list
            it = _allDataIds.listIterator(_allDataIds.size());

            // if the data is not null, its location will be found in queue
            if (data != null) {

                // the flag which indicate if this data has been found in queue
                boolean flag = false;

                String tempId = null;

                // The iterator is left just before the matching ID, so the search below starts
                // with the item after it in the walk.
                while (it.hasPrevious()) {

                    tempId = (String) it.previous();

                    if (tempId.equals(data.getDataID())) {

                        flag = true;

                        break;
                    }
                }

                // if this data cannot be found in queue, this reading operation will be failed
                if (!flag) {
                    throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, "data ["
                            + data.getDataID() + "]  does not exist in DataStore +[" + this.getDataStoreId() + "]");
                }

            }

            if (!lock) {
                dataId = findPreviousReadyId(it);

            } else {
                // data which is already locked by other application is skipped
                dataId = lockPreviousReadyId(it);
            }

        if (dataId != null) {

            // The ID is added to the persisted processing list before the status is written, so a
            // stop between the two steps still leaves the ID for recover() to reset.
            updateProcessingDataIdList(dataId, true);

            try {
                setDataStatusToDB(dataId, DataConsts.DATAWITHSTATUS_STATUS_PROCESSING);

                return getDataFromDB(dataId);

            } catch (DataStoreException dsException) {

                dsException.printStackTrace();

                // An attached-files error skips to another item by retrying the same call; the
                // failed item's status is already PROCESSING, so it is not chosen again and the
                // retry does not loop on it.
                if (dsException.getType().equals(DataStoreExceptionType.ATTACHED_FILES_STATUS_ERROR)) {
                    return nextData(data, lock);
                }

                return null;
            }
        }
        }

        return null;
    }

    /**
     * Override the operation in supper class, if status of Data is not set, its status will be set into
     * STATUS_READY. And save the data.
     * @param data which needs to save.
     * @throws DataStoreException when encounters a system exception.
     */
    public void addData(Data data) throws DataStoreException {

        try {
            // isStatusProcessing throws when no status is set; that is the only way this check
            // detects a missing status, so the empty branch is intended.
            if (((DataWithStatus) data).isStatusProcessing()) {
                // do nothing
            }
        } catch (RuntimeException e) {
            // if status is not set in Data, it will be set as DATAWITHSTATUS_STATUS_READY
            ((DataWithStatus) data).letStatusReady();
        }

        // The cast fails with ClassCastException for data that is not a DataWithStatus.
        super.addData((DataWithStatus) data);
    }

    /**
     * Override the operation in supper class, and update data and data status.
     * @param data which needs to save.
     * @throws DataStoreException when encounters a system exception.
     */
    public void updateData(Data data) throws DataStoreException {

        // The data is saved before the list is touched; data without a status is saved but leaves
        // the processing list unchanged.
        super.updateData(data);

        boolean isProcessing = false;

        try {
            isProcessing = ((DataWithStatus) data).isStatusProcessing();

        } catch (RuntimeException e) {
            // status is not set
            return;
        }

        updateProcessingDataIdList(data.getDataID(), isProcessing);
    }

    /**
     * Update the index list of processing data. 
     * @param dataId is the index attached to data.
     * @param isProcessing is the flag that indicates if the status of data is processing.
     */
    protected void updateProcessingDataIdList(String dataId, boolean isProcessing) {

        try {

            boolean needSave = false;

            // contains is checked first so the list holds each ID at most once, and nothing is
            // saved when the list does not change.
            synchronized (_processingDataIdList) {

                if (isProcessing) {

                    if (!_processingDataIdList.contains(dataId)) {
                        _processingDataIdList.add(dataId);

                        needSave = true;
                    }

                } else {

                    if (_processingDataIdList.contains(dataId)) {
                        _processingDataIdList.remove(dataId);

                        needSave = true;
                    }
                }
            }

            // The save runs outside the lock; any failure, including a save failure, is printed
            // and not passed to the caller.
            if (needSave) {
                saveProcessingDataIdList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveProcessingDataIdList() throws DataStoreException {

        ElemSet elems = new ElemSet();

        Elem elem = null;

        // Only the conversion holds the lock; the slower write to the accessor runs after it is
        // released.
        synchronized (_processingDataIdList) {

            elem = TypeConverter.object2Elem(DataStoreConsts.TAG_PROCESSING_DATA_ID_LIST, _processingDataIdList);
        }

        elems.addElem(elem);

        _accessor.updateDataStorePropsInfo(elems, _dataStoreId, _dataStoreMgrId);
    }

    /**
     * Read Data status in disk.
     * @param dataId <code>String</code> The dataID of wanted Data.
     * @return a <code>String</code> which is status of wanted Data, or null if it is not set.
     * @throws DataStoreException
     */
    protected String getDataStatusFromDB(String dataId) throws DataStoreException {

        String tag = DataConsts.TAG_DATAWITHSTATUS_STATUS;

        Elem elem = null;

        // A missing status is returned as null, which callers treat as data with no status
        // (rubbish); a read error is passed on, so intact data is not removed.
        try {
            elem = _accessor.getDataPropInfo(tag, dataId, _dataStoreId, _dataStoreMgrId);
        } catch (DataStoreException e) {
            throw e;
        } catch (Exception e) {
            // the status cannot be read from db, null will be returned
            e.printStackTrace();
        }

        String status = null;

        if (elem != null) {
            status = elem.getValue();
            return status;

        } else {
            return null;
        }
    }

    /**
     * Set Data status of a wanted DataItem to DB.
     * @param dataId The dataID of wanted DataItem.
     * @param status the status of wanted DataItem.
     * @throws DataStoreException
     */
    protected void setDataStatusToDB(String dataId, String status) throws DataStoreException {

        String tag = DataConsts.TAG_DATAWITHSTATUS_STATUS;
        // The status is stored with the String class name as its type so it converts back to a
        // String when read.
        Class tagClass = String.class;

        Elem elem = new Elem(tag, tagClass.getName(), status);

        _accessor.updateDataPropInfo(elem, dataId, _dataStoreId, _dataStoreMgrId);
    }

    /**
     * Remove the status item from the given data items.
     * @param elems the data items to be cleaned.
     */
    protected void cleanDataItems(ElemSet elems) {

        // Removes the status item from the given set so it is not handled together with the other
        // data items.
        elems.remove(DataConsts.TAG_DATAWITHSTATUS_STATUS);
    }

    protected void removeRubbishData(String dataId) {

        super.removeRubbishData(dataId);

        // Rubbish data must also leave the processing list, or recover() and getProcessingDataIds
        // would keep reporting it.
        updateProcessingDataIdList(dataId, false);
    }
}
