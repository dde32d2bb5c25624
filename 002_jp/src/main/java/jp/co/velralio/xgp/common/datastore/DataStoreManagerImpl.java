/*
 * Builds and keeps the data stores of one manager, identified by _dataStoreMgrID. Store
 * definitions arrive as an XML file, as a list of DataStoreDefinition objects or as three names,
 * and every path ends in the private createDataStore(DataStoreDefinition). That method returns an
 * already registered store with the same ID, or else builds the factory and the store by
 * reflection and records both the store and its definition. Folder paths come from the JVM
 * properties xgp.dataPath and xgp.installPath and from the global configuration. initialize,
 * reload, recover, backup and restore act on this manager's folder under the accessor's data info
 * base folder, or ask every registered store to restore or recover.
 */
package jp.co.velralio.xgp.common.datastore;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.accessor.Accessor;
import jp.co.velralio.xgp.common.datastore.datafactory.DataFactory;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.datastore.util.ZipFileHandler;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.ExceptionHelper;

/**
 * This class is the implementation of DataStoreManager interface.
 * 
 */
public class DataStoreManagerImpl implements DataStoreManager {

    // List<DataStore> : the working data stores.
    private List _dataStoreList = new LinkedList();
    /**
     * Appended to the accessor's data info base folder to form this manager's data folder, and
     * passed to each store as the name of its parent folder.
     */
    private final String _dataStoreMgrID;
    private final GlobalConfiguration _globalConfig;
    private final Accessor _accessor;

    // List<DataStoreDefinition> : all of data store definitions read from xml
    // file.
    private List _allDataStoreDefinitions = new LinkedList();

    /**
     * Create a new DataStoreManager instance.
     * 
     * @param dataStoreMgrID
     *            this value is the data stores' parent folder's name. the data
     *            stores will be persisted in this folder.
     * @param dataAccessor
     *            this instance is responsible for access the databases, an
     *            instance of class Accessor.
     * @param globalConfig
     *            the global configuration settings.
     */
    public DataStoreManagerImpl(String dataStoreMgrID, // $JL-SER$
            Accessor dataAccessor, GlobalConfiguration globalConfig) {
        // Every failed check throws NullPointerException, including a blank ID such as "  ", which
        // trims to length 0.
        if (dataAccessor == null) {
            throw new NullPointerException("The accessor can't be null");
        }
        if (dataStoreMgrID == null || dataStoreMgrID.trim().length() == 0) {
            throw new NullPointerException(
                    ("The dataStoreMgrID can't be null or empty string!"));
        }
        if (globalConfig == null) {
            throw new NullPointerException("The globalConfig can't be null");
        }
        _dataStoreMgrID = dataStoreMgrID;
        _accessor = dataAccessor;
        _globalConfig = globalConfig;
    }

    // Javadoc see $interface
    @SuppressWarnings("unchecked")
    public List createDataStores(String xmlFile) {
        // Existence is checked before parsing so that a missing path fails with the path in the
        // message.
        List outDataStoreList = new LinkedList();
        {
            File file = new File(xmlFile);
            if (!file.exists()) {

                throw new RuntimeException(
                        ("ERROR: the xml file [" + xmlFile + "] does not exist!"));
            }
        }

        // Each entry is a Map keyed by DataStoreConsts tags; an entry without an ID stops the
        // loop, but stores already built for earlier entries stay registered in this manager.
        List everyDataStoresSettings = getAllDataStoresSettings(xmlFile);
        Iterator ite = everyDataStoresSettings.listIterator();
        while (ite.hasNext()) {
            Map eachDataStoreSettings = (Map) ite.next();
            if (((String) eachDataStoreSettings
                    .get(DataStoreConsts.TAG_DATASTORE_ID)) == null) {

                throw new NullPointerException(
                        ("ERROR: the value of dataStoreID can not be null!"));
            }
            // If an ID repeats, this returns the store already registered, so the returned list
            // can hold the same instance more than once.
            DataStore dataStore = createDataStore(eachDataStoreSettings);
            outDataStoreList.add(dataStore);
        }
        return outDataStoreList;
    }

    // Javadoc see $interface
    public DataStoreDefinition getDataStoreSettings(String dataStoreID) {
        if (_allDataStoreDefinitions == null) {
            return null;
        }
        // Linear scan in registration order; the first definition whose ID equals dataStoreID is
        // returned, and null means no store with that ID was created here.
        Iterator ite = _allDataStoreDefinitions.listIterator();
        while (ite.hasNext()) {
            DataStoreDefinition dsd = (DataStoreDefinition) ite.next();
            if (dataStoreID.equals(dsd.getDataStoreId())) {
                return dsd;
            }
        }
        return null;
    }

