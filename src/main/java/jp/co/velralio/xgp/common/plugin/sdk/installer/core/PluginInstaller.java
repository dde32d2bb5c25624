package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.zip.ZipException;

public class PluginInstaller {

	/** Manages the mode, and returns whether it is "Install". */
	private boolean isInstall = true;
	/** Manages whether or not "execute()" is executed. */
	private boolean hasExecuted = false;
	/** Manage whether or not exception has occours. */
	private boolean exceptionExists = false;

	/** Manages installer file added list. */
	private List addedFileList = new ArrayList();
	/** Manages added plugin id directory list. */
	private List addedPluginIdDirectoryList = new ArrayList();

	/** ID for installation. */
	private String installID = null;
	/** Root path for installation. */
	private String rootPath = null;
	/** Lang to use. */
	private String language = null;
	/** Plugin configuration file path. */
	private String pluginConfigurationFilePath = null;
	/** Plugin installer directory path. */
	private String plugin_installerDirectoryPath = null;
	/** Id directory path. */
	private String installIdDirectoryPath = null;
	/** Path for events server returns. */
	private String eventLogFilePath = null;
	/** Path list for RLicAct InfParser. */
	private List rLicActFilePathList = new ArrayList();

	/** Logger. */
	private Logger logger = Logger.getInstance();
	/** LibraryWrapper. */
	private LibraryWrapper library = LibraryWrapper.getInstance();
	/** Command for start server or etc. */
	private StringBuffer command = null;

	/** Constant of service start. */
	private static final String SERVICE_START = "START_SERVICE";
	/** Command for start batch execution server. */
	private static final String BATCEXECUTION_COMMAND_SERVER_START =
		"/jre/bin/java.exe -jar lib/batch-execution.jar -server_start -out_result";
	/** Command for stop batch execution server. */
	private static final String BATCEXECUTION_COMMAND_SERVER_STOP =
		"/jre/bin/java.exe -jar lib/batch-execution.jar -server_stop -out_result";
	/** Command for doing Java. */
	private static final String COMMAND_JAVA				= "/jre/bin/java.exe";
	/** Command option for CLASSPATH. */
	private static final String COMMAND_OPTION_CLASSPATH	= "-classpath";
	/** Command for the ServerConnector. */
	private static final String COMMAND_MAIN_JAR			= "plugin-installer.jar";
	/** Command for the ServerConnector. */
	private static final String COMMAND_MAIN_CLASS			=
		"jp.co.velralio.xgp.common.plugin.sdk.installer.core.ServerConnector";

	/** The time out of a process. */
	private static final long LIMIT_TIME = 40000;

	/** Key name of plugin ID. */
	private static final String KEY_PLUGIN_ID			= "id";
	/** Key name of plugin type. */
	private static final String KEY_PLUGIN_TYPE			= "type";

	/** Section key name of Main. */
	private static final String SECTION_KEY_MAIN			= "Main";
	/** Section key name of Information. */
	private static final String SECTION_KEY_INFORMATION		= "Information";
	/** Section key name of InstalledFile. */
	private static final String SECTION_KEY_INSTALLED_FILE		= "InstalledFile";
	/** Section key name of InstalledDirectory. */
	private static final String SECTION_KEY_INSTALLED_DIRECTORY		= "InstalledDirectory";
	/** Key name of Path. */
	private static final String KEY_PATH					= "path";
	/** Separator of directory. */
	private static final String DIR_SEPARATOR				= "/";
	/** Space. */
	private static final String SPACE						= " ";
	/** Separator of CLASSPATH. */
	private static final String CLASSPATH_SEPARATOR			= ";";
	/** The line separator. */
	private static final String LINE_SEPARATOR				= System.getProperty("line.separator");
	/** Directory name for plugin_installer. */
	private static final String DIR_NAME_PLUGIN_INSTALLER	= "plugin_installer";
	/** File name for plugin-configuration. */
	private static final String FILE_NAME_INSTALLED_PLUGIN	= "plugin-configuration.ini";
	/** Path name for RLicAct.inf. */
	private static final String PATH_RLICACT				= "bin/RLicAct.inf";
	/** File name for RLicAct.inf. */
	private static final String FILE_NAME_RLICACT			= "RLicAct.inf";
	/** File name for install-information. */
	private static final String FILE_NAME_INSTALLED_FILE	= "install-information.ini";
	/** File name for info. */
	private static final String FILE_NAME_INSTALL_ID_INFO	= "info.ini";

	/** Section key name of Feature. */
	private static final String SECTION_FEATURE				= "Feature";
	/** Section key name of Version. */
	private static final String SECTION_VERSION				= "Version";
	/** Section key name of Option. */
	private static final String SECTION_OPTION				= "Option";
	/** Section key name of Multi. */
	private static final String SECTION_MULTI				= "Multi";
	/** Section key name of Delete. */
	private static final String SECTION_DELETE				= "Delete";
	/** Secion key name of General */
	private static final String SECTION_GENERAL				= "General";

	/** Type string for filter plugin. */
	private static final String PLUGIN_TYPE_FILTER			= "FILTER";
	/** Type string for output plugin. */
	private static final String PLUGIN_TYPE_OUTPUT			= "OUTPUT";
	/** Type string for auth plugin. */
	private static final String PLUGIN_TYPE_AUTH			= "AUTH";
	/** Type string for log plugin. */
	private static final String PLUGIN_TYPE_LOG				= "LOG";
	/** Type string for event plugin. */
	private static final String PLUGIN_TYPE_EVENT			= "EVENT";
	/** Type string for input plugin. */
	private static final String PLUGIN_TYPE_INPUT			= "INPUT";

	/** Key name for component Id. */
	private static final String KEY_COMPONENT_ID			= "COMPONENT_ID";
	/** Key name for error message. */
	private static final String KEY_ERROR_MESSAGE			= "ERROR_MESSAGE";
	/** Key name for action message. */
	private static final String KEY_ACTION_MESSAGE			= "ACTION_MESSAGE";

	/** Named extension of a log file. */
	private static final String EVENT_LOG_FILE_EXTENSION	= ".log";

	/** Character code. */
	private static final String CHARSET						= "UTF-8";

	/** Name of property in Production Print on Demand. */
	private static final String PROPERTY_GSNX_TYPE			= "gsnx.type";

	/**
	 * Constructor.
	 */
	public PluginInstaller() {
		String urlString = null;

		// Get current directory.
		try {
			// Decoded first so escaped characters such as "%20" become real path characters before
			// the path is cut out.
			urlString = URLDecoder.decode(this.getClass().getResource("PluginInstaller.class").toString(), CHARSET);
		} catch (UnsupportedEncodingException e1) {
			logger.writeLog("UnsupportedEncodingException occurred", e1);
			return;
		}

		// The path is cut from just after the first ":/" up to "!" (present only inside a jar),
		// e.g. "jar:file:/C:/app/plugin-installer.jar!/jp/..." gives
		// "C:/app/plugin-installer.jar".
		String charStr = ":/";
		String jarSeparator = "!";
		String currentPath = null;
		int startIndex = urlString.indexOf(charStr) + charStr.length();
		int endIndex = urlString.indexOf(jarSeparator);

		if(endIndex != -1){
			currentPath = urlString.substring(startIndex, endIndex);
		} else {
			currentPath = urlString.substring(startIndex);
		}
		// Drops the last path element, so "C:/app/plugin-installer.jar" becomes "C:/app"; outside
		// a jar this strips "PluginInstaller.class" instead.
		int directoryEnd = currentPath.lastIndexOf("/");
		currentPath = currentPath.substring(0, directoryEnd);
		// Store the current directory in system properties.
		System.setProperty("currentDirectory", currentPath);

	}

