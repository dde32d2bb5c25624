/*
 * Loads event plug-ins through a container class named in global configuration, runs their staged
 * initialization when message-bus commands arrive, and forwards each event only to active plug-ins
 * that declared interest in it. LOCAL_INIT must come first: it fills pluginInstances, then the
 * per-plug-in event table, then the shared requiredEventIds list that the other paths read. notify
 * and updateSession track edit and login sessions in the session manager and send end or logout
 * events to plug-ins when a session is replaced or times out. Maintenance calls (initialize,
 * recovery, backup, restore) walk the same plug-ins and advance initializedCount for getProgress.
 * Sync-data methods export, import and delete per-plug-in folders under the xgp.dataPath system
 * property.
 */
package jp.co.velralio.xgp.common.plugin.manager.event;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.zip.ZipException;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageBusExceptionType;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.common.plugin.event.SyncData;
import jp.co.velralio.xgp.common.plugin.event.UI;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.ZipUtility;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * This is the manager class for the event plug-in.<br>
 * This class has a key role of the node event plug-in.<br>
 * 
 */
public class EventPluginManagerLite implements
        Maintenance, MessageReceiver, PluginHandler,
        EventPluginManagement {

    /**
     * Set from outside through setGlobalConfig and read by localInit, getPluginConfiguration and
     * getPluginData, so it must be set before LOCAL_INIT arrives.
     */
    private GlobalConfiguration globalConfig = null;
    /**
     * Holds the active flags of the plug-ins; created on first use by getPluginConfiguration and
     * reused after that.
     */
    private PluginConfiguration pluginConfiguration = null;
    /**
     * Replaced with a new container on each localInit and destroyed by shutdown2; the plug-in
     * objects come from its load call.
     */
    private PluginContainer pluginContainer = null;
    /**
     * Maps plug-in ID to the int[] that the plug-in's getRequired returned. It stays null until
     * createPluginRequiredEvents2 runs, and while it is null getPluginRequiredEvents2 throws
     * NOT_READY.
     */
    private Map pluginRequiredEvents = null;
    /**
     * The union of event IDs (as Integer) of all active plug-ins plus the session events they
     * imply. The list object is also the lock for isRequired, getRequired and
     * createRequiredEvents2; it is final, so that lock object never changes.
     */
    private final List requiredEventIds = new ArrayList();

    /**
     * Daemon timer created by localInit to run EventTimerTask at a fixed interval; shutdown2
     * cancels it and sets it back to null.
     */
    private Timer timer = null;

    private final LogWriter logWriter = new LogWriter(getClass(),
            "EventPluginManagerLite.java");
    /**
     * Moves from IDLE to PROCESSING when execute starts, then to COMPLETE or ERROR; getStatus
     * reports it.
     */
    private int maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

    /**
     * Maps session IDs to session keys; notify starts, stops and keeps sessions, and updateSession
     * reads the ones that have timed out.
     */
    private final EventSessionManager sessionManager = new EventSessionManager();

    /**
     * Cached by getPluginData on first use; later calls reuse it whatever configuration they pass.
     */
    private PluginData pluginData = null;

    /**
     * Maps plug-in ID to plug-in object. It is null before localInit and after shutdown2, and
     * localInit and globalInit2 remove plug-ins from it when they fail to initialize.
     */
    private Map pluginInstances = null;
    /**
     * Counts the plug-ins the current maintenance operation has handled, whether they failed or
     * not; getProgress uses it as the numerator.
     */
    private int initializedCount = 0;


    /**
     * It is default constructor.
     */
    public EventPluginManagerLite() {
    }


    // implements PluginHandler

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler#setGlobalConfig(jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration)
     */
    public void setGlobalConfig(GlobalConfiguration globalConfig) {
        this.globalConfig = globalConfig;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler#getPluginInstances()
     */
    public Map getPluginInstances() throws PluginHandlerException {
        logWriter.writeDebug("getPluginInstances()", "Start");
        // The copy lets callers add or remove entries without changing the manager's own map; the
        // plug-in objects inside are the same ones the manager holds.
        HashMap result = new HashMap(pluginInstances);
        logWriter.writeDebug("getPluginInstances()", "End");
        return result;
    }


    // implements EventPluginManagement

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#enumeratePlugins()
     */
    public Map enumeratePlugins() throws EventPluginManagerException {
        logWriter.writeDebug("enumeratePlugins()", "Start");
        // A TreeMap keeps the result sorted by plug-in ID, whatever order the HashMap of instances
        // gives.
        Map contain = new TreeMap();

        // The accessor reads plug-in attributes below the home folder that getPluginData builds
        // from the install path.
        PluginData accessor = getPluginData(globalConfig);

        for (Iterator pluginIdItr = pluginInstances.keySet().iterator();
                pluginIdItr.hasNext();) {

            String pluginId = (String) pluginIdItr.next();
            Map result = null;

            try {
                // getAttribute returns a map keyed by plug-in ID. If the lookup throws, the error
                // is logged and result stays null, so only this plug-in is left out and the loop
                // goes on.
                result = accessor.getAttribute(pluginId, "PluginName");

            } catch (PluginManagerUtilityException e) {
                StringBuffer message = new StringBuffer();
                message.append("Can't get plug-in name from PluginInfo.xml");
                message.append(" Plug-in ID[").append(pluginId).append("]");
                message.append(" Attribute[").append("PluginName").append("]");
                logWriter.writeError("enumeratePlugins()",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(),
                        message.toString(), e);
            }

            // A plug-in is listed only when its PluginName is found. For example, if A has name
            // "Alpha" and B's lookup throws, the method returns {A=Alpha}. A null name is logged
            // and skipped through continue.
            if (result != null) {
                String pluginName = (String) result.get(pluginId);
                if (pluginName == null) {
                    StringBuffer message = new StringBuffer();
                    message.append("Plugin name is empty in PluginInfo.xml");
                    message.append(" Plug-in ID[").append(pluginId).append("]");
                    message.append(" Attribute[").append("PluginName").append("]");

                    logWriter.writeError("enumeratePlugins()",
                            "platform", 57000005,
                            0,
                            message.toString());

                    continue;
                }
                contain.put(pluginId, pluginName);
            }
        }

        logWriter.writeDebug("enumeratePlugins()", "End");
        return contain;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#getPluginAttribute(java.lang.String,
     *      java.lang.String)
     */
    public Map getPluginAttribute(String pluginId, String attribute)
            throws EventPluginManagerException {
        logWriter.writeDebug("getPluginAttribute()", "Start");

        // Both arguments are required; a null value is logged and raised as INVALID_PARAMETER
        // before the plug-in data is touched.
        if (pluginId == null || attribute == null) {
            logWriter.writeError("getPluginAttribute()",
                    "platform", 57000001,
                    0,
                    "Null is specified for required parameters");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform", 57000001,
                    0);
        }

        PluginData accesor = getPluginData(globalConfig);
        Map result = null;

        // A lookup failure is logged at debug level and raised as SPECIFIED_ATTRIBUTE_NOT_FOUND,
        // carrying the component, error and action codes of the utility exception.
        try {
            result = accesor.getAttribute(pluginId, attribute);

        } catch (PluginManagerUtilityException e) {
            StringBuffer message = new StringBuffer();
            message.append("Can't get plug-in attributes");
            message.append(" Plug-in ID [").append(pluginId).append("]");
            message.append(" Attribute [").append(attribute).append("]");
            logWriter.writeDebug("getPluginAttribute()",
                    e.getComponentID(), e.getErrorCode(),
                    e.getActionCode(),
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND,
                    e.getComponentID(), e.getErrorCode(),
                    e.getActionCode());
        }

        logWriter.writeDebug("getPluginAttribute()", "End");
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#isActivePlugin(java.lang.String)
     */
    public boolean isActivePlugin(String pluginId)
            throws EventPluginManagerException {

        // The flag comes from the PluginConfiguration that is built from globalConfig on the first
        // call.
        PluginConfiguration pluginConfig = getPluginConfiguration();
        return pluginConfig.isActive(pluginId);
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#setActivePlugin(java.lang.String,
     *      boolean)
     */
    public void setActivePlugin(String pluginId, boolean isActive)
            throws EventPluginManagerException {

        // After the flag changes, the combined list is rebuilt so that isRequired and getRequired
        // match the new set of active plug-ins. The rebuild throws NOT_READY if LOCAL_INIT has not
        // built the per-plug-in table.
        PluginConfiguration pluginConfig = getPluginConfiguration();
        pluginConfig.setActive(pluginId, isActive);
        createRequiredEvents2();
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#isRequired(int)
     */
    public boolean isRequired(int eventId)
            throws EventPluginManagerException {
        logWriter.writeDebug("isRequired()", "Start");
        boolean result = false;

        // The lock is the same one createRequiredEvents2 holds while it rebuilds the list, so a
        // reader sees either the old list or the new one in full. contains compares Integer
        // values, so a new Integer matches.
        synchronized (requiredEventIds) {
            if (requiredEventIds.contains(
                    new Integer(eventId))) {
                result = true;
            }
        }

        logWriter.writeDebug("isRequired()", "End");
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#getRequired()
     */
    public int[] getRequired() throws EventPluginManagerException {
        logWriter.writeDebug("getRequired()", "Start");

        int[] requires = null;
        // The IDs are copied into a new array while the lock is held. Their order follows the
        // HashMap iteration in createRequiredEvents2, so the array is not sorted.
        synchronized (requiredEventIds) {
            int requirCount = requiredEventIds.size();
            requires = new int[requirCount];
            for (int i = 0; i < requirCount; i++) {
                Integer eventId = (Integer) requiredEventIds.get(i);
                requires[i] = eventId.intValue();
            }
        }

        logWriter.writeDebug("getRequired()", "End");
        return requires;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#notify(int,
     *      javax.security.auth.Subject, java.util.Map, java.lang.String)
     */
    public Map notify(int eventId, Subject subject,
            Map parameters, String language)
            throws EventPluginManagerException {
        logWriter.writeDebug("notify()", "Start");

        // Only the parameter map is checked; subject and language may be null and are passed to
        // the plug-ins unchanged.
        if (parameters == null) {
            logWriter.writeError("notify()",
                    "platform", 57000001,
                    0,
                    "Null is specified for required parameters");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform", 57000001,
                    0);
        }

        //event of session start.
        if (eventId == EventID.PROJECT_EDIT_START
                || eventId == EventID.PROJECT_LOGIN) {

            String sessionKey = "%Admin%";
            if (eventId == EventID.PROJECT_LOGIN) {
                String serialNo = (String) parameters.get(EventParameter.SERIAL_NO);
                String ipAddress = (String) parameters.get(EventParameter.IP_ADDRESS);
                sessionKey = makeSessionKey(serialNo, ipAddress);
            }

            // If the key already has a session, that session is stopped and plug-ins get an end or
            // logout event with IS_TIMEOUT "false". This happens before the new session starts
            // below, so the old and new sessions are never tracked at the same time.
            String prevSessionId = sessionManager.getActiveSessin(sessionKey);
            if (prevSessionId != null) {
                //disable session, notify false.
                sessionManager.stopSession(prevSessionId);
                notifySessionTimeout(prevSessionId, sessionKey, false);
            }
        }

        //session event.
        if (eventId == EventID.PROJECT_EDIT_START
                || eventId == EventID.PROJECT_LOGIN) {
            String sessionId = (String) parameters.get(EventParameter.SESSION_ID);
            // TIMEOUT must be a decimal string: Integer.parseInt throws NumberFormatException on
            // null or non-numeric text, and nothing here catches it, so the exception reaches the
            // caller before any plug-in is notified.
            String timeout = (String) parameters.get(EventParameter.TIMEOUT);

            String sessionKey = "%Admin%";
            if (eventId == EventID.PROJECT_LOGIN) {
                String serialNo = (String) parameters.get(EventParameter.SERIAL_NO);
                String ipAddress = (String) parameters.get(EventParameter.IP_ADDRESS);
                sessionKey = makeSessionKey(serialNo, ipAddress);
            }
            sessionManager.startSession(sessionId, sessionKey, Integer.parseInt(timeout));

        } else if (eventId == EventID.PROJECT_EDIT_END
                || eventId == EventID.PROJECT_LOGOUT) {
            // Ending an edit or logging out stops the session named by SESSION_ID in the
            // parameters.
            String sessionId = (String) parameters.get(EventParameter.SESSION_ID);
            sessionManager.stopSession(sessionId);

        } else if (eventId == EventID.PROJECT_KEEP_SESSION) {
            String sessionId = (String) parameters.get(EventParameter.SESSION_ID);
            // A keep-session event refreshes the given session in the session manager.
            sessionManager.keepSession(sessionId);

        }

        // Session bookkeeping comes first, so plug-ins are notified after the session state has
        // changed. The returned map is whichever result notifyPlugins selects.
        Map result = notifyPlugins(eventId, subject,
                parameters, language);

        logWriter.writeDebug("notify()", "End");
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#updateSession()
     */
    public void updateSession() throws EventPluginManagerException {

        // Each entry maps a timed-out session ID to its key. The session is stopped before
        // plug-ins get the end or logout event with IS_TIMEOUT "true", so a later call does not
        // report the same session again.
        Map timeoutSessions = sessionManager.getTimeoutSessions();

        for (Iterator itr = timeoutSessions.keySet().iterator(); itr.hasNext();) {
            String sessionId = (String) itr.next();
            String sessionKey = (String) timeoutSessions.get(sessionId);

            sessionManager.stopSession(sessionId);

            notifySessionTimeout(sessionId, sessionKey, true);
        }
    }


    // implements MessageReceiver

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#setMessageBus(jp.co.velralio.xgp.common.messagebus.MessageSender)
     */
    public void setMessageBus(MessageSender messageSender) {
        // nothing process.
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#recvMessage(java.lang.String)
     */
    public void recvMessage(String message) throws MessageBusException {
        logWriter.writeDebug("recvMessage()", "Start");

        try {
            // START_SERVICE, STOP_SERVICE and MAINTENANCE are accepted and ignored, and so is any
            // message not listed here. LOCAL_INIT has to arrive before the other commands, because
            // they read pluginInstances, which it creates.
            if ("START_SERVICE".equals(message)) {
                // Nothing process.

            } else if ("STOP_SERVICE".equals(message)) {
                // Nothing process.

            } else if ("LOCAL_INIT".equals(message)) {
                localInit();

            } else if ("GLOBAL_INIT".equals(message)) {
                globalInit2();

            } else if ("RELOAD_LOCAL".equals(message)) {
                localReload2();

            } else if ("RELOAD".equals(message)) {
                globalReload2();

            } else if ("SHUTDOWN".equals(message)) {
                shutdown2();

            } else if ("MAINTENANCE".equals(message)) {
                // Nothing process.

            }

        } catch (EventPluginManagerException e) {
            // Both catch branches log the error and rethrow it as a MessageBusException of type
            // COMPONENT_ERROR, with the message name in the text.
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred.");
            buf.append(" Message [").append(message).append("]");
            logWriter.writeError("recvMessage()",
                    e.getComponentID(), e.getErrorCode(),
                    e.getActionCode(), buf.toString(), e);
            throw new MessageBusException(
                    MessageBusExceptionType.COMPONENT_ERROR,
                    buf.toString(), e);

        } catch (Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred.");
            buf.append(" Message [").append(message).append("]");
            logWriter.writeError("recvMessage()",
                    "platform", 57000002,
                    0,
                    buf.toString(), e);
            throw new MessageBusException(
                    MessageBusExceptionType.COMPONENT_ERROR,
                    buf.toString(), e);
        }

        logWriter.writeDebug("recvMessage()", "End");
    }

    private void localInit() throws EventPluginManagerException {
        logWriter.writeDebug("localInit()", "Start");

        // A container left from an earlier init is unloaded and dropped, so every LOCAL_INIT loads
        // its plug-ins from a new container.
        if (pluginContainer != null) {
            pluginContainer.unload();
            pluginContainer = null;
        }

        if (pluginContainer == null) {
            // The container class name comes from the EventManager.plugin_container setting and is
            // created by reflection in loadPluginContainer.
            String containerName = globalConfig.getString("EventManager.plugin_container");
            pluginContainer = loadPluginContainer(containerName);
        }

        PluginContainer pc = pluginContainer;

        // Clearing first leaves pluginInstances null, so the plug-ins are always read again from
        // the file named by EventManager.plugin_dicon_file.
        clearPluginInstances();

        if (pluginInstances == null) {
            String dicon = globalConfig.getString("EventManager.plugin_dicon_file");
            pluginInstances = loadPlugins(pc, dicon);
        }

        //initialize
        Map newPluginList = pluginInstances;
        // A plug-in that fails mode 1 initialization is removed through the iterator, which
        // deletes it from pluginInstances without breaking the loop.
        Iterator itr = pluginInstances.keySet().iterator();
        while (itr.hasNext()) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin = (EventPluginInterface) pluginInstances.get(pluginId);

            boolean isSuccess = initializePlugin2(plugin, 1);
            if (isSuccess == false) {
                itr.remove();
            }
        }
        // The old per-plug-in table is dropped, so the new one holds only the plug-ins that
        // survived initialization.
        if (pluginRequiredEvents != null) {
            pluginRequiredEvents.clear();
            pluginRequiredEvents = null;
        }
        // The order matters: createRequiredEvents2 reads the per-plug-in table through
        // getPluginRequiredEvents2 and would throw NOT_READY if that table had not been built.
        createPluginRequiredEvents2();
        createRequiredEvents2();

        // Session data is kept in the eventSessions folder under the xgp.dataPath system property.
        String sessionDir = joinPath(System.getProperty("xgp.dataPath"), "eventSessions");
        sessionManager.initialize(sessionDir);

        // running time setting of the event plug-in.
        this.timer = new Timer(true);

        // The interval is set in seconds and defaults to 300; 300 becomes 300000 ms. With a delay
        // of 0 the first run starts at once, and because the timer is a daemon it does not keep
        // the JVM alive.
        int intervalInSec = (int) globalConfig.getLong("EventManager.TimerInteravl", 300L);
        int intervalInMilli = intervalInSec * 1000;
        timer.schedule(new EventTimerTask(this), 0, intervalInMilli);

        logWriter.writeDebug("localInit()", "End");
    }

    private void globalInit2() throws EventPluginManagerException {
        logWriter.writeDebug("globalInit()", "Start");

        // Mode 2 is the global stage of initialization; as in localInit, plug-ins that fail are
        // removed from pluginInstances.
        Iterator itr = pluginInstances.keySet().iterator();
        while (itr.hasNext()) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            boolean isSuccess = initializePlugin2(plugin, 2);
            if (isSuccess == false) {
                itr.remove();
            }
        }

        logWriter.writeDebug("globalInit()", "End");
    }

    private void localReload2() throws EventPluginManagerException {
        logWriter.writeDebug("localReload()", "Start");

        // Mode 3 reloads each plug-in locally. The result is not checked, so a plug-in that fails
        // to reload stays registered.
        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            initializePlugin2(plugin, 3);
        }

        logWriter.writeDebug("localReload()", "End");
    }

    private void globalReload2() throws EventPluginManagerException {
        logWriter.writeDebug("globalReload()", "Start");

        // Mode 4 reloads each plug-in globally; as with the local reload, a failure does not
        // remove the plug-in.
        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            initializePlugin2(plugin, 4);
        }

        logWriter.writeDebug("globalReload()", "End");
    }

    private void shutdown2() throws EventPluginManagerException {
        logWriter.writeDebug("shutdown()", "Start");

        // The timer is cancelled first, so no timer task starts while the plug-ins are being shut
        // down.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            // An exception from one plug-in's shutdown is logged and the loop goes on to the next,
            // so every plug-in gets its shutdown call.
            try {
                plugin.shutdown();

            } catch (Exception e) {
                StringBuffer message = new StringBuffer();
                message.append("Unknown exception occurred.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("shutdown()",
                        "platform", 57000002,
                        0,
                        message.toString(), e);
            }
        }

        // After this, pluginInstances is null until the next LOCAL_INIT, and the container is
        // destroyed rather than unloaded.
        clearPluginInstances();

        if (pluginContainer != null) {
            pluginContainer.destroy();
            pluginContainer = null;
        }

        logWriter.writeDebug("shutdown()", "End");
    }


    // implements Maintenance

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.maintenance.framework.Maintenance#execute(int,
     *      java.util.Map)
     */
    public void execute(int maintType, Map param) throws MaintenanceException {

        // A null map is rejected before the status changes, so getStatus still shows the previous
        // state.
        if (param == null) {
            logWriter.writeError("execute()",
                    "platform", 57000001,
                    0,
                    "Null is specified for required parameters");
            throw new MaintenanceException(
                    MaintenanceExceptionType.PARAMETER_ERROR,
                    "Null is specified for required parameters");
        }

        // While this is set, getProgress reports how far the selected operation has got across the
        // plug-ins.
        maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;

        try {
            // A maintenance type not listed here does nothing, and the status still ends as
            // COMPLETE.
            if (maintType == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
                maintInitialize();

            } else if (maintType == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
                recovery();

            } else if (maintType == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
                backup(param);

            } else if (maintType == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
                restore(param);

            }

        } catch (EventPluginManagerException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred.");
            buf.append(" Maintenance type [").append(maintType).append("]");
            logWriter.writeError("execute()",
                    e.getComponentID(), e.getErrorCode(),
                    e.getActionCode(), buf.toString(), e);

            // Either failure path sets ERROR before rethrowing, so a status poll after the
            // exception sees the failure.
            maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;

            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR);

        } catch (Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred.");
            buf.append(" Maintenance type [").append(maintType).append("]");
            logWriter.writeError("execute()",
                    "platform", 57000002,
                    0,
                    buf.toString(), e);

            maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;

            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR);
        }

        maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.maintenance.framework.Maintenance#getProgress()
     */
    public int getProgress() {
        // Progress is initializedCount as a percentage of the current plug-in count, using integer
        // division: 3 of 4 plug-ins gives 300 / 4 = 75. With no plug-ins it reports 100.
        int progress = 0;

        int pluginCount = pluginInstances.size();
        if (pluginCount > 0) {
            progress = (initializedCount * 100) / pluginCount;

        } else {
            progress = 100;

        }
        return progress;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.maintenance.framework.Maintenance#getStatus()
     */
    public int getStatus() {
        return maintenanceStatus;
    }

    /**
     * maintenance(initialize)
     * 
     * @throws EventPluginManagerException
     */
    private void maintInitialize()
            throws EventPluginManagerException {
        logWriter.writeDebug("maintInitialize()", "Start");

        boolean isSuccess = true;
        // The counter restarts at zero, so getProgress counts from 0 for this run.
        initializedCount = 0;

        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            try {
                // A failure is logged and recorded, and the loop carries on, so every plug-in gets
                // its initializeSettings call.
                plugin.initializeSettings();

            } catch (EventPluginException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintInitialize()",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(), buf.toString(), e);
                isSuccess = false;

            } catch (Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintInitialize()",
                        "platform", 57000002,
                        0,
                        buf.toString(), e);
                isSuccess = false;
            }

            // The counter goes up after both success and failure, so progress reaches 100 even
            // when some plug-ins fail.
            initializedCount++;
        }
        // One FATAL_ERROR is raised after all plug-ins have been tried, if any of them failed.
        if (isSuccess == false) {
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000002,
                    0);
        }

        logWriter.writeDebug("maintInitialize()", "End");
    }

    /**
     * maintenance(recovery)
     * 
     * @throws EventPluginManagerException
     */
    private void recovery() throws EventPluginManagerException {
        logWriter.writeDebug("maintRecovery()", "Start");

        boolean isSuccess = true;
        // Recovery follows the same pattern as maintInitialize: each plug-in is tried, the counter
        // goes up whatever the result, and one FATAL_ERROR follows if any plug-in failed.
        initializedCount = 0;

        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            try {
                plugin.recovery();

            } catch (EventPluginException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintRecovery()",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(), buf.toString(), e);
                isSuccess = false;

            } catch (Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintRecovery()",
                        "platform", 57000002,
                        0,
                        buf.toString(), e);
                isSuccess = false;
            }

            initializedCount++;
        }
        if (isSuccess == false) {
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000002,
                    0);
        }

        logWriter.writeDebug("maintRecovery()", "End");
    }

    /**
     * maintenance(backup)
     * 
     * @param param
     * @throws EventPluginManagerException
     */
    private void backup(Map param)
            throws EventPluginManagerException {
        logWriter.writeDebug("maintBackup()", "Start");

        // MAINTENANCE_PARAM_PATH is the zip file the backup is written to; a missing value is
        // raised as INVALID_PARAMETER.
        String target = (String) param.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
        if (target == null) {
            logWriter.writeError("maintBackup()",
                    "platform", 57000001,
                    0,
                    "Null is backup path.");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform", 57000001,
                    0);
        }

        // The plug-ins write into a working folder named after the current time, under
        // xgp.dataPath/EventPluginManager, in its EventPlugins subfolder. The whole tree is then
        // zipped into the target.
        String temp = createBackupPath();
        String backupPath = joinPath(temp, "EventPlugins");

        File folder = new File(backupPath);
        // The folder is created unless it already exists. If it cannot be created, the timestamped
        // folder is removed and the backup fails.
        if (!(folder.isDirectory()) && !(folder.mkdirs())) {
            StringBuffer message = new StringBuffer();
            message.append("Can't create folder.");
            message.append(" Folder [").append(folder).append("]");

            logWriter.writeError("maintBackup()",
                    "platform", 57000002,
                    0,
                    message.toString());

            deleteDirectory(temp);
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000001,
                    0);
        }

        initializedCount = 0;
        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            // Each plug-in gets its own folder EventPlugins/<plug-in ID>/, passed with a trailing
            // slash.
            StringBuffer backupTarget = new StringBuffer();
            backupTarget.append(joinPath(backupPath.toString(), pluginId));
            backupTarget.append("/");
            File target2 = new File(backupTarget.toString());
            if (!(target2.isDirectory()) && !(target2.mkdirs())) {
                StringBuffer message = new StringBuffer();
                message.append("Can't crate backup folder.");
                message.append(" Target [").append(target2.getPath()).append("]");

                logWriter.writeError("maintBackup()",
                        "platform", 57000001,
                        0,
                        message.toString());

                throw new EventPluginManagerException(
                        EventExceptionType.FATAL_ERROR,
                        "platform", 57000001,
                        0);
            }

            try {
                // The first plug-in that fails ends the backup: the working folder is deleted, the
                // error is rethrown, the later plug-ins are not backed up and no zip is written.
                plugin.backup(backupTarget.toString());

            } catch (EventPluginException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintBackup()",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(), buf.toString(), e);
                deleteDirectory(temp);
                throw new EventPluginManagerException(e);

            } catch (Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintBackup()",
                        "platform", 57000002,
                        0,
                        buf.toString(), e);

                deleteDirectory(temp);
                throw new EventPluginManagerException(
                        EventExceptionType.UNEXPECTED_EXCEPTION,
                        "platform", 57000002,
                        0);
            }

            // Counted only after a plug-in has backed up without error.
            initializedCount++;
        }

        try {
            // The whole working tree, EventPlugins included, goes into the target zip. The finally
            // block deletes the working folder whether zipping succeeds or fails.
            ZipUtility.makeZip(temp, target, true);

        } catch (NullPointerException e) {
            StringBuffer message = new StringBuffer();
            message.append("NullPointerException occurred.");

            logWriter.writeError("maintBackup()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    "platform", 57000002,
                    0);

        } catch (ZipException e) {
            StringBuffer message = new StringBuffer();
            message.append("ZipException occurred.");

            logWriter.writeError("maintBackup()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    "platform", 57000002,
                    0);

        } finally {
            deleteDirectory(temp);
        }

        logWriter.writeDebug("maintBackup()", "End");
    }

    /**
     * maintenance(restore)
     * 
     * @param param
     * @throws EventPluginManagerException
     */
    private void restore(Map param)
            throws EventPluginManagerException {
        logWriter.writeDebug("maintRestore()", "Start");

        // The same parameter names the zip to read; null is raised as INVALID_PARAMETER.
        String target = (String) param.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
        if (target == null) {
            logWriter.writeError("maintRestore()",
                    "platform", 57000001,
                    0,
                    "Null is backup path.");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform", 57000001,
                    0);
        }

        File source = new File(target);
        // A missing backup file is not an error: it is logged at debug level and the method
        // returns, leaving every plug-in untouched, and execute then reports COMPLETE.
        if (source.exists() == false) {
            StringBuffer message = new StringBuffer();
            message.append("Backup data isn't exists");
            message.append(" Path[").append(target).append("]");

            logWriter.writeDebug("maintRestore()", message.toString());
            return;
        }

        // The zip is extracted into a new timestamped folder. It is expected to have the
        // EventPlugins/<plug-in ID>/ layout that backup writes.
        String temp = createBackupPath();
        String restorePath = joinPath(temp, "EventPlugins");

        try {
            ZipUtility.unzip(temp, target);

        } catch (NullPointerException e) {
            StringBuffer message = new StringBuffer();
            message.append("NullPointerException occurred.");

            logWriter.writeError("maintRestore()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    "platform", 57000002,
                    0);

        } catch (ZipException e) {
            StringBuffer message = new StringBuffer();
            message.append("ZipException occurred.");
            message.append(" temp [").append(temp).append("]");
            message.append(" target [").append(target).append("]");

            logWriter.writeError("maintRestore()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    "platform", 57000002,
                    0);
        }

        initializedCount = 0;
        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();
            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);

            StringBuffer restoreTarget = new StringBuffer();
            restoreTarget.append(joinPath(restorePath.toString(), pluginId));
            restoreTarget.append("/");
            File target2 = new File(restoreTarget.toString());

            try {
                // A plug-in with no folder in the archive gets null, so it can restore with no
                // data.
                if (target2.isDirectory()) {
                    plugin.restore(restoreTarget.toString());
                } else {
                    plugin.restore(null);
                }

            } catch (EventPluginException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintRestore()",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(), buf.toString(), e);

                // The first plug-in that fails ends the restore: the extracted folder is deleted
                // and the error is rethrown, so the later plug-ins are not restored.
                deleteDirectory(temp);
                throw new EventPluginManagerException(e);

            } catch (Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("maintRestore()",
                        "platform", 57000002,
                        0,
                        buf.toString(), e);

                deleteDirectory(temp);
                throw new EventPluginManagerException(
                        EventExceptionType.UNEXPECTED_EXCEPTION,
                        "platform", 57000002,
                        0);
            }

            initializedCount++;
        }

        // The extracted data is removed once every plug-in has restored.
        deleteDirectory(temp);

        logWriter.writeDebug("maintRestore()", "End");
    }


    private PluginContainer loadPluginContainer(String containerName)
            throws EventPluginManagerException {
        logWriter.writeDebug("loadPluginContainerFromDicon()", "Start");

        // A null container name, meaning the setting is absent, is raised as FATAL_ERROR before
        // reflection is tried.
        if (containerName == null) {
            StringBuffer message = new StringBuffer();
            message.append("Can't get plug-in container name.");
            logWriter.writeError("loadPluginContainerFromDicon()",
                    "platform", 57000003,
                    0,
                    message.toString());
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000003,
                    0);
        }

        PluginContainer pc = null;
        try {
            // The class must have a constructor that reflection can call with no arguments. Each
            // of the three reflection exceptions caught below is logged and raised as FATAL_ERROR.
            pc = (PluginContainer) Class.forName(containerName).newInstance();

        } catch (InstantiationException e) {
            StringBuffer message = new StringBuffer();
            message.append("Can't instance [").append(containerName).append("]");
            logWriter.writeError("loadPluginContainerFromDicon()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000002,
                    0);

        } catch (IllegalAccessException e) {
            StringBuffer message = new StringBuffer();
            message.append("Can't instance [").append(containerName).append("]");
            logWriter.writeError("loadPluginContainerFromDicon()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000002,
                    0);

        } catch (ClassNotFoundException e) {
            StringBuffer message = new StringBuffer();
            message.append("Can't instance [").append(containerName).append("]");
            logWriter.writeError("loadPluginContainerFromDicon()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform", 57000002,
                    0);
        }

        logWriter.writeDebug("loadPluginContainerFromDicon()", "End");
        return pc;
    }

    private Map loadPlugins(PluginContainer pluginContainer, String dicon)
            throws EventPluginManagerException {
        logWriter.writeDebug("loadPluginsFromDicon()", "Start");

        // The parameter shadows the field of the same name; localInit passes the field's value.
        Map newPlugins = new HashMap();

        //initialize
        pluginContainer.initialize(dicon);

        //load
        List plugins = pluginContainer.load();

        // A null list from load is logged, and an empty map is returned rather than an exception,
        // so LOCAL_INIT goes on with no plug-ins.
        if (plugins == null) {
            StringBuffer info = new StringBuffer();
            info.append("Can't load plugin. ");
            info.append(" Dicon name [").append(dicon).append("]");
            logWriter.writeError("loadPluginsFromDicon()",
                    "platform", 57000003,
                    0,
                    info.toString());
            return newPlugins;
        }

        Iterator itr = plugins.iterator();
        while (itr.hasNext()) {
            Object pluginObj = itr.next();

            // Objects that do not implement EventPluginInterface are logged and skipped.
            if (pluginObj instanceof EventPluginInterface == false) {
                StringBuffer info = new StringBuffer();
                info.append("Plugin is not instanceof EventPluginInterface.");
                info.append(" Class name [").append(pluginObj.getClass().getName()).append("]");
                logWriter.writeError("loadPluginsFromDicon()",
                        "platform", 57000003,
                        0,
                        info.toString());
                continue;
            }

            try {
                EventPluginInterface plugin =
                        (EventPluginInterface) pluginObj;
                String pluginId = plugin.getPluginID();

                // A plug-in whose ID is null or empty is skipped, because the ID is the key in
                // every map this manager keeps.
                if (pluginId == null || pluginId.compareTo("") == 0) {
                    StringBuffer message = new StringBuffer();
                    message.append("A plug-in did not return plug-in ID.");
                    message.append(" Class name [").append(plugin.getClass().getName()).append("]");
                    logWriter.writeError("loadPluginsFromDicon()",
                            "platform", 57000002,
                            0,
                            message.toString());
                    continue;
                }

                // If two plug-ins return the same ID, the one loaded later replaces the earlier
                // one.
                newPlugins.put(pluginId, plugin);

                StringBuffer message = new StringBuffer();
                message.append("Loaded plug-in [").append(pluginId).append("]");
                logWriter.writeDebug("loadPluginsFromDicon()", message.toString());

            } catch (Exception e) {
                // If getPluginID throws, that object is logged and skipped, and loading goes on
                // with the next object.
                StringBuffer message = new StringBuffer();
                message.append("Exception occurred in EventPluginInterface::getPluginID()");
                message.append(" Class name [").append(pluginObj.getClass().getName()).append("]");
                logWriter.writeError("loadPluginsFromDicon()",
                        "platform", 57000002,
                        0,
                        message.toString(), e);
            }
        }

        logWriter.writeDebug("loadPluginsFromDicon()", "End");
        return newPlugins;
    }

    private boolean initializePlugin2(EventPluginInterface plugin, int executionMode) {
        // Returns true only when the plug-in's initialize returns true. Exceptions are logged and
        // give false, so the callers only need to check the result. The modes used are 1 (local
        // init), 2 (global init), 3 (local reload) and 4 (global reload).
        boolean isSuccess = false;

        try {
            if (logWriter.isDebug()) {
                StringBuffer message = new StringBuffer();
                message.append("Execute initialize plug-in");
                message.append(" [").append(plugin.getClass().getName()).append("]");
                logWriter.writeDebug("initializePlugin()", message.toString());
            }

            isSuccess = plugin.initialize(executionMode);

            if (isSuccess == false) {
                StringBuffer message = new StringBuffer();
                message.append("Failure initialize plug-in");
                message.append(" [").append(plugin.getClass().getName()).append("]");
                message.append(" Mode(").append(executionMode).append(")");
                logWriter.writeError("initializePlugin()",
                        "platform", 57000001,
                        0,
                        message.toString());
            } else {
                StringBuffer message = new StringBuffer();
                message.append("Success initialize plug-in");
                message.append(" [").append(plugin.getClass().getName()).append("]");
                message.append(" Mode(").append(executionMode).append(")");
                logWriter.writeDebug("initializePlugin()", message.toString());
            }

        } catch (EventPluginException e) {
            StringBuffer message = new StringBuffer();
            message.append("Exception occurred in initialize of plug-in");
            message.append(" [").append(plugin.getClass().getName()).append("]");
            message.append(" Mode(").append(executionMode).append(")");
            logWriter.writeError("initializePlugin()",
                    e.getComponentID(), e.getErrorCode(),
                    e.getActionCode(), message.toString(), e);

        } catch (Exception e) {
            StringBuffer message = new StringBuffer();
            message.append("Unknown exception occurred in initialize of plug-in");
            message.append(" [").append(plugin.getClass().getName()).append("]");
            message.append(" Mode(").append(executionMode).append(")");
            logWriter.writeError("initializePlugin()",
                    "platform", 57000002,
                    0,
                    message.toString(), e);
        }

        return isSuccess;
    }

    private void clearPluginInstances() {

        // The map is cleared and dropped. Copies handed out by getPluginInstances are separate
        // maps, so they keep their entries.
        if (pluginInstances != null) {
            pluginInstances.clear();
            pluginInstances = null;
        }
    }

    private Map notifyPlugins(int eventID, Subject subject,
            Map parameters, String language)
            throws EventPluginManagerException {
        logWriter.writeDebug("notify4Plugins", "Start");

        Map firstResult = null;

        // The loop goes over the per-plug-in event table, not pluginInstances; if that table has
        // not been built, getPluginRequiredEvents2 throws NOT_READY.
        Map pluginRequiredEventIdList =
                getPluginRequiredEvents2();
        for (Iterator itr = pluginRequiredEventIdList.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();

            // Inactive plug-ins and plug-ins that did not list this event are skipped.
            boolean required = isRequired(eventID,
                    pluginId);
            if (required == false) {
                if (logWriter.isDebug()) {
                    StringBuffer message = new StringBuffer();
                    message.append("Plug-in not required event.");
                    message.append(" event ID [").append(eventID).append("]");
                    message.append(" Plug-in ID[").append(pluginId).append("]");
                    logWriter.writeDebug("notify4Plugins", message.toString());
                }
                continue;
            }

            EventPluginInterface plugin =
                    (EventPluginInterface) pluginInstances.get(pluginId);
            // An ID that is in the event table but has no instance ends the call with
            // SPECIFIED_PLUGIN_NOT_FOUND, so the remaining plug-ins are not notified.
            if (plugin == null) {
                StringBuffer message = new StringBuffer();
                message.append("Specified plugin not found.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                message.append(" Event ID [").append(eventID).append("]");

                logWriter.writeError("notify4Plugins",
                        "platform", 57000004,
                        0,
                        message.toString());
                throw new EventPluginManagerException(
                        EventExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                        "platform", 57000004,
                        0);
            }

            Map result = null;
            try {
                if (logWriter.isDebug()) {
                    StringBuffer message = new StringBuffer();
                    message.append("Notfy event [").append(eventID).append("]");
                    message.append(" Plug-in ID [").append(pluginId).append("]");
                    logWriter.writeDebug("notify4Plugins", message.toString());
                }

                // Any exception from a plug-in ends the whole notification. The plug-ins after it
                // in iteration order do not get the event.
                result = plugin.notify(eventID, subject,
                        parameters, language);

            } catch (EventPluginException e) {
                StringBuffer message = new StringBuffer();
                message.append("Exception occurred.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                message.append(" Event ID [").append(eventID).append("]");
                logWriter.writeError("notify4Plugins",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(), message.toString(), e);
                throw new EventPluginManagerException(e);

            } catch (Exception e) {
                StringBuffer message = new StringBuffer();
                message.append("Unknown exception occurred.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                message.append(" Event ID [").append(eventID).append("]");

                logWriter.writeError("notify4Plugins",
                        "platform", 57000002,
                        0,
                        message.toString(), e);
                throw new EventPluginManagerException(
                        EventExceptionType.UNEXPECTED_EXCEPTION,
                        "platform", 57000002,
                        0);
            }

            // A result with a component ID and a nonzero code is kept only if no result was kept
            // yet; any other result, null included, replaces the kept one. If A returns map M and
            // then B returns an enabled R2, M is returned; if A returns an enabled R1 and then B
            // returns null, null is returned.
            if (isEnableNotifyResult(result)) {
                if (firstResult == null) {
                    firstResult = result;
                }
                String componentID = getMapString(result,
                        EventParameter.COMPONENT_ID);
                int errorCode = getMapInt(result,
                        EventParameter.ERROR_CODE);
                int actionCode = getMapInt(result,
                        EventParameter.ACTION_CODE);

                String uniqueDd = null;
                // The job ID labels the info log only when the caller passed it as a String.
                Object jobIDObj = parameters.get(EventParameter.JOB_ID);
                if (jobIDObj instanceof String) {
                    uniqueDd = (String) jobIDObj;
                }

                logWriter.writeInfo("notify4Plugins", uniqueDd,
                        componentID, errorCode, actionCode,
                        "Information form event plug-in.");
            } else {
                firstResult = result;
            }
        }

        logWriter.writeDebug("notify4Plugins", "End");
        return firstResult;
    }

    private boolean isRequired(int eventID, String pluginID)
            throws EventPluginManagerException {
        boolean isRequired = false;

        // An inactive plug-in never needs the event, whatever it listed.
        PluginConfiguration pluginConfig = getPluginConfiguration();
        boolean active = pluginConfig.isActive(pluginID);
        if (active == false) {
            StringBuffer message = new StringBuffer();
            message.append("Plug-in is inactive.");
            message.append(" Plug-in [").append(pluginID).append("]");
            logWriter.writeDebug("isRequired()", message.toString());

        } else {
            Map requiredEventMap = getPluginRequiredEvents2();

            // A null entry is logged and treated as not required; otherwise the array is scanned
            // one element at a time for the event ID.
            int[] requiredEventIds =
                    (int[]) requiredEventMap.get(pluginID);

            if (requiredEventIds != null) {
                for (int i = 0; i < requiredEventIds.length; i++) {
                    if (eventID == requiredEventIds[i]) {
                        isRequired = true;
                        break;
                    }
                }
            } else {
                StringBuffer message = new StringBuffer();
                message.append("Plug-in required event Ids is null");
                message.append(" Plug-in [").append(pluginID).append("]");
                logWriter.writeError("isRequired()",
                        "platform", 57000003,
                        0,
                        message.toString());
            }
        }

        return isRequired;
    }

    private PluginConfiguration getPluginConfiguration()
            throws EventPluginManagerException {

        // Created once from globalConfig on the first call, and the same object is returned after
        // that.
        if (pluginConfiguration == null) {
            pluginConfiguration = new PluginConfiguration(globalConfig);
        }
        return pluginConfiguration;
    }

    private Map createPluginRequiredEvents2()
            throws EventPluginManagerException {
        logWriter.writeDebug("createPluginRequiredEvents()", "Start");
        // The field is given a new map before it is filled, so callers read entries only for the
        // plug-ins handled so far.
        pluginRequiredEvents = new HashMap();

        for (Iterator itr = pluginInstances.keySet().iterator();
                itr.hasNext();) {
            Object pluginIdObj = itr.next();
            // Keys that are not strings, or are empty, are logged and skipped; loadPlugins already
            // leaves such keys out.
            if (pluginIdObj instanceof String == false
                    || ((String) pluginIdObj).compareTo("") == 0) {
                StringBuffer message = new StringBuffer();
                message.append("Can't get plug-in ID.");
                message.append(" A plug-in ID must be nonempty unique string.");
                logWriter.writeError("createPluginRequiredEvents()",
                        "platform", 57000001,
                        0,
                        message.toString());
                continue;
            }
            String pluginId = (String) pluginIdObj;

            EventPluginInterface eventPlugin = null;
            eventPlugin = (EventPluginInterface) pluginInstances.get(pluginId);
            if (eventPlugin == null) {
                StringBuffer message = new StringBuffer();
                message.append("Specified plugin not found.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("createPluginRequiredEvents()",
                        "platform", 57000004,
                        0,
                        message.toString());
                throw new EventPluginManagerException(
                        EventExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                        "platform", 57000004,
                        0);
            }

            int[] requiredEventIds = null;
            try {
                // A plug-in that returns null instead of an array is raised as
                // INVALID_RETURN_VALUE.
                requiredEventIds = eventPlugin.getRequired();

                if (requiredEventIds == null) {
                    StringBuffer message = new StringBuffer();
                    message.append("Can't get require event IDs.");
                    message.append(" Plug-in ID [").append(pluginId).append("]");
                    logWriter.writeError("createPluginRequiredEvents()",
                            "platform", 57000003,
                            0,
                            message.toString());

                    throw new EventPluginManagerException(
                            EventExceptionType.INVALID_RETURN_VALUE,
                            "platform", 57000003,
                            0);
                }

            } catch (EventPluginManagerException e) {
                // Rethrown as it is, so the INVALID_RETURN_VALUE raised just above is not wrapped
                // again by the generic catch below.
                throw e;

            } catch (EventPluginException e) {
                StringBuffer message = new StringBuffer();
                message.append("Exception occurred.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("createPluginRequiredEvents()",
                        e.getComponentID(), e.getErrorCode(),
                        e.getActionCode(), message.toString(), e);
                throw new EventPluginManagerException(e);

            } catch (Exception e) {
                StringBuffer message = new StringBuffer();
                message.append("Unknown exception occurred.");
                message.append(" Plug-in ID [").append(pluginId).append("]");
                logWriter.writeError("createPluginRequiredEvents()",
                        "platform", 57000002,
                        0,
                        message.toString(), e);

                throw new EventPluginManagerException(
                        EventExceptionType.UNEXPECTED_EXCEPTION,
                        "platform", 57000002,
                        0);
            }

            pluginRequiredEvents.put(pluginId, requiredEventIds);
        }

        logWriter.writeDebug("createPluginRequiredEvents()", "End");
        return pluginRequiredEvents;
    }

    private Map getPluginRequiredEvents2()
            throws EventPluginManagerException {

        // Null until localInit has called createPluginRequiredEvents2; every caller gets NOT_READY
        // before then.
        if (pluginRequiredEvents == null) {
            StringBuffer message = new StringBuffer();
            message.append("Plugin list isn't created yet.");
            logWriter.writeError("getPluginRequiredEvents()",
                    "platform", 57000001,
                    0,
                    message.toString());
            throw new EventPluginManagerException(
                    EventExceptionType.NOT_READY,
                    "platform", 57000001,
                    0);
        }
        return pluginRequiredEvents;
    }

    private void createRequiredEvents2()
            throws EventPluginManagerException {
        logWriter.writeDebug("createRequiredEvents()", "Start");
        // The keys of a HashMap act as a set, so an event ID listed by several plug-ins is stored
        // once.
        Map requiredEvents = new HashMap();

        PluginConfiguration pluginConfig = getPluginConfiguration();

        Map pluginRequiredEventsList = getPluginRequiredEvents2();
        for (Iterator itr = pluginRequiredEventsList.keySet().iterator();
                itr.hasNext();) {
            String pluginId = (String) itr.next();

            // Events of inactive plug-ins are left out, so a plug-in that setActivePlugin turns
            // off stops adding its events at the next rebuild.
            boolean isActive = pluginConfig.isActive(pluginId);
            if (isActive == false) {
                continue;
            }

            int[] pluginRequiredEvents =
                    (int[]) pluginRequiredEventsList.get(pluginId);
            if (pluginRequiredEvents == null) {
                StringBuffer message = new StringBuffer();
                message.append("Plug-in required event Ids is null");
                message.append(" Plug-in [").append(pluginId).append("]");
                logWriter.writeError("createRequiredEvents()",
                        "platform", 57000003,
                        0,
                        message.toString());
                continue;
            }

            for (int i = 0; i < pluginRequiredEvents.length; i++) {
                requiredEvents.put(new Integer(pluginRequiredEvents[i]), null);
            }
        }

        // session
        Integer sessionStartEventId1 = new Integer(EventID.PROJECT_EDIT_START);
        Integer sessionStopEventId1 = new Integer(EventID.PROJECT_EDIT_END);
        Integer sessionStartEventId2 = new Integer(EventID.PROJECT_LOGIN);
        Integer sessionStopEventId2 = new Integer(EventID.PROJECT_LOGOUT);
        Integer keepSessionEventId = new Integer(EventID.PROJECT_KEEP_SESSION);

        // If any active plug-in needs one event of a session pair, both ends and the keep-session
        // event are added, because notify uses all three to track sessions. For example, a plug-in
        // that lists only PROJECT_LOGOUT causes PROJECT_LOGIN, PROJECT_LOGOUT and
        // PROJECT_KEEP_SESSION to be added.
        if (requiredEvents.containsKey(sessionStartEventId1)
                || requiredEvents.containsKey(sessionStopEventId1)) {
            requiredEvents.put(sessionStartEventId1, null);
            requiredEvents.put(sessionStopEventId1, null);
            requiredEvents.put(keepSessionEventId, null);
        }
        if (requiredEvents.containsKey(sessionStartEventId2)
                || requiredEvents.containsKey(sessionStopEventId2)) {
            requiredEvents.put(sessionStartEventId2, null);
            requiredEvents.put(sessionStopEventId2, null);
            requiredEvents.put(keepSessionEventId, null);
        }

        // Clearing and refilling under the shared lock means isRequired and getRequired never see
        // the list half rebuilt.
        synchronized (requiredEventIds) {
            requiredEventIds.clear();
            for (Iterator itr = requiredEvents.keySet().iterator();
                    itr.hasNext();) {
                Integer eventId = (Integer) itr.next();
                requiredEventIds.add(eventId);
            }
        }

        logWriter.writeDebug("createRequiredEvents()", "End");
    }

    private void notifySessionTimeout(String sessionId, String sessionKey, boolean isTimeout)
            throws EventPluginManagerException {

        // The event parameters are built here: the session ID, a failure result, and IS_TIMEOUT as
        // the string "true" or "false".
        Map params = new HashMap();
        params.put(EventParameter.SESSION_ID, sessionId);
        params.put(EventParameter.RESULT, EventParameter.RESULT_FAILURE);
        params.put(EventParameter.IS_TIMEOUT, isTimeout ? "true" : "false");

        // The admin key stands for an edit session, so it ends with PROJECT_EDIT_END; any other
        // key is a login and gets PROJECT_LOGOUT. The call goes straight to notifyPlugins with a
        // null subject and language, so the session manager is not updated again and the result is
        // dropped.
        if (sessionKey.equals("%Admin%")) {
            notifyPlugins(EventID.PROJECT_EDIT_END, null,
                    params, null);
        } else {
            notifyPlugins(EventID.PROJECT_LOGOUT, null,
                    params, null);
        }
    }

    private boolean isEnableNotifyResult(Map result) {
        // A result counts as enabled only when COMPONENT_ID is a String and ERROR_CODE or
        // ACTION_CODE is not zero. With ERROR_CODE "0" and ACTION_CODE "0" it returns false; with
        // ERROR_CODE "12" it returns true.
        if (result == null) {
            return false;
        }

        String componentID = getMapString(result,
                EventParameter.COMPONENT_ID);
        int errorCode = getMapInt(result,
                EventParameter.ERROR_CODE);
        int actionCode = getMapInt(result,
                EventParameter.ACTION_CODE);

        if (componentID == null || (errorCode == 0 && actionCode == 0)) {
            return false;
        }

        if (logWriter.isDebug()) {
            StringBuffer message = new StringBuffer();
            message.append("Enable notify result.");
            message.append(" Component ID [").append(componentID).append("]");
            message.append(" Error code [").append(errorCode).append("]");
            message.append(" Action code [").append(actionCode).append("]");
            logWriter.writeDebug("isEnableNotifyResult()", message.toString());
        }

        return true;
    }

    private static String getMapString(Map map, String key) {
        // A missing key, a null value and a value that is not a String all give null.
        Object returnObj = map.get(key);
        if (returnObj instanceof String == false) {
            return null;
        }

        return (String) returnObj;
    }

    private int getMapInt(Map map, String key) {
        // A missing or non-String value gives 0. Text that cannot be parsed, such as "abc", prints
        // a stack trace and also gives 0, so it reads the same as a zero code.
        String value = getMapString(map, key);
        if (value == null) {
            return 0;
        }

        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler#exportSyncData()
     */
    public void exportSyncData(String basePath) {
        SystemLog.writeDebug("", "platform", "EventPluginManagerLite.java", "exportSyncData()", 0, 0, "start");
        // The folder is xgp.dataPath joined with basePath; a slash is added only when the data
        // path lacks one, so "/data" and "sync" give "/data/sync".
        StringBuffer dirPath = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            dirPath.append("/");
        }
        dirPath.append(basePath);

        boolean syncResult = true;
        File file = new File(dirPath.toString());
        // An existing folder is emptied but kept. If emptying fails, the error is logged and the
        // export goes ahead on top of the old content.
        if (file.exists()) {
            try {
                FileUtils.cleanDirectory(file);
            } catch (IOException e) {
                SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSyncData()",
                        57000001, 0,
                        "Failed to delete existing data sync folder but continuing.");
            }
        } else {
            // If the folder cannot be created, no plug-in exports anything.
            syncResult = file.mkdirs();
            if (!syncResult) {
                SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSyncData()",
                        57000001, 0,
                        "Failed to create data sync folder. Data synchornization not done.");
            }
        }

        if (syncResult) {
            if (!dirPath.toString().endsWith("/")) {
                dirPath.append("/");
            }

            // Only plug-ins that implement SyncData take part, each in the folder
            // <folder>/<plug-in ID>/. If that folder cannot be created, the error is logged and
            // the export is still attempted.
            Iterator it = pluginInstances.keySet().iterator();
            while (it.hasNext()) {
                String pluginID = (String) it.next();
                Object syncInstance = pluginInstances.get(pluginID);

                if (syncInstance instanceof SyncData) {
                    StringBuffer pluginData = new StringBuffer(dirPath.toString());
                    pluginData.append(pluginID).append("/");
                    File dir = new File(pluginData.toString());
                    if (!dir.isDirectory()) {
                        if (!dir.mkdirs()) {
                            SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSyncData()", 57000001,
                                    0, "Failed to create a folder for data synchronization.");
                        }
                    }

                    // Every failure, Errors included, is logged for its plug-in, and the loop goes
                    // on to the next one.
                    try {
                        ((SyncData) syncInstance).exportSyncData(pluginData.toString());
                    } catch (EventPluginException e) {
                        SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSyncData()", 57000002,
                                0, new StringBuffer().append("The plug-in failed to create data for synchronization. Plug-in ID:").append(pluginID).toString(), e);
                    } catch (Exception e) {
                        SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSyncData()", 57000001,
                                0, new StringBuffer().append("The plug-in generated an exception while generating synchronization data. Plug-in ID [").append(pluginID).append("]")
                                        .toString(), e);
                    } catch (Throwable e) {
                        SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSyncData()", 57000001,
                                0, new StringBuffer().append("The plug-in generated a Throwable while generating synchronization data. Plug-in ID [").append(pluginID).append("]")
                                        .toString(), e);
                    }
                }
            }
        }
        SystemLog.writeDebug("", "platform", "EventPluginManagerLite.java", "exportSyncData()", 0, 0, "end");
        
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler#importSyncData()
     */
    public void importSyncData(String basePath) {
        SystemLog.writeDebug("", "platform", "EventPluginManagerLite.java", "importSyncData()", 0, 0, "start");
        StringBuffer dirPath = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            dirPath.append("/");
        }
        dirPath.append(basePath);

        File file = new File(dirPath.toString());
        // When the folder does not exist, nothing is imported and no plug-in is called.
        if (file.exists()) {
            if (!dirPath.toString().endsWith("/")) {
                dirPath.append("/");
            }

            Iterator it = pluginInstances.keySet().iterator();
            while (it.hasNext()) {
                String pluginID = (String) it.next();
                Object syncInstance = pluginInstances.get(pluginID);

                if (syncInstance instanceof SyncData) {
                    StringBuffer pluginData = new StringBuffer(dirPath.toString());
                    pluginData.append(pluginID).append("/");
                    File dir = new File(pluginData.toString());

                    try {
                        // A plug-in with no folder of its own is still called, with null, so it
                        // can handle having no data.
                        if (dir.isDirectory()) {
                            ((SyncData) syncInstance).importSyncData(pluginData.toString());
                        } else {
                            ((SyncData) syncInstance).importSyncData(null);
                        }
                    } catch (EventPluginException e) {
                        SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "importSyncData()", 57000002,
                                0, new StringBuffer().append("The plug-in failed to create data for synchronization. Plug-in ID [").append(pluginID).append("]").toString(), e);
                    } catch (Exception e) {
                        SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "importSyncData()", 57000001,
                                0, new StringBuffer().append("The plug-in generated an exception while generating synchronization data. Plug-in ID [").append(pluginID).append("]")
                                        .toString(), e);
                    } catch (Throwable e) {
                        SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "importSyncData()", 57000001,
                                0, new StringBuffer().append("The plug-in generated a Throwable while generating synchronization data. Plug-in ID [").append(pluginID).append("]")
                                        .toString(), e);
                    }
                }
            }
        }
        
        SystemLog.writeDebug("", "platform", "EventPluginManagerLite.java", "importSyncData()", 0, 0, "end");
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler#deleteSyncDataFolder()
     */
    public void deleteSyncDataFolder(String basePath) {
        SystemLog.writeDebug("", "platform", "EventPluginManagerLite.java", "deleteSyncDataFolder()", 0, 0, "start");
        StringBuffer dirPath = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            dirPath.append("/");
        }
        dirPath.append(basePath);

        File file = new File(dirPath.toString());
        // The folder and everything in it is removed; if that fails, the error is logged and not
        // thrown.
        if (file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
            } catch (IOException e) {
                SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "deleteSyncDataFolder()", 57000001,
                        0, "Failed to delete the data sync folder.");
            }
        }
        SystemLog.writeDebug("", "platform", "EventPluginManagerLite.java", "deleteSyncDataFolder()", 0, 0, "end");
    }

    /**
     * export a data synchronization. 
     * 
     * @param basePath is a path to export the data
     */
    public static void exportSynchronizationData(String basePath) {
        EventPluginManagerLite manager = null;
        try {
            // The manager registered under "EventPluginManager" is looked up and cast to this
            // class. Any Throwable is logged and printed, and the manager stays null, so nothing
            // is exported.
            manager = (EventPluginManagerLite) InstanceProvider.getInstance("EventPluginManager");
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSynchronizationData()",
                    57000001, 0, "Failed to retrieve instance.", e);
            e.printStackTrace();
        }
        if (manager != null) {
            try {
                manager.exportSyncData(basePath);
            } catch (Throwable e) {
                SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "exportSynchronizationData()", 57000001,
                        0, "Failed to create the synchronous data.", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * import a data synchronization
     * 
     * @param basePath is a path to import the data
     */
    public static void importSynchronizationData(String basePath) {
        EventPluginManagerLite manager = null;
        try {
            manager = (EventPluginManagerLite) InstanceProvider.getInstance("EventPluginManager");
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "importSynchronizationData()",
                    57000001, 0, "Failed to retrieve instance.", e);
            e.printStackTrace();
        }
        if (manager != null) {
            try {
                // The folder is deleted only if importSyncData returns normally; a Throwable from
                // it skips the delete and is logged below.
                manager.importSyncData(basePath);
                manager.deleteSyncDataFolder(basePath);
            } catch (Throwable e) {
                SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "importSynchronizationData()", 57000002,
                        0, "Failed to import the synchronous data.", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * delete a data synchronization folder.
     * 
     * @param basePath is a path to delete the data
     */
    public static void deleteSynchronizationDataFolder(String basePath) {
        EventPluginManagerLite manager = null;
        try {
            // Uses the same lookup as the export; if it fails, nothing is deleted.
            manager = (EventPluginManagerLite) InstanceProvider.getInstance("EventPluginManager");
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "deleteSynchronizationDataFolder()",
                    57000001, 0, "Failed to retrieve instance.", e);
            e.printStackTrace();
        }
        if (manager != null) {
            try {
                manager.deleteSyncDataFolder(basePath);
            } catch (Throwable e) {
                SystemLog.writeError("", "platform", "EventPluginManagerLite.java", "deleteSynchronizationDataFolder()", 57000001,
                        0, "Failed to delete the synchronous data.", e);
                e.printStackTrace();
            }
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#getUI(java.lang.String, java.lang.String,
     *      java.lang.String, java.lang.String, java.util.Map, java.util.Map, java.util.Map, javax.security.auth.Subject,
     *      java.lang.String)
     */
    public UIData getUI(String pluginId, String sessionId,
            String userId, String eventId, Map eventInfo,
            Map commandData, Map acl, Subject subject,
            String eventLogText) throws EventPluginManagerException {

        UIData uiData = null;

        // If the ID is unknown or the plug-in does not implement UI, null is returned and no error
        // is raised.
        Object returnObj = pluginInstances.get(pluginId);
        if (returnObj instanceof UI) {
            UI ui = (UI) returnObj;
            try {
            	// An EventPluginException is wrapped as it is; any other Throwable is logged and
            	// raised as UNEXPECTED_EXCEPTION.
            	uiData = ui.getUI(sessionId, userId, eventId, eventInfo, commandData, subject, eventLogText);
            } catch (EventPluginException e) {
				e.printStackTrace();
	        	throw new EventPluginManagerException(e);
			} catch (Throwable e) {
				e.printStackTrace();
				StringBuffer message = new StringBuffer();
	            message.append("Unknown exception occurred.");
	            message.append(" Plug-in ID [").append(pluginId).append("]");
	            message.append(" Event ID [").append(eventId).append("]");

	            SystemLog.writeError("", "platform", "getUI"
	            		, "platform", 57000002,
	                    0,
	                    message.toString(), e);
	            throw new EventPluginManagerException(
	                    EventExceptionType.UNEXPECTED_EXCEPTION,
	                    "platform", 57000002,
	                    0);
			}
        }

        return uiData;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#uiEvent(java.lang.String, java.lang.String,
     *      java.lang.String, java.lang.String, java.util.Map, java.util.Map, java.util.Map, javax.security.auth.Subject,
     *      java.lang.String)
     */
    public EventResult uiEvent(String pluginId, String sessionId,
            String userId, String eventId, Map eventInfo,
            Map eventData, Map acl, Subject subject,
            String eventLogText) throws EventPluginManagerException {

        EventResult eventResult = null;

        // Works like getUI: an unknown plug-in, or one without UI, gives null, and failures are
        // handled by the same two catch branches.
        Object returnObj = pluginInstances.get(pluginId);
        if (returnObj instanceof UI) {
            UI ui = (UI) returnObj;
            try {
            	eventResult = ui.uiEvent(sessionId, userId, eventId, eventInfo, eventData, subject, eventLogText);
            } catch (EventPluginException e) {
				e.printStackTrace();
	        	throw new EventPluginManagerException(e);
			} catch (Throwable e) {
				e.printStackTrace();
				StringBuffer message = new StringBuffer();
	            message.append("Unknown exception occurred.");
	            message.append(" Plug-in ID [").append(pluginId).append("]");
	            message.append(" Event ID [").append(eventId).append("]");

	            SystemLog.writeError("", "platform", "getUI"
	            		, "platform", 57000002,
	                    0,
	                    message.toString(), e);
	            throw new EventPluginManagerException(
	                    EventExceptionType.UNEXPECTED_EXCEPTION,
	                    "platform", 57000002,
	                    0);
			}
        }

        return eventResult;
    }

	
    // private method

    private static String makeSessionKey(String serialNo, String ipAdderss) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(serialNo);
        buffer.append("_");
        buffer.append(ipAdderss);
        return buffer.toString();
    }

    private static String joinPath(String path1, String path2) {
        // path1 must not be null. A slash is added only when path1 lacks one, so "/data" and
        // "/data/" joined with "x" both give "/data/x".
        StringBuffer path = new StringBuffer(path1);

        if (!path1.endsWith("/")) {
            path.append("/");
        }

        path.append(path2);
        return path.toString();
    }

    private String createBackupPath() {
        // base folder
        String base = System.getProperty("xgp.dataPath");

        // dir
        FastDateFormat df = FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'");
        // The pattern gives a compact timestamp to the second in the default time zone, with 'T'
        // and 'Z' as literal letters. Two calls in the same second give the same folder.
        String dir = df.format(new Date());

        // backup path
        String path1 = joinPath(base, "EventPluginManager");
        // The result is <xgp.dataPath>/EventPluginManager/<timestamp>; backup and restore each put
        // an EventPlugins folder inside it.
        String path2 = joinPath(path1, dir);
        return path2;
    }

    private void deleteDirectory(String temp) {
        try {
            // A failure to delete is logged at debug level only, so removing the working folder
            // never replaces the exception the caller is about to throw.
            FileUtils.deleteDirectory(new File(temp));

        } catch (IOException e) {
            StringBuffer message = new StringBuffer();
            message.append("Can't delete directory.");
            message.append(" Path [").append(temp).append("]");
            logWriter.writeDebug("deleteDirectory", message.toString(), e);
        }
    }

    private PluginData getPluginData(GlobalConfiguration globalConfig) {

        // The home folder is the xgp.installPath property joined with the
        // PluginSDKForJava.base_home_folder setting. It is read once, so later changes to the
        // configuration are not picked up.
        if (pluginData == null) {
            String installPath = System.getProperty("xgp.installPath");
            String subPath = globalConfig.getString("PluginSDKForJava.base_home_folder");
            String homeDir = joinPath(installPath, subPath);

            pluginData = new PluginData(homeDir);
        }

        return pluginData;
    }
}
