/*
 * Sends a distribution event to the event plugin manager and reports back a status map for the
 * caller. execEventManagement first asks EventPluginManagement whether the event ID needs
 * handling. It then fills a parameter map whose entries depend on which of four event IDs was
 * given, and passes it to notify. The result map uses the status, componentID, errorCode and
 * actionCode keys: "continue" with zero codes when the event is skipped or notified, values taken
 * from an EventPluginManagerException when notify throws one, and "stop" for any other throwable,
 * which is also written to the system log. The private helpers only build and fill these maps.
 */
package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.event.EventPluginException;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagerException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distribution.datamodel.FlowData;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;

/**
 * イベント管理I/Fの機能を提供するクラスです。
 */
public class EventWrapper {
    /** RESULT_PARAM_STATUS */
    public static final String RESULT_PARAM_STATUS = "status"; 
    /** RESULT_PARAM_COMPONENTID */
    public static final String RESULT_PARAM_COMPONENTID = "componentID";
    /** RESULT_PARAM_ERRORCODE */
    public static final String RESULT_PARAM_ERRORCODE = "errorCode";
    /** RESULT_PARAM_ACTIONCODE */
    public static final String RESULT_PARAM_ACTIONCODE = "actionCode";

    /** EVENT_STATUS_CONTINUE */
    public static final String EVENT_STATUS_CONTINUE = "continue";
    /** EVENT_STATUS_STOP */
    public static final String EVENT_STATUS_STOP = "stop";
    
    /**
     * Used for both steps of one event: isRequired decides whether the event is sent at all, and
     * notify delivers it.
     */
    private final EventPluginManagement pluginManagement;
    
    /**
     * コンストラクタです。
     * インスタンス生成時に、管理クラスのインスタンスを保持します。
     * 
     * @param eventPluginManagement イベントプラグイン管理クラスのオブジェクト。
     */
    public EventWrapper(final EventPluginManagement eventPluginManagement) {
        // Stored as given. A null manager only surfaces inside execEventManagement, where the
        // NullPointerException from isRequired is caught by the Throwable branch and turned into a
        // stop result.
        this.pluginManagement = eventPluginManagement;
    }

