/*
 * Routes filter plug-in requests to a list of platform dependent layers (PDLs) and merges their
 * answers. Lifecycle messages arriving through recvMessage build that list (LOCAL_INIT loads
 * layers from a configured container), prune it (GLOBAL_INIT) and empty it (SHUTDOWN). Per-plug-in
 * calls such as getUI, execute and uiEvent locate the first layer whose containsPlugin accepts the
 * ID and delegate to it, turning unexpected throwables from the layer into PluginManagerException.
 * Enumeration, session notices, sync export and import, and maintenance visit every layer in list
 * order. The shared state is the layer list, the container that produced it and the maintenance
 * status.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.filter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.ZipUtility;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ParameterData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;
import jp.co.velralio.xgp.sdip.plugin.manager.common.DataSynchronizer;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.common.SessionReceiver;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;

/**
 * One object serves several interfaces, so plug-in lookup, maintenance, data synchronization and
 * session hooks all work on the same layer list. setGlobalConfig has to run before LOCAL_INIT
 * arrives, because localInit and getPluginContainer read the configuration without checking it for
 * null. The position of each layer in the list sets precedence: the earlier layer wins both in ID
 * lookup and when enumeration finds duplicate IDs.
 */
public class FilterPluginManager
    implements
        Maintenance,
        MessageReceiver,
        PluginHandler,
        DataSynchronizer,
        SessionReceiver,
        FilterPluginManagement 
{   
    /**
     * グローバルコンフィグ
     */
    private GlobalConfiguration globalConfig = null;
    
    /**
     * PDLの集合
     */
    private final List layers = new ArrayList();
    
    /**
     * プラグインコンテナ
     */
    private PluginContainer container = null;
    
    /**
     * 状態保持用
     */
    private int status = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;
    
    /**
     * globalConfigの設定
     * @param globalConfig グローバルコンフィグ
     */
    public void setGlobalConfig(GlobalConfiguration globalConfig) {
        // The stored configuration is read only when localInit runs, for
        // FilterManager.pdl_container and FilterManager.pdl_dicon_file. Replacing it later has no
        // effect on the loaded layers until the next LOCAL_INIT.
        this.globalConfig = globalConfig;
    }

    /**
     * The sender argument is not stored. No member of this class sends on the bus; lifecycle
     * messages reach it through recvMessage.
     */
    public void setMessageBus(MessageSender sender) {
    }

    /**
     * PACKAGE_NAME and CLASS_NAME are the second and third arguments of every SystemLog call in
     * this class and tag each log line with this component.
     */
    private static final String PACKAGE_NAME = "sdipprsc";
    private static final String CLASS_NAME  = "FilterPluginManager.java";
    
    /**
     * Uses option 1, which the two-argument form handles exactly like option 0. Only non-empty
     * String IDs with String display names are kept, and the first layer to report an ID wins.
     */
    public Map enumeratePlugins() throws PluginManagerException {
        return enumeratePlugins(1);
    }

    /**
     * Asks each layer in list order for its plug-ins and merges the maps into one result. Option 0
     * or 1 validates each entry and keeps the first of any duplicate IDs. Option 2 copies each
     * layer's map as returned, so a later layer overwrites an earlier value for the same key. Any
     * other option throws INVALID_PARAMETER. A layer that throws is logged and contributes
     * nothing, and enumeration goes on with the next layer.
     */
    public Map enumeratePlugins(int option) throws PluginManagerException {

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "enumeratePlugins()", 0, 0, "start");
        }
        
        // The TreeMap orders the result by key, whatever the layer order. Example in mode 1:
        // layers returning {b=B} and then {a=A, b=X} give {a=A, b=B}, plus a warning for b.
        Map result = new TreeMap();
        
        // レイヤーごとにプラグイン取得
        PlatformDependentLayer[] pdl =
            (PlatformDependentLayer[]) layers.toArray(new PlatformDependentLayer[0]);
        // Loops over an array copy of layers taken just above rather than the list itself. Each
        // layer is called with the raw option before the switch below checks it, so a layer can
        // receive an option value that this method then rejects.
        for (int index = 0; index < pdl.length; index++) {
            Map tmp = null;
            // tmp stays null when the layer throws, and the switch below then skips that layer in
            // every mode.
            try {
                tmp = pdl[index].enumeratePlugins(option);
            } catch (PluginManagerException pmex) {
                // A PluginManagerException from a layer is recorded only when debug logging is on,
                // and then through writeError. The Exception and Throwable branches below log
                // unconditionally.
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "enumeratePlugins()", 53000013, 0,
                        "PDL ["
                            + pdl[index].getClass().getName()
                            + "] throw PluginManagerException while enumerating"
                            + " filter plug-ins. Continue enumeration.",
                        pmex);
                }
            } catch (Exception ex) {
                // An exception of any other type, or an Error, does not stop enumeration either.
                // It is logged with code 53000005 and the loop moves on to the next layer.
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "enumeratePlugins()", 53000005, 0,
                    "PDL ["
                        + pdl[index].getClass().getName()
                        + "] throw exception other than PluginManagerException"
                        + " while enumerating"
                        + " filter plug-ins. Continue enumeration.",
                    ex);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "enumeratePlugins()", 53000005, 0,
                    "PDL ["
                        + pdl[index].getClass().getName()
                        + "] throw Throwable"
                        + " while enumerating"
                        + " filter plug-ins. Continue enumeration.",
                    t);
            }
            
            // The option is checked inside the loop, after the current layer has already been
            // asked. With no layers loaded the loop body never runs, so an unknown option then
            // returns an empty map instead of throwing.
            switch (option) {
            case 0 :
                // fall through
            case 1 :
                // 正常に処理されたらリストに格納
                if (tmp != null) {

                    // プラグインIDのIteratorを取得
                    Iterator keys = tmp.keySet().iterator();

                    // idに重複していないか確認
                    while (keys.hasNext()) {
                        // Each entry passes three checks in turn: the key is a non-null, non-empty
                        // String; the value is a non-null String; the key is not yet in result.
                        // Failing either of the first two logs an error and drops the entry, while
                        // a duplicate logs a warning. Example: {""=x} fails the first check and
                        // {p1=5} with an Integer value fails the second.
                        Object key = null;
                        // compareTo("") != 0 is what excludes the empty ID. An ID made only of
                        // spaces still passes.
                        if ((key = keys.next()) != null
                                && key instanceof String
                                && ((String) key).compareTo("") != 0) {
                            Object value = null;
                            if ((value = tmp.get(key)) != null
                                    && value instanceof String) {
                                // This containsKey test makes the first layer in list order win,
                                // and the earlier layer's display name is kept for the whole call.
                                if (!result.containsKey((String) key)) {
                                    result.put((String) key, (String) value);
                                } else {
                                    // A duplicate is only a warning, not an error. The later
                                    // layer's plug-in stays invisible to enumeration, and
                                    // getManagingLayer also resolves that ID to the earlier layer.
                                    SystemLog.writeWarning("", PACKAGE_NAME,
                                        CLASS_NAME, "enumeratePlugins()",
                                        53000014, 0,
                                        "Same plug-in ID already exist."
                                            + " Plug-in ID ["
                                            + (String) key
                                            + "]");
                                }
                            } else {
                                // A key that passed the first check but whose value is null or not
                                // a String is dropped here with an error.
                                SystemLog.writeError("", PACKAGE_NAME,
                                    CLASS_NAME, "enumeratePlugins()", 53000014,
                                    0,
                                    "In appropriate display name."
                                        + " Plug-in ID ["
                                        + (String) key
                                        + "]");
                            }
                        } else {
                            // Reached for a null key, a non-String key or the empty string. The
                            // message cannot include the key because it may not be a String.
                            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                                "enumeratePlugins()", 53000014, 0,
                                "In appropriate plug-in ID found."
                                    + " A plug-in ID must be nonempty unique"
                                    + " String.");
                        }
                    }
                }
                break;
                
            // Mode 2 does no validation. Each layer's entries are merged with putAll exactly as
            // returned, and a later layer replaces an earlier entry with an equal key.
            // getPluginInstances uses this mode.
            case 2 :
                if (tmp != null) {
                    result.putAll(tmp);
                }
                break;
                
            default :
                // The option is the same on every pass, so an unrecognised value throws on the
                // first layer's pass, after that layer has already been asked with it.
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "enumeratePlugins()", 53000014, 0,
                    "Unknown enumeration mode specified."
                        + " Specified option ["
                        + option
                        + "]");
                throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER);
            }
        }
        
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "enumeratePlugins()", 0, 0, "end");
        }

        // The result is never null: with no layers, or with every layer failing, it is an empty
        // map.
        return result;
    }

    /**
     * Finds the layer that owns pluginID and returns that layer's attribute map unchanged, even
     * when the layer returns null. Both arguments are required.
     */
    public Map getPluginAttribute(
        String pluginID, String attributeName) throws PluginManagerException {

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getPluginAttribute()", 0, 0, "start");
        }

        // NULL確認
        if (pluginID == null || attributeName == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getPluginAttribute()", 53000009, 0,
                "null is specified for required parameters.");
            // Null input is rejected before any layer is consulted.
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        // 担当レイヤーの検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        // getManagingLayer returns the first layer in list order whose containsPlugin accepts the
        // ID, or null. A null means no layer owns the plug-in, which ends in
        // SPECIFIED_PLUGIN_NOT_FOUND below.
        Map result = null;

        // 担当レイヤーに属性の取得を依頼
        if (pdl != null) {
            // A PluginManagerException from the layer is rethrown as is, so its type reaches the
            // caller. Any other Exception or Throwable, Errors included, is logged and replaced by
            // FATAL_ERROR. The same three-way translation appears in both getUI forms,
            // getInitialParameters, execute, uiEvent, getConfirmationText, getUILanguage and
            // queryVersionToPlugin.
            try {
                result = pdl.getPluginAttribute(pluginID, attributeName);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "getPluginAttribute()", 53000013, 0,
                        "An exception generated while retreiving plug-in"
                            + " attribute. Plug-in ID ["
                            + pluginID
                            + "].",
                        pmex);
                }
                // The layer's exception is logged only at debug level, because the caller receives
                // it unchanged and can report it itself.
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getPluginAttribute()", 53000005, 0,
                    "An exception generated while retreiving plug-in"
                        + " attribute. Plug-in ID ["
                        + pluginID
                        + "].",
                    ex);
                // The original exception is kept only in the log. The new exception carries
                // FATAL_ERROR and code 53000005, not the cause.
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getPluginAttribute()", 53000005, 0,
                    "A Throwable generated while retreiving plug-in attribute."
                        + " Plug-in ID ["
                        + pluginID
                        + "].",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
        } else {
            // The not-found case is logged with code 53000015, but the exception thrown carries
            // 53000021. Every delegating method in this class uses the same pair.
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getPluginAttribute()", 53000015, 0,
                "Specified plugin not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getPluginAttribute()", 0, 0, "end");
        }
        // Reached only when a layer was found and returned without throwing.
        return result;
    }

    
    /**
     * Fetches a plug-in's UI document from the layer that owns it. Only pluginID is checked, so
     * contexts may be null and is passed through unchanged.
     */
    public Document getUI(String pluginID, String contexts)
        throws PluginManagerException {

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getUI", 0, 0, "start");
        }

        // 引数検査
        if (pluginID == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getUI", 53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        // 担当レイヤーの検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        // Same lookup as the other delegating methods: the first layer in list order that claims
        // the ID, or null.
        Document result = null;

        // 担当レイヤーに処理を依頼
        if (pdl != null) {
            try {
                result = pdl.getUI(pluginID, contexts);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "getUI", 53000013, 0,
                        "An exception generated while retreiving plug-in"
                            + " UI. Plug-in ID ["
                            + pluginID
                            + "]",
                        pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getUI", 53000005, 0,
                    "An exception generated while retreiving plug-in"
                        + " UI. Plug-in ID ["
                        + pluginID
                        + "]",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getUI", 53000005, 0,
                    "A throwable generated while retreiving plug-in UI."
                        + " Plug-in ID ["
                        + pluginID
                        + "]",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
            
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "getUI", 0, 0, "end");
            }
            // The layer's document is returned as is, so a null from the layer becomes a null
            // here. execute, by contrast, rejects a null result.
            return result;
        } else {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getUI", 53000015, 0,
                "Specified plugin not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }
    }

    /**
     * Extended UI request. All nine arguments go unchanged to the owning layer's matching getUI
     * overload, and only pluginID is null-checked, so null locale, maps, subject or
     * confirmPluginId are left to the layer.
     */
    public UIData getUI(
        String pluginID, String contexts,
        String contentId,
        String locale, Map paramData, Map contextData, Map globalData,
        Subject subject, String confirmPluginId) 
        throws PluginManagerException {

        // Unlike the end line, this start line is written without checking isDebugEnabled, which
        // leaves the filtering to SystemLog.
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getUI", 0, 0, "start");

        // 引数検査(プラグインIDのみNULLチェックを行う)
        if (pluginID == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getUI", 53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        // 担当レイヤーの検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        UIData result = null;

        // 担当レイヤーに処理を依頼
        if (pdl != null) {
            try {
                // The call returns UIData rather than a Document, and the layer receives the same
                // nine values in the same order.
                result = pdl.getUI(pluginID,
                                   contexts,
                                   contentId,
                                   locale,
                                   paramData,
                                   contextData,
                                   globalData,
                                   subject,
                                   confirmPluginId);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "getUI", 53000013, 0,
                        "An exception generated while retreiving plug-in"
                            + " UI. Plug-in ID ["
                            + pluginID
                            + "]",
                        pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getUI", 53000005, 0,
                    "An exception generated while retreiving plug-in"
                        + " UI. Plug-in ID ["
                        + pluginID
                        + "]",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getUI", 53000005, 0,
                    "A throwable generated while retreiving plug-in UI."
                        + " Plug-in ID ["
                        + pluginID
                        + "]",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
            
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "getUI", 0, 0, "end");
            }
            // A null UIData from the layer is returned unchanged.
            return result;
        } else {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getUI", 53000015, 0,
                "Specified plugin not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }
    }

    /**
     * Gets a plug-in's initial ParameterData from the layer that owns it, passing paramData and
     * globalData through unchanged. Only pluginID is required, and a null result from the layer is
     * returned as is.
     */
    public ParameterData getInitialParameters(String pluginID,
            Map paramData, Map globalData)
            throws PluginManagerException {

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getInitialParameters", 0, 0, "start");

        // 引数検査
        if (pluginID == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getInitialParameters", 53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        // 担当レイヤーの検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        ParameterData result = null;

        // 担当レイヤーに処理を依頼
        if (pdl != null) {
            try {
                // Both maps are forwarded even when null, since only the plug-in ID was checked
                // above.
                result = pdl.getInitialParameters(pluginID,
                                       paramData,
                                       globalData);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "getInitialParameters", 53000013, 0,
                        "An exception generated while retreiving initial"
                            + " parameters. Plug-in ID ["
                            + pluginID
                            + "]",
                        pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getInitialParameters", 53000005, 0,
                    "An exception generated while retreiving initial"
                        + " parameters. Plug-in ID ["
                        + pluginID
                        + "]",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getInitialParameters", 53000005, 0,
                    "A throwable generated while retreiving initial"
                        + " parameters. Plug-in ID ["
                        + pluginID
                        + "]",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
            
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "getInitialParameters", 0, 0, "end");
            }
            return result;
        } else {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getInitialParameters", 53000015, 0,
                "Specified plugin not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }
    }

    /**
     * Runs a filter plug-in on a document. pluginID, doc and paramData are required, subject may
     * be null, and flags are passed through without interpretation. A null ProcessResult counts as
     * an error here, so a normal return is never null.
     */
    public ProcessResult execute(String pluginID,
                                 DocumentHandler doc,
                                 Map paramData,
                                 Map contextData,
                                 Subject subject,
                                 int flags) throws PluginManagerException {

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "execute()", 0, 0, "start");
        }

        // NULLチェック
        if (pluginID == null
                || doc == null
                || paramData == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "execute()", 53000009, 0,
                "null specified for required parameter.");
            // contextData and subject are not part of this check. Missing any of the three
            // required values fails before a layer is looked up.
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        // 担当レイヤーを取得
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        ProcessResult result = null;

        // 担当レイヤーに処理を依頼(コンテキストデータは渡さない)
        if (pdl != null) {
            try {
                result = pdl.execute(pluginID, doc, paramData, null, subject, flags);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "execute()", 53000013, 0,
                        "An exception generated while executing plugin ["
                            + pluginID
                            + "].",
                        pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "execute()", 53000005, 0,
                    "An exception generated while executing plugin ["
                        + pluginID
                        + "].",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "execute()", 53000005, 0,
                    "A throwable generated while executing plugin ["
                        + pluginID
                        + "].",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
            
            // A layer that returns null is reported as INVALID_RETURN_VALUE with code 53000008.
            // This keeps it separate from a failure thrown by the layer, which becomes
            // FATAL_ERROR.
            if (result == null) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "execute()", 53000008, 0,
                    "The plug-in did not return result. Result object is null."
                        + " Plug-in ID ["
                        + pluginID
                        + "]");
                throw new PluginManagerException(
                    ExceptionType.INVALID_RETURN_VALUE, PACKAGE_NAME, 53000008,
                    0);
            }
        } else {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "execute()", 53000015, 0,
                "Specified plug-in not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "execute()", 0, 0, "end");
        }
        return result;
    }

    /**
     * メッセージを受信した場合に呼び出される 現在はSTART_SERVICE,STOP_SERVICEは無視する
     * 
     * @param message
     */
    public void recvMessage(String message) {
        
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "recvMessage()", 0, 0, "start Received message ["
                + message +
                "]");
        }                                

        // Matching uses exact, case-sensitive equals with the literal on the left, so a null
        // message falls through every branch. Any unrecognised string is ignored, just like
        // START_SERVICE and STOP_SERVICE. LOCAL_INIT has to come before GLOBAL_INIT, RELOAD,
        // RELOAD_LOCAL and MAINTENANCE, because those only walk the list that localInit fills.
        if ("START_SERVICE".equals(message)
            || "STOP_SERVICE".equals(message)) {
            ;
        } else if ("LOCAL_INIT".equals(message)) {
            // ローカルの初期化処理
            localInit();
        } else if ("GLOBAL_INIT".equals(message)) {
            // グローバルの初期化処理
            globalInit();
        } else if ("SHUTDOWN".equals(message)) {
            // シャットダウン処理
            shutdown();
        } else if ("MAINTENANCE".equals(message)) {
            // メンテナンス処理(バックアップ、リストア、データ初期化）準備
            prepareForMaintenance();
        } else if ("RELOAD".equals(message)) {
            // グローバルの再読み込み
            reloadGlobal();
        } else if ("RELOAD_LOCAL".equals(message)) {
            // ローカルの再読み込み
            reloadLocal();
        }

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "recvMessage()", 0, 0, "end");
        }                                
    }
    
    /**
     * Sends a UI event to the owning layer and returns its EventResult, which may be null. Every
     * String and Map argument is required, a stricter check than getUI makes; subject and
     * confirmPluginId may be null.
     */
    public EventResult uiEvent(String pluginID,
                               String contexts,
                               String contentId,
                               String locale,
                               Map paramData,
                               Map contextData,
                               Map globalData,
                               Subject subject,
                               String confirmPluginId) throws PluginManagerException {
        
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "uiEvent()", 0, 0, "start"
                + " Parameters: pluginID ["
                + pluginID
                + "] screenID:["
                + contexts
                + "] partsID:["
                + contentId
                + "] eventID:["
                + locale
                + "]");                          
        }
        
        // 引数検査
        if (pluginID == null || contexts == null || contentId == null
                || locale == null || paramData == null || contextData == null
                || globalData == null) {
            // Any of the seven required values being null rejects the call before a layer is
            // looked up.
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "uiEvent()", 53000009, 0,
                "NULL is specified for required parameters.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        //担当レイヤーを検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        EventResult result = null;
        
        //担当レイヤーに処理を依頼
        if (pdl != null) {
            try {
                // The arguments reach the layer in the same order and unchanged.
                result = pdl.uiEvent(pluginID,
                                   contexts,
                                   contentId,
                                   locale,
                                   paramData,
                                   contextData,
                                   globalData,
                                   subject,
                                   confirmPluginId);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "uiEvent()", 53000013, 0,
                        "PluginManagerException generated while processing UI"
                            + " Event. Plug-in ID ["
                            + pluginID
                            + "]",
                        pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "uiEvent()", 53000005, 0,
                    "An exception generated while processing UI"
                        + " Event. Plug-in ID ["
                        + pluginID
                        + "]",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "uiEvent()", 53000005, 0,
                    "A throwable generated while processing UI"
                        + " Event. Plug-in ID ["
                        + pluginID
                        + "]",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
            
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "uiEvent()", 0, 0, "end");
            }
            return result;
        } else {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "uiEvent()", 53000015, 0,
                "Specified plug-in not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }
    }
        
    /**
     * Asks the owning layer for confirmation text built from paramData and the success and failure
     * counts. The counts, subject and hint are passed through unchecked, so negative counts or a
     * null hint are left to the layer. A null String from the layer is returned as is.
     */
    public String getConfirmationText(String pluginID, Map paramData,
                                      int numSuccess, int numFailure,
                                      Subject subject, String hint) 
        throws PluginManagerException {

    if (SystemLog.isDebugEnabled()) {
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "getConfirmationText()", 0, 0, "start");
    }
    
    // 引数検査
    if (pluginID == null
        || paramData == null) {
        SystemLog.writeError(
            "", PACKAGE_NAME, CLASS_NAME, 
            "getConfirmationText()", 
            53000009,
            0, 
            "NULL is specified for required parameters.");
        throw new PluginManagerException(ExceptionType.INVALID_PARAMETER, 
            PACKAGE_NAME, 53000009, 0); 
    }
    
    //担当レイヤーを検索
    PlatformDependentLayer pdl = getManagingLayer(pluginID);
    String result = null;
    
    //担当レイヤーに処理を依頼
    if (pdl != null) {
        try {
            // The counts are plain ints and are forwarded without any range check.
            result = pdl.getConfirmationText(pluginID, paramData, 
                numSuccess, numFailure, subject, hint);
        } catch (PluginManagerException pmex) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "getConfirmationText()", 53000013, 0,
                    "PluginManagerException generated while retreiving confirmation"
                        + " text. Plug-in ID ["
                        + pluginID
                        + "]",
                    pmex);
            }
            throw pmex;
        } catch (Exception ex) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getConfirmationText()", 53000005, 0,
                "An exception generated while retreiving confirmation"
                    + " text. Plug-in ID ["
                    + pluginID
                    + "]",
                ex);
            throw new PluginManagerException(
                ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
        } catch (Throwable t) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getConfirmationText()", 53000005, 0,
                "A throwable generated while retreiving confirmation"
                    + " text. Plug-in ID ["
                    + pluginID
                    + "]",
                t);
            throw new PluginManagerException(
                ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
        }
        
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getConfirmationText()", 0, 0, "end");
        }
        return result;
    } else {
        SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
            "getConfirmationText()", 53000015, 0,
            "Specified plug-in not found. Plug-in ID ["
                + pluginID
                + "]");
        throw new PluginManagerException(
            ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
            53000021, 0);
        }
    }
    
    /**
     * Returns the owning layer's language document for the given locale. locale may be null, and
     * it appears in every failure log line to show which language was requested.
     */
    public Document getUILanguage(String pluginID,
                                  String locale) throws PluginManagerException {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "getUILanguage()", 0, 0, "start");
        }
        if (pluginID == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getUILanguage()", 53000009, 0,
                "NULL is specified for required parameters.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }
        //担当レイヤーを検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        Document result = null;
        
        //担当レイヤーに処理を依頼
        if (pdl != null) {
            try {
                // A null Document from the layer is returned without complaint.
                result = pdl.getUILanguage(pluginID, locale);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "getUILanguage()", 53000013, 0,
                        "PluginManagerException generated while retreiving plug-in UI"
                            + " language XML. Plug-in ID ["
                            + pluginID
                            + "]"
                            + " Specified language ["
                            + locale
                            + "]",
                        pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getUILanguage()", 53000005, 0,
                    "An exception generated while retreiving plug-in UI"
                        + " language XML. Plug-in ID ["
                        + pluginID
                        + "]"
                        + " Specified language ["
                        + locale
                        + "]",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getUILanguage()", 53000005, 0,
                    "A throwable generated while retreiving plug-in UI"
                        + " language XML. Plug-in ID ["
                        + pluginID
                        + "]"
                        + " Specified language ["
                        + locale
                        + "]",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }
            
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "getUILanguage()", 0, 0, "end");
            }
            return result;
        } else {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "getUILanguage()", 53000015, 0,
                "Specified plug-in not found. Plug-in ID ["
                    + pluginID
                    + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }
    }

    /**
     * Entry point for maintenance. Backup is handled inline, while restore, initialize and
     * recovery go to the private helpers. A null params map is rejected with PARAMETER_ERROR
     * before status changes. After that, status moves to PROCESSING, then to COMPLETE on a normal
     * return or to ERROR when anything is thrown. Every inner failure is logged and rethrown as a
     * COMPONENT_ERROR MaintenanceException. An unknown type does nothing and still ends in
     * COMPLETE.
     */
    public void execute(int type, Map params) throws MaintenanceException {

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "Maintenance#execute()", 0, 0, "start maintenance");
        }

        // 引数検査
        if (params == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "Maintenance#execute()()", 53000009, 0,
                "NULL is specified for required parameters. (Maintenance)");
            throw new MaintenanceException(
                MaintenanceExceptionType.PARAMETER_ERROR,
                "No parameter specified.");
        }

        // Set only after the argument check, so a call with null params leaves the earlier status
        // untouched, for example IDLE from prepareForMaintenance.
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;
        try {
            // 処理分岐
            if (type == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {

                // 引数の受け取り
                if (!params
                    .containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceBackup()", 53000009, 0,
                        "Required parameter not found.");
                    throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER, PACKAGE_NAME,
                        53000009, 0);
                }
                // The path entry must be present and map to a non-null String. A value of another
                // type fails this cast with ClassCastException, which the outer catch turns into
                // COMPONENT_ERROR.
                String dest =
                    (String) params
                        .get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
                if (dest == null) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceBackup()", 53000009, 0,
                        "Required parameter not found.");
                    throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER, PACKAGE_NAME,
                        53000009, 0);
                }

                // 一時ディレクトリの作成
                String destPath = getDataFolderPath();
                // destPath is a new timestamped work folder from getDataFolderPath. The layers
                // write into its FilterPlugins subfolder, and later the whole timestamped folder
                // is zipped and deleted. Example: with xgp.dataPath D, destBuf becomes
                // D/FilterPluginManager/<getUTC value>/FilterPlugins/.
                StringBuffer destBuf = new StringBuffer(destPath);
                // getDataFolderPath returns a path that already ends with a slash, so for that
                // value this branch adds nothing.
                if (!destPath.endsWith("/")) {
                    destBuf.append("/");
                }
                destBuf.append("FilterPlugins").append("/");
                File destDir = new File(destBuf.toString());
                // mkdirs also creates the missing timestamped parent. If it fails, whatever was
                // created under destPath is removed before FATAL_ERROR is thrown, and deletion
                // errors are swallowed so they cannot hide the original failure.
                if (!destDir.isDirectory()) {
                    // 見つからなかった場合作成を試みる
                    if (destDir.mkdirs() == false) {
                        SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                            "maintenanceBackup()", 53000009, 0,
                            "Failed to create temporary folder for backup.");
                        // 一時ディレクトリの削除
                        try {
                            FileUtils.deleteDirectory(new File(destPath));
                        } catch (IOException e) {
                            // 本処理とは関係ないのでエラーは無視
                        }
                        throw new PluginManagerException(
                            ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000009,
                            0);
                    }
                }

                // Every layer receives this same map, holding one backupFolder entry that names
                // the FilterPlugins folder. Because the map is shared, anything a layer puts into
                // it would be visible to the layers after it.
                Map maintenanceParams = new HashMap();
                maintenanceParams.put(
                    "backupFolder", destBuf.toString());
                PlatformDependentLayer pdl;
                Iterator layerIt = layers.iterator();
                // Layers back up in list order, and the first failure stops the loop. The work
                // folder is deleted and the error propagates, so no archive is written and later
                // layers are not asked. A PluginManagerException keeps its own type; anything else
                // becomes UNEXPECTED_EXCEPTION.
                while (layerIt.hasNext()) {
                    pdl = (PlatformDependentLayer) layerIt.next();
                    try {
                        pdl.maintenanceBackup(maintenanceParams);
                    } catch (PluginManagerException pmex) {
                        if (SystemLog.isDebugEnabled()) {
                            SystemLog.writeDebug("", PACKAGE_NAME,
                                CLASS_NAME, "maintenanceBackup()", 53000013,
                                0,
                                "PluginManagerException generated during"
                                    + " maintenance. PDL classpath ["
                                    + pdl.getClass().getName()
                                    + "]",
                                pmex);
                        }
                        // 一時ディレクトリの削除
                        try {
                            FileUtils.deleteDirectory(new File(destPath));
                        } catch (IOException e) {
                            // 本処理とは関係ないのでエラーは無視
                        }
                        // Deletion happens before the rethrow, so a failed backup leaves no work
                        // folder behind for the next run.
                        throw pmex;
                    } catch (Exception ex) {
                        SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                            "maintenanceBackup()", 53000005, 0,
                            "An exception generated during maintenance."
                                + " PDL classpath ["
                                + pdl.getClass().getName()
                                + "]",
                            ex);
                        // 一時ディレクトリの削除
                        try {
                            FileUtils.deleteDirectory(new File(destPath));
                        } catch (IOException e) {
                            // 本処理とは関係ないのでエラーは無視
                        }
                        throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION, PACKAGE_NAME,
                            53000005, 0);
                    } catch (Throwable t) {
                        SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                            "maintenanceBackup()", 53000005, 0,
                            "A Throwable generated during maintenance."
                                + " PDL classpath ["
                                + pdl.getClass().getName()
                                + "]",
                            t);
                        // 一時ディレクトリの削除
                        try {
                            FileUtils.deleteDirectory(new File(destPath));
                        } catch (IOException e) {
                            // 本処理とは関係ないのでエラーは無視
                        }
                        throw new PluginManagerException(
                            ExceptionType.UNEXPECTED_EXCEPTION, PACKAGE_NAME,
                            53000005, 0);
                    }
                }

                try {
                    // Zips the timestamped folder into the caller's path. NullPointerException and
                    // ZipException become INVALID_PARAMETER. Any other exception from makeZip
                    // reaches the outer catch, and the finally block removes the work folder
                    // either way.
                    ZipUtility.makeZip(destPath, dest, true);
                } catch (NullPointerException npe) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceBackup()", 53000013, 0,
                        "NullPointerException. Failed to create backup data.",
                        npe);
                    throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER, PACKAGE_NAME,
                        53000013, 0);
                } catch (ZipException ze) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceBackup()", 53000013, 0,
                        "ZipException. Failed to create backup data.", ze);
                    throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER, PACKAGE_NAME,
                        53000013, 0);
                } finally {
                    // 一時ディレクトリの削除
                    try {
                        // The archive is the only output kept; the work tree is removed even after
                        // a successful zip, and an IOException during removal is ignored.
                        FileUtils.deleteDirectory(new File(destPath));
                    } catch (IOException e) {
                        // 本処理とは関係ないのでエラーは無視
                    }
                }
            } else if (type == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
                // Restore, initialize and recovery throw PluginManagerException on failure, which
                // the catch below handles the same way as backup's.
                maintenanceRestore(params);
            } else if (type == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
                maintenanceInitialize(params);
            } else if (type == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
                maintenanceRecovery(params);
            }
        } catch (PluginManagerException pmex) {
            // The PluginManagerException detail goes only to the debug log, and the caller
            // receives a bare COMPONENT_ERROR. status is set to ERROR before throwing so that a
            // poller of getStatus sees the failure.
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "Maintenance#execute()", 53000009, 0,
                    "PluginManagerException generated.", pmex);
            }
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            throw new MaintenanceException(
                MaintenanceExceptionType.COMPONENT_ERROR);
        } catch (Exception ex) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "Maintenance#execute()", 53000005, 0,
                "An unspecified exception generated while processing.", ex);
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            throw new MaintenanceException(
                MaintenanceExceptionType.COMPONENT_ERROR);
        } catch (Throwable t) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "Maintenance#execute()", 53000005, 0,
                "A throwable generated while processing.", t);
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            throw new MaintenanceException(
                MaintenanceExceptionType.COMPONENT_ERROR);
        }

        // Reached only when no exception escaped, including when the type matched no branch.
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "Maintenance#execute()", 0, 0, "end maintenance");
        }
    }

    /**
     * Adds up the TotalPlugins and ProcessedPlugins counts each layer reports through
     * maintenanceProgress, both as decimal Strings, and returns completed as a percentage of
     * total, truncated toward zero. Example: layers reporting 10/4 and 5/5 give 9 of 15, which is
     * 0.6, so 60. A layer is skipped when either value is missing, is not a String, does not parse
     * as an int, or fails the range check below.
     */
    public int getProgress() {

        int total = 0;
        int completed = 0;
        PlatformDependentLayer pdl;

        // すべてのPDLに登録されたプラグインのトータル数と処理済みプラグイン数を取得し、マージ
        Iterator layerIt = layers.iterator();
        while (layerIt.hasNext()) {
            pdl = (PlatformDependentLayer) layerIt.next();
            // The returned map must not be null, since get is called on it directly.
            Map temp = pdl.maintenanceProgress();

            // 正常性チェック
            Object totalValue = temp.get("TotalPlugins");
            Object processedValue = temp.get("ProcessedPlugins");
            if (totalValue == null
                || processedValue == null
                || (!(totalValue instanceof String))
                || (!(processedValue instanceof String))) {
                continue;
            }

            // The error flag lets the catch log once and then skip the layer with continue outside
            // the try.
            boolean error = false;
            int destTotal = 0;
            int destProcessed = 0;
            try {
                destTotal = Integer.parseInt((String) totalValue);
                destProcessed = Integer.parseInt((String) processedValue);
            } catch (NumberFormatException nfe) {
                // A value such as "abc" or one beyond the int range causes NumberFormatException,
                // which marks the layer as invalid for this call only.
                String className = pdl.getClass().getName();
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "getProgress()", 53000009, 0,
                    "NumberFormatException occurred."
                        + " PDL["
                        + className
                        + "] returned invalid data.");
                error = true;
            }
            if (error) {
                continue;
            }

            // 取得したデータが不正の場合は処理しない
            if (destTotal > 0 && destTotal >= destProcessed) {
                // completed only grows together with total, so when total stays 0 completed is 0
                // as well. The final 0f/0 is then NaN, and the int cast turns NaN into 0.
                total += destTotal;
                completed += destProcessed;
            }
        }

        // 100分率データを返却
        return (int) ((float) completed / total * 100);
    }
    
    /**
     * Returns the value set by Maintenance#execute, or IDLE after prepareForMaintenance reset it.
     * No other code writes status.
     */
    public int getStatus() {
        return status;
    }
    
    /**
     * Forwards a session start to each layer that also implements SessionNotifier, in list order,
     * and skips the rest. A failing layer is logged and the remaining layers are still notified,
     * so no layer failure escapes this method.
     */
    public void startSession(String session) {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "startSession()", 0, 0, "start");
        }
        
        // Works on an array copy of the list, so the loop runs over the layers present when the
        // call began.
        Object[] pdls = layers.toArray();
                  
        for (int index = 0; index < pdls.length; index++) {
            SessionNotifier caller = null;
            // Implementing SessionNotifier is optional for a layer; the instanceof test decides
            // per call, and a layer without it is passed over with no log line.
            if (pdls[index] instanceof SessionNotifier) {
                caller = (SessionNotifier) pdls[index];
            } else {
                continue;
            }
            try {
                // Whatever the layer throws, at most one log line is written per layer, and a
                // PluginManagerException is logged only when debug logging is on.
                caller.startSession(session);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "startSession()", 53000013, 0,
                        "PDL [" 
                            + caller.getClass().getName()
                            + "] throw PluginManagerException while"
                            + " notifying session start."
                            + " Continue notification.",
                        pmex);
                }
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "startSession()", 53000005, 0,
                    "PDL [" 
                        + caller.getClass().getName()
                        + "] throw exception other than PluginManagerException" 
                        + " while notifying session start."
                        + " Continue notification.",
                    ex);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "startSession()", 53000005, 0,
                    "PDL [" 
                        + caller.getClass().getName()
                        + "] throw Throwable"
                        + " while notifying session start."
                        + " Continue notification.",
                    t);
            }
        }
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "startSession()", 0, 0, "end");
        }
    }
    
    /**
     * Does for session end what startSession does for session start: the same SessionNotifier
     * filter, the same order, and failures are logged without stopping the remaining layers.
     */
    public void terminateSession(String session) {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "terminateSession()", 0, 0, "start");
        }
        
        Object[] pdls = layers.toArray();
                  
        for (int index = 0; index < pdls.length; index++) {
            SessionNotifier caller = null;
            // A layer without SessionNotifier is skipped silently, as in startSession.
            if (pdls[index] instanceof SessionNotifier) {
                caller = (SessionNotifier) pdls[index];
            } else {
                continue;
            }
            try {
                caller.terminateSession(session);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "terminateSession()", 53000013, 0,
                        "PDL [" 
                            + caller.getClass().getName()
                            + "] throw PluginManagerException while"
                            + " notifing session end."
                            + " Continue notification.",
                        pmex);
                }
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "terminateSession()", 53000005, 0,
                    "PDL [" 
                        + caller.getClass().getName()
                        + "] throw exception other than PluginManagerException" 
                        + " while notifing session end."
                        + " Continue notification.",
                    ex);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "terminateSession()", 53000005, 0,
                    "PDL [" 
                        + caller.getClass().getName()
                        + "] throw Throwable"
                        + " while notifing session end."
                        + " Continue notification.",
                    t);
            }
        }
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "terminateSession()", 0, 0, "end");
        }
    }
    
    /**
     * Prepares the folder syncFolder under xgp.dataPath and has every layer export into it in list
     * order. An existing folder is emptied first so files from an earlier export do not mix in. A
     * missing folder is created, and if creation fails no layer is called. Layer failures are
     * logged, the next layer still runs, and the method returns normally either way.
     */
    public void exportSyncData(String syncFolder) {
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "exportSyncData()", 0, 0, "start");
        
        // 同期フォルダの形成
        StringBuffer path = new StringBuffer(System.getProperty("xgp.dataPath"));
        // Example: xgp.dataPath D and syncFolder s give D/s, with no slash added when the property
        // already ends in one. The property must be set, or the StringBuffer constructor throws
        // NullPointerException.
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            path.append("/");
        }
        path.append(syncFolder);
        File dir = new File(path.toString());
        boolean processing = true;
        
        // cleanDirectory removes the contents but keeps the folder itself. If it fails, the error
        // is logged and the export continues on top of whatever remained.
        if (dir.exists()) {
            try {
                FileUtils.cleanDirectory(dir);
            }catch (IOException ioe) {
                // エラー出力をするが、処理は継続する
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "exportSyncData()", 53000009, 0,
                    "Failed to delete existing data sync folder but continuing.");
            }
        } else {
            // The empty then-branch is the success path; only a failed mkdirs clears processing.
            if (dir.mkdirs()) {
            } else {
                processing = false;
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "exportSyncData()", 53000009, 0,
                    "Failed to create data sync folder."
                    + " Data synchornization not done.");
            }
        }
        
        // All layers write into the same folder, so each layer has to keep its own files apart
        // from the others.
        if (processing) {
            PlatformDependentLayer[] pdls =
                (PlatformDependentLayer[]) layers.toArray(new PlatformDependentLayer[0]);
            for (int index = 0; index < pdls.length; index++) {
                try {
                    // A layer failure does not stop the loop and does not reach the caller, so the
                    // later layers still export.
                    pdls[index].exportSyncData(path.toString());
                } catch (PluginManagerException pmex) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "exportSyncData()", 53000009, 0,
                        "An exception occurred while exporting sync data.",
                        pmex);
                } catch (Exception ex) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "exportSyncData()", 53000005, 0,
                        "Un unexpected exception occurred while exporting sync data.",
                        ex);
                } catch (Throwable t) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "exportSyncData()", 53000005, 0,
                        "A Throwable generated while exporting sync data.",
                        t);
                }
            }       
        }
        
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "exportSyncData()", 0, 0, "end");
    }
    
    /**
     * Has every layer import from the sync folder, but only if that folder exists; a missing
     * folder makes the call do nothing. Every layer is tried even after one fails, and then a
     * single IllegalStateException reports that at least one failed. importSynchronizationData
     * depends on that exception to keep the folder after a failure.
     */
    public void importSyncData(String syncFolder) {
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "importSyncData()", 0, 0, "start");
        
        // 同期フォルダの形成
        StringBuffer path = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            path.append("/");
        }
        path.append(syncFolder);
        File dir = new File(path.toString());
        
        // Nothing is logged when the folder is missing, and no layer is called.
        if (dir.exists()) {
            PlatformDependentLayer[] pdls =
                (PlatformDependentLayer[]) layers.toArray(new PlatformDependentLayer[0]);
            boolean failed = false;
            for (int index = 0; index < pdls.length; index ++) {
                try {
                    // Each layer reads from the same folder that exportSyncData filled, as built
                    // from xgp.dataPath and syncFolder.
                    pdls[index].importSyncData(path.toString());
                } catch (PluginManagerException pmex) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "importSyncData()", 53000009, 0,
                        "An exception occurred while importing sync data.",
                        pmex);
                    failed = true;
                } catch (Exception ex) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "importSyncData()", 53000005, 0,
                        "Un unexpected exception occurred while importing sync data.",
                        ex);
                    failed = true;
                } catch (Throwable t) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "importSyncData()", 53000005, 0,
                        "A Throwable generated while importing sync data.",
                        t);
                    failed = true;
                }
            }
            // Throwing after the loop, not inside it, gives every layer its chance to import
            // before the failure is reported.
            if (failed) {
                throw new IllegalStateException("Failed to import sync data.");
            }
        }
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "importSyncData()", 0, 0, "end");
    }
                
    /**
     * Removes the whole sync folder together with its contents. A missing folder is skipped, and
     * an IOException during deletion is logged rather than thrown.
     */
    public void deleteSyncDataFolder(String syncFolder) {
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "deleteSyncDataFolder()", 0, 0, "start");
        
        // 同期フォルダの形成
        StringBuffer path = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            path.append("/");
        }
        path.append(syncFolder);
        File dir = new File(path.toString());

        // The folder is built from xgp.dataPath and syncFolder in the same way as in export and
        // import, so all three methods work on the same place.
        if (dir.exists()) {
            try {
                FileUtils.deleteDirectory(dir);
            } catch (IOException ioe) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "deleteSyncDataFolder()", 53000009, 0,
                    "Failed to delete the data sync folder.");
            }
        }

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "deleteSyncDataFolder()", 0, 0, "end");
    }            

    /**
     * Returns the version String that the owning layer reports for the given type, with type
     * passed through unchecked. As in execute, a null answer becomes INVALID_RETURN_VALUE, so a
     * normal return is non-null.
     */
    public String queryVersionToPlugin(int type, String pluginID) 
    throws PluginManagerException {

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "queryVersionToPlugin()", 0, 0, "start");
        }

        // NULL確認
        if (pluginID == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "queryVersionToPlugin()", 53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        // 担当レイヤーの検索
        PlatformDependentLayer pdl = getManagingLayer(pluginID);
        String result = null;

        // 担当レイヤーに処理を依頼
        if (pdl != null) {
            try {
                // queryVersionToPluginの実行
                result = pdl.queryVersionToPlugin(type, pluginID);
            } catch (PluginManagerException pmex) {
                // Plug-in不正エラー
                if (SystemLog.isDebugEnabled()) {
                    // This debug text describes the failure as an unsupported version type, but
                    // the exception is rethrown with whatever type the layer set.
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "queryVersionToPlugin()", 53000013, 0,
                        "Specified plug-in does not support specified version type."
                            + " Version type [" + type + "]"
                            + " plugin [" + pluginID + "].",
                            pmex);
                }
                throw pmex;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "queryVersionToPlugin()", 53000005, 0,
                    "An exception generated while querying plugin ["
                    + pluginID + "].",
                    ex);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "queryVersionToPlugin()", 53000005, 0,
                    "A Throwable generated while querying plugin ["
                    + pluginID + "].",
                    t);
                throw new PluginManagerException(
                    ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000005, 0);
            }

            // resultの確認
            if (result == null) {
                // 返却値不正
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "queryVersionToPlugin()", 53000008, 0,
                    "The plug-in did not return version. Result object is null."
                    + " Plug-in ID ["
                    + pluginID
                    + "]");
                // A null version is refused here, so callers can rely on a non-null String.
                throw new PluginManagerException(
                    ExceptionType.INVALID_RETURN_VALUE, PACKAGE_NAME, 53000008,
                    0);                
            }

            // 正常終了
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                    "queryVersionToPlugin()", 0, 0, "end");
            }
        } else {
            // Plug-in見つからない
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "queryVersionToPlugin()", 53000015, 0,
                    "Specified plug-in not found. Plug-in ID ["
                        + pluginID
                        + "]");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, PACKAGE_NAME,
                53000021, 0);
        }

        return result;
    }
    
    /**
     * filterプラグインの同期データの作成
     * @param syncFolderName 同期データ作成ディレクトリ
     */
    public static void exportSynchronizationData(String syncFolderName) {     
        
        // Static bridge for callers that hold no reference. The instance registered as
        // FilterPluginManager is fetched from InstanceProvider, cast to DataSynchronizer and asked
        // to export. Lookup failures, a failed cast and export failures are all logged and
        // printed, and none is thrown.
        DataSynchronizer instance = null;
        
        // インスタンスの取得
        try {
            instance =
                (DataSynchronizer) InstanceProvider
                    .getInstance("FilterPluginManager");
        } catch (Throwable t) {
            SystemLog.writeError("", PACKAGE_NAME,
                CLASS_NAME, "exportSynchronizationData()",
                53000009, 0, "Failed to retrieve instance.", t);
            // When the lookup fails, instance stays null and the export below is skipped.
            t.printStackTrace();
        }

        // 正常に取得ができたら処理
        if (instance != null) {
            try {
                instance.exportSyncData(syncFolderName);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "exportSynchronizationData()", 53000018,
                    0, "Failed to create the synchronous data.", t);
                t.printStackTrace();
            }
        }
    }

    /**
     * filterプラグインの同期データでデータのインポート
     * @param syncFolderName 同期データ作成ディレクトリ
     */
    public static void importSynchronizationData(String syncFolderName) {     
        
        // Runs import and then deletion on the same instance inside one try. importSyncData throws
        // when any layer fails, so the folder is deleted only after every layer imported without
        // error, and after a failure it stays in place.
        DataSynchronizer instance = null;
        
        // インスタンスの取得
        try {
            instance =
                (DataSynchronizer) InstanceProvider
                    .getInstance("FilterPluginManager");
        } catch (Throwable t) {
            SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "importSynchronizationData()",
                    53000009, 0, "Failed to retrieve instance.", t);
            t.printStackTrace();
        }

        // 正常に取得ができたら処理
        if (instance != null) {
            try {
                instance.importSyncData(syncFolderName);
 
                // Deletion follows import directly, so a successful import consumes the sync data.
                // When the folder is missing, both calls do nothing.
                instance.deleteSyncDataFolder(syncFolderName);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "importSynchronizationData()",
                    53000018, 0, "Failed to import the synchronous data.", t);
                t.printStackTrace();
            }
        }
    }
    
    /**
     * filterプラグインの同期データを削除する。
     * @param syncFolderName 同期データ作成ディレクトリ
     */
    public static void deleteSynchronizationDataFolder(String syncFolderName) {
        
        // Uses the same lookup as the other two static helpers, followed only by deletion. Without
        // an instance nothing is deleted and nothing is thrown.
        DataSynchronizer instance = null;
        
        // インスタンスの取得
        try {
            instance =
                (DataSynchronizer) InstanceProvider
                    .getInstance("FilterPluginManager");
        } catch (Throwable t) {
            SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "deleteSynchronizationDataFolder()",
                    53000009, 0, "Failed to retrieve instance.", t);
            t.printStackTrace();
        }

        // 正常に取得ができたら処理
        if (instance != null) {
            try {
                instance.deleteSyncDataFolder(syncFolderName);
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME,
                        CLASS_NAME, "deleteSynchronizationDataFolder()",
                        53000009, 0, "Failed to delete the synchronous data.", t);
                t.printStackTrace();
            }
        }
    }

    // PluginHandler
    
    public Map getPluginInstances() throws PluginHandlerException {

        // Serves the PluginHandler contract with enumeratePlugins mode 2, so the map holds each
        // layer's entries as returned, and a later layer replaces an earlier one on an equal key.
        // A PluginManagerException becomes FATAL_ERROR and anything else UNKNOWN_ERROR.
        Map result = null;
        
        try {
            result = enumeratePlugins(2);
        }catch (PluginManagerException pmex) {
            // A PluginManagerException is logged only at debug level, while other throwables are
            // logged as errors.
            SystemLog.writeDebug("", PACKAGE_NAME,
                    CLASS_NAME, "getPluginInstances()",
                    53000014, 0, 
                    "Failed to retrieve the plug-in list.", pmex);
            throw new PluginHandlerException(PluginHandlerExceptionType.FATAL_ERROR);
        }catch (Throwable t) {
            SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "getPluginInstances()",
                    53000014, 0, 
                    "Failed to retrieve the plug-in list.", t);
            throw new PluginHandlerException(PluginHandlerExceptionType.UNKNOWN_ERROR);
        }
        
        
        return result;
    }

    public Object getPluginInstance(String name) {
        
        // Returns the owning layer's object for name, or null when name is null, when no layer
        // owns it or when the layer fails. Nothing is thrown. Failures are logged under the method
        // name getPluginInstances.
        Object result = null;
        
        if (name != null) {
            PlatformDependentLayer pdl;
            
            // The assignment inside the condition both looks up the layer and tests it; a miss
            // leaves result null.
            if ((pdl = getManagingLayer(name))!= null) {
                try {
                    result = pdl.getPluginInstance(name);                
                } catch (PluginManagerException pmex) {
                SystemLog.writeError("", PACKAGE_NAME,
                        CLASS_NAME, "getPluginInstances()",
                        53000015, 0, 
                        "Failed to retrieve the plug-in.", pmex);
                    // Besides the log entry, the stack trace is printed to standard error, after
                    // which null is returned.
                    pmex.printStackTrace();
                } catch (Throwable t) {
                    SystemLog.writeError("", PACKAGE_NAME,
                            CLASS_NAME, "getPluginInstances()",
                            53000015, 0, 
                            "Failed to retrieve the plug-in.", t);                    
                }
                
            }
        }
        
        
        return result;
    }

    
    