    // Javadoc see $interface
    public DataStore getDataStore(String dataStoreID) {
        // Linear scan by ID; dataStoreID must not be null once any store is registered, because
        // equals is called on it.
        Iterator ite = _dataStoreList.iterator();
        while (ite.hasNext()) {
            DataStore ds = (DataStore) ite.next();
            if (dataStoreID.equals(ds.getDataStoreId())) {
                return ds;
            }
        }
        return null;
    }

    // Javadoc see $interface
    public List createDataStores(List dataStoresSettings) {
        // Only the ID and the two class names of each definition are used; createDataStore builds
        // a fresh definition from them.
        List outDataStoreList = new LinkedList();
        Iterator ite = dataStoresSettings.listIterator();
        while (ite.hasNext()) {
            DataStoreDefinition dsd = (DataStoreDefinition) ite.next();
            DataStore ds = createDataStore(dsd.getDataStoreId(), dsd
                    .getDataStoreClassName(), dsd.getDataFactoryClassName());
            outDataStoreList.add(ds);
        }
        return outDataStoreList;
    }

    // Javadoc see $interface
    public DataStore createDataStore(String dataStoreID,
            String dataStoreClassName, String dataFactoryClassName) {
        // Wrapping the names in a definition lets this share the lookup, reuse and registration
        // logic of the private overload.
        DataStoreDefinition dataStoreSettings = new DataStoreDefinition(
                dataStoreID, dataStoreClassName, dataFactoryClassName);
        return createDataStore(dataStoreSettings);
    }

    // Javadoc see $interface
    public void initialize() {
        // The true flag also copies the maintenance folder into the freshly emptied data folder.
        initialize(true);
    }

    // Javadoc see $interface
    public void reload() {
        // Leaves the files on disk unchanged and only asks each registered store to reload its
        // state.
        restore();
    }

    /**
     * Stores restore in the order they were created.
     */
    private void restore() {
        Iterator ite = _dataStoreList.listIterator();
        while (ite.hasNext()) {
            DataStore dataStore = (DataStore) ite.next();
            dataStore.restore();
        }
    }

    /**
     * Create a data store by a settings map.
     * 
     * @param dataStoreSettings
     *            is a mapping contains some settings of current DataStore
     *            instance.
     * @return an instance of DataStore.
     */
    private DataStore createDataStore(Map dataStoreSettings) {
        // Keys missing from the map give null names, which go into the definition unchanged.
        String dataStoreID = (String) dataStoreSettings
                .get(DataStoreConsts.TAG_DATASTORE_ID);
        String dataStoreClassName = (String) dataStoreSettings
                .get(DataStoreConsts.TAG_DATASTORE_CLASS);
        String dataFactoryName = (String) dataStoreSettings
                .get(DataStoreConsts.TAG_DATAFACTORY_CLASS);
        DataStoreDefinition dsd = new DataStoreDefinition(dataStoreID,
                dataStoreClassName, dataFactoryName);
        return createDataStore(dsd);
    }

