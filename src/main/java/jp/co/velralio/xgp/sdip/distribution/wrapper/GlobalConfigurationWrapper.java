/*
 * Reads distribution-worker and flow-controller settings from a GlobalConfiguration and
 * substitutes fixed defaults when a key is unset. Each getter reads its key on every call, and
 * nothing is cached here. getWorkSpace builds on getWorkSpaceTop. getGlobalParameterList pairs id
 * entries with key entries that share the same final segment.
 */
package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;

/**
 * グローバル設定情報の機能を提供するクラスです。
 */
public class GlobalConfigurationWrapper {

    private final GlobalConfiguration configuration;

    /**
     * コンストラクタです。
     * 
     * @param configuration
     *            グローバル設定情報を取得するためのインスタンス
     */
    public GlobalConfigurationWrapper(final GlobalConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * ワークスペースの先頭情報を取得します。<br>
     * <br>
     * 処理概要<br>
     * ・ワークスペースの先頭情報を取得する。 なければ、デフォルト値を設定する。<br>
     * 
     * @return ワークスペースの先頭情報
     * 
     * @throws なし
     */
    public String getWorkSpaceTop() {
        // ワークスペースの先頭情報
        String workSpaceTop = this.configuration.getString(
                "DistributionWorker.work_space_top",
                "dh");

        // ワークスペースの先頭情報
        // なければ、デフォルト値を設定する。
        if (workSpaceTop == null) {
            // Covers a getString that returns null despite the default argument; either way an
            // unset key yields "dh".
            workSpaceTop = "dh";
        }
        return workSpaceTop;
    }

    /**
     * ワークスペースを取得します。<br>
     * <br>
     * 処理概要<br>
     * ・ワークスペースを取得する。 なければ、デフォルト値を設定する。<br>
     * 
     * @return ワークスペース
     * 
     * @throws なし
     */
    public String getWorkSpace() {
        // ワークスペースの取得
        String workSpace = this.configuration.getString(
                "DistributionWorker.work_space",
                "/test");

        // ワークスペース
        // なければ、デフォルト値を設定する。
        if (workSpace == null) {
            workSpace = "/test";
        }
        // The two parts are concatenated with no separator added, so with both defaults the result
        // is "dh" + "/test" = "dh/test".
        return getWorkSpaceTop() + workSpace;
    }

    /**
     * ワークタイムアウトを取得します。<br>
     * <br>
     * 処理概要<br>
     * ・ワークタイムアウトを取得する。<br>
     * 
     * @return ワークタイムアウト
     * 
     * @throws なし
     */
    public long getWorkTimeOut() {
        // ワークタイムアウト
        // なければ、デフォルト値を設定する。
        return this.configuration.getLong(
                "DistributionWorker.work_timeout", -1L);
    }

    /**
     * グローバルパラメータを取得します。<br>
     * 
     * @return グローバルパラメータのリスト
     */
    public Map getGlobalParameterList() {
        // グローバルパラメータのキーとvalueのMapを生成
        Map globalParameterList = new HashMap();

        // グローバルパラメータリストを取得
        String[] keys = this.configuration.getKeys("global-parameter.id");

        // Each id entry gives one parameter name, and its values are read from the key entry with
        // the same suffix. For example, the id key "global-parameter.id.1" gives the suffix ".1"
        // (the dot is kept) and the value key "global-parameter.key.1".
        if (keys != null) {
            for (int i = 0; keys.length > i; i++) {

                // グローバルパラメータ（キー）の取得
                String key = this.configuration.getString(keys[i]);

                // キー値取得用項目の生成
                String configKey = "global-parameter.key" + keys[i].substring(keys[i].lastIndexOf("."));
                // キーに対するvalue値を格納するリストを生成
                List valueList = new ArrayList();

                // キーに対するvalue値を取得
                String[] values = this.configuration.getStringArray(configKey);
                // A parameter with no values still gets an entry mapped to an empty list. If two
                // id entries hold the same name, the HashMap keeps only the list read last.
                if (values != null) {
                    for (int j = 0; values.length > j; j++) {
                        // 取得できたvalue値をリストに追加
                        valueList.add(values[j]);
                    }
                }
                // キーとvalueをmapに追加
                globalParameterList.put(key, valueList);
            }
        }

        // Empty, never null, when no id keys are configured.
        return globalParameterList;
    }

    /**
     * flow-controller.execution.time-out.autoを取得します。<br>
     * <br>
     * 処理概要<br>
     * ・flow-controller.execution.time-out.autoを取得する。
     * なければ、デフォルト値を設定する。<br>
     * 
     * @return flow-controller.execution.time-out.autoの値
     * 
     * @throws なし
     */
    public boolean isExecutionTimeoutAuto() {
        // Default値を設定
        boolean defaultValue = false;
        // flow-controller.execution.time-out.autoを取得する。
        try {
            // A configured value that getBoolean rejects with IllegalArgumentException falls back
            // to false, the same as an unset key.
            defaultValue = this.configuration.getBoolean(
                    "flow-controller.execution.time-out.auto",
                    defaultValue);
        } catch (IllegalArgumentException iAE) {
            defaultValue = false;
        }

        return defaultValue;
    }

    /**
     * flow-controller.execution.time-out.minuteを取得します。<br>
     * <br>
     * 処理概要<br>
     * ・flow-controller.execution.time-out.minuteを取得する。
     * なければ、デフォルト値を設定する。<br>
     * 
     * @return flow-controller.execution.time-out.minuteの値
     * 
     * @throws なし
     */
    public long getExecutionTimeoutMinute() {
        // Default値を設定
        long defaultValue = 30L;
        // flow-controller.execution.time-out.minuteを取得する。
        try {
            defaultValue = this.configuration.getLong(
                    "flow-controller.execution.time-out.minute",
                    defaultValue);
        } catch (IllegalArgumentException iAE) {
            // Same fallback as the unset case: 30 minutes.
            defaultValue = 30L;
        }

        return defaultValue;
    }

    /**
     * flow-controller.execution.thread.max-countを取得します。<br>
     * 
     * @return flow-controller.execution.thread.max-countの値
     * 
     * @throws なし
     */
    public long getExecutionThreadMaxCount() {
        // Default値を設定
        long defaultValue = 3L;
        // flow-controller.execution.thread.max-countを取得する。
        try {
            defaultValue = this.configuration.getLong(
                    "flow-controller.execution.thread.max-count",
                    defaultValue);
        } catch (IllegalArgumentException iAE) {
            // Same fallback as the unset case: 3 threads.
            defaultValue = 3L;
        }

        return defaultValue;
    }

}
