/*
 * Holds string constants for synchronization: tag names, an application class name and property
 * keys, error codes, and the SyncService path. It declares values only and has no behavior.
 */
package jp.co.velralio.xgp.sdip.admin.java;

/**
 * 同期処理用定数
 */
public class SyncConsts
{
	public static final String TAG_ARCH_VER = "arch-ver";
	public static final String TAG_APP_VER = "app-ver";
	public static final String TAG_SYSTEM_VER = "system-ver";
	public static final String TAG_PROFILE_ID = "profile-id";
	public static final String TAG_PROFILE_VER = "profile-ver";
	public static final String TAG_ADMIN_VER = "admin-ver";
	public static final String TAG_COUNTER = "counter";
	public static final String TAG_EXPONENT = "exponent";
	public static final String TAG_MODULUS = "modulus";
	public static final String TAG_PLUGIN_STATUS = "plugin-status";
	public static final String TAG_SYNC = "sync";
	public static final String TAG_DEVICE_ID = "device-id";
	public static final String TAG_CRED = "cred";
	public static final String TAG_REMOTE_SITE = "remote-site";
	
	/**
	 * The value is the fully qualified class name as plain text.
	 */
	public static final String XG_APPLICATION_ID = "jp.co.velralio.xgp.sdip.apl.XgSDiPApplication";
	public static final String APPLICATION_ID = "applicationId";
	public static final String PROPERTIES = "properties";

	/**
	 * Each error constant's value is identical to its own name.
	 */
	public static final String ERROR_GET_LOCK = "ERROR_GET_LOCK";
	public static final String ERROR_SYNC = "ERROR_SYNC";
	public static final String ERROR_CSYNC = "ERROR_CSYNC";
	public static final String ERROR_GET_VERSION = "ERROR_GET_VERSION";
	public static final String ERROR_INITIALIZE = "ERROR_INITIALIZE";
	public static final String ERROR_PLUGIN_INSTALL = "ERROR_PLUGIN_INSTALL";
	/** Path of SyncService under a web application's base URL (e.g. http://host:8080/gsnx). */
	public static final String SYNC_SERVICE_PATH = "/SyncService";
	/**
	 * Although declared after the service path, this is a tag name. Its value is camel case,
	 * unlike the hyphenated tags above.
	 */
	public static final String TAG_IS_SUCCESS = "isSuccess";
}
