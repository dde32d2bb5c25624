/*
 * Runs as a command-line helper and a shared singleton that talks to the server over RMI, either
 * asking the message bus for the system status or notifying the event plug-in manager once for
 * each plug-in section of a plug-in configuration file. getInstance must run first, because it
 * sets the static root path and connector that the other methods read, and each call replaces
 * them. For each plug-in that answers, notifyEvent builds a text section and passes it to the
 * logger with the output file path. Error and action codes are turned into messages through
 * per-component properties catalogs under the root path.
 */
package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.util.rmi.RMIConnector;
import jp.co.velralio.xgp.common.util.rmi.S2RMIConnectorImpl;
import jp.co.velralio.xgp.common.util.rmi.TypeConsts;
import jp.co.velralio.xgp.common.util.rmi.exception.RMIException;

/**
 * Plugin management function<br>
 * 
 * This class connects to the server over RMI on behalf of the plug-in installer.<br>
 */
public class ServerConnector {
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static ServerConnector serverConnector = new ServerConnector();
	private static Logger logger = Logger.getInstance();
	/**
	 * Both fields start null and are set by getInstance; getMessage reads rootPath and both notify
	 * paths read connector.
	 */
	private static String rootPath = null;
	private static RMIConnector connector = null;

	private static final String METHOD_MESSAGE_BUS = "MessageBus";
	private static final String METHOD_GET_SYSTEM_STATUS = "getSystemStatus";
	private static final String SEPARATOR_CHRACTER = "_";
	private static final String FILE_EXTENSION = ".properties";
	/**
	 * Counts include the method name in args[0]; for example, the before-event call has the name,
	 * home, data name, type, event ID, language, config path and output path, which makes 8, and
	 * the after-event call adds a result, which makes 9.
	 */
	private static final int ARG_NUMBER_GET_DELIVERY_STATUS = 3;
	private static final int ARG_NUMBER_NOTIFY_BEFORE_EVENT = 8;
	private static final int ARG_NUMBER_NOTIFY_AFTER_EVENT = 9;

	/**
	 * constructor<br>
	 */
	private ServerConnector() {}

	/**
	 * main<br>
	 * @param args
	 * @exception None
	 */
	public static void main(String[] args) {
		logger.writeLog("[INFO] Executed ServerConnector main");
		// The name and the argument count are checked together, so the count alone tells the
		// before-event call from the after-event call; any other combination does nothing.
		if (args[0].equals(Consts.METHOD_GET_DELIVERY_STATUS) && (args.length == ARG_NUMBER_GET_DELIVERY_STATUS)) {
			logger.writeLog("[INFO] calledMethod: " + args[0]);
			String catalinaHome = args[1];
			String propDataName = args[2];
			String deliveryStatus = null;
			try {
				// On failure the exception name goes to stderr and deliveryStatus stays null, so
				// print writes the text "null" to stdout.
				deliveryStatus = getInstance(catalinaHome).getDeliveryStatus(propDataName);
			} catch (PluginInstallerException e) {
				System.err.println(e.getName());
			}
			logger.writeLog("[INFO] deliveryStatus: " + deliveryStatus);
			// print adds no line break, so a calling process reads exactly the status text.
			System.out.print(deliveryStatus);
		} else if (args[0].equals(Consts.METHOD_NOTIFY_EVENT)
				   && (args.length == ARG_NUMBER_NOTIFY_BEFORE_EVENT)) {
			logger.writeLog("[INFO] calledMethod: " + args[0]);
			String catalinaHome = args[1];
			String propDataName = args[2];
			String pluginType = args[3];
			String eventID = args[4];
			String language = args[5];
			String configFilePath = args[6];
			String outputFilePath = args[7];
			try {
				// Integer.parseInt is not inside the catch, so a non-numeric event ID ends main
				// with a NumberFormatException.
				getInstance(catalinaHome).notifyEvent(
						propDataName,
						pluginType,
						Integer.parseInt(eventID),
						language,
						configFilePath,
						outputFilePath);
			} catch (PluginInstallerException e) {
				System.err.println(e.getName());
			}
		} else if (args[0].equals(Consts.METHOD_NOTIFY_EVENT)
				   && (args.length == ARG_NUMBER_NOTIFY_AFTER_EVENT)) {
			logger.writeLog("[INFO] calledMethod: " + args[0]);
			String catalinaHome = args[1];
			String propDataName = args[2];
			String pluginType = args[3];
			String eventID = args[4];
			String result = args[5];
			String language = args[6];
			String configFilePath = args[7];
			String outputFilePath = args[8];
			try {
				// The extra result argument selects the after-event overload, which sends a RESULT
				// parameter.
				getInstance(catalinaHome).notifyEvent(
								propDataName,
								pluginType,
								Integer.parseInt(eventID),
								result,
								language,
								configFilePath,
								outputFilePath);
			} catch (PluginInstallerException e) {
				System.err.println(e.getName());
			}
		}
	}