	/**
	 * Initialize the PluginInstaller (for install).
	 * @param language lang to use
	 * @param installID ID for targeting installation
	 * @param pluginConfigurationFilePath the file path for plug-in-conf
	 * @return information to be notified
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	public Map initializeForInstall(String language, String installID, String pluginConfigurationFilePath)
	throws PluginInstallerException {
		// Order: validate and initialize, check the delivery status, notify "install before", then
		// stop the server; a failure at any step throws before the later steps run.
		final String methodName = "initializeForInstall";
		logger.writeLog("------------- START INSTALL -------------");
		logger.writeLog("[INFO] Called " + methodName);

		// Initialize.
		initialize(methodName, true, language, installID, pluginConfigurationFilePath);

		// Make "plugin_installer" directory.
		File file = new File(plugin_installerDirectoryPath);

		if (!file.exists()) {
			if (!file.mkdir()) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not make directory: plugin_installer directory");
				throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED);
			}
			logger.writeLog("[INFO] Made plugin_installer directory");
		}

		// Acquires a delivery status.
		String deliveryStatus;
		try {
			deliveryStatus = getDeliveryStatus();
		} catch (IOException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		} catch (InterruptedException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		}


		// The connector may print the literal text "null", which counts as no status just like an
		// empty output.
		if (deliveryStatus == null || deliveryStatus.equals("null")) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not get delivery status: null");
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED);
		} else if (deliveryStatus.equals(SERVICE_START)) {
			exceptionExists = true;
			logger.writeLog(methodName, "Inappropriate delivery status");
			throw new PluginInstallerException(ExceptionType.INAPPROPRIATE_DELIVERY_STATUS);
		}

		logger.writeLog("[INFO] Completed check for delivery status");

		// Notifies install before..
		Map notifyMap = notifyEvent(Consts.PLUGIN_INSTALL_BEFORE, null);

		logger.writeLog("[INFO] Notified event");

		// GSNX Server stop.
		Process pro = null;
		Timer timer = new Timer();
		File dir = new File(rootPath);

		try {
			String[] stopCommand = BATCEXECUTION_COMMAND_SERVER_STOP.split(SPACE);
			stopCommand[0] = rootPath + stopCommand[0];
			pro = Runtime.getRuntime().exec(
					stopCommand,
					null,
					dir
			);
			// ProcessTimer is scheduled to fire after LIMIT_TIME (40000 ms, 40 s) and is cancelled
			// once the process ends in time.
			timer.schedule(new ProcessTimer(methodName, pro), LIMIT_TIME);
			pro.waitFor();
			timer.cancel();

		} catch (IOException e) {
			// If you get an exception to the server.
			logger.writeLog(methodName, "Could not execute batchexecution_stop", e);
			throw new PluginInstallerException(ExceptionType.SERVER_STOP_FAILED, e);
		} catch (InterruptedException e) {
			// If you get an exception to the server.
			logger.writeLog(methodName, "Could not complete batchexecution_stop process", e);
			throw new PluginInstallerException(ExceptionType.SERVER_STOP_FAILED, e);
		} finally {
			// The process streams are closed and the process destroyed on every path, including
			// failures.
			if (pro != null) {
				try {
					pro.getErrorStream().close();
					pro.getInputStream().close();
					pro.getOutputStream().close();
				} catch (IOException e) {
					// Does not process.
				}

				pro.destroy();
			}

		}

		logger.writeLog("[INFO] Completed batchexecution");
		logger.writeLog("[INFO] Returned from " + methodName);

		return notifyMap;
	}

	/**
	 * Initialize the PluginInstaller (for uninstall).
	 * @param language lang to use
	 * @param installID ID for targeting installation
	 * @return information to be notified
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	public Map initializeForUninstall(String language, String installID)
	throws PluginInstallerException {
		final String methodName = "initializeForUninstall";
		logger.writeLog("------------- START UNINSTALL -------------");
		logger.writeLog("[INFO] Called " + methodName);

		// Initialize.
		initialize(methodName, false, language, installID, methodName);

		// Gets the delivery status.
		String deliveryStatus;
		try {
			deliveryStatus = getDeliveryStatus();
		} catch (IOException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		} catch (InterruptedException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		}

		// Same status rule as install: a missing status or "null" fails the connection, and
		// START_SERVICE is refused.
		if (deliveryStatus == null || deliveryStatus.equals("null")) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not get delivery status: null");
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED);
		} else if (deliveryStatus.equals(SERVICE_START)) {
			exceptionExists = true;
			logger.writeLog(methodName, "Inappropriate delivery status");
			throw new PluginInstallerException(ExceptionType.INAPPROPRIATE_DELIVERY_STATUS);
		}

		logger.writeLog("[INFO] Completed check for delivery status");

		// Notifies uninstall before.
		Map notifyMap = notifyEvent(Consts.PLUGIN_UNINSTALL_BEFORE, null);

		logger.writeLog("[INFO] Notified event");

		// GSNX Server stop.
		Process pro = null;
		Timer timer = new Timer();
		File dir = new File(rootPath);

		try {
			String[] stopCommand = BATCEXECUTION_COMMAND_SERVER_STOP.split(SPACE);
			stopCommand[0] = rootPath + stopCommand[0];
			pro = Runtime.getRuntime().exec(
					stopCommand,
					null,
					dir
			);
			timer.schedule(new ProcessTimer(methodName, pro), LIMIT_TIME);
			pro.waitFor();
			timer.cancel();

		} catch (IOException e) {
			// If you get an exception to the server.
			exceptionExists = true;
			logger.writeLog(methodName, "Could not execute batchexecution_stop", e);
			throw new PluginInstallerException(ExceptionType.SERVER_STOP_FAILED, e);
		} catch (InterruptedException e) {
			// If you get an exception to the server.
			exceptionExists = true;
			logger.writeLog(methodName, "Could not complete batchexecution_stop process", e);
			throw new PluginInstallerException(ExceptionType.SERVER_STOP_FAILED, e);
		} finally {
			if (pro != null) {
				try {
					pro.getErrorStream().close();
					pro.getInputStream().close();
					pro.getOutputStream().close();
				} catch (IOException e) {
					// Does not process.
				}

				pro.destroy();
			}
		}

		logger.writeLog("[INFO] Completed batchexecution");
		logger.writeLog("[INFO] Returned from " + methodName);

		return notifyMap;
	}

	/**
	 * Performs the initialization processing.
	 * @param methodName the method name was initialized
	 * @param isInstall whether or not the mode is installed
	 * @param language lang to use
	 * @param installID ID for targeting installation
	 * @param pluginConfigurationFilePath plug-in path-configuration
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	private void initialize(String methodName, boolean isInstall, String language,
			String installID, String pluginConfigurationFilePath)
	throws PluginInstallerException {

		// If you get an exception to the parameters.
		if (language == null) {
			exceptionExists = true;
			logger.writeLog(methodName,"Invalid parameter: language");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		} else if (installID == null) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: install ID");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		} else if (isInstall && pluginConfigurationFilePath == null) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: pluginConfigurationFilePath");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		}

		// Parameters are checked before any state is touched, so a rejected call leaves the
		// previous paths untouched.
		String logString = new StringBuffer().append("[INFO] Language: ").append(language).append(", Install ID: ")
										.append(installID).toString();
		if (isInstall) {
			logString = new StringBuffer().append(logString)
					.append(", Plugin Configuration File Path: ").append(pluginConfigurationFilePath).toString();
		}
		logger.writeLog(logString);

		// The root path is gained from registry.
		try {
			// getInstallLocation returns the cached rootPath once it is set, so the registry is
			// read only on the first initialize of an instance.
			rootPath = getInstallLocation(methodName);
		} catch (SecurityException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.LIBRARY_LINKAGE_ERROR, e);
		} catch (UnsatisfiedLinkError e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.LIBRARY_LINKAGE_ERROR, e);
		}
		logger.writeLog(new StringBuffer().append("[INFO] Install Path: ").append(rootPath).toString());

		// Makes each instance variables.
		// Makes flag variables.
		this.isInstall = isInstall;
		// Flags are reset here, after validation, so every initialize starts a new run;
		// terminate(...) relies on this and sets its flags only afterwards.
		hasExecuted = false;
		exceptionExists = false;

		// Parameter variables.
		this.language = language;
		this.installID = installID;

		// Acquisition of a file path.
		plugin_installerDirectoryPath =
			new StringBuffer().append(rootPath).append(DIR_SEPARATOR).append(DIR_NAME_PLUGIN_INSTALLER)
						.toString();
		// Resulting layout: <root>/plugin_installer/<installID>/ for the per-install files and
		// <root>/plugin_installer/<installID>.log for the event log.
		installIdDirectoryPath =
			new StringBuffer().append(plugin_installerDirectoryPath).append(DIR_SEPARATOR).append(installID)
						.toString();
		eventLogFilePath =
			new StringBuffer().append(plugin_installerDirectoryPath)
						.append(DIR_SEPARATOR).append(installID).append(EVENT_LOG_FILE_EXTENSION).toString();
		if (isInstall) {
			this.pluginConfigurationFilePath = pluginConfigurationFilePath;
		} else {
			// Get a file path from installed information.
			this.pluginConfigurationFilePath =
					new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
								.append(FILE_NAME_INSTALLED_PLUGIN).toString();
		}

		// Make the library used initialization
		try {
			library.initialize();
		} catch (Exception e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Unepected exception occured", e);
			throw new PluginInstallerException(ExceptionType.LIBRARY_LINKAGE_ERROR);
		}

		// Make the command for execute ServerConnector.
		command = getCommand();

	}

	/**
	 * Make command by getting path to the rootPath.
	 * @return command
	 */
	private StringBuffer getCommand() {

		// Example result: "<root>/jre/bin/java.exe -classpath
		// plugin-installer.jar;"<lib1>";"<lib2>"
		// jp.co.velralio.xgp.common.plugin.sdk.installer.core.ServerConnector".
		StringBuffer commandBuffer =
			new StringBuffer(rootPath).append(COMMAND_JAVA).append(SPACE)
									.append(COMMAND_OPTION_CLASSPATH).append(SPACE).append(COMMAND_MAIN_JAR);

		// Append each library, quoted, to the classpath.
		List librarylist = LibraryWrapper.getLibraryList(rootPath);
		if(!librarylist.isEmpty()){
			Iterator libit = librarylist.iterator();
			while(libit.hasNext()){
				// Each entry is quoted so paths with spaces stay one classpath element; ";" is the
				// Windows classpath separator.
				commandBuffer.append(CLASSPATH_SEPARATOR).append("\"").append(libit.next()).append("\"");
			}
		}

		commandBuffer.append(SPACE).append(COMMAND_MAIN_CLASS);

		return commandBuffer;
	}

