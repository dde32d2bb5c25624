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
 * This class provides the methods for accessing the
 * data properties which are persistent with local file
 * system in xml format.
 * 
 */
public class FSAccessor implements Accessor {

	/** The folder path where the data-property information are stored*/
	private String _dataInfoBaseFolderPath = null;

	/** the implement of data-properties operation */
	private DataXml _dataxml = DataXml.getInstance();
	
	/**
     *  DataReaderWriterImpl object for data store information access control
    */
	private DataReaderWriterImpl dataRW = new DataReaderWriterImpl();

	/** the initial path length of StringBuffer */
	private static final int PATH_LENGTH = 1024;

	/**
	 * Constructor
	 * 
	 * @param globalConfiguration
	 *            the GlobalConfiguration object
	 */
	public FSAccessor(GlobalConfiguration globalConfiguration) {
		if (globalConfiguration == null)
			throw new NullPointerException(
					"The globalConfiguration can't be null");

		// The helper already creates the base folder with mkdirs or throws, so this second check
		// normally finds the folder present.
		_dataInfoBaseFolderPath = getDataInfoBaseFolderPath(globalConfiguration);
		File baseFolder = new File(this._dataInfoBaseFolderPath);
		if (!baseFolder.exists()) {
			baseFolder.mkdir();
			return;
		}
	}

	//		----------Accessor operations for DataStore
	// -----------------------------------------------
	
	/**
	 * {@inheritDoc}
	 */	
	public List getDataPropsInfoOfAllData(
			List props,
			String dataStoreID,
			String dataStoreMgrID)
			throws DataStoreException {
		// A null property list gives null, not an empty list.
		if (props == null) return null;

		File dataStoreFolder = new File(defineDataStoreFolder(
				dataStoreID,
				dataStoreMgrID).toString());

		if (!dataStoreFolder.exists()) {
			throw new DataStoreException(
					DataStoreExceptionType.DATASTORE_NOT_FOUND,
					"ERROR: the folder ["
							+ dataStoreFolder.getAbsolutePath()
							+ "] for datastore ["
							+ dataStoreID
							+ "] doesnot exist!",
					dataStoreID);
		}

		List resultList = new LinkedList();		
		// listFiles() returns null on an I/O error or if the folder was removed after the check
		// above, and the loop would then fail with a NullPointerException.
		File[] dataFiles = dataStoreFolder.listFiles();
		
		for (int i=0; i<dataFiles.length; i++) {
			if (dataFiles[i].isDirectory()) {
				String xmlFile = XmlConsts.DATA_XML_FILENAME;
				String xmlPath = dataFiles[i].getAbsolutePath();
				xmlPath = xmlPath + File.separator + xmlFile;

				File myFile = new File(xmlPath);
				// Any subfolder of a datastore folder must hold data.xml. A single folder without
				// it aborts the whole listing, and no partial result is returned.
				if (!myFile.exists()) {
					throw new DataStoreException(DataStoreExceptionType.DATABASE_COLLISION,
							"There doesnot exist such a file: " + xmlPath);
				}
				// The result holds one ElemSet per data folder, in listFiles() order, which is not
				// guaranteed to be sorted.
				resultList.add(_dataxml.getProps(xmlPath, props));
			}
		}
		return resultList;
	}

	/**
	 * {@inheritDoc}
	 */	
	public void addDataInfo(ElemSet dataProps, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		// A null dataProps is ignored silently, and no folder or file is created.
		if (dataProps == null) return;
		
		// Create xml file for data in the corresponding folder
		String xmlPath = makeDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		_dataxml.createXmlFile(xmlPath, dataProps);
	}

