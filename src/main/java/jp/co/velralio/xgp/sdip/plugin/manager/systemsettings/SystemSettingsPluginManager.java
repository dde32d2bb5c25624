package jp.co.velralio.xgp.sdip.plugin.manager.systemsettings;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemSettingsPluginInterface;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Bridges the message bus, the maintenance framework and the plug-in container for system-settings
 * plug-ins. The plugin map is rebuilt by LOCAL_INIT, pruned by LOCAL_INIT and GLOBAL_INIT, and
 * dropped on SHUTDOWN. Until LOCAL_INIT has run, it is null and every method that iterates it will
 * throw NullPointerException.
 */
public class SystemSettingsPluginManager implements Maintenance, MessageReceiver,
        SystemSettingsPluginManagement {

    /**
     * Plugin Container.
     */
    private PluginContainer pluginContainer = null;

    /**
     * Plugins.
     */
    private Map plugins = null;

    /**
     * PluginData.
     */
    private PluginData pluginData = null;

    private GlobalConfiguration globalConfig = null;
    
    public void setGlobalConfig(GlobalConfiguration globalConfig) {
        this.globalConfig = globalConfig;
    }
    
    public void setMessageBus(MessageSender messageSender){
        
    }

    /**
     * List up available plugins. <br>
     * Return a Map object of all loaded plugins. The format of the Map object
     * is as follows.<br>
     * key : Plugin-ID<br>
     * value : Plugin-Name <br>
     * Plugins whose name cannot be retrieved are skipped. <br>
     * 
     * @param kind
     *            - not used
     * @param function
     *            - not used
     * @return Returns Map of plugins. if no plugins were found, returns empty
     *         Map.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public Map enumeratePlugins(String kind, String function) throws PluginManagerException {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("enumeratePlugins()");
            slog.setNote("start");
            logger.debug(slog);
        }

        // variable declaration
        Map returnMap = new HashMap();

        // get all plugin ids
        Iterator keySet = plugins.keySet().iterator();

        // get plug-in attributes which obtained by the plug-in IDs
        while (keySet.hasNext()) {
            // get plugin id
            String pid = (String) keySet.next();

            // retrieve plug-in name for each plug-in id.
            Map pluginAttr = null;
            try {
                pluginAttr = pluginData.getAttribute(pid, "PluginName");

            } catch (PluginManagerUtilityException e) {
                pluginAttr = null;
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("enumeratePlugins()");
                slog.setErrorCode(56000007);
                slog.setNote("Caught PluginManagerException. Failed to retreive the display name for plug-in. Plug-in ID ["
                        + pid + "]");
                logger.error(slog);
            } catch (Exception e) {
                pluginAttr = null;
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("enumeratePlugins()");
                slog.setErrorCode(56000006);
                slog.setNote("Caught exception other than PluginManagerException. Failed to retreive the display name for plug-in. Plug-in ID ["
                        + pid + "]");
                logger.error(slog);
            }
            if (pluginAttr != null) {
                // store the pair of plug-in id and plug-in name to return Map
                // object.
                String pluginName;
                // The returned name map is keyed by plug-in ID, not by attribute name.
                pluginName = (String) pluginAttr.get(pid);

                if (pluginName != null) {

                    returnMap.put(pid, pluginName);

                } else {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("enumeratePlugins()");
                    slog.setErrorCode(56000008);
                    slog.setNote("Display name not found for plug-in [" + pid + "]");
                    logger.error(slog);
                }

            }
        }
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("enumeratePlugins()");
            slog.setNote("end");
            logger.debug(slog);
        }
        return returnMap;
    }

    /**
     * Search available plugins. <br>
     * This method has not supported yet.<br>
     * 
     * @param kind
     *            - search key name
     * @param function
     *            - search value name
     * @param key
     *            - key word for searching plug-ins
     * @param value
     *            - value to find (KEY = VALUE)
     * @return always null
     * @throw throws PluginManagerException when an exception occurs.
     */
    public Map searchPlugins(String kind, String function, String key, String value)
            throws PluginManagerException {

        // NOP
        return null;
    }

    /**
     * Gets an attribute value set for the plug-in. <br>
     * Gets an attribute value from the specified "key name" and the specified
     * "plugin_id" as a return of Map object. <br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param key
     *            - key name to find attribute in the plug-ins
     * @param kind
     *            - not used
     * @param function
     *            - not used
     * @return Returns attribute values of the plug-in if found.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public Map getPluginAttribute(String pluginId, String key, String kind, String function)
            throws PluginManagerException {
        return getPluginAttribute(pluginId, key);
    }

    /**
     * Gets an attribute value set for the plug-in. <br>
     * Gets an attribute value from the specified "key name" and the
     * Specified "plugin_id" as a return of Map object. <br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param key
     *            - key name to find attribute in the plug-ins
     * @return Returns attribute values of the plug-in if found.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public Map getPluginAttribute(String pluginId, String key) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();

        if (pluginId == null || key == null) {
            SystemLogInfo slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getPluginAttribute()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }

        // variable declaration
        Map attr = null;
        Map rtnMap = null;

        try {
            attr = pluginData.getAttribute(pluginId, key);

            // For "PluginName", the result is copied into a new HashMap, so callers cannot change
            // the map held by pluginData. Other keys return the underlying map as it is.
            if (attr != null && key.equals("PluginName")) {
                Set s = attr.keySet();

                rtnMap = new HashMap();

                Iterator itr = s.iterator();
                while (itr.hasNext()) {
                    String key2 = (String) itr.next();
                    String str = (String) attr.get(key2);
                    rtnMap.put(key2, str);
                }
            } else {
                rtnMap = attr;
            }
        } catch (PluginManagerUtilityException e) {
            SystemLogInfo slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getPluginAttribute()");
            slog.setErrorCode(56000008);
            slog.setNote("Failed to retrieve attribute [" + key + "] found for plug-in ["
                    + pluginId + "]");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND, null,
                    e.getComponentID(), e.getErrorCode(), e.getActionCode(), null, e);
        } catch (Exception e) {
            SystemLogInfo slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getPluginAttribute()");
            slog.setErrorCode(56000006);
            slog.setNote("Failed to retrieve attribute [" + key + "] found for plug-in ["
                    + pluginId + "]");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    null, "sdipprsc",
                    56000006, 0, null, e);
        }

        return rtnMap;
    }

    /**
     * Get UI. <br>
     * Invoke the specified plugin and get UI.<br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param uiName
     *            - UI name
     * @param param
     *            - parameter for getting UI
     * @param kind
     *            - specify the kind to find attribute in the plug-ins
     * @param function
     *            - not used
     * @return Returns UI document.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public Document getUI(String pluginId, String uiName, Map param, String kind, String function)
            throws PluginManagerException {
        return invokeUI(pluginId, uiName, param, kind);
    }

    /**
     * Get UI. <br>
     * Invoke the specified plugin and get UI.<br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param uiName
     *            - UI name
     * @param param
     *            - parameter for getting UI
     * @return Returns UI document.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public Document getUI(String pluginId, String uiName, Map param) throws PluginManagerException {
        return invokeUI(pluginId, uiName, param, null);
    }

    /**
     * Get UI. <br>
     * Invoke the specified plugin and get UI.<br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param uiName
     *            - UI name
     * @param param
     *            - parameter for getting UI
     * @param kind
     *            - specify the kind to find attribute in the plug-ins
     * @return Returns UI document.
     * @throw throws PluginManagerException when an exception occurs.
     */
    private Document invokeUI(String pluginId, String uiName, Map param, String kind)
            throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // Null check
        if (pluginId == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getUI()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }

        // variable declaration
        Document ret = null;
        SystemSettingsPluginInterface plugin = null;

        // retrieve specified plugin from plugin collection.
        plugin = (SystemSettingsPluginInterface) plugins.get(pluginId);
        if (plugin == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getUI()");
            slog.setErrorCode(56000009);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    56000009, 0);
        }

        try {
            // Call Plugin.getUI(...)
            ret = plugin.getUI(uiName, param, kind, null);

        } catch (Exception e) {

            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getUI()");
            slog.setErrorCode(56000007);
            slog.setNote("Exception is thrown by plug-in [" + pluginId + "]");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    null, "sdipprsc",
                    56000007, 0, null, e);
        }

        return ret;
    }

    /**
     * Process messages comes from MessageBus. <br>
     * The main routine for MessageReceiver IF class for MessageBus. <br>
     * 
     * @param message
     *            - Message from MessageBus
     */
    public void recvMessage(String message) {

        if ("START_SERVICE".equals(message)
                || "STOP_SERVICE".equals(message)) {

            // NOP

        } else if ("LOCAL_INIT".equals(message)) {

            try {
                initializeLocal();
            } catch (PluginManagerException pme) {
                // Initialisation failures are swallowed, because the message bus receiver cannot
                // propagate them.
                return;
            }

        } else if ("GLOBAL_INIT".equals(message)) {

            try {
                initializeGlobal();
            } catch (PluginManagerException pme) {
                return;
            }

        } else if ("BACKUP".equals(message)) {

            notifyExclusion(message);

        } else if ("RESTORE".equals(message)) {

            notifyExclusion(message);

        } else if ("INITIALIZE".equals(message)) {

            notifyExclusion(message);

        } else if ("RECOVERY".equals(message)) {

            notifyExclusion(message);

        } else if ("DOWNLOAD".equals(message)) {

            notifyExclusion(message);

        } else if ("UPLOAD".equals(message)) {

            notifyExclusion(message);

        } else if ("RESUME".equals(message)) {

            notifyExclusion(message);

        } else if ("SHUTDOWN".equals(message)) {

            // release some resources
            if (plugins != null) {
                // Setting the map to null means later calls that iterate plugins throw
                // NullPointerException until the next LOCAL_INIT.
                plugins = null;
            }
            if (pluginContainer != null) {
                pluginContainer.destroy();
                pluginContainer = null;
            }
        }

    }

    /**
     * To issue GUI events to plugin. <br>
     * Invoke "uiEvent (...)" entry function of the specified plug-in. <br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param screenName
     *            - name of the screen that issues the event to the plug-in
     * @param widgetName
     *            - name of the widget that issues the event to the plug-in
     * @param eventType
     *            - type of the event
     * @param eventInfo
     *            - information about the event
     * @param subject
     *            - logged-in user to invoke the method
     * @param kind
     *            - specify the kind to find attribute in the plug-ins
     * @param function
     *            - not used
     * @return Returns an object that includes the response from UI event.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public EventResult uiEvent(String pluginId, String screenName, String widgetName,
            String eventType, Map eventInfo, Subject subject, String kind, String function)
            throws PluginManagerException {
        return uiEvent(pluginId, screenName, widgetName, eventType, eventInfo, subject, kind);
    }

    /**
     * To issue GUI events to plugin. <br>
     * Invoke "uiEvent (...)" entry function of the specified plug-in. <br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param screenId
     *            - name of the screen that issues the event to the plug-in
     * @param widgetId
     *            - name of the widget that issues the event to the plug-in
     * @param eventType
     *            - type of the event
     * @param eventInfo
     *            - information about the event
     * @param subject
     *            - logged-in user to invoke the method
     * @param kind
     *            - specify the kind to find attribute in the plug-ins
     * @return Returns an object that includes the response from UI event.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public EventResult uiEvent(String pluginId, String screenId, String widgetId, String eventType,
            Map eventInfo, Subject subject, String kind) throws PluginManagerException {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // Null Check
        if (pluginId == null || screenId == null || widgetId == null || eventType == null
                || eventInfo == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("uiEvent()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER,
                    "[SystemSettingsPluginManager] NULL is specified for required parameters",
                    "sdipprsc", 0, 0);
        }

        // variable declaration
        EventResult ret = null;
        SystemSettingsPluginInterface plugin = null;

        // Get SystemSettingsPluginInterface of specified plugin
        plugin = (SystemSettingsPluginInterface) plugins.get(pluginId);

        // check that the plugin was found
        if (plugin == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("uiEvent()");
            slog.setErrorCode(56000009);
            slog.setNote("Specified plug-in not found [" + pluginId + "]");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    56000009, 0);
        }

        try {
            ret = plugin
                    .uiEvent(screenId, widgetId, eventType, eventInfo, subject, kind, null);

        } catch (PluginException e) {
            // In case of PluginException
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("uiEvent()");
            slog.setErrorCode(56000007);
            slog.setNote("UI Event failed.");
            logger.error(slog);

            // throw PluginManagerException that has cause as PluginException
            throw new PluginManagerException(e.getType(),
                    ((Throwable) e).getMessage(),
                    e.getComponentID(), e.getErrorCode(), e.getActionCode(), null, e);

        } catch (Exception e) {
            // In case of Exception other than PluginException

            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("uiEvent()");
            slog.setErrorCode(56000006);
            slog.setNote("UI Event failed.");
            logger.error(slog);

            // throw PluginManagerException that has the exception as cause
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    null, "sdipprsc",
                    56000006, 0, null, e);
        }

        return ret;
    }

    /**
     * To issue commit events to plugin. <br>
     * Invoke "commitSettings (...)" entry function of the specified plug-in. <br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param screenName
     *            - name of the screen that issues the event to the plug-in
     * @param widgetName
     *            - name of the widget that issues the event to the plug-in
     * @param eventType
     *            - type of the event
     * @param eventInfo
     *            - information about the event
     * @param subject
     *            - logged-in user to invoke the method
     * @param kind
     *            - specify the kind to find attribute in the plug-ins
     * @param function
     *            - not used
     * @return Returns an object that includes the response from UI event.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public EventResult commitSettings(String pluginId, String screenName, String widgetName,
            String eventType, Map eventInfo, Subject subject, String kind, String function)
            throws PluginManagerException {

        return commitSettings(pluginId, screenName, widgetName, eventType, eventInfo, subject, kind);

    }

    /**
     * To issue commit events to plugin. <br>
     * Invoke "commitSettings (...)" entry function of the specified plug-in. <br>
     * 
     * @param pluginId
     *            - Plug-in ID
     * @param screenId
     *            - name of the screen that issues the event to the plug-in
     * @param widgetId
     *            - name of the widget that issues the event to the plug-in
     * @param eventType
     *            - type of the event
     * @param eventInfo
     *            - information about the event
     * @param subject
     *            - logged-in user to invoke the method
     * @param kind
     *            - specify the kind to find attribute in the plug-ins
     * @return Returns an object that includes the response from UI event.
     * @throw throws PluginManagerException when an exception occurs.
     */
    public EventResult commitSettings(String pluginId, String screenId, String widgetId,
            String eventType, Map eventInfo, Subject subject, String kind)
            throws PluginManagerException {

        // NullCheck
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        if (pluginId == null || screenId == null || eventInfo == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("commitSettings()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "NULL is specified for required parameters",
                    "sdipprsc",
                    56000005, 0);
        }

        // variable declaration
        EventResult ret = null;
        SystemSettingsPluginInterface plugin = null;

        // retrieve specified plugin from plugin collection.
        plugin = (SystemSettingsPluginInterface) plugins.get(pluginId);

        // check for plug-in was retrieved
        if (plugin == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("commitSettings()");
            slog.setErrorCode(56000009);
            slog.setNote("Specified plug-in not found [" + pluginId + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    56000009, 0);
        }

        // invoke commit setting of specified plug-in
        try {
            // call commitSettings of specified plug-in
            ret = plugin.commitSettings(screenId, widgetId, eventType, eventInfo, subject, kind,
                    null);
        }

        // In case of PluginException
        catch (PluginException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("commitSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("Commit settings failed.");
            logger.error(slog);

            // throw PluginManagerException that has cause as PluginException
            throw new PluginManagerException(e.getType(),
                    ((Throwable) e).getMessage(),
                    e.getComponentID(), e.getErrorCode(), e.getActionCode(), null, e);
        }
        // In case of Exception other than PluginException
        catch (Exception e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("commitSettings()");
            slog.setErrorCode(56000006);
            slog.setNote("Commit settings failed.");
            logger.error(slog);

            // throw PluginManagerException that has the exception as cause
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    null, "sdipprsc",
                    56000006, 0, null, e);
        }
        return ret;
    }

    /**
     * Export files of all plugins into one archive. <br>
     * Each plugin's "exportFile(...)" is called with its own working folder
     * set as "pluginFolder" in a copy of the parameters. <br>
     * 
     * @param filePath
     *            - path of the archive to create
     * @param subject
     *            - logged-in user to invoke the method
     * @param param
     *            - parameters passed to each plugin
     */
    public void exportFiles(String filePath, Subject subject, Map param)
            throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFiles()");
            slog.setNote("Start");
            logger.debug(slog);
        }

        String exportBaseDir = null;
        String pid = null;
        String pluginBaseDir = null;

        // Create unique temp directory
        while (true) {
            // Temp folders are named by UTC second, for example "20240102T030405Z/". If that
            // folder already exists, the loop spins until the clock moves to the next second, so
            // two operations started in the same second do not share a folder.
            exportBaseDir = getDataFolderPath() + currentTimestamp() + "/";
            File crtDir = new File(exportBaseDir);

            if (!(crtDir.isDirectory())) {
                break;
            }
        }

        // Create directory
        makeFolder(exportBaseDir);

        // Create Document object
        Document resultDoc = new Document();
        resultDoc.setEncoding("UTF-8");

        // Make rootElem and add to resultDoc
        Element rootElem = resultDoc.createElement("", "root");

        // Add attribute for rootElem
        rootElem.setAttribute("", "LastModifiedDate", this
                .getSystemSettingsModificationDate());
        resultDoc.addChild(Node.ELEMENT, rootElem);

        // Export data for each plugin
        Iterator itr = plugins.keySet().iterator();
        while (itr.hasNext()) {

            pid = (String) itr.next();
            SystemSettingsPluginInterface plugin = (SystemSettingsPluginInterface) plugins.get(pid);
            pluginBaseDir = exportBaseDir + pid + "/";

            // create temp folder
            makeFolder(pluginBaseDir);

            // check prefix
            if (pid.startsWith("@") == true) {
                // Add node to Xml file.
                rootElem.addChild(Node.ELEMENT, rootElem.createElement("", pid.substring(1)));

                try {
                    // call exportFile with the plugin folder
                    HashMap pluginParam = new HashMap(param);
                    pluginParam.put("pluginFolder", pluginBaseDir);
                    plugin.exportFile(pluginParam);

                } catch (PluginException pe) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("exportFiles()");
                    slog.setErrorCode(56000007);
                    slog.setNote("Plugin exception occurred. Abort creating packed system settings. Plugin ID [" + pid + "]");
                    logger.error(slog);

                    // delete exportBaseDir
                    deleteFolder(exportBaseDir);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, pe);

                } catch (Exception e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("exportFiles()");
                    slog.setErrorCode(56000006);
                    slog.setNote("Exception occurred. Abort creating packed system settings. Plugin ID [" + pid + "]");
                    logger.error(slog);

                    // delete exportBaseDir
                    deleteFolder(exportBaseDir);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000006, 0, null, e);
                }

            } else {
                // error information is prepared but not logged
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("exportFiles()");
                slog.setErrorCode(56000007);
                slog.setNote("Plugin id is not contained prefix . Plugin ID [" + pid + "]");
            }
        }

        // write document to syssettingsbiblio.xml
        BufferedWriter bw = null;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(exportBaseDir + "syssettingsbiblio.xml");
        } catch (FileNotFoundException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("FileNotFound Exception occurred. Failed to open file. File name [" + exportBaseDir + "syssettingsbiblio.xml" + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        }

        try {
            bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
        } catch (IOException ioe) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("IOException occurred while preparing to write to the file.");
            logger.error(slog);

            // close fos
            try {
                fos.close();
            } catch (IOException e) {
            }

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, ioe);
        }

        KXmlSerializer kxs = new KXmlSerializer();

        // Setting the xml char to stream
        kxs.setOutput(bw);
        try {
            resultDoc.write(kxs);
        } catch (IOException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("IO Exception occurred while writing to the file. File name [" + exportBaseDir + "syssettingsbiblio.xml" + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        } finally {
            // close bw
            try {
                bw.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // create the archive
        archiveSettings(exportBaseDir, filePath);

        // delete exportBaseDir
        deleteFolder(exportBaseDir);

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFiles()");
            slog.setNote("End");
            logger.debug(slog);
        }
    }

    /**
     * Import files of all plugins from one archive. <br>
     * The current system settings are backed up first and restored when the
     * import fails. <br>
     * 
     * @param filePath
     *            - path of the archive to import
     * @param subject
     *            - logged-in user to invoke the method
     * @param param
     *            - parameters passed to each plugin
     */
    public void importFiles(String filePath, Subject subject, Map param)
            throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFiles()");
            slog.setNote("Start");
            logger.debug(slog);
        }

        String bkupDir = null;

        // Create unique temp directory
        while (true) {
            // The backup folder must be distinct from the one packSystemSettings creates below.
            // packSystemSettings also loops until a fresh second, so the two never collide.
            bkupDir = getDataFolderPath() + currentTimestamp() + "/";
            File crtDir = new File(bkupDir);

            if (!(crtDir.isDirectory())) {
                break;
            }
        }

        // Create directory
        makeFolder(bkupDir);

        // create backup file path
        String bkupPath = bkupDir + "bkupSysSettings.zip";

        // Backup current system settings
        try {
            // The current settings are packed before anything is imported, so a failed import can
            // be rolled back with importSystemSettings from this archive.
            packSystemSettings(bkupPath, subject);

        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("Failed to create backup of system settings for rollback.");
            logger.error(slog);

            // delete bkupDir
            deleteFolder(bkupDir);

            // throw PluginManagerException
            throw pme;
        }

        // Import new files
        try {
            importPluginFiles(filePath, param);

        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("Failed to import new settings. Rolling back to previous settings.");
            logger.error(slog);

            // rollback
            importSystemSettings(bkupPath, subject);

            // throw PluginManagerException
            throw pme;

        } catch (Exception e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFiles()");
            slog.setErrorCode(56000006);
            slog.setNote("Illegal exception has been thrown. Rolling back to previous settings.");
            logger.error(slog);

            // rollback
            importSystemSettings(bkupPath, subject);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, null,
                    "sdipprsc",
                    56000006, 0, null, e);

        } finally {
            // delete bkupDir
            deleteFolder(bkupDir);
        }

        // delete backup
        File bkupFile = new File(bkupPath);
        if (bkupFile.isFile()) {
            // Unreachable in practice, because the finally block above has already deleted bkupDir
            // together with this file.
            bkupFile.delete();
        }

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFiles()");
            slog.setNote("End");
            logger.debug(slog);
        }
    }

    /**
     * Export file of plugin. <br>
     * Invoke "exportFile(...)" entry function of the specified plugin. <br>
     * 
     * @param pluginId
     *            - plug-in ID to export
     * @param param
     *            - parameters passed to the plugin <br>
     * @return String - value returned by the plugin.
     */
    public String exportFile(String pluginId, Map param) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // NullCheck
        if (pluginId == null || param == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFile()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "NULL is specified for required parameters",
                    "sdipprsc",
                    56000005, 0);
        }

        // variable declaration
        String ret = null;
        SystemSettingsPluginInterface plugin = null;

        // retrieve specified plugin from plugin collection.
        plugin = (SystemSettingsPluginInterface) plugins.get(pluginId);

        // check for plug-in was retrieved
        if (plugin == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFile()");
            slog.setErrorCode(56000009);
            slog.setNote("Specified plug-in not found [" + pluginId + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    56000009, 0);
        }

        // invoke exportFile of specified plug-in
        try {
            ret = plugin.exportFile(param);
        }

        // In case of PluginException
        catch (PluginException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("commitSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("Commit settings failed.");
            logger.error(slog);

            // throw PluginManagerException that has cause as PluginException
            throw new PluginManagerException(e.getType(),
                    ((Throwable) e).getMessage(),
                    e.getComponentID(), e.getErrorCode(), e.getActionCode(), null, e);
        }
        // In case of Exception other than PluginException
        catch (Exception e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("exportFile()");
            slog.setErrorCode(56000006);
            slog.setNote("Export file failed.");
            logger.error(slog);

            // throw PluginManagerException that has the exception as cause
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    null, "sdipprsc",
                    56000006, 0, null, e);
        }
        return ret;
    }

    /**
     * Import file of plugin. <br>
     * Invoke "importFile(...)" entry function of the specified plugin. <br>
     * 
     * @param pluginId
     *            - plug-in ID to import
     * @param filePath
     *            - path of the data to import <br>
     * @param param
     *            - parameters passed to the plugin <br>
     */
    public void importFile(String pluginId, String filePath, Map param)
            throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // NullCheck
        if (pluginId == null || filePath == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFile()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "NULL is specified for required parameters",
                    "sdipprsc",
                    56000005, 0);
        }

        // variable declaration
        SystemSettingsPluginInterface plugin = null;

        // retrieve specified plugin from plugin collection.
        plugin = (SystemSettingsPluginInterface) plugins.get(pluginId);

        // check for plug-in was retrieved
        if (plugin == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFile()");
            slog.setErrorCode(56000009);
            slog.setNote("Specified plug-in not found [" + pluginId + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    56000009, 0);
        }

        // invoke importFile of specified plug-in
        try {
            plugin.importFile(filePath, param);
        }

        // In case of PluginException
        catch (PluginException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFile()");
            slog.setErrorCode(56000007);
            slog.setNote("Import file failed.");
            logger.error(slog);

            // throw PluginManagerException that has cause as PluginException
            throw new PluginManagerException(e.getType(),
                    ((Throwable) e).getMessage(),
                    e.getComponentID(), e.getErrorCode(), e.getActionCode(), null, e);
        }
        // In case of Exception other than PluginException
        catch (Exception e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("importFile()");
            slog.setErrorCode(56000006);
            slog.setNote("Import file failed.");
            logger.error(slog);

            // throw PluginManagerException that has the exception as cause
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    null, "sdipprsc",
                    56000006, 0, null, e);
        }
    }

    /**
     * Returns the modification date of the system settings, or an empty
     * string when it is not available.
     */
    public String getSystemSettingsModificationDate() {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getSystemSettingsModificationDate()");
            slog.setNote("Start");
            logger.debug(slog);
        }

        String modDate = null;
        try {
            modDate = this.globalConfig
                    .getString("system-settings.updated_time");
        } catch (NullPointerException npe) {
            // A null config or an unknown key yields an empty date, not null.
            modDate = "";
        } catch (IllegalArgumentException iae) {
            modDate = "";
        }
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("getSystemSettingsModificationDate()");
            slog.setNote("End");
            logger.debug(slog);
        }
        return modDate;
    }

    /**
     * Pack the system settings of all plugins into one archive.
     */
    public void packSystemSettings(String filePath, Subject subject) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("packSystemSettings()");
            slog.setNote("Start");
            logger.debug(slog);
        }

        String exportBaseDir = null;
        String pid = null;
        String pluginBaseDir = null;

        // Create unique temp directory
        while (true) {
            exportBaseDir = getDataFolderPath() + currentTimestamp() + "/";
            File crtDir = new File(exportBaseDir);

            if (!(crtDir.isDirectory())) {
                break;
            }
        }

        // Create directory
        makeFolder(exportBaseDir);

        // Create Document object
        Document resultDoc = new Document();
        resultDoc.setEncoding("UTF-8");

        // Make rootElem and add to resultDoc
        Element rootElem = resultDoc.createElement("", "root");

        // Add attribute for rootElem
        rootElem.setAttribute("", "LastModifiedDate", this
                .getSystemSettingsModificationDate());
        resultDoc.addChild(Node.ELEMENT, rootElem);

        // Pack data for each plugin
        Iterator itr = plugins.keySet().iterator();
        while (itr.hasNext()) {

            pid = (String) itr.next();
            SystemSettingsPluginInterface plugin = (SystemSettingsPluginInterface) plugins.get(pid);
            pluginBaseDir = exportBaseDir + pid + "/";

            // create temp folder
            makeFolder(pluginBaseDir);

            // check prefix
            if (pid.startsWith("@") == true) {
                // Add node to Xml file.
                rootElem.addChild(Node.ELEMENT, rootElem.createElement("", pid.substring(1)));

                // Pack plugin
                try {
                    // call exportSystemSettings
                    plugin.exportSystemSettings(pluginBaseDir, subject);

                } catch (PluginException pe) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("packSystemSettings()");
                    slog.setErrorCode(56000007);
                    slog.setNote("Plugin exception occurred. Abort creating packed system settings. Plugin ID [" + pid + "]");
                    logger.error(slog);

                    // delete exportBaseDir
                    deleteFolder(exportBaseDir);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, pe);

                } catch (Exception e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("packSystemSettings()");
                    slog.setErrorCode(56000006);
                    slog.setNote("Exception occurred. Abort creating packed system settings. Plugin ID [" + pid + "]");
                    logger.error(slog);

                    // delete exportBaseDir
                    deleteFolder(exportBaseDir);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000006, 0, null, e);
                }

            } else {
                // error information is prepared but not logged
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("packSystemSettings()");
                slog.setErrorCode(56000007);
                slog.setNote("Plugin id is not contained prefix . Plugin ID [" + pid + "]");
            }
        }

        // write document to syssettingsbiblio.xml
        BufferedWriter bw = null;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(exportBaseDir + "syssettingsbiblio.xml");
        } catch (FileNotFoundException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("packSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("FileNotFound Exception occurred. Failed to open file. File name [" + exportBaseDir + "syssettingsbiblio.xml" + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        }

        try {
            bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
        } catch (IOException ioe) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("packSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("IOException occurred while preparing to write to the file.");
            logger.error(slog);

            // close fos
            try {
                fos.close();
            } catch (IOException e) {
            }

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, ioe);
        }

        KXmlSerializer kxs = new KXmlSerializer();

        // Setting the xml char to stream
        kxs.setOutput(bw);
        try {
            resultDoc.write(kxs);
        } catch (IOException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("packSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("IO Exception occurred while writing to the file. File name [" + exportBaseDir + "syssettingsbiblio.xml" + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        } finally {
            // close bw
            try {
                bw.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // create packed system settings
        archiveSettings(exportBaseDir, filePath);

        // delete exportBaseDir
        deleteFolder(exportBaseDir);

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("packSystemSettings()");
            slog.setNote("End");
            logger.debug(slog);
        }
    }

    /**
     * Unpack system settings from an archive into all plugins. <br>
     * The current system settings are backed up first and restored when the
     * import fails.
     */
    public void unpackSystemSettings(String filePath, Subject subject)
            throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("unpackSystemSettings()");
            slog.setNote("Start");
            logger.debug(slog);
        }

        String bkupDir = null;

        // Create unique temp directory
        while (true) {
            bkupDir = getDataFolderPath() + currentTimestamp() + "/";
            File crtDir = new File(bkupDir);

            if (!(crtDir.isDirectory())) {
                break;
            }
        }

        // Create directory
        makeFolder(bkupDir);

        // create backup file path
        String bkupPath = bkupDir + "bkupSysSettings.zip";

        // Backup current system settings
        try {
            // The backup is taken before importing, for the same rollback reason as in
            // importFiles.
            packSystemSettings(bkupPath, subject);

        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("unpackSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("Failed to create backup of system settings for rollback.");
            logger.error(slog);

            // delete bkupDir
            deleteFolder(bkupDir);

            // throw PluginManagerException
            throw pme;
        }

        // Import new settings
        try {
            importSystemSettings(filePath, subject);

        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("unpackSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("Failed to import new settings. Rolling back to previous settings.");
            logger.error(slog);

            // rollback
            importSystemSettings(bkupPath, subject);

            // throw PluginManagerException
            throw pme;

        } catch (Exception e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("unpackSystemSettings()");
            slog.setErrorCode(56000006);
            slog.setNote("Illegal exception has been thrown. Rolling back to previous settings.");
            logger.error(slog);

            // rollback
            importSystemSettings(bkupPath, subject);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, null,
                    "sdipprsc",
                    56000006, 0, null, e);

        } finally {
            // delete bkupDir
            deleteFolder(bkupDir);
        }

        // delete backup
        File bkupFile = new File(bkupPath);
        if (bkupFile.isFile()) {
            bkupFile.delete();
        }

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("unpackSystemSettings()");
            slog.setNote("End");
            logger.debug(slog);
        }
    }

    /**
     * Zip all files below a directory into the given archive path.
     */
    private void archiveSettings(String srcDir, String disPath) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // get file list which are spread on plugin folder.
        Map spreadFiles = collectFiles(srcDir, null);

        ZipOutputStream zout = null;
        try {
            FileOutputStream out = new FileOutputStream(disPath);
            zout = new ZipOutputStream(out);
        } catch (FileNotFoundException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("archiveSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("FileNotFoundException. File name [" + disPath + "]");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        }

        // create buffer to zip
        byte[] buf = new byte[4096];

        // Travel file for each plug-in folder.
        Iterator keySet = spreadFiles.keySet().iterator();
        while (keySet.hasNext()) {
            FileInputStream inSub = null;

            String relPath = (String) keySet.next();
            // Entry names are relative to srcDir and use "/" as the separator, for example
            // "@pid/conf.xml" or "syssettingsbiblio.xml". This is the layout that
            // importSystemSettings expects after extraction.
            ZipEntry zipEntry = new ZipEntry(relPath);

            // retrieve real path.
            String filePath = (String) spreadFiles.get(relPath);

            try {
                zout.putNextEntry(zipEntry);
            } catch (IOException e) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("archiveSettings()");
                slog.setErrorCode(56000007);
                slog.setNote("IOException has occurred.");
                logger.error(slog);

                throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                        "sdipprsc",
                        56000007, 0, null, e);
            }

            // A null real path marks a directory entry. The entry opened above is left empty, and
            // the next putNextEntry closes it.
            if (filePath != null) {
                try {
                    inSub = new FileInputStream(filePath);
                    BufferedInputStream bufIndebtor = new BufferedInputStream(inSub);

                    int nLen = 0;

                    try {
                        while ((nLen = bufIndebtor.read(buf, 0, buf.length)) != -1) {
                            zout.write(buf, 0, nLen);
                        }
                    } catch (ZipException e) {
                        slog = new SystemLogInfo();
                        slog.setComponentID("sdipprsc");
                        slog.setSource("SystemSettingsPluginManager.java");
                        slog.setPosition("archiveSettings()");
                        slog.setErrorCode(56000007);
                        slog.setNote("ZipException.");
                        logger.error(slog);

                        throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                                "sdipprsc",
                                56000007, 0, null, e);
                    } catch (IOException e) {
                        slog = new SystemLogInfo();
                        slog.setComponentID("sdipprsc");
                        slog.setSource("SystemSettingsPluginManager.java");
                        slog.setPosition("archiveSettings()");
                        slog.setErrorCode(56000007);
                        slog.setNote("IOException.");
                        logger.error(slog);

                        throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                                "sdipprsc",
                                56000007, 0, null, e);
                    } finally {
                        try {
                            bufIndebtor.close();
                        } catch (IOException ioe) {
                            // Ignored
                        }
                    }
                } catch (FileNotFoundException e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("archiveSettings()");
                    slog.setErrorCode(56000007);
                    slog.setNote("FileNotFoundException.");
                    logger.error(slog);

                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, e);
                }
            }
        }

        try {
            zout.close();
        } catch (IOException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("archiveSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("IOException.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        }
    }

    /**
     * Extract a zip archive into the given directory.
     */
    private void unarchiveSettings(String disDir, String srcPath) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // create ZipInputStream object and ZipEntry object
        ZipInputStream zinDebtor = null;
        try {
            zinDebtor = new ZipInputStream(new FileInputStream(srcPath));
        } catch (FileNotFoundException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("unarchiveSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("FileNotFoundException occurred. File name [" + srcPath + "]");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        }

        ZipEntry zenXarp = null;

        // create input buffer
        byte[] buf = new byte[4096];

        try {
            while ((zenXarp = zinDebtor.getNextEntry()) != null) {
                String strEntry = disDir + zenXarp.getName();

                // The entry name comes from the archive itself. Both paths are canonicalized, so a
                // name such as "../x" or an absolute path that resolves outside disDir aborts the
                // whole extraction before anything is written for that entry.
                if (!isInsideFolder(new File(disDir), new File(strEntry))) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("unarchiveSettings()");
                    slog.setErrorCode(56000010);
                    slog.setNote("Entry outside of the extraction directory [" + zenXarp.getName() + "]");
                    logger.error(slog);

                    throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                            "sdipprsc",
                            56000010, 0);
                }

                if (zenXarp.isDirectory()) {
                    // decompress directory
                    File mkdirs = new File(strEntry);
                    if (!(mkdirs.isDirectory())) {
                        if (!mkdirs.mkdirs()) {
                            // Failed to create directory; the error information is prepared but not logged.
                            slog = new SystemLogInfo();
                            slog.setComponentID("sdipprsc");
                            slog.setSource("SystemSettingsPluginManager.java");
                            slog.setPosition("unarchiveSettings()");
                            slog.setErrorCode(56000005);
                            slog.setNote("Failed to create a directory [" + strEntry + "]");

                            // The stream is closed here and again in the finally block. Closing a
                            // ZipInputStream twice has no effect.
                            zinDebtor.close();
                            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                                    "sdipprsc",
                                    56000005, 0);
                        }
                    }
                } else {
                    // extract file.

                    // create new File object
                    File mkFile = new File(strEntry);

                    // check if parent directory exists
                    File mkdirs = mkFile.getParentFile();
                    // getParentFile cannot be null here, because strEntry always begins with
                    // disDir.
                    if (!(mkdirs.isDirectory())) {
                        if (!mkdirs.mkdirs()) {
                            // Failed to create directory; the error information is prepared but not logged.
                            slog = new SystemLogInfo();
                            slog.setComponentID("sdipprsc");
                            slog.setSource("SystemSettingsPluginManager.java");
                            slog.setPosition("unarchiveSettings()");
                            slog.setErrorCode(56000005);
                            slog.setNote("Failed to create a directory [" + strEntry + "]");

                            zinDebtor.close();
                            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                                    "sdipprsc",
                                    56000005, 0);
                        }
                    }

                    // create output stream to write file
                    FileOutputStream outSub = new FileOutputStream(mkFile);

                    int data = 0;
                    // The read loop stops at the end of the current entry, not the end of the
                    // archive, because ZipInputStream.read returns -1 per entry.
                    while ((data = zinDebtor.read(buf)) != -1) {
                        outSub.write(buf, 0, data);
                    }
                    outSub.close();
                }

                // close zenXarp
                zinDebtor.closeEntry();
            }

        } catch (ZipException e) {
            System.out.println("[SystemSettingsPluginManager] ZipException occurred.");
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "Failed to extract data from zip file.", null, 0, 0, null, e);
        } catch (IOException e) {
            System.out.println("[SystemSettingsPluginManager] IOException occurred.");
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "Failed to extract data from zip file.", null, 0, 0, null, e);
        } finally {
            try {
                zinDebtor.close();
            } catch (IOException e) {
                // Ignored. Failed to close stream.
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks that a path lies within the given base folder.
     */
    private static boolean isInsideFolder(File baseDir, File target) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so a raw string comparison would
        // not be enough to show containment.
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The base folder itself counts as inside, which lets a directory entry naming the
        // extraction root through.
        if (path.equals(base)) {
            return true;
        }
        // A separator is appended before the prefix test so that a sibling such as "/data/abc2" is
        // not accepted as inside "/data/abc".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return path.startsWith(base);
    }

    /**
     * Run "initialize(1)" method for all the plug-ins that are loaded. <br>
     * When errors occur during the initialization, then plug-in that caused
     * error is removed from the plugin collection. <br>
     */
    private void initializeLocal() throws PluginManagerException {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("initializeLocal()");
            slog.setNote("start");
            logger.debug(slog);
        }

        String modDate = null;

        // Get "system-settings.updated_time" from the configuration and
        // set current date to the property if the property is not supplied.
        try {
            modDate = this.globalConfig.getString("system-settings.updated_time");
        } catch (NullPointerException npe) {
            modDate = null;
        } catch (IllegalArgumentException iae) {
            modDate = null;
        }
        // A missing or unreadable date is initialised to the current UTC timestamp. Exports made
        // before any import then still carry a LastModifiedDate.
        if (modDate == null) {

            // when modification date is not found in the configuration then
            // use current date(time).
            try {
                this.globalConfig.setString("system-settings.updated_time", currentTimestamp());

            } catch (NullPointerException npe) {
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, null, 0, 0, null,
                        npe);
            } catch (IllegalArgumentException iae) {
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, null, 0, 0, null,
                        iae);
            } catch (RuntimeException re) {
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, null, 0, 0, null,
                        re);
            }
        }

        // load all plugins
        loadPlugins();

        // initialize all of plugins which was just loaded.
        Iterator itr = null;
        String tmpPid = null;
        SystemSettingsPluginInterface plugin = null;
        itr = plugins.keySet().iterator();

        boolean completedSt2 = false;

        // initialize all plugin to bring up.
        while (itr.hasNext()) {
            completedSt2 = false;
            tmpPid = (String) itr.next();
            if (logger.isDebugEnabled()) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("initializeLocal()");
                slog.setNote("Initializing plug-in [" + tmpPid + "]");
                logger.debug(slog);
            }

            // initialize specified plugin
            try {
                plugin = (SystemSettingsPluginInterface) plugins.get(tmpPid);
                // Phase 1 of plug-in initialisation. A false result or any exception leaves
                // completedSt2 false, and the plug-in is removed.
                completedSt2 = plugin.initialize(1);

            } catch (PluginException e) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("initializeLocal()");
                slog.setErrorCode(56000007);
                slog.setNote("An exception thrown during initialization. Plug-in ID [" + tmpPid
                        + "]");
                logger.error(slog);

            } catch (Exception e) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("initializeLocal()");
                slog.setErrorCode(56000006);
                slog.setNote("An illegal exception thrown during initialization. Plug-in ID ["
                        + tmpPid + "]");
                logger.error(slog);

            }

            if (completedSt2) {
                if (logger.isDebugEnabled()) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("initializeLocal()");
                    slog.setNote("Successfully initialized plugin. PluginID [" + tmpPid + "]");
                    logger.debug(slog);
                }

            } else {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setErrorCode(56000005);
                slog.setPosition("initializeLocal()");
                slog.setNote("Failed to initialize plugin. Removing from plug-in list. ["
                        + tmpPid + "]");
                logger.error(slog);
                // Removal goes through the iterator, because changing the map directly while
                // iterating would throw ConcurrentModificationException.
                itr.remove();
            }
        }

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("initializeLocal()");
            slog.setNote("end");
            logger.debug(slog);
        }
    }

    /**
     * Run "initialize(2)" method for all the plug-ins that are loaded. <br>
     * When errors occur during the initialization, then plug-in that caused
     * error is removed from the plugin collection.<br>
     */
    private void initializeGlobal() throws PluginManagerException {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("initializeGlobal()");
            slog.setNote("start");
            logger.debug(slog);
        }

        Iterator itr = null;
        String tmpPid = null;
        SystemSettingsPluginInterface plugin = null;
        itr = plugins.keySet().iterator();
        boolean completedSt3 = false;

        // initialize all plugin to bring up.
        while (itr.hasNext()) {
            completedSt3 = false;
            tmpPid = (String) itr.next();

            // initialize specified plugin
            try {
                plugin = (SystemSettingsPluginInterface) plugins.get(tmpPid);
                // Phase 2 runs only on plug-ins that survived phase 1. A plug-in that fails here
                // is removed in the same way.
                completedSt3 = plugin.initialize(2);

            } catch (PluginException e) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("initializeGlobal()");
                slog.setErrorCode(56000007);
                slog.setNote("The plug-in failed to initalize during initializeGlobal. Plug-in ID ["
                        + tmpPid + "]");
                logger.error(slog);

            } catch (Exception e) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("initializeGlobal()");
                slog.setErrorCode(56000006);
                slog.setNote("The plug-in failed to initalize during initializeGlobal. Plug-in ID ["
                        + tmpPid + "]");
                logger.error(slog);

            }

            if (completedSt3) {
                if (logger.isDebugEnabled()) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("initializeGlobal()");
                    slog.setNote("Successfully initialize(global) plugin. PluginID [" + tmpPid
                            + "]");
                    logger.debug(slog);
                }

            } else {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setErrorCode(56000005);
                slog.setPosition("initializeGlobal()");
                slog.setNote("Failed to initialize(global) plugin. Removing from available plug-in list. PluginID ["
                        + tmpPid + "]");
                logger.error(slog);
                itr.remove();
            }
        }

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("initializeGlobal()");
            slog.setNote("end");
            logger.debug(slog);
        }
    }

    /**
     * Load plug-ins from PluginContainer. <br>
     * the method load plug-ins from the PluginContainer named in the
     * configuration and stores them by plug-in ID.
     */
    private void loadPlugins() {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("loadPlugin()");
            slog.setErrorCode(56000005);
            slog.setNote("start");
            logger.error(slog);
        }

        // variable declarations
        SystemSettingsPluginInterface plugin = null;
        List retPlugins = null;
        String pid = null;

        // release resources, if allocated.
        if (this.plugins != null) {
            // The old map is dropped before the container is unloaded, so no stale plug-in
            // reference can be reached once unloading starts.
            this.plugins = null;
        }
        if (pluginContainer != null) {
            pluginContainer.unload();
            pluginContainer = null;
        }

        String installPath = System.getProperty("xgp.installPath");
        String pluginPath = this.globalConfig.getString("SystemSettingsManager.base_plugin_folder");
        StringBuffer basePluginPath = new StringBuffer(installPath);

        // installPath and the configured folder are joined with exactly one "/" between them. If
        // xgp.installPath is unset, this throws NullPointerException.
        if (!(installPath.endsWith("/"))) {
            basePluginPath.append("/");
        }
        basePluginPath.append(pluginPath);

        // create pluginData instant
        this.pluginData = new PluginData(basePluginPath.toString());

        // create Map object for plug-ins that will be loaded.
        this.plugins = new HashMap();

        // create instant of PluginContainer named in the configuration.
        this.pluginContainer = createPluginContainer();

        // check exits of plugin container object.
        if (pluginContainer != null) {

            // Initialize PluginContainer

            // set dicon file
            String compDiconFile = globalConfig
                    .getString("SystemSettingsManager.plugin_dicon_file");

            // initialize pluginContainer
            this.pluginContainer.initialize(compDiconFile);

            // load plug-ins from PluginContainer
            retPlugins = this.pluginContainer.load();

            if (retPlugins != null) {

                // move plug-ins in PluginContainer to Map object.
                // this Map object is instance variable of this class.
                for (int i = 0; i < retPlugins.size(); i++) {
                    plugin = null;

                    try {
                        // get plug-in object
                        plugin = (SystemSettingsPluginInterface) retPlugins.get(i);
                    } catch (IndexOutOfBoundsException e) {
                        slog = new SystemLogInfo();
                        slog.setComponentID("sdipprsc");
                        slog.setSource("SystemSettingsPluginManager.java");
                        slog.setPosition("loadPlugin()");
                        slog.setErrorCode(56000005);
                        slog.setNote("caught IndexOutOfBoundsException. Exception detail ["
                                + e.toString() + "]");
                        logger.error(slog);
                        // An index error means the list shrank during iteration, so the loop stops
                        // rather than reading past the end.
                        break;
                    } catch (ClassCastException e) {
                        // An object that is not a SystemSettingsPluginInterface is logged and
                        // skipped, and loading continues.
                        plugin = null;
                        slog = new SystemLogInfo();
                        slog.setComponentID("sdipprsc");
                        slog.setSource("SystemSettingsPluginManager.java");
                        slog.setPosition("loadPlugin()");
                        slog.setErrorCode(56000002);
                        slog.setNote("caught ClassCastException. Exception detail ["
                                + e.toString() + "]");
                        logger.error(slog);
                    }

                    // check exists of the instance of plug-in.
                    if (plugin != null) {

                        pid = null;

                        try {
                            // get plug-in ID
                            pid = plugin.getPluginID();

                        } catch (Exception e) {
                            slog = new SystemLogInfo();
                            slog.setComponentID("sdipprsc");
                            slog.setSource("SystemSettingsPluginManager.java");
                            slog.setPosition("loadPlugin()");
                            slog.setErrorCode(56000007);
                            slog.setNote("Plugin did not return plugin id. Plugin's ClassPath ["
                                    + plugin.getClass().getName() + "]");
                            logger.error(slog);

                        }

                        // Plug-ins that return a null ID are dropped. If two plug-ins return the
                        // same ID, the later one replaces the earlier one in the map.
                        if (pid != null) {
                            this.plugins.put(pid, plugin);

                            if (logger.isDebugEnabled()) {
                                slog = new SystemLogInfo();
                                slog.setComponentID("sdipprsc");
                                slog.setSource("SystemSettingsPluginManager.java");
                                slog.setPosition("loadPlugin()");
                                slog.setNote("Loaded plug-in [" + pid + "]");
                                logger.debug(slog);
                            }
                        }
                    }
                }
            } else {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setErrorCode(56000006);
                slog.setPosition("loadPlugin()");
                slog.setNote("No available plugin.");
                logger.warn(slog);
            }
        } else {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000006);
            slog.setPosition("loadPlugin()");
            slog.setNote("No available plugin.");
            logger.warn(slog);
        }
        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("loadPlugin()");
            slog.setErrorCode(56000005);
            slog.setNote("end");
            logger.error(slog);
        }
    }

    /**
     * notify exclusive environment changes to all the enable plug-ins. <br>
     * notify with this method when the status of plug-ins is changed by such as
     * backup, restore, resume.
     * 
     * @param condition
     *            - message that caused the change: "DOWNLOAD", "INITIALIZE",
     *            "RECOVERY", "UPLOAD", "BACKUP", "RESTORE" or "RESUME"
     */
    private void notifyExclusion(String condition) {
        // initialize variables
        Map plugins = null;
        Iterator keySet = null;
        SystemSettingsPluginInterface plugin = null;

        // point base plugins collection of SystemSettingsPluginManager
        plugins = this.plugins;
        String pid = null;

        // default value of inExclusive is "false"
        boolean inExclusive = false;

        // if "condition" argument is "RESUME"
        // then "inExclusive" variable sets "true"
        if ("RESUME".equals(condition)) {
            inExclusive = true;
        }

        try {
            // handle all available plug-ins
            keySet = plugins.keySet().iterator();
            while (keySet.hasNext()) {
                pid = (String) keySet.next();
                plugin = (SystemSettingsPluginInterface) plugins.get(pid);
                // to notify to an exclusive environment changes
                plugin.setExclusionInfo(inExclusive, condition);
            }
        } catch (Exception e) {
            // catch Exception and do nothing
            e.printStackTrace();
        }
    }

    /**
     * create PluginContainer from configuration. <br>
     * create PluginContainer object whose class name is given by
     * "SystemSettingsManager.plugin_container".<br>
     * 
     * @return Returns the created PluginContainer, or null on failure.
     */
    private PluginContainer createPluginContainer() {

        PluginContainer retContainer = null;
        String className;

        className = this.globalConfig.getString("SystemSettingsManager.plugin_container");
        if (className != null) {
            try {
                // Any class-loading failure leaves the container null, which loadPlugins reports
                // as "No available plugin". A name that is not a PluginContainer throws
                // ClassCastException, which is not caught here.
                retContainer = (PluginContainer) Class.forName(className).newInstance();

            } catch (InstantiationException e) {
                retContainer = null;
            } catch (IllegalAccessException e) {
                retContainer = null;
            } catch (ClassNotFoundException e) {
                retContainer = null;
            }
        }
        return retContainer;
    }

    /**
     * Create a folder used in PluginManager.<br>
     * 
     * @param folderName
     *            - folder name
     */
    private void makeFolder(String folderName) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        boolean dirReturn;

        File makeFolder = new File(folderName);

        // An existing directory counts as success, so a path is never treated as an error just
        // because it already exists.
        if (!(makeFolder.isDirectory())) {
            try {
                dirReturn = makeFolder.mkdirs();
            } catch (SecurityException se) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setPosition("makeFolder()");
                slog.setErrorCode(56000007);
                slog.setNote("Failed to create directories.");
                logger.error(slog);

                // Clean up directories.
                deleteFolder(folderName);

                // throw PluginManagerException
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                        "sdipprsc",
                        56000007, 0, null, se);
            }
            if (dirReturn == false) {
                slog = new SystemLogInfo();
                slog.setComponentID("sdipprsc");
                slog.setSource("SystemSettingsPluginManager.java");
                slog.setErrorCode(56000006);
                slog.setPosition("makeFolder()");
                slog.setNote("Failed to create directories.");
                logger.error(slog);

                // Clean up directories.
                deleteFolder(folderName);

                // throw PluginManagerException
                throw new PluginManagerException(ExceptionType.FATAL_ERROR);
            }
        }
    }

    /**
     * Delete a folder used in PluginManager.<br>
     * 
     * @param path
     *            - folder name.
     */
    private void deleteFolder(String path) {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        File file = new File(path);
        if (file.isDirectory()) {
            File[] sub = file.listFiles();
            // listFiles returns null on an I/O error, so a directory that vanishes or cannot be
            // read throws NullPointerException here.
            for (int i = 0, l = sub.length; i < l; i++) {
                if (sub[i].isFile()) {
                    // remove files in the directory
                    try {
                        sub[i].delete();
                    } catch (SecurityException ex) {
                        slog = new SystemLogInfo();
                        slog.setComponentID("sdipprsc");
                        slog.setSource("SystemSettingsPluginManager.java");
                        slog.setPosition("deleteFolder()");
                        slog.setErrorCode(56000007);
                        slog.setNote("An exception occurred while deleting folders.");
                        logger.error(slog);
                    }
                } else if (sub[i].isDirectory()) {
                    // remove sub-directories
                    deleteFolder(sub[i].getAbsolutePath());
                }
            }
            // remove directory by itself
            try {
                // File.delete returns false on a non-empty directory rather than throwing. If any
                // child failed to delete, the directory silently stays.
                file.delete();
            } catch (SecurityException ex) {
                // Failed to remove target directory.
                // Ignored.
            }
        }
    }

    /**
     * Collect files from directory hierarchically.
     */
    private Map collectFiles(String path, String prefix) {
        // Set prefix if it is null.
        if (prefix == null) {
            prefix = "";
        }

        // Create return Map
        Map files = new TreeMap();

        File target = new File(path);
        File[] subdir = target.listFiles();

        // listFiles returns null when path is not a readable directory, so an unreadable temp
        // folder ends in NullPointerException.
        for (int i = 0; i < subdir.length; i++) {
            if (subdir[i].isFile()) {
                files.put(prefix + subdir[i].getName(), subdir[i].getAbsolutePath());
            } else if (subdir[i].isDirectory()) {
                // Directories are recorded with a trailing "/" and a null real path.
                // archiveSettings then writes them as empty directory entries, and
                // unarchiveSettings recognises them through ZipEntry.isDirectory.
                files.put(prefix + subdir[i].getName() + "/", null);
                files.putAll(collectFiles(subdir[i].getAbsolutePath(), prefix + subdir[i].getName()
                        + "/"));
            }
        }
        return files;
    }

    /**
     * Import system settings. <br>
     * 
     * @param fileDir
     *            - system settings file path
     * @param subject
     *            - log in user that will call the plugin
     */
    private void importSystemSettings(String fileDir, Subject subject) throws PluginManagerException {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // Create unique temp directory
        String unarchDir = null;
        while (true) {
            unarchDir = getDataFolderPath() + currentTimestamp() + "/";
            File crtDir = new File(unarchDir);

            if (!(crtDir.isDirectory())) {
                break;
            }
        }

        // Create directory
        makeFolder(unarchDir);

        // unarchive system settings zip file
        try {
            // If extraction fails, the temp folder is not removed on this path.
            unarchiveSettings(unarchDir, fileDir);

        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("Failed to extract system settings data from the file.");
            logger.error(slog);

            // throw PluginManagerException
            throw pme;
        }

        InputStreamReader bufReader = null;
        String tmpStr = "";

        // create syssettingsbiblio.xml path
        String biblioPath = unarchDir + "syssettingsbiblio.xml";

        // create File instant object
        File biblioFile = new File(biblioPath);

        // check exists biblio.xml
        if (biblioFile.isFile() == false) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importSystemSettings()");
            slog.setErrorCode(56000010);
            slog.setNote("Malformed synchronization data.");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc",
                    56000010, 0);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(biblioFile);
        } catch (FileNotFoundException e1) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("commitSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("FileNoutFoundException occurred. File name ["
                    + biblioFile.getAbsolutePath() + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, null, 0, 0, null, e1);
        }

        try {
            // create file stream to read
            bufReader = new InputStreamReader(fis, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importSystemSettings()");
            slog.setErrorCode(56000010);
            slog.setNote("UnsupportedEncodingException. Malformed synchronization data.");
            logger.error(slog);

            // close bufReader
            try {
                // bufReader is still null when its constructor throws, so this close throws
                // NullPointerException and fis stays open.
                bufReader.close();
            } catch (IOException ioe) {
            }

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000010, 0, null, e);
        }

        // create KXmlParser object to read
        KXmlParser kxp = new KXmlParser();

        // set input of the parser
        try {
            kxp.setInput(bufReader);
        } catch (XmlPullParserException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importSystemSettings()");
            slog.setErrorCode(56000010);
            slog.setNote("XmlPullParserException. Malformed synchronization data.");
            logger.error(slog);

            // close bufReader
            try {
                bufReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000010, 0, null, e);
        }

        // Create Document object
        Document resultDoc = new Document();

        // execute reading the data of file
        try {
            resultDoc.parse(kxp);
        } catch (IOException ex) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("IOException.");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, ex);
        } catch (XmlPullParserException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importSystemSettings()");
            slog.setErrorCode(56000007);
            slog.setNote("XmlPullParserException.");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        } finally {
            // close bufReader
            try {
                bufReader.close();
            } catch (IOException ioe) {
                // Ignored.
            }
        }

        // get root element of xml
        Element rootElem = resultDoc.getRootElement();

        // get number of element in the root and the loop will for each element
        int numElem = rootElem.getChildCount();
        Element element = null;
        String elemName;
        for (int i = 0; i < numElem; i++) {

            // check the type of the element. if type is not "element.ELEMENT"
            // then skip to next.
            if (rootElem.getType(i) != Node.ELEMENT) {
                continue;
            }

            // get element state which will operate.
            element = rootElem.getElement(i);

            // get tag name (=plug-in id without "@") of the element.
            elemName = element.getName();

            // get real plug-in id by adding the "@" prefix.
            String pluginId = "@" + elemName;

            // get plug-in which is specified by real plug-in id.
            SystemSettingsPluginInterface plugin = (SystemSettingsPluginInterface) plugins
                    .get(pluginId);

            // create real path which is used folder of each plug-in
            String pluginFolder = unarchDir + pluginId + "/";

            // Elements whose "@"-prefixed ID is not loaded are ignored, so an archive from a
            // system with other plug-ins imports partially without error.
            if (plugin != null) {
                try {
                    // call importSystemSettings
                    plugin.importSystemSettings(pluginFolder, subject);
                } catch (PluginException pe) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("_importSystemSettings()");
                    slog.setErrorCode(56000007);
                    slog.setNote("A plug-in failed to import setting [" + pluginId + "]");
                    logger.error(slog);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, pe);
                } catch (Exception e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("_importSystemSettings()");
                    slog.setErrorCode(56000006);
                    slog.setNote("A plug-in failed to import setting [" + pluginId + "]");
                    logger.error(slog);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000006, 0, null, e);
                }
            }
        }

        // set "system-settings.updated_time" to the imported
        // modification date
        tmpStr = rootElem.getAttributeValue("", "LastModifiedDate");
        this.globalConfig.setString("system-settings.updated_time", tmpStr);

        // delete unarchive file
        deleteFolder(unarchDir);
    }

    /**
     * Import plug-in files from an archive, calling "importFile(...)" of
     * each plug-in named in it.
     */
    private void importPluginFiles(String fileDir, Map params) throws PluginManagerException {

        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        // Create unique temp directory
        String unarchDir = null;
        while (true) {
            unarchDir = getDataFolderPath() + currentTimestamp() + "/";
            File crtDir = new File(unarchDir);

            if (!(crtDir.isDirectory())) {
                break;
            }
        }

        // Create directory
        makeFolder(unarchDir);

        // unarchive system settings zip file
        try {
            unarchiveSettings(unarchDir, fileDir);

        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("Failed to extract system settings data from the file.");
            logger.error(slog);

            // throw PluginManagerException
            throw pme;
        }

        InputStreamReader bufReader = null;
        String tmpStr = "";

        // create syssettingsbiblio.xml path
        String biblioPath = unarchDir + "syssettingsbiblio.xml";

        // create File instant object
        File biblioFile = new File(biblioPath);

        // check exists biblio.xml
        if (biblioFile.isFile() == false) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000010);
            slog.setNote("Malformed synchronization data.");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc",
                    56000010, 0);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(biblioFile);
        } catch (FileNotFoundException e1) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("FileNoutFoundException occurred. File name ["
                    + biblioFile.getAbsolutePath() + "]");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null, null, 0, 0, null, e1);
        }

        try {
            // create file stream to read
            bufReader = new InputStreamReader(fis, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000010);
            slog.setNote("UnsupportedEncodingException. Malformed synchronization data.");
            logger.error(slog);

            // close bufReader
            try {
                bufReader.close();
            } catch (IOException ioe) {
            }

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000010, 0, null, e);
        }

        // create KXmlParser object to read
        KXmlParser kxp = new KXmlParser();

        // set input of the parser
        try {
            kxp.setInput(bufReader);
        } catch (XmlPullParserException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000010);
            slog.setNote("XmlPullParserException. Malformed synchronization data.");
            logger.error(slog);

            // close bufReader
            try {
                bufReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000010, 0, null, e);
        }

        // Create Document object
        Document resultDoc = new Document();

        // execute reading the data of file
        try {
            resultDoc.parse(kxp);
        } catch (IOException ex) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("IOException.");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, ex);
        } catch (XmlPullParserException e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("_importFiles()");
            slog.setErrorCode(56000007);
            slog.setNote("XmlPullParserException.");
            logger.error(slog);

            // throw PluginManagerException
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                    "sdipprsc",
                    56000007, 0, null, e);
        } finally {
            // close bufReader
            try {
                bufReader.close();
            } catch (IOException ioe) {
                // Ignored.
            }
        }

        // get root element of xml
        Element rootElem = resultDoc.getRootElement();

        // get number of element in the root and the loop will for each element
        int numElem = rootElem.getChildCount();
        Element element = null;
        String elemName;
        for (int i = 0; i < numElem; i++) {

            // check the type of the element. if type is not "element.ELEMENT"
            // then skip to next.
            if (rootElem.getType(i) != Node.ELEMENT) {
                continue;
            }

            // get element state which will operate.
            element = rootElem.getElement(i);

            // get tag name (=plug-in id without "@") of the element.
            elemName = element.getName();

            // get real plug-in id by adding the "@" prefix.
            String pluginId = "@" + elemName;

            // get plug-in which is specified by real plug-in id.
            SystemSettingsPluginInterface plugin = (SystemSettingsPluginInterface) plugins
                    .get(pluginId);

            // create real path which is used folder of each plug-in
            String pluginFolder = unarchDir + pluginId + "/";

            if (plugin != null) {
                try {
                    // call importFile
                    plugin.importFile(pluginFolder, new HashMap(params));
                } catch (PluginException pe) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("_importFiles()");
                    slog.setErrorCode(56000007);
                    slog.setNote("A plug-in failed to import setting [" + pluginId + "]");
                    logger.error(slog);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, pe);
                } catch (Exception e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("_importFiles()");
                    slog.setErrorCode(56000006);
                    slog.setNote("A plug-in failed to import setting [" + pluginId + "]");
                    logger.error(slog);

                    // throw PluginManagerException
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000006, 0, null, e);
                }
            }
        }

        // set "system-settings.updated_time" to the imported
        // modification date
        tmpStr = rootElem.getAttributeValue("", "LastModifiedDate");
        this.globalConfig.setString("system-settings.updated_time", tmpStr);

        // delete unarchive file
        deleteFolder(unarchDir);
    }

    /**
     * Get data folder directory path. <br>
     * Get data folder directory path for this manager in xgp.dataPath. <br>
     * 
     * @return Data folder directory path for the manager
     */
    private static String getDataFolderPath() {
        String baseDir = System.getProperty("xgp.dataPath");
        StringBuffer tmpDataDir = new StringBuffer(baseDir);
        // This throws NullPointerException if xgp.dataPath is unset. Every temp folder is created
        // under <dataPath>/SystemSettingsPluginManager/.
        if (!(baseDir.endsWith("/"))) {
            tmpDataDir.append("/");
        }
        tmpDataDir.append("SystemSettingsPluginManager").append("/");

        return tmpDataDir.toString();
    }

    /**
     * Current time in UTC, formatted as yyyyMMdd'T'HHmmss'Z'.
     */
    private static String currentTimestamp() {
        // The format has second resolution, for example "20240102T030405Z". Uniqueness of the temp
        // folders depends on the wait loops that call this.
        FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'",
                TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public void execute(int backupMode, Map backupParams)
            throws MaintenanceException {
        // Start maintenance.
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("execute()");
            slog.setErrorCode(56000005);
            slog.setNote("start maintenance.");
            logger.error(slog);
        }

        // Check input parameters.
        if (backupParams == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("execute()");
            slog.setErrorCode(56000005);
            slog.setNote("null specified for required parameter.");
            logger.error(slog);

            // throw MaintenanceException
            throw new MaintenanceException(MaintenanceExceptionType.PARAMETER_ERROR);
        }

        try {
            // Modes other than backup and restore fall through and do nothing.
            if (backupMode == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
                maintenanceBackup(backupParams);
            } else if (backupMode == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
                maintenanceRestore(backupParams);
            }
        } catch (PluginManagerException pme) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("execute()");
            slog.setErrorCode(56000007);
            slog.setNote("Maintenance failed.");
            logger.error(slog);

            // throw MaintenanceException
            throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR, null,
                    null, pme);
        } catch (Exception e) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("execute()");
            slog.setErrorCode(56000006);
            slog.setNote("Maintenance failed.");
            logger.error(slog);

            // throw MaintenanceException
            throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR, null,
                    null, e);
        }

        if (logger.isDebugEnabled()) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setPosition("execute()");
            slog.setErrorCode(56000005);
            slog.setNote("end maintenance.");
            logger.error(slog);
        }
    }

    private void maintenanceBackup(Map backupParams) throws PluginManagerException {
        
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        
        // Check input parameters.
        if (backupParams == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000005);
            slog.setPosition("maintenanceBackup()");
            slog.setNote("NULL is specified for required parameters.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER);
        }

        if (!(backupParams.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_FOLDER))) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000005);
            slog.setPosition("maintenanceBackup()");
            slog.setNote("Missin required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }

        String baseFolder = (String) backupParams.get(MaintenanceConsts.MAINTENANCE_PARAM_FOLDER);
        String pluginId = null;
        String fullPath = null;

        if (baseFolder != null) {
            StringBuffer base = new StringBuffer(baseFolder);

            if (!(base.toString().endsWith("/"))) {
                base.append("/");
            }

            StringBuffer prepareBackup = null;
            SystemSettingsPluginInterface plugin = null;

            // Call backup method for each enable plug-in.
            Iterator itr = this.plugins.keySet().iterator();

            while (itr.hasNext()) {
                pluginId = (String) itr.next();

                // Create backup folder for each plug-in.
                prepareBackup = new StringBuffer(base.toString());
                // Each plug-in gets the subfolder base + pluginId + "/", for example "/bk/@net/".
                // The restore side rebuilds this same layout.
                prepareBackup.append(pluginId).append("/");

                File backupFolder = new File(prepareBackup.toString());
                if (!(backupFolder.isDirectory())) {

                    // If backup folder is not existed, then create it.
                    boolean mkResult = backupFolder.mkdirs();
                    // One plug-in folder that cannot be created aborts the whole backup, leaving
                    // the plug-ins already processed backed up.
                    if (mkResult != true) {
                        // Failed to create folder; abort the backup.
                        slog = new SystemLogInfo();
                        slog.setComponentID("sdipprsc");
                        slog.setSource("SystemSettingsPluginManager.java");
                        slog.setPosition("maintenanceBackup()");
                        slog.setErrorCode(56000007);
                        slog.setNote("Failed to create base backup folder.");
                        logger.error(slog);

                        throw new PluginManagerException(ExceptionType.FATAL_ERROR);
                    }
                }

                // Call backup() method for this plug-in.
                try {
                    fullPath = prepareBackup.toString();
                    plugin = (SystemSettingsPluginInterface) this.plugins.get(pluginId);
                    plugin.backup(fullPath);
                } catch (PluginException pe) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("maintenanceBackup()");
                    slog.setErrorCode(56000007);
                    slog.setNote("An exception occurred while backup Plug-in ID [" + pluginId
                            + "]");
                    logger.error(slog);

                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, pe);
                } catch (Exception e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("maintenanceBackup()");
                    slog.setErrorCode(56000006);
                    slog.setNote("An illegal exception occurred Plug-in ID [" + pluginId + "]");
                    logger.error(slog);

                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, null,
                            "sdipprsc",
                            56000006, 0, null, e);
                }
            }
        } else {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000005);
            slog.setPosition("maintenanceBackup()");
            slog.setNote("Missing required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }
    }

    private void maintenanceRestore(Map backupParams) throws PluginManagerException {
        Logger logger = SystemSettingsPluginManager.getLogger();
        SystemLogInfo slog = null;
        // Check input parameters.
        if (backupParams == null) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000005);
            slog.setPosition("maintenanceRestore()");
            slog.setNote("NULL is specified for required parameters.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }

        // Check required parameter "baseFolder"
        if (!(backupParams.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_FOLDER))) {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000005);
            slog.setPosition("maintenanceRestore()");
            slog.setNote("Missing required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }

        String baseFolder = (String) backupParams.get(MaintenanceConsts.MAINTENANCE_PARAM_FOLDER);
        String pluginId = null;
        String fullPath = null;

        if (baseFolder != null) {

            StringBuffer base = new StringBuffer(baseFolder);

            if (!(base.toString().endsWith("/"))) {
                base.append("/");
            }

            StringBuffer prepareRestore = null;

            // Call restore method for each enable plug-in.
            Iterator itr = this.plugins.keySet().iterator();

            while (itr.hasNext()) {
                pluginId = (String) itr.next();

                // Build restore folder path for each plug-in.
                prepareRestore = new StringBuffer(base.toString());
                prepareRestore.append(pluginId).append("/");

                // Call restore() method for this plug-in.
                try {
                    fullPath = prepareRestore.toString();

                    File restoreFolder = new File(fullPath);
                    // A plug-in with no folder in the backup is still called, with null, so it can
                    // reset itself rather than keep stale state.
                    if (restoreFolder.isDirectory()) {
                        ((SystemSettingsPluginInterface) this.plugins.get(pluginId)).restore(fullPath);
                    } else {
                        // Call restore with null when corresponding folder
                        // doesn't exist.
                        ((SystemSettingsPluginInterface) this.plugins.get(pluginId)).restore(null);
                    }
                } catch (PluginException pe) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("maintenanceRestore()");
                    slog.setErrorCode(56000007);
                    slog.setNote("An exception occurred while backup Plug-in ID [" + pluginId
                            + "]");
                    logger.error(slog);

                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, null,
                            "sdipprsc",
                            56000007, 0, null, pe);
                } catch (Exception e) {
                    slog = new SystemLogInfo();
                    slog.setComponentID("sdipprsc");
                    slog.setSource("SystemSettingsPluginManager.java");
                    slog.setPosition("maintenanceRestore()");
                    slog.setErrorCode(56000006);
                    slog.setNote("An illegal exception occurred Plug-in ID [" + pluginId + "]");
                    logger.error(slog);

                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, null,
                            "sdipprsc",
                            56000006, 0, null, e);
                }
            }
        } else {
            slog = new SystemLogInfo();
            slog.setComponentID("sdipprsc");
            slog.setSource("SystemSettingsPluginManager.java");
            slog.setErrorCode(56000005);
            slog.setPosition("maintenanceRestore()");
            slog.setNote("Missing required parameter.");
            logger.error(slog);

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc",
                    56000005, 0);
        }
    }

    /**
     * Progress is not tracked and is always reported as 0.
     */
    public int getProgress() {
        return 0;
    }

    public int getStatus() {
        return 0;
    }
    
    private static Logger getLogger() {
    	return Logger.getLogger(SystemSettingsPluginManager.class);
    }

}