    /**
     * 
     * create a data store.
     * 
     * @param dataStoreSettings
     *            a data encapsulation class contains some key attributes of the
     *            DataStore to be created.
     * @return the data store to be created.
     */
    private DataStore createDataStore(DataStoreDefinition dataStoreSettings) {
        // Reuse is by ID alone: a second request with the same ID but other class names returns
        // the first store and ignores the new names.
        String dataStoreID = dataStoreSettings.getDataStoreId();
        DataStore existDs = getDataStore(dataStoreID);
        if (existDs != null) {
            return existDs;
        }

        // Built anew for every store; resolving these paths can create the data and attached-files
        // folders on disk.
        Map dataStoreOtherSettings = new HashMap();
        setDataStoreOtherSettings(dataStoreOtherSettings);
        DataStore dataStore = null;

        try {
            // The factory class must have a public no-argument constructor.
            DataFactory dataFactoryIns = (DataFactory) Class.forName(
                    dataStoreSettings.getDataFactoryClassName())
                    .getConstructor(new Class[0]).newInstance(new Object[0]);

            // The store class must declare a public constructor taking (String storeId, String
            // mgrId, Accessor, DataFactory, Map); the Class objects for the parameter types are
            // looked up once and cached in the static fields below.
            dataStore = (DataStore) Class.forName(
                    dataStoreSettings.getDataStoreClassName()).getConstructor(
                    new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, 
                            stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
                            accessorClass == null ? (accessorClass = classForName("jp.co.velralio.xgp.common.datastore.accessor.Accessor")) : accessorClass,
                            dataFactoryClass == null ? (dataFactoryClass = classForName("jp.co.velralio.xgp.common.datastore.datafactory.DataFactory")) : dataFactoryClass,
                            mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass}).newInstance(
                    new Object[]{dataStoreID, _dataStoreMgrID, _accessor,
                            dataFactoryIns, dataStoreOtherSettings});
        } catch (ClassNotFoundException e) {
            // Each checked reflection failure becomes a RuntimeException with no message, whose
            // cause is set through ExceptionHelper.
            RuntimeException exceptionTrans = new RuntimeException();
            ExceptionHelper.initCause(exceptionTrans, e);
            throw exceptionTrans;
        } catch (SecurityException e) {
            RuntimeException exceptionTrans = new RuntimeException();
            ExceptionHelper.initCause(exceptionTrans, e);
            throw exceptionTrans;
        } catch (NoSuchMethodException e) {
            RuntimeException exceptionTrans = new RuntimeException();
            ExceptionHelper.initCause(exceptionTrans, e);
            throw exceptionTrans;
        } catch (IllegalArgumentException e) {
            RuntimeException exceptionTrans = new RuntimeException();
            ExceptionHelper.initCause(exceptionTrans, e);
            throw exceptionTrans;
        } catch (InstantiationException e) {
            RuntimeException exceptionTrans = new RuntimeException();
            ExceptionHelper.initCause(exceptionTrans, e);
            throw exceptionTrans;
        } catch (IllegalAccessException e) {
            RuntimeException exceptionTrans = new RuntimeException();
            ExceptionHelper.initCause(exceptionTrans, e);
            throw exceptionTrans;
        } catch (InvocationTargetException e) {
            // Here the store constructor itself threw, and its wrapped exception goes to
            // ExceptionHelper.
            ExceptionHelper.handleInvocationTargetException(e);
        }
        // Only a newly built store reaches this point, so each definition is recorded once, and
        // getDataStoreSettings can find it from now on.
        _dataStoreList.add(dataStore);
        setAllDataStoreDefinitions(dataStoreSettings);

