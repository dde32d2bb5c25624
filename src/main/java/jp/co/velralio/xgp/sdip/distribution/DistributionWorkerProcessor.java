/*
 * Adapts the distribution worker to the WorkerProcessor contract. The plugin managers and the
 * configuration are injected through setters, a "START_SERVICE" message creates one
 * DistributionWorker from whatever has been injected so far, and execute forwards each instruction
 * to that worker. A worker passed through setWorker is used as is and is not replaced by
 * START_SERVICE.
 */
package jp.co.velralio.xgp.sdip.distribution;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.worker.WorkInstruction;
import jp.co.velralio.xgp.common.worker.WorkState;
import jp.co.velralio.xgp.common.worker.Worker;
import jp.co.velralio.xgp.common.worker.WorkerException;
import jp.co.velralio.xgp.common.worker.WorkerProcessor;
import jp.co.velralio.xgp.sdip.plugin.manager.filter.FilterPluginManagement;
import jp.co.velralio.xgp.sdip.plugin.manager.output.OutputPluginManagement;

/**
 * 配信制御が統括処理を提供するクラス。<BR>
 * JOBを受け取り、ワーカーで配信成功、失敗の処理を行う。
 * 
 */

public class DistributionWorkerProcessor implements MessageReceiver, WorkerProcessor {

    /**
     * Outputプラグイン管理
     */
    private OutputPluginManagement outPlgMgr = null;

    /**
     * Filterプラグイン管理
     */
    private FilterPluginManagement filterPlgMgr = null;

    /**
     * Eventプラグイン管理
     */
    private EventPluginManagement eventPlgMgr = null;

    /**
     * コンフィグファイルの状態を管理するクラス
     */
    private GlobalConfiguration globalConfig = null;

    /**
     * 配信処理を実現するワーカー
     */
    private Worker worker = null;

    /**
     * コンストラクタ。
     */

    public DistributionWorkerProcessor() {
        // All fields stay null until the setters or START_SERVICE fill them.
        super();
    }

    /**
     * ワーカーに処理を委譲する。 <br>
     * 
     * @param workInstruction 制御情報
     * @return ワーカーの処理結果を表すWorkState
     */

    public WorkState execute(WorkInstruction workInstruction) throws WorkerException {
        // A worker must already be set or created by START_SERVICE; this class adds no handling of
        // its own around the call.
        return worker.execute(workInstruction);
    }

    /**
     * MessageBusの設定。何も行わない。 <br>
     * 
     * @param sender MessageBus
     */

    public void setMessageBus(MessageSender sender) {
    }

    /**
     * {@inheritDoc}
     * <P>
     * アクティベートされた際に、依存関係を注入された各オブジェクトを使用して、<br>
     * DistributionWorkerProcessorにより、必要なオブジェクトがDistributionWorker<br>
     * に渡され、配信処理を実現するワーカーのインスタンスが生成される。
     * </P>
     * 
     * @param msgBody メッセージボディ
     */
    public void recvMessage(String msgBody) {

        // 起動された際に、DistributionWorkerのインスタンス生成
        if (msgBody.equalsIgnoreCase("START_SERVICE")) {
            // The worker is created only once, on the first START_SERVICE matched in any letter
            // case; other messages and later START_SERVICE messages do nothing.
            if (worker == null) {
                // The managers are passed at this point, so setters called after creation do not
                // reach the worker, and any setter not yet called passes null.
                worker = new DistributionWorker(outPlgMgr, filterPlgMgr, eventPlgMgr, globalConfig);
            }
        }
    }

    /**
     * Outputプラグイン管理クラスの設定
     * 
     * @param outPlgMgr Outputプラグイン管理クラス
     */
    public void setOutPlgMgr(OutputPluginManagement outPlgMgr) {
        // Must be called before START_SERVICE for the worker to receive it.
        this.outPlgMgr = outPlgMgr;
    }

    /**
     * Filterプラグイン管理クラスの設定
     * 
     * @param filterPlgMgr Filterプラグイン管理クラス
     */
    public void setFilterPlgMgr(FilterPluginManagement filterPlgMgr) {
        this.filterPlgMgr = filterPlgMgr;
    }

    /**
     * Eventプラグイン管理クラスの設定
     * 
     * @param eventPlgMgr Eventプラグイン管理クラス
     */
    public void setEventPlgMgr(EventPluginManagement eventPlgMgr) {
        this.eventPlgMgr = eventPlgMgr;
    }

    /**
     * 各種設定情報管理クラスの設定
     * 
     * @param globalConfig 各種設定情報管理クラス
     */
    public void setGlobalConfig(GlobalConfiguration globalConfig) {
        // Like the other setters, this takes effect only for a worker created afterwards.
        this.globalConfig = globalConfig;
    }

    /**
     * 配信処理ワーカーの設定
     * 
     * @param worker 配信処理ワーカー
     */
    public void setWorker(Worker worker) {
        // A worker set here, or one set before START_SERVICE, takes the place of the one
        // START_SERVICE would create.
        this.worker = worker;
    }

}