	/**
	 * {@inheritDoc}
	 */	
	public boolean removeDataInfo(String dataID, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		// get the path of data store
		getDataStoreXmlPath(dataStoreID, dataStoreMgrID);

		// Get the folder where data's information is stored
		String folderPath = defineDataFolder(
				dataID,
				dataStoreID,
				dataStoreMgrID).toString();
		File dataFolder = new File(folderPath);
		if (dataFolder.exists()) {
			// Returns the removal result from FolderHandler. A missing folder throws rather than
			// returning false.
			return FolderHandler.removeFolder(folderPath);
		}		

		throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND,
				"ERROR: the folder ["
						+ folderPath
						+ "] for data ["
						+ dataID
						+ "] does not exist!",
				dataID);
	}
	
	//	----------Accessor operations for Data
	// -----------------------------------------------

	/**
	 * {@inheritDoc}
	 */	
	public ElemSet getDataPropsInfo(List props, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		String xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		ElemSet dataProps = _dataxml.getProps(xmlPath, props);
		return dataProps;
	}

	/**
	 * {@inheritDoc}
	 */	
	public Elem getDataPropInfo(String propertyName, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		String xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		Elem elem = null;		
		// Every Throwable from reading, including Errors, is reported as FILE_MALFORMAT, and only
		// its message is kept.
		try{
			elem = _dataxml.getProp(xmlPath, propertyName);
		} catch (Throwable th){
			throw new DataStoreException(
					DataStoreExceptionType.FILE_MALFORMAT,
					"getDataPropInfo(" + propertyName + ","
							+ dataID + "," + dataStoreID + ","
							+ dataStoreMgrID + "), errMsg:" + th.getMessage());
		}
		return elem;
	}

	/**
	 * {@inheritDoc}
	 */
	public ElemSet getDataAllPropsInfo(String dataID, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		String xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		ElemSet dataProps = _dataxml.getAllProps(xmlPath);
		return dataProps;
	}

	/**
	 * {@inheritDoc}
	 */	
	public void updateDataPropInfo(Elem dataProp, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		// Null input is a no-op, and the path lookup is then skipped, so missing data is not
		// reported.
		if (dataProp == null) return;
		String xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);

		// modify xml file for the property
		_dataxml.xUpdateProp(xmlPath, dataProp);
	}

	/**
	 * {@inheritDoc}
	 */	
	public void updateDataPropsInfo(ElemSet dataProps, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		if (dataProps == null) return;
		String xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);

		// modify xml file for the properties
		_dataxml.xUpdateProps(xmlPath, dataProps);
	}

	//	----------Accessor operations for DataStore
	// -----------------------------------------------

	/**
	 * {@inheritDoc}
	 */	
	public void updateDataStorePropsInfo(ElemSet dataStoreProps,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		try {
			// The datastore-level write lock is keyed by dataStoreID only. Two managers that use
			// the same dataStoreID therefore share one lock.
			dataRW.startWriting(dataStoreID);
			_updateDataStorePropsInfo(dataStoreProps, dataStoreID,
					dataStoreMgrID);
		} finally {
			// endWriting runs even when startWriting threw, so DataReaderWriterImpl must tolerate
			// an end call that has no matching start.
			dataRW.endWriting(dataStoreID);
		}
	}

	/**
	 * {@inheritDoc}
	 */	
	public ElemSet getDataStorePropsInfo(List props, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		try {
			dataRW.startReading(dataStoreID);
			return _getDataStorePropsInfo(props, dataStoreID, dataStoreMgrID);
		} finally {
			dataRW.endReading(dataStoreID);
		}
	}

	//Method for Update
	private void _updateDataStorePropsInfo(ElemSet dataStoreProps,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		if (dataStoreProps == null) return;
		String xmlPath = getDataStoreXmlPath(dataStoreID, dataStoreMgrID);
		// When datastore.xml is missing, it is written from the given properties alone; any other
		// update failure is passed to the caller and the file is kept.
		try {
			_dataxml.xUpdateProps(xmlPath, dataStoreProps);
		} catch (Exception e) {
			// If the xml file is missing, recreate it from the given properties
			File deleteFile = new File(xmlPath);
			if (deleteFile.exists()) {
				if (e instanceof DataStoreException) {
					throw (DataStoreException) e;
				}
				throw new DataStoreException(
						DataStoreExceptionType.FILE_MALFORMAT,
						"updateDataStorePropsInfo(" + dataStoreID + ","
								+ dataStoreMgrID + "), errMsg:" + e.getMessage());
			}
			deleteFile.delete();
			_dataxml.createXmlFile(xmlPath, dataStoreProps);
		}
	}

	//Method for Get
	private ElemSet _getDataStorePropsInfo(List props, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		String xmlPath = getDataStoreXmlPath(dataStoreID, dataStoreMgrID);
		ElemSet dataStoreProps = _dataxml.getProps(xmlPath, props);
		return dataStoreProps;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addDataStoreInfo(ElemSet props, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		// With null props no datastore folder is created.
		if (props == null) return;
		// Create xml file for DataStore in the corresponding folder
		String xmlPath = makeDataStoreXmlPath(dataStoreID, dataStoreMgrID);
		
		_dataxml.createXmlFile(xmlPath, props);
	}

	/**
	 * {@inheritDoc}
	 */	
	public boolean isDataPropsInfoExist(ElemSet props, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		String xmlPath;
		try {
			xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		} catch (DataStoreException dse) {
			// Only DATA_NOT_FOUND means "absent". A missing datastore, DATASTORE_NOT_FOUND, still
			// propagates as an exception.
			if (dse.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
				return false;
			}
			throw dse;
		}
		return _dataxml.exists(xmlPath, props);
	}

	/**
	 * {@inheritDoc}
	 */	
	public boolean isDataPropInfoExist(Elem dataProp, String dataID,
			String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		String xmlPath;
		try {
			xmlPath = getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		} catch (DataStoreException dse) {
			if (dse.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
				return false;
			}
			throw dse;
		}
		return _dataxml.exists(xmlPath, dataProp);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDataIDExist(String dataID, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		try {
			getDataXmlPath(dataID, dataStoreID, dataStoreMgrID);
		} catch (DataStoreException dse) {
			// Existence means the data folder is present. The data.xml inside is not checked.
			if (dse.getType() == DataStoreExceptionType.DATA_NOT_FOUND) {
				return false;
			}
			throw dse;
		}
		return true;
	}

	// -----------------------------------------------------------------------------------------------

	/*
	 * get the _dataInfoBaseFolderPath from GlobalConfiguration
	 * 
	 * @param globalConfig -- a GlobalConfiguration instance
	 */
	private String getDataInfoBaseFolderPath(GlobalConfiguration globalConfig) {
		String baseFolderPath = globalConfig
				.getString(
						"data-store" + ".datainfo_basefolderpath");
		if (baseFolderPath == null) {
			throw new NullPointerException(
					"ERROR: " + "the value of baseFolder can not be null!");
		}

		// The configured folder is resolved under the xgp.dataPath system property. Because
		// getDataPath ends with a separator, the configured value should be relative, for example
		// "data/" plus "info" gives "data/info".
		baseFolderPath = getDataPath(globalConfig) + baseFolderPath;
		File baseFolder = new File(baseFolderPath);
		if (!baseFolder.exists()) {
			// if directories don't exist, then create them
			if (!baseFolder.mkdirs()) {
				// using RuntimeException to replace DataStoreException for
				// configuration problem
				throw new RuntimeException(
						"ERROR: " + "datainfo_basefolderpath "
								+ "["
								+ baseFolderPath
								+ "]"
								+ " is not a valid path!");
			}
		}
		// The trailing separator is required by defineDataStoreFolder, which appends IDs directly
		// to this path.
		return baseFolder.getAbsolutePath() + File.separator;
	}

	/*
	 * get the dataPath from the system property "xgp.dataPath"
	 * 
	 * @param globalConfig -- a GlobalConfiguration instance
	 */
	private String getDataPath(GlobalConfiguration globalConfig) {
		String baseFolderPath = System.getProperty("xgp.dataPath");
		if (baseFolderPath == null) {
			throw new NullPointerException(
					"ERROR: " + "the value of dataPath can not be null!");
		}
		File baseFolder = new File(baseFolderPath);
		if (!baseFolder.exists()) {
			// if directories don't exist, then create them
			if (!baseFolder.mkdirs()) {
				// using RuntimeException to replace DataStoreException for
				// configuration problem
				throw new RuntimeException(
						"ERROR: " + "data path "
								+ "["
								+ baseFolderPath
								+ "]"
								+ " is not a valid path!");
			}
		}
		// An absolute path ending in a separator, so a relative configured folder name can be
		// concatenated to it.
		baseFolderPath = baseFolder.getAbsolutePath() + File.separator;
		return baseFolderPath;
	}

	private String makeDataXmlPath(String dataID, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		// folder path for datastore
		// If the folder path for DataStore doesnot exist, throws exception
		getDataStoreXmlPath(dataStoreID, dataStoreMgrID);

		StringBuffer folder = defineDataFolder(
				dataID,
				dataStoreID,
				dataStoreMgrID);
		File dataFolder = new File(folder.toString());
		if (!dataFolder.exists()) {
			// The data folder is created before the duplicate check. On DATA_ALREADY_EXIST the
			// folder already existed anyway, so nothing new is left behind.
			if (!dataFolder.mkdirs()) {
				throw new RuntimeException("canot create folder: "
						+ dataFolder.getAbsolutePath());
			}
		}
		String xmlPath = folder.append(XmlConsts.DATA_XML_FILENAME).toString();

		File xmlFile = new File(xmlPath);
		if (xmlFile.exists()) {
			throw new DataStoreException(
					DataStoreExceptionType.DATA_ALREADY_EXIST,
					"ERROR: The folder ["
							+ dataFolder.getAbsolutePath()
							+ "] for data ["
							+ dataID
							+ "] already exists",
					dataID);
		}
		return xmlPath;
	}

	private String makeDataStoreXmlPath(String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		StringBuffer folder = defineDataStoreFolder(
				dataStoreID,
				dataStoreMgrID);
		File dataStoreFolder = new File(folder.toString());

		// When the folder is new there can be no datastore.xml yet, so the duplicate check applies
		// only to an existing folder. The mkdirs result is ignored here.
		if (!dataStoreFolder.exists()) {
			dataStoreFolder.mkdirs();
		} else {
			String xmlPath = folder.toString() + XmlConsts.DATASTORE_XML_FILENAME;
			File xmlFile = new File(xmlPath);
			if (xmlFile.exists()) {
				throw new DataStoreException(DataStoreExceptionType.DATASTORE_ALREADY_EXIST,
						"DATASTORE_ALREADY_EXIST: The folder [" + dataStoreFolder.getAbsolutePath()
								+ "] for datastore [" + dataStoreID
								+ "] already exists",
						dataStoreID);
			}
		}
		String xmlPath = folder.append(XmlConsts.DATASTORE_XML_FILENAME)
				.toString();
		return xmlPath;
	}

	private String getDataXmlPath(String dataID, String dataStoreID,
			String dataStoreMgrID) throws DataStoreException {
		// folder path for datastore
		// If the folder path for DataStore doesnot exist, throws exception
		getDataStoreXmlPath(dataStoreID, dataStoreMgrID);

		StringBuffer folder = defineDataFolder(
				dataID,
				dataStoreID,
				dataStoreMgrID);
		File dataFolder = new File(folder.toString());

		// Only the folder's existence is checked. If the folder exists but data.xml does not, the
		// path is still returned, and the failure surfaces in the XML layer.
		if (!dataFolder.exists()) {
			throw new DataStoreException(DataStoreExceptionType.DATA_NOT_FOUND,
					"ERROR: The folder [" + dataFolder.getAbsolutePath() + "] for data [" + dataID
							+ "] doesnot exists",
					dataID);
		}

		return folder.append(XmlConsts.DATA_XML_FILENAME).toString();
	}
	
	private StringBuffer defineDataFolder(String dataID, String dataStoreID,
			String dataStoreMgrID) {
		// Check whether the dataID is legal or not
		verify(dataID);
		/*
		 * folder paths below: [dataInfoBaseFolderPath]/[dataStoreMgrID]/[dataStoreID]/[dataID]/xxxxx.xml
		 * [folder path of file system(local base folder)]
		 *                     [dataStoreMgrID]
		 *                                              [dataStoreID]
		 *                                                                [dataID]
		 */
		verifyFolderName(dataID);
		StringBuffer folder = new StringBuffer(PATH_LENGTH);
		folder.append(defineDataStoreFolder(dataStoreID, dataStoreMgrID).toString());
		folder.append(dataID);
		folder.append(File.separator);
		return folder;
	}

	private void verify(String dataID) {
		if (dataID == null) {
			throw new RuntimeException("dataID canot be null. ["
					+ "dataID=" + dataID + "]");
		}

		if (dataID.trim().length() == 0) {
			throw new RuntimeException(
					"dataID canot be empty string."
							+ "["
							+ "dataID=" + dataID + "]");
		}
	}

	private void verifyFolderName(String name) {
		// Rejects any name that File would treat as more than one path segment, and also "." and
		// "..", so an ID cannot escape its parent folder. For example "a/b" fails because
		// getName() returns "b". A null name passes here and is caught by verify() elsewhere.
		if (name != null && (!new File(name).getName().equals(name)
				|| ".".equals(name) || "..".equals(name))) {
			throw new RuntimeException("invalid folder name. [" + name + "]");
		}
	}

	private void verify(String dataStoreID, String dataStoreMgrID) {
		if (dataStoreID == null || dataStoreMgrID == null) {
			throw new RuntimeException(
					"dataStoreID or dataStoreMgrID canot be null. ["
							+ "dataStoreID=" + dataStoreID + "; dataStoreMgrID=" + dataStoreMgrID
							+ "]");
		}

		if (dataStoreID.trim().length() == 0
				|| dataStoreMgrID.trim().length() == 0) {
			throw new RuntimeException(
					"dataStoreID or dataStoreMgrID canot be empty string."
							+ "["
							+ "dataStoreID=" + dataStoreID + "; dataStoreMgrID=" + dataStoreMgrID
							+ "]");
		}
	}

	private String getDataStoreXmlPath(String dataStoreID, String dataStoreMgrID)
			throws DataStoreException {
		// Check whether the dataStoreID and dataStoreMgrID are legal or not
		verify(dataStoreID, dataStoreMgrID);
		StringBuffer folder = defineDataStoreFolder(
				dataStoreID,
				dataStoreMgrID);
		File dataStoreFolder = new File(folder.toString());

		if (!dataStoreFolder.exists()) {
			throw new DataStoreException(DataStoreExceptionType.DATASTORE_NOT_FOUND,
					"ERROR: The folder [" + dataStoreFolder.getAbsolutePath() + "] for datastore ["
							+ dataStoreID + "] doesnot exists",
					dataStoreID);
		}

		return folder.append(XmlConsts.DATASTORE_XML_FILENAME).toString();
	}

	/**
	 * Defines the path for the folder which holds the data's properties
	 * information
	 * 
	 * @param dataStoreID
	 *            the unique name, which identifies the data store
	 * @param dataStoreMgrID
	 *            the unique name, which identifies the responsible data store
	 *            manager
	 */
	private StringBuffer defineDataStoreFolder(String dataStoreID,
			String dataStoreMgrID) {
		verifyFolderName(dataStoreID);
		verifyFolderName(dataStoreMgrID);
		// The result also ends with a separator. For example, base "/d/info/", manager "m" and
		// store "s" give "/d/info/m/s/".
		StringBuffer folder = new StringBuffer(PATH_LENGTH);
		folder.append(this._dataInfoBaseFolderPath);
		folder.append(dataStoreMgrID);
		folder.append(File.separator);
		folder.append(dataStoreID);
		folder.append(File.separator);
		return folder;
	}

	/**
	 * Returns the base folder path
	 * 
	 * @return java.lang.String the base folder path
	 */
	public String getDataInfoBaseFolderPath() {
		return this._dataInfoBaseFolderPath;
	}

	////////////////////////////////////////////////////////////////////////
	/**
	 * purgeRubbishData: Searches the rubbish data which corresponds to specific datastoreID and datastoreMgrID from the XML file,
	 * deletes such data and broken data, then returns all remaining dataIDs in the datastoreID
	 * @param dataStoreID 	---- the ID of the data store
	 * @param dataStoreMgrID ---- the ID of the data store manager
	 * @param conditions ---- a Map, the key is a property name, and the value is the value to match with
	 * @throws DataStoreException
	 * @return List    a List of remaining dataIDs
	 */
	public List purgeRubbishData(String dataStoreID, String dataStoreMgrID, Map conditions) throws DataStoreException {
		File dataStoreFolder = new File(defineDataStoreFolder(dataStoreID,
				dataStoreMgrID).toString());

		if (!dataStoreFolder.exists()) {
			throw new DataStoreException(
					DataStoreExceptionType.DATASTORE_NOT_FOUND,
					"ERROR: the folder ["
					+ dataStoreFolder.getAbsolutePath()
					+ "] for datastore ["
					+ dataStoreID
					+ "] doesnot exist!",
					dataStoreID);
		}
		List dataIDs = new LinkedList();
		// listFiles() returns null if the folder vanished after the exists() check or cannot be
		// read, and the loop below would then throw a NullPointerException. Plain files at this
		// level are skipped, and each subfolder name is taken as a dataID.
		File[] dataFiles = dataStoreFolder.listFiles();
		for (int i = 0; i < dataFiles.length; i++) {
			if (dataFiles[i].isDirectory()) {
				String xmlFile = XmlConsts.DATA_XML_FILENAME;
				String folderPath = dataFiles[i].getAbsolutePath();
				String xmlPath = folderPath + File.separator + xmlFile;
				// Recovery runs before the existence check, so a data folder whose data.xml can be
				// restored is kept rather than deleted as broken.
				_dataxml.recover(xmlPath);
				File myFile = new File(xmlPath);
				if (!myFile.exists()){
					// A data folder without data.xml counts as broken and is removed entirely, so
					// its ID is not returned.
					FolderHandler.removeFolder(folderPath); //if data.xml does not exist, delete data folder.
				} else {
					if(conditions != null){
						LinkedList propNames = new LinkedList(conditions.keySet());
						ElemSet props = null;
						try{
							// A data.xml that cannot be read for the condition properties is
							// treated as broken, and its folder is deleted too.
							props = _dataxml.getProps(xmlPath, propNames);
						}catch(Exception e){
							FolderHandler.removeFolder(folderPath);
							continue;
						}
						// Any single matching condition marks the data as rubbish. When conditions
						// is null nothing is matched and every readable data folder survives.
						if(checkRubbishConditions(conditions, props)){
							FolderHandler.removeFolder(folderPath);//if isRubbish, delete data folder.
							continue;
						}
					}
					dataIDs.add(new File(folderPath).getName());
				}
			}
		}
		return dataIDs;
	}
	
	/**
	 * Returns true on the first property present in props whose value equals its condition, so the
	 * conditions are ORed, not ANDed. Properties absent from props never match. An empty map
	 * returns false.
	 */
	private boolean checkRubbishConditions(Map conditions, ElemSet props) {
		Set keySet = conditions.keySet();
		Iterator iterator = keySet.iterator();
		while(iterator.hasNext()){
			String tempPropName = (String) iterator.next();
			if(props.containsElem(tempPropName)){
				// Conditions match by exact string equality against the stored property value. A
				// condition value that is not a String throws ClassCastException, and a null
				// condition value throws NullPointerException.
				if(((String) conditions.get(tempPropName)).equals(props.getElem(tempPropName).getValue())){
					return true;
				}
			}
		}
		return false;
	}
}
