/*
 * Routes plug-in requests to the platform layer that holds each plug-in, and sends lifecycle,
 * session, sync and maintenance events to every loaded layer. recvMessage drives the lifecycle.
 * LOCAL_INIT builds platformLayers from a PluginContainer named in globalConfig, so
 * setGlobalConfig must come first, and GLOBAL_INIT then drops the layers that fail. Calls for one
 * plug-in find their layer through findLayer, rethrow PluginManagerException unchanged and wrap
 * any other failure as FATAL_ERROR. Calls sent to all layers log each layer's failure and carry
 * on, while maintenance backup and restore stage data in a timestamped folder under xgp.dataPath
 * and record their outcome in maintenanceStatus.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.output;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.DateHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.URIUtils;
import jp.co.velralio.xgp.common.util.ZipUtility;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.DataSynchronizer;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.common.SessionReceiver;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.perl.Perl5Util;
import org.kxml2.kdom.Document;

/**
 * <p>
 * This object manages the plug-in objects.
 * </p>
 */
public class OutputPluginManager implements Maintenance, MessageReceiver, PluginHandler, DataSynchronizer, SessionReceiver, OutputPluginManagement
{
    // GlobalConfig Object
    private GlobalConfiguration globalConfig = null;
    // Object that manages plug-ins of OutputManager.
    private PluginContainer pluginContainer = null;
    // Maintenance Status
    private int maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

    // Platform dependent layers. The list will be loaded by localInit().
    private final List platformLayers = new ArrayList();

    /**
     * Initialization method called by service controller.
     * 
     * @param globalConfigArg
     *        Global configuration class
     */
    public void setGlobalConfig(GlobalConfiguration globalConfigArg)
    {
        // Must be called before the LOCAL_INIT message. localInit and createPluginContainer both
        // read settings through globalConfig, so a null reference here would make the first
        // LOCAL_INIT fail with a NullPointerException before any layer is loaded.
        this.globalConfig = globalConfigArg;
    }

    /**
     * Initialization method called by service controller. The message bus is not used.
     * 
     * @param messageSender
     */
    public void setMessageBus(MessageSender messageSender)
    {
    }

    /**
     * Get the list of available plug-ins. This method returns the plug-ins whose plug-in ID is a nonempty String and whose user interface name is a String.<br>
     * The target is all platform dependent layers.
     * 
     * @throws PluginManagerException
     * @return Map (TreeMap) object is returned if it is successful. The structure of Map is <br>
     *         &nbsp;&nbsp;&nbsp;(Key) Plug-in ID:(Type) String<br>
     *         &nbsp;&nbsp;&nbsp;(Value) User interface name:(Type) String
     */
    public Map enumeratePlugins() throws PluginManagerException
    {
        // Delegates with mode 1, which takes the same filtering branch as mode 0. Each entry must
        // have a non-empty String ID and a String display name, and the first layer to report an
        // ID keeps it.
        return enumeratePlugins(1);
    }

