package jp.co.velralio.xgp.common.datastore;

import java.util.ListIterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;

/**
 * A class represents a Data Variable Store.
 * 
 */
public class DataVQueue extends DataVStore implements DataList {

    /**
     * Create a new DataVQueue instance.
     * 
     * @param dataStoreID
     *            the identifier of current data store.
     * @param dataStoreMgrID
     *            the identifier of the data store's parent folder.
     * @param accessor
     *            it has the responsibility of access the databases.
     * @param dataFactory
     *            used to create data objects.
     * @param dataStoreOtherSettings
     *            contains some other settings to create a data store.
     */
    public DataVQueue(String dataStoreID, String dataStoreMgrID,// $JL-SER$
            Accessor accessor, DataFactory dataFactory,
            Map dataStoreOtherSettings) {
        if (dataStoreID == null || dataStoreID.trim().length() == 0) {
            throw new NullPointerException(
                    ("ERROR: the value of dataStoreID can not be null or empty string!"));
        }
        if (dataStoreMgrID == null || dataStoreMgrID.trim().length() == 0) {
            throw new NullPointerException(
                    ("ERROR: the value of dataStoreMgrID can not be null or empty string!"));
        }
        if (accessor == null) {
            throw new NullPointerException(
                    ("ERROR: the value of accessor can not be null!"));
        }
        if (dataFactory == null) {
            throw new NullPointerException(
                    ("ERROR: the value of dataFactory can not be null!"));
        }

        this._dataStoreId = dataStoreID.trim();
        this._dataStoreMgrId = dataStoreMgrID.trim();
        this._dataFactory = dataFactory;
        this._accessor = accessor;
        init();
    }

    private void init() {
        // if DataVQueue.class is not current class,
        // then init is done in its child class.
        // and restoreDataStore should be called in child class.
        //
        if (this.getClass().equals(dataVQueueClass == null ? (dataVQueueClass = classForName("jp.co.velralio.xgp.common.datastore.DataVQueue")) : dataVQueueClass)) {
            restoreDataStore();
        }

    }

    // Javadoc see $interface
    public Data nextData() {
        String dataID;

        // The ID is removed under the lock, so two callers never receive the same data, but the
        // database read happens outside it.
        synchronized (_allDataIds) {
            if (_allDataIds.size() == 0) {
                return null;
            }
            // The list tail is the queue head: nextData takes the last element, and
            // changeDataOrderToLast inserts at index 0.
            dataID = (String) _allDataIds.removeLast();
        }
        // popDataFromDB reads the data, removes its data info
        // and updates the data store info.
        //
        return popDataFromDB(dataID);
    }

    // Javadoc see $interface
    public Data nextData(Data data) throws DataStoreException {
        if (data == null) {
            return nextData();
        }
        boolean isFound = false;
        String dataID = null;
        synchronized (_allDataIds) {
            // Walks from the tail toward the head, so "next" means the element just before the
            // given ID in the list.
            for (ListIterator ite = _allDataIds.listIterator(_allDataIds.size());
				 ite.hasPrevious();) {
                String id = (String) ite.previous();
                if (id.equals(data.getDataID())) {
                    if (ite.hasPrevious()) {
                        dataID = (String) ite.previous();
                        // removed under the same lock, so no other thread can take it
                        ite.remove();
                        isFound = true;
                        break;
                    } else {
                        // the given data is the last one, so there is no
                        // next data.
                        //
                        return null;
                    }
                }
            }
        }
        if (!isFound) {
            throw new DataStoreException(
                    DataStoreExceptionType.DATA_NOT_FOUND,
                    "data [" + data.getDataID()
                            + "]  does not exist in DataStore +["
                            + getDataStoreId() + "]");
        }

        // popDataFromDB reads the data, removes its data info
        // and updates the data store info.
        //
        return popDataFromDB(dataID);
    }