    /**
     * イベント管理処理を実行します。 
     * （イベントの通知 処理）<br>
     * イベント実行可否をチェックし、実行可否フラグがYESの場合のみ、<br>
     * イベントに応じたparameterを生成しイベントを通知します。<br>
     * <br>
     * 処理概要<br>
     * １．イベント実行可否をチェック<br>
     * ２．Event IDごとのparameter作成<br>
     * ３．イベントを通知（EventPluginManagement.notify()）<br>
     * 
     * @param eventID イベントID。
     * @param subject サブジェクト。
     * @param jobID ジョブID。
     * @param pluginID プラグインID。
     * @param serviceIndex サービスIndex。
     * @param documentHandler ドキュメントハンドラ。
     * @param pluginParam プラグイン設定情報（文書）。
     * @param flowData フロー情報。
     * @param processResult Process実行結果。
     * @param result 配信結果。
     * 
     * @return プラグインからの応答情報。
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    public Map execEventManagement(
        final int eventID,
        final Subject subject,
        final String jobID,
        final String pluginID,
        final String serviceIndex,
        final DocumentHandler documentHandler,
        final Map pluginParam,
        final FlowData flowData,
        final ProcessResult processResult,
        final String result) {
        
        // 戻り値
        Map pluginReturn = buildDefaultResult();
        // Starts as continue with component ID "sdipprsc" and zero codes. This map is returned
        // unchanged when the event is not required or when notify completes without throwing.
        setStatus(pluginReturn, EVENT_STATUS_CONTINUE);
        
        try {
            // １．イベント実行可否チェック
            boolean isEventRequired = pluginManagement.isRequired(eventID);
            // Returning here means no parameters are built and notify is never called for this
            // event ID.
            if (isEventRequired == false) {
                // イベント実行が許可されていない場合、処理終了
                return pluginReturn;
            }
    
            // parameterを生成
            Map eventParameter = null;
            
            // ２．Event IDごとのparameter作成
            if (eventID == EventID.JOB_TO_SERVICE_BEFORE) {
                // ジョブ→処理前
                eventParameter = buildEventParameters(
                        jobID,
                        pluginID,
                        serviceIndex,
                        documentHandler,
                        pluginParam,
                        flowData);
                
            }
            // The after-service event reuses the common map and adds the process result and the
            // result string to it, which works because buildEventParameters returns a fresh
            // mutable HashMap.
            if (eventID == EventID.JOB_TO_SERVICE_AFTER) {
                // ジョブ→処理後
                eventParameter = buildEventParameters(
                        jobID,
                        pluginID,
                        serviceIndex,
                        documentHandler,
                        pluginParam,
                        flowData);
                eventParameter.put(EventParameter.PROCESS_RESULT, processResult);
                eventParameter.put(EventParameter.RESULT, result);
            }
            // Flow-level events carry only profile, group, project and job IDs, the document
            // handler and an empty delivery mode; plugin ID, service index and plugin parameters
            // are not included.
            if (eventID == EventID.JOB_FLOW_BEFORE) {
                // ジョブ→フロー実行前
                eventParameter = new HashMap();
                eventParameter.put(EventParameter.PROFILE_ID, flowData.getProfileId());
                eventParameter.put(EventParameter.GROUP_ID, flowData.getGroupId());
                eventParameter.put(EventParameter.PROJECT_ID, flowData.getProjectId());
                eventParameter.put(EventParameter.JOB_ID, jobID);
                eventParameter.put(EventParameter.DELIVERY_TARGET, documentHandler);
                eventParameter.put(EventParameter.DELIVERY_MODE, "");
            }
            // Same entries as the before-flow event, plus the result string.
            if (eventID == EventID.JOB_FLOW_AFTER) {
                // ジョブ→フロー実行後
                eventParameter = new HashMap();
                eventParameter.put(EventParameter.PROFILE_ID, flowData.getProfileId());
                eventParameter.put(EventParameter.GROUP_ID, flowData.getGroupId());
                eventParameter.put(EventParameter.PROJECT_ID, flowData.getProjectId());
                eventParameter.put(EventParameter.JOB_ID, jobID);
                eventParameter.put(EventParameter.DELIVERY_TARGET, documentHandler);
                eventParameter.put(EventParameter.DELIVERY_MODE, "");
                eventParameter.put(EventParameter.RESULT, result);
            }

            // ３．イベントを通知
            pluginManagement.notify(eventID, subject, eventParameter, null);
    
        } catch (EventPluginManagerException epme) {
            // 例外をpluginReturnに設定
            pluginReturn = buildErrorResult(epme);
        } catch (Throwable th) {
            // pluginReturnを例外用（status:stop）に設定
            pluginReturn = buildErrorResult(null);
            // Any other failure, including a runtime exception while building parameters, yields
            // status stop with zero codes. It is written at error level through the overload that
            // fills in component ID "sdipprsc", with 30300100 as the error code and 0 as the
            // action code.
            LogWrapper.writeSystemLog(
                    LogWrapper.LOGLEVEL_ERROR,
                    getClass().getName(),
                    "execEventManagement",
                    th.getMessage(),
                    30300100,
                    0,
                    jobID);
            // The stack trace goes to standard error in addition to the system log entry, which
            // carries only the message.
            th.printStackTrace();
        }
        
        return pluginReturn;
    }
    
    /**
     * イベントの通知 parameter生成処理です。<br>
     * <br>
     * 処理概要<br>
     * ・parameterに各値を設定<br>
     * 
     * @param jobID ジョブID。
     * @param pluginID プラグインID。
     * @param serviceIndex サービスIndex。
     * @param documentHandler ドキュメントハンドラ。
     * @param pluginParam プラグイン設定情報（文書）。
     * @param flowData フロー情報。
     * 
     * @return イベント通知用のparameter値。
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    private Map buildEventParameters(
        final String jobID,
        final String pluginID,
        final String serviceIndex,
        final DocumentHandler documentHandler,
        final Map pluginParam,
        final FlowData flowData){
        
        // A fresh map is built per call so callers can add entries to it. Values are stored as
        // given, including null IDs returned by flowData, but flowData itself must be non-null or
        // getProfileId throws.
        Map eventParameter = new HashMap();
        eventParameter.put(EventParameter.PROFILE_ID, flowData.getProfileId());
        eventParameter.put(EventParameter.GROUP_ID, flowData.getGroupId());
        eventParameter.put(EventParameter.PROJECT_ID, flowData.getProjectId());
        eventParameter.put(EventParameter.PLUGIN_ID, pluginID);
        eventParameter.put(EventParameter.SERVICE_INDEX, serviceIndex);
        eventParameter.put(EventParameter.JOB_ID, jobID);
        eventParameter.put(EventParameter.DELIVERY_TARGET, documentHandler);
        eventParameter.put(EventParameter.DELIVERY_PARAM, pluginParam);
        eventParameter.put(EventParameter.DELIVERY_MODE, "");
        return eventParameter;
    }

    /**
     * EventPluginManagerExceptionから値をmapへ設定します。<br>
     * 
     * @param epme 例外（nullの場合はstatus:stopの初期設定値）
     * @return 例外時用に作成したMap
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    private Map buildErrorResult(final EventPluginManagerException epme) {
        // Results come in two shapes: with no exception, the default map switched to stop; with an
        // exception, a new map filled only from that exception.
        Map errorResult = null;
        if (epme == null) {
            errorResult = this.buildDefaultResult();
            setStatus(errorResult, EVENT_STATUS_STOP);
        } else {
            // 追加情報
            Map additionalinfo = epme.getAdditionalInfo();
            
            // instruction
            String instruction = (String) additionalinfo.
                    get(EventPluginException.ADDITION_INSTRUCITON);
            
            errorResult = new HashMap();

            // A missing instruction counts as continue, and matching ignores case against
            // EventPluginException's two constants. An instruction equal to neither leaves the map
            // with no status entry at all.
            if (instruction == null) {
                // instructionがない場合、status:continueを設定
                setStatus(errorResult, EVENT_STATUS_CONTINUE);
                
            } else if (instruction.equalsIgnoreCase(
                    EventPluginException.INSTRUCTION_CONTINUE)) {
                // instructionがPluginException.INSTRUCTION_CONTINUEの場合
                setStatus(errorResult, EVENT_STATUS_CONTINUE);
                
            } else if (instruction.equalsIgnoreCase(
                    EventPluginException.INSTRUCTION_STOP)) {
                // instructionがPluginException.INSTRUCTION_STOPの場合
                setStatus(errorResult, EVENT_STATUS_STOP);
            }
            // These three values come from the exception even when its instruction says continue,
            // so a continue result can still carry a nonzero error code.
            setComponentID(errorResult, epme.getComponentID());
            setErrorCode(errorResult, epme.getErrorCode());
            setActionCode(errorResult, epme.getActionCode());
        }
        return errorResult;
    }

    /**
     * 初期設定値を設定したmapを返します。<br>
     * 
     * @return 初期設定値を設定したmap
     * 
     */
    @SuppressWarnings("unchecked")
    private Map buildDefaultResult() {
        // 戻り値
        Map defaultResult = new HashMap();
        
        // コンポーネントID
        setComponentID(defaultResult, "sdipprsc");
        // エラーコード
        setErrorCode(defaultResult, 0);
        // エラーアクションコード
        setActionCode(defaultResult, 0);
        return defaultResult;
    }

    /**
     *  parameterにステータスを設定します。
     *  
     * @param result
     * @param status 
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    private static void setStatus(final Map result, final String status) {
        // Overwrites any earlier status; this is how buildErrorResult switches the default map
        // from continue to stop.
        result.put(RESULT_PARAM_STATUS, status);
    }

    /**
     *  parameterにコンポーネントIDを設定します。
     *  
     * @param result
     * @param componentID
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    private static void setComponentID(final Map result, final String componentID) {
        result.put(RESULT_PARAM_COMPONENTID, componentID);
    }

    /**
     *  parameterにエラーコードを設定します。
     *  
     * @param result
     * @param errorCode
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    private static void setErrorCode(final Map result, final int errorCode) {
        // Codes are stored boxed as Integer, so readers of the result map must cast the errorCode
        // and actionCode values to Integer.
        result.put(RESULT_PARAM_ERRORCODE, new Integer(errorCode));
    }

    /**
     *  parameterにアクションコードを設定します。
     *  
     * @param result
     * @param actionCode
     * 
     * @throws なし
     */
    @SuppressWarnings("unchecked")
    private static void setActionCode(final Map result, final int actionCode) {
        result.put(RESULT_PARAM_ACTIONCODE, new Integer(actionCode));
    }
}
