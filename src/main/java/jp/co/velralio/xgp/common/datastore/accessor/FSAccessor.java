/*
 * Stores records as XML files under a base folder that the constructor builds from the
 * xgp.dataPath system property and a configured subfolder. A store lives in
 * base/dataStoreMgrID/dataStoreID/ with its own info file. Each record lives in a dataID subfolder
 * of that store, with its own info file. getDataStoreFilePath and getDataFilePath build these
 * paths and also check that the folders exist, throwing DATASTORE_NOT_FOUND or DATA_NOT_FOUND. XML
 * reading and writing is handed to XmlAccessor. Only the store-level update and read pass through
 * the per-dataStoreID reader/writer guard; the record-level calls do not.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.exception.DataStoreExceptionType;
import jp.co.velralio.xgp.common.datastore.util.DataReaderWriterImpl;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * FSAccessorはファイルシステム上のXMLファイルを使って、情報のAdd/Remove/Update/Getを実装しています。
 */
public class FSAccessor implements Accessor
{
    /**
     * データ情報の保存パス保存用
     */
    private String baseFolderPath = null;

    /**
     * The accessor returned by XmlAccessor.getInstance() performs every XML read and write in this
     * class.
     */
    private XmlAccessor xmlStore = XmlAccessor.getInstance();
    
    // 読み書きのスレッド数を制御する
    private DataReaderWriterImpl readerWriter = new DataReaderWriterImpl();

    /**
     * FSAccessorのコンストラクタ
     *
     * @param globalConfiguration    the GlobalConfiguration objcetc referenced
     */
    public FSAccessor(GlobalConfiguration globalConfiguration)
    {
        // A null configuration fails at once, with NullPointerException rather than
        // IllegalArgumentException.
        if (globalConfiguration == null)
        {
            throw new NullPointerException("The globalConfiguration can't be null");
        }
        final GlobalConfiguration config = globalConfiguration;

        // データパス + "/" + 設定値でパスを作成する
        final String key = "data-store.datainfo_basefolderpath";
        // This local variable shadows the field. The field is assigned only at the end, once the
        // full path exists.
        String baseFolderPath = null;
        File fPath;


        // The configured value is appended directly after the data folder, so it names a path
        // relative to that folder. For example, data path "/var/xgp" and value "datainfo" give
        // "/var/xgp/datainfo/".
        if ((baseFolderPath = config.getString(key)) == null)
        {
            throw new NullPointerException("ERROR: the value of baseFolder can not be null!");
        }

        StringBuffer sFolderPath = new StringBuffer();
        String dataPath;
        // The xgp.dataPath system property must be set before construction; without it the
        // constructor throws NullPointerException.
        if ((dataPath = System.getProperty("xgp.dataPath")) == null)
        {
            throw new NullPointerException("ERROR: the value of dataPath can not be null!");
        }

        // データファイル保存パス作成
        fPath = new File(dataPath);
        // A missing data folder is created together with any missing parents. If mkdirs fails,
        // construction ends with RuntimeException.
        if (!fPath.exists())
        {
            if (!fPath.mkdirs())
            {
                throw new RuntimeException("ERROR: data path [" + dataPath + "] is not a valid path!");
            }
        }
        // Making the path absolute and ending it with a separator lets the configured name be
        // appended directly.
        dataPath = fPath.getAbsolutePath() + File.separator;
        sFolderPath = sFolderPath.append(dataPath);

        // データ情報の保存パス作成
        sFolderPath = sFolderPath.append(baseFolderPath);
        baseFolderPath = sFolderPath.toString();

        fPath = new File(baseFolderPath);
        if (!fPath.exists())
        {
            if (!fPath.mkdirs())
            {
                throw new RuntimeException("ERROR: datainfo_basefolderpath [" + baseFolderPath + "] is not a valid path!");
            }
        }
        // This is the only place the field is assigned, and the value always ends with a
        // separator. buildDataStoreFolderPath relies on that when it appends dataStoreMgrID.
        this.baseFolderPath = fPath.getAbsolutePath() + File.separator;
        
        File f1 = new File(this.baseFolderPath);
        if (!f1.exists())
        {
            f1.mkdir();
        }
    }

