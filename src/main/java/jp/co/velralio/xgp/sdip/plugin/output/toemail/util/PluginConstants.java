package jp.co.velralio.xgp.sdip.plugin.output.toemail.util;

/**
 * String keys, values and limits shared by the email output plugin; several keys carry the same
 * text, so a lookup by one of them also matches the others.
 */
public class PluginConstants
{
  //params for SMTP

  /** content type of the mail text */
  public static final String SMTP_ENCODING_TEXT = "text/plain";

  //File Split size
  /** file attach separator */
  public static final String TOKEN_DIVIDE_SIZE = "DivideSize";

  /** SMTP server host non-SSL: IPAddress or Host Name, SSL: Host Name */
  public static final String SMTP_HOST = "SmtpServerAddress";

  /** SMTP server port number */
  public static final String SMTP_HOST_PORT = "SmtpServerPort";

  /** whether use SSL connect to SMTP server or not */
  public static final String SMTPS_USE_SSL = "SmtpUseSSL";

  /** the username of SMTP Authentication */
  public static final String SMTP_AUTH_ACCOUNT = "SmtpUsername";

  /** the password of SMPT Authentication */
  public static final String SMTP_AUTH_PASSWORD = "SmtpPassword";

  /** Logon email address */
  public static final String SMTP_FROM = "SmtpFrom";

  /** the mail address of the destination */
  public static final String SMTP_RCPT_TO = "SmtpTo";

  /** Recipient "CC" mail address */
  public static final String SMTP_RCPT_CC = "SmtpCc";

  /** Recipient "BCC" mail address */
  public static final String SMTP_RCPT_BCC = "SmtpBcc";

  /** Reply-To Addresses */
  public static final String SMTP_REPLY_TO = "SmtpReplyTo";

  /** Delivery Confirmation Request */
  public static final String SMTP_ENABLE_NOTIF = "SmtpEnableNotification";

  /** To specify mail priority (highest, normal, lowest) */
  public static final String SMTP_PRIORITY = "SmtpPriority";

  /** Mail Subject */
  public static final String SMTP_SUBJECT = "SmtpSubject";

  /** Mail Text */
  public static final String SMTP_MAIL_TEXT = "SmtpBody";

  //send URLlink
  public static final String SEND_URL_LINK = "SendTargetAsLinks";
  
  //  for UI Work Start
  //SMTP attachment file split
  public static final String MAIL_DIVIDE = "SmtpAttachSplit";

  /**
   * Value of MAIL_DIVIDE that sends each attached file in its own mail.
   */
  public static final String DIVIDE_BY_FILE = "ByFile";

  /**
   * Value of MAIL_DIVIDE that splits attachments by size, with the limit read from DIVIDE_SIZE.
   */
  public static final String DIVIDE_BY_SIZE = "BySize";

  /**
   * Same key text as DIVIDE_SIZE; both names reach one setting, so a change to either string has
   * to be made to both.
   */
  public static final String DIVICE_SIZE = "SmtpAttachSplitSize";

  /**
   * Key of the split size setting; STRING_TYPE_KEYSET lists it, and DIVICE_SIZE carries the same
   * text.
   */
  public static final String DIVIDE_SIZE = "SmtpAttachSplitSize";

  /**
   * Key that picks how a size split is measured, taking DIVIDE_METHOD_LOGICAL or
   * DIVIDE_METHOD_BYTE.
   */
  public static final String DIVIDE_SIZE_METHOD = "SplitSizeMethod";

  /**
   * Error code for a size split whose file cannot be found.
   */
  public static final int DIVIDE_SIZE_ERROR_FNF = 1;

  /**
   * Error code for a size split where no part fits within the limit.
   */
  public static final int DIVIDE_SIZE_ERROR_EVERYTHING_TOO_BIG = 2;

  /**
   * Bytes per kilobyte, for turning a size in kilobytes into bytes; for example a limit of 2
   * becomes 2 * 1024 = 2048 bytes.
   */
  public static final int KILOBYTES = 1024;

  /**
   * Value of DIVIDE_SIZE_METHOD.
   */
  public static final String DIVIDE_METHOD_LOGICAL = "logical";

  /**
   * Value of DIVIDE_SIZE_METHOD.
   */
  public static final String DIVIDE_METHOD_BYTE = "byte";

  // value for Homep/SS UI

  /** Communications Port */
  public static final String POP_SERVER_PORT = "Pop3ServerPort";

