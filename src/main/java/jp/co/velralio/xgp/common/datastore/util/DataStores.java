/*
 * Wraps a DataWithAttachedFilesStore or DataWithAttachedFilesList in a private class whose methods
 * each forward to the wrapped object, and most of them bracket that call between a start and an
 * end call on a DataReaderWriter. Calls about one item pass that item's id to startReading or
 * startWriting. Calls spanning many items use startReadingAll or startWritingAll, as do
 * reordering, nextData, recover and restore. lockData and unlockData use a second
 * DataReaderWriter, and the store id and common folder path are forwarded with no bracket. Each
 * start call comes before its try block and each end call sits in its finally block, so an end
 * runs after the delegate returns or throws, but never after a start call that itself threw.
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

/**
 * Holds static factory methods only; the wrapper classes below are private, so callers reach them
 * only through the interface types the factories return.
 */
public class DataStores {

    public static DataStore synchronizedDataStore(DataStore delegate) {
        return null;
    }

    public static DataList synchronizedDataList(DataList delegate) {
        return null;
    }

    /**
     * Builds a new wrapper on every call, so two calls with the same delegate give two wrappers
     * whose DataReaderWriter objects are distinct from each other.
     */
    public static DataWithAttachedFilesStore synchronizedDataWithAttachedFilesStore(
            DataWithAttachedFilesStore delegate) {
        return new SynchronizedDataWithAttachedFilesStore(delegate);
    }

    /**
     * Like the store factory, each call makes a fresh list wrapper with its own pair of
     * DataReaderWriter objects; the delegate is stored as given, so a null delegate fails only
     * when a method first forwards to it.
     */
    public static DataWithAttachedFilesList synchronizedDataWithAttachedFilesList(
            DataWithAttachedFilesList delegate) {
        return new SynchronizedDataWithAttachedFilesList(delegate);
    }

