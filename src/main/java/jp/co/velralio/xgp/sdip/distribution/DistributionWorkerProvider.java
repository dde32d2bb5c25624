/*
 * Supplies the single distribution worker to callers of the WorkerProvider contract. The plugin
 * managers and the configuration are injected through setters, and a "START_SERVICE" message
 * creates one DistributionWorker from them. Both getWorkerInstance methods return that same
 * instance, and they return null before it exists. setWorker can supply a worker directly, and
 * that worker is then kept.
 */
package jp.co.velralio.xgp.sdip.distribution;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;
import jp.co.velralio.xgp.common.plugin.manager.event.EventPluginManagement;
import jp.co.velralio.xgp.common.worker.Worker;
import jp.co.velralio.xgp.common.worker.WorkerProvider;
import jp.co.velralio.xgp.sdip.plugin.manager.filter.FilterPluginManagement;
import jp.co.velralio.xgp.sdip.plugin.manager.output.OutputPluginManagement;

/**
 * 配信制御が統括処理を提供するクラス。<BR>
 * 
 */

public class DistributionWorkerProvider implements MessageReceiver, WorkerProvider {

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
     * DistributionWorker
     */
    private Worker worker = null;

    /**
     * コンストラクタ
     */
    public DistributionWorkerProvider() {
        // Fields remain null until the setters or START_SERVICE fill them.
        super();
    }

    /**
     * {@inheritDoc}
     * <P>
     * DistributionWorkerProviderの指示で処理を実行するためのDistributionWorkerを返す。
     * </P>
     */
    public Worker getWorkerInstance() {
        // Returns null until START_SERVICE has been received or setWorker has been called.
        return worker;
    }

    /**
     * ワーカー名に関わらず、DistributionWorkerを返す。
     */
    public Worker getWorkerInstance(String workerName) {

        // The name is ignored, so every name, including null, gets the same instance.
        return this.getWorkerInstance();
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
     * DistributionWorkerProviderにより、必要なオブジェクトがDistributionWorker<br>
     * に渡され、配信処理を実現するワーカーのインスタンスが生成される。
     * </P>
     * 
     * @param msgBody メッセージボディ
     */
    public void recvMessage(String msgBody) {

        // 起動された際に、DistributionWorkerのインスタンス生成
        if (msgBody.equalsIgnoreCase("START_SERVICE")) {
            // Creation happens once, on the first START_SERVICE matched in any letter case; later
            // messages leave the existing worker untouched.
            if (worker == null) {
                // The worker takes the field values present at this moment, so a setter not yet
                // called passes null, and later setters have no effect on it.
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
        // A worker set before START_SERVICE prevents a new one from being created; one set
        // afterwards replaces it.
        this.worker = worker;
    }

}
