/*
 * Hosts the event plug-ins for the plug-in manager and answers its requests about them. Platform
 * messages passed to receiveMessage drive the lifecycle: LOCAL_INIT instantiates the
 * PluginContainer class named in the global configuration, keys the plug-ins it loads by their
 * plug-in ID in the shared plugins map, and initializes each one, dropping any that fail; SHUTDOWN
 * shuts every plug-in down and empties that map again. The public methods look up one plug-in by
 * ID, loop over all of them, or read per-plug-in attributes from PluginData. Most of them fetch
 * the map through getPlugins, which throws NOT_READY while it is null, so LOCAL_INIT has to come
 * first. The maintenance methods record in processedCount how many plug-ins finished, and
 * maintenanceProgress reports that count.
 */
package jp.co.velralio.xgp.common.plugin.manager.event;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.common.plugin.event.SyncData;
import jp.co.velralio.xgp.common.plugin.event.UI;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerExceptionType;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

/**
 * Class for manage EventManager Plug-in.
 *
 */
public class JavaLayer implements PluginHandler, PlatformDependentLayer
{
	/** GlobalConfiguration used by plugin manager. */
	private GlobalConfiguration globalConfiguration = null;
	/** PluginContainer used by plugin manager. */
	private PluginContainer pluginContainer = null;
	/** PluginData used by plugin manager. */
	private PluginData pluginData = null;
	/** Map of plugin instance. */
	private Map plugins = null;
	/** Number of plugins processed in maintenance processing. */
	private int processedCount = 0;
	/** LogWriter */
	private final LogWriter logWriter = new LogWriter(this.getClass(), "JavaLayer.java");

    /**
     * Get map of loaded plug-in instances.
     * @return map key: plugin ID, value: plugin instance.
     * @throws PluginHandlerException plugins are not loaded or failure of processing.
     */
    public Map getPluginInstances() throws PluginHandlerException
    {
        this.logWriter.writeDebug("getPluginInstances()", "Start");

        // Wraps getPlugins for the PluginHandler side. Its EventPluginManagerException is logged
        // and turned into a PluginHandlerException. On success the plug-ins are copied into a new
        // map.
        Map plugins = null;
        try {
            plugins = this.getPlugins();
        }
        catch(EventPluginManagerException e) {
            this.logWriter.writeError("getPluginInstances()", e.getComponentID(),
                    e.getErrorCode(), e.getActionCode(),
                    "Can't get plugin instances, because exception occurred", e);

            EventExceptionType type = e.getType();

            // Only a NOT_READY cause, which getPlugins raises while no plug-ins are loaded,
            // becomes NOT_READY for the caller; every other type is reported as UNKNOWN_ERROR.
            // logLevel is just a flag between the two checks and turns 1 only for NOT_READY.
            PluginHandlerExceptionType exType = PluginHandlerExceptionType.UNKNOWN_ERROR;

            int logLevel = 0;
            if(type == EventExceptionType.NOT_READY) {
                logLevel = 1;
            }
            if(logLevel != 0){
                exType = PluginHandlerExceptionType.NOT_READY;
            }

            // The original exception stays attached as the cause, and its component ID, error code
            // and action code are carried over unchanged.
            throw new PluginHandlerException(exType, e.getComponentID(),
                    e.getErrorCode(), e.getActionCode(), null, null, e);
        }

        // A fresh HashMap is returned, so a caller adding or removing entries does not change the
        // loaded set, while the values are the same plug-in instances. Each cast succeeds because
        // loadPlugins only stores EventPluginInterface objects.
        Map eventPlugins = new HashMap();
        Set keys = plugins.keySet();
        Iterator ite = keys.iterator();
        while (ite.hasNext()) {
            String pluginID = (String)ite.next();
            eventPlugins.put(
                    pluginID, (EventPluginInterface)plugins.get(pluginID));
        }

        this.logWriter.writeDebug("getPluginInstances()", "End");
        return eventPlugins;
    }

	/**
	 * Get list of Plug-in ID and Plug-in name.
	 * @exception EventPluginManagerException failure of processing.
	 * @return map key: plugin ID, value: plugin name.
	 */
	public Map enumeratePlugins() throws EventPluginManagerException
	{
		this.logWriter.writeDebug("enumeratePlugins()", "Start");
		
		// The display name is read from the PluginName attribute of each loaded plug-in's entry in
		// the plug-in data.
		String attribute = "PluginName";
		
		// A TreeMap keeps the result sorted by plug-in ID, so IDs "b" and "a" come back as "a",
		// "b".
		Map ret = new TreeMap();
		// getPluginData builds the PluginData on the first call and reuses it on every later call.
		PluginData pluginInfo = this.getPluginData(this.getGlobalConfiguration());

        // Only plug-ins that are loaded and survived initialization are listed, because the loop
        // walks the plugins map and not the plug-in data.
        Map pluginMap = this.getPlugins();
        Set set = pluginMap.keySet();
        Iterator ite = set.iterator();
        while (ite.hasNext()) {
            String pluginID = (String) ite.next();
            Map tmp = null;
            // A lookup failure is logged and that plug-in is left out rather than aborting the
            // whole listing; tmp then stays null and the check below skips it.
            try {
                tmp = pluginInfo.getAttribute(pluginID, attribute);
            } catch (PluginManagerUtilityException e) {
                StringBuffer sb = new StringBuffer();
                sb.append("Can't get plug-in name from PluginInfo.xml");
                sb.append(" Plug-in ID[").append(pluginID).append("]");
                sb.append(" Attribute[").append(attribute).append("]");
                this.logWriter.writeError("enumeratePlugins()",
                        e.getComponentID(), e.getErrorCode(), e.getActionCode(),
                        sb.toString(), e);
            }
            if (tmp != null) {
                // The name is read back from the returned map under the plug-in ID. A null entry
                // is logged as an error and the plug-in is omitted from the result.
                String pluginName = (String) tmp.get(pluginID);
                if (pluginName == null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Plugin name is empty in PluginInfo.xml");
                    sb.append(" Plug-in ID[").append(pluginID).append("]");
                    sb.append(" Attribute[").append(attribute).append("]");
                    this.logWriter.writeError("enumeratePlugins()",
                            "platform", 57000005,
                            0, sb.toString());
                } else {
                    ret.put(pluginID, pluginName);
                }
            }
        }
		this.logWriter.writeDebug("enumeratePlugins()", "End");
		return ret;
	}
	
