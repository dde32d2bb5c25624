package jp.co.velralio.xgp.sdip.plugin.output.toemail.util;

/**
 * ErrorCodeConstants.
 * <p/>
 * <p/>
 * 
 */
public class ErrorCodeConstants {

    /**
     * Action type constant: Sending email is success.
     */
    public static final int ACTION_CODE_MAIL_SUCCESS = 54020001;
    
    /**
     * Error type constant: Unexpected error
     */
    public static final int ERROR_CODE_UNEXPECTED = 54020002;

    /**
     * Error type constant: search fail
     */
    public static final int ERROR_CODE_SEARCH_FAIL = 54020003;
    
    /**
     * Error type constant: connect mail server failed
     */
    public static final int ERROR_CODE_CONNECT_SERVER_FAIL = 54020004;
    
    /**
     * Error type constant: to login mail server failed
     */
    public static final int ERROR_CODE_LOGIN_FAIL = 54020005;
    
    /**
     * Error type constant: invalid address
     */
    public static final int ERROR_CODE_INVALID_ADDRESS = 54020006;
    
    /**
     * No data.
     * [{0}] Plugin parameter error.
     */
    public static final int ERROR_INVALID_PARA = 54020013;

    /**
     * [No index info] No index info.
     * Search string is invalid.
     * 
     */
    public static final int INPUT_SEARCH = 54020014;

    /**
     * No destination.
     * 
     */
    public static final int NO_DESTINATION = 54020008;
    
    /**
     * Nonconforming destination.
     * 
     */
    public static final int ERROR_FILE_NAME = 54020015;
    
    /**
     * No response.
     * Failed to connect server.
     */
    public static final int NO_RESPONSE = 54020010;
    
    /**
     * [{0}] There is not enough memory.
     * 
     */
    public static final int OUT_OF_MEMORY = 54020016;
    
    /**
     * When sending an email, if the email size exceeds the default use.
     * 
     */
    public static final int MSG_EXCEED_SIZE = 54020017;
    
    /**
     * When sending an email, if the size reaches the maximum size set by the plug-in setting.
     * 
     */
    public static final int SIZE_LIMIT_EXCEED = 54020018;
    
    /**
     * Do not enter the SMTP server.
     * 
     */
    public static final int SERVER_BLANK = 54020020;
    
    /**
     * When SUCC_MSG captured returns the corresponding information.
     * 
     */
    public static final int SERVER_FAIL = 54020019;
    
    /**
     * NOOP Command response failed.
     * 
     */
    public static final int NOOP_FAIL = 54020021;
    
    /**
     * Send Quit command failed.
     * 
     */
    public static final int DISCONNECT_FAIL = 54020022;
    
    /**
     * Connection failed.
     * 
     */
    public static final int CONNECTION_FAIL = 54020024;
    
    /**
     * Send USER Command failed.
     * 
     */
    public static final int USER_FAIL = 54020023;

    /**
     * The file does not exist.
     */
    public static final int FILE_NOT_FOUND = 54020026;
    
    /**
     * Exceeds the maximum number of email attachments.
     */
    public static final int ATTACHMENTS_ARE_TOO_LARGE = 54020027;
    
    /**
     * [{0}] The selected project to be sent is too large. The file exceeds the maximum file size.
     */
    public static final int FILE_NOT_FOUND_TOO_LARGE = 54020028;
    
    /**
     * Section is not selected when sending
     * 
     */
    public static final int NO_SECTIONS = 54020029;
    
    /**
     * The destination of outputting and approving project is not set correctly.
     */
    public static final int NOT_PART_OF_PROJECT = 54020030;
    
    /**
     * If the received data lacks necessary information. Or the corresponding object does not exist when outputting a
     * document or a section.
     * [{0}] Required information is missing or is invalid.
     */
    public static final int INSUFFICIENT_INFO = 54020031;
    
    /**
     * Returns when the format apparently does not match the received data,
     * or if we fail to rewrite the information in case the array or the section data doesn't have a corresponding object
     * . [{0}] Incorrect information is input.
     */
    public static final int IMPROPER_INFO = 54020032;
    
    /**
     * For some reason, if our local data is corrupted in some way, and we fail to output or browse the section.
     * The document is corrupted. {0} files could not be sent.
     */
    public static final int CONFIG_DATA_CORRUPT = 54020033;
    
    /**
     * Exceeds the maximum number of email attachments.
     */
    public static final int NOTIFY_ATTACHMENTS_ARE_TOO_LARGE = 54020034;
    
    /**
     * The file does not exist.
     */
    public static final int NOTIFY_FILE_NOT_FOUND = 54020035;
    
    /**
     * If mail exception general error.
     */
    public static final int MAIL_GENERAL_ERROR = 54020036;
    
    /**
     * [No index info] No index info.
     * Failed to call mailbox service.
     */
    public static final int MAIL_DENY = 54020012;
    
    /**
     * Failed to get certificate.
     */
    public static final int FAILED_TO_GET_CERTIFICATE = 54020101;
    
    /**
     * Failed to send SMIME.
     */
    public static final int FAILED_TO_SEND_SMIME = 54020102;
    
    /**
     * LDAP authentication has failed.
     */
    public static final int FAILED_TO_CONNECT_LDAP_SERVER = 54020103;
    
    /**
     * There is no valid S/MIME certificate for the selected email destination.
     */
    public static final int NO_VALID_CERTIFICATE = 54020104;

    /**
     * PLG error code prefix.
     */
    public static final String ERROR_CODE_PREFIX = "5402";

}
