/*
 * Base class for a single HTTP POST to a CAPES service, with failover between a primary address
 * and secondary addresses kept by ConnectionResolver. execute chooses the target. If the resolver
 * is not initialized, it uses the constructor's address. Otherwise, when nothing is cached and no
 * detect task is running, it probes the primary; on failure it starts a background
 * ConnectionDetectTask, then sends to the cached address or the first secondary that answers.
 * sendRequest builds a new client and PostMethod per call and surrounds it with the subclass hooks
 * preprocess and postprocess, which share the postMethod and statusCode fields.
 */
package jp.co.velralio.xgp.sdip.util.capes;

import java.io.IOException;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPRuntime;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.DefaultHttpParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTP通信を行います。
 * 
 */
abstract class BaseHttp {
    /**
     * Status of the last call; 999 when requests are disabled, and unchanged from its earlier
     * value when executeMethod throws.
     */
    protected int statusCode = 0; // レスポンスステータス

    /**
     * コンストラクタ
     *
     * @param serviceName サービス名 
     * @param host ホスト 
     * @param port ポート 
     * @param useSsl ssl使用の有無 
     * @param path パス 
     */
    protected BaseHttp(String serviceName, String host, String port, boolean useSsl, String path) {
        this.serviceName = serviceName;
        this.host = host;
        this.port = port;
        this.useSsl = useSsl;
        this.path = path;
    }

    /**
     * 事前処理
     */
    protected abstract void preprocess() throws Exception;

    /**
     * 事後処理
     */
    protected abstract void postprocess() throws Exception;

    /**
     * リクエストを実行します。
     *
     * 本メソッドでは、主に以下の処理を行います。
     *   - プライマリーサーバアクセスが可能かどうかチェック
     *   - プライマリーサーバのチェック結果のキャッシュ
     *   - キャッシュがなければ有効なセカンダリーサーバへ送信
     *     なければ例外処理
     *
     * @return 戻りステータス・コード
     *
     * @exception Exception 送信に失敗した場合
     */
    public final int execute() throws Exception{

        // 接続先解決が初期化されていなければ指定のアドレスへ送信
        if(!ConnectionResolver.isInitialized()){

            // Before ConnectionResolver.init there is no failover: the request goes straight to
            // the constructor's host, port and SSL flag.
            return sendRequest(serviceName, this.host, port, useSsl, path);
        }

        // 接続を試みるサーバアドレス ＜キャッシュ＞
        AddressInfo cacheAddress = ConnectionResolver.getCahcheAddress();

        // The primary is probed only when nothing is cached and no detect task is already retrying
        // it. Success caches the primary for later calls; failure starts the background task.
        if(cacheAddress == null && !ConnectionDetectTask.isActive()){

            AddressInfo addrPrimary = ConnectionResolver.getPrimaryAddress();
            // A CAPESService with the primary's host, port and SSL flag and three nulls, used here
            // only for checkConnection.
            CAPESService service = new CAPESService(
                    addrPrimary.getHost(), addrPrimary.getPort(), addrPrimary.useSSL(), null, null, null);
            try{
                service.checkConnection();

                ConnectionResolver.setCacheAddress(addrPrimary);

            } catch(Exception e){
                ensureDetectTask();
            }
        }

        // Read again because the probe above may just have cached the primary.
        cacheAddress = ConnectionResolver.getCahcheAddress();

        // With nothing cached, getActiveSecondaryAddress probes secondaries and caches the first
        // that answers, so later calls go straight to it.
        if(cacheAddress == null){

            // 接続可能な二次サーバアドレスの取得
            AddressInfo addr = ConnectionResolver.getActiveSecondaryAddress();

            // どこにも接続できない場合は例外とする
            if(addr != null){

                // 飛び先のURLを挿げ替えてリクエスト
                return sendRequest(serviceName, addr.getHost(), addr.getPort(), addr.useSSL(), path);

            } else {

                // The log names the method "post()", not execute.
                SystemLog.writeDebug(null, CAPESConsts.COMPONENT_ID, "BaseHttp.java", "post()", 0, 0, "Failed to connect all secondary servers");

                throw new Exception("Failed to connect all secondary servers");
            }
        }

        // Any exception from the cached address, including one thrown by the subclass hooks,
        // triggers one switch to the next answering secondary; an exception from that second send
        // propagates. Example: with secondaries [A, B, C] and A cached, the search resumes at B,
        // not A.
        try{
            // キャッシュアドレスへリクエストを発行
            return sendRequest(serviceName, cacheAddress.getHost(), cacheAddress.getPort(), cacheAddress.useSSL(), path);

        } catch(Exception ex){

            // キャッシュに接続失敗したら、アドレスを更新
            AddressInfo addr = ConnectionResolver.getActiveSecondaryAddress();

            if(addr == null){
                // 二次接続でも接続不可の場合はそのままthrowする
                throw ex; 
            } else {
                // 切り替え先二次へ接続可能とわかった場合はリクエストを反映
                return sendRequest(serviceName, addr.getHost(), addr.getPort(), addr.useSSL(), path);
            }

        }
    }