  /** Authentication Mode: single select radio-button */
  public static final String SMTP_AUTH_MODE = "authMode";

  /**
   * value of : SMTP_AUTH_MODE This value is the mode for doing no Authentication
   */
  public static final String AUTH_MODE_NONE = "none";

  /**
   * value of : SMTP_AUTH_MODE This value is the mode for doing SMTP Authentication
   * action
   */
  public static final String AUTH_MODE_SMTP_AUTH = "smtpAuth";

  /**
   * value of : SMTP_AUTH_MODE This value is the mode for doing Pre POP action
   */
  public static final String AUTH_MODE_PREPOP = "popBeforeSmtp";

  /**
   * Authentication Information Source: single select combo-box This value specifies
   * how SMTP Authentication information is given
   */
  public static final String SMTP_AUTH_LOGININFO = "loginInfo";

  /** value of SMTP_AUTH_LOGININFO */
  public static final String AUTH_LOGIN_PROXYUSR = "proxyUser";

  /** value of SMTP_AUTH_LOGININFO */
  public static final String AUTH_LOGIN_LOGINUSR = "loginUser";

  /**
   * Use of S/MIME:Encryption method of S/MIME signature/encryption To specify if
   * S/MIME signature/encryption should be done automatically
   */
  public static final String SMTP_USE_SMIME = "UseSmime";
  //  for UI Work End

  /** FileName of a target file of mail transmission */
  public static final String FILE_NAME = "fileName";

  /**
   * the type for saving defined by Homep/SS ex)SimplePDF/fullColor/zlib RICOH High
   * Compression PDF/high High Compression PDF/normal High Compression TIFF/fast High
   * Compression TIFF/normal
   */
  public static final String ATTACH_TYPE = "attachmentType";

  //LDAP server
  //host name of LDAP server, both for non-SSL and SSL
  public static final String LDAP_HOST = "LdapServerAddress";

  //misc - long
  /** port number of LDAP server */
  public static final String LDAP_HOST_PORT = "LdapServerPort";

  // misc
  /** account information for access LDAP Server if necessary */
  public static final String LDAP_AUTH_ACCOUNT = "LdapUsername";

  /** account information for access LDAP Server if necessary */
  public static final String LDAP_AUTH_PASSWD = "LdapPassword";

  /** whether need Authentication for access LDAP Server */
  public static final String LDAP_AUTH_MODE = "LdapAuthMode";

  /** value of LDAP_AUTH_MODE */
  public static final String LDAP_LOGIN_USER = "ldapLoginUser";

  /** value of LDAP_AUTH_MODE */
  public static final String LDAP_PROXY_USER = "ldapProxyUser";
  
  /** value of LDAP_AUTH_MODE */
  public static final String LDAP_ANONYMOUS = "anonymous";

  /**
   * whether send LDAP server the User Entered Name,(or the sAMAccountName of the
   * User) the UI mark is called : 'Use Name of User Credential Only'
   */
  public static final String LDAP_USE_DN = "UseNameInCred";

  /** Base DN because of specific settings for each LDAP server */
  public static final String LDAP_BASE_DN = "LdapBaseDN";

  /** Base DN because of specific settings for each LDAP server */
  public static final String BASE_DN_EDITBOX = "baseDn_editbox";
 
  /** whether connect LDAP server with SSL */
  public static final String LDAPS_USE_SSL = "LdapUseSSL";

  /**
   * Value of LDAPS_USE_SSL for an SSL connection.
   */
  public static final String SSL = "ssl";

  /**
   * Value of LDAPS_USE_SSL for a StartTLS connection.
   */
  public static final String START_TLS = "tls";

  /** root search condition */
  public static final String LDAP_SEARCH_COND = "LdapSearchCondition";

  /** email attribute to display */
  public static final String LDAP_DISPLAY_ATTR = "LdapDisplayAttr";

  /** email attribute for internal search */
  public static final String LDAP_MAIL_ATTR = "LdapInternalAttr";

  /**
   * Server type value that marks an Active Directory LDAP server.
   */
  public final static String LDAP_SERVER_AD = "activeDirectory";

  /**
   * DN part used for users on an Active Directory server.
   */
  public final static String LDAP_AD_USER_DN = "cn=users";

  /** LDAP server connect timeout */
  public static final int DEFAULT_LDAP_CONNECT_TIMEOUT = 5 * 60 * 1000;

  // **************************************************//

  /** id of the module element */
  public static final String UIEVENT_ID = "id";

