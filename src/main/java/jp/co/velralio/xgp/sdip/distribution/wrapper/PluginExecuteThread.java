/*
 * Runs a single output or filter plugin on its own thread and keeps the outcome for the thread
 * that started it. The starter builds it with both plugin managers, a map of running threads, the
 * plugin type and ID, the document, its parameters and a subject. It then starts the thread and
 * later reads the outcome through the getters. run records the ProcessResult, sets the responded
 * flag and removes itself from the map on success, or stores the PluginManagerException on
 * failure. The getters only reflect an outcome after run has finished.
 */
package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.filter.FilterPluginManagement;
import jp.co.velralio.xgp.sdip.plugin.manager.output.OutputPluginManagement;

/**
 * プラグイン実行スレッドクラス
 * 
 */
public class PluginExecuteThread extends Thread {

    /** Pluginのtypeを出力示すパラメータ */
    public static final String PLUGIN_TYPE_OUTPUT = "output";
    /** Pluginのtypeをフィルタを示すパラメータ */
    public static final String PLUGIN_TYPE_FILTER = "filter";

    /** 出力プラグインの管理クラス */
    private final OutputPluginManagement outputPluginManagement;
    /** フィルタプラグインの管理クラス */
    private final FilterPluginManagement filterPluginManagement;
    /** プラグイン実行スレッド */
    private final Map runningThreads;
    /** プラグインのtype */
    private final String pluginType;
    /** プラグインID */
    private final String pluginId;
    /** ドキュメントハンドラ */
    private final DocumentHandler documentHandler;
    /** プラグイン パラメータ */
    private final Map props;
    /** サブジェクト */
    private final Subject subject;

    /** プラグイン実行結果 */
    private ProcessResult pluginResult = null;

    /** プラグイン管理例外 */
    private PluginManagerException exception = null;

    /** プラグイン実行状態管理 */
    private boolean responded = false;

    /** コンストラクタです */
    public PluginExecuteThread(final OutputPluginManagement outputPluginManagement,
            final FilterPluginManagement filterPluginManagement,
            final Map runningThreads, final String pluginType,
            final String pluginId, final DocumentHandler documentHandler,
            final Map props, final Subject subject) {
        // runningThreads is the caller's map, not a copy; run removes the entry keyed by this
        // thread once the plugin returns.
        this.outputPluginManagement = outputPluginManagement;
        this.filterPluginManagement = filterPluginManagement;
        this.runningThreads = runningThreads;
        this.pluginType = pluginType;
        this.pluginId = pluginId;
        this.documentHandler = documentHandler;
        this.props = props;
        this.subject = subject;
    }

    /**
     * 自スレッドの実行処理です。
     * 
     * Threadクラスのrun()処理をオーバーライドします。
     * 
     * @throws なし
     */
    public void run() {
        try {
            DistributionWorkerUtil
                    .logWrite_TimeInMillis("thread execute - before");
            // 出力プラグインの実行
            if (PLUGIN_TYPE_OUTPUT.equals(this.pluginType)) {
                // A fresh empty map is passed on every execution, alongside the stored props.
                this.pluginResult = this.outputPluginManagement.execute(
                        this.pluginId, this.documentHandler, this.props,
                        new HashMap(), this.subject, 0);
                // フィルタプラグインの実行
            } else if (PLUGIN_TYPE_FILTER.equals(this.pluginType)) {
                this.pluginResult = this.filterPluginManagement.execute(
                        this.pluginId, this.documentHandler, this.props,
                        new HashMap(), this.subject, 0);
            }
            // Also set when pluginType is neither "output" nor "filter"; in that case no plugin
            // runs and pluginResult stays null.
            this.responded = true;
            // threadをリストから削除
            this.runningThreads.remove(this);
            DistributionWorkerUtil
                    .logWrite_TimeInMillis("thread execute - after");
            
        } catch (PluginManagerException e) {
            DistributionWorkerUtil.logWrite("FlowController PluginManagerException");
            // On failure, responded stays false and the thread stays in runningThreads, so callers
            // must check getPluginManagerException to tell a failure from an unfinished run. Other
            // exceptions are not caught and set neither field.
            this.exception = e;
        }
    }

    /**
     * プラグインの処理結果を取得します。<br>
     * 
     * @return プラグインの処理結果
     * 
     */
    public ProcessResult getPluginResult() {

        // Null until execute has returned, and it stays null after a failed execution.
        return this.pluginResult;
    }

    /**
     * プラグインのパラメータを取得します。<br>
     * 
     * @return プラグインのパラメータlist
     * 
     */
    @SuppressWarnings("unchecked")
    public Map getProps() {

        // The same map the constructor received.
        return this.props;
    }

    /**
     * プラグインのドキュメントハンドラを取得します。<br>
     * 
     * @return プラグインのドキュメントハンドラ
     * 
     */
    public DocumentHandler getDHDocument() {

        return this.documentHandler;
    }

    /**
     * プラグイン管理例外を取得します。<br>
     * 
     * @return プラグイン管理例外
     * 
     * @throws なし
     */
    public PluginManagerException getPluginManagerException() {
        return this.exception;
    }

    /**
     * プラグイン実行状態を取得します。<br>
     * 
     * @return プラグイン実行状態（true=プラグインの応答あり）
     * 
     * @throws なし
     */
    public boolean isPluginResponce() {
        // True only after a run that did not throw PluginManagerException.
        return this.responded;
    }
}