	/**
	 * Get attributes of plug-in.
	 *  
	 * @param pluginID node ID
	 * @param attribute attribute name
	 * @exception EventPluginManagerException null parameter or attribute not found.
	 * @return Map key:node name, value:value of attribute
	 */
	public Map getPluginAttribute(String pluginID, String attribute)  throws EventPluginManagerException
	{
		this.logWriter.writeDebug("getPluginAttribute()", "Start");
		// Both arguments are required, and a null in either is rejected with INVALID_PARAMETER
		// before any lookup.
		if (pluginID == null || attribute == null) {
			this.logWriter.writeError("getPluginAttribute()", "platform", 57000001, 0, "Null is specified for required parameters");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		
		Map ret = null;
		// This method reads the plug-in data directly and never calls getPlugins, so it answers
		// even before LOCAL_INIT has loaded any plug-in.
		PluginData pluginInfo = this.getPluginData(this.getGlobalConfiguration());
		try {
			// The map from PluginData is returned without further checks.
			ret = pluginInfo.getAttribute(pluginID, attribute);
		}
		catch (PluginManagerUtilityException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Can't get plug-in attributes");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			sb.append(" Attribute [").append(attribute).append("]");
			// Unlike enumeratePlugins, the failure is logged here only at debug level and reaches
			// the caller as SPECIFIED_ATTRIBUTE_NOT_FOUND with the cause attached.
			this.logWriter.writeDebug("getPluginAttribute()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND, null,
					e.getComponentID(), e.getErrorCode(), e.getActionCode(), null, e);
		}
		
		this.logWriter.writeDebug("getPluginAttribute()", "End");
		
		return ret;
	}
	
	/**
	 * Get a list of required event IDs of plug-in.
	 * @param pluginID Plug-in ID
	 * @exception EventPluginManagerException Failure of returning required Event IDs.
	 * @return Array of required event IDs.
	 */
	public int[] getRequired(String pluginID) throws EventPluginManagerException
	{
		this.logWriter.writeDebug("getRequired()", "Start");
		
		// A null ID is rejected with INVALID_PARAMETER before the plug-in map is touched.
		if (pluginID == null) {
			this.logWriter.writeError("getRequired()", "platform", 57000001, 0, "Null is specified for required parameters");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		
		// getPlugins throws NOT_READY if no plug-ins are loaded; a loaded map without this ID
		// leads to SPECIFIED_PLUGIN_NOT_FOUND below.
		Map  plugins = this.getPlugins();
		
		EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
		
		if (plugin == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("Specified plugin not found.");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			this.logWriter.writeError("getRequired()", "platform", 57000004, 0, sb.toString());
			throw new EventPluginManagerException(EventExceptionType.SPECIFIED_PLUGIN_NOT_FOUND
					, "platform", 57000004, 0);
		}
		
		try {
			int[] ret = plugin.getRequired();
			// A null array from the plug-in counts as an invalid return value, while an empty
			// array is passed through as a valid answer.
			if (ret == null) {
				StringBuffer sb = new StringBuffer();
				sb.append("Can't get require event IDs.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("getRequired()", "platform", 57000003, 0, sb.toString());
				throw new EventPluginManagerException(EventExceptionType.INVALID_RETURN_VALUE
						, "platform", 57000003, 0);
			}
			
			this.logWriter.writeDebug("getRequired()", "End");
			
			return ret;
		}
		catch (EventPluginManagerException e) {
			// Rethrown unchanged so that the INVALID_RETURN_VALUE raised above is not caught again
			// by the generic Exception branch and relabelled UNEXPECTED_EXCEPTION.
			throw e;
		}
		catch (EventPluginException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Exception occurred.");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			this.logWriter.writeError("getRequired()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
			// The plug-in's own exception is logged with its codes and then wrapped, keeping those
			// codes.
			throw new EventPluginManagerException(e);
		}
		catch (Exception e) {
			// Any other exception, including runtime ones from the plug-in, is logged and reported
			// as UNEXPECTED_EXCEPTION with the cause kept.
			StringBuffer sb = new StringBuffer();
			sb.append("Unknown exception occurred.");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			this.logWriter.writeError("getRequired()", "platform", 57000002, 0, sb.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null
					, "platform", 57000002, 0, null, e);
		}
	}
	
	/**
	 * Notify plug-in that specified event was occurred.
	 * 
	 * @param pluginID Plug-in ID
	 * @param eventID Event ID
	 * @param user Subject object
	 * @param dataPlug Notified data
	 * @param sessionID SessionID of notify.
	 * @exception EventPluginManagerException Failure of processing event.
	 * @return Processing result.
	 */
	public Map notify(String pluginID, int eventID, Subject user
			, Map dataPlug, String sessionID) throws EventPluginManagerException
	{
		this.logWriter.writeDebug("notify()", "Start");
		
		// Only the plug-in ID and the data map are checked; user and sessionID are passed to the
		// plug-in even when null.
		if (pluginID == null || dataPlug == null) {
			this.logWriter.writeError("notify()", "platform", 57000001, 0, "Null is specified for required parameters");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		
		// NOT_READY comes from getPlugins when nothing is loaded, and an unknown ID is reported as
		// SPECIFIED_PLUGIN_NOT_FOUND.
		Map  plugins = this.getPlugins();
		
		EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
		
		if (plugin == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("Specified plugin not found.");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			sb.append(" Event ID [").append(eventID).append("]");
			this.logWriter.writeError("notify()", "platform", 57000004, 0, sb.toString());
			throw new EventPluginManagerException(EventExceptionType.SPECIFIED_PLUGIN_NOT_FOUND
					, "platform", 57000004, 0);
		}
		
		Map ret = null;
		
		try {
			// The message is built only when debug logging is on, which skips the string work
			// otherwise.
			if (this.logWriter.isDebug()) {
				StringBuffer sb = new StringBuffer();
				sb.append("Notfy event [").append(eventID).append("]");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeDebug("notify()", sb.toString());
			}
			// The plug-in's result map is returned as is, null included.
			ret = plugin.notify(eventID, user, dataPlug, sessionID);
			this.logWriter.writeDebug("notify()", "End");
		}
		catch (EventPluginException e) {
			// EventPluginException keeps its own codes through the wrapping constructor, while any
			// other exception gets the platform code for an unexpected failure.
			StringBuffer sb = new StringBuffer();
			sb.append("Exception occurred.");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			sb.append(" Event ID [").append(eventID).append("]");
			this.logWriter.writeError("notify()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
			throw new EventPluginManagerException(e);
		}
		catch (Exception e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Unknown exception occurred.");
			sb.append(" Plug-in ID [").append(pluginID).append("]");
			sb.append(" Event ID [").append(eventID).append("]");
			this.logWriter.writeError("notify()", "platform", 57000002, 0, sb.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		}
		
		return ret;
	}
	
	/**
	 * Let each plug-in that supports SyncData export its synchronization data
	 * under folder/(plug-in ID).
	 * @param folder export folder.
	 * @exception EventPluginManagerException Failure of exporting.
	 */
	public void exportSyncData(String folder) throws EventPluginManagerException
	{
		// Only plug-ins that also implement SyncData take part, and the others are skipped without
		// a log entry. Each gets its own subfolder, created if missing. The first failure stops
		// the loop, and exports already written by earlier plug-ins stay in place.
		SystemLog.writeDebug("","platform", "JavaLayer.java", "exportSyncData()", 0, 0, "start");
		if(folder == null) {
			SystemLog.writeError("","platform", "JavaLayer.java", "exportSyncData()", 57000001, 0, "null specified for required parameter.");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		// A trailing slash is added once, so "/tmp/sync" and "/tmp/sync/" both become
		// "/tmp/sync/", and plug-in "p1" then gets "/tmp/sync/p1/".
		StringBuffer outFile = new StringBuffer(folder);
		if(!folder.endsWith("/")) {
			outFile.append("/");
		}
		Set pluginID = plugins.keySet();
		Iterator it = pluginID.iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			Object object = plugins.get(id);
			if(object instanceof SyncData) {
				SyncData syncPlugin = (SyncData)object;
				// A new buffer per plug-in keeps each subfolder path from accumulating the IDs of
				// previous plug-ins.
				StringBuffer tempFile = new StringBuffer(outFile.toString());
				tempFile.append(id).append("/");
				File folderName = new File(tempFile.toString());
				// An existing directory is reused. mkdirs also creates missing parents, and if it
				// returns false the export stops with FATAL_ERROR before the plug-in is called.
				if(!folderName.isDirectory()) {
					boolean ret = folderName.mkdirs();
					if (! ret) {
						// folder creation failure
						SystemLog.writeError("","platform", "JavaLayer.java", "exportSyncData()", 57000001, 0, "Failed to create a folder for data synchronization.");
						throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR, "platform", 57000001, 0);
					}
				}
				try {
					// The path handed to the plug-in always ends with a slash.
					syncPlugin.exportSyncData(tempFile.toString());
				}catch (EventPluginException e) {
					// A plug-in's own failure becomes FATAL_ERROR. Any other Exception, and even
					// an Error caught through Throwable, is reported as UNEXPECTED_EXCEPTION, so
					// nothing the plug-in throws escapes unwrapped.
					SystemLog.writeError("","platform","JavaLayer.java", "exportSyncData()", 57000002, 0, 
							new StringBuffer().append("The plug-in failed to create data for synchronization. Plug-in ID:").append(id).toString(), e);
					throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR, null,
							"platform", 57000002, 0, null, e);
				}catch (Exception e) {
					SystemLog.writeError("","platform","JavaLayer.java", "exportSyncData()", 57000001, 0, 
							new StringBuffer().append("The plug-in generated an exception while generating synchronization data. Plug-in ID [").append(id).append("]").toString(), e);
					throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
							"platform", 57000003, 0, null, e);
				}catch(Throwable t) {
					SystemLog.writeError("","platform","JavaLayer.java", "exportSyncData()", 57000001, 0, 
							new StringBuffer().append("The plug-in generated a Throwable while generating synchronization data. Plug-in ID [").append(id).append("]").toString(), t);
					throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
							"platform", 57000003, 0, null, t);
				}
			}
		}
		SystemLog.writeDebug("","platform", "JavaLayer.java", "exportSyncData()", 0, 0, "end");
	}
	
	/**
	 * Let each plug-in that supports SyncData import its synchronization data
	 * from folder/(plug-in ID), or null if that folder does not exist.
	 * @param folder import folder.
	 * @exception EventPluginManagerException Failure of importing.
	 */
	public void importSyncData(String folder) throws EventPluginManagerException
	{
		// Uses the same folder layout as exportSyncData, but creates nothing. A plug-in whose
		// subfolder is missing is called with null so it can handle having no data.
		SystemLog.writeDebug("","platform", "JavaLayer.java", "importSyncData()", 0, 0, "start");
		if(folder == null) {
			SystemLog.writeError("","platform", "JavaLayer.java", "importSyncData()", 57000001, 0, "null specified for required parameter.");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		StringBuffer inFile = new StringBuffer(folder);
		if(!folder.endsWith("/")) {
			inFile.append("/");
		}
		Set pluginID = plugins.keySet();
		Iterator it = pluginID.iterator();
		while (it.hasNext()) {
			String id = (String)it.next();
			Object object = plugins.get(id);
			if(object instanceof SyncData) {
				SyncData syncPlugin = (SyncData)object;
				StringBuffer tempFile = new StringBuffer(inFile.toString());
				tempFile.append(id).append("/");
				File folderName = new File(tempFile.toString());
				try {
					// isDirectory is false both for a missing path and for a plain file of that
					// name, and in both cases null is passed.
					if (folderName.isDirectory()) {
						syncPlugin.importSyncData(tempFile.toString());
					}else {
						syncPlugin.importSyncData(null);
					}
				}catch (EventPluginException e) {
					// Uses the same mapping as the export: the plug-in's exception becomes
					// FATAL_ERROR, everything else becomes UNEXPECTED_EXCEPTION, and the first
					// failure ends the loop.
					SystemLog.writeError("","platform","JavaLayer.java", "importSyncData()", 57000002, 0, 
							new StringBuffer().append("The plug-in failed to create data for synchronization. Plug-in ID [").append(id).append("]").toString(), e);
					throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR, null,
							"platform", 57000002, 0, null, e);
				}catch (Exception e) {
					SystemLog.writeError("","platform","JavaLayer.java", "importSyncData()", 57000001, 0, 
							new StringBuffer().append("The plug-in generated an exception while generating synchronization data. Plug-in ID [").append(id).append("]").toString(), e);
					throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
							"platform", 57000003, 0, null, e);
				}catch(Throwable t) {
					SystemLog.writeError("","platform","JavaLayer.java", "importSyncData()", 57000001, 0, 
							new StringBuffer().append("The plug-in generated a Throwable while generating synchronization data. Plug-in ID [").append(id).append("]").toString(), t);
					throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
							"platform", 57000003, 0, null, t);
				}
			}
		}
		SystemLog.writeDebug("","platform", "JavaLayer.java", "importSyncData()", 0, 0, "end");
	}
	