  /** label of the module element */
  public static final String UIEVENT_LABEL = "label";

  /** value of the module element(used for: javax.faces.selectitem) */
  public static final String UIEVENT_VALUE = "value";

  /** value of the module element(used for: adminTool usage) */
  public static final String UIEVENT_ADMINTOOL_VALUE = "value";

  /** search condition */
  public static final String UIEVENT_SEARCH_CONDITION = "searchCondition";

  /** current viewable item number */
  public static final String VIEWABLE_ITEM = "viewableItemNum";

  /** current viewable page number */
  public static final String CURRENT_PAGE = "nextPage";

  /** the default page number each page of addresses list table */
  public static final int DEFAULT_PAGE_NUM = 10;

  // **************************************************//

  /** the parameter key of "LDAP connect timeout" defined by Admin Tool */
  public static final String GC_CONNECT_TIME_OUT = "toEmail.ldapConnTimeout";

  /** the parameter key of "address recipient of multi-page return" */
  public static final String GC_PAGE_ONE_RETURN = "toEmail.pages4OneReturn";

  // **************************************************//

  // params for POP
  public static final String POP_SERVER = "Pop3Server";

  // **************************************************//
  public static final String SEMICOLON = ";";

  /**
   * Ends an angle-bracketed address when a comma follows it; despite the name it holds a closing
   * bracket.
   */
  public static final String L_BRACE = ">,";

  /**
   * Like L_BRACE, but for a list joined by semicolons.
   */
  public static final String L_BRACE_SEMICOLON = ">;";

  /**
   * Opens an angle-bracketed address; despite the name it holds an opening bracket.
   */
  public static final String R_BRACE = "<";

  public static final String REPLY_TO = "ReplyTo";

  public static final String BCC = "Bcc";

  public static final String CC = "Cc";

  public static final String TO = "To";

  public static final String NONE = "none";

  public static final String ALL = "all";

  public static final String FIRST = "first";

  public static final String OFF = "off";

  public static final String CHARSET = "charset";

  public static final String RESULT_URL = "resultURL";

  public static final String DEFAULT_DOMAIN = "defaultDomain";
  
  public static final String INCLUDE_LOGIN_USER = "IncludeLoginUser";
  
  public static final String ON_SEARCH = "onSearch";

  public static final String ON_LIST = "onList";
  
  public static final String FILE_NAME_RULE = "fileNameRule";
  
  public static final String ON_INIT = "onInit";

  public static final String ON_REPAINT = "onRepaint";

  public static final String ON_CLOSE_OK = "onCloseOK";
  
  public static final String ON_SELECT = "onSelect";

  public static final String IS_SAVED_EVENT = "editBoxIsSaved";
  
  public static final String IS_SAVED = "isSaved";
  
  public static final String EMAIL_SERVICE_SETTING = "EmailService_setting";

  public static final String EMAIL_SELECTOR = "EmailSelector";

  public static final String EMAIL_SERVICE = "EmailService";

  public static final String DEFAULT = "default";

  /**
   * Label of the entry that sends the mail to the user's own address.
   */
  public static final String MY_EMAIL_ADDRESS = "Send to Me";

  public static final String SEC01 = "sec01";

  public static final String ALLOW_SEARCH = "allowSearch";

  public static final String MANUAL_ENTRY = "manualEntry";
  
  public static final String REWRITE_PARAMETER = "rewriteParameter";

  public static final String PAGE_NUMBERS = "PageNumbers";
  
  /**
   * Fixed Windows root path used as the temporary folder.
   */
  public static final String TEMP_PATH = "C:\\";

  /**
   * Plugin id, made of the kind "OutputJava", then '@', then the fully qualified class name.
   */
  public static final String PLUGIN_ID = "OutputJava@jp.co.velralio.xgp.sdip.plugin.output.toemail.ToSMTP";

  public static final String NO_RESULT_URL_ENCODE = "NoResultURLEncode";
  
  public static final String CAPABILITY = "Capability";
  
  public static final String RESULT_URL_KEY = "ResultURLKey";
  
  /**
   * Buffer size in bytes, 10240 = 10 * 1024.
   */
  public static final int BUFFER_SIZE = 10240;

  public static final String EMAIL_SERVICE_PRESET = "EmailService_preset";
  
  public static final String NAMESPACE = "@";
  
  public static final String SHOW_REPLY_TO = "showReplyTo";

  public static final String SHOW_BCC = "showBcc";

