/*
 * Holds the filter plug-ins that a configured PluginContainer loads, keyed by the ID each plug-in
 * reports, and serves the plug-in manager's filter calls from that map. Platform events passed to
 * receiveMessage drive the lifecycle. LOCAL_INIT loads the plug-ins, stores their display names
 * and runs initialize(1); GLOBAL_INIT runs initialize(2) and registers the survivors for
 * inter-plug-in communication; SHUTDOWN shuts them down and unloads them. Per-plug-in calls look
 * up the instance by ID and delegate, turning every plug-in failure into a PluginManagerException.
 * Name, attribute, UI, language and version lookups go through PluginData instead. Maintenance,
 * session and sync-data calls loop over every plug-in, and the maintenance calls update a counter
 * that maintenanceProgress reports.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.filter;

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
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.Session;
import jp.co.velralio.xgp.sdip.plugin.sdk.SyncData;

import org.kxml2.kdom.Document;

/**
 * Implements both PlatformDependentLayer and SessionNotifier, so one instance receives platform
 * events, per-plug-in requests and session start and end notifications. All of these work on the
 * same plugins map and the same PluginData.
 */
public class JavaLayer implements PlatformDependentLayer, SessionNotifier
{
    /**
     * Set only by initializeLocal (LOCAL_INIT) and reloadLocal (RELOAD_LOCAL). loadPlugins,
     * initDisplayNames and createPluginContainer read it. It stays null until one of those events
     * has run, so those methods need LOCAL_INIT to have happened first.
     */
    private GlobalConfiguration globalConfiguration = null;

    /**
     * Created in loadPlugins from the class named in the configuration. A later load calls
     * unload() on it before replacing it. unloadPlugins calls destroy() on it and resets it to
     * null.
     */
    private PluginContainer pluginContainer = null;

    /**
     * Built in loadPlugins from the install path plus the configured base folder. It stays null
     * until LOCAL_INIT. A lookup through it before then raises a NullPointerException, which
     * getPluginAttribute, getUI and getUILanguage catch in their Exception handlers and report as
     * FATAL_ERROR.
     */
    private PluginData pluginData = null;

    /**
     * Maps each plug-in ID to its FilterPluginInterface instance. loadPlugins fills it, failed
     * local or global initialization removes entries, and shutdown clears it. Being a HashMap, its
     * iteration order is unspecified, so every loop below visits plug-ins in no defined order.
     * Only enumeratePlugins modes 0 and 1 sort, by copying into a TreeMap.
     */
    private final Map plugins = new HashMap();

    /**
     * Counts the plug-ins that the current maintenance operation has finished. Each maintenance
     * method and the MAINTENANCE event reset it to zero, and maintenanceProgress reports it. After
     * a failure it keeps the number completed before the plug-in that failed.
     */
    private int num_processedPlugins = 0;

    /**
     * Filter プラグインが存在するか否かを調べる。<BR>
     *
     * @param key プラグイン ID
     * @return 指定したプラグインが存在するとき <TT>true</TT>、存在しないとき <TT>false</TT>。
     */
    public boolean containsPlugin(String key)
    {
        // Plug-ins removed after a failed LOCAL_INIT or GLOBAL_INIT initialization no longer count
        // as present here, even if the container loaded them.
        return plugins.containsKey(key);
    }

