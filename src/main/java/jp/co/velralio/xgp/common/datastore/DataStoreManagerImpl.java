/*
 * Creates DataStore objects by reflection from definitions given directly, in a list, or parsed
 * from an XML file, and looks them up by ID. Stores and their definitions are kept in two lists
 * that are appended together. Each new store gets a config map holding an absolute data path from
 * the xgp.dataPath system property and an attached-files folder beneath it from the global
 * configuration; both folders are created if missing. The manager's data info folder is the
 * accessor's base path plus the manager ID. Initialize, restore and reload rebuild or reread that
 * folder and then call restore on every store, backup zips it, and recover delegates to each
 * store.
 */
package jp.co.velralio.xgp.common.datastore;

import java.io.File;
import java.lang.reflect.Constructor;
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

public class DataStoreManagerImpl implements DataStoreManager {
    /**
     * Stores in creation order; lookups walk this list and return the first store whose reported
     * ID matches.
     */
    private List dataStores = new LinkedList();
    private final String dataStoreMgrId;
    private final GlobalConfiguration globalConfiguration;
    private final Accessor accessor;
    
    /**
     * Appended only together with dataStores; when a store with the ID already exists, no
     * definition is added.
     */
    private List dataStoreDefinitions = new LinkedList();
    
    //////////////////////////////////////////////////////////////////////
    // constructors
    //////////////////////////////////////////////////////////////////////
    public DataStoreManagerImpl(String dataStoreMgrId,
            Accessor accessor,
            GlobalConfiguration globalConfiguration) {
        if (accessor == null) {
            throw new NullPointerException("The accessor can't be null");
        }
        // The ID is appended to the data info base path to name this manager's folder, so it must
        // hold text.
        if (dataStoreMgrId == null || dataStoreMgrId.trim().length() == 0) {
            throw new NullPointerException("The dataStoreMgrID can't be null or empty string!");
        }
        if (globalConfiguration == null) {
            throw new NullPointerException("The globalConfig can't be null");
        }
        this.dataStoreMgrId = dataStoreMgrId;
        this.accessor = accessor;
        this.globalConfiguration = globalConfiguration;
    }
    
    public List createDataStores(String xml) {
        List dataStores = new LinkedList();
        
        // Checked before parsing so a missing file fails with its path in the message.
        if (new File(xml).exists() == false) {
            throw new RuntimeException(
                        "ERROR: the xml file ["+xml+"] does not exist!");	
        }
        DataStoreSettingsParser parser = new DataStoreSettingsParser(xml);
        
        // Each parsed entry is a map keyed by the DataStoreConsts tags.
        Iterator itDataStoreInf = parser.parseDataStores().listIterator();
        while (itDataStoreInf.hasNext()) {
            Map oDataStoreIO = (Map)itDataStoreInf.next();
            
            String dataStoreID = (String)oDataStoreIO.get(DataStoreConsts.TAG_DATASTORE_ID);
            // Only the ID is checked here; a missing class name is rejected by the
            // DataStoreDefinition constructor.
            if (dataStoreID == null) {
                throw new NullPointerException("ERROR: the value of dataStoreID can not be null!");
            }
            
            // When getDataStore already finds a store for the ID, that store is added, so an ID
            // repeated in the XML puts the same store in the list twice.
            dataStores.add(
                createDataStoreFromDefinition(
                    new DataStoreDefinition(
                            (String)oDataStoreIO.get(DataStoreConsts.TAG_DATASTORE_ID),
                            (String)oDataStoreIO.get(DataStoreConsts.TAG_DATASTORE_CLASS),
                            (String)oDataStoreIO.get(DataStoreConsts.TAG_DATAFACTORY_CLASS))));			
        }
        
        return dataStores;
    }
    
    public DataStoreDefinition getDataStoreSettings(String dataStoreID) {
    	DataStoreDefinition setting;
    	Iterator it;
    	
    	if (dataStoreDefinitions == null) {
    		return null;
    	}
    	
    	it = dataStoreDefinitions.listIterator();
    	while(it.hasNext()) {
    		setting = (DataStoreDefinition)it.next();
    		// equals is called on the argument, so a null ID throws NullPointerException once any
    		// definition exists.
    		if (dataStoreID.equals(setting.getDataStoreId())) {
    			return setting;
    		}
    	}
    	return null;
    }
    
