/*
 * Holds the loaded output plug-ins in one map keyed by plug-in ID and forwards manager requests to
 * them: UI and attribute queries, execution, UI events, confirmation text, session notices,
 * maintenance and sync-data transfer. receiveMessage drives the lifecycle. LOCAL_INIT reads the
 * configuration, loads plug-ins, stores display names and calls initialize(1); GLOBAL_INIT calls
 * initialize(2) and registers the survivors for inter-plugin communication; SHUTDOWN empties the
 * map. Plug-in info queries need LOCAL_INIT first, because it sets pluginData. Plug-in failures
 * are logged and rethrown as PluginManagerException, and the maintenance methods share the
 * processedPlugins counter that maintenanceProgress reports.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.output;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginData;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityException;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginManagerUtilityExceptionType;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerCommonConstants;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.sdk.DynamicUI;
import jp.co.velralio.xgp.sdip.plugin.sdk.OutputPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.Session;
import jp.co.velralio.xgp.sdip.plugin.sdk.SyncData;

import org.kxml2.kdom.Document;

/**
 * Handles output plugins.
 */
public class JavaLayer implements PlatformDependentLayer, SessionNotifier {

    /**
     * Provides access to the global configuration.
     */
    private GlobalConfiguration configuration = null;

    /**
     * Locates plugins (output plugins) based on specification
     * in the container config file (or DICON file).
     */
    private PluginContainer pluginContainer = null;

    /**
     * Provides access to the output plugins information files a.k.a: Plugin Info XML.
     */
    private PluginData pluginData = null;

    /**
     * Keeps a list of all the available output plugin instances.
     */
    private final Map plugins = new HashMap();

    /**
     * Keeps track of how many plugins are done with maintenance mode operation.
     */
    private int processedPlugins = 0;

    /**
     * Checks if the specified plug-in is available and can be used.
     * 
     * @param pluginID The plug-in ID of the plug-in to check.
     * 
     * @return TRUE if it's available for use, FALSE if not.
     */
    public boolean containsPlugin(String pluginID)
    {
        // Reports true only for IDs still in the map. loadPlugins adds each output plug-in that
        // returned a non-empty ID. initializeLocal and initializeGlobal remove those whose
        // initialize call failed or threw. shutdownPlugins clears the map, so after SHUTDOWN this
        // is false for every ID until LOCAL_INIT loads plug-ins again.
        return this.plugins.containsKey(pluginID);
    }