    /**
     * 
     * @param dataID
     *            to find in the DB.
     * @return the data object generated by the data id.
     */
    private Data popDataFromDB(String dataID) {
        try {
            Data outData = getDataFromDB(dataID);
            // The data is read before its info is removed, so a failed read leaves the stored
            // record in place.
            _accessor.removeDataInfo(dataID, _dataStoreId, _dataStoreMgrId);

            updateDataStoreInfoToDB(this);
            return outData;
        } catch (DataStoreException e) {
            throw new RuntimeException("exception type ["
                    + e.getName() + "] is caught. [Error message]: "
                    + e.getMessage());
        }
    }

    // Javadoc see $interface
    public void changeDataOrderByNum(String dataID, int changedValue)
            throws DataStoreException {
        synchronized (_allDataIds) {
            int length = _allDataIds.size();
            // changedValue counts positions from the head and is clamped to 0..size-1; e.g. with 5
            // IDs and value 9, value becomes 4 and, after removal, index 4-4=0, the tail.
            int value = changedValue < 0 ? 0 : changedValue;
            value = value >= length ? (length - 1) : value;
            if (!_allDataIds.remove(dataID)) {
                throw new DataStoreException(
                        DataStoreExceptionType.DATA_NOT_FOUND,
                        "ERROR: the data specified by dataID [" + dataID
                                + "] whose execution order is to be changed does not exist!");
            }
            // Converts a distance from the tail-end head into a list index: value 0 with 4
            // remaining IDs gives index 4, the new head.
            int index = _allDataIds.size() - value;
            _allDataIds.add(index, dataID);
        }
        updateDataStoreInfoToDB(this);
    }

    // Javadoc see $interface
    public void changeDataOrderByUpdown(String dataID, int changedValue)
            throws DataStoreException {
        boolean success = false;

        synchronized (_allDataIds) {
            // the followed "for" is for updating var _allDataIds.
            //
            int dataStoreSize = _allDataIds.size();
            for (ListIterator ite = _allDataIds.listIterator(); ite.hasNext();) {
                String id = (String) ite.next();
                if (dataID.equals(id)) {

                    // changedValue moves toward the tail end of the list, away from the queue
                    // head; e.g. at index 2 with +1 the ID moves to index 3, one step closer to
                    // being taken next.
                    int newIndex = ite.nextIndex() - 1 + changedValue;

                    newIndex = newIndex < 0 ? 0 : newIndex;
                    // Clamped with the size before removal, so size-1 is still a valid index after
                    // the ID is reinserted.
                    newIndex = newIndex >= dataStoreSize ? (dataStoreSize - 1) : newIndex;

                    ite.remove();

                    success = true;
                    _allDataIds.add(newIndex, id);
                    break;
                }
            }
        }
        // if the data was not found, throw exception to tell the user the
        // mistake.
        if (success) {
            updateDataStoreInfoToDB(this);
        } else {
            throw new DataStoreException(
                    DataStoreExceptionType.DATA_NOT_FOUND,
                    "ERROR: the data specified by dataID [" + dataID
                            + "] whose execution order is to be changed does not exist!");
        }

    }

    // Javadoc see $interface
    public void changeDataOrderToLast(String dataID) throws DataStoreException {

        synchronized (_allDataIds) {
            // remove the data from allDataIds
            //
            if (!_allDataIds.remove(dataID)) {
                throw new DataStoreException(
                        DataStoreExceptionType.DATA_NOT_FOUND,
                        "ERROR: the data specified by dataID [" + dataID
                                + "] whose execution order is to be changed does not exist!");
            }

            // insert the data at the last of allDataIds
            //
            int index = 0;
            _allDataIds.add(index, dataID);
        }
        updateDataStoreInfoToDB(this);
    }

    // Javadoc see $interface
    public Data nextData(boolean isNext) {
        throw new RuntimeException("Sorry, this code has not been implemented!");
    }

    // Javadoc see $interface
    public Data nextData(Data data, boolean isNext) throws DataStoreException {
        throw new RuntimeException("Sorry, this code has not been implemented!");
    }
    
    static Class  dataVQueueClass;
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
