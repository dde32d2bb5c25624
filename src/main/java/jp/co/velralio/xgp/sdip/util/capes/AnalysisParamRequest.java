/*
 * Sends name/value parameters to a CAPES service as a POST body and parses the reply into a map.
 * BaseHttp.sendRequest calls preprocess to write the body as one "name=value" line per pair,
 * executes the POST, then calls postprocess, which reads the reply as properties-format text only
 * when the status is 200. The parsed map stays in responseMap for getResponseMap and is null until
 * a 200 reply has been parsed. Debug logging masks the values of parameters named password or
 * pass.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;

/**
 * パラメータ解析要求。
 *
 */
final class AnalysisParamRequest extends BaseHttp {

    /**
     * Pairs as passed to the constructor; when null, preprocess sets no body and the POST goes out
     * empty.
     */
    private NameValuePair[] paramPairs = null; // リクエストパラメータ
    /**
     * Key/value map from the last 200 reply; a later non-200 reply leaves the earlier map in
     * place.
     */
    private Map responseMap = null;

    /**
     * コンストラクタ 
     *
     * @param serviceName サービス名 
     * @param host ホスト 
     * @param port ポート 
     * @param useSsl ssl使用の有無 
     * @param path パス 
     * @param paramPairs パラメータ名と値のペア配列
     */
    public AnalysisParamRequest(String serviceName, String host, String port, boolean useSsl, String path, NameValuePair[] paramPairs) {
        super(serviceName, host, port, useSsl, path);

        this.paramPairs = paramPairs;

        // The log line is built only when the debug flag is on, so normal calls skip this loop.
        if(BaseHttp.isDebugEnabled()){
            StringBuffer parameters = new StringBuffer();
            if (paramPairs != null) {
                NameValuePair paramPair = null;

                for (int i = 0; i < paramPairs.length; i++) {
                    paramPair = paramPairs[i];
                    String paramName = paramPair.getName();
                    String paramValue = paramPair.getValue();

                    // Names are compared ignoring case, so "PASSWORD" or "Pass" are masked too.
                    if ("password".equalsIgnoreCase(paramName) ||
                        "pass".equalsIgnoreCase(paramName)) {
                        paramValue = "*****";
                    }
                    // Example: pairs (id, 7) and (pass, x) give "[id=7][pass=*****]".
                    parameters.append("[" + paramName + "=" + paramValue + "]");
                }
            }

            SystemLog.writeInfo(null, CAPESConsts.COMPONENT_ID, "AnalysisParamRequest.java", "AnalysisParamRequest()", 0, 0,
                    "[" + CAPESServiceUtil.buildUrl(serviceName, host, port, useSsl, path) + "]" +
                    parameters.toString());
        }
    }

    /**
     * 事後処理
     */
    protected final void postprocess() throws Exception {

        InputStream ins = null;
        try{
            // Only status 200 is parsed; any other code, including the 999 set when requests are
            // disabled, leaves responseMap unchanged.
            if(statusCode == 200){

                // CGIレスポンス解析
                ins = ((HttpMethodBase)postMethod).getResponseBodyAsStream();
                responseMap = parseResponse(ins);

                if(BaseHttp.isDebugEnabled()){
                    SystemLog.writeInfo(null, CAPESConsts.COMPONENT_ID, "AnalysisParamRequest.java", "postprocessing()", 0, 0,
                            responseMap.toString());
                }
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            // closeQuietly accepts null, so this is fine when the status was not 200 and no stream
            // was opened.
            IOUtils.closeQuietly(ins);
        }
    }

    /**
     * 事前処理
     */
    protected final void preprocess() throws Exception {
        if (paramPairs == null) {
            return;
        }

        // Example: pairs (id, 7) and (mode, a) give "id=7\r\nmode=a\r\n"; values are appended as
        // they are.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paramPairs.length; i++) {
            sb.append(paramPairs[i].getName());
            sb.append("=");
            sb.append(paramPairs[i].getValue());
            sb.append("\r\n");
        }

        // The body text is encoded as UTF-8 bytes.
        StringRequestEntity requestEntity = new StringRequestEntity(sb.toString(), null, "UTF-8");
        ((EntityEnclosingMethod)postMethod).setRequestEntity(requestEntity);
    }

    /**
     * パラメータ情報のパーサー
     *
     * @return パラメータ名と値のペア
     */
    private Map parseResponse(InputStream ins) throws Exception{
        Reader br = null;
        Properties p = null;

        try{
            p = new Properties();
            // The response is read as UTF-8, the same charset the request is sent in.
            br = new InputStreamReader(ins, "UTF-8");
            p.load(br);

           return toMap(p);
        }
        catch(Exception ex){
            throw ex;
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    /**
     * Copies each key and its value from the Properties into a new HashMap; the casts hold because
     * Properties.load stores only Strings. Entry order follows the hash table, not the order of
     * the reply.
     */
    private static Map toMap(Properties prop){
        Map map = new HashMap();
        Enumeration enumeration = prop.keys();
        while(enumeration.hasMoreElements()){
            String k = (String)enumeration.nextElement();
            String v = (String)prop.get(k);
            map.put(k, new String(v));
        }

        return map;
    }

    /**
     * CAPESレスポンスの取得
     *
     * @return CAPESレスポンス
     */
    public final Map getResponseMap() {
        // Null until postprocess has parsed a 200 reply.
        return responseMap;
    }
}
