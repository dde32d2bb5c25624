/*
 * Holds the keys used to read parsed datastore settings and to build the config map passed to each
 * DataStore constructor.
 */
package jp.co.velralio.xgp.common.datastore;

public class DataStoreConsts {
	public static final String TAG_DATASTORE_ID = "datastore_id";
	public static final String TAG_DATASTORE_CLASS = "datastore_class";
	public static final String TAG_ATTACHEDFILES_BASEFOLDER = "attachedfiles_basefolder";
    /**
     * Declared as Object, yet holds a string and is used only as a map key.
     */
    public static final Object TAG_DATAFACTORY_CLASS = "datafactory_class";
    public static final String TAG_DATA_ID_LIST = "DataIDList";
    public static final String TAG_DATA_PATH = "DataPath";
    public static final String TAG_PROCESSING_DATA_ID_LIST = "ProcessingDataIDList";
}