  public static final String SHOW_CC = "showCc";
  
  public static final String DIVIDE_OPTION = "Option_01_2";
  
  public static final String EMAIL_SERVICE_OPTION = "EmailService_option";

  public static final String CONNECT_TIME_OUT = "toEmail.connTimeout";
  
  /**
   * Default timeout in milliseconds, 120 * 1000 = 120000, which is two minutes.
   */
  public static final int DEFAULT_TIME_OUT = 120* 1000;
  
  public static final String ON_Click = "onClick";
  
  public static final String CHECK_SMTP_CONN = "checkSMTPConn";
  
  public static final String CHECK_POP_CONN = "checkPOPConn";
  
  public static final String CHECK_LDAP_CONN = "checkLDAPConn";
  
  public static final String COMBO_BOX_LDAP_AUTH_MODE = "ldapAuth_2";
  
  public static final String USER = "abc";
  
  public static final String TRUE = "true";
  
  public static final String FALSE = "false";

  public static final String ZERO = "0";
  
  public static final String ONE = "1";

  public static final String SHOW_To = "showTo";
  
  public static final String REQUESTOR_INFO = "@RequesterInfo";
  /**
   * Key inside the REQUESTOR_INFO map that holds the project mode.
   */
  public static final String PROJECT_MODE = "ProjectDistMode";
  public static final String PROJECT_MODE_EMBEDDED = "embedded";
  /**
   * Name of the system property that holds the product edition; isServerlessMode reads it.
   */
  public static final String EDITION_SCHIME = "gsnx.edition";
  public static final String EDITION_RIS = "ris";
  
  public static final String USE_DEFAULT_SENDER_ADDRESS = "useDefaultSenderAddress";
  /* [ E-Mail Address Validation Setting ]*/
  public static final String ADDRESS_VALIDATION = "[a-zA-Z0-9!#$%&amp;&apos;*+/=?^_`{|}~-]+" + "(\\."
    + "[a-zA-Z0-9!#$%&amp;&apos;*+/=?^_`{|}~-]+)*" + "(@" + "(([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+"
    + "[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)?)?";
  /**
   * Key that turns address checking on or off.
   */
  public static final String ENABLE_VALIDATION = "enableValidation";
  /**
   * Key that holds the rule used to check addresses.
   */
  public static final String VALIDATIONRULE = "validationRule";

  /**
   * Keys whose settings hold a single string; keys in LIST_TYPE_KEYSET hold lists, so a new key
   * has to go into one array or the other.
   */
  public static final String[] STRING_TYPE_KEYSET =
  { LDAPS_USE_SSL, LDAP_HOST, LDAP_HOST_PORT, LDAP_AUTH_MODE, LDAP_AUTH_ACCOUNT, 
	  LDAP_BASE_DN, LDAP_SEARCH_COND, LDAP_DISPLAY_ATTR,LDAP_MAIL_ATTR,
	  SMTPS_USE_SSL,SMTP_HOST, SMTP_HOST_PORT, SMTP_AUTH_MODE, SMTP_AUTH_ACCOUNT, 
	  POP_SERVER, POP_SERVER_PORT, SMTP_AUTH_LOGININFO, SMTP_FROM,ATTACH_TYPE,
	  FILE_NAME, SMTP_MAIL_TEXT,INCLUDE_LOGIN_USER,SEND_URL_LINK,DEFAULT_DOMAIN, 
	  SHOW_CC,SHOW_BCC,SHOW_REPLY_TO,MANUAL_ENTRY,ALLOW_SEARCH,
	  MAIL_DIVIDE,DIVIDE_SIZE,SMTP_ENABLE_NOTIF,SMTP_SUBJECT,SMTP_PRIORITY,DIVIDE_SIZE_METHOD,
	  USE_DEFAULT_SENDER_ADDRESS,ENABLE_VALIDATION
  };
  
  /**
   * Keys whose settings hold lists of addresses.
   */
  public static final String[] LIST_TYPE_KEYSET =
  { SMTP_RCPT_TO, SMTP_RCPT_CC, SMTP_RCPT_BCC, SMTP_REPLY_TO};

  /** certificate attribute */
  public static final String CERTIFICATE_ATTRIBUTE = "CertificateAttr";
  
  /** whether email can be encrypted */
  public static final String ENABLE_SMIME = "enableSmime";

  //Start : email encryption features
  /** value of the module element(used for: javax.faces.selectitem) */
  public static final String USE_SMIME_OPTION = "Option_Smime";
  
