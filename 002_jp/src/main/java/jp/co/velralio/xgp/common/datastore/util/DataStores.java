/*
 * Wraps a DataWithAttachedFilesStore or a DataWithAttachedFilesList in a decorator that routes
 * most calls through DataReaderWriter start and end calls before forwarding them unchanged to the
 * wrapped object. Each wrapped call runs one delegate call inside try, with the matching end call
 * in finally. The per-id forms are used when one dataId is involved, and the all-items forms are
 * used for queries, bulk changes, reordering, cursor moves and recovery. Lock and unlock requests
 * go through a second DataReaderWriter, so they are ordered only among themselves. The access
 * state lives in each wrapper instance, so callers must share one wrapper for the coordination to
 * apply.
 */
package jp.co.velralio.xgp.common.datastore.util;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.DataList;
import jp.co.velralio.xgp.common.datastore.DataStore;
import jp.co.velralio.xgp.common.datastore.DataWithAttachedFilesList;
import jp.co.velralio.xgp.common.datastore.DataWithAttachedFilesStore;
import jp.co.velralio.xgp.common.datastore.data.Data;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

public class DataStores
{
    public static DataStore synchronizedDataStore(DataStore datastore)
    {
        return null;
    }

    public static DataList synchronizedDataList(DataList datalist)
    {
        return null;
    }

    /**
     * Each call builds a new wrapper with its own DataReaderWriter instances. Two wrappers made
     * from the same store therefore do not coordinate with each other, and callers should create
     * one and share it.
     */
    public static DataWithAttachedFilesStore synchronizedDataWithAttachedFilesStore(
        DataWithAttachedFilesStore datastore)
    {
        return (new SynchronizedDataWithAttachedFilesStore(datastore));
    }

    /**
     * Same as the store factory. The list gets its own fresh wrapper and lock objects, which are
     * not shared with any store wrapper.
     */
    public static DataWithAttachedFilesList synchronizedDataWithAttachedFilesList(
        DataWithAttachedFilesList datalist)
    {
        return (new SynchronizedDataWithAttachedFilesList(datalist));
    }

    /**
     * Decorator that forwards every DataWithAttachedFilesStore method to datastore. Apart from two
     * path and id getters, each call is bracketed by start and end calls on _dataRW or
     * _dataLocker.
     */
    private static class SynchronizedDataWithAttachedFilesStore implements DataWithAttachedFilesStore
    {
        /**
         * Receives every forwarded call. It is set once in the constructor and never null-checked,
         * so a null here shows up as a NullPointerException on the first call that reaches it.
         */
        DataWithAttachedFilesStore datastore;
        /**
         * Covers data reads and writes. Single-item operations pass their dataId to the per-id
         * start and end calls. Operations that can touch any item use the All variants instead.
         */
        private DataReaderWriter _dataRW = new DataReaderWriterImpl();
        /**
         * Kept apart from _dataRW so that lockData and unlockData are bracketed only against each
         * other per id. They do not share access state with ordinary reads and writes.
         */
        private DataReaderWriter _dataLocker = new DataReaderWriterImpl();

        public SynchronizedDataWithAttachedFilesStore(DataWithAttachedFilesStore datastore)
        {
            this.datastore = datastore;
        }

        public void addData(Data data) throws DataStoreException
        {
            // The id is read once and kept, so the end call releases exactly the id that was
            // started even if the delegate alters the Data object.
            String dataID = data.getDataID();
            // The start call sits outside the try. If it throws, the finally block then does not
            // issue an end call for access that was never granted.
            _dataRW.startWriting(dataID);
            try
            {
                datastore.addData(data);
            }
            finally
            {
                // Runs even when the delegate throws DataStoreException, so a failed add never
                // leaves the id held.
                _dataRW.endWriting(dataID);
            }
        }

