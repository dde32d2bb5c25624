/*
 * Reads the flow-setting XML stored under a distribution-setting Project and answers which plugins
 * start a flow and which plugins run after a given one. initialize looks up the Item by ID, opens
 * its FlowSetting.xml stream and wraps it in a FlowXmlGetter. The query methods delegate to that
 * getter and fail with NOT_READY until it exists. The stream and the getter are instance state
 * that stay open between calls and are released together by terminate; initialize also calls
 * terminate first, so a second initialize discards the previous flow. Failures from lower layers
 * are logged and rethrown as PluginException, with a type chosen from the cause.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlException;
import jp.co.velralio.xgp.sdip.accessor.FlowXmlGetter;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.distsetting.Project;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

/**
 * データの受け渡しフローファイルより次のプラグインの id 一覧などを取得するクラス。
 * 本クラスは以下のように使用する。
 * <p>
 * DeliveryFlow dFlow = new DeliveryFlow();
 * try {
 * // id は「配布フロー設定参照ID」となる。
 * dFlow.initialize(id);
 *  dFlow.getStartPluginList();
 *  dFlow.getNextPluginList(id, index);
 * } catch (PluginException e) {
 * } finally {
 * dFlow.terminate();
 * }
 * </p>
 * 
 */
public class DeliveryFlow {
    /**
     * フローXML取得クラス
     */
    private FlowXmlGetter flowXmlGetter = null;

    /**
     * Open stream of the flow file, kept open while flowXmlGetter uses it and closed in terminate.
     */
    private InputStream _inputStream = null;

    /**
     * ソース名
     */
    private static final String SOURCE_NAME = "DeliveryFlow.java";

    /**
     * フローファイル名
     */
    private static final String FILE_NAME_FLOW_SETTING_XML = "FlowSetting.xml";

    /**
     * プラグイン要素の属性値：id
     */
    private static final String XML_ATTRIBUTE_PLUGIN_ID = "id";

    /**
     * プラグイン要素の属性値：index
     */
    private static final String XML_ATTRIBUTE_PLUGIN_INDEX = "index";

    /**
     * 初期化を行う。このメソッド以外の呼び出しは、この初期化のコールがされている前提となる。
     * 
     * @param id
     *            配布フロー設定参照ID
     * @throws PluginException
     *             引数がnullの場合、またはフローファイルの取得に失敗した場合
     */
    public void initialize(String id) throws PluginException {
        // The DistSetting is obtained before _initialize runs, so a missing manager or setting
        // fails with FATAL_ERROR before the id is checked.
        _initialize(id, getDistSettingInstance());
    }

    /**
     * 初期化を行う。このメソッド以外の呼び出しは、この初期化のコールがされている前提となる。
     * 
     * @param id
     *            配布フロー設定参照id
     * @param distSetting
     *            DistSetting
     * @throws PluginException
     *             引数がnullの場合、またはフローファイルの取得に失敗した場合
     */
    private void _initialize(String id, DistSetting distSetting)
            throws PluginException {
        // IDチェック
        if (id == null) {
            // A null id is rejected before terminate is called, so state from an earlier
            // successful initialize survives this failure.
            _writeDebug("initialize", "The argument is null.");
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }
        // 初期状態に戻す
        terminate();

        // フローファイルのインプットストリームを取得する
        _inputStream = getInputStream(id, FILE_NAME_FLOW_SETTING_XML,
                distSetting);

        // フローファイルをもとに FlowXmlGetter を生成する
        flowXmlGetter = new FlowXmlGetter(_inputStream);
    }

    /**
     * クローズ処理を行う。本クラスの全ての処理後、必ずこのメソッドをコールすること。
     */
    public void terminate() {
        // クローズ処理
        if (flowXmlGetter != null) {
            // The getter is destroyed before its underlying stream is closed, and both fields are
            // reset to null so the query methods report NOT_READY afterwards.
            flowXmlGetter.destroy();
            flowXmlGetter = null;
        }

        if (_inputStream != null) {
            try {
                _inputStream.close();
            } catch (IOException e) {
                // ストリームのクローズエラーは無視する
            } finally {
                // The field is cleared even when close fails, so a repeated terminate does
                // nothing.
                _inputStream = null;
            }
        }
    }

