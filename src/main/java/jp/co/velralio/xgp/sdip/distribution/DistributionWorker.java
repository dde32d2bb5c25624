/*
 * Runs one distribution job from a work path: it builds a flow model, opens a DocumentHandler on
 * the job's workspace, sends a flow-start event, runs each branch of plugins that follows the
 * start point, sends a flow-end event, writes the result XML and turns the branch outcomes into a
 * work state. Each plugin's workspace and doc-XML directory are saved in the FlowData, so a branch
 * that did not succeed can be rerun on a later call from its saved document instead of from a
 * fresh clone. Failures in model creation, plugin execution or result writing are logged and
 * rethrown as a WorkerException of type BAD_PARAMETER. One wrapper cache is shared by every
 * PluginWrapper this worker creates.
 */
package jp.co.velralio.xgp.sdip.distribution;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.plugin.event.EventID;
import jp.co.velralio.xgp.common.plugin.event.EventParameter;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.worker.WorkInstruction;
import jp.co.velralio.xgp.common.worker.WorkState;
import jp.co.velralio.xgp.common.worker.WorkStateConsts;
import jp.co.velralio.xgp.common.worker.Worker;
import jp.co.velralio.xgp.common.worker.WorkerException;
import jp.co.velralio.xgp.common.worker.WorkerExceptionType;
import jp.co.velralio.xgp.sdip.distribution.datamodel.DataModelCreator;
import jp.co.velralio.xgp.sdip.distribution.datamodel.FlowData;
import jp.co.velralio.xgp.sdip.distribution.datamodel.NextPluginData;
import jp.co.velralio.xgp.sdip.distribution.datamodel.PluginData;
import jp.co.velralio.xgp.sdip.distribution.datamodel.XmlCreator;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.distribution.wrapper.AuthenticationWrapper;
import jp.co.velralio.xgp.sdip.distribution.wrapper.DhWrapper;
import jp.co.velralio.xgp.sdip.distribution.wrapper.EventWrapper;
import jp.co.velralio.xgp.sdip.distribution.wrapper.LogWrapper;
import jp.co.velralio.xgp.sdip.distribution.wrapper.PluginWrapper;
import jp.co.velralio.xgp.sdip.plugin.manager.filter.FilterPluginManagement;
import jp.co.velralio.xgp.sdip.plugin.manager.output.OutputPluginManagement;

import org.apache.commons.io.FilenameUtils;

/**
 * SDIPを使用して配信を実現するクラス。<BR>
 * ワーカーとしてSDIPによる配信を実現する。<BR>
 * 配信を実現するコアなクラスで、SDIPとの連携も行う。
 * 
 */
public class DistributionWorker implements Worker {

    // 各PM
    /**
     * Outputプラグイン管理
     */
    private final OutputPluginManagement outputPluginManagement;

    /**
     * Filterプラグイン管理
     */
    private final FilterPluginManagement filterPluginManagement;

    /**
     * Eventプラグイン管理
     */
    private final EventPluginManagement eventPluginManagement;

    /**
     * 各種設定情報の管理
     */
    private final GlobalConfiguration globalConfiguration;

    /**
     * 成功時にワークスペースを一括削除するかどうかのフラグ
     */
    private boolean workPathRemove;

    /**
     * Wrapper格納Map<br>
     */
    private Map wrapperCache = null;

    /**
     * コンストラクタ。
     * 
     * @param outPlgMgr Outputプラグイン管理
     * @param filterPlgMgr Filterプラグイン管理
     * @param eventPlgMgr Eventプラグイン管理
     * @param globalConfig 各種設定情報管理
     */

    public DistributionWorker(OutputPluginManagement outPlgMgr, FilterPluginManagement filterPlgMgr,
                    EventPluginManagement eventPlgMgr, GlobalConfiguration globalConfig) {
        super();
        this.outputPluginManagement = outPlgMgr;
        this.filterPluginManagement = filterPlgMgr;
        this.eventPluginManagement = eventPlgMgr;
        this.globalConfiguration = globalConfig;
        // Workspace removal after a successful job is on by default; setbWorkPathRemove can turn
        // it off.
        this.workPathRemove = true;
        // A WeakHashMap holds its keys weakly, so cached wrappers can be dropped once nothing else
        // refers to their keys; the same map is handed to each PluginWrapper built in execute.
        wrapperCache = new WeakHashMap();
    }