    public DataStore getDataStore(String dataStoreId) {
        DataStore dataStore = null;
        Iterator iDataStore = dataStores.iterator();
        while (iDataStore.hasNext()) {
            dataStore = (DataStore)iDataStore.next();
            // Matches the ID each store reports about itself; a null argument throws
            // NullPointerException when any store exists.
            if (dataStoreId.equals(dataStore.getDataStoreId())) {
                return dataStore;
            }
        }	    
        return null;
    }
    
    public List createDataStores(List listOfDataStoreDefinitions) {
        List list = new LinkedList(); 
        Iterator iDatastoreDefinitions = null;
        DataStoreDefinition oDataStoreDefinition = null;
        
        iDatastoreDefinitions = listOfDataStoreDefinitions.listIterator();
        while (iDatastoreDefinitions.hasNext()) {
            oDataStoreDefinition = (DataStoreDefinition)iDatastoreDefinitions.next();
            
            // Goes through createDataStore, which builds a new DataStoreDefinition, so the class
            // names are loaded again and the passed definition object is not the one stored.
            list.add(createDataStore(oDataStoreDefinition.getDataStoreId(),
                                    	oDataStoreDefinition.getDataStoreClassName(),
                                        oDataStoreDefinition.getDataFactoryClassName()));
        }
        
        return list;
    }
    
    public DataStore createDataStore(String dataStoreId,
                                     String dataStoreClassName, 
                                     String dataFactoryClassName) {
        return createDataStoreFromDefinition(
                new DataStoreDefinition(dataStoreId,
                                        dataStoreClassName,
                                        dataFactoryClassName));
    }
    
    public void initialize() {
        // true copies maintenance data in after the folder is cleared; restore passes false
        // because the zip supplies the contents.
        resetDataInfoFolder(true);
    }
    
    public void reload() {
        // Only rereads; unlike initialize and restore, it leaves the data info folder as it is.
        restoreAllDataStores();
    }
    
    private void restoreAllDataStores() {
        Iterator itDataStore = dataStores.listIterator();
        while(itDataStore.hasNext()) {
            ((DataStore)itDataStore.next()).restore();
        }
    }
    
