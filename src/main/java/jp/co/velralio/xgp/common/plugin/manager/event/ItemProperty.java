package jp.co.velralio.xgp.common.plugin.manager.event;

/**
 * This is a utility class which holds metadata item names, property names and their values.
 */

public class ItemProperty{
    
    /**
     * Default language property.
     */
    public static final String SYSTEM_DEFAULT_LANGUAGE = "DefaultLanguage";
    /**
     * Date format property.
     */
    public static final String SYSTEM_DATA_FORMAT = "DateFormat";
    /**
     * Administrator's mail address property.
     */
    public static final String SYSTEM_ADMIN_MAIL_ADDRESS = "AdminEmailAddress";
    /**
     * Error notification property.
     */
    public static final String SYSTEM_NOTIFY_ERROR = "NotifyError";
    /**
     * Built-in administrator property.
     */
    public static final String SYSTEM_BUILTIN_ADMIN = "BuiltinAdministrator";
    /**
     * Certificate property.
     */
    public static final String SYSTEM_CERTIFICATE = "Certificate";
    /**
     * The issuer of the certificate.
     */
    public static final String SYSTEM_SERTIFICATE_ISSUER = "CertificateIssuer";
    /**
     * The subject of the certificate.
     */
    public static final String SYSTEM_SERTIFICATE_SUBJECT = "CertificateSubject";
    /**
     * The validity period of the certificate.
     */
    public static final String SYSTEM_TERM_OF_VALIDITY = "TermOfValidity";
	
    /**
     * Storage ID of profile.
     */
    public static final String PROFILE_DATA_ID = "DataID";
    /**
     * Name of profile.
     */
    public static final String PROFILE_NAME = "NAME";
    /**
     * Title of profile.
     */
    public static final String PROFILE_TITLE = "Title";
    /**
     * The specified display size of the screen.
     */
    public static final String PROFILE_SCREEN_SIZE = "ScreenSize";
    /**
     * Document name type of profile.
     */
    public static final String PROFILE_DOCNAME_TYPE = "DocNameType";
    /**
     * Log off time of profile.
     */
    public static final String PROFILE_LOGOFF_TIME = "LogoffTime";
    /**
     * Date format of profile.
     */
    public static final String PROFILE_DATE_FORMAT = "DateFormat";
    /**
     * Storage ID of group.
     */
    public static final String GROUP_DATA_ID = "DataID";
    /**
     * The display setting of group.
     */
    public static final String GROUP_DISPLAY_ENABLED = "DisplayEnabled";
    /**
     * Name of group.
     */
    public static final String GROUP_NAME = "NAME";
    /**
     * Parent group ID of group.
     */
    public static final String GROUP_PARENT_UUID = "ParentUUID";
    /**
     * Storage ID of project.
     */
    public static final String PROJECT_DATA_ID = "DataID";
    /**
     * Name of project.
     */
    public static final String PROJECT_NAME = "NAME";
    /**
     * Parent group ID of project.
     */
    public static final String PROJECT_PARENT_UUID = "ParentUUID";
    /**
     * Project type.
     */
    public static final String PROJECT_TYPE = "ProjectType";
    /**
     * Authentication necessity.
     */
    public static final String PROJECT_HASAUTHENTICATION = "hasAuthentication";
    /**
     * Job status.
     */
    public static final String JOB_STATUS = "JobStatus";
    /**
     * Retry count of job.
     */
    public static final String JOB_RETRY_COUNT = "RetryCount";
    /**
     * Queue ID of job.
     */
    public static final String JOB_QUEUE_ID = "QueueID";
    /**
     * Job type.
     */
    public static final String JOB_TYPE = "JobType";
    /**
     * Generation date of job.
     */
    public static final String JOB_GENERATION_DATE = "GenerationDate";
    /**
     * Target name of job.
     */
    public static final String JOB_TARGET_NAME = "TargetName";
    /**
     * User name of job.
     */
    public static final String JOB_USER_NAME = "UserName";
    /**
     * User principal of job.
     */
    public static final String JOB_USER_PRINCIPAL = "UserPrincipal";
    /**
     * User information of job.
     */
    public static final String JOB_USER_INFO = "UserInfo";
    /**
     * Object count of job.
     */
    public static final String JOB_TARGET_COUNT = "TargetCount";
    /**
     * Object size of job.
     */
    public static final String JOB_TARGET_SIZE = "TargetSize";
    /**
     * Extension property of job.
     */
    public static final String JOB_EXTENSION_PROPERTY = "ExtensionProperty";
    /**
     * Device type.
     */
    public static final String DEVICE_TYPE = "DeviceType";
    /**
     * Specified profile ID of device.
     */
    public static final String DEVICE_PROFILE_ID = "ProfileID";
    /**
     * Enabled value of device scan.
     */
    public static final String DEVICE_ENABLE_SCAN = "EnabledScanner";
    /**
     * The specified project ID of device.
     */
    public static final String DEVICE_PROJECT_ID = "ProjectID";
    /**
     * Enabled value of fax.
     */
    public static final String DEVICE_ENABLE_FAX = "EnabledFax";
    /**
     * Device IP.
     */
    public static final String DEVICE_IP = "IP";
    /**
     * Device name.
     */
    public static final String DEVICE_NAME = "NAME";
}
