package jp.co.velralio.xgp.sdip.plugin.filter.zoneocr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

/**
 * システムログ出力クラスです。<br/>
 * システムログ出力機能を利用しやすい形にラップしました。<br/>
 *
 */
public class LogUtil {
    
    /** ソース名 */
    private static final String SOURCE_NAME = "ZoneOcrFilter.java";
    
    /**
     * エラーログ出力メソッドです。
     * @param jobId ジョブID
     * @param method メソッド名
     * @param code デバッグコード
     * @param text 出力文字列
     */
    public static void writeErr(
            String jobId, String method, int code, String text) {
        // Every entry carries COMPONENT_ID and a fixed source name, so all log lines from this
        // plugin are grouped under one component whichever class wrote them.
        SystemLog.writeError(
                jobId, Consts.COMPONENT_ID,
                SOURCE_NAME, method, code, text);
    }
    
    /**
     * デバッグログ出力メソッドです。
     * @param jobId ジョブID
     * @param method メソッド名
     * @param code デバッグコード
     * @param text 出力文字列
     */
    public static void writeDebug(
            String jobId, String method, int code, String text) {
        SystemLog.writeDebug(
                jobId, Consts.COMPONENT_ID,
                SOURCE_NAME, method, code, text);
    }
    
    /**
     * インフォログ出力メソッドです。
     * @param jobId ジョブID
     * @param method メソッド名
     * @param code デバッグコード
     * @param text 出力文字列
     */
    public static void writeInfo(
            String jobId, String method, int code, String text) {
        SystemLog.writeInfo(
                jobId, Consts.COMPONENT_ID,
                SOURCE_NAME, method, code, text);
    }
    
    /**
     * 警告ログ出力メソッドです。
     * @param jobId ジョブID
     * @param method メソッド名
     * @param code デバッグコード
     * @param text 出力文字列
     */
    public static void writeWarn(
            String jobId, String method, int code, String text) {
        SystemLog.writeInfo(
                jobId, Consts.COMPONENT_ID,
                SOURCE_NAME, method, code, text);
    }
    
    /**
     * TrackingDataを作成して返します。<br/>
     * @param params パラメータ情報
     * @param errCode エラーコード
     * @param errNote エラーノート
     * @param file ファイル情報
     * @return TrackingDataのMap
     */
    public static Map makeTrackInfo(
            Map params,
            int errCode, String errNote, String file) {
        
        // Builds the tracking data map attached to each execution result.
        Map data = new HashMap();
        // File.length returns 0 for a missing file. The early error paths pass "", so their size
        // is 0.
        long processedDataSize = new File(file).length();
        // The size and a page count of 1 are reported only on success. The filter processes
        // exactly one section per call, so the page count is fixed.
        data.put("total_processed_data_size",
                Long.toString((errCode==Consts.CODE_SUCCESS)?
                        processedDataSize:0));
        data.put("total_processed_page_count",
                (errCode==Consts.CODE_SUCCESS)?"1":"0");
        data.put("component_id", Consts.COMPONENT_ID);
        
        // The parameters are copied into a nested map. A parameter that is absent is stored as
        // null, not left out.
        Map param = new HashMap();
        param.put(Consts.PARAM_FORMID, params.get(Consts.PARAM_FORMID));
        param.put(Consts.PARAM_POLICY, params.get(Consts.PARAM_POLICY));
        param.put(Consts.PARAM_SECTION_NO, params.get(Consts.PARAM_SECTION_NO));
        data.put("plugin_parameter", param);
        
        // The error fields are added only on failure. For example, extra becomes
        // "form:F1,section:2,policy:stop".
        if( errCode != Consts.CODE_SUCCESS ) {
            StringBuffer iParam = new StringBuffer();
            iParam.append("form:"+params.get(Consts.PARAM_FORMID)+",");
            iParam.append("section:"+params.get(Consts.PARAM_SECTION_NO)+",");
            iParam.append("policy:"+params.get(Consts.PARAM_POLICY)+"");
            data.put("error_code", Integer.toString(errCode));
            data.put("action_code", "0");
            data.put("extra", iParam.toString());
        }
        
        return data;
    }

}
