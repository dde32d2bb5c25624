/*
 * Coordinates event plug-ins that live inside a list of platform-dependent layers, which are
 * loaded through a plug-in container. Message-bus commands drive the lifecycle: LOCAL_INIT loads
 * the container and layers, builds the per-plug-in required-event map and the flattened
 * required-event list, then starts a timer; SHUTDOWN tears these down. notify updates session
 * state for the session-related events and then routes the event to every active plug-in that
 * requires it, merging their result maps. Maintenance calls fan out to every layer, and backup and
 * restore pass through a timestamped temporary folder and a zip archive. setGlobalConfig must be
 * called before LOCAL_INIT, and LOCAL_INIT before most other calls, because getLayers2 and
 * getPluginRequiredEvents2 throw NOT_READY while their fields are null.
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
import java.util.Set;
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
import jp.co.velralio.xgp.common.plugin.event.EventPluginInterface;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerException;
import jp.co.velralio.xgp.common.plugin.manager.common.PluginHandlerExceptionType;
import jp.co.velralio.xgp.common.plugin.manager.utility.PluginContainer;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.common.util.ZipUtility;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * イベントプラグインマネージャの実装クラスです。
 */
public class EventPluginManager implements Maintenance, MessageReceiver, PluginHandler,
        EventPluginManagement {

    /**
     *  GlobalConfigurationへの参照保持用
     */
    private GlobalConfiguration globalConfig = null;

    /**
     * プラグイン構成への参照保持用
     */
    private PluginConfiguration pluginConfig = null;

    /**
     * 動的PDL管理プログラム
     */
    private PluginContainer container = null;

    /**
     * プラットフォーム依存レイヤリスト
     */
    private List platformLayers = null;

    /**
     * プラグイン要求イベントマップ
     */
    private Map pluginRequiredEvents = null;

    /**
     * 要求イベントリスト<br>
     * プラグイン要求イベントマップの全データから作成
     */
    private final List requiredEventIds = new ArrayList();

    /**
     * インターバルタイマ
     */
    private Timer timer = null;

    /**
     * 保守ステータス
     */
    private int maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_IDLE;

    /**
     * ログライタ
     */
    private final LogWriter log = new LogWriter(getClass(), "EventPluginManager.java");

    /**
     * セッション管理
     */
    private final EventSessionManager sessionManager = new EventSessionManager();

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement#setGlobalConfig(jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration)
     */
    public void setGlobalConfig(GlobalConfiguration config) {
        // Only the reference is stored here. getPluginConfig later builds pluginConfig from it
        // once and caches the result, so calling this setter again after that first use does not
        // change the plug-in configuration.
        globalConfig = config;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.plugin.manager.common.PluginHandler#getPluginInstances()
     */
    public Map getPluginInstances() throws PluginHandlerException {

        // Gathers plug-in instances from each layer that also implements PluginHandler and keeps
        // only the entries whose value is an EventPluginInterface. A layer that throws or returns
        // null is logged and skipped, so the caller can receive a partial map rather than an
        // error.
        log.writeDebug("getPluginInstances()", "Start");

        Map instanceMap = null;

        List layers = null;
        try {
            // getLayers2 throws NOT_READY until LOCAL_INIT has loaded the layers. This is the only
            // failure that escapes the method, and it is translated at 134-137 below.
            layers = getLayers2();
        } catch (EventPluginManagerException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("Can't get plugin instances, because exception occurred");

            log.writeError(
                    "getPluginInstances()",
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode(),
                    buf.toString(),
                    e);

            // The layer-level exception type is mapped to the handler's own types. NOT_READY is
            // kept as NOT_READY so the caller can tell "not initialised yet" apart from a real
            // failure; every other type becomes UNKNOWN_ERROR.
            PluginHandlerExceptionType type = PluginHandlerExceptionType.UNKNOWN_ERROR;

            if (e.getType() == EventExceptionType.NOT_READY) {
                type = PluginHandlerExceptionType.NOT_READY;
            }

            throw new PluginHandlerException( 
                    type,
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode(),
                    null,
                    null,
                    e);
        }

        // This is a HashMap, so if two layers report the same plug-in ID, the later layer in list
        // order overwrites the earlier entry. enumeratePlugins handles the same case the other way
        // and keeps the first.
        instanceMap = new HashMap();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer =
                (PlatformDependentLayer)iter.next();

            PluginHandler ph = null;
            // A layer that does not implement PluginHandler contributes nothing here. It still
            // takes part in enumeratePlugins, notify and the maintenance calls.
            if(layer instanceof PluginHandler) {
                ph = (PluginHandler)layer;
            } else {
                continue;
            }

            try {

                Map m = ph.getPluginInstances();

                if(m == null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Can't get plug-in instances from handler.");
                    buf.append(" Target [");
                    buf.append(layer.getClass().getName());
                    buf.append("]");
                    log.writeError(
                            "getPluginInstances()",
                            "platform",
                            57000003,
                            0,
                            buf.toString());
                    continue;
                }

                Iterator mapIter = m.keySet().iterator();

                while(mapIter.hasNext()) {

                    Object pluginIdObj = mapIter.next();
                    Object pluginObj = m.get(pluginIdObj);

                    // Non-plug-in values are dropped silently. The key is cast to String only
                    // after the value passes this check, so a non-String key carrying a plug-in
                    // value raises ClassCastException. That exception lands in the generic handler
                    // at 213 and ends the scan of that layer's map.
                    if(pluginObj instanceof EventPluginInterface) {

                        String pluginId = (String)pluginIdObj;

                        instanceMap.put(pluginId, pluginObj);
                    }
                }

            } catch(PluginHandlerException e) {
                // A failure in one layer is logged with that exception's own error and action
                // codes, and the loop continues with the next layer.
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Target [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "getPluginInstances()",
                        "platform",
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);
            } catch(Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Target [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "getPluginInstances()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);
            }
        }

        log.writeDebug("getPluginInstances()", "End");

        return instanceMap;
    }

    /**
     * プラグイン一覧を取得します。
     * プラグインIDをキー、プラグイン名を値とするマップを返します。<br>
     *
     * 全てのプラットフォーム依存レイヤがもつプラグインの一覧を返します。<br>
     * アクティベートされているかどうかは関係がありません。<br>
     *
     * キーは、一意な文字列でなければなりません。
     *
     * @return プラグイン一覧
     * @throws EventPluginManagerException 予期しない例外
     */
    public Map enumeratePlugins()
    throws EventPluginManagerException {

        // Builds one ID-to-name map across all layers. A getLayers2 failure is outside the
        // per-layer try block, so NOT_READY propagates to the caller. Everything that goes wrong
        // inside a single layer is only logged.
        log.writeDebug("enumeratePlugins()", "Start");

        // A TreeMap returns the IDs in ascending string order. createPluginRequiredEvents2
        // iterates this map, so that is the order in which it queries the layers.
        Map map = new TreeMap();
        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            try {

                Map layPluginMap = layer.enumeratePlugins();

                if(layPluginMap == null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Can't get plug-ins from layer.");
                    buf.append(" Target [");
                    buf.append(layer.getClass().getName());
                    buf.append("]");
                    log.writeError(
                            "enumeratePlugins()",
                            "platform",
                            57000003,
                            0,
                            buf.toString());
                    continue;
                }

                Iterator mapIter = layPluginMap.keySet().iterator();

                while(mapIter.hasNext()) {

                    Object idObj = mapIter.next();
                    // Rejects null keys, keys that are not Strings, and the empty string. For
                    // example, if a layer reports {"" -> "X", "p1" -> "Alpha"}, only p1 is kept.
                    if(isString(idObj) == false
                    || ((String)idObj).compareTo("") == 0) {
                        StringBuffer buf = new StringBuffer();
                        buf.append("Can't get plug-in ID.");
                        buf.append("A plug-in ID must be nonempty unique string.");
                        buf.append(" Target [");
                        buf.append(layer.getClass().getName());
                        buf.append("]");
                        log.writeError(
                                "enumeratePlugins()",
                                "platform",
                                57000005,
                                0,
                                buf.toString());
                        continue;
                    }

                    String id = (String) idObj;
                    Object nameObj = layPluginMap.get(id);
                    // The name must also be a String. A null name or a name of another type drops
                    // that plug-in from the result, even though its ID was valid.
                    if(isString(nameObj) == false) {
                        StringBuffer buf = new StringBuffer();
                        buf.append("Can't get plug-in name.");
                        buf.append(" Target [");
                        buf.append(layer.getClass().getName());
                        buf.append("]");
                        buf.append(" Plug-in ID[");
                        buf.append(id);
                        buf.append("]");
                        log.writeError(
                                "enumeratePlugins()",
                                "platform",
                                57000005,
                                0,
                                buf.toString());
                        continue;
                    }

                    // For duplicate IDs the first layer in list order wins, and the later
                    // duplicate is logged and dropped. For example, if layers A and B both list
                    // "p1", A's name is kept. findLayerForPlugin scans in the same order, so it
                    // also resolves "p1" to A.
                    if(map.containsKey(id)) {
                        StringBuffer buf = new StringBuffer();
                        buf.append("Same plug-in ID already exist.");
                        buf.append(" Plug-in ID[");
                        buf.append(id);
                        buf.append("]");
                        log.writeError(
                                "enumeratePlugins()",
                                "platform",
                                57000005,
                                0,
                                buf.toString());
                        continue;
                    }

                    map.put(id, nameObj);
                }

            } catch(EventPluginManagerException e) {
                // If one layer's enumeratePlugins fails, that whole layer is omitted from the map,
                // and the caller is not told.
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Target [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "enumeratePlugins()",
                        "platform",
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);
            } catch(Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Target [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "enumeratePlugins()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);
            }
        }

        log.writeDebug("enumeratePlugins()", "End");

        return map;
    }

    /**
     * 指定したプラグインが保持しているアトリビュートを取得します。
     * 返されるマップは、アトリビュート名をキー、アトリビュートの値を
     * 値とするマップです。<br>
     *
     * 指定したプラグインIDに対応するプラグインが存在しない場合に
     * EventPluginManagerExceptionが発生します。<br>
     *
     * @param pluginId プラグインID
     * @param key アトリビュート名
     * @return アトリビュートマップ
     * @throws EventPluginManagerException 予期しない例外
     */
    public Map getPluginAttribute(String pluginId, String key)
    throws EventPluginManagerException {

        log.writeDebug("getPluginAttribute()", "Start");

        // Both arguments are required. A null pluginId or key is rejected with INVALID_PARAMETER
        // before any layer is looked up.
        if(pluginId == null || key == null) {
            log.writeError(
                    "getPluginAttribute()",
                    "platform",
                    57000001,
                    0,
                    "Null is specified for required parameters");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform",
                    57000001,
                    0);
        }

        // This call sits outside the try block. An unknown ID therefore reaches the caller as the
        // SPECIFIED_PLUGIN_NOT_FOUND exception from findLayerForPlugin, not as a wrapped
        // exception.
        PlatformDependentLayer layer = findLayerForPlugin(pluginId);

        Map returnMap = null;

        try {

            returnMap = layer.getPluginAttribute(pluginId, key);

            log.writeDebug("getPluginAttribute()", "End");
            return returnMap;

        } catch(EventPluginManagerException e) {
            // An EventPluginManagerException raised by the layer is logged at debug level and
            // rethrown unchanged. Any other exception is wrapped as UNEXPECTED_EXCEPTION with the
            // original exception as the cause.
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred.");
            buf.append(" Target [");
            buf.append(layer.getClass().getName());
            buf.append("]");
            log.writeDebug(
                    "getPluginAttribute()",
                    "platform",
                    e.getErrorCode(),
                    e.getActionCode(),
                    buf.toString(),
                    e);
            throw e;
        } catch(Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred.");
            buf.append(" Target [");
            buf.append(layer.getClass().getName());
            buf.append("]");
            log.writeError(
                    "getPluginAttribute()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        }
    }

    /**
     * 指定したプラグインが、アクティベートされているかチェックします。
     * プラグインのアクティベーション状態は、一般設定により決定されます。<br>
     *
     * @param pluginId プラグインID
     * @return アクティベーション状態
     * @throws EventPluginManagerException 予期しない例外
     */
    public boolean isActivePlugin(String pluginId)
    throws EventPluginManagerException {

        // Works before LOCAL_INIT as long as setGlobalConfig has been called, because the plug-in
        // configuration is built lazily from the global configuration. Without a global
        // configuration this throws NOT_READY.
        PluginConfiguration conf = getPluginConfig();

        boolean isActive = conf.isActive(pluginId);

        return isActive;
    }

    /**
     * プラグインのアクティベーション状態を変更します。
     * プラグインのアクティベーション状態は、一般設定により決定されます。<br>
     *
     * @param pluginId プラグインID
     * @param active アクティベーション状態
     * @throws EventPluginManagerException 予期しない例外
     */
    public void setActivePlugin(String pluginId, boolean active)
    throws EventPluginManagerException {

        // The configuration is changed first, and then requiredEventIds is rebuilt so that
        // isRequired and getRequired reflect the new state. The rebuild needs
        // pluginRequiredEvents, so before LOCAL_INIT this throws NOT_READY, but only after the
        // configuration change has already been applied.
        PluginConfiguration conf = getPluginConfig();

        // 変更
        conf.setActive(pluginId, active);

        // 要求イベント一覧を再作成する
        createRequiredEvents2();
    }

    /**
     * 指定したイベントを要求しているプラグインが存在するかチェックします。
     * プラグインがアクティベートされているかどうかは、一般設定を参照<br>
     * します。<br>
     *
     * @param eventId イベントID
     * @return true=要求されている false=要求されていない
     * @throws EventPluginManagerException 予期しない例外
     */
    public boolean isRequired(int eventId)
    throws EventPluginManagerException {

        // Answers from the precomputed requiredEventIds list rather than asking the layers. It
        // therefore never throws NOT_READY; before LOCAL_INIT the list is empty and the answer is
        // false.
        log.writeDebug("isRequired()", "Start");

        boolean isRequired = false;

        // Locks on the same list that createRequiredEvents2 locks while clearing and refilling it,
        // so a reader never sees the list half rebuilt. The lookup is a linear contains over
        // Integer values.
        synchronized(requiredEventIds) {
            if(requiredEventIds.contains(new Integer(eventId))) {
                isRequired = true;
            }
        }

        log.writeDebug("isRequired()", "End");

        return isRequired;
    }

    /**
     * 管理する各プラグインが要求しているイベントIDの一覧配列を取得します。<br>
     * イベント種別の重複はありません。<br>
     *
     * @return イベント種別リスト
     * @throws EventPluginManagerException 予期しない例外
     */
    public int[] getRequired()
    throws EventPluginManagerException {

        log.writeDebug("getRequired()", "Start");

        int[] requiredArray = null;

        synchronized(requiredEventIds) {
            // The copy is made under the lock. Each Integer is unboxed into the array. The order
            // follows the HashMap iteration in createRequiredEvents2, so the array is not sorted,
            // and before LOCAL_INIT it is empty.
            requiredArray = new int[requiredEventIds.size()];
            for (int i = 0; i < requiredArray.length; i++) {
                requiredArray[i] = (Integer) requiredEventIds.get(i);
            }
        }

        log.writeDebug("getRequired()", "End");

        return requiredArray;
    }

    /**
     * イベントが発生したことを指定のイベントを要求しているプラグインに通知します。<br>
     * セッション関連のイベントの場合は、通知前にセッションの開始・終了・継続を<br>
     * 管理します。<br>
     * 各プラグインの結果マップをマージして返します。<br>
     *
     * @param eventId イベントID
     * @param subject 対象Subject
     * @param paramMap イベントパラメータ
     * @param matchSetName マッチセット名
     * @return イベント結果
     * @throws EventPluginManagerException プラグイン通知例外
     */
    public Map notify(
            int eventId,
            Subject subject,
            Map paramMap,
            String matchSetName)
    throws EventPluginManagerException {

        log.writeDebug("notify()", "Start");

        // Only paramMap is validated. eventId, subject and matchSetName are passed through to the
        // plug-ins as they are, and subject and matchSetName may be null.
        if(paramMap == null) {
            log.writeError(
                    "notify()",
                    "platform",
                    57000001,
                    0,
                    "Null is specified for required parameters");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform",
                    57000001,
                    0);
        }

        // 一部イベントはセッションを管理する
        EventSessionManager sm = sessionManager;
        Map param = paramMap;

        int eventId2 = eventId;
        // For an edit start or a login, any session still registered under the same key is closed
        // first. Edit sessions all share the key "%Admin%". Login sessions use serial number + "_"
        // + IP, so serial "S1" and IP value "h1" give "S1_h1".
        if(eventId2 == EventID.PROJECT_EDIT_START
        || eventId2 == EventID.PROJECT_LOGIN) {

            String serialNo = "%Admin%";

            if(eventId2 == EventID.PROJECT_LOGIN) {
                serialNo =
                    joinKey((String)param.get(EventParameter.SERIAL_NO),
                             (String)param.get(EventParameter.IP_ADDRESS));
            }

            // 途中で終了した可能性があるセッション
            String lastSessionId = sm.getActiveSessin(serialNo);

            // If an earlier session is still open under this key, for example because a client
            // logged in again without logging out, it is stopped internally. Plug-ins then receive
            // a synthesized end event with IS_TIMEOUT "false", before the new event is dispatched.
            if(lastSessionId != null) {
                // 内部ではセッションを終了
                sm.stopSession(lastSessionId);

                notifySessionEnd(lastSessionId, serialNo, false);
            }
        }

        if(eventId2 == EventID.PROJECT_EDIT_START
        || eventId2 == EventID.PROJECT_LOGIN) {

            // TIMEOUT is parsed with Integer.parseInt at 618. A missing or non-numeric value
            // throws NumberFormatException out of notify. At that point the previous session has
            // already been stopped, but no plug-in has yet been notified of the new event.
            String sessionId = (String)param.get(EventParameter.SESSION_ID);
            String timeout = (String)param.get(EventParameter.TIMEOUT);

            // The key must be built exactly as at 588-591, so that the stale-session lookup on the
            // next start or login finds the session registered here.
            String key = "%Admin%";
            if(eventId2 == EventID.PROJECT_LOGIN) {
                key = joinKey((String)param.get(EventParameter.SERIAL_NO),
                             (String)param.get(EventParameter.IP_ADDRESS));
            }
            sm.startSession(
                    sessionId, key, Integer.parseInt(timeout));

        } else if(eventId2 == EventID.PROJECT_EDIT_END
        || eventId2 == EventID.PROJECT_LOGOUT) {

            // An edit end or a logout stops the session by its ID alone. The key is not consulted.
            String sessionId2 =
                (String)param.get(EventParameter.SESSION_ID);

            sm.stopSession(sessionId2);

        } else if(eventId2 == EventID.PROJECT_KEEP_SESSION) {

            // A keep-session event only refreshes the session's timer in the session manager.
            // Plug-ins still receive the event through notify4Plugins below if they require it.
            String sessionId3 = (String)param.get(EventParameter.SESSION_ID);
            sm.keepSession(sessionId3);
        }

        // Dispatch runs for every event ID, including the session events, and always after the
        // session bookkeeping above. The result is null when no active plug-in requires the event
        // or when every plug-in that required it returned null.
        Map resultMap = notify4Plugins(eventId, subject, paramMap, matchSetName);

        log.writeDebug("notify()", "End");

        return resultMap;
    }

    /**
     * タイムアウトしたセッションを終了し、プラグインに通知します。<br>
     *
     * @throws EventPluginManagerException プラグイン通知例外
     */
    public void updateSession()
    throws EventPluginManagerException {

        // Each session the manager reports as timed out is stopped and announced as an end event
        // with IS_TIMEOUT "true". The map value is the session key, and it selects the event:
        // "%Admin%" gives edit end, anything else gives logout. An exception from notifySessionEnd
        // ends the loop and propagates to the caller.
        Map timoutedSessionMap =
            sessionManager.getTimeoutSessions();

        Iterator iter = timoutedSessionMap.keySet().iterator();
        while(iter.hasNext()) {

            String sessionId = (String)iter.next();
            String serialNo = (String)timoutedSessionMap.get(sessionId);

            sessionManager.stopSession(sessionId);

            notifySessionEnd(
                    sessionId,
                    serialNo,
                    true);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#setMessageBus(jp.co.velralio.xgp.common.messagebus.MessageSender)
     */
    public void setMessageBus(MessageSender messageSender) {

    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#recvMessage(java.lang.String)
     */
    public void recvMessage(String message)
    throws MessageBusException {

        log.writeDebug("recvMessage()", "Start");

        try {
            // Commands are matched exactly and case-sensitively. START_SERVICE, STOP_SERVICE and
            // MAINTENANCE are accepted but do nothing, and unknown strings or null fall through
            // without effect. LOCAL_INIT has to arrive before GLOBAL_INIT, RELOAD_LOCAL, RELOAD or
            // SHUTDOWN, because those use the loaded layers.
            if("START_SERVICE".equals(message) == true) {
                // Nothing to do
            } else if("STOP_SERVICE".equals(message) == true) {
                // Nothing to do
            } else if("LOCAL_INIT".equals(message) == true) {
                //Local initialize
                localInit2();
            } else if("GLOBAL_INIT".equals(message) == true) {
                //Global initialize
                globalInit2();
            } else if("RELOAD_LOCAL".equals(message) == true) {
                //Local reload
                localReload2();
            } else if("RELOAD".equals(message) == true) {
                //Global reload
                globalReload2();
            } else if("SHUTDOWN".equals(message) == true) {
                // Shutdown
                shutdown2();
            } else if("MAINTENANCE".equals(message) == true) {
                // Maintenance
                // Nothing to do
            }

        } catch(EventPluginManagerException e) {
            // Any failure is rewrapped as a COMPONENT_ERROR MessageBusException whose text names
            // the command. An EventPluginManagerException keeps its own component, error and
            // action codes in the log entry.
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred.");
            buf.append(" Message [");
            buf.append(message);
            buf.append("]");
            log.writeError(
                    "recvMessage()",
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode(),
                    buf.toString(),
                    e);
            throw new MessageBusException(
                    MessageBusExceptionType.COMPONENT_ERROR,
                    buf.toString(),
                    e);
        } catch(Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred.");
            buf.append(" Message [");
            buf.append(message);
            buf.append("]");
            log.writeError(
                    "recvMessage()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new MessageBusException(
                    MessageBusExceptionType.COMPONENT_ERROR,
                    buf.toString(),
                    e);
        }

        log.writeDebug("recvMessage()", "End");
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.maintenance.framework.Maintenance#execute(int, java.util.Map)
     */
    public void execute(int type, Map maintenanceParameters)
    throws MaintenanceException {

        // A null parameter map is rejected before the status changes, so getStatus keeps reporting
        // whatever the previous execution left behind.
        if(maintenanceParameters == null) {
            log.writeError(
                    "execute()",
                    "platform",
                    57000001,
                    0,
                    "Null is specified for required parameters");
            throw new MaintenanceException(
                    MaintenanceExceptionType.PARAMETER_ERROR,
                    "Null is specified for required parameters");
        }

        // The status is PROCESSING while the operation runs, ERROR on any failure and COMPLETE on
        // success. An unrecognised type runs no branch below and still ends as COMPLETE.
        this.maintenanceStatus =
            MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;

        try {

            if(type == MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE) {
                maintInitialize2(maintenanceParameters);
            } else if(type == MaintenanceConsts.MAINTENANCE_TYPE_RECOVERY) {
                maintRecovery2(maintenanceParameters);
            } else if(type == MaintenanceConsts.MAINTENANCE_TYPE_BACKUP) {
                maintBackup2(maintenanceParameters);
            } else if(type == MaintenanceConsts.MAINTENANCE_TYPE_RESTORE) {
                maintRestore2(maintenanceParameters);
            }

        } catch(EventPluginManagerException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred.");
            buf.append(" Maintenance type [");
            buf.append(type);
            buf.append("]");
            log.writeError(
                    "execute()",
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode(),
                    buf.toString(),
                    e);
            // ERROR is set before the MaintenanceException is thrown. A caller that polls
            // getStatus after catching the exception therefore sees the failure state.
            this.maintenanceStatus =
                MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;

            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR,
                    null,
                    null,
                    e);

        } catch(Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred.");
            buf.append(" Maintenance type [");
            buf.append(type);
            buf.append("]");
            log.writeError(
                    "execute()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            this.maintenanceStatus =
                MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;

            throw new MaintenanceException(
                    MaintenanceExceptionType.COMPONENT_ERROR,
                    null,
                    null,
                    e);
        }

        this.maintenanceStatus = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.maintenance.framework.Maintenance#getProgress()
     */
    public int getProgress() {

        // Progress is summed across layers per plug-in rather than averaged per layer. For
        // example, layer A reporting 10 total / 5 processed and layer B reporting 2 / 2 give
        // 100*7/12 = 58 after integer division. A plain average of 50% and 100% would have given
        // 75.
        int progress = 0;

        try {

            // レイヤが複数の場合を考慮し、プラグイン単位で集計する

            int totalPlugins = 0;
            int processedPlugins = 0;

            List layers = getLayers2();

            Iterator iter = layers.iterator();
            while(iter.hasNext()) {

                PlatformDependentLayer layer
                    = (PlatformDependentLayer)iter.next();

                // A layer that returns null has not reported progress yet. It is skipped and adds
                // nothing to either total.
                Map m = layer.maintenanceProgress();

                if(m == null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Maintenance progress parameter is null.");
                    log.writeDebug("getProgress()", buf.toString());
                    continue;
                }

                // Both values must be Strings holding decimal integers. An Integer object fails
                // isString and skips the layer, and a non-numeric String is caught at 887.
                Object totalObj = m.get("TotalPlugins");
                Object processsedObj = m.get("ProcessedPlugins");

                if(isString(totalObj) == false || isString(processsedObj) == false) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Maintenance progress parameter is invald.");
                    buf.append(" total [");
                    buf.append(totalObj);
                    buf.append("]");
                    buf.append(" processed [");
                    buf.append(processsedObj);
                    buf.append("]");
                    log.writeDebug("getProgress()", buf.toString());
                    continue;
                }

                try {

                    int ti = Integer.parseInt((String)totalObj);
                    int pi = Integer.parseInt((String)processsedObj);

                    // A layer counts only when its total is positive and its processed count does
                    // not exceed the total. For example, "0"/"0" and "3"/"5" are both ignored.
                    if(ti > 0 && ti >= pi) {
                        totalPlugins += ti;
                        processedPlugins += pi;
                    }

                } catch(NumberFormatException e) {

                    StringBuffer buf = new StringBuffer();
                    buf.append("NumberFormatExcepton occurred.");
                    buf.append(" Target [");
                    buf.append(layer.getClass().getName());
                    buf.append("]");
                    buf.append(" Total [");
                    buf.append((String)totalObj);
                    buf.append("]");
                    buf.append(" Processed [");
                    buf.append((String)processsedObj);
                    buf.append("]");
                    log.writeError(
                            "getProgress()",
                            "platform",
                            57000001,
                            0,
                            buf.toString(),
                            e);
                    continue;
                }
            }

            if(totalPlugins > 0) {
                // 100 is multiplied before dividing, so one of three processed gives 33 rather
                // than 0. With no countable plug-ins the result stays 0.
                progress = 100 * processedPlugins / totalPlugins;
            }

            return progress;

        } catch(EventPluginManagerException e) {
            // Any failure, including NOT_READY before LOCAL_INIT, is logged and reported as 0
            // progress rather than thrown, because the Maintenance signature allows no checked
            // exception here.
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred.");
            log.writeError(
                    "getProgress()",
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode(),
                    buf.toString(),
                    e);
        } catch(Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred.");
            log.writeError(
                    "getProgress()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
        }

        return progress;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.maintenance.framework.Maintenance#getStatus()
     */
    public int getStatus() {
        // Starts as MAINTENANCE_EXECUTE_IDLE, and only execute changes it.
        return this.maintenanceStatus;
    }

    /**
     * 全プラットフォーム依存レイヤに通知して、プラグインが所有するデータを<br>
     * 指定のフォルダへエクスポートします。<br>
     * フォルダが既に存在する場合は中身を空にしてから使用します。<br>
     *
     * @param ToBeImportedDirectory プラグインのデータを作成する場所
     */
    public void exportSyncData(String ToBeImportedDirectory) {
        SystemLog.writeDebug("", "platform", "EventPluginManager.java", "exportSyncData()", 0, 0,
            "start");
        // The target folder is xgp.dataPath joined to the argument, with "/" inserted unless the
        // property already ends with one. For example, "/data" and "sync" give "/data/sync".
        StringBuffer sb = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (System.getProperty("xgp.dataPath").endsWith("/") == false) {
            sb.append("/");
        }
        sb.append(ToBeImportedDirectory);

        File f = new File(sb.toString());

        boolean createReady = false;

        // An existing folder is emptied before reuse. If cleaning fails, the failure is logged and
        // the export still runs into whatever is left. A missing folder is created together with
        // its parents, and if that fails, no layer is asked to export.
        if (f.exists()) {
            createReady = true;
            try {
                FileUtils.cleanDirectory(f);
            } catch(IOException e) {
                SystemLog.writeError("", "platform", "EventPluginManager.java", "exportSyncData()",
                    57000001, 0, 
                    "Failed to delete existing data sync folder but continuing.");
            }
        } else {
            if (f.mkdirs()) {
                createReady = true;
            } else {
                SystemLog.writeError("", "platform", "EventPluginManager.java", "exportSyncData()",
                    57000001, 0,
                    "Failed to create data sync folder. Data synchornization not done.");
            }

        }

        if (createReady) {
            // Each layer receives the full folder path. Failures, including Errors, are caught and
            // logged per layer, so one layer cannot stop the others and this method never reports
            // layer failures to its caller.
            Iterator iterator = platformLayers.iterator();
            while (iterator.hasNext()) {
                PlatformDependentLayer layer = (PlatformDependentLayer)iterator.next();
                try {
                    layer.exportSyncData(sb.toString());
                } catch (EventPluginManagerException e) {
                    SystemLog.writeError("", "platform", "EventPluginManager.java", 
                        "exportSyncData()", 57000001, 0,
                        "An exception occurred while exporting sync data.", e);
                } catch (Exception e) {
                    SystemLog.writeError("", "platform", "EventPluginManager.java", 
                        "exportSyncData()", 57000003, 0,
                        "Unexpected exception occurred while exporting sync data.", e);
                } catch (Throwable e) {
                    SystemLog.writeError("", "platform", "EventPluginManager.java", 
                        "exportSyncData()", 57000003, 0,
                        "A Throwable generated while exporting sync data.", e);
                }
            }
        }

        SystemLog.writeDebug("", "platform", "EventPluginManager.java", "exportSyncData()", 0, 0,
            "end");
    }

    /**
     * 全プラットフォーム依存レイヤに通知して、指定のフォルダにある<br>
     * データをプラグインへインポートします。<br>
     * フォルダが存在しない場合は何もしません。<br>
     *
     * @param importedDirectory インポートされたデータが存在する場所
     */
    public void importSyncData(String importedDirectory) {
        SystemLog.writeDebug("", "platform", "EventPluginManager.java", "importSyncData()", 0, 0,
            "start");
        StringBuffer sb = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (System.getProperty("xgp.dataPath").endsWith("/") == false) {
            sb.append("/");
        }
        sb.append(importedDirectory);

        File f = new File(sb.toString());

        // If the folder does not exist, nothing happens apart from the debug log lines. Otherwise
        // each layer imports from the same path in list order, and per-layer failures are logged
        // and skipped.
        if (f.exists()) {
            Iterator iterator = platformLayers.iterator();
            while (iterator.hasNext()) {
                PlatformDependentLayer layer = (PlatformDependentLayer)iterator.next();
                try {
                    layer.importSyncData(sb.toString());
                } catch (EventPluginManagerException e) {
                    SystemLog.writeError("", "platform", "EventPluginManager.java", 
                        "importSyncData()", 57000001, 0,
                        "An exception occurred while importing sync data.", e);
                } catch (Exception e) {
                    SystemLog.writeError("", "platform", "EventPluginManager.java", 
                        "importSyncData()", 57000003, 0,
                        "Un unexpected exception occurred while importing sync data.", e);
                } catch (Throwable e) {
                    SystemLog.writeError("", "platform", "EventPluginManager.java", 
                        "importSyncData()", 57000003, 0,
                        "A Throwable generated while importing sync data.", e);
                }
            }
        }
        SystemLog.writeDebug("", "platform", "EventPluginManager.java", "importSyncData()", 0, 0,
            "end");
    }

    /**
     * データ同期で作成されたフォルダを削除します。<br>
     *
     * @param toBeDeletedDirectory 削除対象のフォルダパス
     */
    public void deleteSyncDataFolder(String toBeDeletedDirectory) {
        SystemLog.writeDebug("", "platform", "EventPluginManager.java", "deleteSyncDataFolder()", 0,
            0, "start");
        StringBuffer sb = new StringBuffer(System.getProperty("xgp.dataPath"));
        if (System.getProperty("xgp.dataPath").endsWith("/") == false) {
            sb.append("/");
        }
        sb.append(toBeDeletedDirectory);

        File f = new File(sb.toString());

        // Deletes the folder recursively. A failure is logged and not thrown, and a folder that
        // does not exist is left alone.
        if (f.exists()) {
            try {
                FileUtils.deleteDirectory(f);
            } catch(IOException e) {
                SystemLog.writeError("", "platform", "EventPluginManager.java", 
                    "deleteSyncDataFolder()", 57000001, 0,
                    "Failed to delete the data sync folder.");
            }
        }

        SystemLog.writeDebug("", "platform", "EventPluginManager.java",
                "deleteSyncDataFolder()", 0, 0, "end");
    }

    /**
     * Static entry point. It resolves the registered instance from InstanceProvider under the name
     * "EventPluginManager", so it acts on that shared, already-initialised manager rather than a
     * new one. Every Throwable is logged, printed and swallowed, so the caller never sees a
     * failure.
     */
    public static void exportSynchronizationData(String toBeImportedDirectory) {
        /* インスタンスを取得 */
        EventPluginManager manager = null; 
        try {
            manager = (EventPluginManager)
                InstanceProvider.getInstance("EventPluginManager");
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "EventPluginManager.java",
                "exportSynchronizationData()", 57000001, 0,
                "Failed to retrieve instance.", e);
            e.printStackTrace();
        }

        if (manager != null) {
            try {
                manager.exportSyncData(toBeImportedDirectory);
            } catch (Throwable e) {
                SystemLog.writeError("", "platform", "EventPluginManager.java",
                    "exportSynchronizationData()", 57000001, 0,
                    "Failed to create the synchronous data.", e);
                e.printStackTrace();
            }
        }

    } 

    public static void importSynchronizationData(String importedDirectory) {
        /* インスタンスを取得 */
        EventPluginManager manager = null; 
        try {
            // If the lookup fails, manager stays null and the import and delete below are both
            // skipped.
            manager = (EventPluginManager)
                InstanceProvider.getInstance("EventPluginManager");
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "EventPluginManager.java",
                "importSynchronizationData()", 57000001, 0,
                "Failed to retrieve instance.", e);
            e.printStackTrace();
        }

        if (manager != null) {
            try {
                // The imported folder is deleted only after importSyncData returns normally. That
                // method catches per-layer failures itself, so in practice the folder is removed
                // even when some layers failed to import.
                manager.importSyncData(importedDirectory);
                manager.deleteSyncDataFolder(importedDirectory);
            } catch (Throwable e) {
                SystemLog.writeError("", "platform", "EventPluginManager.java",
                    "importSynchronizationData()", 57000002, 0,
                    "Failed to import the synchronous data.", e);
                e.printStackTrace();
            }
        }
    } 

    public static void deleteSynchronizationDataFolder(String toBeDeletedDirectory) {
        /* インスタンスを取得 */
        EventPluginManager manager = null; 
        try {
            manager = (EventPluginManager)
                InstanceProvider.getInstance("EventPluginManager");
        } catch (Throwable e) {
            SystemLog.writeError("", "platform", "EventPluginManager.java",
                "deleteSynchronizationDataFolder()", 57000001, 0,
                "Failed to retrieve instance.", e);
            e.printStackTrace();
        }

        if (manager != null) {
            try {
                // Same lookup-then-delegate pattern as the other static helpers; failures are
                // logged, printed and suppressed.
                manager.deleteSyncDataFolder(toBeDeletedDirectory);
            } catch (Throwable e) {
                SystemLog.writeError("", "platform", "EventPluginManager.java",
                    "deleteSynchronizationDataFolder()", 57000001, 0,
                    "Failed to delete the synchronous data.", e);
                e.printStackTrace();
            }
        }
    } 

    /**
     * Routes the UI request to the layer that claims the plug-in and returns that layer's UIData
     * unchanged. An unknown plug-in ID throws SPECIFIED_PLUGIN_NOT_FOUND from findLayerForPlugin.
     */
    public UIData getUI(String pluginId, String id, String menuId, String uiVersion, Map appvalues, Map pdlvalues, Map pluginValues, Subject subject, String language) throws EventPluginManagerException {
        UIData data = null;
        PlatformDependentLayer layer = findLayerForPlugin(pluginId);
        if (layer != null) {
            data = layer.getUI(pluginId, id, menuId, uiVersion, appvalues, pdlvalues, pluginValues, subject, language);
        }
        return data;
    }

    /**
     * Same routing as getUI, but the UI event is delivered to the owning layer and its EventResult
     * is returned.
     */
    public EventResult uiEvent(String pluginId, String id, String menuId, String uiVersion, Map appvalues, Map pdlvalues, Map pluginValues, Subject subject, String language) throws EventPluginManagerException {
        EventResult result = null;
        PlatformDependentLayer layer = findLayerForPlugin(pluginId);
        if (layer != null) {
            result = layer.uiEvent(pluginId, id, menuId, uiVersion, appvalues, pdlvalues, pluginValues, subject, language);
        }
        return result;
    }

    /**
     * 指定のイベントを要求しているプラグインに通知する
     * @param eventId イベントID
     * @param subj 対象Subject
     * @param param イベントパラメータ
     * @param matchSetName マッチセット名
     * @return イベント結果
     * @throws EventPluginManagerException 実装クラス例外
     */
    private Map notify4Plugins(int eventId, Subject subj, Map param, String matchSetName) throws EventPluginManagerException {

        // Visits every plug-in in the required-event map in HashMap order. Each one is checked for
        // being active and for listing eventId, then dispatched through its layer, and the
        // non-null result maps are merged.
        log.writeDebug("notify4Plugins", "Start");

        Map resultInfoMap = null;
        // Throws NOT_READY before LOCAL_INIT. This is also what stops notify and updateSession
        // from reaching any plug-in before initialisation.
        Map requiredEventMap = getPluginRequiredEvents2();

        Iterator iterator = requiredEventMap.keySet().iterator();
        while(iterator.hasNext()) {

            boolean isEnableNotify = false;

            String pluginId = (String)iterator.next();

            int targetEventId = eventId;
            String targetPluginId = pluginId;

            boolean isRequired = false;

            boolean isActive = false;

            // The do/while(false) block runs exactly once. A break jumps past the remaining checks
            // with isRequired still false, so the plug-in is skipped at 1252.
            do {
                // Activation is read from the current configuration on every event. A
                // setActivePlugin change therefore applies to the very next dispatch.
                PluginConfiguration config = getPluginConfig();
                isActive = config.isActive(targetPluginId);

                if(isActive == false) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Plug-in is inactive.");
                    buf.append(" Plug-in [");
                    buf.append(targetPluginId);
                    buf.append("]");
                    log.writeDebug("isRequired()", buf.toString());
                    break;
                }

                Map mapp = getPluginRequiredEvents2();
                // A null array means the layer gave no requirements for this plug-in. It is logged
                // and the plug-in is never dispatched.
                int[] eventIdArray = (int[])mapp.get(targetPluginId);

                if(eventIdArray == null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Plug-in required event Ids is null");
                    buf.append(" Plug-in [");
                    buf.append(targetPluginId);
                    buf.append("]");
                    log.writeError(
                            "isRequired()",
                            "platform",
                            57000003,
                            0,
                            buf.toString());
                    break;
                }

                for(int i = 0; i < eventIdArray.length; i++) {
                    if(targetEventId == eventIdArray[i]) {
                        isRequired = true;
                        break;
                    }
                }

            } while(false);

            if(isRequired == false) {
                if(log.isDebug()) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Plug-in not required event.");
                    buf.append(" event ID [");
                    buf.append(eventId);
                    buf.append("]");
                    buf.append(" Plug-in ID[");
                    buf.append(pluginId);
                    buf.append("]");
                    log.writeDebug("notify4Plugins", buf.toString());
                }
                continue;
            }

            // The layer is resolved again for each dispatch, so the owner is found in the same
            // first-match order that enumeratePlugins used.
            PlatformDependentLayer layer = findLayerForPlugin(pluginId);

            // Any exception from a layer propagates out of this method. It aborts the remaining
            // plug-ins and discards the results gathered so far.
            Map retInfoMap = layer.notify(
                    pluginId, eventId, subj, param, matchSetName);

            // A result counts as a report when it carries a String COMPONENT_ID and at least one
            // non-zero error or action code. Such a result is written to the info log, tagged with
            // JOB_ID when that parameter is a String.
            isEnableNotify = isEnableNotifyResult(retInfoMap);

            if(isEnableNotify) {
                // プラグインが対象のイベントを処理した場合、そのログを出す
                String componentId = getStringResult(retInfoMap, EventParameter.COMPONENT_ID);
                int errorCode = getIntResult(retInfoMap, EventParameter.ERROR_CODE);
                int actionCode = getIntResult(retInfoMap, EventParameter.ACTION_CODE);
                String details = "Information form event plug-in.";

                String jobId = null;
                Object jobIdObj = param.get(EventParameter.JOB_ID);
                if(isString(jobIdObj)) {
                    jobId = (String)jobIdObj;
                }

                log.writeInfo(
                        "notify4Plugins",
                        jobId,
                        componentId,
                        errorCode,
                        actionCode,
                        details
                );
            }

            // The first result becomes the running map even if it is null, in which case the next
            // result takes its place. Later results are merged over it by mergeResults. Which
            // plug-in comes first depends on HashMap iteration order, not on the order in which
            // plug-ins were registered.
            if(resultInfoMap == null) {
                resultInfoMap = retInfoMap;
            } else {
                resultInfoMap = mergeResults(retInfoMap, resultInfoMap);
            }
        }

        log.writeDebug("notify4Plugins", "End");

        return resultInfoMap;
    }

    /**
     * baseのコピーにtargetの内容を追加したマップを返します。<br>
     * targetのCOMPONENT_ID、ERROR_CODE、ACTION_CODEは追加されません。<br>
     * いずれかの引数がnullの場合、baseをそのまま返します。<br>
     *
     * @param target - 追加する結果マップ
     * @param base - 直前までの結果マップ
     * @return マージされた結果マップ
     */
    private static Map mergeResults(Map target, Map base) {

        // A null new result leaves the accumulated map unchanged. A null base stays null, but 1297
        // never passes a null base.
        if( target == null || base == null) {
            return base;
        }

        // 直前までの結果をコピー
        Map result = new HashMap(base);

        // パラメータの内容を直前の結果に追加
        Set keys = target.entrySet();
        for( Iterator it = keys.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            Object key = entry.getKey();
            // The three code keys are always taken from the first merged result, and all other
            // keys from later plug-ins overwrite earlier ones. For example, {COMPONENT_ID:"a",
            // X:"1"} followed by {COMPONENT_ID:"b", X:"2"} gives {COMPONENT_ID:"a", X:"2"}.
            if( key.equals(EventParameter.COMPONENT_ID) == true ||
                key.equals(EventParameter.ERROR_CODE)   == true ||
                key.equals(EventParameter.ACTION_CODE)  == true    ) {
                continue;
            }
            result.put(key, entry.getValue());
        }

        return result;
    }

    /**
     * ローカル初期化を行います。<br>
     * プラグイン・コンテナとレイヤを読み込み、要求イベントとセッション管理を<br>
     * 初期化して、インターバルタイマを開始します。
     *
     * @throws Exception 初期化中の例外
     */
    private void localInit2() throws Exception {

        log.writeDebug("localInit()", "Start");

        // LOCAL_INIT can be repeated. Any existing container is unloaded and dropped first, so the
        // check at 1359 always passes and a fresh container is built from the class name in
        // "EventManager.pdl_container".
        if(container != null) {
            container.unload();
            container = null;
        }

        if(container == null) {
            GlobalConfiguration config = getGlobalConfig2();
            container = loadPluginContainer(config.getString("EventManager.pdl_container"));
        }

        PluginContainer pluginContainer = container;

        // clearLayers nulls the list, so the check at 1368 always reloads the layers from the
        // dicon file named in "EventManager.pdl_dicon_file".
        clearLayers();

        if(platformLayers == null) {
            GlobalConfiguration config = getGlobalConfig2();
            String diconName = config.getString("EventManager.pdl_dicon_file");
            platformLayers = loadLayersFromDicon(pluginContainer, diconName);
        }

        Iterator iter = platformLayers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            // A layer that fails LOCAL_INIT is removed from the list. It then takes no part in any
            // later call until the next LOCAL_INIT, and its plug-ins are not enumerated at 1392.
            boolean isSuccess = initializeLayer2(layer, "LOCAL_INIT");

            if(isSuccess == false) {
                iter.remove();
            }
        }

        // The old map is cleared and nulled. createPluginRequiredEvents2 then fills the field with
        // a new map built from the surviving layers.
        if(pluginRequiredEvents != null) {
            pluginRequiredEvents.clear();
            pluginRequiredEvents = null;
        }

        // The order matters: createRequiredEvents2 reads the per-plug-in map that
        // createPluginRequiredEvents2 has just built.
        createPluginRequiredEvents2();
        createRequiredEvents2();

        String dataPath = System.getProperty("xgp.dataPath");
        // The session manager is given the folder "eventSessions" under xgp.dataPath. For example,
        // "/data" gives "/data/eventSessions".
        String sessionPath = joinPath(dataPath, "eventSessions");
        sessionManager.initialize(sessionPath);

        // The timer thread is a daemon, so it does not keep the JVM running by itself. The task
        // receives this manager.
        timer = new Timer(true);
        GlobalConfiguration timerConfig = getGlobalConfig2();
        // 設定値は秒単位
        int interval = (int) timerConfig.getLong("EventManager.TimerInteravl", 300L) * 1000;
        timer.schedule(new EventTimerTask(this), 0L, interval);

        log.writeDebug("localInit()", "End");
    }

    /**
     * プラグイン・コンテナを使ってdiconからレイヤを読み込みます。<br>
     * PlatformDependentLayerでないものは除外されます。<br>
     * 読み込めなかった場合は空のリストを返します。<br>
     *
     * @param pluginContainer プラグイン・コンテナ
     * @param diconName dicon名
     * @return プラットフォーム依存レイヤ一覧
     * @throws Exception 読み込み中の例外
     */
    private List loadLayersFromDicon(PluginContainer pluginContainer, String diconName)
    throws Exception {

        log.writeDebug("loadLayersFromDicon()", "Start");

        // The container has to be initialised with the dicon name before load is called.
        pluginContainer.initialize(diconName);

        List layers = pluginContainer.load();

        // A null result is replaced by an empty list. The manager then runs with no layers: notify
        // finds no plug-ins and lookups by plug-in ID fail.
        if(layers == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("Can't load layers. ");
            buf.append(" Dicon name [");
            buf.append(diconName);
            buf.append("]");
            log.writeError(
                    "loadLayersFromDicon()",
                    "platform",
                    57000003,
                    0,
                    buf.toString());
            return new ArrayList();
        }

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            Object layerObj = iter.next();

            // Objects that are not PlatformDependentLayer are removed here, so the casts to
            // PlatformDependentLayer throughout this class succeed. The returned list must support
            // Iterator.remove, which 1383 and 1488 also rely on.
            if((layerObj instanceof PlatformDependentLayer) == false) {
                StringBuffer buf = new StringBuffer();
                buf.append("Layer is not instanceof PlatformDependentLayer.");
                buf.append(" Class name [");
                buf.append(layerObj.getClass().getName());
                buf.append("]");
                log.writeError(
                        "loadLayersFromDicon()",
                        "platform",
                        57000003,
                        0,
                        buf.toString());
                iter.remove();
            }
        }

        log.writeDebug("loadLayersFromDicon()", "End");

        return layers;
    }

    /**
     * マネージャの全てのレイヤに通知します。
     * 
     * @throws EventPluginManagerException 実装クラス例外
     */
    private void globalInit2() throws EventPluginManagerException {

        log.writeDebug("globalInit()", "Start");

        // Sends GLOBAL_INIT to each layer. As with LOCAL_INIT, a layer that fails is removed from
        // the list until the next LOCAL_INIT.
        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            boolean isSuccess = initializeLayer2(layer, "GLOBAL_INIT");

            if(isSuccess == false) {
                iter.remove();
            }
        }

        log.writeDebug("globalInit()", "End");
    }

    /**
     * マネージャの全てのレイヤに通知します。
     * 
     * @throws EventPluginManagerException 実装クラス例外
     */
    private void localReload2() throws EventPluginManagerException {

        log.writeDebug("localReload()", "Start");

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            // The success flag is ignored. A layer that fails RELOAD_LOCAL is only logged and
            // stays in the list.
            initializeLayer2(layer, "RELOAD_LOCAL");
        }

        log.writeDebug("localReload()", "End");
    }

    /**
     * マネージャの全てのレイヤに通知します。
     * 
     * @throws EventPluginManagerException 実装クラス例外
     */
    private void globalReload2() throws EventPluginManagerException {

        log.writeDebug("globalReload()", "Start");

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            // Same as localReload2 but with RELOAD; failing layers are logged and kept.
            initializeLayer2(layer, "RELOAD");
        }

        log.writeDebug("globalReload()", "End");
    }

    /**
     * マネージャの全てのレイヤに通知します。<br>
     * プラグイン・コンテナのリソース開放を実行します。
     * @throws EventPluginManagerException 実装クラス例外
     */
    private void shutdown2() throws EventPluginManagerException {

        log.writeDebug("shutdown()", "Start");

        // The timer is cancelled before the layers are told to shut down, so no further timer task
        // runs against the layers being torn down.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            try {

                // A layer's shutdown failure is logged and the remaining layers are still
                // notified.
                layer.receiveMessage("SHUTDOWN");

            } catch(EventPluginManagerException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Exception occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");

                log.writeError(
                        "shutdown()",
                        e.getComponentID(),
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);
            } catch(Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "shutdown()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);
            }
        }

        // 結果的にnullになる
        clearLayers();

        // The container is destroyed, whereas localInit2 only unloads it. Afterwards getLayers2
        // throws NOT_READY. pluginRequiredEvents and requiredEventIds are left as they were.
        if(container != null) {
            container.destroy();
            container = null;
        }

        log.writeDebug("shutdown()", "End");
    }

    /**
     * 指定した保守パラメータを使って、各レイヤの保守初期化処理を行います。<br>
     * いずれかのレイヤで失敗した場合は、全レイヤの処理後に例外を送出します。<br>
     *
     * @param params - 保守パラメータ
     * @throws EventPluginManagerException 予期せぬ例外が発生した場合
     */
    private void maintInitialize2(Map params)
    throws EventPluginManagerException {

        log.writeDebug("maintInitialize()", "Start");

        // Every layer is attempted even after a failure. Any failure produces one FATAL_ERROR
        // after the loop, and the individual causes appear only in the log.
        boolean success = true;

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            try {

                layer.maintenanceInitialize(params);

            } catch(EventPluginManagerException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("EventPluginManagerException occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintInitialize()",
                        e.getComponentID(),
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);

                success = false;

            } catch(Exception e) {

                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintInitialize()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);
                success = false;
            }
        }

        if(success == false) {
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform",
                    57000002,
                    0);
        }

        log.writeDebug("maintInitialize()", "End");
    }

    /**
     * 指定した保守パラメータを使って、イベントプラグインマネージャの
     * 復元処理を行います。<br>
     * 管理対象のプラットフォーム固有のレイヤごとに復元処理を行います。<br>
     *
     * @param params - 保守パラメータ
     * @throws EventPluginManagerException 予期せぬ例外が発生した場合
     */
    private void maintRecovery2(Map params)
    throws EventPluginManagerException {

        log.writeDebug("maintRecovery()", "Start");

        // Same all-layers-then-fail pattern as maintInitialize2, using each layer's recovery step.
        boolean success = true;

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            try {

                layer.maintenanceRecovery(params);

            } catch(EventPluginManagerException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("EventPluginManagerException occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintRecovery()",
                        e.getComponentID(),
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);

                success = false;

            } catch(Exception e) {

                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintRecovery()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);
                success = false;
            }
        }

        if(success == false) {
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform",
                    57000002,
                    0);
        }

        log.writeDebug("maintRecovery()", "End");
    }

    /**
     * 指定した保守パラメータを使って、イベントプラグインマネージャの
     * バックアップ処理を行います。<br>
     * 各レイヤにテンポラリフォルダへバックアップさせ、その内容を<br>
     * 指定のパスにzipで出力します。<br>
     *
     * @param params - 保守パラメータ
     * @throws EventPluginManagerException 予期せぬ例外が発生した場合
     */
    private void maintBackup2(Map params)
    throws EventPluginManagerException {

        log.writeDebug("maintBackup()", "Start");

        // MAINTENANCE_PARAM_PATH names the zip file to write and is required.
        String backupPath =
            (String)params.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);

        if(backupPath == null) {
            log.writeError(
                    "maintBackup()",
                    "platform",
                    57000001,
                    0,
                    "Null is backup path.");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform",
                    57000001,
                    0);
        }

        // テンポラリフォルダ
        String tempFolder = getBackupPath();

        // Layers write their data under <dataPath>/EventPluginManager/<timestamp>/EventPlugins,
        // which they receive as "backupFolder". maintRestore2 expects the archive to have this
        // same layout.
        String pluginFolderName = "EventPlugins";

        String folder = joinPath(tempFolder, pluginFolderName);

        File f = new File(folder);

        // If the folder cannot be created, the temporary tree is removed and FATAL_ERROR is thrown
        // before any layer runs.
        if(f.isDirectory() == false) {
            boolean isMKdir = f.mkdirs();
            if(isMKdir == false) {
                StringBuffer buf = new StringBuffer();
                buf.append("Can't create folder.");
                buf.append(" Folder [");
                buf.append(f);
                buf.append("]");
                log.writeError(
                        "maintBackup()",
                        "platform",
                        57000002,
                        0,
                        buf.toString());
                deleteTempFolder(tempFolder);
                throw new EventPluginManagerException(
                        EventExceptionType.FATAL_ERROR,
                        "platform",
                        57000001,
                        0);
            }
        }

        Map pluginMaintParam = new HashMap();
        pluginMaintParam.put("backupFolder", folder);

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            try {

                // All layers share one parameter map. The first failure deletes the temporary
                // folder and stops the remaining layers, so a partial backup is never zipped.
                layer.maintenanceBackup(pluginMaintParam);

            } catch(EventPluginManagerException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("EventPluginManagerException occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintBackup()",
                        e.getComponentID(),
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);
                deleteTempFolder(tempFolder);
                throw e;

            } catch(Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintBackup()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);
                deleteTempFolder(tempFolder);
                throw new EventPluginManagerException(
                        EventExceptionType.UNEXPECTED_EXCEPTION,
                        null,
                        "platform",
                        57000002,
                        0,
                        null,
                        e);
            }
        }

        try {
            // The whole temporary folder is zipped, so the archive's top level contains
            // EventPlugins.
            ZipUtility.makeZip(tempFolder, backupPath, true);

        } catch(NullPointerException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("NullPointerException occurred.");
            log.writeError(
                    "maintBackup()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        } catch(ZipException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("ZipException occurred.");
            log.writeError(
                    "maintBackup()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        } finally {
            // The temporary folder is removed after both a successful zip and a failed one.
            deleteTempFolder(tempFolder);
        }

        log.writeDebug("maintBackup()", "End");
    }

    /**
     * 指定した保守パラメータを使って、イベントプラグインマネージャの
     * リストア処理を行います。<br>
     * 指定のzipをテンポラリフォルダに展開し、レイヤごとにリストア処理を<br>
     * 行います。バックアップデータが存在しない場合は何もしません。<br>
     *
     * @param params - 保守パラメータ
     * @throws EventPluginManagerException 予期せぬ例外が発生した場合
     */
    private void maintRestore2(Map params)
    throws EventPluginManagerException {

        log.writeDebug("maintRestore()", "Start");

        String zipPath =
            (String)params.get(MaintenanceConsts.MAINTENANCE_PARAM_PATH);

        if(zipPath == null) {
            log.writeError(
                    "maintRestore()",
                    "platform",
                    57000001,
                    0,
                    "Null is backup path.");
            throw new EventPluginManagerException(
                    EventExceptionType.INVALID_PARAMETER,
                    "platform",
                    57000001,
                    0);
        }

        File zipFile = new File(zipPath);

        // A missing archive is treated as nothing to restore. The method returns normally, so
        // execute marks the operation COMPLETE.
        if(zipFile.exists() == false) {
            StringBuffer buf = new StringBuffer();
            buf.append("Backup data isn't exists");
            buf.append(" Path[");
            buf.append(zipPath);
            buf.append("]");
            log.writeDebug("maintRestore()", buf.toString());
            return;
        }

        // テンポラリフォルダ
        String tempFolder = getBackupPath();

        String pluginFolderName = "EventPlugins";

        // This path only exists after the unzip below if the archive has EventPlugins at its root,
        // as maintBackup2 produces. It is passed to the layers without checking that it exists.
        String folder = joinPath(tempFolder, pluginFolderName);

        try {
            // The archive is extracted into a fresh timestamped folder under
            // <dataPath>/EventPluginManager.
            ZipUtility.unzip(tempFolder, zipPath);

        } catch(NullPointerException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("NullPointerException occurred.");
            log.writeError(
                    "maintRestore()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        } catch(ZipException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("ZipException occurred.");
            buf.append(" temp [");
            buf.append(tempFolder);
            buf.append("]");
            buf.append(" target [");
            buf.append(zipPath);
            buf.append("]");
            log.writeError(
                    "maintRestore()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new EventPluginManagerException(
                    EventExceptionType.UNEXPECTED_EXCEPTION,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        }

        Map pluginMaintParam = new HashMap();
        pluginMaintParam.put("backupFolder", folder);

        List layers = getLayers2();

        Iterator iter = layers.iterator();
        while(iter.hasNext()) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)iter.next();

            try {

                // The first layer that fails deletes the temporary folder and ends the restore.
                // Layers earlier in the list keep whatever they have already restored.
                layer.maintenanceRestore(pluginMaintParam);

            } catch(EventPluginManagerException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("EventPluginManagerException occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintRestore()",
                        e.getComponentID(),
                        e.getErrorCode(),
                        e.getActionCode(),
                        buf.toString(),
                        e);

                deleteTempFolder(tempFolder);
                throw e;

            } catch(Exception e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Unknown exception occurred.");
                buf.append(" Layer [");
                buf.append(layer.getClass().getName());
                buf.append("]");
                log.writeError(
                        "maintRestore()",
                        "platform",
                        57000002,
                        0,
                        buf.toString(),
                        e);

                deleteTempFolder(tempFolder);
                throw new EventPluginManagerException(
                        EventExceptionType.UNEXPECTED_EXCEPTION,
                        null,
                        "platform",
                        57000002,
                        0,
                        null,
                        e);
            }
        }

        // The extracted data is removed once every layer has restored successfully.
        deleteTempFolder(tempFolder);

        log.writeDebug("maintRestore()", "End");
    }

    /**
     * プラグイン・コンテナを読み込み、インスタンスを生成します。<br>
     *
     * @param pDLContainerType プラグイン・コンテナのクラス名
     * @return プラグイン・コンテナ
     * @throws EventPluginManagerException 実装クラス例外
     */
    private PluginContainer loadPluginContainer(String pDLContainerType)
    throws EventPluginManagerException {

        log.writeDebug("laodPluginContainer()", "Start");

        String className = pDLContainerType;

        // A null class name means "EventManager.pdl_container" is not configured, which is a fatal
        // error for LOCAL_INIT.
        if(className == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("Can't get plug-in container name.");
            log.writeError(
                    "laodPluginContainer()",
                    "platform",
                    57000003,
                    0,
                    buf.toString());
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    "platform",
                    57000003,
                    0);
        }

        PluginContainer container = null;

        try {
            // The class is instantiated reflectively through its no-argument constructor. A class
            // that is not a PluginContainer fails the cast with a ClassCastException, which none
            // of the handlers below catch, so recvMessage reports it as an unknown exception.
            Class targetClass = Class.forName(className);
            container = (PluginContainer)targetClass.newInstance();

            log.writeDebug("laodPluginContainer()", "End");
            return container;

        } catch(InstantiationException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("Can't instance [");
            buf.append(className);
            buf.append("]");

            log.writeError(
                    "laodPluginContainer()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        } catch(IllegalAccessException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("Can't instance [");
            buf.append(className);
            buf.append("]");

            log.writeError(
                    "laodPluginContainer()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);

            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        } catch(ClassNotFoundException e) {

            StringBuffer buf = new StringBuffer();
            buf.append("Can't instance [");
            buf.append(className);
            buf.append("]");

            log.writeError(
                    "laodPluginContainer()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);

            throw new EventPluginManagerException(
                    EventExceptionType.FATAL_ERROR,
                    null,
                    "platform",
                    57000002,
                    0,
                    null,
                    e);
        }
    }

    /**
     * Sends one lifecycle message to a layer and turns any Exception into false after logging it.
     * Errors still propagate. The initialisation paths use the false result to drop the layer,
     * while the reload paths ignore it.
     */
    private boolean initializeLayer2(
            PlatformDependentLayer layer,
            String option) {

        try {

            layer.receiveMessage(option);

            return true;

        } catch(EventPluginManagerException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Exception occurred in initialize of layer.");
            buf.append(" Layer [");
            buf.append(layer.getClass().getName());
            buf.append("]");
            buf.append(" Message [");
            buf.append(option);
            buf.append("]");

            log.writeError(
                    "initializeLayer()",
                    e.getComponentID(),
                    e.getErrorCode(),
                    e.getActionCode(),
                    buf.toString(),
                    e);
        } catch(Exception e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Unknown exception occurred in initialize of layer.");
            buf.append(" Layer [");
            buf.append(layer.getClass().getName());
            buf.append("]");
            buf.append(" Message [");
            buf.append(option);
            buf.append("]");

            log.writeError(
                    "initializeLayer()",
                    "platform",
                    57000002,
                    0,
                    buf.toString(),
                    e);
        }

        return false;
    }

    /**
     * 指定のプラグインが存在するレイヤを特定して返します。
     * @param pId プラグインID
     * @return 対象レイヤ
     * @throws EventPluginManagerException プラグインが見つからない場合
     */
    private PlatformDependentLayer findLayerForPlugin(String pId)
    throws EventPluginManagerException {

        // Scans the layers in list order and returns the first that claims the ID, which matches
        // the first-wins rule in enumeratePlugins. It never returns null: if no layer claims the
        // ID, it throws SPECIFIED_PLUGIN_NOT_FOUND.
        List layers = getLayers2();
        int length = layers.size();

        for(int i = 0; i < length; i++) {

            PlatformDependentLayer layer
                = (PlatformDependentLayer)layers.get(i);

            if(layer.containsPlugin(pId)) {
                return layer;
            }
        }

        StringBuffer buf = new StringBuffer();
        buf.append("Specified plugin not found.");
        buf.append(" Plug-in ID [");
        buf.append(pId);
        buf.append("]");

        log.writeError(
                "getLayer()",
                "platform",
                57000004,
                0,
                buf.toString());

        throw new EventPluginManagerException(
                EventExceptionType.SPECIFIED_PLUGIN_NOT_FOUND,
                "platform",
                57000004,
                0);
    }

    /**
     * レイヤを削除します。
     */
    private void clearLayers() {

        // Only the reference is dropped. The layers are not notified, which is why shutdown2 sends
        // SHUTDOWN to them first.
        if(platformLayers != null) {
            platformLayers = null;
        }
    }

    /**
     * プラグイン要求イベントマップを作成します。<br>
     * プラグインIDをキー、対応するプラグインが要求しているイベントIDの配<br>
     * 列を値とするマップを作成します。<br>
     *
     * @return プラグイン要求イベントマップ
     * @throws EventPluginManagerException 実装クラス例外
     */
    private Map createPluginRequiredEvents2()
    throws EventPluginManagerException {

        log.writeDebug("createPluginRequiredEvents()", "Start");

        // The new map is assigned to the field before enumeration starts. If enumeration or a
        // layer throws, the field holds an empty or partial map rather than null, and
        // getPluginRequiredEvents2 then no longer reports NOT_READY.
        pluginRequiredEvents = new HashMap();

        // The IDs come from enumeratePlugins, so every one has already passed the non-empty String
        // check and the duplicate filter. Plug-ins in layers whose enumeration failed are absent.
        Map map = enumeratePlugins();

        Iterator iter = map.keySet().iterator();

        while(iter.hasNext()) {
            //----------------------------------------------------------
            // プラグインID取得
            //----------------------------------------------------------
            Object idObj = iter.next();
            if(isString(idObj) == false
            || ((String)idObj).compareTo("") == 0) {
                StringBuffer buf = new StringBuffer();
                buf.append("Can't get plug-in ID.");
                buf.append(" A plug-in ID must be nonempty unique string.");
                log.writeError(
                        "createPluginRequiredEvents()",
                        "platform",
                        57000001,
                        0,
                        buf.toString());
                continue;
            }

            String pId = (String) idObj;

            //----------------------------------------------------------
            // プラグイン要求イベント取得
            //----------------------------------------------------------

            PlatformDependentLayer layer = findLayerForPlugin(pId);
            if(layer == null) {
                StringBuffer buf = new StringBuffer();
                buf.append("Can't get platform dependent layer.");
                log.writeError(
                        "createPluginRequiredEvents()",
                        "platform",
                        57000001,
                        0,
                        buf.toString());
                continue;
            }

            // The layer's array is stored as it is, including null. Null entries are later logged
            // and skipped both by createRequiredEvents2 and by notify4Plugins. An exception from
            // getRequired propagates and ends the rebuild.
            int[] reqArray = layer.getRequired(pId);

            //----------------------------------------------------------
            // プラグイン要求イベントに登録
            //----------------------------------------------------------

            pluginRequiredEvents.put(pId, reqArray);

        }

        log.writeDebug("createPluginRequiredEvents()", "End");
        return pluginRequiredEvents;
    }

    /**
     * プラグイン要求イベントマップを取得します。<br>
     *
     * @return プラグイン要求イベントマップ
     * @throws EventPluginManagerException 実装クラス例外
     */
    private Map getPluginRequiredEvents2()
    throws EventPluginManagerException {

        // The field is null until the first LOCAL_INIT builds it. The NOT_READY type is what
        // getPluginInstances translates into its own NOT_READY.
        if(pluginRequiredEvents == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("Plugin list isn't created yet.");
            log.writeError(
                    "getPluginRequiredEvents()",
                    "platform",
                    57000001,
                    0,
                    buf.toString());
            throw new EventPluginManagerException(
                    EventExceptionType.NOT_READY,
                    "platform",
                    57000001,
                    0);
        }

        return pluginRequiredEvents;
    }

    /**
     * プラグイン要求イベントマップを参照して
     * 要求イベントが有効なプラグインの状態を加味して、
     * 通知すべきイベントをまとめた要求イベント一覧を作成<br>
     * するインターナルメソッドです。
     * @throws EventPluginManagerException 実装クラス例外
     */
    private void createRequiredEvents2()
    throws EventPluginManagerException {

        log.writeDebug("createRequiredEvents()", "Start");

        // The HashMap serves as a set of Integer keys, which removes duplicates across plug-ins.
        // For example, plug-ins requiring {1,2} and {2,3} give {1,2,3}.
        Map eventIdMap = new HashMap();

        // 各プラグインが要求しているイベントの内、
        // アクティブなプラグインのみ対象とするイベントIDマップに加える

        PluginConfiguration config = getPluginConfig();
        Map requiredEventsMap = getPluginRequiredEvents2();

        Iterator iterator = requiredEventsMap.keySet().iterator();
        while(iterator.hasNext()) {
            String pluginId = (String)iterator.next();

            // Events required only by inactive plug-ins are left out. setActivePlugin calls this
            // method again so the list follows activation changes.
            boolean isActive = config.isActive(pluginId);

            if(isActive) {
                int[] requiredEventArray = (int[])requiredEventsMap.get(pluginId);

                if(requiredEventArray == null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Plug-in required event Ids is null");
                    buf.append(" Plug-in [");
                    buf.append(pluginId);
                    buf.append("]");
                    log.writeError(
                            "createRequiredEvents()",
                            "platform",
                            57000003,
                            0,
                            buf.toString());
                    continue;
                }

                for(int i = 0; i < requiredEventArray.length; i++) {
                    eventIdMap.put(new Integer(requiredEventArray[i]), null);
                }
            }
        }

        // セッション管理のためセッション関連イベントに関しては、
        // マネージャが常に処理する。

        Integer startProjectEdit = new Integer(EventID.PROJECT_EDIT_START);
        Integer endProjectEdit = new Integer(EventID.PROJECT_EDIT_END);
        Integer loginProject = new Integer(EventID.PROJECT_LOGIN);
        Integer logoutEdit = new Integer(EventID.PROJECT_LOGOUT);
        Integer keepSession = new Integer(EventID.PROJECT_KEEP_SESSION);

        // If any active plug-in wants edit start or edit end, both of them and keep-session are
        // added. The manager then receives the whole edit lifecycle its session tracking needs;
        // for example, a request for only PROJECT_EDIT_START still adds EDIT_END and KEEP_SESSION.
        if(eventIdMap.containsKey(startProjectEdit)
        || eventIdMap.containsKey(endProjectEdit)) {

            eventIdMap.put(startProjectEdit, null);
            eventIdMap.put(endProjectEdit, null);
            eventIdMap.put(keepSession, null);
        }

        // The same completion applies to login and logout, which also pull in keep-session.
        if(eventIdMap.containsKey(loginProject)
        || eventIdMap.containsKey(logoutEdit)) {

            eventIdMap.put(loginProject, null);
            eventIdMap.put(logoutEdit, null);
            eventIdMap.put(keepSession, null);
        }

        // The list is replaced under the same lock that isRequired and getRequired take, so
        // readers see either the old list or the new one, never a mix.
        synchronized(requiredEventIds) {

            requiredEventIds.clear();

            iterator = eventIdMap.keySet().iterator();

            while(iterator.hasNext()) {
                Integer eventId = (Integer) iterator.next();
                requiredEventIds.add(eventId);
            }
        }

        log.writeDebug("createRequiredEvents()", "End");

        return;
    }

    /**
     * セッション終了の通知を行います。
     * 
     * @param sessionId セッションID
     * @param key セッションキー
     * @param isTimeout セッションタイムアウト
     * @throws EventPluginManagerException 実装クラス例外
     */
    private void notifySessionEnd(
            String sessionId,
            String key,
            boolean isTimeout)
    throws EventPluginManagerException {

        // Builds a synthetic end event carrying SESSION_ID, a failure RESULT and IS_TIMEOUT. There
        // is no subject or match set. The event goes straight to notify4Plugins, which bypasses
        // the session bookkeeping in notify, and the merged result is discarded.
        Map paramMap = new HashMap();
        paramMap.put(EventParameter.SESSION_ID, sessionId);
        paramMap.put(EventParameter.RESULT, EventParameter.RESULT_FAILURE);

        String timeout = "false";
        if(isTimeout) {
            timeout = "true";
        }

        paramMap.put(EventParameter.IS_TIMEOUT, timeout);

        // Only the edit key "%Admin%" maps to PROJECT_EDIT_END. Every other key is a login key of
        // the form serial_ip and maps to PROJECT_LOGOUT.
        if(key.equals("%Admin%")) {
            notify4Plugins(EventID.PROJECT_EDIT_END, null, paramMap, null);
        } else {
            notify4Plugins(EventID.PROJECT_LOGOUT, null, paramMap, null);
        }
    }

    // *****************************************************************
    //  inner method
    // *****************************************************************

    private static String joinKey(String serialNo, String ip) {
        // Builds serial + "_" + IP, so "S1" and "h1" give "S1_h1". A null part is appended as the
        // text "null" by StringBuffer.
        StringBuffer buf = new StringBuffer();
        buf.append(serialNo);
        buf.append("_");
        buf.append(ip);
        return buf.toString();
    }

    /**
     * The explicit null test is redundant with instanceof, which is already false for null. Both
     * paths return false, so null and non-String values are treated alike.
     */
    private static boolean isString(Object obj) {
        if(obj == null) {
            return false;
        }
        if((obj instanceof String) == false) {
            return false;
        }

        return true;
    }

    private static String joinPath(String parent, String path) {
        // Adds a separator only when the parent lacks a trailing "/". For example, both "/data"
        // and "/data/" joined with "x" give "/data/x".
        StringBuffer buf = new StringBuffer(parent);
        if(parent.endsWith("/") == false) {
            buf.append("/");
        }
        buf.append(path);
        return buf.toString();
    }

    /**
     * 処理結果マップから対象のイベントを処理したかどうかを判断します。
     * 
     * @param result result
     * @return boolean true:結果が正しく取得できた false:結果を取得できなかった
     */
    private boolean isEnableNotifyResult(Map result) {

        // Returns true only when there is a String COMPONENT_ID and at least one non-zero code.
        // For example, codes "0"/"0" give false and "12"/"0" give true. Missing or unparseable
        // codes count as 0.
        if(result == null) {
            return false;
        }

        String componentId =
            getStringResult(result, EventParameter.COMPONENT_ID);
        int errorCode =
            getIntResult(result, EventParameter.ERROR_CODE);
        int actionCode =
            getIntResult(result, EventParameter.ACTION_CODE);

        if(componentId == null) {
            return false;
        }
        if(errorCode == 0 && actionCode == 0) {
            return false;
        }

        if(log.isDebug()) {
            StringBuffer buf = new StringBuffer();
            buf.append("Enable notify result.");
            buf.append(" Component ID [");
            buf.append(componentId);
            buf.append("]");
            buf.append(" Error code [");
            buf.append(errorCode);
            buf.append("]");
            buf.append(" Action code [");
            buf.append(actionCode);
            buf.append("]");
            log.writeDebug("isEnableNotifyResult()", buf.toString());
        }

        return true;
    }

    /**
     * 処理結果マップから指定したキーの「文字列」の値を取得します。
     * 
     * @param result result
     * @param key key
     * @return String 指定したキーの値 （値が無い場合はnullが返されます。）
     */
    private String getStringResult(Map result, String key) {

        // A value that is not a String is reported as null, exactly like a missing key.
        Object valObj = result.get(key);
        if(isString(valObj) == false) {
            // 正しい値がない
            return null;
        }

        return (String)valObj;
    }

    /**
     * 処理結果マップから指定したキーの「数値」の値を取得します。
     * 
     * @param result result
     * @param key key
     * @return int 指定したキーの値 （値が無い場合は0が返されます。）
     */
    private int getIntResult(Map result, String key) {

        // A missing value gives 0. An unparseable one, such as "abc", prints its stack trace and
        // also gives 0, so callers cannot tell it apart from an explicit zero.
        String valString =
            getStringResult(result, key);
        if(valString == null) {
            return 0;
        }

        int i = 0;
        try {
            i = Integer.parseInt(valString);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * 保守処理で使うテンポラリフォルダのパスを返します。<br>
     * データパス配下に現在日時を名前とするフォルダのパスを組み立てます。<br>
     *
     * @return テンポラリ フォルダ
     */
    private String getBackupPath() {

        // The result is <xgp.dataPath>/EventPluginManager/<time>, with the time formatted as
        // yyyyMMdd'T'HHmmss'Z'. The name has one-second resolution, so two maintenance runs
        // started within the same second would use the same folder.
        String dataPath = System.getProperty("xgp.dataPath");

        String mReferenceName = "EventPluginManager";

        FastDateFormat formatter =
            FastDateFormat.getInstance("yyyyMMdd'T'HHmmss'Z'");

        String oridinalString = formatter.format(new Date());

        String tbReferenced =
        joinPath(dataPath, mReferenceName);

        String backupFolder = joinPath(tbReferenced, oridinalString);

        return backupFolder;
    }

    /**
     * テンポラリ用ディレクトリを削除します。<br>
     * 呼び出し側は例外を送出されたくないので処理は正常終了させます。<br>
     *
     * @param dir 削除するディレクトリ
     */
    private void deleteTempFolder(String dir) {
        try {
            // Deletes recursively. Failures are only debug-logged, so cleanup on an error path
            // never replaces the exception the caller is about to throw.
            FileUtils.deleteDirectory(new File(dir));
        } catch(IOException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("Can't delete directory.");
            buf.append(" Path [");
            buf.append(dir);
            buf.append("]");
            log.writeDebug("deleteDirectory", buf.toString(), e);
        }
    }

    // *****************************************************************
    //  getter
    // *****************************************************************

    /**
     * GlobalConfigurationの取得を行います。
     * 未設定の場合は実装クラス例外を発生させます。
     * @return GlobalConfiguration
     * @throws EventPluginManagerException 実装クラス例外
     */
    private GlobalConfiguration getGlobalConfig2()
    throws EventPluginManagerException {

        // NOT_READY here means setGlobalConfig has not been called. It propagates from LOCAL_INIT
        // and from the first getPluginConfig call.
        if(globalConfig == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("Global configuration isn't set yet.");
            log.writeError(
                    "getGlobalConfig()",
                    "platform",
                    57000001,
                    0,
                    buf.toString());
            throw new EventPluginManagerException(
                    EventExceptionType.NOT_READY,
                    "platform",
                    57000001,
                    0);
        }

        return globalConfig;
    }

    /**
     * プラグイン構成を取得します。
     * @return プラグイン構成
     * @throws EventPluginManagerException 実装クラス例外
     */
    private PluginConfiguration getPluginConfig()
    throws EventPluginManagerException {

        // Built once on first use and then reused, so later calls to setGlobalConfig do not affect
        // the plug-in configuration.
        if(pluginConfig == null) {
            GlobalConfiguration config = getGlobalConfig2();
            pluginConfig = new PluginConfiguration(config);
        }

        return pluginConfig;
    }

    /**
     * プラットフォーム依存レイヤを取得します。
     * 
     * @return プラットフォーム依存レイヤ一覧
     * @throws EventPluginManagerException 実装クラス例外
     */
    private List getLayers2()
    throws EventPluginManagerException {

        // Null before the first LOCAL_INIT and again after SHUTDOWN. Nearly every public operation
        // passes through here, which is how they report NOT_READY.
        if(platformLayers == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("Platform dependent layers isn't loaded yet.");
            log.writeError(
                    "getLayers()",
                    "platform",
                    57000001,
                    0,
                    buf.toString());
            throw new EventPluginManagerException(
                    EventExceptionType.NOT_READY,
                    "platform",
                    57000001,
                    0);
        }

        return platformLayers;
    }

}