    /**
     * 指定したdataStoreID配下の全データについて、指定したkeyリストの情報を取得する。
     * @param keys
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return データごとのElemSetのリスト
     */
    public List getDataPropsInfoOfAllData(List keys, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        // A null key list returns null before any path is checked, so a missing store is not
        // reported in that case.
        if (keys == null)
        {
            return null;
        }
        // Only the store folder must exist here; the store info file is not required.
        File dataStoreFile = new File(buildDataStoreFolderPath(dataStoreID, dataStoreMgrID).toString());
        if (!dataStoreFile.exists())
        {
            throw new DataStoreException(DataStoreExceptionType.DATASTORE_NOT_FOUND, new StringBuffer().append("ERROR: the folder [").append(dataStoreFile.getAbsolutePath()).append("] for datastore [").append(dataStoreID).append("] doesnot exist!").toString(), dataStoreID);
        }
        List resultElemSets = new LinkedList(); 
        File[] dataDirs = dataStoreFile.listFiles();
        // Plain files in the store folder, such as the store info file, are skipped. Each
        // subfolder is treated as a record and must contain a data info file. If one lacks it, the
        // whole call fails with DATABASE_COLLISION and no partial list is returned.
        for (int i = 0; i < dataDirs.length; i++)
        {
        	if (dataDirs[i].isDirectory())
        	{
                StringBuffer fileName = new StringBuffer();
                fileName.append(dataDirs[i].getAbsolutePath());
                fileName.append(File.separator).append(DataFileNames.DATA_INFO_FILE);
                File f = new File(fileName.toString());
                if (!f.exists())
                {
                    throw new DataStoreException(DataStoreExceptionType.DATABASE_COLLISION,"There doesnot exist such a file: " + fileName.toString());
                }
            	
            	// The list follows the order of File.listFiles, which promises no particular
            	// order.
            	ElemSet elemSet = xmlStore.loadElems(fileName.toString(),keys);
            	resultElemSets.add(elemSet);
        	}
        }
        
        return resultElemSets;
    }
    
    /**
     * 指定したIDのデータ情報を新規作成する。
     *
     * @param dataPropsInfo   データ内容情報
     * @param dataID          指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public void addDataInfo(ElemSet dataPropsInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        // A null set returns without creating anything, not even the record folder.
        if (dataPropsInfo == null)
        {
            return;
        }

        StringBuffer path = null;
        File dataFile = null;

        // dataStoreの存在チェック
        getDataStoreFilePath(dataStoreID, dataStoreMgrID);

        // The call just above is made only for its checks. It throws when either store id is null
        // or blank, or when the store folder is missing, so no record folder is created under a
        // missing store.
        path = buildDataFolderPath(dataID, dataStoreID, dataStoreMgrID);
        dataFile = new File(path.toString());
        if (!dataFile.exists())
        {
            if (dataFile.mkdirs() == false)
            {
                throw new RuntimeException("canot create folder: " + dataFile.getAbsolutePath());
            }
        }
        path.append(DataFileNames.DATA_INFO_FILE);

        // Only the data info file marks an existing record. A record folder without that file is
        // reused, and one that has it fails with DATA_ALREADY_EXIST. The message names the folder,
        // because dataFile was built before the file name was appended to path.
        if (new File(path.toString()).exists())
        {
            throw new DataStoreException(DataStoreExceptionType.DATA_ALREADY_EXIST, new StringBuffer().append("ERROR: The folder [").append(dataFile.getAbsolutePath()).append("] for data [").append(dataID).append("] already exists").toString(), dataID);
        }

        String fileName = path.toString();

        xmlStore.save(fileName, dataPropsInfo);
    }

    /**
     * 指定したIDのdataを一括に削除します。
     *
     * @param dataID          指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public boolean removeDataInfo(String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        File dataFile = null;
        StringBuffer path = null;
        boolean result = false;
        // dataStoreの存在チェック
        getDataStoreFilePath(dataStoreID, dataStoreMgrID);

        path = buildDataFolderPath(dataID, dataStoreID, dataStoreMgrID);

        dataFile = new File(path.toString());
        // The return value is whatever FolderHandler.removeFolder reports. A missing record folder
        // is thrown as DATA_NOT_FOUND rather than answered with false.
        if (dataFile.exists())
        {
            result = FolderHandler.removeFolder(path.toString());
        }
        else
        {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, new StringBuffer().append("ERROR: the folder [").append(path.toString()).append("] for data [").append(dataID).append("] does not exist!").toString(), dataID);
        }

        return result;
    }

    /**
     * 指定したdataIDに対する対応のkeyリスト内容を一括に取得する。
     *
     * @param keys            指定したkey集合
     * @param dataID          指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return dataIDに対するdata要素の値一括
     */
    public ElemSet getDataPropsInfo(List keys, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        ElemSet resultSet = null;

        // 今取得しようとしているIDに対する個別id情報
        String fileNamePath = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);
        // getDataFilePath checks only that the record folder exists, so a folder without an info
        // file leaves the outcome to loadElems.
        resultSet = xmlStore.loadElems(fileNamePath, keys);

