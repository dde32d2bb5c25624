package jp.co.velralio.xgp.common.datastore.accessor;

/**
 * Names used when the data store files are read and written
 * (the values of the older XmlConsts).
 */
final class DataFileNames {

	/** filename of Data information */
	static final String DATA_INFO_FILE = XmlConsts.DATA_XML_FILENAME;

	/** filename of DataStore information */
	static final String DATASTORE_INFO_FILE = XmlConsts.DATASTORE_XML_FILENAME;

	/** The root element of Data properties document */
	static final String ROOT_ELEMENT = XmlConsts.ROOT;

	/** XML attribute name of property type */
	static final String TYPE_ATTRIBUTE = XmlConsts.PROPERTY_TYPE;

	/** XML attribute name of version */
	static final String VERSION_ATTRIBUTE = XmlConsts.VERSION;

	/**
	 * Only the static constants are meant for use; the private constructor keeps this holder class
	 * from being instantiated, even inside the package.
	 */
	private DataFileNames() {
	}
}