	/**
	 * Return UI definition of plug-in.
	 * @param pluginID Plug-in ID
	 * @param uiType UI Type
	 * @param sessionID SessionID
	 * @param targetId target ID
	 * @param dataPlug data passed to plug-in
	 * @param docmentInfo document information
	 * @param pluginSetting plug-in setting (not passed to plug-in)
	 * @param user Subject object
	 * @param nodeID node ID
	 * @exception EventPluginManagerException Failure of processing.
	 * @return Processing result, or null if the plug-in does not provide UI.
	 */
	public UIData getUI(String pluginID, String uiType, 
			String sessionID, String targetId, Map dataPlug, 
			Map docmentInfo, Map pluginSetting, 
			Subject user, String nodeID) throws EventPluginManagerException
	{
		// NOT_READY is thrown if nothing is loaded. An unknown ID, or a plug-in that does not
		// implement UI, just yields null without any call, the same as a UI plug-in returning
		// null.
		Map  plugins = this.getPlugins();
		Object obj = plugins.get(pluginID);
		UIData ret = null;
		if (obj instanceof UI) {
			UI plugin = (UI)obj; // get plugin class
			try {
				ret = plugin.getUI(uiType, 
						sessionID, targetId, dataPlug, 
						docmentInfo, 
						user, nodeID);
			}
			catch (EventPluginException e) {
				// A plug-in's own exception is printed to standard error and wrapped with its
				// codes, without a log entry. Any other Throwable, Errors included, is printed,
				// logged with the plug-in and target IDs, and reported as UNEXPECTED_EXCEPTION.
				e.printStackTrace();
				throw new EventPluginManagerException(e);
			}
			catch(Throwable t) {
				t.printStackTrace();
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				sb.append(" Event ID [").append(targetId).append("]");
				SystemLog.writeError("","platform", "getUI", "platform", 57000002, 0, sb.toString(), t);
				throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
						"platform", 57000002, 0, null, t);
			}
		}
		return ret;
	}
	
	/**
	 * Notify plug-in that specified UI event was occurred.
	 * @param pluginID Plug-in ID
	 * @param targetId target ID
	 * @param uiType UI type
	 * @param eventId Event ID
	 * @param tmpSouce temporary source data
	 * @param dataPlug data passed to plug-in
	 * @param docInfo document information (not passed to plug-in)
	 * @param user Subject object
	 * @param session session
	 * @exception EventPluginManagerException Failure of processing event.
	 * @return Processing result, or null if the plug-in does not provide UI.
	 */
	public EventResult uiEvent(String pluginID, String targetId ,
			String uiType, String eventId, Map tmpSouce, 
			Map dataPlug, Map docInfo, 
			Subject user, String session) throws EventPluginManagerException
	{
		// Uses the same lookup as getUI: an unknown ID or a plug-in that is not a UI returns null
		// without calling anything.
		Map  plugins = this.getPlugins();
		Object obj = plugins.get(pluginID);
		EventResult ret = null;
		if (obj instanceof UI) {
			UI plugin = (UI)obj; // get plugin class
			try {
				// The arguments are forwarded in the plug-in's order: target, UI type, event ID,
				// temporary source, data, user and session.
				ret = plugin.uiEvent(targetId, uiType, eventId, tmpSouce, dataPlug, user, session);
			}
			catch (EventPluginException e) {
				// Error handling matches getUI, except that the event ID goes into the log
				// message.
				e.printStackTrace();
				throw new EventPluginManagerException(e);
			}
			catch(Throwable t) {
				t.printStackTrace();
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				sb.append(" Event ID [").append(eventId).append("]");
				SystemLog.writeError("","platform", "getUI", "platform", 57000002, 0, sb.toString(), t);
				throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
						"platform", 57000002, 0, null, t);
			}
		}
		return ret;
	}
	
	
	/**
	 * Backup plug-in specific data under specified folder following settings.
	 *
	 * Plug-in data is defined by plug-in. In this method, plug-in data is saved under backupFolder/(plug-in ID) folder.
	 *
	 * @param option specified options.
	 *
	 * backupFolder: Backup folder
	 *
	 * @exception EventPluginManagerException Failure of plug-in operation.
	 */
	public void maintenanceBackup(Map option) throws EventPluginManagerException
	{
		this.logWriter.writeDebug("maintenanceBackup()", "Start");
		
		// processedCount is reset before the option is checked, so maintenanceProgress reports 0
		// processed even when the call is rejected.
		this.processedCount = 0;
		
		if (option == null) {
			this.logWriter.writeError("maintenanceBackup()", "platform", 57000001, 0, "Null is specified for required parameters");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		
		// The folder comes from the backupFolder key, and its value is cast to String; a missing
		// key or a null value is rejected as INVALID_PARAMETER.
		String backupFolder = (String) option.get("backupFolder");
		if (backupFolder == null) {
			this.logWriter.writeError("maintenanceBackup()", "platform", 57000001, 0, "Required parameter not found.");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		
		Map  plugins = this.getPlugins();
		
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			
			// joinPath plus a trailing slash turns "/bk" and plug-in "p1" into "/bk/p1/", and
			// "/bk/" gives the same result.
			String targetFolder = new StringBuffer().append(JavaLayer.joinPath(backupFolder, pluginID)).append("/").toString();
			
			File dir = new File(targetFolder);
			// A missing folder is created with its parents, and if that fails the run aborts with
			// FATAL_ERROR before the plug-in is called.
			if (dir.isDirectory() == false) {
				boolean ret = dir.mkdirs();
				if (ret == false) {
					StringBuffer sb = new StringBuffer();
					sb.append("Can't crate backup folder.");
					sb.append(" Target [").append(dir.getPath()).append("]");
					this.logWriter.writeError("maintenanceBackup()", "platform", 57000001, 0, sb.toString());
					throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR
							, "platform", 57000001, 0);
				}
			}
			
			try {
				// Plug-ins are backed up one by one in map order, and the first failure ends the
				// run; plug-ins already done keep their backups.
				plugin.backup(targetFolder);
			}
			catch (EventPluginException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceBackup()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
				throw new EventPluginManagerException(e);
			}
			catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceBackup()", "platform", 57000002, 0, sb.toString(), e);
				throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null
						, "platform", 57000002, 0, null, e);
			}
			
			// The counter rises only after a successful backup, so with five plug-ins and a
			// failure on the third, progress shows 2 of 5.
			this.processedCount++;
		}
		this.logWriter.writeDebug("maintenanceBackup()", "End");
	}

	/**
	 * Restore plug-in specific data saved previously.
	 *
	 * Plug-in data is defined by plug-in. In this method, plug-in data is read from backupFolder/(plug-in ID) folder.
	 *
	 * @param option specified options.
	 *
	 * backupFolder: Backup folder
	 *
	 * @exception EventPluginManagerException Failure of plug-in operation.
	 */
	public void maintenanceRestore(Map option) throws EventPluginManagerException
	{
		this.logWriter.writeDebug("maintenanceRestore()", "Start");
		
		// As in maintenanceBackup, the counter is reset first and the backupFolder key must hold a
		// String.
		this.processedCount = 0;
		
		if (option == null) {
			this.logWriter.writeError("maintenanceRestore()", "platform", 57000001, 0, "Null is specified for required parameters");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}

		String backupFolder = (String) option.get("backupFolder");
		if (backupFolder == null) {
			this.logWriter.writeError("maintenanceRestore()", "platform", 57000001, 0, "Required parameter not found.");
			throw new EventPluginManagerException(EventExceptionType.INVALID_PARAMETER
					, "platform", 57000001, 0);
		}
		
		Map  plugins = this.getPlugins();
		
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			
			// Builds the same per-plug-in path as maintenanceBackup, so a backup and a restore
			// given one folder line up.
			String targetFolder = new StringBuffer().append(JavaLayer.joinPath(backupFolder, pluginID)).append("/").toString();
			
			try {
				File dir = new File(targetFolder);
				// No folder is created here. A plug-in without a saved folder is called with null
				// and decides itself what restoring nothing means.
				if (dir.isDirectory()) { 
					plugin.restore(targetFolder);
				}
				else {
					// Backup folder does not exist.
					plugin.restore(null);
				}
			}
			catch (EventPluginException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceRestore()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
				throw new EventPluginManagerException(e);
			}
			catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceRestore()", "platform", 57000002, 0, sb.toString(), e);
				throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null
						, "platform", 57000002, 0, null, e);
			}
			
			// The counter rises after each plug-in that restored without throwing, and the first
			// failure ends the run.
			this.processedCount++;
		}
		this.logWriter.writeDebug("maintenanceRestore()", "End");
	}

	/**
	 * Initialize plug-in specific data following settings.
	 *
	 * @param option acceptable option depend on plug-in definition.
	 * @exception EventPluginManagerException Failure of plug-in operation.
	 */
	public void maintenanceInitialize(Map option) throws EventPluginManagerException
	{
		this.logWriter.writeDebug("maintenanceInitialize()", "Start");
		
		// Each plug-in's initializeSettings is called in map order. The first failure ends the
		// run, and processedCount then shows how many finished.
		this.processedCount = 0;
		
		Map plugins = this.getPlugins();
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String) iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			try {
				plugin.initializeSettings();
			}
			catch (EventPluginException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceInitialize()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
				throw new EventPluginManagerException(e);
			}
			catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceInitialize()", "platform", 57000002, 0, sb.toString(), e);
				throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null
						, "platform", 57000002, 0, null, e);
			}
			
			this.processedCount++;
		}
		this.logWriter.writeDebug("maintenanceInitialize()", "End");
	}

	/**
	 * Recover plug-in specific data following settings.
	 *
	 * @param option acceptable option depend on plug-in definition.
	 * @exception EventPluginManagerException Failure of plug-in operation.
	 */
	public void maintenanceRecovery(Map option) throws EventPluginManagerException
	{
		this.logWriter.writeDebug("maintenanceRecovery()", "Start");
		
		// Follows the same pattern as maintenanceInitialize, calling recovery on each plug-in and
		// stopping at the first failure.
		this.processedCount = 0;
		
		Map plugins = this.getPlugins();
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String) iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			try {
				plugin.recovery();
			}
			catch (EventPluginException e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceRecovery()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
				throw new EventPluginManagerException(e);
			}
			catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("maintenanceRecovery()", "platform", 57000002, 0, sb.toString(), e);
				throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null
						, "platform", 57000002, 0, null, e);
			}
			
			this.processedCount++;
		}
		this.logWriter.writeDebug("maintenanceRecovery()", "End");
	}

	/**
	 * Get total number and processed number of plug-ins by maintenance methods.
	 *
	 * The return value is key-value map. Key represents attribute name and value represents number of plug-ins.
	 * In the case this method called, TotalPlugins [number of total plug-ins], ProcessedPlugins [number of processed plug-ins] are returned.
	 *
	 * @return processing state.
	 */
	public Map maintenanceProgress() throws EventPluginManagerException
	{
		// TotalPlugins is the current map size and ProcessedPlugins is the counter from the most
		// recent maintenance call, both stored as Strings such as "5" and "2". NOT_READY is thrown
		// while no plug-ins are loaded.
		Map plugins = this.getPlugins();
		
		String totalPlugin = String.valueOf(plugins.size());
		String processedPlugin = String.valueOf(this.processedCount);
		
		Map state = new HashMap();
		state.put("TotalPlugins", totalPlugin);
		state.put("ProcessedPlugins", processedPlugin);
		
		return state;
	}

	/**
	 * Check if the EventManager Plug-in is loaded inside PluginManager or not according to
	 * specified PluginID.
	 *
	 * @param pluginID specified PluginID.
	 * @return that the Plug-in is loaded or not.
	 */
	public boolean containsPlugin(String pluginID) throws EventPluginManagerException
	{
		// Throws NOT_READY instead of returning false while nothing is loaded. A plug-in dropped
		// after a failed initialize reports false.
		Map plugins = this.getPlugins();
		return plugins.containsKey(pluginID);
	}
	
	/**
	 * Receive the message from platform.
	 *
	 * @param message message from platform.
	 */
	public void receiveMessage(String message) throws EventPluginManagerException
	{
		// Messages are matched exactly with equals. A null or unrecognised message falls through
		// every branch and is ignored, the same as START_SERVICE, STOP_SERVICE and MAINTENANCE.
		if("START_SERVICE".equals(message)) {
			// do nothing
		}else if("STOP_SERVICE".equals(message)) {
			// do nothing
		}else if("LOCAL_INIT".equals(message)) {
			// LOCAL_INIT is the only message that loads plug-ins. The init, reload and shutdown
			// messages act on what it loaded and get NOT_READY before it.
			localInit();
		}else if("GLOBAL_INIT".equals(message)) {
			globalInit();
		}else if("RELOAD_LOCAL".equals(message)) {
			localReload();
		}else if("RELOAD".equals(message)) {
			globalReload();
		}else if("MAINTENANCE".equals(message)) {
			// do nothing
		}else if("SHUTDOWN".equals(message)) {
			shutdown();
		}
	}
	
	/**
	 * Load plug-ins and invoke initialize method for each plug-in.
	 */
	private void localInit() throws EventPluginManagerException {
		this.logWriter.writeDebug("localInit()", "Start");
		// Any existing container is unloaded and dropped first, so the check below always finds
		// null. A new container is then created from the EventManager.plugin_container class name
		// on every LOCAL_INIT.
		if (this.pluginContainer != null) {
			this.pluginContainer.unload();
			this.pluginContainer = null;
		}
		if (this.pluginContainer == null) {
			GlobalConfiguration conf = this.getGlobalConfiguration();
			this.pluginContainer = this.loadPluginContainer(
					conf.getString("EventManager.plugin_container"));
		}
		PluginContainer pc = this.pluginContainer;
		
		// clear old plugins;
		this.clearPlugins();
		
		// load plugins
		if (this.plugins == null) {
			// clearPlugins has just set the map to null, so the plug-ins are always loaded afresh
			// from the DI file named by EventManager.plugin_dicon_file.
			GlobalConfiguration conf = this.getGlobalConfiguration();
			this.plugins = this.loadPlugins(
					pc
					, conf.getString("EventManager.plugin_dicon_file"));
		}
		
		// init plugins
		Iterator iter = this.plugins.keySet().iterator();
		// A plug-in that returns false or throws from initialize with state 1 is dropped. The
		// removal goes through the iterator, because calling remove on the map while walking its
		// key set would make the iterator fail with ConcurrentModificationException.
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) this.plugins.get(pluginID);
			// call initialize method.
			boolean result = this.initializePlugin(plugin, 1);
			if (result == false) {
				// remove.
				iter.remove();
			}
		}
		this.logWriter.writeDebug("localInit()", "End");
	}
	
	/**
	 * Invoke initialize method for each plug-in.
	 */
	private void globalInit() throws EventPluginManagerException {
		this.logWriter.writeDebug("globalInit()", "Start");
		
		// Runs initialize with state 2 and, like localInit, drops plug-ins that fail, so the
		// loaded set can only shrink here.
		Map plugins = this.getPlugins();
		
		// call initialize method.
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			boolean result = this.initializePlugin(plugin, 2);
			if (result == false) {
				// remove.
				iter.remove();
			}
		}
		
		this.logWriter.writeDebug("globalInit()", "End");
	}
	
	/**
	 * Invoke initialize method for each plug-in.
	 */
	private void localReload() throws EventPluginManagerException {
		// State 3 is passed and the result is ignored, so a plug-in that fails a reload stays
		// loaded and reachable.
		this.logWriter.writeDebug("localReload()", "Start");
		Map plugins = this.getPlugins();
		// call initialize method.
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			this.initializePlugin(plugin, 3);
		}
		this.logWriter.writeDebug("localReload()", "End");
	}
	
	/**
	 * Invoke initialize method for each plug-in.
	 */
	private void globalReload() throws EventPluginManagerException {
		// Works like localReload but passes state 4; failing plug-ins also stay loaded.
		this.logWriter.writeDebug("globalReload()", "Start");
		Map plugins = this.getPlugins();
		// call initialize method.
		Iterator iter = plugins.keySet().iterator();
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			this.initializePlugin(plugin, 4);
		}
		this.logWriter.writeDebug("globalReload()", "End");
	}
	
	/**
	 * Invoke shutdown method for each plug-in.
	 */
	private void shutdown() throws EventPluginManagerException {
		// Every plug-in gets its shutdown call even if an earlier one throws, because each
		// exception is logged and the loop continues.
		this.logWriter.writeDebug("shutdown()", "Start");
		Map plugins = this.getPlugins();
		Iterator iter = plugins.keySet().iterator();
		// call shutdown method.
		while (iter.hasNext()) {
			String pluginID = (String)iter.next();
			EventPluginInterface plugin = (EventPluginInterface) plugins.get(pluginID);
			try {
				plugin.shutdown();
			}
			catch(Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Unknown exception occurred.");
				sb.append(" Plug-in ID [").append(pluginID).append("]");
				this.logWriter.writeError("shutdown()", "platform", 57000002, 0, sb.toString(), e);
				// ignore and continue.
			}
		}
		// After this the map is null, so later calls get NOT_READY until a new LOCAL_INIT. The
		// container is destroyed here, whereas localInit only unloads the old one.
		this.clearPlugins();
		if (this.pluginContainer != null) {
			this.pluginContainer.destroy();
			this.pluginContainer = null;
		}
		this.logWriter.writeDebug("shutdown()", "End");
	}
	
	/**
	 * Call initialize method of plug-in according to specified state of EventManagerExecutor.
	 * Process result are logged by working log.
	 * @param plugin specified plug-in.
	 * @param state state of execute.
	 *        1: local_init
	 *        2: global_init
	 *        3: reload_local
	 *        4: reload
	 * @return result of execute.
	 */
	private boolean initializePlugin(EventPluginInterface plugin, int state) {
		// Returns the plug-in's own answer, or false when it throws any Exception, so callers that
		// drop on false also drop plug-ins that threw. A false result is logged as an error and a
		// true one only at debug level.
		try {
			if (this.logWriter.isDebug()) {
				StringBuffer sb = new StringBuffer();
				sb.append("Execute initialize plug-in");
				sb.append(" [").append(plugin.getClass().getName()).append("]");
				this.logWriter.writeDebug("initializePlugin()", sb.toString());
			}
			boolean result = plugin.initialize(state);
			if (result == false) {
				StringBuffer sb = new StringBuffer();
				sb.append("Failure initialize plug-in");
				sb.append(" [").append(plugin.getClass().getName()).append("]");
				sb.append(" Mode(").append(state).append(")");
				this.logWriter.writeError("initializePlugin()", "platform", 57000001, 0, sb.toString());
				return result;
			}else {
				StringBuffer sb = new StringBuffer();
				sb.append("Success initialize plug-in");
				sb.append(" [").append(plugin.getClass().getName()).append("]");
				sb.append(" Mode(").append(state).append(")");
				this.logWriter.writeDebug("initializePlugin()", sb.toString());
			}
			return result;
		}catch(EventPluginException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Exception occurred in initialize of plug-in");
			sb.append(" [").append(plugin.getClass().getName()).append("]");
			sb.append(" Mode(").append(state).append(")");
			this.logWriter.writeError("initializePlugin()", e.getComponentID(), e.getErrorCode(), e.getActionCode(), sb.toString(), e);
		}catch(Exception e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Unknown exception occurred in initialize of plug-in");
			sb.append(" [").append(plugin.getClass().getName()).append("]");
			sb.append(" Mode(").append(state).append(")");
			this.logWriter.writeError("initializePlugin()", "platform", 57000002, 0, sb.toString(), e);
		}
		return false;
	}
	
	/**
	 * Create PluginContainer instance of specified class name.
	 * @param containerName plug-in container class name
	 * @return PluginContainer
	 * @exception EventPluginManagerException Failure of creating container.
	 */
	private PluginContainer loadPluginContainer(String containerName) throws EventPluginManagerException {
		this.logWriter.writeDebug("loadPluginContainerFromDicon()", "Start");
		
		// A missing configuration value aborts with FATAL_ERROR before any reflection is
		// attempted.
		if (containerName == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("Can't get plug-in container name.");
			this.logWriter.writeError("loadPluginContainerFromDicon()", "platform", 57000003, 0, sb.toString());
			throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR
					, "platform", 57000003, 0);
		}
		
		try {
			// The class is loaded by name, created through its public no-argument constructor and
			// then cast to PluginContainer.
			Class clazz = Class.forName(containerName);
			PluginContainer container = (PluginContainer)clazz.newInstance();
			
			this.logWriter.writeDebug("loadPluginContainerFromDicon()", "End");
			return container;
		}
		catch (InstantiationException e) {
			// The three reflective failures are each logged with the class name and reported as
			// FATAL_ERROR with the same code, keeping the cause.
			StringBuffer sb = new StringBuffer();
			sb.append("Can't instance [").append(containerName).append("]");
			this.logWriter.writeError("loadPluginContainerFromDicon()", "platform", 57000002, 0, sb.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR, null
					, "platform", 57000002, 0, null, e);
		}
		catch (IllegalAccessException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Can't instance [").append(containerName).append("]");
			this.logWriter.writeError("loadPluginContainerFromDicon()", "platform", 57000002, 0, sb.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR, null
					, "platform", 57000002, 0, null, e);
		}
		catch (ClassNotFoundException e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Can't instance [").append(containerName).append("]");
			this.logWriter.writeError("loadPluginContainerFromDicon()", "platform", 57000002, 0, sb.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.FATAL_ERROR, null
					, "platform", 57000002, 0, null, e);
		}
	}
	
	/**
	 * Load plug-ins from specified DI container file.
	 * 
	 * @param container PluginContainer used to load plug-ins.
	 * @param diconFile plug-in DI container file.
	 * @exception EventPluginManagerException Failure of loading plug-in.
	 * 
	 * Return Map {key: plugin ID, value: plugin instance}, return empty Map in failure case.
	 */
	private Map loadPlugins(PluginContainer container, String diconFile) throws EventPluginManagerException  {
		this.logWriter.writeDebug("loadPluginsFromDicon()", "Start");
		
		Map plugins = new HashMap();
		
		// The container is given the DI file before load is called, and load returns the objects
		// it created.
		container.initialize(diconFile);
		List result = container.load();
		// A null list is logged and yields an empty map rather than an exception, so the layer
		// still becomes ready, just with no plug-ins.
		if (result == null) { 
			StringBuffer sb = new StringBuffer();
			sb.append("Can't load plugin. ");
			sb.append(" Dicon name [").append(diconFile).append("]");
			this.logWriter.writeError("loadPluginsFromDicon()", "platform", 57000003, 0, sb.toString());
			return plugins;
		}
		
		Iterator iter = result.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Objects that are not event plug-ins are logged with their class name and skipped.
			if ((obj instanceof EventPluginInterface) == false) {
				StringBuffer sb = new StringBuffer();
				sb.append("Plugin is not instanceof EventPluginInterface.");
				sb.append(" Class name [").append(obj.getClass().getName()).append("]");
				this.logWriter.writeError("loadPluginsFromDicon()", "platform", 57000003, 0, sb.toString());
				continue;
			}
			try {
				EventPluginInterface clazz = (EventPluginInterface)obj;
				
				String pluginID = clazz.getPluginID();
				// A null or empty ID skips the plug-in, since compareTo with "" returns 0 only for
				// the empty string.
				if (pluginID == null || pluginID.compareTo("") == 0) {
					StringBuffer sb = new StringBuffer();
					sb.append("A plug-in did not return plug-in ID.");
					sb.append(" Class name [").append(clazz.getClass().getName()).append("]");
					this.logWriter.writeError("loadPluginsFromDicon()", "platform", 57000002, 0, sb.toString());
					continue;
				}
				
				// A later object whose ID is already in the map replaces the earlier one because
				// put overwrites it, so the list order decides which one stays.
				plugins.put(pluginID, clazz);
				
				StringBuffer sb = new StringBuffer();
				sb.append("Loaded plug-in [").append(pluginID).append("]");
				this.logWriter.writeDebug("loadPluginsFromDicon()", sb.toString());
			}
			catch(Exception e) {
				// An exception from getPluginID skips only that object, and loading continues with
				// the rest.
				StringBuffer sb = new StringBuffer();
				sb.append("Exception occurred in EventPluginInterface::getPluginID()");
				sb.append(" Class name [").append(obj.getClass().getName()).append("]");
				this.logWriter.writeError("loadPluginsFromDicon()", "platform", 57000002, 0, sb.toString(), e);
			}
		}
		
		this.logWriter.writeDebug("loadPluginsFromDicon()", "End");
		
		return plugins;
	}
	
	/**
	 * Get GlobalConfiguration created by using InstanceProvider.
	 * @return GlobalConfiguration
	 * 
	 */
	private GlobalConfiguration getGlobalConfiguration() {
		// Fetched once from InstanceProvider under the GlobalConfiguration key and cached for the
		// life of this object.
		if (this.globalConfiguration == null) {
			this.globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
		}
		return this.globalConfiguration;
	}
	
	/**
	 * Get PluginData.
	 * @return PluginData.
	 */
	private PluginData getPluginData(GlobalConfiguration conf) {
		if (this.pluginData == null) {
			// Built once from the xgp.installPath system property joined with the
			// PluginSDKForJava.base_home_folder setting, so "/opt/app" and "plugins" give
			// "/opt/app/plugins". Later calls reuse the cached object and do not read conf again.
			String installPath = System.getProperty("xgp.installPath");
			String baseFolder = JavaLayer.joinPath(installPath, conf.getString("PluginSDKForJava.base_home_folder"));
			this.pluginData = new PluginData(baseFolder);
		}
		return this.pluginData;
	}
	
	/**
	 * Get plugin map.
	 * @return Map of plugin instance {key; plugin ID, value: plugin instance}
	 * @throws EventPluginManagerException Exception when getting plugins.
	 * 
	 */
	private Map getPlugins() throws EventPluginManagerException {
		// Serves as the readiness gate: plugins is null before localInit loads them and again
		// after shutdown, and callers get NOT_READY in both states.
		if (this.plugins == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("Plugins isn't loaded yet.");
			this.logWriter.writeError("getPlugins()", "platform", 57000001, 0, sb.toString());
			throw new EventPluginManagerException(EventExceptionType.NOT_READY
					, "platform", 57000001, 0);
		}
		return this.plugins;
	}
	
	/**
	 * Remove all plugins and plugins map.
	 * 
	 */
	private void clearPlugins() {
		// The map is emptied before being dropped, so code still holding this same map object sees
		// it empty, while copies returned by getPluginInstances keep their entries.
		if (this.plugins != null) {
			this.plugins.clear();
			this.plugins = null;
		}
	}
	
	/**
	 * Join two strings by "/".
	 * @param folder path
	 * @param fileName file name
	 * @return joined path(folder + "/" + fileName)
	 * 
	 */
	private static String joinPath(String folder, String fileName) {
		StringBuffer sb = new StringBuffer(folder);
		// A slash is added only when the folder lacks one, so ("a", "b") and ("a/", "b") both give
		// "a/b".
		if (folder.endsWith("/") == false) {
			sb.append("/");
		}
		sb.append(fileName);
		return sb.toString();
	}
}