        return dataStore;
    }

    /**
     * 
     * @param dsd
     *            the DataStore definition.
     */
    private void setAllDataStoreDefinitions(DataStoreDefinition dsd) {
        _allDataStoreDefinitions.add(dsd);
    }

    /**
     * This methods read attachedFiles_basefolderpath value from global config
     * file.
     * 
     * @return attachedFiles_basefolderpath.
     */
    private String getAttachedFilesBaseFolderPath() {
        // The configured value is relative to the data path: with a data path of "/var/xgp/" and a
        // value of "files", the folder is "/var/xgp/files", created if absent.
        final String ELEMENT_NAME = "data-store.attachedfiles_basefolderpath";
        String outputPath = _globalConfig.getString(ELEMENT_NAME);

        if (outputPath == null) {
            throw new NullPointerException(
                    ("ERROR: the value of attachedfiles_basefolderpath can not be null!"));
        }
        String fullPath = (getDataPath() + outputPath);
        File file = new File(fullPath);

        if (!file.exists()) {
            // mkdirs also creates missing parents, and false means the folder could not be made.
            if (!file.mkdirs()) {

                throw new RuntimeException(
                        ("ERROR: attachedFiles_basefolderpath [" + fullPath + "] is not a valid folder path!"));
            }
        }
        // The trailing separator lets callers append file or folder names directly.
        return (file.getAbsolutePath() + File.separator);
    }

    /**
     * This method read maintenance_folderpath value from global config file.
     * 
     * @return the maintenance folder path, or null if it is not configured.
     */
    private String getMaintenanceFolderPath() {
        // This key is optional, and when it is absent the method returns null so that initialize
        // skips the copy; a key that is present but has a null value throws.
        final String ELEMENT_NAME = "data-store.maintenance_folderpath";
        String outputPath;
        if (!_globalConfig.containsKey(ELEMENT_NAME)) {
            return null;
        }
        outputPath = _globalConfig.getString(ELEMENT_NAME);
        if (outputPath == null) {
            throw new NullPointerException(
                    ("ERROR: the value of attachedfiles_basefolderpath can not be null!"));
        }
        // Resolved against the install path rather than the data path, and never created: the
        // folder must already exist.
        String fullPath = (getInstallPath() + outputPath);
        File file = new File(fullPath);
        if (!file.exists()) {

            throw new RuntimeException(
                    ("ERROR: MaintenanceFolderPath [" + fullPath + "] is not a valid folder path!"));
        }
        return (file.getAbsolutePath() + File.separator);
    }

    /**
     * This methods read xgp.dataPath value from JVM parameter, and check the
     * path.
     * 
     * @return the data path to persist the persistent data.
     */
    private String getDataPath() {

        // Read from a JVM system property, for example -Dxgp.dataPath=...; the folder is created
        // when it does not exist.
        String outputPath = System.getProperty("xgp.dataPath");
        if (outputPath == null) {
            throw new NullPointerException(
                    ("ERROR: the value of dataPath can not be null!"));
        }
        File file = new File(outputPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {

                throw new RuntimeException(
                        ("ERROR: data path [" + outputPath + "] is not a valid path!"));
            }
        }
        // getAttachedFilesBaseFolderPath relies on this trailing separator when it concatenates
        // the configured value.
        return (file.getAbsolutePath() + File.separator);
    }

    /**
     * Reads the xgp.installPath value from JVM parameter, and checks that the
     * path exists.
     * 
     * @return the install path
     */
    private String getInstallPath() {

        // Read from a JVM system property; unlike the data path, this folder is never created.
        String outputPath = System.getProperty("xgp.installPath");
        if (outputPath == null) {
            throw new NullPointerException(
                    ("ERROR: the value of installPath can not be null!"));
        }
        File file = new File(outputPath);
        if (!file.exists()) {

            throw new RuntimeException(
                    ("ERROR: install path [" + outputPath + "] does not exist!"));
        }
        return (file.getAbsolutePath() + File.separator);
    }

    /**
     * Gets all data store settings from XML file.
     * 
     * @param xmlFile
     *            the path of the data store settings XML file.
     * @return all data store settings from XML file.
     */
    private List getAllDataStoresSettings(String xmlFile) {
        // Parsing is delegated; the result is a list of per-store Maps as consumed by
        // createDataStores(String).
        DataStoreDefinitionsXml xmlReader = new DataStoreDefinitionsXml(xmlFile);
        return xmlReader.getAllDataStoreSettings();
    }

    /**
     * set the data store other settings.
     * 
     * @param dataStoreOtherSettings
     *            the data store other settings.
     */
    private void setDataStoreOtherSettings(Map dataStoreOtherSettings) {
        // Both paths are resolved on each call and stored under DataStoreConsts keys for the store
        // constructor.
        String dataPath = getDataPath();
        dataStoreOtherSettings.put(DataStoreConsts.TAG_DATA_PATH, dataPath);
        String abfp = getAttachedFilesBaseFolderPath();
        dataStoreOtherSettings.put(
                DataStoreConsts.TAG_ATTACHEDFILES_BASEFOLDER, abfp);
    }

    // Javadoc see $interface
    public void recover() {
        // Each registered store recovers in creation order.
        Iterator ite = _dataStoreList.iterator();
        while (ite.hasNext()) {

            DataStore dataStore = (DataStore) ite.next();
            dataStore.recover();
        }

    }

    // Javadoc see $interface
    public void backup(String destZipPath) {
        // zip the data folder of this manager into the destination file
        String srcPath = _accessor.getDataInfoBaseFolderPath()
                + _dataStoreMgrID;
        // Zips this manager's whole folder, which holds every store's data.
        ZipFileHandler.zip(srcPath, destZipPath);
    }

    // Javadoc see $interface
    public void restore(String srcZipPath) {
        // unzip the zip file
        initialize(false);
        // Order matters: initialize(false) first empties the folder and restores the stores, the
        // unzip then refills it, and the final restore reloads every store from the unzipped
        // content.
        String destPath = _accessor.getDataInfoBaseFolderPath() + _dataStoreMgrID;
        ZipFileHandler.unzip(srcZipPath, destPath);
        restore();
    }

    private void initialize(boolean copyMaintenance) {
        // remove data folder
        String oldPath = _accessor.getDataInfoBaseFolderPath() + _dataStoreMgrID;

        // The whole manager folder is deleted if present, so a fresh start or a restore begins
        // from an empty folder.
        if (new File(oldPath).exists()) {
            if (!FolderHandler.removeFolder(oldPath)) {
                 
            }

        }
        // load maintenance folder
        if (copyMaintenance) {
            // Only initialize() reaches here; when a maintenance folder is configured and has a
            // subfolder for this manager ID, its contents become the new data folder.
            String maintenanceBasePath = getMaintenanceFolderPath();
            if (maintenanceBasePath != null) {
                String maintenanceFolderPath = maintenanceBasePath + _dataStoreMgrID;

                if (new File(maintenanceFolderPath).exists()) {
                    FolderHandler.copyFolderToFolder(maintenanceFolderPath,
                            oldPath, false, true);
                }
            }
        }
        // Every store reloads from the folder as it now stands, whether empty or seeded from
        // maintenance.
        restore();
    }
    
    /**
     * Parameter types for the store constructor, filled lazily on first use and shared by all
     * instances.
     */
    static Class  stringClass;
    static Class  accessorClass;
    static Class  dataFactoryClass;
    static Class  mapClass;
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError with the same message,
     * so the lookup can run inside the constructor-signature expression.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