	/**
	 * Acquires a delivery status from server.
	 * @return string request result (x-delivery-status)
	 * @throws IOException If the creation of Server Connector is failed
	 * @throws InterruptedException If the creation of Server Connector is failed
	 */
	private String getDeliveryStatus()
	throws IOException, InterruptedException {
		final String methodName = "getDeliveryStatus";
		// Arguments: the delivery status method constant, the quoted root path, then the caller
		// name "getDeliveryStatus".
		StringBuffer getDeliveryStatusCommand =
			new StringBuffer(command).append(SPACE)
			.append(Consts.METHOD_GET_DELIVERY_STATUS).append(SPACE).append("\"").append(rootPath)
			.append("\"").append(SPACE).append(methodName);

		logger.writeLog(
			new StringBuffer().append("[INFO] Execute command: ").append(getDeliveryStatusCommand)
										.toString());

		String deliveryStatus = null;
		File dir = new File(System.getProperty("currentDirectory"));
		Process pro = null;
		BufferedReader reader = null;
		Timer timer = new Timer();

		try {
			try {
				pro = Runtime.getRuntime().exec(
						getDeliveryStatusCommand.toString(),
						null,
						dir
				);
				// Same 40 s watchdog as the server stop and start commands.
				timer.schedule(new ProcessTimer(methodName, pro), LIMIT_TIME);
				pro.waitFor();
				timer.cancel();
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not execute ServerConnetcotr#getDeliveryStatus", e);
				throw e;
			} catch (InterruptedException e) {
				logger.writeLog(methodName, "Could not complete ServerConnetcotr#getDeliveryStatus", e);
				throw e;
			}

			// Only the first line of standard output is taken as the status; no output gives null.
			reader = new BufferedReader(
				new InputStreamReader(pro.getInputStream())
			);

			try {
				if (reader != null) {
					deliveryStatus = reader.readLine();
				}
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not get delivery status", e);
				throw e;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// Intentionally empty.
					}
				}
			}
		} finally {
			if (pro != null) {
				try {
					pro.getErrorStream().close();
					pro.getInputStream().close();
					pro.getOutputStream().close();
				} catch (IOException e) {
					// Does not process.
				}

				pro.destroy();
			}
		}

		return deliveryStatus;
	}

	/**
	 * Add the installation file of specified details.
	 * An exception is thrown if the mode is not install mode.
	 * @param pluginID plugin id
	 * @param type file type
	 * @param addedFilePath the file path
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	public void addFile(String pluginID, FileType type, String addedFilePath)
	throws PluginInstallerException {
		final String methodName = "addFile";
		logger.writeLog("[INFO] Called addFile");

		// If you get an exception to the parameters.
		if (pluginID == null || pluginID.equals("")) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: pluginID");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		} else if (type == null) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: fileType");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		} else if (addedFilePath == null) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: filePath");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		}

		logger.writeLog(new StringBuffer().append("[INFO] pluginID: ").append(pluginID)
				.append(", fileType: ").append(type.getName())
				.append(", filePath: ").append(addedFilePath).toString());

		// Check whether or not the mode is uninstall.
		if (!isInstall) {
			exceptionExists = true;
			logger.writeLog(methodName, "Inappropriate mode: uninstall");
			throw new PluginInstallerException(ExceptionType.INAPPROPRIATE_INSTALL_MODE);
		}

		// Make a new AddeFile.
		AddedFile addedFile = new AddedFile();
		addedFile.addedFilePath = addedFilePath;
		addedFile.pluginID = pluginID;

		// Acquisition of the file name.
		File file = new File(addedFilePath);
		String fileName = file.getName();

		if (type.equals(FileType.JAR)) {
			// Set installation path.
			addedFile.installPath =
				new StringBuffer().append(rootPath).append("/lib/plugins/").append(fileName).toString();
		} else if (type.equals(FileType.LANG)) {
			// Set installation path.
			addedFile.installPath =
				new StringBuffer().append(rootPath).append("/etc/catalog/").append(fileName).toString();
		} else if (type.equals(FileType.UI) || type.equals(FileType.UI_LANG)
				|| type.equals(FileType.INFO) || type.equals(FileType.ICON)) {
			String tmpDecirectoryPath = new StringBuffer().append(rootPath).append("/lib/plugins/")
										.append(pluginID).toString();
			addedFile.installPath =
				new StringBuffer().append(tmpDecirectoryPath).append(DIR_SEPARATOR).append(fileName).toString();
			// Make a plugin Id directory.
			File tmpDirectory = new File(tmpDecirectoryPath);
			if (!tmpDirectory.exists()) {
				// The directory is created here, at add time, not in execute.
				tmpDirectory.mkdirs();
			}
			// Check whether or not it added.
			boolean isAdded = false;
			// Each plugin directory is recorded once, so install-information.ini lists it only
			// once however many files go into it.
			for (Iterator it = addedPluginIdDirectoryList.iterator(); it.hasNext();) {
				String path = (String) it.next();
				if (path.equals(tmpDecirectoryPath)) {
					isAdded = true;
				}
			}
			// Add the plugin Id directory.
			if (!isAdded) {
				addedPluginIdDirectoryList.add(tmpDecirectoryPath);
			}
		}

		// Add this class to added file list.
		addedFileList.add(addedFile);
		logger.writeLog("[INFO] Returned from addFile");
	}

	/**
	 * Add the configuration file to appointed target.
	 * An exception is thrown if the mode is not install mode.
	 * @param target target of configuration file to add
	 * @param filePath the file path to add
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	public void addConfiguration(TargetConfiguration target, String filePath)
	throws PluginInstallerException {
		final String methodName = "addConfiguration";
		logger.writeLog("[INFO] Called addConfigurationFile");

		// Check whether or not the parameters.
		if (target == null) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: target");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		} else if (filePath == null) {
			exceptionExists = true;
			logger.writeLog(methodName, "Invalid parameter: filePath");
			throw new PluginInstallerException(ExceptionType.INVALID_PARAMETER);
		}

		logger.writeLog(
			new StringBuffer().append("[INFO] target: ").append(target.getName())
			.append(", filePath: ").append(filePath).toString()
		);

		// Check whether or not the mode is uninstall.
		if (!isInstall) {
			exceptionExists = true;
			logger.writeLog(methodName, "Inappropriate mode: uninstall");
			throw new PluginInstallerException(ExceptionType.INAPPROPRIATE_INSTALL_MODE);
		}

		// Add a specified area of the file path.
		if (target.equals(TargetConfiguration.RACT)) {
			rLicActFilePathList.add(filePath);
		}

		logger.writeLog("[INFO] Returned from addConfigurationFile");
	}

	/**
	 * Install or uninstall according to the mode.
	 * In install mode, the plugin configuration file is copied to the "install ID" directory
	 * under the "plugin_installer" directory, a boot configuration file is made for each plugin,
	 * added RLicAct.inf settings are combined into a temporary RLicAct.inf in the "install ID"
	 * directory and merged into "bin/RLicAct.inf" (every Feature key gets "none" in the Option
	 * section), and the added files are copied to their install paths.
	 * In uninstall mode, the installed files are deleted and the added settings are removed
	 * from "bin/RLicAct.inf".
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	public void execute()
	throws PluginInstallerException {
		final String methodName = "execute";
		logger.writeLog("[INFO] Called execute");

		// Install order: clear or create the install ID directory, copy the plugin configuration,
		// write the boot files, merge RLicAct.inf, then copy the added files; a failure throws and
		// leaves hasExecuted false.
		if (isInstall) {
			logger.writeLog("[INFO] <INSTALL MODE>");

			// Check if a specific ID directory exists and removes the contents of the directory.
			File installInfoDir = new File(installIdDirectoryPath);
			if (installInfoDir.exists()) {
				try {
					// Emptying an existing directory stops files left by an earlier install of the
					// same ID from being treated as part of this one.
					library.cleanDirectory(installInfoDir);
				} catch (FileNotFoundException e) {
					exceptionExists = true;
					logger.writeLog(methodName, "Could not find directory: install ID directory", e);
					throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND);
				} catch (IOException e) {
					exceptionExists = true;
					logger.writeLog(methodName, "Could not clean directory: install ID directory", e);
					throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED);
				}

				logger.writeLog("[INFO] Deleted old install ID directory");

			} else {
				//If the path does not exist make a directory.
				if (!installInfoDir.mkdirs()) {
					exceptionExists = true;
					logger.writeLog(methodName, "Could not make directory: install ID directory");
					throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED);
				}

				logger.writeLog("[INFO] Made install ID directory");

			}

			// Plug-ins configuration file copied.
			try {
				copyFile(
						pluginConfigurationFilePath,
					new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
					.append(FILE_NAME_INSTALLED_PLUGIN).toString()
				);
			} catch (FileNotFoundException e) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not find the file: plugin configuration file", e);
				throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND, e);
			} catch (IOException e) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not copy file: plugin configuration file", e);
				throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
			}

			logger.writeLog("[INFO] Copied plugin configuration file");

			// Read the configuration file in the plugin and to create a
			// configuration file for each plugin.
			try {
				makeBootConf();
			} catch (FileNotFoundException e) {
				exceptionExists = true;
				throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND, e);
			} catch (IOException e) {
				exceptionExists = true;
				throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
			}

			logger.writeLog("[INFO] Made boot configuration file");

			// To add a configuration file if you want to RLicActinf.
			if (!rLicActFilePathList.isEmpty()) {
				InfParser rLicActInf = null;

				// Merge all the additional file.
				try {
					rLicActInf = combineAddedRLicAct();
				} catch (FileNotFoundException e) {
					exceptionExists = true;
					throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND, e);
				} catch (IOException e) {
					exceptionExists = true;
					throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
				}

				// Generate a file specific to Id.
				try {
					// This per-ID copy is what uninstall and rollback later subtract from
					// bin/RLicAct.inf, so it must be written before the merge.
					rLicActInf.writeFile(
							new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
										.append(FILE_NAME_RLICACT).toString()
					);
				} catch (IOException e) {
					exceptionExists = true;
					logger.writeLog(methodName, "Could not write file: boot configuration file for RLicActi.inf");
					throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
				}

				// Merge into "bin/RLicAct.inf".
				String installRlICActPath =
					new StringBuffer().append(rootPath).append(DIR_SEPARATOR).append(PATH_RLICACT).toString();
				try {
					mergeRLicActInf(installRlICActPath, rLicActInf);
				} catch (IOException e) {
					exceptionExists = true;
					throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
				}

				logger.writeLog("[INFO] Edited RLicAtc.inf");

			}

			// Record the install paths before copying so a rollback can remove them.
			try {
				makeInstalledFileIni();
			} catch (IOException e) {
				exceptionExists = true;
				throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
			}

			// Install the added files into their target paths.
			Iterator it = addedFileList.iterator();
			while (it.hasNext()) {
				AddedFile tmpAddedFile = (AddedFile)it.next();
				String source = tmpAddedFile.addedFilePath;
				String dist = tmpAddedFile.installPath;

				try {
					copyFile(source, dist);
				} catch (IOException e) {
					exceptionExists = true;
					logger.writeLog(methodName, "Could not install files", e);
					throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
				}
			}

			logger.writeLog("[INFO] Copied added files");

		} else {
			logger.writeLog("[INFO] <UNINSTALL MODE>");
			// Delete the file.
			try {
				deleteInstalledFile();
			} catch (FileNotFoundException e) {
				exceptionExists = true;
				throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND, e);
			} catch (IOException e) {
				exceptionExists = true;
				throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
			}

			logger.writeLog("[INFO] Deleted installed file");

			// Check whether or not you can also delete contents of the configuration file
			// "bin/RLicActi.inf".
			String idRlicPath =
				new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
				.append(FILE_NAME_RLICACT).toString();
			File idRlic = new File(idRlicPath);
			// If you have the same file, take off the effects on RLicActi.inf.
			if (idRlic.exists()) {
				String rLic = new StringBuffer().append(rootPath).append(DIR_SEPARATOR)
								.append(PATH_RLICACT).toString();
				removeRLicActInf(rLic, idRlicPath);
			}

			logger.writeLog("[INFO] Removed added configuration from RLicActInf");

		}

		// Set only after every step succeeds; terminate uses it to tell success from cancellation.
		hasExecuted = true;
		logger.writeLog("[INFO] Returned from execute");
	}

	/**
	 * Make the setting files of each plugin.
	 * A setting file is made to the "install ID" directory
	 * under the "plugin_installer" directory under the home directory.
	 * @throws IOException failed reading the plugin configuration file or writing the setting file
	 */
	private void makeBootConf()
	throws IOException {
		final String methodName = "makeBootConf";

		InfParser pluginConfInf = null;
		try {
			pluginConfInf = new InfParser(pluginConfigurationFilePath);
		} catch (FileNotFoundException e) {
			logger.writeLog(methodName,
					new StringBuffer().append("Could not find the file: ")
						.append(pluginConfigurationFilePath).toString(), e
			);
			throw e;
		} catch (IOException e) {
			logger.writeLog(methodName,
					new StringBuffer().append("Could not read the file: ")
						.append(pluginConfigurationFilePath).toString(), e
			);
			throw e;
		}
		// One output file per section: "Main" (any letter case) becomes info.ini and every other
		// section becomes <id> plus a type extension, e.g. id "p1", type "OUTPUT" gives "p1.ocf".
		Set set = pluginConfInf.getAllProperties().keySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			String sectionName = (String)it.next();
			Map sectionMap = pluginConfInf.getProperties(sectionName);

			StringBuffer bootConfPathBuf = new StringBuffer(installIdDirectoryPath).append(DIR_SEPARATOR);
			if (SECTION_KEY_MAIN.equalsIgnoreCase(sectionName)) {
				// The Main section goes to the install ID information file.
				bootConfPathBuf.append(FILE_NAME_INSTALL_ID_INFO);
			} else {
				// Generate a file name for each plugin.
				bootConfPathBuf.append(InfParser.getValue(sectionMap, KEY_PLUGIN_ID));
				String pluginType = InfParser.getValue(sectionMap, KEY_PLUGIN_TYPE);

				// A type other than the six listed gives a file named by the id alone, with no
				// extension.
				if (pluginType.equals(PLUGIN_TYPE_FILTER)) {
					bootConfPathBuf.append(".fcf");
				} else if (pluginType.equals(PLUGIN_TYPE_OUTPUT)) {
					bootConfPathBuf.append(".ocf");
				} else if (pluginType.equals(PLUGIN_TYPE_EVENT)) {
					bootConfPathBuf.append(".ecf");
				} else if (pluginType.equals(PLUGIN_TYPE_AUTH)) {
					bootConfPathBuf.append(".acf");
				} else if (pluginType.equals(PLUGIN_TYPE_LOG)) {
					bootConfPathBuf.append(".lcf");
				} else if (pluginType.equals(PLUGIN_TYPE_INPUT)) {
					bootConfPathBuf.append(".icf");
				}
			}

			String bootConfPath = bootConfPathBuf.toString();
			// Write processing.
			InfParser mappedConfInf = new InfParser();
			// Each boot file holds a single "Information" section with a copy of the section's
			// keys.
			mappedConfInf.addSection(SECTION_KEY_INFORMATION, new HashMap(sectionMap));

			try {
				mappedConfInf.writeFile(bootConfPath);
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not write file: boot configuraton file", e);
				throw e;
			}
		}
	}

	/**
	 * Making install-information.ini.
	 * @throws IOException failed writing the setting file
	 */
	private void makeInstalledFileIni()
	throws IOException {
		final String methodName = "makeInstalledFileIni";
		Map fileMap = new HashMap();
		int addedFileListSize = addedFileList.size();
		// Keys are numbered from 1, e.g. three files give path1, path2 and path3; the same
		// numbering is used for directories in their own section.
		for (int i = 0; i < addedFileListSize; i++) {
			int fileNum = i + 1;
			AddedFile installedFile = (AddedFile)addedFileList.get(i);
			String key = new StringBuffer().append(KEY_PATH).append(fileNum).toString();
			fileMap.put(key, installedFile.installPath);
		}
		Map directoryMap = new HashMap();
		addedFileListSize = addedPluginIdDirectoryList.size();
		for (int i = 0; i < addedFileListSize; i++) {
			int fileNum = i + 1;
			String key = new StringBuffer().append(KEY_PATH).append(fileNum).toString();
			directoryMap.put(key, addedPluginIdDirectoryList.get(i));

		}

		InfParser installedFileInf = new InfParser();
		installedFileInf.addSection(SECTION_KEY_INSTALLED_FILE, fileMap);
		installedFileInf.addSection(SECTION_KEY_INSTALLED_DIRECTORY, directoryMap);

		String installedFilePath = new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
									.append(FILE_NAME_INSTALLED_FILE).toString();

		try {
			installedFileInf.writeFile(installedFilePath);
		} catch (IOException e) {
			logger.writeLog(methodName, "Could not write file: install infomation file", e);
			throw e;
		}
	}

	/**
	 * add to the instance by reading the file, the contents of the section.
	 * Processing in "execute".
	 * @return read result that was added to the instance (InfParser)
	 * @exception PluginInstallerException if you get an exception, throw one of the information
	 * @throws IOException failed read file
	 */
	private InfParser combineAddedRLicAct()
	throws PluginInstallerException, IOException {
		final String methodName = "combineAddedRLicAct";
		InfParser result = new InfParser();

		// All of the configuration file were read.
		Iterator it = rLicActFilePathList.iterator();
		while (it.hasNext()) {
			String filePath = (String) it.next();
			InfParser confInf = null;

			try {
				// Files are merged in the order they were added, so for the same key a later
				// file's value wins.
				confInf = new InfParser(filePath);
			} catch (FileNotFoundException e) {
				logger.writeLog(methodName, "Could not find the file: additional configuration file for RLicActi.inf", e);
				throw e;
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not read the file: additional configuration file for RLicActi.inf", e);
				throw e;
			}

			// Feature and Version sections are required.
			Map confFeature = confInf.getProperties(SECTION_FEATURE);
			Map resultFeature = result.getProperties(SECTION_FEATURE);
			// Feature and Version are required in every file and give INVALID_FILE_FORMAT when
			// missing; Delete and Multi are optional.
			if (!confFeature.isEmpty()) {
				if (resultFeature != null) {
					resultFeature.putAll(confFeature);
					result.addSection(SECTION_FEATURE, resultFeature);
				} else {
					result.addSection(SECTION_FEATURE, confFeature);
				}

				Map confVersion = confInf.getProperties(SECTION_VERSION);
				Map resultVersion = result.getProperties(SECTION_VERSION);
				if (!confVersion.isEmpty()) {
					if (resultVersion != null) {
						resultVersion.putAll(confVersion);
						result.addSection(SECTION_VERSION, resultVersion);
					} else {
						result.addSection(SECTION_VERSION, confVersion);
					}

					Map confDelete = confInf.getProperties(SECTION_DELETE);
					Map resultDelete = result.getProperties(SECTION_DELETE);
					if (confDelete != null) {
						if (resultDelete != null) {
							resultDelete.putAll(confDelete);
							result.addSection(SECTION_DELETE, resultDelete);
						} else {
							result.addSection(SECTION_DELETE, confDelete);
						}
					}

					Map confMulti = confInf.getProperties(SECTION_MULTI);
					Map resultMulti = result.getProperties(SECTION_MULTI);
					if (confMulti != null) {
						if (resultMulti != null) {
							resultMulti.putAll(confMulti);
							result.addSection(SECTION_MULTI, resultMulti);
						} else {
							result.addSection(SECTION_MULTI, confMulti);
						}
					}
				} else {
					exceptionExists = true;
					logger.writeLog(methodName, "Could not find section: \"Version\"");
					throw new PluginInstallerException(ExceptionType.INVALID_FILE_FORMAT);
				}
			} else {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not find section: \"Feature\"");
				throw new PluginInstallerException(ExceptionType.INVALID_FILE_FORMAT);
			}

		}

		// It is generated using the value of the feature section Option section.
		Map feature = result.getProperties(SECTION_FEATURE);
		Map option = new HashMap();
		Set featureKy = feature.keySet();
		for (Iterator itr = featureKy.iterator(); itr.hasNext();) {
			String key = (String) itr.next();
			option.put(key, "none");

		}
		result.put(SECTION_OPTION, option);

		return result;
	}

	/**
	 * Combine the read configuration file and "bin/RLicAct.inf".
	 * Processing in "execute".
	 * @param rLicActPath target file path of the merger
	 * @param mappedInfParser installPath<install ID>/RLicAct.inf file object
	 * @throws IOException failed writing. Either IOException.
	 */
	private void mergeRLicActInf(String rLicActPath, InfParser mappedInfParser)
	throws IOException {
		final String methodName = "mergeRLicActInf";

		// Save path old bin/RLicAct.inf.
		String rLicActPathOld = null;

		// Acquisition of installation file.
		InfParser installedInfParser;
		// A missing bin/RLicAct.inf is treated as empty, so the merge writes only the added
		// settings.
		File rLicActFile = new File(rLicActPath);

		// If the file has already exists, read it.
		if (rLicActFile.exists()) {
			try {
				installedInfParser = new InfParser(rLicActPath);
			} catch (FileNotFoundException e) {
				logger.writeLog(methodName, "Could not find the file: RLicAct.inf", e);
				throw e;
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not read the file: RLicAct.inf", e);
				throw e;
			}
			// Keep a backup copy of RLicAct.inf before rewriting it.
			rLicActPathOld =
				new StringBuffer().append(rLicActPath).append("-old").toString();
			try {
				copyFile(rLicActPath, rLicActPathOld);
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not copy file: RLicActi.inf", e);
				throw e;
			}
		} else {
			installedInfParser = new InfParser();
		}

		// Start with the general section and merge the file.
		InfParser result = new InfParser();
		result = mergeRLicActPropeties(SECTION_GENERAL, installedInfParser, mappedInfParser, result);
		result = mergeRLicActPropeties(SECTION_FEATURE, installedInfParser, mappedInfParser, result);
		result = mergeRLicActPropeties(SECTION_VERSION, installedInfParser, mappedInfParser, result);
		result = mergeRLicActPropeties(SECTION_OPTION, installedInfParser, mappedInfParser, result);
		result = mergeRLicActPropeties(SECTION_MULTI, installedInfParser, mappedInfParser, result);
		result = mergeRLicActPropeties(SECTION_DELETE, installedInfParser, mappedInfParser, result);

		// Combined RLicAct.inf is copied in bin/RLicAct.inf.
		try {
			result.writeFile(rLicActPath);
		} catch (IOException e) {
			logger.writeLog(methodName, "Could not write file: RLicAct.inf", e);
			throw e;
		}

		if ((rLicActPathOld != null) && !(new File(rLicActPathOld).delete())) {
			logger.writeLog(methodName, new StringBuffer().append("Could not delete ")
											.append(rLicActPathOld).append("-old").toString());
		}
	}

	/**
	 * Merges one section of both files into the result.
	 * Processing in mergeRLicActInf.
	 * @param sectionName section name to be acquired
	 * @param installedInfParser installPathbin/RLicAct.inf files
	 * @param mappedInfParser installPath<install ID>/RLicAct.inf files
	 * @param result the result of the merger
	 * @return the result of merge
	 */
	private InfParser mergeRLicActPropeties(String sectionName, InfParser installedInfParser, InfParser mappedInfParser, InfParser result) {
		Map installedPropyeties = installedInfParser.getProperties(sectionName);
		Map mappedPropyeties = mappedInfParser.getProperties(sectionName);
		// For a key in both files the added value wins; a section empty in both is left out.
		if (!installedPropyeties.isEmpty()) {
			if (!mappedPropyeties.isEmpty()) {
				installedPropyeties.putAll(mappedPropyeties);
				result.addSection(sectionName, installedPropyeties);
			} else {
				result.addSection(sectionName, installedPropyeties);
			}
		} else if (!mappedPropyeties.isEmpty()){
			result.addSection(sectionName, mappedPropyeties);
		}

		return result;
	}

	/**
	 * "Bin/RLicActi.inf" delete the written to the specified file.
	 * @param removeFilePath removed the path of the file
	 * @param tmpRLicPath removal removed the details of the configuration file path
	 * @throws PluginInstallerException if you get an exception, throw one of the information
	 */
	private void removeRLicActInf(String removeFilePath, String tmpRLicPath)
	throws PluginInstallerException {
		final String methodName = "removeRLicActInf";

		// Copy the RLicAct.inf.
		String backUpRLicPath = new StringBuffer().append(removeFilePath)
									.append("-old").toString();
		InfParser backUpRLicInf = null;
		try {
			copyFile(removeFilePath, backUpRLicPath);
		} catch (FileNotFoundException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not find the file: RLicActi.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not copy file: RLicAct.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		}
		try {
			backUpRLicInf = new InfParser(removeFilePath);
		} catch (FileNotFoundException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not find the file: RLicAct.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not read the file: RLicAct.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		}

		InfParser tmpRLicInf = null;
		try {
			tmpRLicInf = new InfParser(tmpRLicPath);
		} catch (FileNotFoundException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not find the file: plugin_installer/<Install ID>/RLicAct.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not read the file: plugin_installer/<Install ID>/RLicAct.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		}

		InfParser result = new InfParser();

		// Delete the inside of an RLic section corresponding section all the files read.
		Set rLicSet = backUpRLicInf.keySet();
		for (Iterator it = rLicSet.iterator(); it.hasNext();) {
			String sectionName = (String) it.next();
			Map rLicMap = backUpRLicInf.getProperties(sectionName);
			Map tmpMap = tmpRLicInf.getProperties(sectionName);
			// Delete all the data that contains the value of this.
			Set tmpSet = tmpMap.keySet();
			for (Iterator itr = tmpSet.iterator(); itr.hasNext();) {
				String delKey = (String) itr.next();
				// Delete all the keys.
				InfParser.deleteValue(rLicMap, delKey);
			}
			result.addSection(sectionName, rLicMap);
		}

		// Rewrite it again.
		try {
			result.writeFile(removeFilePath);
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not write file: RLicAct.inf", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		}

		if ((backUpRLicPath != null) && !(new File(backUpRLicPath).delete())) {
			logger.writeLog(methodName, new StringBuffer().append("Could not delete ")
					.append(backUpRLicPath).append("-old").toString());
		}
	}

	/**
	 * Refer install-information.ini and removes installed files.
	 * Processing in "execute".
	 * @throws IOException IO Exception(Either)
	 */
	private void deleteInstalledFile()
	throws IOException {
		final String methodName = "deleteInstalledFile";

		String installedFilePath =
			new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
							.append(FILE_NAME_INSTALLED_FILE).toString();
		InfParser installedFileInf = null;
		try {
			installedFileInf = new InfParser(installedFilePath);
		} catch (FileNotFoundException e) {
			logger.writeLog(methodName, "Could not find the file: installedfile.ini", e);
			throw e;
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not read the file: installedfile.ini", e);
			throw e;
		}

		// A file or directory that cannot be deleted is only logged, so the remaining entries are
		// still processed.
		Map<String, String> deleteFileMap = installedFileInf.getProperties(SECTION_KEY_INSTALLED_FILE);
		for (Map.Entry<String, String> entry : deleteFileMap.entrySet()) {
			String deleteFilePath = entry.getValue();
			File deleteFile = new File(deleteFilePath);
			if (!deleteFile.delete()) {
				logger.writeLog(
						new StringBuffer().append("Could not delete file: ").append(deleteFilePath).toString()
				);
			}
		}

		// Directories are removed after the files inside them.
		Map<String, String> deleteDirectoryMap = installedFileInf.getProperties(SECTION_KEY_INSTALLED_DIRECTORY);
		for (Map.Entry<String, String> entry : deleteDirectoryMap.entrySet()) {
			String deleteDirectoryPath = entry.getValue();
			File deleteDirectory = new File(deleteDirectoryPath);
			try {
				library.deleteDirectory(deleteDirectory);
			} catch (IOException e) {
				logger.writeLog(
						new StringBuffer().append("Could not delete Directory: ")
						.append(deleteDirectoryPath).toString()
				);
			}
		}
	}

	/**
	 * Exit processing of the terminate.
	 * @return information to be notified
	 * @exception PluginInstallerException if you get an exception, throw one of the information
	 */
	public Map terminate()
	throws PluginInstallerException {
		String methodName = "terminate";
		logger.writeLog("[INFO] Called " + methodName);

		// Only a successful uninstall clears the install ID directory, keeping info.ini and
		// plugin-configuration.ini, and leaves an "invalid" marker file.
		if (!exceptionExists && !isInstall && hasExecuted) {
			// Output an invalid format file to installer dir.
			deleteConfFile();
			makeInvalid();

			logger.writeLog("[INFO] Deleted configuration file");
		}

		// GSNX Server startup.
		Process pro = null;
		// The server is started again whatever happened earlier, because initialize stopped it.
		Timer timer = new Timer();
		File dir = new File(rootPath);
		try {
			String[] startCommand = BATCEXECUTION_COMMAND_SERVER_START.split(SPACE);
			startCommand[0] = rootPath + startCommand[0];
			pro = Runtime.getRuntime().exec(
					startCommand,
					null,
					dir
			);
			timer.schedule(new ProcessTimer(methodName, pro), LIMIT_TIME);
			pro.waitFor();
		} catch (IOException e) {
			// If you get an exception to the server.
			exceptionExists = true;
			logger.writeLog(methodName, "Could not execute batchexecution_start", e);
			throw new PluginInstallerException(ExceptionType.SERVER_START_FAILED, e);
		} catch (InterruptedException e) {
			// If you get an exception to the server.
			exceptionExists = true;
			logger.writeLog(methodName, "Could not complete batchexecution_start process", e);
			throw new PluginInstallerException(ExceptionType.SERVER_START_FAILED, e);
		}

		timer.cancel();
		logger.writeLog("[INFO] Completed batchexecution");

		Map notifyEventMap = null;
		// The earlier steps can set exceptionExists, so this is checked after the server start.
		if (exceptionExists == false) {
			if (isInstall) {
				if (hasExecuted) {
					// Make ZIP of embedded_plugin files/IDs.
					makeEmbeddedPluginZip();

					// Save the installed paths to install-information.ini.
					try {
						makeInstalledFileIni();
					} catch (IOException e) {
						exceptionExists = true;
						throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
					}

					logger.writeLog("[INFO] Output added file paths");

					notifyEventMap = notifyEvent(Consts.PLUGIN_INSTALL_AFTER, Consts.RESULT_SUCCESS);
					logger.writeLog("[INFO] Notified event: successful");
				} else {
					notifyEventMap = notifyEvent(Consts.PLUGIN_INSTALL_AFTER, Consts.RESULT_CANCEL);
					logger.writeLog("[INFO] Notified event: install canceled");
				}
			} else {
				if (hasExecuted) {
					notifyEventMap = notifyEvent(Consts.PLUGIN_UNINSTALL_AFTER, Consts.RESULT_SUCCESS);
					logger.writeLog("[INFO] Notified event: successful");

					// Delete the copied plugin configuration file.
					File deleteFile =
						new File(
								new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
								.append(FILE_NAME_INSTALLED_PLUGIN).toString()
						);
					// The copied plugin configuration is removed only after the success
					// notification, which passes its path to the connector.
					deleteFile.delete();
				} else {
					notifyEventMap = notifyEvent(Consts.PLUGIN_UNINSTALL_AFTER, Consts.RESULT_CANCEL);
					logger.writeLog("[INFO] Notified event: uninstall canceled");
				}
			}
		} else {
			if (isInstall) {
				notifyEventMap = notifyEvent(Consts.PLUGIN_INSTALL_AFTER, Consts.RESULT_FAILURE);
				logger.writeLog("[INFO] Notified event: abnormal terminate");

				// Processing Rollback installation.
				rollback();

			} else {
				notifyEventMap = notifyEvent(Consts.PLUGIN_UNINSTALL_AFTER, Consts.RESULT_FAILURE);
				logger.writeLog("[INFO] Notified event: abnormal terminate");
			}
		}

		logger.writeLog("[INFO] Returned from terminate");
		logger.writeLog(
			new StringBuffer().append("---------- COMPLETED ALL PROCESS ----------")
								.append(LINE_SEPARATOR).toString()
		);

		return notifyEventMap;
	}

	/**
	 * Initializes with the given state and then runs the terminate processing.
	 * Used as an auto uninstaller.
	 * @param language lang to use
	 * @param installID ID for targeting installation
	 * @param pluginConfigurationFilePath the file path for plug-in-conf
	 * @param isInstall whether or not the mode is installed
	 * @param exceptionExists whether or not exception has occours
	 * @param hasExecuted whether or not "execute()" is executed
	 * @throws PluginInstallerException if an exception has occured, it throws PluginInstallerException.
	 * @return the results of the notification
	 */
	public Map terminate(String language, String installID,
			String pluginConfigurationFilePath, boolean isInstall,
			boolean exceptionExists, boolean hasExecuted)
	throws PluginInstallerException {

		// Initialize.
		initialize("terminate", isInstall, language, installID, pluginConfigurationFilePath);

		// Set after initialize, which resets both flags, so the given state survives into
		// terminate().
		this.exceptionExists = exceptionExists;
		this.hasExecuted = hasExecuted;

		return terminate();
	}

	/**
	 * To compress the files/embedded_plugin/ID and EmbeddedPlugin folder with plug-in extension/ZIP.
	 * Will be added to the install information in the file.
	 */
	private void makeEmbeddedPluginZip() {

		final String methodName = "makeEmbeddedPluginZip";

		// embedded_plugin/ID target of compression.
		StringBuffer zipTargetPath = new StringBuffer(rootPath);
		zipTargetPath.append("/embedded_plugin/");
		zipTargetPath.append(installID);

		// Check the directory files/embedded_plugin/ID.
		File zipTarget = new File(zipTargetPath.toString());
		if (zipTarget.exists()) {
			// Get the path to the destination ZIP.
			StringBuffer zipPath = zipTargetPath;

			logger.writeLog(new StringBuffer().append("[INFO] Target ZIP: ").append(zipPath).toString());

			// Get the path of the temporary directory.
			StringBuffer tmpPath = new StringBuffer(rootPath);
			tmpPath.append("/tmp/");
			// A random UUID keeps temporary directories of different runs apart.
			tmpPath.append(UUID.randomUUID().toString());

			// Temporary directory creation.
			File destination = new File(tmpPath.toString());
			destination.mkdirs();

			// Copy the files directory due to compression.
			File zipSource = new File(tmpPath + "/" + installID);
			try {
				library.copyDirectory(zipTarget, zipSource);
			} catch (IOException e) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not copy embedded_plugin/installID", e);
			}

			// Set the ZIP file name.
			String zipName = zipPath + ".zip";

			try {
				library.makeZip(tmpPath.toString(), zipName, true);

				// Object information of compression files may be added to the install information in the file.
				AddedFile addedFile = new AddedFile();
				// This entry has no pluginID; only its installPath is used, by
				// install-information.ini.
				addedFile.installPath = zipName;
				addedFileList.add(addedFile);
			} catch (NullPointerException e) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not compress embedded_plugin/installID", e);
			} catch (ZipException e) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not compress embedded_plugin/installID", e);
			}
		}
	}

	/**
	 * Delete the specified ID installation directory.
	 * @throws IOException the file could not be read.
	 */
	private void deleteInstallIdDirectory()
	throws IOException {
		final String methodName = "deleteInstallIdDirectory";

		File dir = new File(installIdDirectoryPath);

		// Delete the install ID directory with its contents.
		try {
			library.deleteDirectory(dir);
		} catch (FileNotFoundException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not find the directory: install ID directory", e);
			throw e;
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not remove install data: install ID directory", e);
			throw e;
		}
	}

	/**
	 * Delete every file in the install ID directory except info.ini and plugin-configuration.ini.
	 */
	private void deleteConfFile() {
		File instIdDir = new File(installIdDirectoryPath);
		String[] list = instIdDir.list();
		if (list != null) {
			for (int x = 0; x < list.length; x++) {
				String name = list[x];
				// info.ini and plugin-configuration.ini are kept.
				if (!name.equals(FILE_NAME_INSTALL_ID_INFO)
						&& !name.equals(FILE_NAME_INSTALLED_PLUGIN)) {
					String path = new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
									.append(name).toString();
					File deleteFile = new File(path);
					if (!deleteFile.delete()) {
						logger.writeLog(
								new StringBuffer().append("Could not delete file: ").append(path).toString()
						);
					}
				}
			}
		}
	}

	/**
	 * Create an "invalid" marker file in the install ID directory.
	 */
	private void makeInvalid() {
		String invalidPath = 
			new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR).append("invalid").toString();
		File invalidFile = new File(invalidPath);
		try {
			invalidFile.createNewFile();
		} catch (IOException e) {
			logger.writeLog(
					new StringBuffer().append("Could not make invalid File: ").append(installIdDirectoryPath).toString(),
					e
			);
		}
	}

	/**
	 * Rollback processing of the installation.
	 */
	private void rollback() {
		logger.writeLog("[INFO] Called rollback");

		// Delete the installation information.
		try {
			// Each rollback step swallows its own failure so the later steps still run.
			deleteInstalledFile();
		} catch (IOException e) {
		}

		// Reverse processing of RLicActi.inf delete how you have reflected, if it has been reflected.
		String idRlic =
			new StringBuffer().append(installIdDirectoryPath).append(DIR_SEPARATOR)
							.append(FILE_NAME_RLICACT).toString();
		File idRLicFile = new File(idRlic);
		if (idRLicFile.exists()) {
			String rLicPath =
				new StringBuffer().append(rootPath).append(DIR_SEPARATOR).append(PATH_RLICACT).toString();
			try {
				removeRLicActInf(rLicPath, idRlic);
			} catch (PluginInstallerException e) {
			}
		}

		// To delete the file to contain this folder, "Install ID".
		try {
			deleteInstallIdDirectory();
		} catch (IOException e) {
		}

		logger.writeLog("[INFO] Complete rollback");
	}

	/**
	 * Notifies all processing to GSNX server.
	 * @param eventNo process number (Consts.PLUGIN_INSTALL_BEFORE, PLUGIN_INSTALL_AFTER,
	 * 	PLUGIN_UNINSTALL_BEFORE, PLUGIN_UNINSTALL_AFTER)
	 * @param result the result (Consts.RESULT_FAILURE, RESULT_SUCCESS, RESULT_CANCEL), or null
	 * @return the results of the notification
	 * @throws PluginInstallerException if an exception has occured, it throws PluginInstallerException.
	 */
	private Map notifyEvent(int eventNo, String result)
	throws PluginInstallerException {
		final String methodName = "notifyEvent";

		Runtime runtime = Runtime.getRuntime();

		// Make a command.
		StringBuffer notifyCommand =
			new StringBuffer(command).append(SPACE).append(Consts.METHOD_NOTIFY_EVENT)
								.append(SPACE).append("\"")
								.append(rootPath).append("\"")
								.append(SPACE).append(methodName).append(SPACE).append(installID)
								.append(SPACE).append(eventNo);
		if (result != null) {
			notifyCommand.append(SPACE).append(result);
		}
		notifyCommand.append(SPACE).append(language)
								.append(SPACE).append("\"").append(pluginConfigurationFilePath).append("\"")
								.append(SPACE).append("\"").append(eventLogFilePath).append("\"");

		logger.writeLog(new StringBuffer().append("[INFO] Execute command: ").append(notifyCommand).toString());

		Process process = null;
		BufferedReader errReader = null;
		Timer timer = new Timer();
		File dir = new File(System.getProperty("currentDirectory"));
		try {
			process = runtime.exec(notifyCommand.toString(), null, dir);//Server command.
			// Error output is read only after the process ends and the event log is checked, and
			// only its first line counts.
			errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			timer.schedule(new ProcessTimer(methodName, process), LIMIT_TIME);
			process.waitFor();
		} catch (IOException e) {
			//If you get an exception to the server.
			exceptionExists = true;
			logger.writeLog(methodName, "Could not execute batchexecution_stop", e);
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		} catch (InterruptedException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not complete batchexecution_stop process", e);
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		}
		timer.cancel();

		// The event of the plug-in log file exists.
		File logFile = new File(eventLogFilePath);
		if (logFile.exists()) {
			InfParser logInf = null;
			try {
				logInf = new InfParser(eventLogFilePath, CHARSET);
			} catch (IOException e) {
				exceptionExists = true;
				logger.writeLog(methodName, "Could not read the file: event log file", e);
				throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
			}

			// An exception section in the event log refuses the step; numeric error and action
			// codes are used when both parse, otherwise the messages.
			if (InfParser.containsKeyName(logInf, Consts.SECTION_NAME_EXCEPTION)) {
				exceptionExists = true;
				logger.writeLog("EventPluginManagerException occured");
				// Throw an exception.
				Map exceptionSection = logInf.getProperties(Consts.SECTION_NAME_EXCEPTION);
				String componentId = InfParser.getValue(exceptionSection, Consts.KEY_COMPONENT_ID);
				String errorMsg = InfParser.getValue(exceptionSection, Consts.KEY_ERROR_MESSAGE);
				String actionMsg = InfParser.getValue(exceptionSection, Consts.KEY_ACTION_MESSAGE);
				String errorCode = InfParser.getValue(exceptionSection, Consts.KEY_ERROR_CODE);
				String actionCode = InfParser.getValue(exceptionSection, Consts.KEY_ACTION_CODE);
				logger.writeLog(
					new StringBuffer().append("[INFO] COMPONENT ID: ").append(componentId)
										.append(", ERROR MESSAGE: ").append(errorMsg)
										.append(", ACTION MESSAGE: ").append(actionMsg).toString()
				);
				// Use the codes when both are numeric, otherwise the messages.
				PluginInstallerException pie;
				try {
					int errorCodeValue = Integer.parseInt(errorCode);
					int actionCodeValue = Integer.parseInt(actionCode);
					pie = new PluginInstallerException(
							ExceptionType.EVENT_PLUGIN_DENIED, componentId, errorCodeValue, actionCodeValue);
				} catch (NumberFormatException e) {
					pie = new PluginInstallerException(ExceptionType.EVENT_PLUGIN_DENIED,
							componentId, errorMsg, actionMsg);
				}
				throw pie;
			}
		}

		// Any error output means an unexpected exception.
		String ex = null;
		try {
			ex = errReader.readLine();
		} catch (IOException e) {
			exceptionExists = true;
			logger.writeLog(methodName, "Could not get notifyEventException", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		} finally {
			try {
				errReader.close();
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not close notifyEvent BufferedReader", e);
			}
		}

		// Any line on the error stream counts as a refusal even when the event log has no
		// exception section.
		if (ex != null) {
			exceptionExists = true;
			logger.writeLog("Unexpected exception occured");
			throw new PluginInstallerException(ExceptionType.EVENT_PLUGIN_DENIED);
		}

		// Event log file name.
		String eventLogFileName = null;

		// Event log check.
		try {
			eventLogFileName = eventLogFilePath;
			return checkEventMessage(eventLogFileName);
		} catch (FileNotFoundException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND, e);
		} catch (IOException e) {
			exceptionExists = true;
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		}
	}

	/**
	 * Event of the presence or absence of plug-in validation log file.
	 * @param eventFilePath event log file name
	 * @return return value of the event log file (Map)
	 * @throws IOException read error occurred
	 */
	private Map checkEventMessage(String eventFilePath)
	throws IOException {
		final String methodName = "checkEventMessage";
		Map rMap = null;

		File checkFile = new File(eventFilePath);
		// Returns null if the file does not exist.
		if (checkFile.exists()) {
			InfParser eventReadFile = null;
			int eventFileMax = 1;
			try {
				eventReadFile = new InfParser(eventFilePath);
			} catch (FileNotFoundException e) {
				logger.writeLog(methodName, "Could not find the file: envet log file", e);
				throw e;
			} catch (IOException e) {
				logger.writeLog(methodName, "Could not read the file: event log file", e);
				throw e;
			}
			// Sections "<plugin section name>1" up to the section count are scanned, and the first
			// non-empty one gives the returned map.
			while (eventFileMax <= eventReadFile.size()) {
				// We check whether there is an error message.
				String eventSecName = new StringBuffer().append(Consts.SECTION_NAME_PLUGIN)
														.append(eventFileMax).toString();
				Map eventSecMap = eventReadFile.getProperties(eventSecName);
				if (eventSecMap.isEmpty()) {
					eventFileMax ++;
					continue;
				} else {
					rMap = new HashMap();
					rMap.put(KEY_COMPONENT_ID, InfParser.getValue(eventSecMap, Consts.KEY_COMPONENT_ID));
					rMap.put(KEY_ERROR_MESSAGE, InfParser.getValue(eventSecMap, Consts.KEY_ERROR_MESSAGE));
					rMap.put(KEY_ACTION_MESSAGE, InfParser.getValue(eventSecMap, Consts.KEY_ACTION_MESSAGE));
					break;
				}
			}
		}

		// Null when the log file is missing or no numbered section has content.
		return rMap;
	}

	/**
	 * Get installPath.
	 * @return installPath
	 * @throws PluginInstallerException if an exception has occured, it throws PluginInstallerException.
	 */
	public String getInstallLocation()
	throws PluginInstallerException {

		try {
			return getInstallLocation(null);
		} catch (SecurityException e) {
			throw new PluginInstallerException(ExceptionType.LIBRARY_LINKAGE_ERROR, e);
		} catch (UnsatisfiedLinkError e) {
			throw new PluginInstallerException(ExceptionType.LIBRARY_LINKAGE_ERROR, e);
		}

	}

	private String getInstallLocation(String methodName)
	throws PluginInstallerException, SecurityException, UnsatisfiedLinkError {

		// Once initialize has set rootPath, the cached value is returned without reading the
		// registry.
		if (rootPath != null) {
			return rootPath;
		}

		String installLocation = null;
		try {
			installLocation = new RegistryParser().parseInstallPath();
		} catch (SecurityException e) {
			logger.writeLog(methodName, "SecurityException occurred", e);
			throw e;
		} catch (UnsatisfiedLinkError e) {
			logger.writeLog(methodName, "UnsatisfiedLinkError occurred", e);
			throw e;
		}
		if (installLocation != null) {
			return installLocation;
		}
		logger.writeLog(methodName, "Could not find install path");
		throw new PluginInstallerException(ExceptionType.INSTALL_PATH_NOT_FOUND);
	}

	/**
	 * Get type of GSNX.
	 * @return gsnx type.
	 * @throws PluginInstallerException if an exception has occured, it throws PluginInstallerException.
	 */
	public String getGsnxType()
	throws PluginInstallerException {
		final String methodName = "getGsnxType";

		String installPath = getInstallLocation(methodName);

		String inspirePath = new StringBuffer().append(installPath).append("/etc/inspire.properties").toString();
		Properties inspire = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inspirePath);
			inspire.load(fis);
		} catch (FileNotFoundException e) {
			logger.writeLog(methodName, "Could not find inspire.properties", e);
			throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND);
		} catch (IOException e) {
			logger.writeLog(methodName, "Could not read inspire.properties", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		// Null when inspire.properties has no gsnx.type entry.
		String gsnxType = inspire.getProperty(PROPERTY_GSNX_TYPE);
		logger.writeLog(new StringBuffer().append("[INFO] GSNX Type: ").append(gsnxType).toString());

		return gsnxType;
	}

	/**
	 * Processing to copy the file.
	 * @param derectoryA source file path
	 * @param derectoryB the target path
	 * @throws IOException File Not Found Exception.
	 */
	private void copyFile(String derectoryA, String derectoryB)
	throws IOException {

		File srcFile = new File(derectoryA);
		File destFile = new File(derectoryB);

		library.copyFile(srcFile, destFile);
	}
}