    /**
     * 指定されたパス情報のアイテム情報に対して、処理を実施する。<BR>
     * ・Flow情報を管理クラスに登録<BR>
     * ・SDIPフレームワークとの連携による配信処理の実現
     * 
     * @param workInstruction 制御情報
     * @return 処理状態
     * @throws WorkerException 処理エラー時
     */

    public WorkState execute(WorkInstruction workInstruction) throws WorkerException {

        // ワークパスの取得
        String workPath = workInstruction.getPath();

        // The job ID goes into system log entries, the DH id property, both flow events and each
        // plugin call.
        String jobId = workInstruction.getJobId();
        String jobType = workInstruction.getJobType();

        // The generation date is passed only to the plugins; the registration date below becomes
        // DH properties.
        Calendar processCreationDate = workInstruction.getGenerationDate();
        Calendar processRegistrationDate = workInstruction.getRegistrationDate();

        // The state is set either on the FATAL early return or in the result-XML step; every other
        // way out of this method throws.
        DistributionWorkState result = new DistributionWorkState();

        DistributionWorkerUtil.logWrite("/~/~/~/~/~/~/~/~/~/~/~/~/~/~/~/~/~/");
        DistributionWorkerUtil.logWrite("DistributionWorker - execute(" + workPath + ")"
                        + "- GO!");

        // フロー情報の登録処理
        FlowData fdModel = null;

        // DataModelCreatorに渡す「グローバルパラメータ」を取得
        Map globalParameter = null;
        // Any Throwable here, including a failure to read the global parameters, is turned into
        // BAD_PARAMETER.
        try {
            // データモデルの作成
            globalParameter = DistributionWorkerUtil.getGlobalParameter(globalConfiguration);
            // A null model makes the job FATAL without throwing; no events are sent and no result
            // XML is written in that case.
            fdModel = DataModelCreator.createFlowDataModel(workPath, globalParameter);

            // 取得エラーの場合、エラー終了
            if (fdModel == null) {
                // FATALエラー
                result.setState(WorkStateConsts.WORK_FATAL);
                DistributionWorkerUtil.logWrite("DistributionWorker - execute(" + workPath + ")"
                                + "- END(" + result.getState() + ")");
                DistributionWorkerUtil.logWrite("/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/");

                return result;
            }
        } catch (Throwable e) {
        	e.printStackTrace();
            // The stack trace goes to stderr and the summary goes to the system log with the
            // internal error code before the job is failed.
            LogWrapper.writeSystemLog("error", this.getClass().getName(),
                            "execute", "createFlowDataModel error.", InnerConsts.ERRORCODE_INTERNAL, 0, jobId);
            throw new WorkerException(WorkerExceptionType.BAD_PARAMETER);
        }

        // フラグが複数あるのでまとめるための変数
        String filterPathExist = "success";
        // DHの生成とプラグインの呼び出し
        try {

            // This control area is the workspace of the base DocumentHandler; branches that do not
            // clone or reuse a saved document run in it directly.
            String dhWorkPlace = getDhWorkSpace(workPath);
            // The base DocumentHandler is built from the workspace and the work path; execPlugins
            // gives each branch either this handler, a clone of it, or one rebuilt from saved
            // paths.
            DocumentHandler dh = DhWrapper.constructDhProcessorByXML(dhWorkPlace, workPath);
            // DH処理に必要なプロパティの設定
            // id,registrationDate,registrationDateLocalの設定
            DhWrapper.addPropertyJobId(dh, jobId);
            // The same registration Calendar feeds both the registration date and its local-time
            // property.
            DhWrapper.addPropertyRegistrationDate(dh, processRegistrationDate);
            DhWrapper.addPropertyRegistrationDateLocal(dh, processRegistrationDate);
            // 拡張プロパティの設定
            boolean execSetProperty = null != System.getProperty("gsnx.extendedProperties");
            // The epoch property is added whenever the system property gsnx.extendedProperties is
            // defined, whatever its value, even an empty one.
            if (execSetProperty) {
                // Calendar.getTime().getTime() gives epoch milliseconds, so a Calendar set one
                // second past the epoch yields 1000.
                DhWrapper.addPropertyRegistrationEpoch(dh, processRegistrationDate.getTime().getTime());
            }

            // Wrapper生成
            PluginWrapper pg = new PluginWrapper(outputPluginManagement,
                            filterPluginManagement, eventPluginManagement, globalConfiguration, wrapperCache);

            // 実行したプラグインの結果を保持
            List resultArray = null;
            // The finally block makes sure the end event is sent even when the start event or a
            // plugin throws.
            try {
                // Flow制御開始イベント送信
                Map checkResult = execEventBefore(workInstruction, workPath, jobId, dh, fdModel);
                // A status of "stop", in any letter case, from the start event skips every plugin
                // and marks the job as failed.
                if (!((String) checkResult.get("status")).equalsIgnoreCase("stop")) {
                    // プラグイン呼び出し
                    resultArray = execPlugins(workInstruction, workPath, jobId, jobType, processCreationDate,
                                    fdModel, dhWorkPlace, dh, pg);

                    // 上位へ返すステータスを設定
                    if (resultArray.contains("processing")) {
                        // Statuses are ranked processing, then failNoRetry, then fail; for example
                        // ["fail", "failNoRetry"] gives failNoRetry, and a list of only "success"
                        // entries, or an empty list, keeps "success".
                        filterPathExist = "processing";
                    } else if (resultArray.contains("failNoRetry")) {
                        filterPathExist = "failNoRetry";
                    } else if (resultArray.contains("fail")) {
                        filterPathExist = "fail";
                    }

                } else {
                    // 上位へ返すステータスを設定
                    filterPathExist = "fail";
                }

            } finally {
                // フロー制御終了イベント送信
                // エラーメッセージ、エラーコードは取得なし
                String endEvent = EventParameter.RESULT_SUCCESS;
                // Only fail and failNoRetry report failure to the end event; a job left
                // "processing" is reported as a success here.
                if (filterPathExist.equalsIgnoreCase("fail")
                                || filterPathExist.equalsIgnoreCase("failNoRetry")) {
                    endEvent = EventParameter.RESULT_FAILURE;
                }

                // Every error from the end event, including getting the Subject or logging out, is
                // swallowed, so it cannot hide the plugin outcome or an exception already on its
                // way out.
                try {
                    // イベントプラグイン呼び出し
                    Subject eventSubject;
                    // The event runs under a Subject built from the work path and the
                    // instruction's subject path, and that Subject is logged out in the inner
                    // finally.
                    eventSubject = AuthenticationWrapper.getSubject(workPath,
                                    workInstruction.getSubjectPath());
                    try {

                        EventWrapper ew = new EventWrapper(eventPluginManagement);
                        // Unlike the start event, this call passes the overall end result as its
                        // last argument.
                        ew.execEventManagement(EventID.JOB_FLOW_BEFORE, eventSubject,
                                        jobId, "", "-1", dh, null, fdModel, null, endEvent);
                    } finally {
                        AuthenticationWrapper.logout(eventSubject);
                    }

                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        	e.printStackTrace();
            LogWrapper.writeSystemLog("error", this.getClass().getName(),
                            "execute", "execPluginManagement error.", InnerConsts.ERRORCODE_INTERNAL, 0, jobId);
            // Errors from plugin execution are reported as BAD_PARAMETER, the same type used for
            // model and result-XML failures.
            throw new WorkerException(WorkerExceptionType.BAD_PARAMETER);
        }

        // 結果XMLの生成と出力
        try {
            // The result XML is written for every outcome, from a flow model that by now holds any
            // paths that execPlugins saved.
            XmlCreator.createResultXML(fdModel, workPath);

            if (filterPathExist.equalsIgnoreCase("success")) {
                // Only a plain success completes the job.
                result.setState(WorkStateConsts.WORK_COMPLETE);
                // work_spaceを一括削除
                if (workPathRemove) {
                    // The whole job workspace is deleted only on success; for other outcomes it is
                    // kept, so the saved branch workspaces stay available for a rerun.
                    DhWrapper.destructDhProcessor(DistributionWorkerUtil.getDhWorkSpaceJob(workPath,
                                    globalConfiguration));
                }
            } else if (filterPathExist.equalsIgnoreCase("processing")) {
                // A branch still "processing" leaves the job incomplete rather than failed.
                result.setState(WorkStateConsts.WORK_INCOMPLETE);
            } else if (filterPathExist.equalsIgnoreCase("failNoRetry")) {
                result.setState(WorkStateConsts.WORK_ERROR_NO_RETRY);
            } else {
                // "fail", and any value not matched above, becomes WORK_ERROR.
                result.setState(WorkStateConsts.WORK_ERROR);
            }
        } catch (Throwable e) {
        	e.printStackTrace();
            LogWrapper.writeSystemLog("error", this.getClass().getName(),
                            "execute", "createResultXML error.", InnerConsts.ERRORCODE_INTERNAL, 0, jobId);
            throw new WorkerException(WorkerExceptionType.BAD_PARAMETER);
        }

        DistributionWorkerUtil.logWrite("DistributionWorker - execute(" + workPath + ")" + "- END("
                        + result.getState() + ")");
        DistributionWorkerUtil.logWrite("/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/_/");
        return result;
    }

    /**
     * プラグイン毎のDH処理
     * 
     * @param workInstruction 制御情報
     * @param workPath ワークパス
     * @param jobId JOB_ID
     * @param jobType リクエストのJOB種別
     * @param processCreationDate ジョブ生成日時
     * @param fdModel FlowData
     * @param dhWorkPlace DHワークパス
     * @param dh DocumentHandler
     * @param pg プラグイン実行Wrapper
     * @return プラグイン実行結果
     * @throws WorkerException
     */
    private List execPlugins(WorkInstruction workInstruction, String workPath,
                    String jobId, String jobType, Calendar processCreationDate, FlowData fdModel,
                    String dhWorkPlace, DocumentHandler dh, PluginWrapper pg) throws WorkerException {

        // 始まりからプラグインまでの順序情報取得
        List blockedList = fdModel.getStartpointData().getNextPluginData();

        // プラグインの実行結果
        List resultArray = new ArrayList();
        // Branches run in the order the start point lists them; each one adds its status to
        // resultArray unless the loop stops early.
        for (int i = 0; i < blockedList.size(); i++) {
            NextPluginData npdmodel = (NextPluginData) blockedList.get(i);
            // By default a branch uses the base workspace and DocumentHandler.
            String execResource = dhWorkPlace;
            DocumentHandler execDh = dh;

            // 前回実行時に保持したワークスペース及びdocXmlのパスを取得
            String workSpace = getWorkPath(npdmodel.getId(), npdmodel.getIndex(), fdModel);
            DistributionWorkerUtil.logWrite("work_space_bak(" + workSpace + ")");
            String docXml = getDocXmlPath(npdmodel.getId(), npdmodel.getIndex(), fdModel);
            DistributionWorkerUtil.logWrite("doc_xml_bak(" + docXml + ")");
            // work_space_bak及びdoc_xml_bakのいずれかが空の場合、クローンから実行
            // それ以外は2回目以降の実行ということで、各パスで実行
            if (workSpace != null && workSpace.length() > 0 && docXml != null
                            && docXml.length() > 0) {
                // When both paths were saved by an earlier run, the branch resumes from its own
                // workspace and saved document.
                DistributionWorkerUtil.logWrite("********** SDH reuse(start) **********");
                execResource = workSpace;
                execDh = DhWrapper.constructDhProcessorByXML(workSpace, docXml);
            } else if (blockedList.size() <= 1) {
                // 分岐数が１なら別ワークスペースは生成しない
            } else {
                // クローンから実行
                DistributionWorkerUtil.logWrite("********** SDH clone(start) **********");
                // With two or more branches, each new branch gets its own workspace and a cloned
                // document, so the branches do not change each other's DH; a single branch runs on
                // the base handler.
                execResource = getDhWorkSpace(workPath);
                execDh = DhWrapper.cloneDocument(dh, execResource, false);
                if (execDh == null) {
                    // A failed clone skips the branch and records a failure, so the overall
                    // state becomes a failure.
                    resultArray.add("fail");
                    continue;
                }
            }
            // execResource is now the saved workspace, a new clone workspace or the base
            // workspace, depending on the case chosen above.
            DistributionWorkerUtil.logWrite("SDH WorkPath(" + execResource + ")");

            // 実行前のdocXmlパスを保持
            String oldXmlPath = DhWrapper.toXml(execDh);

            Subject exexSubject;
            // A fresh Subject is obtained for each branch and logged out after its plugins return.
            exexSubject = AuthenticationWrapper.getSubject(workPath,
                            workInstruction.getSubjectPath());
            // The returned status is compared in execute as success, processing, fail or
            // failNoRetry.
            String reuslt = pg.execPluginManagement(workPath, jobId, jobType,
                            processCreationDate, npdmodel.getId(), npdmodel.getIndex(),
                            execResource, execDh, fdModel, exexSubject);
            AuthenticationWrapper.logout(exexSubject);

            // 失敗時旧XMLの保持
            if (!reuslt.equalsIgnoreCase("success")) {
                // For any status other than success, the workspace and the directory of the XML
                // taken before the run are saved, so the next call takes the reuse path for this
                // plugin.
                setWorkPath(npdmodel.getId(), npdmodel.getIndex(), fdModel, execResource);
                setDocXmlPath(npdmodel.getId(), npdmodel.getIndex(), fdModel, oldXmlPath);
            }
            // A failed status is recorded but does not stop the loop, so later branches still run.
            resultArray.add(reuslt);
            // "processing" stops the loop, so later branches do not run on this call and have no
            // status in the list.
            if (reuslt.equalsIgnoreCase("processing")) {
                // If the plugin is marked to use the DH after processing, the saved XML path is
                // replaced by the document's state after the run, so a rerun resumes from the
                // changed document.
                if (isUseAfterSdh(npdmodel.getId(), npdmodel.getIndex(), fdModel)) {
                    // docXmlを更新
                    String newXmlPath = DhWrapper.toXml(execDh);
                    setDocXmlPath(npdmodel.getId(), npdmodel.getIndex(), fdModel, newXmlPath);
                }
                break;
            }
        }
        return resultArray;
    }

    /**
     * 指定プラグインのworkPathを設定する。
     * 
     * @param pluginID プラグインID
     * @param pluginIndex プラグインIndex
     * @param data FlowData情報
     * @param workPath 遷移先及び自身のworkPath
     */
    private static void setWorkPath(String pluginID, String pluginIndex, FlowData data,
                    String workPath) {

        // The first PluginData whose id and index both match, ignoring letter case, is updated;
        // when none matches, nothing changes.
        List pluginList = data.getPluginData();

        // プラグイン数のループ
        for (int pIndex = 0; pIndex < pluginList.size(); pIndex++) {

            PluginData model = (PluginData) pluginList.get(pIndex);
            if (model.getId().compareToIgnoreCase(pluginID) == 0) {
                if (model.getIndex().compareToIgnoreCase(pluginIndex) == 0) {
                    model.setWorkPath(workPath);
                    break;
                }
            }
        }
    }

    /**
     * 指定プラグインのworkPathを取得する。
     * 
     * @param pluginID プラグインID
     * @param pluginIndex プラグインIndex
     * @param data FlowData情報
     */
    private static String getWorkPath(String pluginID, String pluginIndex, FlowData data) {
        // "" is returned when no plugin matches; a match returns its stored path, which may be
        // null.
        String result = "";
        List pluginList = data.getPluginData();

        // プラグイン数のループ
        for (int pIndex = 0; pIndex < pluginList.size(); pIndex++) {

            PluginData model = (PluginData) pluginList.get(pIndex);
            if (model.getId().compareToIgnoreCase(pluginID) == 0) {
                if (model.getIndex().compareToIgnoreCase(pluginIndex) == 0) {
                    result = model.getWorkPath();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 指定プラグインのdocXmlPathを設定する。
     * 
     * @param pluginID プラグインID
     * @param pluginIndex プラグインIndex
     * @param data FlowData情報
     * @param docXmlPath docXmlのパス
     */
    private static void setDocXmlPath(String pluginID, String pluginIndex, FlowData data,
                    String docXmlPath) {

        List pluginList = data.getPluginData();

        // プラグイン数のループ
        for (int pIndex = 0; pIndex < pluginList.size(); pIndex++) {

            PluginData model = (PluginData) pluginList.get(pIndex);
            if (model.getId().compareToIgnoreCase(pluginID) == 0) {
                if (model.getIndex().compareToIgnoreCase(pluginIndex) == 0) {
                    // Only the directory part is stored: FilenameUtils.getFullPath turns
                    // "/w/b/doc.xml" into "/w/b/", keeping the trailing separator.
                    model.setDocXmlPath(FilenameUtils.getFullPath(docXmlPath));
                    break;
                }
            }
        }
    }

    /**
     * 指定プラグインのdocXmlPathを取得する。
     * 
     * @param pluginID プラグインID
     * @param pluginIndex プラグインIndex
     * @param data FlowData情報
     */
    private static String getDocXmlPath(String pluginID, String pluginIndex, FlowData data) {
        // "" is returned when no plugin matches; a match returns the stored directory, which may
        // be null.
        String result = "";
        List pluginList = data.getPluginData();

        // プラグイン数のループ
        for (int pIndex = 0; pIndex < pluginList.size(); pIndex++) {

            PluginData model = (PluginData) pluginList.get(pIndex);
            if (model.getId().compareToIgnoreCase(pluginID) == 0) {
                if (model.getIndex().compareToIgnoreCase(pluginIndex) == 0) {
                    result = model.getDocXmlPath();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 指定プラグインのisUseAfterSDHを取得する。
     * 
     * @param pluginID プラグインID
     * @param pluginIndex プラグインIndex
     * @param data FlowData情報
     */
    private static boolean isUseAfterSdh(String pluginID, String pluginIndex, FlowData data) {

        // false is returned when no plugin matches the id and index.
        boolean result = false;
        List pluginList = data.getPluginData();

        // プラグイン数のループ
        for (int pIndex = 0; pIndex < pluginList.size(); pIndex++) {

            PluginData model = (PluginData) pluginList.get(pIndex);
            if (model.getId().compareToIgnoreCase(pluginID) == 0) {
                if (model.getIndex().compareToIgnoreCase(pluginIndex) == 0) {
                    result = model.getIsUseAfterSDH();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * ワークパスフラグ設定
     * 
     * @param workPathRemove ワークパスフラグ
     */
    public void setbWorkPathRemove(boolean workPathRemove) {
        // Setting false keeps the job workspace even after a successful job.
        this.workPathRemove = workPathRemove;
    }

    /**
     * Flow開始イベント送信
     * 
     * @param workInstruction 制御情報
     * @param workPath ワークパス
     * @param jobId JOBID
     * @param dh DocumentHandler
     * @param fdModel FlowData
     * @return Flow制御開始イベントの送信結果
     */
    private Map execEventBefore(WorkInstruction workInstruction, String workPath, String jobId,
                    DocumentHandler dh, FlowData fdModel) {
        // Because the catch below swallows every Throwable, a failure to get the Subject or to
        // send the event returns this empty map.
        Map result = Collections.EMPTY_MAP;
        try {

            // イベントプラグイン呼び出し
            Subject eventSubject;
            eventSubject = AuthenticationWrapper.getSubject(workPath,
                            workInstruction.getSubjectPath());
            try {

                EventWrapper ew = new EventWrapper(eventPluginManagement);
                // The returned map carries the start event's "status", which execute compares with
                // "stop"; no end result is passed yet, so the last argument is empty.
                result = ew.execEventManagement(EventID.JOB_FLOW_BEFORE, eventSubject, jobId,
                                "", "-1", dh, null, fdModel, null, "");
            } finally {
                AuthenticationWrapper.logout(eventSubject);
            }

        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * DocumentHandler制御領域のパス取得。
     * 
     * @param workPath ワークパス
     * @return 返却値 文字列
     */
    private String getDhWorkSpace(String workPath) {
        // The path comes from the work path and the global configuration.
        return DistributionWorkerUtil.getDhWorkSpace(workPath, globalConfiguration);
    }
}