    /**
     * Enumerates output plugins and returns the list.
     * 
     * @param option Specifies which set of plug-ins to enumerate.
     * 
     * @return The list of plug-ins keyed by plug-in IDs. For options 0 and 1 the value is the display name for each plug-in,
     *         for option 2 it is the plug-in instance.
     * 
     * @throws PluginManagerException Thrown if an unknown option is specified.
     */
    public Map enumeratePlugins(int option) throws PluginManagerException
    {
        // Option 2 returns the plugins map itself, not a copy, so the caller sees the live
        // instances and any change the caller makes to it lands in this object. Options 0 and 1
        // build a new map of display names read from each plug-in's info file, and option 1 also
        // drops plug-ins that shouldEnumerate filters out. Any other option is logged and rejected
        // with INVALID_PARAMETER before a result is built.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "enumeratePlugins()",
                    0,
                    0,
                    "start");
        }

        Map result;

        switch (option)
        {
            case 2:
                result = plugins;
                break;
            case 0:
            case 1:
                // A TreeMap keeps the keys in natural String order. IDs held in the HashMap as
                // "b1" and "a2" therefore come back as a2 then b1, whatever order the plugins map
                // happened to iterate in.
                result = new TreeMap();
                Iterator iterator = plugins.keySet().iterator();
                while (iterator.hasNext())
                {
                    Map atr;
                    String key = (String) iterator.next();
                    // The PluginName attribute comes back as a map, and the name is looked up in
                    // it under the plug-in ID itself (see the get below). Every failure here, an
                    // Error included, only leaves atr null, so one broken info file skips that
                    // plug-in instead of ending the enumeration.
                    try
                    {
                        atr = pluginData.getAttribute(key, "PluginName");
                    }
                    catch (PluginManagerUtilityException e)
                    {
                        // A PluginManagerUtilityException is written only at debug level, while
                        // the other exception kinds below are logged as errors with code 54000005.
                        // In every case nothing is added for this plug-in.
                        if (SystemLog.isDebugEnabled())
                        {
                            SystemLog
                                    .writeDebug(
                                            "",
                                            "sdipprsc",
                                            "JavaLayer.java",
                                            "enumeratePlugins()",
                                            54000013,
                                            0,
                                            "PluginManagerUtilityException generated while retreiving the display name for plug-in. Plug-in ID ["
                                                    + key + "]", e);
                        }
                        atr = null;
                    }
                    catch (Exception e)
                    {
                        SystemLog.writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "enumeratePlugins()",
                                54000005,
                                0,
                                "An illegal exception generated while retreiving the display name for plug-in. Plug-in ID ["
                                        + key + "]", e);
                        atr = null;
                    }
                    catch (Throwable e)
                    {
                        // Throwable is caught last so that an Error raised while reading the info
                        // file also just skips this plug-in and the loop goes on with the next ID.
                        SystemLog.writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "enumeratePlugins()",
                                54000005,
                                0,
                                "A Throwable generated while retreiving the display name for plug-in. Plug-in ID ["
                                        + key + "]", e);
                        atr = null;
                    }

                    // The name lookup runs before this filter, so for option 1 a plug-in later
                    // excluded by AdminConfigurable still has its info file read. A plug-in whose
                    // lookup failed (atr null) is left out here without a second log entry, since
                    // the catch already logged it.
                    if (this.shouldEnumerate(option, key))
                    {
                        if (atr != null)
                        {
                            // Adds the plug-in name to the list.
                            String s = (String) atr.get(key);
                            // A lookup that succeeded but has no entry under the plug-in ID is
                            // logged with 54000014 and the plug-in is not listed. The result can
                            // therefore hold fewer entries than the plugins map: with three loaded
                            // plug-ins and one missing name, two are returned.
                            if (s != null)
                            {
                                result.put(key, s);
                            }
                            else
                            {
                                SystemLog
                                        .writeError(
                                                "",
                                                "sdipprsc",
                                                "JavaLayer.java",
                                                "enumeratePlugins()",
                                                54000014,
                                                0,
                                                "Display name not found in Plug-in Info XML file ["
                                                        + key + "]");
                            }
                        }
                    }
                }
                break;
            // Options outside 0 to 2, for example 3 or -1, fail here. The exception carries only
            // the INVALID_PARAMETER type, without component or error code.
            default:
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "JavaLayer.java",
                                "enumeratePlugins()",
                                54000014,
                                0,
                                "Unknown enumeration mode specified. Specified option ["
                                        + option + "]");
                throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "enumeratePlugins()",
                    0,
                    0,
                    "end");
        }

        return result;
    }

    /**
     * Returns the attribute information of the specified plugin.
     * 
     * @param plugID The id of the plug-in.
     * @param attrName The name of the attribute to retreive (single).
     * 
     * @return Map of values for the attribute requested.
     * 
     * @throws PluginManagerException Thrown if failed to open the file or the attribute not found.
     */
    public Map getPluginAttribute(String plugID, String attrName)
            throws PluginManagerException
    {
        // Reads one attribute from the plug-in info files through PluginData.
        // AllowPlaceInTheEndOfFlow is normalized, so for that name the caller gets a map with
        // exactly one key, "1" or "0", unless an unexpected exception is thrown. Every other
        // attribute is returned as PluginData gave it.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getPluginAttribute()",
                    0,
                    0,
                    "start");
        }

        // Both arguments are required. A null for either is logged and raised as INVALID_PARAMETER
        // with component sdipprsc and code 54000009 before PluginData is touched.
        if (plugID == null || attrName == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getPluginAttribute()",
                            54000009,
                            0,
                            "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        Map resultMap = null;
        try
        {
            // Each catch below throws a new PluginManagerException from inside its handler. Such
            // an exception is not caught by the sibling catch clauses of the same try, so
            // SPECIFIED_ATTRIBUTE_NOT_FOUND raised in the first handler reaches the caller and is
            // not turned into FATAL_ERROR.
            resultMap = pluginData.getAttribute(plugID, attrName);
        }
        catch (PluginManagerUtilityException e)
        {
            // A missing AllowPlaceInTheEndOfFlow attribute is treated as "allowed".
            if (e.getType().equals(
                    PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND)
                    && attrName.compareTo("AllowPlaceInTheEndOfFlow") == 0)
            {
                // The substitute map holds the single key "1" with a null value. That is the shape
                // the validity check below accepts, so it passes through that check unchanged.
                resultMap = new HashMap();
                resultMap.put("1", null);
            }
            else
            {
                // Any other utility failure, or a missing value for any other attribute name,
                // reaches the caller as SPECIFIED_ATTRIBUTE_NOT_FOUND with code 54000013. The
                // cause is logged only at debug level and is not attached to the new exception.
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "getPluginAttribute()",
                                    54000013,
                                    0,
                                    "PluginManagerUtilityException generated while retreiving the attribute of the plug-in. Plug-in ID ["
                                            + plugID + "]", e);
                }
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND, "sdipprsc",
                        54000013, 0);
            }
        }
        catch (Exception e)
        {
            // Runtime failures from PluginData become FATAL_ERROR with code 54000005, and the
            // cause goes only to the error log. The Throwable handler below does the same for
            // Errors.
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getPluginAttribute()",
                            54000005,
                            0,
                            "An illegal exception generated while retreiving the attribute of the plug-in. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getPluginAttribute()",
                            54000005,
                            0,
                            "A Throwable generated while retreiving the attribute of the plug-in. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }

        // Checks the content of the attribute map.
        if (attrName.compareTo("AllowPlaceInTheEndOfFlow") == 0)
        {
            // resultMap is still null here if PluginData returned null without throwing. The empty
            // map created here then fails the size check and is replaced like any other invalid
            // value.
            if (resultMap == null)
            {
                resultMap = new HashMap();
            }
            // Accepted shapes have exactly one key, "1" or "0". For example, {"0":v} is returned
            // as is, while {}, {"yes":v} and {"0":a,"1":b} are cleared and become {"1":null}, so
            // callers can read the answer from key presence alone.
            int mapSize = resultMap.size();
            // The attribute should have only one value.
            if (mapSize != 1
                    || (!resultMap.containsKey("1") && !resultMap
                            .containsKey("0")))
            {
                // In invalid case, this workaround will make it "allowed".
                resultMap.clear();
                resultMap.put("1", null);
            }
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getPluginAttribute()",
                    0,
                    0,
                    "end");
        }

        // For attribute names other than AllowPlaceInTheEndOfFlow, whatever PluginData returned is
        // passed back without any check.
        return resultMap;
    }

    /**
     * Returns the UI definition for the specified plugin.
     * 
     * @param plugID The id of the plug-in.
     * @param clientName The name of the client.
     *
     * @return DOM representation of the XML data retreived.
     * 
     * @throws PluginManagerException Fails to retreive the UI definition.
     */
    public Document getUI(String plugID, String clientName)
            throws PluginManagerException
    {
        // Returns the UI definition document for a plug-in and client name, read from the info
        // files. The overload below asks the plug-in instance instead.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUI()",
                    0,
                    0,
                    "start");
        }

        // Only plugID is checked. clientName goes on to PluginData as given, including null.
        if (plugID == null)
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUI()",
                    54000009,
                    0,
                    "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        Document doc = null;
        try
        {
            // The plugins map is not consulted here; the lookup is done entirely by PluginData,
            // which loadPlugins set up from the install path and base home folder.
            doc = pluginData.getUI(plugID, clientName);
        }
        catch (PluginManagerUtilityException e)
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "getUI()",
                        54000013,
                        0,
                        "PluginManagerUtilityException generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                + plugID + "]", e);
            }
            // Every utility failure, whatever its type, is reported as SPECIFIED_UI_NOT_SUPPORTED
            // with code 54000013, and the cause is logged only at debug level.
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_UI_NOT_SUPPORTED, "sdipprsc",
                    54000013, 0);
        }
        catch (Exception e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getUI()",
                            54000005,
                            0,
                            "An illegal exception generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getUI()",
                            54000005,
                            0,
                            "A Throwable generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUI()",
                    0,
                    0,
                    "end");
        }

        return doc;
    }

    /**
     * Retrieves user interface from DynamicUI.
     * 
     * @param pluginID Plug-in ID of the plugin to get UI definition for.
     * @param xuiID XUI ID of current screen. This field is an optional. (can be null)
     * @param uiType UI type, such as ADMIN, AUTHENTICATION, etc. Used to specify the type of UI to be returned. Must specify the type. See the constants defined in the <code>DynamicUI</code> class.
     * @param option Option string. This field is optional. (can be null)
     * @param inputData Place to pass plugin init data and parameters. Pass <code>Params</code> object. Assumes toString() returns string.
     * @param inputContext Place to pass user session context parameters. Pass <code>Context</code> object. Assumes toString() returns string.
     * @param reserved This parameter is not used. Can be null.
     * @param subject Subject for operation.
     * @param lang Locale ISO code of the requested language.
     * 
     * @return UI definition.
     * 
     * @throws PluginManagerException Thrown when the specified plugin instance cannot be found, when the specified operation is not supported, or when other fatal error occurs.
     */
    public UIData getUI(String pluginID, String xuiID, String uiType,
            String option, Map inputData, Map inputContext, Map reserved,
            Subject subject, String lang) throws PluginManagerException
    {
        // Asks the plug-in instance itself for its UI, which requires the stored instance to
        // implement DynamicUI. The start entry here is written without the isDebugEnabled check,
        // so whether it appears is left to SystemLog.writeDebug.
        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "getUI()",
                0,
                0,
                "start");

        // A null pluginID is rejected as INVALID_PARAMETER before the map is read. This exception
        // carries its own message text and zero codes, unlike the variant used by
        // getPluginAttribute.
        if (pluginID == null)
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUI()",
                    54000009,
                    0,
                    "null specified for required parameter.");
            throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER,
                    "NULL is specified for required parameters",
                    "sdipprsc",
                    0,
                    0);
        }

        // A missing ID gives null, and null is not an instance of DynamicUI. An unknown plug-in
        // therefore ends in the else branch as SPECIFIED_FUNCTION_NOT_SUPPORTED, not as plug-in
        // not found.
        Object obj = plugins.get(pluginID);

        UIData result = null;

        if (obj instanceof DynamicUI)
        {
            DynamicUI dui = (DynamicUI) obj;

            try
            {
                // xuiID, option, inputData, inputContext, subject and lang are passed through
                // without checks. The reserved map is not passed to the plug-in.
                result = dui.getUI(xuiID,
                        uiType,
                        option,
                        inputData,
                        inputContext,
                        subject,
                        lang);
            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "getUI()",
                                    54000013,
                                    0,
                                    "PluginException generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                            + pluginID + "]", e);
                }

                // The plug-in's own type, component ID, error code and action code are copied into
                // the new exception, so the caller sees the plug-in's error details rather than
                // codes set by this layer.
                throw new PluginManagerException(e.getType(),
                        e.getComponentID(),
                        e.getErrorCode(),
                        e.getActionCode());
            }
            catch (Exception e)
            {
                // Unexpected exceptions are logged with the full stack trace embedded in the
                // message text through buildMessageWithStackTrace, then reported as FATAL_ERROR.
                // The original exception is not chained to the new one.
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getUI()",
                                54000005,
                                0,
                                buildMessageWithStackTrace(
                                        "An illegal exception generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                                + pluginID + "]", e));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 54000005, 0);
            }
            catch (Throwable e)
            {
                // Catching Throwable as well means an Error raised in plug-in code reaches the
                // caller as FATAL_ERROR with code 54000005, in the same checked exception type as
                // the other failures.
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getUI()",
                                54000005,
                                0,
                                buildMessageWithStackTrace(
                                        "A Throwable generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                                + pluginID + "]", e));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 54000005, 0);
            }

            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "getUI()",
                        0,
                        0,
                        "end");
            }
        }
        else
        {
            // The codes 54000010 and 54000011 are set on both the log entry and the exception, so
            // the two can be matched.
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUI()",
                    54000010,
                    54000011,
                    "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                            + pluginID + "]");
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
                    "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                            + pluginID + "]", "sdipprsc", 54000010, 54000011);
        }

        // result is whatever the plug-in's getUI returned and is not checked for null.
        return result;
    }

    /**
     * Calls getInitialParameters() function.
     * 
     * @param pluginID Plug-in ID of the plugin.
     * @param reserved1 Passed on to the plug-in.
     * @param reserved2 Passed on to the plug-in.
     * 
     * @return Parameters.
     * 
     * @throws PluginManagerException Thrown when plugin is not found, when the specified operation is not supported by the plug-in, or when other fatal error occurs.
     */
    public ParameterData getInitialParameters(String pluginID, Map reserved1,
            Map reserved2) throws PluginManagerException
    {
        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "getInitialParameters()",
                0,
                0,
                "start");

        if (pluginID == null)
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getInitialParameters()",
                    54000009,
                    0,
                    "null specified for required parameter.");
            throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER,
                    "NULL is specified for required parameters",
                    "sdipprsc",
                    0,
                    0);
        }

        // Same lookup rule as the DynamicUI getUI above: an unknown ID fails the instanceof test
        // and is reported as SPECIFIED_FUNCTION_NOT_SUPPORTED.
        Object obj = plugins.get(pluginID);
        ParameterData result = null;

        if (obj instanceof DynamicUI)
        {
            DynamicUI dui = (DynamicUI) obj;
            try
            {
                // Both maps are handed to the plug-in unchanged, null included, and the returned
                // ParameterData is not checked.
                result = dui.getInitialParameters(reserved1, reserved2);
            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "getInitialParameters()",
                                    54000013,
                                    0,
                                    "PluginException generated while retreiving the initial parameters. Plug-in ID ["
                                            + pluginID + "]", e);
                }
                // Here the PluginException itself is given to the PluginManagerException
                // constructor. getUI and uiEvent instead copy its type and codes one by one.
                throw new PluginManagerException(e);
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getInitialParameters()",
                                54000005,
                                0,
                                buildMessageWithStackTrace(
                                        "An illegal exception generated while retreiving the initial parameters. Plug-in ID ["
                                                + pluginID + "]", e));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 54000005, 0);
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getInitialParameters()",
                                54000005,
                                0,
                                buildMessageWithStackTrace(
                                        "A Throwable generated while retreiving the initial parameters. Plug-in ID ["
                                                + pluginID + "]", e));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 54000005, 0);
            }

            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "getInitialParameters()",
                        52020010,
                        0,
                        "end");
            }
        }
        else
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getInitialParameters()",
                    54000010,
                    54000011,
                    "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                            + pluginID + "]");
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
                    "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                            + pluginID + "]", "sdipprsc", 54000010, 54000011);
        }

        return result;
    }

    /**
     * Executes the specified plug-in.
     * 
     * @param pluginID ID of the plug-in to run.
     * @param inputDoc Document to pass.
     * @param params Parameters to pass.
     * @param context Context. Not used at this time.
     * @param subject subject information
     * @param option Option. Not used at this time; the plug-in always receives 0.
     * 
     * @return Process result.
     * 
     * @throws PluginManagerException Thrown if the plug-in instance is not found or fatal error occures during the process.
     */
    public ProcessResult execute(String pluginID, DocumentHandler inputDoc,
            Map params, Map context, Subject subject, int option)
            throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "execute()",
                    0,
                    0,
                    "start");
        }

        // pluginID, inputDoc and params are required. subject is not checked and goes to the
        // plug-in as is.
        if (pluginID == null || inputDoc == null || params == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "execute()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // loadPlugins only stores OutputPluginInterface instances, so the cast holds for entries
        // it added. A missing ID gives null, which the cast allows, and the next check reports it.
        OutputPluginInterface plg = (OutputPluginInterface) plugins
                .get(pluginID);

        if (plg == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "execute()",
                            54000009,
                            0,
                            "The plug-in with plug-in ID ["
                                    + pluginID + "] not found.");
            // An unknown ID, including one removed after a failed initialize, is reported as
            // SPECIFIED_PLUGIN_NOT_FOUND with code 54000015.
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc",
                    54000015, 0);
        }

        ProcessResult result = null;
        try
        {
            // The plug-in's result is returned unchanged. A PluginException is wrapped whole; any
            // other failure becomes FATAL_ERROR, with the stack trace written into the log
            // message.
            result = plg.execute(inputDoc, params, subject, 0);
        }
        catch (PluginException e)
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog
                        .writeDebug("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "execute()",
                                54000013,
                                0,
                                "The plug-in generated PluginException during execute. Plug-in ID ["
                                        + pluginID + "]", e);
            }
            throw new PluginManagerException(e);
        }
        catch (Exception e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "execute()",
                            54000005,
                            0,
                            buildMessageWithStackTrace(
                                    "The plug-in generated illegal exception during execute. Plug-in ID ["
                                            + pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "execute()",
                            54000005,
                            0,
                            buildMessageWithStackTrace(
                                    "The plug-in generated Throwable during execute. Plug-in ID ["
                                            + pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "execute()",
                    0,
                    0,
                    "end");
        }

        return result;
    }

    /**
     * Notifies pop up UI of operation/value changes.
     * 
     * @param pluginID Plug-in ID for which this function should exectute.
     * @param xuiID Current screen ID.
     * @param controlID ID of the control where the event has occurred.
     * @param eventName Event name, such as change of value, etc.
     * @param inputData Data for plug-in initialization and UI parameters. <code>Params</code> object.
     * @param option Option data passed on to the plug-in.
     * @param inputContext User session context parameters. Must not be null; not passed on to the plug-in.
     * @param subject subject information
     * @param lang Locale ISO code of the requested language.
     * 
     * @return Event result.
     * 
     * @throws PluginManagerException Thrown when the specified plugin instance cannot be found, when the specified operation is not supported, or when fatal error occurs.
     */
    public EventResult uiEvent(String pluginID, String xuiID,
            String controlID, String eventName, Map inputData, Map option,
            Map inputContext, Subject subject, String lang)
            throws PluginManagerException
    {
        // Forwards a UI event to the output plug-in's own uiEvent. This is not limited to
        // DynamicUI plug-ins, so any loaded output plug-in can receive events.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "uiEvent()",
                    0,
                    0,
                    "start");
        }

        // All seven arguments must be non-null, inputContext included, although inputContext is
        // not passed to the plug-in. subject and lang are not checked.
        if (pluginID == null || xuiID == null || controlID == null
                || eventName == null || inputData == null || option == null
                || inputContext == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "uiEvent()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // An unknown ID gives null here. Every entry put by loadPlugins is an
        // OutputPluginInterface, so the cast does not fail for those entries.
        OutputPluginInterface plg = (OutputPluginInterface) plugins
                .get(pluginID);

        if (plg == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "uiEvent()",
                            54000015,
                            0,
                            "The plug-in with plug-in ID ["
                                    + pluginID + "] not found.");
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc",
                    54000015, 0);
        }

        EventResult result = null;
        try
        {
            // The option map is passed to the plug-in in the position right after inputData, and
            // the EventResult is returned without checks.
            result = plg.uiEvent(xuiID,
                    controlID,
                    eventName,
                    inputData,
                    option,
                    subject,
                    lang);
        }
        catch (PluginException e)
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "uiEvent()",
                        54000013,
                        0,
                        "The plug-in generated PluginException during uiEvent. Plug-in ID ["
                                + pluginID + "]", e);
            }
            // The plug-in's error type and codes are carried over field by field, as in the
            // DynamicUI getUI.
            throw new PluginManagerException(e.getType(),
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode());
        }
        catch (Exception e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "uiEvent()",
                            54000005,
                            0,
                            buildMessageWithStackTrace(
                                    "The plug-in generated an illegal exception during uiEvent. Plug-in ID ["
                                            + pluginID + "]", e));
            // Non-plugin failures here are reported as UNEXPECTED_EXCEPTION, while getUI, execute
            // and getConfirmationText use FATAL_ERROR for the same case. Callers telling the two
            // apart should expect this difference.
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "uiEvent()",
                            54000005,
                            0,
                            buildMessageWithStackTrace(
                                    "The plug-in generated a Throwable during uiEvent. Plug-in ID ["
                                            + pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 54000005, 0);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "uiEvent()",
                    0,
                    0,
                    "end");
        }

        return result;
    }

    /**
     * Returns the text used for confirmation screen for the specified plugin.
     * 
     * @param pluginID The plugin ID.
     * @param inputParam The parameters.
     * @param totalFilesIn The total number of files (incoming).
     * @param totalFilesOut The total number of files (out going).
     * @param subject The subject information.
     * @param language The language code, such as ja, en, etc.
     * 
     * @return The text.
     * 
     * @throws PluginManagerException Thrown when the specified plugin is not found, when the plugin fails, or when other fatal error occurs.
     */
    public String getConfirmationText(String pluginID, Map inputParam,
            int totalFilesIn, int totalFilesOut, Subject subject,
            String language) throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getConfirmationText()",
                    0,
                    0,
                    "start");
        }

        // The two file counts are passed through without range checks, so zero or negative totals
        // reach the plug-in as given. subject and language are not checked either.
        if (pluginID == null || inputParam == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getConfirmationText()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // Acquires output plugin.
        OutputPluginInterface plg = null;
        // The cast is inside the try, so an entry that is not an OutputPluginInterface is reported
        // as FATAL_ERROR with code 54000008 instead of leaving as a ClassCastException.
        try
        {
            plg = (OutputPluginInterface) plugins.get(pluginID);
        }
        catch (ClassCastException e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getConfirmationText()",
                            54000009,
                            0,
                            "The specified plug-in is not an output plug-in. Plug-in ID ["
                                    + pluginID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000008, 0);
        }

        // A missing ID passes the cast as null and is reported here as SPECIFIED_PLUGIN_NOT_FOUND.
        if (plg == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getConfirmationText()",
                            54000015,
                            0,
                            "Specified plug-in not found ["
                                    + pluginID + "]");
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc",
                    54000015, 0);
        }

        // Retrieves confirmation text from the output plug-in.
        String text = null;
        try
        {
            // The plug-in's text is returned unchanged and is not checked for null or emptiness.
            text = plg.getConfirmationText(inputParam,
                    totalFilesIn,
                    totalFilesOut,
                    subject,
                    language);
        }
        catch (PluginException e)
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "getConfirmationText()",
                        54000013,
                        0,
                        "A plug-in generated PluginException during getConfirmationText. Plug-in ID ["
                                + pluginID + "]", e);
            }
            throw new PluginManagerException(e.getType(),
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode());
        }
        catch (Exception e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getConfirmationText()",
                            54000005,
                            0,
                            buildMessageWithStackTrace(
                                    "An illegal exception generated during getConfirmationText. Plug-in ID ["
                                            + pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getConfirmationText()",
                            54000005,
                            0,
                            buildMessageWithStackTrace(
                                    "A Throwable generated during getConfirmationText. Plug-in ID ["
                                            + pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getConfirmationText()",
                    0,
                    0,
                    "end");
        }

        return text;
    }

    /**
     * Returns the set of language files for the specified plugin.
     * 
     * @param pluginID The pliugin ID of the plugin.
     * @param language The language of the data to retrieve.
     * 
     * @return The plugin language file(s).
     * 
     * @throws PluginManagerException Thrown when the specified language data does not exist or when other fatal erro occurs.
     */
    public Document getUILanguage(String pluginID, String language)
            throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUILanguage()",
                    0,
                    0,
                    "start");
        }

        // Only pluginID is required. language goes to PluginData as given, including null.
        if (pluginID == null)
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUILanguage()",
                    54000009,
                    0,
                    "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        Document doc = null;
        try
        {
            // Like the first getUI, this reads the info files through PluginData only. Any utility
            // failure becomes SPECIFIED_LANGUAGE_NOT_SUPPORTED with code 54000013, whatever its
            // cause.
            doc = pluginData.getUILanguage(pluginID, language);
        }
        catch (PluginManagerUtilityException e)
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "getUILanguage()",
                        0,
                        0,
                        "Failed to retreive plug-in UI language XML. Plug-in ID ["
                                + pluginID + "] Specified language ["
                                + language + "]", e);
            }
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED, "sdipprsc",
                    54000013, 0);
        }
        catch (Exception e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getUILanguage()",
                            54000005,
                            0,
                            "Failed to retreive plug-in UI language XML. Plug-in ID ["
                                    + pluginID + "] Specified language ["
                                    + language + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "getUILanguage()",
                            54000005,
                            0,
                            "Failed to retreive plug-in UI language XML. Plug-in ID ["
                                    + pluginID + "] Specified language ["
                                    + language + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getUILanguage()",
                    0,
                    0,
                    "end");
        }

        return doc;
    }

    /**
     * Requests a plug-in to perform backup operation for maintenance.
     * 
     * @param parameter Parameter for the maintenance operation.
     * 
     * @throws PluginManagerException Thrown when a plug-in generates exception during the maintenance operation or when fatal error occurs.
     */
    public void maintenanceBackup(Map parameter) throws PluginManagerException
    {
        // Walks every plug-in, creates its backup subfolder under the given base folder and calls
        // backup with that path. processedPlugins counts those that did not report the function as
        // unsupported.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceBackup()",
                    0,
                    0,
                    "start");
        }

        // Three separate checks reject the parameter: a null map, a map without the backupFolder
        // key, and a map whose backupFolder value is null. All three end as INVALID_PARAMETER with
        // code 54000009.
        if (parameter == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "maintenanceBackup()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        if (!parameter.containsKey("backupFolder"))
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "maintenanceBackup()",
                            54000009,
                            0,
                            "Required parameter not found.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // The counter is reset only after the first two checks pass. A call rejected there leaves
        // the progress of the previous operation visible to maintenanceProgress.
        this.processedPlugins = 0;

        // The backupFolder value must be a String for this cast. A key present with a null value
        // passes containsKey and is caught by the else branch below.
        String path = (String) parameter
                .get("backupFolder");
        StringBuffer resultPath = null;
        if (path != null)
        {
            // A trailing slash is added when missing, so "bk" and "bk/" both give the base "bk/".
            resultPath = new StringBuffer(path);
            if (!resultPath.toString().endsWith("/"))
            {
                resultPath.append("/");
            }
        }
        else
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "maintenanceBackup()",
                            54000009,
                            0,
                            "Required parameter not found.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        boolean isUnsupportedException = false;
        // Plug-ins are visited in HashMap order, which is not the load order. A failure part way
        // through stops the loop, leaving earlier plug-ins already backed up and counted in
        // processedPlugins.
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            // The flag is cleared for each plug-in so that one unsupported plug-in does not keep
            // later ones out of the count.
            isUnsupportedException = false;
            String key = (String) iterator.next();

            // Makes sure sub folder exists for the plug-in.
            StringBuffer modifiedPath = new StringBuffer(resultPath.toString());
            // Each plug-in gets its own subfolder named by its ID. For example, base "bk/" and ID
            // "p1" give "bk/p1/", and the trailing slash is part of the path handed to the
            // plug-in.
            modifiedPath.append(key).append("/");
            File backupFolder = new File(modifiedPath.toString());
            // An existing folder is reused; otherwise mkdirs creates it along with any missing
            // parents. If that fails, for instance because a plain file already has that name, the
            // whole backup stops with FATAL_ERROR before this plug-in is called.
            if (!backupFolder.isDirectory())
            {
                // Specified path is not a folder, create a folder
                if (!backupFolder.mkdirs())
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "maintenanceBackup()",
                                    54000009,
                                    0,
                                    "Failed to create base backup folder.");
                    throw new PluginManagerException(
                            ExceptionType.FATAL_ERROR, "sdipprsc", 54000009, 0);
                }
            }

            try
            {
                OutputPluginInterface plg = (OutputPluginInterface) plugins
                        .get(key);
                plg.backup(modifiedPath.toString());
            }
            catch (PluginException e)
            {
                // A plug-in that does not implement backup signals it with
                // SPECIFIED_FUNCTION_NOT_SUPPORTED. That is not treated as an error and only keeps
                // it out of processedPlugins.
                if (e.getType().equals(
                        ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED))
                {
                    isUnsupportedException = true;
                }
                else
                {
                    // Otherwise, exepction has occured
                    if (SystemLog.isDebugEnabled())
                    {
                        SystemLog
                                .writeDebug("",
                                        "sdipprsc",
                                        "JavaLayer.java",
                                        "maintenanceBackup()",
                                        54000013,
                                        0,
                                        " The plug-in generated an exception during maintenance. Plug-in ID ["
                                                + key + "]", e);
                    }
                    // Any other PluginException stops the loop and is reported as FATAL_ERROR with
                    // code 54000013. Plug-ins later in the iteration are not backed up.
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                            "sdipprsc", 54000013, 0);
                }
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceBackup()",
                                54000005,
                                0,
                                "The plug-in generated an exception during maintenance. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceBackup()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable during maintenance. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }

            // Worked example: with three plug-ins of which one reports not supported,
            // maintenanceProgress ends at TotalPlugins "3" and ProcessedPlugins "2".
            if (!isUnsupportedException)
            {
                this.processedPlugins++;
            }
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceBackup()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Requests a plug-in to perform restore operation for maintenance.
     * 
     * @param parameter Parameter for the maintenance operation.
     * 
     * @throws PluginManagerException Thrown when a plug-in generates exception during the maintenance operation or when fatal error occurs.
     */
    public void maintenanceRestore(Map parameter) throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceRestore()",
                    0,
                    0,
                    "start");
        }

        // The parameter checks mirror maintenanceBackup: a null map, a missing key and a null
        // value each end as INVALID_PARAMETER with code 54000009.
        if (parameter == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "maintenanceRestore()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        if (!parameter.containsKey("backupFolder"))
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "maintenanceRestore()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // As in backup, the counter resets only after the map passes the first checks, and counts
        // up as plug-ins finish.
        this.processedPlugins = 0;

        String path = (String) parameter
                .get("backupFolder");
        StringBuffer resultPath = null;
        if (path != null)
        {
            resultPath = new StringBuffer(path);
            if (!resultPath.toString().endsWith("/"))
            {
                resultPath.append("/");
            }
        }
        else
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "maintenanceRestore()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        boolean isUnsupportedException = false;
        // Unlike backup, no folders are created here. Whether the plug-in's subfolder exists
        // decides what the plug-in receives.
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            isUnsupportedException = false;
            String key = (String) iterator.next();

            // Builds the path of the plug-in's sub folder.
            StringBuffer modifiedPath = new StringBuffer(resultPath.toString());
            modifiedPath.append(key).append("/");

            try
            {
                File backupFolder = new File(modifiedPath.toString());
                // A missing subfolder, such as no "bk/p2/" for plug-in p2, leads to restore(null)
                // rather than a skip, so every plug-in is called even when nothing was backed up
                // for it.
                if (backupFolder.isDirectory())
                {
                    OutputPluginInterface plg = (OutputPluginInterface) plugins
                            .get(key);
                    plg.restore(modifiedPath.toString());
                }
                else
                {
                    // No sub folder for this plug-in.
                    OutputPluginInterface plg = (OutputPluginInterface) plugins
                            .get(key);
                    plg.restore(null);
                }
            }
            catch (PluginException e)
            {
                // SPECIFIED_FUNCTION_NOT_SUPPORTED is again accepted and only leaves the plug-in
                // out of the count.
                if (e.getType().equals(
                        ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED))
                {
                    isUnsupportedException = true;
                }
                else
                {
                    // Otherwise, exepction has occured
                    if (SystemLog.isDebugEnabled())
                    {
                        SystemLog
                                .writeDebug(
                                        "",
                                        "sdipprsc",
                                        "JavaLayer.java",
                                        "maintenanceRestore()",
                                        0,
                                        0,
                                        "The plug-in generated an exception while performing restore. Plug-in ID ["
                                                + key + "]", e);
                    }
                    // Any other PluginException ends the restore as FATAL_ERROR with code
                    // 54000013. Plug-ins already visited are not rolled back here.
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                            "sdipprsc", 54000013, 0);
                }
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceRestore()",
                                54000005,
                                0,
                                "The plug-in generated an illegal exception while performing restore. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceRestore()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable while performing restore. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }

            // Counted only when restore returned normally, so ProcessedPlugins can end below
            // TotalPlugins when some plug-ins report restore as unsupported.
            if (!isUnsupportedException)
            {
                this.processedPlugins++;
            }
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceRestore()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Requests a plug-in to reset all data for maintenance.
     * 
     * @param parameter Parameter. Not used at this time.
     * 
     * @throws PluginManagerException Thrown when a plug-in generates exception during the maintenance operation or when fatal error occurs.
     */
    public void maintenanceInitialize(Map parameter)
            throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceInitialize()",
                    0,
                    0,
                    "start");
        }
        // parameter is never read. Every plug-in has initializeSettings called in HashMap order,
        // and the first failure of any kind ends the loop.
        this.processedPlugins = 0;
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            try
            {
                OutputPluginInterface plg = (OutputPluginInterface) plugins
                        .get(key);
                plg.initializeSettings();
            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "maintenanceInitialize()",
                                    0,
                                    0,
                                    "The plug-in generated an exception during maintenance. Plug-in ID ["
                                            + key + "]", e);
                }
                // Unlike backup and restore, no exception type is treated as unsupported here, so
                // SPECIFIED_FUNCTION_NOT_SUPPORTED from a plug-in also aborts the run with
                // FATAL_ERROR.
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 54000013, 0);
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceInitialize()",
                                54000005,
                                0,
                                "The plug-in generated an exception during maintenance. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceInitialize()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable during maintenance. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }
            // Incremented only after a successful call, so after a full run ProcessedPlugins
            // equals TotalPlugins.
            this.processedPlugins++;
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceInitialize()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Requests each plug-in to perform recovery for maintenance.
     * 
     * @param parameter Parameter. Not used at this time.
     * 
     * @throws PluginManagerException Thrown when a plug-in generates exception during the maintenance operation or when fatal error occurs.
     */
    public void maintenanceRecovery(Map parameter)
            throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceRecovery()",
                    0,
                    0,
                    "start");
        }
        // parameter is not read. recovery is called on each plug-in in turn with the same handling
        // as maintenanceInitialize, including no special case for unsupported.
        this.processedPlugins = 0;
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            try
            {
                OutputPluginInterface plg = (OutputPluginInterface) plugins
                        .get(key);
                plg.recovery();
            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "maintenanceRecovery()",
                                    0,
                                    0,
                                    "The plug-in generated an exception during maintenance. Plug-in ID ["
                                            + key + "]", e);
                }
                // A PluginException from one plug-in ends the recovery for all remaining plug-ins,
                // reported as FATAL_ERROR with code 54000013.
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 54000013, 0);
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceRecovery()",
                                54000005,
                                0,
                                "The plug-in generated an exception during maintenance. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "maintenanceRecovery()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable during maintenance. Plug-in ID ["
                                        + key + "]", e);
                throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                        54000005, 0);
            }
            // As in maintenanceInitialize, a complete run leaves ProcessedPlugins equal to
            // TotalPlugins.
            this.processedPlugins++;
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "maintenanceRecovery()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Returns the progress of the maintainance operation.
     * 
     * @return Progress information of the maintenance operation.
     */
    public Map maintenanceProgress()
    {
        // A new map is built on each call, so the caller may change it freely. Both counts are
        // decimal strings such as "5" and "2". TotalPlugins is the current map size, so it counts
        // the plug-ins left after initialization, not all that were loaded.
        Map progress = new HashMap();
        progress.put("TotalPlugins", String
                .valueOf(this.plugins.size()));
        progress.put("ProcessedPlugins", String
                .valueOf(this.processedPlugins));

        return progress;
    }

    /**
     * Passes on events to the plugins.
     * 
     * @param event Represents the name of the event (START_SERVICE,STOP_SERVICE,etc)
     * 
     * @throws PluginManagerException if error was found on the event.
     */
    public void receiveMessage(String event) throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "receiveMessage()",
                    0,
                    0,
                    "start");
        }

        // Event names are compared with the literal on the left, so a null event matches nothing
        // and, like any unknown name, is ignored without error.
        if ("START_SERVICE".equals(event)
                || "STOP_SERVICE".equals(event))
        {
            /* Nothing to do when the service is started or stopped. */
        }
        else if ("LOCAL_INIT".equals(event))
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "receiveMessage()",
                        0,
                        0,
                        "Start initializing (local) output plug-ins");
            }

            // Local initialize
            this.initializeLocal();

            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "receiveMessage()",
                        0,
                        0,
                        "End initializing (local) output plug-ins");
            }
        }
        else if ("GLOBAL_INIT".equals(event))
        {
            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "receiveMessage()",
                        0,
                        0,
                        "Start initializing (global) output plug-ins");
            }

            this.initializeGlobal();

            if (SystemLog.isDebugEnabled())
            {
                SystemLog.writeDebug("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "receiveMessage()",
                        0,
                        0,
                        "End initializing (global) output plug-ins");
            }
        }
        else if ("SHUTDOWN".equals(event))
        {
            // SHUTDOWN leaves the map empty and the container released. After it, lookups report
            // every ID as not found until LOCAL_INIT loads plug-ins again.
            this.shutdownPlugins();
        }
        else if ("MAINTENANCE".equals(event))
        {
            // MAINTENANCE only resets the progress counter; each maintenance method also resets it
            // when it starts.
            this.processedPlugins = 0;
        }
        else if ("RELOAD".equals(event))
        {
            // RELOAD calls initialize(4) on the current plug-ins and registers them again.
            // RELOAD_LOCAL re-reads the configuration and calls initialize(3). Neither loads new
            // plug-ins or removes ones that fail.
            this.reloadGlobal();
        }
        else if ("RELOAD_LOCAL".equals(event))
        {
            this.reloadLocal();
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "receiveMessage()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * 
     * @see jp.co.velralio.xgp.sdip.plugin.manager.output.SessionNotifier#startSession(java.lang.String)
     */
    public void startSession(String supplementalInformation)
            throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "startSession()", 0, 0, "start");
        }

        // Every plug-in in the map is visited, but only those that also implement Session are
        // notified. The others are skipped without a log entry.
        Iterator iter = this.plugins.keySet().iterator();

        // iterate over all plugins
        while (iter.hasNext())
        {
            String key = (String)iter.next();

            Object obj = plugins.get(key);
            // A null entry in the map is treated as a missing plug-in and aborts the loop.
            // loadPlugins itself never stores null.
            if (obj == null)
            {
                SystemLog.writeError("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "startSession()",
                        54000015,
                        0,
                        "The plug-in with plug-in ID ["
                                + key + "] not found.");
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc",
                        54000015, 0);
            }

            if(obj instanceof Session)
            {
                Session plugin = (Session) obj;
                try
                {
                    // Any exception or Error from a plug-in stops the notification. Plug-ins later
                    // in the iteration do not get startSession, while those earlier have already
                    // received it.
                    plugin.startSession(supplementalInformation);
                }
                catch (Exception ex)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "startSession()",
                                    54000005,
                                    0,
                                    "The plug-in generated an illegal exception during startSession. Plug-in ID ["
                                            + key + "].", ex);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                            54000005, 0);
                }
                catch (Throwable e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "startSession()",
                                    54000005,
                                    0,
                                    "The plug-in generated a Throwable during startSession. Plug-in ID ["
                                            + key + "].", e);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                            54000005, 0);
                }
            }
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "startSession()", 0, 0, "end");
        }
    }

    /**
     * 
     * @see jp.co.velralio.xgp.sdip.plugin.manager.output.SessionNotifier#terminateSession(java.lang.String)
     */
    public void terminateSession(String supplementalInformation)
            throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "terminateSession()",
                    0,
                    0,
                    "start");
        }

        // Mirrors startSession. Session plug-ins receive terminateSession in HashMap order, and
        // the first failure stops the loop, leaving later ones without the notice.
        Iterator iter = this.plugins.keySet().iterator();

        // iterate over all plugins
        while (iter.hasNext())
        {
            String key = (String) iter.next();

            Object obj = plugins.get(key);
            // As in startSession, a null entry aborts the loop as SPECIFIED_PLUGIN_NOT_FOUND.
            if (obj == null)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "terminateSession()",
                                54000015,
                                0,
                                "The plug-in with plug-in ID ["
                                        + key
                                        + "] not found.");
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                        "sdipprsc", 54000015, 0);
            }

            if (obj instanceof Session)
            {
                Session plugin = (Session) obj;
                try
                {
                    // supplementalInformation is passed to each plug-in unchanged. Failures become
                    // UNEXPECTED_EXCEPTION with code 54000005.
                    plugin.terminateSession(supplementalInformation);
                }
                catch (Exception ex)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "terminateSession()",
                                    54000005,
                                    0,
                                    "The plug-in generated an illegal exception during startSession. Plug-in ID ["
                                            + key + "].",
                                    ex);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                            54000005, 0);
                }
                catch (Throwable e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "terminateSession()",
                                    54000005,
                                    0,
                                    "The plug-in generated a Throwable during startSession. Plug-in ID ["
                                            + key + "].", e);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc",
                            54000005, 0);
                }
            }
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "terminateSession()",
                    0,
                    0,
                    "end");
        }

    }

    /**
     * Lets plug-ins that support data synchronization export their data.
     * 
     * @param exportPath Path to the folder for data export. Each plug-in exports into its own sub folder.
     * 
     * @throws PluginManagerException Thrown when fatal error occurs or when synchronization data export fails.
     */
    public void exportSyncData(String exportPath)
            throws PluginManagerException
    {
        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "exportSyncData()",
                0,
                0,
                "start");

        // Path handling matches maintenanceBackup: a missing trailing slash is added, and each
        // plug-in writes into a subfolder named by its ID.
        if (exportPath == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "exportSyncData()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // For example, "sync" becomes "sync/", and plug-in p1 then exports into "sync/p1/".
        StringBuffer resultPath = new StringBuffer(exportPath);
        if (!exportPath.endsWith("/"))
        {
            resultPath.append("/");
        }

        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            Object obj = plugins.get(key);
            // Plug-ins that do not implement SyncData are skipped and get no folder, so only
            // sync-capable plug-ins leave subfolders under the export path.
            if (obj instanceof SyncData)
            {
                SyncData plugin = (SyncData) obj;

                // Makes sure sub folder exists for the plug-in.
                StringBuffer modifiedPath = new StringBuffer(resultPath
                        .toString());
                modifiedPath.append(key).append("/");
                File syncFolder = new File(modifiedPath.toString());
                // An existing folder is reused. If mkdirs cannot create it, the export stops with
                // FATAL_ERROR before this plug-in is called.
                if (!syncFolder.isDirectory())
                {
                    // Specified path is not a folder, create a folder
                    if (!syncFolder.mkdirs())
                    {
                        SystemLog
                                .writeError("",
                                        "sdipprsc",
                                        "JavaLayer.java",
                                        "exportSyncData()",
                                        54000009,
                                        0,
                                        "Failed to create a folder for data synchronization.");
                        throw new PluginManagerException(
                                ExceptionType.FATAL_ERROR,
                                "sdipprsc",
                                54000009,
                                0);
                    }
                }

                try
                {
                    // A PluginException ends the export as FATAL_ERROR with code 54000013, and any
                    // other failure becomes UNEXPECTED_EXCEPTION. In either case, plug-ins after
                    // this one are not exported.
                    plugin.exportSyncData(modifiedPath.toString());
                }
                catch (PluginException e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "exportSyncData()",
                                    54000013,
                                    0,
                                    "The plug-in failed to create data for synchronization. Plug-in ID:"
                                            + key, e);
                    throw new PluginManagerException(
                            ExceptionType.FATAL_ERROR,
                            "sdipprsc",
                            54000013,
                            0);
                }
                catch (Exception e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "exportSyncData()",
                                    54000009,
                                    0,
                                    "The plug-in generated an exception while generating synchronization data. Plug-in ID ["
                                            + key + "]", e);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION,
                            "sdipprsc",
                            54000005,
                            0);
                }
                catch (Throwable e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "exportSyncData()",
                                    54000009,
                                    0,
                                    "The plug-in generated a Throwable while generating synchronization data. Plug-in ID ["
                                            + key + "]", e);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION,
                            "sdipprsc",
                            54000005,
                            0);
                }
            }
        }

        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "exportSyncData()",
                0,
                0,
                "end");
    }

    /**
     * Lets plug-ins that support data synchronization import their data.
     * 
     * @param importPath Path for the syncronization data import.
     * 
     * @throws PluginManagerException Thrown when fatal error occurs.
     */
    public void importSyncData(String importPath)
            throws PluginManagerException
    {
        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "importSyncData()",
                0,
                0,
                "start");

        if (importPath == null)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "importSyncData()",
                            54000009,
                            0,
                            "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 54000009, 0);
        }

        // Same base-path rule as exportSyncData: "sync" becomes "sync/", and plug-in p1 reads from
        // "sync/p1/".
        StringBuffer resultPath = new StringBuffer(importPath);
        if (!importPath.endsWith("/"))
        {
            resultPath.append("/");
        }

        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            Object obj = plugins.get(key);
            if (obj instanceof SyncData)
            {
                SyncData plugin = (SyncData) obj;

                // Builds the path of the plug-in's sub folder.
                StringBuffer modifiedPath = new StringBuffer(resultPath
                        .toString());
                modifiedPath.append(key).append("/");
                File syncFolder = new File(modifiedPath.toString());
                try
                {
                    // No folder is created on import. A SyncData plug-in without its subfolder is
                    // called with null, as maintenanceRestore does, so it is still called and
                    // decides itself what an absent folder means.
                    if (syncFolder.isDirectory())
                    {
                        plugin.importSyncData(modifiedPath.toString());
                    }
                    else
                    {
                        // No sub folder for this plug-in.
                        plugin.importSyncData(null);
                    }
                }
                catch (PluginException e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "importSyncData()",
                                    54000013,
                                    0,
                                    "The plug-in failed to create data for synchronization. Plug-in ID ["
                                            + key + "]", e);
                    // As in export, the first failing plug-in ends the import, and plug-ins after
                    // it in HashMap order are not called.
                    throw new PluginManagerException(
                            ExceptionType.FATAL_ERROR,
                            "sdipprsc",
                            54000013,
                            0);
                }
                catch (Exception e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "importSyncData()",
                                    54000009,
                                    0,
                                    "The plug-in generated an exception while generating synchronization data. Plug-in ID ["
                                            + key + "]", e);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION,
                            "sdipprsc",
                            54000005,
                            0);
                }
                catch (Throwable e)
                {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "importSyncData()",
                                    54000009,
                                    0,
                                    "The plug-in generated a Throwable while generating synchronization data. Plug-in ID ["
                                            + key + "]", e);
                    throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION,
                            "sdipprsc",
                            54000005,
                            0);
                }

            }
        }

        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "importSyncData()",
                0,
                0,
                "end");
    }

    /**
     * Queries version of the specified plugin for the specified function.
     * 
     * @param versionType 1 for the MFD UI layout version, 2 for the Admin Tool UI layout version.
     * @param targetPluginID The plug-in ID. Must not be null.
     * 
     * @return Version.
     * 
     * @throws PluginManagerException Thrown when the parameters are invalid, if fatal error occurs, or when something in the request is not supported.
     */
    public String queryVersionToPlugin(int versionType, String targetPluginID)
            throws PluginManagerException
    {
        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "queryVersionToPlugin()",
                0,
                0,
                "start");

        // Checked here because queryUiLayoutVersion relies on this check and does not repeat it.
        if (targetPluginID == null)
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "queryVersionToPlugin()",
                    54000009,
                    0,
                    "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "NULL is specified for required parameters", "sdipprsc",
                    0,
                    0);
        }

        String version = null;
        // The version type selects which metadata name is read: VERSION_TYPE_MFD_LAYOUT reads
        // MFD_LayoutVersion, and VERSION_TYPE_ADMINTOOL_LAYOUT reads AdminTool_LayoutVersion. Any
        // other value is logged and rejected as SPECIFIED_FUNCTION_NOT_SUPPORTED.
        switch (versionType)
        {
            case PluginManagerCommonConstants.VERSION_TYPE_MFD_LAYOUT:
                version = queryUiLayoutVersion(targetPluginID,
                        "MFD_LayoutVersion");
                break;
            case PluginManagerCommonConstants.VERSION_TYPE_ADMINTOOL_LAYOUT:
                version = queryUiLayoutVersion(targetPluginID,
                        "AdminTool_LayoutVersion");
                break;
            default:
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "queryVersionToPlugin()",
                                54000009,
                                0,
                                "Unsupported verion type specified. Version type ["
                                        + versionType + "]");
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
        }

        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "queryVersionToPlugin()",
                0,
                0,
                "end");

        return version;
    }

    /**
     * Returns the plugin object of the given pluginID. returned plugin object is OutputPluginInterface.
     * 
     * @param plugID The plug-in ID for the plug-in.
     * 
     * @return The plug-in object of the given plugID, or null if there is none.
     */
    public Object getPluginInstance(String plugID)
            throws PluginManagerException
    {
        Object resultObj = null;
        // A null ID and an unknown ID both give null. The object returned is the same instance
        // held in the map.
        if (plugID != null && this.plugins.containsKey(plugID))
        {
            resultObj = this.plugins.get(plugID);
        }
        return resultObj;
    }

    /**
     * Queries UI layout version if specified.
     * 
     * @param plugID PluginID to retreive necessary information from.
     * @param layoutType Layout type. See below for valid types.
     *        1. "MFD_LayoutVersion"
     *        2. "AdminTool_LayoutVersion"
     * 
     * @return Version of the UI layout for the specified plugin for specified layout type.
     * 
     * @throws PluginManagerException Thrown when specified layout type does not exist in plug-in info xml, or when fatal error occurs.
     */
    private String queryUiLayoutVersion(String plugID, String layoutType)
            throws PluginManagerException
    {
        // plugID was already checked for null by the caller.
        SystemLog.writeDebug("",
                "sdipprsc",
                "JavaLayer.java",
                "queryUILayoutVersion()",
                0,
                0,
                "start");

        String version = null;
        try
        {
            // The version is read from the plug-in's UI metadata through PluginData, not from the
            // plug-in instance, so it does not depend on the plug-in being in the map.
            version = pluginData.getPluginUIMetadata(plugID, layoutType);
        }
        catch (PluginManagerUtilityException e)
        {
            // A missing entry is passed on as SPECIFIED_DATA_NOT_FOUND, and nothing is logged for
            // that case. Other utility failures are logged at debug level and become FATAL_ERROR
            // without codes.
            if (e.getType().equals(
                    PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND))
            {
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_DATA_NOT_FOUND);
            }

            SystemLog
                    .writeDebug("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "queryUILayoutVersion()",
                            54000013,
                            0,
                            "PluginManagerUtilityException generated while querying version. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR);
        }
        catch (Exception e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "queryUILayoutVersion()",
                            54000005,
                            0,
                            "An illegal exception generated while querying version. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }
        catch (Throwable e)
        {
            SystemLog
                    .writeError("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "queryUILayoutVersion()",
                            54000005,
                            0,
                            "A Throwable generated while querying version. Plug-in ID ["
                                    + plugID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 54000005, 0);
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "queryUILayoutVersion()",
                    0,
                    0,
                    "end");
        }

        return version;
    }

    /**
     * Returns true if a plug-in should be enumerated.
     * 
     * @param option Enumeration type. Specifies which set of plug-in information should be returned.
     * @param pluginID ID of the plug-in to check.
     * 
     * @return True if it should be enumerated, false if not.
     */
    private boolean shouldEnumerate(int option, String pluginID)
    {
        // Option 0, and any value other than 1, includes every plug-in. Only option 1 reads the
        // AdminConfigurable attribute.
        boolean result = true;

        switch (option)
        {
            case 0:
                result = true;
                break;
            case 1:
                // Plug-ins marked as not admin configurable are left out.
                Map atr = null;
                try
                {
                    // Failures of any kind while reading the attribute are ignored, so a plug-in
                    // whose info file lacks AdminConfigurable is still listed.
                    atr = pluginData
                            .getAttribute(pluginID,
                                    "AdminConfigurable");
                }
                catch (PluginManagerUtilityException e)
                {
                    atr = null;
                }
                catch (Exception e)
                {
                    atr = null;
                }
                catch (Throwable e)
                {
                    atr = null;
                }

                // Exclusion needs exactly one key equal to "false". For example, {"false":v}
                // excludes, while {"true":v}, {"FALSE":v} and {"false":a,"true":b} all include.
                if (atr != null
                        && atr.size() == 1
                        && atr
                                .containsKey("false"))
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Global initializatino of plug-ins.
     * 
     * @throws PluginManagerException Thrown if fatal error occurs.
     */
    private void initializeGlobal() throws PluginManagerException
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "initializeGlobal()",
                    0,
                    0,
                    "start");
        }

        // Each plug-in gets initialize(2). A false return or any exception removes it from the
        // map, so later requests for that ID fail as not found.
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            // result starts false, so an exception that skips the assignment still counts as a
            // failed initialization.
            boolean result = false;
            Object obj = iterator.next();
            String pluginID = (String) obj;
            try
            {
                OutputPluginInterface plugin = (OutputPluginInterface) plugins
                        .get(pluginID);
                result = plugin.initialize(2);
            }
            catch (PluginException e)
            {
                // Fails to initialize, remove.
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "initializeGlobal()",
                                    54000013,
                                    0,
                                    "The plug-in generated PluginException during initializeGlobal. Plug-in ID ["
                                            + pluginID + "]", e);
                }
                result = false;
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "initializeGlobal()",
                                54000005,
                                0,
                                "The plug-in generated an illegal exception during initializeGlobal. Plug-in ID ["
                                        + pluginID + "]", e);
                result = false;
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "initializeGlobal()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable during initializeGlobal. Plug-in ID ["
                                        + pluginID + "]", e);
                result = false;
            }

            if (result)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "initializeGlobal()",
                            0,
                            0,
                            "Successfully initialize(global) plugin. PluginID ["
                                    + pluginID + "]");
                }
            }
            else
            {
                // Removal goes through the iterator below. Calling plugins.remove while iterating
                // the key set would make the next call to next throw
                // ConcurrentModificationException.
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "initializeGlobal()",
                                    0,
                                    0,
                                    "Failed to initialize(global) plugin. Removing from available plug-in list. PluginID ["
                                            + pluginID + "]");
                }
                // Removes it.
                iterator.remove();
            }
        }

        try
        {
            // Registration happens after the loop, so the plugins map passed here already lacks
            // the plug-ins that failed global initialization. Only PluginException is caught
            // around it.
            PluginCommunication
                    .setAvailablePlugins(plugins,
                            PluginCommunication.TYPE_OUTPUT,
                            "OutputPluginManager");
        }
        catch (PluginException e)
        {
            // Registration failure is not fatal.
            SystemLog
                    .writeWarning("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "initializeGlobal()",
                            0,
                            "Failed to register plug-ins for inter-plugin communication.");
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "initializeGlobal()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Loads plug-ins and initializes them locally.
     * 
     * @throws PluginManagerException Thrown if fatal error occurs.
     */
    private void initializeLocal() throws PluginManagerException
    {
        // Order matters. The configuration is read first because loadPlugins and
        // getPluginContainer take keys from it. initDisplayNames runs after loadPlugins because
        // enumeratePlugins needs the new pluginData. Display names are stored before
        // initialize(1), so a plug-in removed below keeps its name entry until the next rewrite.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "initializeLocal()",
                    0,
                    0,
                    "start");
        }

        // Sets up the configuration.
        this.configuration = getGlobalConfiguration();

        // Loads plug-ins.
        this.loadPlugins();

        // Sets up display name (only for Admin Tool, but doesn't hurt).
        this.initDisplayNames();

        // Each loaded plug-in gets initialize(1). A false return or any exception removes it, so a
        // later GLOBAL_INIT only sees plug-ins that passed this step.
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            boolean result = false;
            Object obj = iterator.next();
            String pluginID = (String) obj;
            try
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "initializeLocal()",
                            0,
                            0,
                            "Initializing plug-in ["
                                    + pluginID + "]");
                }

                OutputPluginInterface plugin = (OutputPluginInterface) plugins
                        .get(pluginID);
                result = plugin.initialize(1);
            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "initializeLocal()",
                                    0,
                                    0,
                                    "The plug-in generated exception during initializeLocal. Plug-in ID ["
                                            + pluginID + "]", e);
                }
                result = false;
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "initializeLocal()",
                                54000005,
                                0,
                                "The plug-in generated an illegal exception during initializeLocal. Plug-in ID ["
                                        + pluginID + "]", e);
                result = false;
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "initializeLocal()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable during initializeLocal. Plug-in ID ["
                                        + pluginID + "]", e);
                result = false;
            }

            // On failure the entry is removed through the iterator, for the same reason as in
            // initializeGlobal.
            if (result)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("",
                            "sdipprsc",
                            "JavaLayer.java",
                            "initializeLocal()",
                            0,
                            0,
                            "Successfully initialize(local) plugin. PluginID ["
                                    + pluginID + "]");
                }
            }
            else
            {
                // Removes it from the list.
                iterator.remove();

                if (SystemLog.isDebugEnabled())
                {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "initializeLocal()",
                                    0,
                                    0,
                                    "Failed to initialize(local) plugin. Removing it from available plug-in list. ["
                                            + pluginID + "]");
                }
            }
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "initializeLocal()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Calls reloadLocal() of all output plugins
     * 
     * @throws PluginManagerException Thrown if fatal error occurs.
     */
    private void reloadLocal() throws PluginManagerException
    {
        // Unlike initializeLocal, this keeps the current plug-in instances. It re-reads the
        // configuration and display names, calls initialize(3) on each plug-in, and only logs a
        // failure, leaving the plug-in in the map.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog
                    .writeDebug("", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, "start");
        }

        // Re-reads the configuration
        this.configuration = getGlobalConfiguration();

        // Re-Sets up display name (only for Admin Tool, but doesn't hurt).
        this.initDisplayNames();

        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            boolean result = false;
            Object obj = iterator.next();
            String pluginID = (String) obj;
            try
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, 
                        "Performing reloadLocal. Plug-in ["
                                + pluginID + "]");
                }

                OutputPluginInterface plugin = (OutputPluginInterface) plugins
                    .get(pluginID);
                // A false return is handled like an exception: it is logged at debug level and the
                // loop goes on with the next plug-in.
                result = plugin.initialize(3);

            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 54000013, 0,
                        "The plug-in generated exception during reloadLocal. "
                          + "Plug-in ID ["+ pluginID + "]", e);
                }
                result = false;
            }
            catch (Exception e)
            {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 54000005, 0,
                    "The plug-in generated an illegal exception during reloadLocal. "
                    + "Plug-in ID ["+ pluginID + "]", e);
                result = false;
            }
            catch (Throwable e)
            {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 54000005, 0,
                    "The plug-in generated a Throwable during reloadLocal. " +
                    "Plug-in ID ["+ pluginID + "]", e);
                result = false;
            }

            if (result)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, 
                        "Successfully reloadLocal. PluginID [" + pluginID + "]");

                }
            }
            else
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, 
                        "Failed to reloadLocal. Plugin. [" + pluginID + "]");
                }
            }
        }  //while

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, "end");
        }
    }

    /**
     * Calls reloadGlobal() of all output plugins
     * 
     * @throws PluginManagerException Thrown if fatal error occurs.
     */
    private void reloadGlobal() throws PluginManagerException
    {
        // Calls initialize(4) on each plug-in without removing failures, then registers the same
        // map again for inter-plugin communication.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0, "start");
        }

        Iterator iterator = plugins.keySet().iterator();

        while (iterator.hasNext())
        {
            boolean result = false;
            Object obj = iterator.next();
            String pluginID = (String)obj;

            try
            {
                OutputPluginInterface plugin = (OutputPluginInterface)plugins.
                    get(pluginID);
                result = plugin.initialize(4);

            }
            catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 54000013, 0,
                            "The plug-in generated PluginException during reloadGlobal. " +
                            "Plug-in ID ["+ pluginID + "]", e);
                }
                result = false;
            }
            catch (Exception e)
            {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 54000005, 0,
                    "The plug-in generated an illegal exception during reloadGlobal. "
                    + "Plug-in ID ["+ pluginID + "]", e);
                result = false;
            }
            catch (Throwable e)
            {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 54000005, 0, 
                    "The plug-in generated a Throwable during reloadGlobal. "
                    + "Plug-in ID ["+ pluginID + "]", e);
                result = false;
            }

            if(result)
            {
                if(SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0,
                            "Successfully reloadGlobal plugin. PluginID ["+ pluginID + "]");
                }
            }
            else
            {
                if (SystemLog.isDebugEnabled())
                {
                    SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0,
                            "Failed to reloadGlobal. PluginID ["+ pluginID + "]");
                }
            }

        }

        // Every exception kind from registration is caught and logged, so a registration failure
        // does not stop the reload from finishing.
        try
        {
            PluginCommunication.setAvailablePlugins(plugins,
                    PluginCommunication.TYPE_OUTPUT, "OutputPluginManager");
        }
        catch (PluginException e)
        {
            // Registration failure is not fatal.
            SystemLog.writeWarning("", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0,
                    "Failed to register plug-ins for inter-plugin communication.");
        }
        catch(Exception e)
        {
            SystemLog.writeError("", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 54000005, 0,
                "Failed to register plug-ins for inter-plugin communication.", e);
            e.printStackTrace();
        }
        catch(Throwable e)
        {
            SystemLog.writeError("", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 54000005, 0,
                "Failed to register plug-ins for inter-plugin communication.", e);
        }
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0, "end");
        }
    }

    /**
     * Releases the output plug-in instances.
     */
    private void shutdownPlugins()
    {
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "shutdown()",
                    0,
                    0,
                    "start");
        }

        // Each plug-in's shutdown is called even if an earlier one failed, since every failure is
        // only logged.
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            try
            {
                OutputPluginInterface plugin = (OutputPluginInterface) plugins
                        .get(key);
                plugin.shutdown();
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "shutdown()",
                                54000005,
                                0,
                                "The plug-in generated an exception during shutdown. Plug-in ID ["
                                        + key + "]", e);
            }
            catch (Throwable e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "shutdown()",
                                54000005,
                                0,
                                "The plug-in generated a Throwable during shutdown. Plug-in ID ["
                                        + key + "]", e);
            }
        }

        // Releases the data.
        if (this.plugins != null)
        {
            // Clearing after the loop makes every later lookup report not found. The map field
            // itself is final and is refilled by the next loadPlugins.
            this.plugins.clear();
        }

        if (this.pluginContainer != null)
        {
            // The container is destroyed and dropped here, whereas loadPlugins only unloads an old
            // container before creating a new one.
            this.pluginContainer.destroy();
            this.pluginContainer = null;
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "unloadPlugin()",
                    0,
                    0,
                    "Output plug-ins unloaded");
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "shutdown()",
                    0,
                    0,
                    "end");
        }
    }

    /**
     * Loads the output plug-ins through the plug-in container.
     */
    private void loadPlugins()
    {
        // The container should have a list of available plug-ins.
        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "loadPlugin()",
                    0,
                    0,
                    "start");
        }

        // Removes all plug-in instances.
        plugins.clear();

        // Releases the plug-in container information if it's not null.
        if (this.pluginContainer != null)
        {
            // An earlier container is unloaded and replaced, so a repeated LOCAL_INIT starts from
            // an empty map and a fresh container.
            this.pluginContainer.unload();
            this.pluginContainer = null;
        }

        // Sets up the data.
        String rootFolder = System.getProperty("xgp.installPath");
        // The info-file root is the xgp.installPath system property joined with
        // PluginSDKForJava.base_home_folder. For example, "opt/xgp" and "plugins" give
        // "opt/xgp/plugins". The system property is required here, since its value is used
        // directly.
        String homeFolder = this.configuration
                .getString("PluginSDKForJava.base_home_folder");
        StringBuffer resultHomeFolder = new StringBuffer(rootFolder);
        if (!rootFolder.endsWith("/"))
        {
            resultHomeFolder.append("/");
        }
        resultHomeFolder.append(homeFolder);
        // pluginData is replaced before the container loads, so from now on the query methods read
        // the info files under this root.
        this.pluginData = new PluginData(resultHomeFolder.toString());

        // Loads the plug-ins.
        this.pluginContainer = getPluginContainer();
        // getPluginContainer returns null when the class name is missing or cannot be
        // instantiated. In that case no plug-in is loaded and the map stays empty.
        if (this.pluginContainer != null)
        {
            // The container is initialized with the file named by OutputManager.plugin_dicon_file
            // and then asked for its list of instances.
            this.pluginContainer
                    .initialize(this.configuration
                            .getString("OutputManager.plugin_dicon_file"));
            List list = pluginContainer.load();
            if (list != null)
            {
                Iterator iterator = list.iterator();
                while (iterator.hasNext())
                {
                    Object obj = iterator.next();
                    // Null list entries are skipped without a log. Entries that are not output
                    // plug-ins are logged with 54000008 and skipped.
                    if (obj != null)
                    {
                        if (obj instanceof OutputPluginInterface)
                        {
                            OutputPluginInterface plg = (OutputPluginInterface) obj;
                            String pluginID = null;
                            try
                            {
                                // getPluginID is called inside a try, so a plug-in that fails here
                                // is logged and left out instead of stopping the load.
                                pluginID = plg.getPluginID();
                            }
                            catch (Exception e)
                            {
                                SystemLog
                                        .writeError("",
                                                "sdipprsc",
                                                "JavaLayer.java",
                                                "loadPlugin()",
                                                54000008,
                                                0,
                                                "An exception generated while acquiring a plug-in ID.",
                                                e);
                                pluginID = null;
                            }

                            // A null or empty ID keeps the plug-in out of the map, because the map
                            // is keyed by ID.
                            if (pluginID == null
                                    || pluginID.compareTo("") == 0)
                            {
                                SystemLog
                                        .writeError("",
                                                "sdipprsc",
                                                "JavaLayer.java",
                                                "loadPlugin()",
                                                54000008,
                                                0,
                                                "A plug-in did not return plugin ID. Plug-in's classpath : ["
                                                        + obj.getClass()
                                                                .getName()
                                                        + "]");
                            }
                            else
                            {
                                // Puts the plug-in into the map under its plug-in ID.
                                plugins.put(pluginID, plg);
                                // The put above replaces any earlier plug-in with the same ID. If
                                // two plug-ins both return "p1", the later one in the container's
                                // list is kept.
                                if (SystemLog.isDebugEnabled())
                                {
                                    SystemLog
                                            .writeDebug("",
                                                    "sdipprsc",
                                                    "JavaLayer.java",
                                                    "loadPlugin()",
                                                    0,
                                                    0,
                                                    "Loaded plug-in : "
                                                            + pluginID);
                                }
                            }
                        }
                        else
                        {
                            SystemLog.writeError("",
                                    "sdipprsc",
                                    "JavaLayer.java",
                                    "loadPlugin()",
                                    54000008,
                                    0,
                                    "A plug-in is not an output plug-in. Plug-in's classpath : ["
                                            + obj.getClass().getName() + "]");
                        }
                    }
                }
            }
            else
            {
                SystemLog.writeError("",
                        "sdipprsc",
                        "JavaLayer.java",
                        "loadPlugin()",
                        54000009,
                        0,
                        "No available plugin.");
            }
        }
        else
        {
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "loadPlugin()",
                    54000009,
                    0,
                    "No available plugin.");
        }

        if (SystemLog.isDebugEnabled())
        {
            SystemLog.writeDebug("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "loadPlugin()",
                    0,
                    0,
                    "Finish loading output plug-ins");
        }
    }

    /**
     * Stores the display names of the plug-ins in the configuration database.
     */
    private void initDisplayNames()
    {
        /* This is mainly for Admin Tool. Adds the plugin's display name to the configuration database.
         */

        /* Removes the old data first.
         */
        String[] keys = this.configuration
                .getKeys("tmp.plugin.display_name.o*");
        // Each key returned for the display-name prefix is removed first, so names from an earlier
        // run do not linger. A failure on one key is logged, and the remaining keys are still
        // cleared.
        for (int i = 0; i < keys.length; i++)
        {
            try
            {
                this.configuration.clearProperty(keys[i]);
            }
            catch (Exception e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "initDisplayName()",
                                54000013,
                                "Failed to clear old display names from the configuration data base.");
            }
        }

        /* Gets plug-in names and puts it into the data source.
         */
        Map map = null;
        try
        {

            // Option 0 lists every loaded plug-in that has a display name, without the
            // AdminConfigurable filter. A failure leaves map null, and nothing is written.
            map = enumeratePlugins(0);
        }
        catch (PluginManagerException e)
        {
            // ignores
            map = null;
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "initDisplayName()",
                    54000013,
                    0,
                    "Failed to enumerate list of plug-ins.",
                    e);
        }
        catch (Throwable e)
        {
            map = null;
            SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "initDisplayName()",
                    54000013,
                    0,
                    "Failed to enumerate list of plug-ins.",
                    e);
        }

        if (map != null)
        {
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext())
            {
                // Puts the plug-in ID and the display name into the data source.
                String[] data = new String[2];
                // Each entry is stored as a two-element array: the plug-in ID at index 0 and its
                // display name at index 1.
                data[0] = (String) iterator.next();
                data[1] = (String) map.get(data[0]);

                if (null == data[1] || data[1].length() <= 0)
                {
                    // Plugin Info file should include the plugin name.
                    // Ignores this plug-in. (i.e. don't add it to the list.)
                }
                else
                {
                    // Keys are built from the current time in milliseconds. If that key exists,
                    // the next number is tried, up to 100 in total. For example, at time 5000 with
                    // o5000 and o5001 taken, the entry goes to o5002. If all 100 are taken, the
                    // name is not stored and nothing is logged.
                    long keyID = System.currentTimeMillis();

                    // Looks for an unused key, trying up to 100 consecutive IDs.
                    for (int i = 0; i < 100; i++)
                    {
                        String key = "tmp.plugin.display_name.o"
                                + String.valueOf(keyID);
                        if (!this.configuration.containsKey(key))
                        {
                            try
                            {
                                this.configuration
                                        .setStringArray(key, data);
                            }
                            catch (Exception e)
                            {
                                SystemLog
                                        .writeError("",
                                                "sdipprsc",
                                                "JavaLayer.java",
                                                "initDisplayName()",
                                                54000013,
                                                0,
                                                "Failed to write plug-in name to the configuration data base. Exception detail.",
                                                e);
                            }
                            // The loop ends after the first free key even when the write failed,
                            // so a failed write is not retried under another key.
                            break;
                        }
                        keyID++;
                    }
                }
            }
        }
    }

    /**
     * Creates and returns the plugin container.
     * 
     * @return (A reference to) plugin container, or null if it cannot be created.
     */
    private PluginContainer getPluginContainer()
    {
        // Acquires the right class for container.
        PluginContainer retVal = null;
        // The container class comes from OutputManager.plugin_container and is created by
        // reflection through its public no-argument constructor. A missing key, or a class that
        // cannot be found, accessed or instantiated, gives null.
        String containerClass = this.configuration
                .getString("OutputManager.plugin_container");

        if (containerClass != null)
        {
            // Creates the new instance.
            try
            {
                retVal = (PluginContainer) Class.forName(containerClass)
                        .newInstance();
            }
            catch (InstantiationException e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getPluginContainer()",
                                54000009,
                                0,
                                "InstantiationException generated.",
                                e);
                retVal = null;
            }
            catch (IllegalAccessException e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getPluginContainer()",
                                54000009,
                                0,
                                "IllegalAccessException generated.",
                                e);
                retVal = null;
            }
            catch (ClassNotFoundException e)
            {
                SystemLog
                        .writeError("",
                                "sdipprsc",
                                "JavaLayer.java",
                                "getPluginContainer()",
                                54000009,
                                0,
                                "ClassNotFoundException generated.",
                                e);
                retVal = null;
            }
        }

        return retVal;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // /
    // / Helpers
    // /
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Build error message for logs. (Message + stack trace information)
     * 
     * @param message Text message to append.
     * @param t Throwable object to convert to text.
     * 
     * @return Converted message.
     */
    private static String buildMessageWithStackTrace(String message, Throwable t)
    {
        String result = null;

        // Example: message "X" and an exception give "X Throwable detail : " followed by the text
        // printed by printStackTrace, so the whole trace ends up inside one log message.
        StringBuffer buf = new StringBuffer(message);
        buf.append(" Throwable detail : ");
        StringWriter strWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(strWriter);
        t.printStackTrace(printWriter);
        buf.append(strWriter.toString());

        result = buf.toString();

        return result;
    }

    /**
     * Acquires (a reference to) the global configuration from DI-Container.
     * 
     * @return (A reference to) the global configuration.
     */
    private static GlobalConfiguration getGlobalConfiguration()
    {
        // Looks the configuration up by the name "GlobalConfiguration" from InstanceProvider on
        // each call. initializeLocal and reloadLocal store the result in the configuration field.
        return (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
    }

}