    /**
     * Get the list of available plug-ins. Depending on specified mode, this method returns different set of plug-ins.<br>
     * The target is all platform dependent layers.
     * 
     * @param mode
     *        Enumeration mode. 0 or 1 returns the plug-ins with a valid ID and display name, 2 returns everything the layers report.
     * @return Map of the enumerated plug-ins keyed by plug-in ID.
     * @throws PluginManagerException
     */
    public Map enumeratePlugins(int mode) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 0, 0, "start");
        }
        // A TreeMap keeps the result ordered by plug-in ID in natural String order, whatever order
        // the layers report their plug-ins in. Callers therefore get a stable ordering across
        // calls.
        Map enumeratedPlugins = new TreeMap();
        Iterator iterator = platformLayers.iterator();
        while(iterator.hasNext())
        {
            PlatformDependentLayer layer = (PlatformDependentLayer)iterator.next();
            Map layerPlugins = null;

            // Obtain plug-ins managed by the layer.
            try
            {
                // If the layer throws, layerPlugins stays null and the switch below adds nothing
                // for it. One broken layer therefore removes only its own plug-ins from the list,
                // instead of aborting the whole enumeration.
                layerPlugins = layer.enumeratePlugins(mode);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000013, 0, "PDL [" + layer.getClass().getName()
                            + "] throw PluginManagerException while enumerating plug-in. Continue enumeration.", pluginManagerException);
                }
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000005, 0, "PDL [" + layer.getClass().getName()
                        + "] throw exception other than PluginManagerException while enumerating plug-in. Continue enumeration.", exception);
            }
            // Continue processing for other PDLs.
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000005, 0, "PDL [" + layer.getClass().getName()
                        + "] throw Throwable while enumerating plug-in. Continue enumeration.", throwable);
            }
            // The mode is checked once per layer, after that layer has already been queried. With
            // an empty platformLayers the loop body never runs, so even an unknown mode returns an
            // empty map without throwing.
            switch(mode)
            {
                // Modes 0 and 1 share this branch and filter entry by entry. An entry that fails a
                // check is logged and skipped, and the remaining entries of the same layer are
                // still examined.
                case 0:
                case 1:
                    if(layerPlugins != null)
                    {
                        Iterator keyIterator = layerPlugins.keySet().iterator();
                        while(keyIterator.hasNext())
                        {
                            Object key;
                            // Accepts only a key that is non-null, a String and not empty.
                            // compareTo("") returns 0 only for the empty string, so "" is rejected
                            // while "p1" passes.
                            if((key = keyIterator.next()) != null && ((key instanceof String)) && ((String)key).compareTo("") != 0)
                            {
                                String pluginID;
                                Object displayName;
                                // The display name must be a non-null String. For example, an
                                // entry "p1" with the value "Printer" is kept, but "p1" with an
                                // Integer value or with null is logged as an inappropriate display
                                // name and dropped.
                                if((displayName = layerPlugins.get(pluginID = (String)key)) != null && ((displayName instanceof String)))
                                {
                                    // When a second layer reports the same ID, the first one's
                                    // entry is kept. For example, if layer A and then layer B both
                                    // report "p1", A's name stays and an error is logged for B.
                                    // This matches findLayer, which also picks the first layer in
                                    // list order.
                                    if(!enumeratedPlugins.containsKey(pluginID))
                                    {
                                        enumeratedPlugins.put(pluginID, displayName);
                                    }
                                    else
                                    {
                                        SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000014, 0, "Same plug-in ID already exist. Plug-in ID [" + pluginID + "]");
                                    }
                                }
                                else
                                {
                                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000014, 0, "Inappropriate display name. Plug-in ID [" + pluginID + "]");
                                }
                            }
                            else
                            {
                                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000014, 0, "Inappropriate plug-in ID found. A plug-in ID must be nonempty unique String.");
                            }
                        }
                    }
                    break;
                case 2:
                    if(layerPlugins != null)
                    {
                        // Mode 2 copies every entry without checks. Here a later layer overwrites
                        // an earlier one for the same key, which is the opposite of modes 0 and 1.
                        // getPluginInstances uses this mode.
                        enumeratedPlugins.putAll(layerPlugins);
                    }
                    break;
                default:
                    // Any mode other than 0, 1 or 2 is logged and rejected with INVALID_PARAMETER.
                    // The exception leaves the loop, so no partial map is returned.
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 54000014, 0, "Unknown enumeration mode specified. Specified option [" + mode + "]");
                    throw new PluginManagerException(ExceptionType.INVALID_PARAMETER);
            }
        }
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "enumeratePlugins()", 0, 0, "end");
        }
        // The map may be empty when there are no layers or every layer failed. It is never null on
        // a normal return.
        return enumeratedPlugins;
    }

    /**
     * Get the information of the specified attribute of a plug-in.<br>
     * The target plug-in is determined by plug-in ID.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @param attributeOrder
     *        String that specifies the attribute.
     * @throws PluginManagerException
     * @return Attribute information returned by the managing layer. If failed, then an exception is thrown.
     */
    public Map getPluginAttribute(String pluginId, String attributeOrder) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 0, 0, "start");
        }
        // Both the plug-in ID and the attribute selector must be non-null. Otherwise the method
        // falls to the else branch at the end and throws INVALID_PARAMETER before any layer is
        // consulted.
        if(pluginId != null && attributeOrder != null)
        {
            // findLayer returns the first layer whose containsPlugin accepts the ID, or null. A
            // null result leads to the SPECIFIED_PLUGIN_NOT_FOUND branch below.
            PlatformDependentLayer managingPlatform = findLayer(pluginId);
            Map returnedValue = null;
            if(managingPlatform != null)
            {
                try
                {
                    // The attribute map comes straight from the layer and is returned unchanged.
                    // This includes a null map, because no null check follows.
                    returnedValue = managingPlatform.getPluginAttribute(pluginId, attributeOrder);
                }
                catch(PluginManagerException pluginManagerException)
                {
                    if(SystemLog.isDebugEnabled())
                    {
                        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 54000013, 0, "An exception generated while retreiving plug-in attribute. Plug-in ID [" + pluginId + "]", pluginManagerException);
                    }
                    // A PluginManagerException from the layer is rethrown as is, so the caller
                    // sees the layer's own exception type and codes. It is logged only at debug
                    // level.
                    throw pluginManagerException;
                }
                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 54000005, 0, "An exception generated while retreiving plug-in attribute. Plug-in ID [" + pluginId + "]", exception);
                    // Any other exception is logged with its stack and replaced by a generic
                    // FATAL_ERROR. The original cause is kept only in the log, not in the thrown
                    // exception.
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 54000005, 0, "An exception generated while retreiving plug-in attribute. Plug-in ID [" + pluginId + "]", throwable);
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
                }
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 0, 0, "end");
                }
                return returnedValue;
            }
            else
            {
                // A plug-in ID that no loaded layer knows ends in SPECIFIED_PLUGIN_NOT_FOUND.
                // findLayer has already logged the miss once, so the error is logged twice.
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 54000015, 0, "Specified plugin not found. Plug-in ID [" + pluginId + "]");
                throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginAttribute()", 54000009, 0, "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }
    }

    /**
     * Obtain ConfigurationUI of the specified plug-in.<br>
     * The target is all platform dependent layers.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @param name
     *        Passed to the managing layer.
     * @return Document is returned if it is successful.
     * @throws PluginManagerException
     */
    public Document getUI(String pluginId, String name) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUI()", 0, 0, "start");
        }

        // Only the plug-in ID is checked here. The name argument may be null and is handed to the
        // layer as it is.
        if(pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }

        PlatformDependentLayer managingPlatform = findLayer(pluginId);
        Document document = null;
        if(managingPlatform != null)
        {
            try
            {
                // The layer builds the Document. PluginManagerException passes through unchanged,
                // and any other Exception or Throwable becomes FATAL_ERROR, in the same pattern as
                // getPluginAttribute.
                document = managingPlatform.getUI(pluginId, name);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000013, 0, "An exception generated while retreiving plug-in UI. Plug-in ID [" + pluginId + "]", pluginManagerException);
                }
                throw pluginManagerException;
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000005, 0, "An exception generated while retreiving plug-in UI. Plug-in ID [" + pluginId + "]", exception);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000005, 0, "A throwable generated while retreiving plug-in UI. Plug-in ID [" + pluginId + "]", throwable);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000015, 0, "Specified plugin not found. Plug-in ID [" + pluginId + "]");
            // An unknown plug-in ID throws instead of returning null, so a normal return means a
            // layer was found.
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
        }

        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUI()", 0, 0, "end");
        }

        // May be null if the layer returned null, because no null check follows, unlike execute().
        return document;
    }

    /**
     * Obtain the UI data of the specified plug-in.<br>
     * The target is all platform dependent layers.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @return UIData is returned if it is successful.
     * @throws PluginManagerException
     */
    public UIData getUI(String pluginId, String form, String action, String target, Map param, Map trig, Map info, Subject subject, String lang) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUI()", 0, 0, "start");

        // Only pluginId is required. form, action, target, the three maps, subject and lang are
        // forwarded to the layer unchecked, so a null in any of them reaches the layer.
        if(pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }

        PlatformDependentLayer managingPlatform = findLayer(pluginId);
        UIData uiData = null;
        if(managingPlatform != null)
        {
            try
            {
                // The whole request is delegated to the managing layer. Unlike uiEvent, no
                // IP-to-FQDN conversion is applied to param before this call.
                uiData = managingPlatform.getUI(pluginId, form, action, target, param, trig, info, subject, lang);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000013, 0, "An exception generated while retreiving plug-in UI. Plug-in ID [" + pluginId + "]", pluginManagerException);
                }
                throw pluginManagerException;
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000005, 0, "An exception generated while retreiving plug-in UI. Plug-in ID [" + pluginId + "]", exception);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000005, 0, "A throwable generated while retreiving plug-in UI. Plug-in ID [" + pluginId + "]", throwable);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUI()", 54000015, 0, "Specified plugin not found. Plug-in ID [" + pluginId + "]");
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
        }

        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUI()", 0, 0, "end");
        }

        // Returned as the layer produced it, which may include null.
        return uiData;
    }

    /**
     * Obtain the initial parameters of the specified plug-in.<br>
     * The target is all platform dependent layers.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @param currentParameters
     *        Set of parameters
     * @param globalInfo
     *        Global information passed to the managing layer.
     * @return ParameterData is returned if it is successful.
     * @throws PluginManagerException
     */
    public ParameterData getInitialParameters(String pluginId, Map currentParameters, Map globalInfo) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 0, 0, "start");
        // pluginId is the only required argument. Both maps may be null and go to the layer as
        // given.
        if(pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 54000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }

        PlatformDependentLayer managingPlatform = findLayer(pluginId);
        ParameterData parameterData = null;
        if(managingPlatform != null)
        {
            try
            {
                // currentParameters and globalInfo are passed by reference, so anything the layer
                // changes in them is visible to the caller.
                parameterData = managingPlatform.getInitialParameters(pluginId, currentParameters, globalInfo);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 54000013, 0, "An exception generated while retreiving initial parameters. Plug-in ID [" + pluginId + "]", pluginManagerException);
                }
                throw pluginManagerException;
            }

            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 54000005, 0, "An exception generated while retreiving initial parameters. Plug-in ID [" + pluginId + "]", exception);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }

            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 54000005, 0, "A throwable generated while retreiving initial parameters. Plug-in ID [" + pluginId + "]", throwable);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 54000015, 0, "Specified plugin not found. Plug-in ID [" + pluginId + "]");
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
        }
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getInitialParameters()", 0, 0, "end");
        }
        // A null ParameterData from the layer is returned unchanged, unlike execute(), which
        // rejects a null result.
        return parameterData;
    }

    /**
     * Dispatch the execute() call to the appropriate plug-in.<br>
     * The target is all platform dependent layers.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @param documentHandler
     *        Document to process
     * @param param
     *        Map (HashMap) object that contains parameters required for execution. The structure of Map consists of the following combination.<br>
     *        &nbsp;&nbsp;&nbsp;(Key) Parameter ID:(Type) String<br>
     *        &nbsp;&nbsp;&nbsp;(Value) Parameter value<br>
     * @param option
     *        This parameter is not used.
     * @throws PluginManagerException
     * @return ProcessResult returned by the plug-in. If process failed, then an exception is thrown.
     */
    public ProcessResult execute(String pluginId, DocumentHandler documentHandler, Map param, Map option, Subject subject, int mode) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "execute()", 0, 0, "start");
        }
        // pluginId, documentHandler and param must all be non-null. subject may be null, and
        // option is not checked because it is never forwarded.
        if(pluginId != null && documentHandler != null && param != null)
        {
            PlatformDependentLayer managingPlatform = findLayer(pluginId);
            ProcessResult processResult = null;
            if(managingPlatform != null)
            {
                try
                {
                    // Rewrites matching address values inside param before dispatch, so the
                    // caller's own map holds the converted values afterwards. The call is inside
                    // the try, so a runtime exception thrown while converting is wrapped as
                    // FATAL_ERROR like a layer failure.
                    convertIpToFqdn(param, pluginId, "execute");
                    // The layer always receives null for option, whatever the caller passed.
                    // subject and mode are forwarded unchanged.
                    processResult = managingPlatform.execute(pluginId, documentHandler, param, null, subject, mode);
                }
                catch(PluginManagerException pluginManagerException)
                {
                    if(SystemLog.isDebugEnabled())
                    {
                        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000013, 0, "An exception generated while executing plugin [" + pluginId + "]", pluginManagerException);
                    }
                    throw pluginManagerException;
                }

                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000005, 0, "An exception generated while executing plugin [" + pluginId + "]", exception);
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000005, 0, "A throwable generated while executing plugin [" + pluginId + "]", throwable);
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
                }

                // Unlike most lookups here, a null ProcessResult counts as an error and is turned
                // into INVALID_RETURN_VALUE. A normal return is therefore never null.
                if(processResult == null)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000008, 0, "null returned.");
                    throw new PluginManagerException(ExceptionType.INVALID_RETURN_VALUE, "sdipprsc", 54000008, 0);
                }
            }
            else
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000015, 0, "Plug-in not found. Specified plug-in ID [" + pluginId + "]");
                throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
            }
            if(SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "execute()", 0, 0, "end");
            }
            // Only reached when a layer was found and returned a non-null result; every other path
            // throws.
            return processResult;
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }
    }

    /**
     * Receive the message sent via SystemMessageBus.
     * 
     * @param method
     *        Message ID
     */
    public void recvMessage(String method)
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "recvMessage()", 0, 0, "start" + " Received message ["
                    + method + "]");
        }
        // START_SERVICE and STOP_SERVICE are ignored on purpose. Any string not named in the chain
        // below also falls through silently, so an unknown message is not an error.
        if(!"START_SERVICE".equals(method) && !"STOP_SERVICE".equals(method))
        {
            if("LOCAL_INIT".equals(method))
            {
                // Loads and locally initialises the layers. It must run before GLOBAL_INIT, which
                // only walks the layers that localInit added to platformLayers.
                localInit();
            }
            else if("GLOBAL_INIT".equals(method))
            {
                // Forwards GLOBAL_INIT to each loaded layer and removes any layer that fails, so
                // later lookups cannot reach it.
                globalInit();
            }
            else if("SHUTDOWN".equals(method))
            {
                // Notifies every layer and then empties platformLayers. Until the next LOCAL_INIT,
                // every per-plug-in call will report the plug-in as not found.
                shutdown();
            }
            // Maintenance
            else if("MAINTENANCE".equals(method))
            {
                // Resets maintenanceStatus to idle and forwards MAINTENANCE to each layer. It is
                // meant to come before Maintenance#execute.
                prepareForMaintenance();
            }
            else if("RELOAD".equals(method))
            {
                // The bare "RELOAD" message maps to the global reload, while "RELOAD_LOCAL" below
                // maps to the local one.
                reloadGlobal();
            }
            else if("RELOAD_LOCAL".equals(method))
            {
                // A layer that fails to reload stays in platformLayers, because this path never
                // removes entries.
                reloadLocal();
            }
        }
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "recvMessage()", 0, 0, "end");
        }
    }

    /**
     * <p>Notifies a UI event to a plug-in and returns the EventResult of the plug-in.</p>
     *
     * @param pluginId Target plug-in ID
     * @param form Screen ID
     * @param action Parts ID of the object whose event was triggered
     * @param target Event ID
     * @param param Parameter set
     * @param trig Trigger information
     * @param info Dynamic information
     * @param subject Subject
     * @param lang Language
     * @return EventResult returned by the plug-in
     * @throws PluginManagerException if a required parameter is null, the plug-in is not found or the plug-in fails
     */
    public EventResult uiEvent(String pluginId, String form, String action, String target, Map param, Map trig, Map info, Subject subject, String lang) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 0, 0, "start" + " Parameters: pluginID ["
                    + pluginId + "] screenID:[" + form + "] partsID:[" + action + "] eventID:[" + target + "]");
        }

        // Check for invalid arguments.
        if(pluginId == null || form == null || action == null || target == null || param == null || trig == null || info == null)
        {
            // Seven arguments are required: pluginId, form, action, target and the three maps.
            // subject and lang may be null.
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 54000009, 0, "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }

        // Same resolution as the other per-plug-in calls: the first layer whose containsPlugin
        // matches, or null.
        PlatformDependentLayer managingPlatform = findLayer(pluginId);
        EventResult result = null;
        if(managingPlatform != null)
        {
            try
            {
                // onInit and onCloseOK events are converted only for the listed plug-ins and parts.
                if(!"onInit".equals(target) && !"onCloseOK".equals(target)
                        || "@ToSps".equals(pluginId) && ("onInit".equals(target) || "onCloseOK".equals(target)) || "@ToSpsDynamicUI".equals(pluginId) && "id_fol_selector".equals(action) && "onInit".equals(target))
                {
                    // Conversion runs for every target except onInit and onCloseOK. For those two
                    // targets it runs only for plug-in "@ToSps", or for "@ToSpsDynamicUI" when
                    // action is "id_fol_selector" and target is onInit. For example, onClick on
                    // any plug-in converts, while onCloseOK on "@ToSpsDynamicUI" does not.
                    convertIpToFqdn(param, pluginId, "uiEvent");
                }
                // The possibly rewritten param map is passed by reference together with the
                // unchanged trig and info maps.
                result = managingPlatform.uiEvent(pluginId, form, action, target, param, trig, info, subject, lang);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 54000013, 0, "PluginManagerException generated while processing UI Event. Plug-in ID [" + pluginId + "]", pluginManagerException);
                }
                throw pluginManagerException;
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 54000005, 0, "An exception generated while processing UI Event. Plug-in ID [" + pluginId + "]", exception);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 54000005, 0, "A throwable generated while processing UI Event. Plug-in ID [" + pluginId + "]", throwable);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 54000015, 0, "Specified plug-in not found. Plug-in ID [" + pluginId + "]");
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
        }
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "uiEvent()", 0, 0, "end");
        }
        // The layer's EventResult is returned without a null check.
        return result;
    }

    /**
     * Generate a text that summary of information and warning text will be displayed before a process is started.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @param param
     *        Map object that contains parameters required for execution. The structure of Map consists of the following combination.<br>
     *        &nbsp;&nbsp;&nbsp;(Key) Parameter ID:(Type) String<br>
     *        &nbsp;&nbsp;&nbsp;(Value) Parameter value<br>
     * @param width
     *        Display screen width.
     * @param height
     *        Display screen height.
     * @param option
     *        Language code, passed to the managing layer and used for error messages.
     * @throws PluginManagerException
     * @return Text that indicates execution condition.
     */
    public String getConfirmationText(String pluginId, Map param, int width, int height, Subject subject, String option) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 0, 0, "start");
        }

        // Stays null only if a layer returns null; every error path below assigns message text
        // instead.
        String confirmationText = null;

        if(pluginId == null || param == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 54000009, 0, "NULL is specified for required parameters.");
            buildErrorMessage(54000013, 54000023, option, param, width, height, null);
        }

        // Unlike the other lookup methods, a missing plug-in here produces error text rather than
        // an exception.
        PlatformDependentLayer managingPlatform = findLayer(pluginId);
        if(managingPlatform != null)
        {
            try
            {
                // option is forwarded as the language argument, and the same value is used for
                // error messages below. Both outputs therefore use one language.
                confirmationText = managingPlatform.getConfirmationText(pluginId, param, width, height, subject, option);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 54000013, 0, "PluginManagerException generated while retreiving confirmation text. Plug-in ID [" + pluginId + "]", pluginManagerException);
                }
                // Only PluginManagerException reaches the caller as an exception. Any other
                // failure is turned into a displayable message returned as the normal result.
                throw pluginManagerException;
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 54000005, 0, "An exception generated while retreiving confirmation text. Plug-in ID [" + pluginId + "]", exception);
                // Builds localized text from the two resource IDs in the language given by option.
                // It is formatted to width and height when param contains "@FontSize".
                confirmationText = buildErrorMessage(54000013, 54000023, option, param, width, height, null);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 54000005, 0, "A throwable generated while retreiving confirmation text. Plug-in ID [" + pluginId + "]", throwable);
                confirmationText = buildErrorMessage(54000013, 54000023, option, param, width, height, null);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 54000015, 0, "Specified plug-in not found. Plug-in ID [" + pluginId + "]");
            // The first resource ID differs from the one used when the layer throws, so the caller
            // can tell a missing plug-in from a layer failure by the first line of text.
            confirmationText = buildErrorMessage(54000022, 54000023, option, param, width, height, null);
        }
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getConfirmationText()", 0, 0, "end");
        }
        // The text may hold a line feed between the error and the detail line, or the layout
        // produced by FormatText.
        return confirmationText;
    }

    /**
     * Get XML file that defines UI language of a plug-in.
     * 
     * @param pluginId
     *        Target plug-in ID
     * @param code
     *        Language code
     * @throws PluginManagerException
     * @return Document is returned if it is successful.
     */
    public Document getUILanguage(String pluginId, String code) throws PluginManagerException
    {

        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 0, 0, "start");
        }
        // Only pluginId is required. code may be null and is passed to the layer as it is.
        if(pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 54000009, 0, "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }

        PlatformDependentLayer managingPlatform = findLayer(pluginId);
        Document document = null;
        if(managingPlatform != null)
        {
            try
            {
                // The layer chooses which language document to return for code.
                // PluginManagerException passes through unchanged, and any other failure becomes
                // FATAL_ERROR.
                document = managingPlatform.getUILanguage(pluginId, code);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 54000013, 0, "PluginManagerException generated while retreiving plug-in UI language XML. Plug-in ID [" + pluginId + "] Specified language [" + code + "]", pluginManagerException);
                }
                throw pluginManagerException;
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 54000005, 0, "An exception generated while retreiving plug-in UI language XML. Plug-in ID [" + pluginId + "] Specified language [" + code + "]", exception);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 54000005, 0, "A throwable generated while retreiving plug-in UI language XML. Plug-in ID [" + pluginId + "] Specified language [" + code + "]", throwable);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
            }
        }
        else
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 54000015, 0, "Specified plug-in not found. Plug-in ID [" + pluginId + "]");
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
        }
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getUILanguage()", 0, 0, "end");
        }
        // Returned without a null check.
        return document;
    }

    /**
     * Receive request to run maintenance.<br>
     * For backup, the layers store their data in the folder below, which is then zipped to the destination.<br>
     * [xgp.dataPath]/OutputPluginManager/[UTC time]/OutputPlugins/<br>
     * 
     * @param method
     *        Method ID
     * @param param
     *        Set of object to send.<br>
     *        REQUIRED (when the method is MAINTENANCE-BACKUP or MAINTENANCE-RESTORE)<br>
     *        - MAINTENANCE_PARAM_PATH: Data transfer destination<br>
     */
    public void execute(int method, Map param) throws MaintenanceException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "Maintenance#execute()", 0, 0, "start maintenance");
        }
        // A null map is rejected before maintenanceStatus changes, so getStatus still reports the
        // previous state.
        if(param == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "Maintenance#execute()", 54000009, 0, "NULL is specified for required parameters. (Maintenance)");
            throw new MaintenanceException(MaintenanceExceptionType.PARAMETER_ERROR, "No parameter specified.");
        }
        else
        {
            // Set before dispatch so getProgress and getStatus callers see work in progress. Every
            // exit below resets it: ERROR on any failure, COMPLETE otherwise. A method value that
            // matches none of the four types also ends as COMPLETE, with nothing done.
            maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;
            try
            {
                // Backup is handled inline, while restore, initialize and recovery go to their own
                // methods.
                if(method == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP)
                {
                    // The key must be present and its value non-null. The value is cast to String,
                    // so a value of another type raises ClassCastException, which the outer catch
                    // turns into COMPONENT_ERROR.
                    if(!param.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH))
                    {
                        SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000009, 0, "Required parameter not found.");
                        throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
                    }
                    String backupDestinationFilePath = null;
                    if((backupDestinationFilePath = (String)param.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) == null)
                    {
                        SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000009, 0, "Required parameter not found.");
                        throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
                    }
                    // For example, with xgp.dataPath "/data" the result is
                    // "/data/OutputPluginManager/<UTC>/". Each backup therefore stages into a
                    // fresh folder named by the current UTC value.
                    String backupDestinationPath = OutputPluginManager.getTimestampedDataPath();
                    StringBuffer sb = new StringBuffer(backupDestinationPath);
                    if(!backupDestinationPath.endsWith("/"))
                    {
                        sb.append("/");
                    }
                    // The staging folder handed to the layers is the timestamped root plus
                    // "OutputPlugins/". The zip below is made from the root, so the archive
                    // contains that subfolder.
                    sb.append("OutputPlugins").append("/");

                    File file = new File(sb.toString());
                    if(!file.isDirectory())
                    {
                        // mkdirs creates the missing parents as well. If it fails, the partly
                        // created timestamped root is removed and the backup stops with
                        // FATAL_ERROR before any layer runs.
                        if(!file.mkdirs())
                        {
                            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000009, 0, "Failed to create temporary folder for backup.");
                            try
                            {
                                // Cleanup errors are ignored so that the exception thrown next is
                                // the one the caller sees.
                                FileUtils.deleteDirectory(new File(backupDestinationPath));
                            }
                            catch(IOException ioException)
                            {
                            }
                            throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000009, 0);
                        }
                    }
                    // Each layer gets one entry, "backupFolder", holding the OutputPlugins path.
                    // maintenanceRestore passes the same key, so a layer reads its backup and
                    // restore folders the same way.
                    HashMap backupParam = new HashMap();
                    backupParam.put("backupFolder", sb.toString());

                    // Layers are backed up in list order. The first failure deletes the staging
                    // tree and aborts, so later layers are not backed up and no archive is
                    // written.
                    Iterator iterator = platformLayers.iterator();
                    while(iterator.hasNext())
                    {
                        PlatformDependentLayer layer = (PlatformDependentLayer)iterator.next();
                        try
                        {
                            // Each layer writes its own data under the shared backupFolder. Layers
                            // are expected to keep their files apart inside it.
                            layer.maintenanceBackup(backupParam);
                        }
                        catch(PluginManagerException pluginManagerException)
                        {
                            if(SystemLog.isDebugEnabled())
                            {
                                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000013, 0, "PluginManagerException generated during maintenance. PDL classpath [" + layer.getClass().getName() + "]", pluginManagerException);
                            }
                            try
                            {
                                FileUtils.deleteDirectory(new File(backupDestinationPath));
                            }
                            catch(IOException ioException)
                            {
                            }
                            // The layer's own exception is rethrown after cleanup. The outer catch
                            // still converts it to a COMPONENT_ERROR MaintenanceException.
                            throw pluginManagerException;
                        }
                        // Exception other than PluginManagerException occurred.
                        catch(Exception ex)
                        {
                            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000005, 0, "An exception generated during maintenance. PDL classpath [" + layer.getClass().getName() + "]", ex);
                            try
                            {
                                FileUtils.deleteDirectory(new File(backupDestinationPath));
                            }
                            catch(IOException ioException)
                            {
                            }
                            // Other failures become UNEXPECTED_EXCEPTION here. The outer handler
                            // then maps them to COMPONENT_ERROR as well.
                            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc", 54000005, 0);
                        }
                        catch(Throwable throwable)
                        {
                            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000005, 0, "A Throwable generated during maintenance. PDL classpath [" + layer.getClass().getName() + "]", throwable);
                            try
                            {
                                FileUtils.deleteDirectory(new File(backupDestinationPath));
                            }
                            catch(IOException ioException)
                            {
                            }
                            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc", 54000005, 0);
                        }
                    }
                    try
                    {
                        // Archives the timestamped root, not only the OutputPlugins folder, into
                        // the caller's destination file path.
                        ZipUtility.makeZip(backupDestinationPath, backupDestinationFilePath, true);
                    }
                    catch(NullPointerException nullPointerException)
                    {
                        // A NullPointerException or ZipException from zipping is reported as
                        // INVALID_PARAMETER. In both cases the finally block still removes the
                        // staging tree.
                        SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000013, 0, "NullPointerException. Failed to create backup data.", nullPointerException);
                        throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000013, 0);
                    }
                    catch(ZipException zipException)
                    {
                        SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceBackup()", 54000013, 0, "ZipException. Failed to create backup data.", zipException);
                        throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000013, 0);
                    }
                    finally
                    {
                        try
                        {
                            // Runs on success and on failure, so no staging folder is left under
                            // xgp.dataPath after a backup that got this far.
                            FileUtils.deleteDirectory(new File(backupDestinationPath));
                        }
                        catch(IOException ioException)
                        {
                        }

                    }

                }
                else if(method == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE)
                {
                    // The same key checks as the backup branch are repeated inside
                    // maintenanceRestore.
                    maintenanceRestore(param);
                }
                else if(method == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE)
                {
                    // Tries every layer before failing, unlike backup and restore, which stop at
                    // the first failing layer.
                    maintenanceInitialize(param);
                }
                else if(method == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY)
                {
                    // Same try-every-layer-then-fail pattern as initialize.
                    maintenanceRecovery(param);
                }
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    // Every failure reaches the maintenance caller as COMPONENT_ERROR, and the
                    // specific PluginManagerException survives only in the log.
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "Maintenance#execute()", 54000013, 0, "PluginManagerException generated.", pluginManagerException);
                }
                // The status is set before throwing, so a caller polling getStatus sees ERROR even
                // though it receives only the generic exception.
                maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
                throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception pluginManagerException)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "Maintenance#execute()", 54000005, 0, "An unspecified exception generated while processing.", pluginManagerException);
                maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
                throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "Maintenance#execute()", 54000005, 0, "A throwable generated while processing.", throwable);
                maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
                throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR);
            }
            // Also reached when restore found no archive and returned early, so a skipped restore
            // reports COMPLETE.
            maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
            if(SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "Maintenance#execute()", 0, 0, "end maintenance");
            }
            return;
        }
    }

    /**
     * Receive progress status query for maintenance. The progress rate is calculated as <br>
     * (Number of processed plug-ins) / (Total number of plug-ins) * 100
     * 
     * @return Value showing the progress rate in percentage
     */
    public int getProgress()
    {
        // Sums counts across all layers, so the percentage is weighted by plug-in count rather
        // than averaged per layer.
        int actualTotal = 0;
        int actualProcessed = 0;
        Iterator iterator = platformLayers.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            PlatformDependentLayer pdl = (PlatformDependentLayer)iterator.next();
            Map progressInfo = null;
            Object total = null;
            Object processed = null;
            boolean isCritical = false;
            // Each layer must return a Map. Counts are read from the "TotalPlugins" and
            // "ProcessedPlugins" entries as decimal strings.
            progressInfo = pdl.maintenanceProgress();
            total = progressInfo.get("TotalPlugins");
            processed = progressInfo.get("ProcessedPlugins");
            // A layer whose counts are missing or not Strings is left out of both sums instead of
            // failing the progress query.
            if(total == null || processed == null || !(total instanceof String) || !(processed instanceof String))
            {
                continue;
            }
            int runningTotal = 0;
            int runningProcessed = 0;
            try
            {
                // If parsing fails, both running values keep whatever was set before the failure,
                // and isCritical then excludes the layer.
                runningTotal = Integer.parseInt((String)total);
                runningProcessed = Integer.parseInt((String)processed);
            }
            catch(NumberFormatException numberFormatException)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getProgress()", 0, 0, "NumberFormatException occurred. PDL[" + pdl.getClass().getName() + "] returned invalid data.");
                isCritical = true;
            }
            // A layer is excluded when parsing failed, when its total is zero or negative, or when
            // it claims more processed than total. For example, total "3" with processed "5" is
            // excluded.
            if(isCritical || runningTotal <= 0 || runningTotal < runningProcessed)
            {
                continue;
            }
            actualTotal += runningTotal;
            actualProcessed += runningProcessed;
        } while(true);
        // For example, layer A with "4"/"1" and layer B with "6"/"5" give 6/10*100 = 60, and 1/3
        // gives 33 because the int cast truncates. With no counted layer, 0/0 in float is NaN,
        // which the int cast turns into 0.
        return (int)(((float)actualProcessed / (float)actualTotal) * 100F);
    }

    /**
     * Obtain maintenance status.
     * 
     * @return Maintenance status.
     */
    public int getStatus()
    {
        // Holds IDLE after prepareForMaintenance, PROCESSING during execute, and COMPLETE or ERROR
        // afterwards. Nothing else changes it.
        return maintenanceStatus;
    }

    /**
     * Start managing the session. <br>
     * Notify the start of session to the platform layers that implement SessionNotifier
     * 
     * @param clientSessionId
     *        Session ID
     */
    public void startSession(String clientSessionId)
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "startSession()", 0, 0, "start");
        }

        // Only layers that also implement SessionNotifier are notified; plain layers are skipped
        // without a log entry.
        Iterator iterator = platformLayers.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            Object object = iterator.next();
            SessionNotifier sessionNotifer = null;
            if(object instanceof SessionNotifier)
            {
                // Each notifier's failure is logged and the loop moves on, so every remaining
                // notifier still hears about the session even if an earlier one throws.
                sessionNotifer = (SessionNotifier)object;
                try
                {
                    // Request the notification of session start to the plug-in manager.
                    sessionNotifer.startSession(clientSessionId);
                }
                catch(PluginManagerException pluginManagerException)
                {
                    if(SystemLog.isDebugEnabled())
                    {
                        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "startSession()", 54000013, 0, "PDL [" + sessionNotifer.getClass().getName()
                                + "] throw PluginManagerException while notifying session start. Continue notification.", pluginManagerException);
                    }
                }
                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "startSession()", 54000005, 0, "PDL [" + sessionNotifer.getClass().getName()
                            + "] throw exception other than PluginManagerException while notifying session start. Continue notification.", exception);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "startSession()", 54000005, 0, "PDL [" + sessionNotifer.getClass().getName()
                            + "] throw Throwable while notifying session start. Continue notification.", throwable);
                }
            }
        } while(true);
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "startSession()", 0, 0, "end");
        }
        // The method never throws to the session caller.
        return;
    }

    /**
     * End managing the session. <br>
     * Notify the end of session to the platform layers that implement SessionNotifier
     */
    public void terminateSession(String clientSessionId)
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "terminateSession()", 0, 0, "start");
        }

        // Mirrors startSession: only SessionNotifier layers are told, and in the same list order.
        Iterator iterator = platformLayers.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            Object object = iterator.next();
            SessionNotifier sessionNotifer = null;
            if(object instanceof SessionNotifier)
            {
                // Failures are logged per layer and never stop the loop or reach the caller.
                sessionNotifer = (SessionNotifier)object;
                try
                {
                    // Request the notification of session end to the plug-in manager.
                    sessionNotifer.terminateSession(clientSessionId);
                }
                catch(PluginManagerException pluginManagerException)
                {
                    if(SystemLog.isDebugEnabled())
                    {
                        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "terminateSession()", 54000013, 0, "PDL [" + sessionNotifer.getClass().getName()
                                + "] throw PluginManagerException while notifing session end. Continue notification.", pluginManagerException);
                    }
                }
                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "terminateSession()", 54000005, 0, "PDL [" + sessionNotifer.getClass().getName()
                            + "] throw exception other than PluginManagerException while notifing session end. Continue notification.", exception);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "terminateSession()", 54000005, 0, "PDL [" + sessionNotifer.getClass().getName()
                            + "] throw Throwable while notifing session end. Continue notification.", throwable);
                }
            }
        } while(true);
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "terminateSession()", 0, 0, "end");
        }
        return;
    }

    // ========================================================
    // Implements for DataSynchronizer
    // ========================================================
    /**
     * Export the synchronous data to the specified folder.
     * 
     * @param dirName
     *        Synchronous data transmission temporary folder
     */
    public void exportSyncData(String dirName)
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 0, 0, "start");
        // The folder is xgp.dataPath joined with dirName. For example, "/data" and "sync1" give
        // "/data/sync1", and "/data/" gives the same path because no extra slash is added.
        StringBuffer sb = new StringBuffer(System.getProperty("xgp.dataPath"));
        if(!(System.getProperty("xgp.dataPath")).endsWith("/"))
        {
            sb.append("/");
        }
        sb.append(dirName);
        boolean isExecutable = true;
        File file = new File(sb.toString());
        // An existing folder is emptied but kept. If cleaning fails, the export still runs, so
        // layers may write next to stale files.
        if(file.exists())
        {
            // If exists, clear the contents below the folder.
            try
            {
                FileUtils.cleanDirectory(file);
            }
            catch(IOException ioException)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 54000009, 0, "Failed to delete existing data sync folder but continuing.");
            }
        }
        else
        {
            // The layers are called only when the folder existed or mkdirs succeeded. Otherwise
            // the export is skipped, with only a log entry.
            if(!file.mkdirs())
            {
                isExecutable = false;
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 54000009, 0, "Failed to create data sync folder. Data synchornization not done.");
            }
        }
        if(isExecutable)
        {
            // Every layer receives the same full folder path, so layers share the folder.
            Iterator iterator = platformLayers.iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    break;
                }
                PlatformDependentLayer layer = (PlatformDependentLayer)iterator.next();
                try
                {
                    // Even if this fails, continue with the other platforms.
                    layer.exportSyncData(sb.toString());
                }
                catch(PluginManagerException pluginManagerException)
                {
                    // No failure reaches the caller, and the method returns normally even if every
                    // layer failed.
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 54000009, 0, "An exception occurred while exporting sync data.", pluginManagerException);
                }
                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 54000005, 0, "Unexpected exception occurred while exporting sync data.", exception);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 54000005, 0, "A Throwable generated while exporting sync data.", throwable);
                }
            } while(true);
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "exportSyncData()", 0, 0, "end");
        return;
    }

    /**
     * Import the synchronous data from the specified folder.
     * 
     * @param dirName
     *        Synchronous data transmission temporary folder
     */
    public void importSyncData(String dirName)
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "importSyncData()", 0, 0, "start");

        // Builds the same xgp.dataPath/dirName path as exportSyncData, so a folder written by
        // export is found here.
        StringBuffer sb = new StringBuffer(System.getProperty("xgp.dataPath"));
        if(!System.getProperty("xgp.dataPath").endsWith("/"))
        {
            sb.append("/");
        }
        sb.append(dirName);
        File file = new File(sb.toString());
        // When the folder does not exist, no layer is called and nothing is logged, so a missing
        // folder is a silent no-op.
        if(file.exists())
        {
            Iterator iterator = platformLayers.iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    break;
                }
                // Each layer reads from the shared folder. A layer failure is logged and the
                // remaining layers still import.
                PlatformDependentLayer layer = (PlatformDependentLayer)iterator.next();
                try
                {
                    // Even if this fails, continue with the other platforms.
                    layer.importSyncData(sb.toString());
                }
                catch(PluginManagerException pluginManagerException)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "importSyncData()", 54000009, 0, "An exception occurred while importing sync data.", pluginManagerException);
                }
                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "importSyncData()", 54000005, 0, "Un unexpected exception occurred while importing sync data.", exception);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "importSyncData()", 54000005, 0, "A Throwable generated while importing sync data.", throwable);
                }
            } while(true);
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "importSyncData()", 0, 0, "end");
    }

    /**
     * Delete the specified folder.
     * 
     * @param dirName
     *        Folder to delete
     */
    public void deleteSyncDataFolder(String dirName)
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "deleteSyncDataFolder()", 0, 0, "start");
        // The same path rule as export and import, so this removes exactly the folder they used.
        StringBuffer sb = new StringBuffer(System.getProperty("xgp.dataPath"));
        if(!System.getProperty("xgp.dataPath").endsWith("/"))
        {
            sb.append("/");
        }
        sb.append(dirName);
        File file = new File(sb.toString());
        // A missing folder is not an error, so repeated deletes are harmless.
        if(file.exists())
        {
            try
            {
                // Delete the specified folder.
                FileUtils.deleteDirectory(file);
            }
            catch(IOException ioException)
            {
                // A deletion failure is only logged; the caller is not told.
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "deleteSyncDataFolder()", 54000009, 0, "Failed to delete the data sync folder.");
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "deleteSyncDataFolder()", 0, 0, "end");
        return;
    }

    /**
     * Query the version string of the specified plug-in.<br>
     * The target is all platform dependent layers.<br>
     * 
     * @param type
     *        Query type
     * @param pluginId
     *        Target plug-in ID
     * @throws PluginManagerException
     * @return Version string
     */
    public String queryVersionToPlugin(int type, String pluginId) throws PluginManagerException
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "queryVersionToPlugin()", 0, 0, "start");
        }
        // Only pluginId is required; any type value is passed to the layer, which decides whether
        // it supports it.
        if(pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "queryVersionToPlugin()", 54000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }
        else
        {
            PlatformDependentLayer managingPlatform = findLayer(pluginId);
            String result = null;
            if(managingPlatform != null)
            {
                try
                {
                    // The layer returns the version string for the requested type.
                    // PluginManagerException passes through unchanged, and other failures become
                    // FATAL_ERROR.
                    result = managingPlatform.queryVersionToPlugin(type, pluginId);

                }
                catch(PluginManagerException pluginManagerException)
                {
                    if(SystemLog.isDebugEnabled())
                    {
                        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "queryVersionToPlugin()", 54000013, 0, "Specified plug-in does not support specified version type. Version type [" + type + "] plugin [" + pluginId + "].", pluginManagerException);
                    }
                    throw pluginManagerException;

                }
                // Exception other than PluginManagerException occurred.
                catch(Exception exception)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000005, 0, "An exception generated while querying plugin [" + pluginId + "].", exception);
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000005, 0, "A Throwable generated while querying plugin [" + pluginId + "].", throwable);
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000005, 0);
                }
                // Like execute(), a null result is rejected with INVALID_RETURN_VALUE, so a normal
                // return is never null.
                if(result == null)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "execute()", 54000008, 0, "The plug-in did not return version. Result object is null. Plug-in ID [" + pluginId + "]");
                    throw new PluginManagerException(ExceptionType.INVALID_RETURN_VALUE, "sdipprsc", 54000008, 0);
                }
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "queryVersionToPlugin()", 0, 0, "end");
                }
                return result;
            }
            else
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "queryVersionToPlugin()", 54000015, 0, "Specified plug-in not found. Plug-in ID [" + pluginId + "]");
                throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 54000021, 0);
            }
        }
    }

    /**
     * Exports the synchronization data through the instance obtained from InstanceProvider.
     */
    public static void exportSynchronizationData(String dirName)
    {
        DataSynchronizer dataSynchronizer = null;
        try
        {
            // Looks up the registered instance by the name "OutputPluginManager" and uses it
            // through the DataSynchronizer interface. If the lookup or cast fails, the failure is
            // logged and nothing is exported.
            dataSynchronizer = (DataSynchronizer)InstanceProvider.getInstance("OutputPluginManager");
        }
        catch(Throwable throwable)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSynchronizationData()", 54000009, 0, "Failed to retrieve instance.", throwable);
            throwable.printStackTrace();
        }
        if(dataSynchronizer != null)
        {
            try
            {
                // Any failure is logged and printed, never thrown, so these static helpers always
                // return normally.
                dataSynchronizer.exportSyncData(dirName);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "exportSynchronizationData()", 54000018, 0, "Failed to create the synchronous data.", throwable);
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Imports the synchronization data through the instance obtained from InstanceProvider and deletes the folder afterwards.
     */
    public static void importSynchronizationData(String dirName)
    {
        DataSynchronizer dataSynchronizer = null;

        try
        {
            // The same lookup by name as in exportSynchronizationData.
            dataSynchronizer = (DataSynchronizer)InstanceProvider.getInstance("OutputPluginManager");
        }

        catch(Throwable throwable)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "importSynchronizationData()", 54000009, 0, "Failed to retrieve instance.", throwable);
            throwable.printStackTrace();
        }

        if(dataSynchronizer != null)
        {
            try
            {
                // Imports and then deletes the folder, so the sync data is consumed once. If
                // importSyncData throws, the delete is skipped and the folder stays.
                dataSynchronizer.importSyncData(dirName);
                dataSynchronizer.deleteSyncDataFolder(dirName);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "importSynchronizationData()", 54000018, 0, "Failed to import the synchronous data.", throwable);
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Deletes the synchronization data folder through the instance obtained from InstanceProvider.
     */
    public static void deleteSynchronizationDataFolder(String dirName)
    {
        DataSynchronizer dataSynchronizer = null;
        try
        {
            // The same lookup as the other two static helpers. Failures are only logged.
            dataSynchronizer = (DataSynchronizer)InstanceProvider.getInstance("OutputPluginManager");
        }
        catch(Throwable throwable)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "deleteSynchronizationDataFolder()", 54000009, 0, "Failed to retrieve instance.", throwable);
            throwable.printStackTrace();
        }
        if(dataSynchronizer != null)
        {
            try
            {
                dataSynchronizer.deleteSyncDataFolder(dirName);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "deleteSynchronizationDataFolder()", 54000009, 0, "Failed to delete the synchronous data.", throwable);
                throwable.printStackTrace();
            }
        }
    }

    // ========================================================
    // Implements for PluginHandler
    // ========================================================
    /**
     * Method that obtains all plug-in objects managed by the platform layers.
     * 
     * @return Map of the plug-ins managed by the platform layers
     * @exception PluginHandlerException
     *            If the operation should fail.
     */
    public Map getPluginInstances() throws PluginHandlerException
    {
        Map map = null;
        try
        {
            // Uses mode 2 so entries are not filtered, and a later layer wins when two layers
            // report the same key.
            map = enumeratePlugins(2);
        }
        catch(PluginManagerException pluginManagerException)
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "getPluginInstances()", 54000014, 0, "Failed to retrieve the plug-in list.", pluginManagerException);
            // A PluginManagerException maps to FATAL_ERROR and any other Throwable to
            // UNKNOWN_ERROR, so callers of PluginHandler see only PluginHandlerException.
            throw new PluginHandlerException(PluginHandlerExceptionType.FATAL_ERROR);
        }
        catch(Throwable throwable)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginInstances()", 54000014, 0, "Failed to retrieve the plug-in list.", throwable);
            throw new PluginHandlerException(PluginHandlerExceptionType.UNKNOWN_ERROR);
        }
        return map;
    }

    /**
     * Method that obtains the instance of specified plug-in object.
     * 
     * @param pluginID
     *        Plug-in ID
     * @return Instance of plugin object (null in case there was no specified object)
     */
    public Object getPluginInstance(String pluginID)
    {
        // A null ID, an unknown ID and a failing layer all give the same null result, so callers
        // cannot tell these cases apart.
        if(pluginID != null)
        {
            // Retrieve a platform layer object which manages specified plug-in.
            PlatformDependentLayer pdlObject = findLayer(pluginID);
            if(pdlObject != null)
            {
                try
                {
                    // The layer returns the plug-in object directly. This manager does not wrap it
                    // or keep a reference to it.
                    return pdlObject.getPluginInstance(pluginID);
                }
                catch(PluginManagerException pluginManagerException)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginInstance()", 54000015, 0, "Failed to retrieve the plug-in.", pluginManagerException);
                    pluginManagerException.printStackTrace();
                }
                catch(Throwable throwable)
                {
                    SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginInstance()", 54000015, 0, "Failed to retrieve the plug-in.", throwable);
                }
            }
        }
        return null;
    }

    /**
     * Loads available platform layers.
     */
    private void localInit()
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "localInit()", 0, "start");
        // Clears the list first, so a repeated LOCAL_INIT rebuilds the layers from scratch instead
        // of adding to the old set.
        platformLayers.clear();

        // Clean up the previously generated plug-in container.
        if(pluginContainer != null)
        {
            // The previous container is unloaded before a new one is created, so two containers
            // never hold layers at once.
            pluginContainer.unload();
            pluginContainer = null;
        }
        // Retreive a new plug-in container.
        pluginContainer = createPluginContainer();
        // If the container class cannot be instantiated, no layer is loaded and the empty-layer
        // warning below is not written either, because it sits inside this block.
        if(pluginContainer != null)
        {
            // Specify the dicon file which allows access to the interface of PDL.
            pluginContainer.initialize(globalConfig.getString("OutputManager.pdl_dicon_file"));
            // Load PDL managed by PDL container.
            List pdlList = pluginContainer.load();
            // A null list from the container means nothing was loaded. An empty list skips the
            // loop and leads to the "No valid" warning below.
            if(pdlList != null)
            {
                Iterator iterator = pdlList.listIterator();
                Object pdl = null;
                boolean ready = true;
                while(iterator.hasNext())
                {
                    // Objects that are not PlatformDependentLayer are skipped silently.
                    pdl = iterator.next();
                    // PDL must be subclass of PlatformDependentLayer.
                    if(pdl instanceof PlatformDependentLayer)
                    {
                        PlatformDependentLayer pdlObject = (PlatformDependentLayer)pdl;
                        // Reset for each layer so one failure does not mark the next layer as
                        // unready.
                        ready = true;
                        // Notify OutputManager's start-up event (local). A layer that fails is not added.
                        try
                        {
                            // A layer joins platformLayers only if its LOCAL_INIT returns
                            // normally. Any exception or Throwable keeps it out, so per-plug-in
                            // calls never reach it.
                            pdlObject.receiveMessage("LOCAL_INIT");
                        }
                        catch(PluginManagerException pluginManagerException)
                        {
                            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "localInit()", 54000013, 0, "An exception generated during initialization. PDL [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                            ready = false;
                        }
                        // Exception other than PluginManagerException occurred.
                        catch(Exception pluginManagerException)
                        {
                            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "localInit()", 54000005, 0, "An exception generated during initialization. PDL [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                            ready = false;
                        }
                        catch(Throwable throwable)
                        {
                            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "localInit()", 54000005, 0, "A Throwable generated during initialization. PDL [" + pdlObject.getClass().getName() + "]", throwable);
                            ready = false;
                        }
                        if(ready)
                        {
                            // The list keeps the container's load order, and that order decides
                            // which layer findLayer and modes 0 and 1 of enumeratePlugins prefer
                            // when IDs overlap.
                            platformLayers.add(pdlObject);
                            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "localInit()", 0, 0, "PDL [" + pdlObject.getClass().getName() + "] loaded");
                        }
                    }
                }
            }
            // In case no PDL was loaded.
            else
            {
                SystemLog.writeWarning("", "sdipprsc", "OutputPluginManager.java", "localInit()", 54000009, 0, "No platform dependent layer loaded.");
            }
            // In case no PDL in useable.
            if(platformLayers.size() == 0)
            {
                // Warns when the container was created but no layer survived local initialisation;
                // loading still finishes normally.
                SystemLog.writeWarning("", "sdipprsc", "OutputPluginManager.java", "localInit()", 54000009, 0, "No valid platform dependent layer.");
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "localInit()", 0, 0, "end");
    }

    /**
     * Initialize as an OutputManager. The previous call of localInit() is required.
     */
    private void globalInit()
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "globalInit()", 0, "start");
        // An explicit iterator is used so a failing layer can be removed during the walk with
        // iterator.remove(), without a ConcurrentModificationException.
        Iterator iterator = platformLayers.listIterator();
        while(iterator.hasNext())
        {
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            // Notify OutputManager's start-up event (global).
            try
            {
                // A layer that fails GLOBAL_INIT is removed from platformLayers, unlike reloads
                // and shutdown, which keep going and leave the list unchanged.
                pdlObject.receiveMessage("GLOBAL_INIT");
            }
            // If PluginManagerException occurs, then remove its target from platformLayers.
            catch(PluginManagerException pluginManagerException)
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "globalInit()", 54000013, 0, "An exception generated while initialize(global). Removing from available PDL list. PDL namespace [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                iterator.remove();
            }
            // Exception other than PluginManagerException occurred. Its target is removed from platformLayers.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "globalInit()", 54000005, 0, "An exception generated while initialize(global). Removing from available PDL list. PDL namespace [" + pdlObject.getClass().getName() + "]", exception);
                iterator.remove();
            }
            // Its target is removed from platformLayers.
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "globalInit()", 54000005, 0, "A Throwable generated while initialize(global). Removing from available PDL list. PDL namespace [" + pdlObject.getClass().getName() + "]", throwable);
                iterator.remove();
            }
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "globalInit()", 54000013, 0, "Successfully initialize(global) PDL. PDL namespace [" + pdlObject.getClass().getName() + "]");
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "globalInit()", 0, 0, "end");
        return;
    }

    /**
     * Notifies the local reload event to each platform layer.
     */
    private void reloadLocal()
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadLocal()", 0, 0, "start");
        // Reload failures are logged and the layer stays in platformLayers, so it remains
        // reachable afterwards.
        Iterator iterator = platformLayers.listIterator();
        while(iterator.hasNext())
        {
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();

            // Notify OutputManager's reload event (local).
            try
            {
                pdlObject.receiveMessage("RELOAD_LOCAL");
            }
            // If PluginManagerException occurs, then continue processing for other PDLs.
            catch(PluginManagerException pluginManagerException)
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadLocal()", 54000013, 0, "An exception generated while reloadLocal. PDL namespace [" + pdlObject.getClass().getName() + "]", pluginManagerException);
            }
            // Exception other than PluginManagerException occurred. Continue processing for other PDLs.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "reloadLocal()", 54000005, 0, "An exception generated while reloadLocal. PDL namespace [" + pdlObject.getClass().getName() + "]", exception);
            }
            // Continue processing for other PDLs.
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "reloadLocal()", 54000005, 0, "A Throwable generated while reloadLocal. PDL namespace [" + pdlObject.getClass().getName() + "]", throwable);
            }
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadLocal()", 0, 0, "Successfully reloadLocal. PDL namespace [" + pdlObject.getClass().getName() + "]");
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadLocal()", 0, 0, "end");
    }

    /**
     * Notifies the global reload event to each platform layer.
     */
    private void reloadGlobal()
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadGlobal()", 0, 0, "start");
        // Same handling as reloadLocal, but forwards "RELOAD".
        Iterator iterator = platformLayers.listIterator();
        while(iterator.hasNext())
        {
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            // Notify OutputManager's reload event (global).
            try
            {
                pdlObject.receiveMessage("RELOAD");
            }
            // If PluginManagerException occurs, then continue processing for other PDLs.
            catch(PluginManagerException pluginManagerException)
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadGlobal()", 54000013, 0, "An exception generated while reloadGlobal. PDL namespace [" + pdlObject.getClass().getName() + "]", pluginManagerException);
            }
            // Exception other than PluginManagerException occurred. Continue processing for other PDLs.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "reloadGlobal()", 54000005, 0, "An exception generated while reloadGlobal. PDL namespace [" + pdlObject.getClass().getName() + "]", exception);
            }
            // Continue processing for other PDLs.
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "reloadGlobal()", 54000005, 0, "A Throwable generated while reloadGlobal. PDL namespace [" + pdlObject.getClass().getName() + "]", throwable);
            }
            // Debug logging
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadGlobal()", 0, 0, "Successfully reloadGlobal. PDL namespace [" + pdlObject.getClass().getName() + "]");
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "reloadGlobal()", 0, 0, "end");
        return;
    }

    /**
     * Shutdown available platform layers.
     */
    private void shutdown()
    {
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "shutdown()", 0, 0, "start");
        }
        // Every layer is told to shut down even if earlier ones fail, because each failure is only
        // logged.
        Iterator iterator = platformLayers.listIterator();

        while(iterator.hasNext())
        {
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            try
            {
                pdlObject.receiveMessage("SHUTDOWN");
            }
            // If PluginManagerException occurs, then wrap up by continuing processing for other PDLs.
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "shutdown()", 54000013, 0, "An exception generated during shutdown(). PDL namespace [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                }
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "shutdown()", 54000005, 0, "An exception generated during shutdown(). PDL namespace [" + pdlObject.getClass().getName() + "]", exception);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "shutdown()", 54000005, 0, "A Throwable generated during shutdown(). PDL namespace [" + pdlObject.getClass().getName() + "]", throwable);
            }
        }

        // Cleared only after every layer was notified. From here on findLayer finds nothing until
        // the next LOCAL_INIT.
        platformLayers.clear();
        SystemLog.writeInfo("", "sdipprsc", "OutputPluginManager.java", "shutdown()", 0, 0, "Shutting down");
        if(SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "shutdown()", 0, 0, "end");
        }
        return;
    }

    /**
     * Performs preparing process for maintenance. Notifies the start of maintenance to each platform layer.
     */
    private void prepareForMaintenance()
    {
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "prepareForMaintenance()", 0, 0, "start");
        // Resets the status before the layers are told, so getStatus reports IDLE from the start
        // of maintenance preparation.
        maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;
        Iterator iterator = platformLayers.listIterator();

        while(iterator.hasNext())
        {
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            try
            {
                // A failing layer stays in platformLayers and will still take part in the
                // maintenance run that follows.
                pdlObject.receiveMessage("MAINTENANCE");
            }
            // If PluginManagerException occurs, then continue processing for other PDLs.
            catch(PluginManagerException pluginManagerException)
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "prepareForMaintenance()", 54000013, 0, "An exception generated while preparing for maintenance. PDL namespace [" + pdlObject.getClass().getName() + "]", pluginManagerException);
            }
            // Exception other than PluginManagerException occurred. Continue processing for other PDLs.
            catch(Exception exception)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "prepareForMaintenance()", 54000005, 0, "An exception generated while prepare for maintenance. PDL namespace [" + pdlObject.getClass().getName() + "]", exception);
            }
            // Continue processing for other PDLs.
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "prepareForMaintenance()", 54000005, 0, "A Throwable generated while prepare for maintenance. PDL namespace [" + pdlObject.getClass().getName() + "]", throwable);
            }
            // Debug logging.
            SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "prepareForMaintenance()", 0, 0, "Successfully prepared for maintenance. PDL namespace [" + pdlObject.getClass().getName() + "]");
        }
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "prepareForMaintenance()", 0, 0, "end");
    }

    /**
     * Restores the data from the specified archive file. Nothing is done if the archive file does not exist.<br>
     * 
     * @param param
     *        Parameter information
     * @throws PluginManagerException
     */
    private void maintenanceRestore(Map param) throws PluginManagerException
    {
        // Parameter verification
        if(!param.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH))
        {
            // The same key-present and non-null value checks as the backup branch. The value is
            // the archive file to restore from.
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000009, 0, "Required parameter not found.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }
        String restoreSourcePath = null;
        if((restoreSourcePath = (String)param.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) == null)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000009, 0, "Required parameter not found.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000009, 0);
        }
        File file = new File(restoreSourcePath);
        // A missing archive is not an error: the method returns at once, and execute then records
        // COMPLETE.
        if(!file.exists())
        {
            return;
        }
        // A fresh timestamped folder is used, not the one that was live during backup, so the
        // staging area is always new.
        String path = OutputPluginManager.getTimestampedDataPath();
        StringBuffer sb = new StringBuffer(path);
        if(!path.endsWith("/"))
        {
            sb.append("/");
        }
        // Layers are given path plus "OutputPlugins/", the same relative layout that backup gave
        // them, so each layer finds its files where it wrote them.
        sb.append("OutputPlugins").append("/");
        try
        {
            // Expands the archive using the timestamped root path and the archive path.
            // NullPointerException and ZipException are reported as INVALID_PARAMETER.
            ZipUtility.unzip(path, restoreSourcePath);
        }
        catch(NullPointerException nullPointerException)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000013, 0, "NullPointerException. Failed to expand backup data.", nullPointerException);
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000013, 0);
        }
        catch(ZipException zipException)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000013, 0, "ZipException. Failed to expand backup data.", zipException);
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, "sdipprsc", 54000013, 0);
        }
        HashMap restoreParameters = new HashMap();
        // The same "backupFolder" key as in backup, so a layer reads its restore folder exactly as
        // it was handed its backup folder.
        restoreParameters.put("backupFolder", sb.toString());
        // The first failing layer stops the restore: the staging tree is deleted and no later
        // layer runs.
        Iterator iterator = platformLayers.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            try
            {
                pdlObject.maintenanceRestore(restoreParameters);
            }
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000013, 0, "Failed to restore backup data. PluginManagerException generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                }
                try
                {
                    // delete backup folder.
                    FileUtils.deleteDirectory(new File(path));
                }
                catch(IOException ioException)
                {
                }
                // The layer's exception is rethrown after cleanup; execute converts it to
                // COMPONENT_ERROR.
                throw pluginManagerException;
            }
            // Exception other than PluginManagerException occurred.
            catch(Exception ex)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000005, 0, "Failed to restore backup data. An exception generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", ex);
                try
                {
                    // delete backup folder.
                    FileUtils.deleteDirectory(new File(path));
                }
                catch(IOException ioException)
                {
                }
                // Other failures become UNEXPECTED_EXCEPTION after cleanup.
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc", 54000005, 0);
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRestore()", 54000005, 0, "Failed to restore backup data. A Throwable generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", throwable);
                try
                {
                    // delete backup folder.
                    FileUtils.deleteDirectory(new File(path));
                }
                catch(IOException ioException)
                {
                }
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc", 54000005, 0);
            }
        } while(true);
        // The staging tree is also removed after a successful restore. Layers must therefore copy
        // what they need out of backupFolder before returning.
        try
        {
            // delete backup folder.
            FileUtils.deleteDirectory(new File(path));
        }
        catch(IOException ioException)
        {
        }
        return;
    }

    /**
     * Initializes customized settings in each platform layer.
     * 
     * @param param
     *        Parameter information
     * @throws PluginManagerException
     */
    private void maintenanceInitialize(Map param) throws PluginManagerException
    {
        // Assume success as default in case there is no layer.
        boolean isAllSucceeded = true;
        // flg is reset for each layer so the outcome of one layer does not leak into the next.
        boolean flg = true;
        Iterator iterator = platformLayers.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            flg = true;
            try
            {
                // Every layer receives the same param map that execute received, including any
                // keys meant for other maintenance types.
                pdlObject.maintenanceInitialize(param);
            }
            // If PluginManagerException occurs, then wrap up by continuing processing for other PDLs.
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "maintenanceInitialize()", 54000013, 0, "Failed to initialize settings. PluginManagerException generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                }
                flg = false;
            }
            // Exception other than PluginManagerException occurred. Wrap up by continuing processing for other PDLs.
            catch(Exception ex)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceInitialize()", 54000005, 0, "Failed to initialize settings. An exception generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", ex);
                flg = false;
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceInitialize()", 54000005, 0, "Failed to initialize settings. A Throwable generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", throwable);
                flg = false;
            }
            // isAllSucceeded only ever goes from true to false, so one failure anywhere fails the
            // whole step. For example, if the second of three layers fails, the third still runs
            // and then FATAL_ERROR is thrown.
            if(!flg)
            {
                isAllSucceeded = false;
            }
        } while(true);
        if(!isAllSucceeded)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceInitialize()", 54000013, 0, "More than one PDL failed to initialize settings.");
            // Thrown only after every layer was tried, so layers that succeeded keep their
            // changes.
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
        }
        return;
    }

    /**
     * Performs recovery process in each platform layer.
     * 
     * @param param
     *        Parameter information
     * @throws PluginManagerException
     */
    private void maintenanceRecovery(Map param) throws PluginManagerException
    {
        // Starts true, so with no layers the recovery counts as a success.
        boolean checkSucceeded = true;
        boolean flg = true;
        Iterator iterator = platformLayers.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            PlatformDependentLayer pdlObject = (PlatformDependentLayer)iterator.next();
            flg = true;
            try
            {
                // Each layer receives the caller's param map as it is. A failure is recorded but
                // does not stop later layers.
                pdlObject.maintenanceRecovery(param);
            }
            // If PluginManagerException occurs, then wrap up by continuing processing for other PDLs.
            catch(PluginManagerException pluginManagerException)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "maintenanceRecovery()", 54000013, 0, "Failed to perform recovery process. PluginManagerException generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", pluginManagerException);
                }
                flg = false;
            }
            // Exception other than PluginManagerException occurred. Wrap up by continuing processing for other PDLs.
            catch(Exception ex)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRecovery()", 54000005, 0, "Failed to perform recovery process. An exception generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", ex);
                flg = false;
            }
            catch(Throwable throwable)
            {
                SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRecovery()", 54000005, 0, "Failed to perform recovery process. A Throwable generated during maintenance. PDL classpath [" + pdlObject.getClass().getName() + "]", throwable);
                flg = false;
            }
            // The result is an AND across all layers; one failure makes the whole recovery throw
            // FATAL_ERROR after the loop.
            if(!flg)
            {
                checkSucceeded = false;
            }
        } while(true);
        if(!checkSucceeded)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "maintenanceRecovery()", 54000013, 0, "More than one PDL failed to perform recovery process");
            throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 54000013, 0);
        }
        return;
    }

    /**
     * Obtain a full path with time stamp, such as [xgp.dataPath]/OutputPluginManager/[UTC time]/
     * 
     * @return Full path
     */
    private static String getTimestampedDataPath()
    {
        // Reads xgp.dataPath afresh on every call, so a change to the property affects the next
        // backup or restore.
        String dataPath = System.getProperty("xgp.dataPath");
        StringBuffer sb = new StringBuffer(dataPath);
        if(!dataPath.endsWith("/"))
        {
            sb.append("/");
        }
        // The folder becomes dataPath/OutputPluginManager/<DateHandler.getUTC()>/. For example,
        // "/data" becomes "/data/OutputPluginManager/<UTC>/", always with a trailing slash.
        sb.append("OutputPluginManager").append("/").append(DateHandler.getUTC()).append("/");
        return sb.toString();
    }

    /**
     * Method to find the platform layer from the plug-in id. If there are 2 or more layers containing the plug-in, the first one found is returned.
     * 
     * @param pluginId
     *        Plug-in ID.
     * @return Platform layer that manage the plug-in if specified plug-in is found. Otherwise NULL is returned.
     */
    private PlatformDependentLayer findLayer(String pluginId)
    {
        PlatformDependentLayer managingPlatform = null;
        // The loop condition stops as soon as a layer matches, so containsPlugin is not called on
        // the layers after the first match.
        for(int i = 0; i < platformLayers.size() && managingPlatform == null; i++)
        {
            PlatformDependentLayer targetLayer = (PlatformDependentLayer)platformLayers.get(i);
            if(targetLayer.containsPlugin(pluginId))
            {
                managingPlatform = targetLayer;
            }
        }
        if(managingPlatform == null)
        {
            // Every miss is logged here, and the calling methods log their own not-found error as
            // well.
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getManagingPDL()", 54000015, 0, "Plug-in with specified plug-in ID not found. Plug-in ID [" + pluginId + "]");
        }
        return managingPlatform;
    }

    /**
     * Generates the error message. The message may contain line feed character.
     * 
     * @param uiIdInt
     *        ID of string resource for error message.
     * @param uiDetailIdInt
     *        ID of string resource for detailed error message.
     * @param lang
     *        Language code.
     * @param param
     *        Parameter set.
     * @param screenWidth
     *        Screen width.
     * @param screenHeight
     *        Screen height.
     * @param preferredResBundle
     *        Not used.
     * @return Error message, formatted for the font size if "@FontSize" is given.
     */
    private static String buildErrorMessage(int uiIdInt, int uiDetailIdInt, String lang, Map param, int screenWidth, int screenHeight, ResourceBundle preferredResBundle)
    {
        String errorMessage = null;
        ResourceBundle preferredResourceBundle = null;
        // Looks up the "sdipprsc" bundle in the requested language. When no bundle is found, both
        // lines fall back to the built-in English text below.
        preferredResourceBundle = ResourceMapper.getResourceBundle("sdipprsc", lang);

        // The fallback quotes both numeric IDs. For example, IDs 54000022 and 54000023 give "An
        // error has occurred. [54000022] [54000023]".
        String strError = new StringBuffer().append("An error has occurred. [").append(uiIdInt).append("] [").append(uiDetailIdInt).append("]").toString();
        if(preferredResourceBundle != null)
        {
            // The bundle key is the decimal string of the ID, such as "54000013".
            // ResourceBundle.getString throws MissingResourceException when that key is absent.
            strError = preferredResourceBundle.getString(Integer.toString(uiIdInt));
        }

        String strDetail = "Please contact the administrator.";
        if(preferredResourceBundle != null)
        {
            strDetail = preferredResourceBundle.getString(Integer.toString(uiDetailIdInt));
        }

        StringBuffer sb = new StringBuffer(strError);
        // The error line and the detail line are joined by a single line feed and passed on as one
        // block.
        sb.append("\n");
        sb.append(strDetail);

        FormatText customizedText = null;
        // Formatting happens only when param has "@FontSize". Its value is cast to String, and
        // without this key the plain two-line text is returned.
        if(param.containsKey("@FontSize"))
        {
            String fontSize = (String)param.get("@FontSize");
            customizedText = null;

            try
            {
                // FormatText lays out text for the given screen size and font size. A
                // PluginException only prints its stack and falls back to the plain text.
                customizedText = FormatText.getInstance(screenWidth, screenHeight, fontSize);
            }
            // Do not stop even if this fails.
            catch(PluginException pluginException)
            {
                pluginException.printStackTrace();
            }

            if(customizedText != null)
            {
                // If addLine rejects the text, errorMessage stays null and the plain text is used.
                if(customizedText.addLine(sb.toString()))
                {
                    errorMessage = customizedText.getText();
                }
            }
        }
        // If anything failed while processing above, then wrap up by returning unformatted text.
        if(errorMessage == null)
        {
            // Every path yields a non-null message: formatted when possible, otherwise the joined
            // two lines.
            errorMessage = sb.toString();
        }
        return errorMessage;
    }

    /**
     * Obtains instance of PluginContainer that manages plug-ins.
     * 
     * @return Obtained PluginContainer instance. null if failed.
     */
    private PluginContainer createPluginContainer()
    {
        PluginContainer container = null;
        // The container class name comes from the "OutputManager.pdl_container" setting and is
        // instantiated through its public no-argument constructor.
        String targetClassName = globalConfig.getString("OutputManager.pdl_container");
        try
        {
            // Class.forName uses the caller's class loader. Any of the three caught failures
            // leaves container null, and localInit then loads no layers.
            container = (PluginContainer)Class.forName(targetClassName).newInstance();
        }
        catch(InstantiationException instantiationException)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginContainer()", 54000009, 0, "Failed to retreive PDL container", instantiationException);
            container = null;
        }
        catch(IllegalAccessException illegalAccessException)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginContainer()", 54000009, 0, "Failed to retreive PDL container.", illegalAccessException);
            container = null;
        }
        catch(ClassNotFoundException classNotFoundException)
        {
            SystemLog.writeError("", "sdipprsc", "OutputPluginManager.java", "getPluginContainer()", 54000009, 0, "Failed to retreive PDL container.", classNotFoundException);
            container = null;
        }
        return container;
    }

    // Replaces the host part (group 2 of the pattern) with its canonical host name. The address is returned unchanged on failure.
    private static String convertAddress(String address, String pattern)
    {
        // The pattern is a Perl5Util expression that must define three groups: prefix, host and
        // suffix. Only group 2 is resolved.
        Perl5Util util = new Perl5Util();
        if(util.match(pattern, address))
        {
            String fqdn;
            try
            {
                // Only the host group is canonicalised. Any exception keeps the original address,
                // so a failed lookup never blocks the request.
                fqdn = URIUtils.canonicalizeHostName(util.group(2));
            }
            catch(Exception e)
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "convertString()", 54000032, 0, "exception:" + e.getCause() + ":" + e.toString());
                return address;
            }
            // An empty or null lookup result is treated as a failure and the address is kept as it
            // is.
            if(StringUtils.isEmpty(fqdn))
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "convertString()", 54000032, 0, "Null or empty String has been obtained after DNS query.");
                return address;
            }
            // An unchanged host is only logged, and the address is still rebuilt below from
            // identical parts.
            if(fqdn.equals(util.group(2)))
            {
                SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "convertString()", 54000032, 0, "The specified IP address " + address + " was not converted to FQDN after DNS query.");
            }
            // Rebuilds the address as group 1, the resolved host and group 3. For example, if the
            // groups match P, H and S and H resolves to F, the result is P + F + S.
            return new StringBuffer().append(util.group(1)).append(fqdn).append(util.group(3)).toString();
        }
        // An address that does not match the pattern is returned unchanged and only logged at
        // debug level.
        SystemLog.writeDebug("", "sdipprsc", "OutputPluginManager.java", "convertString()", 54000032, 0, "The specified IP address " + address + " is invalid");
        return address;
    }

    // Converts IP addresses in the parameters configured for the plug-in and method to FQDN.
    private void convertIpToFqdn(Map param, String pluginId, String methodName)
    {
        // The global switch "convert-ip-to-fqdn.flag" defaults to true, so conversion is on unless
        // it is configured off.
        if(!PluginConfiguration.getBoolean("convert-ip-to-fqdn.flag", true))
        {
            return;
        }
        // When the system property "gsnx.type" equals "p2p", conversion is skipped. An unset
        // property counts as "server".
        if(System.getProperty("gsnx.type", "server").equals("p2p"))
        {
            return;
        }
        String keySubKey = null;
        // Settings are looked up per plug-in and per method with "@" removed. For example, plug-in
        // "@ToSps" and method "execute" give "convert-ip-to-fqdn.ToSps.execute", read with the
        // suffixes ".keyid" and ".regex".
        String attrName = "convert-ip-to-fqdn." + pluginId + "." + methodName;
        attrName = StringUtils.replace(attrName, "@", "");
        String[] keys = PluginConfiguration.getStringArray(attrName + ".keyid");
        String regex = PluginConfiguration.getString(attrName + ".regex");
        // Both the key list and a non-empty pattern are needed. Without either, param is left
        // untouched.
        if(keys == null || StringUtils.isEmpty(regex))
        {
            return;
        }
        for(int i = 0; i < keys.length; i++)
        {
            keySubKey = keys[i];
            String subKey = null;
            // Empty entries in the key list are skipped, so stray blank entries in the
            // configuration do no harm.
            if(StringUtils.isEmpty(keySubKey))
            {
                continue;
            }
            // A "key:sub" entry names a list of maps in param. For example, "hosts:addr" converts
            // the "addr" value in each map inside the list stored under "hosts".
            if(keySubKey.contains(":"))
            {
                String[] tmp = keySubKey.split(":");
                keySubKey = tmp[0];
                subKey = tmp[1];
            }
            // A missing key, or one mapped to null, is skipped. Values that are neither a String
            // nor a List are left unchanged.
            Object address = param.get(keySubKey);
            if(address == null)
            {
                continue;
            }
            if(address instanceof String)
            {
                // A plain String value is replaced in param itself, so the caller's map now holds
                // the converted address.
                param.put(keySubKey, convertAddress((String)address, regex));
            }
            else if(address instanceof List)
            {
                // List entries are rewritten in place with set(). The list must allow element
                // replacement, and the caller sees the changes.
                List addresses = (List)address;
                for(int j = 0; addresses != null && j < addresses.size(); j++)
                {
                    Object addressObj = addresses.get(j);
                    if(addressObj == null)
                    {
                        continue;
                    }
                    if(addressObj instanceof String)
                    {
                        addresses.set(j, convertAddress((String)addressObj, regex));
                    }
                    else if(addressObj instanceof Map)
                    {
                        // For map entries only the configured sub-key is converted, and the
                        // converted value is written back into that same map.
                        address = ((Map)addressObj).get(subKey);
                        if(address != null)
                        {
                            ((Map)addressObj).put(subKey, convertAddress((String)address, regex));
                        }
                    }
                }
            }
        }

    }
}
