/*
 * Element names, attribute names and type codes used when reading and writing property XML.
 */
package jp.co.velralio.xgp.sdip.accessor;

public class PropertiesXmlConsts {
	
	 /**
	  * Element and attribute names read from property definitions.
	  */
	 public static final String PROPERTY            = "property"; //$NON-NLS-1$
	 public static final String VALUE               = "value";    //$NON-NLS-1$
	 public static final String ID                  = "id";       //$NON-NLS-1$
	 public static final String TYPE                = "type";     //$NON-NLS-1$
	 public static final String REQUIRED            = "required"; //$NON-NLS-1$
	 public static final String ENCRYPT             = "encrypt";  //$NON-NLS-1$
	
	 /**
	  * Property type codes are stored as strings, not as ints.
	  */
	 public static final String PROP_TYPE_STRING    = "1"; //$NON-NLS-1$
	 public static final String PROP_TYPE_LIST      = "2"; //$NON-NLS-1$
	 public static final String PROP_TYPE_LIST_MAP  = "3"; //$NON-NLS-1$
	
	/**
	 * RESOLUTE names the value attribute that PropertiesXmlGetter.storeValue checks before
	 * resolving "today" date expressions.
	 */
	public static final String EXT_DATA             = "extData";    //$NON-NLS-1$
    public static final String RESOLUTE             = "resolute";   //$NON-NLS-1$
	
}
