package jp.co.velralio.xgp.common.accessor;

/**
 * 
 * This is the constants class, which holds constants for the Document.xml.
 *
 */
public class DocumentXmlConsts {
	/** Document element */
	public static final String DOCUMENT = "document";
	/** Properties element */
	public static final String PROPERTIES = "properties";
	/** Content element */
	public static final String CONTENT = "content";
	/** Section element */
	public static final String SECTION = "section";
	/** 
	 * Number information 
	 * [attribute: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#SECTION}]
	 */
	public static final String NUMBER = "number";
	/** 
	 * Rendition element 
	 * [descendant: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#SECTION}]
	 */
	public static final String RENDITION = "rendition";
	/** 
	 * Type information
	 * [attribute: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#RENDITION}]
	 */
	public static final String TYPE = "type";
	/** 
	 * Path information 
	 * [attribute: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#RENDITION}]
	 */
	public static final String PATH = "path";
	/** 
	 * Inside information
	 * [attribute: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#RENDITION}]
	 */
	public static final String INSIDE = "inside";
	/** 
	 * Property element 
	 * [descendant- {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#PROPERTIES}, {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#RENDITION}]
	 */
	public static final String PROPERTY = "property";
	/** 
	 * ID information 
	 * [attribute: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#PROPERTY}]
	 */
	public static final String ID = "id";
	/** 
	 * Value element 
	 * [descendant: {@value jp.co.velralio.xgp.common.accessor.DocumentXmlConsts#PROPERTY}]
	 */
	public static final String VALUE = "value";
}
