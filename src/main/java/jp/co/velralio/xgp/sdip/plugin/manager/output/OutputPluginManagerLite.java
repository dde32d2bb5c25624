/*
 * Manages the platform's output plug-ins. It loads them through a configurable plug-in container
 * and runs their numbered initialize phases when message-bus messages arrive. It forwards UI,
 * execution, session and synchronization calls to them, and runs backup, restore, settings-reset
 * and recovery maintenance across all of them. Loaded plug-ins live in one HashMap keyed by
 * plug-in ID; every public method reads it, and local and global initialization remove entries
 * whose initialize call fails. Definition data (display names, attributes, UI documents, language
 * files, layout versions) comes from a PluginData object built over the plug-in home folder during
 * loading. The expected order is setGlobalConfig, then the LOCAL_INIT message, which loads, then
 * GLOBAL_INIT; before loading, the map is empty and pluginData is null.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.output;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.zip.ZipException;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerExceptionType;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityExceptionType;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.DateHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.ZipUtility;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.DataSynchronizer;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerCommonConstants;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.common.SessionReceiver;
import jp.co.velralio.xgp.sdip.plugin.sdk.DynamicUI;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.Session;
import jp.co.velralio.xgp.sdip.plugin.sdk.SyncData;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;

/**
 * One object serves every listed role, so the plug-in map, the maintenance status and the progress
 * counter are shared by message handling, maintenance runs, session callbacks and the per-plug-in
 * UI and execution calls. Nothing here synchronizes access, so the order in which the owner
 * invokes these roles decides what each call sees.
 */