    /**
     * List variant: it has every call the store variant has, plus the ordering and nextData calls,
     * and each of those extra calls goes through startWritingAll/endWritingAll.
     */
    private static final class SynchronizedDataWithAttachedFilesList implements
            DataWithAttachedFilesList {
        /**
         * Set once in the constructor and not reassigned afterwards; every method of this wrapper
         * ends up calling it.
         */
        private DataWithAttachedFilesList delegate;

        /**
         * Brackets the data and attached-file calls, with per-id pairs for single items and the
         * All pairs for many items or order changes.
         */
        private  DataReaderWriter mainLock = new DataReaderWriterImpl();
        /**
         * Used only by lockData and unlockData, so those two calls never call into mainLock and
         * are bracketed apart from the data calls.
         */
        private  DataReaderWriter lockDataLock = new DataReaderWriterImpl();
        
        public SynchronizedDataWithAttachedFilesList(DataWithAttachedFilesList delegate) {
            this.delegate = delegate;
        }

        /**
         * Although it names one dataId, a reorder takes the whole-store write pair rather than
         * startWriting(dataId); an exception from the delegate still reaches endWritingAll through
         * the finally block.
         */
        public final void changeDataOrderByNum(String dataId, int orderNum) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.changeDataOrderByNum(dataId, orderNum);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * Same whole-store bracket as changeDataOrderByNum; updown goes to the delegate without
         * any check here.
         */
        public final void changeDataOrderByUpdown(String dataId, int updown) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.changeDataOrderByUpdown(dataId, updown);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * Moving an item to the end is bracketed as a whole-store write, like the other two
         * reorders.
         */
        public final void changeDataOrderToLast(String dataId) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.changeDataOrderToLast(dataId);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * nextData returns an item yet is bracketed as a whole-store write, not a read, and the
         * three other nextData overloads are bracketed the same way.
         */
        public final Data nextData() {
            mainLock.startWritingAll();
            try {
                return delegate.nextData();
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * The given data goes straight to the delegate; its id is not read here, unlike in addData
         * and updateData.
         */
        public final Data nextData(Data data) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                return delegate.nextData(data);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * The id is read once into a local before the bracket, so start and end receive the same
         * id even if the delegate changes the item's id; a null data throws before any start call,
         * leaving nothing to end.
         */
        public final void addData(Data data) throws DataStoreException {
            String dataId = data.getDataID();
            mainLock.startWriting(dataId);
            try {
                delegate.addData(data);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * A single-id check takes a per-id read bracket, whereas the List and Map overloads below
         * use startReadingAll because they may touch many items.
         */
        public final boolean exists(String dataId) {
            mainLock.startReading(dataId);
            try {
                return delegate.exists(dataId);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        public final boolean exists(List dataIds) {
            mainLock.startReadingAll();
            try {
                return delegate.exists(dataIds);
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * A condition map can match any item, so the whole-store read pair is used.
         */
        public final boolean exists(Map conditions) {
            mainLock.startReadingAll();
            try {
                return delegate.exists(conditions);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final boolean exists(Map conditions, List dataIds) {
            mainLock.startReadingAll();
            try {
                return delegate.exists(conditions, dataIds);
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * The whole store is read under the All read pair, and this wrapper returns the delegate's
         * list without building a new one.
         */
        public final List getAllData() {
            mainLock.startReadingAll();
            try {
                return delegate.getAllData();
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final List getAllDataIds() {
            mainLock.startReadingAll();
            try {
                return delegate.getAllDataIds();
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final Data getData(String dataId) {
            mainLock.startReading(dataId);
            try {
                return delegate.getData(dataId);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        /**
         * A per-id read is used even though several property names are asked for, since they all
         * belong to one item.
         */
        public final Map getDataProps(String dataId, List propNames) throws DataStoreException {
            mainLock.startReading(dataId);
            try {
                return delegate.getDataProps(dataId, propNames);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        /**
         * Properties are gathered for every item, so the whole-store read pair is used.
         */
        public final List getDataPropsOfAllData(List propNames) {
            mainLock.startReadingAll();
            try {
                return delegate.getDataPropsOfAllData(propNames);
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Not bracketed: the id is forwarded with no start or end call.
         */
        public final String getDataStoreId() {
            return delegate.getDataStoreId();
        }

        /**
         * Goes through lockDataLock with a per-id write pair, so it is bracketed on the same
         * object as unlockData and never on mainLock.
         */
        public final boolean lockData(String dataId) throws DataStoreException {
            lockDataLock.startWriting(dataId);
            try {
                return delegate.lockData(dataId);
            } finally {
                lockDataLock.endWriting(dataId);
            }
        }

        /**
         * Per-id write; the delegate's boolean result is returned unchanged.
         */
        public final boolean removeData(String dataId) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                return delegate.removeData(dataId);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * Takes one whole-store write pair instead of one bracket per id in dataIds, so even an
         * empty list makes the startWritingAll and endWritingAll calls.
         */
        public final void removeSubset(List dataIds) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.removeSubset(dataIds);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * Search results are built by the delegate inside the whole-store read bracket.
         */
        public final List searchData(Map conditions) {
            mainLock.startReadingAll();
            try {
                return delegate.searchData(conditions);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final List searchDataIds(Map conditions) {
            mainLock.startReadingAll();
            try {
                return delegate.searchDataIds(conditions);
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Uses the same object and per-id write pair as lockData, so a lock and an unlock of one
         * id are bracketed on matching calls.
         */
        public final void unlockData(String dataId) throws DataStoreException {
            lockDataLock.startWriting(dataId);
            try {
                delegate.unlockData(dataId);
            } finally {
                lockDataLock.endWriting(dataId);
            }
        }

        /**
         * The id is captured before the bracket for the same reason as in addData.
         */
        public final void updateData(Data data) throws DataStoreException {
            String dataId = data.getDataID();
            mainLock.startWriting(dataId);
            try {
                delegate.updateData(data);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * The id comes from the argument, so no Data object is needed to choose the bracket.
         */
        public final void updateData(String dataId, Map props) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.updateData(dataId, props);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * A set may hold many items, so a single whole-store write pair replaces a bracket per
         * item.
         */
        public final void updateDataSet(List dataSet) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.updateDataSet(dataSet);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * An attached-file change for one item uses that item's per-id write pair, as updateData
         * does; move and overwrite are passed through untouched.
         */
        public final void copyAttachedFile(String dataId, String path, boolean move, boolean overwrite)
                throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.copyAttachedFile(dataId, path, move, overwrite);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        public final void copyAttachedFilesFolder(String dataId, String path, boolean move,
                boolean overwrite) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.copyAttachedFilesFolder(dataId, path, move, overwrite);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * Per-id read; the end call runs as this method returns the stream.
         */
        public final InputStream getAttachedFile(String dataId, String fileName)
                throws DataStoreException {
            mainLock.startReading(dataId);
            try {
                return delegate.getAttachedFile(dataId, fileName);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        public final String getAttachedFilesFolderPath(String dataId) throws DataStoreException {
            mainLock.startReading(dataId);
            try {
                return delegate.getAttachedFilesFolderPath(dataId);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        /**
         * Saving a stream is a per-id write; the stream goes to the delegate as is, and this
         * wrapper does not close it.
         */
        public final void saveAttachedFileStream(String dataId, InputStream inputStream,
                String fileName) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.saveAttachedFileStream(dataId, inputStream, fileName);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * toString forwards inside the whole-store read bracket, the same pair getAllData uses.
         */
        public final String toString() {
            mainLock.startReadingAll();
            try {
                return delegate.toString();
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Flag variant of nextData, bracketed as a whole-store write like the others.
         */
        public final Data nextData(boolean flag) {
            mainLock.startWritingAll();
            try {
                return delegate.nextData(flag);
            } finally {
                mainLock.endWritingAll();
            }
        }

        public final Data nextData(Data data, boolean flag) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                return delegate.nextData(data, flag);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * Not bracketed, like getDataStoreId.
         */
        public final String getAttachedFilesCommonFolderPath() {
            return delegate.getAttachedFilesCommonFolderPath();
        }

        /**
         * Whole-store write, as is restore below.
         */
        public final void recover() {
            mainLock.startWritingAll();
            try {
                delegate.recover();
            } finally {
                mainLock.endWritingAll();
            }
        }

        public final void restore() {
            mainLock.startWritingAll();
            try {
                delegate.restore();
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * The count is taken inside the whole-store read bracket.
         */
        public final int size() {
            mainLock.startReadingAll();
            try {
                return delegate.size();
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Per-id write; returns the delegate's boolean.
         */
        public final boolean removeAttahcedFile(String dataId, String fileName) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                return delegate.removeAttahcedFile(dataId, fileName);
            } finally {
                mainLock.endWriting(dataId);
            }
        }
    }

    /**
     * Store variant: it forwards and brackets its calls the same way as the list wrapper, without
     * the ordering and nextData calls.
     */
    private static final class SynchronizedDataWithAttachedFilesStore implements
            DataWithAttachedFilesStore {
        /**
         * The wrapped store; every method but getDataStoreId and getAttachedFilesCommonFolderPath
         * calls it between a start call and an end call.
         */
        private DataWithAttachedFilesStore delegate;

        /**
         * This wrapper's own DataReaderWriter objects, separate from those of any list wrapper or
         * other store wrapper.
         */
        private  DataReaderWriter mainLock = new DataReaderWriterImpl();
        private  DataReaderWriter lockDataLock = new DataReaderWriterImpl();

        public SynchronizedDataWithAttachedFilesStore(DataWithAttachedFilesStore delegate) {
            this.delegate = delegate;
        }

        /**
         * The id is copied into a local before the start call, so the end call gets the same id.
         */
        public final void addData(Data data) throws DataStoreException {
            String id = data.getDataID();
            mainLock.startWriting(id);
            try {
                delegate.addData(data);
            } finally {
                mainLock.endWriting(id);
            }
        }

        /**
         * Per-id read for a single id.
         */
        public final boolean exists(String dataId) {
            mainLock.startReading(dataId);
            try {
                return delegate.exists(dataId);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        /**
         * Many ids may be checked, so startReadingAll is used.
         */
        public final boolean exists(List dataIds) {
            mainLock.startReadingAll();
            try {
                return delegate.exists(dataIds);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final boolean exists(Map conditions) {
            mainLock.startReadingAll();
            try {
                return delegate.exists(conditions);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final boolean exists(Map conditions, List dataIds) {
            mainLock.startReadingAll();
            try {
                return delegate.exists(conditions, dataIds);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final List getAllData() {
            mainLock.startReadingAll();
            try {
                return delegate.getAllData();
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * All ids are listed under the whole-store read pair.
         */
        public final List getAllDataIds() {
            mainLock.startReadingAll();
            try {
                return delegate.getAllDataIds();
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Per-id read of one item.
         */
        public final Data getData(String dataId) {
            mainLock.startReading(dataId);
            try {
                return delegate.getData(dataId);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        public final Map getDataProps(String dataId, List propNames) throws DataStoreException {
            mainLock.startReading(dataId);
            try {
                return delegate.getDataProps(dataId, propNames);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        public final List getDataPropsOfAllData(List propNames) {
            mainLock.startReadingAll();
            try {
                return delegate.getDataPropsOfAllData(propNames);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final String getDataStoreId() {
            return delegate.getDataStoreId();
        }

        /**
         * Bracketed only on lockDataLock, never on mainLock.
         */
        public final boolean lockData(String dataId) throws DataStoreException {
            lockDataLock.startWriting(dataId);
            try {
                return delegate.lockData(dataId);
            } finally {
                lockDataLock.endWriting(dataId);
            }
        }

        public final boolean removeData(String dataId) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                return delegate.removeData(dataId);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * Whole-store write, whatever the size of dataIds.
         */
        public final void removeSubset(List dataIds) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.removeSubset(dataIds);
            } finally {
                mainLock.endWritingAll();
            }
        }

        public final List searchData(Map conditions) {
            mainLock.startReadingAll();
            try {
                return delegate.searchData(conditions);
            } finally {
                mainLock.endReadingAll();
            }
        }

        public final List searchDataIds(Map conditions) {
            mainLock.startReadingAll();
            try {
                return delegate.searchDataIds(conditions);
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Same per-id pair on lockDataLock as lockData.
         */
        public final void unlockData(String dataId) throws DataStoreException {
            lockDataLock.startWriting(dataId);
            try {
                delegate.unlockData(dataId);
            } finally {
                lockDataLock.endWriting(dataId);
            }
        }

        /**
         * The id is captured first, as in addData.
         */
        public final void updateData(Data data) throws DataStoreException {
            String id = data.getDataID();
            mainLock.startWriting(id);
            try {
                delegate.updateData(data);
            } finally {
                mainLock.endWriting(id);
            }
        }

        public final void updateData(String dataId, Map props) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.updateData(dataId, props);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * One whole-store write for the whole set.
         */
        public final void updateDataSet(List dataSet) throws DataStoreException {
            mainLock.startWritingAll();
            try {
                delegate.updateDataSet(dataSet);
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * Per-id write for a file copy or move into this item.
         */
        public final void copyAttachedFile(String dataId, String path, boolean move, boolean overwrite)
                throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.copyAttachedFile(dataId, path, move, overwrite);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        public final void copyAttachedFilesFolder(String dataId, String path, boolean move,
                boolean overwrite) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.copyAttachedFilesFolder(dataId, path, move, overwrite);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * Per-id read of one attached file.
         */
        public final InputStream getAttachedFile(String dataId, String fileName)
                throws DataStoreException {
            mainLock.startReading(dataId);
            try {
                return delegate.getAttachedFile(dataId, fileName);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        public final String getAttachedFilesFolderPath(String dataId) throws DataStoreException {
            mainLock.startReading(dataId);
            try {
                return delegate.getAttachedFilesFolderPath(dataId);
            } finally {
                mainLock.endReading(dataId);
            }
        }

        /**
         * Per-id write; the stream is passed through unchanged.
         */
        public final void saveAttachedFileStream(String dataId, InputStream inputStream, String fileName)
                throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                delegate.saveAttachedFileStream(dataId, inputStream, fileName);
            } finally {
                mainLock.endWriting(dataId);
            }
        }

        /**
         * Whole-store read around the delegate's toString.
         */
        public final String toString() {
            mainLock.startReadingAll();
            try {
                return delegate.toString();
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Forwarded with no bracket.
         */
        public final String getAttachedFilesCommonFolderPath() {
            return delegate.getAttachedFilesCommonFolderPath();
        }

        /**
         * Whole-store write, as is restore below.
         */
        public final void recover() {
            mainLock.startWritingAll();
            try {
                delegate.recover();
            } finally {
                mainLock.endWritingAll();
            }
        }

        public final void restore() {
            mainLock.startWritingAll();
            try {
                delegate.restore();
            } finally {
                mainLock.endWritingAll();
            }
        }

        /**
         * Count taken under the whole-store read pair.
         */
        public final int size() {
            mainLock.startReadingAll();
            try {
                return delegate.size();
            } finally {
                mainLock.endReadingAll();
            }
        }

        /**
         * Per-id write; returns the delegate's result.
         */
        public final boolean removeAttahcedFile(String dataId, String fileName) throws DataStoreException {
            mainLock.startWriting(dataId);
            try {
                return delegate.removeAttahcedFile(dataId, fileName);
            } finally {
                mainLock.endWriting(dataId);
            }
        }
    }
    
}
