package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Exception.
 * This class management by component.
 * This class management of the above information error message by the method.
 *
 */
public class PluginInstallerException extends Exception {
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -978870557909363114L;

	/** Component ID. **/
	static final String COMPONENT_ID = "COMPONENT_ID";
	/** Error message. **/
	static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	/** Action message. **/
	static final String ACTION_MESSAGE = "ACTION_MESSAGE";

	/** Separation character of the catalog file name. **/
	private static final String SEPARATOR_CHRACTER = "_";
	/** Extension of the catalog file. **/
	private static final String FILE_EXTENSION = ".properties";
	/** Message code that stands for no message. **/
	private static final String DEFAULT = "0";

	/**
	 * The install path is static, so it is cached across all exceptions after the first successful
	 * lookup. A failed lookup leaves it null and it is retried next time.
	 */
	private static String rootPath = null;

	/** Name of the exception type. **/
	private ExceptionType type = ExceptionType.UNEXPECTED;
	/** Component ID. **/
	private String componentID = null;
	/** Error message. **/
	private String errorMessage = null;
	/** Action message. **/
	private String actionMessage = null;
	/** Error code (Number). **/
	private int errorCode = 0;
	/** Action code（Number）. **/
	private int actionCode = 0;

	private Logger logger = Logger.getInstance();

	/**
	 * Constructor.
	 * 
	 * @param type Exception type.
	 */
	public PluginInstallerException(final ExceptionType type) {

		this.type = type;
	}

	/**
	 * Constructor.
	 * 
	 * @param type Exception type.
	 * @param cause A cause.
	 */
	public PluginInstallerException(final ExceptionType type, final Throwable cause) {

		super(cause);
		this.type = type;
	}

	/**
	 * Constructor.
	 * 
	 * @param type Exception type.
	 * @param componentID Component ID.
	 * @param errorMessage Error message.
	 * @param actionMessage Action message.
	 */
	public PluginInstallerException(final ExceptionType type, final String componentID, final String errorMessage, final String actionMessage) {

		this.type = type;
		this.componentID = componentID;
		this.errorMessage = errorMessage;
		this.actionMessage = actionMessage;
	}

	/**
	 * Constructor.
	 * 
	 * @param type Exception type.
	 * @param componentID Component ID.
	 * @param errorMessageCode Error code (Number).
	 * @param actionMessageCode Action code（Number）.
	 */
	public PluginInstallerException(final ExceptionType type, final String componentID, final int errorMessageCode, final int actionMessageCode) {

		this.type = type;
		this.componentID = componentID;
		this.errorCode = errorMessageCode;
		this.actionCode = actionMessageCode;
	}
	
	/**
	 * Return a component ID.
	 * 
	 * @return Return a component ID.
	 */
	public String getComponentID() {

		return this.componentID;
	}

	/**
	 * Return an error message.
	 * 
	 * @param locale Locale.
	 * @return Return an error message.
	 */
	public String getErrorMessage(final String locale) {

		// An explicit message given to the constructor wins over any code lookup from the catalog.
		String messageStr = this.errorMessage;
		if (messageStr != null) {
			return messageStr;
		}

		messageStr = this.getMessage(this.componentID, this.errorCode, locale);
		// A code of 0 whose lookup falls back to the code string "0" means no message. A catalog
		// entry for "0" is returned as its text instead.
		if (DEFAULT.equals(messageStr)) {
			return null;
		}

		return messageStr;
	}

	/**
	 * Return an action message.
	 * 
	 * @param locale Locale.
	 * @return Return an action message.
	 */
	public String getActionMessage(final String locale) {

		String messageStr = this.actionMessage;
		if (messageStr != null) {
			return messageStr;
		}

		messageStr = this.getMessage(this.componentID, this.actionCode, locale);
		if (DEFAULT.equals(messageStr)) {
			return null;
		}

		return messageStr;
	}

	/**
	 * Return an Exception type.
	 * 
	 * @return Return an Exception type.
	 */
	public ExceptionType getType() {

		return this.type;
	}

	/**
	 * Return an exception type name.
	 * 
	 * @return Return an exception type name.
	 */
	public String getName() {

		return this.type.getName();
	}

	/**
	 * Return an error number.
	 * 
	 * @return Return an error number.
	 */
	int getErrorNumber() {

		return this.type.getNumber();
	}

	/**
	 * Return an error message.
	 * 
	 * @param componentID Component ID.
	 * @param messageCode Message code.
	 * @param locale Locale.
	 * @return Return an error message.
	 */
	private String getMessage(final String componentID, final int messageCode, final String locale) {

		final FileInputStream catalogFileInputStream;
		// If the install path cannot be found, this yields "null/etc/catalog/"; opening the file
		// then fails, and the code is returned as a string.
		final String catalogDirPath = this.getInstallLocation() + "/etc/catalog/";
		final StringBuffer catalogFilePath = new StringBuffer(catalogDirPath);
		final Properties catalog = new Properties();
		final String messageCodeStr;

		if (componentID != null) {
			// The catalog file is named "<componentID>_<locale>.properties", for example
			// "ABC_ja.properties", or "ABC.properties" when the locale is null. No fallback is
			// made from a locale-specific file to the plain one.
			catalogFilePath.append(componentID);
			if (locale != null) {
				catalogFilePath.append(SEPARATOR_CHRACTER).append(locale);
			}
			catalogFilePath.append(FILE_EXTENSION);
			
			try {
				catalogFileInputStream = new FileInputStream(catalogFilePath.toString());
			} catch (FileNotFoundException fnfe) {
				// Any failure to read the catalog makes the numeric code itself be returned as the
				// message, for example "12".
				return Integer.toString(messageCode);
			}

			try {
				catalog.load(catalogFileInputStream);
			} catch (FileNotFoundException fnfe) {
				return Integer.toString(messageCode);
			} catch (IOException ioe) {
				return Integer.toString(messageCode);
			} finally {
				try {
					catalogFileInputStream.close();
				} catch (IOException  ioe) {

				}
			}

			messageCodeStr = catalog.getProperty(Integer.toString(messageCode));
			if (messageCodeStr != null) {
				return messageCodeStr;
			}
			return Integer.toString(messageCode);
		}
		// Without a component ID no catalog is consulted, and both message getters then return
		// null.
		return null;
	}

	/**
	 * Get the path of the install location.
	 * 
	 * @return Return the path of the install location.
	 */
	private String getInstallLocation() {
		if (rootPath == null) {
			try {
				rootPath = new RegistryParser().parseInstallPath();
			} catch (SecurityException se) {
				logger.writeLog("SecurityException occurred", se);
			} catch (UnsatisfiedLinkError ule) {
				logger.writeLog("UnsatisfiedLinkError occurred", ule);
			}
		}
		return rootPath;
	}
}