        public boolean exists(String dataId)
        {
            // A single-id existence check uses the per-id read form rather than the all-items one.
            _dataRW.startReading(dataId);
            try
            {
                return datastore.exists(dataId);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public boolean exists(List propNameList)
        {
            // Lookups by property names or by condition may match any item, so they use the
            // all-items read form instead of a per-id one.
            _dataRW.startReadingAll();
            try
            {
                return datastore.exists(propNameList);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public boolean exists(Map condition)
        {
            _dataRW.startReadingAll();
            try
            {
                return datastore.exists(condition);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public boolean exists(Map condition, List propNameList)
        {
            _dataRW.startReadingAll();
            try
            {
                return datastore.exists(condition, propNameList);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public List getAllData()
        {
            // The read access ends as soon as this method returns. Any later use of the returned
            // list by the caller happens outside it.
            _dataRW.startReadingAll();
            try
            {
                return datastore.getAllData();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public List getAllDataIds()
        {
            _dataRW.startReadingAll();
            try
            {
                return datastore.getAllDataIds();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        /**
         * Per-id read for one item. The Data returned is whatever the delegate hands back, and it
         * is used by the caller after the read has ended.
         */
        public Data getData(String dataId)
        {
            _dataRW.startReading(dataId);
            try
            {
                return datastore.getData(dataId);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        /**
         * The DataStoreException from the delegate passes through unchanged once the finally block
         * has released the id.
         */
        public Map getDataProps(String dataId, List propNameList) throws DataStoreException
        {
            _dataRW.startReading(dataId);
            try
            {
                return datastore.getDataProps(dataId, propNameList);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public List getDataPropsOfAllData(List propNameList)
        {
            _dataRW.startReadingAll();
            try
            {
                return datastore.getDataPropsOfAllData(propNameList);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public String getDataStoreId()
        {
            // Forwarded with no start or end call, unlike the data accessors around it.
            return datastore.getDataStoreId();
        }

        public boolean lockData(String dataId) throws DataStoreException
        {
            // Uses the write form on _dataLocker keyed by the id. Two lockData or unlockData calls
            // for the same id are thus bracketed together. The returned flag comes straight from
            // the delegate.
            _dataLocker.startWriting(dataId);
            try
            {
                return datastore.lockData(dataId);
            }
            finally
            {
                _dataLocker.endWriting(dataId);
            }
        }

        public boolean removeData(String dataId) throws DataStoreException
        {
            // Removing one item needs only the per-id write form for that id.
            _dataRW.startWriting(dataId);
            try
            {
                return datastore.removeData(dataId);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }

        public void removeSubset(List condition) throws DataStoreException
        {
            // The condition can cover any number of items, so the whole collection is held with
            // the all-items write form.
            _dataRW.startWritingAll();
            try
            {
                datastore.removeSubset(condition);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public List searchData(Map condition)
        {
            // Search conditions can match any item, so this reads with the all-items form, like
            // the exists overloads.
            _dataRW.startReadingAll();
            try
            {
                return datastore.searchData(condition);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public List searchDataIds(Map condition)
        {
            _dataRW.startReadingAll();
            try
            {
                return datastore.searchDataIds(condition);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public void unlockData(String dataId) throws DataStoreException
        {
            // Goes through the same _dataLocker as lockData, so a lock and an unlock for the same
            // id are not interleaved by this wrapper.
            _dataLocker.startWriting(dataId);
            try
            {
                datastore.unlockData(dataId);
            }
            finally
            {
                _dataLocker.endWriting(dataId);
            }
        }

        public void updateData(Data data) throws DataStoreException
        {
            String dataID = data.getDataID();
            // Same pattern as addData: the id taken from the Data object keys both the start and
            // the end call.
            _dataRW.startWriting(dataID);
            try
            {
                datastore.updateData(data);
            }
            finally
            {
                _dataRW.endWriting(dataID);
            }
        }

        public void updateData(String dataId, Map propMap) throws DataStoreException
        {
            // The overload that takes an explicit id and property map brackets that id alone.
            _dataRW.startWriting(dataId);
            try
            {
                datastore.updateData(dataId, propMap);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }

        public void updateDataSet(List updateDataList) throws DataStoreException
        {
            // An update list spans several ids, so a single all-items write covers them all rather
            // than one per-id write per entry.
            _dataRW.startWritingAll();
            try
            {
                datastore.updateDataSet(updateDataList);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        /**
         * Both srcDataId and destDataId are written, so the copy takes the all-items write lock.
         */
        public void copyAttachedFile(String srcDataId, String destDataId, boolean move, boolean overwrite) throws DataStoreException
        {
            _dataRW.startWritingAll();
            try
            {
                datastore.copyAttachedFile(srcDataId, destDataId, move, overwrite);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void copyAttachedFilesFolder(String srcDataId, String destDataId, boolean move, boolean overwrite) throws DataStoreException
        {
            _dataRW.startWriting(srcDataId);
            try
            {
                datastore.copyAttachedFilesFolder(srcDataId, destDataId, move, overwrite);
            }
            finally
            {
                _dataRW.endWriting(srcDataId);
            }
        }

        public java.io.InputStream getAttachedFile(String dataId, String fileRelatedPath) throws DataStoreException
        {
            // Read access for the id ends when this method returns. Reading from the returned
            // stream therefore happens after the access has been released.
            _dataRW.startReading(dataId);
            try
            {
                return datastore.getAttachedFile(dataId, fileRelatedPath);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public String getAttachedFilesFolderPath(String dataId) throws DataStoreException
        {
            // Per-id read. The path string is passed back as the delegate returns it.
            _dataRW.startReading(dataId);
            try
            {
                return datastore.getAttachedFilesFolderPath(dataId);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }
        
        public void saveAttachedFileStream(String dataId, java.io.InputStream inFileStream, String fileRelatedPath) throws DataStoreException
        {
            // Per-id write held while the delegate consumes inFileStream. This wrapper neither
            // reads nor closes the stream itself.
            _dataRW.startWriting(dataId);
            try
            {
                datastore.saveAttachedFileStream(dataId, inFileStream, fileRelatedPath);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }

        public String toString()
        {
            // The text form is built under the all-items read form, the same as the bulk queries.
            _dataRW.startReadingAll();
            try
            {
                return datastore.toString();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public String getAttachedFilesCommonFolderPath()
        {
            // Forwarded with no start or end call, the same as getDataStoreId.
            return datastore.getAttachedFilesCommonFolderPath();
        }

        public void recover()
        {
            // Store-wide operation, so it holds the all-items write form for the whole call.
            _dataRW.startWritingAll();
            try
            {
                datastore.recover();
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void restore()
        {
            // Store-wide like recover, so it holds the all-items write form for the whole call.
            _dataRW.startWritingAll();
            try
            {
                datastore.restore();
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public int size()
        {
            // The count is taken under the all-items read form. It can change as soon as this
            // method returns.
            _dataRW.startReadingAll();
            try
            {
                return datastore.size();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public boolean removeAttahcedFile(String dataId, String fileRelatedPath) throws DataStoreException
        {
            // Removing one attached file is treated as a write on its owning dataId.
            _dataRW.startWriting(dataId);
            try
            {
                return datastore.removeAttahcedFile(dataId, fileRelatedPath);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }
    }
    /**
     * Same forwarding pattern as the store wrapper, applied to a DataWithAttachedFilesList, with
     * reordering and nextData added. Its DataReaderWriter pair is separate from any store
     * wrapper's.
     */
    private static class SynchronizedDataWithAttachedFilesList implements
        DataWithAttachedFilesList
    {
        /**
         * Receives every forwarded call. It is set once and never null-checked, like datastore in
         * the store wrapper.
         */
        DataWithAttachedFilesList datalist;
        private DataReaderWriter _dataRW = new DataReaderWriterImpl();
        private DataReaderWriter _dataLocker = new DataReaderWriterImpl();

        public SynchronizedDataWithAttachedFilesList(DataWithAttachedFilesList datalist)
        {
            this.datalist = datalist;
        }

        public void changeDataOrderByNum(String dataId, int toOrderNum) throws DataStoreException
        {
            // Moving one entry to a new position can shift others, so a reorder takes the
            // all-items write form even though only one dataId is named.
            _dataRW.startWritingAll();
            try
            {
                datalist.changeDataOrderByNum(dataId, toOrderNum);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void changeDataOrderByUpdown(String dataId, int direction) throws DataStoreException
        {
            // Moving an entry up or down changes neighbouring positions, so this reorder also
            // takes the all-items write form.
            _dataRW.startWritingAll();
            try
            {
                datalist.changeDataOrderByUpdown(dataId, direction);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void changeDataOrderToLast(String dataId) throws DataStoreException
        {
            // Moving an entry to the end reorders the list, so it takes the all-items write form
            // like the other reorders.
            _dataRW.startWritingAll();
            try
            {
                datalist.changeDataOrderToLast(dataId);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public Data nextData()
        {
            // Although it only returns an item, nextData takes the all-items write form. It is
            // therefore bracketed like a list-wide change rather than a read.
            _dataRW.startWritingAll();
            try
            {

                return datalist.nextData();
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public Data nextData(Data data) throws DataStoreException
        {
            // The overload that starts from a given Data uses the same all-items write form as the
            // no-argument nextData.
            _dataRW.startWritingAll();
            try
            {
                return datalist.nextData(data);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void addData(Data data) throws DataStoreException
        {
            // The id taken from data keys both the start and the end call, as in the store
            // wrapper's addData.
            String dataID = data.getDataID();
            _dataRW.startWriting(dataID);
            try
            {
                datalist.addData(data);
            }
            finally
            {
                _dataRW.endWriting(dataID);
            }
        }

        public boolean exists(String dataId)
        {
            _dataRW.startReading(dataId);
            try
            {
                // Per-id read form, as in the store wrapper.
                return datalist.exists(dataId);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public boolean exists(List propNameList)
        {
            // Lookups by property names can match any entry, so they read with the all-items form.
            _dataRW.startReadingAll();
            try
            {
                return datalist.exists(propNameList);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public boolean exists(Map condition)
        {
            _dataRW.startReadingAll();
            try
            {
                return datalist.exists(condition);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public boolean exists(Map condition, List propNameList)
        {
            _dataRW.startReadingAll();
            try
            {
                return datalist.exists(condition, propNameList);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public List getAllData()
        {
            _dataRW.startReadingAll();
            try
            {
                return datalist.getAllData();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public List getAllDataIds()
        {
            _dataRW.startReadingAll();
            try
            {
                return datalist.getAllDataIds();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public Data getData(String dataId)
        {
            // Per-id read. The returned Data is used by the caller after the access ends.
            _dataRW.startReading(dataId);
            try
            {
                return datalist.getData(dataId);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public Map getDataProps(String dataId, List propNameList) throws DataStoreException
        {
            _dataRW.startReading(dataId);
            try
            {
                return datalist.getDataProps(dataId, propNameList);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public List getDataPropsOfAllData(List propNameList)
        {
            _dataRW.startReadingAll();
            try
            {
                return datalist.getDataPropsOfAllData(propNameList);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public String getDataStoreId()
        {
            // Forwarded with no start or end call.
            return datalist.getDataStoreId();
        }

        public boolean lockData(String dataId) throws DataStoreException
        {
            // Write form on _dataLocker for the id. It is separate from _dataRW, as in the store
            // wrapper.
            _dataLocker.startWriting(dataId);
            try
            {
                return datalist.lockData(dataId);
            }
            finally
            {
                _dataLocker.endWriting(dataId);
            }
        }

        public boolean removeData(String dataId) throws DataStoreException
        {
            // Per-id write for the removed item.
            _dataRW.startWriting(dataId);
            try
            {
                return datalist.removeData(dataId);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }

        public void removeSubset(List condition) throws DataStoreException
        {
            // The condition can cover any number of entries, so the whole list is held with the
            // all-items write form.
            _dataRW.startWritingAll();
            try
            {
                datalist.removeSubset(condition);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public List searchData(Map condition)
        {
            _dataRW.startReadingAll();
            try
            {
                return datalist.searchData(condition);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public List searchDataIds(Map condition)
        {
            _dataRW.startReadingAll();
            try
            {

                return datalist.searchDataIds(condition);
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public void unlockData(String dataId) throws DataStoreException
        {
            // Shares _dataLocker with lockData, so calls for the same id are bracketed together.
            _dataLocker.startWriting(dataId);
            try
            {

                datalist.unlockData(dataId);
            }
            finally
            {
                _dataLocker.endWriting(dataId);
            }
        }

        public void updateData(Data data) throws DataStoreException
        {
            String dataID = data.getDataID();
            // The id is read once, so the start and the end call use the same value.
            _dataRW.startWriting(dataID);
            try
            {
                datalist.updateData(data);
            }
            finally
            {
                _dataRW.endWriting(dataID);
            }
        }

        public void updateData(String dataId, Map propMap) throws DataStoreException
        {
            // Per-id write covering the explicit id.
            _dataRW.startWriting(dataId);
            try
            {
                datalist.updateData(dataId, propMap);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }

        public void updateDataSet(List updateDataList) throws DataStoreException
        {
            // Many ids at once, so the all-items write form is used.
            _dataRW.startWritingAll();
            try
            {
                datalist.updateDataSet(updateDataList);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        /**
         * Both srcDataId and destDataId are written, so the copy takes the all-items write lock.
         */
        public void copyAttachedFile(String srcDataId, String destDataId, boolean move, boolean overwrite) throws DataStoreException
        {
            _dataRW.startWritingAll();
            try
            {
                datalist.copyAttachedFile(srcDataId, destDataId, move, overwrite);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void copyAttachedFilesFolder(String srcDataId, String destDataId, boolean move, boolean overwrite) throws DataStoreException
        {
            _dataRW.startWriting(srcDataId);
            try
            {
                datalist.copyAttachedFilesFolder(srcDataId, destDataId, move, overwrite);
            }
            finally
            {
                _dataRW.endWriting(srcDataId);
            }
        }

        public java.io.InputStream getAttachedFile(String dataId, String fileRelatedPath) throws DataStoreException
        {
            // The read access ends on return, before the caller reads from the stream.
            _dataRW.startReading(dataId);
            try
            {
                return datalist.getAttachedFile(dataId, fileRelatedPath);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public String getAttachedFilesFolderPath(String dataId) throws DataStoreException
        {
            _dataRW.startReading(dataId);
            try
            {
                return datalist.getAttachedFilesFolderPath(dataId);
            }
            finally
            {
                _dataRW.endReading(dataId);
            }
        }

        public void saveAttachedFileStream(String dataId, java.io.InputStream inFileStream, String fileRelatedPath) throws DataStoreException
        {
            // Per-id write held while the delegate consumes the stream.
            _dataRW.startWriting(dataId);
            try
            {
                datalist.saveAttachedFileStream(dataId, inFileStream, fileRelatedPath);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }

        public String toString()
        {
            // The list's text form is built under the all-items read form.
            _dataRW.startReadingAll();
            try
            {
                return datalist.toString();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public Data nextData(boolean available)
        {
            // The available flag is passed through untouched. Like the other nextData forms, this
            // holds the all-items write form.
            _dataRW.startWritingAll();
            try
            {
                return datalist.nextData(available);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public Data nextData(Data data, boolean available) throws DataStoreException
        {
            // Combines the starting Data with the available flag, under the same all-items write
            // form.
            _dataRW.startWritingAll();
            try
            {
                return datalist.nextData(data, available);
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public String getAttachedFilesCommonFolderPath()
        {
            // Forwarded with no start or end call.
            return datalist.getAttachedFilesCommonFolderPath();
        }

        public void recover()
        {
            // List-wide operation, so it holds the all-items write form.
            _dataRW.startWritingAll();
            try
            {
                datalist.recover();
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public void restore()
        {
            // List-wide operation, so it holds the all-items write form.
            _dataRW.startWritingAll();
            try
            {
                datalist.restore();
            }
            finally
            {
                _dataRW.endWritingAll();
            }
        }

        public int size()
        {
            // The count is taken under the all-items read form.
            _dataRW.startReadingAll();
            try
            {
                return datalist.size();
            }
            finally
            {
                _dataRW.endReadingAll();
            }
        }

        public boolean removeAttahcedFile(String dataId, String fileRelatedPath) throws DataStoreException
        {
            // Treated as a write on the owning dataId.
            _dataRW.startWriting(dataId);
            try
            {
                return datalist.removeAttahcedFile(dataId, fileRelatedPath);
            }
            finally
            {
                _dataRW.endWriting(dataId);
            }
        }
    }
}