    private DataStore createDataStoreFromDefinition(DataStoreDefinition dataStoreDefinition) {
        String dataStoreId = dataStoreDefinition.getDataStoreId();
        DataStore dataStore;
        /* If there is already a datastore with the given ID, just return it.
         */
        if ((dataStore = getDataStore(dataStoreId)) != null) {
            // This early return skips the path setup, the reflection and the appends, so nothing
            // new is registered.
            return dataStore;
        }
        /* Construct config map that will be passed to the DataStore
         * constructor. The map consists of key-value pairs:
         * (1) TAG_DATA_PATH -> path to data files.
         * (2) TAG_ATTACHEDFILES_BASEFOLDER -> path to attachedFiles, i.e.
         *      the data path followed by the configured base folder path.
         */
        Map config = new HashMap();
        
        /* (1) parse System property dataPath to get string for dataPath */
        config.put(DataStoreConsts.TAG_DATA_PATH, getDataPath());
        
        /* (2) parse GlobalConfiguration to get string for attachedFileBaseFolderPath */
        String attachedFilesBaseFolderPath =
        	globalConfiguration.getString("data-store.attachedfiles_basefolderpath");
        if (attachedFilesBaseFolderPath == null) {
            throw new NullPointerException("ERROR: the value of attachedfiles_basefolderpath can not be null!");
        }
        // Plain concatenation that relies on getDataPath ending with a separator: data path /d/
        // and configured value att give /d/att.
        attachedFilesBaseFolderPath = getDataPath() + attachedFilesBaseFolderPath;
        File attachedFilesBaseFolder = new File(attachedFilesBaseFolderPath);
    
        if (attachedFilesBaseFolder.exists() == false) {
            // mkdirs also creates missing parents; false means the folder could not be made.
            boolean rc = attachedFilesBaseFolder.mkdirs();
            // if the correct folder path is not found, throw exception
            if (rc == false) {
                throw new RuntimeException(
                "ERROR: attachedFiles_basefolderpath ["+attachedFilesBaseFolderPath+"] is not a valid folder path!");
            }
        }
        // Made absolute and given a trailing separator, the same form getDataPath returns.
        attachedFilesBaseFolderPath = attachedFilesBaseFolder.getAbsolutePath();
        attachedFilesBaseFolderPath += File.separator;
        config.put(DataStoreConsts.TAG_ATTACHEDFILES_BASEFOLDER,
                   attachedFilesBaseFolderPath);
    
        try {
            /* Both the DataFactory and the DataStore are instantiated by
             * reflection from the class names in the definition.
             */
            // Get the DataFactory class' constructor.
            Class dataFactoryClass = Class.forName(
                    dataStoreDefinition.getDataFactoryClassName());
            // A null parameter list selects the public no-argument constructor, which the factory
            // class must declare.
            Constructor constructor = dataFactoryClass.getConstructor(null);
            // Instantiate a DataFactory object by the constructor.
            Object[] parmsDataFactory = null;
            DataFactory dataFactory = 
                        (DataFactory)constructor.newInstance(parmsDataFactory);
            
            /* Get the DataStore class' constructor. */
            Class dataStoreClass = Class.forName(
                                dataStoreDefinition.getDataStoreClassName());
            // The store class needs a public constructor taking exactly String, String, Accessor,
            // DataFactory and Map, in the order of parms below.
            constructor = dataStoreClass.getConstructor(new Class[] {
                    String.class,
                    String.class,
                    Accessor.class,
                    DataFactory.class,
                    Map.class
            });
    
            /* Create the DataStore by the constructor.
             * Pass in dataStoreId, dataStoreMgrId, an accessor, a data factory
             * and a config map that consists of dataPath and 
             * attachedFileBaseFolderPath
             */
            Object[] parms = { dataStoreId, dataStoreMgrId, accessor,
                                dataFactory, config };
            dataStore = (DataStore)constructor.newInstance(parms);
        } catch (java.lang.ClassNotFoundException e) {
        	// Each reflection failure is wrapped as the cause of an unchecked exception, so this
        	// method and its public callers declare no checked exceptions.
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
    	} catch (SecurityException e) {
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
        } catch (NoSuchMethodException e) {
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
        } catch (IllegalArgumentException e) {
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
        } catch (InstantiationException e) {
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
        } catch (IllegalAccessException e) {
        	RuntimeException re = new RuntimeException();
        	ExceptionHelper.initCause(re, e);
        	throw re;
        } catch (InvocationTargetException e) {
        	// An exception thrown inside either constructor arrives wrapped here and is handed to
        	// ExceptionHelper.
        	ExceptionHelper.handleInvocationTargetException(e);
        }
        
        // Reached only after the reflection block, so a wrapped and rethrown failure leaves both
        // lists unchanged.
        dataStores.add(dataStore);
        dataStoreDefinitions.add(dataStoreDefinition);
        return dataStore;
    }
    
    private static String getDataPath(){
        // Read on every call, so a changed property affects stores created afterwards.
        String dataPath = System.getProperty("xgp.dataPath");
        if (dataPath == null) {
            throw new NullPointerException("ERROR: the value of dataPath can not be null!");
        }
        File dataFolder = new File(dataPath);
    
        if (dataFolder.exists() == false) {
            boolean rc = dataFolder.mkdirs();
            // if the correct folder path is not found, throw exception
            if (rc == false) {
                throw new RuntimeException(
                "ERROR: data path ["+dataPath+"] is not a valid path!");
            }
        }
        dataPath = dataFolder.getAbsolutePath();
        // The trailing separator lets callers append relative names directly.
        dataPath += File.separator;
    
        return dataPath;
    }
    