        return resultSet;
    }

    /**
     * パラメータdataIDの指定したkeyに対応する要素を取得する。
     *
     * @param key             指定したkey
     * @param dataID          指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return dataIDに対する要素のkeyに対応した要素
     * @exception パラメータはdataIDに対応する個別id情報がないと、 Exceptionを出す。
     */
    public Elem getDataPropInfo(String key, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        Elem resultElem = null;

        // 今取得しようとしているIDに対する個別id情報
        String fileNamePath = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);
        try
        {
            // Any failure while reading the key, runtime errors included, becomes FILE_MALFORMAT,
            // with the call's arguments in the message. A missing store or record has already been
            // thrown by getDataFilePath, with its own type.
            resultElem = xmlStore.getElem2(fileNamePath, key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw new DataStoreException(
                    DataStoreExceptionType.FILE_MALFORMAT,
                    new StringBuffer().append("getDataPropInfo(")
                    .append(key).append(",")
                    .append(dataID).append(",")
                    .append(dataStoreID).append(",")
                    .append(dataStoreMgrID).append("), errMsg:")
                    .append(t.getMessage())
                    .toString());
        }

        return resultElem;
    }

    /**
     * パラメータdataIDの情報を全部取得する。
     *
     * @param dataID          指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return dataIDに対する情報全部
     */
    public ElemSet getDataAllPropsInfo(String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        ElemSet resultSet = null;
        // 今取得しようとしているIDに対するデータ情報
        String fileNamePath = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);
        // Loads every entry of the record's info file, with no key filter.
        resultSet = xmlStore.load(fileNamePath);

        return resultSet;
    }

    /**
     * 指定したIDのdataInfoをupdateします。
     *
     * @param dataPropInfo    データUpdate内容
     * @param dataID          指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public void updateDataPropInfo(Elem dataPropInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        // A null Elem is a no-op, even when the record does not exist.
        if (dataPropInfo == null)
        {
            return;
        }

        // 今取得しようとしているIDに対するデータ情報
        String fileNamePath = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);

        // The record-level update takes no reader/writer guard, unlike updateDataStorePropsInfo.
        xmlStore.updateElem(fileNamePath, dataPropInfo);
    }

    /**
     * 指定したIDのdataInfoを一括にupdateします。
     *
     * @param dataPropsInfo     データUpdate内容
     * @param dataID            指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public void updateDataPropsInfo(ElemSet dataPropsInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        if (dataPropsInfo == null)
        {
            return;
        }

        // 今取得しようとしているIDに対するデータ情報
        String fileNamePath = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);

        xmlStore.updateElems(fileNamePath, dataPropsInfo);
    }

    /**
     * 指定したdataStoreIDの情報を一括にupdateします。
     *
     * @param dataPropsInfo   データUpdate内容
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public void updateDataStorePropsInfo(ElemSet dataPropsInfo, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        try {
            // The write guard for this dataStoreID is taken first and released in finally. The
            // early return for a null set, and every exception, therefore also release it.
            readerWriter.startWriting(dataStoreID);

            String fileNamePath = null;

            if (dataPropsInfo == null)
            {
                return;
            }
            // A missing store folder throws here, before any update is tried. Only the case of an
            // existing folder whose info file is missing reaches the rebuild below.
            fileNamePath = getDataStoreFilePath(dataStoreID, dataStoreMgrID);
            try {
                // If the file is missing, it is written from the given set alone; any other
                // failure is passed on and the file with its other keys is kept.
                xmlStore.updateElems(fileNamePath, dataPropsInfo);
            } catch(Exception e) {
                e.printStackTrace();
                if (new java.io.File(fileNamePath).exists()) {
                    if (e instanceof DataStoreException) {
                        throw (DataStoreException) e;
                    }
                    // On an existing file, a DataStoreException is rethrown unchanged. Any other
                    // exception becomes FILE_MALFORMAT, keeping only its message.
                    throw new DataStoreException(DataStoreExceptionType.FILE_MALFORMAT, e.getMessage());
                }
                // 更新に失敗した場合はファイルを作り直す
                new java.io.File(fileNamePath).delete();
                // This save runs while the write guard for this dataStoreID is still held, since
                // endWriting is called only in the finally block.
                xmlStore.save(fileNamePath, dataPropsInfo);
                System.out.println("Succeeded to updateDataStorePropsInfo in " + fileNamePath);
            }
        } finally {
            readerWriter.endWriting(dataStoreID);
        }
    }

    /**
     * パラメータdataStoreIDの指定したkeyリストに対応する要素を取得する。
     *
     * @param keys
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return keyに対応した要素
     */
    public ElemSet getDataStorePropsInfo(List keys, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        try {
            // The read guard is released in finally, so the DATASTORE_NOT_FOUND thrown by
            // getDataStoreFilePath also releases it.
            readerWriter.startReading(dataStoreID);

            ElemSet resultSet = null;

            // 今取得しようとしているstore id 情報
            String fileNamePath = getDataStoreFilePath(dataStoreID, dataStoreMgrID);
            resultSet = xmlStore.loadElems(fileNamePath, keys);

            return resultSet;
        } finally {
            readerWriter.endReading(dataStoreID);
        }
    }

    /**
     * 指定したdataStoreIDにパラメータ elemSet の内容で情報を新規作成をします。
     *
     * @param elemSet       データ情報
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     */
    public void addDataStoreInfo(ElemSet elemSet, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        // A null set returns without creating the store folder.
        if (elemSet == null)
        {
            return;
        }

        StringBuffer pathBuffer = null;

        pathBuffer = buildDataStoreFolderPath(dataStoreID, dataStoreMgrID);
        File f1 = new File(pathBuffer.toString());
        // An existing store folder is accepted as long as it has no store info file. Only an
        // existing info file raises DATASTORE_ALREADY_EXIST.
        if (!f1.exists())
        {
            f1.mkdirs();
        }
        // 存在していれば、エラー
        else
        {
            if (new File(pathBuffer.toString() + DataFileNames.DATASTORE_INFO_FILE).exists())
            {
                throw new DataStoreException(DataStoreExceptionType.DATASTORE_ALREADY_EXIST, new StringBuffer().append("DATASTORE_ALREADY_EXIST: The folder [").append(f1.getAbsolutePath()).append("] for datastore [").append(dataStoreID).append("] already exists").toString(), dataStoreID);
            }
        }

        // 最後、dataStore情報ファイルを作成
        String fileNamePath = pathBuffer.append(DataFileNames.DATASTORE_INFO_FILE).toString();

        xmlStore.save(fileNamePath, elemSet);
    }

    /**
     * 指定したIDのデータ情報が指定した情報と一致するか判断する。データが存在しなければfalseを返す。
     *
     * @param dataPropsInfo  附属情報
     * @param dataID         指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return matchするかどうか true match false non match
     */
    public boolean isDataPropsInfoExist(ElemSet dataPropsInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        String fileName = null;

        // 今取得しようとしているIDに対するデータ情報
        try
        {
            // Only DATA_NOT_FOUND is turned into false. DATASTORE_NOT_FOUND is rethrown, and the
            // RuntimeException for a null or blank id is not caught at all.
            fileName = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);
        }
        catch (DataStoreException e)
        {
            // データが無ければ、直接falseを回答
            if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND)
            {
                return false;
            }
            throw e;
        }
        
        // What counts as a match is decided by XmlAccessor.matchesAll, applied to the record's
        // info file.
        return xmlStore.matchesAll(fileName, dataPropsInfo);
    }
    
    /**
     * 指定したIDのデータ情報が指定した要素と一致するか判断する。データが存在しなければfalseを返す。
     *
     * @param dataPropInfo  附属情報
     * @param dataID        指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return matchするかどうか true match false non match
     */
    public boolean isDataPropInfoExist(Elem dataPropInfo, String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        String fileName = null;

        // 今取得しようとしているIDに対するデータ情報
        try
        {
            // As in isDataPropsInfoExist, only a missing record folder answers false, and other
            // failures propagate.
            fileName = getDataFilePath(dataID, dataStoreID, dataStoreMgrID);
        }
        catch (DataStoreException e)
        {
            // データが無ければ、直接falseを回答
            if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND)
            {
                return false;
            }
            e.printStackTrace();
            throw e;
        }

        return xmlStore.matches(fileName, dataPropInfo);

    }

    /**
     * 指定したdataIDが存在するか判断する。存在しなければ、falseを返す。
     *
     * @param ID            指定したID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return 存在するかどうか true 有り false 無し
     */
    public boolean isDataIDExist(String ID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        try
        {
            // A record counts as existing once its folder exists, even if the folder holds no info
            // file.
            getDataFilePath(ID, dataStoreID, dataStoreMgrID);
        }
        catch (DataStoreException e)
        {
            // データが無ければ、直接falseを回答
            if (e.getType() == DataStoreExceptionType.DATA_NOT_FOUND)
            {
                return false;
            }
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    /**
     * 指定したdataIDとdataStoreIDのデータ情報ファイルのpathを作成し、回答する。
     *
     * @param dataID 指定したDataID
     * @param dataStoreID   timestamp folder
     * @param dataStoreMgrID
     * @return データPathFile
     */
    private String getDataFilePath(String dataID, String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        StringBuffer path = null;
        File dataFile = null;

        // dataStoreの存在チェック
        getDataStoreFilePath(dataStoreID, dataStoreMgrID);

        // The store check runs first. When the store folder is missing, the error is
        // DATASTORE_NOT_FOUND even if the record folder is also absent.
        path = buildDataFolderPath(dataID, dataStoreID, dataStoreMgrID);
        dataFile = new File(path.toString());
        if (!dataFile.exists())
        {
            throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND, new StringBuffer().append("ERROR: The folder [").append(dataFile.getAbsolutePath()).append("] for data [").append(dataID).append("] doesnot exists").toString(), dataID);
        }

        // Only the folder has been checked, so the returned info file path may not exist yet.
        String fileNamePath = path.append(DataFileNames.DATA_INFO_FILE).toString();

        return fileNamePath;
    }

    /**
     * 指定したdataIDとdataStoreIDのフォルダのpathを作成し、回答する。
     *
     * @param dataID          指定したDataID
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return データPath
     */
    private StringBuffer buildDataFolderPath(String dataID, String dataStoreID, String dataStoreMgrID)
    {
        // Only dataID is validated here. A blank id such as "  " is rejected because its trimmed
        // length is zero.
        if (dataID == null)
        {
            throw new RuntimeException("dataID canot be null. [dataID=" + dataID + "]");
        }

        if (dataID.trim().length() == 0)
        {
            throw new RuntimeException("dataID canot be empty string.[dataID=" + dataID + "]");
        }

        StringBuffer path = null;

        // 1024 is only the buffer's starting capacity; StringBuffer grows for longer paths.
        path = new StringBuffer(1024);

        path.append(buildDataStoreFolderPath(dataStoreID, dataStoreMgrID).toString());
        // The trailing separator lets callers append the info file name directly. Base
        // "/d/datainfo/", manager "m", store "s" and record "r" give "/d/datainfo/m/s/r/".
        path.append(dataID);
        path.append(File.separator);

        return path;
    }

    /**
     * 指定したdataStoreIDの情報ファイルのpathを作成し、回答する。
     *
     * @param dataStoreID timestamp folder
     * @param dataStoreMgrID
     * @return データPath
     */
    private String getDataStoreFilePath(String dataStoreID, String dataStoreMgrID) throws DataStoreException
    {
        File dataFile = null;
        StringBuffer pathBuffer = null;
        if (dataStoreID == null || dataStoreMgrID == null)
        {
            throw new RuntimeException("dataStoreID or dataStoreMgrID canot be null. [dataStoreID=" + dataStoreID + "; dataStoreMgrID=" + dataStoreMgrID + "]");
        }

        // Blankness is judged on the trimmed ids, but the untrimmed ids go into the path, so " s"
        // names a folder with a leading space.
        if (dataStoreID.trim().length() == 0 || dataStoreMgrID.trim().length() == 0)
        {
            throw new RuntimeException("dataStoreID or dataStoreMgrID canot be empty string.[dataStoreID=" + dataStoreID + "; dataStoreMgrID=" + dataStoreMgrID + "]");
        }

        pathBuffer = buildDataStoreFolderPath(dataStoreID, dataStoreMgrID);
        dataFile = new File(pathBuffer.toString());
        if (!dataFile.exists())
        {
            throw new DataStoreException(DataStoreExceptionType.DATASTORE_NOT_FOUND, new StringBuffer().append("ERROR: The folder [").append(dataFile.getAbsolutePath()).append("] for datastore [").append(dataStoreID).append("] doesnot exists").toString(), dataStoreID);
        }

        // The info file name is appended to the same buffer after the folder check, so the check
        // tested the folder and the returned string names the file.
        String fileNamePath = pathBuffer.append(DataFileNames.DATASTORE_INFO_FILE).toString();

        return fileNamePath;
    }

    /**
     * Builds base/dataStoreMgrID/dataStoreID/ without any checks. The manager id is the outer
     * folder, even though dataStoreID comes first among the parameters.
     */
    private StringBuffer buildDataStoreFolderPath(String dataStoreID, String dataStoreMgrID)
    {
        StringBuffer pathBuffer = null;

        // dataStoreIDのpathを作成し、回答する。
        pathBuffer = new StringBuffer(1024);

        pathBuffer.append(baseFolderPath);
        pathBuffer.append(dataStoreMgrID);
        pathBuffer.append(File.separator);
        pathBuffer.append(dataStoreID);
        pathBuffer.append(File.separator);

        return pathBuffer;
    }

    /**
     * Returns the absolute base folder, ending with a separator.
     */
    public String getDataInfoBaseFolderPath()
    {
        return baseFolderPath;
    }
    
    public List purgeRubbishData(String rootPath, String storeName, Map targetRubbishElemSet) throws DataStoreException
    {
        String keepDataInfoFile = "";
        // rootPath is used as the dataStoreID and storeName as the dataStoreMgrID when the store
        // folder path is built.
        File rootFile = new File(buildDataStoreFolderPath(rootPath, storeName).toString());
        if (!rootFile.exists())
        {
            throw new DataStoreException(DataStoreExceptionType.DATASTORE_NOT_FOUND, new StringBuffer().append("ERROR: the folder [").append(rootFile.getAbsolutePath()).append("] for datastore [").append(rootPath).append("] doesnot exist!").toString(), rootPath);
        }

        List list = new LinkedList();
        // Plain files in the store folder are skipped; each subfolder is judged as a record.
        for (File dataDir : rootFile.listFiles()) {
            if(dataDir.isDirectory()) {
                keepDataInfoFile = DataFileNames.DATA_INFO_FILE;
                String targetDataFilePath = new StringBuffer().append(dataDir.getAbsolutePath()).append(File.separator).append(keepDataInfoFile).toString();
                // restoreFromTemp runs before the existence check, so the check below sees
                // whatever file it leaves at this path.
                xmlStore.restoreFromTemp(targetDataFilePath);
                File targetDataFile = new File(targetDataFilePath);
                // A record folder without an info file is removed whether or not a target map was
                // given.
                if(!targetDataFile.exists()) {
                    FolderHandler.removeFolder(dataDir.getAbsolutePath());
                } else {
                    if(targetRubbishElemSet != null) {
                        // 指定した情報に一致するデータは削除する
                        List keys = new LinkedList(targetRubbishElemSet.keySet());
                        ElemSet elemSet = null;
                        try {
                            // A record whose info file cannot be loaded is removed and left out of
                            // the result.
                            elemSet = xmlStore.loadElems(targetDataFilePath, keys);
                        } catch(Exception e) {
                            // データ情報ファイルが壊れている場合はゴミ掃除の対象とする
                            FolderHandler.removeFolder(dataDir.getAbsolutePath());
                            continue;
                        }

                        // One matching key is enough. A target of {status=done, owner=x} removes a
                        // record with status=done even when its owner differs.
                        if (hasMatchingElem(targetRubbishElemSet, elemSet)) {
                            FolderHandler.removeFolder(dataDir.getAbsolutePath());
                        } else {
                            // Only the folder name is listed, not its full path. Removed folders
                            // are never listed.
                            list.add(new File(dataDir.getAbsolutePath()).getName());
                        }
                    } else {
                        list.add(new File(dataDir.getAbsolutePath()).getName());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Values are compared as exact strings against the stored value. A target value with
     * surrounding spaces therefore never matches a value stored through the Elem constructor,
     * which trims.
     */
    private static boolean hasMatchingElem(Map targetElemSet, ElemSet compElemSet) {
        Set keys = targetElemSet.keySet();
        Iterator itr = keys.iterator();
        String key = null;
        while(itr.hasNext()) {
            key = (String)itr.next();
            // containsElem is checked first, so getElem cannot return null in the comparison that
            // follows.
            if(compElemSet.containsElem(key) &&
                    ((String)targetElemSet.get(key)).equals(compElemSet.getElem(key).getValue())) {
                return true;
            }
        }
        return false;
    }
}