//  ******************************** 非公開メソッド ********************************
    
    /* レイヤー関係 */
    
    /**
     * プラグインコンテナからPDLを読み込み、ローカルの初期化を行う
     */
    private void localInit() {

        // Rebuilds the layer list from scratch. It clears the list, unloads any previous
        // container, creates a new container from configuration and loads its objects. Only
        // objects that are PlatformDependentLayer instances and accept LOCAL_INIT without throwing
        // are added, in the order the container returned them, and that order sets the lookup
        // precedence in getManagingLayer.
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "localInit()", 0, 0, "start");

        // The list is cleared before the container is replaced, so a failed reload leaves no
        // layers rather than stale ones from the old container.
        layers.clear();
        if (container != null) {
            // The old container is unloaded before a new one is created, so two containers never
            // hold loaded layers at once.
            container.unload();
            container = null;
        }
        // getPluginContainer returns null when the class cannot be created. The list then stays
        // empty, and neither of the warnings below is written.
        container = getPluginContainer();
        if (container != null) {
            // The key FilterManager.pdl_dicon_file is read from globalConfig, so setGlobalConfig
            // must already have been called. The value is handed to the container as is, even if
            // it is null.
            String configurationFile = globalConfig.getString("FilterManager.pdl_dicon_file");
            container.initialize(configurationFile);
            // initialize must come before load. The container's list may contain objects of any
            // type, which the instanceof test below filters.
            List containerList = container.load();
            if (containerList != null) {
                Iterator listIt = containerList.listIterator();
                while (listIt.hasNext()) {
                    Object listObj = listIt.next();
                    // Objects of other types from the container are ignored without a log line.
                    if (listObj instanceof PlatformDependentLayer) {
                        // validObj is true when the call is made and is cleared only by one of the
                        // catch blocks; that flag decides whether the layer is added below.
                        boolean validObj = true;
                        PlatformDependentLayer next = (PlatformDependentLayer) listObj;
                        try {
                            if (validObj) {
                                // LOCAL_INIT is sent before the layer joins the list, so a layer
                                // that fails here never receives any later message.
                                next.receiveMessage("LOCAL_INIT");
                            }
                        } catch (PluginManagerException pmex) {
                            // ログ出力してオブジェクトを破棄
                            SystemLog.writeDebug("", PACKAGE_NAME,
                                CLASS_NAME, "localInit()", 53000013, 
                                0, "An exception generated during"
                                + " initialization. PDL ["
                                + next.getClass().getName()
                                + "]", pmex);
                            validObj = false;
                        } catch (Exception ex) {
                            // ログ出力してオブジェクトを破棄
                            SystemLog.writeError("", PACKAGE_NAME,
                                CLASS_NAME, "localInit()", 53000005, 
                                0, "An exception generated during"
                                    + " initialization. PDL ["
                                    + next.getClass().getName()
                                    + "]", ex);
                            validObj = false;
                        } catch (Throwable t) {
                            // ログ出力
                            SystemLog.writeError("", PACKAGE_NAME,
                                CLASS_NAME, "localInit()", 53000005, 
                                0, "A throwable generated during"
                                + " initialization. PDL ["
                                + next.getClass().getName()
                                + "]", t);
                            validObj = false;
                        }

                        // エラーが発生した場合そのオブジェクトは破棄する
                        if (validObj) {
                            // Layers are appended in container order, and that order later decides
                            // which layer owns a plug-in ID.
                            layers.add(next);
                            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                                "localInit()", 0, 0, "PDL [" 
                                + next.getClass().getName()
                                + "] loaded");
                        }
                    }
                }
    
            } else {
                // A null list from load logs this warning, and the empty-list check below then
                // logs a second one.
                SystemLog.writeWarning("", PACKAGE_NAME,
                    CLASS_NAME, "localInit()", 53000009, 
                    0, "No platform dependent layer loaded.");                    
            }
            // This check also fires when every loaded object was rejected, or when the container
            // returned an empty list.
            if (layers.size() == 0) {
                    SystemLog.writeWarning("", PACKAGE_NAME,
                        CLASS_NAME, "localInit()", 53000009, 
                        0, "No valid platform dependent layer.");                    
                }
        }

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "localInit()", 0, 0, "end");
    }

    /**
     * 各PDLのグローバル初期化を行い、失敗したPDLはリストから除外する
     */
    private void globalInit() {

        // Sends GLOBAL_INIT to each layer and removes any layer that throws, so later lookups and
        // fan-out calls no longer see it. It only walks the list that localInit filled, so it has
        // to follow localInit.
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "globalInit()", 0, 0, "start");

        Iterator listIt = layers.listIterator();
        while (listIt.hasNext()) {
            PlatformDependentLayer next = (PlatformDependentLayer) listIt.next();
            try {
                next.receiveMessage("GLOBAL_INIT");
            } catch (PluginManagerException pmex) {
                // ログ出力してオブジェクトを破棄
                SystemLog.writeDebug("", PACKAGE_NAME,
                    CLASS_NAME, "globalInit()", 53000013, 
                    0, "An exception generated while initialize(global)."
                    + " Removing from"
                    + " available PDL list."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", pmex);
                // Iterator.remove lets the list shrink during the walk without a
                // ConcurrentModificationException.
                listIt.remove();
            } catch (Exception ex) {
                // ログ出力してオブジェクトを破棄
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "globalInit()", 53000005, 
                    0, "An exception generated while initialize(global)."
                    + " Removing from"
                    + " available PDL list."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", ex);
                listIt.remove();
            } catch (Throwable t) {
                // ログ出力してオブジェクトを破棄
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "globalInit()", 53000005, 
                    0, "A Throwable generated while initialize(global)."
                    + " Removing from"
                    + " available PDL list."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", t);
                listIt.remove();
            }
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "globalInit()", 0, 0, "Successfully initialize(global)"
                    + " PDL. PDL namespace ["
                    + next.getClass().getName()
                    + "]");
        }

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "globalInit()", 0, 0, "end");
    }

    /**
     * ローカルのreloadを行う
     */
    private void reloadLocal() {

        // Passes RELOAD_LOCAL to each layer. Unlike in globalInit, a failing layer is only logged
        // and stays in the list, and the container is not reloaded.
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "reloadLocal()", 0, 0, "start");

        Iterator listIt = layers.listIterator();
        while (listIt.hasNext()) {
            PlatformDependentLayer next = (PlatformDependentLayer) listIt.next();
            try {
                next.receiveMessage("RELOAD_LOCAL");
            } catch (PluginManagerException pmex) {
                // ログ出力
                SystemLog.writeDebug("", PACKAGE_NAME,
                    CLASS_NAME, "reloadLocal()", 53000013, 
                    0, "An exception generated while reloadLocal."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", pmex);
            } catch (Exception ex) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "reloadLocal()", 53000005, 
                    0, "An exception generated while reloadLocal."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", ex);
            } catch (Throwable t) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "reloadLocal()", 53000005, 
                    0, "A Throwable generated while reloadLocal."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", t);
            }
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "reloadLocal()", 0, 0, "Successfully reloadLocal"
                    + ". PDL namespace ["
                    + next.getClass().getName()
                    + "]");
        }

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "reloadLocal()", 0, 0, "end");
    }

    /**
     * グローバルリロード
     */
    private void reloadGlobal() {

        // Passes RELOAD to each layer under the same rule as reloadLocal, logging failures and
        // keeping the layer. The layer list itself is not rebuilt.
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "reloadGlobal()", 0, 0, "start");

        Iterator listIt = layers.listIterator();
        while (listIt.hasNext()) {
            PlatformDependentLayer next = (PlatformDependentLayer) listIt.next();
            try {
                next.receiveMessage("RELOAD");
            } catch (PluginManagerException pmex) {
                // ログ出力
                SystemLog.writeDebug("", PACKAGE_NAME,
                    CLASS_NAME, "reloadGlobal()", 53000013, 
                    0, "An exception generated while reloadGlobal."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", pmex);
            } catch (Exception ex) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "reloadGlobal()", 53000005, 
                    0, "An exception generated while reloadGlobal."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", ex);
            } catch (Throwable t) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "reloadGlobal()", 53000005, 
                    0, "A Throwable generated while reloadGlobal."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", t);
            }
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "reloadGlobal()", 0, 0, "Successfully reloadGlobal"
                    + ". PDL namespace ["
                    + next.getClass().getName()
                    + "]");
        }

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "reloadGlobal()", 0, 0, "end");
    }

    /**
     * すべての終了処理を行う
     * clear()でリストをクリアする
     */
    private void shutdown() {

        // Sends SHUTDOWN to each layer, logging failures and continuing, then empties the list so
        // later requests find no owning layer. The container is not unloaded here; the next
        // localInit does that.
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "shutdown()", 0, 0, "start");
        }

        Iterator listIt = layers.listIterator();
        while (listIt.hasNext()) {
            PlatformDependentLayer next = (PlatformDependentLayer) listIt.next();
            try {
                next.receiveMessage("SHUTDOWN");
            } catch (PluginManagerException pmex) {
                // ログ出力
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME,
                        CLASS_NAME, "shutdown()", 53000013, 
                        0, "An exception generated during shutdown()."
                        + " PDL namespace ["
                        + next.getClass().getName()
                        + "]", pmex);
                }
            } catch (Exception ex) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "shutdown()", 53000005, 
                    0, "An exception generated during shutdown()."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]", ex);
            } catch (Throwable t) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "shutdown()", 53000005, 
                    0, "A Throwable generated during shutdown()."
                    + " PDL namespace ["
                    + next.getClass().getName()
                    + "]");
            }
        }
        // リストをクリア
        layers.clear();    

        // The info line is written after the list is cleared, however many layers failed.
        SystemLog.writeInfo("", PACKAGE_NAME, CLASS_NAME,
            "shutdown()", 0, 0,
            "Shutting down"
        );

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "shutdown()", 0, 0, "end");
        }
    }

    /**
     * メンテナンス状態を初期化し、各PDLにメンテナンス準備を通知する
     */
    private void prepareForMaintenance() {

        // Resets status to IDLE before notifying layers, so getStatus reports IDLE between this
        // message and the next Maintenance#execute. MAINTENANCE goes to every layer, and a failing
        // layer is logged and kept.
        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "prepareForMaintenance()", 0, 0, "start");
        
        // This is the only place status returns to IDLE once execute has moved it to COMPLETE or
        // ERROR.
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

        Iterator listIt = layers.listIterator();
        while (listIt.hasNext()) {
            PlatformDependentLayer next = (PlatformDependentLayer) listIt.next();
            try {
                next.receiveMessage("MAINTENANCE");
            } catch (PluginManagerException pmex) {
                // ログ出力
                SystemLog.writeDebug("", PACKAGE_NAME,
                    CLASS_NAME, "prepareForMaintenance()", 53000013, 
                    0, "An exception generated while preparing"
                    + " for maintenance. PDL namespace ["
                    + next.getClass().getName()
                    + "]", pmex);
            } catch (Exception ex) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "prepareForMaintenance()", 53000005, 
                    0, "An exception generated while prepare"
                    + " for maintenance. PDL namespace ["
                    + next.getClass().getName()
                    + "]", ex);
            } catch (Throwable t) {
                // ログ出力
                SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "prepareForMaintenance()", 53000005, 
                    0, "A Throwable generated while prepare"
                    + " for maintenance. PDL namespace ["
                    + next.getClass().getName()
                    + "]", t);
            }
            SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                "prepareForMaintenance()", 0, 0, "Successfully prepared"
                    + " for maintenance. PDL namespace ["
                    + next.getClass().getName()
                    + "]");
        }

        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
            "prepareForMaintenance()", 0, 0, "end");
    }

    /* メンテナンス */

    /**
     * 
     * @param param パラメータ
     * @throws PluginManagerException パラメータ不正、一つ以上のPDLがリストアに失敗
     */
    private void maintenanceRestore(Map param) throws PluginManagerException {

        // 引数の受け渡し
        if (!param.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "maintenanceRestore()", 53000009, 0,
                "Required parameter not found.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }
        // As in backup, the key must be present and map to a non-null String; missing and null
        // both produce INVALID_PARAMETER.
        String dest = (String) param.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
        if (dest == null) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "maintenanceRestore()", 53000009, 0,
                "Required parameter not found.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER, PACKAGE_NAME, 53000009, 0);
        }

        
        // A missing archive is not an error. The whole restore is skipped, and execute still ends
        // in COMPLETE.
        File file = new File(dest);
        if (file.exists()) {
            // 展開先ディレクトリの作成
            String path = getDataFolderPath();
            // buf names the FilterPlugins subfolder of a new timestamped folder, the same layout
            // backup builds for its layers. Example: with xgp.dataPath D, buf is
            // D/FilterPluginManager/<getUTC value>/FilterPlugins/.
            StringBuffer buf = new StringBuffer(path);
            if (!path.endsWith("/")) {
                buf.append("/");
            }
            buf.append("FilterPlugins").append("/");
    
            // ZIPの展開
            try {
                // ZipUtility.unzip receives the timestamped folder and the archive path, while the
                // layers later receive buf. NullPointerException and ZipException become
                // INVALID_PARAMETER.
                ZipUtility.unzip(path, dest);
            } catch (NullPointerException e) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "maintenanceRestore()", 53000013, 0,
                    "NullPointerException. Failed to expand backup data.",
                    e);
                throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER, PACKAGE_NAME,
                    53000013, 0);
            } catch (ZipException e) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "maintenanceRestore()", 53000013, 0,
                    "ZipException. Failed to expand backup data.",
                    e);
                throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER, PACKAGE_NAME,
                    53000013, 0);
            }
    
            // メンテナンス処理の実行
            Map maintenanceParams = new HashMap();
            // Each layer receives one backupFolder entry, under the same key and with the same
            // folder layout as in backup.
            maintenanceParams.put(
                "backupFolder", buf.toString());
            PlatformDependentLayer pdl;
            Iterator layerIt = layers.iterator();
            // Layers restore in list order, and the first failure stops the loop after the
            // timestamped folder is deleted; the layers after it are not asked. A
            // PluginManagerException keeps its type; anything else becomes UNEXPECTED_EXCEPTION.
            while (layerIt.hasNext()) {
                pdl = (PlatformDependentLayer) layerIt.next();
                try {
                    pdl.maintenanceRestore(maintenanceParams);
                } catch (PluginManagerException pmex) {
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                            "maintenanceRestore()", 
                            53000013, 0,
                            "Failed to restore backup data."
                            + " PluginManagerException generated during"
                            + " maintenance."
                            + " PDL classpath ["
                            + pdl.getClass().getName()
                            + "]",
                        pmex);
                    }
                    // 一時ディレクトリの削除
                    try {
                        // Removing the folder before rethrowing means a failed restore leaves no
                        // expanded data behind.
                        FileUtils.deleteDirectory(new File(path));
                    } catch (IOException e) {
                        // 本処理とは関係ないのでエラーは無視
                    }
                    throw pmex;
                } catch (Exception ex) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceRestore()", 53000005, 0,
                        "Failed to restore backup data."
                        + " An exception generated during maintenance."
                        + " PDL classpath ["
                        + pdl.getClass().getName()
                        + "]",
                        ex);
                    // 一時ディレクトリの削除
                    try {
                        FileUtils.deleteDirectory(new File(path));
                    } catch (IOException e) {
                        // 本処理とは関係ないのでエラーは無視
                    }
                    throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, PACKAGE_NAME,
                        53000005, 0);
                } catch (Throwable t) {
                    SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceRestore()", 53000005, 0,
                        "Failed to restore backup data."
                        + " A Throwable generated during maintenance."
                        + " PDL classpath ["
                        + pdl.getClass().getName()
                        + "]",
                        t);
                    // 一時ディレクトリの削除
                    try {
                        FileUtils.deleteDirectory(new File(path));
                    } catch (IOException e) {
                        // 本処理とは関係ないのでエラーは無視
                    }
                    throw new PluginManagerException(
                        ExceptionType.UNEXPECTED_EXCEPTION, PACKAGE_NAME,
                        53000005, 0);
                }
            }
            // 一時ディレクトリの削除
            try {
                // Reached after every layer restored. The timestamped folder is removed, and
                // deletion errors are ignored.
                FileUtils.deleteDirectory(new File(path));
            } catch (IOException e) {
                // 本処理とは関係ないのでエラーは無視
            }
        }
    }

    /**
     * 各PDLの設定を初期化する
     * @param params パラメータ
     * @throws PluginManagerException 一つ以上のPDLが初期化に失敗
     */
    private void maintenanceInitialize(Map params) throws PluginManagerException {

        // Unlike backup and restore, every layer is asked even after one has failed. success
        // records whether any layer failed, and a single FATAL_ERROR is thrown at the end. params
        // is forwarded exactly as execute received it.
        boolean success = true;
        PlatformDependentLayer pdl;
        Iterator layerIt = layers.iterator();
        while (layerIt.hasNext()) {
            pdl = (PlatformDependentLayer) layerIt.next();
            try {
                pdl.maintenanceInitialize(params);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceInitialize()", 53000013, 0,
                        "Failed to initialize settings."
                        + " PluginManagerException generated during maintenance."
                        + " PDL classpath [" + pdl.getClass().getName() + "]",
                        pmex);
                }
                success = false;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "maintenanceInitialize()", 53000005, 0,
                    "Failed to initialize settings."
                    + " An exception generated during maintenance."
                    + " PDL classpath [" + pdl.getClass().getName() + "]",
                    ex);
                success = false;
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "maintenanceInitialize()", 53000005, 0,
                    "Failed to initialize settings."
                    + " A Throwable generated during maintenance."
                    + " PDL classpath [" + pdl.getClass().getName() + "]",
                    t);
                success = false;
            }
        }
        // One combined error is logged after the loop, on top of the per-layer lines written
        // inside it.
        if (!success) {
            // 異常終了
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "maintenanceInitialize()", 53000013, 0,
                "More than one PDL failed to initialize settings.");
            throw new PluginManagerException(
                ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000013, 0);
        }
    }

    /**
     * 各PDLのリカバリ処理を行う
     * @param params パラメータ
     * @throws PluginManagerException 一つ以上のPDLがリカバリに失敗
     */
    private void maintenanceRecovery(Map params) throws PluginManagerException {
        
        // Follows the same all-layers, fail-at-end pattern as maintenanceInitialize, calling
        // maintenanceRecovery on each layer with the caller's params.
        boolean success = true;
        PlatformDependentLayer pdl;
        Iterator layerIt = layers.iterator();
        while (layerIt.hasNext()) {
            pdl = (PlatformDependentLayer) layerIt.next();
            try {
                pdl.maintenanceRecovery(params);
            } catch (PluginManagerException pmex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", PACKAGE_NAME, CLASS_NAME,
                        "maintenanceRecovery()", 53000013, 0,
                        "Failed to perform recovery process."
                        + " PluginManagerException generated during maintenance."
                        + " PDL classpath [" + pdl.getClass().getName() + "]",
                        pmex);
                }
                success = false;
            } catch (Exception ex) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "maintenanceRecovery()", 53000005, 0,
                    "Failed to perform recovery process."
                    + " An exception generated during maintenance."
                    + " PDL classpath [" + pdl.getClass().getName() + "]",
                    ex);
                success = false;
            } catch (Throwable t) {
                SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                    "maintenanceRecovery()", 53000005, 0,
                    "Failed to perform recovery process."
                    + " A Throwable generated during maintenance."
                    + " PDL classpath [" + pdl.getClass().getName() + "]",
                    t);
                success = false;
            }
        }
        // Thrown only after every layer was asked, so a recovery that succeeded on the other
        // layers is not cut short.
        if (!success) {
            SystemLog.writeError("", PACKAGE_NAME, CLASS_NAME,
                "maintenanceRecovery()", 53000013, 0,
                "More than one PDL failed to perform recovery process");
            throw new PluginManagerException(
                ExceptionType.FATAL_ERROR, PACKAGE_NAME, 53000013, 0);
        }
    }

    /*
     * その他、汎用処理
     */

    /**
     * 作業用フォルダのパスを返却する
     * @return String 作業用フォルダのパス(現在日時を含む)
     */
    private static String getDataFolderPath() {
        // Builds xgp.dataPath/FilterPluginManager/<DateHandler.getUTC()>/ with a trailing slash.
        // Backup and restore create, fill and delete this folder, and the time part keeps separate
        // runs apart as long as their getUTC values differ. xgp.dataPath must be set, or the
        // StringBuffer constructor throws NullPointerException.
        String dataPath = System.getProperty("xgp.dataPath");
        StringBuffer path = new StringBuffer(dataPath);
        if (!dataPath.endsWith("/")) {
            path.append("/");
        }
        // The folder name is the value DateHandler.getUTC returns, followed by a slash, so callers
        // can append a subfolder directly.
        path.append("FilterPluginManager").append("/")
            .append(DateHandler.getUTC()).append("/");
        return path.toString();
    }

    /**
     * 指定したIDのプラグインを担当するPDLを取得する
     * @param pluginId プラグインID
     * @return 担当PDL、見つからない場合はnull
     */
    private PlatformDependentLayer getManagingLayer(String pluginId) {
        
        // A linear search in list order that stops at the first layer claiming the ID, so if two
        // layers claim it the earlier one is used. A miss is logged here under the name
        // getManagingPDL, and callers log their own not-found error as well.
        PlatformDependentLayer result = null;
        
        // The result == null condition ends the loop as soon as a match is found.
        for (int index = 0; index < layers.size() && result == null; index++) {
            PlatformDependentLayer tmp =
                (PlatformDependentLayer) layers.get(index);
            if (tmp.containsPlugin(pluginId)) {
                result = tmp;
            }
        }

        if (result == null) {
            // Logged as an error every time an ID is not found, so one failed request produces two
            // error lines: this one and the caller's.
            SystemLog.writeError("", PACKAGE_NAME,
                CLASS_NAME, "getManagingPDL()", 53000015, 
                0, "Plug-in with specified plug-in ID not found."
                + " Plug-in ID [" + pluginId + "]");
        }
        
        return result;
    }

    /**
     * 設定されたクラス名からPDLコンテナを生成する
     * @return PDLコンテナ、生成に失敗した場合はnull
     */
    private PluginContainer getPluginContainer() {
        // Creates the class named by FilterManager.pdl_container through Class.newInstance, which
        // needs an accessible no-argument constructor. The three reflective failures caught below
        // yield null. Other failures, for example a class that is not a PluginContainer, are not
        // caught and propagate out of localInit.
        PluginContainer container = null;

        String containerName =
            globalConfig.getString("FilterManager.pdl_container");
        
        try {
            // Class.forName loads the class by its fully qualified name; an unknown name ends in
            // ClassNotFoundException and a null return.
            Class containerClass = Class.forName(containerName);
            // The cast to PluginContainer is not covered by the catches below.
            container = (PluginContainer) containerClass.newInstance();
        }catch (InstantiationException ie) {
            SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "getPluginContainer()",
                    53000009, 0, 
                    "Failed to retreive PDL container.", ie);
            container = null;
        }catch (IllegalAccessException iae) {
            SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "getPluginContainer()",
                    53000009, 0, 
                    "Failed to retreive PDL container.", iae);
            container = null;        
        }catch (ClassNotFoundException cnfe) {
            SystemLog.writeError("", PACKAGE_NAME,
                    CLASS_NAME, "getPluginContainer()",
                    53000009, 0, 
                    "Failed to retreive PDL container.", cnfe);    
            container = null;
        }
        return container;
        
    }
    
}