	/**
	 * get delivery status<br>
	 * @param source
	 * @exception PluginInstallerException
	 */
	String getDeliveryStatus(String source) throws PluginInstallerException {

		String target = METHOD_MESSAGE_BUS;
		String opName = METHOD_GET_SYSTEM_STATUS;
		Object[] args = null;
		String[] argTypes = null;
		Object retObject = null;
		try {
			// Calls getSystemStatus on the MessageBus target with no arguments, so both the
			// argument and type arrays are null.
			retObject = connector.invokeMethod(target, opName, args, argTypes);
		} catch (RMIException e) {
			logger.writeLog(source,
				"Could not connect to GSNX when getting delivery status", e);
			// Only the cause of the RMIException is wrapped, not the RMIException itself.
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e.getCause());
		}
		return retObject.toString();
	}

	/**
	 * notify event(before event)<br>
	 * @param source
	 * @param pluginType
	 * @param eventID
	 * @param language 
	 * @param pluginConfigFilePath
	 * @param outputFilePath
	 * @return HashMap
	 * @exception PluginInstallerException
	 */
	Map notifyEvent(
			String source,
			String pluginType,
			int eventID,
			String language,
			String pluginConfigFilePath,
			String outputFilePath) throws PluginInstallerException {

		// Passing a null result makes the shared overload leave out the RESULT parameter.
		return notifyEvent(
				source,
				pluginType,
				eventID,
				null,
				language,
				pluginConfigFilePath,
				outputFilePath);
	}

	/**
	 * notify event(after event)<br>
	 * @param source
	 * @param pluginType
	 * @param eventID
	 * @param result
	 * @param language
	 * @param pluginConfigFilePath
	 * @param outputFilePath
	 * @return HashMap
	 * @exception PluginInstallerException
	 */
	Map notifyEvent(
			String source,
			String pluginType,
			int eventID,
			String result,
			String language,
			String pluginConfigFilePath,
			String outputFilePath) throws PluginInstallerException {

		File f = new File(outputFilePath);
		// Removes the previous run's output so the file holds only sections written by this call;
		// a missing file is not an error.
		f.delete();

		InfParser parser = null;
		try {
			// FileNotFoundException is caught before IOException because it is a subclass; in the
			// other order it would never be reached.
			parser = new InfParser(pluginConfigFilePath);
		} catch (FileNotFoundException e) {
			logger.writeLog(source,
				"Could not find file: plugin configuration file", e);
			throw new PluginInstallerException(ExceptionType.FILE_NOT_FOUND);
		} catch (IOException e) {
			logger.writeLog(source,
				"Could not find file: plugin configuration file", e);
			throw new PluginInstallerException(ExceptionType.FILE_IO_FAILED, e);
		}
		Map<String, String> retMap = new HashMap<String, String>();
		// The argument and type arrays are reused for every plug-in, and each slot is set again in
		// every loop pass.
		Object[] args = new Object[4];
		String[] argTypes = new String[4];
		int nPlugins = 0;
		int size = parser.size();
		// A Main section counts toward size but is not a plug-in; for example, Main, Plugin1 and
		// Plugin2 give size 3, so nPlugins is 2.
		if (InfParser.containsKeyName(parser, "Main")) {
			nPlugins = size - 1;
		} else {
			nPlugins = size;
		}
		boolean eventFired = false;
		for (int i = 1; i <= nPlugins; i++) {
			String sectionName = Consts.SECTION_NAME_PLUGIN + i;
			Map sectionProperties = parser.getProperties(sectionName);
			// Numbering must run from 1 upward with no gaps; with Plugin1 and Plugin3 and no Main,
			// size is 2, so the second pass skips the missing section and Plugin3 is never
			// visited.
			if (sectionProperties == null) {
				continue;
			}
			// Translates the installer's event ID into the event framework's ID for each call; the
			// subject argument is always sent as null.
			args[0] = new Integer(getEventID(eventID));
			args[1] = null;
			Map<String, String> pluginMap = new HashMap<String, String>();
			String pType = InfParser.getValue(sectionProperties, Consts.KEY_PLUGIN_TYPE);
			String pId = InfParser.getValue(sectionProperties, Consts.KEY_PLUGIN_ID);
			String version = InfParser.getValue(sectionProperties, Consts.KEY_PLUGIN_VERSION);
			// All three keys are required, and the first one missing aborts the whole call, even
			// after earlier plug-ins have already been notified.
			if (pType == null) {
				logger.writeLog(source,
						"Could not find plug-in information in plugin configuration file: type");
				throw new PluginInstallerException(ExceptionType.INVALID_FILE_FORMAT);
			}
			if (pId == null) {
				logger.writeLog(source,
						"Could not find plug-in information in plugin configuration file: id");
				throw new PluginInstallerException(ExceptionType.INVALID_FILE_FORMAT);
			}
			if (version == null) {
				logger.writeLog(source,
						"Could not find plug-in information in plugin configuration file: version");
				throw new PluginInstallerException(ExceptionType.INVALID_FILE_FORMAT);
			}
			pluginMap.put(EventParameter.PLUGIN_TYPE, getEventParamPluginType(pType));
			pluginMap.put(EventParameter.TARGET_INFO, pId);
			pluginMap.put(EventParameter.PLUGIN_VERSION, version);
			if (result != null) {
				pluginMap.put(EventParameter.RESULT, getEventParamResult(result));
			}
			args[2] = pluginMap;
			args[3] = language;
			// These types are parallel to args by index: int event ID, subject, parameter map and
			// language string.
			argTypes[0] = TypeConsts.INT;
			argTypes[1] = TypeConsts.SUBJECT;
			argTypes[2] = TypeConsts.MAP;
			argTypes[3] = TypeConsts.STRING;
			Object retObject = null;
			try {
				retObject = 
					connector.invokeMethod(
							"EventPluginManager",
							"notify",
							args,
							argTypes);
			} catch (RMIException e) {
				Throwable t = e.getCause();
				// Only a component exception from the event plug-in manager yields a detailed
				// exception section; any other cause is wrapped without writing output.
				if (t instanceof EventPluginManagerException) {

					EventPluginManagerException epme = (EventPluginManagerException) t;
					logger.writeLog(source,
						"Caught component exception from Event Plug-in");
					// Plug-in ID, type and version always go into the text, but it is handed to
					// writeMessage only when the exception carries a component ID.
					StringBuffer sb =
						new StringBuffer("[").append(Consts.SECTION_NAME_EXCEPTION).append("]")
								.append(System.getProperty("line.separator"));
					sb.append(Consts.KEY_PLUGIN_ID + "=").append(pId).append(System.getProperty("line.separator"));
					sb.append(Consts.KEY_PLUGIN_TYPE + "=").append(pType).append(System.getProperty("line.separator"));
					sb.append(Consts.KEY_PLUGIN_VERSION + "=").append(version).append(System.getProperty("line.separator"));
					String componentID = null;
					if ((componentID = epme.getComponentID()) != null) {
						sb.append(Consts.KEY_COMPONENT_ID + "=").append(componentID).append(System.getProperty("line.separator"));
						String ec = Integer.toString(epme.getErrorCode());
						sb.append(Consts.KEY_ERROR_CODE + "=").append(ec).append(System.getProperty("line.separator"));
						String message = null;
						// getMessage returns the code itself when the catalog cannot be opened, or
						// null when the key is absent, in which case the message line is left out.
						if ((message = getMessage(componentID, ec, language)) != null) {
							sb.append(Consts.KEY_ERROR_MESSAGE + "=").append(message).append(System.getProperty("line.separator"));
						}
						ec = Integer.toString(epme.getActionCode());
						sb.append(Consts.KEY_ACTION_CODE + "=").append(ec).append(System.getProperty("line.separator"));
						if ((message = getMessage(componentID, ec, language)) != null) {
							sb.append(Consts.KEY_ACTION_MESSAGE + "=").append(message).append(System.getProperty("line.separator"));
						}
						logger.writeMessage(outputFilePath, sb.toString());
					}
					// Either branch throws, so one refusal stops notification of every later
					// plug-in.
					throw new PluginInstallerException(
							ExceptionType.EVENT_PLUGIN_DENIED,
							epme.getComponentID(),
							epme.getErrorCode(),
							epme.getActionCode());
				} else {
					logger.writeLog(source, "Caught exception from Event Plug-in");
					throw new PluginInstallerException(
							ExceptionType.EVENT_PLUGIN_DENIED,
							e);
				}
			}
			// A null reply means the plug-in has nothing to report, so no section is written for
			// it.
			Map map = (Map) retObject;
			String componentID = null;
			String errorMessage = null;
			String actionMessage = null;
			if ((map != null) && ((componentID = map.get(EventParameter.COMPONENT_ID).toString()) != null)) {
				// The section header reuses the plug-in section name with its index, which ties
				// each output section to its configuration section.
				StringBuffer sb =
					new StringBuffer("[").append(Consts.SECTION_NAME_PLUGIN).append(i).append("]")
							.append(System.getProperty("line.separator"));
				sb.append(Consts.KEY_PLUGIN_ID + "=").append(pId).append(System.getProperty("line.separator"));
				sb.append(Consts.KEY_PLUGIN_TYPE + "=").append(pType).append(System.getProperty("line.separator"));
				sb.append(Consts.KEY_PLUGIN_VERSION + "=").append(version).append(System.getProperty("line.separator"));
				sb.append(Consts.KEY_COMPONENT_ID + "=").append(componentID).append(System.getProperty("line.separator"));
				Object obj = null;
				// Codes are turned into text by calling toString and then looked up in the
				// component's catalog for the requested language.
				if ((obj = map.get(EventParameter.ERROR_CODE)) != null) {
					errorMessage = getMessage(componentID, obj.toString(), language);
					sb.append(Consts.KEY_ERROR_MESSAGE + "=").append(errorMessage).append(System.getProperty("line.separator"));
				}
				Object actionCode = null;
				if ((actionCode = map.get(EventParameter.ACTION_CODE)) != null) {
					actionMessage = getMessage(componentID, actionCode.toString(), language);
					sb.append(Consts.KEY_ACTION_MESSAGE + "=").append(actionMessage).append(System.getProperty("line.separator"));
				}
				// Every reporting plug-in gets its own section, while only the first one reaches
				// the returned map.
				logger.writeMessage(outputFilePath, sb.toString());
				// only the first plug-in that answered is reported back
				if (!eventFired) {
					eventFired = true;
					retMap.put("COMPONENT_ID", componentID);
					if (errorMessage != null) {
						retMap.put("ERROR_MESSAGE", errorMessage);
					}
					if (actionMessage != null) {
						retMap.put("ERROR_MESSAGE", actionMessage);
					}
				}
			}
		}
		// An empty map means no plug-in returned a reply with a component ID.
		return retMap;
	}

	/**
	 * convert plugin type<br>
	 * @param pluginType
	 * @return pluginType
	 * @exception None
	 */
	private static String getEventParamPluginType(String pluginType) {

		// Matching trims the value and ignores case, so " filter " becomes PLUGIN_TYPE_FILTER;
		// unrecognised types are returned trimmed but otherwise unchanged.
		String type = pluginType.trim();
		if ("FILTER".equalsIgnoreCase(type)) {
			type = EventParameter.PLUGIN_TYPE_FILTER;
		} else {
			if ("OUTPUT".equalsIgnoreCase(type)) {
				type = EventParameter.PLUGIN_TYPE_OUTPUT;
			} else if ("EVENT".equalsIgnoreCase(type)) {
				type = EventParameter.PLUGIN_TYPE_EVENT;
			} else if ("AUTH".equalsIgnoreCase(type)) {
				type = EventParameter.PLUGIN_TYPE_AUTH;
			} else if ("LOG".equalsIgnoreCase(type)) {
				type = EventParameter.PLUGIN_TYPE_LOG;
			} else if ("INPUT".equalsIgnoreCase(type)) {
				type = EventParameter.PLUGIN_TYPE_INPUT;
			}
		}
		return type;
	}

	/**
	 * convert event id<br>
	 * @param eventID
	 * @return eventID
	 * @exception None
	 */
	private static int getEventID(int eventID) {

		// Event IDs with no mapping pass through unchanged, so the event framework receives the
		// raw number.
		int ret = eventID;
		if (eventID == Consts.PLUGIN_INSTALL_BEFORE) {
			ret = EventID.PLUGIN_INSTALL_BEFORE;
		} else if (eventID == Consts.PLUGIN_UNINSTALL_BEFORE) {
			ret = EventID.PLUGIN_UNINSTALL_BEFORE;
		} else if (eventID == Consts.PLUGIN_INSTALL_AFTER) {
			ret = EventID.PLUGIN_INSTALL_AFTER;
		} else if (eventID == Consts.PLUGIN_UNINSTALL_AFTER) {
			ret = EventID.PLUGIN_UNINSTALL_AFTER;
		}
		return ret;
	}

	/**
	 * convert result<br>
	 * @param result
	 * @return result
	 * @exception None
	 */
	private static String getEventParamResult(String result) {

		// Matching uses equals, so it is case-sensitive, and unknown results are sent unchanged;
		// callers pass only a non-null result.
		String ret = result;
		if (Consts.RESULT_SUCCESS.equals(result)) {
			ret = EventParameter.RESULT_SUCCESS;
		} else if (Consts.RESULT_CANCEL.equals(result)) {
			ret = EventParameter.RESULT_CANCEL;
		} else if (Consts.RESULT_FAILURE.equals(result)) {
			ret = EventParameter.RESULT_FAILURE;
		}
		return ret;
	}

	/**
	 * Looks up a message in the component's message catalog.
	 * 
	 * @param componentID
	 * @param key
	 * @param language
	 * @return message
	 * @exception None
	 */
	private String getMessage(String componentID, String key, String language) {
		// Builds the catalog path as root + "/etc/catalog/" + componentID + optional "_" +
		// language + ".properties"; for example, component C1 with language en gives
		// root/etc/catalog/C1_en.properties, and a null language gives C1.properties.
		String filePath =
			new StringBuffer().append(rootPath).append("/etc/catalog/").toString();
		if (componentID != null) {
			StringBuffer sb = new StringBuffer(filePath);
			sb.append(componentID);
			if (language != null) {
				sb.append(SEPARATOR_CHRACTER).append(language);
			}
			sb.append(FILE_EXTENSION);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(sb.toString());
			} catch (FileNotFoundException e) {
				// Falling back to the key itself means output still shows the raw code when no
				// catalog exists.
				return key;
			}
			Properties prop = new Properties();
			try {
				prop.load(fis);
			} catch (FileNotFoundException e) {
				return key;
			} catch (IOException e) {
				return key;
			} finally {
				// The stream is closed in finally on every path after it is opened, and a failure
				// to close is ignored.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			// Returns null when the catalog has no entry for the key.
			return prop.getProperty(key);
		}
		// A null component ID has no catalog, so the result is null.
		return null;
	}

	/**
	 * Creates the RMI connector and returns the shared instance.
	 * 
	 * @param catalinaHome
	 * @return ServerConnector
	 * @throws PluginInstallerException
	 */
	static ServerConnector getInstance(String catalinaHome) throws PluginInstallerException {
		// Each call overwrites the shared root path and connector, so the latest catalina home
		// applies to every later call.
		rootPath = catalinaHome;
		try {
			connector = new S2RMIConnectorImpl(catalinaHome, "remote-invoke.dicon");
		} catch (Throwable e) {
			logger.writeLog("ServerConnector.getInstance", "Could not create S2RMIConnector", e);
			throw new PluginInstallerException(ExceptionType.CONNECTION_TO_GSNX_FAILED, e);
		}
		return serverConnector;
	}
}