    /**
     * Filter プラグインの列挙を行う。
     *
     * @param num_option 列挙オプション
     *      <BR>0: 無条件 <BR>
     *      1: 管理者が設定可能なプラグインのみ <BR>
     *      2: 読み込まれたすべてのプラグイン <BR>
     * @return Filter プラグイン情報を格納した Map。<BR>
     *      オプション 0、1 では、Key にプラグイン ID、Value にプラグイン名の文字列を持つ
     *      Map を返す。プラグインは Key の Ascending Order に並べ替えられた状態で Map に存在する。<BR>
     *      オプション 2 では、Key にプラグイン ID、Value にプラグインのインスタンスを持つ Map を返す。
     */
    public Map enumeratePlugins(int num_option) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "enumeratePlugins()", 0, 0, "Start");

        Map returnMap = null;
        // #############################################################
        // オプションにより処理を分ける
        switch (num_option)
        {
            // Modes 0 and 1 share one path and differ only in the isEnumerable filter. The result
            // is a TreeMap from ID to display name, so IDs "b" and "a" come back as "a" then "b".
            case 0:
            case 1:
            {
                // 本来の Plugin Name をレジストリより取得して返す
                returnMap = new TreeMap();

                String str_pluginID;
                // Walks every loaded plug-in ID. The display name comes from the plug-in data
                // files, not from the plug-in instance.
                Iterator ite = plugins.keySet().iterator();
                while (ite.hasNext())
                {
                    str_pluginID = (String) ite.next();

                    // Plugin Data 取得
                    Map map_pluginName = null;

                    // The PluginName attribute map is read below with the plug-in ID as its key.
                    // Any failure here is only logged and leaves the map null, so that plug-in is
                    // skipped and the loop goes on with the rest instead of failing the whole
                    // enumeration.
                    try {
                        map_pluginName = pluginData
                            .getAttribute(str_pluginID, "PluginName");
                    } catch (PluginManagerUtilityException pmue) {
                        // A PluginManagerUtilityException is logged only when debug logging is on;
                        // the Exception and Throwable cases below are always written as errors.
                        if (SystemLog.isDebugEnabled()) {
                            SystemLog.writeDebug(
                                "", "sdipprsc", "JavaLayer.java", "enumeratePlugins()",
                                53000013, 0,
                                "PluginManagerUtilityException generated while retreiving the display name for plug-in. " +
                                "Plug-in ID [" + str_pluginID + "]");
                        }
                    }
                    catch (Exception e) {
                        SystemLog.writeError(
                            "", "sdipprsc", "JavaLayer.java", "enumeratePlugins()",
                            53000005, 0,
                            "An illegal exception generated while retreiving the display name for plug-in. " +
                            "Plug-in ID [" + str_pluginID + "]", e);
                    }
                    catch (Throwable th) {
                        SystemLog.writeError(
                            "", "sdipprsc", "JavaLayer.java", "enumeratePlugins()",
                            53000005, 0,
                            "A Throwable generated while retreiving the display name for plug-in. " +
                            "Plug-in ID [" + str_pluginID + "]", th);
                    }

                    //列挙条件を判定。不一致の時は、スキップ。
                    if (!isEnumerable(num_option, str_pluginID)) {
                        // In mode 1 this drops plug-ins whose AdminConfigurable attribute says
                        // false. The name lookup above has already run for them, so its errors are
                        // still logged.
                        continue;
                    }

                    // A failed or empty lookup gives a null map here, and that plug-in is left out
                    // without a further log entry.
                    if (map_pluginName == null) {
                        continue;
                    }
                    // レジストリに名前が存在すれば、それを返してあげる
                    String str_displayName = (String) map_pluginName
                        .get(str_pluginID);
                    // A plug-in whose attribute map has no entry under its own ID is logged and
                    // left out, so the result can hold fewer entries than are loaded.
                    if (str_displayName != null) {
                        returnMap.put(str_pluginID, str_displayName);
                    } else {
                        SystemLog.writeError(
                            "", "sdipprsc", "JavaLayer.java", "enumeratePlugins()",
                            53000014, 0,
                            "Display name not found in Plug-in Info XML file [" + str_pluginID + "]");
                    }
                }
            }
            break;
            case 2:
            {
                // Mode 2 returns the internal plugins map itself, in HashMap order, with instances
                // as values. Anything the caller puts into or removes from it changes the set of
                // plug-ins this layer dispatches to.
                returnMap = plugins;
            }
            break;

            default:
            {
                // Any option other than 0, 1 or 2 is logged and rejected with INVALID_PARAMETER.
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "enumeratePlugins()",
                    53000014, 0,
                    "Unknown enumeration mode specified. Specified option [" + num_option + "]");
                throw new PluginManagerException(
                    ExceptionType.INVALID_PARAMETER);
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "enumeratePlugins()", 0, 0, "end");
        return returnMap;
    }

    /**
     * Filter プラグインの属性情報を取得する。
     *
     * @param str_pluginID プラグイン ID
     * @param str_attribute 属性名
     * @return 属性情報を格納した Map。
     */
    public Map getPluginAttribute(String str_pluginID, String str_attribute)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getPluginAttribute()", 0, 0, "Start");

        // Both arguments are required and are checked before PluginData is touched, so a null
        // never reaches the lookup.
        if ((str_pluginID == null) || (str_attribute == null)) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getPluginAttribute()",
                53000009, 0,
                "null is specified for required parameters.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        Map map_pluginAttribute = null;
        try {
            // As the default {"0": null} built below shows, an attribute value is carried as a map
            // key, not as a map value.
            map_pluginAttribute = pluginData.getAttribute(
                str_pluginID, str_attribute);
        } catch (PluginManagerUtilityException pmue) {
            // Only a missing AllowPlaceInTheEndOfFlow entry is turned into a default. Any other
            // missing attribute, and any other utility failure type, becomes
            // SPECIFIED_ATTRIBUTE_NOT_FOUND.
            if((pmue.getType().equals(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND)
                && str_attribute.compareTo("AllowPlaceInTheEndOfFlow") == 0)) {
                // 互換性のため、XMLが無ければ既定値 "0" を設定する
                map_pluginAttribute = new HashMap();
                map_pluginAttribute.put("0", null);
            } else {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "getPluginAttribute()",
                        53000013, 0,
                        "PluginManagerUtilityException generated while retreiving the attribute of the plug-in. " +
                        "Plug-in ID [" + str_pluginID + "]", pmue);
                }
                throw new PluginManagerException(
                    ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND,
                    "sdipprsc",
                    53000013,
                    0);
            }
        } catch (Exception e) {
            // Any other exception, including the NullPointerException raised when pluginData has
            // not been built yet, is reported as FATAL_ERROR.
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getPluginAttribute()",
                53000005, 0,
                "An illegal exception generated while retreiving the attribute of the plug-in. " +
                "Plug-in ID [" + str_pluginID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getPluginAttribute()",
                53000005, 0,
                "A Throwable generated while retreiving the attribute of the plug-in. " +
                "Plug-in ID [" + str_pluginID + "]", th);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        }

        // プラグイン属性 "AllowPlaceInTheEndOfFlow" の互換処理
        // 値が存在しない、または不正な場合は "0" として処理する。
        if (str_attribute.compareTo("AllowPlaceInTheEndOfFlow") == 0) {
            // Covers a lookup that returned null without throwing, so the normalization below
            // always has a map to work on.
            if(null == map_pluginAttribute) {
                map_pluginAttribute = new HashMap();
            }
            // Only a single key of "1" or "0" is kept. For example, {"1": null} is returned
            // unchanged, while {}, {"yes": null} and {"0": a, "1": b} are all replaced by {"0":
            // null}.
            if( map_pluginAttribute.isEmpty()
             || map_pluginAttribute.size() != 1
             || (!map_pluginAttribute.containsKey("1")
                 && !map_pluginAttribute.containsKey("0"))) {
                map_pluginAttribute.clear();
                map_pluginAttribute.put("0", null);
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getPluginAttribute()", 0, 0, "end");
        return map_pluginAttribute;
    }

    /**
     * Filter プラグインの設定画面 XML を取得する。
     *
     * @param str_pluginID プラグイン ID
     * @param str_language 言語ID
     * @return 指定したプラグイン ID に対応する設定画面 XML を表す Document
     */
    public Document getUI(String str_pluginID, String str_language)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getUI()", 0, 0, "Start");

        // Only the ID is checked; a null language is passed on to PluginData as it is.
        if (str_pluginID == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getUI()",
                53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "NULL is specified for required parameters",
                "sdipprsc",
                0,
                0);
        }

        Document document_UI = null;
        try {
            // A utility failure, such as no UI definition for this plug-in or language, becomes
            // SPECIFIED_UI_NOT_SUPPORTED. Any other exception becomes FATAL_ERROR.
            document_UI = pluginData.getUI(str_pluginID, str_language);
        } catch (PluginManagerUtilityException pmue) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "getUI()",
                    53000013, 0,
                    "PluginManagerUtilityException generated while retreiving the plug-in user interface definition. " +
                    "Plug-in ID [" + str_pluginID + "]", pmue);
            }
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_UI_NOT_SUPPORTED, "sdipprsc",
                53000013, 0);
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getUI()",
                53000005, 0,
                "An illegal exception generated while retreiving the plug-in user interface definition. " +
                "Plug-in ID [" + str_pluginID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getUI()",
                53000005, 0,
                "A Throwable generated while retreiving the plug-in user interface definition. " +
                "Plug-in ID [" + str_pluginID + "]", th);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getUI()", 0, 0, "end");
        return document_UI;
    }

    /**
     * 動的に画面情報を取得する
     *
     */
    public UIData getUI(String pluginId,
                        String uiId,
                        String flowId,
                        String page,
                        Map serverData,
                        Map currentUIData,
                        Map uiUserData,
                        Subject userSubject,
                        String locale)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getUI()", 0, 0, "start");

        if (pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "JavaLayer.java", "getUI()",
                53000009, 0,
                "null specified for required parameter.");

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                "NULL is specified for required parameters",
                "sdipprsc",
                0,
                0);
        }

        // For an unknown ID the map gives null, and instanceof is false for null. So unknown IDs
        // and plug-ins without DynamicUI both end in the SPECIFIED_FUNCTION_NOT_SUPPORTED branch
        // at the end, not in a not-found error.
        Object plugin = this.plugins.get(pluginId);
        if(plugin instanceof DynamicUI) {
            DynamicUI dynamicUIPlugin = (DynamicUI) plugin;
            UIData uiData = null;

            try {
                uiData = dynamicUIPlugin.getUI(uiId,
                                               flowId,
                                               page,
                                               serverData,
                                               currentUIData,
                                               userSubject,
                                               locale);

            }
            catch (PluginException pe)
            {
                // The PluginException is handed to the PluginManagerException constructor, so the
                // plug-in's own failure reaches the caller. Here it is logged only when debug
                // logging is on.
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "getUI()",
                        53000013, 0,
                        "PluginException generated while retreiving the plug-in user interface definition. Plug-in ID [" + pluginId + "]",
                        pe);
                }
                throw new PluginManagerException(pe);
            } catch (Exception e) {
                // Other exceptions are logged with their full stack trace appended by
                // formatWithThrowable, and the caller only sees FATAL_ERROR.
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "getUI()",
                    53000005, 0,
                    formatWithThrowable(
                        "An illegal exception generated while retreiving the plug-in user interface definition. " +
                        "Plug-in ID [" + pluginId + "]", e));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "getUI()",
                    53000005, 0,
                    formatWithThrowable(
                        "A Throwable generated while retreiving the plug-in user interface definition. " +
                        "Plug-in ID [" + pluginId + "]", th));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
            }

            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getUI()", 0, 0, "end");
            }
            return uiData;
        }
        // Reached when the ID is unknown or the plug-in does not implement DynamicUI. Both codes
        // go into the log entry and into the thrown exception.
        SystemLog.writeError(
            "", "sdipprsc", "JavaLayer.java", "getUI()",
            53000010, 53000011,
            "The specified plug-in does not support DynamicUI function. Plug-in ID [" + pluginId + "]");
        throw new PluginManagerException(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
                "The specified plug-in does not support DynamicUI function. Plug-in ID [" + pluginId + "]",
                "sdipprsc",
                53000010,
                53000011);

    }

    /**
     * 初期パラメータを取得する
     *
     */
    public ParameterData getInitialParameters(String pluginId,
                                              Map serverData,
                                              Map uiUserData)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getInitialParameters()", 0, 0, "start");

        // Same null check and failure mapping as the dynamic getUI. Only serverData and uiUserData
        // are passed to the plug-in, and either may be null.
        if (pluginId == null)
        {
            SystemLog.writeError("", "sdipprsc", "JavaLayer.java", "getInitialParameters()",
                53000009, 0,
                "null specified for required parameter.");

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                "NULL is specified for required parameters",
                "sdipprsc",
                0,
                0);
        }

        // An unknown ID or a plug-in without DynamicUI falls through to the
        // SPECIFIED_FUNCTION_NOT_SUPPORTED branch below.
        Object plugin = this.plugins.get(pluginId);
        if(plugin instanceof DynamicUI) {
            DynamicUI dynamicUIPlugin = (DynamicUI) plugin;
            ParameterData parameterData = null;

            try {
                // A PluginException is wrapped so its type reaches the caller. Anything else is
                // logged with its stack trace and becomes FATAL_ERROR.
                parameterData = dynamicUIPlugin.getInitialParameters(serverData, uiUserData);
            }
            catch (PluginException pe)
            {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "getInitialParameters()",
                        53000013, 0,
                        "PluginException generated while retreiving the initial parameters. Plug-in ID [" + pluginId + "]",
                        pe);
                }
                throw new PluginManagerException(pe);
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "getInitialParameters()",
                    53000005, 0,
                    formatWithThrowable(
                        "An illegal exception generated while retreiving the initial parameters. " +
                        "Plug-in ID [" + pluginId + "]", e));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "getInitialParameters()",
                    53000005, 0,
                    formatWithThrowable(
                        "A Throwable generated while retreiving the initial parameters. " +
                        "Plug-in ID [" + pluginId + "]", th));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
            }

            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "getInitialParameters()",
                    52020010, 0, "end");
            }
            return parameterData;
        }
        SystemLog.writeError(
            "", "sdipprsc", "JavaLayer.java", "getInitialParameters()",
            53000010, 53000011,
            "The specified plug-in does not support DynamicUI function. Plug-in ID [" + pluginId + "]");
        throw new PluginManagerException(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
                "The specified plug-in does not support DynamicUI function. Plug-in ID [" + pluginId + "]",
                "sdipprsc",
                53000010,
                53000011);

    }

    /**
     * 指定したプラグイン ID に対応する Filter プラグインの処理を実行させる。
     *
     * @param str_pluginID プラグイン ID
     * @param handler コンテンツにアクセスするためのハンドラ
     * @param map_attribute プラグイン属性情報
     * @param map_userData ユーザーデータ（未使用）
     * @param userSubject ユーザー情報
     * @param num_direction 変換方向（未使用。プラグインには常に 0 を渡す）
     * @return 処理結果を表す ProcessResult
     */
    public ProcessResult execute(String str_pluginID, DocumentHandler handler,
                            Map map_attribute, Map map_userData, Subject userSubject, int num_direction)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "execute()", 0, 0, "Start");

        // The ID, handler and attribute map are required. The user data and subject are not
        // checked, and the subject may be passed on as null.
        if ((str_pluginID == null) || (handler == null) || (map_attribute == null)) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "execute()",
                53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
        // Unlike the DynamicUI calls, an unknown ID here fails with SPECIFIED_PLUGIN_NOT_FOUND.
        if (plugin == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "execute()",
                53000015, 0,
                "The plug-in with plug-in ID [" + str_pluginID + "] not found.");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                "sdipprsc",
                53000015,
                0);
        }

        ProcessResult num_result = null;

        try {

            // A PluginException from the plug-in is wrapped so its type reaches the caller. Any
            // other exception or error is logged with its stack trace and becomes FATAL_ERROR.
            num_result = plugin.execute(
                    handler, map_attribute, userSubject, 0);

        } catch (PluginException pe) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "execute()",
                    53000013, 0,
                    "The plug-in generated PluginException during execute. Plug-in ID [" + str_pluginID + "]", pe);
            }

            throw new PluginManagerException(pe);
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "execute()",
                53000005, 0,
                formatWithThrowable(
                    "The plug-in generated illegal exception during execute. Plug-in ID [" + str_pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {

            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "execute()",
                53000005, 0,
                formatWithThrowable(
                    "The plug-in generated Throwable during execute. Plug-in ID [" + str_pluginID + "]", th));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);


        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "execute()", 0, 0, "end");
        // The plug-in's ProcessResult is returned exactly as the plug-in produced it; nothing here
        // inspects it.
        return num_result;
    }

    /**
     * 設定画面からのイベントを Filter プラグインに通知し、その実行結果を返す。
     *
     * @param str_pluginID プラグイン ID
     * @param str_funcName  画面 ID
     * @param str_name ボタン ID
     * @param str_value 入力された設定値
     * @param map_attribute プラグイン属性情報
     * @param map_userData ユーザーデータ
     * @param map_results 処理結果（null チェックのみに使用）
     * @param userSubject ユーザー情報
     * @param locale ロケール
     * @return  Filter プラグインの実行結果である EventResult
     */
    public EventResult uiEvent(String str_pluginID, String str_funcName,
                        String str_name, String str_value,
                        Map map_attribute, Map map_userData, Map map_results, Subject userSubject, String locale)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "uiEvent()", 0, 0, "Start");

        // Every reference argument except the subject and locale must be non-null, even though the
        // results map is never forwarded. A caller without results must still pass an empty map.
        if ((str_pluginID == null) || (str_funcName == null) || (str_name == null)
             || (str_value == null) || (map_attribute == null) || (map_userData == null)
             || (map_results == null)) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "uiEvent()",
                53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // An unknown ID fails with SPECIFIED_PLUGIN_NOT_FOUND before the plug-in is called.
        FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
        if (plugin == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "uiEvent()",
                53000015, 0,
                "The plug-in with plug-in ID [" + str_pluginID + "] not found.");
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                "sdipprsc",
                53000015,
                0);
        }

        EventResult result = null;

        try {

            // A PluginException is wrapped and passed through. Any other failure becomes
            // UNEXPECTED_EXCEPTION, not the FATAL_ERROR that execute uses, so callers that check
            // the type must treat the two calls differently.
            result = plugin.uiEvent(
                str_funcName, str_name, str_value, map_attribute, map_userData, userSubject, locale);

        } catch (PluginException pe) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "uiEvent()",
                    53000013, 0,
                    "The plug-in generated PluginException during uiEvent. Plug-in ID [" + str_pluginID + "]");
            }
            throw new PluginManagerException(pe);
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "uiEvent()",
                53000005, 0,
                formatWithThrowable(
                    "The plug-in generated an illegal exception during uiEvent. Plug-in ID [" + str_pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "uiEvent()",
                53000005, 0,
                formatWithThrowable(
                    "The plug-in generated a Throwable during uiEvent. Plug-in ID [" + str_pluginID + "]", th));
            throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                "sdipprsc", 53000005, 0);
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "uiEvent()", 0, 0, "end");
        return result;
    }

    /**
     * ユーザのジョブ実行操作において、実行確認メッセージに表示する文言を
     * Filter プラグインから取得する。
     *
     * @param str_pluginID プラグイン ID
     * @param map_userData ユーザーデータ
     * @param num_direction 変換方向
     * @param num_fsStatus ファイルの状態
     * @param userSubject ユーザー情報
     * @param locale ロケール
     * @return プラグインが返した文言
     */
    public String getConfirmationText(String str_pluginID, Map map_userData, int num_direction, int num_fsStatus,
            Subject userSubject, String locale)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getConfirmationText()", 0, 0, "Start");

        // The ID and user data are required; the direction and file status values are passed to
        // the plug-in unchecked.
        if ((str_pluginID == null) || (map_userData == null)) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getConfirmationText()",
                53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        FilterPluginInterface plugin = null;
        try {
            // The cast is inside the try, so an entry that is not a filter plug-in is reported as
            // FATAL_ERROR and not as a raw ClassCastException.
            plugin = (FilterPluginInterface)plugins.get(str_pluginID);
        } catch (ClassCastException e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getConfirmationText()",
                53000008, 0,
                "The specified plug-in is not a filter plug-in. Plug-in ID [" + str_pluginID + "]", e);

            throw new PluginManagerException(ExceptionType.FATAL_ERROR, "sdipprsc", 53000008, 0);
        }

        // A null here means the ID is not in the map, reported as SPECIFIED_PLUGIN_NOT_FOUND.
        if (plugin == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getConfirmationText()",
                53000015, 0,
                "Specified plug-in not found [" + str_pluginID + "]");
            throw new PluginManagerException(ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 53000015, 0);
        }

        String str_returnValue = null;
        try {
            // A PluginException is wrapped and passed through. Any other failure is logged with
            // its stack trace and becomes FATAL_ERROR. The text is returned as the plug-in gave
            // it, and may be null.
            str_returnValue = plugin
                .getConfirmationText(map_userData, num_direction, num_fsStatus, userSubject, locale);
        } catch (PluginException pe) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "getConfirmationText()",
                    53000013, 0,
                    "A plug-in generated PluginException during getConfirmationText. Plug-in ID [" + str_pluginID + "]", pe);
            }

            throw new PluginManagerException(pe);
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getConfirmationText()",
                53000005, 0,
                formatWithThrowable(
                    "An illegal exception generated during getConfirmationText. Plug-in ID ["
                        + str_pluginID + "]", e));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getConfirmationText()",
                53000005, 0,
                formatWithThrowable(
                    "A Throwable generated during getConfirmationText. Plug-in ID ["
                        + str_pluginID + "]", th));
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getConfirmationText()", 0, 0, "end");
        return str_returnValue;
    }

    /**
     * 指定したプラグイン ID 、指定した言語に対応する設定画面の言語 XML を表す
     * Document を取得する。
     *
     * @param str_pluginID プラグイン ID
     * @param str_language 言語 ID
     * @return プラグイン ID、言語に対応する言語 XML を表す Document
     */
    public Document getUILanguage(String str_pluginID, String str_language)
        throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getUILanguage()", 0, 0, "Start");
        // Only the ID is required; the language is handed to PluginData as given.
        if (str_pluginID == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getUILanguage()",
                53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                "sdipprsc", 53000009, 0);
        }

        Document document_uiLanguage = null;
        try {
            // A utility failure becomes SPECIFIED_LANGUAGE_NOT_SUPPORTED. Any other failure,
            // including a pluginData not yet built, becomes FATAL_ERROR.
            document_uiLanguage = pluginData
                .getUILanguage(str_pluginID, str_language);
        } catch (PluginManagerUtilityException pmue) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "getUILanguage()",
                    53000013, 0,
                    "Failed to retreive plug-in UI language XML. Plug-in ID [" + str_pluginID + "] " +
                    "Specified language [" + str_language + "]", pmue);
            }
            throw new PluginManagerException(
                ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED, "sdipprsc",
                53000013, 0);
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "getUILanguage()",
                53000005, 0,
                "Failed to retreive plug-in UI language XML. Plug-in ID [" + str_pluginID + "] " +
                "Specified language [" + str_language + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "JavaLayer.java", "getUILanguage()",
                53000005, 0,
                "Failed to retreive plug-in UI language XML. Plug-in ID [" + str_pluginID + "] " +
                "Specified language [" + str_language + "]", th);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "getUILanguage()", 0, 0, "end");
        return document_uiLanguage;
    }
    /**
     * すべての FilterPluginInterface オブジェクトに対して backup を実行する。<BR>
     * プラグインが SPECIFIED_FUNCTION_NOT_SUPPORTED を返した場合は、処理済み数に数えない。
     *
     * @param map_attribute 属性情報を表す Map
     *      <TABLE BORDER=1>
     *         <TR>
     *           <TD>key：</TD>
     *           <TD><SAMP>"backupFolder"</SAMP></TD>
     *           <TD>value：</TD>
     *           <TD> ファイルの出力先フォルダ </TD>
     *         </TR>
     *      </TABLE>
     */
    public void maintenanceBackup(Map map_attribute) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceBackup()", 0, 0, "Start");

        // 引数チェック
        if (map_attribute == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // The key must be present. A key mapped to null passes this check and is rejected further
        // down, after the counter has already been reset.
        if (! map_attribute.containsKey("backupFolder")) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                53000009, 0, "The backup folder is not specified.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // カウンタ初期化
        num_processedPlugins = 0;

        // The counter was reset just above, so a null folder value leaves maintenanceProgress
        // reporting zero processed plug-ins.
        String str_backupFolder = (String) map_attribute.get("backupFolder");
        if (str_backupFolder == null) {
            SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                    53000013, 0, "The backup folder is null.");
              throw new PluginManagerException(
                      ExceptionType.INVALID_PARAMETER,
                      "sdipprsc",
                      53000009,
                      0);
        }

        StringBuffer sb_backupFolder = new StringBuffer(str_backupFolder);
        // Guarantees a trailing separator, so "bk" becomes "bk/" while "bk/" stays as it is.
        if (! sb_backupFolder.toString().endsWith("/")) {
            sb_backupFolder.append("/");
        }

        // #############################################################
        // すべてのプラグインに対してbackupを実行する
        String str_pluginID = null;
        // Visits every loaded plug-in in HashMap order. The first failure that is not a
        // not-supported case stops the loop, so later plug-ins are not backed up.
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();

            // プラグイン別ベースバックアップフォルダ作成
            StringBuffer sb_baseBackupFolder = new StringBuffer(
                sb_backupFolder.toString());
            // Each plug-in gets its own subfolder; for example "bk/" and ID "abc" give "bk/abc/".
            sb_baseBackupFolder.append(str_pluginID).append("/");

            File file = new File(sb_baseBackupFolder.toString());
            // The folder is created only if it is not already a directory. If mkdirs fails, the
            // whole backup stops with FATAL_ERROR, and plug-ins backed up earlier stay counted.
            if (!(file.isDirectory())) {
                if (!file.mkdirs()) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                        53000009, 0,
                        "Failed to create base backup folder.");
                    throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000009, 0);
                }
            }

            boolean blnFlag_notImplemented = false;
            try {
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // Each plug-in's backup call gets its own folder path, always ending in a slash.
                plugin.backup(sb_baseBackupFolder.toString());
            } catch (PluginException pe) {
                // A plug-in without backup support is skipped and not counted, but the loop goes
                // on. Any other PluginException is wrapped and ends the whole backup.
                if (pe.getType().equals(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)) {
                    blnFlag_notImplemented = true;
                } else {
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog.writeDebug(
                            "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                            53000013, 0,
                            " The plug-in generated an exception during maintenance. Plug-in ID [" + str_pluginID + "]",
                            pe);
                    }
                    throw new PluginManagerException(pe);
                }
            } catch (Exception e) {
                // Non-plug-in exceptions and errors from a plug-in end the backup with
                // UNEXPECTED_EXCEPTION.
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                    53000005, 0,
                    "The plug-in generated an exception during maintenance. Plug-in ID [" + str_pluginID + "]", e);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceBackup()",
                    53000005, 0,
                    "The plug-in generated a Throwable during maintenance. Plug-in ID [" + str_pluginID + "]", th);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            }

            // For example, with three plug-ins of which one reports
            // SPECIFIED_FUNCTION_NOT_SUPPORTED, progress ends at ProcessedPlugins "2" out of
            // TotalPlugins "3".
            if( ! blnFlag_notImplemented ) {
                // Plugin数カウント
                num_processedPlugins++;
            }

        } // end of while()

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceBackup()", 0, 0, "end");
    }

    /**
     * すべての FilterPluginInterface オブジェクトに対して restore を実行する。<BR>
     * プラグインが SPECIFIED_FUNCTION_NOT_SUPPORTED を返した場合は、処理済み数に数えない。
     *
     * @param map_attribute 属性情報を表す Map
     *      <TABLE BORDER=1>
     *         <TR>
     *          <TD>key：</TD>
     *          <TD><SAMP>"backupFolder"</SAMP></TD>
     *          <TD>value：</TD>
     *          <TD> ファイルの入力元フォルダ </TD>
     *         </TR>
     *      </TABLE>
     *
     */
    public void maintenanceRestore(Map map_attribute) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceRestore()", 0, 0, "Start");

        // 引数チェック
        if (map_attribute == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "maintenanceRestore()",
                53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // Same argument rules as maintenanceBackup: the key must exist, and a null value is
        // rejected only after the counter is reset.
        if (! map_attribute.containsKey("backupFolder")) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "maintenanceRestore()",
                53000009, 0, "The backup folder not specified.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // カウンタ初期化
        num_processedPlugins = 0;

        String str_backupFolder = (String) map_attribute.get("backupFolder");
        if (str_backupFolder == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "maintenanceRestore()",
                53000009, 0,
                "The backup folder is null");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        StringBuffer sb_backupFolder = new StringBuffer(str_backupFolder);
        // Adds a trailing slash so each plug-in folder can be built by simple appending.
        if (! sb_backupFolder.toString().endsWith("/"))
        {
            sb_backupFolder.append("/");
        }

        // すべてのプラグインに対してrestoreを実行する
        String str_pluginID = null;
        boolean blnFlag = false;
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            // プラグイン別バックアップフォルダのパス
            str_pluginID = (String) ite.next();
            // Per-plug-in source folder, for example "bk/" and ID "abc" give "bk/abc/". Unlike
            // backup, no folder is created here.
            StringBuffer sb_pluginBackupFolder = new StringBuffer(sb_backupFolder.toString());
            sb_pluginBackupFolder.append(str_pluginID).append("/");

            blnFlag = false;
            try {
               File file = new File(sb_pluginBackupFolder.toString());
               // When the plug-in's folder is missing, restore is still called, with null, so
               // every plug-in restore must accept a null path.
               if( file.isDirectory() ) {
                   FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                   plugin.restore(sb_pluginBackupFolder.toString());

               } else {
                   // バックアップディレクトリが存在しない場合は、null を渡して restore を実行
                   FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                   plugin.restore(null);
               }
            }  catch (PluginException pe) {
                // Not-supported plug-ins are skipped and not counted. Any other PluginException
                // ends the restore, leaving later plug-ins untouched.
                if (pe.getType().equals(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED)) {
                    blnFlag = true;
                } else {
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog.writeDebug(
                            "", "sdipprsc", "JavaLayer.java", "maintenanceRestore()",
                            53000013, 0,
                            "The plug-in generated an exception while performing restore. Plug-in ID [" + str_pluginID + "]",
                            pe);
                    }
                    throw new PluginManagerException(pe);
                }
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceRestore()",
                    53000005, 0,
                    "The plug-in generated an illegal exception while performing restore. Plug-in ID [" + str_pluginID + "]", e);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceRestore()",
                    53000005, 0,
                    "The plug-in generated a Throwable while performing restore. Plug-in ID [" + str_pluginID + "]", th);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            }

            // 正常にプラグインの処理が完了した場合は、処理カウントインクリメント
            if( ! blnFlag)
            {
                // Counts only plug-ins whose restore returned normally, whether it was given a
                // folder or null.
                num_processedPlugins++;
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceRestore()", 0, 0, "end");
    }

    /**
     * すべての FilterPluginInterface オブジェクトに対して initializeSettings() を実行する。<BR>
     * いずれかのプラグインで例外が発生した場合は、PluginManagerException を投げる。
     *
     * @param map_attribute 属性情報を表す Map。本メソッドでは未使用
     *
     */
    public void maintenanceInitialize(Map map_attribute) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceInitialize()", 0, 0, "Start");

        // カウンタ初期化
        num_processedPlugins = 0;

        // すべてのプラグインに対して実行する
        String str_pluginID = null;
        // Every plug-in is asked to reset its settings. Unlike backup and restore there is no
        // not-supported exemption: any failure, SPECIFIED_FUNCTION_NOT_SUPPORTED included, stops
        // the loop.
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();

            try {
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // On success the counter rises by one. After a failure it keeps the number of
                // plug-ins reset before the failing one.
                plugin.initializeSettings();

            } catch (PluginException pe) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "maintenanceInitialize()",
                        53000013, 0,
                        "The plug-in generated an exception during maintenance. Plug-in ID [" + str_pluginID + "]");
                }
                // The PluginException is wrapped so its type reaches the caller; other failures
                // below become UNEXPECTED_EXCEPTION.
                throw new PluginManagerException(pe);

            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceInitialize()",
                    53000005, 0,
                    "The plug-in generated an exception during maintenance. Plug-in ID [" + str_pluginID + "]", e);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceInitialize()",
                    53000005, 0,
                    "The plug-in generated a Throwable during maintenance. Plug-in ID [" + str_pluginID + "]", th);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            }

            // 正常にプラグインの処理が完了した場合は、処理カウントインクリメント
            num_processedPlugins++;

        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceInitialize()", 0, 0, "end");
    }

    /**
     * すべての FilterPluginInterface オブジェクトに対して recovery() を実行する。<BR>
     * いずれかのプラグインで例外が発生した場合は、PluginManagerException を投げる。
     *
     * @param map_attribute 属性情報を表す Map。本メソッドでは未使用
     *
     */
    public void maintenanceRecovery(Map map_attribute) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceRecovery()", 0, 0, "Start");
        // カウンタ初期化
        num_processedPlugins = 0;

        // すべてのプラグインに対して実行する
        String str_pluginID = null;
        // Calls recovery() on every plug-in in map order. The first failure of any kind stops the
        // loop and is rethrown, with the counter showing how many finished.
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();

            try {
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // A PluginException is wrapped and passed through; any other exception or error
                // becomes UNEXPECTED_EXCEPTION after being logged.
                plugin.recovery();

            } catch (PluginException pe) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "maintenanceRecovery()",
                        53000013, 0,
                        "The plug-in generated an exception during maintenance. Plug-in ID [" + str_pluginID + "]", pe);
                }
                throw new PluginManagerException(pe);

            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceRecovery()",
                    53000005, 0,
                    "The plug-in generated an exception during maintenance. Plug-in ID [" + str_pluginID + "]", e);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "maintenanceRecovery()",
                    53000005, 0,
                    "The plug-in generated a Throwable during maintenance. Plug-in ID [" + str_pluginID + "]", th);
                throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                    "sdipprsc", 53000005, 0);
            }

            // 正常にプラグインの処理が完了した場合は、処理カウントインクリメント
            num_processedPlugins ++;
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "maintenanceRecovery()", 0, 0, "end");
    }


    /**
     * maintenance の処理状況を取得する。
     *
     * @return Map
     *      <DL>
     *              <DT>key: </DT>
     *              <DD><SAMP>"TotalPlugins"</SAMP> </DD>
     *              <DT>value: </DT>
     *              <DD> プラグインの数</DD>
     *              <DT>key: </DT>
     *              <DD><SAMP>"ProcessedPlugins"</SAMP></DD>
     *              <DT>value: </DT>
     *              <DD>処理が終了したプラグインの数</DD>
     *      </DL>
     */
    public Map maintenanceProgress()
    {
        // Both values are decimal strings. With three loaded plug-ins and two done, the result is
        // {"TotalPlugins": "3", "ProcessedPlugins": "2"}. The total is the current map size, so
        // plug-ins removed during initialization are not counted.
        Map map_maintenanceProgress = new HashMap();
        map_maintenanceProgress.put("TotalPlugins", "" + plugins.size());
        map_maintenanceProgress.put("ProcessedPlugins", "" + num_processedPlugins);

        return map_maintenanceProgress;
    }

    /**
     * プラットフォームのイベントを受け取り、プラグインの状態を調整する。<BR>
     * 本メソッドで受け付けるイベントは、以下の文字列のいずれかとなる。 <BR>
     *         START_SERVICE        何もしない <BR>
     *         STOP_SERVICE         何もしない <BR>
     *         LOCAL_INIT           プラグインを読み込み、Local 初期化を行う<BR>
     *         GLOBAL_INIT          プラグインの Global 初期化を行う<BR>
     *         SHUTDOWN             プラグインを終了し、破棄する<BR>
     *         MAINTENANCE          メンテナンス処理数をクリアする<BR>
     *         RELOAD               プラグインの Global 再初期化を行う<BR>
     *         RELOAD_LOCAL         プラグインの Local 再初期化を行う<BR>
     *
     * @param str_event イベント
     */
    public void receiveMessage(String str_event) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "receiveMessage()", 0, 0, "Start");

        // #####################################################
        // プラットフォームから送られるイベント通知を判別し、
        // Filterモジュールの状態を調整する。

        if ("START_SERVICE".equals(str_event)) // プラットフォームからのサービス開始通知である場合
        {
            // 何もしない
        }
        else if ("STOP_SERVICE".equals(str_event)) // プラットフォームからのサービス停止通知である場合
        {
            // 何もしない
        }
        else if ("LOCAL_INIT".equals(str_event)) // プラットフォームからのLocal 初期化要求である場合
        {
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "receiveMessage()", 0, 0,
                "Start initializing (local) filter plug-ins");
            // LOCAL_INIT is the only event that loads plug-ins. GLOBAL_INIT, RELOAD and
            // RELOAD_LOCAL work only on what it left in the map; sent before it, they find an
            // empty map.
            initializeLocal();

            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "receiveMessage()", 0, 0,
                "End initializing (local) filter plug-ins");
        }
        else if ("GLOBAL_INIT".equals(str_event)) // プラットフォームからのGlobal 初期化要求である場合
        {
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "receiveMessage()", 0, 0,
                "Start initializing (global) filter plug-ins");
            // Runs the second initialization pass and registers the remaining plug-ins for
            // inter-plug-in communication.
            initializeGlobal();

            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "receiveMessage()", 0, 0,
                "End initializing (global) filter plug-ins");
        }
        else if ("SHUTDOWN".equals(str_event)) // プラットフォームからの処理終了要求である場合
        {
            // Shuts every plug-in down and then unloads them, leaving the map empty until the next
            // LOCAL_INIT.
            shutdownPlugins();
        }
        else if ("MAINTENANCE".equals(str_event)) // プラットフォームからのメンテナンス要求である場合
        {
            // maintenance 処理状況をクリア
            num_processedPlugins = 0;
        }
        else if ("RELOAD".equals(str_event)) // プラットフォームからのリロード要求である場合
        {
            // RELOAD re-initializes the loaded plug-ins in place; it loads no new plug-ins and
            // removes none.
            reloadGlobal();
        }
        else if ("RELOAD_LOCAL".equals(str_event)) // プラットフォームからのリロード（ローカル）要求である場合
        {
            // RELOAD_LOCAL re-reads the configuration and display names, but does not reload the
            // plug-in classes.
            reloadLocal();
        }
        // An unrecognised event, or null, matches none of the branches and is ignored without an
        // error.
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "receiveMessage()", 0, 0, "end");
    }

    /**
     * Session の開始時に呼ばれるメソッド。
     * @param sessionID Session ID
     * @exception PluginManagerException Plugin Manager の例外
     */
    public void startSession(String sessionID) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "startSession()", 0, 0, "start");

        String pluginID;
        Object plugin;
        // Notifies every plug-in that implements Session, in map order. The first plug-in that
        // throws stops the notification for the rest.
        Iterator it = plugins.keySet().iterator();
        while (it.hasNext()) {
            pluginID = (String) it.next();

            // A key whose value is null aborts the whole call with SPECIFIED_PLUGIN_NOT_FOUND.
            if ((plugin = plugins.get(pluginID)) == null) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "startSession()",
                    53000015, 0,
                    "The plug-in with plug-in ID [" + pluginID + "] not found.");
                throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    53000015,
                    0);
            }

            // Plug-ins without the Session interface are skipped silently.
            if (plugin instanceof Session) {
                Session session = (Session) plugin;

                // Every failure from the plug-in, a PluginException included, becomes
                // UNEXPECTED_EXCEPTION; no plug-in exception type is passed through here.
                try {
                    session.startSession(sessionID);
                } catch (Exception e) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "startSession()",
                        53000005, 0,
                        "The plug-in generated an illegal exception during startSession. Plug-in ID [" + pluginID + "].", e);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                } catch (Throwable th) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "startSession()",
                        53000005, 0,
                        "The plug-in generated a Throwable during startSession. Plug-in ID [" + pluginID + "].", th);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "startSession()", 0, 0, "end");
    }

    /**
     * Session の終了時に呼ばれるメソッド。
     * @param sessionID Session ID
     * @exception PluginManagerException Plugin Manager の例外
     */
    public void terminateSession(String sessionID) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "terminateSession()", 0, 0, "start");

        String pluginID;
        Object plugin;
        // Mirrors startSession: every Session plug-in is told about the end in map order, and the
        // first failure stops the loop.
        Iterator it = plugins.keySet().iterator();
        while (it.hasNext()) {
            pluginID = (String) it.next();

            if ((plugin = plugins.get(pluginID)) == null) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "terminateSession()",
                    53000015, 0,
                    "The plug-in with plug-in ID [" + pluginID + "] not found.");
                throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                    "sdipprsc",
                    53000015,
                    0);
            }

            if (plugin instanceof Session) {
                Session session = (Session) plugin;

                try {
                    // Every exception or error from the plug-in becomes UNEXPECTED_EXCEPTION after
                    // being logged.
                    session.terminateSession(sessionID);
                } catch (Exception e) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "terminateSession()",
                        53000005, 0,
                        "The plug-in generated an illegal exception during startSession. Plug-in ID [" + pluginID + "].", e);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                } catch (Throwable th) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "terminateSession()",
                        53000005, 0,
                        "The plug-in generated a Throwable during startSession. Plug-in ID [" + pluginID + "].", th);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "terminateSession()", 0, 0, "end");
    }

    /**
     * Sync Data のエクスポートを行う。
     * @param folder エクスポートするデータを格納するフォルダロケーション
     * @exception PluginManagerException Plugin Manager の例外
     */
    public void exportSyncData(String folder) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "exportSyncData()", 0, 0, "start");

        // 引数チェック
        if (folder == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "exportSyncData()",
                53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // Filterフォルダーのベースパスを保持
        StringBuffer sb_reportFolder = new StringBuffer(folder);
        // The trailing-slash check is made on the argument itself; for example "sync" becomes
        // "sync/".
        if (!(folder.endsWith("/"))) {
            sb_reportFolder.append("/");
        }

        Object plugin;
        StringBuffer sb_newReportFolder;
        SyncData syncDataPlugin;
        Iterator it = plugins.keySet().iterator();
        while (it.hasNext()) {
            String pluginID = (String) it.next();

            // Only plug-ins that implement SyncData take part; the others are skipped without a
            // log entry.
            if ((plugin = plugins.get(pluginID)) instanceof SyncData) {
                syncDataPlugin = (SyncData) plugin;

                // 各プラグイン用のレポートフォルダを作成する
                File file;
                sb_newReportFolder =
                    new StringBuffer(sb_reportFolder.toString());
                sb_newReportFolder.append(pluginID).append("/");
                file = new File(sb_newReportFolder.toString());
                // Because of the short-circuit, mkdirs runs only when the folder is not already a
                // directory. A failed create stops the export with FATAL_ERROR.
                if ((!file.isDirectory()) && (!file.mkdirs())) { // 指定ディレクトリが存在するか
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "exportSyncData()",
                        53000009, 0,
                        "Failed to create a folder for data synchronization.");
                    throw new PluginManagerException(
                        ExceptionType.FATAL_ERROR,
                        "sdipprsc",
                        53000009,
                        0);
                }
                // Each plug-in writes into its own "<folder>/<ID>/" folder. The first failure
                // stops the export, so later plug-ins write nothing.
                try {
                    // Syncデータのエクスポート
                    syncDataPlugin.exportSyncData(sb_newReportFolder.toString());
                } catch (PluginException pe) {
                    // エクスポート失敗時は例外を記録して処理を中断する
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "exportSyncData()",
                        53000013, 0,
                        "The plug-in failed to create data for synchronization. Plug-in ID:" + pluginID, pe);
                    throw new PluginManagerException(pe);
                } catch (Exception e) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "exportSyncData()",
                        53000009, 0,
                        "The plug-in generated an exception while generating synchronization data. Plug-in ID [" + pluginID + "]", e);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                } catch (Throwable th) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "exportSyncData()",
                        53000009, 0,
                        "The plug-in generated a Throwable while generating synchronization data. Plug-in ID [" + pluginID + "]", th);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "exportSyncData()", 0, 0, "end");
    }

    /**
     * Sync Data のインポートを行う。
     * @param folder インポートするデータを格納するフォルダロケーション
     * @exception PluginManagerException Plugin Manager の例外
     */
    public void importSyncData(String folder) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "importSyncData()", 0, 0, "start");

        // 引数チェック
        if (folder == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "importSyncData()",
                53000009, 0,
                "null specified for required parameter.");
            throw new PluginManagerException(
                ExceptionType.INVALID_PARAMETER,
                "sdipprsc",
                53000009,
                0);
        }

        // Filterフォルダのベースパスを保持
        StringBuffer sb_reportFolder = new StringBuffer(folder);
        if (!(folder.endsWith("/"))) {
            sb_reportFolder.append("/");
        }

        Object plugin;
        StringBuffer sb_newReportFolder;
        SyncData syncDataPlugin;
        Iterator it = plugins.keySet().iterator();
        while (it.hasNext()) {
            String pluginID = (String) it.next();

            // Only plug-ins that implement SyncData are asked to import; the others are skipped.
            if ((plugin = plugins.get(pluginID)) instanceof SyncData) {
                syncDataPlugin = (SyncData) plugin;

                // 各プラグイン用のフォルダのパス
                File file;
                sb_newReportFolder =
                    new StringBuffer(sb_reportFolder.toString());
                sb_newReportFolder.append(pluginID).append("/");
                file = new File(sb_newReportFolder.toString());

                try {
                    // No folder is created here. A plug-in with no folder of its own gets null and
                    // must handle that itself.
                    if (file.isDirectory()) { // インポート対象データを格納したフォルダが存在するか
                        // Syncデータのインポート
                        syncDataPlugin.importSyncData(sb_newReportFolder.toString());
                    } else {
                        syncDataPlugin.importSyncData(null);
                    }
                } catch (PluginException pe) {
                    // A PluginException is wrapped and passed through. Other failures become
                    // UNEXPECTED_EXCEPTION, and either way the remaining plug-ins are not
                    // imported.
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "importSyncData()",
                        53000013, 0,
                        "The plug-in failed to create data for synchronization. Plug-in ID [" + pluginID + "]", pe);
                    throw new PluginManagerException(pe);
                } catch (Exception e) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "importSyncData()",
                        53000009, 0,
                        "The plug-in generated an exception while generating synchronization data. Plug-in ID [" + pluginID + "]", e);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                } catch (Throwable th) {
                    SystemLog.writeError(
                        "", "sdipprsc", "JavaLayer.java", "importSyncData()",
                        53000009, 0,
                        "The plug-in generated a Throwable while generating synchronization data. Plug-in ID [" + pluginID + "]", th);
                    throw new PluginManagerException(ExceptionType.UNEXPECTED_EXCEPTION,
                        "sdipprsc", 53000005, 0);
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "importSyncData()", 0, 0, "end");
    }

    /**
     * プラグインのバージョンを問い合わせる。
     * @param type バージョンのタイプ（1: MFD レイアウト、2: AdminTool レイアウト）
     * @param pluginID プラグインID
     * @return プラグインの Layout Version
     * @exception PluginManagerException Plug-in Manager の例外
     */
    public String queryVersionToPlugin(int type, String pluginID) throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "queryVersionToPlugin()", 0, 0, "start");

        // The ID is checked first, so a null ID with an unsupported type still fails with
        // INVALID_PARAMETER.
        if (pluginID == null) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "queryVersionToPlugin()",
                53000009, 0,
                "null specified for required parameter.");

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                "NULL is specified for required parameters",
                "sdipprsc",
                0,
                0);
        }

        String version = null;

        // バージョンの種類（MFDのレイアウトバージョンか、admintoolのレイアウトバージョンか）に
        // 応じて処理を行う
        switch (type)
        {
        // Each supported type maps to one metadata key in the plug-in's UI metadata, which
        // queryLayoutVersion looks up.
        case PluginManagerCommonConstants.VERSION_TYPE_MFD_LAYOUT :

            // MFDレイアウトバージョンの場合の処理を実行
            version = queryLayoutVersion(pluginID, "MFD_LayoutVersion");

            break;

        case PluginManagerCommonConstants.VERSION_TYPE_ADMINTOOL_LAYOUT :

            // admintoolレイアウトバージョンの場合の処理を実行
            version = queryLayoutVersion(pluginID, "AdminTool_LayoutVersion");

            break;

        default :

            // Any other type value is logged and rejected with SPECIFIED_FUNCTION_NOT_SUPPORTED.
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "queryVersionToPlugin()",
                53000009, 0,
                "Unsupported verion type specified. Version type [" + type + "]");

            // バージョンの種類が不正な場合
            throw new PluginManagerException(ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
        }

        return version;
    }

    /**
     * Returns the loaded instance for the ID, or null when the ID is null or not loaded; it never
     * throws for a missing plug-in.
     */
    public Object getPluginInstance(String pluginid) throws PluginManagerException
    {
        Object obj = null;

        if (pluginid != null && plugins.containsKey(pluginid))
            obj = plugins.get(pluginid);

        return obj;
    }

    // プラグインのバージョン（レイアウトバージョン）を取得する
    private String queryLayoutVersion(String pluginID, String key)
        throws PluginManagerException {
        String strResult = null;
        try {
            // Returns the metadata string stored for this key; this method does not check whether
            // it is null or empty.
            strResult = pluginData.getPluginUIMetadata(pluginID, key);
        } catch (PluginManagerUtilityException pmue) {
            // バージョンの情報が定義されていないことを表す戻り値
            if (pmue.getType().equals(
                PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND)) {
                // A missing version entry is rethrown as SPECIFIED_DATA_NOT_FOUND without a log
                // entry, so callers can tell "not defined" apart from a real failure.
                throw new PluginManagerException(
                    ExceptionType.SPECIFIED_DATA_NOT_FOUND);
            } else {
                // その他のエラーの場合
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "queryUILayoutVersion()",
                    53000013, 0,
                    "PluginManagerUtilityException generated while querying version. Plug-in ID [" + pluginID + "]", pmue);
                // Any other utility failure is logged at debug level and becomes FATAL_ERROR.
                throw new PluginManagerException(ExceptionType.FATAL_ERROR);
            }
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "queryUILayoutVersion()",
                53000005, 0,
                "An illegal exception generated while querying version. Plug-in ID [" + pluginID + "]", e);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "queryUILayoutVersion()",
                53000005, 0,
                "A Throwable generated while querying version. Plug-in ID [" + pluginID + "]", th);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                "sdipprsc", 53000005, 0);
        }

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "queryUILayoutVersion()", 0, 0, "end");
        }

        return strResult;
    }

    // 列挙モード 1 では、管理者が設定できないプラグインを除外する
    private boolean isEnumerable(int mode, String pluginID) {
        // Only mode 1 filters anything; every other mode returns true here without touching
        // PluginData.
        if (mode == 1) {
            Map map_pluginName = null;
            // Any failure to read the attribute leaves the map null, which counts as enumerable,
            // so a plug-in without this attribute is still listed.
            try {
                map_pluginName = pluginData
                    .getAttribute(pluginID, "AdminConfigurable");
            } catch (PluginManagerUtilityException pmue) {
                map_pluginName = null;
            } catch (Exception e) {
                map_pluginName = null;
            } catch (Throwable th) {
                map_pluginName = null;
            }
            if (map_pluginName != null) {
                // Excluded only when the attribute map holds exactly the key "false". For example,
                // {"false": x} is excluded, while {"true": x} or {"false": x, "true": y} are kept.
                if (   (map_pluginName.size() == 1)
                     &&
                       (map_pluginName.containsKey("false")) ) {
                    return false;
                }
            }
        }
        return true;
    }

    
    /**
     * Runs the GLOBAL_INIT pass. Each plug-in is called with initialize(2); a false result or any
     * failure removes it from the map. The survivors are then registered for inter-plug-in
     * communication.
     */
    private void initializeGlobal() throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 0, 0, "Start");

        boolean blnFlag = false;

        // #############################################################
        // すべてのプラグインに対して、Global な初期化処理を実行する
        String str_pluginID = null;
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();

            try {
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // The flag is set fresh on every pass, and each catch sets it to false, so an
                // exception counts as a failed initialization.
                blnFlag = plugin.initialize(2);
            } catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeGlobal()",
                        53000013, 0,
                        "The plug-in generated PluginException during initGlobal. Plug-in ID [" + str_pluginID + "]", e);
                }

                //例外の場合は、次のフィルタへ
                blnFlag = false;
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "initializeGlobal()",
                    53000005, 0,
                    "The plug-in generated an illegal exception during initGlobal. Plug-in ID [" + str_pluginID + "]", e);

                //例外の場合は、次のフィルタへ
                blnFlag = false;
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "initializeGlobal()",
                    53000005, 0,
                    "The plug-in generated a Throwable during initGlobal. Plug-in ID [" + str_pluginID + "]", th);

                //例外の場合は、次のフィルタへ
                blnFlag = false;
            }

            // PlugIn インスタンスの初期化成否をチェックする
            if (blnFlag) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 0, 0,
                        "Successfully initGlobal plugin. PluginID [" + str_pluginID + "]");
                }
            } else {
                // 次のプラグイン初期化へ
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 0, 0,
                        "Failed to initGlobal plugin. Removing from available plug-in list. PluginID [" + str_pluginID + "]");
                }
                // Removal goes through the iterator. Calling plugins.remove inside this loop would
                // make the next ite.next() throw ConcurrentModificationException.
                ite.remove();
            }
            // 初期化処理の終了
        }

        // 呼び出し可能なプラグインの登録による、プラグイン間通信の実現
        try {
            // Registers the map after the failed plug-ins have been removed. A registration
            // failure is only logged, so GLOBAL_INIT still completes.
            PluginCommunication.setAvailablePlugins(plugins, PluginCommunication.TYPE_FILTER,
                "FilterPluginManager");
        } catch (PluginException e) {
            SystemLog.writeWarning(
                "", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 0,
                "Failed to register plug-ins for inter-plugin communication.");
        } catch (Exception e) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "initializeGlobal()",
                53000005, 0,
                "Failed to register plug-ins for inter-plugin communication.", e);
            e.printStackTrace();
        } catch (Throwable e2) {
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "initializeGlobal()",
                53000005, 0,
                "Failed to register plug-ins for inter-plugin communication.", e2);
            e2.printStackTrace();
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "initializeGlobal()", 0, 0, "end");
    }

    /**
     * Runs the LOCAL_INIT pass. The configuration must be fetched before loadPlugins reads its
     * keys, and the plug-ins must be loaded before initDisplayNames enumerates them.
     */
    private void initializeLocal() throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "initializeLocal()", 0, 0, "Start");

        boolean blnFlag = false;

        // プラグインの初期化を行う
        globalConfiguration = getGlobalConfiguration();
        loadPlugins();
        // Display names are stored before initialize(1) runs, so a plug-in removed below still has
        // its name entry in the configuration.
        initDisplayNames();

        // #############################################################
        // すべてのプラグインに対して、Local な初期化処理を実行する
        String str_pluginID = null;
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();
            try {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeLocal()", 0, 0,
                        "Performing initLocal. Plug-in [" + str_pluginID + "]");
                }
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // initialize(1) returns the success flag; every catch below sets it to false, and
                // a false flag makes the else branch remove the plug-in through the iterator.
                blnFlag = plugin.initialize(1);
            } catch (PluginException e)
            {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeLocal()",
                        53000013, 0,
                        "The plug-in generated exception during initLocal. Plug-in ID [" + str_pluginID + "]", e);
                }

                //例外はすべて次のフィルタへ
                blnFlag = false;
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "initializeLocal()",
                    53000005, 0,
                    "The plug-in generated an illegal exception during initLocal. Plug-in ID [" + str_pluginID + "]", e);

                //例外はすべて次のフィルタへ
                blnFlag = false;
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "initializeLocal()",
                    53000005, 0,
                    "The plug-in generated a Throwable during initLocal. Plug-in ID [" + str_pluginID + "]", th);

                //例外はすべて次のフィルタへ
                blnFlag = false;
            }

            // PlugIn インスタンスの初期化成否チェック
            if (blnFlag) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeLocal()", 0, 0,
                        "Successfully initLocal plugin. PluginID [" + str_pluginID + "]");
                }
            } else {
                // 次のプラグイン初期化へ
                ite.remove();
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "initializeLocal()", 0, 0,
                        "Failed to initLocal plugin. Removing it from available plug-in list. [" + str_pluginID + "]");
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "initializeLocal()", 0, 0, "end");
    }

    /**
     * Handles RELOAD_LOCAL. It refreshes the configuration and display names and calls
     * initialize(3) on each plug-in. The plug-in set, PluginData and the container stay as they
     * were.
     */
    private void reloadLocal() throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, "Start");

        boolean blnFlag = false;

        // GlobalConfiguration を再取得する
        globalConfiguration = getGlobalConfiguration();

        // 表示名を更新する
        initDisplayNames();

        // #############################################################
        // すべてのプラグインに対して、Local な初期化処理を実行する
        String str_pluginID = null;
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();
            try {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0,
                        "Performing reloadLocal. Plug-in [" + str_pluginID + "]");
                }
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // Unlike initializeLocal, a false result or a failure here is only logged, and the
                // plug-in stays in the map.
                blnFlag = plugin.initialize(3);
            } catch (PluginException e)
            {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "reloadLocal()",
                    53000013, 0,
                    "The plug-in generated exception during reloadLocal. Plug-in ID [" + str_pluginID + "]", e);

                //例外はすべて次のフィルタへ
                blnFlag = false;
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadLocal()",
                    53000005, 0,
                    "The plug-in generated an illegal exception during reloadLocal. Plug-in ID [" + str_pluginID + "]", e);

                //例外はすべて次のフィルタへ
                blnFlag = false;
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadLocal()",
                    53000005, 0,
                    "The plug-in generated a Throwable during reloadLocal. Plug-in ID [" + str_pluginID + "]", th);

                //例外はすべて次のフィルタへ
                blnFlag = false;
            }

            // PlugIn インスタンスの初期化成否チェック
            if (blnFlag) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0,
                        "Successfully reloadLocal. PluginID [" + str_pluginID + "]");
                }
            } else {
                // 次のプラグイン初期化へ
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0,
                        "Failed to reloadLocal. PluginID [" + str_pluginID + "]");
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadLocal()", 0, 0, "end");
    }


    /**
     * Handles RELOAD. It calls initialize(4) on each plug-in, keeps plug-ins that fail, and
     * registers the unchanged map again for inter-plug-in communication.
     */
    private void reloadGlobal() throws PluginManagerException
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0, "Start");

        boolean blnFlag = false;

        // #############################################################
        // すべてのプラグインに対して、Global な再初期化（リロード）処理を実行する
        String str_pluginID = null;
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();
            
            try {
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                // A false result or any failure is only logged; no plug-in is removed, so the map
                // keeps its size.
                blnFlag = plugin.initialize(4);
            } catch (PluginException e)
            {
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "reloadGlobal()",
                    53000013, 0,
                    "The plug-in generated PluginException during reloadGlobal. Plug-in ID [" + str_pluginID + "]", e);

                // スキップなし
                blnFlag = false;
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadGlobal()",
                    53000005, 0,
                    "The plug-in generated an illegal exception during reloadGlobal. Plug-in ID [" + str_pluginID + "]", e);

                // スキップなし
                blnFlag = false;
            } catch (Throwable th) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "reloadGlobal()",
                    53000005, 0,
                    "The plug-in generated a Throwable during reloadGlobal. Plug-in ID [" + str_pluginID + "]", th);

                // スキップなし
                blnFlag = false;
            }

            // PlugIn インスタンスの初期化成否をチェックする
            if (blnFlag) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0,
                        "Successfully reloadGlobal plugin. PluginID [" + str_pluginID + "]");
                }
            } else {
                // プラグイン初期化失敗時は、何もしない
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug(
                        "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0,
                        "Failed to reloadGlobal. PluginID [" + str_pluginID + "]");
                }
            }
        }

        // 呼び出し可能なプラグインの登録による、プラグイン間通信の実現
        try {
            // Only a PluginException from the registration is caught and logged here; any other
            // exception passes out through receiveMessage to the caller.
            PluginCommunication.setAvailablePlugins(plugins,
                PluginCommunication.TYPE_FILTER, 
                "FilterPluginManager");
        } catch (PluginException e) {
            SystemLog.writeWarning(
                "", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0,
                "Failed to register plug-ins for inter-plugin communication.");
        }

        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "reloadGlobal()", 0, 0, "end");
        }
    }

    /**
     * Calls shutdown() on every plug-in, logging failures and carrying on, so one failing plug-in
     * does not stop the others from being shut down.
     */
    private void shutdownPlugins()
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "shutdown()", 0, 0, "Start");

        String str_pluginID;
        Iterator ite = plugins.keySet().iterator();
        while (ite.hasNext()) {
            str_pluginID = (String) ite.next();

            try {
                FilterPluginInterface plugin = (FilterPluginInterface)plugins.get(str_pluginID);
                plugin.shutdown();
            } catch (Exception e) {

                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "shutdown()",
                    53000005, 0,
                    "The plug-in generated an exception during shutdown. Plug-in ID [" + str_pluginID + "]", e);
            } catch (Throwable th) {

                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "shutdown()",
                    53000005, 0,
                    "The plug-in generated a Throwable during shutdown. Plug-in ID [" + str_pluginID + "]", th);
            }

        }

        // Unloading runs after every plug-in has had its shutdown call, whatever failures were
        // logged along the way.
        unloadPlugins();

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "shutdown()", 0, 0, "end");
    }

    /**
     * Clears the plug-in map and destroys the container, nulling the reference so a later
     * loadPlugins creates a fresh one.
     */
    private void unloadPlugins()
    {
        // plugin リストをクリアし、コンテナを破棄する
        if (plugins != null)
            plugins.clear();

        if (pluginContainer != null) {
            pluginContainer.destroy();
            pluginContainer = null;
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "unloadPlugin", 0, 0, "Filter plug-ins unloaded");
    }

    private void loadPlugins()
    {
        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "loadPlugin()", 0, 0, "Start");

        // Clear previously loaded plugins.
        plugins.clear();

        // A container left from an earlier load is unloaded before a new one is made; shutdown
        // uses destroy() instead.
        if (pluginContainer != null) {
            // 前回使用したものがあればクリーンアップ
            pluginContainer.unload();
            pluginContainer = null;
        }

        // Plugin Data のフォルダパスを取得
        String installPath = System.getProperty("xgp.installPath");
        // The data path is the install path plus the configured base folder; for example "opt/xgp"
        // and "plugins" give "opt/xgp/plugins".
        String basePluginDataPath = globalConfiguration
            .getString("PluginSDKForJava.base_home_folder");
        StringBuffer pluginDataPath = new StringBuffer(installPath);
        if (!(installPath.endsWith("/"))) {
            pluginDataPath.append("/");
        }
        pluginDataPath.append(basePluginDataPath);

        // The new PluginData replaces any earlier one, so name, attribute and UI lookups follow
        // the data path read just above.
        pluginData = new PluginData(pluginDataPath.toString());

        List pluginlist = null;
        FilterPluginInterface plugin = null;
        // A null container means no class is configured or it could not be created; no plug-ins
        // are loaded and the map stays empty.
        pluginContainer = createPluginContainer();

        if (pluginContainer != null) {
            // The container is initialized with the configured file before load() is called, and
            // load() returns the plug-in objects.
            pluginContainer.initialize(globalConfiguration.getString("FilterManager.plugin_dicon_file"));
            pluginlist = pluginContainer.load();

            if (pluginlist != null) {
                String event_pluginID;
                Iterator ite = pluginlist.iterator();
                while (ite.hasNext()) {
                    Object obj = ite.next();

                    // Null entries from the container are skipped without a log entry.
                    if (obj == null) {
                        // 無効なインスタンスである。処理をスキップして次へ
                        continue;
                    }

                    // Objects that do not implement FilterPluginInterface are logged with their
                    // class name and left out of the map.
                    if (!(obj instanceof FilterPluginInterface)) {
                        // スキップして次へ
                        SystemLog.writeError(
                            "", "sdipprsc", "JavaLayer.java", "loadPlugin()",
                            53000008, 0,
                            "A plug-in is not a filter plug-in. Plug-in's classpath : ["
                                + obj.getClass().getName() + "]");

                        continue;
                    }

                    plugin = (FilterPluginInterface) obj;

                    event_pluginID = null;
                    try {
                        // An exception from getPluginID is logged and leaves the ID null, so that
                        // plug-in is skipped by the check below.
                        event_pluginID = plugin.getPluginID();
                    } catch (Exception e) {
                        SystemLog.writeError(
                            "", "sdipprsc", "JavaLayer.java", "loadPlugin()",
                            53000008, 0,
                            "An exception generated while acquiring a plug-in ID.", e);
                    }

                    // A null or empty ID would give an unusable key, so such plug-ins are logged
                    // and not added.
                    if ((event_pluginID == null) || (event_pluginID.compareTo("") == 0)) {
                        // スキップして次へ
                        SystemLog.writeError(
                            "", "sdipprsc", "JavaLayer.java", "loadPlugin()",
                            53000008, 0,
                            "A plug-in did not return plugin ID or plugin ID is empty string. Plug-in's classpath : ["
                                + plugin.getClass().getName() + "]");

                        continue;
                    }

                    // 取得した Plugin Instance を hash map に持っておく
                    plugins.put(event_pluginID, plugin);

                    // The put above is keyed by ID, so a later plug-in that reports the same ID
                    // replaces the earlier instance.
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog.writeDebug(
                            "", "sdipprsc", "JavaLayer.java", "loadPlugin()", 0, 0,
                            "Loaded plug-in : " + event_pluginID);
                    }
                }
            } else {
                // プラグインが１つも存在しない場合
                SystemLog.writeDebug(
                    "", "sdipprsc", "JavaLayer.java", "loadPlugin()", 0, 0,
                    "No available plugin.");
            }
        } else {
            // PluginContainer が生成できなかった場合
            SystemLog.writeDebug(
                "", "sdipprsc", "JavaLayer.java", "loadPlugin()",
                53000009, 0,
                "No available plugin.");
        }

        SystemLog.writeDebug("", "sdipprsc", "JavaLayer.java", "loadPlugin()", 0, 0, "end");
    }

    /**
     * Writes one configuration entry per plug-in, holding a two-element array of ID and display
     * name, under keys that start with tmp.plugin.display_name.f. Entries from earlier runs are
     * cleared first.
     */
    private void initDisplayNames()
    {
        // 古い情報が残っているかもしれないのでまず消す。

        String[] temporary_data =
            globalConfiguration.getKeys("tmp.plugin.display_name.f*");

        int i = 0;
        // Each old key matching the pattern is cleared one by one; a failure to clear is logged,
        // and the rest are still cleared.
        for (i = 0; i < temporary_data.length; i++) {
            try {
                globalConfiguration.clearProperty(temporary_data[i]);
            } catch (Exception e) {
                SystemLog.writeError(
                    "", "sdipprsc", "JavaLayer.java", "initDisplayName()",
                    53000013,
                    "Failed to clear old display names from the configuration data base.");
            }
        }

        // 現在使用しているプラグイン別に保存
        Map map_pluginName = null;
        try {
            // Mode 0 gives every loaded plug-in that has a display name, sorted by ID, with no
            // admin filtering.
            map_pluginName = enumeratePlugins(0);
        } catch (PluginManagerException e) {
            map_pluginName = null;
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "initDisplayName()",
                53000013, 0,
                "Failed to enumerate list of plug-ins.", e);
        } catch (Throwable th) {
            map_pluginName = null;
            SystemLog.writeError(
                "", "sdipprsc", "JavaLayer.java", "initDisplayName()",
                53000013, 0,
                "Failed to enumerate list of plug-ins.", th);
        }
        if (map_pluginName != null) {
            // This local array hides the plugins field inside the block, so "plugins" below means
            // the ID and name pair, not the plug-in map.
            String[] plugins;
            Iterator it = map_pluginName.keySet().iterator();
            while (it.hasNext()) {
                plugins = new String[2];
                plugins[0] = (String) it.next();
                plugins[1] = (String) map_pluginName.get(plugins[0]);

                // Entries with a null or empty name get no configuration key.
                if (null == plugins[1] || (plugins[1]).length() <= 0) {
                    continue;
                }

                // 現在時刻を基に、未使用のキーを最大 100 回探す
                long numId =
                    java.lang.System.currentTimeMillis();

                // Searches from the current time in milliseconds for a free key. For example, if
                // f1000 and f1001 are taken, the entry goes to f1002. If all 100 tries find a
                // taken key, the plug-in's name is not stored and nothing is logged.
                for (i = 0; i < 100; i++) {
                    StringBuffer sb_prop_name = new StringBuffer("tmp.plugin.display_name.f").append(numId);

                    if (!globalConfiguration.containsKey(sb_prop_name.toString())) {
                        try {
                            globalConfiguration.setStringArray(sb_prop_name.toString(), plugins);
                        } catch (Exception e) {
                            SystemLog.writeError(
                                "", "sdipprsc", "JavaLayer.java", "initDisplayName()",
                                53000013, 0,
                                "Failed to write plug-in name to the configuration data base.", e);
                        }

                        // Stops after the first free key, even when the write failed, so each
                        // plug-in gets at most one entry.
                        break;
                    }
                    // Moves to the next number, so each plug-in's search starts from a new clock
                    // reading and continues upward.
                    numId++;
                }
            }
        }
    }

    // プラグイン例外ログ用に、スタックトレースをメッセージに付加する
    private static String formatWithThrowable(String str_InOutMessage,
        Throwable th)
    {
        // The result is the message, then " Throwable detail : ", then the full stack trace text
        // from printStackTrace, so one log line carries the whole trace.
        StringBuffer sb_messageBuffer =
            new StringBuffer(str_InOutMessage);

        sb_messageBuffer.append(" Throwable detail : ");

        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        sb_messageBuffer.append(sw.toString());
        str_InOutMessage = sb_messageBuffer.toString();
        return str_InOutMessage;
    }

    private static GlobalConfiguration getGlobalConfiguration()
    {
        // Looks up the shared configuration object by the name "GlobalConfiguration" from
        // InstanceProvider; it is fetched again on each LOCAL_INIT and RELOAD_LOCAL.
        return (GlobalConfiguration) InstanceProvider
            .getInstance("GlobalConfiguration");
    }

    // 設定で指定された PluginContainer を生成する
    private PluginContainer createPluginContainer()
    {
        // The container class is read from FilterManager.plugin_container. When the key has no
        // value, null is returned without a log entry.
        String str_pluginContainer = null;
        PluginContainer pluginContainer = null;

        // container of plugin
        if ((str_pluginContainer = globalConfiguration
            .getString("FilterManager.plugin_container")) == null)
            pluginContainer = null;
        else
        {
            try
            {
                // instantiate plugin container class
                pluginContainer = (PluginContainer) Class.forName(str_pluginContainer).newInstance();
            }
            catch (java.lang.InstantiationException e)
            {
                SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getPluginContainer()",
                    53000009,
                    0,
                    "InstantiationException generated.",
                    e);
                pluginContainer = null;
            }
            catch (IllegalAccessException e)
            {
                SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getPluginContainer()",
                    53000009,
                    0,
                    "IllegalAccessException generated.",
                    e);
                pluginContainer = null;
            }
            catch (ClassNotFoundException e)
            {
                SystemLog.writeError("",
                    "sdipprsc",
                    "JavaLayer.java",
                    "getPluginContainer()",
                    53000009,
                    0,
                    "ClassNotFoundException generated.",
                    e);
                pluginContainer = null;
            }
        }

        return pluginContainer;
    }
}
