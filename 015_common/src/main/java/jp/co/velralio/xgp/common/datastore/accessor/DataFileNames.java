package jp.co.velralio.xgp.common.datastore.accessor;

/**
 * Names used when the data store files are read and written
 * (the same values as the older XmlConsts).
 */
final class DataFileNames {

	/** filename of Data information */
	static final String DATA_INFO_FILE = "data" + ".xml";

	/** filename of DataStore information */
	static final String DATASTORE_INFO_FILE = "datastore" + ".xml";

	/** The root element of Data properties document */
	static final String ROOT_ELEMENT = "root";

	/** XML attribute name of property type */
	static final String TYPE_ATTRIBUTE = "class";

	/** XML attribute name of version */
	static final String VERSION_ATTRIBUTE = "version";

	private DataFileNames() {
	}
}
