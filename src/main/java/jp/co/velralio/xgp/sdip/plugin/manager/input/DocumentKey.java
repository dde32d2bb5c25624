/*
 * String constants naming the keys of document and job metadata: user profile, project, page
 * counts and sizes, application, generation dates, job ids, language, network and device identity,
 * resolution and user principal. APPLICATION_TYPE_FAX, APPLICATION_TYPE_SCAN and
 * APPLICATION_TYPE_CAPTURE hold the lowercase application type strings fax, scan and capture
 * rather than key names. DEVICE_NAME and DEVICENAME share the value "device_name", so with string
 * keys in a map either constant reaches the same entry.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input;

/**
 * Holds only public static final String fields set from literals, so they are compile-time
 * constants that the Java compiler copies into each class that uses them. A changed value reaches
 * those classes only after they are recompiled too. The class keeps its implicit public
 * constructor even though it has no instance state.
 */
public class DocumentKey {

    /** profile userName */
    public static final String USERNAME = "userName";
    
    /** profile profileId */
    public static final String PROFILEID = "profileId";
    
    /** profile groupId */
    public static final String GROUPID = "groupId";
    
    /** profile projectId */
    public static final String PROJECTID = "projectId";
    
    /** pageCount */
    public static final String PAGECOUNT = "pageCount";

    /** contentSize */
    public static final String COUNTSIZE = "contentSize";
    
    /** projectName */
    public static final String PROJECTNAME = "projectName";
    
    /** application */
    public static final String APPLICATION = "application";
    
    /** Application type FAX */
    public static final String APPLICATION_TYPE_FAX = "fax";

    /** Application type SCAN */
    public static final String APPLICATION_TYPE_SCAN = "scan";

    /** Application type CAPTURE */
    public static final String APPLICATION_TYPE_CAPTURE = "capture";
    
    /** generationDate */
    public static final String GENERATIONDATE = "generationDate";
    
    /** name */
    public static final String NAME = "name";
    
    /** applicationJobId */
    public static final String APPLICATIONJOBID = "applicationJobId";
    
    /** adminMailAddress */
    public static final String ADMIN_MAILADRESS = "adminMailAddress";
    
    /** language */
    public static final String LANGUAGE = "language";
    
    /** scanPageCount */
    public static final String SCAN_PAGE_COUNT = "scanPageCount";
    
    /** macAddress */
    public static final String MAC_ADDRESS = "macAddress";
    
    /** hostAddress */
    public static final String HOST_ADDRESS = "hostAddress";
    
    /** device_name */
    public static final String DEVICE_NAME = "device_name";
    
    /** dayOfWeek */
    public static final String DAY_OF_WEEK = "dayOfWeek";
    
    /** generationDateLocal */
    public static final String GENERATIONDATELOCAL = "generationDateLocal";

    /** scanType */
    public static final String SCAN_TYPE = "scanType";

    /** colorPageCount */
    public static final String COLOR_PAGE_COUNT = "colorPageCount";

    /** bwPageCount */
    public static final String BW_PAGE_COUNT = "bwPageCount";

    /** pageSize */
    public static final String PAGESIZE = "pageSize";
    
    /** scanJobId */
    public static final String SCANJOBID = "scanJobId";
    
    /** faxJobId */
    public static final String FAXJOBID = "faxJobId";
    
    /** CaptureJobLogId */
    public static final String CAPTUREJOBLOGID = "captureJobLogId";

    /** machine Id */
    public static final String MACHINEID = "machineId";

    /** X resolution */
    public static final String XRESOLUTION = "xResolution";

    /** Y resolution */
    public static final String YRESOLUTION = "yResolution";

    /** deviceName */
    public static final String DEVICENAME = "device_name";

    /** userPrincipal */
    public static final String USERPRINCIPAL = "userPrincipal";

}