public class OutputPluginManagerLite implements Maintenance, MessageReceiver, PluginHandler,
		DataSynchronizer, SessionReceiver, OutputPluginManagement {

	// Global configration information
	private GlobalConfiguration globalConfiguration = null;

	// Execution status
	private int executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

	// Holds references to plug-in instances
	private final Map pluginInstances = new HashMap();

	// Manages plug-in definition files
	private PluginData pluginData = null;

	// Instance that performs plug-in class loading and initialization/finalization
	private PluginContainer pluginContainer = null;

	// Numbers of plug-ins that are run
	private int progressCount = 0;

	/**
	 * Constructor.
	 */
	public OutputPluginManagerLite() {
		// Prints the class name to standard output and does nothing else; no plug-in is loaded and
		// no configuration is read until setGlobalConfig is called and the LOCAL_INIT message
		// arrives.
		java.lang.System.out.println("OutputPluginManagerLite");

	}

	/**
	 * Set global configuration information.
	 *
	 * @param globalConfiguration
	 *      Global configuration information.
	 */
	public void setGlobalConfig(GlobalConfiguration globalConfiguration) {
		// Must be called before LOCAL_INIT and before enumeratePlugins, because loading, container
		// creation, display-name storage and enumeration all read this object without a null
		// check.
		this.globalConfiguration = globalConfiguration;

	}

	/**
	 * Connect to message bus.
	 */
	public void setMessageBus(MessageSender messageBus) {

	}

	/**
	 * Calls enumeratePlugins(int option) with option 1 (admin configurable plug-ins).
	 */
	public Map enumeratePlugins() throws PluginManagerException {
		// The result is built from the loaded plug-in map, so before LOCAL_INIT, or after
		// SHUTDOWN, it is an empty map rather than an error.
		return enumeratePlugins(1);
	}

	/**
	 * Retrieve list of available or configurable plug-ins.
	 *
	 * <pre>
	 * The option affects returning kind of plug-ins.
	 * If 0 is specified, all plug-ins are returned.
	 * If 1 is specified, plug-ins whose "AdminConfigurable"
	 * attribute is not "false" are returned.
	 * In both cases keys of the Map are plug-in IDs and
	 * each value is a plug-in display name.
	 * If 2 is specified, the map of plug-in IDs to plug-in instances is returned.
	 * Other option values result in a PluginManagerException.
	 * </pre>
	 *
	 * @param option
	 *      Plug-in name type.
	 */
	public Map enumeratePlugins(int option) throws PluginManagerException {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"enumeratePlugins()", 0, 0, "start");

		// Both the xgp.installPath system property and the PluginSDKForJava.base_home_folder
		// setting are read here. A missing install path makes the StringBuffer constructor or
		// endsWith throw NullPointerException before any plug-in is looked at.
		String base_folder = java.lang.System.getProperty("xgp.installPath");
		String home_folder = globalConfiguration.getString("PluginSDKForJava.base_home_folder");

		StringBuffer pluginFolder = new StringBuffer(base_folder);
		if (!base_folder.endsWith("/")) {
			pluginFolder.append("/");
		}
		pluginFolder.append(home_folder);

		Map pluginIDs = new TreeMap();
		Map retPluginIDs = null;

		Map pluginID = null;
		String displayName = null;

		// Options 0 and 1 share one loop. The only difference between them is applied inside
		// isPluginEnumerable, which filters on the AdminConfigurable attribute only when the
		// option is 1.
		switch (option) {
		case 0:
		case 1:

			// Map plug-in IDs to display names for plug-ins that meet the option
			retPluginIDs = new TreeMap();

			String pid = null;

			// The result is a TreeMap, so it comes back sorted by plug-in ID even though the
			// source HashMap has no defined order. Example: loaded IDs out2, out10 and out1 are
			// returned in the order out1, out10, out2, because the sort compares strings, not
			// numbers.
			Iterator it = pluginInstances.keySet().iterator();
			while (it.hasNext()) {

				pid = (String) it.next();
				// The attribute map is reset on every pass, so a failed lookup for this plug-in
				// cannot reuse the previous plug-in's map. A null map keeps the plug-in out of the
				// result below.
				pluginID = null;

				try {
					// The PluginName lookup returns a map, and the display name is read from it
					// using the plug-in ID itself as the key rather than a fixed field name.
					pluginID = pluginData.getAttribute(pid, "PluginName");

				} catch (PluginManagerUtilityException pmu) {
					// A utility exception only means the name could not be read. It is logged at
					// debug level, the map stays null, and the plug-in is left out without failing
					// the enumeration.
					if (SystemLog.isDebugEnabled()) {
						SystemLog.writeDebug(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"enumeratePlugins()",
								54000013,
								0,
								"PluginManagerUtilityException generated while retreiving the display name for plug-in. "
										+ "Plug-in ID [" + pid + "]", pmu);
					}

				} catch (Exception ex) {
					// Unexpected exceptions and errors are logged as errors but, as with the
					// utility case, only drop this one plug-in; enumeration goes on with the rest.
					SystemLog.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"enumeratePlugins()",
							54000005,
							0,
							"An illegal exception generated while retreiving the display name for plug-in. "
									+ "Plug-in ID [" + pid + "]", ex);
				} catch (Throwable t) {
					SystemLog.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"enumeratePlugins()",
							54000005,
							0,
							"A Throwable generated while retreiving the display name for plug-in. "
									+ "Plug-in ID [" + pid + "]", t);
				}

				// A plug-in is listed only when it passes the option filter and its name map was
				// read. A map without an entry for the ID is logged and skipped. Example: ID out1
				// whose name map is {out1=Output One} becomes the entry out1 -> Output One.
				if (isPluginEnumerable(option, pid) && pluginID != null) {
					if ((displayName = (String) pluginID.get(pid)) != null) {
						retPluginIDs.put(pid, displayName);
					} else {
						SystemLog
								.writeError(
										"",
										"sdipprsc",
										"OutputPluginManagerLite.java",
										"enumeratePlugins()",
										54000014,
										0,
										"Display name not found in Plug-in Info XML file [" + pid + "]");
					}
				}
			}
			break;

		case 2:
			// Option 2 returns the manager's own instance map, not a copy. Anything the caller
			// adds or removes changes the loaded set directly; getPluginInstances returns a copy
			// instead.
			retPluginIDs = pluginInstances;
			break;

		default:
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"enumeratePlugins()",
							54000014,
							0,
							"Unknown enumeration mode specified. Specified option [" + option + "]");

			// Any option other than 0, 1 or 2 is logged and rejected as INVALID_PARAMETER. Nothing
			// is enumerated, and the end debug line is not written.
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"enumeratePlugins()", 0, 0, "end");

		return retPluginIDs;
	}

	/**
	 * Retrieve attributes from plug-in definition information.
	 *
	 * <pre>
	 * This method retrieves the attributes of a specified key from
	 * plug-in definition information of the specified plug-in.
	 *
	 * The "AllowPlaceInTheEndOfFlow" attribute is optional; if it is missing
	 * or holds an unexpected value, a map with the single key "1" is returned.
	 * </pre>
	 *
	 * @param plugID Plug-in ID.
	 * @param key Attribute Key
	 */
	public Map getPluginAttribute(String plugID, String key) throws PluginManagerException {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getPluginAttribute()", 0, 0, "start");

		// Both the plug-in ID and the attribute key are required. There is no default key, and a
		// null language-style fallback is not attempted.
		if (plugID == null || key == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getPluginAttribute()",
							54000009,
							0, "NULL is specified for required parameters.");
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		Map keys = null;

		try {
			keys = pluginData.getAttribute(plugID, key);

		} catch (PluginManagerUtilityException pmu) {

			// AllowPlaceInTheEndOfFlow is optional
			if (pmu.getType().equals(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND)
					&& key.compareTo("AllowPlaceInTheEndOfFlow") == 0) {
				// A missing AllowPlaceInTheEndOfFlow attribute is treated as if the value 1 were
				// present. Attribute values are carried as map keys with null entry values, the
				// same shape the normalization below and isPluginEnumerable test against.
				keys = new HashMap();
				keys.put("1", null);
			} else {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"getPluginAttribute()",
									54000013,
									0,
									"PluginManagerUtilityException generated while retreiving the attribute of the plug-in. "
											+ "Plug-in ID [" + plugID + "]", pmu);
				}

				// Every other utility failure is reported as SPECIFIED_ATTRIBUTE_NOT_FOUND,
				// whatever the utility exception's type was. That includes a missing attribute for
				// any key other than AllowPlaceInTheEndOfFlow.
				throw new PluginManagerException(ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND,
						"sdipprsc",
						54000013,
						0);
			}
		} catch (Exception ex) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getPluginAttribute()",
							54000005,
							0,
							"An illegal exception generated while retreiving the attribute of the plug-in. "
									+ "Plug-in ID [" + plugID + "]", ex);
			// Non-utility exceptions become FATAL_ERROR. This includes the NullPointerException
			// raised when pluginData has not been built because LOCAL_INIT has not run yet.
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		} catch (Throwable t) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getPluginAttribute()",
							54000005,
							0,
							"A Throwable generated while retreiving the attribute of the plug-in. "
									+ "Plug-in ID [" + plugID + "]", t);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		}

		// Normalize values for AllowPlaceInTheEndOfFlow attribute
		if (key.compareTo("AllowPlaceInTheEndOfFlow") == 0) {
			// After this block the AllowPlaceInTheEndOfFlow result is always exactly one key,
			// either 1 or 0. Examples: null or an empty map becomes {1}; {0} stays {0}; {yes}
			// becomes {1}.
			if (keys == null) {
				keys = new HashMap();
			}
			if (keys.isEmpty()) {
				keys.put("1", null);
			} else if (keys.size() == 1) {
				if (keys.containsKey("1") || keys.containsKey("0")) {
					// Already a valid value
				} else {
					keys.clear();
					keys.put("1", null);
				}
			} else {
				// With more than one value the result is ambiguous, so the default 1 wins even
				// when 0 is among them. Example: {0, 1} becomes {1}. The map from pluginData is
				// cleared and refilled in place rather than replaced.
				keys.clear();
				keys.put("1", null);
			}
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getPluginAttribute()", 0, 0, "end");
		return keys;
	}

	/**
	 * Retrieve the plug-in definition information (UI definition information).
	 *
	 * <pre>
	 * This method retrieves the UI information of the plug-in specified
	 * by the plugin ID.
	 *
	 * If the specified plug-in does not provide UI, a
	 * PluginManagerException is generated.
	 * </pre>
	 */
	public Document getUI(String plugID, String language) throws PluginManagerException {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "getUI()", 0, 0,
				"start");

		// Only the ID is checked. The language is passed through unchecked, including null.
		if (plugID == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUI()",
							54000009,
							0, "null specified for required parameter.");
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		Document doc = null;

		try {
			doc = pluginData.getUI(plugID, language);

		} catch (PluginManagerUtilityException pmu) {
			if (SystemLog.isDebugEnabled()) {
				SystemLog
						.writeDebug(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"getUI()",
								54000013,
								0,
								"PluginManagerUtilityException generated while retreiving the plug-in user interface definition. "
										+ "Plug-in ID [" + plugID + "]", pmu);
			}

			// Any utility failure, whether the plug-in has no UI definition, the ID is unknown or
			// the language file is missing, is reported to the caller as
			// SPECIFIED_UI_NOT_SUPPORTED.
			throw new PluginManagerException(ExceptionType.SPECIFIED_UI_NOT_SUPPORTED,
					"sdipprsc",
					54000013, 0);
		} catch (Exception ex) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUI()",
							54000005,
							0,
							"An illegal exception generated while retreiving the plug-in user interface definition. "
									+ "Plug-in ID [" + plugID + "]", ex);
			// Other failures become FATAL_ERROR. The original cause is only in the log and is not
			// attached to the thrown exception.
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		} catch (Throwable t) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUI()",
							54000005,
							0,
							"A Throwable generated while retreiving the plug-in user interface definition. "
									+ "Plug-in ID [" + plugID + "]", t);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "getUI()", 0, 0,
				"end");

		return doc;
	}

	/**
	 * Retrieve dynamic UI form data.
	 *
	 * <pre>
	 * This method retrieves form data from the specified plug-in through
	 * plug-in User Interface API (DynamicUI).
	 *
	 * If the plug-in does not support this API,
	 * a PluginManagerException is generated.
	 *
	 * Return value is retrieved as a UIData.
	 * </pre>
	 */
	public UIData getUI(String plugId, String screenId, String partsId, String eventId,
			Map fxGroup, Map extraInfo, Map config, Subject subject, String language)
			throws PluginManagerException {

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "getUI()", 0, 0,
				"start");

		if (plugId == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUI()",
							54000009,
							0, "null specified for required parameter.");

			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// An unknown ID yields null here, and null fails the instanceof test below. A plug-in that
		// is not loaded is therefore reported as not supporting DynamicUI, not as not found.
		Object plugIns = pluginInstances.get(plugId);
		UIData ui = null;

		if (plugIns instanceof DynamicUI) {

			DynamicUI dynamicUI = (DynamicUI) plugIns;

			try {
				// The plug-in's own PluginException is re-thrown with its type, component ID,
				// error code and action code copied field by field, so the caller sees the
				// plug-in's classification rather than a manager-level one.
				ui = dynamicUI.getUI(screenId, partsId, eventId, fxGroup, extraInfo, subject,
						language);

			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"getUI()",
									54000013,
									0,
									"PluginException generated while retreiving the plug-in user interface definition. "
											+ "Plug-in ID [" + plugId + "]", kpe);
				}

				throw new PluginManagerException(kpe.getType(), kpe.getComponentID(),
						kpe.getErrorCode(), kpe.getActionCode());

			} catch (Exception ex) {
				// This writeError call takes no Throwable argument, so appendStackTrace folds the
				// full stack trace into the message text.
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"getUI()", 54000005, 0,
						appendStackTrace("An illegal exception generated while retreiving the "
								+ "plug-in user interface definition. " + "Plug-in ID [" + plugId
								+ "]", ex));
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000005, 0);

			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"getUI()", 54000005, 0,
						appendStackTrace("A Throwable generated while retreiving the "
								+ "plug-in user interface definition. " + "Plug-in ID [" + plugId
								+ "]", t));
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000005, 0);
			}
		} else {
			// The specified plug-in does not support DynamicUI function.
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUI()",
							54000010,
							54000011,
							"The specified plug-in does not support DynamicUI function. Plug-in ID ["
									+ plugId + "]");

			// The human-readable message is put into the exception as well as the log, together
			// with the error code 54000010 and the action code 54000011.
			throw new PluginManagerException(
					ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
					"The specified plug-in does not support DynamicUI function. Plug-in ID ["
							+ plugId + "]", "sdipprsc",
					54000010,
					54000011);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "getUI()", 0, 0,
				"end");

		return ui;
	}

	/**
	 * Retrieve initial parameters.
	 *
	 * <pre>
	 * This method retrieves initial parameters from the specified plug-in
	 * through plug-in User Interface API (DynamicUI).
	 * </pre>
	 */
	public ParameterData getInitialParameters(String plugId, Map session, Map fxGroup)
			throws PluginManagerException {

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getInitialParameters()", 0, 0, "start");

		if (plugId == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getInitialParameters()",
							54000009,
							0, "null specified for required parameter.");

			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// As in the dynamic getUI, a missing plug-in falls into the not-supported branch, because
		// null is not an instance of DynamicUI.
		Object plugIns = pluginInstances.get(plugId);
		ParameterData parameterData = null;

		if (plugIns instanceof DynamicUI) {

			DynamicUI dynamicUI = (DynamicUI) plugIns;

			try {
				parameterData = dynamicUI.getInitialParameters(session, fxGroup);
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"getInitialParameters()",
									54000013,
									0,
									"PluginException generated while retreiving the initial parameters. "
											+ "Plug-in ID [" + plugId + "]", kpe);
				}

				// Here the PluginException is wrapped whole through the PluginManagerException
				// constructor, instead of having its fields copied as in getUI and uiEvent.
				throw new PluginManagerException(kpe);
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"getInitialParameters()",
						54000005, 0,
						appendStackTrace("An illegal exception generated while retreiving the "
								+ "initial parameters. " + "Plug-in ID [" + plugId + "]", ex));
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000005, 0);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"getInitialParameters()",
						54000005, 0,
						appendStackTrace(
								"A Throwable generated while retreiving the " + "initial parameters. "
										+ "Plug-in ID [" + plugId + "]", t));
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000005, 0);
			}
		} else {
			// The specified plug-in does not support DynamicUI function.

			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getInitialParameters()",
							54000010,
							54000011,
							"The specified plug-in does not support DynamicUI function. Plug-in ID ["
									+ plugId + "]");

			throw new PluginManagerException(
					ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
					"The specified plug-in does not support DynamicUI function. Plug-in ID ["
							+ plugId + "]", "sdipprsc",
					54000010,
					54000011);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getInitialParameters()", 0, 0, "end");

		return parameterData;
	}

	/**
	 * Run plug-in.
	 *
	 * <pre>
	 * This method runs the specified plug-in.
	 *
	 * If there is no plug-in corresponding to the specified plug-in
	 * ID, or if any processing has failed in the plug-in,
	 * PluginManagerException is generated.
	 * </pre>
	 */
	public ProcessResult execute(String plugID, DocumentHandler doc, Map fxGroup, Map extraInfo,
			Subject actor, int invokeFlag) throws PluginManagerException {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "execute()", 0,
				0, "start");

		OutputPluginInterface plugIns = null;
		// Only plugID, doc and fxGroup are checked. actor may be null and is handed to the plug-in
		// as given.
		if (plugID == null || doc == null || fxGroup == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"execute()",
							54000009,
							0, "null specified for required parameter.");

			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// The cast cannot fail for entries put in the map by loadPlugins, which stores only
		// OutputPluginInterface objects. A null result means the ID was never loaded, or was
		// removed after a failed initialize call.
		if ((plugIns = (OutputPluginInterface) pluginInstances.get(plugID)) == null) {
			// Plug-in specified with "plugID" not found.
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "execute()",
					54000009, 0,
					"The plug-in with plug-in ID [" + plugID + "] not found.");
			throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
					"sdipprsc",
					54000015, 0);
		}

		ProcessResult result = null;

		try {
			// invokeFlag is not passed on; the plug-in always receives 0
			result = plugIns.execute(doc, fxGroup, actor, 0);
		} catch (PluginException kpe) {
			if (SystemLog.isDebugEnabled()) {
				SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
						"execute()",
						54000013,
						0, "The plug-in generated PluginException during execute. "
								+ "Plug-in ID [" + plugID + "]", kpe);
			}

			// The plug-in's PluginException is wrapped and re-thrown as is. Any other exception or
			// error becomes FATAL_ERROR, with the stack trace in the log only.
			throw new PluginManagerException(kpe);
		} catch (Exception ex) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "execute()",
					54000005, 0,
					appendStackTrace(
							"The plug-in generated illegal exception during execute. "
									+ "Plug-in ID [" + plugID + "]", ex));
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "execute()",
					54000005, 0,
					appendStackTrace("The plug-in generated Throwable during execute. "
							+ "Plug-in ID [" + plugID + "]", t));
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "execute()", 0,
				0, "end");

		return result;
	}

	/**
	 * Receive a message from messageBus.
	 *
	 * @param msg
	 *      Message string from messageBus.
	 */
	public void recvMessage(String msg) {
		if (SystemLog.isDebugEnabled()) {
			SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
					"recvMessage()", 0, 0, "start Received message [" + msg + "]");
		}

		// Messages are compared exactly and case-sensitively. The literal is on the left, so a
		// null message matches nothing, and any unknown message is ignored without a log beyond
		// the debug lines.
		if ("START_SERVICE".equals(msg) || "STOP_SERVICE".equals(msg)) {
			// Nothing to do for service start/stop.
		} else if ("LOCAL_INIT".equals(msg)) {
			// LOCAL_INIT must arrive first. It is the only path that loads plug-ins and builds
			// pluginData, and every other message acts on the map it fills. Sending it again
			// reloads everything from scratch.
			localInit();
		} else if ("GLOBAL_INIT".equals(msg)) {
			// GLOBAL_INIT runs phase 2 only on the plug-ins that survived phase 1 of local
			// initialization, and then registers the remaining plug-ins for inter-plug-in
			// communication.
			globalInit();
		} else if ("SHUTDOWN".equals(msg)) {
			// After SHUTDOWN the map is empty and the container is released. Later messages other
			// than LOCAL_INIT find no plug-ins to act on.
			shutdownPlugins();
		} else if ("MAINTENANCE".equals(msg)) {
			// Sent before a maintenance run, so getStatus reports idle and getProgress reports
			// zero until the next execute call starts.
			prepareForMaintenance();
		} else if ("RELOAD".equals(msg)) {
			// RELOAD and RELOAD_LOCAL call initialize with phases 4 and 3. Unlike the two init
			// messages, they keep a plug-in loaded even when that call fails.
			reloadGlobal();
		} else if ("RELOAD_LOCAL".equals(msg)) {
			reloadLocal();
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"recvMessage()", 0, 0, "end");
	}

	/**
	 * Resets the maintenance status and progress.
	 */
	private void prepareForMaintenance() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"prepareForMaintenance()", 0, 0, "start");

		// Resetting here lets the status return to IDLE after an earlier COMPLETE or ERROR;
		// otherwise the last run's outcome stays visible until execute runs again.
		this.executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;
		this.progressCount = 0;

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"prepareForMaintenance()", 0, 0, "end");
	}

	/**
	 * UI event handling.
	 *
	 */
	public EventResult uiEvent(String plugID, String screenID, String partsID, String eventID,
			Map fxGroup, Map newUIDataList, Map config, Subject subject, String language)
			throws PluginManagerException {

		if (SystemLog.isDebugEnabled()) {
			SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
					"uiEvent()", 0, 0, "start " + "Parameters: " + "pluginID [" + plugID + "] "
							+ "screenID:[" + screenID + "] " + "partsID:[" + partsID + "] "
							+ "eventID:[" + eventID + "]");
		}

		OutputPluginInterface plugIns = null;

		// All seven listed arguments must be non-null; subject and language may be null and are
		// forwarded to the plug-in as given.
		if (plugID == null || screenID == null || partsID == null || eventID == null
				|| fxGroup == null || newUIDataList == null || config == null) {

			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "uiEvent()",
					54000009, 0,
					"NULL is specified for required parameters.");

			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// Unlike the DynamicUI calls, a missing plug-in is reported here as
		// SPECIFIED_PLUGIN_NOT_FOUND, because the lookup result is checked for null before any
		// type test.
		if ((plugIns = (OutputPluginInterface) pluginInstances.get(plugID)) == null) {
			// Plug-in specified with "plugID" not found.
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "uiEvent()",
					54000015, 0,
					"The plug-in with plug-in ID [" + plugID + "] not found.");
			throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
					"sdipprsc",
					54000015, 0);
		}

		EventResult result;

		try {
			result = plugIns.uiEvent(screenID, partsID, eventID, fxGroup, newUIDataList, subject,
					language);
		} catch (PluginException kpe) {
			if (SystemLog.isDebugEnabled()) {
				SystemLog
						.writeDebug(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"uiEvent()",
								54000013,
								0,
								"The plug-in generated PluginException during uiEvent. "
										+ "Plug-in ID [" + plugID + "]", kpe);
			}

			throw new PluginManagerException(kpe.getType(), kpe.getComponentID(),
					kpe.getErrorCode(), kpe.getActionCode());
		} catch (Exception ex) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "uiEvent()",
					54000005, 0,
					appendStackTrace("The plug-in generated an illegal exception during uiEvent. "
							+ "Plug-in ID [" + plugID + "]", ex));
			// Non-plug-in failures are reported here as UNEXPECTED_EXCEPTION, where execute and
			// the DynamicUI calls use FATAL_ERROR for the same situation.
			throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
					54000005, 0);
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java", "uiEvent()",
					54000005, 0,
					appendStackTrace("The plug-in generated a Throwable during uiEvent. "
							+ "Plug-in ID [" + plugID + "]", t));
			throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
					54000005, 0);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "uiEvent()", 0,
				0, "end");

		return result;
	}

	/**
	 * Retrieve confirmation message.
	 *
	 * <pre>
	 * This method retrieves confirmation screen text from the specified plug-in.
	 * If the plug-in is not found or fails with an unexpected exception,
	 * an error message text is returned instead.
	 * </pre>
	 */
	public String getConfirmationText(String plugID, Map fxGroup,
			int width, int height, Subject subject, String language)
			throws PluginManagerException {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getConfirmationText()", 0, 0, "start");

		OutputPluginInterface plugins = null;
		String str = null;
		if (plugID == null || fxGroup == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getConfirmationText()",
							54000009,
							0, "NULL is specified for required parameters.");

			str = buildConfirmationText(
					54000013,
					54000023,
					language, fxGroup, width, height, null);
		}

		try {
			// The cast is inside the try, so an object that is not an output plug-in would be
			// logged and leave plugins null, which sends the call to the not-found branch below.
			plugins = (OutputPluginInterface) pluginInstances.get(plugID);
		} catch (ClassCastException ex) {

			// Specified plug-in is not an output plug-in
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getConfirmationText()",
							54000009,
							0, "The specified plug-in is not an output plug-in. Plug-in ID ["
									+ plugID + "]", ex);

		}

		if (plugins != null) {

			try {
				// Only a PluginException from the plug-in reaches the caller as an exception. Any
				// other failure is turned into error text, so the confirmation screen still
				// receives a string to show.
				str = plugins.getConfirmationText(fxGroup, width, height, subject, language);
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"getConfirmationText()",
									54000013,
									0,
									"A plug-in generated PluginException during getConfirmationText. "
											+ "Plug-in ID [" + plugID + "]", kpe);
				}

				throw new PluginManagerException(kpe.getType(), kpe.getComponentID(),
						kpe.getErrorCode(), kpe.getActionCode());

			} catch (Exception ex) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"getConfirmationText()",
								54000005,
								0,
								appendStackTrace("An exception generated while retreiving confirmation "
										+ "text. " + "Plug-in ID [" + plugID + "]", ex));

				// Return an error text instead of the confirmation text
				str = buildConfirmationText(54000013,
						54000023, language, fxGroup,
						width, height, null);

			} catch (Throwable t) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"getConfirmationText()",
								54000005,
								0,
								appendStackTrace("A throwable generated while retreiving confirmation "
										+ "text. " + "Plug-in ID [" + plugID + "]", t));

				// Return an error text instead of the confirmation text
				str = buildConfirmationText(54000013,
						54000023, language, fxGroup,
						width, height, null);

			}

		} else {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"getConfirmationText()",
					54000015, 0,
					"Specified plug-in not found. Plug-in ID [" + plugID + "]");

			// A missing plug-in yields the text for codes 54000022 and 54000023. A failure inside
			// an existing plug-in uses 54000013 instead, so the two cases read differently on
			// screen.
			str = buildConfirmationText(54000022,
					54000023, language, fxGroup,
					width, height, null);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getConfirmationText()", 0, 0, "end");

		return str;
	}

	/**
	 * Retrieve the plug-in UI language definition for the specified language.
	 */
	public Document getUILanguage(String plugID, String lang) throws PluginManagerException {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getUILanguage()", 0, 0, "start");

		Document langDoc = null;

		if (plugID == null) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUILanguage()",
							54000009,
							0, "NULL is specified for required parameters.");

			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		try {
			// The language is passed through as given; only the plug-in ID is checked above.
			langDoc = pluginData.getUILanguage(plugID, lang);
		} catch (PluginManagerUtilityException pmu) {
			if (SystemLog.isDebugEnabled()) {
				SystemLog
						.writeDebug(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"getUILanguage()",
								0,
								0,
								"Failed to retreive plug-in UI language XML. "
										+ "Plug-in ID [" + plugID + "] Specified language [" + lang
										+ "]", pmu);
			}

			// Any utility failure is read as the requested language not being available for this
			// plug-in, and is reported as SPECIFIED_LANGUAGE_NOT_SUPPORTED.
			throw new PluginManagerException(ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED,
					"sdipprsc",
					54000013, 0);

		} catch (Exception ex) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUILanguage()",
							54000005,
							0,
							"Failed to retreive plug-in UI language XML. " + "Plug-in ID ["
									+ plugID + "] Specified language [" + lang + "]", ex);

			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		} catch (Throwable t) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getUILanguage()",
							54000005,
							0,
							"Failed to retreive plug-in UI language XML. " + "Plug-in ID ["
									+ plugID + "] Specified language [" + lang + "]", t);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"getUILanguage()", 0, 0, "end");

		return langDoc;
	}

	/**
	 * Execute system maintenance process.
	 */
	public void execute(int type, Map param) throws MaintenanceException {

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"Maintenance#execute()", 0, 0, "start maintenance");

		// Map is required.
		if (param == null) {
			// Required parameter is missing
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"Maintenance#execute()",
							54000009,
							0, "NULL is specified for required parameters. (Maintenance)");
			throw new MaintenanceException(MaintenanceExceptionType.PARAMETER_ERROR,
					"No parameter specified.");
		}

		// The status moves to PROCESSING only after the parameter check, so a null map leaves the
		// previous status unchanged.
		this.executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;

		try {
			// The initialize and recovery steps do not read the map, yet it must still be
			// non-null. A type matching none of the four constants runs nothing and still ends
			// with status COMPLETE.
			if (type == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
				maintenanceBackup(param);
			} else if (type == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
				maintenanceRestore(param);
			} else if (type == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
				maintenanceInitialize();
			} else if (type == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
				maintenanceRecovery();
			}
		} catch (PluginManagerException pmg) {
			if (SystemLog.isDebugEnabled()) {
				SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
						"Maintenance#execute()",
						54000013,
						0, "PluginManagerException generated.", pmg);
			}
			// Every failure path sets ERROR before throwing. The MaintenanceException carries no
			// cause, so the status and the log are the only record of what went wrong.
			this.executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
			throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
		} catch (Exception ex) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"Maintenance#execute()",
					54000005,
					0, "An unspecified exception generated while processing.", ex);
			this.executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
			throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"Maintenance#execute()",
					54000005,
					0, "A throwable generated while processing.", t);
			this.executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
			throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
		}
		// Reached only when the selected step returned normally, or when no step matched the type.
		this.executeStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"Maintenance#execute()", 0, 0, "end maintenance");
	}

	/**
	 * Returns process progress rate.
	 *
	 * @return Currently the number of running plug-in / number of plug-in = process progress rate %
	 */
	public int getProgress() {
		int retVal = 0;
		// The divisor is the current size of the loaded map. progressCount counts plug-ins
		// processed so far, and in backup and restore only those that support the operation.
		// Example: 3 of 4 gives 0.75 * 100 = 75; 2 of 3 gives about 66.67, which the int cast
		// truncates to 66.
		int pluginCount = this.pluginInstances.size();
		// With no plug-ins loaded, progress stays 0 rather than dividing by zero.
		if (pluginCount != 0) {
			retVal = (int) (((float) progressCount / pluginCount) * 100);
		}
		return retVal;
	}

	/**
	 * In this implemenation, status of the process is represented by one of
	 * MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE, MAINTENANCE_EXECUTE_PROCESSING,
	 * MAINTENANCE_EXECUTE_COMPLETE, and MAINTENANCE_EXECUTE_ERROR.
	 *
	 *
	 * @return Process Status.
	 */
	public int getStatus() {
		// The value is written by the maintenance execute method and reset to IDLE by the
		// MAINTENANCE message.
		return this.executeStatus;
	}

	/**
	 * Start plug-in session.
	 *
	 * Note) This method is not supposed to generate an exceptin even if it may not be
	 * expected behaviour.
	 */
	public void startSession(String sessionID) {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"startSession()", 0, 0, "start");

		// Every plug-in that implements Session gets the call. One plug-in's failure is logged and
		// the loop moves on, so no exception reaches the caller.
		Iterator it = pluginInstances.keySet().iterator();

		String pluginID = null;
		Object plugIns = null;

		while (it.hasNext()) {
			pluginID = (String) it.next();

			plugIns = pluginInstances.get(pluginID);

			// A null entry is only logged. It then fails the Session test below and is skipped
			// like any plug-in without session support.
			if (plugIns == null) {
				// Plug-in not found
				SystemLog
						.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
								"startSession()",
								54000015,
								0, "The plug-in with plug-in ID [" + pluginID + "] not found.");
			}

			Session session = null;

			if (plugIns instanceof Session) {
				session = (Session) plugIns;
			} else {
				continue;
			}

			try {
				session.startSession(sessionID);
			} catch (Exception ex) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"startSession()",
								54000005,
								0,
								"The plug-in generated an illegal exception during startSession. "
										+ "Plug-in ID [" + pluginID + "].",
								ex);
			} catch (Throwable t) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"startSession()",
								54000005,
								0,
								"The plug-in generated a Throwable during startSession. "
										+ "Plug-in ID [" + pluginID + "].",
								t);
			}

		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"startSession()", 0, 0, "end");

	}

	/**
	 * Stop plug-in session.
	 *
	 * Note) This method is not supposed to generate an exceptin even if it may not be
	 * expected behaviour.
	 */
	public void terminateSession(String sessionID) {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"terminateSession()", 0, 0, "start");

		// Mirrors startSession. It calls terminateSession on each Session plug-in, logs failures
		// and continues, and never throws to the caller.
		Iterator it = pluginInstances.keySet().iterator();

		String pluginID = null;
		Object plugIns = null;

		while (it.hasNext()) {
			pluginID = (String) it.next();

			plugIns = pluginInstances.get(pluginID);

			if (plugIns == null) {
				// Plug-in not found
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"terminateSession()",
						54000015, 0,
						"The plug-in with plug-in ID [" + pluginID + "] not found.");
			}

			Session session = null;

			if (plugIns instanceof Session) {
				session = (Session) plugIns;
			} else {
				continue;
			}

			try {
				session.terminateSession(sessionID);
			} catch (Exception ex) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"terminateSession()",
								54000005,
								0,
								"The plug-in generated an illegal exception during startSession. "
										+ "Plug-in ID [" + pluginID + "].",
								ex);
			} catch (Throwable t) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"terminateSession()",
								54000005,
								0,
								"The plug-in generated a Throwable during startSession. "
										+ "Plug-in ID [" + pluginID + "].",
								t);
			}

		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"terminateSession()", 0, 0, "end");

	}

	/**
	 * Has each SyncData plug-in write its synchronization data under the given folder.
	 */
	public void exportSyncData(String folderName) {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"exportSyncData()", 0, 0, "start");

		// The sync folder is xgp.dataPath joined to folderName, with a slash added only when the
		// property lacks one; for example /data and sync give /data/sync. The property must be
		// set, because a null value makes the StringBuffer constructor throw.
		StringBuffer syncDir = new StringBuffer(java.lang.System.getProperty("xgp.dataPath"));
		if (!java.lang.System.getProperty("xgp.dataPath").endsWith("/")) {
			syncDir.append("/");
		}
		syncDir.append(folderName);

		File file = new File(syncDir.toString());
		boolean folder_avail = false;

		// An existing folder is emptied so files from an earlier export do not mix with this one.
		// If emptying fails, that is logged and the export proceeds over whatever remains.
		if (file.exists()) {
			folder_avail = true;
			try {
				FileUtils.cleanDirectory(file);
			} catch (IOException ioe) {

				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"exportSyncData()", 54000009, 0,
						"Failed to delete existing data sync folder but continuing.");
				// Do nothing. Continues data synchronization process.
			}
		} else {
			// If the folder cannot be created, no plug-in is asked to export and the method
			// returns normally.
			folder_avail = file.mkdirs();
			if (!folder_avail) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"exportSyncData()", 54000009, 0,
						"Failed to create data sync folder. Data synchornization not done.");
			}
		}

		if (folder_avail) {
			StringBuffer syncDataDir = new StringBuffer(syncDir.toString());
			if (!syncDir.toString().endsWith("/")) {
				syncDataDir.append("/");
			}

			Iterator it = this.pluginInstances.keySet().iterator();

			String plugID = null;
			Object plugIns = null;

			while (it.hasNext()) {
				plugID = (String) it.next();
				plugIns = pluginInstances.get(plugID);

				if (plugIns instanceof SyncData) {

					// Each plug-in gets its own subfolder named by its ID with a trailing slash.
					// Example: ID out1 under /data/sync gives /data/sync/out1/.
					StringBuffer plugDataDir = new StringBuffer(syncDataDir.toString());
					plugDataDir.append(plugID).append("/");

					file = new File(plugDataDir.toString());
					// A failure to create the subfolder is only logged; the plug-in is still
					// called with that path.
					if (!file.isDirectory()) {
						boolean suc = file.mkdirs();
						if (!suc) {
							SystemLog.writeError("", "sdipprsc",
									"OutputPluginManagerLite.java", "exportSyncData()",
									54000009,
									0, "Failed to create a folder for data synchronization.");
						}
					}

					// One plug-in's export failure is logged at error level and does not stop the
					// others. None of these failures is thrown to the caller.
					try {
						((SyncData) plugIns).exportSyncData(plugDataDir.toString());
					} catch (PluginException kpe) {
						SystemLog.writeError("", "sdipprsc",
								"OutputPluginManagerLite.java", "exportSyncData()",
								54000013,
								0,
								"The plug-in failed to create data for synchronization. Plug-in ID:"
										+ plugID, kpe);
					} catch (Exception ex) {
						SystemLog
								.writeError(
										"",
										"sdipprsc",
										"OutputPluginManagerLite.java",
										"exportSyncData()",
										54000009,
										0,
										"The plug-in generated an exception while generating synchronization data. "
												+ "Plug-in ID [" + plugID + "]", ex);
					} catch (Throwable t) {
						SystemLog
								.writeError(
										"",
										"sdipprsc",
										"OutputPluginManagerLite.java",
										"exportSyncData()",
										54000009,
										0,
										"The plug-in generated a Throwable while generating synchronization data. "
												+ "Plug-in ID [" + plugID + "]", t);
					}
				}
			}
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"exportSyncData()", 0, 0, "end");
	}

	/**
	 * Has each SyncData plug-in read its synchronization data from the given folder.
	 */
	public void importSyncData(String folderName) {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"importSyncData()", 0, 0, "start");

		StringBuffer syncDir = new StringBuffer(java.lang.System.getProperty("xgp.dataPath"));
		if (!java.lang.System.getProperty("xgp.dataPath").endsWith("/")) {
			syncDir.append("/");
		}
		syncDir.append(folderName);

		File file = new File(syncDir.toString());
		// When the sync folder is absent, nothing is imported and no plug-in is called, not even
		// with null.
		if (file.exists()) {
			StringBuffer syncDataDir = new StringBuffer(syncDir.toString());
			if (!syncDir.toString().endsWith("/")) {
				syncDataDir.append("/");
			}

			Iterator it = this.pluginInstances.keySet().iterator();

			String plugID = null;
			Object plugIns = null;

			while (it.hasNext()) {
				plugID = (String) it.next();
				plugIns = pluginInstances.get(plugID);

				if (plugIns instanceof SyncData) {

					StringBuffer plugDataDir = new StringBuffer(syncDataDir.toString());
					plugDataDir.append(plugID).append("/");

					// A plug-in whose subfolder is missing is still called, with null, so it can
					// handle the absence of data itself. This matches the layout written by
					// exportSyncData.
					file = new File(plugDataDir.toString());
					try {
						if (file.isDirectory()) {
							// Specifies a directory to read synchronization data for this plug-in
							((SyncData) plugIns).importSyncData(plugDataDir.toString());
						} else {
							// Specifies null to indicate that no data are available for this
							// plug-in
							((SyncData) plugIns).importSyncData(null);
						}
					} catch (PluginException kpe) {
						SystemLog.writeError("", "sdipprsc",
								"OutputPluginManagerLite.java", "importSyncData()",
								54000013,
								0,
								"The plug-in failed to create data for synchronization. Plug-in ID ["
										+ plugID + "]", kpe);
					} catch (Exception ex) {
						SystemLog
								.writeError(
										"",
										"sdipprsc",
										"OutputPluginManagerLite.java",
										"importSyncData()",
										54000009,
										0,
										"The plug-in generated an exception while generating synchronization data. "
												+ "Plug-in ID [" + plugID + "]", ex);
					} catch (Throwable t) {
						SystemLog
								.writeError(
										"",
										"sdipprsc",
										"OutputPluginManagerLite.java",
										"importSyncData()",
										54000009,
										0,
										"The plug-in generated a Throwable while generating synchronization data. "
												+ "Plug-in ID [" + plugID + "]", t);
					}
				}
			}
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"importSyncData()", 0, 0, "end");
	}

	/**
	 * Deletes the synchronization data folder.
	 */
	public void deleteSyncDataFolder(String folderName) {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"deleteSyncDataFolder()", 0, 0, "start");

		StringBuffer syncDir = new StringBuffer(java.lang.System.getProperty("xgp.dataPath"));
		if (!java.lang.System.getProperty("xgp.dataPath").endsWith("/")) {
			syncDir.append("/");
		}
		syncDir.append(folderName);

		File file = new File(syncDir.toString());
		// Deletion removes the folder and everything under it. A folder that does not exist is not
		// an error, and a failed deletion is only logged.
		if (file.exists()) {
			try {
				FileUtils.deleteDirectory(file);
			} catch (IOException ioe) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"deleteSyncDataFolder()",
								54000009,
								0,
								"Failed to delete the data sync folder.");
			}
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"deleteSyncDataFolder()", 0, 0, "end");

	}

	/**
	 * Returns the UI layout version of a plug-in.
	 *
	 * @param verType 1 for the MFD layout version, 2 for the admin tool layout version
	 * @param plugID ID of the plug-in
	 */
	public String queryVersionToPlugin(int verType, String plugID) throws PluginManagerException {

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"queryVersionToPlugin()", 0, 0, "start");

		if (plugID == null) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"queryVersionToPlugin()",
					54000009, 0,
					"null specified for required parameter.");

			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// Only loaded plug-ins are queried. The version comes from the plug-in's definition
		// metadata through queryUILayoutVersion, not from the plug-in object.
		if (pluginInstances.containsKey(plugID)) {

			String verStr = null;

			try {
				// VERSION_TYPE_MFD_LAYOUT reads the MFD_LayoutVersion tag and
				// VERSION_TYPE_ADMINTOOL_LAYOUT reads AdminTool_LayoutVersion. Any other type is
				// rejected as SPECIFIED_FUNCTION_NOT_SUPPORTED.
				switch (verType) {
				case PluginManagerCommonConstants.VERSION_TYPE_MFD_LAYOUT:

					verStr = queryUILayoutVersion(plugID, "MFD_LayoutVersion");

					break;
				case PluginManagerCommonConstants.VERSION_TYPE_ADMINTOOL_LAYOUT:
					verStr = queryUILayoutVersion(plugID,
							"AdminTool_LayoutVersion");

					break;

				default:
					SystemLog
							.writeError(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"queryVersionToPlugin()",
									54000009,
									0, "Unsupported verion type specified. "
											+ "Version type [" + verType + "]");
					throw new PluginManagerException(
							ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
				}
			} catch (PluginManagerException pme) {
				// This catch also receives the exception thrown by the default branch and the ones
				// from queryUILayoutVersion. It re-throws them unchanged after a debug log, so
				// their types reach the caller intact.
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"queryVersionToPlugin()",
									54000013,
									0,
									"Specified plug-in does not support specified version type. "
											+ "Version type [" + verType + "] " + "plugin ["
											+ plugID + "].", pme);
				}

				throw pme;
			} catch (Exception ex) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"execute()",
								54000005,
								0, "An exception generated while querying plugin [" + plugID + "].",
								ex);
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000005, 0);
			} catch (Throwable t) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"execute()",
								54000005,
								0, "A Throwable generated while querying plugin [" + plugID + "].",
								t);
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000005, 0);
			}

			// A null version from the metadata is reported as INVALID_RETURN_VALUE instead of
			// being returned.
			if (verStr == null) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"execute()",
								54000008,
								0, "The plug-in did not return version. Result object is null. "
										+ "Plug-in ID [" + plugID + "]");
				throw new PluginManagerException(ExceptionType.INVALID_RETURN_VALUE,
						"sdipprsc",
						54000008, 0);
			}

			SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
					"queryVersionToPlugin()", 0, 0, "end");

			return verStr;
		}

		// Specified plug-in not found.
		SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
				"queryVersionToPlugin()",
				54000015, 0,
				"Specified plug-in not found. Plug-in ID [" + plugID + "]");
		// Reached for a plug-in that was never loaded, or that was removed after a failed
		// initialization.
		throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
				"sdipprsc", 54000021, 0);
	}

	/**
	 * Export synchronization data.
	 *
	 * <pre>
	 * Call exportSyncData() of each plug-in, and instruct output plug-ins to write data required
	 * for synchronization under the specified folder.
	 *
	 * </pre>
	 *
	 * @param folderName
	 *      Name of the folder under which synchronization data are stored.
	 */
	public static void exportSynchronizationData(String folderName) {

		DataSynchronizer om = null;

		try {
			// Works on whatever object is registered as OutputPluginManager, which need not be the
			// object this static method belongs to. A failure to obtain it, or a failed cast, is
			// caught as a Throwable and logged, and the export is skipped.
			om = (DataSynchronizer) InstanceProvider.getInstance("OutputPluginManager");
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"exportSynchronizationData()",
					54000009,
					0, "Failed to retrieve instance.", t);
			t.printStackTrace();
		}

		if (om != null) {
			try {
				// Nothing is thrown to the caller. Failures are logged and also printed to
				// standard error.
				om.exportSyncData(folderName);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"exportSynchronizationData()",
						54000018,
						0, "Failed to create the synchronous data.", t);
				t.printStackTrace();
			}
		}
	}

	/**
	 * Import synchronization data.
	 *
	 * <pre>
	 * Call importSyncData() of each plug-in, and read data for synchronization
	 * created in exportSynchronizationData().
	 *
	 * After the import process is finished,
	 * delete a format folder for synchronization.
	 * </pre>
	 *
	 * @param folderName
	 *      Name of the format folder for synchronization, specified
	 *      in the same parameter as exportSynchronizationData().
	 */
	public static void importSynchronizationData(String folderName) {

		DataSynchronizer om = null;

		try {
			om = (DataSynchronizer) InstanceProvider.getInstance("OutputPluginManager");
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"importSynchronizationData()",
					54000009,
					0, "Failed to retrieve instance.", t);
			t.printStackTrace();
		}

		if (om != null) {
			try {
				// The sync folder is deleted only after importSyncData returns normally. Because
				// importSyncData logs each plug-in's failure itself, the folder is usually removed
				// even when some plug-ins failed to import.
				om.importSyncData(folderName);
				om.deleteSyncDataFolder(folderName);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"importSynchronizationData()",
						54000018,
						0, "Failed to import the synchronous data.", t);
				t.printStackTrace();
			}
		}
	}

	/**
	 * Delete synchronous data folder.
	 *
	 * @param folderName
	 *      Name of the format folder for synchronization, specified
	 *      in the same parameter as exportSynchronizationData().
	 */
	public static void deleteSynchronizationDataFolder(String folderName) {

		DataSynchronizer om = null;

		try {
			om = (DataSynchronizer) InstanceProvider.getInstance("OutputPluginManager");
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"deleteSynchronizationDataFolder()",
					54000009, 0,
					"Failed to retrieve instance.", t);
			t.printStackTrace();
		}

		if (om != null) {
			try {
				// Like the other static helpers, this swallows every failure after logging it, so
				// callers get no signal that the folder may still exist.
				om.deleteSyncDataFolder(folderName);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"deleteSynchronizationDataFolder()",
						54000009, 0,
						"Failed to delete the synchronous data.", t);
				t.printStackTrace();
			}
		}
	}

	/**
	 * Retrieve all the plug-in instances.
	 *
	 * @return Map object that contains all plug-in instances.
	 *
	 * @throws PluginHandlerException
	 */
	public Map getPluginInstances() throws PluginHandlerException {
		Map instances = null;
		try {
			// The result is a new map, so callers can iterate or change it without affecting the
			// loaded set, unlike enumeratePlugins(2). The plug-in objects themselves are shared,
			// not copied.
			instances = new HashMap(pluginInstances);
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"getPluginInstances()",
					54000014, 0,
					"Failed to retrieve the plug-in list.", t);

			throw new PluginHandlerException(PluginHandlerExceptionType.UNKNOWN_ERROR);
		}
		return instances;
	}

	/**
	 * Get instance of indicated plug-in.
	 *
	 * @param pluginID ID of the plug-in whose instance should be retrieved
	 * @return instance of plug-in specified with pluginID if it is available. null otherwise.
	 */
	public Object getPluginInstance(String pluginID) {
		Object plugIn = null;
		// Returns null both for a null ID and for an ID that is not loaded; callers cannot tell
		// the two apart.
		if (pluginID != null && pluginInstances.containsKey(pluginID)) {
			plugIn = pluginInstances.get(pluginID);
		}
		return plugIn;
	}

	/**
	 * Returns version of plug-in UI user interface.
	 *
	 * @param plugID ID of the plug-in
	 * @param aTagName
	 *            Tag name ofUILayoutVersion to be retrieved. TagName needs to be
	 *            "AdminTool_LayoutVersion" or "MFD_LayoutVersion".
	 * @return Version of plug-in UI user interface
	 * @throws PluginManagerException
	 */
	private String queryUILayoutVersion(String plugID, String aTagName)
			throws PluginManagerException {

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"queryUILayoutVersion()", 0, 0, "start");

		String ret = null;

		try {
			// The tag is looked up in the plug-in's UI metadata held by pluginData; the plug-in
			// object is never called.
			ret = pluginData.getPluginUIMetadata(plugID, aTagName);

		} catch (PluginManagerUtilityException pmu) {

			// A missing tag is turned into SPECIFIED_DATA_NOT_FOUND without a log entry here;
			// queryVersionToPlugin logs it at debug level before re-throwing.
			if (pmu.getType().equals(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND)) {
				throw new PluginManagerException(ExceptionType.SPECIFIED_DATA_NOT_FOUND);
			}

			SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
					"queryUILayoutVersion()",
					54000013,
					0, "PluginManagerUtilityException generated while querying version. "
							+ "Plug-in ID [" + plugID + "]", pmu);

			// Every other utility failure becomes FATAL_ERROR with no component or error code
			// attached.
			throw new PluginManagerException(ExceptionType.FATAL_ERROR);
		} catch (Exception ex) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"queryUILayoutVersion()",
					54000005, 0,
					"An illegal exception generated while querying version. " + "Plug-in ID ["
							+ plugID + "]", ex);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		} catch (Throwable t) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"queryUILayoutVersion()",
					54000005, 0,
					"A Throwable generated while querying version. " + "Plug-in ID [" + plugID
							+ "]", t);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000005, 0);
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"queryUILayoutVersion()", 0, 0, "end");

		return ret;
	}

	/**
	 * Loading plug-ins and initialization process at local initialization.
	 */
	private void localInit() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "localInit()",
				0, "start");

		//
		// Load the plug-in classes
		//
		loadPlugins();

		// Display names are registered right after loading and before the phase 1 loop. The stored
		// names therefore include plug-ins that the loop then removes for failing initialization.
		initDisplayNames();

		Iterator it = pluginInstances.keySet().iterator();
		// Phase 1 is passed to every plug-in's initialize here. globalInit, reloadLocal and
		// reloadGlobal pass 2, 3 and 4.
		int initPhase = 1;
		String plugID;
		Object plugIns;
		boolean isSuccess;

		while (it.hasNext()) {
			// isSuccess is reset on every pass, so an exception leaves it false and the plug-in
			// counts as failed.
			isSuccess = false;
			plugID = (String) it.next();
			plugIns = pluginInstances.get(plugID);
			try {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc",
							"OutputPluginManagerLite.java", "localInit()", 0, 0,
							"Initializing plug-in [" + plugID + "]");
				}

				isSuccess = ((OutputPluginInterface) plugIns).initialize(initPhase);
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc",
							"OutputPluginManagerLite.java", "localInit()", 0, 0,
							"The plug-in generated exception during initializeLocal. "
									+ "Plug-in ID [" + plugID + "]", kpe);
				}
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"localInit()",
						54000005, 0,
						"The plug-in generated an illegal exception during initializeLocal. "
								+ "Plug-in ID [" + plugID + "]", ex);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"localInit()",
						54000005, 0,
						"The plug-in generated a Throwable during initializeLocal. "
								+ "Plug-in ID [" + plugID + "]", t);
			}

			if (isSuccess) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"localInit()", 0, 0,
							"Successfully initialize(local) plugin. " + "PluginID [" + plugID + "]");
				}
			} else {
				// Removing through the iterator lets the HashMap shrink while it is being walked.
				// Calling remove on the map here would make the next iterator step throw
				// ConcurrentModificationException.
				it.remove();
				if (SystemLog.isDebugEnabled()) {
					SystemLog
							.writeDebug(
									"",
									"sdipprsc",
									"OutputPluginManagerLite.java",
									"localInit()",
									0,
									0,
									"Failed to initialize(local) plugin. Removing it from available plug-in list. ["
											+ plugID + "]");
				}
			}
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "localInit()",
				0, 0, "end");
	}

	/**
	 * Performs initialization process at the time of global initialization.
	 *
	 */
	private void globalInit() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "globalInit()",
				0, "start");

		Iterator it = pluginInstances.keySet().iterator();
		int initPhase = 2;
		String plugID;
		boolean isSuccess;

		while (it.hasNext()) {
			isSuccess = false;
			plugID = (String) it.next();

			try {
				// Phase 2 is applied only to plug-ins still in the map after local initialization.
				// A ClassCastException or any other failure counts as failure.
				isSuccess = ((OutputPluginInterface) pluginInstances.get(plugID))
						.initialize(initPhase);
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"globalInit()",
							54000013,
							0,
							"The plug-in generated PluginException during initializeGlobal. "
									+ "Plug-in ID [" + plugID + "]", kpe);
				}

			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"globalInit()", 54000005, 0,
						"The plug-in generated an illegal exception during initializeGlobal. "
								+ "Plug-in ID [" + plugID + "]", ex);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"globalInit()", 54000005, 0,
						"The plug-in generated a Throwable during initializeGlobal. "
								+ "Plug-in ID [" + plugID + "]", t);
			}

			if (isSuccess) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"globalInit()", 0, 0,
							"Successfully initialize(global) plugin. " + "PluginID [" + plugID + "]");
				}
			} else {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"globalInit()", 0, 0,
							"Failed to initialize(global) plugin. Removing from available plug-in list. "
									+ "PluginID [" + plugID + "]");
				}
				// A plug-in that fails phase 2 is dropped and comes back only with a new
				// LOCAL_INIT, which reloads everything.
				it.remove();
			}
		}

		// Registers the remaining plug-ins for inter-plugin communication
		try {
			// Registration runs after pruning and receives the manager's own map, so only plug-ins
			// that passed both phases are offered to other plug-ins. A registration failure is
			// logged only as a warning.
			PluginCommunication.setAvailablePlugins(pluginInstances, PluginCommunication.TYPE_OUTPUT, "OutputPluginManager");
		} catch (PluginException kpe) {
			SystemLog.writeWarning("", "sdipprsc", "OutputPluginManagerLite.java",
					"initializeGlobal()", 0,
					"Failed to register plug-ins for inter-plugin communication.");
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "globalInit()",
				0, 0, "end");
	}

	/**
	 * Performs a local reload for plug-in.
	 */
	private void reloadLocal() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "reloadLocal()",
				0, 0, "start");

		// Display names are rebuilt before the phase 3 call, replacing all stored names with those
		// of the currently loaded plug-ins.
		initDisplayNames();

		boolean isSuccess = false;
		String plugID;
		Object plugIns;
		Iterator it = pluginInstances.keySet().iterator();

		while (it.hasNext()) {
			isSuccess = false;
			plugID = (String) it.next();
			plugIns = pluginInstances.get(plugID);
			try {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadLocal()", 0, 0, "Performing reloadLocal. " + "Plug-in ["
									+ plugID + "]");
				}

				// Failure of phase 3 is logged only; the plug-in stays in the map and remains
				// callable.
				isSuccess = ((OutputPluginInterface) plugIns)
						.initialize(3);
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadLocal()",
							54000013,
							0,
							"The plug-in generated exception during reloadLocal. " + "Plug-in ID ["
									+ plugID + "]", kpe);
				}
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"reloadLocal()",
						54000005, 0,
						"The plug-in generated an illegal exception during reloadLocal. "
								+ "Plug-in ID [" + plugID + "]", ex);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"reloadLocal()",
						54000005, 0,
						"The plug-in generated a Throwable during reloadLocal. " + "Plug-in ID ["
								+ plugID + "]", t);
			}

			if (isSuccess) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadLocal()", 0, 0,
							"Successfully reloadLocal. " + "PluginID [" + plugID + "]");
				}
			} else {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadLocal()", 0, 0,
							"Failed to reloadLocal. " + "Plugin. [" + plugID + "]");
				}
			}
		}
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "reloadLocal()",
				0, 0, "end");
	}

	/**
	 * Performs a global reload for plug-in.
	 */
	private void reloadGlobal() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"reloadGlobal()", 0, 0, "start");
		boolean isSuccess = false;
		String plugID;
		Object plugIns;
		Iterator it = pluginInstances.keySet().iterator();

		while (it.hasNext()) {
			isSuccess = false;
			plugID = (String) it.next();
			plugIns = pluginInstances.get(plugID);
			try {
				// Phase 4 is used here. Failures are logged and the plug-in stays loaded, and
				// unlike reloadLocal, display names are not rebuilt.
				isSuccess = ((OutputPluginInterface) plugIns)
						.initialize(4);
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadGlobal()",
							54000013,
							0,
							"The plug-in generated PluginException during reloadGlobal. "
									+ "Plug-in ID [" + plugID + "]", kpe);
				}
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"reloadGlobal()", 54000005,
						0,
						"The plug-in generated an illegal exception during reloadGlobal. "
								+ "Plug-in ID [" + plugID + "]", ex);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"reloadGlobal()", 54000005,
						0, "The plug-in generated a Throwable during reloadGlobal. "
								+ "Plug-in ID [" + plugID + "]", t);
			}

			if (isSuccess) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadGlobal()", 0, 0,
							"Successfully reloadGlobal plugin. " + "PluginID [" + plugID + "]");
				}

			} else {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"reloadGlobal()", 0, 0,
							"Failed to reloadGlobal. " + "PluginID [" + plugID + "]");
				}
			}
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"reloadGlobal()", 0, 0, "end");
	}

	/**
	 * Shuts down plug-in at the time of shutdown processing.
	 */
	private void shutdownPlugins() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "shutdown()",
				0, 0, "start");

		Iterator it = pluginInstances.keySet().iterator();
		String plugID;
		Object plugIns;

		while (it.hasNext()) {
			plugID = (String) it.next();
			plugIns = pluginInstances.get(plugID);

			// Every plug-in is asked to shut down even when an earlier one threw; each failure is
			// logged and the loop continues.
			try {
				((OutputPluginInterface) plugIns).shutdown();
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"shutdown()", 54000005, 0,
						"The plug-in generated an exception during shutdown. " + "Plug-in ID ["
								+ plugID + "]", ex);
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"shutdown()", 54000005, 0,
						"The plug-in generated a Throwable during shutdown. " + "Plug-in ID ["
								+ plugID + "]", t);
			}

		}

		// Unload the plug-ins
		if (this.pluginInstances != null) {
			// Clearing the map makes every lookup method report plug-ins as missing until the next
			// LOCAL_INIT loads them again.
			this.pluginInstances.clear();
		}

		if (this.pluginContainer != null) {
			// Shutdown destroys the container, while a reload through loadPlugins calls unload on
			// the old one. The field is set to null in both cases, so neither call runs twice on
			// the same container.
			this.pluginContainer.destroy();
			this.pluginContainer = null;
		}

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
				"unloadPlugin()", 0, 0, "Output plug-ins unloaded");

		SystemLog.writeInfo("", "sdipprsc", "OutputPluginManagerLite.java", "shutdown()", 0,
				0, "Shutting down");

		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "shutdown()",
				0, 0, "end");
	}

	/**
	 * Execute backup process.
	 *
	 * This method does the following.
	 * <ul>
	 * <li>Create base folder to backup plug-ins to.
	 * <li>Create a folder for each plug-in, named after the plug-in ID.
	 * <li>Pass this folder's path name to the plug-in's backup() to produce backup files.
	 * <li>Create a backup zip file.
	 * <li>Delete the base folder.
	 * </ul>
	 */
	private void maintenanceBackup(Map params) throws PluginManagerException {

		// Backup data destination file path is required
		if (!params.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) {
			// Parameter key missing.
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceBackup()",
					54000009, 0,
					"Required parameter not found.");
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// If the path value is null, an exeption is generated.
		String destPath = (String) params.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
		if (destPath == null) {
			// Parameter missing
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceBackup()",
					54000009, 0,
					"Required parameter not found.");
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// Each run gets its own base folder ending with the value from DateHandler.getUTC(). With
		// xgp.dataPath /data, plug-ins write under /data/OutputPluginManager/, then that value,
		// then OutputPlugins/ID/.
		String baseDirPath = getBackupFolderPath();

		StringBuffer backupFolder = new StringBuffer(baseDirPath);
		if (!baseDirPath.endsWith("/")) {
			backupFolder.append("/");
		}
		backupFolder.append("OutputPlugins").append("/");

		File backupDir = new File(backupFolder.toString());

		if (!backupDir.isDirectory()) {
			boolean suc = backupDir.mkdirs();
			if (!suc) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"maintenanceBackup()",
						54000009, 0,
						"Failed to create temporary folder for backup.");

				// Remove base folder
				try {
					// When the OutputPlugins folder cannot be created, the whole base folder is
					// removed so no half-built tree remains; errors from the removal are ignored.
					FileUtils.deleteDirectory(new File(baseDirPath));
				} catch (IOException ioe) {
					// do nothing
				}

				throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
						54000009, 0);
			}
		}

		// progressCount restarts at zero and grows by one for each plug-in that performed a
		// backup. getProgress reports it against the loaded count.
		progressCount = 0;

		boolean isNoSupport;

		if (!backupFolder.toString().endsWith("/")) {
			backupFolder.append("/");
		}

		Iterator it = this.pluginInstances.keySet().iterator();

		String plugID = null;

		while (it.hasNext()) {
			isNoSupport = false;
			plugID = (String) it.next();

			StringBuffer plugInBackupDir = new StringBuffer(backupFolder.toString());
			plugInBackupDir.append(plugID).append("/");

			backupDir = new File(plugInBackupDir.toString());

			if (!backupDir.isDirectory()) {
				boolean suc = backupDir.mkdirs();
				if (!suc) {
					SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
							"maintenanceBackup()",
							54000009,
							0, "Failed to create base backup folder.");
					throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
							54000009,
							0);
				}
			}

			// The plug-in receives its own folder path with a trailing slash and is expected to
			// write its backup files there.
			try {
				((OutputPluginInterface) pluginInstances.get(plugID)).backup(plugInBackupDir
						.toString());
			} catch (PluginException kpe) {
				// A plug-in that reports SPECIFIED_FUNCTION_NOT_SUPPORTED is skipped quietly and
				// not counted in progress. Its folder has already been created at this point.
				if (kpe.getType().equals(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)) {
					isNoSupport = true;
				} else {
					if (SystemLog.isDebugEnabled()) {
						SystemLog.writeDebug("", "sdipprsc",
								"OutputPluginManagerLite.java", "maintenanceBackup()",
								54000013,
								0, " The plug-in generated an exception during maintenance. "
										+ "Plug-in ID [" + plugID + "]", kpe);
					}

					// Remove base folder
					try {
						FileUtils.deleteDirectory(new File(baseDirPath));
					} catch (IOException ioe) {
						// do nothing
					}

					// Any other plug-in failure aborts the whole backup: remaining plug-ins are
					// not called, the base folder is deleted and no zip file is written.
					throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
							54000013,
							0);
				}

			} catch (Exception ex) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"maintenanceBackup()",
								54000005,
								0, "The plug-in generated an exception during maintenance. "
										+ "Plug-in ID [" + plugID + "]", ex);
				// Remove base folder
				try {
					FileUtils.deleteDirectory(new File(baseDirPath));
				} catch (IOException ioe) {
					// do nothing
				}
				throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
						"sdipprsc",
						54000005, 0);

			} catch (Throwable t) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"maintenanceBackup()",
								54000005,
								0, "The plug-in generated a Throwable during maintenance. "
										+ "Plug-in ID [" + plugID + "]", t);
				// Remove base folder
				try {
					FileUtils.deleteDirectory(new File(baseDirPath));
				} catch (IOException ioe) {
					// do nothing
				}
				throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
						"sdipprsc",
						54000005, 0);
			}

			if (!isNoSupport) {
				progressCount++;
			}

		}

		// Create a backup data file
		try {
			// The zip is built from the whole base folder, and maintenanceRestore relies on
			// expanding it back into a base folder with the same OutputPlugins/ID layout.
			ZipUtility.makeZip(baseDirPath, destPath, true);
		} catch (NullPointerException npe) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceBackup()",
					54000013, 0,
					"NullPointerException. Failed to create backup data.", npe);
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000013, 0);

		} catch (ZipException ze) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceBackup()",
					54000013, 0,
					"ZipException. Failed to create backup data.", ze);
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000013, 0);
		} finally {
			// Remove base folder
			try {
				// The finally block removes the temporary tree whether zipping succeeded or
				// failed, so only the file at destPath is left behind.
				FileUtils.deleteDirectory(new File(baseDirPath));
			} catch (IOException ioe) {
				// do nothing
			}
		}
	}

	/**
	 * Execute restore process.
	 *
	 * The backup zip is expanded into a temporary folder, which is removed
	 * after the process is finished. Nothing is done if the backup file does not exist.
	 */
	private void maintenanceRestore(Map params) throws PluginManagerException {

		// Backup data file path is required
		if (!params.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) {
			// Parameter key missing.
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceRestore()",
					54000009, 0,
					"Required parameter not found.");
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		// If the path value is null, an exeption is generated.
		String destPath = (String) params.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
		if (destPath == null) {
			// Parameter missing
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceRestore()",
					54000009, 0,
					"Required parameter not found.");
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000009, 0);
		}

		File destFile = new File(destPath);
		// A missing backup file means there is nothing to restore. No plug-in is called, and
		// execute still reports COMPLETE.
		if (!destFile.exists()) {
			return;
		}

		// A fresh base folder is computed, separate from the one used at backup time, because it
		// ends with a new value from DateHandler.getUTC().
		String baseDirPath = getBackupFolderPath();

		StringBuffer restorePath = new StringBuffer(baseDirPath);
		if (!baseDirPath.endsWith("/")) {
			restorePath.append("/");
		}
		restorePath.append("OutputPlugins").append("/");

		// Expand the zip that was created during backup into this folder.
		try {
			// Expanding into the base folder is expected to recreate OutputPlugins/ID/ beneath it,
			// the layout maintenanceBackup wrote before zipping.
			ZipUtility.unzip(baseDirPath, destPath);
		} catch (NullPointerException npe) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceRestore()",
					54000013, 0,
					"NullPointerException. Failed to expand backup data.", npe);
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000013, 0);

		} catch (ZipException ze) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceRestore()",
					54000013, 0,
					"ZipException. Failed to expand backup data.", ze);
			throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc",
					54000013, 0);
		}

		progressCount = 0;
		boolean isNoSupport;

		if (!restorePath.toString().endsWith("/")) {
			restorePath.append("/");
		}

		Iterator it = this.pluginInstances.keySet().iterator();
		String plugID = null;

		while (it.hasNext()) {
			isNoSupport = false;
			plugID = (String) it.next();

			StringBuffer plugInRestoreDir = new StringBuffer(restorePath.toString());
			plugInRestoreDir.append(plugID).append("/");

			try {

				File file = new File(plugInRestoreDir.toString());

				if (file.isDirectory()) {
					// Specifies a directory to read backup data for this plug-in
					((OutputPluginInterface) pluginInstances.get(plugID)).restore(plugInRestoreDir
							.toString());
				} else {
					// Specifies null to indicate that no data are available for this plug-in
					((OutputPluginInterface) pluginInstances.get(plugID)).restore(null);
				}

			} catch (PluginException kpe) {
				// As with backup, not-supported is tolerated and not counted. Any other failure
				// deletes the expanded tree and aborts before the remaining plug-ins are called.
				if (kpe.getType().equals(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)) {
					isNoSupport = true;
				} else {
					if (SystemLog.isDebugEnabled()) {
						SystemLog.writeDebug(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"maintenanceRestore()",
								0,
								0,
								"The plug-in generated an exception while performing restore. "
										+ "Plug-in ID [" + plugID + "]", kpe);
					}
					// Remove base folder
					try {
						FileUtils.deleteDirectory(new File(baseDirPath));
					} catch (IOException ioe) {
						// do nothing
					}
					throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
							54000013,
							0);

				}

			} catch (Exception ex) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"maintenanceRestore()",
								54000005,
								0, "The plug-in generated an illegal exception while performing restore. "
										+ "Plug-in ID [" + plugID + "]", ex);
				// Remove base folder
				try {
					FileUtils.deleteDirectory(new File(baseDirPath));
				} catch (IOException ioe) {
					// do nothing
				}
				throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
						"sdipprsc",
						54000005, 0);

			} catch (Throwable t) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"maintenanceRestore()",
								54000005,
								0, "The plug-in generated a Throwable while performing restore. "
										+ "Plug-in ID [" + plugID + "]", t);
				// Remove base folder
				try {
					FileUtils.deleteDirectory(new File(baseDirPath));
				} catch (IOException ioe) {
					// do nothing
				}
				throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
						"sdipprsc",
						54000005, 0);

			}
			if (!isNoSupport) {
				progressCount++;
			}

		}

		try {
			// The expanded tree is removed once every plug-in has been restored; errors from the
			// removal are ignored.
			FileUtils.deleteDirectory(new File(baseDirPath));
		} catch (IOException ioe) {
			// do nothing
		}
	}

	/**
	 * Asks every loaded plug-in to reset its settings without stopping at the first failure. Each
	 * failure sets a flag, progress counts every plug-in attempted, and one FATAL_ERROR is thrown
	 * after the loop if any failed. Example: with three plug-ins where the second fails, all three
	 * are called, progress reaches 100, and then the exception is thrown.
	 */
	private void maintenanceInitialize() throws PluginManagerException {

		progressCount = 0;

		boolean isPdlFailedError = false;

		Iterator it = pluginInstances.keySet().iterator();

		String plugID = null;

		while (it.hasNext()) {
			plugID = (String) it.next();

			try {
				((OutputPluginInterface) pluginInstances.get(plugID)).initializeSettings();
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"maintenanceInitialize()", 0, 0,
							"The plug-in generated an exception during maintenance. "
									+ "Plug-in ID [" + plugID + "]", kpe);
				}
				isPdlFailedError = true;
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"maintenanceInitialize()",
						54000005, 0,
						"The plug-in generated an exception during maintenance. "
								+ "Plug-in ID [" + plugID + "]", ex);
				isPdlFailedError = true;
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"maintenanceInitialize()",
						54000005, 0,
						"The plug-in generated a Throwable during maintenance. "
								+ "Plug-in ID [" + plugID + "]", t);
				isPdlFailedError = true;
			}

			// Counted whether or not the call succeeded, so progress reaches the full plug-in
			// count even in a run that ends with an error.
			progressCount++;
		}

		if (isPdlFailedError) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceInitialize()",
					54000013, 0,
					"More than one PDL failed to initialize settings.");
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000013, 0);
		}

	}

	/**
	 * Runs recovery on every loaded plug-in with the same pattern as maintenanceInitialize: call
	 * all of them, count each one, and throw a single FATAL_ERROR at the end if any failed.
	 */
	private void maintenanceRecovery() throws PluginManagerException {

		progressCount = 0;

		boolean isPdlFailedError = false;

		Iterator it = pluginInstances.keySet().iterator();
		String plugID = null;

		while (it.hasNext()) {
			plugID = (String) it.next();

			try {
				((OutputPluginInterface) pluginInstances.get(plugID)).recovery();
			} catch (PluginException kpe) {
				if (SystemLog.isDebugEnabled()) {
					SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java",
							"maintenanceRecovery()", 0, 0,
							"The plug-in generated an exception during maintenance. "
									+ "Plug-in ID [" + plugID + "]", kpe);
				}
				isPdlFailedError = true;
			} catch (Exception ex) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"maintenanceRecovery()",
						54000005, 0,
						"The plug-in generated an exception during maintenance. "
								+ "Plug-in ID [" + plugID + "]", ex);
				isPdlFailedError = true;
			} catch (Throwable t) {
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"maintenanceRecovery()",
						54000005, 0,
						"The plug-in generated a Throwable during maintenance. "
								+ "Plug-in ID [" + plugID + "]", t);
				isPdlFailedError = true;
			}

			progressCount++;
		}

		if (isPdlFailedError) {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"maintenanceRecovery()",
					54000013, 0,
					"More than one PDL failed to perform recovery process");
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc",
					54000013, 0);
		}
	}

	/**
	 * Builds the path of the base folder for backup.
	 *
	 * @return Base folder for backup.
	 */
	private static String getBackupFolderPath() {

		// Requires xgp.dataPath. The result always ends with a slash; for example /data gives
		// /data/OutputPluginManager/, followed by the DateHandler.getUTC() value and a slash.
		String basePath = java.lang.System.getProperty("xgp.dataPath");
		StringBuffer buf = new StringBuffer(basePath);
		if (!basePath.endsWith("/")) {
			buf.append("/");
		}
		buf.append("OutputPluginManager").append("/")
				.append(DateHandler.getUTC()).append("/");

		return buf.toString();
	}

	/**
	 * Locates and builds the error message according to given parameters.
	 *
	 * @param errorID
	 * @param actionID
	 * @param language
	 * @param info
	 * @param width
	 * @param height
	 * @param res
	 * @return String message built to be displayed on confirmation screen
	 */
	private static String buildConfirmationText(int errorID, int actionID, String language,
			Map info, int width, int height, ResourceBundle res) {

		String errorMessage = null;
		String actionMessage = null;

		// Messages come from the sdipprsc resource bundle, keyed by the decimal code; error
		// 54000022 looks up key 54000022. ResourceBundle.getString throws MissingResourceException
		// when a key is absent.
		ResourceBundle defaultBundle = ResourceMapper.getResourceBundle("sdipprsc", language);

		if (defaultBundle != null) {
			errorMessage = defaultBundle.getString(Integer.toString(errorID));
			actionMessage = defaultBundle.getString(Integer.toString(actionID));
		} else {
			// Without a bundle for the language, fixed English text embedding both codes is used,
			// for example "An error has occurred. [54000022] [54000023]".
			errorMessage = "An error has occurred. [" + errorID + "] [" + actionID + "]";
			actionMessage = "Please contact the administrator.";
		}

		StringBuffer tmpStrBuf = new StringBuffer(errorMessage);
		tmpStrBuf.append("\n");
		tmpStrBuf.append(actionMessage);

		String confirmMsg = null;

		// Formatting applies only when the info map carries @FontSize. FormatText fits the text to
		// width and height. If creating it fails, or addLine reports that the text did not fit,
		// the plain two-line text is returned instead.
		if (info.containsKey("@FontSize")) {
			String tmpStr = (String) info.get("@FontSize");
			FormatText form = null;
			try {
				form = FormatText.getInstance(width, height, tmpStr);
			} catch (PluginException e) {
				e.printStackTrace();
			}
			if ((form != null) && (form.addLine(tmpStrBuf.toString()) == true)) {
				confirmMsg = form.getText();
			}
		}
		if (confirmMsg == null) {
			// Use original
			confirmMsg = tmpStrBuf.toString();
		}
		return confirmMsg;
	}

	/**
	 * Determine whether a plug-in meets the condition passed in via enumeratePlugins().
	 *
	 * @param enumerationOption
	 * @param pluginID
	 * @return false if option 1 is given and the plug-in's "AdminConfigurable" attribute is
	 *         "false", true otherwise.
	 */
	private boolean isPluginEnumerable(int enumerationOption, String pluginID) {

		boolean isEnumerable = true;
		Map attribute;

		switch (enumerationOption) {
		// Only option 1 filters. A plug-in is hidden only when AdminConfigurable resolves to
		// exactly one value, false. Examples: {false} hides it; {true}, {false, true} and a failed
		// lookup all keep it listed.
		case 1:
			isEnumerable = true;
			attribute = null;
			// Every failure to read the attribute is swallowed, so the attribute stays null and
			// the plug-in remains listed.
			try {
				attribute = pluginData.getAttribute(pluginID,
						"AdminConfigurable");
			} catch (PluginManagerUtilityException pmu) {
				// attribute stays null
			} catch (Exception ex) {
				// attribute stays null
			} catch (Throwable t) {
				// attribute stays null
			}

			if (attribute != null && attribute.size() == 1
					&& attribute.containsKey("false") == true) {
				isEnumerable = false;
			}
			break;
		default:
			isEnumerable = true;
			break;
		}

		return isEnumerable;

	}

	/**
	 * Replaces the plug-in display names stored in the global configuration.
	 */
	private void initDisplayNames() {
		// Trash data of the old plug-in display names
		String[] stk = globalConfiguration.getKeys("tmp.plugin.display_name.o*");

		// Entries stored by earlier runs are cleared first, so names of plug-ins no longer loaded
		// do not linger. A failed clear is logged and the remaining keys are still attempted.
		for (int i = 0; i < stk.length; i++) {
			try {
				this.globalConfiguration.clearProperty(stk[i]);
			} catch (Exception e) {
				SystemLog
						.writeError(
								"",
								"sdipprsc",
								"OutputPluginManagerLite.java",
								"initDisplayName()",
								54000013,
								"Failed to clear old display names from the configuration data base.");
			}
		}

		// Register the new plug-in display names
		Map map = null;
		try {
			// Option 0 lists every loaded plug-in that has a readable display name, without the
			// AdminConfigurable filter. A failed enumeration leaves nothing registered after the
			// old names were cleared.
			map = enumeratePlugins(0);
		} catch (PluginManagerException e) {
			map = null;
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"initDisplayName()",
							54000013,
							0,
							"Failed to enumerate list of plug-ins.", e);
		} catch (Throwable t) {
			map = null;
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"initDisplayName()",
							54000013,
							0,
							"Failed to enumerate list of plug-ins.", t);
		}

		if (map != null) {
			Iterator it = map.keySet().iterator();

			String[] ary;
			long count = 0;
			String pluginID;
			String pluginName;
			int i;
			String key;
			while (it.hasNext()) {
				pluginID = (String) it.next();
				pluginName = (String) map.get(pluginID);

				// Each stored entry is a two-element array, plug-in ID first and display name
				// second.
				ary = new String[2];
				ary[0] = pluginID;
				ary[1] = pluginName;

				// A plug-in with a null or empty name gets no entry.
				if (null != ary[1] && ary[1].length() > 0) {

					// Keys are made from the current time in milliseconds; if a key is taken, the
					// number is increased by one, up to 100 tries. Example: at time 5000 with
					// o5000 and o5001 in use, the name goes under tmp.plugin.display_name.o5002.
					// If all 100 keys are taken, nothing is written for that plug-in and nothing
					// is logged.
					count = System.currentTimeMillis();

					// Use the first free key, trying up to 100 successive timestamps
					for (i = 0; i < 100; i++) {
						key = new StringBuffer().append("tmp.plugin.display_name.o").append(count)
								.toString();
						if (!this.globalConfiguration.containsKey(key)) {
							try {
								this.globalConfiguration.setStringArray(key, ary);
							} catch (Exception ex) {
								SystemLog
										.writeError(
												"",
												"sdipprsc",
												"OutputPluginManagerLite.java",
												"initDisplayName()",
												54000013,
												0,
												"Failed to write plug-in name to the configuration data base. Exception detail.",
												ex);
							}
							// The loop stops at the first free key even when writing to it failed,
							// so a failed write is not retried under another key.
							break;
						}
						count++;
					}
				}
			}
		}

	}

	/**
	 * Turns a Throwable's full stack trace into text and appends it after a fixed label, for log
	 * calls that accept only a message string.
	 */
	private static String appendStackTrace(String message, Throwable th) {
		StringBuffer sb = null;
		sb = new StringBuffer(message);
		sb.append(" Throwable detail : ");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		th.printStackTrace(pw);
		sb.append(sw.toString());
		return sb.toString();
	}

	/**
	 * Instanciates a PluginContainer specified in the Global Configuration file and returns it.
	 *
	 * @return PluginContainer, or null if it could not be created
	 */
	private PluginContainer createPluginContainer() {
		// The container class is named by OutputManager.plugin_container and created through its
		// public no-argument constructor. Reflection failures are logged and leave the result
		// null, which loadPlugins treats as no plug-ins available.
		PluginContainer plugContainer = null;

		// Gets plug-in container class name from the global configuration
		String className = globalConfiguration.getString("OutputManager.plugin_container");

		try {
			// Load plug-in container object
			plugContainer = (PluginContainer) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getPluginContainer()",
							54000009,
							0,
							"InstantiationException generated.", e);
		} catch (IllegalAccessException e) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getPluginContainer()",
							54000009,
							0,
							"IllegalAccessException generated.", e);
		} catch (ClassNotFoundException e) {
			SystemLog
					.writeError(
							"",
							"sdipprsc",
							"OutputPluginManagerLite.java",
							"getPluginContainer()",
							54000009,
							0,
							"ClassNotFoundException generated.", e);
		}

		return plugContainer;
	}

	/**
	 * Load the plug-ins.
	 */
	private void loadPlugins() {
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "loadPlugin()",
				0, 0, "start");

		// The map is emptied first, so a reload starts from nothing, and plug-ins removed earlier
		// for failed initialization are tried again.
		pluginInstances.clear();

		// Clear out the existing plug-in container
		if (this.pluginContainer != null) {
			// The previous container is unloaded before a new one is created; the field is set to
			// null so a failed creation below does not leave the old container in place.
			this.pluginContainer.unload();
			this.pluginContainer = null;
		}

		// The plug-in home is xgp.installPath joined to PluginSDKForJava.base_home_folder; for
		// example /opt/app and plugins give /opt/app/plugins. pluginData reads the definition
		// files from that folder.
		String base_folder = System.getProperty("xgp.installPath");

		String home_folder = globalConfiguration
				.getString("PluginSDKForJava.base_home_folder");

		StringBuffer pluginFolder = new StringBuffer(base_folder);

		if (!base_folder.endsWith("/")) {
			pluginFolder.append("/");
		}

		pluginFolder.append(home_folder);

		String absFolderName = pluginFolder.toString();

		// Manage the plug-in definition files
		pluginData = new PluginData(absFolderName);

		pluginContainer = createPluginContainer();

		if (pluginContainer != null) {

			String injectionFilename = globalConfiguration
					.getString("OutputManager.plugin_dicon_file");

			// The container must be initialized with the file named by
			// OutputManager.plugin_dicon_file before load is called.
			pluginContainer.initialize(injectionFilename);

			List container = pluginContainer.load();

			if (container != null) {
				Iterator it = container.iterator();
				Object tmpOjb;

				OutputPluginInterface tmpOut;
				String pluginID;

				while (it.hasNext()) {
					tmpOjb = it.next();

					// Null entries in the loaded list are skipped without a log entry.
					if (tmpOjb != null) {

						if (tmpOjb instanceof OutputPluginInterface) {
							tmpOut = (OutputPluginInterface) tmpOjb;

							pluginID = null;

							try {
								// An exception from getPluginID is logged and the object is
								// dropped, like one that returns no ID.
								pluginID = tmpOut.getPluginID();
							} catch (Exception e) {
								pluginID = null;
								SystemLog
										.writeError(
												"",
												"sdipprsc",
												"OutputPluginManagerLite.java",
												"loadPlugin()",
												54000008,
												0,
												"An exception generated while acquiring a plug-in ID.",
												e);
							}

							// Objects with a null or empty ID are not kept. When two objects
							// report the same ID, only the later one stays, because HashMap.put
							// replaces the earlier value.
							if (pluginID != null && pluginID.compareTo("") != 0) {

								pluginInstances.put(pluginID, tmpOut);

								if (SystemLog.isDebugEnabled()) {

									SystemLog.writeDebug("", "sdipprsc",
											"OutputPluginManagerLite.java", "loadPlugin()", 0, 0,
											"Loaded plug-in : " + pluginID);
								}

							} else {
								SystemLog.writeError("", "sdipprsc",
										"OutputPluginManagerLite.java", "loadPlugin()",
										54000008,
										0,
										"A plug-in did not return plugin ID. "
												+ "Plug-in's classpath : [" + tmpOut.getClass().getName()
												+ "]");
							}

						} else {
							// Objects that do not implement OutputPluginInterface are logged with
							// their class name and ignored.
							SystemLog
									.writeError(
											"",
											"sdipprsc",
											"OutputPluginManagerLite.java",
											"loadPlugin()",
											54000008,
											0,
											"A plug-in is not an output plug-in. "
													+ "Plug-in's classpath : [" + tmpOjb.getClass().getName()
													+ "]");
						}
					}
				}
			} else {
				// A null list and a missing container are logged the same way, and both leave the
				// map empty.
				SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
						"loadPlugin()",
						54000009, 0,
						"No available plugin.");
			}
		} else {
			SystemLog.writeError("", "sdipprsc", "OutputPluginManagerLite.java",
					"loadPlugin()",
					54000009, 0,
					"No available plugin.");
		}
		SystemLog.writeDebug("", "sdipprsc", "OutputPluginManagerLite.java", "loadPlugin()",
				0, 0, "Finish loading output plug-ins");
	}
}