    /**
     * 初回に実行するべきプラグインの id 一覧を取得する。
     * 
     * @return 実行するべきプラグインの id 一覧
     * @throws PluginException
     *             初期化されていない場合 or 呼び出し時にエラーが発生した場合
     */
    public List getStartPluginList() throws PluginException {
        // フローXML取得クラスが初期化されていない場合は例外を送出する
        if (flowXmlGetter == null) {
            // Reached by calls made before a successful initialize, or after terminate.
            _writeDebug("getStartPluginList",
                    "Initialization has not been done.");
            throw new PluginException(ExceptionType.NOT_READY);
        }

        // 結果格納リスト
        List resultList = null;

        try {
            // 実際の処理は FlowXmlGetter(共通)の getStartpointPluginIdList メソッドに委譲
            resultList = flowXmlGetter.getStartpointPluginIdList();
        } catch (FlowXmlException e) {
            _writeDebug("getStartPluginList",
                    "getStartpointPluginIdList has thrown FlowXmlException.");
            // A FlowXmlException of any type becomes UNEXPECTED_EXCEPTION; on success, the
            // getter's list is returned as it is.
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // 結果を返す
        return resultList;
    }

    /**
     * プラグインの id と index が一致するプラグインの次に実行するべきプラグインの id 一覧を取得する。
     * 
     * @param id
     *            実行終了したプラグインの id
     * @param index
     *            実行終了したプラグインの index
     * @return 実行するべきプラグインの id 一覧
     * @throws PluginException
     *             初期化されていない場合 or 呼び出し時にエラーが発生した場合
     */
    public List getNextPluginList(String id, String index)
            throws PluginException {
        // フローXML取得クラスが初期化されていない場合は例外を送出する
        if (flowXmlGetter == null) {
            _writeDebug("getNextPluginList",
                    "Initialization has not been done.");
            throw new PluginException(ExceptionType.NOT_READY);
        }

        // 入力パラメータのプラグイン情報を生成する
        Map inputPlugin = new HashMap();
        // The lookup key is a map keyed by the XML attribute names "id" and "index"; null values
        // are passed along unchecked.
        inputPlugin.put(XML_ATTRIBUTE_PLUGIN_ID, id);
        inputPlugin.put(XML_ATTRIBUTE_PLUGIN_INDEX, index);

        // 結果格納リスト
        List resultList = null;

        try {
            // 実際の処理は FlowXmlGetter(共通)の getNextPluginList メソッドに委譲
            resultList = flowXmlGetter.getNextPluginList(inputPlugin);
        } catch (FlowXmlException e) {
            // Both branches throw UNEXPECTED_EXCEPTION; TYPE_PLUGIN_NOT_FOUND differs only in the
            // debug message it logs.
            if (e.getType() != FlowXmlException.TYPE_PLUGIN_NOT_FOUND) {
                // その他の例外の場合
                _writeDebug("getNextPluginList",
                        "getNextPluginList has thrown FlowXmlException.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            } else {
                // 見つからなかったパターンの場合
                _writeDebug(
                        "getNextPluginList",
                        "getNextPluginList has thrown FlowXmlException TYPE_PLUGIN_NOT_FOUND.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        }

        // 結果を返す
        return resultList;
    }

    /**
     * フローファイルのインプットストリームを取得する。
     * 
     * @param id
     *            DistSettingの検索に使用するキー
     * @param fileName
     *            ファイル名
     * @param distSetting
     *            参照先の DistSetting
     * @return フローファイルのインプットストリーム
     * @throws PluginException
     *             指定したキーに該当するItemまたはファイルが取得できなかった場合
     */
    private InputStream getInputStream(String id, String fileName,
            DistSetting distSetting) throws PluginException {

        Item item = null;

        // The Item is cast to Project, so an Item of any other type ends in ClassCastException
        // rather than PluginException.
        try {
            // Itemを取得する。
            item = (Project) distSetting.getItem(id);
        } catch (DistSettingException e) {
            // ITEM_NOT_EXIST is treated as a bad id and mapped to INVALID_PARAMETER; every other
            // lookup failure becomes UNEXPECTED_EXCEPTION.
            if (e.getType().equals(DistSettingExceptionType.ITEM_NOT_EXIST)) {
                _writeDebug("getInputStream",
                        "getItem has thrown DistSettingException ITEM_NOT_EXIST.");
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            } else {
                _writeDebug("getInputStream",
                        "getItem has thrown DistSettingException.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        }
        try {
            // Itemからインプットストリームを取得する
            return item.getFileStream(fileName);
        } catch (DistSettingException e) {
            // In the same way, PARAMETER_ERROR from getFileStream maps to INVALID_PARAMETER and
            // every other failure to UNEXPECTED_EXCEPTION.
            if (e.getType().equals(DistSettingExceptionType.PARAMETER_ERROR)) {
                _writeDebug("getInputStream",
                        "getFileStream has thrown DistSettingException PARAMETER_ERROR.");
                throw new PluginException(ExceptionType.INVALID_PARAMETER);
            } else {
                _writeDebug("getInputStream",
                        "getFileStream has thrown DistSettingException.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
        }
    }

    /**
     * DistSettingManagerよりDistSettingのインスタンスを生成して返す。
     * 
     * @return DistSettingのインスタンス。
     * @throws PluginException
     *             DistSettingManagerまたはDistSettingが取得できなかった場合。
     */
    private DistSetting getDistSettingInstance() throws PluginException {
        // DistSettingManagerのインスタンスを取得する。
        DistSettingManager distSettingManager = (DistSettingManager) InstanceProvider
                .getInstance("DistSettingManager");
        // A missing manager or setting is logged at error level, not debug, and raised as
        // FATAL_ERROR.
        if (distSettingManager == null) {
            _writeError("getDistSettingInstance",
                    "Failed to get DistSettingManager.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }

        // DistSettingのインスタンスを生成する。
        DistSetting distSettingInstance = distSettingManager.createDistSetting();
        if (distSettingInstance == null) {
            _writeError("getDistSettingInstance",
                    "Failed to get DistSetting.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }
        return distSettingInstance;
    }

    /**
     * デバッグ出力を行う。
     * 
     * @param methodName
     *            呼び出し元となるメソッド名
     * @param message
     *            デバッグメッセージ本文
     */
    private void _writeDebug(String methodName, String message) {
        // Each log entry carries this class's source name and the calling method's name; the other
        // arguments are fixed as empty strings and 0.
        SystemLog.writeDebug("", "", SOURCE_NAME, methodName, 0, message);
    }

    /**
     * エラー出力を行う。
     * 
     * @param methodName
     *            呼び出し元となるメソッド名
     * @param message
     *            エラーログメッセージ本文
     */
    private void _writeError(String methodName, String message) {
        SystemLog.writeError("", "", SOURCE_NAME, methodName, 0, message);
    }
}
