package jp.co.velralio.xgp.common.datastore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;

import org.apache.commons.io.IOUtils;

/**
 * Store attached files of data and attached files status into DataStore's which in charge of Data.
 * 
 */
final class AttachedFilesStore {

    /** Accessor used to manage to the datastore files */
    private Accessor accessor;

    /** <code>String</code>, the base path of attached files' folder. */
    private String basePath;

    /** <code>Sring</code>, ID of the DataStoreManager. */
    private String dataStoreMgrId;

    /** ID of DataStore. */
    private String dataStoreId;

    /** <code>String</code>, the base path of attached files folder in disk. */
    private String baseFolderPath;

    /**
     * Constructor of AttachedFilesStore with parameters.
     * @param dataStoreMgrId
     * @param dataStoreId
     * @param basePath
     * @param accessor
     */
    public AttachedFilesStore(String dataStoreMgrId, String dataStoreId, String basePath, Accessor accessor) {
        this.accessor = accessor;
        this.basePath = basePath;
        this.dataStoreMgrId = dataStoreMgrId;
        this.dataStoreId = dataStoreId;

        // basePath is joined without a separator, so it must already end with one; the result
        // always ends with a separator, e.g. base "/ds/" gives "/ds/mgr/store/".
        this.baseFolderPath = this.basePath + this.dataStoreMgrId + File.separator + this.dataStoreId + File.separator;
    }

    /** 
     * This method is used to copy a attached file to DataStore. And the file will be saved in a folder named by dataId,
     * all folders will be saved in DataStore. 
     * @param dataId
     * @param path is the absolute path of attached file.
     * @throws DataStoreException then it may be a exception of attached file saved operation.
     */
    public final void copyAttachedFile(String dataId, String path, boolean overwriteExisting, boolean preserveFileDate)
            throws DataStoreException {

        if (path == null) {

            return;
        }

        File file = new File(path);

        if (file.exists()) {

            String filePath = this.buildFolderPath(dataId);

            // get the filename of attached file
            String absoluteFilePath = file.getAbsolutePath();
            // Takes the part after the last separator; with no separator lastIndexOf gives -1, so
            // the whole path is used as the name.
            int temp = absoluteFilePath.lastIndexOf(File.separatorChar) + 1;
            String fileName = absoluteFilePath.substring(temp);

            filePath = filePath + fileName;

            // set attached file status as error before copying file
            this.setAttachedFilesStatus(dataId, DataConsts.ATTACHED_FILES_STATUS_ERROR);
            // The status stays ERROR if the copy throws, so a half-copied file is marked as such
            // for readers that check the status.
            FolderHandler.copyFileToFile(path, filePath, overwriteExisting, preserveFileDate);
            // set as correct after copying done
            this.setAttachedFilesStatus(dataId, DataConsts.ATTACHED_FILES_STATUS_CORRECT);

        } else {

            throw new RuntimeException("ERROR: source file: [" + path + "] does not exist!");
        }
    }