    /**
     * 一次サーバの接続監視タスクが動いていなければ開始し、終了時に停止するフックを登録します。
     */
    private synchronized void ensureDetectTask(){

        // A new task is started only when none is active. Before replacing it, the earlier
        // shutdown hook is removed so that hooks do not pile up across restarts.
        boolean active = ConnectionDetectTask.isActive();

        if(!active){

            if(detectThread != null){
                try{
                    XGPRuntime.removeShutdownHook(detectThread);
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }

            // The task's constructor sets its active flag, so isActive is already true before this
            // thread is scheduled.
            Thread newDetectThread = new Thread(new ConnectionDetectTask());
            newDetectThread.start();

            // Shutdown hook for the new detector: init stores the detector thread and returns the
            // hook, so it can be built in one expression. On shutdown the hook interrupts the
            // detector's sleep and sets the cancel flag.
            detectThread = new Thread(){
                Thread target = null;
                public Thread init(Thread target) {
                    this.target = target;
                    return this;
                }
                public final void run(){
                    target.interrupt();
                    ConnectionDetectTask.destroy();
                }
            }.init(newDetectThread);

            XGPRuntime.addShutdownHook(detectThread);
        }

    }

    /**
     * 指定のアドレスへリクエストを送信します。
     */
    protected final int sendRequest(String serviceName, String hostName, String port, boolean useSsl, String path) throws Exception {

        // Every address choice made by execute is turned into a URL here, so the path is kept and
        // only host, port and scheme change.
        String urlStr = CAPESServiceUtil.buildUrl(serviceName, hostName, port, useSsl, path);

        HttpClient httpClient = new HttpClient();

        // The default "" means a direct connection; the proxy and proxyPort are applied only when
        // proxyHost is non-empty.
        if (!"".equals(proxyHost)) {
            httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);
        }

        postMethod = new PostMethod(urlStr);

        ((HttpMethodBase)postMethod).addRequestHeader("Content-Type", "text/xml;charset=UTF-8");

        // リトライ数を0にセットします
        ((DefaultHttpParams)((HttpMethodBase)postMethod).getParams())
            .setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

        // HTTPS用ソケットファクトリの登録
        SecureProtocolSocketFactory wrappedFact = KeyStoreWrapper.getSSLSocketFactoryHC();

        // Registering replaces the global "https" scheme, for every HttpClient in the JVM, on each
        // call; 443 is the default port for URLs without one.
        Protocol protocolHttps = new Protocol("https", wrappedFact, 443);
        Protocol.registerProtocol("https", protocolHttps);

        // コネクションタイムアウトとソケットタイムアウトの設定
        int connectionTimeout = Integer.parseInt(System.getProperty("xgp.connectionTimeout", "10000"));
        // Timeouts in milliseconds from system properties, defaulting to 10 s to connect and 30 s
        // per read. A non-numeric value throws NumberFormatException before anything is sent.
        int soTimeout = Integer.parseInt(System.getProperty("xgp.soTimeout", "30000"));

        HttpConnectionManagerParams httpConnMgrParam = new HttpConnectionManagerParams();

        // コネクションタイムアウトセット
        httpConnMgrParam.setConnectionTimeout(connectionTimeout);

        // SOタイムアウトセット
        httpConnMgrParam.setSoTimeout(soTimeout);

        httpClient.getHttpConnectionManager().setParams(httpConnMgrParam);

        try {

            // preprocess runs inside the try, so a failure while attaching the body still reaches
            // postprocess and connection release.
            preprocess();

            if (requestEnabled) {
                statusCode = httpClient.executeMethod(postMethod);
            } else {
                // With requests disabled, nothing is sent and 999 is reported as the status.
                statusCode = 999;
            }

        } catch (HttpException httppe) {
            throw httppe;
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs after success and failure alike; if postprocess throws, its exception replaces
            // the one from the call. Afterwards the connection is released and postMethod is
            // cleared so no later hook touches a finished method.
            postprocess();

            if (postMethod != null) {
                ((HttpMethodBase)postMethod).releaseConnection();

                postMethod = null;
            }
        }
        return statusCode;
    }
    /**
     * サービス名
     */
    private String serviceName = null;

    /**
     * パス
     */
    private String path = null;

    /**
     * ホスト
     */
    private String host = null;

    /**
     * ポート
     */
    private String port = null;

    /**
     * ssl使用の有無
     */
    private boolean useSsl = false;

    /**
     * リクエスト
     */
    protected PostMethod postMethod = null;

    /**
     * リクエスト可能か否か
     */
    private boolean requestEnabled = true;

    /**
     * プロキシサーバ
     */
    private String proxyHost = "";

    /**
     * プロキシポート
     */
    private int proxyPort = 8080;

    /**
     * Shutdown hook for the current detector; static, so it is shared by all instances.
     */
    private static Thread detectThread = null;

    /**
     * Looked up in GlobalConfiguration on every call under tmp.ris.capes.debug, default false, so
     * a change to it takes effect without a restart.
     */
    protected static boolean isDebugEnabled(){
        GlobalConfiguration gConfig = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        boolean b  = gConfig.getBoolean("tmp.ris.capes.debug", false);
        return b;
    }

}
