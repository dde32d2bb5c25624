/*
 * Manages filter plug-ins. It loads them through a plug-in container class named in configuration
 * and keeps each one in the plugins map under the ID it reports. It then routes UI, execution,
 * confirmation-text, session, data-sync and maintenance requests to the matching plug-in.
 * Lifecycle is driven by recvMessage: setGlobalConfig must come first, then LOCAL_INIT loads and
 * locally initializes the plug-ins, GLOBAL_INIT initializes them globally, and SHUTDOWN empties
 * the map. Metadata such as display names, attributes, UI definitions and layout versions comes
 * from pluginData, which is rebuilt over the plug-in home folder on every load. Maintenance runs
 * report through status and progressCount.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.filter;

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
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.FormatText;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.Session;
import jp.co.velralio.xgp.sdip.plugin.sdk.SyncData;

import org.apache.commons.io.FileUtils;
import org.kxml2.kdom.Document;

/**
 * <p>
 * フィルター管理コンポーネント。
 * </p>
 */
public class FilterPluginManagerLite implements Maintenance, MessageReceiver,
        PluginHandler, DataSynchronizer, SessionReceiver, FilterPluginManagement {

    /**
     * {@inheritDoc}
     */
    public void setGlobalConfig(GlobalConfiguration config) {
        // Stored for loadPlugin, createPluginContainer and initDisplayNames, which read keys from
        // it and write display names back into it. This must be called before LOCAL_INIT reaches
        // recvMessage, because loadPlugin dereferences this field without a null check.
        this.configuration = config;
    }

    /**
     * {@inheritDoc}
     */
    public void setMessageBus(MessageSender sender) {
        // 何もしない。
    }

    /**
     * {@inheritDoc}
     */
    public Map enumeratePlugins() throws PluginManagerException {
        // Defaults to mode 1. Callers of the no-argument form therefore get only plug-ins whose
        // AdminConfigurable attribute does not exclude them, each mapped to its display name and
        // sorted by plug-in ID.
        return enumeratePlugins(1);
    }

    /**
     * {@inheritDoc}
     */
    public Map enumeratePlugins(int option) throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "enumeratePlugins()", 0, 0, "start");
        String base_install_folder = System.getProperty("xgp.installPath");
        String base_home_folder = configuration
                .getString("PluginSDKForJava.base_home_folder");
        StringBuffer strbufPDLInstalledFolder = new StringBuffer(
                base_install_folder);
        if (!base_install_folder.endsWith("/")) {
            strbufPDLInstalledFolder.append("/");
        }
        strbufPDLInstalledFolder.append(base_home_folder);
        Map tempMap = new TreeMap();
        // Option 0 lists every loaded plug-in that has a display name. Option 1 does the same but
        // drops the plug-ins that isAdminConfigurable rejects. Option 2 returns the plugins map
        // itself, so its values are plug-in objects rather than names. Any other value is logged
        // and rejected with INVALID_PARAMETER, so the end-of-method return is reached only for 0,
        // 1 and 2.
        switch (option) {
        case 0:
            /* 返り値のソートのため、TreeMapに格納する。 */
            tempMap = new TreeMap();
            /**
             * フィルター管理コンポーネントがPDLを認識しているか否かを確認
             */
            Iterator iter = plugins.keySet().iterator();
            // The loaded-plug-in map is a HashMap with no fixed iteration order. Collecting into a
            // TreeMap makes the result ordered by the natural String order of the IDs: plug-ins
            // "b" and "a" come back as a, then b.
            while (iter.hasNext()) {
                /**
                 * pluginIDを取得
                 */
                String id = (String) iter.next();

                /**
                 * 返り値に追加するPDL情報の格納場所を確保
                 */
                Map map = null;
                String displayName = null;
                // getAttribute answers with a map keyed by plug-in ID, and the display name is
                // read from it below using the same ID. A lookup failure of any kind is logged and
                // leaves map null. That only skips this one plug-in; it does not end the
                // enumeration.
                try {
                    /**
                     * pluginIDをキーに保持しているPDL情報を取得
                     */
                    map = pluginData.getAttribute(id, "PluginName");
                } catch (PluginManagerUtilityException ex) {
                    /**
                     * PluginManagerUtilityExceptionはログ出力のみ行い処理を継続する
                     */
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog
                                .writeDebug(
                                        "",
                                        "sdipprsc",
                                        "FilterPluginManagerLite.java",
                                        "enumeratePlugins()",
                                        53000013,
                                        0,
                                        "PluginManagerUtilityException generated while retreiving the display name for plug-in. Plug-in ID ["
                                                + id + "]", ex);
                    }
                } catch (Exception ex) {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "enumeratePlugins()",
                                    53000005,
                                    0,
                                    "An illegal exception generated while retreiving the display name for plug-in. Plug-in ID ["
                                            + id + "]", ex);
                } catch ( Throwable th) {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "enumeratePlugins()",
                                    53000005,
                                    0,
                                    "A Throwable generated while retreiving the display name for plug-in. Plug-in ID ["
                                            + id + "]", th);
                }
                /**
                 * PDL情報が存在しているか否かを確認
                 */
                if (map != null) {
                    /**
                     * キーの値を検索
                     */
                    displayName = (String) map.get(id);
                    // A plug-in whose attribute map lacks an entry for its own ID is logged as
                    // having no display name and is left out. The returned map therefore only
                    // holds non-null names.
                    if (displayName != null) {
                        /**
                         * 返り値のMapにPDL情報を格納
                         */
                        tempMap.put(id, displayName);
                    } else {
                        /**
                         * XMLファイルにdisplay_nameの記述がなかった場合のエラー
                         */
                        SystemLog
                                .writeError("",
                                        "sdipprsc",
                                        "FilterPluginManagerLite.java",
                                        "enumeratePlugins()",
                                        53000014,
                                        0,
                                        "Display name not found in Plug-in Info XML file ["
                                                + id + "]");
                    }
                }
            }
            break;
        // Mode 1 repeats the mode 0 lookup, then keeps an entry only when isAdminConfigurable(1,
        // id) accepts it. A plug-in whose AdminConfigurable attribute is exactly {"false"} is
        // dropped even though it has a display name.
        case 1:
            /* 返り値のソートのため、TreeMapに格納する。 */
            tempMap = new TreeMap();
            Iterator iterator = plugins.keySet().iterator();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                /**
                 * 返り値に追加するPDL情報の格納場所を確保
                 */
                Map map = null;
                String displayName = null;
                try {
                    /**
                     * pluginIDをキーに保持しているPDL情報を取得
                     */
                    map = pluginData.getAttribute(id, "PluginName");
                } catch (PluginManagerUtilityException ex) {
                    /**
                     * PluginManagerUtilityExceptionはログ出力のみ行い処理を継続する
                     */
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog
                                .writeDebug(
                                        "",
                                        "sdipprsc",
                                        "FilterPluginManagerLite.java",
                                        "enumeratePlugins()",
                                        53000013,
                                        0,
                                        "PluginManagerUtilityException generated while retreiving the display name for plug-in. Plug-in ID ["
                                                + id + "]", ex);
                    }
                } catch (Exception ex) {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "enumeratePlugins()",
                                    53000005,
                                    0,
                                    "An illegal exception generated while retreiving the display name for plug-in. Plug-in ID ["
                                            + id + "]", ex);
                } catch (Throwable th) {
                    SystemLog
                            .writeError("",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "enumeratePlugins()",
                                    53000005,
                                    0,
                                    "A Throwable generated while retreiving the display name for plug-in. Plug-in ID ["
                                            + id + "]", th);
                }
                /**
                 * ユーザーインターフェース情報に含まれている（ユーザの操作可能な）エントリーのみ以下の処理が行われる
                 */
                if (isAdminConfigurable(1, id)) {
                    /**
                     * PDL情報が存在しているか否かを確認
                     */
                    if (map != null) {

                        /**
                         * キーの値を検索
                         */
                        displayName = (String) map.get(id);
                        if (displayName != null) {
                            /**
                             * 返り値のMapにPDL情報を格納
                             */
                            tempMap.put(id, displayName);
                        } else {
                            /** 
                             * XMLファイルにdisplay_nameの記述がなかった場合のエラー
                             */
                            SystemLog
                                    .writeError("",
                                            "sdipprsc",
                                            "FilterPluginManagerLite.java",
                                            "enumeratePlugins()",
                                            53000014,
                                            0,
                                            "Display name not found in Plug-in Info XML file ["
                                                    + id + "]");
                        }
                    }
                }
            }
            break;
        case 2:
            // Hands back the manager's own map object, with plug-in objects as values and no
            // sorting. Any change a caller makes to it changes the set of plug-ins this class
            // serves. getPluginInstances returns a copy instead.
            tempMap = plugins;
            break;
        default:
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "enumeratePlugins()", 53000014, 0,
                    "Unknown enumeration mode specified. Specified option ["
                            + option + "]");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER);
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "enumeratePlugins()", 0, 0, "end");
        return tempMap;
    }

    /**
     * {@inheritDoc}
     */
    public Map getPluginAttribute(String pluginId, String type)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getPluginAttribute()", 0, 0, "start");

        Map type_Map = null;
        // nullチェック
        if(pluginId != null && type != null){
            /**
             * データテーブルから設定データを取得
             */
            try {
                // Both arguments have been checked for null. The plugins map is not consulted, so
                // the answer depends only on what pluginData holds for this ID and attribute type.
                type_Map = pluginData.getAttribute(pluginId, type);
            } catch (PluginManagerUtilityException ex) {
                // Only a SPECIFIED_DATA_NOT_FOUND failure for the AllowPlaceInTheEndOfFlow type
                // becomes a normal result, the map {"0": null}. A not-found failure for any other
                // type, or any other utility failure, is turned into
                // SPECIFIED_ATTRIBUTE_NOT_FOUND.
                boolean isDataNotFound = (ex.getType())
                        .equals(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND);
                if (isDataNotFound && (type.compareTo("AllowPlaceInTheEndOfFlow")==0)) {
                    /* 設定データが存在しない場合(データテーブル上)は、例外としない。
                       配置不可として返す。 */
                    type_Map = new HashMap();
                    type_Map.put("0", null);
                    
                } else {
                    if (SystemLog.isDebugEnabled()) {
                        SystemLog
                                .writeDebug(
                                        "",
                                        "sdipprsc",
                                        "FilterPluginManagerLite.java",
                                        "getPluginAttribute()",
                                        53000013,
                                        0,
                                        "PluginManagerUtilityException generated while retreiving the attribute of the plug-in. Plug-in ID ["
                                                + pluginId + "]", ex);
                    }
                    // This is thrown from inside a catch clause, so the Exception and Throwable
                    // clauses of the same try do not intercept it. The caller receives
                    // SPECIFIED_ATTRIBUTE_NOT_FOUND here, not FATAL_ERROR.
                    throw new PluginManagerException(
                            ExceptionType.SPECIFIED_ATTRIBUTE_NOT_FOUND,
                            "sdipprsc", 53000013, 0);
                }
            } catch (Exception ex) {
                // Reached for non-utility failures such as a runtime exception from pluginData.
                // That includes a NullPointerException when this runs before loadPlugin has
                // created pluginData.
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getPluginAttribute()",
                                53000005,
                                0,
                                "An illegal exception generated while retreiving the attribute of the plug-in. Plug-in ID ["
                                        + pluginId + "]", ex);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getPluginAttribute()",
                                53000005,
                                0,
                                "A Throwable generated while retreiving the attribute of the plug-in. Plug-in ID ["
                                        + pluginId + "]", th);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            }
            
            // Normalizes the AllowPlaceInTheEndOfFlow answer to exactly one key, either "1" or
            // "0". For example, {"1": v} and {"0": v} pass unchanged. {"1": v, "0": w} (size 2),
            // {"yes": v} (neither key), an empty map, or null from the lookup all become {"0":
            // null}.
            if( type.compareTo("AllowPlaceInTheEndOfFlow")==0 ){
                /* 上記処理で返却値がnullの場合、もしくは空のMapの場合(データテーブルに存在しない)、
                   「配置不可」として値をセットして返却する。 */
                if( type_Map == null){
                    type_Map = new HashMap();
                }
                if(type_Map.isEmpty()
                        ||(type_Map.size() != 1)
                        ||( (type_Map.containsKey("1")==false)
                                && (type_Map.containsKey("0")==false))){
                    type_Map.clear();
                    type_Map.put("0", null);
                }
            }
            
            /**
             * フィルターの設定データを返すだけの実装
             */
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getPluginAttribute()", 0, 0, "end");
            // For every type other than AllowPlaceInTheEndOfFlow, the utility's map is returned as
            // it came back, which includes null if getAttribute returned null.
            return type_Map;
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getPluginAttribute()", 53000009, 0,
                    "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    /* {@inheritDoc} */
    public Document getUI(String pluginId, String screenId)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getUI()", 0, 0, "start");

        Document document = null;
        if (pluginId != null) {
            /**
             * データテーブルから設定画面情報を取得
             */
            try {
                // Only pluginId is checked; screenId is passed through as given, null included.
                // The definition comes from pluginData rather than from a plug-in object, so the
                // ID does not have to be in the plugins map.
                document = pluginData.getUI(pluginId, screenId);
            } catch (PluginManagerUtilityException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "getUI()",
                                    53000013,
                                    0,
                                    "PluginManagerUtilityException generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                            + pluginId + "]", ex);
                }
                // Every utility failure is reported as SPECIFIED_UI_NOT_SUPPORTED, so a caller
                // cannot tell a missing screen apart from other utility errors. Non-utility
                // exceptions become FATAL_ERROR below.
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_UI_NOT_SUPPORTED, "sdipprsc",
                        53000013, 0);
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getUI()",
                                53000005,
                                0,
                                "An illegal exception generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                        + pluginId + "]", ex);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getUI()",
                                53000005,
                                0,
                                "A Throwable generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                        + pluginId + "]", th);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            }
            /**
             * フィルターの設定画面情報を返すだけの実装
             */
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUI()", 0, 0, "end");
            return document;
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUI()", 53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    /* {@inheritDoc} */
    public UIData getUI(String pluginId, String requestType, String screenId,
            String parts, Map formData, Map responesInfo, Map permission,
            Subject subject, String userHandle) throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getUI()", 0, 0, "start");

        UIData uiData = null;
        // Unlike the Document overload, this path needs a loaded plug-in that implements
        // DynamicUI. An unknown ID makes plugins.get return null, which fails the instanceof test.
        // An unknown ID is therefore reported as SPECIFIED_FUNCTION_NOT_SUPPORTED, the same as a
        // plug-in without DynamicUI, rather than as not found.
        if (pluginId != null) {
            /**
             * 変数の宣言
             */
            DynamicUI plugin = null;
            /**
             * pluginIDを使ってフィルター管理コンポーネントに保持されているプラグインを特定
             */
            Object object = plugins.get(pluginId);
            /**
             * プラグインがDynamicUIを実装している場合、以下の処理が実行される
             */
            if (object instanceof DynamicUI) {
                plugin = (DynamicUI) object;
            } else {
                /**
                 * プラグイン中にその機能をサポートしていないためエラーを返却し処理を終了する
                 */
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "getUI()", 53000010,
                        53000011,
                        "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                                + pluginId + "]");
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
                        "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                                + pluginId + "]", "sdipprsc", 53000010, 53000011);
            }
            // Every argument other than pluginId reaches the plug-in unchecked, so null form or
            // response maps, a null subject or a null user handle are for the plug-in to handle.
            // The UIData it returns is passed back unchanged, null included.
            try {
                /**
                 * プラグイン内のプログラムを実行しUIDataを取得
                 */
                uiData = plugin.getUI(requestType, screenId, parts, formData,
                        responesInfo, subject, userHandle);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "getUI()",
                                    53000013,
                                    0,
                                    "PluginException generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                            + pluginId + "]", ex);
                }
                // A PluginException is rewrapped with its type, component ID, error code and
                // action code copied over, so the caller sees the plug-in's own error identity.
                // Other failures are replaced by FATAL_ERROR with this component's code 53000005,
                // and describeThrowable puts the stack trace into the log message.
                throw new PluginManagerException(ex.getType(), ex
                        .getComponentID(), ex.getErrorCode(), ex.getActionCode());
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getUI()",
                                53000005,
                                0,
                                describeThrowable(
                                        "An illegal exception generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                                + pluginId + "]", ex));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getUI()",
                                53000005,
                                0,
                                describeThrowable(
                                        "A Throwable generated while retreiving the plug-in user interface definition. Plug-in ID ["
                                                + pluginId + "]", th));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            }
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUI()", 0, 0, "end");
            return uiData;
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUI()", 53000009, 0, "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    /* {@inheritDoc} */
    public ParameterData getInitialParameters(String pluginId, Map mfdInfo,
            Map permission) throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getInitialParameters()", 0, 0, "start");
        // The same DynamicUI gate as the UIData form of getUI applies here. An ID that is missing
        // from the plugins map and an ID whose plug-in lacks DynamicUI both end in
        // SPECIFIED_FUNCTION_NOT_SUPPORTED.
        ParameterData parameterData = null;
        /**
         * pluginIDがnullかを確認
         */
        if (pluginId != null) {
            /**
             * 変数の宣言
             */
            DynamicUI plugin = null;
            /**
             * pluginIDを使ってフィルター管理コンポーネントに保持されているプラグインを特定
             */
            Object object = plugins.get(pluginId);
            /**
             * プラグインがDynamicUIを実装している場合のみ、objectをDynamicUIにキャストし変数pluginに代入
             */
            if (object instanceof DynamicUI) {
                plugin = (DynamicUI) object;
            } else {
                /**
                 * プラグイン中にその機能をサポートしていないためエラーを返却し処理を終了する
                 */
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "getInitialParameters()", 53000010,
                        53000011,
                        "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                                + pluginId + "]");
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED,
                        "The specified plug-in does not support DynamicUI function. Plug-in ID ["
                                + pluginId + "]", "sdipprsc", 53000010, 53000011);

            }
            // mfdInfo and permission are forwarded to the plug-in without checks. The
            // ParameterData it returns is passed back as is.
            try {
                /**
                 * プラグイン内のプログラムを実行しParameterDataを取得
                 */
                parameterData = plugin.getInitialParameters(mfdInfo, permission);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "getInitialParameters()",
                                    53000013,
                                    0,
                                    "PluginException generated while retreiving the initial parameters. Plug-in ID ["
                                            + pluginId + "]", ex);
                }
                // Here the PluginException is wrapped through the single-argument constructor,
                // while getUI, uiEvent and getConfirmationText copy its type and codes into a new
                // exception field by field.
                throw new PluginManagerException(ex);
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getInitialParameters()",
                                53000005,
                                0,
                                describeThrowable(
                                        "An illegal exception generated while retreiving the initial parameters. Plug-in ID ["
                                                + pluginId + "]", ex));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getInitialParameters()",
                                53000005,
                                0,
                                describeThrowable(
                                        "A Throwable generated while retreiving the initial parameters. Plug-in ID ["
                                                + pluginId + "]", th));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            }
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getInitialParameters()", 0, 0, "end");
            return parameterData;
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getInitialParameters()", 53000009, 0,
                    "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    /* {@inheritDoc} */
    public ProcessResult execute(String pluginId, DocumentHandler document,
            Map parameters, Map mfdInfo, Subject subject, int adminID)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "execute()", 0, 0, "start");

        FilterPluginInterface plugin = null;
        // pluginId, document and parameters are required. subject and mfdInfo are not checked here
        // and may be null.
        if (pluginId != null && document != null && parameters != null) {
            // The cast cannot fail for stored entries, because loadPlugin only registers
            // FilterPluginInterface objects. An ID that is not loaded yields null and is reported
            // as SPECIFIED_PLUGIN_NOT_FOUND with code 53000015.
            plugin = (FilterPluginInterface) plugins.get(pluginId);
            if (plugin == null) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "execute()", 53000009, 0,
                        "The plug-in with plug-in ID [" + pluginId
                                + "] not found.");
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc",
                        53000015, 0);
            }

            ProcessResult result;
            try {
                // The plug-in receives the document handler, the parameters and the subject. Its
                // ProcessResult is returned to the caller unchanged, null included.
                result = plugin.execute(document, parameters, subject, 0);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "execute()",
                                    53000013,
                                    0,
                                    "The plug-in generated PluginException during execute. Plug-in ID ["
                                            + pluginId + "]", ex);
                }
                throw new PluginManagerException(ex);
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "execute()",
                                53000005,
                                0,
                                describeThrowable(
                                        "The plug-in generated illegal exception during execute. Plug-in ID ["
                                                + pluginId + "]", ex));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "execute()",
                                53000005,
                                0,
                                describeThrowable(
                                        "The plug-in generated Throwable during execute. Plug-in ID ["
                                                + pluginId + "]", th));
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            }
            SystemLog.writeDebug("", "sdipprsc",
                    "FilterPluginManagerLite.java", "execute()", 0, 0,
                    "end");
            return result;

        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "execute()", 53000009, 0,
                    "null specified for required parameter.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    // ///////////////////////////////////////////////
    // MessageReceiver
    /* {@inheritDoc} */
    public void recvMessage(String message) {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "recvMessage()", 0, 0, "start Received message [" + message
                            + "]");
        }
        // START_SERVICE and STOP_SERVICE are accepted but do nothing, and any message not listed
        // here is ignored. RELOAD, RELOAD_LOCAL, GLOBAL_INIT, SHUTDOWN and MAINTENANCE all work on
        // whatever set of plug-ins LOCAL_INIT last loaded, so LOCAL_INIT must come first for them
        // to reach any plug-in.
        if ("START_SERVICE".equals(message)
                || "STOP_SERVICE".equals(message)) {
            // 何もしない。
        } else if ("LOCAL_INIT".equals(message)) {
            // Starts from scratch through loadPlugin. A second LOCAL_INIT therefore discards the
            // previous container and plug-in objects, and any plug-in removed by an earlier failed
            // initialization gets loaded and tried again.
            initLocal();
        } else if ("GLOBAL_INIT".equals(message)) {
            initGlobal();
        } else if ("SHUTDOWN".equals(message)) {
            shutdownPlugins();
        } else if ("MAINTENANCE".equals(message)) {
            // Only resets status to idle and progressCount to 0 ahead of a maintenance run. The
            // backup, restore, initialize or recovery work itself is started by the Maintenance
            // execute method.
            prepareForMaintenance();
        } else if ("RELOAD".equals(message)) {
            // 設定変更(reload)の場合
            reloadGlobal();
        } else if ("RELOAD_LOCAL".equals(message)) {
            // 設定変更(reloadlocal)の場合
            reloadLocal();
        }
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "recvMessage()", 0, 0, "end");
        }
    }

    // ///////////////////////////////////////////////
    // UIEvent

    /* {@inheritDoc} */
    public EventResult uiEvent(String pluginId, String screenId,
            String partsId, String eventId, Map mapFormInfo, Map mapResponseInfo,
            Map mapPermission, Subject subject, String strLocaleInfo)
            throws PluginManagerException {
        if (SystemLog.isDebugEnabled()) {
            SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                    "uiEvent()", 0, 0, "start Parameters: pluginID [" + pluginId
                            + "] screenID:[" + screenId + "] partsID:["
                            + partsId + "] eventID:[" + eventId + "]");
        }

        // All arguments except subject and strLocaleInfo must be non-null. Otherwise the call is
        // rejected with INVALID_PARAMETER before the plug-in is looked up.
        EventResult tmpEventResult = null;
        /*
         * 必須パラメータがnullの場合は ExceptionType.INVALID_PARAMETER を返し、処理を終える。
         */
        if (pluginId == null || screenId == null || partsId == null
                || eventId == null || mapFormInfo == null
                || mapResponseInfo == null || mapPermission == null) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "uiEvent()", 53000009, 0,
                    "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }

        FilterPluginInterface plugin = null;
        plugin = (FilterPluginInterface) plugins.get(pluginId);
        // An ID that is not in the plugins map is reported as SPECIFIED_PLUGIN_NOT_FOUND with code
        // 53000015. This happens before any plug-in code runs.
        if (plugin == null) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "uiEvent()", 53000015, 0,
                    "The plug-in with plug-in ID [" + pluginId
                            + "] not found.");
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc",
                    53000015, 0);
        }

        try {
            tmpEventResult = plugin.uiEvent(screenId, partsId, eventId,
                    mapFormInfo, mapResponseInfo, subject, strLocaleInfo);
        } catch (PluginException ex) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog
                        .writeDebug(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "uiEvent()",
                                53000013,
                                0,
                                "The plug-in generated PluginException during uiEvent. Plug-in ID ["
                                        + pluginId + "]", ex);
            }
            throw new PluginManagerException(ex.getType(), ex.getComponentID(),
                    ex.getErrorCode(), ex.getActionCode());
        } catch (Exception ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "uiEvent()", 53000005, 0, describeThrowable(
                            "The plug-in generated an illegal exception during uiEvent. Plug-in ID ["
                                    + pluginId + "]", ex));
            // Unexpected failures map to UNEXPECTED_EXCEPTION here. getUI, getInitialParameters
            // and execute map the same cases to FATAL_ERROR, so callers comparing exception types
            // must allow for both.
            throw new PluginManagerException(
                    ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc", 53000005,
                    0);
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "uiEvent()", 53000005, 0, describeThrowable(
                            "The plug-in generated a Throwable during uiEvent. Plug-in ID ["
                                    + pluginId + "]", th));
            throw new PluginManagerException(
                    ExceptionType.UNEXPECTED_EXCEPTION, "sdipprsc", 53000005,
                    0);
        }

        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "uiEvent()", 0, 0, "end");
        return tmpEventResult;
    }

    // ///////////////////////////////////////////////
    // PluginConfirmation

    /* {@inheritDoc} */
    public String getConfirmationText(String pluginID, Map errorList,
            int type, int level, Subject subject, String strLocaleInfo)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getConfirmationText()", 0, 0, "start");

        FilterPluginInterface plugin = null;
        String tmpConfirmationString = null;

        /**
         * パラメータチェック
         */
        if (pluginID == null || errorList == null) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getConfirmationText()", 53000009, 0,
                    "NULL is specified for required parameters.");
            buildMessageText(53000013, 53000023, strLocaleInfo, errorList,
                    type, level, null);
        }

        /**
         * Plugin機能呼び出し
         */
        try {
            // A stored object that is not a FilterPluginInterface raises ClassCastException and is
            // treated as no plug-in. An unknown ID gives null directly. Either way the call
            // continues to the not-found branch, which returns an error text instead of throwing.
            plugin = (FilterPluginInterface) plugins.get(pluginID);
        } catch (ClassCastException ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getConfirmationText()", 53000009, 0,
                    "The specified plug-in is not an output plug-in. Plug-in ID ["
                            + pluginID + "]", ex);
            plugin = null;
        }

        if (plugin != null) {
            // Only a PluginException from the plug-in is passed on to the caller as an exception.
            // Any other exception or error is logged, and a localized fallback text built from
            // message IDs 53000013 and 53000023 is returned in place of the plug-in's text.
            try {
                /**
                 * 確認メッセージを取得
                 */
                tmpConfirmationString = plugin.getConfirmationText(errorList,
                        type, level, subject, strLocaleInfo);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "getConfirmationText()",
                                    53000013,
                                    0,
                                    "A plug-in generated PluginException during getConfirmationText. Plug-in ID ["
                                            + pluginID + "]", ex);
                }
                throw new PluginManagerException(ex.getType(), ex
                        .getComponentID(), ex.getErrorCode(), ex.getActionCode());
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getConfirmationText()",
                                53000005,
                                0,
                                describeThrowable(
                                        "An exception generated while retreiving confirmation text. Plug-in ID ["
                                                + pluginID + "]", ex));
                /*
                 * エラー文字列を作成して返す。
                 */
                tmpConfirmationString = buildMessageText(
                        53000013,
                        53000023,
                        strLocaleInfo,
                        errorList,
                        type,
                        level, null);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "getConfirmationText()",
                                53000005,
                                0,
                                describeThrowable(
                                        "A throwable generated while retreiving confirmation text. Plug-in ID ["
                                                + pluginID + "]", th));
                /*
                 * エラー文字列を作成して返す。
                 */
                tmpConfirmationString = buildMessageText(
                        53000013,
                        53000023,
                        strLocaleInfo,
                        errorList,
                        type,
                        level, null);
            }
        } else {
            /**
             * プラグインを取得できなかった。ログを残し、呼び出し元に伝えるエラー文字列を作成して返す。
             */
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getConfirmationText()", 53000015, 0,
                    "Specified plug-in not found. Plug-in ID [" + pluginID
                            + "]");
            // When the plug-in is not available, header message 53000022 replaces 53000013. The
            // caller still receives a displayable string rather than an exception, built for the
            // same type, level and locale.
            tmpConfirmationString = buildMessageText(
                    53000022,
                    53000023,
                    strLocaleInfo,
                    errorList,
                    type,
                    level, null);
        }

        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getConfirmationText()", 0, 0, "end");
        return (tmpConfirmationString);
    }

    // ///////////////////////////////////////////////
    // PluginLanguageInfo
    /* {@inheritDoc} */
    public Document getUILanguage(String pluginId, String languageId)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getUILanguage()", 0, 0, "start");

        Document document = null;
        /**
         * パラメータチェック
         */
        if (pluginId == null) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUILanguage()", 53000009, 0,
                    "NULL is specified for required parameters.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
        /**
         * 設定情報を取得
         */
        try {
            // languageId is forwarded unchecked. The language XML is read from pluginData, so the
            // plugins map is not consulted and the ID does not have to belong to a loaded plug-in.
            document = pluginData.getUILanguage(pluginId, languageId);
        } catch (PluginManagerUtilityException ex) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                        "getUILanguage()", 0, 0,
                        "Failed to retreive plug-in UI language XML. Plug-in ID ["
                                + pluginId
                                + "] Specified language ["
                                + languageId + "]", ex);
            }
            // Every utility failure is reported as SPECIFIED_LANGUAGE_NOT_SUPPORTED. Only failures
            // outside the utility exception type become FATAL_ERROR.
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_LANGUAGE_NOT_SUPPORTED,
                    "sdipprsc", 53000013, 0);
        } catch (Exception ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUILanguage()", 53000005, 0,
                    "Failed to retreive plug-in UI language XML. Plug-in ID ["
                            + pluginId
                            + "] Specified language [" + languageId + "]", ex);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
        } catch (Throwable t) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getUILanguage()", 53000005, 0,
                    "Failed to retreive plug-in UI language XML. Plug-in ID ["
                            + pluginId
                            + "] Specified language [" + languageId + "]", t);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "getUILanguage()", 0, 0, "end");

        return document;
    }

    // ///////////////////////////////////////////////
    // Maintenance
    /* {@inheritDoc} */
    public void execute(int type, Map param) throws MaintenanceException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "Maintenance#execute()", 0, 0, "start maintenance");

        // The null check runs before status is touched. A rejected call therefore leaves status at
        // whatever value the previous run or MAINTENANCE message set.
        if (param == null) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "Maintenance#execute()()", 53000009, 0,
                    "NULL is specified for required parameters. (Maintenance)");
            throw new MaintenanceException(
                    MaintenanceExceptionType.PARAMETER_ERROR,
                    "No parameter specified.");
        }
        // status stays PROCESSING while the chosen helper runs, so getStatus and getProgress can
        // be polled to follow the run. It ends as COMPLETE or ERROR.
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;
        try {
            // A type that matches none of the four constants runs nothing, and status still moves
            // to COMPLETE.
            if (type == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
                maintenanceBackup(param);
            } else if (type == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
                maintenanceRestore(param);
            } else if (type == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
                maintenanceInitialize();
            } else if (type == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
                maintenanceRecovery();
            }
        } catch (PluginManagerException ex) {
            if (SystemLog.isDebugEnabled()) {
                SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                        "Maintenance#execute()", 53000009, 0,
                        "PluginManagerException generated.", ex);
            }
            // Every failure path sets status to ERROR before converting the cause into a
            // MaintenanceException of COMPONENT_ERROR. The original exception type and codes
            // therefore appear only in the log.
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR);
        } catch (Exception ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "Maintenance#execute()", 53000005, 0,
                    "An unspecified exception generated while processing.", ex);
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR);
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "Maintenance#execute()", 53000005, 0,
                    "A throwable generated while processing.", th);
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR);
        }
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "Maintenance#execute()", 0, 0, "end maintenance");
    }

    /* {@inheritDoc} */
    public int getProgress() {
        // Gives the percentage of loaded plug-ins handled by the current maintenance run. With no
        // plug-ins loaded it returns 0 instead of dividing by zero. Backup and restore do not
        // count plug-ins that answer SPECIFIED_FUNCTION_NOT_SUPPORTED, so a finished run can
        // report less than 100.
        int progress = plugins.size();
        int result;
        if (progress == 0) {
            result = 0;
        } else {
            // The float cast makes the division fractional before scaling. For example, 3 of 4
            // gives 0.75, then 75, and the int cast truncates any fraction, so 1 of 3 gives 33.
            // With integer division, 3/4 would be 0 and progress would jump from 0 straight to
            // 100.
            result = (int) (((float) progressCount / progress) * 100);
        }
        return result;
    }

    /* {@inheritDoc} */
    public int getStatus() {
        return status;
    }

    // ///////////////////////////////////////////////
    // SessionListener
    /* {@inheritDoc} */
    public void startSession(String sessionId) {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "startSession()", 0, 0, "start");
        Object temp;
        Session plugin;
        // Every loaded plug-in is offered the session, but only those implementing Session are
        // called. A failure in one plug-in is logged and the rest still get the call. Nothing is
        // returned, so the caller cannot learn that a plug-in failed.
        Iterator iterator = plugins.keySet().iterator();
        /**
         * プラグイン毎のセッション開始処理のためのループ
         */
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            temp = plugins.get(key);
            // A null value only produces a log entry. instanceof is false for null, so the loop
            // then moves on without calling anything for that key.
            if (temp == null) {
                /**
                 * プラグインが存在しない場合のErrorログ
                 */
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "startSession()", 53000015, 0,
                        "The plug-in with plug-in ID [" + key + "] not found.");
            }
            if (temp instanceof Session) {
                plugin = (Session) temp;
                try {
                    plugin.startSession(sessionId);
                } catch (Exception ex) {
                    SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                            "startSession()", 53000005, 0,
                            "The plug-in generated an illegal exception during startSession. Plug-in ID ["
                                    + key + "].", ex);
                } catch (Throwable th) {
                    SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                            "startSession()", 53000005, 0,
                            "The plug-in generated a Throwable during startSession. Plug-in ID ["
                                    + key + "].", th);
                }
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "startSession()", 0, 0, "end");
    }

    /* {@inheritDoc} */
    public void terminateSession(String sessionId) {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "terminateSession()", 0, 0, "start");
        Object temp;
        Session plugin;
        // Mirrors startSession. Each Session plug-in is told the session ended, non-Session
        // plug-ins are passed over, and failures are logged per plug-in without stopping the loop.
        Iterator iterator = plugins.keySet().iterator();

        /**
         * プラグイン毎のセッション終了処理のためのループ
         */
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            temp = plugins.get(key);
            if (temp == null) {
                /**
                 * プラグインが存在しない場合のErrorログ
                 */
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "terminateSession()", 53000015, 0,
                        "The plug-in with plug-in ID [" + key + "] not found.");
            }
            if (temp instanceof Session) {
                plugin = (Session) temp;
                try {
                    plugin.terminateSession(sessionId);
                } catch (Exception ex) {
                    SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                            "terminateSession()", 53000005, 0,
                            "The plug-in generated an illegal exception during startSession. Plug-in ID ["
                                    + key + "].", ex);
                } catch (Throwable th) {
                    SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                            "terminateSession()", 53000005, 0,
                            "The plug-in generated a Throwable during startSession. Plug-in ID ["
                                    + key + "].", th);
                }
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "terminateSession()", 0, 0, "end");
    }

    // ///////////////////////////////////////////////
    // SynchronizedOperation

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.xgp.sdip.plugin.manager.common.DataSynchronizer#exportSyncData
     * (java.lang.String)
     */
    public void exportSyncData(String targetFolder) {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "exportSyncData()", 0, 0, "start");

        boolean sucsess = false;

        /**
         * 同期データを作成するデータフォルダの生成（既存の同名フォルダが存在する場合は、中身を削除する）
         */
        StringBuffer targetFolderPath = new StringBuffer(System
                .getProperty("xgp.dataPath"));
        // The sync folder sits under the xgp.dataPath system property, which must be set, with one
        // slash added when needed. For example, dataPath "/data" and targetFolder "sync" give
        // "/data/sync".
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            targetFolderPath.append("/");
        }
        targetFolderPath.append(targetFolder);
        File folder = new File(targetFolderPath.toString());
        // An existing folder is emptied so that files from an earlier export cannot mix with the
        // new data. If cleaning fails, the export still goes ahead into that folder. A new folder
        // is created together with any missing parents, and the export is skipped only if that
        // creation fails.
        if (folder.exists()) {
            sucsess = true;
            try {
                FileUtils.cleanDirectory(folder);
            } catch (IOException ex) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "exportSyncData()", 53000009, 0,
                        "Failed to delete existing data sync folder but continuing.");
            }
        } else {
            if (folder.mkdirs()) {
                sucsess = true;
            } else {
                sucsess = false;
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "exportSyncData()", 53000009, 0,
                        "Failed to create data sync folder. Data synchornization not done.");
            }
        }

        /**
         * データフォルダが作成できた場合は、各プラグインのexportSyncDataを呼び出す
         */
        if (sucsess) {
            Object temp;
            SyncData plugin;
            Iterator iterator = plugins.keySet().iterator();
            StringBuffer strbufTargetFolderPath = new StringBuffer(
                    targetFolderPath.toString());
            // Adds the separator unless targetFolder itself already ended with one, so the plug-in
            // ID is always appended after a slash.
            if (!targetFolderPath.toString().endsWith("/")) {
                strbufTargetFolderPath.append("/");
            }

            while (iterator.hasNext()) {
                String pluginID = (String) iterator.next();
                temp = plugins.get(pluginID);
                // Plug-ins that do not implement SyncData take no part in data synchronization and
                // get no folder.
                if (!(temp instanceof SyncData)) {
                    continue;
                }
                plugin = (SyncData) temp;
                // Each SyncData plug-in gets a subfolder named by its ID, such as
                // "/data/sync/pluginA/". If that folder cannot be created, the failure is logged
                // and the plug-in is still asked to export into the path.
                StringBuffer pluginSpecificFolderPath = new StringBuffer(
                        strbufTargetFolderPath.toString());
                pluginSpecificFolderPath.append(pluginID);
                pluginSpecificFolderPath.append("/");
                File pluginSpecificFolder = new File(pluginSpecificFolderPath
                        .toString());
                if (!pluginSpecificFolder.isDirectory()) {
                    if (!pluginSpecificFolder.mkdirs()) {
                        SystemLog.writeError("", "sdipprsc",
                                "FilterPluginManagerLite.java", "exportSyncData()", 53000009, 0,
                                "Failed to create a folder for data synchronization.");
                    }
                }
                try {
                    // A failure in one plug-in is logged and does not stop the export for the
                    // others. This method reports nothing to its caller, even when every plug-in
                    // fails.
                    plugin.exportSyncData(pluginSpecificFolderPath.toString());
                } catch (PluginException ex) {
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java", "exportSyncData()", 53000013,
                            0,
                            "The plug-in failed to create data for synchronization. Plug-in ID:"
                                    + pluginID, ex);
                } catch (Exception ex) {
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java", "exportSyncData()", 53000009,
                            0,
                            "The plug-in generated an exception while generating synchronization data. Plug-in ID ["
                                    + pluginID + "]", ex);
                } catch (Throwable th) {
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java", "exportSyncData()", 53000009,
                            0,
                            "The plug-in generated a Throwable while generating synchronization data. Plug-in ID ["
                                    + pluginID + "]", th);
                }

            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "exportSyncData()", 0, 0, "end");
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.xgp.sdip.plugin.manager.common.DataSynchronizer#importSyncData
     * (java.lang.String)
     */
    public void importSyncData(String targetFolder) {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "importSyncData()", 0, 0, "start");
        StringBuffer targetFolderPath = new StringBuffer(System
                .getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            targetFolderPath.append("/");
        }
        targetFolderPath.append(targetFolder);
        File folder = new File(targetFolderPath.toString());
        // Import only runs when the sync folder exists. If it is absent, no plug-in is called at
        // all and nothing is logged beyond the debug trace.
        if (folder.exists()) {
            Object temp;
            SyncData plugin;
            Iterator iterator = plugins.keySet().iterator();
            StringBuffer strbufTargetFolderPath = new StringBuffer(
                    targetFolderPath.toString());
            if (!targetFolderPath.toString().endsWith("/")) {
                strbufTargetFolderPath.append("/");
            }

            while (iterator.hasNext()) {
                String pluginID = (String) iterator.next();
                temp = plugins.get(pluginID);
                if (!(temp instanceof SyncData)) {
                    continue;
                }
                plugin = (SyncData) temp;
                StringBuffer pluginSpecificFolderPath = new StringBuffer(
                        strbufTargetFolderPath.toString());
                pluginSpecificFolderPath.append(pluginID);
                pluginSpecificFolderPath.append("/");
                File pluginSpecificFolder = new File(pluginSpecificFolderPath
                        .toString());

                try {
                    // A SyncData plug-in with no subfolder of its own under the sync folder is
                    // still called, with null in place of a path. Every SyncData plug-in therefore
                    // sees an import call whenever the sync folder exists.
                    if (pluginSpecificFolder.isDirectory()) {
                        plugin.importSyncData(pluginSpecificFolderPath
                                .toString());
                    } else {
                        plugin.importSyncData(null);
                    }
                } catch (PluginException ex) {
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java", "importSyncData()", 53000013,
                            0,
                            "The plug-in failed to create data for synchronization. Plug-in ID ["
                                    + pluginID + "]", ex);
                } catch (Exception ex) {
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java", "importSyncData()", 53000009,
                            0,
                            "The plug-in generated an exception while generating synchronization data. Plug-in ID ["
                                    + pluginID + "]", ex);
                } catch (Throwable th) {
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java", "importSyncData()", 53000009,
                            0,
                            "The plug-in generated a Throwable while generating synchronization data. Plug-in ID ["
                                    + pluginID + "]", th);
                }

            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "importSyncData()", 0, 0, "end");
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.velralio.xgp.sdip.plugin.manager.common.DataSynchronizer#deleteSyncDataFolder
     * (java.lang.String)
     */
    public void deleteSyncDataFolder(String targetFolder) {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "deleteSyncDataFolder()", 0, 0, "start");
        StringBuffer targetFolderPath = new StringBuffer(System
                .getProperty("xgp.dataPath"));
        if (!System.getProperty("xgp.dataPath").endsWith("/")) {
            targetFolderPath.append("/");
        }
        targetFolderPath.append(targetFolder);
        File file = new File(targetFolderPath.toString());
        // Removes the sync folder and everything in it through FileUtils.deleteDirectory. A
        // missing folder is left alone, and a delete failure is only logged.
        if (file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
            } catch (IOException ex) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "deleteSyncDataFolder()", 53000009, 0,
                        "Failed to delete the data sync folder.");
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "deleteSyncDataFolder()", 0, 0, "end");
    }

    // ///////////////////////////////////////////////
    // Method for FilterPluginManagement

    /* {@inheritDoc} */
    public String queryVersionToPlugin(int targetOption, String pluginId)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "queryVersionToPlugin()", 0, 0, "start");
        String tmpLayoutVersion = null;

        if (pluginId == null) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "queryVersionToPlugin()", 53000009, 0,
                    "null specified for required parameter.");

            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }

        // The ID must belong to a loaded plug-in, yet the version is read from pluginData metadata
        // by queryUILayoutVersion rather than from the plug-in object. targetOption selects the
        // metadata key: MFD layout uses "MFD_LayoutVersion" and admin tool layout uses
        // "AdminTool_LayoutVersion".
        if (plugins.containsKey(pluginId)) {
            try {
                switch (targetOption) {
                case PluginManagerCommonConstants.VERSION_TYPE_MFD_LAYOUT:
                    /**
                     * バージョンを取得(MFD向け)
                     */
                    tmpLayoutVersion = queryUILayoutVersion(pluginId, "MFD_LayoutVersion");
                    break;
                case PluginManagerCommonConstants.VERSION_TYPE_ADMINTOOL_LAYOUT:
                    /**
                     * バージョンを取得(管理ツール向け)
                     */
                    tmpLayoutVersion = queryUILayoutVersion(pluginId, "AdminTool_LayoutVersion");
                    break;
                default:
                    /**
                     * 未知の型の場合はエラーにする。
                     */
                    SystemLog.writeError("", "sdipprsc",
                            "FilterPluginManagerLite.java",
                            "queryVersionToPlugin()", 53000009, 0,
                            "Unsupported verion type specified. Version type ["
                                    + targetOption + "]");
                    // This is thrown inside the try, so it passes through the
                    // PluginManagerException clause below, where it is debug-logged and rethrown
                    // unchanged as SPECIFIED_FUNCTION_NOT_SUPPORTED.
                    throw new PluginManagerException(
                            ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
                }
            } catch (PluginManagerException ex) {
                /* ログを出力して、元の例外を再スローする。 */
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "queryVersionToPlugin()",
                                    53000013,
                                    0,
                                    "Specified plug-in does not support specified version type. Version type ["
                                            + targetOption + "] plugin ["
                                            + pluginId + "].", ex);
                }
                // Rethrowing the same object keeps its original type for the caller. For example,
                // SPECIFIED_DATA_NOT_FOUND from queryUILayoutVersion is not turned into
                // FATAL_ERROR.
                throw ex;
            } catch (Exception ex) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "execute()",
                        53000005,
                        0,
                        "An exception generated while querying plugin ["
                                + pluginId + "].", ex);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            } catch (Throwable th) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "execute()",
                        53000005,
                        0,
                        "A Throwable generated while querying plugin ["
                                + pluginId + "].", th);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                        "sdipprsc", 53000005, 0);
            }

            // A lookup that succeeds but yields null is treated as an invalid return value with
            // code 53000008, not as missing data.
            if (tmpLayoutVersion == null) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "execute()", 53000008, 0,
                        "The plug-in did not return version. Result object is null. Plug-in ID ["
                                + pluginId + "]");
                throw new PluginManagerException(
                        ExceptionType.INVALID_RETURN_VALUE, "sdipprsc", 53000008,
                        0);
            }
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "queryVersionToPlugin()", 53000015, 0,
                    "Specified plug-in not found. Plug-in ID [" + pluginId + "]");
            throw new PluginManagerException(
                    ExceptionType.SPECIFIED_PLUGIN_NOT_FOUND, "sdipprsc", 53000021,
                    0);
        }

        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "queryVersionToPlugin()", 0, 0, "end");
        return tmpLayoutVersion;
    }

    // ///////////////////////////////////////////////
    // static method using the registered instance

    /**
     * <p>
     * 全てのプラグインに対し同期データを作成させるメソッド。
     * 
     * @param targetFolder
     *            同期データを作成するフォルダ（dataフォルダ配下）
     */
    public static void exportSynchronizationData(String targetFolder) {
        // Works on the object registered with InstanceProvider under "FilterPluginManager", so
        // callers need no reference to a manager. Two cases leave temp null: a failed lookup, and
        // a registered object that is not a DataSynchronizer, whose ClassCastException is caught
        // as Throwable. In both, the call ends after logging without exporting anything.
        DataSynchronizer temp = null;
        /**
         * インスタンス取得(DataSynchronizerインターフェースに変換)
         */
        try {
            temp = (DataSynchronizer) InstanceProvider
                    .getInstance("FilterPluginManager");
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "exportSynchronizationData()", 53000009, 0,
                    "Failed to retrieve instance.", th);
            th.printStackTrace();
        }
        if (temp != null) {
            try {
                temp.exportSyncData(targetFolder);
            } catch (Throwable th) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "exportSynchronizationData()", 53000018, 0,
                        "Failed to create the synchronous data.", th);
                th.printStackTrace();
            }

        }
    }

    /**
     * <p>
     * 全てのプラグインに対し同期データを復元させるメソッド。
     * 
     * @param targetFolder
     *            同期データの入ったフォルダ（dataフォルダ配下）
     */
    public static void importSynchronizationData(String targetFolder) {
        // Uses the same instance lookup as exportSynchronizationData. After importing, it also
        // removes the sync folder.
        DataSynchronizer temp = null;
        /**
         * インスタンス取得(DataSynchronizerインターフェースに変換)
         */
        try {
            temp = (DataSynchronizer) InstanceProvider
                    .getInstance("FilterPluginManager");
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "importSynchronizationData()", 53000009, 0,
                    "Failed to retrieve instance.", th);
            th.printStackTrace();
        }
        if (temp != null) {
            try {
                // The temporary sync folder is deleted right after the import, inside the same
                // try. It stays in place only when importSyncData itself throws. Per-plug-in
                // failures are caught inside importSyncData and do not prevent the deletion.
                temp.importSyncData(targetFolder);
                /*
                 * 同期のため作成された一時データ用フォルダを削除する。
                 */
                temp.deleteSyncDataFolder(targetFolder);
            } catch (Throwable th) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "importSynchronizationData()", 53000018, 0,
                        "Failed to import the synchronous data.", th);
                th.printStackTrace();
            }

        }
    }

    /**
     * <p>
     * 同期データの入ったフォルダを削除するメソッド。
     * 
     * @param targetFolder
     *            同期データの入ったフォルダ（dataフォルダ配下）
     */
    public static void deleteSynchronizationDataFolder(String targetFolder) {
        // Uses the same instance lookup as the other static helpers and only removes the sync
        // folder, without asking any plug-in to import or export.
        DataSynchronizer temp = null;
        /**
         * インスタンス取得(DataSynchronizerインターフェースに変換)
         */
        try {
            temp = (DataSynchronizer) InstanceProvider
                    .getInstance("FilterPluginManager");
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "deleteSynchronizationDataFolder()", 53000009, 0,
                    "Failed to retrieve instance.", th);
            th.printStackTrace();
        }
        if (temp != null) {
            try {
                temp.deleteSyncDataFolder(targetFolder);
            } catch (Throwable th) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "deleteSynchronizationDataFolder()", 53000009, 0,
                        "Failed to delete the synchronous data.", th);
                th.printStackTrace();
            }

        }
    }

    // ///////////////////////////////////////////////
    // Implementation of PluginHandler methods

    /* {@inheritDoc} */
    public Map getPluginInstances() throws PluginHandlerException {
        Map map = null;
        try {
            // Returns a new HashMap holding the same entries. Callers can add or remove entries
            // without changing the manager's map, while the plug-in objects themselves are shared.
            // Any failure while copying becomes PluginHandlerException UNKNOWN_ERROR.
            map = new HashMap(plugins);
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getPluginInstances()", 53000014, 0,
                    "Failed to retrieve the plug-in list.", th);
            throw new PluginHandlerException(
                    PluginHandlerExceptionType.UNKNOWN_ERROR);
        }
        return map;
    }

    /* {@inheritDoc} */
    public Object getPluginInstance(String pluginId) {
        Object plugin = null;
        // Returns null both for a null ID and for an ID that is not loaded, so callers cannot tell
        // the two cases apart.
        if (pluginId != null && plugins.containsKey(pluginId)) {
            plugin = plugins.get(pluginId);
        }
        return plugin;
    }

    // ///////////////////////////////////////////////
    // private methods
    /**
     * プラグインを読み込み、利用可能な全てのプラグインをローカル初期化するメソッド。
     * 初期化に失敗したプラグインは利用可能なプラグイン一覧から除外する。
     */
    private void initLocal() {
        // Runs in order: loadPlugin rebuilds the map and pluginData, initDisplayNames then
        // publishes names for every loaded plug-in, and finally each plug-in's initialize(1) runs.
        // initDisplayNames depends on pluginData, so it must follow loadPlugin.
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "localInit()", 0, "start");
        /**
         * 関連情報のロード
         */
        loadPlugin();
        /**
         * ローカル初期化（全プラグイン共通処理）
         */
        initDisplayNames();
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            boolean result = false;
            try {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "localInit()", 0,
                            0, "Initializing plug-in [" + key + "]");
                }
                // The cast holds because loadPlugin stores only FilterPluginInterface objects.
                // initialize receives 1 here, 2 in initGlobal, 3 in reloadLocal and 4 in
                // reloadGlobal.
                result = ((FilterPluginInterface) plugins.get(key))
                        .initialize(1);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "localInit()",
                                    0,
                                    0,
                                    "The plug-in generated exception during initializeLocal. Plug-in ID ["
                                            + key + "]", ex);
                }
                result = false;
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "localInit()",
                                53000005,
                                0,
                                "The plug-in generated an illegal exception during initializeLocal. Plug-in ID ["
                                        + key + "]", ex);
                result = false;
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "localInit()",
                                53000005,
                                0,
                                "The plug-in generated a Throwable during initializeLocal. Plug-in ID ["
                                        + key + "]", th);
                result = false;
            }
            if (result == true) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "localInit()", 0, 0,
                            "Successfully initialize(local) plugin. PluginID ["
                                    + key + "]");
                }
            } else {
                // A false return counts as failure in the same way as an exception.
                // iterator.remove() drops the entry while the loop is still walking the key set.
                // Calling plugins.remove here instead would make the HashMap iterator fail with
                // ConcurrentModificationException on the next step.
                iterator.remove();
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "localInit()",
                                    0,
                                    0,
                                    "Failed to initialize(local) plugin. Removing it from available plug-in list. ["
                                            + key + "]");
                }
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "localInit()", 0, 0, "end");
    }

    /**
     * プラグインコンテナからプラグインを読み込み、プラグインIDをキーとして保持する。
     */
    private void loadPlugin() {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "loadPlugin()", 0, 0, "start");
        // Clearing the map and unloading the old container first ensures a reload never keeps
        // plug-in objects from the previous container.
        plugins.clear();
        if (pluginContainer != null) {
            pluginContainer.unload();
            pluginContainer = null;
        }
        // The plug-in home folder is xgp.installPath plus the configured
        // PluginSDKForJava.base_home_folder, with one slash inserted when needed. For example,
        // "/opt/app" and "home" give "/opt/app/home". pluginData is recreated over this folder so
        // that metadata lookups match the freshly loaded plug-ins.
        String base_install_folder = System.getProperty("xgp.installPath");
        String base_home_folder = configuration
                .getString("PluginSDKForJava.base_home_folder");
        StringBuffer strbufPDLInstalledFolder = new StringBuffer(
                base_install_folder);
        if (!base_install_folder.endsWith("/")) {
            strbufPDLInstalledFolder.append("/");
        }
        strbufPDLInstalledFolder.append(base_home_folder);
        String pluginHomeFolder = strbufPDLInstalledFolder.toString();
        pluginData = new PluginData(pluginHomeFolder);
        // If the container cannot be created, the map stays empty. Every later request then finds
        // no plug-ins until a later LOCAL_INIT succeeds.
        pluginContainer = createPluginContainer();
        if (pluginContainer != null) {
            // The container is initialized with the configured FilterManager.plugin_dicon_file
            // before load() is asked for the plug-in objects.
            pluginContainer.initialize(configuration
                    .getString("FilterManager.plugin_dicon_file"));
            List loadedPlugins = pluginContainer.load();
            if (loadedPlugins != null) {
                Iterator iter = loadedPlugins.iterator();
                while (iter.hasNext()) {
                    Object plugin = iter.next();
                    // Null entries in the loaded list are skipped without a log entry.
                    if (plugin == null) {
                        continue;
                    }
                    if (plugin instanceof FilterPluginInterface) {
                        String pluginId = null;
                        // A plug-in is left out if getPluginID throws, returns null, or returns an
                        // empty string. Registration uses HashMap.put, so when two plug-ins report
                        // the same ID, the later one in the list replaces the earlier.
                        try {
                            pluginId = ((FilterPluginInterface) plugin)
                                    .getPluginID();
                        } catch (Exception ex) {
                            SystemLog.writeError("", "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "loadPlugin()", 53000008, 0,
                                    "An exception generated while acquiring a plug-in ID.",
                                    ex);
                            pluginId = null;
                        }
                        if (pluginId != null && pluginId.compareTo("") != 0) {
                            plugins.put(pluginId, plugin);
                            if (SystemLog.isDebugEnabled()) {
                                SystemLog.writeDebug("", "sdipprsc",
                                        "FilterPluginManagerLite.java",
                                        "loadPlugin()", 0, 0,
                                        "Loaded plug-in : " + pluginId);
                            }
                        } else {
                            SystemLog.writeError("", "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "loadPlugin()", 53000008, 0,
                                    "A plug-in did not return plugin ID. Plug-in's classpath : ["
                                            + plugin.getClass().getName() + "]");
                        }
                    } else {
                        // Objects that are not FilterPluginInterface are logged and dropped. This
                        // is what lets the rest of the class cast any map value to
                        // FilterPluginInterface without checking.
                        SystemLog.writeError("", "sdipprsc",
                                "FilterPluginManagerLite.java", "loadPlugin()",
                                53000008, 0,
                                "A plug-in is not an output plug-in. Plug-in's classpath : ["
                                        + plugin.getClass().getName() + "]");
                    }
                }
            } else {
                SystemLog.writeError("", "sdipprsc",
                        "FilterPluginManagerLite.java", "loadPlugin()",
                        53000009, 0, "No available plugin.");
            }
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "loadPlugin()", 53000009, 0, "No available plugin.");
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "loadPlugin()", 0, 0, "Finish loading output plug-ins");
    }

    /**
     * Runs initialize(2) on every plug-in that survived LOCAL_INIT and drops those that return
     * false or throw, in the same way initLocal does, then publishes the remaining set for
     * inter-plug-in communication.
     */
    private void initGlobal() {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "globalInit()", 0, "start");
        /**
         * 全プラグイン一括初期化処理
         */
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            boolean result = false;
            try {
                result = ((FilterPluginInterface) plugins.get(key))
                        .initialize(2);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "globalInit()",
                                    53000013,
                                    0,
                                    "The plug-in generated PluginException during initializeGlobal. Plug-in ID ["
                                            + key + "]", ex);
                }
                result = false;
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "globalInit()",
                                53000005,
                                0,
                                "The plug-in generated an illegal exception during initializeGlobal. Plug-in ID ["
                                        + key + "]", ex);
                result = false;
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "globalInit()",
                                53000005,
                                0,
                                "The plug-in generated a Throwable during initializeGlobal. Plug-in ID ["
                                        + key + "]", th);
                result = false;
            }
            if (result == true) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "globalInit()", 0, 0,
                            "Successfully initialize(global) plugin. PluginID ["
                                    + key + "]");
                }
            } else {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug("",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "globalInit()",
                                    0,
                                    0,
                                    "Failed to initialize(global) plugin. Removing from available plug-in list. PluginID ["
                                            + key + "]");
                }
                iterator.remove();
            }
        }

        try {
            // The map is handed over only after failed plug-ins have been removed, under
            // TYPE_OUTPUT and the name "OutputPluginManager". A failure here yields a warning
            // only; the plug-ins stay loaded and usable through this class.
            PluginCommunication.setAvailablePlugins(plugins,
                    PluginCommunication.TYPE_OUTPUT, "OutputPluginManager");
        } catch (PluginException ex) {
            SystemLog
                    .writeWarning("", "sdipprsc", "FilterPluginManagerLite.java",
                            "initializeGlobal()", 0,
                            "Failed to register plug-ins for inter-plugin communication.");

        }

        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "globalInit()", 0, 0, "end");
    }

    private void prepareForMaintenance() {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "prepareForMaintenance()", 0, 0, "start");
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;
        // progressCount is zeroed so that getProgress starts from 0 for the coming run. Each
        // helper also resets it when it starts its loop.
        progressCount = 0;
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "prepareForMaintenance()", 0, 0, "end");
    }

    private void reloadLocal() {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "reloadLocal()", 0, 0, "start");
        /**
         * ローカル初期化（全プラグイン共通処理）
         */
        initDisplayNames();
        // Refreshes the published display names, then runs initialize(3) on each plug-in. Unlike
        // initLocal, it neither reloads plug-ins nor removes those that fail, so a failing plug-in
        // stays registered and keeps receiving requests.
        Iterator iterator = plugins.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            boolean result = false;
            try {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "reloadLocal()", 0,
                            0, "Performing reloadLocal. Plug-in [" + key + "]");
                }
                result = ((FilterPluginInterface) plugins.get(key))
                        .initialize(3);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "reloadLocal()",
                                    53000013,
                                    0,
                                    "The plug-in generated exception during reloadLocal. Plug-in ID ["
                                            + key + "]", ex);
                }
                result = false;
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "reloadLocal()",
                                53000005,
                                0,
                                "The plug-in generated an illegal exception during reloadLocal. Plug-in ID ["
                                        + key + "]", ex);
                result = false;
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "reloadLocal()",
                                53000005,
                                0,
                                "The plug-in generated a Throwable during reloadLocal. Plug-in ID ["
                                        + key + "]", th);
                result = false;
            }
            if (result == true) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "reloadLocal()", 0,
                            0, "Successfully reloadLocal. PluginID [" + key
                                    + "]");
                }
            } else {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "reloadLocal()", 0,
                            0, "Failed to reloadLocal. Plugin. [" + key + "]");
                }
            }
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "reloadLocal()", 0, 0, "end");
    }

    private void reloadGlobal() {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "reloadGlobal()", 0, 0, "start");
        /**
         * 全プラグイン一括初期化処理
         */
        Iterator iterator = plugins.keySet().iterator();
        // Runs initialize(4) on each plug-in. Failures are logged only, so the set of plug-ins and
        // the PluginCommunication registration made by initGlobal stay as they were.
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            boolean result = false;
            try {
                result = ((FilterPluginInterface) plugins.get(key))
                        .initialize(4);
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog
                            .writeDebug(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "reloadGlobal()",
                                    53000013,
                                    0,
                                    "The plug-in generated PluginException during reloadGlobal. Plug-in ID ["
                                            + key + "]", ex);
                }
                result = false;
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "reloadGlobal()",
                                53000005,
                                0,
                                "The plug-in generated an illegal exception during reloadGlobal. Plug-in ID ["
                                        + key + "]", ex);
                result = false;
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "reloadGlobal()",
                                53000005,
                                0,
                                "The plug-in generated a Throwable during reloadGlobal. Plug-in ID ["
                                        + key + "]", th);
                result = false;
            }
            if (result == true) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "reloadGlobal()", 0,
                            0, "Successfully reloadGlobal plugin. PluginID ["
                                    + key + "]");
                }
            } else {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc",
                            "FilterPluginManagerLite.java", "reloadGlobal()", 0,
                            0, "Failed to reloadGlobal. PluginID [" + key + "]");
                }
            }
        }

        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "reloadGlobal()", 0, 0, "end");
    }

    private void shutdownPlugins() {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "shutdown()", 0, 0, "start");
        String pluginId;
        Iterator iter = plugins.keySet().iterator();
        // Each plug-in's shutdown is attempted even if an earlier one throws. unloadPlugin then
        // empties the map and destroys the container, so after SHUTDOWN every plug-in lookup
        // reports the plug-in as missing until LOCAL_INIT loads them again.
        while (iter.hasNext()) {
            pluginId = (String) iter.next();
            try {
                ((FilterPluginInterface) plugins.get(pluginId)).shutdown();
            } catch (Exception ex) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "shutdown()",
                                53000005,
                                0,
                                "The plug-in generated an exception during shutdown. Plug-in ID ["
                                        + pluginId + "]", ex);
            } catch (Throwable th) {
                SystemLog
                        .writeError(
                                "",
                                "sdipprsc",
                                "FilterPluginManagerLite.java",
                                "shutdown()",
                                53000005,
                                0,
                                "The plug-in generated a Throwable during shutdown. Plug-in ID ["
                                        + pluginId + "]", th);
            }
        }

        unloadPlugin();
        SystemLog.writeInfo("", "sdipprsc", "FilterPluginManagerLite.java",
                "shutdown()", 0, 0, "Shutting down");
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "shutdown()", 0, 0, "end");
    }

    /**
     * 保持しているプラグインを破棄し、プラグインコンテナを解放する。
     */
    private void unloadPlugin() {
        if (plugins != null) {
            plugins.clear();
        }
        if (pluginContainer != null) {
            // destroy() is called here, whereas loadPlugin calls unload() on the container it
            // replaces.
            pluginContainer.destroy();
            pluginContainer = null;
        }
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "unloadPlugin", 0, 0, "Filter plug-ins unloaded");
    }

    /**
     * Backs up every plug-in into a temporary tree under xgp.dataPath,
     * "FilterPluginManager/<getUTC value>/FilterPlugins/<pluginId>/", then zips the timestamped
     * folder into the archive path and deletes the temporary tree. The MAINTENANCE_PARAM_PATH
     * entry names that archive. A missing key or a null value is rejected with INVALID_PARAMETER.
     */
    private void maintenanceBackup(Map param) throws PluginManagerException {
        if (param.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) {
            String path = (String) param
                    .get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
            if (path != null) {
                // Fetched once and kept in a local, because each call to getBackupFolder builds
                // its name from a new DateHandler.getUTC() value. Zipping and every cleanup step
                // rely on all of them using this same folder.
                String temporaryFolderPath = getBackupFolder();
                StringBuffer temporaryFolderPathPluginManager = new StringBuffer(
                        temporaryFolderPath);
                if (!temporaryFolderPath.endsWith("/")) {
                    temporaryFolderPathPluginManager.append("/");
                }
                temporaryFolderPathPluginManager
                        .append("FilterPlugins").append("/");
                File folder = new File(temporaryFolderPathPluginManager
                        .toString());
                // The folder may already exist or be created here. The backup aborts only when
                // both fail.
                if (folder.isDirectory() || folder.mkdirs()) {
                    progressCount = 0;
                    StringBuffer temporaryFolderPathForPlugin = new StringBuffer(
                            temporaryFolderPathPluginManager.toString());
                    if (!temporaryFolderPathPluginManager.toString().endsWith(
                            "/")) {
                        temporaryFolderPathForPlugin.append("/");
                    }
                    String pluginId;
                    Iterator iter = plugins.keySet().iterator();
                    while (iter.hasNext()) {
                        boolean notSupported = false;
                        pluginId = (String) iter.next();
                        StringBuffer temporaryFolderPathForThePlugin = new StringBuffer(
                                temporaryFolderPathForPlugin.toString());
                        temporaryFolderPathForThePlugin.append(pluginId).append("/");
                        File pluginIdFolder = new File(
                                temporaryFolderPathForThePlugin.toString());
                        if (pluginIdFolder.isDirectory()
                                || pluginIdFolder.mkdirs()) {
                            // Each plug-in writes its own data into its folder. A PluginException
                            // of type SPECIFIED_FUNCTION_NOT_SUPPORTED means the plug-in does not
                            // offer backup: it is not treated as an error and is left out of
                            // progressCount. Any other failure deletes the whole temporary tree
                            // and aborts, so no archive is written.
                            try {
                                ((FilterPluginInterface) plugins.get(pluginId)).backup(temporaryFolderPathForThePlugin
                                        .toString());
                            } catch (PluginException ex) {
                                notSupported = (ex.getType()).equals(
                                        ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
                                if (!notSupported) {
                                    if (SystemLog.isDebugEnabled()) {
                                        SystemLog
                                                .writeDebug(
                                                        "",
                                                        "sdipprsc",
                                                        "FilterPluginManagerLite.java",
                                                        "maintenanceBackup()",
                                                        53000013,
                                                        0,
                                                        " The plug-in generated an exception during maintenance. Plug-in ID ["
                                                                + pluginId + "]",
                                                        ex);
                                    }
                                    /*
                                     * 生成途中の一時データフォルダを削除。
                                     * ここではベースのデータ一時保管フォルダの
                                     * prefixまで含めて削除する。
                                     */
                                    try {
                                        FileUtils
                                                .deleteDirectory(new File(
                                                        temporaryFolderPath));
                                    } catch (IOException e) {
                                    }
                                    // Plug-in errors become FATAL_ERROR, and other exceptions
                                    // below become UNEXPECTED_EXCEPTION. execute turns both into
                                    // MaintenanceException COMPONENT_ERROR and sets status to
                                    // ERROR.
                                    throw new PluginManagerException(
                                            ExceptionType.FATAL_ERROR,
                                            "sdipprsc", 53000013, 0);
                                }
                            } catch (Exception ex) {
                                SystemLog
                                        .writeError(
                                                "",
                                                "sdipprsc",
                                                "FilterPluginManagerLite.java",
                                                "maintenanceBackup()",
                                                53000005,
                                                0,
                                                "The plug-in generated an exception during maintenance. Plug-in ID ["
                                                        + pluginId + "]", ex);
                                /*
                                 * 生成途中の一時データフォルダを削除。
                                 * ここではベースのデータ一時保管フォルダの
                                 * prefixまで含めて削除する。
                                 */
                                try {
                                    FileUtils
                                            .deleteDirectory(new File(
                                                    temporaryFolderPath));
                                } catch (IOException e) {
                                }
                                throw new PluginManagerException(
                                        ExceptionType.UNEXPECTED_EXCEPTION,
                                        "sdipprsc", 53000005, 0);
                            } catch (Throwable th) {
                                SystemLog
                                        .writeError(
                                                "",
                                                "sdipprsc",
                                                "FilterPluginManagerLite.java",
                                                "maintenanceBackup()",
                                                53000005,
                                                0,
                                                "The plug-in generated a Throwable during maintenance. Plug-in ID ["
                                                        + pluginId + "]", th);
                                /*
                                 * 生成途中の一時データフォルダを削除。
                                 * ここではベースのデータ一時保管フォルダの
                                 * prefixまで含めて削除する。
                                 */
                                try {
                                    FileUtils
                                            .deleteDirectory(new File(
                                                    temporaryFolderPath));
                                } catch (IOException e) {
                                }
                                throw new PluginManagerException(
                                        ExceptionType.UNEXPECTED_EXCEPTION,
                                        "sdipprsc", 53000005, 0);
                            }
                            if (!notSupported) {
                                progressCount++;
                            }
                        } else {
                            //ディレクトリ生成失敗
                            SystemLog
                                    .writeError(
                                            "",
                                            "sdipprsc",
                                            "FilterPluginManagerLite.java",
                                            "maintenanceBackup()",
                                            53000009,
                                            0,
                                            "Failed to create base backup folder.");

                            throw new PluginManagerException(
                                    ExceptionType.FATAL_ERROR, "sdipprsc",
                                    53000009, 0);
                        }
                    }
                    // 指定パスにバックアップデータ一時保管フォルダの内容を圧縮
                    try {
                        // Zips the timestamped base folder, which holds FilterPlugins and the
                        // per-plug-in folders, into path. The finally block deletes the temporary
                        // tree whether zipping succeeds or fails, and an IOException from that
                        // deletion is ignored.
                        ZipUtility.makeZip(temporaryFolderPath, path, true);
                    } catch (NullPointerException ex) {
                        SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                                "maintenanceBackup()", 53000013, 0,
                                "NullPointerException. Failed to create backup data.", ex);
                        throw new PluginManagerException(
                                ExceptionType.INVALID_PARAMETER, "sdipprsc",
                                53000013, 0);
                    } catch (ZipException ex) {
                        SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                                "maintenanceBackup()", 53000013, 0,
                                "ZipException. Failed to create backup data.", ex);
                        throw new PluginManagerException(
                                ExceptionType.INVALID_PARAMETER, "sdipprsc",
                                53000013, 0);
                    } finally {
                        // 圧縮成功・失敗に関わらず、
                        // バックアップデータ一時保管フォルダの内容をすべて削除
                        try {
                            FileUtils.deleteDirectory(new File(
                                    temporaryFolderPath));
                        } catch (IOException e) {
                        }
                    }
                } else {
                    //ディレクトリ生成失敗
                    SystemLog
                            .writeError(
                                    "",
                                    "sdipprsc",
                                    "FilterPluginManagerLite.java",
                                    "maintenanceBackup()",
                                    53000009,
                                    0,
                                    "Failed to create temporary folder for backup.");
                    /*
                     * 生成途中の一時データフォルダを削除。
                     * ここではベースのデータ一時保管フォルダの
                     * prefixまで含めて削除する。
                     */
                    try {
                        FileUtils.deleteDirectory(new File(temporaryFolderPath));
                    } catch (IOException e) {
                    }

                    throw new PluginManagerException(
                            ExceptionType.FATAL_ERROR, "sdipprsc", 53000009,
                            0);
                }

            } else {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "maintenanceBackup()", 53000009, 0,
                        "Required parameter not found.");
                throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER, "sdipprsc", 53000009,
                        0);
            }
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "maintenanceBackup()", 53000009, 0,
                    "Required parameter not found.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    /**
     * Expands the archive named by MAINTENANCE_PARAM_PATH into a fresh timestamped folder, then
     * asks each loaded plug-in to restore from its own subfolder. Restore finishes by deleting the
     * expansion folder. A missing key or null value throws INVALID_PARAMETER.
     */
    private void maintenanceRestore(Map param) throws PluginManagerException {

        if (param.containsKey(MaintenanceConsts.MAINTENANCE_PARAM_PATH)) {
            String path = (String) param.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);
            if (path != null) {
                // バックアップデータファイルの存在をチェック
                File backupFile = new File(path);
                // A path to a file that does not exist ends the restore quietly. No plug-in is
                // called, no exception is thrown, and execute reports COMPLETE.
                if (backupFile.exists()) {
                    // リストアデータ展開フォルダ取得処理
                    String restoreFolderPath = getBackupFolder();
                    // Each plug-in's data is expected under FilterPlugins/<pluginId>/ directly
                    // beneath the expansion folder. This matches the layout maintenanceBackup
                    // builds beneath the folder it zips.
                    StringBuffer restoreFolderPathPluginManager = new StringBuffer(
                            restoreFolderPath);
                    if (!restoreFolderPath.endsWith("/")) {
                        restoreFolderPathPluginManager.append("/");
                    }

                    restoreFolderPathPluginManager
                            .append("FilterPlugins").append(
                                    "/");

                    try {
                        // A failed expansion aborts before any plug-in is touched, reported as
                        // INVALID_PARAMETER with code 53000013.
                        ZipUtility.unzip(restoreFolderPath, path);
                    } catch (NullPointerException ex) {
                        SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                                "maintenanceRestore()", 53000013, 0,
                                "NullPointerException. Failed to expand backup data.", ex);
                        throw new PluginManagerException(
                                ExceptionType.INVALID_PARAMETER, "sdipprsc",
                                53000013, 0);
                    } catch (ZipException ex) {
                        SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                                "maintenanceRestore()", 53000013, 0,
                                "ZipException. Failed to expand backup data.", ex);
                        throw new PluginManagerException(
                                ExceptionType.INVALID_PARAMETER, "sdipprsc",
                                53000013, 0);
                    }

                    // Restore creates no per-plug-in folders. A loaded plug-in whose folder is
                    // absent from the archive is still called, with null instead of a path.
                    progressCount = 0;
                    StringBuffer restoreFolderPathForPlugin = new StringBuffer(
                            restoreFolderPathPluginManager.toString());
                    if (!restoreFolderPathPluginManager.toString().endsWith(
                            "/")) {
                        restoreFolderPathForPlugin.append("/");
                    }

                    String pluginId;
                    Iterator iter = plugins.keySet().iterator();
                    while (iter.hasNext()) {
                        pluginId = (String) iter.next();
                        // プラグインごとのリストア処理
                        StringBuffer restoreFolderPathForThePlugin = new StringBuffer(
                                restoreFolderPathForPlugin.toString());
                        restoreFolderPathForThePlugin.append(pluginId).append(
                                "/");
                        File pluginIdFolder = new File(restoreFolderPathForThePlugin
                                .toString());
                        boolean notSupported = false;
                        try {
                            if (pluginIdFolder.isDirectory()) {
                                ((FilterPluginInterface) plugins.get(pluginId)).restore(restoreFolderPathForThePlugin
                                        .toString());
                            } else {
                                ((FilterPluginInterface) plugins.get(pluginId)).restore(null);
                            }
                        } catch (PluginException ex) {
                            // As in backup, SPECIFIED_FUNCTION_NOT_SUPPORTED is tolerated and not
                            // counted. Any other failure deletes the expansion folder and stops
                            // the restore. Plug-ins later in the iteration are then not restored,
                            // while those before the failing one already were.
                            notSupported = (ex.getType()).equals(
                                    ExceptionType.SPECIFIED_FUNCTION_NOT_SUPPORTED);
                            if (!notSupported) {
                                // リストア機能をサポートしていない場合以外はエラーとする
                                if (SystemLog.isDebugEnabled()) {
                                    SystemLog
                                            .writeDebug(
                                                    "",
                                                    "sdipprsc",
                                                    "FilterPluginManagerLite.java",
                                                    "maintenanceRestore()",
                                                    0,
                                                    0,
                                                    "The plug-in generated an exception while performing restore. Plug-in ID ["
                                                            + pluginId + "]",
                                                    ex);
                                }
                                // 展開途中の一時データフォルダを削除。
                                try {
                                    FileUtils
                                            .deleteDirectory(new File(
                                                    restoreFolderPath));
                                } catch (IOException e) {
                                }
                                throw new PluginManagerException(
                                        ExceptionType.FATAL_ERROR,
                                        "sdipprsc", 53000013, 0);
                            }
                        } catch (Exception ex) {
                            SystemLog
                                    .writeError(
                                            "",
                                            "sdipprsc",
                                            "FilterPluginManagerLite.java",
                                            "maintenanceRestore()",
                                            53000005,
                                            0,
                                            "The plug-in generated an illegal exception while performing restore. Plug-in ID ["
                                                    + pluginId + "]", ex);
                            // 展開途中の一時データフォルダを削除。
                            try {
                                FileUtils.deleteDirectory(new File(
                                        restoreFolderPath));
                            } catch (IOException e) {
                            }
                            throw new PluginManagerException(
                                    ExceptionType.UNEXPECTED_EXCEPTION,
                                    "sdipprsc", 53000005, 0);
                        } catch (Throwable th) {
                            SystemLog
                                    .writeError(
                                            "",
                                            "sdipprsc",
                                            "FilterPluginManagerLite.java",
                                            "maintenanceRestore()",
                                            53000005,
                                            0,
                                            "The plug-in generated a Throwable while performing restore. Plug-in ID ["
                                                    + pluginId + "]", th);
                            // 展開途中の一時データフォルダを削除。
                            try {
                                FileUtils.deleteDirectory(new File(
                                        restoreFolderPath));
                            } catch (IOException e) {
                            }
                            throw new PluginManagerException(
                                    ExceptionType.UNEXPECTED_EXCEPTION,
                                    "sdipprsc", 53000005, 0);
                        }
                        if (!notSupported) {
                            progressCount++;
                        }
                    }
                    // バックアップデータ展開フォルダの内容をすべて削除
                    try {
                        // The expansion folder is removed after every plug-in has been handled. A
                        // deletion failure is ignored.
                        FileUtils.deleteDirectory(new File(restoreFolderPath));
                    } catch (IOException e) {
                    }
                }
            } else {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "maintenanceRestore()", 53000009, 0,
                        "Required parameter not found.");
                throw new PluginManagerException(
                        ExceptionType.INVALID_PARAMETER, "sdipprsc", 53000009,
                        0);
            }
        } else {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "maintenanceRestore()", 53000009, 0,
                    "Required parameter not found.");
            throw new PluginManagerException(ExceptionType.INVALID_PARAMETER,
                    "sdipprsc", 53000009, 0);
        }
    }

    /**
     * Calls initializeSettings on every plug-in regardless of earlier failures. progressCount
     * counts each attempt whether it succeeded or not, so a finished run reaches 100 percent.
     * Unlike backup and restore, any PluginException, including SPECIFIED_FUNCTION_NOT_SUPPORTED,
     * counts as a failure. One or more failures become a single FATAL_ERROR after the loop.
     */
    private void maintenanceInitialize() throws PluginManagerException {
        boolean allResult = true;
        progressCount = 0;
        String pluginId;
        Iterator iter = plugins.keySet().iterator();
        while (iter.hasNext()) {
            pluginId = (String) iter.next();
            try {
                ((FilterPluginInterface) plugins.get(pluginId)).initializeSettings();
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                            "maintenanceInitialize()", 0, 0,
                            "The plug-in generated an exception during maintenance. Plug-in ID ["
                                    + pluginId + "]", ex);
                }
                allResult = false;
            } catch (Exception ex) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "maintenanceInitialize()", 53000005, 0,
                        "The plug-in generated an exception during maintenance. Plug-in ID ["
                                + pluginId + "]", ex);
                allResult = false;
            } catch (Throwable th) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "maintenanceInitialize()", 53000005, 0,
                        "The plug-in generated a Throwable during maintenance. Plug-in ID ["
                                + pluginId + "]", th);
                allResult = false;
            }
            progressCount++;
        }
        if (!allResult) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "maintenanceInitialize()", 53000013, 0,
                    "More than one PDL failed to initialize settings.");
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000013, 0);

        }
    }

    /**
     * Follows the same pattern as maintenanceInitialize, calling recovery() on each plug-in. Every
     * plug-in is attempted and counted, and any failure turns into one FATAL_ERROR at the end.
     */
    private void maintenanceRecovery() throws PluginManagerException {
        boolean allResult = true;
        progressCount = 0;
        String pluginId;
        Iterator iter = plugins.keySet().iterator();
        while (iter.hasNext()) {
            pluginId = (String) iter.next();
            try {
                ((FilterPluginInterface) plugins.get(pluginId)).recovery();
            } catch (PluginException ex) {
                if (SystemLog.isDebugEnabled()) {
                    SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                            "maintenanceRecovery()", 0, 0,
                            "The plug-in generated an exception during maintenance. Plug-in ID ["
                                    + pluginId + "]", ex);
                }
                allResult = false;
            } catch (Exception ex) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "maintenanceRecovery()", 53000005, 0,
                        "The plug-in generated an exception during maintenance. Plug-in ID ["
                                + pluginId + "]", ex);
                allResult = false;
            } catch (Throwable th) {
                SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                        "maintenanceRecovery()", 53000005, 0,
                        "The plug-in generated a Throwable during maintenance. Plug-in ID ["
                                + pluginId + "]", th);
                allResult = false;
            }
            progressCount++;
        }
        if (!allResult) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "maintenanceRecovery()", 53000013, 0,
                    "More than one PDL failed to perform recovery process");
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000013, 0);
        }
    }

    // //////////////////////////////////////
    // static method

    private static String getBackupFolder() {
        // Builds "<xgp.dataPath>/FilterPluginManager/<DateHandler.getUTC()>/" with a trailing
        // slash. The xgp.dataPath property must be set, since endsWith is called on it directly.
        // Backup and restore each work in the subfolder their own call produced.
        String base_install_folder = System.getProperty("xgp.dataPath");
        StringBuffer strbufPDLInstalledFolder = new StringBuffer(
                base_install_folder);
        if (!base_install_folder.endsWith("/")) {
            strbufPDLInstalledFolder.append("/");
        }
        strbufPDLInstalledFolder.append(
                "FilterPluginManager").append("/").append(
                DateHandler.getUTC()).append("/");
        return strbufPDLInstalledFolder.toString();

    }

    /**
     * Builds the localized fallback text returned by getConfirmationText. The header message and
     * body message are taken by numeric ID from the "sdipprsc" bundle for strLocaleInfo and joined
     * by a newline, then optionally fitted by FormatText.
     */
    private static String buildMessageText(int headerId, int bodyId,
            String strLocaleInfo, Map errorListMap, int type, int level,
            ResourceBundle resourceBundle) {
        ResourceBundle messageBundle = null;
        String tmpResultText = null;
        StringBuffer stringBuffer = null;
        FormatText formatText = null;

        // errorListMap must be non-null, since containsKey is called on it directly below.
        // ResourceBundle.getString throws MissingResourceException when a key is absent, so both
        // message IDs must exist for every locale passed in.
        messageBundle = ResourceMapper.getResourceBundle("sdipprsc",
                strLocaleInfo);
        stringBuffer = new StringBuffer(messageBundle
                .getString(Integer.toString(headerId)));
        stringBuffer.append("\n");
        stringBuffer.append(messageBundle.getString(Integer.toString(bodyId)));

        /**
         * リサイズ情報からフォントサイズを取得
         */
        if (errorListMap.containsKey("@FontSize")) {
            String strFontInfo = (String) errorListMap.get("@FontSize");

            // FormatText is used only when the error list carries an "@FontSize" entry. It
            // receives the type, level and font info. If it cannot be created, or addLine returns
            // false, tmpResultText stays null and the plain joined text is returned.
            try {
                formatText = FormatText.getInstance(type, level,
                        strFontInfo);
            } catch (PluginException ex) {
                ex.printStackTrace();
            }
            if (formatText != null) {
                if (formatText.addLine(stringBuffer.toString())) {
                    tmpResultText = formatText.getText();
                }
            }
        }

        if (tmpResultText == null) {
            tmpResultText = stringBuffer.toString();
        }
        return tmpResultText;
    }

    /**
     * レイアウトバージョンを問い合わせる。いずれのタイプで問い合わせるかは、このメソッドの利用者が決定する。
     * 
     * @param pluginId
     *            問い合わせ対象のプラグインID
     * @param typeKey
     *            問い合わせるバージョン情報のキー
     * @return バージョン情報
     * @throws PluginManagerException
     *             データが存在しない場合、または処理エラーが発生した場合。
     */
    private String queryUILayoutVersion(String pluginId, String typeKey)
            throws PluginManagerException {
        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "queryUILayoutVersion()", 0, 0, "start");

        String returnObject = null;
        /**
         * pluginの保持データを取得
         */
        try {
            // Reads the version string for typeKey from pluginData's UI metadata. Missing data
            // becomes SPECIFIED_DATA_NOT_FOUND without a log entry, and other utility errors
            // become FATAL_ERROR. Both are thrown from the catch clause, so the Exception clause
            // that follows does not wrap them again.
            returnObject = pluginData.getPluginUIMetadata(pluginId, typeKey);
        } catch (PluginManagerUtilityException ex) {
            /* データなしの場合は、専用の通知を行う */
            if ((ex.getType())
                    .equals(PluginManagerUtilityExceptionType.SPECIFIED_DATA_NOT_FOUND)) {
                throw new PluginManagerException(
                        ExceptionType.SPECIFIED_DATA_NOT_FOUND);
            } else {
                SystemLog.writeDebug("", "sdipprsc",
                        "FilterPluginManagerLite.java",
                        "queryUILayoutVersion()", 53000013, 0,
                        "PluginManagerUtilityException generated while querying version. Plug-in ID ["
                                + pluginId + "]", ex);
                throw new PluginManagerException(ExceptionType.FATAL_ERROR);
            }
            /* その他の例外は、ログ、例外とも「想定外」のレベルで実施 */
        } catch (Exception ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "queryUILayoutVersion()", 53000005, 0,
                    "An illegal exception generated while querying version. Plug-in ID ["
                            + pluginId + "]", ex);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
        } catch (Throwable th) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "queryUILayoutVersion()", 53000005, 0,
                    "A Throwable generated while querying version. Plug-in ID ["
                            + pluginId + "]", th);
            throw new PluginManagerException(ExceptionType.FATAL_ERROR,
                    "sdipprsc", 53000005, 0);
        }

        SystemLog.writeDebug("", "sdipprsc", "FilterPluginManagerLite.java",
                "queryUILayoutVersion()", 0, 0, "end");
        return returnObject;
    }

    // ///////////////////////////////////////////////
    // instance Support
    private boolean isAdminConfigurable(int mode, String pluginId) {
        boolean result = false;
        // Mode 1 reads the AdminConfigurable attribute, while mode 0 and any other value accept
        // every plug-in. Only a map with exactly one key, "false", excludes the plug-in. For
        // example, {"false": v} gives false. {"true": v}, {"false": v, "true": w}, an empty map,
        // and a failed lookup that leaves map null all give true.
        switch (mode) {
        case 1:
            Map map = null;
            /*
             * AdminConfigurableを条件として「ユーザー操作できるか」を判断している。 例外が発生しても、ここでは出力判断に関わる処理以外は実施しない。
             */
            try {
                // Every lookup failure is swallowed without logging, so a plug-in with unreadable
                // metadata defaults to being listed.
                map = pluginData.getAttribute(pluginId,
                        "AdminConfigurable");
            } catch (PluginManagerUtilityException ex) {
            } catch (Exception ex) {
            } catch (Throwable th) {
            }
            /**
             * AdminConfigurableが"false"のみの場合はユーザー設定の対象外とする
             */
            if (map != null && map.size() == 1
                    && map.containsKey("false")) {
                result = false;
            } else {
                result = true;
            }
            break;
        case 0:
        default:
            result = true;
        }
        return result;
    }

    private void initDisplayNames() {
        // Display names are published into the global configuration under keys beginning
        // "tmp.plugin.display_name.f". Entries returned for that pattern are cleared first, so
        // plug-ins no longer loaded drop out. A key that cannot be cleared is logged and left in
        // place.
        String [] removeStaticDisplayNameEntryKey = configuration.getKeys("tmp.plugin.display_name.f*");
        for(int i = 0; i < removeStaticDisplayNameEntryKey.length; i++) {
            try {
                configuration.clearProperty(removeStaticDisplayNameEntryKey[i]);
            } catch (Exception ex) {
                SystemLog.writeError("", "sdipprsc",
                        "FilterPluginManagerLite.java", "initDisplayName()",
                        53000013, "Failed to clear old display names from the configuration data base.");
            }
        }
        Map names = null;
        try {
            // Mode 0 gives every loaded plug-in that has a display name, whatever its
            // AdminConfigurable value. It reads pluginData, so this must run after loadPlugin has
            // created it. A failure leaves names null, and nothing is published after the old
            // entries were cleared.
            names = enumeratePlugins(0);
        } catch (PluginManagerException ex) {
            names = null;
            SystemLog.writeError("", "sdipprsc",
                    "FilterPluginManagerLite.java", "initDisplayName()",
                    53000013, 0, "Failed to enumerate list of plug-ins.", ex);
        } catch (Throwable th) {
            names = null;
            SystemLog.writeError("", "sdipprsc",
                    "FilterPluginManagerLite.java", "initDisplayName()",
                    53000013, 0, "Failed to enumerate list of plug-ins.", th);
        }
        if (names != null) {
            Iterator iter = names.keySet().iterator();
            int count = 0;
            while (iter.hasNext()) {
                String [] pluginEntry = new String[2];
                pluginEntry[0] = (String) iter.next();
                pluginEntry[1] = (String) names.get(pluginEntry[0]);
                // Plug-ins with an empty display name are not published.
                if(null == pluginEntry[1] || pluginEntry[1].length() <= 0) {
                	continue;
                }
                // 未使用のキーを最大100回まで探して表示名を書き込む
                long key = System.currentTimeMillis();
                // Each entry is stored as the pair {id, name} under "tmp.plugin.display_name.f"
                // plus the current millisecond time, and the number is incremented on a clash. For
                // example, if the clock reads 1000 and f1000 and f1001 are already taken, the name
                // goes to f1002. After 100 taken keys in a row, this plug-in's name is not written
                // and no log entry is made.
                count = 0;
                while (count < 100) {
                    String keyBase = "tmp.plugin.display_name.f" + key;
                    if (!configuration.containsKey(keyBase)) {
                        try {
                            // A write failure is logged and ends the search for this plug-in; the
                            // next key is not tried.
                            configuration.setStringArray(keyBase, pluginEntry);
                            break;
                        } catch (Exception ex) {
                            SystemLog.writeError("", "sdipprsc",
                                    "FilterPluginManagerLite.java", "initDisplayName()",
                                    53000013, 0, 
                                    "Failed to write plug-in name to the configuration data base.", ex);
                            break;
                        }
                    } else {
                        key++;
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Appends the full stack trace of th, as printStackTrace prints it, after the preamble and the
     * marker " Throwable detail : ". The result is one string for log calls that take only a
     * message.
     */
    private static String describeThrowable(String preamble, Throwable th) {
        StringBuffer buffer = null;
        buffer = new StringBuffer(preamble);
        buffer.append(" Throwable detail : ");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        buffer.append(sw.toString());
        return buffer.toString();
    }

    // 設定で指定されたクラス名のプラグインコンテナを生成する。
    private PluginContainer createPluginContainer() {
        Object result = null;
        // The class named by FilterManager.plugin_container needs an accessible no-argument
        // constructor. Reflection failures are logged and give null, which loadPlugin treats as no
        // plug-ins being available. A class that loads but is not a PluginContainer fails at the
        // cast on return with ClassCastException, which is not caught here.
        String containerName = configuration
                .getString("FilterManager.plugin_container");
        try {
            result = Class.forName(containerName).newInstance();
        } catch (InstantiationException ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getPluginContainer()", 53000009, 0,
                    "InstantiationException generated.", ex);
            result = null;
        } catch (IllegalAccessException ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getPluginContainer()", 53000009, 0,
                    "IllegalAccessException generated.", ex);
            result = null;
        } catch (ClassNotFoundException ex) {
            SystemLog.writeError("", "sdipprsc", "FilterPluginManagerLite.java",
                    "getPluginContainer()", 53000009, 0,
                    "ClassNotFoundException generated.", ex);
            result = null;
        }
        return (PluginContainer) result;
    }

    // ///////////////////////////////////////////////
    // 格納済みフィールド群
    private GlobalConfiguration configuration = null;

    /**
     * Maintenance status reported by getStatus. The MAINTENANCE message resets it to IDLE, and
     * execute sets it to PROCESSING and then to COMPLETE or ERROR.
     */
    private int status = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

    /**
     * Metadata source for display names, attributes, UI definitions, UI language XML and layout
     * versions. loadPlugin creates it, so it is null until the first LOCAL_INIT, and it is
     * replaced on every reload.
     */
    private PluginData pluginData = null;

    /**
     * The container the current plug-in objects came from. loadPlugin unloads it before replacing
     * it, and unloadPlugin destroys it during SHUTDOWN.
     */
    private PluginContainer pluginContainer = null;

    /**
     * Loaded plug-ins keyed by the ID each one reported; only FilterPluginInterface objects are
     * stored. The map object is final, so it is only cleared and refilled, never replaced. Its
     * iteration order is unspecified, which is why enumeratePlugins sorts its results into a
     * TreeMap.
     */
    private final Map plugins = new HashMap();

    /**
     * Number of plug-ins handled so far in the current maintenance run, and the numerator of
     * getProgress. The MAINTENANCE message resets it, and each maintenance helper resets it again
     * before its loop.
     */
    private int progressCount = 0;

}