    /** 
     * This method is used to save a attached file into DataStore. And the file will be saved in a folder named by dataId,
     * all folders will be saved in DataStore. 
     * @param dataId
     * @param attachedFile <code>InputStream</code>, the content of the file.
     * @param fileName <code>String</code>, the name of attached file.
     * @throws DataStoreException then it may be a exception of attached file saved operation.
     */
    public final void saveAttachedFile(String dataId, InputStream attachedFile, String fileName) throws DataStoreException {

        if (dataId == null || attachedFile == null || fileName == null) {
            throw new NullPointerException("dataId:" + dataId + "; attachedFile:" + attachedFile + "; fileName:"
                    + fileName);
        }

        String folderPath = this.buildFolderPath(dataId);

        // Checked before any folder is created, so a file name such as "../x" that leaves the data
        // folder is rejected without touching the disk.
        if (!this.isAttachedFilePath(folderPath, folderPath + fileName)) {
            throw new DataStoreException(DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE, "Failed to save file: "
                    + fileName + " of Data: " + dataId);
        }

        File fileFolder = new File(folderPath);
        fileFolder.mkdirs();

        FileOutputStream fos = null;

        String filePath = folderPath + fileName;

        File oldFile = new File(filePath);
        String tempFilePath = "";

        // if the file already exists, the original file is moved aside first.
        boolean deleteTempFile = false;
        // An existing file is renamed to name_tmp first so it can be put back if the new write
        // fails; the tmp copy is deleted only after success.
        if (oldFile.exists()) {

            deleteTempFile = true;
            tempFilePath = filePath + "_tmp";

            try {
                FolderHandler.renameFile(oldFile, new File(tempFilePath));
            } catch (Exception e) {
                e.printStackTrace();

                throw new DataStoreException(DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE, "Failed to save file: "
                        + fileName + " of Data: " + dataId);
            }
        }

        try {
            // freeSpaceKb returns the free space in KB
            if (attachedFile.available() > FolderHandler.freeSpaceKb(folderPath) * 1000L) {

                throw new DataStoreException(DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE, "Failed to save file: "
                        + fileName + " of Data: " + dataId);
            }

            fos = new FileOutputStream(filePath);

            IOUtils.copy(attachedFile, fos);

        } catch (Throwable e) {
            e.printStackTrace();
            // The streams are closed before the rename so the half-written file is not held open
            // when the original is moved back over it.
            if (deleteTempFile) {

                try {

                    attachedFile.close();
                    if (fos != null) {
                        fos.close();
                    }

                } catch (IOException ioexception) {

                    ioexception.printStackTrace();
                }

                File file = new File(filePath);

                FolderHandler.renameFile(new File(tempFilePath), file);
            } else {

                try {

                    if (fos != null) {
                        fos.close();
                    }

                } catch (IOException ioexception) {

                    ioexception.printStackTrace();
                }

                new File(filePath).delete();
            }

            throw new DataStoreException(DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE, "Failed to save file: "
                    + fileName + " of Data: " + dataId);

        } finally {

            try {

                attachedFile.close();
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // Reached only when the write succeeded, since every failure path above throws.
        if (deleteTempFile) {

            File oldFileTemp = new File(tempFilePath);
            oldFileTemp.delete();
        }
    }

    /** 
     * This method is used to copy a attached folder to DataStore. And the folder will be saved in a folder named by dataId,
     * all folders will be saved in DataStore. 
     * @param dataId
     * @param path is the absolute path of attached folder.
     * @throws DataStoreException then it may be a exception of attached file saved operation.
     */
    public final void copyAttachedFolder(String dataId, String path, boolean overwriteExisting, boolean preserveFileDate)
            throws DataStoreException {

        if (path == null) {

            return;
        }

        File file = new File(path);

        if (file.exists()) {

            String folderPath = this.buildFolderPath(dataId);

            // set attached file status as error before copying file
            this.setAttachedFilesStatus(dataId, DataConsts.ATTACHED_FILES_STATUS_ERROR);
            try {

                FolderHandler.copyFolderToFolder(path, folderPath, overwriteExisting, preserveFileDate);

            } catch (RuntimeException e) {

                e.printStackTrace();

                throw new DataStoreException(DataStoreExceptionType.FILE_NOT_FOUND, "error data [" + dataId
                        + "]; error message- " + e.getMessage());
            }
            // set as correct after copying done
            this.setAttachedFilesStatus(dataId, DataConsts.ATTACHED_FILES_STATUS_CORRECT);

        } else {

            throw new RuntimeException("ERROR: source folder: [" + file.getAbsolutePath() + "] does not exist!");
        }
    }

    /**
     * Get attached files with given data ID and file name. If the file does not exist, return null.
     * @param dataId
     * @param fileName The name of wanted file.
     * @return a <code>InputStream</code> representing the found file.
     * @throws DataStoreException if the attached files folder of the data does not exist.
     */
    public final InputStream openAttachedFile(String dataId, String fileName) throws DataStoreException {

        if (fileName == null) {

            throw new RuntimeException("ERROR: fileName canot be null");
        }

        if (fileName.trim().length() == 0) {

            throw new RuntimeException("ERROR: fileName canot be empty string");
        }

        String folderPath = this.buildFolderPath(dataId);

        File folder = new File(folderPath);
        // A missing data folder is an error, but a missing file inside an existing folder returns
        // null.
        if (!folder.exists()) {

            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND,
                    "ERROR: the attached files folder for data [" + dataId + "] doesnot exist!");
        }

        String filePath = folderPath + fileName;

        // Rejects file names that lead outside the data folder, e.g. through "..".
        if (!this.isAttachedFilePath(folderPath, filePath)) {
            throw new DataStoreException(DataStoreExceptionType.FILE_NOT_FOUND, "FILE_NOT_FOUND path: " + filePath);
        }

        File file = new File(filePath);
        if (!file.exists()) {

            return null;
        }

        InputStream input = null;

        try {

            input = new FileInputStream(filePath);

        } catch (IOException e) {

            e.printStackTrace();

            throw new RuntimeException(e.getMessage());

        }

        return input;
    }

    /**
     * Remove attached files with given Data ID.
     * @param dataId The ID of wanted Data to remove attached files from DataStore.
     * @return false if the data has no attached files status, otherwise true.
     * @throws DataStoreException
     */
    public final boolean removeAttachedFiles(String dataId) throws DataStoreException {

        String status = getAttachedFilesStatus(dataId);

        if (status == null) {
            return false;
        } else {
            // change status to be error
            setAttachedFilesStatus(dataId, DataConsts.ATTACHED_FILES_STATUS_ERROR);

            String folderPath = this.buildFolderPath(dataId);

            // buildFolderPath never returns null, so the folder is always removed.
            if (folderPath != null) {
                FolderHandler.removeFolder(folderPath);

                return true;

            } else {

                return true;
            }
        }
    }

    /**
     * Delete named file from folder, in which the attached files of Data are stored.
     * @param dataId
     * @param fileName is the name of file to be deleted.
     * @return Returns <code>boolean</code>, determinate whether the file have been deleted exactly or not.
     * @throws DataStoreException if neither the file nor its temporary file exists.
     */
    public final boolean deleteAttachedFile(String dataId, String fileName) throws DataStoreException {

        String folderPath = this.buildFolderPath(dataId);
        String filePath = folderPath + fileName;

        if (!this.isAttachedFilePath(folderPath, filePath)) {
            throw new DataStoreException(DataStoreExceptionType.FILE_NOT_FOUND, "FILE_NOT_FOUND path: " + filePath);
        }

        File file;

        if ((file = new File(filePath)).exists()) {

            return file.delete();

        } else if ((file = new File(filePath + "_tmp")).exists()) {

            return file.delete();

        } else {
            throw new DataStoreException(DataStoreExceptionType.FILE_NOT_FOUND, "FILE_NOT_FOUND path: " + filePath);
        }
    }

    /**
     * Return the path of attached folder in disk.
     * @param dataId is the index of Data.
     * @return the path of attached folder.
     */
    public final String getAttachedFolderPath(String dataId) {

        return this.buildFolderPath(dataId);
    }

    /**
     * Get attached files status of the data with given ID.
     * @param dataId ID of data.
     * @return the attached files status, or null if it is not set.
     * @throws DataStoreException
     */
    public final String getAttachedFilesStatus(String dataId) throws DataStoreException {

        String tagName = DataConsts.TAG_ATTACHED_FILES_STATUS;

        Elem elem = accessor.getDataPropInfo(tagName, dataId, dataStoreId, dataStoreMgrId);

        if (elem != null) {

            return elem.getValue();
        }

        return null;
    }

    /**
     * Write the folder path into the <code>ElemSet</code>, only if the <code>Elem</code> item was existing in elems.
     * @param elems the <code>ElemSet</code> need to be written into.
     * 
     */
    public final void updateFolderPath(String dataId, ElemSet elems) {

        if (elems == null)
            return;

        Elem elem = elems.getElem(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);

        // Only an existing folder-path item is overwritten; putFolderPath adds it when it is
        // missing.
        if (elem != null) {
            elem.setValue(this.buildFolderPath(dataId));
        }
    }

    /**
     * Put the folder path into the <code>ElemSet</code>. If the <code>Elem</code> item was existing in elems,
     * it will be updated.
     * @param elems the <code>ElemSet</code> need to be written into.
     * 
     */
    public final void putFolderPath(String dataID, ElemSet elems) {

        if (elems == null)
            return;

        String folderPath = this.buildFolderPath(dataID);

        Elem elem = elems.getElem(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);

        if (elem != null) {

            elem.setValue(folderPath);

        } else {

            try {

                elems.addElem(new Elem(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH, String.class.getName(),
                        folderPath));

            } catch (DataStoreException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Write attached files status of the data with given ID.
     * @param dataId
     * @param s the status to be written.
     * @throws DataStoreException
     */
    private void setAttachedFilesStatus(String dataId, String s) throws DataStoreException {

        String tagName = DataConsts.TAG_ATTACHED_FILES_STATUS;

        Elem elem = new Elem(tagName, String.class.getName(), s);

        accessor.updateDataPropInfo(elem, dataId, dataStoreId, dataStoreMgrId);
    }

    /**
     * Build path of folder which is belong to data in DataStore.
     * @param dataId is the index of Data.
     */
    private String buildFolderPath(String dataId) {

        StringBuffer path = new StringBuffer(1024);

        path.append(this.baseFolderPath);
        path.append(dataId);
        path.append(File.separator);

        return path.toString();
    }

    /**
     * Check that the data folder lies inside the DataStore folder and the file lies inside the data folder.
     * @param folderPath the path of the data folder.
     * @param filePath the path of the attached file.
     */
    private boolean isAttachedFilePath(String folderPath, String filePath) {

        return isInsideFolder(this.baseFolderPath, folderPath) && isInsideFolder(folderPath, filePath);
    }

    private static boolean isInsideFolder(String folderPath, String path) {

        try {
            // Canonical paths resolve ".." and symbolic links before comparing; the separator is
            // appended so "/a/b" does not count as inside "/a/bc".
            String folder = new File(folderPath).getCanonicalPath();
            if (!folder.endsWith(File.separator)) {
                folder = folder + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(folder);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }
}
