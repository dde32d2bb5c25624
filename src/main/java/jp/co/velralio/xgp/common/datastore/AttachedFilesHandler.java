/*
 * Declares operations for files attached to data records: saving a stream under a path, reading
 * one by data ID and file name, removing one, copying one or a whole folder between records or
 * stores, and resolving per-record and common folder paths.
 */
package jp.co.velralio.xgp.common.datastore;

import java.io.InputStream;

import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;

public interface AttachedFilesHandler {
    /**
     * Takes its value from DataConsts, so this name and the DataConsts constant always hold the
     * same string.
     */
    public static final String TAG_ATTACHED_FILES_FOLDERPATH =
        DataConsts.TAG_ATTACHED_FILES_FOLDERPATH;

    public void copyAttachedFile(String srcDataStoreID,
                              String dataId,
                              boolean isIDOnly,
                              boolean deleteSource) 
        throws DataStoreException;

    public void saveAttachedFileStream(
            String attachedFilePath, InputStream is, String fileName)
        throws DataStoreException;

    public InputStream getAttachedFile(String dataID, String fileName)
        throws DataStoreException;

    public void copyAttachedFilesFolder(String fromDataID,
                                        String toDataID,
                                        boolean copyClearFolderFlag,
                                        boolean copyOverWriteFlag)
        throws DataStoreException;

    public String getAttachedFilesFolderPath(String dataID)
        throws DataStoreException;

    public String getAttachedFilesCommonFolderPath();
    public boolean removeAttahcedFile(String dataId, String fileName)
        throws DataStoreException;
}
