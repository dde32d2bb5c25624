package jp.co.velralio.xgp.common.datastore;

import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;

/**
 * A class represents a Data Variable Store.
 * 
 */
public class DataVSet extends DataVStore {
    /**
     * Create a new DataVSet instance.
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
    public DataVSet(String dataStoreID, String dataStoreMgrID,// $JL-SER$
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

        // IDs are stored trimmed, so " a " and "a" name the same store folder.
        this._dataStoreId = dataStoreID.trim();
        this._dataStoreMgrId = dataStoreMgrID.trim();
        this._dataFactory = dataFactory;
        this._accessor = accessor;
        // Unlike DataVQueue, this always restores in the constructor, including for subclasses.
        restoreDataStore();
    }

}
