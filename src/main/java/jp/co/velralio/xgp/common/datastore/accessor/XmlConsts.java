package jp.co.velralio.xgp.common.datastore.accessor;

/**
 * This class defines some names which are used in the
 * process of XML-file parsing and construction.
 * 
 */
class XmlConsts {

	/** The type name of Data properties document */
	public static final String ROOT = "root";

	/** XML attribute name of property type */
	public static final String PROPERTY_TYPE = "class";

	/** filename of DataStore information */
	public static final String DATASTORE_XML_FILENAME = "datastore" + ".xml";
	
	/** filename of Data information */
	public static final String DATA_XML_FILENAME = "data" + ".xml";
	
	/** XML attribute name of version */
	public static final String VERSION = "version";
}
