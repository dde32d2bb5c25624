/*
 * Posts a prebuilt XML request entity to a CAPES service and keeps the reply as a DOM Document.
 * BaseHttp.sendRequest calls preprocess to attach the entity to its POST, runs the call, and
 * always calls postprocess afterwards. postprocess parses the reply body or falls back to an empty
 * document. Debug logging masks the values of password and pass attributes.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.XMLTool;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Document;

/**
 * XMLコンテンツ解析要求。
 *
 */
final class AnalysisXmlRequest extends BaseHttp {

    /**
     * When null, preprocess attaches no body; when debug logging is on, the constructor casts it
     * to StringRequestEntity, so it must be that type.
     */
    private RequestEntity requestEntity = null; // リクエストエンティティ
    private Document document = null;

    /**
     * コンストラクタ 
     *
     * @param serviceName サービス名 
     * @param host ホスト 
     * @param port ポート 
     * @param useSsl ssl使用の有無 
     * @param path パス 
     * @param requestEntity String形式で生成したリクエストエンティティオブジェクト
     */
    public AnalysisXmlRequest(String serviceName, String host, String port,
            boolean useSsl, String path, RequestEntity requestEntity) {

        super(serviceName, host, port, useSsl, path);

        this.requestEntity = requestEntity;

        if(BaseHttp.isDebugEnabled()){

            String passwordMasked = ((StringRequestEntity)this.requestEntity).getContent();
            // Example: <auth user="a" password="x1"/> is logged as <auth user="a"
            // password="***"/>; the next line handles pass="..." the same way.
            passwordMasked = passwordMasked.replaceAll("password=\"[^\"]*\"", "password=\"***\"");
            passwordMasked = passwordMasked.replaceAll("pass=\"[^\"]*\"", "pass=\"***\"");

            SystemLog.writeInfo(null, CAPESConsts.COMPONENT_ID, "AnalysisXmlRequest.java", "AnalysisXmlRequest()", 0, 0,
                    "[" + CAPESServiceUtil.buildUrl(serviceName, host, port, useSsl, path) + "]" +
                    passwordMasked);
        }
    }

    /**
     * 事後処理
     * 解析に失敗した場合は空のドキュメントを設定します。
     */
    protected final void postprocess() throws Exception {

        try{

            // The body is parsed whatever the status code was.
            String result = ((HttpMethodBase)postMethod).getResponseBodyAsString();
            document = XMLTool.parseXMLDocument(result);

        } catch (Exception ioe) {

            // Any failure, such as an empty body, non-XML text or no response at all, leaves an
            // empty new document, so the getter returns non-null after any call.
            document = XMLTool.newXMLDocument();

        }

        if(BaseHttp.isDebugEnabled()){

            SystemLog.writeInfo(null, CAPESConsts.COMPONENT_ID, "AnalysisXmlRequest.java", "AnalysisXmlRequest()", 0, 0,
                    XMLTool.nodeToString(document));
        }
    }

    /**
     * 事前処理
     */
    protected final void preprocess() throws Exception {
        if (requestEntity == null) {
            return;
        }

        ((EntityEnclosingMethod)postMethod).setRequestEntity(requestEntity);
    }

    /**
     * DOM形式レスポンスの取得
     *
     * @return DOM形式レスポンス
     */
    public final Document getResponseDocument() {
        // Null only before the first postprocess has run.
        return document;
    }
}