    /**
     * Recover data from BackUpFolder.
     */
    public void recover() {
        // Runs in creation order; a runtime exception from one store stops the rest.
        Iterator iDataStore = dataStores.iterator();
        while (iDataStore.hasNext()) {
            DataStore dataStore = (DataStore)iDataStore.next();
            dataStore.recover();
        }
    }
    
    /** create DataInfoZip from data info in DataInfoFolder. */
    public void backup(String dataInfoZipPath) {
        // The same folder restore and resetDataInfoFolder use: base path and manager ID joined
        // with no separator added.
        String dataInfoPath = accessor.getDataInfoBaseFolderPath() + dataStoreMgrId;
        ZipFileHandler.zip(dataInfoPath, dataInfoZipPath);
    }
    
    /** restore data info from the given DataInfoZip. */
    public void restore(String dataInfoZipPath) {
        // Cleared without the maintenance copy, so the folder holds only the zip contents. The
        // stores are restored twice: once inside resetDataInfoFolder on the emptied folder, and
        // once below after unzipping.
        resetDataInfoFolder(false);
        String dataInfoPath = accessor.getDataInfoBaseFolderPath() + dataStoreMgrId;
        ZipFileHandler.unzip(dataInfoZipPath, dataInfoPath);
        restoreAllDataStores();
    }
    
    private void resetDataInfoFolder(boolean isCopy) {
        String targetPath = accessor.getDataInfoBaseFolderPath() + dataStoreMgrId;
        // The whole folder is removed so no files from the earlier state remain.
        if (new File(targetPath).exists()) {
            FolderHandler.removeFolder(targetPath);
        }
        
        if (isCopy) {
            /* if maintenance folder exists */
            StringBuffer sb = new StringBuffer();
            String maintenanceFolderPath = null;
            // A configured maintenance path is resolved against the xgp.installPath system
            // property, which must name an existing folder.
            if (globalConfiguration.containsKey("data-store.maintenance_folderpath") == false) {
                maintenanceFolderPath = null;
            } else {
                maintenanceFolderPath = globalConfiguration.getString("data-store.maintenance_folderpath");
                if (maintenanceFolderPath == null) {
                    throw new NullPointerException("ERROR: the value of attachedfiles_basefolderpath can not be null!");
                }
                
                sb = new StringBuffer();
                String installPath = System.getProperty("xgp.installPath");
                if (installPath == null) {
                    throw new NullPointerException("ERROR: the value of installPath can not be null!");
                }
                File installFolder = new File(installPath);
                if (installFolder.exists() == false) {
                    throw new RuntimeException(
                            "ERROR: install path ["+installPath+"] does not exist!");
                }
                installPath = installFolder.getAbsolutePath();
                sb.append(installPath);
                sb.append(File.separator);
                // Install path /opt/x and value maint give /opt/x/maint, which must already exist;
                // it is not created.
                sb.append(maintenanceFolderPath);
                maintenanceFolderPath = sb.toString();
                File maintenanceFolder = new File(maintenanceFolderPath);
                if (maintenanceFolder.exists() == false) {
                    throw new RuntimeException(
                            "ERROR: MaintenanceFolderPath ["+maintenanceFolderPath+"] is not a valid folder path!");
                }
                maintenanceFolderPath = maintenanceFolder.getAbsolutePath();
                maintenanceFolderPath += File.separator;
            }
            
            sb = new StringBuffer();
            sb.append(maintenanceFolderPath);
            sb.append(dataStoreMgrId);
            maintenanceFolderPath = sb.toString();
            // The subfolder named after the manager ID is optional; when it is absent nothing is
            // copied and the stores restore from an empty folder.
            if (new File(maintenanceFolderPath).exists()) {
                // Copies this manager's maintenance data into the target folder that was just
                // cleared.
                FolderHandler.copyFolderToFolder(maintenanceFolderPath, targetPath, false, true);
            }
        }
        // Runs for every caller, whether or not anything was copied, so each store rereads the
        // reset folder.
        restoreAllDataStores();
    }
}
