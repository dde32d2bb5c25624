package jp.co.velralio.xgp.common.plugin.manager.event;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

/**
 * イベントプラグインマネージャーの機能を提供します。
 */
public interface EventPluginManagement {
    /**
     * イベントプラグインの一覧を取得します。
     * 
     * @return イベントプラグインID、属性名、属性値を含むマップ。
     * @throws EventPluginManagerException イベントプラグインの一覧取得処理で、バグ等の予測不能なエラーが発生した場合。
     */
    public Map enumeratePlugins() throws EventPluginManagerException;

    /**
     * 属性の値を取得します。
     * 
     * @param pluginId イベントプラグインのID。
     * @param attributeName 属性名。
     * @return 属性値を含むマップ。
     * @throws EventPluginManagerException イベントプラグイン属性取得処理で、バグ等の予測不能なエラーが発生した場合。
     */
    public Map getPluginAttribute(String pluginId, String attributeName) throws EventPluginManagerException;

    /**
     * イベントプラグインが動作状態であるかどうかを返します。
     * 
     * @param pluginId イベントプラグインのID。
     * @return イベントプラグインの動作状態。
     * @throws EventPluginManagerException NotFoundExceptionなどのイベントプラグインマネージャーのエラーが発生した場合。
     */
    public boolean isActivePlugin(String pluginId) throws EventPluginManagerException;

    /**
     * イベントプラグインを動作状態に設定します。
     * 
     * @param pluginId イベントプラグインのID。
     * @param isActive イベントプラグインの動作状態。
     * @throws EventPluginManagerException NotFoundExceptionなどのイベントプラグインマネージャーのエラーが発生した場合。
     */
    public void setActivePlugin(String pluginId, boolean isActive) throws EventPluginManagerException;

    /**
     * イベントの通知が必要かどうかを返します。
     * 
     * @param event イベントの種類。
     * @exception EventPluginManagerException NotFoundExceptionなどのイベントプラグインマネージャーのエラーが発生した場合。
     * @return イベントの通知が必要な場合true
     */
    public boolean isRequired(int event) throws EventPluginManagerException;

    /**
     * 通知が必要なイベントの一覧を取得します。
     * 
     * @return イベントの配列。
     * @throws EventPluginManagerException システムエラー等のイベントプラグインマネージャー内部のエラーが発生した場合。
     */
    public int[] getRequired() throws EventPluginManagerException;

    /**
     * 発生したイベントをイベントを要求したイベントプラグインに通知します。
     * 
     * @param event イベントの種類。
     * @param sessions イベントプラグインが使用するセッション。
     * @param caller_info 呼び出し元の情報。
     * @param jobId ジョブID。
     * @return イベントプラグインが出力したアトリビュート。
     * @throws EventPluginManagerException ユーザ認証失敗などのイベントプラグインマネージャーのエラーが発生した場合。
     */
    public Map notify(int event, Subject sessions, Map caller_info, String jobId) throws EventPluginManagerException;

    /**
     * イベントプラグイン実行セッションを更新します。
     * 
     * @throws EventPluginManagerException セッション更新時のエラー。
     */
    public void updateSession() throws EventPluginManagerException;

    /**
     * イベントプラグインから画面情報を取得します。
     * 
     * @param pluginId イベントプラグインのID。
     * @param state 状態。
     * @param locale ロケール。
     * @param event イベント。
     * @param attributes プラグインアトリビュート。
     * @param displayInfo 画面情報。
     * @param params パラメータ。
     * @param sessions イベントプラグインが使用するセッション。
     * @param jobId ジョブID。
     * @return UI情報。
     * @throws EventPluginManagerException イベントプラグインの実行に失敗した場合。
     */
    public UIData getUI(String pluginId, String state, String locale, String event, Map attributes, Map displayInfo,
            Map params, Subject sessions, String jobId) throws EventPluginManagerException;

    /**
     * イベントプラグインを実行します。
     * 
     * @param pluginId イベントプラグインのID。
     * @param state 状態。
     * @param locale ロケール。
     * @param event イベント。
     * @param attributes プラグインアトリビュート。
     * @param displayInfo 画面情報。
     * @param params パラメータ。
     * @param sessions イベントプラグインが使用するセッション。
     * @param jobId ジョブID。
     * @return 実行結果。
     * @throws EventPluginManagerException イベントプラグインの実行に失敗した場合。
     */
    public EventResult uiEvent(String pluginId, String state, String locale, String event, Map attributes,
            Map displayInfo, Map params, Subject sessions, String jobId) throws EventPluginManagerException;

}