  /** Label value for email encrypttion*/
  public static final String USE_SMIME_OPTION_LABEL = "Option_SmimeLabel";
  
  /**
   * Key of the checkbox that turns S/MIME encryption on.
   */
  public static final String ENABLE_SMIME_CHK = "enableSmime_chk";
  
  /** certificate attribute */
  public static final String CERT_ATTRIBUTE = "certAttribute";
  
  /** certificate attribute label*/
  public static final String CERT_ATTRIBUTE_LABEL = "certAttributeLabel";

  /**
   * Key of the label shown for the encryption algorithm field.
   */
  public static final String ENCRYPTION_ALGORITHM_LABEL = "encryptionAlgorithmLabel";
  
  /** encryption algorithm */
  public static final String ENCRYPTION_ALGORITHM  = "encryptionAlgorithm";

  /**
   * Key of the checkbox that turns address search on.
   */
  public static final String ALLOW_SEARCH_CHK = "allowSearch_chk";
  
  /**
   * Same key text as ATTACH_TYPE, so both names reach one setting.
   */
  public static final String ATTACHEMENT_COMBOOX = "attachmentType";
  
  /**
   * Key that turns S/MIME on or off.
   */
  public static final String GC_KEY_ENABLE_SMIME = "toEmail.enableSmime";
  //End: email encryption features
  
  public static final String[] LDAP_SETTING_LIST_OFF = {
    "isLdaps.enabled",
    "ldap_combox.enabled",
    "ldap_combox.required",
    "ldapServerAddress_label.enabled",
    "ldapServerAddress_editbox.enabled",
    "ldapServerAddress_editbox.required",
    "ldapServerPort_label.enabled",
    "ldapServerPort_editbox.enabled",
    "ldapServerPort_editbox.required",
    "ldapAuth.enabled",
    "ldapAuth_2.enabled",
    "ldapAuth_2.required",
    "username.enabled",
    "username_editbox.enabled",
    "username_editbox.required",
    "password.enabled",
    "password_editbox.enabled",
    "checkLDAPConn.enabled",
    "baseDn.enabled",
    "baseDn_editbox.enabled",
    "useNameInCred.enabled"};
  
  /**
   * Same as LDAP_SETTING_LIST_OFF without the username and password items.
   */
  public static final String[] LDAP_SETTING_LIST_ON = {
    "isLdaps.enabled",
    "ldap_combox.enabled",
    "ldap_combox.required",
    "ldapServerAddress_label.enabled",
    "ldapServerAddress_editbox.enabled",
    "ldapServerAddress_editbox.required",
    "ldapServerPort_label.enabled",
    "ldapServerPort_editbox.enabled",
    "ldapServerPort_editbox.required",
    "ldapAuth.enabled",
    "ldapAuth_2.enabled",
    "ldapAuth_2.required",
    "checkLDAPConn.enabled",
    "baseDn.enabled",
    "baseDn_editbox.enabled",
    "useNameInCred.enabled"};

  /**
   * UI states for the certificate and algorithm fields that depend on S/MIME.
   */
  public static final String[] SMIME_SETTING_LIST = {
    "certAttributeLabel.enabled",
    "certAttribute.enabled",
    "certAttribute.required",
    "encryptionAlgorithmLabel.enabled",
    "encryptionAlgorithm.enabled"};

  /**
   * UI states for the address lookup fields.
   */
  public static final String[] ADDRESS_SEARCH_SETTING_LIST = {
    "lookupSetting.enabled", 
    "recipientLookUp.enabled",
    "recipientLookUp_editbox.enabled",
    "recipientLookUp_editbox.required",
    "display.enabled",
    "display_editbox.enabled",
    "display_editbox.required",
    "internal.enabled",
    "internal_editbox.enabled",
    "internal_editbox.required"};
  
  /**
   * Separator that joins the items of a list into one string.
   */
  public static final String SEPARATOR = ", ";
  
  //Start : email encryption features
  /** Key that defined EMAIL Protection */
  public static final String OID_EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
  
  /** keys that defined algorithm for EMAIL Protection */
  public static final String SMIME_ALGORITHM = "encryptionAlgorithm";
  
  /** default algorithm for EMAIL Protection */
  public static final String DEFAULT_ALGORITHM = "3DES";
  //End: email encryption features
  
  public static final String GC_KEY_ENABLE_LOCALIZED_TEXT = "toEmail.enableLocalizedText";
}
