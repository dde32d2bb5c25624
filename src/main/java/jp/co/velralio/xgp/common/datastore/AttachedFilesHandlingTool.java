/*
 * Copies, saves, reads and deletes the attached files of each data record in a folder built from
 * the base folder, the manager ID, the data store ID and then the data ID. Folder paths built from
 * a data ID, and the file names given to save, get and remove, pass through checkInside. That
 * method compares canonical paths, so names such as "../x" cannot reach outside their parent
 * folder. The copy and remove operations also write an attached-files status property for the data
 * through the Accessor. Copies set ERROR before touching files and set CORRECT only after success,
 * so a failed copy leaves ERROR behind.
 */
package jp.co.velralio.xgp.common.datastore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.accessor.Elem;
import jp.co.velralio.xgp.common.datastore.accessor.ElemSet;
import jp.co.velralio.xgp.common.datastore.data.DataConsts;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;

import org.apache.commons.io.IOUtils;

/**
 * 
 * 
 * <p>
 * data-store.xml에 설정된 datastore에서의 각각의 acctachedFiles 관리를 위한 도구 클래스
 * 
 * </p>
 */
class AttachedFilesHandlingTool {

    /**
     * 
     * 멤버 데이터 초기화
     * @param dataStoreMgrID
     * @param dataStoreID
     * @param absolutePath4AttachedFilesBaseFolder
     * @param accessor
     * @param _constants
     * 
     */
    public AttachedFilesHandlingTool(String dataStoreMgrID,
            String dataStoreID, String absolutePath4AttachedFilesBaseFolder,
            Accessor accessor, Map _constants) {
        this._accessor = accessor;
        this._absolutePath4attachedFilesBaseFolder = absolutePath4AttachedFilesBaseFolder;
        this._dataStoreMgrID = dataStoreMgrID;
        this._dataStoreID = dataStoreID;
        // The base folder is appended with no separator, so it must already end with one. For
        // example, base "/att/", manager "m1" and store "s1" give "/att/m1/s1/" where the
        // separator is "/".
        this._absolutePath4DataStore = new StringBuffer().append(
                this._absolutePath4attachedFilesBaseFolder).append(
                dataStoreMgrID).append(File.separator).append(dataStoreID)
                .append(File.separator).toString();
    }

    /**
     * 
     * 입력 폴더(파일)의 부착파일들을 특정 data에 등기한다.
     * 
     * @param dataId
     * @param srcFileOrFolderPath
     * @param needOverwrite
     * @param needDeleteSrcFile
     * @throws DataStoreException
     * 
     */
    public void copyAttachedFile(String dataId, String srcFileOrFolderPath,
            boolean needOverwrite, boolean needDeleteSrcFile)
            throws DataStoreException {
        // A null source path does nothing; a missing source throws RuntimeException rather than
        // DataStoreException.
        if (srcFileOrFolderPath != null) {
            File src = new File(srcFileOrFolderPath);
            if (!src.exists()) {
                throw new RuntimeException(new StringBuffer().append(
                        "ERROR: source file: [").append(srcFileOrFolderPath)
                        .append("] does not exist!").toString());
            }

            String destFolderAbsolutPath = defineAttachedFilesDestFolderAbsolutePath(dataId);

            String fullFileName = src.getAbsolutePath();
            // Keeps only the last name segment of the absolute path. For example, "/in/docs/a.pdf"
            // yields "a.pdf", which is copied into the data's folder under the same name.
            String fileName = fullFileName.substring(fullFileName
                    .lastIndexOf(File.separatorChar) + 1);
            String destFilePath = new StringBuffer().append(
                    destFolderAbsolutPath).append(fileName).toString();

            // The status goes to ERROR before the copy, so if copyFileToFile throws, the data
            // stays marked ERROR; CORRECT is written only after the copy returns.
            setAttachedFilesStatusToDB(dataId,
                    DataConsts.ATTACHED_FILES_STATUS_ERROR);
            FolderHandler.copyFileToFile(srcFileOrFolderPath, destFilePath,
                    needOverwrite, needDeleteSrcFile);
            setAttachedFilesStatusToDB(dataId,
                    DataConsts.ATTACHED_FILES_STATUS_CORRECT);
        }
    }

