/*
 * Groups string constants as public static final fields holding literal values, so they are
 * compile-time constants copied into each class that reads them; after changing a value, every
 * such class must be recompiled to see it.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

public class Consts {

    public static final String XSL_FILE = "xsl_src";
    public static final String XML_FILE = "xml_src";
    public static final String RESULT_FILE_NAME = "fileName";
    public static final String LOCATION_FIRST_PAGE = "first_page";
    public static final String TARGET = "target";
    public static final String TARGET_META_DATA = "documentProperty";

    /**
     * The value keeps its leading dot, so it is appended straight to a base name with no separator
     * added.
     */
    public static final String XML_FILE_EXTENTION = ".xml";
    public static final String DH_PROP_NAME = "name";
    public static final String DH_PROP_FIXED_NAME = "fixedName";
    public static final String DH_PROCCESSED_BY_XML_TRANSFORMER = "processedByXmlTransformer";
    public static final String DH_BASIC = "basic";
    public static final String DH_PROP_JOB_ID = "jobId";
	
    public static final String UI_SERVICE_SCREEN_ID = "XmlTranscoderService_setting";
    public static final String UI_PART_UPLOAD = "import_adddlg";
    public static final String UI_ACTION_ONCLICK = "onClick";
    public static final String UI_PART_REF ="reference";
    public static final String UI_ACTION_ONSELECT = "onSelected";
    public static final String UI_PARA_SELECTED_FILES = "selectedFiles";
    public static final String XSL_FILE_ID = "uploadedFiles";
    public static final String UI_PART_XSL_FILE = "XslFilePath";
    public static final String UI_ACTION_ONINIT = "onInit";
    public static final String ENCODING = "encoding";
    public static final String UI_PART_ENC="encCombo";
    /**
     * Every Java platform must support the UTF-8 charset, so looking it up by this name cannot
     * fail as unsupported.
     */
    public static final String INTERNAL_ENC = "UTF-8";
    
   

}