    /**
     * 
     * 입력 스트림을 특정 data의 첨부파일로 저장한다.
     * 
     * @param dataId
     * @param in
     * @param maskedFileName
     * @throws DataStoreException
     * 
     */
    public void saveAttachedFile(String dataId, InputStream in,
            String maskedFileName) throws DataStoreException {
        // All three arguments are checked together, and the message shows which of them was null.
        if (dataId == null || in == null || maskedFileName == null) {
            throw new NullPointerException(new StringBuffer().append("dataId:")
                    .append(dataId).append("; attachedFile:").append(in)
                    .append("; fileName:").append(maskedFileName).toString());
        }

        // 1. save file
        String destFolderAbsolutPath = defineAttachedFilesDestFolderAbsolutePath(dataId);
        File folder = new File(destFolderAbsolutPath);
        // Creates the data's folder and any missing parents; a folder that already exists is left
        // as it is.
        folder.mkdirs();
        FileOutputStream fos = null;
        // Rejects, with IllegalArgumentException, a maskedFileName that resolves outside the
        // data's folder, such as "../other/x".
        String destFilePath = checkInside(destFolderAbsolutPath,
                new StringBuffer().append(destFolderAbsolutPath)
                .append(maskedFileName).toString());
        File destFile = new File(destFilePath);

        boolean hasBackupOldFileIfExist = false;
        String backupFilePath = "";
        File backUpFile = null;
        // An existing file is moved aside to the same path plus "_tmp", for example "a.pdf" to
        // "a.pdf_tmp", so it can be put back if writing the new content fails.
        if (destFile.exists()) {
            backupFilePath = new StringBuffer().append(destFilePath).append(
                    TMP_POSTFIX).toString();
            backUpFile = new File(backupFilePath);
            try {
                FolderHandler.renameFile(destFile, backUpFile);
                hasBackupOldFileIfExist = true;
            } catch (Exception ioe) {
                ioe.printStackTrace();
                throw new DataStoreException(
                        DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE,
                        new StringBuffer().append("Failed to save file: ")
                                .append(maskedFileName).append(" of Data: ")
                                .append(dataId).toString());
            }
        }

        try {
            // available() gives the bytes readable without blocking, and this compares that number
            // with the FolderHandler.freeSpaceKb result times 1000; a result of 50, for example,
            // allows up to 50,000 available bytes. The DataStoreException thrown here is caught
            // just below, so it too restores any backup.
            if (in.available() > FolderHandler.freeSpaceKb(destFolderAbsolutPath) * 1000L) {
                throw new DataStoreException(
                        DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE,
                        new StringBuffer().append("Failed to save file: ")
                                .append(maskedFileName).append(" of Data: ")
                                .append(dataId).toString());
            }
            fos = new FileOutputStream(destFilePath);
            IOUtils.copy(in, fos);
        } catch (Throwable e) {
            e.printStackTrace();
            // The streams are closed before the rename, so the partly written destination is
            // released before the backup is renamed back over it.
            if (hasBackupOldFileIfExist == true) {
                try {
                    in.close();
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                destFile = new File(destFilePath);
                FolderHandler.renameFile(backUpFile, destFile);
            } else {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                // With no earlier file to restore, the partial destination file is deleted
                // instead.
                destFile.delete();
            }
            throw new DataStoreException(
                    DataStoreExceptionType.FAILED_SAVE_ATTACHED_FILE,
                    new StringBuffer().append("Failed to save file: ").append(
                            maskedFileName).append(" of Data: ").append(dataId)
                            .toString());
        } finally {
            try {
                // The caller's stream is closed here on success and on failure, so callers must
                // not reuse it after this method.
                in.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // 2. remove backup file, if there was backup file
        if (hasBackupOldFileIfExist == true) {
            // The backup is deleted only after the new content was copied without error.
            backUpFile.delete();
        }
    }

    /**
     * 
     * 첨부파일 폴더 복사
     * 
     * @param dataId
     * @param folderPath
     * @param isSrcFolder
     * @param needDeleteSrcFolder
     * @throws DataStoreException
     * 
     */
    public void copyAttachedFilesFolder(String dataId, String folderPath,
            boolean isSrcFolder, boolean needDeleteSrcFolder)
            throws DataStoreException {
        // As in copyAttachedFile, a null path does nothing and a missing folder throws
        // RuntimeException.
        if (folderPath != null) {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                throw new RuntimeException(new StringBuffer().append(
                        "ERROR: source folder: [").append(folder.getAbsolutePath())
                        .append("] does not exist!").toString());
            }

            String destFolderAbsolutPath = defineAttachedFilesDestFolderAbsolutePath(dataId);
            // ERROR is set first and CORRECT afterwards. A RuntimeException from
            // copyFolderToFolder becomes a FILE_NOT_FOUND DataStoreException and leaves the status
            // at ERROR.
            setAttachedFilesStatusToDB(dataId,
                    DataConsts.ATTACHED_FILES_STATUS_ERROR);
            try {
                FolderHandler.copyFolderToFolder(
                        folderPath, destFolderAbsolutPath, isSrcFolder,
                        needDeleteSrcFolder);
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw new DataStoreException(
                        DataStoreExceptionType.FILE_NOT_FOUND,
                        new StringBuffer().append("error data [")
                                .append(dataId).append("]; error message- ")
                                .append(e.getMessage()).toString());
            }
            // data的附加文件状态为有效
            setAttachedFilesStatusToDB(dataId,
                    DataConsts.ATTACHED_FILES_STATUS_CORRECT);
        }
    }

    /**
     * 
     * 파일이름으로 사전설정된 datastore path에서 data의 첨부파일을 InputStream으로 조회
     * 
     * @param dataId
     * @param fileName
     * @return 해당 조회한 File의 InputStream
     * @throws DataStoreException
     * 
     */
    public InputStream getAttachedFile(String dataId, String fileName)
            throws DataStoreException {
        // Null or blank names are rejected before any path is built.
        if (fileName == null) {
            throw new RuntimeException("ERROR: fileName canot be null");
        }
        if (fileName.trim().length() == 0) {
            throw new RuntimeException("ERROR: fileName canot be empty string");
        }
        String attachedFilesFolderAbsolutePathFromDataStore = defineAttachedFilesDestFolderAbsolutePath(dataId);
        File folder = new File(attachedFilesFolderAbsolutePathFromDataStore);
        // A missing data folder is reported as DATA_NOT_FOUND, while a missing file inside an
        // existing folder returns null.
        if (!folder.exists()) {
            throw new DataStoreException(
                    DataStoreExceptionType.DATA_NOT_FOUND,
                    new StringBuffer().append(
                            "ERROR: the attached files folder for data [")
                            .append(dataId).append("] doesnot exist!")
                            .toString());
        }

        String absoluteAttachedFilePath = checkInside(
                attachedFilesFolderAbsolutePathFromDataStore,
                new StringBuffer().append(
                attachedFilesFolderAbsolutePathFromDataStore).append(fileName)
                .toString());
        File file = new File(absoluteAttachedFilePath);
        if (!file.exists())
            return null;

        // The caller owns the returned stream and must close it.
        InputStream in = null;
        try {
            in = new FileInputStream(absoluteAttachedFilePath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException(ioe.getMessage());
        }
        return in;
    }

    /**
     * 
     * 첨부파일 폴더 삭제
     * 
     * @param dataId
     * @return status가 db에 없으면 false
     * @throws DataStoreException
     */
    public boolean removeAttachedFiles(String dataId) throws DataStoreException {
        // A data record with no status property is treated as having no attachments: nothing is
        // deleted and false is returned.
        String status = getAttachedFilesStatusFromDB(dataId);
        if (status == null) {
            return false;
        }

        // The status is set to ERROR before the folder is removed and is not reset afterwards, so
        // the property reads ERROR once the folder is gone.
        setAttachedFilesStatusToDB(dataId,
                DataConsts.ATTACHED_FILES_STATUS_ERROR);
        String folderPath = getAttachedFilesFolderPath(dataId);
        if (folderPath != null) {
            FolderHandler.removeFolder(folderPath);
        }

        return true;
    }

    /**
     * 
     * 첨부파일 삭제
     * 
     * @param dataId
     * @param fileName
     * @throws DataStoreException
     */
    public boolean removeAttahcedFile(String dataId, String fileName)
            throws DataStoreException {
        String attachedFilesFolderPath = getAttachedFilesFolderPath(dataId);
        // The file name is checked against the data's folder, so it cannot name a file in another
        // folder.
        String filePath = checkInside(attachedFilesFolderPath,
                new StringBuffer().append(
                attachedFilesFolderPath).append(fileName)
                .toString());
        File file = new File(filePath);
        // Returns the result of File.delete, which is false when the file exists but could not be
        // deleted.
        if (file.exists()) {
            return file.delete();
        } else {
            // If only a backup left by saveAttachedFile remains under the name plus "_tmp", that
            // backup is deleted instead; if neither file exists, FILE_NOT_FOUND is thrown.
            File file2 = new File(filePath + TMP_POSTFIX);
            if (file2.exists()) {
                return file2.delete();
            }
            throw new DataStoreException(
                    DataStoreExceptionType.FILE_NOT_FOUND,
                        new StringBuffer().append("FILE_NOT_FOUND path: ")
                            .append(filePath).toString()
                    );
        }
    }

    /**
     * Gives the same path as the private builder, including its checkInside check on dataId.
     */
    public String getAttachedFilesFolderPath(String dataId) {
        return defineAttachedFilesDestFolderAbsolutePath(dataId);
    }

    /**
     * 
     * 从属性值取得data附加文件的状态
     * 
     * @param dataId
     * @return 附加文件的状态
     * @throws DataStoreException
     * 
     */
    public String getAttachedFilesStatusFromDB(String dataId)
            throws DataStoreException {
        String tag = DataConsts.TAG_ATTACHED_FILES_STATUS;
        // The status is the value of the TAG_ATTACHED_FILES_STATUS property read through the
        // Accessor for this manager and store; it is null when no such element exists.
        Elem elem = _accessor.getDataPropInfo(tag, dataId, _dataStoreID,
                _dataStoreMgrID);
        if (elem != null) {
            return elem.getValue();
        }
        return null;
    }

    /**
     * Only overwrites an existing folder-path element; an ElemSet without one is left unchanged,
     * unlike in addAttachedFilesPath.
     */
    public void modifyAttachedFilesPath(String dataId, ElemSet elemSet) {
        if (elemSet == null) {
            return;
        }
        Elem elemAttachedFilesPath = elemSet
                .getElem(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);
        if (elemAttachedFilesPath != null) {
            elemAttachedFilesPath
                    .setValue(getAttachedFilesFolderPath(dataId));
        }

    }

    /**
     * Sets the folder-path element to the data's folder, adding it as a String element when it is
     * absent.
     */
    public void addAttachedFilesPath(String dataId, ElemSet elemSet) {
        if (elemSet == null) {
            return;
        }
        String attachedFolderPath = getAttachedFilesFolderPath(dataId);
        Elem elemAttachedFilesPath = elemSet
                .getElem(AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH);
        if (elemAttachedFilesPath != null) {
            elemAttachedFilesPath.setValue(attachedFolderPath);
        } else {
            try {
                elemSet
                        .addElem(new Elem(
                                AttachedFilesHandler.TAG_ATTACHED_FILES_FOLDERPATH,
                                String.class.getName(), attachedFolderPath));
            } catch (DataStoreException e) {
                // A failed add is only printed, so the ElemSet can be left without the folder-path
                // element.
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * data附加文件的状态数据为属性值的形式保存
     * 
     * @param dataId
     * @param status
     * @throws DataStoreException
     * 
     */
    private void setAttachedFilesStatusToDB(String dataId, String status)
            throws DataStoreException {
        String tag = DataConsts.TAG_ATTACHED_FILES_STATUS;
        // The status is stored as an element typed by the String class name and written with
        // updateDataPropInfo.
        Elem elem = new Elem(tag, String.class.getName(), status);
        _accessor.updateDataPropInfo(elem, dataId, _dataStoreID, _dataStoreMgrID);
    }

    /**
     * 
     * data附加文件的存放路径
     * 
     * @param dataId
     * @return 附加文件存放路径
     * 
     */
    private String defineAttachedFilesDestFolderAbsolutePath(String dataId) {
        // PATH_LENGTH is only the buffer's starting capacity; longer paths still build.
        StringBuffer folderNameBuf = new StringBuffer(PATH_LENGTH);
        folderNameBuf.append(_absolutePath4DataStore);
        folderNameBuf.append(dataId);
        folderNameBuf.append(File.separator);

        // dataId "d1" gives ".../m1/s1/d1/". checkInside rejects values like "../d2", and also an
        // empty dataId, whose path resolves to the store folder itself and so does not start with
        // the base plus a separator.
        return checkInside(_absolutePath4DataStore, folderNameBuf.toString());
    }

    /**
     * 
     * 경로가 기준 폴더 안에 있는지 확인한다.
     * 
     * @param baseFolder
     * @param path
     * @return path
     * 
     */
    private static String checkInside(String baseFolder, String path) {
        // Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
        try {
            String base = new File(baseFolder).getCanonicalPath();
            // The trailing separator keeps a sibling with a longer name from passing; for example,
            // base "/att/s1" must not accept "/att/s10/x".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base)) {
                throw new IllegalArgumentException(new StringBuffer().append(
                        "ERROR: path [").append(path).append(
                        "] is outside of folder [").append(baseFolder)
                        .append("]").toString());
            }
        } catch (IOException ioe) {
            // A failure to resolve either path is reported as IllegalArgumentException.
            throw new IllegalArgumentException(ioe.getMessage());
        }
        // On success, the original non-canonical path is returned.
        return path;
    }

    /** DataStore管理器ID */
    private String _dataStoreMgrID;

    /** DataStore的ID */
    private String _dataStoreID;

    /**
     * 
     * 附加文件基本存放路径去掉datastore路径的全路径
     * 
     */
    private String _absolutePath4DataStore;
    private String _absolutePath4attachedFilesBaseFolder;
    private Accessor _accessor;
    private static final int PATH_LENGTH = 1024;
    /**
     * The suffix for the backup made by saveAttachedFile and looked for by removeAttahcedFile.
     */
    private static final String TMP_POSTFIX = "_tmp";
}
